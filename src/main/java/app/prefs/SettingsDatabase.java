/*
 * Keeps a single process-wide database helper, schema version 1, that holds the settings tables.
 * getInstanceFor creates it lazily under double-checked locking on a volatile field. The database
 * name is the plain "SharedPreferenceDB" unless a marker file exists in the app data directory; in
 * that case getDatabasePath returns a path inside a backup folder if a database file is there, and
 * otherwise still the plain name. onCreate drops and recreates two key/value tables, and
 * resetInstance clears the field so that the next call builds a new helper.
 */
package app.prefs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.Logger2;

import app.database.DatabaseHelper;
import app.database.SqlDatabase;

import storage.AppDataPaths;

import java.io.File;

public class SettingsDatabase extends DatabaseHelper {
    private static volatile SettingsDatabase instance = null;

    private SettingsDatabase(Context context, String databaseName) {
        // A null context falls back to the application-wide context.
        super(context == null ? ExceptionHandlerApplication.getAppContext() : context, databaseName, 1);
        Logger2.logInfo("***DriverSaftey SharedPreferenceDB Db name: " + databaseName);
    }

    public static String getDatabaseDir() {
        File dataDirectory = Environment.getDataDirectory();
        File dbDirectory;
        // The base directory is the data directory plus "/data/<package>", except for one specific
        // package name on API level 24 or higher, where AppDataPaths.appDataDir is used instead.
        if (!ExceptionHandlerApplication.getAppContext().getPackageName().equals("com.nix") || Build.VERSION.SDK_INT < 24) {
            dbDirectory = new File(dataDirectory.getPath() + "//data//" + ExceptionHandlerApplication.getAppContext().getPackageName());
        } else {
            dbDirectory = new File(AppDataPaths.appDataDir(ExceptionHandlerApplication.getAppContext()).getAbsolutePath());
        }

        File backupFolder = new File(dbDirectory, "DRIVERSAFETYSETTINGSBACKUP");
        File db = new File(backupFolder, "databases");
        // Returns an empty string when the folder is missing. getDatabasePath then checks
        // "/SharedPreferenceDB" and falls back to the plain name unless that path is a file.
        return db.exists() ? db.getAbsolutePath() : "";
    }

    public static String getDatabasePath() {
        String settingsDbPath = getDatabaseDir() + "/SharedPreferenceDB";
        File settingsDb = new File(settingsDbPath);
        // Uses the full backup path only when it exists as a regular file; a directory or missing
        // path yields the plain name.
        return settingsDb.exists() && settingsDb.isFile() ? settingsDbPath : "SharedPreferenceDB";
    }

    public static SettingsDatabase getInstance() {
        return getInstanceFor(ExceptionHandlerApplication.getAppContext());
    }

    public static SettingsDatabase getInstanceFor(Context context) {
        // First check without locking, then a second check under the class lock, so only one
        // thread constructs the helper. Because the field is volatile, other threads see the fully
        // built instance.
        if (instance == null) {
            synchronized (SettingsDatabase.class) {
                if (instance == null) {
                    // The context and the marker-file check matter only on first creation; later
                    // calls return the existing helper whatever context they pass.
                    if (hasLegacyFile()) {
                        instance = new SettingsDatabase(context, getDatabasePath());
                    } else {
                        instance = new SettingsDatabase(context, "SharedPreferenceDB");
                    }
                }
            }
        }

        return instance;
    }

    private void createTablesSafely(SqlDatabase db) {
        try {
            createTables(db);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static boolean hasLegacyFile() {
        File dataDir = Environment.getDataDirectory();
        File dbDirectory;
        if (!ExceptionHandlerApplication.getAppContext().getPackageName().equals("com.nix") || Build.VERSION.SDK_INT < 24) {
            dbDirectory = new File(dataDir.getPath() + "//data//" + ExceptionHandlerApplication.getAppContext().getPackageName());
        } else {
            dbDirectory = new File(AppDataPaths.appDataDir(ExceptionHandlerApplication.getAppContext()).getAbsolutePath());
        }

        File preFs = new File(dbDirectory, "DriveSafety.txt");
        return preFs.exists();
    }

    public static void resetInstance() {
        // Does not close the current helper. The next getInstance call rebuilds it and
        // re-evaluates the marker file.
        instance = null;
    }

    private final void createTables(SqlDatabase db) {
        try {
            // Each table is dropped before it is created, so running this on an existing database
            // wipes both tables' rows.
            db.execSQL("drop table if exists MyStoredData ; ");
            db.execSQL("drop table if exists SureVideoSettings ; ");
            db.execSQL("create table SureVideoSettings (key text primary key, value text); ");
            StringBuilder userDataTable = new StringBuilder();
            userDataTable.append("create table ").append("MyStoredData").append(" (key text primary key, value text); ");
            db.execSQL(userDataTable.toString());
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    @Override
    public void onCreate(SqlDatabase db) {
        // Errors are logged at two levels, since createTables also catches its own.
        createTablesSafely(db);
    }

    @Override
    public void onDowngrade(SqlDatabase database, int oldVersion, int newVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("#onDowngrade Shared Preference DataBase is downgraded from : ");
        sb.append(oldVersion);
        sb.append(" :: to new version : ");
        sb.append(newVersion);
        Logger2.logInfo(sb.toString());
    }
}
