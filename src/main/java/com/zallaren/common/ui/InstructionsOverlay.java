/*
 * Shows a hint message from the "message" extra over an overlay image placed at the "position"
 * gravity, top-right by default, and closes on the first touch anywhere on the root layout.
 * Screens of seven inches or more get the large overlay and 40sp text; smaller ones get the small
 * overlay and 25sp.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.AppHelper;
import app.settings.Logger2;

public class InstructionsOverlay extends Activity implements View.OnTouchListener{
	
	
	private FrameLayout container;
	private RelativeLayout root;
	private TextView messageView ;
	private BitmapDrawable overlayDrawable;
	private ImageView imageView ;
	
	/**
	 * Converts pixels to physical inches per axis and truncates the diagonal. For example,
	 * 1080x1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a 5.24-inch diagonal, returned
	 * as 5.
	 */
	private int getScreenDiagonalInches() {
		DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
		double diagonal = Math.sqrt(x * x + y * y);
		
		return (int) diagonal;
	}
	
	private void showMessage(String hintMessage,int gravity) {
		try {
			Logger2.logEntering();
			messageView.setText(hintMessage);
			int screenDiagonalInches = getScreenDiagonalInches();
			//Background for big screens
			if (screenDiagonalInches >= 7) {
				overlayDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), DrawableIds.overlayLarge));
				messageView.setTextSize(40f);
			}
			//Background for small screens
			else {
				overlayDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), DrawableIds.overlaySmall));
				messageView.setTextSize(25f);
			}
			overlayDrawable.setGravity(gravity);
			imageView.setBackgroundDrawable(overlayDrawable);
			imageView.setPadding(0, 50,20,0);
			// The single ImageView can have only one parent, so this runs at most once per
			// activity. Any error is logged and the overlay is then simply not shown.
			container.addView(imageView);
		} 
		catch (Exception e) {
			Logger2.logError(e);
		}
		Logger2.logExiting();
	} 
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        AppHelper.applyWindowFlags(this, true,  false, false);

		setContentView(LayoutIds.instructionsOverlay);
		root = (RelativeLayout) findViewById(ViewIds.overlayRoot);
		container = (FrameLayout) findViewById(ViewIds.overlayContainer);
		messageView=(TextView)findViewById(ViewIds.overlayMessage);
		imageView = new ImageView(this);
		root.setOnTouchListener(this);
		
		String message= getIntent().getStringExtra("message");
	    int position = getIntent().getIntExtra("position",Gravity.TOP|Gravity.RIGHT);
	    
	    // Without a message nothing is drawn, yet a touch still closes the screen.
	    if (message != null) {
	    	showMessage(message,position);
	    }
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	
		// Returning false leaves the touch unconsumed. The first event, normally ACTION_DOWN,
		// already finishes the activity.
		finish();
		
		return false;
	}
}
