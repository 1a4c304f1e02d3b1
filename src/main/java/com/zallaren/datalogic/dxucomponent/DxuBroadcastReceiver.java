package com.zallaren.datalogic.dxucomponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dxu.DxuPluginManager;
import dxu.DxuRegistrar;

/**
 * Receives the intent to register plugin.
 */
public class DxuBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the registration action registers the plugin. The literal comes first so a null
        // action takes the reset branch.
        if ("com.datalogic.dxu.plugin.Registration".equals(intent.getAction())) {
            DxuRegistrar.registerPlugin(context, true);
        } else {
            // Any other intent resets the plugin state.
            DxuPluginManager.reset();
        }
    }
}
