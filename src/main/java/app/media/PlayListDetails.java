/*
 * Represents one row of the playlistdetails table and keeps two shared caches in step with that
 * table: the license manager's playlistQueue of PlayListDetails and the player settings' list of
 * PlayListSettings. Rows are read by id in the int constructor, or all at once by loadPlaylists
 * and loadPlayListSettings. save and deleteFromDatabase write through the service's database
 * communicator and then reload both caches. Static helpers swap storage roots for placeholders and
 * back, resolve custom display names, and list a playlist's files as JSON.
 */
package app.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zallaren.surevideo.WakeupActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.AllowedFiles;
import com.zallaren.surevideo.importexport.PlayListSettings;
import com.zallaren.surevideo.service.SureVideoService;
import com.google.gson.Gson;

import app.settings.Logger2;
import app.settings.AppHelper;

import app.database.SqlDatabase;

import app.database.DatabaseHelper;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.license.ExternalStorage;
import app.license.LicenseManager;
import app.license.PlaybackHelper;

public class PlayListDetails implements Serializable  {

    public String playlistName = "Playlist";
    /**
     * Comma-separated list of sources, each a file or a folder; every reader splits it on ",", so
     * a path that contains a comma becomes two entries.
     */
    public String allowedFiles = "";
    /**
     * Comma-separated names aligned by index with allowedFiles; "$$" marks a source with no custom
     * name, which resolveOriginalPath skips.
     */
    public String customAllowedFileNames = "";
    public boolean allowSubfolders = false,enableSchedulePlaylist = false;
    public int sortPlaylist=0;
    public long verifiedTimestamp = 0;
    /**
     * -1 means not yet stored: save inserts a new row and takes its id, while any other value
     * updates the row with that _id.
     */
    public int playlistId = -1;
    /**
     * Shared by all instances; when set, writeToDatabase skips reloading the player settings'
     * playlist list, but deleteFromDatabase reloads it regardless.
     */
    public static boolean skipSettingsRefresh;
    public int startTime = 0;
    /**
     * Comma-separated day numbers; the default selects all seven.
     */
    public String playlistSelectedDays = "1,2,3,4,5,6,7";

    //For control playlist time based or date based
    public boolean isTimeBase=true;
    public String scheduleDate = "";

    public PlayListDetails() {
    }

    public int getPlaylistId() {
        return playlistId;
    }

    private void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Loads the row with this id while holding the communicator's lock. If the id is -1, no
     * communicator exists, or the query throws, the fields keep their declared defaults. If
     * several rows matched, the last one read would win.
     */
    public PlayListDetails(int playlistId) {
        synchronized (this) {
            this.playlistId = playlistId;
            DatabaseHelper lockDb = SureVideoService.getCommunicator();
            if ((this.playlistId != -1) && lockDb != null) {
                synchronized (lockDb) {
                    try {
                        DatabaseHelper db = SureVideoService.getCommunicator();
                        if (db != null) {
                            Cursor cursor = db.query("playlistdetails", new String[]{
                                    "_id",
                                    "playlistname",
                                    "allowedfiles",
                                    "allowsubfolders",
                                    "sortplaylistalphabetically",
                                    "enablescheduleplaylist",
                                    "starttime",
                                    "sortplaylist",
                                    "verifiedtimestamp",
                                    "customallowedfilenames",
                                    "Playlistselecteddays",
                                    "isTimebase",
                                    "scheduleDate"
                            }, "_id=?", new String[]{String.valueOf(this.playlistId)}, null, null, "_id");

                            while (cursor.moveToNext()) {
                                this.playlistName = cursor.getString(1);
                                this.allowedFiles = cursor.getString(2);
                                this.allowSubfolders = cursor.getInt(3) > 0 ? true : false;
                                // Column 7 is sortplaylist; when it is null the order comes from
                                // sortplaylistalphabetically, where a nonzero value gives 0 and
                                // zero gives 1.
                                if (cursor.getType(7) != Cursor.FIELD_TYPE_NULL){
                                    this.sortPlaylist = cursor.getInt(7);
                                }
                                else {
                                    this.sortPlaylist = cursor.getInt(4) > 0 ? 0 : 1;
                                }

                                this.enableSchedulePlaylist = cursor.getInt(5) > 0 ? true : false;
                                this.startTime = cursor.getInt(6);
                                this.verifiedTimestamp = cursor.getLong(8);
                                this.customAllowedFileNames = cursor.getString(9);
                                this.playlistSelectedDays = cursor.getString(10);
                                this.isTimeBase = cursor.getInt(11) > 0 ? true : false;
                                this.scheduleDate = cursor.getString(12);
                            }

                            cursor.close();
                        }
                    } catch (Exception ex) {
                        Logger2.logError(ex);
                    }
                }
            }
            Logger2.logInfo("Created new PlayListDetails object");
        }
    }

