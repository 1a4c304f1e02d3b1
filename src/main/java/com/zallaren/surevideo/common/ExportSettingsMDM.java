/*
 * Answers an export command broadcast: when the extras carry the expected "sent-by" value, it
 * builds the current settings as XML and broadcasts them back. The reply's action is the incoming
 * "send-to" extra, and it is addressed to one fixed package. The incoming "uuid" is echoed in the
 * reply, so the requester can match the answer to its request. Any exception is logged and the
 * broadcast is dropped.
 */
package com.zallaren.surevideo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.widget.Toast;

import com.zallaren.surevideo.R;
import com.zallaren.surevideo.importexport.XmlHelper;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.media.SureVideoSettings;

public class ExportSettingsMDM extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                BaseBundle bundleData = intent.getExtras();
                if (bundleData != null) {
                    String sentBy = bundleData.getString("sent-by");
                    String sendTo = bundleData.getString("send-to");
                    String uuid = bundleData.getString("uuid");
                    // Only a broadcast whose sender tag equals this exact value is answered; a
                    // blank or different tag is ignored silently.
                    if (!AppHelper.isBlankString(sentBy) && sentBy.equals("42GearsNIX")) {
                        if (SureVideoSettings.getInstance().isShowToastMessages()) {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.command_to_export_mdm_settings),
                                    Toast.LENGTH_LONG).show();
                        }
                        if (null != context) {
                            // The empty second argument is passed unchanged to the exporter.
                            String exportSettingsString = XmlHelper.exportCurrentSettings(context,"");
                            Intent customIntent = new Intent(sendTo);
                            // Restricting the reply to one package keeps other apps from receiving
                            // the exported settings.
                            customIntent.setPackage("com.nix");
                            customIntent.putExtra("senderName", "com.zallaren.surevideo");
                            customIntent.putExtra("uuid", uuid);
                            customIntent.putExtra("xml", exportSettingsString);
                            context.sendBroadcast(customIntent);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }
}
