/*
 * Lists one directory at a time as rows showing a type icon, a name, a select icon and a close
 * icon, so the user can walk the file tree and pick a file or a directory. Browser state lives in
 * static fields (current directory, root path, modes, listener, running activity); callers set
 * some of them before launch, and finish clears the listener and selection. onCreate secures
 * storage permission, then initStartDirectory picks a root and start directory, and navigateTo
 * lists it through populateList into a fresh FileListAdapter. Row clicks go to onListItemClick,
 * which consults the optional FileSelectionListener and either navigates or finishes; finish turns
 * the last selection into the activity result.
 */
package com.zallaren.common.ui;

import app.ids.ArrayRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.StyleIds;
import app.permission.BuildFlags;
import app.permission.StoragePaths;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple file browser that lets the user pick a file or a directory.
 */
public class AndroidFileBrowser extends CustomListActivity {
	/**
	 * Set in onCreate; the static row click listeners and the denial toast reach the running
	 * browser through it.
	 */
	private static Activity activity = null;
	/**
	 * Backing list handed to each new adapter; populateList clears and refills it, and
	 * onListItemClick indexes it by row position.
	 */
	private final List entries = new ArrayList();
	
	private static File currentDir;
	public static boolean selectDirectoryMode = false;
	public static boolean selectFileMode = false;
	public static boolean useLargeIcons = false;
	/**
	 * Parent path of the root directory. navigateUp closes the browser when leaving a directory
	 * whose parent equals it, and fileFilter hides empty directories directly under it.
	 */
	public static String rootPath;
	public static File rootDir;
	/**
	 * Static, so it outlives a single browser; finish resets it to null, so callers must set it
	 * again before each launch.
	 */
	private static FileSelectionListener selectionListener = null;
	/**
	 * Request code shared by the permission dialog and onActivityResult.
	 */
	private final int REQ_NOTIFICATION_POST_PERMISSION = 201;
	 /**
	  * Kept so that onResume can finish the browser once this dialog is gone and permission is
	  * still missing.
	  */
	 androidx.appcompat.app.AlertDialog permissionDialog;

	/**
	 * Listener used for receiving information about file/directory selections.
	 */
	public interface FileSelectionListener {
		/**
		 * Callback for selected files.
		 * 
		 * @return 'true' if we should close the file selection dialog
		 */
		public boolean onFileChosen(File file);

		/**
		 * Callback invoked when a directory was selected. The 'canceled' param
		 * is 'true' when the user explicitly pressed the select-button of the
		 * dialog.
		 * 
		 * @return 'true' if we should close the file selection dialog
		 */
		public boolean onDirectoryChosen(File directory, boolean canceled);
	}

	/**
	 * One row built from a FileEntry. The adapter reuses rows by swapping their text and icons,
	 * while the click listeners set here stay in place.
	 */
	private static final class FileRowView extends LinearLayout {
		private final ImageView typeImageView;
		private final ImageView selectImageView;
		private final ImageView closeImageView;
		private final TextView nameView;

		public void setSelectImage(Drawable image) {
			this.selectImageView.setImageDrawable(image);
		}

		public void setTypeImage(Drawable image) {
			this.typeImageView.setImageDrawable(image);
		}

		public void setCloseImage(Drawable image) {
			this.closeImageView.setImageDrawable(image);
		}

		public void setName(String name) {
			this.nameView.setText(name);
		}

