// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteDatabase (net.zetetic:sqlcipher-android),
// whose native library loads only on Android. It holds an android.database.sqlite database and hands each
// call on to it, with the real class's member names. The password is not applied: files stay plain
// SQLite here. The hook runs preKey and postKey on the opened connection, as the real open does.
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

import net.zetetic.database.DatabaseErrorHandler;

public final class SQLiteDatabase {
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    /**
     * The real factory makes cursors from SQLCipher's own query classes; callers here pass null.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public android.database.sqlite.SQLiteDatabase unwrap() {
        return database;
    }

    static android.database.DatabaseErrorHandler errorHandler(final DatabaseErrorHandler errorHandler) {
        if (errorHandler == null) {
            return null;
        }
        return dbObj -> errorHandler.onCorruption(new SQLiteDatabase(dbObj));
    }

    static void runHook(SQLiteDatabaseHook hook, android.database.sqlite.SQLiteDatabase database) {
        if (hook != null) {
            SQLiteConnection connection = new SQLiteConnection(database);
            hook.preKey(connection);
            hook.postKey(connection);
        }
    }

    public static SQLiteDatabase openDatabase(String path, byte[] password, CursorFactory factory, int flags, DatabaseErrorHandler errorHandler, SQLiteDatabaseHook databaseHook) {
        android.database.sqlite.SQLiteDatabase database = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags, errorHandler(errorHandler));
        runHook(databaseHook, database);
        return new SQLiteDatabase(database);
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, byte[] password, CursorFactory factory, DatabaseErrorHandler errorHandler, SQLiteDatabaseHook databaseHook) {
        return openDatabase(path, password, factory, CREATE_IF_NECESSARY, errorHandler, databaseHook);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public final String getPath() {
        return database.getPath();
    }

    public void close() {
        database.close();
    }
}
