/*
 * Wraps the platform media controller so that key-down events go first to PlaybackHelper, a
 * back-key release reaches the running MainActivity, and hiding depends on the control type held
 * in SureVideoSettings. The context given to either constructor is kept for the PlaybackHelper key
 * check.
 */
package com.zallaren.surevideo.fragmentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.settings.Logger2;

/**
 * This class handles custom media controller.
 */
public class CustomMediaController extends MediaController {

	private final Context context;

	public CustomMediaController(Context context) {
		super(context);
		this.context = context;
	}

	public CustomMediaController(Context context, AttributeSet atrrs) {
		super(context, atrrs);
		this.context = context;
	}



	/**
	 * Returns true only when PlaybackHelper consumes a key-down event. Otherwise it forwards a
	 * back-key release to MainActivity.instance when that is set, logs any exception, and returns
	 * false without calling the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		int action = keyEvent.getAction();

		if (action == KeyEvent.ACTION_DOWN && PlaybackHelper.handleKeyEvent(context, keyEvent)) {

			return true;
		}
        try {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
                MainActivity instance = MainActivity.instance;
                if (instance != null){
                    instance.handleBackKey();
                }
            }
        }catch (Exception e) {
            Logger2.logError(e);
        }
		return false;
	}

	/**
	 * Only control type 1 lets the controller hide. With any other value the call does nothing, so
	 * the controller stays on screen.
	 */
	@Override
	public void hide() {
		int controllType = SureVideoSettings.getInstance().getControlType();
		if (controllType == 1) {
			super.hide();
		} else
			return;
	}

	/**
	 * Taking focus after showing lets the following key events reach dispatchKeyEvent.
	 */
	@Override
	public void show() {
		super.show();
		requestFocus();
	}
}
