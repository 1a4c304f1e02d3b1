package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.settings.AppHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Overlay activity that cannot be dismissed: it consumes all key presses and ignores the back key.
 */

public class GenericOverlay extends Activity {
	private Handler handler;
	/**
	 * Holds the most recently created overlay. Cleared when that overlay is destroyed.
	 */
	private static GenericOverlay instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(LayoutIds.genericOverlay);
		Intent intent = getIntent();
		if(intent != null)
		{
			String title = intent.getStringExtra("TITLE");
			// The "TITLE" extra is optional. When it is blank, the layout's own title text stays.
			if(AppHelper.isBlankString(title) == false)
			{
				TextView textView = (TextView) findViewById(ViewIds.overlayTitle);
				if(textView != null)
				{
					textView.setText(title);
				}
			}
		}
		// Any message sent to this handler finishes the overlay.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// close the activity
				finish();
			}
		};
	}

	/**
	 * Returning true consumes every key, so none reaches default handling. The back key is also
	 * blocked in onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		return true;
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onDestroy() {
		if(instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}
	

}
