/*
 * Static helpers that treat each named table in the SettingsDatabase singleton as a map of text
 * keys to text values. Reads, writes and deletes come in a plain form and an EnsuringTable form,
 * which first issues "create table if not exists" when ensureAvailable is true. Failures inside
 * the helpers are logged and swallowed: reads return the caller's default or the rows gathered so
 * far, and writes and deletes silently do nothing.
 */
package app.prefs;

import android.database.Cursor;

import app.settings.Logger2;
import app.settings.AppHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class SettingsTable {

    private static void createTable(String tableName) {
        try {
            SettingsDatabase settingsDatabase = SettingsDatabase.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists ");
            // The table name is put straight into the SQL text, so it must be a valid identifier.
            // Only keys and values go through bind arguments.
            sb.append(tableName);
            sb.append(" (key TEXT PRIMARY KEY, value TEXT); ");
            settingsDatabase.execSQL(sb.toString());
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static void clearTable(String tableName) {
        try {
            // A null where clause removes every row in the table.
            SettingsDatabase.getInstance().delete(tableName, null, new String[0]);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static void resetTable(String tableName, boolean ensureAvailable) {
        try {
            if (ensureAvailable) {
                createTable(tableName);
            }
            clearTable(tableName);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static void deleteKey(String tableName, String key) {
        try {
            SettingsDatabase.getInstance().delete(tableName, "key=?", new String[]{key});
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static void deleteKeyEnsuringTable(String tableName, String key, boolean ensureAvailable) {
        try {
            if (ensureAvailable) {
                createTable(tableName);
            }
            deleteKey(tableName, key);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static Map getAll(String tableName) {
        HashMap hashMap = new HashMap();
        // An empty or null name returns an empty map without touching the database.
        if (AppHelper.isEmptyString(tableName)) {
            return hashMap;
        }
        SettingsDatabase instance = SettingsDatabase.getInstance();
        Cursor cursor = null;
        try {
            cursor = instance.query(tableName, new String[]{"key", "value"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Column 0 is the key and column 1 the value, in the order requested. If reading
                // fails partway through, the map keeps the rows read so far.
                hashMap.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            // Runs even when query threw; the cursor is still null in that case.
            instance.closeCursor(cursor);
        }
        return hashMap;
    }

    private static String getValue(String tableName, String key, String defaultValue) {
        SettingsDatabase instance = SettingsDatabase.getInstance();
        Cursor cursor = null;
        try {
            String[] strArr = {"value"};
            String[] whereArgs = {key};
            cursor = instance.query(tableName, strArr, "key=?", whereArgs, null, null, null);
            // With no matching row, the caller's default is returned unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                defaultValue = cursor.getString(0);
            }
        } catch (Throwable th) {
            Logger2.logError(th);
        } finally {
            instance.closeCursor(cursor);
        }
        return defaultValue;
    }

    public static String getValueEnsuringTable(String tableName, String key, String value, boolean ensureAvailable) {
        String str = value;
        try {
            if (ensureAvailable) {
                createTable(tableName);
            }
            str = getValue(tableName, key, value);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
        return str;
    }

    private static void putValue(String tableName, String key, String value) {
        try {
            // INSERT OR REPLACE relies on key being the primary key. For example, writing a=1 and
            // then a=2 leaves a single row with the value 2.
            SettingsDatabase.getInstance().execSQLWithArgs("INSERT OR REPLACE INTO " + tableName + " (key,value) VALUES (?,?);", new String[]{key, value});
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static void putValueEnsuringTable(String tableName, String key, String value, boolean ensureAvailable) {
        try {
            if (ensureAvailable) {
                createTable(tableName);
            }
            putValue(tableName, key, value);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }
}
