/*
 * Mutable pair of ints; first defaults to -1 and second to 0.
 */
package app.media;

public class IntPair {
    public int first = -1;
    public int second = 0;

    public IntPair(){}
    public IntPair(int first, int second){
        this.first = first;
        this.second = second;
    }
}
