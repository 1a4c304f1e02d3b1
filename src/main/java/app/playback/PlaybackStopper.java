package app.playback;

import android.content.Context;
import android.media.AudioManager;

import app.settings.Logger2;

/**
 * Stops the audio of other players around this app's own. Before one of this app's players
 * starts (mediaStarting), audio focus is taken, so other apps' players stop; otherwise the focus
 * is given back.
 */
public class PlaybackStopper {

    private static final AudioManager.OnAudioFocusChangeListener focusListener =
        new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Logger2.logInfo("Audio focus changed: " + focusChange);
            }
        };

    /**
     * fromChargingReceiver tells only where the call comes from (for the log).
     */
    public static void stop(Context context, boolean fromChargingReceiver, boolean mediaStarting) {
        Logger2.logEntering();
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
            Logger2.logInfo("Stop other playback, charging receiver: " + fromChargingReceiver
                + ", media starting: " + mediaStarting);
            if (mediaStarting) {
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }
}
