// Stand-in for SQLCipher for Android's net.zetetic.database.DefaultDatabaseErrorHandler (net.zetetic:sqlcipher-android),
// whose native library loads only on Android. It hands on to android.database.DefaultDatabaseErrorHandler,
// which closes the database and deletes its file.
package net.zetetic.database;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public final class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {
    private final android.database.DefaultDatabaseErrorHandler handler = new android.database.DefaultDatabaseErrorHandler();

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        handler.onCorruption(dbObj.unwrap());
    }
}
