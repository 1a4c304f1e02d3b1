/*
 * Sells a one-time in-app product through Google Play Billing and turns the purchase into a device
 * license activation. Billing connects in onCreate and the server maps the product id to skuId.
 * After the form is validated and confirmed, owned purchases are checked, the billing flow runs,
 * and onPurchasesUpdated sends the purchase token to the server for an activation code.
 * beginLicenseActivation stores that code in licenseKey and shows dialog 786, whose
 * onPrepareDialog starts PurchaseActivationThread. A typed code joins the same path. Worker
 * threads reach the UI only through uiHandler posts and messages.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.HttpRequestHelper;
import app.settings.Logger2;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SurePurchase extends CustomActivity implements PurchasesUpdatedListener {
	/**
	 * Static so that PurchaseActivationThread and ActivationCallback can read the code being activated. A
	 * successful activation stores exactly this value.
	 */
	public static String licenseKey = "";
	/**
	 * Static text for dialog 788. The activation handler's case 1 sets it just before
	 * showDialog(788), and that dialog's show listener reapplies it.
	 */
	private static String dialogMessage;
	private static String productPackage;
	private static String dialogTitle;
	private TextView enterCodeView;
	private Button activateButton;
	private Button cancelButton;
	private CheckBox legalConsentCheckbox;
	private CheckBox communicationConsentCheckbox;
	private TextView termsTextView;
	private TextView statusTextView;
	/**
	 * Created in initBillingClient during onCreate. Every query, launch and acknowledge call goes
	 * through it, and onDestroy ends its connection.
	 */
	private BillingClient billingClient;


	/**
	 * Set by handlePurchase when a purchase includes skuId. It is used later to acknowledge that
	 * purchase after activation succeeds or after the server refuses the token.
	 */
	private Purchase purchase = null;

	/**
	 * Bound to the looper of the thread that constructs the activity, the UI thread, so worker
	 * threads use it to touch views. 1001 shows or retitles the progress dialog, 1002 dismisses
	 * and clears it, and 1003 dismisses it and shows an error alert with the message text.
	 */
	private final Handler uiHandler = new Handler() {
		private void ignoreClick(DialogInterface dialogInterface, int id) {
		}

		@Override
		public synchronized void handleMessage(Message message) {
			Logger2.logEntering();
			try {
				Logger2.logInfo("SurePurchaseBillingClient handleMessage MSG" + message.what);
				switch (message.what) {

					case 1001:
						String status = (String) message.obj;
						// A blank status is ignored, so a 1001 with no text neither opens nor
						// changes the dialog.
						if (!AppHelper.isBlankString(status)) {
							// if the progress dialog is already present, update the status
							if (progressDialog != null) {
								progressDialog.setTitle(status);
							}
							// otherwise, create a new progress dialog
							else {
								progressDialog = ProgressDialog.show(SurePurchase.this, status, getResources().getString(ResourceIds.progressMessage), true);
								// Back cannot close it while a request runs.
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						}
						break;
					case 1002:
						if (progressDialog != null) {
							progressDialog.dismiss();
							// Clearing the field lets the next 1001 create a fresh dialog instead
							// of retitling a closed one.
							progressDialog = null;
						}
						break;
					case 1003:
						status = (String) message.obj;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						new AlertDialog.Builder(SurePurchase.this)
								.setTitle(getResources().getString(ResourceIds.errorDialogTitle)).setMessage(status)
								.setPositiveButton(android.R.string.yes, (dialogInterface, id) -> ignoreClick(dialogInterface, id))
								.show();
						break;


				}
			} catch (Exception ex) {
				// Any exception raised while showing or dismissing dialogs is only logged, so one
				// failed message does not stop later ones.
				Logger2.logInfo("SurePurchaseBillingClient handleMessage Exception: " + ex.getMessage());
			}
		}
	};

	/**
	 * Product id of the in-app purchase, as returned by the server.
	 */
	private String skuId = "";

	/**
	 * Shared by uiHandler and the purchase error paths. It is null before the first 1001 and after
	 * a 1002.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled from the form by validateAndActivate and sent with both server requests.
	 * onConfirmActivation also stores them in settings so that onResume can refill the form.
	 */
	String orgName, workPhone, userMail;

	private void postLicenseKey(String licenseKey) {
		// Posting to uiHandler runs beginLicenseActivation on the UI thread whatever thread calls
		// this. This matters because showDialog is called there, and one caller is an HTTP success
		// callback.
		uiHandler.post(() -> beginLicenseActivation(licenseKey));
	}

	private void showConfirmDialog() {


		// The message lists the three trimmed values captured by validateAndActivate. Confirming
		// continues in onConfirmActivation, and cancelling does nothing.
		String message = "\n" +
				getString(ResourceIds.orgNameLabel) + " " + orgName + "\n" +
				getString(ResourceIds.emailLabel) + " " + userMail + "\n" +
				getString(ResourceIds.phoneLabel) + " " + workPhone + "\n\n" +

				getString(ResourceIds.confirmDetailsMessage);

		new AlertDialog.Builder(this)
				.setTitle(ResourceIds.confirmDetailsTitle)
				.setMessage(message)
				.setPositiveButton(getResources().getString(ResourceIds.confirmButton), (dialogInterface, id) -> onConfirmActivation(dialogInterface, id))
				.setNegativeButton(getResources().getString(ResourceIds.cancelButtonLabel), (dialogInterface, id) -> onCancelActivation(dialogInterface, id))
				.show();
	}

	private Dialog createErrorDialog(int titleId, int messageId) {
		// The help URL resource may hold %lang% and %region% placeholders, which localizeUrl fills
		// from the default locale before the Help button opens the address with ACTION_VIEW.
		String message = localizeUrl(getString(ResourceIds.helpUrl));
		Logger2.logInfo(message);
		final Uri uri = Uri.parse(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Used for dialog ids 1 and 2. OK just closes the dialog, and Back cannot cancel it.
		return builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(ResourceIds.helpButton, (dialogInterface, id) -> openUri(uri, dialogInterface, id)).create();
	}

	private void postDismiss(final Dialog dialog) {
		// Posts the dismissal to the UI thread. dismissDialogSafely tolerates a null or already
		// hidden dialog.
		uiHandler.post(() -> dismissDialogSafely(dialog));
	}

	private String getProductId() {
		String productID = "";
		// The package name of the settings store class decides the product id. A match on the
		// joined marker string yields the fixed id 3; anything else uses the store's
		// getServerAddress value. The result is sent as pid for the SKU lookup and as ProductID
		// for token activation.
		if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("sure" + "fox")) {
			productID = "3";
		} else
			productID = ImportExportSettings.settingsStore.getServerAddress();
		return productID;
	}

	/**
	 * Fetch the SKU for this APK from the server.
	 *
	 * @param launchPurchase When true, launch the purchase flow once SKU is returned.
	 */
	private void fetchSkuFromServer(final boolean launchPurchase) {
		// Runs the SKU lookup on a new thread so the HTTP call stays off the UI thread. Each
		// failure path, including a false ResponseResult, ends in postError.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<>();
					params.put("OrgName", orgName);
					params.put("UserMail", userMail);
					params.put("WorkPhone", workPhone);

					// Built from the server base URL and getProductId. The three form values are
					// posted alongside; on the startup call from initBillingClient they have not
					// been filled yet.
					String url = ActivationClient.getServerUrl() + "getskubypid.ashx" +
							"?pid=" + getProductId();

					HttpRequestHelper.postRequest(url, params, new HttpRequestHelper.HttpCallback() {
						@Override
						public void onSuccess(Dictionary dictionary) {
							try {
								String result = AppHelper.getValueOrDefault(dictionary, "ResponseResult", 0, String.valueOf(false));
								if (result.equalsIgnoreCase("true")) {
									// skuId becomes "Unknown" when the field is missing.
									// handlePurchase compares purchased product ids against this
									// value.
									skuId = AppHelper.getValueOrDefault(dictionary, "Responseskuid", 0, "Unknown");
									if (launchPurchase) {
										Logger2.logInfo(
												"SurePurchaseBillingClient getSKUFromServer launchPurchase is true");

										// Before buying, existing in-app purchases are checked, so
										// an owned item is routed to activation instead of a new
										// purchase flow.
										billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(
												"inapp").build(),
												(billingResult, list) -> querryPurchases(billingResult, list));
									}
								} else {
									String errorMessage = AppHelper.getListItem(dictionary, "ResponseReason", 0);
									postError(errorMessage);
								}
							} catch (Exception ex) {
								postError(ex.getMessage());
							}
						}

						private void querryPurchases(BillingResult billingResult, List list) {
							// An empty list means nothing is owned yet, so the purchase flow
							// starts for the fetched skuId. Otherwise the owned purchases get the
							// same handling as a fresh purchase result.
							if (!AppHelper.isEmptyCollection(list)) {
								handlePurchasesResult(billingResult, list);
							} else {
								Logger2.logInfo(
										"SurePurchaseBillingClient purchasesResult is null in queryPurchasesAsync");
								launchBilling(skuId);
							}
						}

						@Override
						public void onError(Exception ex) {
							postError(ex.getMessage());
						}
					});
				} catch (Exception ex) {
					postError(ex.getMessage());
				}
			}
		};
		thread.start();
	}

	/**
	 * A helper method for displayng exceptions
	 *
	 * @param exception The exception to display
	 */


	final void handleActivationError(Handler handler, Exception exception) {
		// Turns an exception into a code 1 message on the given handler, then sends code 2 from
		// finally so the progress dialog closes. ProtocolException is tested first because it is a
		// subclass of IOException and would otherwise get the network text. Other exceptions show
		// their own message, or the generic text when that message is empty.
		Logger2.logEntering();
		try {
			if ((exception instanceof ProtocolException)) {
				Logger2.logInfo("handleActivationException " + getResources().getString(ResourceIds.protocolErrorMessage));
				handler.sendMessage(Message.obtain(handler, 1,
						getResources().getString(ResourceIds.protocolErrorMessage)));
			} else if ((exception instanceof IOException)) {
				Logger2.logInfo("handleActivationException " + getResources().getString(ResourceIds.networkErrorMessage));
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(ResourceIds.networkErrorMessage)));
			} else {
				String message = exception.getMessage();
				if (AppHelper.isEmptyString(message)) {
					message = getResources().getString(ResourceIds.genericErrorMessage);
				}

				Logger2.logInfo("handleActivationException " + getResources().getString(ResourceIds.genericErrorMessage));
				handler.sendMessage(Message.obtain(handler, 1, message));
				Logger2.logError(exception);
			}
		} catch (Exception e) {
			Logger2.logError(exception);
		} finally {
			handler.sendMessage(Message.obtain(handler, 2));
		}

		Logger2.logExiting();
	}

	private void handlePurchase(Purchase purchase) {
		Logger2.logInfo("SurePurchaseBillingClient handlePurchase Purchase successful");
		// A null purchase, or one with no products, is only logged. One whose products do not
		// include skuId is skipped without a message.
		if (purchase == null || purchase.getProducts().isEmpty()) {
			Logger2.logInfo(
					"SurePurchaseBillingClient handlePurchase purchase is::" + purchase + " or getSku is null");
		} else if (purchase.getProducts().contains(skuId)) {
			// Keeps the purchase for a later acknowledgement and saves its order id and token in
			// settings before asking the server for an activation code.
			this.purchase = purchase;
			ImportExportSettings.settingsStore.setGoogleInAppOrderId(purchase.getOrderId());
			ImportExportSettings.settingsStore.setGoogleInAppPurchaseToken(purchase.getPurchaseToken());
			activateByGoogleToken(purchase.getPurchaseToken(), purchase.getOrderId());
		}
	}

	private static void logAcknowledge(BillingResult billingResult) {
		Logger2.logInfo("SurePurchaseBillingClient:acknowledgePurchase: " + billingResult.getResponseCode() +
				" " + billingResult.getDebugMessage());
	}

	private void beginLicenseActivation(String licenseKey) {
		// Chooses the window title from whichever marker the settings store's package name
		// contains. With no match, the title and productPackage keep their previous values.
		if (ImportExportSettings.settingsStore.getClass().getPackage().getName()
				.contains("surelock")) {
			this.setTitle(ResourceIds.sureLockTitle);
			productPackage = "com.example.surelock";
		} else if (ImportExportSettings.settingsStore.getClass().getPackage().getName()
				.contains("surefox")) {
			this.setTitle(ResourceIds.sureFoxTitle);
			productPackage = "com.example.surefox";
		} else if (ImportExportSettings.settingsStore.getClass().getPackage().getName()
				.contains("surevideo")) {
			this.setTitle(ResourceIds.sureVideoTitle);
			productPackage = "com.example.surevideo";
		}
		// The key must be stored before showDialog(786), because onPrepareDialog starts the
		// activation thread, which reads this static field.
		SurePurchase.licenseKey = licenseKey;
		this.showDialog(786);
	}

	private void onConfirmActivation(DialogInterface dialogInterface, int i) {
		// Shows the processing progress dialog and saves the confirmed details for onResume to
		// restore. It then clears any earlier token and order id and fetches the SKU with
		// launchPurchase true, so the purchase flow follows.
		uiHandler.sendMessage(Message.obtain(uiHandler, 1001, getString(ResourceIds.processingMessage)));
		ImportExportSettings.settingsStore.setGoogleInAppOrgName(orgName);
		ImportExportSettings.settingsStore.setGoogleInAppEmailAddress(userMail);
		ImportExportSettings.settingsStore.setGoogleInAppPhone(workPhone);
		ImportExportSettings.settingsStore.setGoogleInAppPurchaseToken("");
		ImportExportSettings.settingsStore.setGoogleInAppOrderId("");
		fetchSkuFromServer(true);
	}

	private static void onCancelActivation(DialogInterface dialogInterface, int i) {
	}

	private void openUri(Uri uri, DialogInterface dialogInterface, int i) {
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private static void dismissDialogSafely(Dialog dialog) {
		try {
			// Only a non-null, showing dialog is dismissed. Any exception from dismiss is logged
			// instead of thrown.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Logger2.logInfo("SurePurchaseBillingClient:Error in dismissing dialog dismissOutDialog");
		}
	}

	private void onSkuDetailsResponse(BillingResult billingResult,
									  QueryProductDetailsResult skuDetailsResult) {
		// Wraps each returned product detail in its own params entry and launches one billing flow
		// for the whole list. The Play result arrives later in onPurchasesUpdated; the code
		// returned here is only logged.
		List<ProductDetails> skuDetailsList = skuDetailsResult.getProductDetailsList();
		Logger2.logInfo("SurePurchaseBillingClient:onSkuDetailsResponse :: " + skuDetailsList);
		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList();
		for (ProductDetails productDetails : skuDetailsList) {
			productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
		}
		int result = launchBillingFlow(BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build());
		Logger2.logInfo("SurePurchaseBillingClient:launchBilling result ::" + result);
	}

	private void onEnterCodeConfirmed(EditText editText, DialogInterface dialogInterface, int i) {
		String code = "";
		if (editText.getText() != null) {
			code = editText.getText().toString();
		}
		// An empty entry only shows a toast. Any non-empty code, untrimmed, is sent straight to
		// activation with no purchase involved.
		if (!AppHelper.isEmptyString(code)) {
			dialogInterface.dismiss();
			postLicenseKey(code);
		} else {
			Toast.makeText(SurePurchase.this, ResourceIds.enterCodeEmptyMessage, Toast.LENGTH_SHORT).show();
		}

	}

	private static void dismissDialog(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	private void onEnterCodeClick(View v) {
		if (!ImportExportSettings.settingsStore.isReadOnly()) {
			finish();
		}
		// Prompts for an activation code in a plain text field; confirming hands the text to
		// onEnterCodeConfirmed.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ResourceIds.enterCodeTitle);
		alert.setMessage(ResourceIds.enterCodeMessage);

		// Set an EditText view to get user input
		final EditText editInput = new EditText(this);
		alert.setView(editInput);

		alert.setPositiveButton(getResources().getString(ResourceIds.enterCodeOkButton),
				(dialogInterface, i) -> onEnterCodeConfirmed(editInput, dialogInterface, i));

		alert.setNegativeButton(getResources().getString(ResourceIds.enterCodeCancelButton),
				(dialogInterface, i) -> dismissDialog(dialogInterface, i));

		alert.show();
	}

	private void onConsentToggled(CompoundButton buttonView, boolean isChecked) {
		// Only the legal consent box drives this. The communication box is optional and is just
		// reported to the server in activateByGoogleToken.
		activateButton.setEnabled(isChecked);
		activateButton.setAlpha(isChecked ? 1.0f : 0.5f);
	}

	private void onExitConfirmed(DialogInterface dialogInterface, int i) {
		finish();
	}

	private void onActivateClick(View v) {
		// Activation proceeds only when the settings store reports isReadOnly() as true. Otherwise
		// an alert appears, and confirming it closes the activity.
		if (ImportExportSettings.settingsStore.isReadOnly()) {
			validateAndActivate();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(ResourceIds.editNotAllowedTitle))
					.setMessage(ResourceIds.editNotAllowedMessage)
					.setPositiveButton(android.R.string.yes, (dialogInterface, id) -> onExitConfirmed(dialogInterface, id))
					.show();

		}
	}

	private void onCloseClick(View v) {

		finish();
	}

	private void showErrorMessage(String msg) {
		if (uiHandler != null) {
			if (!AppHelper.isBlankString(msg)) {
				// Dropping any queued 1003 first leaves only the newest error pending. Blank
				// messages are ignored.
				uiHandler.removeMessages(1003);
				uiHandler.sendMessage(Message.obtain(uiHandler, 1003, msg));
			}
		}
	}

	private void onReviewCompleted(Task task) {
		Logger2.logInfo("SurePurchaseBillingClient Review process completed");
		finish();

	}

	private void onReviewFailed(Exception ex) {
		Logger2.logInfo("SurePurchaseBillingClient Review process failed error:"+ex.getMessage());
		Logger2.logError(ex);
		finish();

	}

	private void onReviewFlowReady(ReviewManager manager, Task task) {
		try {
			// When the review request succeeded, the in-app review flow is launched, and the
			// activity closes once that flow completes or fails. A failed request closes the
			// activity at once.
			if (task.isSuccessful()) {
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
				Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);

				flow.addOnCompleteListener(task4 -> onReviewCompleted(task4));
				flow.addOnFailureListener(e -> onReviewFailed(e));
			} else {
				Logger2.logInfo("SurePurchaseBillingClient Task is unsuccessful");
				// There was some problem, log or handle the error code.
				if (task.getException() != null) {
					Logger2.logInfo("SurePurchaseBillingClient" +task.getException().toString());
				}
				finish();
			}
		} catch (Exception epj) {
			// An exception here is logged together with the task's own exception, if there is one.
			if (task.getException() != null) {
				Logger2.logInfo("SurePurchaseBillingClient" +task.getException().getMessage());
			}
			Logger2.logError(epj);
		}
	}

	private void requestReviewOrExit() {
		// The review prompt is offered only when the store's user count is above zero; otherwise
		// the activity just closes.
		if (ImportExportSettings.settingsStore.getUserCount() > 0)
			startReviewFlow();
		else
			finish();
	}

	private void openLink(String urlString) {
		try {
			Logger2.logInfo("Opening link in webViewActivity");
			// Links open inside the app's WebViewActivity, with the address passed as the url
			// extra.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", urlString);
			startActivity(intent);
		} catch (Exception ex) {
			Logger2.logError(ex);
		}
	}

	private String handlePurchasesResult(BillingResult billingResult, List purchases) {
		// Returns text for postError, or null when there is nothing to report; some branches also
		// post their own error or start activation. For example, code 4 returns "Error:
		// ITEM_UNAVAILABLE", and an unlisted code such as 6 returns "Result Code: 6".
		String error = null;
		// response codes: 0 OK, 1 user canceled, 2 service unavailable, 3 billing unavailable,
		// 4 item unavailable, 5 developer error, 7 item already owned
		switch (billingResult.getResponseCode()) {
			case 0:
				if (purchases == null) {
					Logger2.logInfo("SurePurchaseBillingClient:onPurchasesUpdated: null purchase list");
					postDismiss(progressDialog);
					postError("Transaction Failed" + " \nReason: Purchase List is null" +
							"\nResult Code:" + billingResult.getDebugMessage() +
							"\nMessage: " + billingResult.getDebugMessage());
				} else {
					// Each purchase in the list goes to handlePurchase, which acts only on one
					// that includes skuId. This branch returns null.
					for (Object purchase : purchases) {
						handlePurchase((Purchase) purchase);
					}
				}
				break;
			case 7:
				Logger2.logInfo("SurePurchaseBillingClient:onPurchasesUpdated: The user already owns this item");
				error = null;
				// Activates only when a purchase list was supplied. It passes the order id stored
				// in settings rather than any value from the list, and returns null so no error is
				// shown.
				if (purchases != null)
					activateByGoogleToken(ImportExportSettings.settingsStore.getGoogleInAppOrderId(),
							ImportExportSettings.settingsStore.getGoogleInAppOrderId());
				break;
			case 5:
				error = "Developer error means that Google Play does not recognize the " +
						"configuration. If you are just getting started, make sure you have " +
						"configured the application correctly in the Google Play Console. The SKU product ID " +
						"must match and the APK you are using must be signed with release keys.";
				Logger2.logInfo(
						"SurePurchaseBillingClient:onPurchasesUpdated: " + error);
				break;
			case 4:
				error = "Error: ITEM_UNAVAILABLE";
				break;
			case 1:
				Logger2.logInfo("SurePurchaseBillingClient:onPurchasesUpdated: User canceled the purchase");
				// Cancelling closes the progress dialog before the cancellation text is returned
				// for display.
				postDismiss(progressDialog);
				error = "Payment Failed" + "\nReason:User canceled the purchase";
				break;
			case 2:
				error = "Error: SERVICE_UNAVAILABLE";
				break;
			case 3:
				error = "Error: BILLING_UNAVAILABLE";
				break;
			default:
				error = "Result Code: " + billingResult.getResponseCode();
				break;
		}
		return error;
	}

	/**
	 * Send purchased token to the server for activation
	 *
	 * @param token registration/Google purchase token
	 */
	private void activateByGoogleToken(final String token, final String order) {
		Logger2.logInfo("SurePurchaseBillingClient: Fetching Activation Code from Server");
		// Shows the Verifying progress state before the worker thread starts, so the user sees
		// feedback during the request.
		uiHandler.sendMessage(Message.obtain(uiHandler, 1001, ("Verifying")));

		new Thread("SendAndGetActivationCode") {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<>();
					params.put("OrgName", orgName);
					params.put("UserMail", userMail);
					params.put("WorkPhone", workPhone);
					params.put("GoogleToken", token);
					params.put("GoogleOrder", order);
					params.put("ProductID", getProductId());
					// Consent values are read from the checkboxes on the worker thread. A missing
					// view is sent as false and logged.
					boolean termsAndConditionAccepeted = false;
					if (legalConsentCheckbox != null) {
						termsAndConditionAccepeted = legalConsentCheckbox.isChecked();
					} else {
						Logger2.logInfo("SurePurchaseBillingClient getActivationByGoogleToken :: legalConsentCheckbox is null");
					}
					boolean optionalCommunication = false;
					if (communicationConsentCheckbox != null) {
						optionalCommunication = communicationConsentCheckbox.isChecked();
					} else {
						Logger2.logInfo(
								"SurePurchaseBillingClient getActivationByGoogleToken :: communicationConsentCheckbox is null");
					}
					params.put("TermsCondition", String.valueOf(termsAndConditionAccepeted));
					params.put("OptionalCommunication", String.valueOf(optionalCommunication));

					HttpRequestHelper.postRequest(ActivationClient.getServerUrl() + "getmeactivationbygoogletoken.ashx", params, new HttpRequestHelper.HttpCallback() {
						@Override
						public void onSuccess(Dictionary dictionary) {
							try {
								uiHandler.sendEmptyMessage(1002);
								String result = AppHelper.getValueOrDefault(dictionary, "ResponseResult", 0, String.valueOf(false));
								if (result.equalsIgnoreCase("true")) {
									// A missing code becomes the literal INVALID, which is still
									// passed on to activation.
									String activationCode = AppHelper.getValueOrDefault(dictionary, "ResponseActivationCode", 0, "INVALID");
									uiHandler.sendEmptyMessage(1002);
									postLicenseKey(activationCode);
								} else {
									String errorMessage = AppHelper.getListItem(dictionary, "ResponseReason", 0);
									// When the server refuses the token, the captured Play
									// purchase, if any, is still acknowledged on the UI thread,
									// and the reason is shown.
									uiHandler.post(() -> acknowledgeOrder());
									postError(errorMessage);
								}
							} catch (Exception ex) {
								postError(ex.getMessage());
							}
						}

						private void acknowledgeOrder() {
							if (purchase != null)
								acknowledgePurchase(purchase.getPurchaseToken());
						}

						@Override
						public void onError(Exception ex) {
							postError(ex.getMessage());
						}
					});
				} catch (Exception ex) {
					postError(ex.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Translate a URL for the current language by substituting %lang% and %region%
	 * with the two-character language and region codes (if needed)
	 */
	private String localizeUrl(String url) {
		// For example, with the template path "/help/%lang%-%region%" and a default locale of
		// English, United States, the result is "/help/en-us". A URL with neither placeholder is
		// returned unchanged.
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			return url.replace("%lang%", locale.getLanguage().toLowerCase())
					.replace("%region%", locale.getCountry().toLowerCase());
		} else {
			return url;
		}
	}

	private void postError(String data) {
		// Each worker-thread error goes through here, so the alert is built on the UI thread by
		// showErrorMessage.
		uiHandler.post(() -> showErrorMessage(data));
	}

	private void startReviewFlow() {
		// Builds the review manager from the application context. Launching the flow later uses
		// this activity.
		ReviewManager manager = ReviewManagerFactory.create(ExceptionHandlerApplication.getAppContext());
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> onReviewFlowReady(manager, task));
	}

	private void validateAndActivate() {

		// Reads the three fields and stops at the first invalid one, showing an error and focusing
		// that field. Only after all three pass does it trim and confirm. For example, an email "
		// a@b  " passes the @ check and is stored as "a@b".
		EditText orgField = (EditText) this.findViewById(ViewIds.orgNameField);
		EditText userMailField = (EditText) this.findViewById(ViewIds.emailField);
		EditText workPhoneField = (EditText) this.findViewById(ViewIds.phoneField);


		if (orgField.getText() != null) {
			orgName = orgField.getText().toString();
		}
		if (userMailField.getText() != null) {
			userMail = userMailField.getText().toString();
		}
		if (workPhoneField.getText() != null) {
			workPhone = workPhoneField.getText().toString();
		}
		if (AppHelper.isBlankString(orgName)) {
			postError(getString(ResourceIds.orgNameRequired));
			orgField.requestFocus();
			return;
		}

		// The email check only rejects blank text or text without @; any text containing @ is
		// accepted.
		if (AppHelper.isBlankString(userMail) || !userMail.contains("@")) {

			postError(getString(ResourceIds.emailRequired));
			userMailField.requestFocus();
			return;
		}

		if (AppHelper.isBlankString(workPhone)) {
			postError(getString(ResourceIds.phoneRequired));
			workPhoneField.requestFocus();
			return;
		}

		// The trimmed values are what the confirm dialog shows and what settings and the server
		// receive.
		userMail = userMail.trim();
		workPhone = workPhone.trim();
		orgName = orgName.trim();

		showConfirmDialog();
	}

	/**
	 * Acknowledge the purchase with the given token to Google Play.
	 */
	public void acknowledgePurchase(String purchaseToken) {
		// The result is only logged by logAcknowledge. Callers are the activation handler after
		// success and the server-refusal path.
		Logger2.logInfo("SurePurchaseBillingClient:acknowledgePurchase");
		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		billingClient.acknowledgePurchase(acknowledgePurchaseParams,
				(billingResult) -> logAcknowledge(billingResult));
	}

	public void initBillingClient() {
		// Pending one-time purchases are enabled, and this activity is the purchase listener, so
		// each purchase update lands in onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder()
						.enableOneTimeProducts()
						.build())
				.setListener(this)
				.build();
		if (!billingClient.isReady()) {
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					int response = billingResult.getResponseCode();
					String debugMessage = billingResult.getDebugMessage();
					Logger2.logInfo(
							"SurePurchaseBillingClient initializeBillingClient onBillingSetupFinished: " + response + " " + debugMessage);
					// On a working connection, owned purchases are only logged, and the SKU is
					// fetched without launching a purchase so that skuId is ready for
					// handlePurchase. Any other code shows the billing-unavailable message with
					// the code and debug text.
					if (response == 0) {
						Logger2.logInfo("SurePurchaseBillingClient initializeBillingClient inside if");
						billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(
								"inapp").build(), (billingResult1, list) -> {
							Logger2.logInfo(
									"SurePurchaseBillingClient initializeBillingClient queryPurchasesAsync billingResult1:" +
											billingResult1 + "\nlist:" + list);

						});
						fetchSkuFromServer(false);
					} else {

						postError(getString(ResourceIds.billingUnavailableMessage) + response + " " + debugMessage);
						Logger2.logInfo(
								"SurePurchaseBillingClient:Subscriptions NOT AVAILABLE. Response: " + response + " " + debugMessage);
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					Logger2.logInfo("SurePurchaseBillingClient initializeBillingClient Billing service disconnected.");
				}
			});
		}

	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
		// Play reports both fresh purchases and failures here. A non-empty returned error is
		// shown, while null means the result was handled or needs no message.
		if (billingResult == null) {
			Logger2.logInfo("SurePurchaseBillingClient:onPurchasesUpdated: null BillingResult");
			return;
		}

		Logger2.logInfo(
				"SurePurchaseBillingClient:onPurchasesUpdated: " + billingResult.getResponseCode() + "debugMessage: " + billingResult.getDebugMessage());
		String eMsg = handlePurchasesResult(billingResult, purchases);
		if (!AppHelper.isEmptyString(eMsg)) {
			postError(eMsg);
		}


	}

	/**
	 * Start a purchase flow
	 */
	void launchBilling(String skuId) {
		try {
			// Queries details for the single in-app product; the response continues in
			// onSkuDetailsResponse, which starts the billing flow. Errors while building or
			// sending the query are shown and logged.
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(skuId)
					.setProductType("inapp")
					.build());

			QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
							.setProductList(productList)
							.build();

			billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, skuDetailsResult) -> onSkuDetailsResponse(billingResult, skuDetailsResult));
		} catch (Exception ce) {
			postError("Error in launchBilling: " + ce.getMessage());
			Logger2.logInfo("SurePurchaseBillingClient:Error in launchBilling");
			Logger2.logError(ce);
		}
	}

	/**
	 * Launch the billing flow and return its response code
	 */
	public int launchBillingFlow(final BillingFlowParams params) {
		// A client that is not ready is only logged. The launch is still attempted and its
		// response code returned, with 0 meaning the flow opened.
		if (!billingClient.isReady()) {
			Logger2.logInfo("SurePurchaseBillingClient:launchBillingFlow: BillingClient is not ready");
		}
		BillingResult billingResult = billingClient.launchBillingFlow(this, params);
		int responseCode = billingResult.getResponseCode();
		Logger2.logInfo(
				"SurePurchaseBillingClient:launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
		return responseCode;
	}

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the settings store nothing on this screen can work, so the app's launch activity
		// is started and this one finishes before any layout is set.
		if (ImportExportSettings.settingsStore == null) {
			try {
				Logger2.logInfo("Pref was null so going back to package launch><");
				String pack = getApplicationContext().getPackageName();
				startActivity(getPackageManager().getLaunchIntentForPackage(pack));
			} catch (Exception ex) {
				Logger2.logError(ex);
			}
			finish();
			return;
		}
		AppHelper.applyWindowFlags(this, ImportExportSettings.settingsStore.isWifiEnabled(),
				ImportExportSettings.settingsStore.isActivated(), false);

		setContentView(LayoutIds.surePurchase);
		AppHelper.applyInsetsToContent(this);


// Initialize views first
		legalConsentCheckbox = findViewById(ViewIds.legalConsentCheckbox);
		communicationConsentCheckbox = findViewById(ViewIds.communicationConsentCheckbox);
		termsTextView = findViewById(ViewIds.termsText);
		statusTextView = findViewById(ViewIds.statusText);
		activateButton = findViewById(ViewIds.activateButton);

// Set initial state
		if (statusTextView != null) {
			statusTextView.setText(ResourceIds.statusText);
		}
		if (legalConsentCheckbox != null) {
			legalConsentCheckbox.setChecked(false);
		}
		if (communicationConsentCheckbox != null) {
			communicationConsentCheckbox.setChecked(false);
		}

		// Activation stays disabled and dimmed until the legal consent box is checked. Both boxes
		// start unchecked on every create.
		if (activateButton != null) {
			activateButton.setEnabled(false);
			activateButton.setAlpha(0.5f);
		}

// Set up checkbox listener
		if (legalConsentCheckbox != null && activateButton != null) {
			legalConsentCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onConsentToggled(buttonView, isChecked));
		}

