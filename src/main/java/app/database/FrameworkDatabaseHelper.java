/*
 * Serves an unencrypted database through Android's framework SQLiteOpenHelper behind the
 * SqlDatabase interface. The constructor opens the writable and then the readable connection and
 * caches both. Writes use the writable cache and queries use the readable one. Lifecycle events go
 * to the DatabaseCallback while both caches point at the opening database. execSQL failures are
 * logged, while insert, update, delete and query let exceptions propagate.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.settings.Logger2;

public class FrameworkDatabaseHelper extends SQLiteOpenHelper implements SqlDatabase {
    /**
     * May be null; lifecycle events are then only logged.
     */
    private DatabaseCallback callback;
    /**
     * Filled on first use and reused; set to the opening database during lifecycle callbacks.
     */
    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;

    public FrameworkDatabaseHelper(Context context, DatabaseCallback databaseCallback, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
        this.callback = databaseCallback;
        // The first open runs onCreate, onUpgrade or onDowngrade as the stored version requires.
        obtainWritableDatabase();
        obtainReadableDatabase();
    }

    private SQLiteDatabase obtainReadableDatabase() {
        // Once cached, the same instance is returned on every later call.
        if (this.readableDatabase == null) {
            this.readableDatabase = super.getReadableDatabase();
        }
        return this.readableDatabase;
    }

    private SQLiteDatabase obtainWritableDatabase() {
        if (this.writableDatabase == null) {
            this.writableDatabase = super.getWritableDatabase();
        }
        return this.writableDatabase;
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return obtainWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Full form with limit; query passes null.
     */
    public Cursor queryFull(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return obtainReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public void execSQL(String sql) {
        try {
            obtainWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger2.logInfo("SQLiteOpenHelper Exception for SQL " + sql);
            Logger2.logError(e);
        }
    }

    @Override
    public void execSQLWithArgs(String sql, Object[] bindArgs) {
        try {
            // A null bindArgs goes straight to the framework call; any exception is logged, not
            // thrown.
            obtainWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            Logger2.logInfo("SQLiteOpenHelper Exception for SQL " + sql);
            Logger2.logError(e);
        }
    }

    @Override
    public void closeCursor(Cursor cursor) {
        // Null and closed cursors are skipped; close errors are only logged.
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Throwable th) {
                        Logger2.logError(th);
                    }
                }
            }
        } catch (Throwable outerError) {
            Logger2.logError(outerError);
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return obtainWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return obtainReadableDatabase().rawQuery(sql, selectionArgs);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.logInfo("GansDroidDB - SQLiteOpenHelper::onCreate");
        DatabaseCallback databaseCallback = this.callback;
        if (databaseCallback != null) {
            // Both caches point at the opening database, so the callback's calls don't re-enter
            // the framework helper's open. They are cleared so the next call fetches a connection
            // again.
            this.readableDatabase = db;
            this.writableDatabase = db;
            databaseCallback.onCreate(this);
            this.readableDatabase = null;
            this.writableDatabase = null;
            return;
        }
        Logger2.logWarning("mSQLMain is null");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseCallback databaseCallback = this.callback;
        if (databaseCallback != null) {
            // Same temporary hand-over as in onCreate.
            this.readableDatabase = db;
            this.writableDatabase = db;
            databaseCallback.onDowngrade(this, oldVersion, newVersion);
            this.readableDatabase = null;
            this.writableDatabase = null;
            return;
        }
        Logger2.logWarning("mSQLMain is null");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseCallback databaseCallback = this.callback;
        if (databaseCallback != null) {
            // Same temporary hand-over as in onCreate.
            this.readableDatabase = db;
            this.writableDatabase = db;
            databaseCallback.onUpgrade(this, oldVersion, newVersion);
            this.readableDatabase = null;
            this.writableDatabase = null;
            return;
        }
        Logger2.logWarning("mSQLMain is null");
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return queryFull(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return obtainWritableDatabase().delete(table, whereClause, whereArgs);
    }

    @Override
    public boolean isCorrupted() {
        return false;
    }
}
