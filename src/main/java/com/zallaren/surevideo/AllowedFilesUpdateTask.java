/*
 * Applies one of three edits to the shared MainActivity.playerSettings allowed-files list: ADD
 * appends DirectoryListAdapter.selectedPaths, DELETE drops the selected entries, and CUSTOMNAME
 * renames the entry whose path matches. After an edit, the list is flattened into the playlist's
 * allowedFiles and customAllowedFileNames strings and saved. AsyncTask routes doInBackground to
 * runOperation and onPostExecute to onResult, so the list edits run off the UI thread and the UI
 * refresh runs on it. The playlist is loaded once, in the constructor, and that copy is the one
 * modified and saved.
 */
package com.zallaren.surevideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.AllowedFiles;

import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.settings.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs runOperation on a background thread and onResult on the UI thread. Every operation edits
 * the shared MainActivity.playerSettings allowed files list and saves the result into playlist.
 */
public class AllowedFilesUpdateTask extends AsyncTask {
    /**
     * Operations can be performed on files
     */
    protected enum FileOperation {
        ADD(1), DELETE(2), CUSTOMNAME(3);

        @SuppressWarnings("unused")
        private int value;

        private FileOperation(int i) {
            value = i;
        }
    }

    /**
     * Context from where the operation is initiated
     */
    Context context;
    /**
     * Type of operation to perform
     */
    FileOperation operation;
    /**
     * Progress dialog of the operation
     */
    ProgressDialog progressDialog;

    /**
     * Playlist whose allowed files are updated
     */
    public PlayListDetails playlist;

    /**
     * Weather the activity has to finish after the operation is done
     */
    boolean finishActivity;
    /**
     * Playlist index passed to PlayListDetails(int); -1 selects the no-argument constructor
     * instead.
     */
    int index;
    /**
     * New display name, applied only by CUSTOMNAME.
     */
    String customName;
    /**
     * Path matched case-insensitively against each allowed file's path in CUSTOMNAME.
     */
    String path;

    /**
     * Maps index -1 to new PlayListDetails() and any other value to new PlayListDetails(index).
     */
    private PlayListDetails loadPlaylist() {
        return (index != -1) ? new PlayListDetails(index) : new PlayListDetails();
    }

    /**
     * Constructor
     *
     * @param context        The context from where the operation is initiated
     * @param operation      Type of operation to be performed on files
     * @param finishActivity Weather the activity has to finish after the operation
     *                       is done
     */
    public AllowedFilesUpdateTask(Context context,
                                  FileOperation operation, boolean finishActivity, int index, String customName, String path) {
        Logger2.logEntering();
        this.context = context;
        // The dialog is built from the given context, and onResult may cast it to Activity, so
        // callers that set finishActivity must pass an Activity.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        this.operation = operation;
        this.finishActivity = finishActivity;
        this.index = index;
        this.customName = customName;
        this.path = path;
        // Loaded on the constructing thread, before runOperation runs; every case writes into this
        // object and saves it.
        this.playlist = loadPlaylist();
        Logger2.logExiting();
    }

