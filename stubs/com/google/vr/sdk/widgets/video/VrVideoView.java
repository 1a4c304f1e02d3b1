// Stand-in for the Google VR SDK's com.google.vr.sdk.widgets.video.VrVideoView (video widget), which is not
// served by any registry here; the real one is a 360-degree renderer on Android-only native libraries.
// A plain FrameLayout with the members the app calls: it keeps the display mode and the position, passes
// a tap on to onClick, and answers each loadVideo with onLoadError, since it cannot render the video.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {
    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int TYPE_MONO = 1;

        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }

    private VrVideoEventListener eventListener;
    private int displayMode = 1;
    private long position;

    public VrVideoView(Context context) {
        super(context);
        init();
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onClick();
            }
        });
    }

    public void setEventListener(VrVideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        position = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null) {
                eventListener.onLoadError("Cannot render VR video " + uri + ": no VR renderer in this build");
            }
        });
    }

    // Nothing is loaded, so there is nothing to play or pause.
    public void playVideo() {
    }

    public void pauseVideo() {
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        eventListener = null;
    }
}
