/*
 * A RelativeLayout that always measures itself as a square, taking its height from the width its
 * parent offers.
 */
package com.zallaren.surevideo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Passing the width spec twice lets the width constraint set both sides, so an exact 300px
     * width gives a 300px-tall layout.
     */
    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a fixed view's height equal to its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
