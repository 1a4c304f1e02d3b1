// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteDatabaseHook (net.zetetic:sqlcipher-android),
// whose native library loads only on Android. Same name and members as the real interface.
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
