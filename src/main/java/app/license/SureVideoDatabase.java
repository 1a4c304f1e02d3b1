/*
 * Creates and upgrades the app's database, named SureVideoDB at schema version 11, through a
 * single shared helper instance. A new database runs every schema step in onCreate, in the same
 * order onUpgrade runs them starting from the stored old version, so both paths end with the same
 * tables and columns. Each step catches and logs its own SQLException, so a failed step does not
 * stop the steps after it. onDowngrade only logs and leaves the schema as it is.
 */
package app.license;

import android.content.Context;
import android.database.SQLException;

import app.database.DatabaseMigrations;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.Logger2;

import app.database.DatabaseHelper;
import app.database.SqlDatabase;

/**
 * Singleton database helper for the SureVideo database.
 */
public final class SureVideoDatabase extends DatabaseHelper {
    //region Fields
    private static SureVideoDatabase instance;
    //endregion

    //region Constructor
    /**
     * Creates the database helper.
     *
     * @param context Context of the Application
     */
    public SureVideoDatabase(Context context) {
        // The number 11 is one past the highest onUpgrade case, so every stored version from 0 to
        // 10 has a matching starting step; a new schema step needs a new case, a call in onCreate
        // and a higher number here.
        super(context, "SureVideoDB", 11);
    }

    //#endregion

    /**
     * Returns the singleton instance created with the application context.
     */
    public static synchronized SureVideoDatabase getInstance() {
        // Supplies ExceptionHandlerApplication's context to the overload below; the context only
        // matters on the first call, when the instance is created.
        return getInstance(ExceptionHandlerApplication.getAppContext());
    }

    /**
     * This method is used for creating singleton instance
     *
     * @param context Context of the Application
     * @return DatabaseHelper instance
     */
    public synchronized static SureVideoDatabase getInstance(Context context) {
        // Only the first call builds the instance; later calls return it and ignore their context
        // argument. The method is synchronized on the class, so two threads cannot both see null
        // and create two helpers, and the inner block takes the same class lock again.
        if (instance == null) {
            // creating instance synchronously
            synchronized (SureVideoDatabase.class) {
                instance = new SureVideoDatabase(context);
            }
        }
        return instance;
    }

    /**
     * Drops the singleton instance.
     */
    public static synchronized void resetInstance() {
        // The next getInstance call then creates a new helper with whatever context it receives;
        // this method does not close the old helper, and callers keep any reference they already
        // hold.
        instance = null;
    }

    //region Event -> Database Operation : onCreate
    @Override
    public void onCreate(SqlDatabase p_objSqlDatabase)
    {
        // applyUpgradeScripts sits between creating the overlay table and adding its columns,
        // matching its place as the version 1 step in onUpgrade.
        createOverlayTable(p_objSqlDatabase);
        applyUpgradeScripts(p_objSqlDatabase);
        addOverlayColumns(p_objSqlDatabase);
        createPlaylistTable(p_objSqlDatabase);
        createAnalyticsTable(p_objSqlDatabase);
        addSortPlaylistColumn(p_objSqlDatabase);
        addVerifiedTimestampColumn(p_objSqlDatabase);
        addCustomFileNamesColumn(p_objSqlDatabase);
        addSelectedDaysColumn(p_objSqlDatabase);
        addAnalyticsColumns(p_objSqlDatabase);
        addPlaylistColumns(p_objSqlDatabase);
    }

