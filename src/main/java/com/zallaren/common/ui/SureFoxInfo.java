package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;
import app.settings.ApkDownloadThread;
import app.settings.AppHelper;
import app.settings.AppPreferences;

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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

public class SureFoxInfo extends Activity {
	public static AppPreferences settings;

	private void setButtonStates(ImageButton marketButton, ImageButton marketAltButton, ImageButton downloadButton){
		marketButton.setVisibility(View.INVISIBLE);
		marketAltButton.setVisibility(View.GONE);
		downloadButton.setVisibility(View.VISIBLE);
	}

	/**
	 * This function is called on click of the download button in the app information page
	 */
	public void directDownloadClick(View view) {	
		//Getting the activity current screen orientation
		int orientation = this.getResources().getConfiguration().orientation;

		//Check if the screen is currently in Landscape
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean networkAvailable = (netInfo != null && netInfo.isConnected());
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED) && networkAvailable) {			
			final ApkDownloadThread task = new ApkDownloadThread(this, this.getString(ResourceIds.surefox_download_url));
			task.start();			
		} else{			
			Toast.makeText(
					this.getApplicationContext(),
					!Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED) ? this
							.getResources().getString(ResourceIds.storage_not_mounted)
							: this
							.getResources()
							.getString(
									ResourceIds.no_network),
									Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(settings != null){
			AppHelper.applyWindowFlags(this,settings.isWifiEnabled(),settings.isActivated(),true);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.surefox_info);

		// Close Button
		ImageView closeButton = (ImageView) findViewById(ViewIds.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SureFoxInfo.this.onBackPressed();
			}
		});

		final ImageButton marketButton = (ImageButton) findViewById(ViewIds.market_button);
		final ImageButton marketAltButton = (ImageButton) findViewById(ViewIds.market_alt_button);
		final ImageButton downloadButton = (ImageButton) findViewById(ViewIds.download_button);		
		if(!AppHelper.isGooglePlayServicesAvailable2(getApplicationContext())){
			//if google play is not available, hide the market buttons and show the direct download button
			setButtonStates(marketButton, marketAltButton, downloadButton);
		}		

		//Market Link
		marketButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {					
				if(!AppHelper.isPackageInstalled(SureFoxInfo.this, "com.android.vending")){
					Toast.makeText(SureFoxInfo.this, ResourceIds.play_store_missing, Toast.LENGTH_SHORT).show();
				}else{
					openMarketPage("surefox");
				}
			}
			
			private void openMarketPage(String string){
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.zallaren.surefox")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});

	}	

}
