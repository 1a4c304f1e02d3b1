package app.license;

/**
 * Run once a playlist request is done with (PlaybackHelper, SettingsHolder).
 */
public interface Callback {
    void execute();
}
