package com.zallaren.surevideo.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shown over the player while XmlHelper applies an imported settings file; XmlHelper starts it
 * when the import begins and calls finishImport when the settings are in place. The import may
 * end before this activity is created, so the finish is then kept for the next onCreate. Back
 * closes it as well.
 */
public class ApplySettingsActivity extends Activity {
    private static ApplySettingsActivity instance;
    private static boolean importFinished = false;

    public static synchronized void finishImport() {
        final ApplySettingsActivity activity = instance;
        if (activity != null) {
            instance = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else {
            importFinished = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (ApplySettingsActivity.class) {
            if (importFinished) {
                importFinished = false;
                finish();
                return;
            }
            instance = this;
        }
        FrameLayout frame = new FrameLayout(this);
        frame.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
    }

    @Override
    protected void onDestroy() {
        synchronized (ApplySettingsActivity.class) {
            if (instance == this) {
                instance = null;
            }
        }
        super.onDestroy();
    }
}
