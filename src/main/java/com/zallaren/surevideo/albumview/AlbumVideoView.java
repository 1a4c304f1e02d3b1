/*
 * A video view that sizes itself by the fit-to-screen mode from SureVideoSettings and toggles
 * ScheduledRestartReceiver.restartSuppressed. The video width and height are set from outside
 * through the setters; they are used when measuring. start() sets the flag, and setting any of the
 * three listeners clears it, so the flag ends up reflecting whichever of these calls came last.
 */
package com.zallaren.surevideo.albumview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.surevideo.customvideo.CustomVideoView;

import app.media.SureVideoSettings;

public class AlbumVideoView extends CustomVideoView {

	private int videoWidth;
	/**
	 * Zero means the size is not known yet; mode 0 then falls back to the default size.
	 */
	private int videoHeight = 0;

	public int getvWidth() {
		return videoWidth;
	}

	public void setvWidth(int vWidth) {
		this.videoWidth = vWidth;
	}

	public int getvHeight() {
		return videoHeight;
	}

	public void setvHeight(int vHeight) {
		this.videoHeight = vHeight;
	}

	public AlbumVideoView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	public AlbumVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize keeps the stored size only for an UNSPECIFIED spec; otherwise it takes
		// the spec size, so a 640-wide video in an EXACTLY 1080 spec measures 1080.
		int originalWidth = View.getDefaultSize(videoWidth, widthMeasureSpec);
		int originalHeight = View.getDefaultSize(videoHeight, heightMeasureSpec);
		int mode = SureVideoSettings.getInstance().getFitToScreenInt();
		
		switch (mode) {
		case 0:	//video's own size, if known; else falls through to the default size
			if (videoWidth > 0 && videoHeight > 0) {
				setMeasuredDimension(videoWidth, videoHeight);
				return;
			}
		case 2:	//default size
			setMeasuredDimension(originalWidth, originalHeight);
			break;
		case 1:	//let the parent measure
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			break;
		}
	};
	
	@Override
	public void start() {
		// Set before playback starts so the restart receiver holds off while a video is playing.
		ScheduledRestartReceiver.restartSuppressed = true;
		super.start();
	}
	
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		// Setting a listener clears the flag, so if the listeners are set after start() the flag
		// no longer reflects playback.
		ScheduledRestartReceiver.restartSuppressed = false;
		super.setOnCompletionListener(l);
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		ScheduledRestartReceiver.restartSuppressed = false;
		super.setOnErrorListener(l);
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		ScheduledRestartReceiver.restartSuppressed = false;
		super.setOnPreparedListener(l);
	}
}
