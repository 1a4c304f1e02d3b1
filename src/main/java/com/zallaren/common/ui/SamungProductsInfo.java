package com.zallaren.common.ui;

import app.ids.ViewIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppHelper;
import app.settings.ApkDownloadThread;

/**
 * Shows an info message and offers to download the app
 * or to open its Play Store page.
 */
public class SamungProductsInfo extends Activity {
	
	/**
	 * Set once the activity has been created.
	 */
	public static boolean shown = false;
	private TextView messageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		AppHelper.applyWindowFlags(this, true, false, false);		
		setContentView(LayoutIds.samungLayout);	
		// Not cleared anywhere in this class once set.
		shown = true;
		
		messageView = (TextView) findViewById(ViewIds.message);
		
		messageView.setText(getString(ResourceIds.samungMessage));
		
	}

	/**
	 * Starts the download when storage is mounted and a network
	 * is connected, otherwise tells the user what is missing.
	 */
	public void directDownload(View view){
		// Locks the current orientation, letting the sensor flip only within it, so a rotation
		// does not recreate the activity that was handed to the download thread.
		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && 
			networkInfo!= null && networkInfo.isConnected()) {
		new ApkDownloadThread(SamungProductsInfo.this,getString(ResourceIds.downloadLink)).start();
		} else {
			String message;
			// Storage is checked first, so when both storage and network are missing only the
			// storage message is shown.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				message = getString(ResourceIds.storageNotMounted);
			else
				message = getString(ResourceIds.noNetwork);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * Opens the app's Play Store page.
	 */
	public void goToPlayStore(View view){
		// NEW_TASK opens the store page in its own task. If nothing handles market: URIs,
		// startActivity throws ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse("market://details?id=com.example.surelocksam"));
        startActivity(i);		
	}
	
	/**
	 * Just ignore the current message 
	 * and close the activity
	 */
	public void ignore(View view){	
		finish();
	}
	
	
}
