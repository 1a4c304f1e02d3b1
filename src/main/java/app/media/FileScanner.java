/*
 * Walks a path and appends each readable file it finds to the shared playlist path and name lists,
 * recursing into every subdirectory. The media type setting filters which files are kept.
 * addFilesFromPath chooses between the directory branch and the single-entry branch, and
 * addFileToList applies the ".swf" rule and does the appending.
 */
package app.media;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;

import java.io.File;

import app.license.PlaybackHelper;

/**
 * Supports i) folders and ii) a mixture of folders and files
 */
public abstract class FileScanner {
    /**
     * Holds the children of the most recently listed directory, so after recursion it is the last
     * subdirectory visited; it is null when listFiles fails.
     */
    public static File[] lastListedFiles;

    public static void addFilesFromPath(String strPlayListPath, String settingsPathName) {
        Logger2.logEntering();
        try {
            File file = new File(strPlayListPath);
            // True only for a directory; a plain file or a path that does not exist goes to the
            // else branch and is added as given.
            if ((file.isFile() || file.isDirectory()) && !file.isFile()) {
                File[] f = file.listFiles();
                lastListedFiles = f; //store the last listed f
                if (f != null) {
                    if (f.length > 0) {
                        for (File fileObj : f) {
                            if (fileObj.isFile() && fileObj.canRead()) {
                                addFileToList(fileObj.getAbsolutePath(), settingsPathName);
                            } else if (fileObj.isDirectory()) {
                                addFilesFromPath(fileObj.getAbsolutePath(), settingsPathName);
                            }
                        }
                    }
                }
            } else {
                addFileToList(strPlayListPath, settingsPathName);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }

    public static void addFileToList(String item, String strPlaylistPathname) {
        // With media type 1 only paths ending in ".swf" are kept, and any other type drops them;
        // the check is case-sensitive, so "clip.SWF" does not count as ending in ".swf".
        if (SureVideoSettings.getInstance().getMediaType() == 1) {
            if(!item.endsWith(".swf")) {
                return;
            }
        }
        else {
            if(item.endsWith(".swf")) {
                return;
            }
        }

        Logger2.logInfo("file name :" + item);
        // playlistPaths and playlistNames are parallel lists and must stay index-aligned.
        MainActivity.playlistPaths.add(PlaybackHelper.encodeFileName(item));
        MainActivity.playlistNames.add(strPlaylistPathname);
    }
}
