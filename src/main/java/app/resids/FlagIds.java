/*
 * Defines four mode constants, 0 to 3; each is a valid index into the four-entry attrIds array.
 */
package app.resids;

public abstract class FlagIds {
    public static final int modeA = 0;
    public static final int modeB = 1;
    public static final int modeC = 2;
    public static final int modeD = 3;
    public static final int[] attrIds = {
            2130968634,
            2130968888,
            2130968973,
            2130969531
    };
}
