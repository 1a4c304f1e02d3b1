/*
 * Lets the user pick an image and hands the chosen file to a static FileSelectListener registered
 * through setListener. onCreate opens a system chooser for ACTION_PICK on images. The result
 * arrives in onActivityResult, and handlePickedUri turns the Uri into a file path through the
 * MediaStore DATA column, falling back to the Uri's own path. If the chooser can't start, the
 * activity opens AndroidFileBrowser instead and forwards the chosen file to the same listener.
 */
package com.zallaren.common.ui;

import app.ids.ResourceIds;
import app.settings.AppHelper;
import app.settings.Logger2;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.File;

public class GetWallpaperActivity extends CustomActivity {
	String selectedPath;
	/**
	 * Must match the literal 1 passed to startActivityForResult in onCreate, because
	 * onActivityResult compares against it.
	 */
	private final int requestCode = 1;

	public void handlePickedUri (Uri uri)
	{
		try
		{
			Cursor cursor = managedQuery (uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if(cursor != null)
			{
				int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				// An empty cursor gives null here, and the blank check below then uses the Uri's
				// path instead.
				selectedPath = cursor.moveToFirst() ? cursor.getString (column_index) : null;
			}
			else
			{
				selectedPath = null;
			}
			if(AppHelper.isBlankString(selectedPath))
			{
				selectedPath = uri.getPath();
			}
			if(listener != null)
			{
				listener.onFileSelected(new File(selectedPath));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logger2.logError (e);
		}
		finish();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		if (requestCode == this.requestCode && imageReturnedIntent != null)
		{
			handlePickedUri (imageReturnedIntent.getData());
		}
		else
		{
			finish ();
		}
	}

	/**
	 * Static, so the caller sets it through setListener before starting this activity, and both
	 * selection paths read it.
	 */
	private static FileSelectListener listener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppHelper.applyWindowFlags(this, false, true, false);
		WindowManager.LayoutParams m1 = this.getWindow().getAttributes();
		this.getWindow().setAttributes(m1);
		AppHelper.applyInsetsToContent(this);

		// The picker is launched only when finishSettingsActivity returns false.
		if(AppHelper.finishSettingsActivity(this) == false)
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent,getString(ResourceIds.selectImageForWallpaper)), 1);
			}
			catch (Exception e) {
				Logger2.logError(e);
				AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
					@Override
					public boolean onFileChosen(File file) {
						listener.onFileSelected(file);
						return true;
					}

					@Override
					public boolean onDirectoryChosen(File file, boolean empty) {
						return false;
					}
				});
				startActivity(new Intent(this, AndroidFileBrowser.class));
				finish();
			}

		}
	}

	public static void setListener(FileSelectListener fileSelectListener) {
		listener = fileSelectListener;

	}
	public interface FileSelectListener
	{
		public boolean onFileSelected(File f);
	}

}
