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

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.BaseActivity;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.CydafenConstants;
import com.cydafen.onthego.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
     * Pending notifications fetched in one go: a JSON array of {"data": {...}}.
     */
    public static String bundleData = "";

    public String getMimeType(String url) {
        return Utils.getMimeType(url);
    }

    /**
     * A routed push: its "U" opens in this page, or its "C" runs in it; the bundle runs each one.
     */
    public void handlePushData(boolean fromBundle) {
        try {
            if (fromBundle) {
                if (bundleData.length() > 10) {
                    JSONArray array = new JSONArray(bundleData);
                    for (int i = 0; i < array.length(); i++) {
                        loadPushData(array.getJSONObject(i).getJSONObject("data"));
                    }
                }
            } else if (!CydafenAppController.getPreferenceInstance().readFromPreference("PUSH_DATA", "").equals("")) {
                loadPushData(new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("PUSH_DATA", "")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadPushData(JSONObject data) throws JSONException {
        if (data.has("U")) {
            homeWebView.loadUrl(data.getString("U"));
        } else if (data.has("C")) {
            Utils.callJavaScriptFunction(getActivity(), homeWebView, data.getString("C"));
        }
        CydafenAppController.getPreferenceInstance().saveToPreference("PUSH_DATA", "");
    }

    /**
     * Accepted chat invitation: opens the direct chat the push names on the company's host.
     */
    public void handleRcPushData(String pushData, String messageTitle) {
        homeWebView.loadUrl(AccessCode.getReachability(getActivity()) + CydafenConstants.RC_FIRST_PART_URL
                + messageTitle + CydafenConstants.RC_SECOND_PART_URL);
    }
}
