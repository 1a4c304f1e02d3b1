// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteConnection (net.zetetic:sqlcipher-android),
// whose native library loads only on Android. It runs statements on an android.database.sqlite database;
// plain SQLite ignores the cipher_* and kdf_* PRAGMAs that SQLCipher knows.
package net.zetetic.database.sqlcipher;

import android.os.CancellationSignal;

public final class SQLiteConnection {
    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public void execute(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            cancellationSignal.throwIfCanceled();
        }
        if (bindArgs == null) {
            database.execSQL(sql);
        } else {
            database.execSQL(sql, bindArgs);
        }
    }
}
