/*
 * After the key is set, this connection hook switches SQLCipher to PBKDF2-HMAC-SHA256 key
 * derivation with 100,000 iterations and HMAC-SHA256 page authentication. CipherDatabaseHelper
 * uses it to create the file and on its SHA-256 open path.
 */
package app.database;

import app.settings.Logger2;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

import kotlin.jvm.internal.Intrinsics;

public final class CipherSettingsHook implements SQLiteDatabaseHook {
    @Override
    public void preKey(SQLiteConnection database) {
        // Nothing is done before the key is applied.
        Intrinsics.checkNotNullParameter(database, "database");
    }

    // Applies the PBKDF2/HMAC SHA-256 cipher settings on the connection.
    @Override
    public void postKey(SQLiteConnection database) {
        Intrinsics.checkNotNullParameter(database, "database");
        try {
            Logger2.logInfo("#SvANR sqLiteDatabaseHook");
            database.execute("PRAGMA cipher_memory_security = OFF;", null, null);
            database.execute("PRAGMA kdf_iter = 100000;", null, null);
            database.execute("PRAGMA cipher_default_kdf_iter = 100000;", null, null);
            database.execute("PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA256;", null, null);
            database.execute("PRAGMA cipher_default_kdf_algorithm = PBKDF2_HMAC_SHA256;", null, null);
            database.execute("PRAGMA cipher_hmac_algorithm = HMAC_SHA256;", null, null);
            database.execute("PRAGMA cipher_default_hmac_algorithm = HMAC_SHA256;", null, null);
            Logger2.logInfo("#SvANR sqLiteDatabaseHook 1");
        } catch (Exception e) {
            Logger2.logInfo("#SvANR sqLiteDatabaseHook Exception");
            Logger2.logError(e);
        }
    }

    /**
     * Package-private; the companion's cipherHook creates instances.
     */
    CipherSettingsHook() {
    }
}
