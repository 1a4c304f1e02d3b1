/*
 * Drop zone registered with DragController, which scans targets from last added to first for the
 * one under a screen point, then passes target-relative coordinates, touch offset, floating view
 * and data to its callbacks.
 */
package app.overlay.drag;

import android.graphics.Rect;

public interface DragTarget
{
	public int getLeft();

	public int getTop();

	public void onDragStart( DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData );
	void onDragEnter( DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData );

	public void onDragOver( DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData );

	public void onDragExit( DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData );

	public boolean onDragDrop( DragListener dragListener, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragData );

	/**
	 * DragController offsets this rectangle by screen location minus getLeft/getTop, so it must be
	 * in the same frame as those two values.
	 */
	public void getHitRect( Rect hitRect );

	void getLocationOnScreen( int[] location );
}
