/*
 * Presents a screen, closed by touching outside it, where a seek bar sets the system screen
 * brightness on the 0–255 scale and a label shows the value as a percentage. onCreate seeds the
 * bar and the label from the current SCREEN_BRIGHTNESS setting. The listener keeps the shared
 * brightness field in step with the bar while dragging, and applies the value only when the touch
 * ends, both to the system setting and to this window.
 */
package com.zallaren.brightnessmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.settings.Logger2;

import res.ids.ViewIds;
import res.ids.LayoutIds;

public abstract  class BrightnessManager extends Activity {


    private SeekBar seekBar ;
    private ContentResolver contentResolver ;
    private Window window;
    /**
     * Shared between onCreate and the listener; it stays 0 if reading the system setting fails.
     */
    private int brightness = 0;
    private TextView percentText ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.brightnessLayout);
        setFinishOnTouchOutside(true);
        seekBar = findViewById(ViewIds.brightnessSeekBar);
        contentResolver = getContentResolver();
        window = getWindow();

        /**
         * Set the minimum and maximum level of the Brightness setting to 0 and 255 respectively.
         */
        seekBar.setMax(255);
        seekBar.setKeyProgressIncrement(1);

        percentText = findViewById(ViewIds.brightnessPercent) ;
        try
        {

            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            // The percentage is truncated by the int cast: a stored 128 gives 50.19, shown as 50
            // %.
            float per = ((float) brightness / 255) * 100;
            percentText.setText((int) per + " %");

        } catch (Exception e)
        {
            Logger2.logError(e);
        }
        // Runs even after a failed read, leaving the bar at 0 and the label unset.
        seekBar.setProgress(brightness);

            /*
             * Change the brightness as SeekBar value changes.
             */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch( SeekBar seekBar) {
                try {
                    // Applied once per drag, on release. Writing the system setting can throw
                    // without the write-settings permission, and the catch logs that.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);

                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Window brightness uses a 0–1 fraction, so 255 maps to 1.0 and 128 to about
                    // 0.5.
                    layoutParams.screenBrightness = brightness / (float) 255;

                    window.setAttributes(layoutParams);

                } catch (Exception e) {
                   Logger2.logError(e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser) {
                if(progress <= 0){
                    progress = 0 ;
                }
                brightness = progress;
                float per = ((float) brightness / 255) * 100;
                percentText.setText((int) per + " %");
            }
        });
    }


}
