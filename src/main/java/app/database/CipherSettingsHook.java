package app.database;

import app.settings.Logger2;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

import s5.Intrinsics;

/**
 * Hook that sets SHA-256 key derivation and HMAC. It is used when new encrypted files are created
 * and on the fallback open, so a file created here must be reopened with this hook.
 */
public final class CipherSettingsHook implements SQLiteDatabaseHook {
    @Override
    public void a(SQLiteConnection database) {
        Intrinsics.e(database, "database");
    }

    // Applies the PBKDF2/HMAC SHA-256 cipher settings on the connection.
    @Override
    public void b(SQLiteConnection database) {
        Intrinsics.e(database, "database");
        try {
            Logger2.logInfo("#SvANR sqLiteDatabaseHook");
            database.t("PRAGMA cipher_memory_security = OFF;", null, null);
            // Each setting is applied both to this connection and as the default, with 100000
            // PBKDF2 iterations for key derivation.
            database.t("PRAGMA kdf_iter = 100000;", null, null);
            database.t("PRAGMA cipher_default_kdf_iter = 100000;", null, null);
            database.t("PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA256;", null, null);
            database.t("PRAGMA cipher_default_kdf_algorithm = PBKDF2_HMAC_SHA256;", null, null);
            database.t("PRAGMA cipher_hmac_algorithm = HMAC_SHA256;", null, null);
            database.t("PRAGMA cipher_default_hmac_algorithm = HMAC_SHA256;", null, null);
            Logger2.logInfo("#SvANR sqLiteDatabaseHook 1");
        } catch (Exception e) {
            Logger2.logInfo("#SvANR sqLiteDatabaseHook Exception");
            Logger2.logError(e);
        }
    }

    CipherSettingsHook() {
    }
}
