/*
 * Mutable holder for a single public int count.
 */
package model;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
