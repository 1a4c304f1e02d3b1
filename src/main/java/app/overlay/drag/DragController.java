package app.overlay.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zallaren.surevideo.overlay.OverlayPreviewLandscapeActivity;

import java.util.ArrayList;

/**
 * Runs one drag at a time: startDrag begins it, handleDragMove feeds it moves, and it ends on UP
 * or CANCEL. Targets are matched in screen coordinates.
 */
public class DragController
{
	
	private Context context;
	
	/** X coordinate of the down event. */
	private float downX;

	/** Y coordinate of the down event. */
	private float downY;

	/** Info about the screen for clamping. */
	private DisplayMetrics metrics;

	/** Last drag target we have hovered over. */
	private DragTarget lastTarget;

	private Rect hitRect = new Rect();

	/** Used to look up drag targets from absolute coordinates. */
	private ArrayList<DragTarget> targets;

	/** Is the DragController currently busy? */
	private boolean dragging;

	private final int[] location = new int[2];

	private DragView dragView;

	private DragListener listener;

	private Object dragData;

	private IBinder windowToken;

	private Vibrator vibrator;

	private float offsetX;

	private float offsetY;

	private View sourceView;

	public static int dragHideMode;

	private View rootView;

	private InputMethodManager inputMethodManager;

	/**
	 * Creates a drag controller.
	 * 
	 * @param context
	 *            The context used to retrieve the Vibrator service.
	 */
	public DragController( Context context )
	{
		metrics = new DisplayMetrics();
		targets = new ArrayList<DragTarget>();
		this.context = context;
		vibrator = (Vibrator) context.getSystemService( "vibrator" );
	}

	/**
	 * Clamps val into the range [min, max).
	 */
	private static int clamp( int val, int min, int max )
	{
		// The upper bound is exclusive. For example, with a screen width of 1080, x = 1080 clamps
		// to 1079 and x = -5 clamps to 0.
		if ( val < min )
		{
			return min;
		}
		if ( val >= max )
			return max - 1;
		else
			return val;
	}

	/**
	 * Does nothing unless a drag is running, so it is safe to call again after drop, UP or
	 * cancelDrag. It shows the source view again and removes the floating view.
	 */
	private void endDrag()
	{
		if ( dragging )
		{
			dragging = false;
			if ( sourceView != null )
				sourceView.setVisibility( View.VISIBLE );

			if ( dragView != null )
			{
				dragView.removeFromWindow();
				dragView = null;
			}
		}
	}

	/**
	 * Finds the topmost target under the given screen point and stores the point relative to it in dest.
	 */
	private DragTarget findTargetAt( int x, int y, int[] dest )
	{
		final Rect hitRect = this.hitRect;
		final ArrayList<DragTarget> targets = this.targets;

		int count = targets.size();

		// Searches from the last added target to the first, so where targets overlap the most
		// recently added one wins.
		for ( int i = count - 1; i >= 0; i-- )
		{
			final DragTarget target = targets.get( i );
			target.getHitRect( hitRect );
			target.getLocationOnScreen( dest );

			// getHitRect is in parent coordinates. Adding (screen position − left/top) moves it to
			// screen coordinates. For example, left 100 and screen x 150 shift the rect by +50.
			hitRect.offset( dest[0] - target.getLeft(), dest[1] - target.getTop() );

			if ( hitRect.contains( x, y ) )
			{
				// dest is overwritten with the point relative to the target's top-left. For
				// example, touch x 400 on a target at screen x 150 gives 250.
				dest[0] = x - dest[0];
				dest[1] = y - dest[1];
				return target;
			}
		}
		return null;
	}

	/**
	 * Gets the bitmap that will be moved around the screen.
	 */

