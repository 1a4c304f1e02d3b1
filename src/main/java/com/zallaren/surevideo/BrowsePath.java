/*
 * Offers a choice of storage volume (internal, SD card, USB) and opens SelectAllowedFiles at the
 * chosen root. onResume refreshes the ExternalStorage data and shows the SD and USB rows, with
 * their separators, only when their paths are non-empty; click listeners are attached only to rows
 * that are shown, while the internal row always gets one in onCreate. onClick maps the tapped row
 * to a path, and openPath resets SelectAllowedFiles' static folder stack to that path, forwards
 * any PLAYLIST extra and finishes this screen, so going back from the file list skips it.
 */
package com.zallaren.surevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.license.ExternalStorage;
import app.permission.BuildFlags;
import app.settings.AppHelper;

import com.zallaren.common.ui.CustomAppCompatActivity;

import java.util.Stack;

public class BrowsePath extends CustomAppCompatActivity implements View.OnClickListener {

	private LinearLayout internalPathLayout;
	private LinearLayout externalStorageLayout;
	private LinearLayout usbStorageLayout;
	private View separator1;
	private View separator2;

	private void openPath(String path) {
		Intent intent = new Intent(getApplicationContext(), SelectAllowedFiles.class);
		
		// The playlist id is forwarded only when the caller passed one.
		if (getIntent().hasExtra("PLAYLIST")) {
			intent.putExtra("PLAYLIST", getIntent().getIntExtra("PLAYLIST", -1));
		}
		
		// Reset before starting, because SelectAllowedFiles reads its starting folder from this
		// stack.
		SelectAllowedFiles.folderStack = new Stack<String>();
		SelectAllowedFiles.folderStack.push(path);
		
		intent.putExtra("SELECTEDPATH", path);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	/**
	 * The click listener is attached only when a card exists, so a hidden row never opens an empty
	 * path.
	 */
	private void setExternalStorageVisible(boolean sdCardAvailable) {
        externalStorageLayout.setVisibility(sdCardAvailable ? View.VISIBLE : View.GONE);
        if (sdCardAvailable) {
            externalStorageLayout.setOnClickListener(this);
        }
        
        separator1.setVisibility(sdCardAvailable ? View.VISIBLE : View.GONE);
    }

	/**
	 * Also hides the SD row and its separator when there is no card, so this method alone leaves
	 * the SD row right.
	 */
	private void setUsbStorageVisible(boolean usbStorageAvailable, boolean sdCardAvailable) {
	    if (!sdCardAvailable) {
	        // Hide 'External Storage' in case card is not available
	        separator1.setVisibility(View.GONE);
	        externalStorageLayout.setVisibility(View.GONE);
	    }
        
	    usbStorageLayout.setVisibility(usbStorageAvailable ? View.VISIBLE : View.GONE);
        if (usbStorageAvailable) {
            usbStorageLayout.setOnClickListener(this);
        }
        
        separator2.setVisibility(usbStorageAvailable ? View.VISIBLE : View.GONE);
    }
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public void onClick(View v) {
        // Stays empty only for view ids not handled below, which return before openPath is
        // reached.
        String path = "";
        
        int id = v.getId();
        if (id == R.id.lin_internalPath) {
            // Same root choice as in AllowedFilesList: app storage root when internal storage is
            // enabled, else the ExternalStorage root.
            path = BuildFlags.internalStorageEnabled
                    ? AppHelper.getRootStoragePath()
                    : ExternalStorage.getInstance().rootPath;
        } else if (id == R.id.lin_externalStorage) {
            path = ExternalStorage.getInstance().sdCardPath;
        } else if (id == R.id.lin_usbStorage) {
            path = ExternalStorage.getInstance().usbPath;
        } else {
            return;
        }
        
        openPath(path);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_browsepath);
		AppHelper.applyInsetsToContent(this);

        internalPathLayout = ((LinearLayout) findViewById(R.id.lin_internalPath));
        internalPathLayout.setOnClickListener(this);

		externalStorageLayout = (LinearLayout)findViewById(R.id.lin_externalStorage);
		separator1 = (View)findViewById(R.id.separator_1);

		usbStorageLayout = (LinearLayout)findViewById(R.id.lin_usbStorage);
        separator2 = (View)findViewById(R.id.separator_2);
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before getInstance is called so the volume data is not taken from the previously
		// cached instance; storage may change while this screen is in the background.
		ExternalStorage.instance = null;
		
		if (ExternalStorage.getInstance().volumeCount > 0)	{
			setExternalStorageVisible(!AppHelper.isEmptyString(ExternalStorage.getInstance().sdCardPath));
			setUsbStorageVisible(!AppHelper.isEmptyString(ExternalStorage.getInstance().usbPath), !AppHelper.isEmptyString(ExternalStorage.getInstance().sdCardPath));
        } else {
        	// With no extra volumes, only the internal row stays visible.
        	separator1.setVisibility(View.GONE);
        	separator2.setVisibility(View.GONE);
        	externalStorageLayout.setVisibility(View.GONE);
        	usbStorageLayout.setVisibility(View.GONE);
        }
	}
	
}