    /**
     * Besides copying its arguments, sets MainActivity.hasImageFiles or hasDocumentFiles when
     * allowedFiles passes the image or document checks. It never clears them, which is why
     * loadPlaylists resets both before building objects.
     */
    public PlayListDetails(String playlistName, String allowedFiles, boolean allowSubfolders, int sortPlaylist, boolean enableSchedulePlaylist, int startTime, long verifiedTimestamp, String customAllowedFileNames, String playlistSelectedDays,boolean isTimeBase,String scheduleDate) {
        this.playlistName = playlistName;
        this.allowedFiles = allowedFiles;
        this.allowSubfolders = allowSubfolders;

        if(PlaybackHelper.isImageFile(allowedFiles)) {
            MainActivity.hasImageFiles = true;
        }

        // The allowed-extension check runs only when allowedFiles is non-empty, and it receives
        // the lower-cased string.
        if (AppHelper.hasDocumentExtension(allowedFiles,SureVideoSettings.getInstance().getAppContext()) || (!AppHelper.isEmptyString(allowedFiles) && AppHelper.hasAllowedExtension(allowedFiles.toLowerCase(),SureVideoSettings.getInstance().getAppContext()))){
            MainActivity.hasDocumentFiles = true;
        }
        this.customAllowedFileNames = customAllowedFileNames;
        this.sortPlaylist = sortPlaylist;
        this.startTime = startTime;
        this.enableSchedulePlaylist = enableSchedulePlaylist;
        this.verifiedTimestamp = verifiedTimestamp;
        this.playlistSelectedDays = playlistSelectedDays;
        this.isTimeBase = isTimeBase;
        this.scheduleDate = scheduleDate;
    }

    /**
     * Sets only the name and the sources; every other field keeps its default, and the
     * MainActivity flags are left untouched.
     */
    public PlayListDetails(String playlistName, String allowedFiles) {
        this.playlistName = playlistName;
        this.allowedFiles = allowedFiles;
    }



    /**
     * Returns false when there is no communicator or when result is still -1. An exception thrown
     * after the write is logged, and the method still reports whatever result the write produced.
     */
    private boolean writeToDatabase(SqlDatabase communicator) {
        long result = -1;
        if (communicator != null) {
            try {
                ContentValues cValues = new ContentValues();
                cValues.put("playlistname", this.playlistName);
                cValues.put("allowedfiles", this.allowedFiles);
                cValues.put("customallowedfilenames", this.customAllowedFileNames);
                cValues.put("allowsubfolders", this.allowSubfolders);
                cValues.put("sortplaylist", this.sortPlaylist);
                cValues.put("enablescheduleplaylist", this.enableSchedulePlaylist);
                cValues.put("starttime", this.startTime);
                cValues.put("verifiedtimestamp", this.verifiedTimestamp);
                cValues.put("Playlistselecteddays", this.playlistSelectedDays);
                cValues.put("isTimeBase", this.isTimeBase);
                cValues.put("scheduleDate", this.scheduleDate);

                // For a new playlist the id returned by insert is kept, so later saves update the
                // same row instead of inserting again.
                if (this.playlistId != -1) {
                    result = communicator.update("playlistdetails", cValues, "_id=?", new String[]{String.valueOf(playlistId)});
                } else {
                    result = communicator.insert("playlistdetails", null, cValues);
                    this.setPlaylistId((int) result);
                }
                // Reloads the whole queue from the table rather than patching one entry; going
                // through loadPlaylists also recomputes the MainActivity file flags.
                LicenseManager.playlistQueue.clear();
                LicenseManager.playlistQueue.addAll(loadPlaylists(communicator));
                if (!skipSettingsRefresh) {
                    MainActivity.playerSettings.getPlayListSettings().clear();
                    MainActivity.playerSettings.getPlayListSettings().addAll(getAllPlayListSettings());
                }
                Logger2.logInfo("db update returned " + String.valueOf(result));
            } catch (Exception re) {
                Logger2.logError(re);
            }
        }

        return (result != -1);

    }

