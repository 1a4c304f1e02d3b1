package com.zallaren.surevideo.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.overlay.drag.DragController;
import app.overlay.drag.DragListener;
import app.overlay.drag.DragTarget;
import app.overlay.drag.DragView;

/**
 * The absolute layout that holds the overlay buttons. With a DragController set (the overlay
 * preview screens) it hands its touch and key events to the controller, starts drags as their
 * listener and takes the drops as their target: a dropped view is moved to the drop point. Without
 * one (the player) it is a plain MyAbsoluteLayout.
 */
public class DragLayer extends MyAbsoluteLayout implements DragListener, DragTarget {
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (dragController != null && dragController.handleKey(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragController == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragController.handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController == null) {
            return super.onTouchEvent(ev);
        }
        return dragController.handleDragMove(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController != null && dragController.dispatchMove(focused, direction);
    }

    // DragListener

    @Override
    public boolean acceptsDrag() {
        return true;
    }

    @Override
    public void onDropResult(View target, boolean dropResult) {
        // The dragged view was already moved by onDragDrop; a refused drop leaves it where it was.
    }

    // DragTarget

    @Override
    public void onDragStart(DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData) {
    }

    @Override
    public void onDragEnter(DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData) {
    }

    @Override
    public void onDragOver(DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData) {
    }

    @Override
    public void onDragExit(DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData) {
    }

    /**
     * x and y are the drop point inside this layout, the offsets the touch point inside the dragged
     * view, so the view's top-left lands at (x - xOffset, y - yOffset). Its size is kept.
     */
    @Override
    public boolean onDragDrop(DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData) {
        if (!(dragData instanceof View) || ((View) dragData).getParent() != this) {
            return false;
        }
        View view = (View) dragData;
        ViewGroup.LayoutParams old = view.getLayoutParams();
        updateViewLayout(view, new MyAbsoluteLayout.LayoutParams(old.width, old.height, x - xOffset, y - yOffset));
        return true;
    }
}
