/*
 * Turns the activation server's reply into messages for the handler owned by a
 * PurchaseActivationThread. Code 1 carries text to show, 2 dismisses the progress dialog, and 790
 * signals success. On success it also writes the activated key, the license name and the trial
 * flag to the settings store.
 */
package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.os.Message;

import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.Dictionary;

class ActivationCallback implements ActivationClient.ActivationCallback {

	final PurchaseActivationThread thread;
	
	ActivationCallback(PurchaseActivationThread thread2) {
		
		thread = thread2;
	}

	@Override
	public void onResponse(Dictionary dictionary) {
		try {
			// String.valueOf(false) is passed as the fallback, so a reply without ResponseResult
			// goes down the failure branch. The comparison ignores case.
			String response = AppHelper.getValueOrDefault(dictionary, "ResponseResult", 0, String.valueOf(false));
			if (response.equalsIgnoreCase("true")) {
				String licenseName = AppHelper.getListItem(dictionary, "ResponseName", 0);
				String licenseType = AppHelper.getListItem(dictionary, "ResponseLicKey", 0);
				String isTrial = AppHelper.getListItem(dictionary, "ResponseTrialLicense", 0);
				// When isPathValid accepts the ResponseLicKey value, nothing is stored. The user
				// only sees the trial message, with $ERROR_CODE$ replaced by the stored license
				// info's errorCode, or UNKNOWN when there is no license info.
				if (ImportExportSettings.settingsStore.isPathValid(licenseType)) {
					Logger2.logInfo("SurePurchaseBillingClient activation response SurePurchase => trial version");
					thread.handler.sendMessage(Message.obtain(thread.handler, 1,
							thread.activity.getResources().getString(ResourceIds.trialLicenseMessage)
									.replace("$ERROR_CODE$",
											ImportExportSettings.settingsStore.getLicenseInfo() == null ? "UNKNOWN"
													: String.valueOf(
															ImportExportSettings.settingsStore.getLicenseInfo().errorCode))));
				} else {
					Logger2.logInfo("SurePurchaseBillingClient activation response SurePurchase => activation successfull");
					AppHelper.refreshWifiMacForActivation();
					// The stored activation code is the key that was sent, read from
					// SurePurchase.licenseKey, not a value from the reply. The trial flag becomes
					// true only for a non-blank "true" in any case.
					ImportExportSettings.settingsStore.setActivationCode(SurePurchase.licenseKey);
					ImportExportSettings.settingsStore.setActivationName(licenseName);
					ImportExportSettings.settingsStore.setTrialLicence(
							!AppHelper.isBlankString(isTrial) && "true".equalsIgnoreCase(isTrial));					
					// The 200 ms delay ensures that the dismiss message 2, queued without delay by
					// the finally block, is handled first.
					thread.handler.sendMessageDelayed(Message.obtain(thread.handler, 790,
							thread.activity.getResources().getString(ResourceIds.activationSuccessMessage)), 200);
				}
			} else {
				String response2 = AppHelper.getListItem(dictionary, "ResponseMessage", 0);
				String statusCode = AppHelper.getListItem(dictionary, "ResponseErrorCode", 0);
				Logger2.logInfo("SurePurchaseBillingClient activation response SurePurchase => error => "
						+ response2.concat(thread.activity.getResources().getString(ResourceIds.errorCodeLabel))
								.concat(statusCode));
				thread.handler.sendMessage(Message.obtain(thread.handler, 1,
						(response2.concat(thread.activity.getResources().getString(ResourceIds.errorCodeLabel)))
								.concat(statusCode)));
			}
		} catch (Exception ex) {
			Logger2.logError(ex);
			thread.activity.handleActivationError(thread.handler, ex);
		} finally {
			// Runs after every branch, including the catch path, so the progress dialog is asked
			// to close in each case.
			Logger2.logInfo("SurePurchaseBillingClient activation response SurePurchase dismiss progress dialog");
			thread.handler.sendMessage(Message.obtain(thread.handler, 2));
		}

	}

	@Override
	public void onError(Exception ex) {
		Logger2.logInfo("SurePurchaseBillingClient **onReceivedError:" + ex.getMessage());
		thread.activity.handleActivationError(thread.handler, ex);

	}

}
