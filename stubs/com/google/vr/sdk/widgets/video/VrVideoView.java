// Stand-in for the Google VR SDK's com.google.vr.sdk.widgets.video.VrVideoView (video widget), which is not
// served by any registry here; the real one is a 360-degree renderer on Android-only native libraries.
// A plain FrameLayout with the members the app calls: it keeps the display mode, passes a tap on to onClick,
// and plays without drawing: a video whose length the device's media retriever knows loads, advances a
// second per frame callback while playing and completes at its end; any other fails to load.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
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
    private long duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::nextFrame;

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
        handler.removeCallbacks(frame);
        position = 0;
        duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = length == null ? 0 : Long.parseLong(length);
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            retriever.release();
        }
        handler.post(() -> {
            if (eventListener == null) {
                return;
            }
            if (duration > 0) {
                eventListener.onLoadSuccess();
            } else {
                eventListener.onLoadError("Cannot load VR video " + uri);
            }
        });
    }

    public void playVideo() {
        handler.removeCallbacks(frame);
        if (duration > 0) {
            handler.postDelayed(frame, 1000);
        }
    }

    public void pauseVideo() {
        handler.removeCallbacks(frame);
    }

    private void nextFrame() {
        position = Math.min(duration, position + 1000);
        if (eventListener == null) {
            return;
        }
        eventListener.onNewFrame();
        if (position >= duration) {
            eventListener.onCompletion();
        } else {
            handler.postDelayed(frame, 1000);
        }
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getDuration() {
        return duration;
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
        handler.removeCallbacks(frame);
        eventListener = null;
    }
}
