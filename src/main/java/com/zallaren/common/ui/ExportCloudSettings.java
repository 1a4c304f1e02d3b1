/*
 * Screen for exporting settings to the cloud. A new-cloud request stores the ID in the static
 * cloudId, shows a progress dialog and hands the work to ExportRequestThread. The thread's
 * callback or error path returns here through dispatchResult or handleError. dispatchResult moves
 * to the UI thread and acts on the message code: 1 dismisses the progress dialog and shows the
 * text in a result dialog, and 2 only dismisses. The result dialog's title and text are kept in
 * static fields that showResultDialog and its show listener read.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.AppHelper;
import app.settings.Logger2;
import app.dialogs.ProgressDialogs;

import java.io.IOException;
import java.net.ProtocolException;

public class ExportCloudSettings extends CustomActivity {

	/**
	 * Read by ExportRequestThread when it starts the export; the new-cloud path sends an empty
	 * value.
	 */
	public static String cloudId = "";

	private static String dialogTitle;

	private static String dialogMessage;

	/**
	 * Always returns false; the export itself runs on a background thread.
	 */
	private boolean startCloudRequest(String cloudId){
		ExportCloudSettings.cloudId = cloudId;
		runExport();
		return false;
	}

	final void handleError(Dialog dialog, Exception e) {
		Message msg = new Message();
		String errorMessage = "";
		// ProtocolException is tested before IOException because it is a subclass and needs its
		// own text. Only the generic branch logs the exception.
		try {
			if (e instanceof ProtocolException) {
				errorMessage = getResources().getString(ResourceIds.protocolError);
			} else if(e instanceof IOException){
				errorMessage = getResources().getString(ResourceIds.connectionError);
			}else {
				errorMessage = e.getMessage();
				errorMessage = AppHelper.isEmptyString(errorMessage) ? getResources().getString(ResourceIds.unknownError) : errorMessage;				
				Logger2.logError(e);
			}
			msg.what = 1;
			msg.obj = errorMessage;
			dispatchResult(msg, dialog);
		} catch (Exception e2) {
			Logger2.logError(e);
		} finally {
			// A separate message, so the pending error message keeps its own type
			Message dismissMsg = new Message();
			// Sent from finally, so the progress dialog is dismissed even when building the error
			// text fails.
			dismissMsg.what = 2;
			dispatchResult(dismissMsg, dialog);
		}
	}

	private static void applyDialogText(DialogInterface d) {
		AlertDialog alertDialog = (AlertDialog) d;
		alertDialog.setTitle(dialogTitle);
		alertDialog.setMessage(dialogMessage);
	}

	private static void copyCloudId(DialogInterface d, int w) {
		AppHelper.copyToClipboard(ImportExportSettings.settingsStore.getCloudExportId());
		Toast.makeText(ImportExportSettings.settingsStore.getAppContext(), ResourceIds.copied, Toast.LENGTH_SHORT).show();
	}

	private static void dismissDialog(AlertDialog dialog, DialogInterface d, int w) {
		dialog.dismiss();
	}

	private void showResultDialog() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMessage)
				.setPositiveButton(ExceptionHandlerApplication.getAppContext().getResources()
						.getString(ResourceIds.ok), null)
				.create();

		alertDialog.setCanceledOnTouchOutside(false);
		// The show listener reapplies the static title and text at the moment the dialog appears.
		alertDialog.setOnShowListener(dialog -> applyDialogText(dialog));

		// Success messages are recognised by their text. A message containing "cloud id:" in any
		// letter case swaps OK for a Copy button that puts the stored export ID on the clipboard,
		// and adds a Cancel button.
		if (dialogMessage.toLowerCase().contains("cloud id:")) {
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(ResourceIds.copy),
					(dialog, which) -> copyCloudId(dialog, which));
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(ResourceIds.cancel),
					(dialog, which) -> dismissDialog(alertDialog, dialog, which));
		}

		alertDialog.show();
	}

	/**
	 * Progress dialog creation may return null; both the thread and dispatchResult check for a
	 * null dialog.
	 */
	protected synchronized void runExport() {
		Dialog dialog = ProgressDialogs.createProgressDialog(this,
				getString(ResourceIds.exportSettingsTitle),
				getResources().getString(ResourceIds.pleaseWait),
				false);
		if (dialog != null) {
			dialog.show();
		}

		new ExportRequestThread(this, dialog).start();
	}

	public void dispatchResult(Message msg, final Dialog dialog) {
		final Message message = msg;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (message.what) {
				case 1:
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						dialogTitle = getResources().getString(ResourceIds.exportSettingsTitle);
						dialogMessage = (String) message.obj;
						showResultDialog();
					} catch (Exception e) {
						Logger2.logError(e);
					}
					break;
				case 2:
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						Logger2.logError(e);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public synchronized void finish() {
		// Unregisters from AppHelper before finishing, which covers every close path, including
		// the early exit in onCreate.
		AppHelper.unregisterActivity(this);
		super.finish();
	}

	public void onBackButtonClick(View v) {
		onBackPressed();
	}

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ImportExportSettings.settingsStore == null) {
			try {
				Logger2.logInfo("Pref was null so going back to package launch><");
				String packageName = getApplicationContext().getPackageName();
				Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
				startActivity(i);
			} catch (Exception ex) {
				// ignore exception
			}
			finish();
			return;
		}

		AppHelper.applyWindowFlags(this, 
				ImportExportSettings.settingsStore.isWifiEnabled(),
				ImportExportSettings.settingsStore.isActivated(),
				false);
		setContentView(LayoutIds.exportCloudSettings);
		AppHelper.applyInsetsToContent(this);

	}	

	public void onExistingCloudClick(View v) {
		// Export to an existing cloud is delegated to another screen, with both the
		// autoimportsettings and importsettings extras set to the string "false".
		startActivity(new Intent(this, ExistingCloudImportExport.class)
				.putExtra("autoimportsettings", "false")
				.putExtra("importsettings", "false"));
	}

	public void onNewCloudClick(View v) {
		// A read-only store that has already used the cloud once may not create another; the toast
		// says so and no request is made.
		if (ImportExportSettings.settingsStore.isCloudUsedOnce()
				&& ImportExportSettings.settingsStore.isReadOnly()) {
			Toast.makeText(this, ResourceIds.newCloudNotAllowed, Toast.LENGTH_SHORT).show();
		} else {
			startCloudRequest("");
		}
	}
}
