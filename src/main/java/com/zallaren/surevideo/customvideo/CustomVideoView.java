package com.zallaren.surevideo.customvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Base of the player's video views (SureVideoView, AlbumVideoView). It is the platform VideoView,
 * whose MediaPlayer-backed playback, listeners, surface holder and aspect-keeping onMeasure the
 * subclasses extend with their own sizing and resume bookkeeping.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
