/*
 * AppCompat counterpart of CustomActivity: it consults AppHelper.finishSettingsActivity and writes
 * a log line when that returns true, before super.onCreate runs.
 */
package com.zallaren.common.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppHelper;
import app.settings.Logger2;

public class CustomAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppHelper.finishSettingsActivity(this)) {
            Logger2.logInfo("#hasAdminOpenedSettings "+"Closing activity");
        }
        super.onCreate(savedInstanceState);
    }
}
