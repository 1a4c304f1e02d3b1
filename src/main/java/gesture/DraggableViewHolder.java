package gesture;

/**
 * A row that SwipeTouchCallback tells when it is picked up and when it is let go.
 */
public interface DraggableViewHolder {
    void onSelected();

    void onClear();
}
