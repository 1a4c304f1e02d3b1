package com.zallaren.common.ui;

import app.ids.LayoutIds;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;

/**
 * Shows the smart panel in a window at the top of the screen.
 */
public class SmartPanel extends Activity {

    /**
     * Sizes the window to the screen width and 80% of that width in height.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.smartPanel);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // For example, a 1080 px wide screen gives a 1080×864 window.
        getWindow().setLayout(width, (int) (width * 0.8));
        // Top gravity anchors the shortened window to the top edge.
        getWindow().setGravity(Gravity.TOP);
    }
}
