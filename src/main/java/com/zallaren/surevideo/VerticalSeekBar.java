/*
 * Seek bar drawn rotated a quarter turn so it runs vertically, 29 pixels wide and as tall as the
 * height spec. Touches set progress from the y position as a percentage of the height, and the
 * thumb offset follows the touch.
 */
package com.zallaren.surevideo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.settings.Logger2;

public class VerticalSeekBar extends SeekBar{

	 private int height = 320;
	 /**
	  * Fixed width. onMeasure never changes it, so it is also the translate distance in onDraw.
	  */
	 private int width = 29;
	 private int progress = -1;
	 private int thumbOffset = -1;
	 private float touchX = -1;
	 private float touchY = -1;
	 private int top = -1;
	 private int bottom = -1;
	 private int left = -1;
	 private int right = -1;
	
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
            super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
            super(context, attrs);
            thumbOffset = getThumbOffset();
            progress = getProgress();
    }


    @Override
    protected void onDraw(Canvas c)
    {
	 	// After a 90-degree turn the bar would be drawn off the view. Shifting it back by the
	 	// width moves it back into the view.
	 	c.rotate(90);
        c.translate(0, -this.width);
        
        super.onDraw(c);

    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	 	super.onLayout(changed, l, t, r, b);
	 	left = l;
	 	right = r;
	 	top = t;
	 	bottom = b;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         	// Only the height comes from the spec, and the mode is ignored.
         	height = MeasureSpec.getSize(heightMeasureSpec);
         	setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    // Width and height are swapped, so the base bar lays out along the view's height to match
	    // the rotated drawing.
	    super.onSizeChanged(h, w, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	   touchX = event.getX();
	   touchY = event.getY();
	   // Fraction of the view's height at the touch point, for example 0.25 for y = 80 on a
	   // 320-pixel bar.
	   float percent = touchY / (getBottom() - getTop()); 
	   thumbOffset = getThumbOffset();
	   progress = getProgress();
	   
	   Logger2.logInfo("offset: " + new Integer(thumbOffset).toString());
	   Logger2.logInfo("progress: " + new Integer(progress).toString());
	   setThumbOffset((int) (percent * (getBottom() - getTop())));
	   Logger2.logInfo("offset_postsetprogress: " + new Integer(thumbOffset).toString());
	   Logger2.logInfo("progress_postsetprogress: " + new Integer(progress).toString());
	   // Progress from touch position, e.g. y = 160 with height 320 gives 50; setProgress clamps
	   // to the bar's range.
	   setProgress((int)((event.getY() * 100.0f)/this.getHeight()));
	   return true;

	}

}
