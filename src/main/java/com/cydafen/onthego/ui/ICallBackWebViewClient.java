/*
 * Callbacks a web view client hands work back through: showing errors and HTTP auth prompts,
 * resolving cookies, running commands for a location and toggling the refresh indicator. getCookie
 * may throw MalformedURLException, so callers must handle it.
 */
package com.cydafen.onthego.ui;

import android.content.Context;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import java.net.MalformedURLException;

public interface ICallBackWebViewClient {
  void showError(Context context, int displayError);

  void showHttpAuthDialog(HttpAuthHandler handler, String host, String realm, String title, String name, String password);

  String getCookie(String cookieString) throws MalformedURLException;

  void executeCommand(WebView webView, String currentLocation);

  void setRefreshActionButtonState(boolean refreshing);
}
