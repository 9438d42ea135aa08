/*
 * Handles page events for a WebView: it injects a JavaScript file after each full page load and
 * routes links whose scheme starts with "gs" to a callback as commands. It hands local non-HTML
 * files to a download step and lets other links load after fetching their cookie. The callBack
 * field is never set in this file, so it must be assigned before the client receives events, since
 * most handlers call it without a null check. baseUrl links the two navigation methods:
 * shouldOverrideUrlLoading records the last URL it let through, and onPageFinished strips it to
 * skip in-page anchor jumps.
 */
package com.cydafen.onthego.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydafen.onthego.ui.ICallBackWebViewClient;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class CydafenWebViewClient extends WebViewClient {
    private static String TAG = "CydafenWebViewClient";
    ICallBackWebViewClient callBack;
    private JSONObject jsonObject;
    private ProgressDialog progressDialog;
    private Activity context;
    private String baseUrl = "";
    private WebView childWebView;
    private String iOSFileString;

    public CydafenWebViewClient() {
    }

    public CydafenWebViewClient(Activity context, String iOSFileString, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.iOSFileString = iOSFileString;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            // Exceptions here, including one from a callBack that is not yet set, are caught and
            // printed.
            callBack.showError(context, errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the older overload above reports to the callback; this one keeps the default
        // behaviour.
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // Every certificate error aborts the load, and nothing is reported to the callback.
        handler.cancel();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        String username = null;
        String password = null;

        boolean reuseHttpAuthUsernamePassword
                = handler.useHttpAuthUsernamePassword();

        // Stored credentials are reused only when the handler allows it and exactly two strings
        // come back, user then password; otherwise the callback prompts with no preset values.
        if (reuseHttpAuthUsernamePassword && view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
        }

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            callBack.showHttpAuthDialog(handler, host, realm, null, null, null);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Passing true also deletes disk-cached files, so the cache is cleared both when a page
        // starts and when it finishes.
        webView.clearCache(true);
        callBack.setRefreshActionButtonState(true);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        callBack.setRefreshActionButtonState(false);
        String modifiedUrl = url.replace(baseUrl, "");

        if (!modifiedUrl.startsWith("#")) {
            // Both branches inject iOSFileString; only the non-null branch runs
            // loadJsFileIntoString first.
            if (this.iOSFileString != null) {
                Utils.loadJsFileIntoString(context);
                Utils.callJavaScriptFunction(context, webView, this.iOSFileString);
            } else {
                Utils.callJavaScriptFunction(context, webView, iOSFileString);
            }
        }


        this.childWebView = null;
        this.childWebView = webView;
        webView.clearCache(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        super.shouldOverrideUrlLoading(webView, url);
        // Any scheme beginning with "gs" matches, for example both "gs" and "gsx", and returning
        // true stops the WebView from loading it.
        if (Uri.parse(url).getScheme().startsWith("gs")) {
            Log.d(TAG, url);
            callBack.executeCommand(webView, url);

            return true;
        }
        // Local non-HTML files are handed to the download manager
        String mimeType = Utils.getMimeType(url);
        if (url.startsWith("file:") && mimeType != null && !mimeType.contains("html")) {
            String filePath[] = url.split("/");
            int dirLength = url.split("/").length;
            String fileName = filePath[dirLength - 1].replace("'", "");
            Utils.setDownloadManger(progressDialog, url, fileName, false);
            return true;
        } else {
            try {
                callBack.getCookie(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Recorded before returning false so that onPageFinished can strip it from the
            // finished URL.
            baseUrl = url;
            return false;
        }
    }
}
