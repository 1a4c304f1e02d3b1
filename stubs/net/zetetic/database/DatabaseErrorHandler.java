// Stand-in for SQLCipher for Android's net.zetetic.database.DatabaseErrorHandler (net.zetetic:sqlcipher-android),
// whose native library loads only on Android. Same name and member as the real interface.
package net.zetetic.database;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
