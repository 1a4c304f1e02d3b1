/*
 * Video view that sizes itself by a fit-to-screen setting and keeps playback position across pause
 * and resume. The static lastPosition is shared by every instance. pause() saves it, start() seeks
 * back to it when the player fragment's static flags ask for a resume, and stopPlayback() clears
 * it. Setting the prepared listener, and starting while visible, sets
 * ScheduledRestartReceiver.restartSuppressed to true. Setting the error or completion listener
 * sets it back to false.
 */
package com.zallaren.surevideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.surevideo.customvideo.CustomVideoView;

import app.settings.Logger2;

import app.media.SureVideoSettings;

import app.mediaview.VideoPlayerFragment2;

public class SureVideoView extends CustomVideoView {

    private int videoWidth;
    private int videoHeight = 0;

    /**
     * Static, so a position saved by one view is what any other instance resumes from.
     */
    public static int lastPosition = 0;
    
    public SureVideoView(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    }

    public SureVideoView(final Context context, AttributeSet attrs){
    	super(context, attrs);
    }
        
    public int getLastPosition() {
    	return lastPosition;
    }
    
    public int getvHeight() {
		return videoHeight;
	}

	public int getvWidth() {
		return videoWidth;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the surface buffer the same size as the laid-out view, rather than a fixed size.
		getHolder().setSizeFromLayout();
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    	// Setting an error listener clears restartSuppressed; setOnPreparedListener and
    	// setOnCompletionListener below also change it, so the order these are called in decides
    	// the final value.
    	ScheduledRestartReceiver.restartSuppressed = false;

		super.setOnErrorListener(l);
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		ScheduledRestartReceiver.restartSuppressed = true;
		super.setOnPreparedListener(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Defaults taken from the measure specs. videoWidth and videoHeight are 0 until the
		// setters are called, and case 2 always uses these values.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);

		
		// 0 uses the video's own size, 1 defers to CustomVideoView's measuring, and 2 fills the
		// space the parent allows.
		int scaleType = SureVideoSettings.getInstance().getFitToScreenInt();


		switch (scaleType) {

		// For example, with setvWidth(1280) and setvHeight(720) the view measures 1280x720
		// whatever the parent offers. If either size is still 0 it falls back to the spec
		// defaults.
		case 0:

			// if no constrains - use video size
			if (videoWidth > 0 && videoHeight > 0) {
				width = videoWidth;
				height = videoHeight;
				setMeasuredDimension(width, height);
				return;
			}

			setMeasuredDimension(width, height);

			break;

		case 1:
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;

		case 2:
			setMeasuredDimension(width, height);
			break;
		}

	}

	@Override
	public void start() {	
		Logger2.logInfo("start()");
		// Only a video on screen plays: the player's resume also starts this view while it is hidden behind an image.
		if (getVisibility() == VISIBLE) ScheduledRestartReceiver.restartSuppressed = true;
		super.start();
		Logger2.logInfo("started Playing");

		// Seeks only after a stream request or a pending skip that did not come from the overlay.
		// Both flags are then cleared, so the seek happens once per pause or stream request.
		if(VideoPlayerFragment2.streamFlag || ( VideoPlayerFragment2.pendingSkip && !VideoPlayerFragment2.fromOverlay)){
			Logger2.logInfo("inside if check to see if key has been pressed");
			// With the screen saver set, playback restarts from the beginning instead of the saved
			// position.
			if(SureVideoSettings.getInstance().isScreenSaverSet()){
				seekTo(0);
			} else {
			seekTo(lastPosition);
			}
			Logger2.logInfo("lastPosition inside if check" + lastPosition);
			VideoPlayerFragment2.pendingSkip = false;
			VideoPlayerFragment2.streamFlag=false;
			Logger2.logInfo("making keyPressed false" + VideoPlayerFragment2.streamFlag);
		}
	
	}											
	
    @Override
    public void stopPlayback() {
		super.stopPlayback();
		lastPosition = 0;
		Logger2.logInfo("stopPlayback");
	}

	 @Override
	 public void pause() {
			Logger2.logInfo("pausing the video");
	        super.pause();
	        // Marks a resume as pending, so the next start() seeks back to lastPosition unless the
	        // overlay flag is set.
	        VideoPlayerFragment2.pendingSkip = true;
	        int position = getCurrentPosition();
	        // A position of 0 leaves the earlier saved position in place rather than overwriting
	        // it.
	        if (position > 0) {
	        	lastPosition = position;
	        }
	        Logger2.logInfo("lastPosition="+lastPosition);
	    }
	 
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	    	ScheduledRestartReceiver.restartSuppressed = false;

			super.setOnCompletionListener(l);
	}
	public void setvHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setvWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
}
