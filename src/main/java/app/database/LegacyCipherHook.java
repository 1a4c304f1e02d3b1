/*
 * After the key is set, this connection hook puts SQLCipher into compatibility mode 4, both for
 * the connection and as the default. CipherDatabaseHelper uses it to probe an existing file on
 * every device but one model.
 */
package app.database;

import app.settings.Logger2;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

import kotlin.jvm.internal.Intrinsics;

public final class LegacyCipherHook implements SQLiteDatabaseHook {
    @Override
    public void preKey(SQLiteConnection database) {
        Intrinsics.checkNotNullParameter(database, "database");
    }

    // Switches the connection to cipher compatibility mode 4.
    @Override
    public void postKey(SQLiteConnection database) {
        Intrinsics.checkNotNullParameter(database, "database");
        try {
            Logger2.logInfo("#SvANR sqLiteDatabaseHookBackword ");
            // A failing statement is logged and the rest skipped, so the open goes on with what
            // was already applied.
            database.execute("PRAGMA cipher_compatibility = 4;", null, null);
            database.execute("PRAGMA cipher_default_compatibility = 4;", null, null);
        } catch (Exception e) {
            Logger2.logInfo("#SvANR sqLiteDatabaseHookBackword Exception");
            Logger2.logError(e);
        }
    }

    /**
     * Package-private; the companion's legacyHook creates instances.
     */
    LegacyCipherHook() {
    }
}
