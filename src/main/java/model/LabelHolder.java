/*
 * Mutable holder for a single public String label.
 */
package model;

public class LabelHolder {
    public String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
