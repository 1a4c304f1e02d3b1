/*
 * Draws one of two decorative panels: a filled quadrilateral with one slanted edge, overlaid with
 * scattered outlined triangles. onDraw paints the shape with drawBackground, then the triangles
 * with drawSlices, which builds each one through createArrowPath. isLeftSlice chooses the shape,
 * the fill and stroke colours, and the triangle layout. setSlicePosition is the only place
 * strokePaint is created, so it must be called before the view first draws.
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
import android.view.View;

import com.zallaren.surevideo.R;

public class SliceView extends View {
	private Rect bounds = null;
	private Paint strokePaint;
	/**
	 * Defaults to the left variant, but strokePaint stays null until setSlicePosition runs.
	 */
	private boolean isLeftSlice = true;
	/**
	 * Horizontal inset of the slanted edge, in pixels.
	 */
	private int sliceWidth;
	private int offsetX = 0;
	private int offsetY = 0;

	public enum Direction {
		NORTH, SOUTH, EAST, WEST
	}

	public SliceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		computeSliceWidth();
	}

	public SliceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		computeSliceWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas, getWidth(), getHeight());
		drawSlices(canvas);
	}

	/**
	 * Rebuilds the stroke paint for the chosen side and requests a redraw, so the side can be
	 * switched at any time.
	 */
	public void setSlicePosition(boolean isLeft) {
		isLeftSlice = isLeft;
		strokePaint = new Paint();
		strokePaint.setColor(Color.parseColor(isLeftSlice ? "#59f9223d" : "#59ffffff"));
		strokePaint.setStyle(Paint.Style.STROKE);
		// The triangles are stroked as one-pixel outlines, not filled.
		strokePaint.setStrokeWidth(1);
		invalidate();
	}

	/**
	 * Based on the whole display width rather than this view's width; a 1080-pixel-wide screen
	 * gives 15 * 1080 / 100 = 162.
	 */
	private void computeSliceWidth() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		sliceWidth = (15 * screenWidth) / 100;
	}

	/**
	 * Left variant: corners (0,0), (0,h), (w - sliceWidth, h), (w,0), so the right edge slants in
	 * from the top-right corner; with w = 500 and sliceWidth = 162 the bottom edge ends at x =
	 * 338. Right variant: the outline runs (sliceWidth,0), (0,h), (w,h), (w,0), so the left edge
	 * slants from sliceWidth at the top to 0 at the bottom, and the final (0,0) only retraces the
	 * top edge.
	 */
	private void drawBackground(Canvas canvas, int w, int h) {
		Point[] points;
		if (isLeftSlice) {
			points = new Point[] {
				new Point(0, 0),
				new Point(0, h),
				new Point(w - sliceWidth, h),
				new Point(w, 0),
				new Point(0, 0)
			};
		} else {
			points = new Point[] {
				new Point(sliceWidth, 0),
				new Point(0, h),
				new Point(w, h),
				new Point(w, 0),
				new Point(0, 0)
			};
		}

		if(points.length < 2){
			return;
		}

		Paint paint = new Paint();
		paint.setColor(isLeftSlice ?  -0x1 : Color.parseColor("#F9223D"));
		paint.setStyle(Paint.Style.FILL);

		Path mPath = new Path();
		mPath.moveTo(points[0].x, points[0].y);

		// The loop repeats points[0] and the last lineTo returns to it, closing the outline before
		// the fill.
		for (Point pt : points) {
			mPath.lineTo(pt.x, pt.y);
		}
		mPath.lineTo(points[0].x, points[0].y);
		canvas.drawPath(mPath, paint);
	}

	/**
	 * Builds a closed triangle with a base of length width starting at p1 and an apex width away
	 * from the base. NORTH and SOUTH use a horizontal base running right, with the apex above or
	 * below its midpoint. EAST and WEST use a vertical base running down, with the apex to the
	 * left for EAST and to the right for WEST. For example, p1 = (100, 200) with width 60 and
	 * NORTH gives (160, 200) and apex (130, 140).
	 */
	private Path createArrowPath(Point p1, int width, Direction d) {
		Point p2 = null;
		Point p3 = null;
		if (d == Direction.NORTH) {
			p2 = new Point(p1.x + width, p1.y);
			p3 = new Point(p1.x + (width / 2), p1.y - width);
		} else if (d == Direction.SOUTH) {
			p2 = new Point(p1.x + width, p1.y);
			p3 = new Point(p1.x + (width / 2), p1.y + width);
		} else if (d == Direction.EAST) {
			p2 = new Point(p1.x, p1.y + width);
			p3 = new Point(p1.x - width, p1.y + (width/2));
		} else if (d == Direction.WEST) {
			p2 = new Point(p1.x , p1.y + width);
			p3 = new Point(p1.x + width, p1.y + (width/2));
		}
		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		path.lineTo(p1.x, p1.y);
		return path;
	}

	/**
	 * This paint uses PorterDuff CLEAR, so drawing with it erases pixels instead of painting. Only
	 * the final path of the left branch uses it; the triangles use strokePaint.
	 */
	public void drawSlices(Canvas canvas) {
		Paint paint = new Paint();
		paint.setXfermode(null);
		paint.setAlpha(0xFF);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Triangle size in pixels from the dimension resource, truncated to int.
		int arrowSize = (int)getResources().getDimension(R.dimen._30sdp);

		if (isLeftSlice) {
			// Anchors are percentages of the view size, computed with integer division: on a 500 x
			// 800 view, (35 * 500) / 100 = 175 and (15 * 800) / 100 = 120. The -1% y puts this
			// first base at -8, just above the top edge, so its SOUTH apex reaches down into the
			// view.
			Point p1 = new Point((1 * getWidth())/100, (-1 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((25 * getWidth())/100, (5 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((35 * getWidth())/100, (15 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((55 * getWidth())/100, (18 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((75 * getWidth())/100, (18 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((35 * getWidth())/100, (36 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((5 * getWidth())/100, (35 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((42 * getWidth())/100, (38 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((65 * getWidth())/100, (30 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((70 * getWidth())/100, (46 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((48 * getWidth())/100, (45 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((25 * getWidth())/100, (50 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((28 * getWidth())/100, (66 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((7 * getWidth())/100, (65 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((33 * getWidth())/100, (78 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((47 * getWidth())/100, (60 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((65 * getWidth())/100, (76 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((2 * getWidth())/100, (85 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((45 * getWidth())/100, (78 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((81 * getWidth())/100, (52 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((73 * getWidth())/100, (82 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((45 * getWidth())/100, (89 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);


			// Erases the triangle (w,0), (w,h), (w - sliceWidth, h), the corner the left
			// background leaves unfilled, so outlines that cross the slanted edge are cut back to
			// it.
			Path path = new Path();
			path.moveTo(getWidth(), 0);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(getWidth() - sliceWidth, getHeight());
			path.lineTo(getWidth(), 0 );
			canvas.drawPath(path, paint);
		} else {
			// The right layout has fewer anchors, most of them seven percentage points further
			// right than their left-side counterparts, and it has no clearing pass.
			Point p1 = new Point((7 * getWidth())/100, (-1 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((32 * getWidth())/100, (5 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((42 * getWidth())/100, (15 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((62 * getWidth())/100, (18 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((42 * getWidth())/100, (36 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((49 * getWidth())/100, (38 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((72 * getWidth())/100, (30 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((77 * getWidth())/100, (46 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((55 * getWidth())/100, (45 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((32 * getWidth())/100, (50 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((35 * getWidth())/100, (66 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);
			p1 = new Point((40 * getWidth())/100, (78 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.WEST), strokePaint);
			p1 = new Point((54 * getWidth())/100, (60 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((72 * getWidth())/100, (76 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((88 * getWidth())/100, (52 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.NORTH), strokePaint);
			p1 = new Point((78 * getWidth())/100, (84 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.SOUTH), strokePaint);
			p1 = new Point((50 * getWidth())/100, (91 * getHeight())/100);
			canvas.drawPath(createArrowPath(p1, arrowSize, Direction.EAST), strokePaint);

		}

	}
}