		public FileRowView(Context context, FileEntry entry) {
			super(context);
			

			LayoutParams leftIconParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			leftIconParams.gravity = Gravity.CENTER_VERTICAL;
			LayoutParams remainingParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			remainingParams.gravity = Gravity.CENTER_VERTICAL;
			remainingParams.weight = 1;

			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			// create typeImageView - the leftmost icon showing file type
			this.typeImageView = new ImageView(context);
			this.typeImageView.setImageDrawable(entry.getTypeIcon());
			this.typeImageView.setPadding(1, 1, 5, 1);

			// create selectImageView - the icon to select
			// this directory
			this.selectImageView = new ImageView(context);
			this.selectImageView.setImageDrawable(entry.getSelectIcon());
			// Reports the current directory, not this row's entry, with canceled set to true; the
			// browser closes when there is no listener or when the listener returns true.
			this.selectImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectionListener == null
							|| selectionListener.onDirectoryChosen(
									currentDir, true))
						activity.finish();
				}
			});

			// create closeImageView - the rightmost icon that closes
			// the browser
			this.closeImageView = new ImageView(context);
			this.closeImageView.setImageDrawable(entry.getCloseIcon());
			this.closeImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});

			this.addView(this.typeImageView, leftIconParams);

			// create nameView - the values between left and right
			this.nameView = new TextView(context);
			this.nameView.setSingleLine(true);
			this.nameView.setHorizontalFadingEdgeEnabled(true);
			this.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			this.nameView.setText(entry.getName());

			this.addView(this.nameView, remainingParams);
			this.addView(this.selectImageView, leftIconParams);
			this.addView(this.closeImageView, leftIconParams);

		}
	}

	private static class FileEntry implements Comparable {
		private final Drawable closeIcon;
		private final Drawable selectIcon;
		private final Drawable typeIcon;
		private final String name;
		private final File file;
		private final boolean directory;

		/**
		 * Builds the parent-directory link. Its file stays null, which onListItemClick reads as
		 * navigate up, and it is flagged as a directory, so it sorts among the folders by its
		 * label.
		 */
		public FileEntry(String name, boolean directory,
				Drawable typeIcon, Context context) {
			this.typeIcon = typeIcon;
			this.name = name;
			this.directory = directory;
			file = null;
			selectIcon = useLargeIcons ? context.getResources().getDrawable(
					DrawableIds.selectIconLarge)
					: context.getResources().getDrawable(DrawableIds.selectIcon);
			closeIcon = context.getResources().getDrawable(DrawableIds.closeIcon);
		}

		public FileEntry(File file, Context context) {
			this.file = file;
			closeIcon = context.getResources().getDrawable(DrawableIds.closeIcon);
			selectIcon = context.getResources().getDrawable(DrawableIds.selectIcon);
			name = file.getName();
			directory = file.isDirectory();

			// Picks the type icon from the first extension list the name ends with, checked in
			// this order: image, web, text, audio, video, archive, PDF, document, then generic. A
			// suffix listed in two arrays gets the earlier icon, and the match is case-sensitive.
			typeIcon = file.isDirectory() ? context.getResources().getDrawable(
					DrawableIds.folderIcon)
					: hasExtension(name,
							context.getResources().getStringArray(ArrayRes.imageExtensions)) ? context
							.getResources().getDrawable(DrawableIds.imageFileIcon)
							: hasExtension(
									name,
									context.getResources().getStringArray(ArrayRes.webExtensions)) ? context
									.getResources().getDrawable(
											DrawableIds.webFileIcon)
									: hasExtension(
											name,
											context.getResources().getStringArray(
													ArrayRes.textExtensions)) ? context
											.getResources().getDrawable(
													DrawableIds.textFileIcon)
											: hasExtension(
													name,
													context.getResources().getStringArray(
															ArrayRes.audioExtensions)) ? context
													.getResources().getDrawable(
															DrawableIds.audioFileIcon)
													: hasExtension(
															name,
															context.getResources().getStringArray(ArrayRes.videoExtensions)) ? context
															.getResources().getDrawable(DrawableIds.videoFileIcon)
															: hasExtension(
																	name, context
																			.getResources()
																			.getStringArray(
																					ArrayRes.archiveExtensions)) ? context
																	.getResources().getDrawable(DrawableIds.archiveFileIcon)
																	: hasExtension(
																			name,
																			context.getResources()
																					.getStringArray(ArrayRes.pdfExtensions)) ? context
																			.getResources().getDrawable(DrawableIds.pdfFileIcon)
																			: hasExtension(
																					name,
																					context.getResources().getStringArray(
																							ArrayRes.documentExtensions)) ? context
																					.getResources().getDrawable(DrawableIds.documentFileIcon)
																					: context.getResources().getDrawable(DrawableIds.genericFileIcon);
		}

		/**
		 * A plain endsWith test on the whole name; an empty array gives false.
		 */
		private static boolean hasExtension(String s, String[] arr) {
			for (int i = 0; i < arr.length; i++) {
				if (s.endsWith(arr[i]))
					return true;
			}
			return false;
		}

		/**
		 * Orders directories before files, then by lower-cased name. For example, a folder named
		 * Zeta sorts before a file a.txt, and B.txt sorts after a.txt. A null name on either side
		 * throws IllegalArgumentException.
		 */
		public int compareWithEntry(FileEntry another) {
			if (name == null || another == null)
				throw new IllegalArgumentException();
			else if (another.getName() == null)
				throw new IllegalArgumentException();
			else if (directory && !another.directory)
				return -1;
			else if (!directory && another.directory)
				return 1;
			else
				return name.toLowerCase().compareTo(
						another.getName().toLowerCase());
		}

		public Drawable getSelectIcon() {
			return selectIcon;
		}

		public File getFile() {
			return file;
		}

		public Drawable getTypeIcon() {
			return typeIcon;
		}

		public Drawable getCloseIcon() {
			return closeIcon;
		}

		public String getName() {
			return name;
		}

		public int compareTo(Object another) {
			return compareWithEntry((FileEntry) another);
		}
	}

	private static class FileListAdapter extends BaseAdapter {
		private final Context context;
		private List entries = new ArrayList();

		public void setEntries(List newEntries) {
			this.entries = newEntries;
		}

		public FileListAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row is reused by resetting its name and three icons. Its click listeners
		 * stay, which works because the select action depends only on currentDir.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileRowView fv;

			if (convertView == null) {
				fv = new FileRowView(context, (FileEntry) entries.get(position));
			} else {
				fv = (FileRowView) convertView;
				fv.setName(((FileEntry) entries.get(position)).getName());
				fv.setTypeImage(((FileEntry) entries.get(position)).getTypeIcon());
				fv.setCloseImage(((FileEntry) entries.get(position)).getCloseIcon());
				fv.setSelectImage(((FileEntry) entries.get(position))
						.getSelectIcon());
			}

			return fv;
		}
	}

	private File selectedFile = null;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Kept in a field so that finish can turn it into the activity result.
		selectedFile = ((FileEntry) entries.get(position)).getFile();

		// is this entry supposed to navigate to parent-directory?
		if (selectedFile == null) {
			this.navigateUp();
			return;
		}

		FileSelectionListener listener = selectionListener;
		boolean directory = selectedFile.isDirectory();

		// With a listener, a file closes the browser only when onFileChosen returns true; a
		// directory closes it when onDirectoryChosen returns true and is entered otherwise.
		// Without a listener, directories are entered and files close the browser.
		if (listener != null) {
			if (!directory) {
				if (!selectionListener.onFileChosen(selectedFile))
					return;
			} else if (selectionListener.onDirectoryChosen(selectedFile, false)) {
				// user selected a directory explicitly
			} else {
				// let the listener navigate to the selected directory
				this.navigateTo(selectedFile);
				return;
			}
		} else if (directory) {
			this.navigateTo(selectedFile);
			return;
		}
		this.finish();
	}

	/**
	 * Sets RESULT_OK with a URI for a chosen file, or RESULT_OK with no data for a chosen
	 * directory; with nothing selected, no result is set here. The static listener and the
	 * selection are cleared so the next launch starts fresh.
	 */
	@Override
	public void finish() {
		AppHelper.unregisterActivity(this);
		
		if (selectedFile != null) {
			if (selectedFile.isFile()) {
				setResult(RESULT_OK, new Intent().setData(PermissionUtils2.getFileUri(this, selectedFile)));
			} else {
				setResult(RESULT_OK, null);
			}
		}
		selectionListener = null;
		selectedFile = null;
		super.finish();
	}

	/**
	 * Going up closes the browser when there is no parent or when the parent is rootPath. Example:
	 * with rootPath /storage/emulated, going up from /storage/emulated/0 closes the browser
	 * instead of listing /storage/emulated.
	 */
	private void navigateUp() {
		// leaving the root path closes the browser
		if (currentDir.getParent() == null
				|| currentDir.getParent().equals(rootPath))
			this.finish();
		else
			this.navigateTo(currentDir.getParentFile());
	}

	/**
	 * A target that is not a directory closes the browser. listFiles may return null, which
	 * populateList treats as an empty listing.
	 */
	private void navigateTo(File directory) {
		if (directory.isDirectory()) {
			this.setTitle(directory.getAbsolutePath());
			currentDir = directory;
			this.populateList(currentDir.listFiles(this.fileFilter));
		} else {
			this.finish();
		}
	}

	/** Sets the file selection listener. */
	public static void setSelectionListener(FileSelectionListener listener) {
		selectionListener = listener;
	}

	private void populateList(File[] files) {
		entries.clear();
		File file;

		// add link to the parent directory
		if (currentDir.getParent() != null)
			entries.add(new FileEntry(getString(ResourceIds.parentDirectoryLabel),
					true, getResources().getDrawable(DrawableIds.parentDirectoryIcon), this));

		// add files/folders in this directory
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				file = files[i];
				if (file.isDirectory() || file.isFile()) {
					entries.add(new FileEntry(file, this));
				}
			}

			// a directory directly under the root path without entries
			// falls back to /mnt as the new root
			if (entries.size() < 2 && currentDir.getParent() != null && 
						currentDir.getParent().equals(rootPath) &&
						!"/mnt".equals(currentDir.getAbsolutePath())) {
				// A size under 2 means only the parent link was added, so the directory has no
				// children. rootPath becomes / and /mnt is listed; /mnt's parent then equals the
				// new rootPath, and /mnt itself is excluded, so this cannot loop. The return skips
				// installing an adapter for the empty listing.
				rootPath = "/";
				this.navigateTo(new File("/mnt"));
				return;
			}
		}

		// Uses FileEntry.compareTo, which places directories first.
		Collections.sort(entries);

		// A fresh adapter is built for every listing.
		FileListAdapter adapter = new FileListAdapter(this);
		adapter.setEntries(entries);
		this.setListAdapter(adapter);
	}

	private boolean isAlwaysFinishEnabled() {
		// Reads the developer option that destroys activities as soon as they are left. A value of
		// 1 means on, and a missing setting counts as off.
		return android.provider.Settings.System.getInt(
				getApplicationContext().getContentResolver(),
				android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1 ? true
				: false;
	}


	/**
	 * Callback of startPermissionCheck: a grant starts browsing, and a refusal closes the browser.
	 */
	private void onPermissionResult(boolean isGranted) {
		if (isGranted) {
			initStartDirectory();
		} else {
			finish();
		}
	}

	/**
	 * Picks the root path and the directory the browser starts in.
	 * Falls back to /mnt when no root path is available.
	 */
	private void initStartDirectory() {
		// rootDir comes from the base directory or from the root storage path, depending on a
		// build flag, and rootPath is its parent.
		rootDir = BuildFlags.preferBaseDirRoot ?
				new File(StoragePaths.getBaseDir()) :
				new File(AppHelper.getRootStoragePath());

		if (rootDir != null) {
			rootPath = rootDir.getParent();
		}

		File fileForPopulate;
		// With a non-blank rootPath, the start directory follows a second build flag; otherwise
		// browsing starts at /mnt with / as the root path.
		if (!AppHelper.isBlankString(rootPath)) {
			if (BuildFlags.preferDefaultStorage) {
				fileForPopulate = new File(AppHelper.getRootStoragePath());
			} else {
				fileForPopulate = new File(StoragePaths.getBaseDir());
			}
		} else {
			rootPath = "/";
			fileForPopulate = new File("/mnt");
		}

		navigateTo(fileForPopulate);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the return from the permission dialog's request. With storage permission,
		// browsing starts; without it, a toast is shown whose text follows the storage build flag,
		// and onResume then finishes the browser if the dialog is no longer showing.
		if (requestCode == REQ_NOTIFICATION_POST_PERMISSION) {
			if (PermissionUtils.hasStoragePermission(this)) {
				initStartDirectory();
			} else {
				Toast.makeText(activity, getString(
						BuildFlags.preferDefaultStorage ?
								ResourceIds.storagePermissionDeniedMessage :
								ResourceIds.permissionDeniedMessage)
						, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because the row click listeners and the toast use this static reference.
		activity = this;

		this.setTheme(StyleIds.fileBrowserTheme);
		AppHelper.applyWindowFlags(this, selectDirectoryMode, selectFileMode, true);
		AppHelper.applyInsetsToContent(this);
		// When the intent carries the fromRadioFile extra set to true, the permission checks are
		// skipped and browsing starts directly.
		boolean shouldFinishImmediately = getIntent() != null && getIntent().getBooleanExtra("fromRadioFile", false);

		if (!shouldFinishImmediately) {
			String[] runtimePermissions = RunTimePermissionActivity.storagePermissions;
			// There are three paths. When AppPreferences.anyFlagSet holds for these permissions
			// and they are missing and permanently denied, a dialog is shown with finish passed as
			// a callback. Any other missing permission starts a runtime request answered in
			// onPermissionResult. With permission granted, browsing starts at once.
			if (AppPreferences.anyFlagSet(runtimePermissions)
					&& !PermissionUtils.hasStoragePermission(this)
					&& PermissionUtils.isPermanentlyDenied(this, runtimePermissions)) {
				//show dialog
				permissionDialog = PermissionUtils.showPermissionDialog(this, runtimePermissions, REQ_NOTIFICATION_POST_PERMISSION, null, this::finish);
				return;
			} else if (!PermissionUtils.hasStoragePermission(this)) {
				PermissionUtils.startPermissionCheck(this, runtimePermissions, this::onPermissionResult);
				return;
			}
		}

		initStartDirectory();
	}

	protected Dialog onCreateDialog(int id) {
		System.out.println("On Create Dialog : " + id);
		// Only id 1012 is handled here; its positive button opens the system developer settings so
		// the user can turn the option off.
		switch (id) {
			// developer option "always finish activities" is on
			case 1012:
				return new AlertDialog.Builder(this)
				.setMessage(
						ResourceIds.alwaysFinishActivitiesMessage)
				.setTitle(
						ResourceIds.alwaysFinishActivitiesTitle)
				.setNegativeButton(
						ResourceIds.cancelLabel, null)
				.setPositiveButton(ResourceIds.positiveButtonLabel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						startActivityForResult(
								new Intent(
										Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS),
								0);
					}
				}).create();
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		// Checked on every resume, so the warning comes back until the option is turned off.
		if (isAlwaysFinishEnabled()) {
			// warn when the developer option to always finish activities is on
			showDialog(1012);
		}

		// Closes the browser when the user returns without a grant after the permission dialog is
		// gone.
		if (null != permissionDialog
				&& !permissionDialog.isShowing()
				&&  !PermissionUtils.hasStoragePermission(this)) {
			finish();
		}
		super.onResume();
	}

	/**
	 * Hides directories directly under rootPath whose listing is empty or null; files and deeper
	 * directories always pass. Example: with rootPath /, an empty directory /x is hidden, while an
	 * empty /mnt/x is shown.
	 */
	private final FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return    pathname.getParent() == null
					|| !pathname.getParent().equals(rootPath)
					|| !pathname.isDirectory()
					|| (pathname.list() != null && pathname.list().length != 0);
		}
	};
}
