/*
 * Provides key/value settings that route each read, write, remove and clear either to a
 * SettingsTable table named after the preference file or to Android SharedPreferences. The choice
 * is fixed once, at construction, by SecureKeyManager.isSecureStorageEnabled. Each typed operation
 * has a short form that targets this store's own name and a long form that takes another file name
 * plus ensureAvailable, which in database mode creates the table first. Operations are skipped
 * when the context is null or the name is empty, and all but getAllFrom log and swallow
 * exceptions, so reads fall back to the given default and writes do nothing.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.SecureKeyManager;

import java.util.HashMap;
import java.util.Map;

public abstract class PreferenceStore {
    private final Context context;
    /**
     * Read only in the constructor, so changing the secure-storage setting later does not move an
     * existing instance to the other backend.
     */
    boolean useDatabase;
    /**
     * The file or table name that the short-form methods such as getInt and putString use.
     */
    private String name;

    public PreferenceStore(Context context, String prefName) {
        this.context = context;
        this.name = prefName;
        this.useDatabase = SecureKeyManager.INSTANCE.isSecureStorageEnabled();
    }

    /**
     * Shared guard for every operation: it needs a context and a non-empty target name, as judged
     * by AppHelper.isEmptyString.
     */
    private boolean isAvailable(String prefName) {
        return this.context != null && !AppHelper.isEmptyString(prefName);
    }

    public Map getAllPrefs() {
        return getAllFrom(this.name);
    }

    public Map getAllFrom(String prefName) {
        HashMap hashMap = new HashMap();
        // An unavailable name yields an empty map. In database mode the values are the text read
        // from the table; the SharedPreferences map keeps typed values.
        if (!isAvailable(prefName)) {
            return hashMap;
        }
        // No try here, so an exception raised on this path reaches the caller.
        return this.useDatabase ? SettingsTable.getAll(prefName) : openPrefs(this.context, prefName).getAll();
    }

    public boolean getBoolean(String prefName, boolean def) {
        return getBooleanFrom(prefName, def, this.name, false);
    }

    public boolean getBooleanFrom(String prefName, boolean def, String fromPrefName, boolean ensureAvailable) {
        try {
            // The outer catch covers the SharedPreferences path, for example the
            // ClassCastException thrown when the key holds a non-boolean value.
            if (isAvailable(fromPrefName)) {
                if (this.useDatabase) {
                    try {
                        // The table stores text, so the default goes in as "true" or "false" and
                        // comes back unchanged when the key is missing. Boolean.parseBoolean gives
                        // true only for "true", ignoring case, so stored text such as "yes" yields
                        // false rather than the default.
                        def = Boolean.parseBoolean(SettingsTable.getValueEnsuringTable(fromPrefName, prefName, String.valueOf(def), ensureAvailable));
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }
                } else {
                    def = openPrefs(this.context, fromPrefName).getBoolean(prefName, def);
                }
            }
            return def;
        } catch (Exception exception) {
            Logger2.logError(exception);
            return def;
        }
    }

    public int getInt(String prefName, int def) {
        return getIntFrom(prefName, def, this.name, false);
    }

    public int getIntFrom(String prefName, int def, String fromPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(fromPrefName)) {
                if (this.useDatabase) {
                    try {
                        // The default also travels as text here: with def 5 and no row, "5" is
                        // returned and parsed back to 5.
                        def = AppHelper.parseIntOrMinusOne(SettingsTable.getValueEnsuringTable(fromPrefName, prefName, String.valueOf(def), ensureAvailable));
                    } catch (NumberFormatException e) {
                        Logger2.logError(e);
                    }
                } else {
                    def = openPrefs(this.context, fromPrefName).getInt(prefName, def);
                }
            }
            return def;
        } catch (Exception exception) {
            Logger2.logError(exception);
            return def;
        }
    }

    public long getLong(String prefName, long def) {
        return getLongFrom(prefName, def, this.name, false);
    }

    public long getLongFrom(String prefName, long def, String fromPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(fromPrefName)) {
                if (this.useDatabase) {
                    try {
                        // Long.parseLong throws NumberFormatException on text such as "abc". That
                        // is caught, def is never reassigned, and the default is returned.
                        def = Long.parseLong(SettingsTable.getValueEnsuringTable(fromPrefName, prefName, String.valueOf(def), ensureAvailable));
                    } catch (NumberFormatException e) {
                        Logger2.logError(e);
                    }
                } else {
                    def = openPrefs(this.context, fromPrefName).getLong(prefName, def);
                }
            }
            return def;
        } catch (Exception exception) {
            Logger2.logError(exception);
            return def;
        }
    }

    public SharedPreferences openPrefs(Context ctx, String prefName) {
        // Looks up the named SharedPreferences on each call, in MODE_PRIVATE.
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public String getString(String prefName, String def) {
        return getStringFrom(prefName, def, this.name, false);
    }

    public String getStringFrom(String prefName, String def, String fromPrefName, boolean ensureAvailable) {
        try {
            if (!isAvailable(fromPrefName)) {
                return def;
            }
            // The database read uses def as its default directly, so a missing row returns def
            // unchanged.
            return this.useDatabase ? SettingsTable.getValueEnsuringTable(fromPrefName, prefName, def, ensureAvailable) : openPrefs(this.context, fromPrefName).getString(prefName, def);
        } catch (Exception exception) {
            Logger2.logError(exception);
            return def;
        }
    }

    protected void clearAllPrefs() {
        // Passes ensureAvailable as false, so this never creates the table; if the table is
        // absent, the failure is logged inside SettingsTable.
        clearFrom(this.name, false);
    }

    public void clearFrom(String prefName, boolean ensureAvailable) {
        try {
            if (isAvailable(prefName)) {
                if (this.useDatabase) {
                    // Deletes every row but keeps the table.
                    SettingsTable.resetTable(prefName, ensureAvailable);
                } else {
                    // commit writes synchronously; its boolean result is ignored.
                    openPrefs(this.context, prefName).edit().clear().commit();
                }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }

    public void removeFrom(String prefName, String fromPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(fromPrefName)) {
                if (this.useDatabase) {
                    // The return keeps the SharedPreferences branch below from also running in
                    // database mode.
                    SettingsTable.deleteKeyEnsuringTable(fromPrefName, prefName, ensureAvailable);
                    return;
                }

                openPrefs(this.context, fromPrefName).edit().remove(prefName).commit();
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }

    public void remove(String prefName) {
        removeFrom(prefName, this.name, false);
    }

    public void putBoolean(String prefName, boolean value) {
        putBooleanTo(prefName, value, this.name, false);
    }

    public void putBooleanTo(String prefName, boolean value, String toPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(toPrefName)) {
                if (this.useDatabase) {
                    // Stored as the text "true" or "false", which getBooleanFrom parses back.
                    SettingsTable.putValueEnsuringTable(toPrefName, prefName, String.valueOf(value), ensureAvailable);
                } else {
                    SharedPreferences.Editor edit = openPrefs(this.context, toPrefName).edit();
                    edit.putBoolean(prefName, value);
                    edit.commit();
                }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }

    public void putInt(String prefName, int value) {
        putIntTo(prefName, value, this.name, false);
    }

    public void putIntTo(String prefName, int value, String toPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(toPrefName)) {
                if (this.useDatabase) {
                    // Stored as decimal text, for example 42 becomes "42", which getIntFrom reads
                    // back through AppHelper.parseIntOrMinusOne.
                    SettingsTable.putValueEnsuringTable(toPrefName, prefName, String.valueOf(value), ensureAvailable);
                } else {
                    SharedPreferences.Editor edit = openPrefs(this.context, toPrefName).edit();
                    edit.putInt(prefName, value);
                    edit.commit();
                }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }

    public void putLong(String prefName, long value) {
        putLongTo(prefName, value, this.name, false);
    }

    public void putLongTo(String prefName, long value, String toPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(toPrefName)) {
                if (this.useDatabase) {
                    // Stored as decimal text, which getLongFrom turns back into a number with
                    // Long.parseLong.
                    SettingsTable.putValueEnsuringTable(toPrefName, prefName, String.valueOf(value), ensureAvailable);
                } else {
                    SharedPreferences.Editor edit = openPrefs(this.context, toPrefName).edit();
                    edit.putLong(prefName, value);
                    edit.commit();
                }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }

    public void putString(String prefName, String value) {
        putStringTo(prefName, value, this.name, false);
    }

    public void putStringTo(String prefName, String value, String toPrefName, boolean ensureAvailable) {
        try {
            if (isAvailable(toPrefName)) {
                if (this.useDatabase) {
                    // Strings are stored as they are, with no conversion.
                    SettingsTable.putValueEnsuringTable(toPrefName, prefName, value, ensureAvailable);
                } else {
                    SharedPreferences.Editor edit = openPrefs(this.context, toPrefName).edit();
                    edit.putString(prefName, value);
                    // A synchronous commit, as in the other put methods; a failed write only shows
                    // up as a false return, which is ignored.
                    edit.commit();
                }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }
}
