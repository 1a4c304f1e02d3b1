/*
 * Builds a WebView with JavaScript and file access enabled, and turns on plugins by reflection on
 * releases before Android P. When SureVideoSettings enables document viewing, the view acts as its
 * own download listener. A download whose guessed file name ends in one of the listed extensions
 * is then loaded through the online document viewer instead of being saved. The static helpers
 * percent-encode square brackets in a string and test file extensions. onDraw invalidates on every
 * pass.
 */
package com.zallaren.surevideo.fragmentview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

import app.media.SureVideoSettings;
import app.settings.Logger2;

public class SureVideoWebView extends WebView implements DownloadListener {



    /**
     * A first scan returns the same string untouched when it has no brackets. Otherwise each
     * bracket becomes '%' plus its lowercase hex code, so "a[1]" becomes "a%5b1%5d".
     */
    public static String encodeBrackets(String in) {
        char[] input = in.toCharArray();
        boolean bracketsFound = false;
        for (char c : input) {
            if (c == '[' || c == ']') {
                bracketsFound = true;
                break;
            }
        }

        if (!bracketsFound)
            return in;

        StringBuilder result = new StringBuilder("");


        for (char c : input) {
            if (c == '[' || c == ']') {
                result.append('%');
                result.append(Integer.toHexString((int)c));
                continue;
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * The match is a case-sensitive suffix test, so "report.PDF" does not match ".pdf".
     */
    static final String[] viewerFileExtensions = {".doc",".docx",".xls",".xlsx",".ppt",".pptx",".pps",".odt",".ods",".csv",".tsv",".rtf",".tab",".pdf",".pages",".ai",".psd",".tiff",".dxf",
            ".svg",".eps",".ps",".ttf",".otf",".xps",".zip",".rar",".wmf"};

    public static boolean hasViewerExtension (String url) {
        for (String ext : viewerFileExtensions) {
            if (url.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The download listener is attached only if document viewing is enabled when the view is
     * constructed. Turning the setting on later does not attach it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public SureVideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setPluginsEnabled(getSettings());
        getSettings().setAllowFileAccess(true);
        if (SureVideoSettings.getInstance().isEnableGoogleDoc())
            this.setDownloadListener(this);
    }

    /**
     * Reflection is needed because setPluginsEnabled is not called directly here. Any reflection
     * failure, such as the method being absent, is logged and construction carries on.
     */
    @SuppressWarnings("deprecation") // suppresses API warnings
    private void setPluginsEnabled(WebSettings webSetting) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Method method = webSetting.getClass().getDeclaredMethod("setPluginsEnabled",
                        boolean.class);
                method.invoke(webSetting, true);
            }
        }catch (Exception e) {
            Logger2.logError(e);
        }
    }
    /**
     * The setting is checked again because it can change after the listener was attached.
     * Uri.encode escapes the whole URL so that it fits as the viewer's url query parameter.
     * Downloads with other extensions are ignored.
     */
    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimeType,
                                final long contentLength) {
        if(SureVideoSettings.getInstance().isEnableGoogleDoc()) {
            final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            if (hasViewerExtension(fileName)) {
                Logger2.logInfo("checking url1");
                loadUrl("https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url));
                Logger2.logInfo("checking url");
            }
        }
    }

    /**
     * Invalidating before drawing schedules another draw each time, so the view redraws
     * continuously.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.invalidate();
        super.onDraw(canvas);
    }
}
