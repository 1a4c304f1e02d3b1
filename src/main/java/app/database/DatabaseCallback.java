/*
 * Schema lifecycle hooks that receive the opening helper as a SqlDatabase.
 */
package app.database;

public interface DatabaseCallback {
    void onCreate(SqlDatabase sqlDatabase);

    void onDowngrade(SqlDatabase sqlDatabase, int oldVersion, int newVersion);

    void onUpgrade(SqlDatabase sqlDatabase, int oldVersion, int newVersion);
}
