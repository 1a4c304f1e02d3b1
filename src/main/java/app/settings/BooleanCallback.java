package app.settings;

/**
 * Told whether all the requested permissions were granted.
 */
public interface BooleanCallback {
    void onStateChanged(boolean granted);
}
