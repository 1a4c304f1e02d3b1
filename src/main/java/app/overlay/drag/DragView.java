/*
 * Floating copy of a dragged bitmap, shown as its own window through WindowManager.
 * DragController.startDrag builds it with the touch offset inside the source, then show places it,
 * updatePosition follows the finger, and removeFromWindow detaches it, which recycles the bitmap.
 */
package app.overlay.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

public class DragView extends View
{

	private WindowManager.LayoutParams layoutParams;
	private Bitmap bitmap;
	private Paint paint;
	private WindowManager windowManager;
	private float scale;
	private int offsetX;
	private int offsetY;
	private float bitmapScale;

	public DragView( Context context, Bitmap bitmap, int touchOffsetX, int touchOffsetY, int left, int top, int width, int height )
	{
		super( context );
		scale = 1.0F;
		windowManager = (WindowManager) context.getSystemService( "window" );
		final Matrix scaleMatrix = new Matrix();
		final float scaleFactor = 0.0F;
		bitmapScale = 0.0F + width;
		// With scaleFactor 0 this is width/width: for width 200, (200+0)/200 = 1.0, so the copy is
		// the cropped region at its own size.
		bitmapScale = (bitmapScale + scaleFactor) / bitmapScale;
		scaleMatrix.setScale( bitmapScale, bitmapScale );
		this.bitmap = Bitmap.createBitmap( bitmap, left, top, width, height, scaleMatrix, true );
		offsetX = touchOffsetX + (int) scaleFactor;
		offsetY = touchOffsetY + (int) scaleFactor;
	}

	void updatePosition( int screenX, int screenY )
	{
		// Needs show to have run first, since layoutParams is set only there; subtracting the
		// offset keeps the grab point under the finger: touch x 300, offset 50 gives window x 250.
		layoutParams.x = screenX - offsetX;
		layoutParams.y = screenY - offsetY;
		windowManager.updateViewLayout( this, layoutParams );
	}

	void removeFromWindow()
	{
		windowManager.removeView( this );
	}

	public void show( IBinder windowToken, int xOffset, int yOffset )
	{
		// -2 is WRAP_CONTENT, so the window takes the bitmap size from onMeasure.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams( -2, -2, xOffset - this.offsetX, yOffset - this.offsetY, 1002, 768, -3 );

		// 51 is TOP|LEFT, so x and y count from the screen's top-left corner.
		lp.gravity = 51;
		lp.token = windowToken;
		lp.setTitle( "DragView" );
		layoutParams = lp;
		windowManager.addView( this, lp );
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Because the bitmap is recycled here, a DragView cannot be shown again after
		// removeFromWindow.
		this.bitmap.recycle();
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		Paint tintPaint = new Paint();
		tintPaint.setStyle( Paint.Style.FILL );
		tintPaint.setColor( 0x88DD0011 );
		canvas.drawRect( 0.0F, 0.0F, (float) getWidth(), (float) getHeight(), tintPaint );

		if ( scale < 0.999F )
		{
			// Shrinks about the centre: width 100 and scale 0.8 give (100-80)/2 = 10, applied on
			// both axes using the width.
			float scaleOffset = (float) this.bitmap.getWidth() * scale;
			scaleOffset = (float) this.bitmap.getWidth() - scaleOffset;
			scaleOffset /= 2.0F;
			canvas.translate( scaleOffset, scaleOffset );
			canvas.scale( scale, scale );
		}

		canvas.drawBitmap( this.bitmap, 0.0F, 0.0F, paint );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		setMeasuredDimension( bitmap.getWidth(), bitmap.getHeight() );
	}

	public void setPaint( Paint paint )
	{
		this.paint = paint;
		invalidate();
	}

}
