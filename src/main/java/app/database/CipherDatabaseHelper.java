/*
 * Opens and serves a SQLCipher-encrypted SQLite database behind the SqlDatabase interface, and
 * forwards schema lifecycle events to a DatabaseCallback. The constructor opens the connection at
 * once. openWritableDatabase gets the derived key from SecureKeyManager and runs encryptIfRequired
 * to create or probe the encrypted file. It then asks the SQLCipher open helper for its writable
 * database and caches it in the database field. Insert, update, delete, query and execSQL all go
 * back through openWritableDatabase, which reuses the cached connection while it is open. Cipher
 * settings come from CipherSettingsHook or LegacyCipherHook, and a file rejected as not a database
 * sets the flag read by isCorrupted.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Looper;

import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.SecureKeyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CipherDatabaseHelper extends SQLiteOpenHelper implements SqlDatabase {
    /**
     * Shared instance behind the static helpers; it is also a DatabaseErrorHandler.
     */
    public static final CipherCompanion companion = new CipherCompanion(null);
    /**
     * May be null; lifecycle events are then only logged.
     */
    private final DatabaseCallback callback;
    /**
     * Within this class, set only when opening fails with SQLite code 26.
     */
    private boolean corrupted;
    private final Context context;
    /**
     * Cached connection, reused while open, and briefly pointed at the database passed to
     * onCreate, onUpgrade or onDowngrade.
     */
    private SQLiteDatabase database;
    /**
     * Counts consecutive non-SQLite open failures; reset to 0 on success or after the fourth
     * failure.
     */
    private int openAttempts;

    public CipherDatabaseHelper(Context pContext, DatabaseCallback databaseCallback, String pName, String pStrPassPhrase, SQLiteDatabase.CursorFactory cursorFactory, int version, SQLiteDatabaseHook pDatabaseHook) {
        // The parent takes the passphrase, minimum supported version 1, the shared corruption
        // handler, the caller's hook and write-ahead logging enabled.
        super(pContext, pName, pStrPassPhrase, cursorFactory, version, 1, DatabaseCorruptionHandler.handler, pDatabaseHook, true);
        Intrinsics.checkNotNullParameter(pContext, "pContext");
        Intrinsics.checkNotNullParameter(pName, "pName");
        Intrinsics.checkNotNullParameter(pStrPassPhrase, "pStrPassPhrase");
        Intrinsics.checkNotNullParameter(pDatabaseHook, "pDatabaseHook");
        long currentTimeMillis = System.currentTimeMillis();
        Logger2.logInfo("#SvANR InitializeDB SqlCipherHelper Data Base connection request :: DBName " + pName);
        this.context = pContext;
        this.callback = databaseCallback;
        // The native library must be loaded before the open below; loading an already loaded
        // library again is ignored by the runtime.
        System.loadLibrary("sqlcipher");
        // The open below runs synchronously in this constructor, so a call from the main thread
        // logs the caller's stack trace.
        if (Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
            Logger2.logInfo("#SvANR InitializeDB SqlCipherHelper Data Base connection request :: Called From " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        Logger2.logInfo("#SvANR InitializeDB SQLiteOpenHelper start for DBName " + pName);
        // openWritableDatabase catches every Exception itself, so construction can finish with
        // database still null.
        openWritableDatabase();
        enableWriteAheadLogging();
        Logger2.logInfo("#SvANR InitializeDB SqlCipherHelper Data Base connection request end DB " + pName + ":: " + (System.currentTimeMillis() - currentTimeMillis));
    }

    // True when the file already holds an encrypted database; otherwise makes sure its folder exists.
    private final boolean prepareFile(File file) {
        boolean result = false;
        try {
            // Three outcomes: a missing file gets its parent folders created and gives false, an
            // existing plain SQLite file gives false, and an existing file without the plain
            // header gives true.
            if (!file.exists() || !companion.isEncryptedFile(context, getDatabaseName())) {
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    Objects.requireNonNull(parentFile);
                    parentFile.mkdirs();
                }
                return false;
            }
            result = true;
            return true;
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return result;
    }

    /**
     * Synchronized on this helper, so concurrent calls run one at a time. It returns early when
     * prepareFile finds an already encrypted file. Otherwise it opens or creates the file with the
     * key and SHA-256 settings and closes it at once, leaving an encrypted file for the helper's
     * own open. Failures are logged and not rethrown.
     */
    private final synchronized void createEncryptedDbFile(String passPhrase) {
        long currentTimeMillis = System.currentTimeMillis();
        SQLiteDatabase encryptedDatabase = null;
        try {
            Logger2.logInfo("#SvANR createEncryptedDBFile: " + getDatabaseName());
            System.loadLibrary("sqlcipher");
            File databasePath = this.context.getDatabasePath(getDatabaseName());
            // A null path skips the check and then fails checkNotNull below, which lands in the
            // catch.
            if (databasePath != null) {
                if (prepareFile(databasePath)) {
                    Logger2.logInfo("#SvANR createEncryptedDBFile encrypt time taken to create an encrypted DB Name : " + getDatabaseName() + " :: " + (System.currentTimeMillis() - currentTimeMillis));
                    return;
                }
            }
            SQLiteDatabaseHook cipherHook = companion.cipherHook();
            Intrinsics.checkNotNull(databasePath);
            String absolutePath = databasePath.getAbsolutePath();
            Charset charset = Charsets.UTF_8;
            byte[] bytes = passPhrase.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // Unlike the openDatabase calls elsewhere, openOrCreateDatabase creates a missing
            // file; the key is the UTF-8 bytes of the passphrase.
            encryptedDatabase = SQLiteDatabase.openOrCreateDatabase(absolutePath, bytes, null, DatabaseCorruptionHandler.handler, cipherHook);
            encryptedDatabase.close();
        } catch (Throwable th) {
            // If logging itself throws, the connection is still closed and the time logged before
            // that error is rethrown.
            try {
                Logger2.logError(th);
                Logger2.logInfo("#SvANR createEncryptedDBFile Database " + getDatabaseName() + " is failed to create");
            } catch (Throwable loggingError) {
                if (encryptedDatabase != null && encryptedDatabase.isOpen()) {
                    encryptedDatabase.close();
                }
                Logger2.logInfo("#SvANR createEncryptedDBFile encrypt time taken to create an encrypted DB Name : " + getDatabaseName() + " :: " + (System.currentTimeMillis() - currentTimeMillis));
                throw loggingError;
            }
            if (encryptedDatabase != null && encryptedDatabase.isOpen()) {
                encryptedDatabase.close();
            }
            Logger2.logInfo("#SvANR createEncryptedDBFile encrypt time taken to create an encrypted DB Name : " + getDatabaseName() + " :: " + (System.currentTimeMillis() - currentTimeMillis));
            return;
        }
        // On this path encryptedDatabase is non-null, because openOrCreateDatabase returned
        // without throwing.
        if (encryptedDatabase.isOpen()) {
            encryptedDatabase.close();
        }
        Logger2.logInfo("#SvANR createEncryptedDBFile encrypt time taken to create an encrypted DB Name : " + getDatabaseName() + " :: " + (System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Chooses between probing an existing database and creating an encrypted one. The probe runs
     * when BuildFlags turns encryption off, the passphrase is blank, or this is not a first
     * install and the file exists; it opens through openEncryptedDatabase and closes. Otherwise,
     * for example on a first install with the flag on and a non-blank key, it creates the
     * encrypted file and reopens it with the SHA-256 settings. Every connection opened here is
     * closed again.
     */
    private final void encryptIfRequired(String passPhrase) {
        try {
            Logger2.logInfo("#SvANR encryptDBIfReq " + getDatabaseName());
            if (!BuildFlags.encryptDatabase || AppHelper.isBlankString(passPhrase) || (!AppHelper.isFirstInstall(this.context) && companion.fileExists(this.context, getDatabaseName()))) {
                Logger2.logInfo("#SvANR encryptDBIfReq 2 " + getDatabaseName());
                SQLiteDatabase openedDatabase = openEncryptedDatabase(passPhrase);
                if (openedDatabase != null && openedDatabase.isOpen()) {
                    openedDatabase.close();
                }
                return;
            }
            Logger2.logInfo("#SvANR encryptDBIfReq 1 " + getDatabaseName());
            createEncryptedDbFile(passPhrase);
            SQLiteDatabase reopenedDatabase = openWithSha256Fallback(passPhrase);
            if (reopenedDatabase != null && reopenedDatabase.isOpen()) {
                reopenedDatabase.close();
            }
        } catch (Exception e) {
            Logger2.logInfo("#SvANR encryptDBIfReq Exception DBNAME : " + getDatabaseName() + " :: " + e);
            Logger2.logError(e);
        }
    }

    /**
     * Returns the cached connection if it is open. Otherwise it gets the key, prepares the file
     * and opens through the parent helper, caching the result. A SQLiteException is never retried.
     * Any other exception is retried by recursion. When every try fails, the field is returned and
     * may be null or a closed connection.
     */
    private final SQLiteDatabase openWritableDatabase() {
        long currentTimeMillis;
        try {
            SQLiteDatabase currentDatabase = this.database;
            if (currentDatabase != null) {
                Intrinsics.checkNotNull(currentDatabase);
                if (currentDatabase.isOpen()) {
                    return this.database;
                }
            }
            currentTimeMillis = System.currentTimeMillis();
            SecureKeyManager secureKeyManager = SecureKeyManager.INSTANCE;
            String derivedKey = secureKeyManager.getDerivedKey();
            // An empty key triggers one regeneration through SecureKeyManager; if the key is still
            // null, checkNotNull below throws and the retry path runs.
            if (AppHelper.isEmptyString(derivedKey)) {
                Logger2.logWarning("#SvANR passPhrase to decrypt database is null. This should never happen getWritableDatabase::" + this.openAttempts + " :: DB : " + getDatabaseName());
                secureKeyManager.getSecretKey2("SureKey");
                secureKeyManager.deriveKey();
                derivedKey = secureKeyManager.getDerivedKey();
            }
            Logger2.logInfo("#SvANR writableDatabase passPhrase obtained :: DbName : " + getDatabaseName());
            Intrinsics.checkNotNull(derivedKey);
            // Runs before the parent helper's open, so on a first install the encrypted file
            // already exists when the helper opens it.
            encryptIfRequired(derivedKey);
            this.database = super.getWritableDatabase();
            Logger2.logInfo("#SvANR getWritableDatabase Data Base getDatabaseName(): " + getDatabaseName() + " :: connection request end :: " + (System.currentTimeMillis() - currentTimeMillis));
            this.openAttempts = 0;
        } catch (SQLiteException e) {
            Logger2.logInfo("#SvANR writableDatabase DbName : " + getDatabaseName() + " :: SQLiteException Block : " + e);
            if (e.getMessage() != null) {
                String message = e.getMessage();
                Intrinsics.checkNotNull(message);
                // The match is case-sensitive; any other SQLiteException is only logged and leaves
                // the flag unchanged.
                if (StringsKt.contains(message, "file is not a database (code 26)", false)) {
                    setCorrupted(true);
                }
            }
        } catch (Exception e) {
            Logger2.logInfo("#SvANR writableDatabase DbName : " + getDatabaseName() + " :: Exception Block : " + e);
            Logger2.logError(e);
            int attempts = this.openAttempts + 1;
            this.openAttempts = attempts;
            // Example: openAttempts starts at 0, and the first failure sets 1 and retries.
            // Failures two and three also retry. A fourth consecutive failure sets 4, stops
            // recursing and resets the count to 0.
            if (attempts < 4) {
                return openWritableDatabase();
            }
            this.openAttempts = 0;
        }
        return this.database;
    }

    /**
     * Static entry points that delegate to the companion for callers without an instance.
     */
    public static final boolean isEncryptedFile(Context context, String databaseName) {
        return companion.isEncryptedFile(context, databaseName);
    }

    public static final boolean fileExists(Context context, String databaseName) {
        return companion.fileExists(context, databaseName);
    }

    /**
     * Opens the existing file with the UTF-8 key and flags 0, choosing the hook by device: one
     * model and manufacturer pair gets the SHA-256 hook, all others the compatibility-4 hook. Any
     * Throwable falls back to openWithSha256Fallback, so the result is null only if that also
     * fails. The caller closes the returned connection.
     */
    private final SQLiteDatabase openEncryptedDatabase(String passPhrase) {
        SQLiteDatabase openedDatabase;
        try {
            Logger2.logInfo("#SvANR openDataBaseFileLock " + getDatabaseName());
            // Both strings are compared ignoring case, and both must match.
            if (StringsKt.equals(Build.MODEL, "8088M", true) && StringsKt.equals(Build.MANUFACTURER, "TCL", true)) {
                Logger2.logInfo("#SvANR openDataBaseFileLock 1 " + getDatabaseName());
                String absolutePath = this.context.getDatabasePath(getDatabaseName()).getAbsolutePath();
                Charset charset = Charsets.UTF_8;
                byte[] bytes = passPhrase.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                openedDatabase = SQLiteDatabase.openDatabase(absolutePath, bytes, null, 0, DatabaseCorruptionHandler.handler, companion.cipherHook());
            } else {
                Logger2.logInfo("#SvANR openDataBaseFileLock 2 " + getDatabaseName());
                String absolutePath2 = this.context.getDatabasePath(getDatabaseName()).getAbsolutePath();
                Charset charset2 = Charsets.UTF_8;
                byte[] bytes2 = passPhrase.getBytes(charset2);
                Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                openedDatabase = SQLiteDatabase.openDatabase(absolutePath2, bytes2, null, 0, DatabaseCorruptionHandler.handler, companion.legacyHook());
            }
            if (openedDatabase.isOpen()) {
                Logger2.logInfo("#SvANR openDataBaseFileLock 3 " + getDatabaseName());
            }
        } catch (Throwable th) {
            Logger2.logInfo("#SvANR openDataBaseFileLock exception DBNAME : " + getDatabaseName() + " :: " + th);
            openedDatabase = openWithSha256Fallback(passPhrase);
        }
        return openedDatabase;
    }

    /**
     * Opens the existing file with CipherSettingsHook and no create flag, unlike
     * openOrCreateDatabase; any failure is logged and gives null.
     */
    private final SQLiteDatabase openWithSha256Fallback(String passPhrase) {
        SQLiteDatabase fallbackDatabase = null;
        try {
            SQLiteDatabaseHook cipherHook = companion.cipherHook();
            Logger2.logInfo("#SvANR setSha256DBConfiguration 1 " + getDatabaseName());
            String absolutePath = this.context.getDatabasePath(getDatabaseName()).getAbsolutePath();
            Charset charset = Charsets.UTF_8;
            byte[] bytes = passPhrase.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            SQLiteDatabase openedDatabase = SQLiteDatabase.openDatabase(absolutePath, bytes, null, 0, DatabaseCorruptionHandler.handler, cipherHook);
            Logger2.logInfo("#SvANR setSha256DBConfiguration 2 " + getDatabaseName());
            if (openedDatabase.isOpen()) {
                Logger2.logInfo("#SvANR setSha256DBConfiguration 3 " + getDatabaseName());
            }
            return openedDatabase;
        } catch (Throwable th) {
            Logger2.logInfo("#SvANR setSha256DBConfiguration Exception  " + getDatabaseName());
            Logger2.logError(th);
            return fallbackDatabase;
        }
    }

    /**
     * Any failure is logged, not thrown; the constructor calls this after the first open.
     */
    private final void enableWriteAheadLogging() {
        try {
            setWriteAheadLoggingEnabled(true);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    @Override
    public long insert(String pTable, String nullColumnHack, ContentValues values) {
        Intrinsics.checkNotNullParameter(pTable, "pTable");
        SQLiteDatabase openWritableDatabase = openWritableDatabase();
        // If no connection could be opened, checkNotNull throws here, as in update and delete,
        // while rawQuery and query return null instead.
        Intrinsics.checkNotNull(openWritableDatabase);
        return openWritableDatabase.insert(pTable, nullColumnHack, values);
    }

    // Creation callback: hands the new database to the callback's onCreate.
    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DatabaseCallback databaseCallback = this.callback;
        if (databaseCallback != null) {
            // Pointing the cache at the database being created lets the callback's calls use it
            // directly instead of re-entering the parent helper's open. Clearing it afterwards
            // sends the next call through the normal open.
            this.database = db;
            databaseCallback.onCreate(this);
            this.database = null;
            return;
        }
        Logger2.logWarning("#SvANR mSQLMain is null " + getDatabaseName());
    }

    // Downgrade callback: hands the database to the callback's onDowngrade.
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        DatabaseCallback databaseCallback = this.callback;
        if (databaseCallback != null) {
            // Same temporary hand-over as in onCreate.
            this.database = db;
            databaseCallback.onDowngrade(this, oldVersion, newVersion);
            this.database = null;
            return;
        }
        Logger2.logWarning("#SvANR mSQLMain is null " + getDatabaseName());
    }

    // Upgrade callback: hands the database to the callback's onUpgrade.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        DatabaseCallback databaseCallback = this.callback;
        if (databaseCallback != null) {
            // Same temporary hand-over as in onCreate.
            this.database = db;
            databaseCallback.onUpgrade(this, oldVersion, newVersion);
            this.database = null;
            return;
        }
        Logger2.logWarning("#SvANR mSQLMain is null " + getDatabaseName());
    }

    @Override
    public void execSQL(String sql) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        try {
            SQLiteDatabase openWritableDatabase = openWritableDatabase();
            Intrinsics.checkNotNull(openWritableDatabase);
            openWritableDatabase.execSQL(sql);
        } catch (Exception e) {
            // Nothing is rethrown. Messages containing "duplicate column name" or "no such table"
            // go to the warning log. All others, including a null or empty message from a failed
            // open, go to the error log.
            Logger2.logInfo("SqlCipherHelper Exception for SQL " + sql);
            String message = e.getMessage();
            if (!AppHelper.isEmptyString(message)) {
                Intrinsics.checkNotNull(message);
                if (StringsKt.contains(message, "duplicate column name", false) || StringsKt.contains(message, "no such table", false)) {
                    Logger2.logWarningException(e);
                    return;
                }
            }
            Logger2.logError(e);
        }
    }

    @Override
    public void execSQLWithArgs(String sql, Object[] bindArgs) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        // A null bindArgs makes this a no-op: nothing is opened or executed.
        if (bindArgs != null) {
            try {
                SQLiteDatabase openWritableDatabase = openWritableDatabase();
                Intrinsics.checkNotNull(openWritableDatabase);
                openWritableDatabase.execSQL(sql, bindArgs);
            } catch (Exception e) {
                Logger2.logInfo("SqlCipherHelper Exception for SQL " + sql);
                Logger2.logError(e);
            }
        }
    }

    @Override
    public void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped; close errors are logged, never thrown.
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Throwable th) {
                        Logger2.logError(th);
                    }
                }
            }
        } catch (Throwable outerError) {
            Logger2.logError(outerError);
        }
    }

    @Override
    public int update(String pTable, ContentValues values, String whereClause, String[] whereArgs) {
        Intrinsics.checkNotNullParameter(pTable, "pTable");
        SQLiteDatabase openWritableDatabase = openWritableDatabase();
        Intrinsics.checkNotNull(openWritableDatabase);
        return openWritableDatabase.update(pTable, values, whereClause, whereArgs);
    }

    @Override
    public Cursor rawQuery(String pSql, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(pSql, "pSql");
        SQLiteDatabase openWritableDatabase = openWritableDatabase();
        // Returns null when no connection could be opened.
        if (openWritableDatabase != null) {
            return openWritableDatabase.rawQuery(pSql, selectionArgs);
        }
        return null;
    }

    /**
     * Same as query plus limit; query passes null for limit.
     */
    public Cursor queryInternal(String pTable, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Intrinsics.checkNotNullParameter(pTable, "pTable");
        SQLiteDatabase openWritableDatabase = openWritableDatabase();
        if (openWritableDatabase != null) {
            return openWritableDatabase.query(pTable, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        return null;
    }

    public void setCorrupted(boolean corrupted) {
        this.corrupted = corrupted;
    }

    @Override
    public Cursor query(String pTable, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Intrinsics.checkNotNullParameter(pTable, "pTable");
        return queryInternal(pTable, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    @Override
    public int delete(String pTable, String whereClause, String[] whereArgs) {
        Intrinsics.checkNotNullParameter(pTable, "pTable");
        SQLiteDatabase openWritableDatabase = openWritableDatabase();
        Intrinsics.checkNotNull(openWritableDatabase);
        return openWritableDatabase.delete(pTable, whereClause, whereArgs);
    }

    @Override
    public boolean isCorrupted() {
        return this.corrupted;
    }

    public static final class CipherCompanion implements DatabaseErrorHandler {
        public CipherCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        // Corruption callback: forwards to the shared corruption handler.
        @Override
        public void onCorruption(SQLiteDatabase db) {
            // A null database is ignored.
            if (db != null) {
                DatabaseCorruptionHandler.handler.onCorruption(db);
            }
        }

        /**
         * Each call returns a new hook instance.
         */
        public final SQLiteDatabaseHook cipherHook() {
            return new CipherSettingsHook();
        }

        public final SQLiteDatabaseHook legacyHook() {
            return new LegacyCipherHook();
        }

        // An unencrypted SQLite file starts with the plain header "SQLite format 3".
        public final boolean isEncryptedFile(Context pContext, String databaseName) {
            // Results by case: 15 bytes equal to the header give false. A file shorter than 15
            // bytes gives true, as does an empty one, where read returns -1. Any other 15 bytes
            // give true. An IOException, including a missing file, gives false.
            Intrinsics.checkNotNullParameter(pContext, "pContext");
            byte[] header = new byte[15];
            boolean result = true;
            try {
                File databasePath = pContext.getDatabasePath(databaseName);
                FileInputStream fileInputStream = new FileInputStream(databasePath);
                int read = fileInputStream.read(header);
                fileInputStream.close();
                if (read != 15) {
                    return true;
                }
                // The bytes are decoded as UTF-8 for the comparison.
                if (Intrinsics.areEqual("SQLite format 3", new String(header, Charsets.UTF_8))) {
                    result = false;
                }
                return result;
            } catch (IOException e) {
                Logger2.logError(e);
                return false;
            }
        }

        public final boolean fileExists(Context context, String databaseName) {
            Intrinsics.checkNotNullParameter(context, "context");
            File databasePath = context.getDatabasePath(databaseName);
            // False for a null path as well as a missing file.
            return databasePath != null && databasePath.exists();
        }

        private CipherCompanion() {
        }
    }
}
