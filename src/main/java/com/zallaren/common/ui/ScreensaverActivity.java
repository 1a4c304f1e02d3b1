/*
 * A full-screen screensaver activity that shows either a cached bitmap in an image view or, in a
 * web view, a web page, HTML file, image or video, chosen by the stored network name setting. In
 * onCreate it turns on the window flags, applies the intent's orientation and theme, and measures
 * the display before showContent picks what to display. Touches, clicks, back presses, and focus
 * loss to an activity outside a fixed name list all end in closeScreensaver, which unregisters the
 * activity and finishes it. A static relay hands numbered messages to handleMessage. For one of
 * these, handleMessage loads a bitmap on a worker thread and posts the result back to set the grid
 * background.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StyleIds;
import app.ids.ViewIds;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;
import app.settings.MessageHandler;
import app.settings.WeakHandler;

import org.apache.commons.lang3.StringUtils;

public class ScreensaverActivity extends Activity implements MessageHandler,OnTouchListener,OnClickListener
{
	/**
	 * Static relay that onCreate points at the current instance. The worker thread started in
	 * handleMessage posts its result here rather than touching views itself.
	 */
	public static WeakHandler messageRelay = new WeakHandler();

	LinearLayout gridLayout = null;
	FrameLayout fallbackLayout = null;
	/**
	 * Filled from the display size in onCreate before showContent runs, then passed to
	 * loadCachedBitmap as the target size. They stay 0 until then.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;

	public WebView webView = null;
	public ImageView imageView = null;
	
	/**
	 * Maps the intent's "orientation" extra, 0 to 6, onto a requested orientation; for example, 2
	 * requests portrait and 5 requests sensor landscape. A missing extra reads as -1, which falls
	 * to the default case and only logs a warning. Exceptions are logged rather than thrown, so
	 * onCreate continues either way.
	 */
	private void applyOrientation()
	{
		Logger2.logEnter();
		try
		{
			if(this.getIntent().getExtras() != null)
			{
				switch (this.getIntent().getExtras().getInt("orientation", -1)) 
				{
					case 0:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						break;
					case 1:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case 2:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case 3:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;			
					case 4:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					case 5:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						break;
					case 6:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						break;
					default: Logger2.logWarning("No orientaiton value found for Screensaver");
				}	
			}
			
		} 
		catch (Exception e) 
		{
			Logger2.logException(e);
		}
		Logger2.logExit();
	}

	/**
	 * Unregisters from AppHelper before finishing. Several handlers call this, and one gesture can
	 * reach it through more than one of them.
	 */
	private void closeScreensaver()
	{
		AppHelper.unregisterActivity(this);
		finish();
	}

	/**
	 * Derives the MIME type from the URL's extension; a URL ending in "photo.png" gives "png",
	 * which maps to "image/png". It returns null when there is no extension or MimeTypeMap knows
	 * no type for it.
	 */
	public static String getMimeType(final String url) 
	{
		String type = null;
		final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) 
		{
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}

	
	@Override
	public void onBackPressed()
	{
		// super finishes the activity, and closeScreensaver adds the AppHelper unregistration.
		super.onBackPressed();
		closeScreensaver();
	}

	@Override
	public void onClick(View v)
	{
		closeScreensaver();
	}

	/**
	 * Acts only when the settings store reports that the app is not installed. While loading, it
	 * shows the centered placeholder drawable; otherwise it wraps the given bitmap as the grid
	 * background.
	 */
	private void setGridBackground(Bitmap bitmap, boolean loading)
	{
		Logger2.logEnter();
		try
		{
			BitmapDrawable bd = null;

			if (!ImportExportSettings.settingsStore.isAppInstalled())
			{
				if (loading)
				{

					bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
							DrawableIds.placeholderImage));
					bd.setGravity(Gravity.CENTER);

				}
				else
				{
					if(bitmap == null)
					{
						Logger2.logInfo("Bitmap is null");
						fallbackLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						bd = new BitmapDrawable(getResources(),bitmap);
					}
				}
				gridLayout.setBackgroundDrawable(bd);		
			}
		}
		catch (Exception e)
		{
			Logger2.logInfo("Exception in setGridBackground method" + e.getMessage());
			Logger2.logException(e);
		}
		
		Logger2.logExit();
	}

	/**
	 * Returns early when there is no settings store. When the app is installed, it hides both
	 * views and makes the grid transparent. Otherwise it tries a cached bitmap sized to the
	 * screen: a non-null result selects the image view path, and null selects the web view path.
	 */
	private void showContent()
	{
		Logger2.logEnter();
		AppPreferences store = ImportExportSettings.settingsStore;
		if (store == null)
		{
			Logger2.logExit();
			return;
		}

		if (store.isAppInstalled())
		{
			gridLayout.setBackgroundColor(Color.TRANSPARENT);
			imageView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			Logger2.logExit();
			return;
		}

		
		String lsNetworkName = ImportExportSettings.settingsStore.getNetworkName();
		Bitmap bitmap = null;
		try
		{
			bitmap = AppHelper.loadCachedBitmap(lsNetworkName, screenWidth, screenHeight, this,"screensaverImage");
		}
		catch(Throwable t)
		{
			Logger2.logException(t);
		}
		
		// Image path: the network name is decoded directly as a file path, and the cached loader
		// is used again only if decoding throws.
		if(bitmap != null)
		{
			webView = (WebView) findViewById(ViewIds.webView);
			webView.setVisibility(View.GONE);
			imageView = (ImageView)findViewById(ViewIds.imageView);
			try
			{
				bitmap = BitmapFactory.decodeFile(lsNetworkName);
			}
			catch(Throwable t)
			{
				bitmap = AppHelper.loadCachedBitmap(lsNetworkName,screenWidth,screenHeight,this,"screensaverImage");
				Logger2.logException(t);
			}
			
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
			
		}
		else
		{
			// Web path: JavaScript and file access are enabled so that local HTML files and
			// scripted pages can run in the view.
			imageView = (ImageView) findViewById(ViewIds.imageView);
			imageView.setVisibility(View.GONE);
			webView = (WebView) findViewById(ViewIds.webView);
			webView.setVisibility(View.VISIBLE);
			gridLayout.setBackgroundColor(Color.WHITE);
			webView.getSettings().setJavaScriptEnabled( true );
			webView.getSettings().setAllowFileAccess(true);
			webView.setWebChromeClient(new WebChromeClient());
	
			webView.setWebViewClient(new WebViewClient(){
	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
		
			webView.getSettings().setJavaScriptEnabled( true );
			
			if (AppHelper.isHttpUrl(ImportExportSettings.settingsStore.getNetworkName()) || AppHelper.isHtmlFile(ImportExportSettings.settingsStore.getNetworkName()))
			{
				if (getMimeType(ImportExportSettings.settingsStore.getNetworkName()) != null && getMimeType(ImportExportSettings.settingsStore.getNetworkName()).contains("image")) 
				{
					String data = "<html><body><img src=\"" + ImportExportSettings.settingsStore.getNetworkName()
							+ "\" width=\"100%\" height=\"100%\"\"/></body></html>";
					webView.loadData(data, "text/html", null);
				} 
				else 
				{
					webView.loadUrl((AppHelper.isHtmlFile(ImportExportSettings.settingsStore.getNetworkName()) ? "file:///" + ImportExportSettings.settingsStore.getNetworkName() : ImportExportSettings.settingsStore
							.getNetworkName()) + "");
				}
				// Touching the page stops loading, blanks the view and closes the activity.
				// Returning false leaves the event unconsumed.
				webView.setOnTouchListener(new OnTouchListener() {
	
					public boolean onTouch(View v, MotionEvent event) {
						webView.stopLoading();
						webView.invalidate();
						webView.loadUrl("");
						closeScreensaver();
						return false;
					}
				});
			}
			else if (AppHelper.hasDocumentExtension(ImportExportSettings.settingsStore.getNetworkName(), this))
			{
				String uri ="file://" + lsNetworkName;
				
				String html = "<html><head></head><body><video controls autobuffer src= \""+uri+"\"></body></html>";
				
				webView.loadDataWithBaseURL("", html, "text/html", "utf-8","");
				
				webView.setOnTouchListener(new OnTouchListener()
				{
		
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						closeScreensaver();
						return false;
					}
				});
			}
		}

		Logger2.logExit();
	}

	/**
	 * Reads the top activity of the most recent task with getRunningTasks(1) and returns true if
	 * its class name contains any of five names, ignoring case. Any exception, such as an empty
	 * task list, is logged and yields false.
	 */
	public boolean isOwnActivityOnTop()
	{
		try
		{
			ActivityManager am = (ActivityManager) getSystemService("activity");
			List<RunningTaskInfo> taskList = am.getRunningTasks(1);
			RunningTaskInfo runningTaskInfo = (RunningTaskInfo) taskList.get(0);
			ComponentName topActivity = runningTaskInfo.topActivity;
			String currentActivityName = topActivity.getClassName();
			Logger2.logInfo("Top Activity : " + currentActivityName);
			
			return StringUtils.containsIgnoreCase(currentActivityName, "TrialMessage")
					|| StringUtils.containsIgnoreCase(currentActivityName, "BrightnessCheck")
					|| StringUtils.containsIgnoreCase(currentActivityName, "MainActivity")
					|| StringUtils.containsIgnoreCase(currentActivityName, "UnlockActivity")
					|| StringUtils.containsIgnoreCase(currentActivityName, "ScreensaverActivity");
			
		}
		catch (Exception e)
		{
			Logger2.logException(e);
		}
		return false;
	}

	/**
	 * Message 1000 with a Bitmap sets the background directly; otherwise it re-sends 1001 through
	 * the relay. Message 1001 shows the placeholder and loads a bitmap off the main thread, and
	 * its result comes back as 1002. Message 1002 sets the background from that result, passing
	 * null when there is none.
	 */
	@Override
	public void handleMessage(final Message msg)
	{
		switch (msg.what)
		{
		case 1000:
		{
			if (msg.obj == null || !(msg.obj instanceof Bitmap))
			{
				messageRelay.sendEmptyMessage(1001);
				return;
			}

			setGridBackground(((Bitmap) msg.obj), false);
			break;
		}
		case 1001:
		{
			setGridBackground(null, true);
			new Thread()
			{
				@Override
				public synchronized void run()
				{
					
					try {
						Message msg2 = new Message();
						msg2.what = 1002;

						try
						{
							msg2.obj = AppHelper.loadCachedBitmap(ImportExportSettings.settingsStore.getNetworkName(), screenWidth, screenHeight, ScreensaverActivity.this,null);
						}
						catch (Exception e)
						{
							msg2.obj = null;
							Logger2.logException(e);
						}
						finally
						{
							// Sent in finally so that 1002 follows every 1001, even when loading
							// throws, and the placeholder does not stay up.
							messageRelay.sendMessage(msg2);
						}
					} catch (Exception e) {
						Logger2.logException(e);
					}
				};
			}.start();

			break;
		}

		case 1002:
		{
			if(msg.obj == null || !(msg.obj instanceof Bitmap))
			{
				setGridBackground(null, false);
			}
			else
			{
				setGridBackground((Bitmap)msg.obj, false);			
			}
		
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered first so that messages sent during the rest of setup reach this instance.
		messageRelay.setListener(this);

		AppHelper.applyWindowFlags(this, true, true, false);
		// Dismisses the keyguard, turns the screen on and keeps it on, so the screensaver appears
		// over the lock screen and the display stays lit.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		applyOrientation();
		// The theme is set before setContentView so the layout inflates with it; kiosk mode
		// selects the dark theme.
		setTheme(ImportExportSettings.settingsStore.isKioskMode() ? StyleIds.themeDark : StyleIds.themeLight);
		setContentView(LayoutIds.screensaverLayout);
		gridLayout = (LinearLayout) findViewById(ViewIds.gridLayout);
		gridLayout.setOnTouchListener(this);
		

		imageView = (ImageView)findViewById(ViewIds.imageView);
		webView = (WebView)findViewById(ViewIds.webView);
				
		// The display is measured before showContent because the bitmap loads use these
		// dimensions.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		// Catching Throwable means a failure while choosing content leaves an empty screen instead
		// of crashing onCreate.
		try
		{
			showContent();			
		}
		catch(Throwable t)
		{
			Logger2.logException(t);
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		try 
		{
			// pauseTimers pauses JavaScript timers for every WebView in the process. The per-view
			// onPause is then invoked by reflection, and onResume mirrors both steps.
			if (null != webView) {
				webView.pauseTimers();
				WebView.class.getMethod("onPause").invoke(webView, (Object[]) null);
			}
		} 
		catch (Exception e) 
		{
			Logger2.logException(e);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		try 
		{
			if (null != webView)
			{			
				webView.resumeTimers();		
				WebView.class.getMethod("onResume").invoke(webView, (Object[]) null);
			}
			
		} 
		catch (Exception e) 
		{
			Logger2.logException(e);
		}
	}

	/**
	 * Listener for the grid layout: any touch closes the activity, and returning false leaves the
	 * event unconsumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		closeScreensaver();
		Logger2.logInfo("Closing ScreenSaver Activity");
		return false;
	}

	/**
	 * Catches touches that no view consumed, so touching anywhere on the screen closes the
	 * activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		closeScreensaver();
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Closes only when focus is lost to an activity outside the list in isOwnActivityOnTop. If
		// the top activity is listed, or is this screensaver itself, the screensaver stays open.
		if(!hasFocus && !isOwnActivityOnTop())
		{
			closeScreensaver();
		}
	}


}
