/*
 * Offers ways to obtain the com.nix app: a Play Store link, and a direct download that runs
 * ApkDownloadThread with the link from resources. The title and icon follow the fromSureLock and
 * fromSureVideo extras. A direct download passes a permission step first, which returns either
 * through a permission callback or, after the permission dialog, through onActivityResult; both
 * end in startDownload. Without Google Play services, only the direct download button stays
 * visible.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;

import app.settings.AppHelper;
import app.settings.ApkDownloadThread;
import app.settings.PermissionUtils;
import app.settings.AppPreferences;

import app.permission.BuildFlags;

/**
 * Activity for NIX information screen.
 */
public class NixInfo extends CustomActivity {
    
    /**
     * Static and read only in onCreate; when it is null, the window flags are not applied.
     */
    public static AppPreferences settings;
    
    private TextView titleView;
    private ImageView iconView;
    
    
    /**
     * Request code given to showPermissionDialog and matched in onActivityResult.
     */
    private final int permissionRequestCode = 201;
	

	/**
	 * Starts the download once the needed permissions are granted.
	 */
	public void directDownloadClick(View buttonView) {
		// Takes one of three routes. If AppPreferences.anyFlagSet is true for the download
		// permissions and storage access is both missing and permanently denied, a dialog is shown
		// and the result returns through onActivityResult. If access is only missing, a runtime
		// request is made and its callback reaches startDownloadIfGranted. Otherwise the download
		// starts at once. The public (View) signature suits an android:onClick attribute.
		String[] downloadPerms = RunTimePermissionActivity.downloadPermissions;
		if(AppPreferences.anyFlagSet(downloadPerms) && !PermissionUtils.hasStoragePermission(this) && PermissionUtils.isPermanentlyDenied(this, downloadPerms)) {
			PermissionUtils.showPermissionDialog(this, downloadPerms, permissionRequestCode, null, null);
			return;
		}
		if (!PermissionUtils.hasStoragePermission(this)) {
	   		PermissionUtils.startPermissionCheck(this, downloadPerms, success -> startDownloadIfGranted(success));
			return;
		}
		startDownload();
	}

	private void startDownload() {
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Storage is checked before network, so when both fail the toast reports unmounted
		// storage. With storage mounted but no connected active network, it reports no connection.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& networkInfo != null
				&& networkInfo.isConnected()) {
			new ApkDownloadThread(this, getString(ResourceIds.nixDownloadLink)).start();
		} else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), ResourceIds.storageNotMounted, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), ResourceIds.noNetworkConnection, Toast.LENGTH_LONG).show();
		}
	}

	private void startDownloadIfGranted(boolean success) {
		if(success)
			startDownload();
	} 

	/**
	 * INVISIBLE keeps the hidden buttons' layout space. onCreate passes the direct download button
	 * last, so it is the one left shown.
	 */
	private void showOnlyButton(ImageButton buttonA, ImageButton buttonB, ImageButton buttonC) {
		buttonA.setVisibility(View.INVISIBLE);
		buttonB.setVisibility(View.INVISIBLE);
		buttonC.setVisibility(View.VISIBLE);
	}
	   
	/**
	 * Returns false when the intent has no extras or no fromSureLock key, because
	 * Bundle.getBoolean defaults to false.
	 */
	public boolean isFromSureLock() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			return bundle.getBoolean("fromSureLock");
		}
		return false;
	}
	
	public boolean isFromSureVideo(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			return bundle.getBoolean("fromSureVideo");
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
		super.onActivityResult(requestCode ,resultCode,intent);
		if(requestCode==permissionRequestCode){
			// Rechecks storage access after the permission dialog closes, whatever the result
			// code. The denial message variant follows BuildFlags.useAlternateMessages.
			if(PermissionUtils.hasStoragePermission(this)){
				startDownload();
			} else {
				Toast.makeText(NixInfo.this, getString(BuildFlags.useAlternateMessages?ResourceIds.permissionDeniedAlternate:ResourceIds.permissionDenied), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (settings != null) {
			AppHelper.applyWindowFlags(this, settings.isWifiEnabled(), settings.isActivated(), true);
		}
		
		// This must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.nixInfo);
		AppHelper.applyInsetsToContent(NixInfo.this);

		ImageView back = (ImageView) findViewById(ViewIds.backButton);
		titleView = (TextView) findViewById(ViewIds.nixTitle);
		iconView = (ImageView) findViewById(ViewIds.nixIcon);
		
		// SureLock takes precedence when both extras are true; with neither, the default title and
		// icon are used.
		if (isFromSureLock()) {
			titleView.setText(ResourceIds.nixTitleSureLock);
			iconView.setImageResource(DrawableIds.sureLockIcon);
		} else if (isFromSureVideo())  {
			titleView.setText(ResourceIds.nixTitleSureVideo);
			iconView.setImageResource(DrawableIds.sureVideoIcon);
		} else if (!isFromSureLock() || !isFromSureVideo()) {
			titleView.setText(ResourceIds.nixTitleDefault);
			iconView.setImageResource(DrawableIds.defaultIcon);
		}
		
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageButton googlePlayButton = (ImageButton) findViewById(ViewIds.googlePlayButton);
		ImageButton amazonAppStoreButton = (ImageButton) findViewById(ViewIds.amazonAppStoreButton);
		ImageButton directDownloadButton = (ImageButton) findViewById(ViewIds.directDownloadButton);
		
		// Play services availability is checked here and again on each click.
		if (!AppHelper.isGooglePlayServicesAvailable2(getApplicationContext())) {
			showOnlyButton(googlePlayButton, amazonAppStoreButton, directDownloadButton);
		}
		googlePlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if(!AppHelper.isGooglePlayServicesAvailable2(getApplicationContext())) {
						Toast.makeText(NixInfo.this, ResourceIds.playStoreUnavailable, Toast.LENGTH_SHORT).show();
					} else {	
						// Opens the store page through the market scheme. When no activity handles
						// it, startActivity throws and the same unavailable toast appears.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nix")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				} catch (Exception e) {
					Toast.makeText(NixInfo.this, ResourceIds.playStoreUnavailable, Toast.LENGTH_SHORT).show();					
				}
			}
		});// end google play button listener
	}
}
