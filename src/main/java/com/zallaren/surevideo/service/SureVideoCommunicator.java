/*
 * Takes command broadcasts on the COMMUNICATOR action from other apps, decides whether to trust
 * the sender, and runs the command. onReceive answers the activation-status query and the MDM
 * handshake without any check. Other commands need one of three things: auto-start allowed, a
 * password whose SHA-512 hex matches the stored one, or a guid equal to the one saved during the
 * handshake. Replies are broadcasts to the caller's reply-to action, carrying its uuid, a result
 * (0 success, 1 failure) and usually a message. Activation, deactivation and settings import run
 * on new threads and reply from their callbacks.
 */
package com.zallaren.surevideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.surevideo.AnalyticsSettings;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoHomeScreen;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.ImportStatus;
import app.settings.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Random;
import java.util.UUID;

import app.permission.StoragePaths;

import app.media.AnalyticsEntry;
import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

/**
 * This broadcast receiver handles the commands received from other
 * applications and guides accordingly.
 */
public class SureVideoCommunicator extends BroadcastReceiver
{

	/*Variable defined for passing result*/
	private static final int SUCCESS = 0;
	
	/**
	 * Returns the message describing the result of a command.
	 * @param result the result code
	 * @return the result message against the result provided
	 */
	public static String getResultMessage(int result)
	{
		// Only codes 0 and 1 have text; any other code gives null, which is then sent as the
		// err_msg extra.
		switch (result)
		{
			case SUCCESS:
				return "Successful";
			case 1:
				return "Failed";
			default:
				return null;
		}
	}

	/**
	 * Asks the main screen to refresh
	 */
	static void refreshMainScreen()
	{
		sendRefreshMessage();
	}
	
