package app.license;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.settings.AppHelper;

/**
 * Keeps AppHelper's cache of open screens complete: every activity is entered when created and
 * removed when destroyed, also the ones that do not register themselves.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppHelper.registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (AppHelper.getActivityCache() != null && AppHelper.getActivityCache().get(activity.getClass().getName()) == activity) {
            AppHelper.unregisterActivity(activity);
        }
    }
}
