/*
 * Draws a decorative launch background: the view is filled through a solid-color path and then
 * overlaid with a fixed pattern of small outlined triangles. Triangle positions are percentages of
 * the current view size, while the slice offset and the stroke paint are set up once at
 * construction. onDraw paints the fill first and the triangles second, so the outlines sit on top
 * of the fill.
 */
package com.zallaren.surevideo.quicksettings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zallaren.surevideo.R;

public class SliceViewLaunch extends View {

	/**
	 * Horizontal inset of the slice polygon's top-left corner. It is taken from the display width
	 * rather than the view width and is fixed at construction.
	 */
	private int sliceWidth;

	private Rect clipRect = null;
	private Paint strokePaint;
	private int widthCache = 0;
	private int heightCache = 0;

	/**
	 * Chooses which way buildArrow points a triangle; buildArrow shows the actual orientation of
	 * each value.
	 */
	public enum Direction {
		NORTH,
		SOUTH,
		EAST,
		WEST
	}

	/**
	 * Both inflation constructors set the slice width and the stroke paint before the first draw.
	 */
	public SliceViewLaunch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSize();
	}

	public SliceViewLaunch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas,getWidth(),getHeight());
		drawArrows(canvas);
	}

	/**
	 * Builds one path with two closed contours and fills it with the default fill type. The
	 * contours are the full view rectangle and a quadrilateral whose top-left corner sits
	 * sliceWidth pixels in from the left. A new Paint is created on every draw.
	 */
	private void drawFrame(Canvas canvas, int w, int h) {
		Point[] points = new Point[] {
				new Point(0, 0),
				new Point(0, h),
				new Point(w , h),
				new Point(w, 0),
				new Point(0, 0), // last point, closing the shape
		};

		Point[] pointsslice = new Point[] {
				new Point(sliceWidth, 0),
				new Point(0, h),
				new Point(w , h),
				new Point(w, 0),
				new Point(0, 0), // last point, closing the shape
		};

		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#F9223D"));
		paint.setStyle(Paint.Style.FILL);

		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		// The loop starts at index 0 right after moveTo, so the first segment has zero length; the
		// final lineTo closes the contour.
		for(int i = 0; i < points.length; i++) {
			path.lineTo(points[i].x, points[i].y);
		}
		path.lineTo(points[0].x, points[0].y);


		// The second contour runs from (sliceWidth,0) to (0,h), (w,h), (w,0), (0,0) and back, so
		// the stretch of top edge from 0 to sliceWidth is traced in both directions.
		path.moveTo(pointsslice[0].x, pointsslice[0].y);
		for(int i = 0; i < pointsslice.length; i++) {
			path.lineTo(pointsslice[i].x, pointsslice[i].y);
		}
		path.lineTo(pointsslice[0].x, pointsslice[0].y);


		canvas.drawPath(path, paint);


	}

	// Arrow builder
	private Path buildArrow(Point center, int size, Direction dir) {
		// Each triangle starts at center, with a second corner size pixels away and the apex over
		// the midpoint of that side at distance size. Example: NORTH with center (100,200) and
		// size 60 gives (100,200), (160,200), (130,140), an upward triangle. SOUTH mirrors it
		// downward, EAST puts the apex to the left of a vertical edge and WEST puts it to the
		// right.
		Point base;
		Point top;
		Point left;

		if(dir == Direction.NORTH) {
			base = new Point(center.x + size, center.y);
			top = new Point(center.x + size / 2, center.y - size);
			left = new Point(center.x, center.y);
		} else if(dir == Direction.SOUTH) {
			base = new Point(center.x + size, center.y);

			top = new Point(center.x + size / 2, center.y + size);
			left = new Point(center.x, center.y);
		} else if(dir == Direction.EAST) {
			base = new Point(center.x, center.y + size);
			top = new Point(center.x - size, center.y + size / 2);
			left = new Point(center.x, center.y);
		} else if(dir == Direction.WEST) {
			base = new Point(center.x, center.y + size);
			top = new Point(center.x + size, center.y + size / 2);
			left = new Point(center.x, center.y);
		} else {
			base = null;
			top = null;
			left = null;
		}

		// The last lineTo returns to center, closing the outline for stroking.
		Path link = new Path();
		link.moveTo(center.x, center.y);
		link.lineTo(base.x, base.y);
		link.lineTo(top.x, top.y);
		link.lineTo(left.x, left.y);
		return link;
	}

	private void initSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide display gives 1080*15/100 = 162 pixels.
		sliceWidth= ((dm.widthPixels * 15) / 100);
		initPaint();
	}

	/**
	 * Every triangle is stroked with strokePaint at the _30sdp size. Each center is a percentage
	 * of the view size in integer math; for example, a 1000x2000 view turns (25%, 5%) into (250,
	 * 100).
	 */
	public void drawArrows(Canvas canvas){


		Paint paint = new Paint();
		paint.setXfermode(null);
		paint.setAlpha(255);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		int size = (int) getResources().getDimension(R.dimen._30sdp);

		// The negative y places this triangle's corner 1% above the top edge, so part of it falls
		// outside the view bounds.
		canvas.drawPath(buildArrow(new Point((getWidth()*1)/100, -(getHeight()*1)/100), size, Direction.SOUTH), strokePaint);//1
		canvas.drawPath(buildArrow(new Point((getWidth()*25)/100, (getHeight() * 5) / 100), size, Direction.NORTH), strokePaint);//2
		canvas.drawPath(buildArrow(new Point((getWidth()*35)/100, (getHeight() * 15) / 100), size, Direction.EAST), strokePaint);//3

		canvas.drawPath(buildArrow(new Point((getWidth()*45)/100, (getHeight() * 18) / 100), size, Direction.NORTH), strokePaint);//4

		canvas.drawPath(buildArrow(new Point((getWidth()*40)/100, (getHeight() * 18) / 100), size, Direction.WEST), strokePaint);//5

		canvas.drawPath(buildArrow(new Point((getWidth()*35)/100, (getHeight() * 36) / 100), size, Direction.EAST), strokePaint);//6

		canvas.drawPath(buildArrow(new Point((getWidth()*5)/100, (getHeight() * 35) / 100), size, Direction.WEST), strokePaint);//7

		canvas.drawPath(buildArrow(new Point((getWidth()*42)/100, (getHeight() * 38) / 100), size, Direction.NORTH), strokePaint);//8

		canvas.drawPath(buildArrow(new Point((getWidth()*15)/100, (getHeight() * 30) / 100), size, Direction.WEST), strokePaint);//9

		canvas.drawPath(buildArrow(new Point((getWidth()*40)/100, (getHeight() * 46) / 100), size, Direction.EAST), strokePaint);//10
		canvas.drawPath(buildArrow(new Point((getWidth()*28)/100, (getHeight() * 45) / 100), size, Direction.WEST), strokePaint);//11
		canvas.drawPath(buildArrow(new Point((getWidth()*25)/100, (getHeight() * 50) / 100), size, Direction.WEST), strokePaint);//12

		canvas.drawPath(buildArrow(new Point((getWidth()*28)/100, (getHeight() * 66) / 100), size, Direction.EAST), strokePaint);//13
		canvas.drawPath(buildArrow(new Point((getWidth()*7)/100, (getHeight() * 65) / 100), size, Direction.NORTH), strokePaint);//14

		canvas.drawPath(buildArrow(new Point((getWidth()*33)/100, (getHeight() * 78) / 100), size, Direction.WEST), strokePaint);//15

		canvas.drawPath(buildArrow(new Point((getWidth()*47)/100, (getHeight() * 60) / 100), size, Direction.SOUTH), strokePaint);

		canvas.drawPath(buildArrow(new Point((getWidth()*29)/100, (getHeight() * 76) / 100), size, Direction.NORTH), strokePaint);//16

		canvas.drawPath(buildArrow(new Point((getWidth()*2)/100, (getHeight() * 85) / 100), size, Direction.WEST), strokePaint);//17

		canvas.drawPath(buildArrow(new Point((getWidth()*18)/100, (getHeight() * 78) / 100), size, Direction.SOUTH), strokePaint);//18
		canvas.drawPath(buildArrow(new Point((getWidth()*41)/100, (getHeight() * 52) / 100), size, Direction.NORTH), strokePaint);//19
		canvas.drawPath(buildArrow(new Point((getWidth()*13)/100, (getHeight() * 82) / 100), size, Direction.SOUTH), strokePaint);//20

		canvas.drawPath(buildArrow(new Point((getWidth()*25)/100, (getHeight() * 89) / 100), size, Direction.EAST), strokePaint);//21
		// The second group repeats the pattern on the right-hand side, at x positions from 62% to
		// 100%, with the same trailing labels. An x of 100% puts the corner on the right edge.
		canvas.drawPath(buildArrow(new Point((getWidth()*100)/100, -(getHeight()*1)/100), size, Direction.SOUTH), strokePaint);//1

		canvas.drawPath(buildArrow(new Point((getWidth()*62)/100, (getHeight() * 5) / 100), size, Direction.NORTH), strokePaint);//2
		canvas.drawPath(buildArrow(new Point((getWidth()*82)/100, (getHeight() * 15) / 100), size, Direction.EAST), strokePaint);//3

		canvas.drawPath(buildArrow(new Point((getWidth()*92)/100, (getHeight() * 18) / 100), size, Direction.NORTH), strokePaint);//4

		canvas.drawPath(buildArrow(new Point((getWidth()*72)/100, (getHeight() * 36) / 100), size, Direction.EAST), strokePaint);//6

		canvas.drawPath(buildArrow(new Point((getWidth()*69)/100, (getHeight() * 38) / 100), size, Direction.NORTH), strokePaint);//8

		canvas.drawPath(buildArrow(new Point((getWidth()*72)/100, (getHeight() * 30) / 100), size, Direction.WEST), strokePaint);//9

		canvas.drawPath(buildArrow(new Point((getWidth()*77)/100, (getHeight() * 46) / 100), size, Direction.EAST), strokePaint);//10
		canvas.drawPath(buildArrow(new Point((getWidth()*85)/100, (getHeight() * 45) / 100), size, Direction.WEST), strokePaint);//11
		canvas.drawPath(buildArrow(new Point((getWidth()*92)/100, (getHeight() * 50) / 100), size, Direction.WEST), strokePaint);//12

		canvas.drawPath(buildArrow(new Point((getWidth()*65)/100, (getHeight() * 66) / 100), size, Direction.EAST), strokePaint);//13

		canvas.drawPath(buildArrow(new Point((getWidth()*70)/100, (getHeight() * 78) / 100), size, Direction.WEST), strokePaint);//15

		canvas.drawPath(buildArrow(new Point((getWidth()*94)/100, (getHeight() * 60) / 100), size, Direction.SOUTH), strokePaint);

		canvas.drawPath(buildArrow(new Point((getWidth()*92)/100, (getHeight() * 76) / 100), size, Direction.NORTH), strokePaint);//16

		canvas.drawPath(buildArrow(new Point((getWidth()*98)/100, (getHeight() * 52) / 100), size, Direction.NORTH), strokePaint);//19
		canvas.drawPath(buildArrow(new Point((getWidth()*78)/100, (getHeight() * 84) / 100), size, Direction.SOUTH), strokePaint);//20

		canvas.drawPath(buildArrow(new Point((getWidth()*100)/100, (getHeight() * 91) / 100), size, Direction.EAST), strokePaint);//21

	}



	/**
	 * Builds the shared 1-pixel stroke paint in a translucent color and requests a redraw. Calling
	 * it again replaces the paint used by drawArrows.
	 */
	public void initPaint() {

		strokePaint = new Paint();

		strokePaint.setColor(Color.parseColor("#59ffffff"));//colourCode
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);

		invalidate();
	}


}