    /**
     * Any exception, including one raised while getting the communicator, is logged and reported
     * as false.
     */
    public boolean save() {
        boolean retVal = false;
        try {
            DatabaseHelper db = SureVideoService.getCommunicator();
            retVal = writeToDatabase(db);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return retVal;
    }

    /**
     * Deletes the row whose _id equals playlistId, then reloads both caches from the remaining
     * rows; the settings list is reloaded whatever skipSettingsRefresh holds.
     */
    public void deleteFromDatabase() {
        try {
            DatabaseHelper db = SureVideoService.getCommunicator();
            if (db != null) {
                db.delete("playlistdetails", "_id=?", new String[]{String.valueOf(playlistId)});

                LicenseManager.playlistQueue.clear();
                LicenseManager.playlistQueue.addAll(loadPlaylists(db));

                MainActivity.playerSettings.getPlayListSettings().clear();
                MainActivity.playerSettings.getPlayListSettings().addAll(getAllPlayListSettings());
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Returns an empty list when loading throws, and loadPlayListSettings itself returns an empty
     * list when there is no communicator.
     */
    public static synchronized ArrayList getAllPlayListSettings(){
        Logger2.logEntering();
        ArrayList<PlayListSettings> playlistList = new ArrayList<>();
        try{
            playlistList = loadPlayListSettings(SureVideoService.getCommunicator());
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
        return playlistList;
    }

    /**
     * Builds one PlayListSettings per row in _id order, using the same column layout and sort
     * fallback as loadPlaylists, then sets each id from column 0.
     */
    public static synchronized ArrayList loadPlayListSettings(SqlDatabase communicator) {
        Logger2.logEntering();
        int ctr = 0;
        ArrayList<PlayListSettings> playlistList = new ArrayList<>();

        if (communicator != null) {
            try {
                Cursor cursor = communicator.query("playlistdetails", new String[]{
                        "_id",
                        "playlistname",
                        "allowedfiles",
                        "allowsubfolders",
                        "sortplaylistalphabetically",
                        "enablescheduleplaylist",
                        "starttime",
                        "sortplaylist",
                        "verifiedTimestamp",
                        "customallowedfilenames",
                        "Playlistselecteddays",
                        "isTimebase",
                        "scheduleDate"
                }, null, null, null, null, "_id");

                while (cursor.moveToNext()) {
                    PlayListSettings tempDetails;
                    ctr++;
                    if (cursor.getType(7) != Cursor.FIELD_TYPE_NULL){
                         tempDetails = new PlayListSettings(cursor.getString(1), cursor.getString(2), cursor.getInt(3) > 0 ? true : false, cursor.getInt(7), cursor.getInt(5) > 0 ? true : false, cursor.getInt(6), cursor.getLong(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11) > 0, cursor.getString(12));
                    }
                    else {
                          tempDetails = new PlayListSettings(cursor.getString(1), cursor.getString(2), cursor.getInt(3) > 0 ? true : false, cursor.getInt(4) > 0 ? 0 : 1, cursor.getInt(5) > 0 ? true : false, cursor.getInt(6), cursor.getLong(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11) > 0, cursor.getString(12));
                    }

                    tempDetails.setId(cursor.getInt(0));
                    playlistList.add(tempDetails);
                }
                cursor.close();
                Logger2.logInfo("db returned " + String.valueOf(ctr) + " number(s)");
            } catch (Exception he) {
                Logger2.logError(he);
            }
        }
        Logger2.logExiting();
        return playlistList;
    }

    /**
     * Also replaces playlistQueue with the result, so every call refreshes that cache as a side
     * effect.
     */
    public static synchronized ArrayList loadAllPlaylists() {
        Logger2.logEntering();
        ArrayList<PlayListDetails> playlistList = new ArrayList<>();
        try{
            playlistList = loadPlaylists(SureVideoService.getCommunicator());
            LicenseManager.playlistQueue.clear();
            LicenseManager.playlistQueue.addAll(playlistList);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
        return playlistList;
    }

    /**
     * Clears both file flags first; each row's eleven-argument constructor raises them again, so
     * afterwards they describe only the playlists now in the table. With no communicator the flags
     * stay false and the list is empty.
     */
    public static ArrayList loadPlaylists(SqlDatabase communicator) {
        Logger2.logEntering();
        MainActivity.hasDocumentFiles= false;
        MainActivity.hasImageFiles= false;
        int ctr = 0;
        ArrayList<PlayListDetails> playlistList = new ArrayList<>();

        if (communicator != null) {
            try {
                Cursor cursor = communicator.query("playlistdetails", new String[]{
                        "_id",
                        "playlistname",
                        "allowedfiles",
                        "allowsubfolders",
                        "sortplaylistalphabetically",
                        "enablescheduleplaylist",
                        "starttime",
                        "sortplaylist",
                        "verifiedtimestamp",
                        "customallowedfilenames",
                        "Playlistselecteddays",
                        "isTimebase",
                        "scheduleDate"
                }, null, null, null, null, "_id");

                while (cursor.moveToNext()) {
                    PlayListDetails tempDetails;
                    ctr++;
                    if (cursor.getType(7) != Cursor.FIELD_TYPE_NULL){
                        tempDetails = new PlayListDetails(cursor.getString(1), cursor.getString(2), cursor.getInt(3) > 0 ? true : false, cursor.getInt(7), cursor.getInt(5) > 0 ? true : false, cursor.getInt(6), cursor.getLong(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11) > 0, cursor.getString(12));
                    }
                    else {
                        tempDetails = new PlayListDetails(cursor.getString(1), cursor.getString(2), cursor.getInt(3) > 0 ? true : false, cursor.getInt(4) > 0 ? 0 : 1, cursor.getInt(5) > 0 ? true : false, cursor.getInt(6), cursor.getLong(8),cursor.getString(9),cursor.getString(10),cursor.getInt(11) > 0, cursor.getString(12));
                    }

                    // Set after construction because the eleven-argument constructor leaves
                    // playlistId at -1.
                    tempDetails.setPlaylistId(cursor.getInt(0));
                    playlistList.add(tempDetails);
                }
                cursor.close();
                Logger2.logInfo("db returned " + String.valueOf(ctr) + " number(s)");
            } catch (Exception he) {
                Logger2.logError(he);
            }
        }
        Logger2.logExiting();
        return playlistList;
    }

    /**
     * Empties both caches without reloading them and leaves the MainActivity file flags as they
     * were.
     */
    public static void deleteAllPlaylists(SqlDatabase communicator) {
        try {
            if (communicator != null) {
                communicator.delete("playlistdetails", null, null);
                LicenseManager.playlistQueue.clear();
                MainActivity.playerSettings.getPlayListSettings().clear();
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Stores a playlist named "PlayList" whose sources come from the playlist path setting,
     * pairing each source with a "$$" custom name.
     */
    public static void createDefaultPlaylist() {
        PlayListDetails playListDetails      = new PlayListDetails();
        playListDetails.playlistId            = -1;
        playListDetails.playlistName         = "PlayList";
        playListDetails.allowedFiles         = SureVideoSettings.getInstance().getPlaylistPath();
        ArrayList<String> allowedSources = new ArrayList<String>(Arrays.asList(playListDetails.allowedFiles.split(",")));

        if (!AppHelper.isEmptyString(playListDetails.allowedFiles)) {
            // one "$$" entry (no custom name) per allowed source
            for (int i = 0; i < allowedSources.size(); i++)
                playListDetails.customAllowedFileNames = playListDetails.customAllowedFileNames + '$' + '$' + ",";
            // Drops the trailing comma: for sources "a,b" the loop builds "$$,$$," and this step
            // leaves "$$,$$".
            playListDetails.customAllowedFileNames = StringUtils.stripEnd(playListDetails.customAllowedFileNames, ",");
        }
        else {
            playListDetails.customAllowedFileNames = "";
        }
        playListDetails.allowSubfolders = false;
        playListDetails.enableSchedulePlaylist = false;
        playListDetails.startTime = 0;
        playListDetails.verifiedTimestamp = 0;
        // The id is -1, so save inserts a new row and reloads the caches.
        playListDetails.save();
    }

    /**
     * Album view takes precedence, then kiosk mode. "Screensaver" is returned only when the screen
     * saver is enabled and the wakeup activity reports awake; every other case gives "Auto".
     */
    public static String getViewModeName() {
        if(SureVideoSettings.getInstance().isEnableAlbumView()){
            return "Album View";
        }
        else if(SureVideoSettings.getInstance().isKioskMode()){
            return "Auto";
        } else {
            if(SureVideoSettings.getInstance().isEnableScreenSaver() && WakeupActivity.isAwake)
                return "Screensaver";
            else
                return "Auto";
        }
    }

    /**
     * Gathers files from every playlist whose name equals settingsPath, ignoring case, splitting
     * its sources on ",". The result is the index-to-path map serialized by Gson, for example
     * {"0":"/x/a.mp4","1":"/x/b.mp4"}; with no matching playlist it is "{}".
     */
    public static String getPlaylistFilesJson(String settingsPath){
        ArrayList <String> allowedFiles   = new ArrayList<String>();
        HashMap<Integer, String> files      = new HashMap<Integer, String>();
        // loadAllPlaylists is called again for the size check and for each access, so each call
        // queries the table and refreshes playlistQueue.
        for(int i = 0;i < loadAllPlaylists().size();i++){
            if(((PlayListDetails) loadAllPlaylists().get(i)).playlistName.equalsIgnoreCase(settingsPath)) {
                List<String> tempList = new ArrayList<String>(Arrays.asList(((PlayListDetails) loadAllPlaylists().get(i)).allowedFiles.split(",")));
                for (int j = 0; j < tempList.size(); j++) {
                    File fil = new File(tempList.get(j));
                    collectFiles(fil, allowedFiles, files);

                }
            }
        }
        
        String result = new Gson().toJson(files);
        return result;

    }
    
    
    // Replaces storage root paths with placeholders so the paths stay portable
    public static List toPlaceholderPaths(ArrayList list) {
        ExternalStorage extStorage = ExternalStorage.getInstance();
        String rootPath = extStorage.rootPath;
        String sdCardPath = extStorage.sdCardPath;
        String usbOtgPath = extStorage.usbPath;
        // The root path is tested first, so a path under it is never checked against the SD card
        // or USB roots, and an empty SD card or USB path is skipped. The AllowedFiles objects are
        // changed in place and the same list is returned.
        for (int i = 0; i < list.size(); i++) {
            AllowedFiles allowedFiles = (AllowedFiles) list.get(i);
            if (allowedFiles.getPath().contains(rootPath)) {
                allowedFiles.setPath(allowedFiles.getPath().replace(rootPath, "$_internlPath_$"));
            } else if (!TextUtils.isEmpty(sdCardPath) && allowedFiles.getPath().contains(sdCardPath)) {
                allowedFiles.setPath(allowedFiles.getPath().replace(sdCardPath, "$_externalPath_$"));
            } else if (!TextUtils.isEmpty(usbOtgPath) && allowedFiles.getPath().contains(usbOtgPath)) {
                allowedFiles.setPath(allowedFiles.getPath().replace(usbOtgPath, "$_usbOtgPath_$"));
            }
        }
        return list;
    }

    // Each placeholder kind found is expanded in turn on the accumulated result
    public static String expandStoragePlaceholders(String str) {
        ExternalStorage extStorage = ExternalStorage.getInstance();
        String result = str;
        // Each test looks at the original str, but the replacements chain on result; a placeholder
        // whose root path is empty stays in the text.
        if (str.contains("$_internlPath_$")) {
            result = result.replace("$_internlPath_$", extStorage.rootPath);
        }
        if (str.contains("$_externalPath_$") && !TextUtils.isEmpty(extStorage.sdCardPath)) {
            result = result.replace("$_externalPath_$", extStorage.sdCardPath);
        }

        if (str.contains("$_usbOtgPath_$") && !TextUtils.isEmpty(extStorage.usbPath)) {
            result = result.replace("$_usbOtgPath_$", extStorage.usbPath);
        }
        return result;
    }





    /**
     * Adds the readable files directly inside a directory without entering subfolders; for
     * anything else it adds the path itself, even one that does not exist. Keys continue from the
     * map's current size, so files from several sources get consecutive keys 0, 1, 2 and so on.
     */
    public static void collectFiles(final File f, final List<String> allowedFiles, final Map<Integer, String> filesMap) {
        int i = filesMap.size();
        if (f.exists() && f.isDirectory()) {
            File[] children = f.listFiles();
            for (File file : children != null ? children : new File[0]) {
                if (file.isFile() && file.canRead()) {
                    allowedFiles.add(file.getAbsolutePath());
                    filesMap.put(i, file.getAbsolutePath());
                    i++;
                }
            }
        } else {
            allowedFiles.add(f.getAbsolutePath());
            filesMap.put(i, f.getAbsolutePath());
        }

    }



    /**
     * Takes the text after the last "/", decodes it, and looks in playlistQueue for a playlist
     * whose sources contain that name; it returns the custom name at the same index unless that
     * name is "$$". For example, sources "/m/x.mp4,/m/y.mp4" with names "$$,Intro" and a file
     * whose decoded name is y.mp4 give "Intro". When no custom name is found, the input comes
     * back.
     */
    public static String resolveOriginalPath(String filePath) {
        try {
            int index = filePath.lastIndexOf("/");

            String actualFileName = filePath.substring(index + 1, filePath.length());
            actualFileName = PlaybackHelper.decodeFileName(actualFileName);

            ArrayList<String> allowedSources;
            ArrayList<String> customFileName;
            for (int i = 0; i < LicenseManager.playlistQueue.size(); i++) {
                if (((PlayListDetails) LicenseManager.playlistQueue.get(i)).allowedFiles.contains(actualFileName)) {
                    customFileName = new ArrayList<String>(Arrays.asList(((PlayListDetails) LicenseManager.playlistQueue.get(i)).customAllowedFileNames.split(",")));

                    allowedSources = new ArrayList<String>(Arrays.asList(((PlayListDetails) LicenseManager.playlistQueue.get(i)).allowedFiles.split(",")));

                    for (int j = 0; j < allowedSources.size(); j++) {
                        // Matching is by substring, so the first source containing the name wins;
                        // "y.mp4" also matches "/m/ay.mp4". The size test keeps j within the
                        // custom name list when that list is shorter than the sources.
                        if (allowedSources.get(j).contains(actualFileName) && customFileName.size() > j
                                && !customFileName.get(j).equals("$$")) {
                            return customFileName.get(j);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        // Only inputs containing "%2" are placeholder-expanded and URL-decoded; all others come
        // back unchanged, placeholders included.
        if (filePath.contains("%2")) {
            filePath = URLDecoder.decode(replaceStoragePlaceholder(filePath));
        }

        return  filePath;
    }

    /**
     * Unlike expandStoragePlaceholders, replaces only the first placeholder kind found, checked in
     * the order internal, SD card, USB; a placeholder whose root is empty is left as it is.
     */
    public static String replaceStoragePlaceholder(String playbackUri) {
        ExternalStorage externalStorage = ExternalStorage.getInstance();
        String result = playbackUri;
        if (playbackUri.contains("$_internlPath_$")) {
            result = playbackUri.replace("$_internlPath_$", externalStorage.rootPath);
        } else if (playbackUri.contains("$_externalPath_$") && !TextUtils.isEmpty(externalStorage.sdCardPath)) {
            result = playbackUri.replace("$_externalPath_$", externalStorage.sdCardPath);
        } else if (playbackUri.contains("$_usbOtgPath_$") && !TextUtils.isEmpty(externalStorage.usbPath)) {
            result = playbackUri.replace("$_usbOtgPath_$", externalStorage.usbPath);
        }
        return result;
    }


}
