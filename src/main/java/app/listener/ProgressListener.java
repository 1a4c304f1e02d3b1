/*
 * Callback told the new level, as a float, whenever it changes.
 */
package app.listener;

public interface ProgressListener {
    void onLevelChanged(float level);
}