	/**
	 * Activate SureVideo using the activation code received.
	 * 
	 * @param context the application context within which the
	 * 		activation takes place
	 * @param licenseKey the activation code
	 * @param uuid the uuid to differentiate requests
	 * @param reply_to the action of the broadcast sent
	 * 		with the result.
	 */
	private static void activateLicense(final Context context, final String licenseKey, final String uuid, final String reply_to)
	{
		// The activation call runs on a new thread so it does not block the receiver. This try
		// only covers creating and starting that thread.
		try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ActivationClient.activateDevice(licenseKey, 
							SureVideoSettings.getInstance().getActPrefIdType(), 
							SureVideoSettings.getInstance().getActivationName(),
							SureVideoSettings.getInstance().getDeviceName(), 
							SureVideoSettings.getInstance().getAppContext(), 
							SureVideoSettings.getInstance(), 
							new ActivationClient.ActivationCallback() {

								@Override
								public void onResponse(Dictionary d) {
									int _result = SUCCESS;
									// ResponseResult is read at index 0, defaults to "false" and
									// is compared case-insensitively, so "TRUE" also counts as
									// success.
									boolean result = AppHelper.getValueOrDefault(d, "ResponseResult", 0, String.valueOf(false)).equalsIgnoreCase("true");
									if (result) {
										String userName = AppHelper.getListItem(d, "ResponseName", 0);
										String encodedData = AppHelper.getListItem(d, "ResponseLicKey", 0);
										// The code, name and Wi-Fi MAC are stored only when
										// isPathValid returns false for the returned license data.
										// A true result is reported as failure, with the stored
										// license error logged.
										if(SureVideoSettings.getInstance().isPathValid(encodedData) == false)
										{
											SureVideoSettings.getInstance().setActivationCode(licenseKey);
											SureVideoSettings.getInstance().setActivationName(userName);
											AppHelper.refreshWifiMacForActivation();
											_result = SUCCESS;
											Logger2.logWarning("Activation Successful");
											refreshMainScreen();
										}
										else
										{
											_result = 1;
											Logger2.logWarning("Activation Failed: " + SureVideoSettings.getInstance().getLicenseError());
										}
									} else {
										String errorMsg = AppHelper.getListItem(d, "ResponseMessage", 0);
										String errorCode = AppHelper.getListItem(d, "ResponseErrorCode", 0);
										Logger2.logWarning("Activation Failed: " + errorCode + " : " + errorMsg);
										_result = 1;
									}
									
									// Without a reply-to action, the outcome is only logged.
									if (null == reply_to) {
										return;
									}
									
									Intent replyIntent = new Intent(reply_to);
									replyIntent.putExtra("uuid", uuid);
									replyIntent.putExtra("result", _result);
									replyIntent.putExtra("err_msg", getResultMessage(_result));
									context.sendBroadcast(replyIntent);
								}

								@Override
								public void onError(Exception e) {
									Logger2.logWarning("Activation Failed: " + e.getLocalizedMessage());
									if (null == reply_to) {
										return;
									}
									
									Intent replyIntent = new Intent(reply_to);
									replyIntent.putExtra("uuid", uuid);
									replyIntent.putExtra("result", 1);
									replyIntent.putExtra("err_msg", getResultMessage(1));
									context.sendBroadcast(replyIntent);
								}
							});
				
				}
			}).start();
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	private static boolean exportAnalytics (final Context context, final String path, final boolean overwrite, final boolean clearAfterExport) {
		try {
			String fPath = path;
			// A blank path falls back to the analytics directory for the current analytics
			// setting.
			if (AppHelper.isBlankString(fPath)) {
				fPath = StoragePaths.getAnalyticsDir(SureVideoSettings.getInstance().isEnableAnalytics());
			}
			// Nothing is written unless at least one analytics entry is counted.
			if (AnalyticsEntry.count(SureVideoService.getCommunicator()) > 0) {
				File f = new File(fPath);
				String fName = null ;
				try {
					// fName becomes the text after the last '/': for "/sdcard/a/report.csv" that
					// is "report.csv". A path with no '/' gives lastIndexOf -1, so fName is the
					// whole path.
					if(fPath.length() >= (fPath.lastIndexOf("/")+1) )
						fName = fPath.substring(fPath.lastIndexOf("/") + 1);
				}
				catch(java.lang.IndexOutOfBoundsException vIOOBE) {
					Logger2.logError(vIOOBE);
				}

				// A last segment containing a dot is treated as a file name, so only the parent
				// directory is created. "/sdcard/a/report.csv" gives "/sdcard/a/". A path with no
				// dot in its last segment is created as a directory.
				if (!(null == fName || fName.trim().length() == 0 || !fName.contains("."))) {
					f = new File(fPath.substring(0, fPath.lastIndexOf("/") + 1));
				}
				f.mkdirs();

				if (f.exists() && f.canWrite()) {
	                // The file name is the fixed prefix plus a timestamp made of day, month, year,
	                // an underscore, then hour, minute and second.
	                String datetime = new SimpleDateFormat("ddMMyyyy_hhmmss").format(Calendar.getInstance().getTime()); 
	                String fileName = "SureVideo_Analytics_" + datetime + ".csv";
									
					// The toast shows fPath and fileName joined with nothing between them.
					if (AnalyticsSettings.exportToFile(context, fPath, fileName, overwrite)) {
						Toast.makeText(context, context.getString(R.string.analytics_export_success) + fPath + fileName, Toast.LENGTH_LONG).show();
						return true;
					} else {
						Logger2.logInfo("export_analytics : Export Failed ");
					}
				} else {
					Logger2.logInfo("export_analytics : Path Is Not Supported ");
				}
			} else {
				Logger2.logInfo("export_analytics : Nothing To Export");
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
		// Every failure path and every caught exception ends here with false.
		return false;
	}
	
	
	/**
	 * Checks if SureVideo is set as the default HOME application
     * @param context calling context
     * @return isDefaultHomeScreen
     */
    public static final boolean isDefaultHomeScreen(final Context context) {
		// Resolves which activity handles the HOME intent with MATCH_DEFAULT_ONLY. When no default
		// is chosen, the system resolver comes back and is recognised by its ".ResolverActivity"
		// suffix.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		if (resolveInfo.activityInfo.name.equals(SureVideoHomeScreen.class.getName())) {
			return true;
		}
		
		Logger2.logInfo(resolveInfo.activityInfo.name.endsWith(".ResolverActivity") ? "No Default Home Screen is  set...." : resolveInfo.activityInfo.name + " is set as the default home screen");
		return false;
	}
    
    /**
     * Handles the command received from another application
     * for controlling SureVideo like Activating, De-activating,
     * exporting analytics etc.
     * 
     * @param context the application within which the command is
     * 		received.
     * @param bundle the extras received in intent
     * @param isDefaultHomeScreen true if surevideo is set as HOME
     */
	final private synchronized static void handleCommand(final Context context, final Bundle bundle,final boolean isDefaultHomeScreen)
	{
		try
		{
			// command, uuid and reply_to are read once, and the worker threads and callbacks below
			// capture them.
			String command  =  (String) bundle.get("command");
			String uuid = bundle.getString("uuid");
			String reply_to = bundle.getString("reply-to");
			
			if(AppHelper.isBlankString(command)) {
				return;
			}
			
			if(command.equals("activate")){
				final String licenseKey = bundle.getString("activation_code");
				// An empty key is ignored. activate goes on only while isReadOnly() is true, the
				// same state the status query reports as "0". force_activate skips this check.
				if(AppHelper.isEmptyString(licenseKey)) {
					return;
				} else if (!SureVideoSettings.getInstance().isReadOnly()) {
					return;
				} else {
					activateLicense(context, licenseKey, uuid, reply_to);
				}
			}else if(command.equals("deactivate")){
				// With no stored activation code there is nothing to deactivate, and no reply is
				// sent.
				final String activationCode = SureVideoSettings.getInstance().getActivationCode();
				if(AppHelper.isEmptyString(activationCode)){					
					return;
				}
				else{
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							
							ActivationClient.deactivateDevice(
									activationCode, 
									SureVideoSettings.getInstance().getAppContext(),
									SureVideoSettings.getInstance(), 
									new ActivationClient.ActivationCallback() {
										
										@Override
										public void onResponse(Dictionary d) {
											// Starts as failure, so a false response or an
											// exception while clearing still replies with 1.
											int _result = 1;
											try{
												boolean result = AppHelper.getValueOrDefault(d, "ResponseResult", 0,
														String.valueOf(false)).equalsIgnoreCase("true");
												if(result){
													// On success, the build version, activation code,
													// name and activated Wi-Fi MAC are cleared and sync
													// is stopped before the main screen is asked to
													// refresh.
													SureVideoSettings.getInstance().setBuildVersion("");
													SureVideoSettings.getInstance()
															.setActivationCode("");
													SureVideoSettings.getInstance().setActivationName("");
													SureVideoSettings.getInstance().stopSync();
													ImportExportSettings.settingsStore.setActivatedWifiMac("");
													_result = SUCCESS;
													refreshMainScreen();
												}else{
													AppHelper.getListItem(d, "ResponseMessage", 0);
													AppHelper.getListItem(d, "ResponseErrorCode", 0);
												}	
											
											}catch (Exception e) {
												Logger2.logError(e);
											}
											
											Intent replyIntent = new Intent(reply_to);
											replyIntent.putExtra("uuid", uuid);
											replyIntent.putExtra("result", _result);
											replyIntent.putExtra("err_msg", getResultMessage(_result));
											context.sendBroadcast(replyIntent);
											
										}
										
										@Override
										public void onError(Exception e) {
											Intent replyIntent = new Intent(reply_to);
											replyIntent.putExtra("uuid", uuid);
											replyIntent.putExtra("result", 1);
											replyIntent.putExtra("err_msg", getResultMessage(1));
											context.sendBroadcast(replyIntent);
											Logger2.logError(e);
										}
									});
						}
					});
					
					thread.start();				
					return;					
				}
			}else if(command.equals("force_activate")){
				final String licenseKey = bundle.getString("activation_code");
				if(AppHelper.isEmptyString(licenseKey)) {
					return;
				}	else{
					activateLicense(context, licenseKey, uuid, reply_to);
				}			
			}
			else if(command.equals("apply_settings"))
			{
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The XML is read on the worker thread from the captured bundle; an empty
						// value ends the command with no reply.
						String settingsXml  =  bundle.getString("setting_xml");
						if(AppHelper.isEmptyString(settingsXml)) {
							return;
						}
						
						SureVideoSettings app = SureVideoSettings.getInstance();
						ImportStatus importStatus = app.createEntry(settingsXml, true,false);
						
						// The import has already been applied at this point. A blank reply-to
						// skips both the reply and the refresh below.
						if (AppHelper.isBlankString(reply_to)) {
							return;
						}

						int result = (importStatus == ImportStatus.SUCCESS) ? 0 : 1;
						Intent intent = new Intent(reply_to);
						intent.putExtra("uuid", uuid);
						intent.putExtra("result", result);
						intent.putExtra("err_msg", ImportExportSettings.getResultMessage(context, importStatus));
						context.sendBroadcast(intent);	
						// Message 6 is the same one refreshMainScreen sends. It is posted only
						// after a successful import and only when mainHandler exists.
						if(result == SUCCESS &&  MainActivity.mainHandler!=null){
							
							MainActivity.mainHandler.removeMessages(6);
							MainActivity.mainHandler.sendEmptyMessage(6);
								
						}	
					}
				});

				thread.start();
			}
			else if(command.equals("export_analytics")) {
				String path	= bundle.getString("path");
				String overwrite = (String)bundle.get("overwrite");
				// overwrite defaults to true when the extra is absent, and clear_after_export
				// defaults to false. Any other text than "true" (in any case) parses as false. A
				// non-String extra fails the cast, and the exception is logged.
				boolean overwriteFlag = (null == overwrite) || Boolean.parseBoolean(overwrite);
				String clear_after_export = (String)bundle.get("clear_after_export");
				boolean clearAfterExportFlag = (null != clear_after_export) && Boolean.parseBoolean(clear_after_export);
				
				// export_analytics sends no reply broadcast, whatever the outcome.
				if(SureVideoSettings.getInstance().isEnableAnalytics()) {				
					exportAnalytics(context, path, overwriteFlag, clearAfterExportFlag);
				} else {
					Logger2.logInfo("export_analytics : Analytics Is Turned Off");
				}
			} 
			else if (command.equals("enable_analytics")){
				int result = 0;
				
				String key = bundle.getString("secret_key");
				// A blank secret key changes nothing and replies with result 1.
				if(!AppHelper.isBlankString(key)) {
					SureVideoSettings.getInstance().setEnableAnalytics(true);

					// Enable scheduled export to SureMDM, disable export to mail
					SureVideoSettings.getInstance().setEnableAnalyticsScheduleExp(true);
					SureVideoSettings.getInstance().setAnalyticsScheduleExpToSureMDM(true);
					SureVideoSettings.getInstance().setAnalyticsScheduleExpToMail(false);

					// Save Secret Key
					SureVideoSettings.getInstance().setAnalyticsSecretKey(key);

					// Schedule the export at a random time within 30 minutes of now
					Random rand = new Random();
					int importTime;
					Calendar c = Calendar.getInstance();
					// The offset is rand.nextInt(60) - 30, so -30 to +29 minutes. At 14:50 with
					// +15 the time becomes 15:05 and importTime = 15*100 + 5 = 1505. Past midnight
					// the hour wraps: 23:50 + 15 gives 5.
					c.add(Calendar.MINUTE, rand.nextInt(60)-30);
					importTime = c.get(Calendar.HOUR_OF_DAY) * 100;
					importTime +=  c.get(Calendar.MINUTE);

					SureVideoSettings.getInstance().setAnalyticsScheduleExportAt(importTime);

					// Checked at once, so an export that is already due is not left waiting for a
					// later check.
					PlaybackHelper.sendAnalyticsIfDue(SureVideoSettings.getInstance().getAppContext());
				} else {
					result = 1;
				}
				
				Intent intent = new Intent(reply_to);
				intent.putExtra("uuid", uuid);
				intent.putExtra("result", result);
				context.sendBroadcast(intent);
			} 
			else if (command.equals("disable_analytics")){
				int result = 0;
				SureVideoSettings.getInstance().setEnableAnalytics(false);
				
				// The flag is read back after being set; the schedule and MDM export flags are
				// cleared only when analytics now reads as off. The mail export flag is not
				// touched.
				if (!SureVideoSettings.getInstance().isEnableAnalytics()) {
					SureVideoSettings.getInstance().setEnableAnalyticsScheduleExp(false);
					SureVideoSettings.getInstance().setAnalyticsScheduleExpToSureMDM(false);
				}
				
				Intent intent = new Intent(reply_to);
				intent.putExtra("uuid", uuid);
				intent.putExtra("result", result);
				context.sendBroadcast(intent);
			} 
			else if(command.equals("license_activation_status")) {
				int result = 0;
				// isReadOnly() true is sent as "0" and false as "1", in the "xml" extra with
				// result 0.
				String licenseStatus = SureVideoSettings.getInstance().isReadOnly() ? "0" : "1";  
				
				/* Send Activation Status of the Product Back to Requesting Product */
				Intent intent = new Intent(reply_to);
				intent.putExtra("uuid", uuid);
				intent.putExtra("result", result);
				intent.putExtra("xml", licenseStatus);
				context.sendBroadcast(intent);					
			}
			else if(command.equals("exit_surevideo"))
			{
				// Exit is posted only when SureVideo is the default HOME app and the main handler
				// exists. Otherwise a toast says SureVideo is inactive.
				if(isDefaultHomeScreen && MainActivity.getMainHandler() != null)
				{
					// arg1 1: the same full exit as MainMenu's, though the admin settings are not open
					MainActivity.getMainHandler().obtainMessage(62, 1, 0).sendToTarget();
				}
				else
				{
					Logger2.logInfo("SureVideo: Invalid Command Received");
					Toast.makeText(context, R.string.surevideo_inactive, Toast.LENGTH_LONG).show();
				}
			}
			else if(command.equals("force_modify_system"))
			{
				// The SUCCESS reply goes out before the flag is set. Message 140 follows only if a
				// handler exists and the flag reads back true.
				Intent intent = new Intent(reply_to);
				intent.putExtra("uuid", uuid);
				intent.putExtra("result", SUCCESS);
				context.sendBroadcast(intent);
				SureVideoSettings.getInstance().setForceModifySystem(true);
                Handler handler = MainActivity.getMainHandler();
                if(null!=handler)
                {
					if(SureVideoSettings.getInstance().isForceModifySystem())
					{
			             handler.sendEmptyMessage(140);
					}
                }
			}

			else if(command.equals("open_admin_settings"))
			{
				Handler handler = MainActivity.getMainHandler();
				// Message 134 is not sent while the settings screen is already open.
				if(null!=handler &&  !AppHelper.isSettingsOpened())
				{
					handler.sendEmptyMessage(134);
				}
			}
			else
			{
				// An unknown command from an authenticated sender is logged, may show a toast, and
				// gets the "Incorrect password" failure reply.
				Logger2.logInfo("SureVideo: Authentication Failed for Command Exceution");
				if (SureVideoSettings.getInstance().isShowToastMessages())
				{
					Toast.makeText(context, context.getString(R.string.surevideo_invalid_command), Toast.LENGTH_LONG).show();
				}
				sendIncorrectPasswordReply(context, bundle);
			}
		}
		catch(Exception e)
		{
			Logger2.logError(e);
		}
	}

	private static void sendRefreshMessage() {
		// Removing pending copies before sending merges repeated refresh requests into one queued
		// message 6.
		Message message = new Message();
		message.what = 6;
		MainActivity.getMainHandler().removeMessages(message.what);
		MainActivity.getMainHandler().sendEmptyMessage(message.what);
	}

	private static void sendIncorrectPasswordReply(final Context context, final Bundle bundle) {
		try		{
			String uuid = bundle.getString("uuid");
			String reply_to = bundle.getString("reply-to");
			
			// Without a reply-to action there is nowhere to report the failure.
			if (AppHelper.isBlankString(reply_to)) {
				return;
			}

			Intent intent = new Intent(reply_to);
			intent.putExtra("uuid", uuid);
			intent.putExtra("result", 1);
			intent.putExtra("err_msg", "Incorrect password");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Logger2.logError(e);
		}		
	}
	
	@Override
	public synchronized void onReceive(final Context context, final Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		// Any other action, or an empty one, is ignored.
		if(!AppHelper.isEmptyString(intent.getAction()) && intent.getAction().equals("com.zallaren.surevideo.COMMUNICATOR")){

			try
			{
				Bundle bundle = intent.getExtras();              
				if (null != bundle)
				{

					// check for license activation status
					String command = (String)bundle.get("command");

					// The status query is answered before any password check, so any app may ask
					// for it.
					if(command.equals("license_activation_status")){
						String uuid = bundle.getString("uuid");
						String reply_to = bundle.getString("reply-to");
						int result = 0;
						String licenseStatus = SureVideoSettings.getInstance().isReadOnly() ? "0" : "1";  

						/* Send Activation Status of the Product Back to Requesting Product */
						Intent intentv = new Intent(reply_to);
						intentv.putExtra("uuid", uuid);
						intentv.putExtra("result", result);
						intentv.putExtra("xml", licenseStatus);
						context.sendBroadcast(intentv);	
						return;
					} 
					else if(command.equals("suremdm_authentication"))
					{
						// The handshake is answered only when the MDM package is installed. A guid
						// is created and stored only if that package is signed by a trusted key or
						// shares the platform signature. The reply is limited to that package and
						// repeats the original extras, plus handshakeStatus and the guid (null
						// when it is not trusted).
						if(AppHelper.isPackageInstalled(context, "com.nix"))
						{
							boolean isSignMDMPak = AppHelper.isSignedByTrustedKey(context,"com.nix") || AppHelper.hasSameSignatureAsAndroid(context, "com.nix");
							String guid = isSignMDMPak ? UUID.randomUUID().toString() : null;
							if (isSignMDMPak) {
								SureVideoSettings.getInstance().setMdmGuid(guid);
							}
							Intent intent2 = new Intent("com.nix.mdmHandshake");
							intent2.setPackage("com.nix");
							intent2.putExtras(bundle);
							intent2.putExtra("handshakeStatus", String.valueOf(isSignMDMPak));
							intent2.putExtra("guid", guid);
							context.sendBroadcast(intent2);
						}
						
						return;
					}
					
					String password = (String)bundle.get("password");
					String guid = bundle.getString("guid");
					boolean suremdmAuthentication = false;
					
					// A guid equal to the one saved at handshake authenticates the sender without
					// a password.
					if (guid != null && guid.equals(SureVideoSettings.getInstance().getMdmGuid())) {
						suremdmAuthentication = true;
					} else {
						suremdmAuthentication = false;
					}
					
					// A command is rejected only when all three checks fail: auto-start is not
					// allowed, the password is missing or its SHA-512 hex differs from the stored
					// value, and the guid does not match. A rejected command gets no reply.
					if(!SureVideoSettings.getInstance().isAutoStartAllowed(context) && (password == null || !AppHelper.sha512Hex(password).equals(SureVideoSettings.getInstance().getPassword())) && !suremdmAuthentication )
					{
						Logger2.logInfo("SureVideo: Authentication Failed for Command Exceution");

						if (SureVideoSettings.getInstance().isShowToastMessages())
						{
							Toast.makeText(context, context.getString(R.string.surevideo_invalid_command), Toast.LENGTH_LONG).show();
						}
						return;
					}
					
					Logger2.logInfo("SureVideo: Command Received: " + bundle.get("command") + " , From: " + bundle.get("sender"));

					if (SureVideoSettings.getInstance().isShowToastMessages())
					{
						Toast.makeText(context, context.getResources().getString(R.string.command_received) + " " + bundle.get("command") + " , From: " + bundle.get("sender"),Toast.LENGTH_LONG).show();
					}
					
					// Computed here so handleCommand gets the HOME status as an argument instead
					// of resolving it again.
					boolean isDefault = (SureVideoSettings.getInstance() != null) && isDefaultHomeScreen(context);
					handleCommand(context, bundle,isDefault);
				}
			}
			catch(Exception e)
			{
				Logger2.logError(e);
			}
		}
	}
}
