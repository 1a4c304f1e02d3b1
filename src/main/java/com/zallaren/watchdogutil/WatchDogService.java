package com.zallaren.watchdogutil;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

/**
 * Base of the long-running service that the app watchdog (watchdog.AppWatchDog) is handed. The
 * watchdog reads the running processes through getActivityManager(); the subclass supplies the
 * service's context, its ActivityManager and whether the kiosk (this app as default home) is on.
 * Start and destroy are the platform Service's.
 */
public abstract class WatchDogService extends Service {

	public abstract Context getContext();

	public abstract ActivityManager getActivityManager();

	public abstract boolean isKioskActive();
}
