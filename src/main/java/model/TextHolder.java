/*
 * Mutable holder for a single public String text.
 */
package model;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
