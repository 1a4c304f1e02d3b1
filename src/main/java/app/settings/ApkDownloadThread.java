package app.settings;

import android.app.Activity;
import android.net.Uri;

import com.zallaren.common.ui.LicenseKeyInfo;

/**
 * Downloads an APK from the product info screens and opens the installer on it. The download
 * itself is LicenseKeyInfo's (storage permission, progress dialog, install when done); this
 * thread hands it the URL and the file name, the last part of the URL.
 */
public class ApkDownloadThread extends Thread {

    private final Activity activity;
    private final String url;

    public ApkDownloadThread(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        final String apkName = Uri.parse(url).getLastPathSegment();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LicenseKeyInfo.startActivation(activity, url, apkName);
            }
        });
    }
}
