package app.database;

import android.content.ContentValues;

import java.util.Date;

/**
 * The cloud settings history of the SureVideo database: one row per cloud id imported (kind 0)
 * or exported (kind 1), with its date. apply adds the table in the database's migration steps.
 */
public abstract class DatabaseMigrations {
    public static final String TABLE = "cloudhistory";

    public static void apply(SqlDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "cloudid TEXT NOT NULL, kind INTEGER NOT NULL, date INTEGER NOT NULL); ");
    }

    public static void recordCloudId(DatabaseHelper db, String cloudId, int kind, Date date) {
        if (db == null || cloudId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cloudid", cloudId);
        values.put("kind", kind);
        values.put("date", date != null ? date.getTime() : System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }

    public static void clearHistory(DatabaseHelper db) {
        if (db != null) {
            db.delete(TABLE, null, null);
        }
    }
}
