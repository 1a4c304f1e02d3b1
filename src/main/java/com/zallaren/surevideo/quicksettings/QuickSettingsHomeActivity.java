package com.zallaren.surevideo.quicksettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.quicksettings.QuickSettingsHelper;


import com.zallaren.common.ui.CustomAppCompatActivity;
import com.zallaren.surevideo.R;

import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;

public class QuickSettingsHomeActivity extends CustomAppCompatActivity {

	protected QuickSettingsHelper quickSettingsHelper = null;

    /**
     * Runs before any child view handles the touch, so the keyboard hides wherever the screen is
     * touched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        //Check to see if view is current active or not
        if(getCurrentFocus() != null) {
            //If current view focus is instance of EditText, hide the keyboard
            if(getCurrentFocus() instanceof EditText) {
               //Hide soft keyboard on touch when an EditText has focus
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        // Unregistered before super.finish(), so the helper drops this activity as soon as it
        // starts closing.
        AppHelper.unregisterActivity(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // The toast is shown for request 101 whatever the result code is.
            Toast.makeText(this,R.string.screensaver_permission_required,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed. The activity stays open even if
        // content was never set.
        try {
            super.onCreate(savedInstanceState);
            quickSettingsHelper = new QuickSettingsHelper(this);

            // Full screen (isWifiEnabled is always true in this app), and shown over the lock
            // screen when the app is set above the lock screen (isActivated) or to prevent suspend.
            AppHelper.applyWindowFlags(this,SureVideoSettings.getInstance().isWifiEnabled(),SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(),true);

            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(R.id.fragmentFrame);

            setContentView(frameLayout);
            AppHelper.applyInsetsToContent(this);

			// The frame id must be set before this replace, because the transaction looks up the
			// container by that id. A recreated screen (a rotation) gets its fragments back from the
			// framework.
			if (savedInstanceState == null)
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragmentFrame, new PlaylistDetailFragment(), PlaylistDetailFragment.class.getName())
					.commit();
        }catch (Exception e)
        {
            Logger2.logError(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Neither branch returns early, so both still fall through to super.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        if (menuItem.getItemId() == R.id.menuDoneQuickSettings){
            // Added to the back stack, so back from the launch screen returns to PlaylistDetailFragment,
            // with the second pair of animations used for that pop.
            getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.screen_enter, R.anim.screen_leave, R.anim.screen_enter2, R.anim.screen_leave2)
                    .replace(R.id.fragmentFrame, new LaunchScreenFragment(),LaunchScreenFragment.class.getName())
                    .addToBackStack(LaunchScreenFragment.class.getName()).commit();

        }
        return super.onOptionsItemSelected(menuItem);
    }
}
