package com.zallaren.surevideo.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * Replacement for {@link android.widget.AbsoluteLayout}. Positions each child at the
 * absolute coordinates given in its layout parameters.
 */
@RemoteViews.RemoteView
public class MyAbsoluteLayout extends ViewGroup {
    public MyAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used for children inflated from XML. This constructor reads no left/top attributes, so those
     * children start at (0, 0).
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MyAbsoluteLayout.LayoutParams(getContext(), attrs);
    }

    public MyAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Converts another layout's params. Only width and height are copied, so left and top become
     * 0.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MyAbsoluteLayout.LayoutParams(p);
    }

    /**
     * Returning false here makes ViewGroup convert the params through generateLayoutParams(p) when
     * a child is added. That is what keeps the casts in onLayout and onMeasure valid.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MyAbsoluteLayout.LayoutParams;
    }

    /**
     * Returns a set of layout parameters with a width of
     * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT},
     * a height of {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and with the
     * coordinates (0, 0).
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MyAbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    }

    /**
     * Each visible child goes at padding plus its own offset, at its measured size. Example:
     * paddingLeft 10 and left 50 give childLeft 60 and right 60 + measured width. Children are not
     * clipped to this layout's bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) child.getLayoutParams();

                int childLeft = paddingLeft + lp.left;
                int childTop = paddingTop + lp.top;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    /**
     * The wanted size is the furthest right and bottom edge of any non-GONE child, plus padding.
     * Example: left 50 and measured width 100 give 150, and padding of 10 on each side makes 170.
     * That is raised to the suggested minimum, then resolveSize applies the parent's measure spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int maxHeight = 0;
        int maxWidth = 0;

        // Find out how big everyone wants to be
        final int count = getChildCount();
        // This must run before the loop, which reads each child's measured width and height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // GONE children add nothing to the size. INVISIBLE children still count.
            if (child.getVisibility() != GONE) {
                MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) child.getLayoutParams();

                int childRight = lp.left + child.getMeasuredWidth();
                int childBottom = lp.top + child.getMeasuredHeight();

                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }


    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The left position for the child.
         */
        public int left;
        /**
         * The top position for the child.
         */
        public int top;

        /**
         * Creates a new set of layout parameters with the specified values.
         *
         * @param width    Width of the view or {@link ViewGroup.LayoutParams#MATCH_PARENT}
         *                 or {@link ViewGroup.LayoutParams#WRAP_CONTENT}.
         * @param height   Height of the
         *                 view or {@link ViewGroup.LayoutParams#MATCH_PARENT} or {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT}.
         * @param left Left edge position.
         * @param top Top edge position.
         */
        public LayoutParams(int width, int height, int left, int top) {
            super(width, height);
            this.left = left;
            this.top = top;
        }

        public LayoutParams(Context context, AttributeSet attr) {
            super(context, attr);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }

}
