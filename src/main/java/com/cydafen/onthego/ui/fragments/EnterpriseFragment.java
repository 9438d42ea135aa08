package com.cydafen.onthego.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.BaseActivity;
import com.cydafen.onthego.util.Utils;

/**
 * The company's home page in a WebView.
 */
public class EnterpriseFragment extends Fragment {

    public static EnterpriseFragment currentObject;
    public static WebView homeWebView;

    public Dialog noInteretDialog;
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentObject = this;
        if (getArguments() != null) {
            mUrl = getArguments().getString("mUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise, container, false);
        homeWebView = (WebView) view.findViewById(R.id.enterprise_web_view);
        WebSettings webViewSettings = homeWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + "/GSExplorer/" + Utils.getAppVersion(getActivity()));
        if (mUrl != null) {
            homeWebView.loadUrl(mUrl);
        }
        return view;
    }

    /**
     * Tells the user the connection is lost; Refresh runs the host's reachability test.
     */
    public void showNoInternetHUD() {
        noInteretDialog = new AlertDialog.Builder(getActivity())
                .setMessage("There is no Internet connection currently, Please check you internet connection")
                .setTitle("No Connectivity")
                .setCancelable(false)
                .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((BaseActivity) getActivity()).onRefreshButtonClicked();
                    }
                }).show();
    }

    public void closePopupAndReload() {
        if (noInteretDialog != null) {
            noInteretDialog.dismiss();
        }
        homeWebView.reload();
    }

    public void errorInReachability() {
        showNoInternetHUD();
    }

    /**
     * True while the company page is a uConnect chat page; a chat push then opens no dialog.
     */
    public boolean uConnect;

    public static EnterpriseFragment getNewObject() {
        return currentObject != null ? currentObject : new EnterpriseFragment();
    }

    /**
     * Keeps a page command that came with a push message; the next page screen to resume runs it
     * (PROCESS_CUSTOM_URL).
     */
    public void saveOfflineFormIosCommand(String command) {
        com.cydafen.onthego.CydafenAppController.getPreferenceInstance().saveToPreference("PROCESS_CUSTOM_URL", command);
    }

    /**
     * The company page fragment on the given URL; page names the screen that opens it.
     */
    public static EnterpriseFragment newInstance(String url, String page) {
        EnterpriseFragment fragment = new EnterpriseFragment();
        Bundle args = new Bundle();
        args.putString("mUrl", url);
        args.putString("page", page);
        fragment.setArguments(args);
        return fragment;
    }
}
