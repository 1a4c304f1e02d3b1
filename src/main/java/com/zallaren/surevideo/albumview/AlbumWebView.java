/*
 * A WebView preset for album content: JavaScript, plugins and file access are enabled, and media
 * may autoplay without a user gesture. Each optional setting is applied inside its own try block,
 * so a platform missing that setting only logs an error. Drawing requests a redraw every frame.
 */
package com.zallaren.surevideo.albumview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

import app.settings.Logger2;

public class AlbumWebView extends WebView {

	private void allowMediaPlaybackWithoutGesture() {
		// Catching Throwable also covers errors such as a missing method on platforms that lack
		// this setting.
		try {
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		} catch (Throwable e) {
			Logger2.logError(e);
		}
	}

	public AlbumWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setPluginsEnabled(getSettings());
		getSettings().setAllowFileAccess(true);
		allowMediaPlaybackWithoutGesture();
	}

	// Reflection, as setPluginsEnabled is not available on every API level
	private void setPluginsEnabled(WebSettings obj) {
		try {
			// getDeclaredMethod searches only the runtime settings class itself, so a method
			// declared elsewhere in its hierarchy is not found and the error is only logged.
			Method m = obj.getClass().getDeclaredMethod("setPluginsEnabled", boolean.class);
			m.invoke(obj, true);
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Invalidating on every draw schedules the next one, so the view redraws continuously.
		invalidate();
		super.onDraw(canvas);
	}
}
