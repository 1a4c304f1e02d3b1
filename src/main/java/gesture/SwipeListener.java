/*
 * Receives adapter positions for a swiped item and for a drag from one position to another.
 */
package gesture;

public interface SwipeListener {
    void onSwiped(int adapterPosition);

    boolean onMoved(int oldPosition, int newPosition);
}
