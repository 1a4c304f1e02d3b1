package watchdog;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zallaren.watchdogutil.WatchDogService;

import restrictions.RestrictionEnforcer;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

/**
 * Application watchdog that monitors foreground apps and enforces restrictions.
 * Detects unauthorized app launches and forces the home screen.
 */
public class AppWatchDog extends Thread {

	/** Set of packages that have been blocked */
	public static final SortedSet blockedPackages = Collections.synchronizedSortedSet(new TreeSet<String>());

	/** Handler used to show toast messages */
	public static Handler handler;

	/** Watchdog service reference */
	public static WatchDogService service = null;

	/** Disable watchdog flag */
	public static volatile boolean disabled = false;

	/** Show toast messages flag */
	public static boolean showToast = false;

	/** When false, the device admin activation screen is always allowed */
	public static boolean deviceAdminAllowed = false;

	/** Custom toast message */
	public static String toastMessage = "";

	/** Flag to keep watchdog running */
	public volatile boolean running = true;

	/** Map of packages to the activities that are not allowed within them */
	private final HashMap allowedActivities = new HashMap();

	/** Last detected component for caching */
	private ComponentName lastComponent = null;

	/** Last allowed status for caching */
	private boolean lastAllowed = false;

	/** Singleton instance */
	private static volatile AppWatchDog instance;

	/** Own package name */
	private static String ownPackage;

	/** Flag to apply kiosk restrictions */
	private boolean applyKiosk;

	/** Flag to apply policy restrictions */
	private boolean applyPolicy;

	/** Application context */
	protected Context context;

	/** Usage stats manager, set when usage access is available */
	private static UsageStatsManager usageStats = null;

	/**
	 * Creates a new AppWatchDog instance.
	 * 
	 * @param context Application context
	 * @param ownPackage Own package name
	 * @param kiosk Apply kiosk restrictions
	 * @param policy Apply policy restrictions
	 * @param service Watchdog service reference
	 */
	public AppWatchDog(Context context, String ownPackage, boolean kiosk, boolean policy, WatchDogService service) {
		this.context = context;
		// ownPackage and service are static, so the latest constructed watchdog sets them for all.
		AppWatchDog.ownPackage = ownPackage;
		applyKiosk = kiosk;
		applyPolicy = policy;
		AppWatchDog.service = service;
		// Constructing a new watchdog makes any running one leave its loop on its next check.
		instance = this;
	}

