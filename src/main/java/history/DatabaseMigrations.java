package history;

import android.content.ContentValues;
import android.database.Cursor;

import app.database.SqlDatabase;
import app.settings.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The cloud import/export history: one row per cloud id imported (type 0) or exported (type 1),
 * with its date. The import screen lists it newest first, ten to a page.
 */
public class DatabaseMigrations {

    public static final String TABLE = "importexporthistory";
    public static final String COLUMN_CLOUD_ID = "cloudid";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DATE = "date";

    /**
     * Creates the history table when the database does not hold it yet.
     */
    public static void apply(SqlDatabase db) {
        db.execSQL2("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CLOUD_ID + " TEXT NOT NULL, "
                + COLUMN_TYPE + " INTEGER NOT NULL, "
                + COLUMN_DATE + " INTEGER NOT NULL);");
    }

    public static void recordEntry(SqlDatabase db, String cloudId, int type, Date date) {
        if (db == null) {
            return;
        }
        apply(db);
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOUD_ID, cloudId);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_DATE, date.getTime());
        db.insert2(TABLE, null, values);
    }

    public static void clearHistory(SqlDatabase db) {
        if (db == null) {
            return;
        }
        apply(db);
        db.delete2(TABLE, null, null);
    }

    /**
     * The history rows, newest first.
     */
    public static List<HistoryItem> loadImportList(SqlDatabase db) {
        List<HistoryItem> items = new ArrayList<>();
        apply(db);
        Cursor cursor = null;
        try {
            cursor = db.query2(TABLE, new String[]{COLUMN_CLOUD_ID, COLUMN_TYPE, COLUMN_DATE}, null, null, null, null, COLUMN_DATE + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                items.add(new HistoryItem(cursor.getString(0), cursor.getInt(1), new Date(cursor.getLong(2))));
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            if (cursor != null) {
                db.closeCursor(cursor);
            }
        }
        return items;
    }
}