// Set up terms text view with clickable links
		if (termsTextView != null) {
			String text = getString(ResourceIds.consentText);

			// Each link covers the first occurrence of its phrase in the consent text, so the
			// localized string must contain all three phrases exactly as written.
			int termsStart = text.indexOf("Terms of Use");
			int dpaStart = text.indexOf("Data Processing Agreement");
			int privacyStart = text.indexOf("Privacy Policy");

			SpannableString spannableString = new SpannableString(text);

// Terms of Use
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The terms address is appended to a fixed embedded document viewer prefix,
					// while the other two links open their addresses directly.
					openLink("https://docs.google.com/viewer?embedded=true&url="+getString(ResourceIds.termsOfUseUrl));
				}
			}, termsStart, termsStart + "Terms of Use".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// Data Processing Agreement
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openLink(getString(ResourceIds.dataProcessingAgreementUrl));
				}
			}, dpaStart, dpaStart + "Data Processing Agreement".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// Privacy Policy
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openLink(getString(ResourceIds.privacyPolicyUrl));
				}
			}, privacyStart, privacyStart + "Privacy Policy".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			termsTextView.setText(spannableString);
			termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		activateButton.setOnClickListener(view -> onActivateClick(view));


		cancelButton = (Button) findViewById(ViewIds.cancelButton);


		cancelButton.setOnClickListener(view -> onCloseClick(view));

		enterCodeView = (TextView) findViewById(ViewIds.enterCodeText);

		enterCodeView.setOnClickListener(view -> onEnterCodeClick(view));

		// Billing starts last, after all listeners are set; its setup callback fetches the SKU.
		initBillingClient();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id and then reuses the dialog, so content that changes
		// between showings must be refreshed in onPrepareDialog or in a show listener.
		Dialog dialog;
		switch (id) {
			case 790:
				// Id 790 creates no dialog. It asks for a review or closes the activity, and null
				// is returned.
				requestReviewOrExit();
				break;
			case 1:
				return createErrorDialog(ResourceIds.connectionFailedTitle, ResourceIds.connectionFailedMessage);
			case 2:
				return createErrorDialog(ResourceIds.activationFailedTitle, ResourceIds.activationFailedMessage);
			case 788:
				dialog = (new AlertDialog.Builder(this))
						.setTitle(dialogTitle)
						.setMessage(dialogMessage)
						.setPositiveButton(getResources().getString(ResourceIds.okButton), null)
						.create();
				// Because the created dialog is reused, the show listener reapplies the current
				// static title and message each time it shows.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						AlertDialog alert = (AlertDialog) dialog;
						alert.setTitle(dialogTitle);
						alert.setMessage(dialogMessage);
					}
				});
				return dialog;
			case 786:
			case 787:
				ProgressDialog progressdialog = new ProgressDialog(this);
				progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// 786 is the activating spinner shown while PurchaseActivationThread runs; 787
				// uses the checking-activation text.
				if (id == 786) {
					progressdialog.setTitle(ResourceIds.activationTitle);
					progressdialog.setMessage(getResources().getString(ResourceIds.activatingMessage));
				} else {
					progressdialog.setTitle(ResourceIds.checkingActivationTitle);
					progressdialog.setMessage(getResources().getString(ResourceIds.checkingActivationMessage));
				}
				return progressdialog;
			default:
				return null;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Very important:
		if (billingClient != null && billingClient.isReady()) {
			Logger2.logInfo("SurePurchaseBillingClient:BillingClient can only be used once -- closing connection");
			// BillingClient can only be used once.
			// After calling endConnection(), we must create a new BillingClient.
			billingClient.endConnection();
		}
	}

	@SuppressWarnings({"deprecation"})
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog, so each showing of 786 starts a new PurchaseActivationThread with its
		// own handler.
		switch (id) {
			case 786:
				// Created here on the UI thread, so ActivationCallback's messages from the worker
				// are handled there. 1 shows the text in dialog 788, and 2 closes the activating
				// dialog passed to this method. 790 acknowledges an unacknowledged purchase and
				// then moves to the review-or-exit step.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						super.handleMessage(message);
						switch (message.what) {
							case 1:
								try {
									dialogTitle = getResources().getString(ResourceIds.activationTitle);
									dialogMessage = (String) message.obj;
									showDialog(788);
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;
							case 2:
								try {
									if (dialog != null) {
										dialog.dismiss();
										ImportExportSettings.settingsStore.isReadOnly();
									}
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;
							case 790:
								try {
									// Skips the acknowledge call when Play already marks the
									// purchase acknowledged. With no captured purchase, as after a
									// typed code, it goes straight to review.
									if (purchase != null)
										if (!purchase.isAcknowledged())
											acknowledgePurchase(purchase.getPurchaseToken());
									showDialog(790);
								} catch (Exception e) {
									Logger2.logError(e);
								}
								break;
						}
					}
				};
				new PurchaseActivationThread(this, handler).start();
			default:
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the front. When the store is not read-only, the
		// form is locked and Activate is hidden. In both cases the fields are refilled with the
		// details saved at confirmation.
		EditText orgField = (EditText) this.findViewById(ViewIds.orgNameField);
		EditText userMailField = (EditText) this.findViewById(ViewIds.emailField);
		EditText workPhoneField = (EditText) this.findViewById(ViewIds.phoneField);

		if (orgField != null && userMailField != null && workPhoneField != null) {

			if (activateButton != null) {

				if (ImportExportSettings.settingsStore!=null && !ImportExportSettings.settingsStore.isReadOnly()) {
					orgField.setEnabled(false);
					orgField.clearFocus();

					userMailField.setEnabled(false);
					userMailField.clearFocus();
					workPhoneField.setEnabled(false);
					workPhoneField.clearFocus();
					activateButton.setVisibility(View.GONE);
					activateButton.clearFocus();
				}

				orgField.setText(ImportExportSettings.settingsStore.getGoogleInAppOrgName());
				userMailField.setText(ImportExportSettings.settingsStore.getGoogleInAppEmailAddress());
				workPhoneField.setText(ImportExportSettings.settingsStore.getGoogleInAppPhone());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
