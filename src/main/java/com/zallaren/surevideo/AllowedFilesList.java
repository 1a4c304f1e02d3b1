/*
 * Lets the user view and edit the allowed files, folders and URLs of one playlist. onCreate reads
 * the playlist id from the launching intent and fills the shared allowed-files list in
 * MainActivity.playerSettings from the playlist's comma-separated path and name strings. onResume
 * then sets the selection buttons and shows either that list or an empty message. Adding files
 * opens BrowsePath or SelectAllowedFiles, after a storage permission check; adding a URL, deleting
 * and renaming go through AllowedFilesUpdateTask. Views and the adapter sit in static fields so
 * the static updateSelectionButtons can reach them, which requires onCreate to have run first.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.license.ExternalStorage;
import app.license.PlaybackHelper;
import app.media.AllowedFilesAdapter;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.CustomListActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.AllowedFiles;

import model.RefreshEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.Stack;

public class AllowedFilesList extends CustomListActivity {

	/**
	 * Static so the static updateSelectionButtons can change the buttons; they point at the views
	 * of the most recently created instance.
	 */
	private static Button addButton;
	private static Button addUrlButton;
	private static Button deleteButton;
	private static Button cancelButton;
	private static TextView messageView;
	private static Button backButton;
	private static ListView listView;
	/**
	 * Set to the current instance in onCreate; refreshList and the custom name dialog use it as
	 * the context for the adapter and the update task.
	 */
	public static Context activityContext;
	protected static AllowedFilesAdapter adapter;
	/**
	 * When true, onResume shows the buttons as if nothing were selected instead of counting the
	 * selected entries.
	 */
	public static boolean selectionCleared;
	/**
	 * Read once by refreshList: when set, the saved list is reloaded and the flag is cleared
	 * before the list is shown.
	 */
	public static boolean reloadPending = false;

	/**
	 * Makes refreshList show the list even while the allowed-files list is still empty, because
	 * the add task runs asynchronously; refreshList clears it once the list is shown.
	 */
	public static boolean urlAdded;

	/**
	 * Null when the activity was started without extras; otherwise a PlayListDetails for the
	 * passed id, or for -1.
	 */
	public PlayListDetails playlist;
	private AlertDialog customNameDialog;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int ADD_URL_DIALOG = 50;

	/**
	 * The cached ExternalStorage instance is cleared before getInstance is called, so the volume
	 * count is not taken from the previously cached instance. With extra volumes the user first
	 * picks one in BrowsePath; with none, SelectAllowedFiles opens at the root.
	 */
	private void startSelection() {
	    Intent intent;
        
        ExternalStorage.instance = null;
        
        if (ExternalStorage.getInstance().volumeCount > 0) {
	        // Use BrowsePath activity if additional volumes are available.
	        intent = new Intent(getApplicationContext(), BrowsePath.class);
	        
	        if (playlist != null) {
	            intent.putExtra("PLAYLIST", playlist.getPlaylistId());
	        }
	    } else {
	        // Go to SelectAllowedFiles activity directly if only single internal
	        // volume.
	        intent = new Intent(getApplicationContext(),
	                SelectAllowedFiles.class);
	        if (playlist != null) {
	            intent.putExtra("PLAYLIST", playlist.getPlaylistId());
	        }
	        // SelectAllowedFiles reads its starting folder from this static stack, so it is reset
	        // to hold only the root before launch; the root is the app storage root when internal
	        // storage is enabled, else the ExternalStorage root.
	        SelectAllowedFiles.folderStack = new Stack<String>();
	        SelectAllowedFiles.folderStack.push(BuildFlags.internalStorageEnabled
	                ? AppHelper.getRootStoragePath()
	                : ExternalStorage.getInstance().rootPath);
	        intent.putExtra("SELECTEDPATH",
	                BuildFlags.internalStorageEnabled ? AppHelper.getRootStoragePath()
	                        : ExternalStorage.getInstance().rootPath);
	    }

	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(intent);
	}

	/**
	 * Returns null only when the intent has no extras. A missing PLAYLIST extra defaults to -1 and
	 * both branches build a PlayListDetails, so id -1 gives a playlist object with id -1, not
	 * null.
	 */
	private PlayListDetails readPlaylistFromIntent() {
		PlayListDetails playlist = null;
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			int pl_id = extras.getInt("PLAYLIST", -1);
			if(pl_id != -1) {
				playlist = new PlayListDetails(pl_id);
			} else {
				playlist = new PlayListDetails(-1);
			}			
		}
		return playlist;			
	}

	/**
	 * Builds the add-URL dialog. On OK a non-blank entry is appended to
	 * DirectoryListAdapter.selectedPaths before the ADD task starts, since the task itself is
	 * given only empty strings; blank input just shows a toast.
	 */
	private AlertDialog createUrlDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.url_streaming_dialog, null);
        
        return new AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String value = ((EditText) dialogView.findViewById(R.id.url_text)).getText().toString();
                    if (!AppHelper.isBlankString(value)) {
                        DirectoryListAdapter.selectedPaths.add(value);
                        new AllowedFilesUpdateTask(AllowedFilesList.this, AllowedFilesUpdateTask.FileOperation.ADD, false, playlist.getPlaylistId(), "", "").execute();
                        
                        // The entry may not be in the list yet when refreshList runs, so this flag
                        // keeps the empty message from showing.
                        urlAdded = true;
            			refreshList();
                    } else {
                        Toast.makeText(AllowedFilesList.this, "URL cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            })
            .setNegativeButton("Cancel", null)
            .create();
    }
	
	private void loadPlaylist() {
		playlist = readPlaylistFromIntent();
		populateFiles(playlist);
	}

	/**
	 * Rebuilds the shared list from two comma-separated strings matched by index. A blank path is
	 * skipped but still uses its name slot, keeping later names aligned; a path with no name at
	 * its index gets "$$". Example: paths "a.mp4,,b.mp4" and names "A" give (a.mp4, A) and (b.mp4,
	 * $$).
	 */
	private void populateFiles(PlayListDetails playlist) {
		Logger2.logEntering();
		// Cleared first so entries from a previously opened playlist do not remain; a null
		// playlist leaves the list empty.
		MainActivity.playerSettings.getAllowedFiles().clear();
		if(playlist != null) {
			String[] tmpAllowedFiles = playlist.allowedFiles.split(",");
			String[] tmpCustomName = playlist.customAllowedFileNames.split(",");
			for (int index = 0; index < tmpAllowedFiles.length; index++) {
				if (!AppHelper.isBlankString(tmpAllowedFiles[index])) {
					String customName = "$$";
					if (index < tmpCustomName.length) {
						customName = tmpCustomName[index];
					}
					MainActivity.playerSettings.getAllowedFiles().add(new AllowedFiles(tmpAllowedFiles[index], customName));
				}
			}
		}
		Logger2.logExiting();
	}

	/**
	 * Shows the empty message only when the list is empty and no URL is waiting; otherwise a new
	 * adapter is built over the shared list each time so the view matches its current contents.
	 */
	private void refreshList(){
		if (reloadPending) {
			reloadPending = false;
			PlaybackHelper.reloadSavedList();
		}
		if (MainActivity.playerSettings.getAllowedFiles().size() < 1 && urlAdded == false){
			listView.setVisibility(ListView.GONE);
			messageView.setVisibility(TextView.VISIBLE);
		}
		else{
			urlAdded = false;
			listView.setVisibility(ListView.VISIBLE);
			adapter = new AllowedFilesAdapter(activityContext, R.layout.row, MainActivity.playerSettings.getAllowedFiles());
			listView.setAdapter(adapter);
			messageView.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 * Needs onCreate to have assigned the buttons. A count of 0 hides Delete and Cancel; a count
	 * of 3 shows both, with Delete labeled "Delete (3)".
	 */
	public static void updateSelectionButtons(int count) {
		addButton.setText("Add Files/Folders");
		if (count >= 1) {
			deleteButton.setVisibility(Button.VISIBLE);
			deleteButton.setText("Delete ("+count+")");
			cancelButton.setVisibility(Button.VISIBLE);
		} else {
			deleteButton.setVisibility(Button.GONE);
			cancelButton.setVisibility(Button.GONE);
		}
	}

	/**
	 * Only one dialog at a time: while customNameDialog is set, further calls do nothing. An empty
	 * incoming name is shown as $$. Both buttons clear the field so a later call can open a new
	 * dialog, and the dialog is not cancelable, so only the buttons can close it.
	 */
	public void showCustomNameDialog(final String fileName, String customName) {
		if (customNameDialog == null) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.custom_pathname, null);
			final EditText nameEdit = (EditText) textEntryView.findViewById(R.id.ed_customName);
			nameEdit.setText(AppHelper.isEmptyString(customName) ? "$$" : customName);

			customNameDialog = new AlertDialog.Builder(this).setTitle("Customize Path Name").setView(textEntryView).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public synchronized void onClick(DialogInterface dialog, int whichButton) {
					// An empty name starts no task; the dialog still closes and is released.
					if (!AppHelper.isEmptyString(nameEdit.getText().toString())) {
						new AllowedFilesUpdateTask(activityContext, AllowedFilesUpdateTask.FileOperation.CUSTOMNAME, false, playlist.getPlaylistId(), nameEdit.getText().toString(), fileName).execute();
					}
					customNameDialog = null;
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					customNameDialog = null;
				}
			}).create();
			customNameDialog.setCancelable(false);
			customNameDialog.show();
		}
	}
	
	/**
	 * Returns the playlist id as a string in the PLAYLIST extra, using
	 * FileFolderSettings.selectPlaylistRequestCode as the result code; with a null playlist no
	 * result is set.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		if (playlist != null) {
			data.putExtra("PLAYLIST", String.valueOf(playlist.getPlaylistId()));
			setResult(FileFolderSettings.selectPlaylistRequestCode, data);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyWindowFlags(this, true, SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
		setContentView(R.layout.allowed_files_list);
        AppHelper.applyInsetsToContent(this);
        setTitle("Add File/Folder/URL");
		activityContext = this;

		EventBus.getDefault().post(new RefreshEvent());
		// Must run before onResume, whose refreshList reads the list this fills.
		loadPlaylist();
		
		addButton = (Button) findViewById(R.id.add);
		addUrlButton = (Button) findViewById(R.id.addUrl);
		deleteButton = (Button) findViewById(R.id.delete);
		cancelButton = (Button) findViewById(R.id.cancel);
		backButton = (Button) findViewById(R.id.backButton1);
		messageView = (TextView) findViewById(R.id.msg);

		listView = getListView();

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AllowedFilesList.this.onBackPressed();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
		    // Callback given to startPermissionCheck; selection continues only when the permission
		    // was granted.
		    private void onPermissionResult(boolean permissionResult) {
		        if (permissionResult) {
		            startSelection();
		        }
		    }
		    
			public void onClick(View v) {
				// Three cases: when a storage permission has a preference flag set, is still
				// missing and is permanently denied, a dialog with request code 1002 is shown
				// instead of asking again; when it is only missing, a runtime check starts and
				// resumes through onPermissionResult; otherwise selection starts at once.
				if (BuildFlags.permissionsRequired) {
					final String[] permission = RunTimePermissionActivity.storagePermissions;
					if (AppPreferences.anyFlagSet(permission) && !PermissionUtils.hasStoragePermission(AllowedFilesList.this)
							&& PermissionUtils.isPermanentlyDenied(AllowedFilesList.this, permission)) {
						PermissionUtils.showPermissionDialog(AllowedFilesList.this, permission, 1002, null, null);
						return;
					}
					if (!PermissionUtils.hasStoragePermission(AllowedFilesList.this)) {
						PermissionUtils.startPermissionCheck(AllowedFilesList.this, permission, this::onPermissionResult);
						return;
					}
				}
				
				startSelection();
			}
		});
		
		addUrlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(ADD_URL_DIALOG);
			}
		});

		// Deselects every entry, then refreshes the buttons from the new selection count and
		// redraws the adapter.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < MainActivity.playerSettings.getAllowedFiles().size(); i++) {
					if (MainActivity.playerSettings.getAllowedFiles().get(i).isSelected()) {
						MainActivity.playerSettings.getAllowedFiles().get(i).isSelected(false);
					}
					updateSelectionButtons(SureVideoSettings.getInstance().countSelectedAllowedFiles());
					AllowedFilesList.adapter.notifyDataSetChanged();
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deleting is left to the DELETE task for this playlist, started with true where
				// ADD and CUSTOMNAME pass false.
				new AllowedFilesUpdateTask(AllowedFilesList.this, AllowedFilesUpdateTask.FileOperation.DELETE, true, playlist.getPlaylistId(), "", "").execute();
			}
		});
	}

	/**
	 * The activity keeps a dialog created here and reuses it on later showDialog calls, so
	 * per-show setup is done in the OnShowListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        if(id == ADD_URL_DIALOG) {
            final Dialog dialog = createUrlDialog();
            
            // Keyboard is shown at once so the URL can be typed.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
            
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                
                @Override
                public synchronized void onShow(DialogInterface shownDialog) {
                    ((EditText) dialog.findViewById(R.id.url_text)).setText("");
                    
                    // The field is cleared on each show because the dialog is reused. The height
                    // is 220 dp converted to pixels; at a display density of 2.0 that is 440 px.
                    int dpHeight = 220;
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, activityContext.getResources().getDisplayMetrics());

                    // Applied once shown, so the dialog's own layout pass does not replace the size.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
                }
            });
            
            return dialog;
        }
        
        return super.onCreateDialog(id);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so an open name dialog is not left attached to the destroyed activity's
		// window.
		if (customNameDialog != null) {
			customNameDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on each return from the file picker, so the buttons and list are
		// rebuilt from the current shared state.
		int count = selectionCleared ? 0 : SureVideoSettings.getInstance().countSelectedAllowedFiles();
		updateSelectionButtons(count);
		refreshList();
	}	
	
}
