/*
 * Reads the app's version name from string resources once, when the class is first loaded, through
 * the application context.
 */
package app.license;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.R;

/**
 * Extract application version from resources
 */
public abstract class AppVersion {
    public static final String VERSION_NAME = ExceptionHandlerApplication.getAppContext().getString(R.string.surevideo_app_version_name);
}