    /**
     * Performs the selected operation on the allowed files
     */
    protected Boolean runOperation(Void... a) {
        // Stays false unless a case completes, so the default case and a CUSTOMNAME with no
        // matching path both report failure.
        Boolean result = false;
        try {
            Logger2.logEntering();
            switch (operation) {
                case ADD:
                    try {
                        for (int i = 0; i < DirectoryListAdapter.selectedPaths.size(); i++) {
                            String temString = (String) DirectoryListAdapter.selectedPaths.get(i);
                            // The playlist's allowedFiles string is split on ',' (see the split
                            // below), so commas inside a path are rewritten first; for example
                            // "a,b.mp4" is stored as "a#$b.mp4".
                            if (temString.contains(",")) {
                                String replacedString = temString.replace(",", "#$");
                                temString = replacedString;
                            }
                            AllowedFiles allowedFiles = new AllowedFiles(temString.trim(), "$$");

                            String check_string[] = playlist.allowedFiles.split(",");
                            List<String> splited_allowedFile = new ArrayList<String>(Arrays.asList(check_string));
                            // Appended with no duplicate check, so a path that is already present
                            // is added again.
                            MainActivity.playerSettings.getAllowedFiles().add(allowedFiles);
                        }

                        // Both strings are rebuilt from the whole list after the loop, not just
                        // from the new entries; the false/true flag picks which of the two joined
                        // strings is produced.
                        playlist.allowedFiles = PlaybackHelper.joinAllowedPaths(PlayListDetails.toPlaceholderPaths(MainActivity.playerSettings.getAllowedFiles()), false);
                        playlist.customAllowedFileNames = PlaybackHelper.joinAllowedPaths(PlayListDetails.toPlaceholderPaths(MainActivity.playerSettings.getAllowedFiles()), true);
                        playlist.save();
                        // Only ADD records the saved playlist's id in
                        // FileFolderSettings.lastSavedPlaylistId.
                        FileFolderSettings.lastSavedPlaylistId = playlist.getPlaylistId();

                        // Selection and folder stack are cleared only after the save succeeds; if
                        // an exception occurs earlier, the catch returns false and both are kept.
                        DirectoryListAdapter.selectedPaths.clear();
                        SelectAllowedFiles.folderStack.clear();

                        MainActivity.dataChanged = true;

                        result = true;
                    } catch (Exception e) {
                        Logger2.logError(e);
                        // Returning from inside the outer try still runs its finally block, so the
                        // exit is logged.
                        return false;
                    }
                    break;
                case DELETE:
                    try {
                        // Removes in place. i-- re-checks the slot that the next entry shifts
                        // into. Example: if entries 2 and 3 are both selected, 2 is removed, i
                        // becomes 1 and then 2, and the former entry 3 is checked.
                        for (int i = 0; i < MainActivity.playerSettings.getAllowedFiles().size(); i++) {
                            AllowedFiles allowedFiles = (AllowedFiles) MainActivity.playerSettings
                                    .getAllowedFiles().get(i);

                            if (((AllowedFiles) MainActivity.playerSettings.getAllowedFiles().get(i))
                                    .isSelected()) {
                                // The path's key is dropped from LicenseManager's key list before
                                // its entry leaves the allowed-files list.
                                LicenseManager.getKeyList().remove(allowedFiles.getPath());

                                MainActivity.playerSettings.getAllowedFiles().remove(i);
                                i--;
                            }
                        }

                        // As in ADD and CUSTOMNAME, the holder list is passed through
                        // toPlaceholderPaths first.
                        playlist.allowedFiles = PlaybackHelper.joinAllowedPaths(PlayListDetails.toPlaceholderPaths(MainActivity.playerSettings.getAllowedFiles()), false);
                        playlist.customAllowedFileNames = PlaybackHelper.joinAllowedPaths(PlayListDetails.toPlaceholderPaths(MainActivity.playerSettings.getAllowedFiles()), true);

                        playlist.save();

                        MainActivity.dataChanged = true;

                        result = true;
                    } catch (Exception e) {
                        Logger2.logError(e);
                        return false;
                    }
                    break;
                case CUSTOMNAME:
                    try {
                        // Only the first case-insensitive path match is renamed. Only
                        // customAllowedFileNames is rebuilt, because the paths themselves do not
                        // change. MainActivity.dataChanged is not set here.
                        for (int i = 0; i < MainActivity.playerSettings.getAllowedFiles().size(); i++) {
                            if (((AllowedFiles) MainActivity.playerSettings.getAllowedFiles().get(i))
                                    .getPath().equalsIgnoreCase(path)) {
                                ((AllowedFiles) MainActivity.playerSettings.getAllowedFiles().get(i))
                                        .setCustomPathName(customName);

                                playlist.customAllowedFileNames = PlaybackHelper.joinAllowedPaths(PlayListDetails.toPlaceholderPaths(MainActivity.playerSettings.getAllowedFiles()), true);
                                playlist.save();
                                result = true;
                                // Leaves only the for loop; the switch is left by the break that
                                // follows the catch.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // This catch does not return, so control reaches the final return with
                        // result still false.
                        Logger2.logError(e);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            Logger2.logExiting();
        }
        return result;
    }

    /**
     * Displays the status of the operation
     */
    protected void onResult(Boolean result) {
        Logger2.logEntering();

        // The dialog is dismissed only if it is currently on screen.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // After the refresh, CUSTOMNAME still reaches the finishActivity branch below.
        if (FileOperation.CUSTOMNAME == operation) {
            AllowedFilesList.adapter.notifyDataSetChanged();
        }
        // DELETE recomputes the selected count for the selection buttons and never finishes the
        // activity, even when finishActivity is true. ADD and CUSTOMNAME finish it only when
        // finishActivity is set.
        if (operation == FileOperation.DELETE) {
            AllowedFilesList.updateSelectionButtons(SureVideoSettings.getInstance().countSelectedAllowedFiles());
            AllowedFilesList.adapter.notifyDataSetChanged();
        } else if (finishActivity) {
            ((Activity) context).finish();
        }

        // Every path in runOperation returns a non-null Boolean, so unboxing here cannot fail.
        System.out.println(result ? "Successfull " : "UnSuccessfull ");

        Logger2.logExiting();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The AsyncTask parameters are ignored; runOperation reads only the fields set in the
        // constructor.
        return runOperation();
    }

    @Override
    protected void onPostExecute(Object o) {
        onResult((Boolean) o);
    }
}
