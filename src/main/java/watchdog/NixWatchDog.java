package watchdog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zallaren.common.ui.ImportExportSettings;

import app.settings.AppHelper;
import app.settings.Logger2;

/**
 * Watchdog implementation for Nix functionality.
 * 
 * This class extends Thread to run background monitoring for Nix service.
 * It implements the singleton pattern and provides functionality to ensure
 * Nix services are properly started and maintained.
 */
public class NixWatchDog extends Thread {
    
    /** Singleton instance of the NixWatchDog */
    private static NixWatchDog instance;

    /**
     * Constructor for NixWatchDog.
     */
    private NixWatchDog() {
        // Only startWatchDog creates instances.
        super();
    }

    /**
     * Checks if the Nix application is currently running.
     * 
     * This method examines all running services in the system and determines
     * if any of them run in the Nix process.
     * 
     * @return true if Nix is running, false otherwise
     */
    private boolean isNixRunning() {
        // Return false if package name is blank
        if (AppHelper.isBlankString("com.nix")) {
            return false;
        }
        
        // Get activity manager and iterate through running services
        ActivityManager manager = (ActivityManager) ImportExportSettings.settingsStore.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 9999 is just the upper bound on how many services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(9999)) {
            // Matching is on process name, so any service running in that process counts.
            if (service.process.equals("com.nix")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts or restarts the Nix service.
     * 
     * This method sends a broadcast intent to start the Nix service and
     * includes verification logic to ensure the service actually started.
     */
    private void startNixService() {
        Logger2.logInfo("#startNixService 1");
        
        // Validate context
        if (ImportExportSettings.settingsStore == null || ImportExportSettings.settingsStore.getAppContext() == null) {
            return;
        }
        
        Logger2.logInfo("#startNixService 2");
        
        // Create intent to start Nix service
        final Intent intent = new Intent("com.nix.COMMUNICATOR");
        // An explicit package target lets the broadcast reach the receiver; implicit broadcasts to
        // manifest receivers are restricted on Android O and later.
        intent.setPackage("com.nix");
        // Without this flag the broadcast skips the package while it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        
        Logger2.logInfo("#startNixService 3");
        ImportExportSettings.settingsStore.getAppContext().sendBroadcast(intent);
        Logger2.logInfo("#startNixService 4");
        
        // Start verification thread in background
        new Thread() {
            public void run() {
                // Runs on a separate thread so the watchdog loop is not held for the 30 seconds.
                try {
                    // Wait 30 seconds before verification
                    Thread.sleep(30000L);
                    Logger2.logInfo("#startNixService verifying nix service is running");
                    
                    // For Android O and above, resend broadcast
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O, getRunningServices reports only the caller's own
                        // services, so the check cannot see the other process and the broadcast is
                        // resent unconditionally.
                        ImportExportSettings.settingsStore.getAppContext().sendBroadcast(intent);
                    } else {
                        // For older versions, check if service is running and resend if needed
                        if (!isNixRunning()) {
                            ImportExportSettings.settingsStore.getAppContext().sendBroadcast(intent);
                            Logger2.logInfo("#startNixService started Nix activtiy using  getLaunchIntentForPackage");
                        }
                    }
                } catch (Throwable e) {
                    Logger2.logError(e);
                }
            }
        }.start();
    }

    /**
     * Starts the NixWatchDog monitoring.
     * 
     * This method creates a new instance of NixWatchDog if conditions are met:
     * - Settings store is available
     * - App context is available
     * - Not running in the Nix package itself
     */
    public static void startWatchDog() {
        try {
            Logger2.logInfo("#startNixWatchDog 1");
            
            // Validate conditions before starting
            if (ImportExportSettings.settingsStore != null && ImportExportSettings.settingsStore.getAppContext() != null
                    && !ImportExportSettings.settingsStore.getAppContext().getPackageName().equals("com.nix")) {
                // Create and start new instance
                NixWatchDog nixWatchDog = new NixWatchDog();
                // Assigning instance ends any earlier watchdog's loop, but only after that thread
                // wakes from its current hourly sleep.
                instance = nixWatchDog;
                nixWatchDog.start();
                
                Logger2.logInfo("#startNixWatchDog 2");
            }
            
            Logger2.logInfo("#startNixWatchDog 3");
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    @Override
    public void run() {
        // Monitor while this is the active instance
        while (instance == this) {
            try {
                // Start/restart Nix service
                startNixService();
            } catch (Exception e) {
                Logger2.logError(e);
            }
            
            try {
                // Wait 1 hour before next check
                Thread.sleep(3600000L);
            } catch (Exception e1) {
                Logger2.logError(e1);
            }
        }
    }
}
