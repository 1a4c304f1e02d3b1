/*
 * Full-screen album grid activity that also works as a hidden gate to a password prompt. onCreate
 * builds the grid, picks a background for the current orientation and starts AlbumLoadTask.
 * handleMessage, registered on the shared static screenHelper, turns incoming album lists and
 * background bitmaps into a new adapter or grid background through setItems and setGridBackground.
 * Grid touches and Back presses are counted by the same timing rule, and a long enough burst shows
 * managed dialog 10, whose first creation also arms a 15 second timeout. onResume can redirect to
 * SureVideoScreen when the launch check fails, and onDestroy detaches the static listener and text
 * view.
 */
package com.zallaren.surevideo.albumview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallaren.common.tool.DeviceUtils;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.MessageHandler;
import com.zallaren.common.tool.MessageListener;
import com.zallaren.common.tool.StringUtils;
import com.zallaren.surevideo.AppSettings;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoScreen;
import com.zallaren.surevideo.VideoPlayerActivity;
import com.zallaren.surevideo.common.AppHelper;
import com.zallaren.surevideo.common.DisplayUtils;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.watchdogutil.WatchdogState;

import java.util.ArrayList;

public class AlbumGridViewActivity extends Activity implements View.OnTouchListener,MessageListener{
	
	RelativeLayout rootLayout ;
	GridView gridView ;
	AlbumAdapter albumAdapter ;
	AlbumGridViewActivity self = null;
	VideoPlayerActivity videoPlayer = new VideoPlayerActivity();
	ArrayList items= new ArrayList();
	private long tapCount=0;
	/**
	 * Time of the previous touch or Back press, updated on every counted event even when the burst
	 * window rejects it.
	 */
	private long lastTapTime=System.currentTimeMillis();
	/**
	 * Start of the tap window: a tap counts only while now minus this is below tapWindowSeconds()
	 * * 1000, or at any time when that setting is 0 or less.
	 */
	public static long lastBurstTime=0;
	/**
	 * Static, so the one handler outlives any instance; onCreate attaches this activity as its
	 * listener and onDestroy detaches it.
	 */
	public static MessageHandler screenHelper = new MessageHandler();
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	
	/**
	 * Chooses the grid background: the sand clock image while loading, otherwise the given bitmap,
	 * falling back to the surevideo drawable when that is null. The fallback cast assumes the
	 * resource is a BitmapDrawable; any exception, including a failed cast, is only logged and
	 * leaves the old background in place.
	 */
	private void setGridBackground( Bitmap decodedBitmap , boolean loading) {
		try{			
			BitmapDrawable bitmap = null;
			if(loading){
				bitmap =  (BitmapDrawable)  new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),
						R.drawable.sand_clock));
				
			}else{
				if(decodedBitmap!=null)	{
					bitmap =  (BitmapDrawable)  new BitmapDrawable(getResources(), decodedBitmap);
				}	
			}
			
			if(bitmap==null){
					bitmap = (BitmapDrawable) getResources().getDrawable( R.drawable.surevideo);
			}

			//Only for grid set gravity
			bitmap.setGravity(Gravity.CENTER);
			applyBackground(gridView, bitmap);
		}catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * View.setBackground exists only from API 16, so older devices go through the deprecated
	 * setBackgroundDrawable; a null view or drawable makes the call do nothing.
	 */
	@SuppressWarnings("deprecation")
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
	 * Sizes columns and spacing from AppHelper for this screen and routes item clicks to
	 * ItemClickListener; a null grid is ignored.
	 */
	private void configureGrid(GridView musicGrid) {
		
		if(musicGrid != null) {
			
			int padding = AppHelper.gridSpacing(this);
			musicGrid.setColumnWidth(AppHelper.gridColumnWidth(this));
			musicGrid.setVerticalSpacing(padding);
			musicGrid.setHorizontalSpacing(padding);
			musicGrid.setOnItemClickListener(itemClickListener);			 
		}
		
	}
		
	/**
	 * Each helper repeats the SDK check, so calling it on the wrong API level does nothing.
	 */
	@SuppressWarnings("deprecation")
	private static void setBackgroundLegacy(View view, Drawable drawable) {
		
		if(view != null && drawable != null && Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		}
	}
	
	@TargetApi(16)
	private static void setBackgroundModern(View view, Drawable drawable) {
		
		if(view != null && drawable != null && Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		}
	}
	  
	/**
	 * Shows the trial banner and its image when DisplayUtils.isTrial() is true and hides both
	 * otherwise. bringToFront moves the banner to the top of its parent so the grid does not cover
	 * it, and any exception is only logged.
	 */
	private final void updateTrialBanner() {		
	 	Logger.enter();
		try {
			 		FrameLayout warning = (FrameLayout )findViewById (R.id.trialFrameLayout);
			 		ImageView warningimageView = (ImageView) findViewById(R.id.trialimageView);
					warning.bringToFront();
					
						if(DisplayUtils.isTrial()){
							AppSettings.setTrialState(5);
							if(warning!=null){
								warning.setVisibility(View.VISIBLE);
								warningimageView.setVisibility(View.VISIBLE);
								((FrameLayout)findViewById (R.id.trialFrameLayout)).setBackgroundDrawable(null);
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
	
	/**
	 * Builds dialog 28. When no passcode is stored, a six-character one is generated and saved
	 * first, so the field shows the stored code, newly created if it was blank. OK goes to
	 * ForgotOkListener with the view and field, and Cancel to PasscodeCancelListener.
	 */
	private final AlertDialog createForgotPasswordDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View oldPasscodeView = inflater.inflate(R.layout.forgot_password, null);
		final EditText passcode = (EditText) oldPasscodeView.findViewById(R.id.passcode);
		
		if(StringUtils.isBlank(AppSettings.instance.passcode())){
			String passCode = AppHelper.generatePasscode(6);
			AppSettings.instance.setPasscode(passCode);
		}
		
		String passCode=AppSettings.instance.passcode();
		
		passcode.setText(passCode);
		String passCode1 = passCode.substring(0,3);
		String passCode2 = passCode.substring(3,6);

		return new AlertDialog.Builder(this)
				.setTitle("Forgot Password ?")
				.setView(oldPasscodeView)
				.setPositiveButton(R.string.alert_dialog_ok,new ForgotOkListener(this, oldPasscodeView, passcode))	
				.setNegativeButton(R.string.alert_dialog_cancel,
						new PasscodeCancelListener(this)).create();

	}
	
	/** 
	 * Method that shows the Password Protection Dialog Box.
	 **/
	private void showPasswordDialog() {
		// Runs AppHelper's pre-prompt hook, then shows managed dialog 10, which onCreateDialog
		// builds on first use.
		AppHelper.beforePasswordPrompt();
		showDialog(10);
	}
	
	/** 
	 * Method that handles counting the taps for password dialog.
	 **/
	private void countTap() {
		// To start with password input form
		long currentTimeStamp = System.currentTimeMillis();
		// Counts a Back press like a grid tap. Inside the window, or with the window disabled, a
		// press within 666 ms of the last one extends the burst and any later press restarts it at
		// 1. Example with requiredTapCount() of 5: presses at 0, 400, 800, 1200 and 1600 ms reach
		// 5 and open the dialog, while a 700 ms gap would restart the count at 1.
		if ( (currentTimeStamp - lastBurstTime) < AppSettings.tapWindowSeconds() * 1000 || AppSettings.tapWindowSeconds() <= 0) {
			// check for cross tab period
			if ((currentTimeStamp - lastTapTime) < 666) {
				tapCount++;
			} else {
				tapCount = 1;
			}
		}

		// Updated even when the window check fails, so the 666 ms gap is always measured from the
		// latest press.
		lastTapTime = currentTimeStamp;
		if (tapCount >= AppSettings.requiredTapCount()) {
			showPasswordDialog();
		}
	}
	
	/**
	 * Picks the portrait or landscape path for the current orientation. An empty path gives the
	 * default image; a URL shows the loading image and starts ImageLoadThread; a local file is
	 * decoded scaled to the stored display width and height. A path that matches none of these
	 * leaves the background as it was.
	 */
	private void reloadBackground() {
		try {
			
			String imageFile = null;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				imageFile = AppSettings.portraitBackgroundPath();
			} else {
				imageFile = AppSettings.landscapeBackgroundPath();
			}
			
			getCacheDir();
			if(StringUtils.isEmpty(imageFile)) {
				setGridBackground(null, false);
			} else if(StringUtils.isUrl(imageFile)) {
				// Url is not empty 
				setGridBackground(null, true);
				new ImageLoadThread(this, imageFile).start();
			} else if(StringUtils.isLocalFile(imageFile)) {
				setGridBackground(StringUtils.decodeBitmap(imageFile, AppSettings.displayWidth, AppSettings.displayHeight,this, null), false);
			}
		}
		catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Hands control to SureVideoScreen, reusing an existing instance through REORDER_TO_FRONT and
	 * SINGLE_TOP and keeping it out of recents. finish runs in finally, so this activity closes
	 * even if startActivity throws.
	 */
	public void startSureVideoScreen() {
		Logger.enter();
		try {
			 startActivity(new Intent(AlbumGridViewActivity.this, SureVideoScreen.class).addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
			   		.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT )
			   		.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP )
		            .addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
		}catch(Exception e) {
			Logger.error(e);
		}finally {
			finish();
		}
		Logger.exit();
	}

	
	/**
	 * Code 54 carries a background Bitmap, and any other object there gives the default image; 55
	 * closes the activity; every other code with a non-null obj treats it as the album list. A
	 * non-list obj fails the cast and is logged by the catch.
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case 54 : {
					if(msg.obj!=null && msg.obj instanceof Bitmap){
						 setGridBackground((Bitmap) msg.obj, false);
					}
					else{
						 setGridBackground( null, false);
					}
					break;
				}
				case 55: {
					closeActivity();
					break;
				}
				default :{
					if(msg.obj!=null){
						setItems((ArrayList) msg.obj);
					}
					break;
				}
			}
		} catch (Exception e) {
		    Logger.error(e);
		}
	}
	
	/**
	 * Rebinds the grid to a fresh AlbumAdapter over the given list and does nothing before
	 * onCreate has looked up gridView. The old adapter is detached before the new one is bound.
	 */
	public void setItems(ArrayList items) {
		
		if(gridView!=null) {
			
			albumAdapter = new AlbumAdapter(this,R.layout.grid_row_items,items);
			
			gridView.setAdapter(null);
			gridView.setAdapter(albumAdapter);
		}
	}
	
	/**
	 * Goes through the overridden finish, so the StringUtils hook still runs.
	 */
	public void closeActivity() {
		
		finish();
	}
	
	/**
	 * Static so other code can reach the password dialog's text view; createPasscodeDialog sets it
	 * and onDestroy clears it so it does not keep a destroyed activity's view.
	 */
	public static TextView passwordTextView = null;
	
	/**
	 * Method that creates a Password Protection Dialog Box.
	 * 
	 * @return The Dialog.
	 **/
	public final AlertDialog createPasscodeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View passwordView = inflater.inflate(R.layout.password, null);
		ImageView lock = (ImageView) passwordView.findViewById(R.id.image_lock);
		passwordTextView = (TextView) passwordView
				.findViewById(R.id.password_view_default_text);

		lock.setOnTouchListener(new PasswordTouchListener(this));

		// OK passes the inflated view to PasswordOkListener; Cancel has no listener and only
		// dismisses the dialog.
		return new AlertDialog.Builder(this)
				.setView(passwordView)
				.setPositiveButton("OK", new PasswordOkListener(this, passwordView)).setNegativeButton("Cancel", null)		
				.create();
	}
	
	/**
	 * closeActivity and startSureVideoScreen both end here, so StringUtils.onActivityFinish runs
	 * before the activity finishes.
	 */
	@Override
	public void finish() {
		StringUtils.onActivityFinish(this);
		super.finish();
	}
	
	/**
	 * The handler and the text view are static, so both are cleared to stop them referring to this
	 * activity after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		screenHelper.setListener(null);
		passwordTextView = null;
		super.onDestroy();
	}
	
	/**
	 * The background path depends on orientation, so it is reloaded when the activity handles a
	 * configuration change itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		reloadBackground();
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        
        //Full screen if user select in Options
        StringUtils.enterFullScreen(this, true, AppSettings.instance.isFullScreen() || AppSettings.isSingleVideoMode() ||AppSettings.preventStatusBar(), false);

        setContentView(R.layout.album_grid_view);
        	      
        // The listener is registered and gridView is looked up before the album load starts at the
        // end, because setItems ignores lists while gridView is null.
        screenHelper.setListener(this);       
             
		rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
		gridView = (GridView)findViewById(R.id.gridview);   
		
		updateTrialBanner();
		MainActivity.resetState();
		
		//Background set
		reloadBackground();
		// Grid touches feed the tap counter; onTouch returns false, so item clicks still reach the
		// listener set in configureGrid.
		gridView.setOnTouchListener(this);
		//Just configure grid view
		configureGrid(gridView);
		new AlbumLoadTask(this).execute();
	}
	
	/**
	 * Builds managed dialogs: 10 password prompt, 28 forgot password, 29 reset confirmation. The
	 * activity creates each id once and reuses it, so the setup below runs only on first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		AlertDialog alertDialog;
		switch (id) {
			case 10:
				alertDialog = createPasscodeDialog();
				dialog = alertDialog;
				// Ensures that Android OS shows the Soft Keyboard, at first display
				// of the dialog
				alertDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				// Set this dialog to close in case the user clicks outside of the dialog
				// window
				alertDialog.setCanceledOnTouchOutside(true);
				// Turn ON the time out timer
				Handler timeOutHandler = new PasscodeTimeoutHandler(this, alertDialog);
				 alertDialog.setOnDismissListener(new PasscodeDismissListener(this));
				 alertDialog.setOnShowListener(new PasscodeShowListener(this, alertDialog,timeOutHandler));
				
				// Clearing message 13 before queuing it keeps a single pending timeout, due 15000
				// ms after creation; the same handler is also passed to the show listener.
				timeOutHandler.removeMessages(13);
				timeOutHandler.sendEmptyMessageDelayed(13, 15000);//15 seconds
				// Makes the prompt non-cancelable, so Back does not dismiss it.
				alertDialog.setCancelable(false);
				break;
				
			case 28://forgot password - 28
				alertDialog = createForgotPasswordDialog();
				dialog = alertDialog;
				alertDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				alertDialog.setCanceledOnTouchOutside(false);
				ForgotTimeoutHandler fpTimeoutHandler = new ForgotTimeoutHandler(this, alertDialog);
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				// setOnShowListener exists only from API 8, so older devices skip both listeners.
				if(Build.VERSION.SDK_INT > 7) {
					alertDialog.setOnDismissListener(new ForgotDismissListener(this));
					alertDialog.setOnShowListener(new ForgotShowListener(this, alertDialog,fpTimeoutHandler));
				}
				break;
				
			case 29: //reset password dialog	 
				// Dialog 29 has only an OK button, handled by ResetPasswordListener.
				dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.resetPassword)
							.setPositiveButton("OK", new ResetPasswordListener(this))
							.create();
				break;
			default:
				// Unknown ids fall back to the framework default.
				dialog = super.onCreateDialog(id);
				break;
		}			
		
		return dialog;
	}
	 
	
 
	/**
	 * Back presses are counted as taps; super.onKeyDown is not called for any key, and false is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				countTap();
				return false;

			default:
				break;
		}

		return false;
	}

	
	/**
	 * Redirects to SureVideoScreen when the launch check is enabled and AppHelper refuses the
	 * launch. Otherwise it applies the orientation setting: 0 full sensor, 1 sensor portrait, 2
	 * sensor landscape, and any other value keeps the current request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		AppHelper.onScreenResume();
		if (AppSettings.isLaunchCheckEnabled() && (!AppHelper.isLaunchAllowed(this))) {
        	startSureVideoScreen();
        } else {
    		switch (AppSettings.orientationMode()) {
    		case 0:
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    			break;
    		case 1:
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    			break;
    		case 2:
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    			break;
    		}
        }
	}
	
	/**
	 * Counts ACTION_DOWN events, or a null event, with the same window and 666 ms rule as
	 * countTap. Focus is requested first, and false is returned so the grid still scrolls and
	 * handles item clicks.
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
										
				showPasswordDialog();
			}
		
		}
		
	    return false;
	}
		
	/**
	 * On regaining focus the status bar is blocked again if the setting asks for it and it is not
	 * already blocked. A pending watchdog refresh is cleared before it is applied, so each request
	 * runs once, and losing focus is passed to AppHelper.handleFocusLoss.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus && AppSettings.preventStatusBar() && !AppHelper.isStatusBarBlocked(this)) {
			AppHelper.blockStatusBar(this);
		}
		
		if(WatchdogState.needsRefresh) {
			
			WatchdogState.needsRefresh = false;
			
			DeviceUtils.updateState(false);
			DeviceUtils.applyState();
			
		}

		if(!hasFocus) {
			
			AppHelper.handleFocusLoss(this);
			
			
		}	
	}
}
