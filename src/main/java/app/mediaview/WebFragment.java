/*
 * Shows a configured web page or local HTML file in a WebView when the custom view is enabled and
 * neither the player nor alternate mode is active. onCreateView registers the fragment with the
 * static WeakHandler, and handleMessage blanks the page for any message. A window focus listener
 * added in onViewCreated and removed in onDestroyView mutes page media when focus is lost.
 * onResume refreshes the license banner and, when reloadPending is set, posts message 6 to the
 * main handler before clearing the flag.
 */
package app.mediaview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.fragmentview.SureVideoJavaScriptInterface;

import app.license.LicenseManager;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.MessageHandler;
import app.settings.WeakHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class WebFragment extends BaseFragment implements MessageHandler{

    private FrameLayout warningFrame;
    private WebView webView; // for HTML viewing
    private SureVideoJavaScriptInterface jsInterface; //for events on the webpages
    private String currentUrl;
    private ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    /**
     * Read by onResume, which clears it on every resume, even when the custom view is off and no
     * message is sent.
     */
    public static boolean reloadPending;
    /**
     * Static and shared by every instance; its listener is whichever fragment ran onCreateView
     * last.
     */
    public static WeakHandler messageHandler = new WeakHandler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_view, container, false);

        webView = (WebView) rootView.findViewById(R.id.custom_web_view);
        warningFrame = (FrameLayout) rootView.findViewById(R.id.warning_frame);

        webView.setOnTouchListener(this);

        messageHandler.setListener(this);

        if (SureVideoSettings.getInstance().isEnableCustomView() &&
                !MainActivity.isPlayerShown && !SureVideoSettings.getInstance().isAlternateMode()) {
            jsInterface = new SureVideoJavaScriptInterface();
            setupWebView();
        }

        return rootView;
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebView.setWebContentsDebuggingEnabled(false);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setClickable(true);

        webSettings.setLoadWithOverviewMode(true);

        webView.addJavascriptInterface(jsInterface, "surevideo");
        webView.getSettings().setAllowFileAccess(true);
        enableMediaAutoplay(webView);

        if (AppHelper.isBlankString(SureVideoSettings.getInstance().getCustomViewPath())) {

            // No page configured: show the warning frame
            warningFrame.setVisibility(View.VISIBLE);
        } else {
            warningFrame.setVisibility(View.GONE);
            if (SureVideoSettings.getInstance().getCustomViewPath().endsWith(".html.png")) {
                String htmlContent = readFileText(new File(SureVideoSettings.getInstance().getCustomViewPath()));
                // The file's text is passed inline, so the WebView never opens the path itself.
                webView.loadData(htmlContent, "text/html; charset=utf-8", "UTF-8");
            } else {
                if (SureVideoSettings.getInstance().getCustomViewPath().startsWith("/mnt") || SureVideoSettings.getInstance().getCustomViewPath().startsWith("/storage"))
                    // local storage paths need the file:// scheme
                    currentUrl = "file://" + SureVideoSettings.getInstance().getCustomViewPath();
                else
                    currentUrl = SureVideoSettings.getInstance().getCustomViewPath();
                webView.loadUrl(currentUrl);
            }
        }



        // Returning false lets the WebView load every clicked link itself instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * Acts only when focus is lost and a page path is configured. The script sets muted on every
     * video and audio element in the page at that moment; this class never unmutes them.
     */
    private void muteMedia(boolean hasFocus) {
        if (!hasFocus && webView != null && !AppHelper.isBlankString(SureVideoSettings.getInstance().getCustomViewPath()))
        {
            webView.evaluateJavascript("document.querySelectorAll('video, audio').forEach(mediaElement => mediaElement.muted = true)", null);
        }
    }


    /**
     * Reads line by line with the platform default charset and appends a newline after each line,
     * so a last line without one gains one. On any error it logs and returns the text read so far,
     * which is empty when the file cannot be opened.
     */
    public static String readFileText(File htmlFile) {
        StringBuilder stringBuilder = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(htmlFile)) {
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
            }
        } catch (final Exception e) {
            Logger2.logError(e);
        }
        return stringBuilder.toString();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewTreeObserver observer = view.getViewTreeObserver();
        focusListener = (hasFocus) -> muteMedia(hasFocus);
        observer.addOnWindowFocusChangeListener(focusListener);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Removed while getView still returns the view, before super tears it down, so the tree
        // observer stops referencing this fragment.
        if (view != null && focusListener != null) {
            view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        focusListener = null;
        super.onDestroyView();
    }

    /**
     * Shows the banner frame and image when LicenseManager.isKeyValidNow returns true and hides
     * both otherwise; missing views throw inside the try and are only logged.
     */
    private final void updateWarningBanner() {
        Logger2.logEntering();
        try {
            FrameLayout layout = (FrameLayout) getView().findViewById(R.id.trialFrame);
            ImageView imgTrial = (ImageView) getView().findViewById(R.id.imageView);

            layout.bringToFront();

            boolean isTrial = LicenseManager.isKeyValidNow();
            if (isTrial) {
                layout.setVisibility(View.VISIBLE);
                imgTrial.setVisibility(View.VISIBLE);
                layout.setBackgroundDrawable(null);
            } else {
                layout.setVisibility(View.GONE);
                imgTrial.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SureVideoSettings.getInstance().isEnableCustomView()) {
            updateWarningBanner();
        }

        if (reloadPending && SureVideoSettings.getInstance().isEnableCustomView()) {
            // Removing pending code 6 messages first keeps at most one queued.
            MainActivity.getMainHandler().removeMessages(6);
            MainActivity.getMainHandler().sendEmptyMessage(6);
        }
        reloadPending = false;
    }


    /**
     * Lets page media start without a user gesture; any Throwable from the settings call is logged
     * so that setup carries on.
     */
    private void enableMediaAutoplay(WebView webView) {
        if (webView != null) {
            try {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            } catch (Throwable t) {
                Logger2.logError(t);
            }
        }
    }
    public static Handler getMessageHandler() {
        return messageHandler;
    }
    @Override
    public void handleMessage(Message msg) {
        // The message contents are ignored: every message stops loading and shows about:blank.
        // When webView is still null, before onCreateView, nothing happens.
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        }
    }
}
