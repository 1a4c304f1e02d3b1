/*
 * Fragment that shows a configured page in a WebView when in custom view mode and not suspended or
 * in single-video mode. onCreateView builds the JavaScript bridge and loads the page, or shows a
 * warning frame when no URL is set. Any message on the static screenHelper stops and blanks the
 * page. Tap bursts post message 56 to MainActivity, and a resume with pendingReload set posts
 * message 6.
 */
package com.zallaren.surevideo.fragmentview;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.MessageHandler;
import com.zallaren.common.tool.MessageListener;
import com.zallaren.common.tool.StringUtils;
import com.zallaren.surevideo.AppSettings;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.common.AppHelper;
import com.zallaren.surevideo.common.DisplayUtils;

public class CustomViewFragment extends Fragment implements View.OnTouchListener,MessageListener{
	
    public static MessageHandler screenHelper = new MessageHandler();
    /**
     * Checked and then cleared on every onResume, whatever the mode.
     */
    static public boolean pendingReload = false;

	public static Handler getScreenHandler() {
		return screenHelper;
	}
	
	WebView webView;
	FrameLayout warningFrame;
	SureVideoJavaScriptInterface jsInterface;
	String currentUrl;
	private long tapCount=0;
	private long lastTapTime=System.currentTimeMillis();
	/**
	 * Per instance here, unlike the album screens; taps count only within tapWindowSeconds() of
	 * it, or always when that setting is 0 or less.
	 */
	public long lastBurstTime=0;
	
	private void setupWebView() {
		
		webView.getSettings().setJavaScriptEnabled(true);		
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setClickable(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.addJavascriptInterface( jsInterface, "surevideo");
		if(!StringUtils.isEmpty(AppSettings.customPageUrl())) {

			warningFrame.setVisibility(View.GONE);
			if(AppSettings.customPageUrl().startsWith("/mnt") || AppSettings.customPageUrl().startsWith("/storage")) {
				currentUrl = "file://" + AppSettings.customPageUrl();
			}
			else {
				currentUrl = AppSettings.customPageUrl();
			}
			webView.loadUrl(currentUrl);
		}
		else {
			warningFrame.setVisibility(View.VISIBLE);
		}
		
		webView.setWebViewClient(new PageClient(this));
		webView.setWebChromeClient(new ChromeClient(this));
	}
	
	/**
	 * Shows the trial banner and image when DisplayUtils.isTrial() is true and hides them
	 * otherwise; it uses getView(), so it works only after onCreateView.
	 */
	private final void updateTrialBanner() {
		 	Logger.enter();
			try {
				FrameLayout warning = (FrameLayout )getView().findViewById (R.id.trialFrame);
				ImageView warningimageView = (ImageView) getView().findViewById(R.id.imageView);
				warning.bringToFront();
					
						if(DisplayUtils.isTrial()){
							if(warning!=null){
								warning.setVisibility(View.VISIBLE);
								warningimageView.setVisibility(View.VISIBLE);
								warning.setBackgroundDrawable(null);
							}								
						}else{
							if(warning!=null){
								warning.setVisibility(View.GONE);
								warningimageView.setVisibility(View.GONE);
							}
						}

				} catch (Exception e) {
					Logger.error(e);
				}
			Logger.exit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.custom_view, container, false);
		webView = (WebView) rootView.findViewById(R.id.custom_web_view);

		warningFrame = (FrameLayout) rootView.findViewById(R.id.warning_frame);
		webView.setOnTouchListener(this);
		
		screenHelper.setListener(this);
    	// Without this mode check the bridge is not created and the WebView stays empty.
    	if(AppSettings.isCustomView() && !MainActivity.suspended && !AppSettings.isSingleVideoMode()){
    		jsInterface = new SureVideoJavaScriptInterface();
    		setupWebView();
    	}    	
		return rootView;		
	}

	@Override
	public void onResume() {
		super.onResume();
		if(AppSettings.isCustomView()){
			updateTrialBanner();
		}		
		
		// Removing message 6 before sending it keeps a single reload request queued.
		if(pendingReload && AppSettings.isCustomView()) {
			
			MainActivity.getHandler().removeMessages(6);
			MainActivity.getHandler().sendEmptyMessage(6);
		}
		
		pendingReload = false;
	}

	/**
	 * Reaching requiredTapCount() resets the count to 0 and calls refreshMainScreen. Returns false
	 * so the WebView still handles the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v != null && !v.hasFocus()){
			v.requestFocus();
		}

		if(event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
			
			long currentTimeStamp = System.currentTimeMillis();
			if ((currentTimeStamp - lastBurstTime) < AppSettings.tapWindowSeconds() * 1000 || AppSettings.tapWindowSeconds() <= 0) {

				if ((currentTimeStamp - lastTapTime) < 666) {
					tapCount++;
				} else {
					tapCount = 1;
				}

			}

			lastTapTime = currentTimeStamp;
			if (tapCount >= AppSettings.requiredTapCount()) {					
				tapCount = 0;
				refreshMainScreen();										
			}
		
		}
		
	    return false;
	}
	
	/**
	 * Runs the pre-prompt hook and leaves one message 56 queued on MainActivity's handler.
	 */
	private void refreshMainScreen() {
        AppHelper.beforePasswordPrompt();
          
        MainActivity.getHandler().removeMessages(56);
        MainActivity.getHandler().sendEmptyMessage(56);
    }

	/**
	 * Ignores the message code: any message stops loading and replaces the page with about:blank,
	 * if the WebView exists.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		if(webView != null) {
			webView.stopLoading();
			webView.loadUrl("about:blank");
		}
	}
}
