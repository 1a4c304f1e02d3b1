/*
 * Shows one of three license dialogs over a transparent window, chosen in onStart from the integer
 * extra DIALOG_TYPE. A value of 1 opens key entry, 2 opens an error dialog, and an intent with no
 * extras opens a grace-period status dialog. The status dialog leads to key entry only when the
 * license type is SUBSCRIPTION. Key entry checks the typed key on a background thread, and then
 * relaunches this activity as a new task: with DIALOG_TYPE 1 for a blank key, or with 2 after
 * isTokenValid accepts the key.
 */
package com.zallaren.common.ui;

import app.ids.ResourceIds;
import app.settings.AppHelper;
import app.settings.KeyVerifier;
import app.settings.Logger2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Locale;

/**
 * Following class is responsible for displaying dialogs, chosen by the intent extras passed from client
 *
 */
public class GracePeriodActivity extends Activity {

	/**
	 * Show error dialog.
	 */
	private final void showErrorDialog(){
		try{
			// The $ERROR_CODE$ placeholder gets the license info's errorCode, or the unavailable
			// text when there is no license info; OK finishes the activity.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(ResourceIds.errorTitle))
			.setMessage(getResources().getString(ResourceIds.errorMessage).replace("$ERROR_CODE$",
					(LicenseKeyInfo.licenseManager.getLicenseInfo() == null) ? getString(ResourceIds.errorCodeUnavailable) : String.valueOf(LicenseKeyInfo.licenseManager.getLicenseInfo().errorCode)))
			.setPositiveButton(ResourceIds.ok, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create().show();
		}catch(Exception e){
			Logger2.logError(e);
		}
	}

	/**
	 * Show status dialog.
	 */
	private void showStatusDialog() {
		try {
			String message = getResources().getString(
					ResourceIds.gracePeriodMessage);
			message = message.replace("$APP_NAME$",
					getApplicationInfo().loadLabel(getPackageManager()));			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(ResourceIds.gracePeriodTitle);			
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(ResourceIds.activate, null);
			alertDialog.setCancelable(false);

			// True only when there is a license manager, license info and a SUBSCRIPTION key type;
			// it decides the positive button's label and action and whether a Cancel button is
			// added.
			final boolean subscriptionFlag= LicenseKeyInfo.licenseManager!=null 
					&&LicenseKeyInfo.licenseManager.getLicenseInfo()!=null
					&& LicenseKeyInfo.licenseManager.getLicenseInfo().type == KeyVerifier.KeyType.SUBSCRIPTION;

			alertDialog.setPositiveButton(subscriptionFlag?ResourceIds.activate:ResourceIds.ok, new OnClickListener() {
				public void  onClick(DialogInterface dlg, int i) {
					if(subscriptionFlag)
						showActivationDialog();
					else
						finish();
				}
			});
			
			if(subscriptionFlag){
				alertDialog.setNegativeButton(ResourceIds.cancel, new OnClickListener() {
					public void  onClick(DialogInterface dlg, int i) {
						finish();
				
					}
				}); 
			}
			alertDialog.create().show();
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}

	/**
	 * Show activation dialog.
	 */
	private void showActivationDialog(){
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(ResourceIds.activationTitle);
			alertDialog.setCancelable(false);
			final EditText input = new EditText(this);

			LinearLayout container = new LinearLayout(this);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(input);

			input.setHint(ResourceIds.activationKeyHint);
			input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

			alertDialog.setView(container);
			alertDialog.setPositiveButton(ResourceIds.activate, 	new OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						if(input != null) {	  
							final String entered = input.getText().toString();
							// A blank key shows a toast and relaunches this activity with
							// DIALOG_TYPE 1 in a cleared new task, so key entry opens again.
							if(AppHelper.isBlankString(entered)) {
								Toast.makeText(GracePeriodActivity.this,
										ResourceIds.activationKeyEmpty, Toast.LENGTH_LONG).show();
								LicenseKeyInfo.licenseManager.getAppContext().startActivity(new Intent(LicenseKeyInfo.licenseManager.getAppContext(), GracePeriodActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("DIALOG_TYPE" , 1) );
							}else{
								Thread thread=new Thread(){
									@Override
									public void run(){
										try{					
											// The key is upper-cased with the default locale
											// before isTokenValid checks it against the build
											// version.
											final String enteredValue=entered.toUpperCase(Locale.getDefault());
											if(LicenseKeyInfo.licenseManager.isTokenValid(LicenseKeyInfo.licenseManager.getBuildVersion(),enteredValue)){
												// The activity has already finished by now, so the
												// relaunch with DIALOG_TYPE 2 goes through the
												// license manager's app context with
												// FLAG_ACTIVITY_NEW_TASK. After that, isPathValid is
												// called with the build version; a rejected key goes
												// to setReleaseVersion instead.
												LicenseKeyInfo.licenseManager.getAppContext().startActivity(new Intent(LicenseKeyInfo.licenseManager.getAppContext(),
														GracePeriodActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
														.putExtra("DIALOG_TYPE" ,  2) );
												LicenseKeyInfo.licenseManager.isPathValid(LicenseKeyInfo.licenseManager.getBuildVersion());
											}else{
												LicenseKeyInfo.licenseManager.setReleaseVersion(enteredValue);
											}
										}catch(Exception e){
											Logger2.logError(e);

										}
									}
								};
								thread.start();
								// Finishes right after the thread starts, without waiting for the
								// check.
								finish();
							}
						}
					} catch (Exception ex) {
						Logger2.logError(ex);
						finish();
					}
				}
			});
			alertDialog.setNegativeButton(ResourceIds.cancel, 	new OnClickListener() {
				public void  onClick(DialogInterface dlg, int i) {
					finish();
				}
			});
			AlertDialog dlg = alertDialog.create();
			dlg.show();
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // ColorDrawable(0) is fully transparent, so only the dialog shows over the screen
		 // beneath.
		 getWindow().setBackgroundDrawable(new ColorDrawable(0));
		 		 
		 AppHelper.applyInsetsToContent(this);
	}
	/**
	 * Runs on every start, not only on creation, so the chosen dialog is built again each time the
	 * activity comes back to the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent prevIntent=getIntent();
		Bundle extras=prevIntent.getExtras();
		if(extras!=null){
			// A missing DIALOG_TYPE reads as 0 and, like any value other than 1 or 2, shows no
			// dialog.
			int dialogTypeNum=extras.getInt("DIALOG_TYPE", 0);
			switch (dialogTypeNum) {
			default:
				break;
			case 1:
				showActivationDialog();
				break;			
			case 2:
				showErrorDialog();
				break;
			}
		}else{			
			showStatusDialog();
		}
	}
}
