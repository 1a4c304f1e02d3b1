/*
 * Runs an install flow for an enterprise agent APK each time this activity's window gains focus.
 * onStart sets the shared static installed flag from AppHelper.bindEnterpriseAgentService, and
 * onWindowFocusChanged closes the screen when that flag is set. Otherwise it either hands the
 * stored APK to LicenseKeyInfo.installApk or shows a non-cancelable dialog. In that dialog,
 * install starts activation with the intent's download link when the file is not a readable jar,
 * and cancel closes the screen and may open a sign-up page.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.settings.AppHelper;
import app.settings.Logger2;

import java.io.File;
import java.util.jar.JarFile;

public class InstallEnterpriseAgent extends Activity{

	 public static String APK_NAME = "EnterpriseAgent.apk";
	 File apkFile = null;
	 public static boolean installed=false;
	
	  /**
	   * A file counts as valid when java.util.jar.JarFile can open it, which needs an existing,
	   * readable ZIP archive; a missing file, a null argument or a corrupt archive throws and
	   * yields false. The jar is closed at once, so only openability is checked, not contents.
	   */
	  private boolean isValidJar(File file)
	    {
	        try
	        {
	        	@SuppressWarnings("unused")
				JarFile localJarFile = new JarFile(file);
				localJarFile.close();
	     
	        	return true;
	        }
	        catch (Exception localException)
	        {
	           return false; 
	        }
	    }
  
		   void showInstallDialog(final String apkName) {
			if(dialog != null){
	        	try{
	        		dialog.dismiss();
	        	}
	        	catch(Exception e){
	        		Logger2.logError(e);
	        	}
	        	dialog = null;
	        }
		   	dialog = new AlertDialog.Builder(this).create();
	        
	        LayoutInflater inflater = getLayoutInflater();
	        dialog.setView(inflater.inflate(LayoutIds.installEnterpriseAgentDialog, null));
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setCancelable(false);
	        dialog.show();
	        
			// The views are looked up only after show(), because an AlertDialog builds its content
			// when first shown and before that these lookups can return null.
			TextView tvInstall = (TextView)dialog.findViewById(ViewIds.installOption);
			TextView tvDownload = (TextView)dialog.findViewById(ViewIds.cancelOption);
			
			tvInstall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view ) {
						// A file that is not a readable jar sends the user to activation with the
						// download link read in onCreate. The orientation is first pinned to its
						// current landscape or portrait family, and onWindowFocusChanged releases
						// it to SENSOR on the next focus gain.
						if (!isValidJar(apkFile)) {
							toggleOrientation();
							LicenseKeyInfo.startActivation(InstallEnterpriseAgent.this, downloadLink, apkName);
						} else {
							LicenseKeyInfo.installApk(InstallEnterpriseAgent.this,apkName);
							installed = true;
						}
					dialog.dismiss();
				}
			});
			
			tvDownload.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view ) {
									dialog.dismiss();
									finish();

									/*
									 * If ShowSignUpPage is received in intent
									 * extras and this is SureLock or SureFox,
									 * show signup page
									 */
									if ((ImportExportSettings.settingsStore
											.getClass().getPackage().getName()
											.contains("surelock") || ImportExportSettings.settingsStore
											.getClass().getPackage().getName()
											.contains("surefox"))
											&& getIntent() != null
											&& showSignUpPage) {
										// Opens TrialMessageNew from this package with SHOW_SKIP,
										// but only when the settings store class's package name
										// contains surelock or surefox and the launch intent
										// carried ShowSignUpPage set to true.
										Intent intent = new Intent();
										intent.setComponent(new ComponentName(
												getPackageName(),
												getPackageName()
														+ ".TrialMessageNew"));
										intent.putExtra("SHOW_SKIP", true);
										startActivity(intent);
									}

								}
			});
		}
		
		private boolean installCheckEnabled = false;
		private boolean showSignUpPage;
		private String downloadLink;
		static AlertDialog dialog ;
		/**
		 * When true, the next focus gain clears it and retries the install without the
		 * finish-if-installed check.
		 */
		public static boolean retryInstall = false;

		public void toggleOrientation(){
			int currentOrientation;
			currentOrientation =   getResources().getConfiguration().orientation;
			
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				/**
				 * landscape
				 */
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else{
				/**
				 * portrait
				 */
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		@Override 
        protected void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);

               showSignUpPage = getIntent().getBooleanExtra("ShowSignUpPage", false);
               downloadLink = getIntent().getStringExtra("Download_link");
        }
		/** {@inheritDoc} */ 
		@Override
		protected void onResume() {
		 super.onResume();
		}

		@Override
		protected void onStart() {
		 super.onStart();

		 // Refreshed on every start with the result of binding the agent service, replacing any
		 // value set by the install path.
		 installed = AppHelper.bindEnterpriseAgentService();
		 
		}
		
		/** {@inheritDoc} */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			
			// Focus returns each time a dialog or another activity above this one closes, so the
			// checks below run again then too.
			if(hasFocus)
			{
				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				
				if(retryInstall){
					retryInstall = false;
					apkFile = new File(AppHelper.getApkStorageDir(), APK_NAME);
					// installCheckEnabled starts false, so unless it is set true the dialog is
					// shown even when a valid APK is stored.
					if ((installCheckEnabled && isValidJar(apkFile))) {
						LicenseKeyInfo.installApk(InstallEnterpriseAgent.this, APK_NAME);
					}else{
						showInstallDialog(APK_NAME);
					}
				}else{
					// The agent is already installed, either from the bind in onStart or from an
					// earlier install here, so the screen closes without prompting.
					if(InstallEnterpriseAgent.installed){
						finish();
						return;
					}
					apkFile = new File(AppHelper.getApkStorageDir(), APK_NAME);
					
					if ((installCheckEnabled && isValidJar(apkFile))) {
						LicenseKeyInfo.installApk(InstallEnterpriseAgent.this, APK_NAME);
						installed = true;
					}else{
						showInstallDialog(APK_NAME);
					}
				}
			}
		}
		
}
