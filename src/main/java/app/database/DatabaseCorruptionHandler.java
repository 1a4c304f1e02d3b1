/*
 * Recovers from a corrupted SQLCipher database through the single shared
 * ImportingCorruptionHandler instance. Under a static lock taken with tryLock, onCorruption closes
 * the damaged database and reads a settings file from the app data directory, or from product
 * storage when that file is absent. It then runs the library's default handler and deletes the
 * -shm, -wal and main files. Depending on the database path, it then resets the settings singleton
 * or ends the session, and hands any settings text it read to onCrashReport. The deleting flag is
 * raised during that work and cleared in the finally block.
 */
package app.database;

import android.os.Environment;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.prefs.SettingsDatabase;
import app.settings.AppHelper;
import app.settings.Logger2;
import storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.DefaultDatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteDatabase;

public abstract class DatabaseCorruptionHandler implements DatabaseErrorHandler  {
    /**
     * Static and shared by every use of the handler; getLock exposes it so other code can take the
     * same lock.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Set to true while recovery runs and reset to false in the finally block, whether or not the
     * lock was obtained.
     */
    private static boolean deleting;

    /**
     * The constructor is private, so this field is the instance handed out wherever this
     * DatabaseErrorHandler is needed.
     */
    public static final ImportingCorruptionHandler handler = new ImportingCorruptionHandler();

    public static final class ImportingCorruptionHandler implements DatabaseErrorHandler {
        private ImportingCorruptionHandler(){

        }

        @Override
        public void onCorruption(SQLiteDatabase pObjDB) {

            try {
                // tryLock does not wait. When another thread already holds the lock, the whole
                // recovery body is skipped, but the finally block below still runs.
                if (lock.tryLock()) {
                    setDeleting(true);
                    Logger2.logInfo("#DatabaseErrorHandler Corruption reported by sqlite on database, deleting: " + (pObjDB != null ? pObjDB.getPath() : null));
                    Logger2.logInfo("#DatabaseErrorHandler Database object for corrupted database is already open, closing");

                    // The damaged handle is closed before the settings read, the default handler
                    // and the file deletion.
                    if (pObjDB != null) {
                        closeDatabase(pObjDB);
                    }

                    // Used only as the fallback folder when the settings file does not exist in
                    // the data directory.
                    String lStrInternalProductPath = StoragePaths.productRootPath("surevideo");
                    File lIfileFileReader = null;
                    File lStrFileInternal = null;
                    File lObjPath = Environment.getDataDirectory();
                    File lObjFileReader = new File(AppHelper.getDataDirectory(lObjPath));

                    // When assertions are off, a null database reaches getPath below and throws;
                    // the catch logs it and the finally releases the lock.
                    assert pObjDB != null;
                    // Both known database names look for the same settings file. A path containing
                    // neither leaves both files null, so readSettings returns the empty default.
                    // Example: a path containing "SharedPreferenceDB" reads the data-directory
                    // file, with the product-storage file used only if the first does not exist.
                    if (pObjDB.getPath().contains("SharedPreferenceDB")) {
                        Logger2.logInfo("#DatabaseErrorHandler Import of SureVideo Settings");
                        lIfileFileReader = new File(lObjFileReader, "SureVideo.settings");
                        if (!lIfileFileReader.exists()) {
                            lStrFileInternal = new File(lStrInternalProductPath, "SureVideo.settings");
                        }
                        Logger2.logInfo("#DatabaseErrorHandler Import of Settings");
                    } else if (pObjDB.getPath().contains("SureVideoDB")) {
                        lIfileFileReader = new File(lObjFileReader, "SureVideo.settings");
                        if (!lIfileFileReader.exists()) {
                            lStrFileInternal = new File(lStrInternalProductPath, "SureVideo.settings");
                        }
                    }

                    Logger2.logInfo("#DatabaseErrorHandler Import of Settings 1");

                    // Read before any deletion, so the settings text is still available after the
                    // database is reset.
                    String lStrXmlSettings = readSettings(lIfileFileReader, "", lStrFileInternal);

                    Logger2.logInfo("#DatabaseErrorHandler Import of Settings 2");

                    new DefaultDatabaseErrorHandler().onCorruption(pObjDB);

                    Logger2.logInfo("#DatabaseErrorHandler Import of Settings 3");

                    // Runs after the default handler; it removes the -shm and -wal companions and
                    // whatever main file still exists.
                    deleteDatabaseFiles(pObjDB);

                    Logger2.logInfo("#DatabaseErrorHandler Import of Settings 4");

                    // Follow-up differs by database: the settings store has its singleton reset,
                    // while the other database ends the current session.
                    if (pObjDB.getPath().contains("SharedPreferenceDB")) {
                        Logger2.logInfo("#DatabaseErrorHandler Import of Settings 5");
                        SettingsDatabase.resetInstance();
                    } else if (pObjDB.getPath().contains("SureVideoDB")) {
                        ExceptionHandlerApplication.getInstance().onSessionEnd();
                    }

                    // Blank text, including the "" returned when no file was read, is only logged.
                    if (!AppHelper.isBlankString(lStrXmlSettings)) {
                        Logger2.logInfo("#DatabaseErrorHandler Import of Settings 6");
                        ExceptionHandlerApplication.getInstance().onCrashReport(lStrXmlSettings);
                    } else {
                        Logger2.logInfo("#DatabaseErrorHandler Import of Settings 7 :: lStrXmlSettings is null or empty");
                    }

                }
            } catch (Throwable t) {
                // Every Throwable is logged and swallowed, so corruption handling does not throw
                // back into the database library.
                Logger2.logError(t);
            } finally {
                try {
                    // The finally block also runs when tryLock failed. Unlocking a ReentrantLock
                    // the thread does not hold throws IllegalMonitorStateException, hence this
                    // check.
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                } catch (Exception e) {
                    Logger2.logError(e);
                }
                setDeleting(false);
                Logger2.logInfo("#DatabaseErrorHandler Import of Settings 8");
            }
        }

