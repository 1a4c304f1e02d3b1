/*
 * Fragment version of the album grid, which does its setup only in album view outside single-video
 * mode, suspension and custom view. onCreateView checks which background files exist, sets the
 * trial banner and background, configures the grid and starts AlbumLoadTask on the thread pool.
 * handleMessage, registered on the static screenHelper, receives album lists and background
 * bitmaps. A local background file, when present, overrides the orientation paths and is stretched
 * to fill. A burst of taps posts message 56 to MainActivity's handler instead of opening a dialog
 * here.
 */
package com.zallaren.surevideo.fragmentview;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.MessageHandler;
import com.zallaren.common.tool.MessageListener;
import com.zallaren.common.tool.StringUtils;
import com.zallaren.surevideo.AppSettings;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.albumview.AlbumAdapter;
import com.zallaren.surevideo.albumview.AlbumLoadTask;
import com.zallaren.surevideo.common.AppHelper;
import com.zallaren.surevideo.common.DisplayUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumViewFragment extends Fragment implements View.OnTouchListener,MessageListener{
    
	RelativeLayout rootLayout;
    GridView gridView;
    AlbumAdapter albumAdapter;
    AlbumViewFragment self = null;
    ArrayList items = new ArrayList();
    private long tapCount=0;
    private long lastTapTime=System.currentTimeMillis();
    /**
     * Static tap window start: taps count only within tapWindowSeconds() of it, or at any time
     * when that setting is 0 or less.
     */
    public static long lastBurstTime=0;
    /**
     * Set by checkImageFiles from whether the files at DisplayUtils' local and secondary paths
     * exist; hasLocalImage picks both the background path and its gravity.
     */
    public static boolean hasLocalImage=false, hasSecondaryImage=false;
    
    public static MessageHandler screenHelper = new MessageHandler();
    public TextView textView = null;
    
    /**
     * Exposes the shared handler so other code can post album lists or bitmaps to the fragment
     * registered in onCreateView.
     */
    public static Handler getScreenHandler() {
    	return screenHelper;
    }
    
    AdapterView.OnItemClickListener itemClickListener = new FragmentItemClickListener(this);
    
    /**
     * Same choice as the activity: loading image, given bitmap, or the surevideo fallback from the
     * host activity's resources. A local background image is stretched with FILL and anything else
     * is centred; exceptions such as a detached activity are only logged.
     */
    private void setGridBackground( Bitmap decodedBitmap , boolean loading) {
    
    	try {
    		
    		BitmapDrawable bitmap = null;
    		if(loading) {
    			bitmap =  (BitmapDrawable)  new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),
						R.drawable.sand_clock));
    			
    		}else {
    			
    			if(decodedBitmap!=null)	{
    				bitmap =  (BitmapDrawable)  new BitmapDrawable(getResources(),decodedBitmap);
    			}	
    		}
    		
    		if(bitmap==null)
    		{
    			bitmap = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.surevideo);
    		}
    		
    		if(hasLocalImage)
    		{
    			bitmap.setGravity(Gravity.FILL);
    		}
    		else
    		{
    			bitmap.setGravity(Gravity.CENTER);
    		}
    		
    		applyBackground(gridView, bitmap);
    		
    	} 
    	catch (Exception e) {
    		
    		Logger.error(e);
    	}    	
    }
    
    /**
     * Works on the freshly inflated root view, because getView() does not return it until
     * onCreateView has returned.
     */
    private final void updateTrialBanner(View rootView) {
		 	Logger.enter();
			try {
				FrameLayout warning = (FrameLayout )rootView.findViewById (R.id.trialFrameLayout);
				ImageView warningimageView = (ImageView) rootView.findViewById(R.id.trialimageView);
					warning.bringToFront();
					
						if (DisplayUtils.isTrial()) {
							if (warning != null) {
								warning.setVisibility(View.VISIBLE);
								warningimageView.setVisibility(View.VISIBLE);
								((FrameLayout) rootView.findViewById(R.id.trialFrameLayout))
										.setBackgroundDrawable(null);
							}
						} else {
							if (warning != null) {
								warning.setVisibility(View.GONE);
								warningimageView.setVisibility(View.GONE);
							}
						}

			} catch (Exception e) {
				Logger.error(e);
			}
			Logger.exit();
	}
    

	/**
	 * Uses View.setBackground from API 16 and setBackgroundDrawable before it; a null view or
	 * drawable does nothing.
	 */
	public static void applyBackground(View view, Drawable drawable) {
		
		if (view != null && drawable != null) {
			
			if(Build.VERSION.SDK_INT < 16) { 
				setBackgroundLegacy(view,drawable);
			}
			else {
				setBackgroundModern(view,drawable);
			}
		}
	}    
    
	/**
	 * Sizes the grid from the host activity and routes item clicks to FragmentItemClickListener.
	 */
	private void configureGrid(GridView musicGrid) {
		
		if(musicGrid != null) {
			
			int padding = AppHelper.gridSpacing(getActivity());
			musicGrid.setColumnWidth(AppHelper.gridColumnWidth(getActivity()));
			musicGrid.setVerticalSpacing(padding);
			musicGrid.setHorizontalSpacing(padding);
			musicGrid.setOnItemClickListener(itemClickListener);		
					 
		}
		
	}
	/**
	 * Banner refresh for onResume, reading views through getView(), which works only after
	 * onCreateView has returned.
	 */
	private final void updateTrialBannerFromView() {		
	 	Logger.enter();
		try {
			FrameLayout warning = (FrameLayout )getView().findViewById (R.id.trialFrameLayout);
			ImageView warningimageView = (ImageView) getView().findViewById(R.id.trialimageView);
				warning.bringToFront();
				
					if (DisplayUtils.isTrial()) {
						if (warning != null) {
							warning.setVisibility(View.VISIBLE);
							warningimageView.setVisibility(View.VISIBLE);						
							warning.setBackgroundDrawable(null);
						}
					} else {
						if (warning != null) {
							warning.setVisibility(View.GONE);
							warningimageView.setVisibility(View.GONE);
						}
					}

		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.exit();
}
    
	@SuppressWarnings("deprecation")
	private static void setBackgroundLegacy(View view, Drawable drawable) {
		
		if(view != null && drawable != null && Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		}
	}
    
    
	/**
	 * The background is reloaded because its path can depend on orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reloadBackground();
	}
	
	/**
	 * A local background file wins over the orientation paths. Otherwise the choice follows the
	 * activity: an empty path gives the default, a URL shows the loading image while
	 * FragmentImageLoadThread fetches it, and a local path is decoded to the display size with the
	 * app context. Other strings leave the background unchanged.
	 */
	private void reloadBackground() {
		try {
			String imageFile = null;
			if(hasLocalImage){
				imageFile = DisplayUtils.localBackgroundPath;
			}
			else{
				if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					imageFile = AppSettings.portraitBackgroundPath();
				} else {
					imageFile=AppSettings.landscapeBackgroundPath();
				}
			}
			
			getActivity().getCacheDir();
			if(StringUtils.isEmpty(imageFile)) {
				setGridBackground(null, false);
			} else if(StringUtils.isUrl(imageFile)) {
				// Url is not empty 
				setGridBackground(null, true);
				new FragmentImageLoadThread(this, imageFile).start();
			} else if(StringUtils.isLocalFile(imageFile)) {
				setGridBackground(StringUtils.decodeBitmap(imageFile, AppSettings.displayWidth, AppSettings.displayHeight,AppSettings.instance.appContext, null), false);
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}

    
	@TargetApi(16)
	private static void setBackgroundModern(View view, Drawable drawable) {
		
		if(view != null && drawable != null && Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		}
	}
    
    /**
     * Inflating, listener registration and the touch hook happen in every mode, so taps are
     * counted even when the grid is not set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	
        View rootView = inflater.inflate(R.layout.album_view_fragment, container, false);        
 
        screenHelper.setListener(this);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rootLayout);
        gridView = (GridView)rootView.findViewById(R.id.gridview);
        gridView.setOnTouchListener(this);
        
        //Configure grid
        if(AppSettings.isAlbumView() && !AppSettings.isSingleVideoMode() && !MainActivity.suspended && !AppSettings.isCustomView()) {
        	checkImageFiles();
            updateTrialBanner(rootView);
            
        	//Background set
            reloadBackground();
        	configureGrid(gridView);
        }
	  
        if(AppSettings.isAlbumView() && !AppSettings.isSingleVideoMode() && !MainActivity.suspended && !AppSettings.isCustomView()) {
			        	
            // executeOnExecutor with the thread pool runs this load in parallel with other
            // AsyncTasks instead of queuing on the default serial executor.
            new AlbumLoadTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }        
        
        return rootView;        
    }

    private void checkImageFiles(){
    	if(new File(DisplayUtils.localBackgroundPath).exists()){
    		hasLocalImage = true;
    	}else{
    		hasLocalImage = false;
    	}
    	
    	if(new File(DisplayUtils.secondaryImagePath).exists()){
    		hasSecondaryImage = true;
    	}else{
    		hasSecondaryImage = false;
    	}
    }
	/**
	 * Ignores null lists and calls before the grid exists; the old adapter is detached before the
	 * new one is bound, and failures are logged.
	 */
	public void setItems(ArrayList items) {
		try {
			if(gridView!=null && items!=null) {
				
				albumAdapter = new AlbumAdapter( getActivity(), R.layout.grid_row_items,items);
				
				gridView.setAdapter(null);
				gridView.setAdapter(albumAdapter);
			}
			
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}
    /**
     * In album mode the banner and background are refreshed on each resume, after the view exists.
     */
    @Override
  	public void onResume() {
		super.onResume();
		if(AppSettings.isAlbumView() && !AppSettings.isCustomView()) {
			updateTrialBannerFromView();
			reloadBackground();
		}
	}
    @Override
	public void onStop() {
		super.onStop();    	
	}

	/**
	 * After a tap within 666 ms of the previous one the count grows, otherwise it restarts at 1.
	 * Reaching requiredTapCount() resets it to 0: with 3 required, taps at 0, 300 and 600 ms call
	 * refreshAlbum once, and a fourth quick tap starts a new burst at 1.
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
				refreshAlbum();										
			}
		
		}
		
	    return false;
	}


	/**
	 * Code 54 sets the background from a Bitmap, or the default image otherwise; any other code
	 * with an object is treated as the album list. There is no catch here, so a non-list object
	 * throws a ClassCastException out of handleMessage.
	 */
	@Override
	public void handleMessage(Message message) {
		
		switch (message.what) {
			case 54 : {
				if(message.obj!=null && message.obj instanceof Bitmap){
					 setGridBackground((Bitmap) message.obj, false);
				}
				else{
					 setGridBackground( null, false);
				}
				break;
			}
			default :{
				if(message.obj!=null){
					setItems((ArrayList) message.obj);
				}
				break;
			}
		}
	}
	
	/**
	 * Runs the pre-prompt hook and keeps MainActivity's password text view. Removing message 56
	 * before sending it leaves a single request queued on MainActivity's handler.
	 */
	private void refreshAlbum() {
        AppHelper.beforePasswordPrompt();
       	textView = MainActivity.instance.passwordTextView;//initialized TextView
        MainActivity.getHandler().removeMessages(56);
        MainActivity.getHandler().sendEmptyMessage(56);
    }
}