    /**
     * To created overlay table.
     *
     * @param p_objSQLDatabase SQL Database
     */
    private void createOverlayTable(SqlDatabase p_objSQLDatabase) {
        // Each step wraps its statements in a try that logs an SQLException and returns normally,
        // so the later steps in onCreate or onUpgrade still run.
        try {
            String createString = "CREATE TABLE overlaytable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " action TEXT NOT NULL," +
                    "imagepath TEXT NOT NULL," +
                    "xpos INTEGER NOT NULL," +
                    "ypos INTEGER NOT NULL, " +
                    "width INTEGER NOT NULL," +
                    "height INTEGER NOT NULL," +
                    "seektime INTEGER NOT NULL); ";
            // CREATE TABLE without IF NOT EXISTS fails when overlaytable already exists; that
            // error is logged and the following steps continue.
            p_objSQLDatabase.execSQL(createString);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * Runs the migration scripts.
     *
     * @param p_objSQLDatabase SQL Database
     */
    private void applyUpgradeScripts(SqlDatabase p_objSQLDatabase) {
        try {
            // Delegates to DatabaseMigrations at the version 1 step; only SQLException is caught
            // here, so any other exception from it leaves this method and stops the steps after
            // it.
            DatabaseMigrations.apply(p_objSQLDatabase);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * add new navigation url and orientation columns in the overlay table
     */
    private void addOverlayColumns(SqlDatabase p_objSQLDatabase) {
        try {
            String addNavigationURL = "ALTER TABLE overlaytable ADD COLUMN navigationurl TEXT; ";
            // Both ALTERs share one try, so if the first one fails the orientation column is not
            // attempted.
            p_objSQLDatabase.execSQL(addNavigationURL);
            String addOrientationColumn = "ALTER TABLE overlaytable ADD COLUMN orientation SMALLINT; ";
            p_objSQLDatabase.execSQL(addOrientationColumn);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * creates the new Playlist table
     *
     * @param p_objSQLDatabase SQL Database
     */
    private void createPlaylistTable(SqlDatabase p_objSQLDatabase) {
        try {
            String createString = "CREATE TABLE playlistdetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " playlistname TEXT NOT NULL," +
                    "starttime INTEGER NOT NULL," +
                    "allowsubfolders BOOLEAN, " +
                    "sortplaylistalphabetically BOOLEAN," +
                    "enablescheduleplaylist BOOLEAN," +
                    "allowedfiles TEXT NOT NULL); ";
            // Later steps add columns to playlistdetails, so this table has to exist first; if it
            // does not, those ALTERs fail and are only logged.
            p_objSQLDatabase.execSQL(createString);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * creates the new Analytics table
     *
     * @param p_objSQLDatabase SQL Database
     */
    private void createAnalyticsTable(SqlDatabase p_objSQLDatabase) {
        try {
            String createString = "CREATE TABLE analyticstable (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " filename TEXT NOT NULL," +
                    "frequency INTEGER NOT NULL); ";
            p_objSQLDatabase.execSQL(createString);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * add new sortplaylist column in the playlist details table
     */
    private void addSortPlaylistColumn(SqlDatabase p_objSQLDatabase) {
        try {
            // The new column is nullable and existing playlists get NULL in it.
            String addSortPlaylistColumn = "ALTER TABLE playlistdetails ADD COLUMN sortplaylist INTEGER DEFAULT NULL;";
            p_objSQLDatabase.execSQL(addSortPlaylistColumn);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * add new verifiedtimestamp column in the playlist details table
     */
    private void addVerifiedTimestampColumn(SqlDatabase p_objSQLDatabase) {
        try {
            String addVerifiedTimestampColumn = "ALTER TABLE playlistdetails ADD COLUMN verifiedtimestamp INTEGER DEFAULT 0;";
            // Existing playlists get 0 for verifiedtimestamp instead of NULL.
            p_objSQLDatabase.execSQL(addVerifiedTimestampColumn);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * add new customallowedfilenames column in the playlist details table
     */
    private void addCustomFileNamesColumn(SqlDatabase p_objSQLDatabase) {
        try {
            String addCustomFileNamesColumn = "ALTER TABLE playlistdetails ADD COLUMN customallowedfilenames TEXT  DEFAULT '';";
            // Existing playlists get an empty string here rather than NULL.
            p_objSQLDatabase.execSQL(addCustomFileNamesColumn);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * add new playlistselecteddays column in the playlist details table
     */
    private void addSelectedDaysColumn(SqlDatabase p_objSQLDatabase) {
        try {
            String addPlaylistselecteddaysColumn = "ALTER TABLE playlistdetails ADD COLUMN Playlistselecteddays TEXT  DEFAULT '1,2,3,4,5,6,7';";
            // Existing playlists receive the text '1,2,3,4,5,6,7' as their default value for this
            // column.
            p_objSQLDatabase.execSQL(addPlaylistselecteddaysColumn);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * Add new columns in analytics table
     */
    private void addAnalyticsColumns(SqlDatabase p_objSQLDatabase) {
        try {
            String addType = "ALTER TABLE analyticstable ADD COLUMN type TEXT  DEFAULT '';";
            // The five ALTERs share one try: if one fails, the columns after it are not added,
            // while those before it stay added.
            p_objSQLDatabase.execSQL(addType);
            String addPlayListname = "ALTER TABLE analyticstable ADD COLUMN playlistName TEXT  DEFAULT '';";
            p_objSQLDatabase.execSQL(addPlayListname);
            String addstartAt = "ALTER TABLE analyticstable ADD COLUMN startAt TEXT  DEFAULT '';";
            p_objSQLDatabase.execSQL(addstartAt);
            String addendAt = "ALTER TABLE analyticstable ADD COLUMN endAt TEXT  DEFAULT '';";
            p_objSQLDatabase.execSQL(addendAt);
            String addinterval = "ALTER TABLE analyticstable ADD COLUMN interval TEXT  DEFAULT '';";
            p_objSQLDatabase.execSQL(addinterval);

        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }

    /**
     * Add new columns in Playlist table
     */
    private void addPlaylistColumns(SqlDatabase p_objSQLDatabase) {
        try {
            // NOT NULL with a default of 1 lets the column be added to a table that already has
            // rows, because each existing row takes the default.
            String isTimebaseColumn = "ALTER TABLE playlistdetails ADD COLUMN isTimebase BOOLEAN  NOT NULL default 1;";
            p_objSQLDatabase.execSQL(isTimebaseColumn);
            String scheduleDateColumn = "ALTER TABLE playlistdetails ADD COLUMN scheduleDate TEXT  DEFAULT '';";
            p_objSQLDatabase.execSQL(scheduleDateColumn);
        } catch (SQLException exc) {
            Logger2.logError(exc);
        }
    }
    //endregion

    //#region Event -> Database Operation : onUpgrade
    @Override
    public void onUpgrade(SqlDatabase p_objSqlDatabase, int p_iOldVersion, int p_iNewVersion)
     {
        // Each case falls through so that every later step runs too
        switch(p_iOldVersion)
        {
            // Example: a database stored at version 7 starts at case 7 and runs
            // addCustomFileNamesColumn, addSelectedDaysColumn, addAnalyticsColumns and
            // addPlaylistColumns, in that order.
            case    0:
                createOverlayTable(p_objSqlDatabase);
            case    1:
                applyUpgradeScripts(p_objSqlDatabase);
            case    2:
                addOverlayColumns(p_objSqlDatabase);
            case    3:
                createPlaylistTable(p_objSqlDatabase);
            case    4:
                createAnalyticsTable(p_objSqlDatabase);
            case    5:
                addSortPlaylistColumn(p_objSqlDatabase);
            case    6:
                addVerifiedTimestampColumn(p_objSqlDatabase);
            case    7:
                addCustomFileNamesColumn(p_objSqlDatabase);
            case    8:
                addSelectedDaysColumn(p_objSqlDatabase);
            case 9:
                addAnalyticsColumns(p_objSqlDatabase);
            case 10:
                addPlaylistColumns(p_objSqlDatabase);
            // A stored version above 10 matches no case, so no step runs.
            default:
                break;
        }
    }
    //#endregion

    //#region DownGrade
    @Override
    public void onDowngrade(SqlDatabase p_objSqlDatabase, int i, int i1)
    {

        try
        {
            // Only a log entry is written; the tables and data stay as they are.
            Logger2.logInfo("OnDownGrade Called");
        }
        catch (Throwable p_objException)
        {
            // Any Throwable from the first log call is caught here, so onDowngrade itself returns
            // without propagating it.
            Logger2.logInfo("Exception while downgrading");
        }
    }
    //#endregion
}
