/*
 * Drag source callbacks: acceptsDrag gates starting a drag; onDropResult reports target
 * acceptance.
 */
package app.overlay.drag;

import android.view.View;

public interface DragListener
{
	void onDropResult( View target, boolean dropResult );

	boolean acceptsDrag();
}
