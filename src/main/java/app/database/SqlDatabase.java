package app.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Common surface over the plain and the encrypted helper, so DatabaseCallback and callers work
 * against either one.
 */
public interface SqlDatabase {
    void closeCursor(Cursor cursor);

    int delete2(String table, String whereClause, String[] whereArgs);

    void execSQL2(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    long insert2(String table, String nullColumnHack, ContentValues values);

    /**
     * FrameworkDatabaseHelper always answers false.
     */
    boolean isCorrupted();

    Cursor query2(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    Cursor rawQuery2(String sql, String[] selectionArgs);

    int update2(String table, ContentValues values, String whereClause, String[] whereArgs);
}
