/*
 * Gives RecyclerView items equal spacing by setting each item's offsets. Every item gets the
 * spacing on its left and top. The trailing right or bottom edge gets it only at the end of the
 * list, or at the last grid column or row, so gaps between neighbours are not doubled. The
 * orientation code is 0 for a horizontal list, 1 for a vertical list and 2 for a grid, while -1
 * asks for detection from the layout manager on first use.
 */
package permissions;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Not final: a -1 is replaced by the detected value on the first offset call and kept from
     * then on, so a later change of layout manager is not re-detected.
     */
    private int orientation;
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this(spacing,-1);
    }

    public SpacingItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    /**
     * The grid check comes first, so a grid is never treated as a plain list, whatever its scroll
     * direction.
     */
    private int resolveOrientation(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            return 2;
        }
        return layoutManager.canScrollHorizontally() ? 0 : 1;
    }

    private void applyOffsets(Rect rect, RecyclerView.LayoutManager layoutManager, int adapterPosition, int itemCount) {
        int i;
        if (this.orientation == -1) {
            this.orientation = resolveOrientation(layoutManager);
        }
        int i2 = 0;
        switch (this.orientation) {
            case 0:
                int i3 = this.spacing;
                rect.left = i3;
                // Example with 5 items: positions 0 to 3 get right 0, and position 4 gets the
                // spacing, closing the end of the row.
                rect.right = adapterPosition == itemCount + -1 ? i3 : 0;
                rect.top = i3;
                rect.bottom = i3;
                return;
            case 1:
                int i4 = this.spacing;
                rect.left = i4;
                rect.right = i4;
                rect.top = i4;
                if (adapterPosition == itemCount - 1) {
                    i2 = this.spacing;
                }
                rect.bottom = i2;
                return;
            case 2:
                // With code 2 but a non-grid manager, the rect is left as passed in.
                if (!(layoutManager instanceof GridLayoutManager)) {
                    return;
                }
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int spanCount = gridLayoutManager.getSpanCount();
                // a partly filled last row still counts as a row
                int rowCount = (itemCount + spanCount - 1) / spanCount;
                int i5 = this.spacing;
                rect.left = i5;
                // Example with spanCount 3 and 7 items: rowCount is 3. Position 5 is in the last
                // column, so it gets right spacing, but being in row 1 it gets no bottom. Position
                // 6 is in row 2, the last, so it gets bottom spacing and right 0.
                if (adapterPosition % spanCount == spanCount - 1) {
                    i = i5;
                } else {
                    i = 0;
                }
                rect.right = i;
                rect.top = i5;
                if (adapterPosition / spanCount == rowCount - 1) {
                    i2 = this.spacing;
                }
                rect.bottom = i2;
                return;
            default:
                return;
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State a0_2) {
        // The item count comes from the RecyclerView state for the current layout pass, not from
        // the adapter.
        int adapterPosition = recyclerView.getChildViewHolder(view).getAdapterPosition();
        int b = a0_2.getItemCount();
        applyOffsets(rect, recyclerView.getLayoutManager(), adapterPosition, b);
    }
}
