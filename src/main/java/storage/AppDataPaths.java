/*
 * Returns the app's private data directory from the given Context.
 */
package storage;

import android.content.Context;

import java.io.File;

public abstract class AppDataPaths {
    public static File appDataDir(Context context) {
        return context.getDataDir();
    }
}