        /**
         * The primary file wins, and the secondary is read only when the primary is null or
         * missing; a read error is logged and the default is returned. Example: primary missing
         * and secondary present gives the secondary's contents; neither present gives "".
         */
        private String readSettings(File pObjPrimaryFile, String pStrDefaultSettingsValue, File pObjSecondaryFile) {
            String lStrSettingsValue = pStrDefaultSettingsValue;
            try {
                if (pObjPrimaryFile != null && pObjPrimaryFile.exists()) {
                    lStrSettingsValue = AppHelper.readStream(new FileInputStream(pObjPrimaryFile));
                } else if (pObjSecondaryFile != null && pObjSecondaryFile.exists()) {
                    lStrSettingsValue = AppHelper.readStream(new FileInputStream(pObjSecondaryFile));
                }
            } catch (Exception e) {
                Logger2.logError(e);
            }

            return lStrSettingsValue;
        }


        /**
         * The close sits in finally, so it is attempted even if the logging call throws.
         */
        private void closeDatabase(SQLiteDatabase pObjDB) {
            try {
                assert pObjDB != null;
                Logger2.logInfo("#DatabaseErrorHandler Database dbObj.isOpen " + pObjDB.isOpen());
            } finally {
                if (pObjDB.isOpen()) {
                    pObjDB.close();
                    Logger2.logInfo("#DatabaseErrorHandler finally Database is closed");
                }
            }
        }

        /**
         * Deletes "<path>-shm" and "<path>-wal" each in its own try, so one failure does not stop
         * the next. For example, "/data/x.db" gives "/data/x.db-shm" and "/data/x.db-wal". If the
         * main file still exists, it is closed if open and then deleted inside a finally, so
         * deletion is tried even when close throws. Each logged status is the delete() result, or
         * null when no File was built.
         */
        public void deleteDatabaseFiles(final SQLiteDatabase pObjDB) {
            Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile 1");
            try {
                Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile status : " + pObjDB.getPath() + "-shm");
                File lObjSHMFile = fileForPath(pObjDB.getPath() + "-shm");
                Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile status : " + (lObjSHMFile != null ? lObjSHMFile.delete() : null));
            } catch (Throwable th) {
                Logger2.logError(th);
            }

            try {
                Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile status : " + pObjDB.getPath() + "-wal");
                File lObjWALFile = fileForPath(pObjDB.getPath() + "-wal");
                Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile status : " + (lObjWALFile != null ? lObjWALFile.delete() : null));
            } catch (Throwable th) {
                Logger2.logError(th);
            }

            File file = databaseFile(pObjDB);
            if (file != null && file.exists()) {
                try {
                    assert pObjDB != null;
                    if (pObjDB.isOpen()) {
                        pObjDB.close();
                        Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile Database is closed");
                    }
                } catch (Exception e) {
                    Logger2.logError(e);
                } finally {
                    try {
                        Logger2.logInfo("#DatabaseErrorHandler deleteDatabaseFile status : " + (databaseFile(pObjDB) != null ? databaseFile(pObjDB).delete() : null));
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }
                }
            } else {
                Logger2.logInfo("#DatabaseErrorHandler Db File is null or does not exist");
            }
        }

        /**
         * Returns null for a path that AppHelper.isEmptyString treats as empty, otherwise a File
         * for it; it does not check that the file exists.
         */
        public File fileForPath(String pathName) {
            File objFile = null;
            if (!AppHelper.isEmptyString(pathName)) {
                try {
                    objFile = new File(pathName);
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
            return objFile;
        }

        /**
         * Returns null when the database path is null or empty.
         */
        public File databaseFile(SQLiteDatabase pObjDB) {
            File lObjPath = null;
            assert pObjDB != null;
            if (pObjDB.getPath() != null && pObjDB.getPath().length() > 0) {
                try {
                    lObjPath = new File(pObjDB.getPath());
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
            return lObjPath;
        }
    }

    public static Lock getLock() {
        return lock;
    }

    /**
     * Writes the single static flag shared by all callers.
     */
    public static void setDeleting(boolean deleting) {
        DatabaseCorruptionHandler.deleting = deleting;
    }
}