	private Bitmap getViewBitmap( View v )
	{
		v.clearFocus();
		v.setPressed( false );

		// The cache settings are saved here and put back after the copy, so the view's own caching
		// is left as it was.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing( false );
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor( 0 );
		// A cache built with a non-zero background colour is thrown away, so the rebuild uses the
		// transparent background set just above.
		if ( color != 0 )
		{
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if ( cacheBitmap == null )
		{
			Log.e( "DragController", "failed getViewBitmap(" + v + ")", new RuntimeException() );
			v.setWillNotCacheDrawing( willNotCache );
			v.setDrawingCacheBackgroundColor( color );
			return null;
		}

		// The cache is copied because it is destroyed a few lines below.
		Bitmap bitmap = Bitmap.createBitmap( cacheBitmap );

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing( willNotCache );
		v.setDrawingCacheBackgroundColor( color );

		return bitmap;
	}

	/**
	 * Get the screen metrics.
	 */
	private void updateMetrics()
	{
		WindowManager windowManager = (WindowManager) context.getSystemService( "window" );
		windowManager.getDefaultDisplay().getMetrics( metrics );
	}

	/**
	 * Add a drag target to the list of potential places to receive drop events.
	 * 
	 * @param target
	 *            A drag target that might receive a drop
	 */
	public void addTarget( DragTarget target )
	{
		targets.add( target );
	}

	public void cancelDrag()
	{
		endDrag();
	}

	public boolean handleKey( KeyEvent event )
	{
		// While a drag runs, every key event is reported as handled.
		return dragging;
	}

	/**
	 * Passes an unhandled move on to the root view.
	 * 
	 * @param v
	 *            the source view
	 * @param direction
	 *            from which direction it is trying to move focus
	 */
	public boolean dispatchMove( View v, int direction )
	{
		return rootView != null && rootView.dispatchUnhandledMove( v, direction );
	}

	/**
	 * Hit-tests the drop point. Returns true whenever a target is under it, whether or not the
	 * target accepts the drop.
	 */
	public boolean drop( float rawX, float rawY )
	{
		final DragListener listener = this.listener;
		final int[] coordinates = this.location;

		int x = (int) rawX;
		int y = (int) rawY;

		DragTarget dropTarget = findTargetAt( x, y, coordinates );
		if ( dropTarget != null )
		{
			// The target gets onDragExit before onDragDrop, and onDragStart only after an accepted
			// drop.
			dropTarget.onDragExit( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData );
			if ( dropTarget.onDragDrop( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData ) )
			{
				dropTarget.onDragStart( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData );
				listener.onDropResult( (View) dropTarget, true );

				// save position
				int xPos = x - (int) offsetX;
				// Stores where the view's top-left lands. For example, a down at 300 on a view at
				// 250 gives offset 50, so a drop at 500 saves 450.
				int yPos = y - (int) offsetY;
				OverlayPreviewLandscapeActivity.setOverlayPosition( xPos, yPos );
				return true;
			}
			else
			{
				listener.onDropResult( (View) dropTarget, false );
				return true;
			}
		}

		return false;
	}

	public boolean handleTouch( MotionEvent event )
	{
		final int action = event.getAction();

		if ( action == MotionEvent.ACTION_DOWN )
		{
			// Metrics are refreshed only on DOWN. Later events in the gesture clamp against the
			// size read then.
			updateMetrics();
		}

		final DisplayMetrics metrics = this.metrics;
		final int dragLayerX = clamp( (int) event.getRawX(), 0, metrics.widthPixels );
		final int dragLayerY = clamp( (int) event.getRawY(), 0, metrics.heightPixels );

		switch ( action )
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Remember location of down touch
				this.downX = dragLayerX;
				this.downY = dragLayerY;

				lastTarget = null;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if ( dragging )
				{
					drop( dragLayerX, dragLayerY );
				}
				endDrag();

				break;
		}

		// Becomes false once UP or CANCEL has ended a drag.
		return dragging;
	}

