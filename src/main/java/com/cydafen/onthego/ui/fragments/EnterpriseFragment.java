package com.cydafen.onthego.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.BaseActivity;
import com.cydafen.onthego.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    public WebView childWebView;

    public static EnterpriseFragment getNewObject() {
        return currentObject;
    }

    /**
     * Page command gs://saveOfflineForm/{form page URL}/{form}/{application}/{business}/{organization}/{location}
     * (each URL-encoded; an iOSCallbackId={id} segment may follow): downloads the form page into
     * the databases folder as {form}.htm, records it in OFFLINE_FORM for the offline forms list
     * (saving the same form again replaces it) and keeps it as the last saved form
     * (SAVEDOFFLINELOCATION, OFFLINEFORMNAME). The page hears iOSCallback('true') or ('false').
     */
    public void saveOfflineForm(final String[] command) {
        final String url = Utils.decodeUTF8(command[3]);
        final String form = Utils.decodeUTF8(command[4]);
        final String application = command.length > 5 ? Utils.decodeUTF8(command[5]) : "";
        final String business = command.length > 6 ? Utils.decodeUTF8(command[6]) : "";
        final String organization = command.length > 7 ? Utils.decodeUTF8(command[7]) : "";
        final String location = command.length > 8 ? Utils.decodeUTF8(command[8]) : "";
        String last = command[command.length - 1];
        final String callbackId = Utils.checkForiOSCallbackId(last) ? last.substring(last.indexOf("=") + 1) : "";
        final Activity activity = getActivity();
        final Context context = CydafenAppController.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                DataBaseUtils dataBaseUtils = new DataBaseUtils(context);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        File file = context.getDatabasePath(form.replaceAll("[/:]", "_") + ".htm");
                        file.getParentFile().mkdirs();
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                        out.close();
                        in.close();
                        String fileUrl = "file://" + file.getAbsolutePath();
                        dataBaseUtils.open("CydafenDataBase.sqlite");
                        dataBaseUtils.delete("OFFLINE_FORM", "FILE_NAME=?", new String[]{fileUrl});
                        ContentValues values = new ContentValues();
                        values.put("ORGANIZATION", organization);
                        values.put("APPLICATION", application);
                        values.put("LOCATION", location);
                        values.put("BUSINESS", business);
                        values.put("FILE_NAME", fileUrl);
                        values.put("FORM", form);
                        values.put("URL", url);
                        values.put("DATE_TIME", Utils.getCTime("dd/MM/yyyy hh:mm a"));
                        saved = dataBaseUtils.insert("OFFLINE_FORM", null, values) != -1;
                        CydafenAppController.getPreferenceInstance().saveToPreference("SAVEDOFFLINELOCATION", fileUrl);
                        CydafenAppController.getPreferenceInstance().saveToPreference("OFFLINEFORMNAME", form);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dataBaseUtils.close();
                }
                Utils.callJavaScriptFunction(activity, homeWebView, callbackId.equals("")
                        ? "iOSCallback('" + saved + "')" : "iOSCallbacks.run('" + callbackId + "','" + saved + "')");
            }
        }).start();
    }

    /**
     * A pushed command: a saveOfflineForm command saves its form as the page command does.
     */
    public void saveOfflineFormIosCommand(String command) {
        String[] parts = command.split("/");
        if (parts.length > 4 && parts[2].equalsIgnoreCase("saveOfflineForm")) {
            saveOfflineForm(parts);
        }
    }
}
