/*
 * ItemTouchHelper callback that reports swipes and moves to a SwipeListener by adapter position
 * and gives DraggableViewHolder instances select and clear hooks. Grid layouts only drag, while
 * other layouts drag vertically and swipe horizontally, and a row fades as it slides. Long-press
 * drag is disabled, so drags must be started through the helper.
 */
package gesture;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeTouchCallback extends ItemTouchHelper.Callback {
    private final SwipeListener listener;

    public SwipeTouchCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state other than idle (0) means the holder has been picked up
        if (actionState != 0 && viewHolder instanceof DraggableViewHolder) {
            DraggableViewHolder draggableViewHolder = (DraggableViewHolder) viewHolder;
            draggableViewHolder.onSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Only the position is passed on; the direction argument is dropped.
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // onChildDraw lowers alpha during a swipe, so resetting it here keeps a reused view from staying
        // faded.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof DraggableViewHolder) {
            DraggableViewHolder draggableViewHolder = (DraggableViewHolder) viewHolder;
            draggableViewHolder.onClear();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // Grids drag in all four directions; lists drag up/down and swipe start/end
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // ItemTouchHelper bits: 15 is up, down, left and right; 3 is up and down; 48 is start
            // and end.
            dragFlags = 15;
            // Grid items cannot be swiped, even though isItemViewSwipeEnabled returns true.
            swipeFlags = 0;
        } else {
            dragFlags = 3;
            swipeFlags = 48;
        }
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Action state 1 is a swipe
        if (actionState == 1) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1.0F - Math.abs(dX) / viewHolder.itemView.getWidth();
            // Alpha drops linearly with distance: on a 400-pixel-wide item, dX of -100 gives 1 -
            // 100/400 = 0.75, and it reaches 0 at the full width.
            viewHolder.itemView.setAlpha(alpha);
            // Translating by hand takes the place of the default drawing, which only runs for
            // other states.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items of different view types never swap; returning false leaves the list as it is and
        // the listener uncalled.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The listener's boolean result is ignored, so the move is accepted whenever the view
        // types match.
        listener.onMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }
}