	/**
	 * Finds the foreground app component.
	 * Uses UsageStats when available and permitted, otherwise the running processes.
	 * 
	 * @param am ActivityManager instance
	 * @return Foreground component or null
	 */
	private ComponentName findForegroundComponent(ActivityManager am) {
		ComponentName info = null;
		try {
			// UsageStats is used only when initialize picked it and access is still granted now.
			if (usageStats != null && hasUsageStatsPermission(context)) {
				info = queryUsageComponent(context);
				return info;
			}

			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			String pkg = findForegroundPackage(context, pids);
			// An empty package from findForegroundPackage reaches this call when no process is in
			// the foreground.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			if (intent != null && intent.getComponent() != null) {
				info = intent.getComponent();
			} else {
				// An empty class name still lets the package be checked by enforceRestrictions.
				info = new ComponentName(pkg, "");
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
		return info;
	}

	/**
	 * Finds the foreground package from running processes.
	 * Looks for process with importance 100 (foreground).
	 * 
	 * @param context Application context
	 * @param pids List of running processes
	 * @return Foreground package name or empty string
	 */
	public static String findForegroundPackage(Context context, List<ActivityManager.RunningAppProcessInfo> pids) {
		String fg = "";
		if (pids != null) {
			for (int i = 0; i < pids.size(); i++) {
				// 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; the first match wins and
				// only its first package is taken.
				if (pids.get(i).importance == 100) {
					fg = pids.get(i).pkgList[0];
					break;
				}
			}
		}
		return fg;
	}

	/**
	 * Queries foreground component using UsageStats.
	 * Used when usage access permission is granted.
	 * 
	 * @param context Application context
	 * @return Foreground component or null
	 */
	private ComponentName queryUsageComponent(Context context) {
		UsageEvents.Event recentStats = new UsageEvents.Event();
		// Looks back 10 seconds first, widening to 100 seconds when that window holds no events.
		UsageEvents stats = usageStats.queryEvents(System.currentTimeMillis() - 10 * 1000, System.currentTimeMillis());

		if (stats != null) {
			if (!stats.hasNextEvent()) {
				stats = usageStats.queryEvents(System.currentTimeMillis() - 100 * 1000, System.currentTimeMillis());
			}
			while (stats.hasNextEvent()) {
				UsageEvents.Event event = new UsageEvents.Event();
				stats.getNextEvent(event);
				// Type 1 is a move to foreground; the last such event in the window is the current
				// app.
				if (event.getEventType() == 1) {
					recentStats = event;
				}
			}
		}
		return AppHelper.isBlankString(recentStats.getClassName()) ? null
				: new ComponentName(recentStats.getPackageName(), recentStats.getClassName());
	}

	/**
	 * Initializes the watchdog with required managers and handlers.
	 * 
	 * @param context Application context
	 */
	private static void initialize(Context context) {
		try {
			List<ActivityManager.RunningAppProcessInfo> pids = service.getActivityManager().getRunningAppProcesses();
			// A list of at most two processes is taken to mean other apps are not visible, so
			// UsageStats is used; otherwise usageStats is reset to null.
			if (pids != null && pids.size() <= 2 && hasUsageStatsPermission(context)) {
				usageStats = (UsageStatsManager) context.getSystemService("usagestats");
			} else {
				usageStats = null;
			}
			
			try {
				// handler is only replaced when the calling thread has a Looper; otherwise the
				// previous value stays.
				if (Looper.myLooper() != null)
					handler = new Handler(Looper.myLooper());
			} catch (Exception ex) {
				Logger2.logError(ex);
			}
		} catch (Exception ex) {
			Logger2.logError(ex);
		}
	}

	/**
	 * Applies the configured restrictions and checks the foreground app.
	 * 
	 * @return true if the foreground app is allowed or the watchdog stopped
	 */
	private final boolean enforceRestrictions() {
		if (disabled) {
			running = false;
			return true;
		}

		if (applyKiosk) {
			RestrictionEnforcer.enforceKiosk(context);
		}
		if (applyPolicy) {
			RestrictionEnforcer.enforcePolicy(context);
		}

		ComponentName componentInfo = findForegroundComponent(service.getActivityManager());

		// No detectable foreground app counts as allowed and clears lastComponent.
		if (componentInfo == null || AppHelper.isBlankString(componentInfo.getPackageName())) {
			lastComponent = null;
			lastAllowed = true;
			return true;
		}

		// For a repeated component the cached result is returned, so a blocked app is added and
		// toasted only once per change of foreground component, while home is still forced each
		// loop.
		if (lastComponent != null && lastComponent.equals(componentInfo)) {
			return lastAllowed;
		} else {
			lastComponent = componentInfo;
		}
		lastAllowed = componentInfo.getPackageName().equals(ownPackage)
				|| isAllowedActivity(componentInfo.getPackageName(), componentInfo.getClassName());

		if (!lastAllowed) {
			blockedPackages.add(componentInfo.getPackageName());
			if (showToast && handler != null) {
				final ComponentName fcomponentInfo = componentInfo;
				handler.post(new Runnable() {
					public void run() {
						try {
							String msg;
							if (StringUtils.containsIgnoreCase(AppWatchDog.toastMessage, "%app%")) {
								// (?i) makes the %app% match case-insensitive, as in
								// containsIgnoreCase; quoteReplacement keeps '$' in inner-class
								// names from being read as a group reference.
								msg = AppWatchDog.toastMessage.replaceAll("(?i)%app%", Matcher.quoteReplacement(
										fcomponentInfo.getPackageName() + "\n" + fcomponentInfo.getClassName()));
							} else {
								msg = AppWatchDog.toastMessage;
							}
							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
							Logger2.logError(ex);
						}
					}
				});
			}
		}

		return lastAllowed;
	}

	/**
	 * Checks whether an activity may stay in the foreground.
	 * Always allows system activities and permission dialogs; for a package in the map,
	 * allows the activities that are not listed for it.
	 * 
	 * @param packageName Package name
	 * @param className Activity class name
	 * @return true if activity is allowed
	 */
	private final boolean isAllowedActivity(String packageName, String className) {
		// Own package and these system screens are always allowed, whatever the map holds.
		if (packageName.equals(ownPackage) || packageName.equals("com.google.android.packageinstaller") ||
				className.equals("com.android.settings.Settings$AppWriteSettingsActivity") ||
				className.equals("com.android.settings.Settings$AppDrawOverlaySettingsActivity") ||
				className.equals("com.android.settings.Settings$NotificationAccessSettingsActivity") ||
				className.equals("com.android.settings.Settings$WriteSettingsActivity") ||
				className.equals("com.android.documentsui.DocumentsActivity") ||
				className.equals("com.google.android.location.settings.LocationSettingsCheckerActivity")) {
			return true;
		} 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (className.equals("com.android.settings.panel.SettingsPanelActivity") || 
				/* Allow overlay settings (draw over other apps) to work on Android Q+ */
				className.equals("com.android.settings.Settings$OverlaySettingsActivity"))) {
			return true;
		} else if ((!deviceAdminAllowed && className.equals("com.android.settings.DeviceAdminAdd"))
				|| className.equals("com.sec.esdk.elm.useragreement.ConfirmDialog")) {
			return true;
		} else if (allowedActivities.containsKey(packageName)) {
			// The set lists blocked activities: a class passes unless listed by full or short
			// name, e.g. package "com.x" and class "com.x.Main" also match "Main".
			SortedSet allowed = (SortedSet) allowedActivities.get(packageName);
			if (allowed != null
					&& !allowed.contains(className) && !allowed.contains(className.replace(packageName + ".", ""))) {
				return true;
			}
		}
		// Packages not in the map are blocked.
		return false;
	}

	/**
	 * Checks if the app has usage stats permission.
	 * Required for UsageStats-based foreground app detection.
	 * 
	 * @param context Application context
	 * @return true if permission granted
	 */
	public static boolean hasUsageStatsPermission(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(android.content.Context.APP_OPS_SERVICE);
			return (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Main watchdog loop.
	 * Continuously checks foreground app with adaptive delay.
	 */
	public final void run() {
		initialize(context);

		lastComponent = null;

		// Delay starts at 333 ms and grows 1 ms per pass up to 5000 ms; after 1000 passes without
		// blocking it is 1333 ms, and reaching the cap takes about 207 seconds.
		int watchdogDelay = 333;
		while (running && this == instance) {
			try {
				if (context != null) {
					if (!enforceRestrictions()) {
						// A blocked app resets polling to the fastest rate.
						watchdogDelay = 333;
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(intent);
						Logger2.logInfo("Forcing home screen from watch dog");
					}
				}

				Thread.sleep(watchdogDelay);
				if (watchdogDelay < 5000)
					watchdogDelay++;
			} catch (Throwable e) {
				// Errors, including an interrupted sleep, are logged and the loop continues; only
				// running or a new instance stops it.
				Logger2.logError(e);
			}
		}
	}
}
