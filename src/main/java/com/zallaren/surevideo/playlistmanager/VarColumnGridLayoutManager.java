/*
 * Grid layout manager whose column count follows the RecyclerView's width: before each layout pass
 * it divides the width by a fixed column width, keeping at least one column.
 */
package com.zallaren.surevideo.playlistmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VarColumnGridLayoutManager extends GridLayoutManager{
    private int columnWidth;

    public VarColumnGridLayoutManager(Context context,int columnWidth) {
        super(context,1);
        this.columnWidth=columnWidth;
    }

    private void updateSpanCount() {
        // Integer division: a width of 1080 with columnWidth 300 gives 3, and a view narrower than
        // one column gives 0, which is raised to 1.
        int spanCount = getWidth() / columnWidth ;
        if (spanCount < 1){
            spanCount = 1 ;
        }
        setSpanCount(spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }

}
