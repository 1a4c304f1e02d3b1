/*
 * A permission screen that trims the inherited permissionItems list before display. It always
 * drops three types, drops two more when opened from pro settings, and drops exact-alarm when the
 * build does not support it. It also removes entries chosen by a JSON map read from the settings
 * store. A static flag marks the screen active from onCreate until destroy or a normal back press.
 */
package com.zallaren.surevideo.common;

import android.content.Context;
import android.os.Bundle;

import com.zallaren.apermission.PermissionActivity;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.permission_screens.common.ui.SuperPermissionScreenActivity;

import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.permission.BuildFlags;
import app.permission.PermissionStatusMaps.ApplyMode;
import app.permission.PermissionStatusMaps.PermissionState;
import app.permission.PermissionStatusMaps.PermissionType;

public class SureVideoPermissionActivity extends PermissionActivity
{

    /**
     * Stays true when back is pressed in on-load mode, since the task only moves to the
     * background.
     */
    public static boolean permissionScreenActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionItems.remove(PermissionType.INSTALL_SETUP_EA);
        permissionItems.remove(PermissionType.ENABLE_ADMIN);
        permissionItems.remove(PermissionType.ENABLE_KNOX);
        if (getIntent().hasExtra("callFromProSettings")) {
            permissionItems.remove(PermissionType.CONFIGURE_RUNTIME_PERMISSIONS);
            permissionItems.remove(PermissionType.WRITE_PERMISSIONS);
        }

        if(getIntent().hasExtra("removeExtPermission")){
            removeExtraPermissions();
        }

      if(!BuildFlags.exactAlarmSupported) {
          permissionItems.remove(PermissionType.EXACT_ALARM);
      }

        permissionScreenActive = true;

    }

    /**
     * Reads a comma-separated permission list from the settings store and checks each; for "a,b"
     * with a denied, it returns false without checking b. An empty value returns true.
     */
    public static boolean hasAllPermissions(Context context) {
        boolean hasPermissions = true;
        if (!AppHelper.isEmptyString(ImportExportSettings.settingsStore.getCloudAccountToken())) {
            for (String permission : ImportExportSettings.settingsStore.getCloudAccountToken().split(",")) {
                if (!AppHelper.isPermissionGranted(context,permission)) {
                    hasPermissions = false;
                    break;
                }
            }
        }

        return hasPermissions;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        permissionScreenActive = false;
    }

    @Override
    public void onBackPressed() {
        // In on-load mode, back sends the whole task to the background instead of closing, so the
        // user cannot leave the screen with back.
        if (getIntent().hasExtra(SuperPermissionScreenActivity.SCREEN_TYPE_EXTRA) && getIntent().getStringExtra(SuperPermissionScreenActivity.SCREEN_TYPE_EXTRA).equals(ApplyMode.ON_LOAD_PERMISSIONS.toString())) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
            permissionScreenActive = false;
        }
    }

    private void removeExtraPermissions(){
        try {
            // The stored JSON maps permission type names to state names.
            JSONObject jsonObject = new JSONObject( ImportExportSettings.settingsStore.getCloudAccountId());
            //set the objects specified in json
            Iterator<String> i = jsonObject.keys();
            while (i.hasNext()) {
                String k = i.next();
                // The runtime-permissions entry is removed only when every permission in the
                // stored list is already granted; otherwise it stays.
                if(k.equals(PermissionType.CONFIGURE_RUNTIME_PERMISSIONS.name())){
                    if(!hasAllPermissions(this)){
                        continue;
                    }else{
                        permissionItems.remove(PermissionType.valueOf(k));
                    }

                }else if(!jsonObject.get(k).equals(PermissionState.GRAYED_OUT_ACTIVATED.name())){
                    permissionItems.remove(PermissionType.valueOf(k));
                }
            }
        } catch (JSONException e) {
            Logger2.logError(e);
        }
    }
}
