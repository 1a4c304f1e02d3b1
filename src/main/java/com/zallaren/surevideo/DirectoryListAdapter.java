/*
 * Backs a list of the entries in the folder on top of SelectAllowedFiles.folderStack, one row per
 * entry with an icon, a name and, except in wallpaper mode, a checkbox. Checking a row adds its
 * full path to selectedPaths, and each change reports the new count to
 * SelectAllowedFiles.updateAddButton. Tapping an unchecked, readable, non-empty folder pushes it
 * onto the stack, clears the selection and refreshes the list. In wallpaper mode, tapping an image
 * file returns its path as the activity result and finishes.
 */
package com.zallaren.surevideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.SureVideoSettings;

public class DirectoryListAdapter extends ArrayAdapter {

	LayoutInflater inflater;
	/**
	 * Static, so checked paths outlive list refreshes and adapter instances; each entry is the
	 * current folder path, a slash, then the entry name.
	 */
	protected static List selectedPaths = new ArrayList();


	/** Append slash to pathing if not. */
	private String appendSlash(String pathing)
	  {
	    // For example, "/sdcard" becomes "/sdcard/", while "/sdcard/" is returned unchanged, so
	    // joining it with a name never doubles or drops the separator.
	    return (pathing.endsWith("/")) ? pathing : pathing + "/";
	  }

	public DirectoryListAdapter(Context context, ArrayList folderList) {
		super(context, R.layout.row, folderList);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			
			// A new row is inflated on every call instead of reusing convertView, so the check
			// state and listeners are rebuilt from selectedPaths each time.
			View vi = inflater.inflate(R.layout.row, null);

			ImageView image = (ImageView) vi.findViewById(R.id.dirImage);

			TextView text = (TextView) vi.findViewById(R.id.dirPath);

			final CheckBox check = (CheckBox) vi.findViewById(R.id.checkDir);

			final LinearLayout layout = (LinearLayout) vi.findViewById(R.id.openDir);
			// Reads the current folder from the top of the stack without removing it; the stack
			// must not be empty here.
			String selectedFolderPath = appendSlash((String) SelectAllowedFiles.folderStack.peek());
		    final String path = selectedFolderPath +(String) getItem(position);
			image.setImageDrawable(SureVideoSettings.getInstance().getFileIcon(path, getContext()));

			text.setText((CharSequence) getItem(position));

			if (SelectAllowedFiles.selectWallpaper) {

				check.setVisibility(View.GONE);

			}else {

				check.setVisibility(View.VISIBLE);

				// Restores the box from the shared list, because the row itself keeps no state
				// between calls.
				if (selectedPaths.contains(appendSlash((String) SelectAllowedFiles.folderStack.peek())+(String) getItem(position))) {

					check.setChecked(true);

				}else {
					check.setChecked(false);
				}

				// The listener is attached after the state is restored, so the setChecked calls
				// above never add to or remove from selectedPaths.
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {

							// if not exists in list, add it
							if (!selectedPaths.contains(appendSlash((String) SelectAllowedFiles.folderStack.peek())+(String) getItem(position))) {
								selectedPaths.add(path);
							}								

						} else {									
							selectedPaths.remove(path);
						}				

						SelectAllowedFiles.updateAddButton(selectedPaths.size());
					}
				});
			}

				layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					File folder = new File(path);

					// A checked folder is not opened, and since it is not a file either, tapping
					// its row does nothing.
					if (folder.isDirectory() && folder.canRead() && !check.isChecked()) {
						if (folder.list().length != 0) {

							SelectAllowedFiles.folderStack.push(
								appendSlash((String) SelectAllowedFiles.folderStack.peek()) +(String) getItem(position) );
								// The selection is cleared on descending because it holds paths
								// from the folder being left.
								selectedPaths.clear();

								// When reloading yields no entries, everything inside the folder
								// is already allowed, so a dialog says so; the list is refreshed
								// either way.
								if(SelectAllowedFiles.loadDirectoryEntries().size() <= 0){
								        Dialog dialog = SureVideoSettings.getInstance().createMessageDialog(getContext()," All files/folders inside '" +folder.getName() + "' are already allowed.");
								        if(dialog != null) {
								            dialog.show();
								        }
								}
							SelectAllowedFiles.refreshList();
						} else {
				
					        Dialog errorMsg = SureVideoSettings.getInstance().createMessageDialog(getContext(),"'" +folder.getName() + "' folder  is empty");
				
					        if(errorMsg != null) {
					        	errorMsg.show();
					        }	
						}

					} else if (folder.isFile()) {			
						
						if (SelectAllowedFiles.selectWallpaper) {

							String pathName = folder.toString();
							// The text after the last dot: "/a/b.JPG" gives "JPG", which matches
							// case-insensitively; a path with no dot gives the whole path, which
							// matches none.
							String extension = pathName.substring(pathName.lastIndexOf(".")+1);

							if(extension.equalsIgnoreCase("png")||
									extension.equalsIgnoreCase("jpg")||
									extension.equalsIgnoreCase("jpeg")||
									extension.equalsIgnoreCase("gif")||
									extension.equalsIgnoreCase("tiff") ) {

								Intent intent = new Intent();
								intent.putExtra("WallpaperPath", folder.getAbsolutePath());
								// The stack is emptied before the result is returned, so the next
								// browse starts again from its root.
								SelectAllowedFiles.folderStack.clear();
								((Activity) getContext()).setResult(Activity.RESULT_OK, intent); 
								((Activity) getContext()).finish();	

							}else {
								
								Toast.makeText(getContext(), "Not  a image file", Toast.LENGTH_LONG).show();
							}
						}else {
							// Toggling fires the listener set above, so tapping the row updates
							// selectedPaths and the add button just as tapping the box does.
							check.setChecked(!check.isChecked());
						}
					}
				}
			});

			return vi;

		} catch (Exception e) {
			Logger2.logError(e);
			return null;
		}
	}

}
