package dxu;

import android.content.Context;

import app.settings.Logger2;

/**
 * Answers DXU's plugin registration request ("com.datalogic.dxu.plugin.Registration") by marking
 * this app as a registered plugin.
 */
public class DxuRegistrar {

    public static void registerPlugin(Context context, boolean register) {
        DxuPluginManager.setRegistered(register);
        Logger2.logInfo("DXU plugin registration for " + context.getPackageName() + ": " + register);
    }
}
