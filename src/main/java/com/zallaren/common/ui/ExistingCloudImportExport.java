/*
 * Lets the user type, scan or pick a cloud ID, then export the current settings to the cloud,
 * import settings from it, or save it for automatic import, depending on intent extras read at
 * creation. A click checks the ID, stores it in the static cloudId and shows a managed progress
 * dialog. onPrepareDialog then starts a worker thread that calls CloudSettingsSync and routes
 * replies through Handlers back to the main thread. Those handlers show a result alert, dismiss
 * the progress dialog and reload the paged history of earlier IDs, ten per page. The static
 * cloudId, dialog title and dialog message are shared between click handlers, worker callbacks and
 * dialogs.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;
import app.oem.OemSettingsLoader;
import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.BooleanCallback;
import app.settings.CloudSettingsSync;
import app.settings.ImportStatus;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.DatabaseMigrations;
import history.HistoryAdapter;
import history.HistoryItem;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;

public class ExistingCloudImportExport extends CustomActivity {
	/**
	 * Set when the importsettings extra equals "true" ignoring case; chooses import over export
	 * for the labels in onCreate and in onCloudClick.
	 */
	private boolean importMode = false;
	/**
	 * Only set when importsettings is not true and autoimportsettings is; the button then saves
	 * the ID instead of contacting the cloud.
	 */
	private boolean autoImportMode = false;
	/**
	 * Raw list from AppHelper.getImportList; entries are cast to HistoryItem when a page is built,
	 * and the list is reloaded after a successful import or export and after the history is
	 * cleared.
	 */
	private ArrayList items; // List of list items
	private ImageButton nextButton, prevButton;
	public int pageCount = 0;
	/**
	 * Zero-based page shown by the arrow buttons; only those buttons change it.
	 */
	private int pageIndex = 0;
	private TextView pageLabel;
	/**
	 * Assigned only when dialog 1006 is created; resultHandler dismisses it after handling a 1006
	 * status message.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Static, like dialogMessage: the worker handlers write both just before showDialog(788), and
	 * the alert's show listener reads them.
	 */
	private static String dialogTitle;
	private static String dialogMessage;
	private ListView historyList;
	/**
	 * Set true after a successful import and never reset in this class.
	 */
	public static boolean settingsImported;
	private EditText cloudIdInput;

	/**
	 * Passed to the permission dialog and matched again in onActivityResult to start a scan once
	 * the camera is allowed.
	 */
	private final int cameraRequestCode = 201;

	/**
	 * Receives the ID in auto-import mode; onCloudClick ignores the boolean it returns.
	 */
	public interface AutoImportListener{
		boolean onCloudIdSet(String cloudID);
	}

	/**
	 * Clears the static listener so the screen that registered it is not held by a static field
	 * after this activity closes.
	 */
	@Override
	public synchronized void finish() {
		AppHelper.unregisterActivity(this);
		autoImportListener = null;
		super.finish();
	}

	/**
	 * Static so a caller can register before this activity starts; cleared in finish.
	 */
	private static AutoImportListener autoImportListener;

	/**
	 * Most recently submitted ID. Worker threads and the copy button read it, so onCloudClick sets
	 * it before calling showDialog.
	 */
	public static String cloudId = "";

	/**
	 * Shows both arrows, then hides the ones that lead off the list; with pageCount 3, page index
	 * 0 hides prev and index 2 hides next.
	 */
	private void updatePageButtons() {
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		if (pageIndex + 1 == pageCount) {
			nextButton.setVisibility(View.INVISIBLE);
		}

		if (pageIndex == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Created on the main thread, so posts from worker threads land on the UI. What 1006 carries
	 * an ImportStatus and what 3 reloads the history list.
	 */
	final Handler resultHandler = new Handler() {

		@Override
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
				case 1006:
					try {
						if (msg.obj != null && msg.obj instanceof ImportStatus) {
							ImportStatus importStatus = (ImportStatus) msg.obj;
							switch (importStatus)
							{
							case SUCCESS:
								// Imports are recorded with flag 0 (exports use 1); the following
								// message 3 redraws the list so the new entry appears.
								DatabaseMigrations.recordCloudId(
										ImportExportSettings.cloudContext, cloudId, 0,
										new Date());
								ExistingCloudImportExport.this.resultHandler.sendEmptyMessage(3);
								Toast toast = Toast.makeText(ExistingCloudImportExport.this, ResourceIds.strImportSuccess, Toast.LENGTH_SHORT);
								toast.show();
								settingsImported = true;
								break;
								default:
									// Every status other than SUCCESS lands here; the two file
									// statuses get their own text, and the rest get a prefix plus
									// the statusToMessage text.
									if (importStatus == ImportStatus.FILE_NOT_FOUND)
									{
										toast = Toast.makeText(ExistingCloudImportExport.this, ResourceIds.strFileNotFound, Toast.LENGTH_SHORT);
										toast.show();
									}
									else if(importStatus == ImportStatus.FILE_IS_EMPTY)
									{
										toast = Toast.makeText(ExistingCloudImportExport.this, ResourceIds.strFileIsEmpty, Toast.LENGTH_SHORT);
										toast.show();
									}
									else
									{
										toast = Toast.makeText(ExistingCloudImportExport.this, getResources().getString(ResourceIds.strImportFailed) +": " + statusToMessage(ExistingCloudImportExport.this, importStatus), Toast.LENGTH_SHORT);
										toast.show();
									}
								break;
							}
						} else {
							Toast toast = Toast.makeText(ExistingCloudImportExport.this, ResourceIds.strNoImportStatus, Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (Exception e) {
						Logger2.logError(e);
					} finally {
						// Runs even when no status arrived or a toast failed, so the import
						// progress never stays on screen.
						if (progressDialog != null) {
							try {
								progressDialog.dismiss();
							} catch (Exception e) {
								Logger2.logError(e);
							}
						}
					}
					break;
				case 3:
					try {
						items = AppHelper.getImportList();
						int isOdd = 0;
						// Ceiling division: 25 items give 25/10 = 2 plus 1 for the remainder, so 3
						// pages; 20 items give exactly 2.
						if (items.size() % 10 != 0) {
							isOdd = 1;
						}
						pageCount = ((items.size() / 10) + isOdd);
						showPage(0);
						updatePageButtons();

						TextView pageCountText = findViewById(ViewIds.pageCountLabel);
						TextView existingCloudIds = findViewById(ViewIds.existingCloudLabel);
						existingCloudIds.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						LinearLayout list = findViewById(ViewIds.list_vertical);
						// With no entries the list and its heading are hidden and the count label
						// shows the empty-history text instead.
						if(items.size() < 1) {
							list.setVisibility(View.GONE);
							pageCountText.setText(ResourceIds.str_No_Import_Entries);
							existingCloudIds.setVisibility(View.GONE);
						} else {
							list.setVisibility(View.VISIBLE);
							existingCloudIds.setVisibility(View.VISIBLE);
							pageCountText.setVisibility(View.VISIBLE);
							pageCountText.setText(ResourceIds.strImportedHistory);
						}
					} catch (Exception e) {
						Logger2.logError(e);
					}
					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}

	};

	/**
	 * Picks text by ordinal, so reordering ImportStatus changes the messages. Ordinals 8 to 11 and
	 * anything past 12 get the generic text.
	 */
	public static String statusToMessage(Context context, ImportStatus importStatus)
	{
		// Messages follow the declaration order of ImportStatus
		switch (importStatus.ordinal())
		{
		case 0:
			return context.getResources().getString(ResourceIds.strImportSuccess);
		case 1:
			return context.getResources().getString(ResourceIds.strStatusFailed);
		case 2:
			return context.getResources().getString(ResourceIds.strStatusCancelled);
		case 3:
			return context.getResources().getString(ResourceIds.strStatusExceedImportFailureCount);
		case 4:
			return context.getResources().getString(ResourceIds.strStatusUnableToParse);
		case 5:
			// The empty-file text is looked up through OemSettingsLoader rather than the app
			// resources.
			return OemSettingsLoader.getAppString(ResourceIds.strStatusFileEmpty, context);
		case 6:
			return context.getResources().getString(ResourceIds.strStatusLicenseNotFound);
		case 7:
			return context.getResources().getString(ResourceIds.strStatusExceedRetryLimit);
		case 12:
			return context.getResources().getString(ResourceIds.strStatusNotCompatible);
		default:
			return context.getResources().getString(ResourceIds.strStatusOther);
		}
	}

	/**
	 * Turns an export failure into a what-1 message carrying text for the alert, then always a
	 * what-2 message to close the progress dialog.
	 */
	final void reportExportError(final Handler settingsHandler, final Exception e) {

		try
		{
			// ProtocolException is a subclass of IOException, so it must be tested first or it
			// would get the connection-error text.
			if (e instanceof ProtocolException)
			{
				settingsHandler.sendMessage(Message.obtain(settingsHandler, 1, getResources().getString(ResourceIds.strExportProtocolError)));
			}
			else if (e instanceof IOException)
			{
				settingsHandler.sendMessage(Message.obtain(settingsHandler, 1, getResources().getString(ResourceIds.strExportConnectionError)));
			}
			else
			{
				String message = e.getMessage();
				// A message that isEmptyString reports as empty is replaced by the generic
				// unexpected-error text.
				settingsHandler.sendMessage(Message.obtain(settingsHandler, 1, AppHelper.isEmptyString(message) ? getResources().getString(ResourceIds.strUnexpectedError) : message));
				Logger2.logError(e);
			}
		} catch (Exception ex)
		{
			// Logs the original exception, not the one thrown while reporting it.
			Logger2.logError(e);
		} finally
		{
			settingsHandler.sendMessage(Message.obtain(settingsHandler, 2));
		}
	}

	/**
	 * Same message protocol as reportExportError, with the import wording.
	 */
	final void reportImportError(final Handler settingsHandler, final Exception e) {

		try
		{
			if (e instanceof ProtocolException)
			{
				settingsHandler.sendMessage(Message.obtain(settingsHandler, 1, getResources().getString(ResourceIds.strImportProtocolError)));
			}
			else if (e instanceof IOException)
			{
				settingsHandler.sendMessage(Message.obtain(settingsHandler, 1, getResources().getString(ResourceIds.strImportConnectionError)));
			}
			else
			{
				String message = e.getMessage();
				settingsHandler.sendMessage(Message.obtain(settingsHandler, 1, AppHelper.isEmptyString(message) ? getResources().getString(ResourceIds.strUnexpectedError) : message));
				Logger2.logError(e);
			}
		} catch (Exception ex)
		{
			Logger2.logError(e);
		} finally
		{
			settingsHandler.sendMessage(Message.obtain(settingsHandler, 2));
		}
	}

	/**
	 * importsettings is checked first, and autoimportsettings only when importsettings is not
	 * true; if neither is true, the screen stays in export mode. Returns importMode.
	 */
	private boolean readIntentFlags() {
		if(getIntent() != null && getIntent().getExtras() != null) {
			if(getIntent().getExtras().getString("importsettings").equalsIgnoreCase(String.valueOf(true))){
				this.importMode = true;
			} else if (getIntent().getExtras().getString("autoimportsettings").equalsIgnoreCase(String.valueOf(true))) {
					autoImportMode = true;
			}
		}

		return importMode;
	}

	/**
	 * Navigate pages and show list items
	 */
	private void showPage(int index) {

		// Builds one page: index 2 covers positions 20 to 29, and positions past the list end are
		// skipped, so 25 items leave 5 rows on the last page.
		ArrayList<HistoryItem> pageitems = new ArrayList<>();

		pageLabel.setText(getString(ResourceIds.strPage) + " " + (index + 1) + " " + getString(ResourceIds.strOf) + " " + pageCount);
		int i = (index * 10);
		int j = index * 10 + 10;
		for (; i < j; i++) {
			if (i < this.items.size()) {
				pageitems.add((HistoryItem) this.items.get(i));
			}
		}
		HistoryItem[] pageArray = pageitems.toArray(new HistoryItem[0]);
		historyList.setAdapter(null);
		historyList.setAdapter(new HistoryAdapter(this, pageArray));
	}

	/**
	 * Static, so it can be set before the activity exists; onCloudClick calls the listener in
	 * auto-import mode.
	 */
	public static void setAutoImportListener(AutoImportListener autoImportListener) {
		ExistingCloudImportExport.autoImportListener = autoImportListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the shared settings store nothing here can work, so the app's launch activity is
		// started instead.
		if (ImportExportSettings.settingsStore == null) {
			try {
				Logger2.logInfo("Pref was null so going back to package launch><");

				Context context = getApplicationContext();
				String packageName = context.getPackageName();
				Intent launchInetn = getPackageManager().getLaunchIntentForPackage(packageName);
				startActivity(launchInetn);
			} catch (Exception e) {
			}
			// finish plus return keeps the rest of onCreate from touching the null store.
			finish();
			return;
		} else {
			AppHelper.applyWindowFlags(this, ImportExportSettings.settingsStore.isWifiEnabled(), ImportExportSettings.settingsStore.isActivated(),
					false);
		}
		setContentView(LayoutIds.cloud_import_export_existing);
		AppHelper.applyInsetsToContent(this);
		final TextView cloudIdLabel = findViewById(ViewIds.lblCloudId);
		final Button cloudIdAction = (Button) findViewById(ViewIds.btnCloudId);

		historyList = (ListView) findViewById(ViewIds.list);
		cloudIdInput = (EditText) findViewById(ViewIds.txtCloudId);

		prevButton = (ImageButton) findViewById(ViewIds.prevButton);
		nextButton = (ImageButton) findViewById(ViewIds.nextButton);
		pageLabel = (TextView) findViewById(ViewIds.pageLabel);

		readIntentFlags();

		// In auto-import mode a previously saved ID is prefilled only if it is longer than 9
		// characters, the same limit the buttons enforce.
		if(autoImportMode)
			{
				cloudIdLabel.setText(ResourceIds.strEnterCloudIDForAutoImport);
				cloudIdAction.setText(ResourceIds.strOK);
				if(ImportExportSettings.settingsStore.getAutoImportCloudId().length()> 9){
					cloudIdInput.setText(ImportExportSettings.settingsStore.getAutoImportCloudId());
				}
			}
		else {
			if (importMode) {
				cloudIdLabel.setText(ResourceIds.strImportFromCloud);
				cloudIdAction.setText(ResourceIds.strImportSettings);
			} else {
				cloudIdLabel.setText(ResourceIds.strExportToCloud);
				cloudIdAction.setText(ResourceIds.strExportSettings);
			}
		}

		// This local TextView hides the int field of the same name, which is why the field is
		// written through this.pageCount below.
		TextView pageCount = (TextView) findViewById(ViewIds.pageCountLabel);
		int isOdd = 0;
		items = AppHelper.getImportList();
		if (items.size() % 10 != 0) {
			isOdd = 1;
		}
		this.pageCount = ((items.size() / 10) + isOdd);
		showPage(0);
		updatePageButtons();

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next button is hidden on the last page, so the index cannot move past
				// pageCount - 1; prev is hidden on page 0.
				pageIndex++; // increase the page index
				showPage(pageIndex);
				updatePageButtons();
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex--;
				showPage(pageIndex);
				updatePageButtons();
			}
		});

		TextView existingCloudIds = findViewById(ViewIds.existingCloudLabel);
		LinearLayout list = findViewById(ViewIds.list_vertical);
		if(items.size() < 1) {
			list.setVisibility(View.GONE);
			pageCount.setText(ResourceIds.str_No_Import_Entries);
			existingCloudIds.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
			existingCloudIds.setVisibility(View.VISIBLE);
			pageCount.setVisibility(View.VISIBLE);
			pageCount.setText(ResourceIds.strImportedHistory);
		}

		// Tapping a history row only fills the input with that row's cloud ID; nothing is sent
		// until the action button is pressed.
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				HistoryItem obj = (HistoryItem) historyList.getItemAtPosition(position);
				cloudIdInput.setText(obj.cloudId);
			}
		});

	}

	/**
	 * Clears the stored history, then message 3 reloads the now-empty list. A failure is logged,
	 * and the exit is logged in either case.
	 */
	public void onClearHistoryClick(View v){
		try{
			Logger2.logEntering();
			DatabaseMigrations.clearHistory(ImportExportSettings.cloudContext);
			resultHandler.sendEmptyMessage(3);
		} catch(Exception e) {
			Logger2.logError(e);
		}
		Logger2.logExiting();
	}

	/**
	 * Managed dialogs: Android calls this once per id and reuses the Dialog afterward, so the
	 * per-showing work is done in onPrepareDialog and in the show listener.
	 */
	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		System.out.println("On Create Dialog : " + id);
		switch (id) {
			case 788:
				AlertDialog alert = new AlertDialog.Builder(this)
						.setTitle(dialogTitle)
						.setMessage(dialogMessage)
						.setPositiveButton(ResourceIds.strOK, null)

						.create();
			alert.setCanceledOnTouchOutside(false);


			// Because the cached alert keeps the text it was created with, the listener reapplies
			// the current static title and message each time it appears.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog alertDialog = (AlertDialog) dialog;
					alertDialog.setTitle(dialogTitle);
					alertDialog.setMessage(dialogMessage);
				}
			});
			// The copy and cancel buttons are chosen when the alert is first created, based on its
			// message; copy puts the static cloudId on the clipboard.
			if(dialogMessage.toLowerCase().contains("cloud id:"))
			{
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(ResourceIds.strMDM_Copy), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AppHelper.copyToClipboard(cloudId);
						Toast.makeText(ImportExportSettings.settingsStore.getAppContext(), ResourceIds.strCopiedToClipboard, Toast.LENGTH_SHORT).show();
					}
				});

				alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(ResourceIds.strCancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						alert.dismiss();
					}
				});
			}
			return alert;
			case 1006:
				// ProgressDialog.show displays at once; it is kept in the field so resultHandler
				// can dismiss it.
				progressDialog = ProgressDialog.show(ExistingCloudImportExport.this, getString(ResourceIds.strImportFromCloud),
						getString(ResourceIds.strImportProgressMessage), true);
				progressDialog.setCancelable(false);
				return progressDialog;
			// Export spinner; the export itself starts in onPrepareDialog. Case 1008 is the
			// matching import spinner.
			case 1007: {
				ProgressDialog _progressDialog = new ProgressDialog(this);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setTitle(ResourceIds.strCloudExport);
				_progressDialog.setMessage(getResources().getString(ResourceIds.strExportProgressMessage));
				_progressDialog.setCanceledOnTouchOutside(false);
				return _progressDialog;
			}
			case 1008: {
				ProgressDialog _progressDialog = new ProgressDialog(this);
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progressDialog.setTitle(ResourceIds.strCloudImport);
				_progressDialog.setMessage(getResources().getString(ResourceIds.strCloudImportProgressMessage));
				_progressDialog.setCanceledOnTouchOutside(false);
				return _progressDialog;
			}

			default:
				return super.onCreateDialog(id);
		}
	}

	public static Handler dismissHandler;

	final static int MSG_DISPLAY_DIALOG = 1;

	/**
	 * Runs before every showing of a managed dialog, so each showing of 1007 or 1008 gets a fresh
	 * handler tied to that dialog and starts a new worker thread.
	 */
	@Override
	protected synchronized void onPrepareDialog(int id, Dialog dialog) {
		// Final copy that the anonymous handlers capture so they can dismiss this exact dialog on
		// what 2.
		final Dialog preparedDialog = dialog;
		System.out.println("On Prepare Dialog : " + id);
		Thread thread = null;
		switch (id) {
			case 1007: {
				// Made on the main thread: what 1 shows the alert with text from the worker, what
				// 2 closes the spinner, what 3 reloads the list.
				final Handler cloudIdHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case MSG_DISPLAY_DIALOG:
								try {
									dialogTitle = getResources().getString(ResourceIds.strCloudExport);
									dialogMessage = (String) msg.obj;
									showDialog(788);
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;
							case 2:
								try {
									if (preparedDialog != null) {
										preparedDialog.dismiss();
									}
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;

							case 3:
								try {
									items = AppHelper.getImportList();
									showPage(0);
									updatePageButtons();
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;

							default:
								break;
						}
					}

				};

				// Runs the export off the UI thread using the static cloudId chosen in
				// onCloudClick.
				thread = new Thread() {

					@Override
					public void run() {
						try {
							CloudSettingsSync.exportSettings(cloudId, ExistingCloudImportExport.this,
									ImportExportSettings.settingsStore, new ActivationClient.ActivationCallback() {
										@Override
										public void onResponse(Dictionary responseDict) {
											try {
												// Success means ResponseResult equals "true"
												// ignoring case; "false" is passed as the fallback
												// value.
												String result = AppHelper.getValueOrDefault(responseDict, "ResponseResult",
														0, String.valueOf(false));
												if (result.equalsIgnoreCase(String.valueOf(true))) {
													// This local ID, taken from the response, hides the
													// static field. It is saved as the export ID,
													// recorded with flag 1, and appended to the alert
													// text.
													String cloudId = AppHelper.getListItem(responseDict,
															"ResponseCloudID", 0);
													ImportExportSettings.settingsStore.setCloudExportId(cloudId);
													DatabaseMigrations.recordCloudId(
															ImportExportSettings.cloudContext, cloudId, 1,
															new Date());
													resultHandler.sendEmptyMessage(3);
													Message msgDisplayDialog = Message.obtain(cloudIdHandler,
															MSG_DISPLAY_DIALOG, getResources().getString(ResourceIds.strExportedCloudIdMessage) + cloudId);
													cloudIdHandler.sendMessage(msgDisplayDialog);
												} else {
													String errorMessage = AppHelper.getListItem(responseDict,
															"ResponseMessage", 0);
													cloudIdHandler.sendMessage(Message.obtain(cloudIdHandler,
															MSG_DISPLAY_DIALOG, errorMessage));
												}
											} catch (final Exception e2) {
												reportExportError(cloudIdHandler, e2);
											} finally {
												// Runs on success and on failure, so the spinner
												// always closes. On failure reportExportError also
												// sends what 2, so that message can arrive twice.
												cloudIdHandler.sendMessage(
														Message.obtain(cloudIdHandler, 2));
											}
										}

										@Override
										public void onError(Exception e) {
											reportExportError(cloudIdHandler, e);
										}

									});
						} catch (Exception e) {
							reportExportError(cloudIdHandler, e);
						}
					}
				};
			}
			break;
			case 1008: {
				// Also stored in the static dismissHandler so the kiosk confirmation callback can
				// close the import spinner.
				final Handler settingsHandler = (dismissHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case MSG_DISPLAY_DIALOG:
								try {
									dialogTitle = getResources().getString(ResourceIds.strCloudImport);
									dialogMessage = (String) msg.obj;
									showDialog(788);
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;
							case 2:
								try {
									if (preparedDialog != null) {
										preparedDialog.dismiss();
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
				thread = new Thread() {

					@Override
					public void run() {
						try
						{
							// Same static cloudId and store as export; the import result arrives
							// in the callback below.
							CloudSettingsSync.importSettingsAsync(cloudId,
									ExistingCloudImportExport.this, ImportExportSettings.settingsStore,
									new ActivationClient.ActivationCallback() {


										@Override
										public void onResponse(Dictionary responseDict) {
											try {
												String result = AppHelper.getValueOrDefault(responseDict, "ResponseResult",
														0, String.valueOf(false));
												if (result.equalsIgnoreCase(String.valueOf(true))) {
													final String xml = AppHelper.getListItem(responseDict,
															"ResponseSettingsXML", 0);
													Logger2.logInfo("SETTINGS FILE IMPORTED FROM CLOUD ID: " + cloudId + "\n " + xml);
													// Three outcomes: a null XML reports FILE_NOT_FOUND,
													// an empty one FILE_IS_EMPTY, and any other text is
													// imported.
													if (xml != null) {
														if (!xml.equals("")) {
															// When this check passes, the import waits for the
															// user: registerListener runs on the UI thread;
															// checked imports the XML, unchecked closes the
															// spinner and the prompt.
															if (AppPreferences.isKioskDisabledInXml(xml)
																	&& ImportExportSettings.settingsStore.isSameSettings(ImportExportSettings.settingsStore)) {
																ExistingCloudImportExport.this.runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		ImportExportSettings.settingsStore.registerListener(ExistingCloudImportExport.this, new AppHelper.CheckedListener() {

																			@Override
																			public void onCheckChanged(DialogInterface dialog, int which, boolean isChecked) {
																				if (isChecked) {
																					importSettingsXml(xml);
																				} else {
																					dismissHandler.sendEmptyMessage(2);
																					dialog.dismiss();
																				}
																			}
																		});
																	}
																});
															} else {
																importSettingsXml(xml);
															}
															// Returning skips the failure-count update below,
															// but the finally block still sends what 2, so the
															// spinner closes even while the confirmation is
															// waiting.
															return;
														} else {
															Message msg = new Message();
															msg.what = 1006;
															msg.obj = ImportStatus.FILE_IS_EMPTY;
															resultHandler.sendMessage(msg);
														}
													} else {
														Message msg = new Message();
														msg.what = 1006;
														msg.obj = ImportStatus.FILE_NOT_FOUND;
														resultHandler.sendMessage(msg);
													}
												} else {
													String errorMessage = AppHelper.getListItem(responseDict,
															"ResponseMessage", 0);
													settingsHandler.sendMessage(Message.obtain(settingsHandler, MSG_DISPLAY_DIALOG, errorMessage));
												}
												// Reached only after an empty or missing XML or a
												// non-true result, since a real import returned
												// above.
												AppHelper.updateImportFailureCount(true);
											} catch (final Exception e2) {
												reportImportError(settingsHandler, e2);
											} finally {
												settingsHandler.sendMessage(Message.obtain(settingsHandler, 2));
											}
										}

										@Override
										public void onError(Exception e) {
											reportImportError(settingsHandler, e);
											// String.valueOf turns a null message into "null", so
											// this test cannot throw. When the phrase matches, the
											// failure count is left as is.
											if(String.valueOf(e.getMessage()).contains("You have exceeded 5 unsuccessful attempts"))
											{
												Logger2.logInfo("You have exceeded 5 unsuccessful attempts to import settings from cloud. Please try again after some time.");
											}
											else
											{
												AppHelper.updateImportFailureCount(true);
											}
										}
									}, false);
						} catch (final Exception e) {
							reportImportError(settingsHandler, e);
						}
					}
				};
			}
			break;
			default:
				return;
		}
		// Reached only for 1007 and 1008; the default case returns first, so no null thread is
		// started.
		thread.start();
	}

	/**
	 * Runs on the worker thread, or on the UI thread after confirmation. Sync stops only after a
	 * SUCCESS from createEntry; the status, even null, goes to resultHandler for the toast, then
	 * the failure count is updated with false.
	 */
	final void importSettingsXml(String xml) {
		ImportStatus importStatus = ImportExportSettings.settingsStore.createEntry(xml, false, false);
		if ((importStatus != null && importStatus == ImportStatus.SUCCESS)){
			ImportExportSettings.settingsStore.stopSync();
		}
		Message msg = new Message();
		msg.what = 1006;
		msg.obj = importStatus;
		resultHandler.sendMessage(msg);
		AppHelper.updateImportFailureCount(false);
	}

	public void onGoBackClick(View v) {
		onBackPressed();
	}

	public void onCloudQRScanClick(View v) {
		String[] permissions = {Manifest.permission.CAMERA};
		// Chosen when the camera flag is set, the permission is missing and Android would show no
		// rationale: the permission dialog uses request code 201, and cancelling does nothing.
		if (AppPreferences.isFlagSet(Manifest.permission.CAMERA) && !PermissionUtils.hasCameraPermission(this) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
		{
			PermissionUtils.showPermissionDialog(this, permissions, cameraRequestCode, null, new PermissionUtils.CancelCallback() {
				@Override
				public void onCancel() {

				}
			});
		}
		else if (!PermissionUtils.hasCameraPermission(this))
		{
			// Scanning starts only when the permission check reports true.
			BooleanCallback callback = new BooleanCallback() {
				@Override
				public void onStateChanged(boolean value) {
					if (value){
						IntentIntegrator integrator = new IntentIntegrator(ExistingCloudImportExport.this);
						integrator.initiateScan();
					}
				}
			};
			PermissionUtils.startPermissionCheck(this, new String[]{Manifest.permission.CAMERA}, callback);
		}
		else{
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}
	}

	public void onCloudQRGenClick(View v) {

		// Needs at least 10 characters after trimming, but passes the untrimmed text to the
		// generator through its static qrContent.
		if (cloudIdInput.getText() != null && cloudIdInput.getText().toString().trim().length() > 9) {
			CloudQRCodeGenerator.qrContent = cloudIdInput.getText().toString();
			startActivity(new Intent(this, CloudQRCodeGenerator.class));
		} else {
			Toast.makeText(this, ResourceIds.strInvalidCloudId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Scan results come back under IntentIntegrator's request code, with the text in the
		// SCAN_RESULT extra; a cancelled scan changes nothing.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Handle successful scan
				String contents = intent.getStringExtra("SCAN_RESULT");
				if (contents != null && contents.trim().length() > 9) {
					cloudIdInput.setText(contents);
				} else {
					Toast.makeText(this, ResourceIds.strInvalidCloudId, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == cameraRequestCode && PermissionUtils.hasCameraPermission(this)) {
			IntentIntegrator integrator = new IntentIntegrator(ExistingCloudImportExport.this);
			integrator.initiateScan();
		}
	}

	/**
	 * Every mode needs at least 10 characters after trimming: "  123456789  " trims to 9 and is
	 * rejected. The stored ID keeps the untrimmed text.
	 */
	public void onCloudClick(View v) {
		if(!autoImportMode){
			if (importMode) {
				if (cloudIdInput.getText() != null && cloudIdInput.getText().toString().trim().length() > 9) {
					cloudId = cloudIdInput.getText().toString();
					Logger2.logInfo("Importing from cloud:" + cloudId);
					showDialog(1008);
					return;
				}
			} else {
				if (cloudIdInput.getText() != null && cloudIdInput.getText().toString().trim().length() > 9) {
					cloudId = cloudIdInput.getText().toString();
					Logger2.logInfo("Exporting to cloud:" + cloudId);
					showDialog(1007);
					return;
				}
			}
		}
		else{
			// Auto-import does no network work: it saves the ID, tells the registered listener and
			// leaves the screen.
			if (cloudIdInput.getText() != null && cloudIdInput.getText().toString().trim().length() > 9) {
				cloudId = cloudIdInput.getText().toString();
				Logger2.logInfo("Auto Importing set from cloud:" + cloudId);

				ImportExportSettings.settingsStore.setAutoImportCloudId(cloudId);
				autoImportListener.onCloudIdSet(cloudId);
				onBackPressed();
				return;
			}
		}
		// Reached only when the ID failed the length check in whichever mode is active.
		Toast.makeText(this, ResourceIds.strInvalidCloudId, Toast.LENGTH_SHORT).show();
	}
}
