/*
 * Browser activity that loads either a fixed default address or the configured connectivity URL,
 * shows a loading label while pages load, and answers HTTP authentication challenges. The static
 * webView and appContext let the static showAuthDialog reach the live instance. onCreate sets
 * them, and onDestroy clears them only for the instance that owns them. Stored credentials are
 * used when the handler allows it; otherwise a dialog asks for them and saves what the user types.
 * Back press and destroy both reset WifiProxyHelper.connectivityPageAllowed, so each launch needs
 * a fresh grant.
 */
package com.zallaren.WiFiCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zallaren.common.ui.Gears42EditText;

import app.settings.AppHelper;
import app.settings.Logger2;

import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.ViewIds;

import app.wifi.AppSettings;
import app.wifi.WifiProxyHelper;

/**
 * Opens only after WifiReceiver sets WifiProxyHelper.connectivityPageAllowed; it shows a configured page and
 * prompts for HTTP credentials.
 */
public class CustomWebView extends Activity {
    static WebView webView;
    private TextView loadingView;
    /**
     * Set in onCreate and used to build the dialog; while it is null, showAuthDialog shows nothing
     * and leaves the handler untouched.
     */
    static Context appContext;

    /**
     * The webView parameter shadows the static field, so credentials are stored on the WebView
     * that raised the challenge.
     */
    public static void showAuthDialog(final HttpAuthHandler handler, final String host, final String message, final WebView webView) {
        if (null != appContext) {
            LayoutInflater inflater = LayoutInflater.from(appContext);
            final View dialogView = inflater.inflate(LayoutIds.authDialog, null);
            TextView tvNote = (TextView) dialogView.findViewById(ViewIds.authHostText);
            TextView tvExample = (TextView) dialogView.findViewById(ViewIds.authMessageText);
            // The literal tokens ADDR and MESSAGE in the layout text become the host and realm;
            // the null checks let a layout omit either label.
            if (tvNote != null) {
                tvNote.setText(tvNote.getText().toString().replace("ADDR", host));
            }
            if (tvExample != null) {
                tvExample.setText(tvExample.getText().toString().replace("MESSAGE", message));
            }

            // Not cancelable, so the dialog can only close through a button, and both buttons
            // resolve the handler.
            new AlertDialog.Builder(appContext).setTitle("Authentication Required")
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton(StringIds.positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Gears42EditText username = (Gears42EditText) dialogView.findViewById(ViewIds.usernameInput);
                            Gears42EditText password = (Gears42EditText) dialogView.findViewById(ViewIds.passwordInput);

                            // Saving the pair under host and realm lets a later challenge for the
                            // same pair be answered in onReceivedHttpAuthRequest without the
                            // dialog.
                            webView.setHttpAuthUsernamePassword(host, message, username.getText().toString(), password.getText().toString());
                            handler.proceed(username.getText().toString(), password.getText().toString());

                        }
                    })
                    .setNegativeButton(StringIds.negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared before finishing, so a later onCreate without a new grant closes at once.
        WifiProxyHelper.connectivityPageAllowed = false;
        finish();
        super.onBackPressed();
    }

    public void onCloseClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a grant the activity finishes before appContext or any view is set, so the
        // statics keep pointing at any earlier instance.
        if (!WifiProxyHelper.connectivityPageAllowed) {
            Logger2.logInfo("hasAdminOpenedSettings Closing activity");
            this.finish();
            return;
        }
        appContext = this;
        setContentView(LayoutIds.browser);
        AppHelper.applyInsetsToContent(this);

        webView = (WebView) findViewById(ViewIds.webView);
        loadingView = (TextView) findViewById(ViewIds.loadingText);
        // The client toggles loadingView, which is why that field is assigned just above, before
        // any page load.
        webView.setWebViewClient(new AuthWebViewClient());
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);//support zoom control
        webView.getSettings().setDisplayZoomControls(false);// Hide the zoom controls
        String urlToOpenOnConnectivity;
        // isLoadDefaultUrl overrides the configured URL with a fixed built-in address.
        if (AppSettings.getDefaultInstance().isLoadDefaultUrl())
            urlToOpenOnConnectivity = "https://www.google.com";
        else
            urlToOpenOnConnectivity = AppSettings.getDefaultInstance().getUrlToOpenOnConnectivity();
        webView.loadUrl(urlToOpenOnConnectivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WifiProxyHelper.connectivityPageAllowed = false;
        // Only the owning instance clears the statics, so destroying an older activity does not
        // null a newer one's WebView.
        if (appContext == this) {
            appContext = null;
            webView = null;
        }
    }

    public void onRefresClick(View v) {
        // Guards against onDestroy having already cleared the static webView.
        if (null != webView) {
            webView.reload();
        }
    }

    /**
     * Inner class so it can reach its activity's loadingView, which stays visible from page start
     * to page finish.
     */
    private class AuthWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {

            String username = null;
            String password = null;

            // Stored credentials are only looked up when the handler permits it; the dialog is
            // skipped only if the lookup yields exactly two entries, both non-null.
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                if (credentials != null && credentials.length == 2) {
                    username = credentials[0];
                    password = credentials[1];
                }
            }
            if (username != null && password != null) {
                handler.proceed(username, password);
            } else {
                // The realm is passed as the dialog's message text.
                showAuthDialog(handler, host, realm, view);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default WebViewClient behaviour, so links load inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
