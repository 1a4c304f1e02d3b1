/*
 * Hosts runtime permission requests behind an empty, transparent layout. When the
 * showSpecificPermissions extra is true, it requests the "permissions" array and finishes at once
 * if PermissionUtils.requestPermissions returns false. When the extra is false, it requests
 * PermissionUtils2.runtimePermissions, and when the extra is absent nothing is requested. Results
 * go to PermissionUtils along with the static callback, which must be set through
 * setPermissionCallback before they arrive.
 */
package com.zallaren.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import app.settings.BooleanCallback;
import app.settings.AppHelper;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

public class PermissionsCheckerActivity extends AppCompatActivity {

    public static PermissionsCheckerActivity instance;
    /**
     * Static, so one callback is shared by every instance until it is replaced.
     */
    private static BooleanCallback permissionCallback;
    private Intent launchIntent;
    boolean showSpecificPermissions = false;
    private boolean handled = false;
    String[] permissionsToCheck = null;

    Snackbar snackbar;

    public static void setPermissionCallback(BooleanCallback callback){
        permissionCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(android.R.color.transparent);
        setContentView(layout);

        AppHelper.applyInsetsToContent(PermissionsCheckerActivity.this);
        launchIntent = getIntent();
        instance = this;
        Intent intent = getIntent();
        if(intent!=null && intent.hasExtra("showSpecificPermissions")){
            showSpecificPermissions = intent.getBooleanExtra("showSpecificPermissions", false);
            if(showSpecificPermissions){
                permissionsToCheck = intent.getStringArrayExtra("permissions");
                if(!PermissionUtils.requestPermissions(this, permissionsToCheck)) {
                    finish();
                } else {
                    if(instance != null) {
                        for (String permission : permissionsToCheck) {
                            if (!permission.contains("android.permission.READ_PHONE_STATE")
                                    && !permission.contains("android.permission.READ_LOGS")) {
                                permission.contains("android.permission.READ_SMS");
                            }
                        }
                    }
                }
            }else {
                PermissionUtils.requestPermissions(this, PermissionUtils2.runtimePermissions);
            }
            intent.removeExtra("showSpecificPermissions");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any snackbar still showing is dismissed before the results are forwarded.
        if(snackbar != null){
            snackbar.dismiss();
        }
        PermissionUtils.onRequestPermissionsResult(PermissionsCheckerActivity.this, requestCode, permissions, grantResults, permissionCallback);
    }
}
