/*
 * Adds an opaque top bar holding a clock bar to the WindowManager as a system window, and shows or
 * hides it from the height of a second window. Construction reads the display height and the
 * platform status-bar height, then adds the bar and a full-screen transparent observer view. On
 * each global layout of the observer its height is compared with the cached display height: equal
 * hides the bar, anything else shows it. The display height is read again on configuration
 * changes.
 */
package com.zallaren.watchdogutil.statusbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class StatusBarView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener{

	/**
	 * Pixel fallback kept when the platform dimension can't be found; it sets the height of the
	 * bar's window.
	 */
	private int statusBarHeight = 40;
	private int screenHeight;

	private View observerView;
	private WindowManager windowManager;

	private boolean useNewWindowType = true;

	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private View createObserverView() {
		// Full-screen view whose height is compared with the screen height
		// to tell whether the system UI is currently shown.
		observerView = new View(getContext());
		return observerView;
	}

	private void init(Context context) {
		final Context appContext = context.getApplicationContext();
		windowManager = (WindowManager) appContext.getSystemService(
				Context.WINDOW_SERVICE);

		updateScreenHeight();

		loadStatusBarHeight();
		
		//StatusBar for device
		DrawerStatusBar statusBarDetails = new DrawerStatusBar(context);
		addView(statusBarDetails);	

		// The params are built here, after loadStatusBarHeight, so the window gets the loaded
		// height. The listener is attached only after the observer window exists.
		windowManager.addView(this, getLayoutParams());
		windowManager.addView(createObserverView(), getObserverViewLayoutParams());
		observerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	private void updateScreenHeight() {
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
	}

	private void loadStatusBarHeight() {
		int resId = Resources.getSystem().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resId != 0) {
			int statusBarHeightInPx = Resources.getSystem().getDimensionPixelSize(resId);
			if (statusBarHeightInPx >= 0) {
				this.statusBarHeight = statusBarHeightInPx;
			}
		}
	}

	public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * Builds new params on each call: full width, statusBarHeight tall, pinned to the top, not
	 * focusable, and not blocking touches outside it.
	 */
	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				statusBarHeight,
				getWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.OPAQUE);

		params.gravity = Gravity.TOP | Gravity.LEFT | Gravity.RIGHT;

		return params;
	}


	private WindowManager.LayoutParams getObserverViewLayoutParams() {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		p.gravity = Gravity.TOP | Gravity.RIGHT;
		p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.format = PixelFormat.TRANSPARENT;
		return p;
	}

	private int getWindowType() {
		if (useNewWindowType) {
			return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateScreenHeight();
	}

	@Override
	public void onGlobalLayout() {
		// For example, with a cached height of 1920px, an observer laid out 1920px tall hides the
		// bar, and at any other height the bar is shown.
		if (screenHeight == observerView.getHeight()) {
			hide();
		} else {
			show();
		}
	}
}
