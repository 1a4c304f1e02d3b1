/*
 * Activity that picks an APK file name and a display name by testing the application package name
 * against four fixed substrings. If that APK already exists under AppHelper's root directory it is
 * passed to LicenseKeyInfo.installApk; otherwise a dialog is shown whose button passes the
 * matching URL string and APK name to LicenseKeyInfo.startActivation. Each time the window regains
 * focus the same check runs again, so an APK that has appeared since is installed, and otherwise
 * the dialog is shown again.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;

import res.UpdateStrings;

import app.settings.AppHelper;

public class UpdateForLollipop extends Activity{

	/**
	 * Static, so it is shared by every instance; onDestroy dismisses it and sets it to null.
	 */
	static AlertDialog dialog;
	String appName = null;
	String apkName = null;
	File apkFile = null;
	void showUpdateDialog(String appName,String apkName) {
		dialog=new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(UpdateStrings.updateTitle));
		dialog.setMessage(getString(UpdateStrings.updateMessagePrefix)+appName+getString(UpdateStrings.updateMessageSuffix));
		dialog.setButton(getString(UpdateStrings.updateButtonLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                // pick the update source matching the running product
                if (getApplicationContext().getPackageName().contains("surelock"))
                    LicenseKeyInfo.startActivation(UpdateForLollipop.this, getString(UpdateStrings.surelockUpdateUrl), apkName);
                else if (getApplicationContext().getPackageName().contains("surefox"))
                    LicenseKeyInfo.startActivation(UpdateForLollipop.this, getString(UpdateStrings.surefoxUpdateUrl), apkName);
                else if (getApplicationContext().getPackageName().contains("surevideo"))
                    LicenseKeyInfo.startActivation(UpdateForLollipop.this, getString(UpdateStrings.surevideoUpdateUrl), apkName);
                else if (getApplicationContext().getPackageName().contains("nix"))
                    LicenseKeyInfo.startActivation(UpdateForLollipop.this, getString(UpdateStrings.nixUpdateUrl), apkName);
            }
        });
		// With both calls, touching outside the dialog or pressing Back does not close it, so the
		// button is the only way to dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	  /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
			
        // The branches run in order and the first match wins, so a package name containing two of
        // the substrings takes the earlier branch.
        if (getApplicationContext().getPackageName().contains("surelock")) {
            apkName="surelock_l.apk";
    		appName = "Surelock";
        }
        else if (getApplicationContext().getPackageName().contains("surefox")) {
            apkName="surefox_l.apk";
    		appName = "Surefox";
        }
				
        else if (getApplicationContext().getPackageName().contains("surevideo")) {
           apkName="surevideo_l.apk";
    		appName = "Surevideo";
        }
        else if (getApplicationContext().getPackageName().contains("nix")) {
        	apkName="nixagent_l.apk";
    		appName = "Nix";
        }
		apkFile = new File(AppHelper.getRootDirectory(), apkName);
		// Whether the file exists decides the path: install now, or ask the user first.
		if(apkFile.exists()) {
			LicenseKeyInfo.installApk(UpdateForLollipop.this, apkName);
		}

		else
			showUpdateDialog(appName,apkName);
					
	}
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	
        	// The null check covers the case where apkFile has not been set.
        	if(apkFile != null && apkFile.exists()) {
        		// The dialog is dismissed before installApk is called so it is not left on screen
        		// during the install.
        		Dialog currentDialog = dialog;
        		if(currentDialog!=null)
        			currentDialog.dismiss();
    		LicenseKeyInfo.installApk(UpdateForLollipop.this, apkName);
    		
        	}
        	
            else
                showUpdateDialog(appName,apkName);
            	
        }  
    }
}
