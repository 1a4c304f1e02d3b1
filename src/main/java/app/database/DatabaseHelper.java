/*
 * Wraps one of two SqlDatabase implementations chosen at construction and forwards most calls to
 * it. On API 23 and above, a CipherDatabaseHelper with the SecureKeyManager derived key is used in
 * two cases: when the existing file is encrypted, or when encryption is enabled in assets and this
 * is a first install or the file is absent. Otherwise, and on older APIs, a
 * FrameworkDatabaseHelper is used. A cipher helper that reports corruption is rebuilt once with
 * the legacy hook. This object is passed as the callback to whichever helper is built.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import history.HistoryItem;

import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.SecureKeyManager;

public abstract class DatabaseHelper implements SqlDatabase, DatabaseCallback {
    /**
     * Assigned on every constructor path, so the delegating methods below do not check it for
     * null.
     */
    private SqlDatabase objSQLHelper;

    public DatabaseHelper(Context context, String name, int version) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: an existing plain file with encryption enabled in assets, on a repeat
            // install, gets the framework helper, because neither side of the OR holds.
            if ((CipherDatabaseHelper.fileExists(context, name) && CipherDatabaseHelper.isEncryptedFile(context, name)) ||
                    (AppHelper.isEncryptionEnabledInAssets(context) && (AppHelper.isFirstInstall(context) || !CipherDatabaseHelper.fileExists(context, name)))) {
                objSQLHelper = new CipherDatabaseHelper(context, this, name, SecureKeyManager.INSTANCE.getDerivedKey(), null, version, CipherDatabaseHelper.companion.cipherHook());
                Logger2.logInfo("#SvANR :: SqlCipherHelper mObjSQLHelper : " + (objSQLHelper != null && objSQLHelper.isCorrupted()));
                if (objSQLHelper != null && objSQLHelper.isCorrupted()) {
                    Logger2.logInfo("#SvANR :: SqlCipherHelper mObjSQLHelper with backward hook");
                    // Second helper with the same key and the legacy hook; its corruption state is
                    // not checked again.
                    objSQLHelper = new CipherDatabaseHelper(context, this, name, SecureKeyManager.INSTANCE.getDerivedKey(), null, version, CipherDatabaseHelper.companion.legacyHook());
                }
            } else {
                    objSQLHelper = new FrameworkDatabaseHelper(context, this, name, null, version);
            }
        } else {
            objSQLHelper = new FrameworkDatabaseHelper(context, this, name, null, version);
        }
    }

    /**
     * Answers for the wrapper itself and is not delegated to objSQLHelper.
     */
    public boolean isCorrupted() {
        return false;
    }

    public long insert(String table, String nullColumnHack, ContentValues v) {
        return objSQLHelper.insert(table, nullColumnHack, v);
    }

    /**
     * Unlike insert, update, delete and the queries, failures here are logged with the statement
     * and swallowed, so the caller gets no signal that the SQL failed.
     */
    public void execSQL(String sql) {
        try {
            objSQLHelper.execSQL(sql);
        } catch (Exception e) {
            Logger2.logInfo("SqlHelper Exception sql " + sql);
            Logger2.logError(e);
        }
    }

    @Override
    public void execSQLWithArgs(String sql, Object[] args) {
        try {
            objSQLHelper.execSQLWithArgs(sql, args);
        } catch (Exception e) {
            Logger2.logInfo("SqlHelper Exception sql " + sql);
            Logger2.logError(e);
        }
    }

    /**
     * Callback left empty here; subclasses override it to migrate their schema.
     */
    @Override
    public void onUpgrade(SqlDatabase objDB, int oldVersion, int newVersion) {

    }

    @Override
    public void closeCursor(Cursor cursor) {
        objSQLHelper.closeCursor(cursor);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return objSQLHelper.update(table, values, whereClause, whereArgs);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return objSQLHelper.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return objSQLHelper.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return objSQLHelper.delete(table, whereClause, whereArgs);
    }

    /**
     * The cloud ids of the history table (imported and exported), newest first; empty when the
     * table cannot be read.
     */
    public static List<HistoryItem> loadImportList(DatabaseHelper db) {
        List<HistoryItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are read by position: 0 is cloudid, 1 is kind, and 2 is date in epoch
            // milliseconds, which becomes a Date.
            cursor = db.query(DatabaseMigrations.TABLE, new String[] {"cloudid", "kind", "date"}, null, null, null,
                null, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                items.add(new HistoryItem(cursor.getString(0), cursor.getInt(1), new Date(cursor.getLong(2))));
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            if (cursor != null) {
                // Closed through the helper in finally, whether the loop finished or threw.
                db.closeCursor(cursor);
            }
        }
        return items;
    }

}