	/**
	 * Call this to begin a drag.
	 * 
	 * @param b
	 *            The bitmap to drag
	 * @param dragLayerX
	 *            the x position on the screen of the drag
	 * @param dragLayerY
	 *            the y position on the screen of the drag
	 * @param textureLeft
	 *            the left bound of the region to draw from within the bitmap
	 * @param textureTop
	 *            the top bound of the region to draw from within the bitmap
	 * @param textureWidth
	 *            the width of the region to draw from the bitmap
	 * @param textureHeight
	 *            the height of the region to draw from the bitmap
	 * @param listener
	 *            the listener
	 * @param dragData
	 *            the data associated with the dragging object
	 * @param dragHideMode
	 *            the hide mode of the source view
	 */
	public void startDrag( Bitmap b, int dragLayerX, int dragLayerY, int textureLeft, int textureTop, int textureWidth, int textureHeight, DragListener listener, Object dragData, int dragHideMode )
	{
		if ( inputMethodManager == null )
		{
			inputMethodManager =  (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
		}
		inputMethodManager.hideSoftInputFromWindow( windowToken, 0 );
		// The offset is the touch point measured from the view's top-left. It keeps that point
		// under the finger for the whole drag.
		offsetX = downX - dragLayerX;
		offsetY = downY - dragLayerY;

		dragging = true;
		this.listener = listener;
		this.dragData = dragData;
		vibrator.vibrate( 35 );
		dragView = new DragView( context, b, ( (int) downX) - dragLayerX, ( (int) downY) - dragLayerY, textureLeft, textureTop, textureWidth, textureHeight );

		// The window starts at down − offset, which is the source view's own screen position.
		dragView.show( windowToken, (int) downX, (int) downY );

	}

	/**
	 * A convenience method to start a drag given a View to extract the bitmap and touch point from.
	 * 
	 * @param v
	 *            the view to get the bitmap from
	 * @param listener
	 *            the listener
	 * @param data
	 *            the data associated with the dragging object
	 * @param dragHideMode
	 *            the view is hidden while dragging when this equals the static dragHideMode
	 */
	public void startDragFromView( View v, DragListener listener, Object data, int dragHideMode )
	{
		if ( !listener.acceptsDrag() )
			return;

		sourceView = v;
		windowToken = v.getWindowToken();
		Bitmap b = getViewBitmap( v );

		if ( b == null )
			return;
		int[] vloc = location;
		v.getLocationOnScreen( vloc );

		startDrag( b, vloc[0], vloc[1], 0, 0, b.getWidth(), b.getHeight(), listener, data, dragHideMode );
		b.recycle();

		// The view is hidden only when the argument equals the static dragHideMode. endDrag makes
		// it visible again.
		if ( dragHideMode == DragController.dragHideMode )
		{
			v.setVisibility( View.GONE );
		}
	}

	/**
	 * Consumes every event while dragging. CANCEL ends the drag without a drop, while UP drops
	 * first.
	 */
	public boolean handleDragMove( android.view.MotionEvent event )
	{
		if ( !dragging )
		{
			return false;
		}

		final int action = event.getAction();

		final DisplayMetrics metrics = this.metrics;
		final int dragLayerX = clamp( (int) event.getRawX(), 0, metrics.widthPixels );
		final int dragLayerY = clamp( (int) event.getRawY(), 0, metrics.heightPixels );

		switch ( action )
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Remember location of down touch
				this.downX = dragLayerX;
				this.downY = dragLayerY;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				cancelDrag();
				break;

			case MotionEvent.ACTION_UP:
				if ( dragging )
				{
					drop( dragLayerX, dragLayerY );
				}
				endDrag();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw coordinates are passed so the floating view can follow the finger past the
				// edges. Only the hit test uses clamped values.
				performMove( (int) event.getRawX(), (int) event.getRawY() );
				break;
			default:
				break;
		}

		return true;
	}

	private void performMove( int rawX, int rawY )
	{
		dragView.updatePosition( rawX, rawY );
		int dragLayerX = rawX;
		int dragLayerY = rawY;
		final DisplayMetrics metrics = this.metrics;
		dragLayerX = clamp( (int) dragLayerX, 0, metrics.widthPixels );
		dragLayerY = clamp( (int) dragLayerY, 0, metrics.heightPixels );
		final int[] coordinates = this.location;

		final DragListener listener = this.listener;
		DragTarget newTarget = findTargetAt( dragLayerX, dragLayerY, coordinates );

		if ( newTarget != null )
		{
			// Staying on the same target gives onDragOver. A change gives onDragExit on the old
			// target, then onDragEnter on the new one.
			if ( lastTarget == newTarget )
			{
				newTarget.onDragOver( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData );
			}
			else
			{
				final DragTarget oldTarget = lastTarget;

				if ( oldTarget != null )
				{
					oldTarget.onDragExit( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData );
				}

				newTarget.onDragEnter( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData );
			}
		}
		else
		{
			if ( lastTarget != null )
			{
				lastTarget.onDragExit( listener, coordinates[0], coordinates[1], (int) offsetX, (int) offsetY, dragView, dragData );
			}
		}
		// This is set to null when no target is hit, so coming back onto a target fires
		// onDragEnter again.
		lastTarget = newTarget;
	}
}
