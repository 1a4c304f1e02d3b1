/*
 * Database operations shared by CipherDatabaseHelper and FrameworkDatabaseHelper, so callers and
 * DatabaseCallback code work the same on the encrypted or the plain database.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {
    void closeCursor(Cursor cursor);

    int delete(String table, String whereClause, String[] whereArgs);

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    /**
     * Only CipherDatabaseHelper tracks this; FrameworkDatabaseHelper returns false.
     */
    boolean isCorrupted();

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    Cursor rawQuery(String sql, String[] selectionArgs);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
