/*
 * Contract for an entry that also exposes a label and a description.
 */
package app.contract;

public interface Titled extends Entry {
    String getLabel();
    String getDescription();
}
