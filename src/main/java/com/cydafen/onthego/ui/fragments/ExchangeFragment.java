/*
 * Hosts a web page inside a fragment and lets that page call native features. The page navigates
 * to URLs whose scheme starts with "gs". shouldOverrideUrlLoading intercepts these and
 * executeCommand dispatches them to actions such as local SQL, QR scanning, photo capture and
 * upload, dialogs, HUDs, screen rotation and the wake lock. Results go back to the page as
 * JavaScript run through Utils.callJavaScriptFunction against childWebView. That field is set only
 * in onPageFinished or onReceivedError, so replies need a page to have loaded or failed first.
 * Multi-step flows keep their state in fields between a dialog, an external activity and
 * onActivityResult.
 */
package com.cydafen.onthego.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.ICallBackObject;
import com.cydafen.onthego.ui.ISetLocation;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.ShowDialogActivity;
import com.cydafen.onthego.ui.activities.VideoPlayActivity;
import com.cydafen.onthego.ui.widget.ATMHud;
import com.cydafen.onthego.ui.widget.ShowHUD;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvirex.pushnotification.SendPustTokenToServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the fragment lifecycle, this class serves as the swipe-refresh listener, the click
 * listener for the back and forward buttons, the target for location callbacks and the handler for
 * push data. Each of these roles ends up driving the single shared WebView.
 */
public class ExchangeFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ISetLocation, ShowDialogActivity.IPushDataHandle {
    private static final String TAG = "ExchangeFragment";
    /**
     * Set to the latest instance whose view was created (setCurrentObject runs in onCreateView),
     * so other code can reach it statically. Before any view is created it is null.
     */
    public static ExchangeFragment currentObject;
    /**
     * Static and shared by every instance. initView replaces it with the WebView of each new view,
     * onCreate restores saved state into it, and onDestroy destroys it. Any method that uses it
     * before onCreateView has run finds null or a destroyed view.
     */
    public static WebView exchangeWebView;
    /**
     * Request codes for the uploadMyPhoto flow. onActivityResult answers both by sending the image
     * to the stored page callback as base64, with no scaling or upload.
     */
    private static final int CAMERA_UPLOAD_MY_PHOTO = 40;
    private static final int PICKER_UPLOAD_MY_PHOTO = 50;
    /**
     * Permission request codes. onRequestPermissionsResult matches on them to resume the camera
     * launch or start the upload.
     */
    private static final int PERMISSION_CAMERA_CODE = 2;
    private static final int PERMISSION_STORAGE_CODE = 3;
    /**
     * Set once an instance has been created through newInstance().
     */
    private static boolean sIsLive;
    /**
     * Built in onCreateView from the WebView's default agent with "/GSExplorer/" and the app
     * version appended. DownloadWebPageTask reuses it as the User-agent header, so uploads
     * identify themselves the same way the pages do.
     */
    public static String userAgent;
    public AlertDialog noInternetDialog;
    /**
     * Static and recreated in every onCreateView because it holds the current activity. showHUDC
     * shows it before an upload and onPostExecute dismisses it.
     */
    private static ProgressDialog sProgress;
    private SwipeRefreshLayout exchangeRefreshLayout;
    private android.webkit.WebSettings webViewSettings;

    private View radioB;

    /**
     * Extra form fields appended by the uploadFileControlData command. They are written as parts
     * ahead of the file part and cleared after each upload. A repeated key becomes a separate part
     * rather than replacing the earlier one.
     */
    private ArrayList<NameValuePair> mUploadFileData;
    /**
     * Set together with mUploadFileURL by the uploadFileControl command. It names the multipart
     * field that carries the image bytes.
     */
    private String mUploadFileField;
    private String mUploadFileURL;
    protected boolean isGoToIM = false;
    private FloatingActionButton btnExchangeBackward;
    private FloatingActionButton btnExchangeForward;
    /**
     * The camera writes its full-size image to this name in external storage through EXTRA_OUTPUT.
     * Both camera result branches read it back from there.
     */
    private static final String TMP_FILE = "tmp_oo.jpg";
    /**
     * Request codes for the attachment flow started by addAttachment. Their results are either
     * returned to the page or uploaded, depending on isAddOfflineAttachment.
     */
    private static final int PICKER_ACTIVITY = 20;
    private static final int CAMERA_ACTIVITY = 10;
    /**
     * JavaScript text loaded through Utils.loadJsFileIntoString. onPageFinished injects it into
     * every page load that is not a hash-only navigation.
     */
    private String iOSFileString;
    /**
     * Callback id of the page request that is waiting for a photo. Every result path resets it to
     * "" after use. While it is empty, the attachment result goes to the global iOSCallback
     * function instead of iOSCallbacks.run.
     */
    private String miOSCallbackId;
    /**
     * Parsed from the "LANGUAGE" preference and read for every visible label. A key missing here
     * falls back to the matching string resource.
     */
    private JSONObject response;
    private RelativeLayout noInternet;
    /**
     * Recorded by onReceivedError and compared with scannedUrl to decide whether to retry the load
     * on the saved host.
     */
    private String failedUrl;
    /**
     * The last URL that shouldOverrideUrlLoading let the WebView load. onPageFinished strips it
     * from the finished URL to recognise hash-only navigation.
     */
    private String baseUrl = "";


    private ICallBackObject mCallObject;
    /**
     * Cookie header for the host of the last followed link, filled in by getCookie.
     * DownloadWebPageTask sends it so the upload carries the page's session.
     */
    private String cookie;

    /**
     * The WebView that last finished loading or reported an error; every JavaScript callback
     * targets it. It stays null until one of those events has happened.
     */
    private WebView childWebView;
    /**
     * True when the scan was started from the menu. The scan result is then handled natively (open
     * a link, add a contact, SMS, email, call, or a text dialog) instead of being passed to the
     * page.
     */
    public boolean isBarcodeFlag = false;
    /**
     * Set by the addOfflineAttachment command. It routes the next attachment image back to the
     * page as base64 instead of uploading it, and is reset once that happens.
     */
    private boolean isAddOfflineAttachment = false;
    /**
     * Bitmap produced by the last attachment camera or picker result. It is read later by the UI
     * runnable or by the upload task, so a new result overwrites it before any pending use.
     */
    private Bitmap tmpImage;
    /**
     * Index of the checked image-scaling radio button, counted among all children of the group. It
     * is passed to Utils.scaleBitmap and Utils.saveImgToFile.
     */
    private int position;
    private int radioButtonID;
    /**
     * These three fields hold the controls of the most recently shown attachment dialog. The
     * camera permission callback reads the name field and dismisses the dialog after the user
     * answers the permission request.
     */
    private EditText fileName;
    private AlertDialog dialog;
    /**
     * Name typed in the attachment dialog. A value longer than one character becomes that name
     * plus ".jpg", while an empty or one-character value becomes "Photo.jpg".
     */
    private String mAttachFile;
    /**
     * Subtracted from the current time to give timeDiff in the location payload. While it is 0,
     * timeDiff equals the full epoch time in milliseconds.
     */
    public long mStartTime = 0;
    private JSONObject mJsonObject;
    private ShowHUD mShowHUD = null;
    /**
     * Allows push data to be processed on only one page finish. onPageFinished clears it, and
     * handlePushData sets it again.
     */
    private boolean iShowDialog = true;
    private Menu optionsMenu;
    private ATMHud mAtmHud;
    /**
     * The instance most recently made by newInstance. runSQL receives it through getNewObject.
     */
    private static ExchangeFragment sNewObject;
    /**
     * The last scanned content that began with "http". If a load of exactly that URL fails, it is
     * retried with its host replaced by hostUrl.
     */
    private String scannedUrl;
    /**
     * Host of the page that was open when the scanner started. It is also saved under "HOST_URL".
     */
    private String hostUrl;
    private boolean error;
    private Context mContext;
    /**
     * Callback id for the next non-menu scan result. It is used once and then reset to "".
     */
    private String qrCodeCallbackID ="";
    /**
     * Request code to use when the camera launches after a permission grant. This lets the
     * deferred launch resume either the attachment flow (CAMERA_ACTIVITY) or the uploadMyPhoto
     * flow (CAMERA_UPLOAD_MY_PHOTO).
     */
    private int mCameraRequestCode = CAMERA_ACTIVITY;
    private ViewGroup viewGroup;


    /**
     * Marks the class live, records the new instance for getNewObject and stores url under the
     * "mUrl" argument. It does not load anything itself; onCreateView does the first load.
     */
    public static Fragment newInstance(String url) {
        sIsLive = true;
        Fragment fragment = new ExchangeFragment();
        Bundle mBundle = new Bundle();
        setNewObject((ExchangeFragment) fragment);
        mBundle.putString("mUrl", url);
        fragment.setArguments(mBundle);
        return fragment;
    }

    public static void setNewObject(ExchangeFragment fragment) {
        sNewObject = fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used for dialogs, database helpers and preferences for the rest of the
        // fragment's life.
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Loaded before the menu and views are built, because both read their labels from
            // response.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference(
                    "LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the same instance across configuration changes. Fields such as miOSCallbackId,
        // mAttachFile and tmpImage therefore survive a rotation while the camera or gallery is
        // open.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Loaded once here; onPageFinished reloads it if it is still null.
        iOSFileString = Utils.loadJsFileIntoString(mContext);

        // Saved instance of webview
        if (savedInstanceState != null) {
            if (exchangeWebView != null) {
                exchangeWebView.restoreState(savedInstanceState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the localized title, records this screen and tab "6" in
        // preferences, and re-applies the refresh-gesture setting.
        Utils.setCurrentView(TAG);

        String title = null;
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference(
                    "LANGUAGE", ""));
            if (response.has("CYDAFEN_MOBILE")) {
                title = response.getString("CYDAFEN_MOBILE");
            } else {
                title = getResources().getString(R.string.CYDAFEN_MOBILE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTitle(title);
        CydafenAppController.getPreferenceInstance().saveToPreference("SELECTED_TAB", "6");
        // When the offline placeholder is showing, resuming is treated as a retry: the page is
        // swapped back in and reloaded.
        if (noInternet.getVisibility() == View.VISIBLE) {
            showWebView();
            exchangeWebView.reload();
        }

        // A pending gs command saved in preferences runs once against the last loaded page. It is
        // then cleared so later resumes do not repeat it.
        String PROCESS_CUSTOM_URL = CydafenAppController.getPreferenceInstance().readFromPreference(
                "PROCESS_CUSTOM_URL", "");
        if (!PROCESS_CUSTOM_URL.equals("")) {
            executeCommand(childWebView, PROCESS_CUSTOM_URL.toString());
            CydafenAppController.getPreferenceInstance().saveToPreference("PROCESS_CUSTOM_URL", "");
        }
        // The swipe gesture is off unless the preference is exactly "true". When it is off,
        // onCreateOptionsMenu shows a refresh item instead, so exactly one refresh control is
        // available.
        if (CydafenAppController.getPreferenceInstance().readFromPreference("REFRESH_GESTURE", "false").equals("false")) {
            exchangeRefreshLayout.setEnabled(false);
            exchangeRefreshLayout.setRefreshing(false);
        } else {
            exchangeRefreshLayout.setEnabled(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated with the current activity each time the view is built, because the dialog is
        // tied to that activity.
        sProgress = new ProgressDialog(getActivity());
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_exchange, container, false);
        mUploadFileData = new ArrayList<NameValuePair>();
        // initView must run before anything below, because it assigns exchangeWebView and the
        // other views that are configured next.
        initView(viewGroup);

        mShowHUD = new ShowHUD(getActivity());
        mShowHUD.setCancelable(false);
        setCurrentObject();

        // History and cache are cleared so the back and forward buttons start hidden for the new
        // view.
        exchangeWebView.clearHistory();
        exchangeWebView.clearCache(true);

        exchangeWebView.setWebChromeClient(new ChromeClient());
        webViewSettings = exchangeWebView.getSettings();
        webViewSettings.setEnableSmoothTransition(true);
        // File URLs may read other file URLs, but setAllowUniversalAccessFromFileURLs(false) keeps
        // them from reaching other origins.
        webViewSettings.setAllowFileAccessFromFileURLs(true);
        webViewSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setJavaScriptEnabled(true); // for mobile View
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);

        // Example: a default agent string followed by "/GSExplorer/" and the app version. The same
        // string is kept in userAgent for the upload header.
        userAgent = webViewSettings.getUserAgentString();
        userAgent += "/GSExplorer/" + Utils.getAppVersion(getActivity());
        webViewSettings.setUserAgentString(userAgent);
        // The client is installed before the first loadUrl, so the start page already goes through
        // command interception and script injection.
        exchangeWebView.setWebViewClient(new CydafenWebViewClient());
        // The start page takes the stored "EMAIL" preference as a query parameter. The home menu
        // item and loadPushDataUrl build the same address.
        exchangeWebView.loadUrl("https://tools.vendor.example/mobile/redirect.cfm?page=genie&email="
                + CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", ""));
        return viewGroup;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;

        // Inflates the shared activity menu with the activity's inflater and hides the entries
        // that do not apply to this page.
        getActivity().getMenuInflater().inflate(R.menu.menu_home_base, menu);

        MenuItem settings_item = menu.findItem(R.id.action_settings_page);
        settings_item.setVisible(false);
        MenuItem memo_item = menu.findItem(R.id.action_memo);
        memo_item.setVisible(false);
        MenuItem print_menu_item = menu.findItem(R.id.action_print_page);
        print_menu_item.setVisible(false);
        MenuItem offline_item = menu.findItem(R.id.action_offline_forms);
        offline_item.setVisible(false);
        MenuItem submitoffline_item = menu.findItem(R.id.action_submit_offline_forms);
        submitoffline_item.setVisible(false);
        MenuItem helpme_page_item = menu.findItem(R.id.action_help_me_page);
        helpme_page_item.setVisible(false);
        menu.findItem(R.id.action_download_offline_form).setVisible(false);

        try {
            MenuItem qr_reader = menu.findItem(R.id.action_qr_reader);
            MenuItem home_item = menu.findItem(R.id.action_home);
            String QR_READER;
            String HOME;
            if(response.has("QR_READER")){
                QR_READER = response.getString("QR_READER");
            } else {
                QR_READER = getResources().getString(R.string.QR_READER);
            }
            if(response.has("HOME")){
                HOME = response.getString("HOME");
            } else {
                HOME = getResources().getString(R.string.HOME);
            }
            qr_reader.setTitle(QR_READER);
            home_item.setTitle(HOME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The refresh menu item appears only when the swipe gesture is disabled, mirroring the
        // check in onResume.
        if (CydafenAppController.getPreferenceInstance().readFromPreference("REFRESH_GESTURE", "false")
                .equals("false")) {
            MenuItem refresh_item = menu.findItem(R.id.action_refresh_page);
            refresh_item.setVisible(true);
        } else {
            MenuItem refresh_item = menu.findItem(R.id.action_refresh_page);
            refresh_item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            exchangeWebView
                    .loadUrl("https://tools.vendor.example/mobile/redirect.cfm?page=genie&email="
                    + CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", ""));
            return true;
        } else if (id == R.id.action_qr_reader) {
            // The flag is set first so onActivityResult handles the scan natively. The empty id
            // means no page callback is waiting.
            isBarcodeFlag = true;
            showBarCodeScanner("");
            return true;
        } else if (id == R.id.action_refresh_page) {
            exchangeWebView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        exchangeWebView.reload();
    }

    @Override
    public void onClick(View v) {
        // The WebView goes back or forward within its own history. setNavigationButton hides each
        // button when that direction is not available.
        switch (v.getId()) {
            case R.id.btn_exchange_backward: {
                exchangeWebView.goBack();
                break;
            }
            case R.id.btn_exchange_forward: {
                exchangeWebView.goForward();
                break;
            }
            default:
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static WebView is destroyed here. The static reference keeps pointing at it until
        // the next onCreateView replaces it.
        exchangeWebView.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the action that was waiting for permission. For the camera it relies on
        // mCameraRequestCode, fileName and dialog, all of which the dialog set before requesting
        // permission.
        switch (requestCode) {
            case PERMISSION_CAMERA_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // The name is read now because the dialog is dismissed right after the camera
                    // starts.
                    mAttachFile = fileName.getText().toString();
                    startActivityForResult(cameraIntent, mCameraRequestCode);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PERMISSION_STORAGE_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant starts the pending upload of tmpImage.
                    new DownloadWebPageTask().execute();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void sendLocationToJavaScript(final String function) {
        // The location payload goes to the page that loaded last; nothing is sent while
        // childWebView is null.
        Utils.callJavaScriptFunction(getActivity(), childWebView, function);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The previous image is dropped before any handling. A cancelled activity returns here, so
        // the page receives no callback at all for a cancel.
        tmpImage = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        String url;
        // The ZXing helper returns a result only for its own scan request code. Every other
        // request code goes to super and then to the photo branches further down.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                try {
                    String scanContent = result.getContents();
                    // A prefix of "http" also matches "https", so any web link is remembered for
                    // the retry in onReceivedError.
                    if (scanContent.startsWith("http") || scanContent.startsWith("https")) {
                        scannedUrl = scanContent;
                    }
                    if (isBarcodeFlag && (scanContent.startsWith("http") || scanContent.startsWith("https"))) {
                        url = scanContent;
                        updateURL(url);
                        return;
                    } else if (isBarcodeFlag && scanContent.startsWith("BEGIN:VCARD")) {
                        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                        String[] contact = scanContent.split("\\n");
                        for (int i = 0; i < contact.length; i++) {
                            String detailedData = contact[i];
                            if (detailedData.startsWith("FN") || detailedData.startsWith("N:") || detailedData.startsWith("N;")) {
                                ContentValues row2 = new ContentValues();
                                row2.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                                row2.put(CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        detailedData.replace("FN:", "").replace("N:", "").replace(";", " "));
                                data.add(row2);
                            } else if (detailedData.startsWith("EMAIL")) {
                                ContentValues row3 = new ContentValues();
                                row3.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                if (detailedData.startsWith("EMAIL;TYPE=INTERNET:")) {
                                    row3.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
                                    row3.put(CommonDataKinds.Email.DATA, detailedData
                                            .replace("EMAIL;HOME;INTERNET:", "").replace("EMAIL;TYPE=INTERNET:", ""));
                                } else if (detailedData.startsWith("EMAIL;WORK;INTERNET:")) {
                                    row3.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
                                    row3.put(CommonDataKinds.Email.DATA,
                                            detailedData.replace("EMAIL;WORK;INTERNET:", ""));
                                } else if (detailedData.startsWith("EMAIL;HOME;INTERNET:")) {
                                    row3.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME);
                                    row3.put(CommonDataKinds.Email.DATA, detailedData
                                            .replace("EMAIL;HOME;INTERNET:", "").replace("EMAIL;TYPE=INTERNET:", ""));
                                }
                                data.add(row3);
                            } else if (detailedData.startsWith("URL:")) {
                                ContentValues row1 = new ContentValues();
                                row1.put(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                row1.put(CommonDataKinds.Website.URL, detailedData.replace("URL:", ""));
                                data.add(row1);
                            } else if (detailedData.startsWith("ADR")) {
                                // After "ADR:;;" is removed, the parts split on ";". With 5 parts
                                // the postcode and country are indexes 3 and 4, otherwise 2 and 3.
                                // Example: "1 Main St;Springfield;IL;62701;USA" gives postcode
                                // 62701 and country USA. Fewer than four parts throws, and the
                                // outer catch ends handling without a dialog.
                                String[] addressData = detailedData.replace("ADR:;;", "").split(";");
                                ContentValues row4 = new ContentValues();
                                row4.put(Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                row4.put(CommonDataKinds.StructuredPostal.STREET, addressData[0]);
                                row4.put(CommonDataKinds.StructuredPostal.CITY, addressData[1]);
                                row4.put(CommonDataKinds.StructuredPostal.POSTCODE,
                                        (addressData.length == 5) ? addressData[3] : addressData[2]);
                                row4.put(CommonDataKinds.StructuredPostal.COUNTRY,
                                        (addressData.length == 5) ? addressData[4] : addressData[3]);
                                data.add(row4);
                            } else if (detailedData.startsWith("TEL")) {
                                ContentValues row5 = new ContentValues();
                                row5.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                // "TEL;HOME;VOICE:" maps to home and "TEL;WORK;VOICE:" to work.
                                // "TEL:", "TEL;CELL:" and "TEL;TYPE=CELL:" map to mobile, and
                                // "TEL;TYPE=FAX:" to home fax. Any other TEL line adds a row with
                                // only the MIME type.
                                if (detailedData.startsWith("TEL;HOME;VOICE:")) {
                                    row5.put(Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);
                                    row5.put(Phone.NUMBER, detailedData.replace("TEL;HOME;VOICE:", "").replace("TEL:", ""));
                                } else if (detailedData.startsWith("TEL:")) {
                                    row5.put(Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                                    row5.put(Phone.NUMBER, detailedData.replace("TEL:", ""));
                                } else if (detailedData.startsWith("TEL;WORK;VOICE:")) {
                                    row5.put(Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
                                    row5.put(Phone.NUMBER, detailedData.replace("TEL;WORK;VOICE:", ""));
                                } else if (detailedData.startsWith("TEL;CELL:")) {
                                    row5.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                                    row5.put(Phone.NUMBER, detailedData.replace("TEL;CELL:", ""));
                                } else if (detailedData.startsWith("TEL;TYPE=CELL:")) {
                                    row5.put(Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                                    row5.put(Phone.NUMBER, detailedData.replace("TEL;TYPE=CELL:", ""));
                                } else if (detailedData.startsWith("TEL;TYPE=FAX:")) {
                                    row5.put(Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_HOME);
                                    row5.put(Phone.NUMBER, detailedData.replace("TEL;TYPE=FAX:", ""));
                                }
                                data.add(row5);
                            }

                        }
                        String DIALOG_NAME = null;
                        String CALL = null;
                        String DONT_ALLOW = null;
                        String ALLOW = null;
                        try {
                            if(response.has("ACCESS_CONTACT_DETAILS")){
                                DIALOG_NAME = response.getString("ACCESS_CONTACT_DETAILS");
                            } else {
                                DIALOG_NAME = getResources().getString(R.string.ACCESS_CONTACT_DETAILS);
                            }
                            if(response.has("ADD_CONTACT")){
                                CALL = response.getString("ADD_CONTACT");
                            } else {
                                CALL = getResources().getString(R.string.ADD_CONTACT);
                            }
                            if(response.has("DONT_ALLOW")){
                                DONT_ALLOW = response.getString("DONT_ALLOW");
                            } else {
                                DONT_ALLOW = getResources().getString(R.string.DONT_ALLOW);
                            }
                            if(response.has("ALLOW")){
                                ALLOW = response.getString("ALLOW");
                            } else {
                                ALLOW = getResources().getString(R.string.ALLOW);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The contact is inserted only if the user allows it. A rejection or a
                        // failure to start the contacts activity leaves the address book
                        // unchanged.
                        new AlertDialog.Builder(mContext).setMessage(DIALOG_NAME).setTitle(CALL)
                                .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                .setNegativeButton(DONT_ALLOW, null)
                                .setPositiveButton(ALLOW, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        try {
                                            Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION,
                                                    Contacts.CONTENT_URI);
                                            contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
                                            startActivity(contactIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                        return;
                    } else if (isBarcodeFlag && (scanContent.startsWith("SMSTO") || scanContent.startsWith("SMS"))) {
                        // Example: "SMSTO:555123:Hello" splits into number "555123" and body
                        // "Hello". A body that itself contains ":" keeps only the text up to that
                        // colon. Content with fewer than three parts throws and is dropped by the
                        // outer catch.
                        String[] smsData = scanContent.split(":");
                        String phoneNumber = smsData[1];
                        String message = smsData[2];
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address", phoneNumber);
                        smsIntent.putExtra("sms_body", message);
                        startActivity(smsIntent);
                        return;
                    } else if (isBarcodeFlag
                            && (scanContent.startsWith("MATMSG:TO") || scanContent.toLowerCase().startsWith("mailto"))) {
                        try {
                            // Parsing and sending both MATMSG and mailto forms is left to
                            // Utils.sendEmailFromQRCode.
                            Utils.sendEmailFromQRCode(scanContent, getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else if (isBarcodeFlag && scanContent.toLowerCase().startsWith("tel:")) {
                        // The whole content is lowercased and used as the ACTION_CALL data. The
                        // confirmation dialog shows the number with "tel:" removed, and the call
                        // starts only on the positive button.
                        String tmpNumber = scanContent.toLowerCase();
                        final Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(tmpNumber));
                        String CALL = null;
                        String DONT_CALL = null;
                        try {
                            if(response.has("CALL")){
                                CALL = response.getString("CALL");
                            } else {
                                CALL = getResources().getString(R.string.CALL);
                            }
                            if(response.has("DONT_CALL")){
                                DONT_CALL = response.getString("DONT_CALL");
                            } else {
                                DONT_CALL = getResources().getString(R.string.DONT_CALL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            new AlertDialog.Builder(mContext).setMessage(tmpNumber.replace("tel:", ""))
                                    .setTitle(CALL).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                    .setNegativeButton(DONT_CALL, null)
                                    .setPositiveButton(CALL, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            try {
                                                startActivity(callIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    } else {

                        // A scan the page asked for is returned with its callback id through
                        // iOSCallbacks.run, and the id is cleared after that single use. Without
                        // an id it goes to the global iOSCallback.
                        if (!isBarcodeFlag) {
                            // Scanned text is passed as a quoted JavaScript string literal.
                            if (!qrCodeCallbackID.equals("")) {
                                Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + qrCodeCallbackID + "',"
                                        + JSONObject.quote(result.getContents()) + ")");
                                qrCodeCallbackID = "";
                            } else {
                                Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallback("
                                        + JSONObject.quote(result.getContents()) + ")");
                            }

                        } else {
                            // Menu-scan content that matched none of the recognised forms is shown
                            // as plain text in a dialog.
                            String DIALOG_NAME = null;
                            String OK = null;
                            try {
                                if(response.has("QR_CODE_READER")){
                                    DIALOG_NAME = response.getString("QR_CODE_READER");
                                } else {
                                    DIALOG_NAME = getResources().getString(R.string.QR_CODE_READER);
                                }
                                if(response.has("OK")){
                                    OK = response.getString("OK");
                                } else {
                                    OK = getResources().getString(R.string.OK);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new AlertDialog.Builder(mContext).setMessage(scanContent).setTitle(DIALOG_NAME)
                                    .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                    .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // Photo taken or picked for uploadMyPhoto.
        if (requestCode == CAMERA_UPLOAD_MY_PHOTO || requestCode == PICKER_UPLOAD_MY_PHOTO) {
            Bitmap imageBitmap = null;
            // The camera path decodes TMP_FILE and the picker path decodes the returned URI. Both
            // send the base64 image to the stored callback id and clear the id.
            if (requestCode == CAMERA_UPLOAD_MY_PHOTO) {
                File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(),
                            Uri.parse("file://" + file.getCanonicalPath()));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Utils.callJavaScriptFunction(getActivity(), childWebView,
                        "iOSCallbacks.run('" + miOSCallbackId + "','" + Utils.getBase64StringFromBitmap(imageBitmap) + "')");
                miOSCallbackId = "";
            } else if (requestCode == PICKER_UPLOAD_MY_PHOTO) {
                Uri uriImage = intent.getData();
                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), uriImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Utils.callJavaScriptFunction(getActivity(), childWebView,
                        "iOSCallbacks.run('" + miOSCallbackId + "','" + Utils.getBase64StringFromBitmap(imageBitmap) + "')");
                miOSCallbackId = "";
            }
        }
        // Webview addAttachment code.
        if (requestCode == PICKER_ACTIVITY || requestCode == CAMERA_ACTIVITY) {
            // The small "data" extra is preferred when the camera returns it. Otherwise the full
            // image written to TMP_FILE is decoded.
            if (requestCode == CAMERA_ACTIVITY) {
                File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);

                Bundle extras = null;
                if (intent != null) {
                    extras = intent.getExtras();
                    if (extras != null) {
                        tmpImage = (Bitmap) extras.get("data");
                        if (tmpImage != null) {
                            tmpImage = (Bitmap) extras.get("data");
                        } else {
                            tmpImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                    } else {
                        tmpImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                } else {
                    tmpImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            } else {
                Uri data = intent.getData();
                final String type = data.toString();
                String filename = null;
                if (data.toString().contains("content:")) {
                    String[] filePathColumn = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION};
                    Cursor cursor = getActivity().managedQuery(data, filePathColumn, null, null, null);
                    if (cursor.moveToFirst()) {
                        int filePathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                        int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                        filename = cursor.getString(filePathColumnIndex);
                        tmpImage = BitmapFactory.decodeFile(filename);
                    }
                } else {
                    filename = type;
                    filename = filename.replace("file://", "");
                    tmpImage = BitmapFactory.decodeFile(filename);
                }

            }
            try {
                // An offline attachment goes back to the page as a scaled base64 image plus a
                // 100x100 thumbnail. Otherwise the image is uploaded with DownloadWebPageTask.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (isAddOfflineAttachment) {
                            // Example: a typed name of "Receipt" gives "Receipt.jpg" and
                            // "thumbnail_Receipt.jpg"; an empty name gives "Photo.jpg".
                            String file = "Photo.jpg";
                            if (mAttachFile.length() > 1) {
                                file = mAttachFile + ".jpg";
                            }

                            String thumbFile = "thumbnail_" + file;
                            String strThumb = Utils.getBase64StringFromBitmap(Utils.resizeBitmap(tmpImage, 100, 100, 100));
                            if (!miOSCallbackId.equals("")) {
                                String str = Utils.getBase64StringFromBitmap(Utils.scaleBitmap(tmpImage, position));
                                Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + miOSCallbackId
                                        + "','" + str + "','" + file + "','" + strThumb + "','" + thumbFile + "')");
                                miOSCallbackId = "";
                            } else {
                                String str = Utils.getBase64StringFromBitmap(Utils.scaleBitmap(tmpImage, position));
                                Utils.callJavaScriptFunction(getActivity(), childWebView,
                                        "iOSCallback('" + str + "','" + file + "','" + strThumb + "','" + thumbFile + "')");
                            }
                            isAddOfflineAttachment = false;
                        } else {
                            // From API 23 on, storage permission is checked first because the
                            // upload saves the image to a file. When permission has to be
                            // requested, onRequestPermissionsResult starts the upload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!checkStoragePermission()) {
                                    requestStoragePermission();
                                } else {
                                    new DownloadWebPageTask().execute();
                                }
                            }
                            else {
                                new DownloadWebPageTask().execute();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView(View v) {
        // Finds the views in the inflated layout, creates the HUD over its top frame, and wires
        // the refresh and navigation listeners to this fragment.
        exchangeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.exchange_refresh_layout);
        exchangeWebView = (WebView) v.findViewById(R.id.exchange_web_view);
        btnExchangeBackward = (FloatingActionButton) v.findViewById(R.id.btn_exchange_backward);
        btnExchangeForward = (FloatingActionButton) v.findViewById(R.id.btn_exchange_forward);
        mAtmHud = new ATMHud((FrameLayout) v.findViewById(R.id.top_exchange_layout), getActivity());
        noInternet = (RelativeLayout) v.findViewById(R.id.no_internet_exchange);
        exchangeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        exchangeRefreshLayout.setOnRefreshListener(this);
        btnExchangeForward.setOnClickListener(this);
        btnExchangeBackward.setOnClickListener(this);
    }

    public void executeCommand(WebView view, String param) {
        String[] command = param.split("/");
        // The flag is set before the dialog opens, so the chosen image is returned to the page
        // rather than uploaded.
        if (command[2].equalsIgnoreCase("addOfflineAttachment")) {
            isAddOfflineAttachment = true;
            if (Utils.checkForiOSCallbackId(command[command.length - 1])) {
                addAttachment("", command[command.length - 1].substring(command[command.length - 1].indexOf("=") + 1));
            } else {
                addAttachment("", "");
            }
        } else if (command[2].equalsIgnoreCase("openExternal")) {
            Log.i(TAG, "openExternal");
            String url = "";
            // A missing argument leaves an empty URL, which openExternal ignores.
            if (command.length > 3) {
                url = Utils.decodeUTF8(command[3]);
            }
            openExternal(url);
        } else if (command[2].equalsIgnoreCase("updateURL")) {
            Log.i(TAG, "updateURL");
            // "NoURL" is the sentinel that updateURL skips, so a command without an argument
            // leaves the page where it is.
            String url = "NoURL";
            if (command.length > 3) {
                url = Utils.decodeUTF8(command[3]);
            }
            updateURL(url);
        } else if (command[2].equalsIgnoreCase("showBarCodeScanner")) {
            Log.i(TAG, "showBarCodeScanner");
            if (command.length >= 4 && command[3] != null && command[3].equalsIgnoreCase("true")) {
                isBarcodeFlag = false;
            } else {
                isBarcodeFlag = false;
            }

            if (Utils.checkForiOSCallbackId(command[command.length - 1])) {
                showBarCodeScanner(command[command.length - 1].substring(command[command.length - 1].indexOf("=") + 1));
            } else {
                showBarCodeScanner("");
            }
        } else if (command[2].equalsIgnoreCase("SQL")) {
            Log.i(TAG, "SQL");
            runSqlCommand(command);
        } else if (command[2].equalsIgnoreCase("useDatabase")) {
            Log.i(TAG, "useDatabase");
            if (Utils.checkForiOSCallbackId(command[command.length - 1])) {
                Utils.callJavaScriptFunction(getActivity(), view, "iOSCallbacks.run('"
                        + command[command.length - 1].substring(command[command.length - 1].indexOf("=") + 1) + "','"
                        + SetDataBaseName(Utils.decodeUTF8(command[3])) + "')");
            } else {
                Utils.callJavaScriptFunction(getActivity(), view, "iOSCallback("
                        + SetDataBaseName(Utils.decodeUTF8(command[3])) + ")");
            }
        } else if (command[2].equalsIgnoreCase("LOG")) {
            Log.i(TAG, "LOG");
        } else if (command[2].equalsIgnoreCase("playVideo")) {
            Log.i(TAG, "playVideo");
            playVideo(Utils.decodeUTF8(command[3]));
        } else if (command[2].equalsIgnoreCase("alert")) {
            // alert, confirm and prompt read both the title at index 3 and the message at index 4.
            showAlert(Utils.decodeUTF8(command[3]), Utils.decodeUTF8(command[4]));
        } else if (command[2].equalsIgnoreCase("confirm")) {
            showConfirm(Utils.decodeUTF8(command[3]), Utils.decodeUTF8(command[4]));
        } else if (command[2].equalsIgnoreCase("saveCredentials")) {
            Log.i(TAG, "saveCredentials");
        } else if (command[2].equalsIgnoreCase("launchOffline")) {
            Log.i(TAG, "launchOffline");
        } else if (command[2].equalsIgnoreCase("getLocation")) {
            Log.i(TAG, "getLocation");
        } else if (command[2].equalsIgnoreCase("prompt")) {
            Log.i(TAG, "prompt");
            showPrompt(Utils.decodeUTF8(command[3]), Utils.decodeUTF8(command[4]));
        } else if (command[2].equalsIgnoreCase("enableIdleTimer")) {
            Log.i(TAG, "enableIdleTimer");
            enableIdleTimer();
        } else if (command[2].equalsIgnoreCase("disableIdleTimer")) {
            Log.i(TAG, "disableIdleTimer");
            disableIdleTimer();
        } else if (command[2].equalsIgnoreCase("showHUD")) {
            Log.i(TAG, "showHUD");
            // With text, the existing HUD is reused and updated. Without text, a fresh HUD is
            // created and shown with empty main and sub text.
            if (command.length > 3) {
                mShowHUD.setMainText(Utils.decodeUTF8(command[3]));
                mShowHUD.setSubText((command.length > 4) ? Utils.decodeUTF8(command[4]) : "");
                mShowHUD.Show();
            } else {
                mShowHUD = new ShowHUD(getActivity());
                mShowHUD.setMainText((command.length > 3) ? Utils.decodeUTF8(command[3]) : "");
                mShowHUD.setSubText((command.length > 4) ? Utils.decodeUTF8(command[4]) : "");
                mShowHUD.Show();
            }
        } else if (command[2].equalsIgnoreCase("hideHUD")) {
            Log.i(TAG, "hideHUD");
            hideHUD();
        } else if (command[2].equalsIgnoreCase("showATMHud")) {
            Log.i(TAG, "showATMHud");
            if (command.length > 3) {
                showATMHud(Utils.decodeUTF8(command[3]));
            } else {
                showATMHud(Utils.decodeUTF8(""));
            }
        } else if (command[2].equalsIgnoreCase("hideATMHud")) {
            Log.i(TAG, "hideATMHud");
            hideATMHud();
        } else if (command[2].equalsIgnoreCase("showToolbar")) {
            Log.i(TAG, "showToolbar");
        } else if (command[2].equalsIgnoreCase("hideToolbar")) {
            Log.i(TAG, "hideToolbar");
        } else if (command[2].equalsIgnoreCase("uploadFileControlData")) {

            if (command.length > 4) {
                uploadFileControlData(Utils.decodeUTF8(command[4]), Utils.decodeUTF8(command[3]));
            } else if (command.length > 3) {
                uploadFileControlData("", Utils.decodeUTF8(command[3]));
            }
        } else if (command[2].equalsIgnoreCase("uploadFileControl")) {
            // Stores the upload URL (index 3) and file field (index 4), then opens the attachment
            // dialog whose result is uploaded.
            uploadFileControl(Utils.decodeUTF8(command[3]), Utils.decodeUTF8(command[4]));
        } else if (command[2].equalsIgnoreCase("addTab")) {
            Log.i(TAG, "addTab");
            // Sets the Utils.showProgress flag and loads the URL in this same WebView.
            Utils.showProgress = true;
            updateURL(Utils.decodeUTF8(command[3]));
        } else if (command[2].equalsIgnoreCase("closeTab")) {
            Log.i(TAG, "closeTab");
        } else if (command[2].equalsIgnoreCase("showCarousel")) {
            Log.i(TAG, "showCarousel");
        } else if (command[2].equalsIgnoreCase("hideCarousel")) {
            Log.i(TAG, "hideCarousel");
        } else if (command[2].equalsIgnoreCase("hideTabBar")) {
            Log.i(TAG, "hideTabBar");
        } else if (command[2].equalsIgnoreCase("showTabBar")) {
            Log.i(TAG, "showTabBar");
        } else if (command[2].equalsIgnoreCase("saveOfflineForm")) {
            Log.i(TAG, "saveOfflineForm");
        } else if (command[2].equalsIgnoreCase("printPage")) {
            // No action for printPage.
        } else if (command[2].equalsIgnoreCase("saveOfflineData")) {
            Log.i(TAG, "saveOfflineData");
        } else if (command[2].equalsIgnoreCase("showOfflineForms")) {
            Log.i(TAG, "showOfflineForms");
        } else if (command[2].equalsIgnoreCase("getOfflineForms")) {
            Log.i(TAG, "getOfflineForms");
        } else if (command[2].equalsIgnoreCase("updateTitleLabel")) {
            Log.i(TAG, "updateTitleLabel");
        } else if (command[2].equalsIgnoreCase("rotatePortrait")) {
            // The four rotation commands store a mode and apply it at once through
            // setRotationSetting.
            Log.i(TAG, "rotatePortrait");
            setRotationSetting("rotatePortrait");
        } else if (command[2].equalsIgnoreCase("rotateLandscape")) {
            Log.i(TAG, "rotateLandscape");
            setRotationSetting("rotateLandscape");
        } else if (command[2].equalsIgnoreCase("rotateAll")) {
            Log.i(TAG, "rotateAll");
            setRotationSetting("rotateAll");
        } else if (command[2].equalsIgnoreCase("rotateDefault")) {
            Log.i(TAG, "rotateDefault");
            setRotationSetting("rotateDefault");
        }else if (command[2].equalsIgnoreCase("uploadMyPhoto")) {
            // The callback id is whatever follows the first "=" in the last segment. A segment
            // with no "=" gives indexOf -1, so substring(0) returns the whole segment as the id.
            String[] iOSCallbackId_index = command;
            String myCallbackString = command[iOSCallbackId_index.length-1];
            String callbackId =myCallbackString.substring(myCallbackString.indexOf("=")+1);
            captureOrAddImage(callbackId);
            Log.i(TAG, command.toString());
        }


    }

    /**
     * Shows the attachment dialog and records its state in fields for onActivityResult. filname
     * prefills the name field, for example with a caption collected by showPrompt. The radio group
     * keeps position current. Each button stores the callback id before launching the camera or
     * gallery.
     */
    protected void addAttachment(String filname, String iOSCallbackId) {
        final String IOSCallbackId = iOSCallbackId;
        LayoutInflater li = LayoutInflater.from(getActivity());
        View layoutView = li.inflate(R.layout.layout_file_upload, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        fileName = (EditText) layoutView.findViewById(R.id.mFileName);

        FloatingActionButton fabCLickPhoto = (FloatingActionButton) layoutView.findViewById(R.id.fab_click_photo);
        FloatingActionButton fabAddGallery = (FloatingActionButton) layoutView.findViewById(R.id.fab_add_gallery);
        Button btnCancel = (Button) layoutView.findViewById(R.id.dialog_btn_cancel);
        TextView tvImageScaling = (TextView) layoutView.findViewById(R.id.tv_image_scaling);
        RadioButton rb_low = (RadioButton) layoutView.findViewById(R.id.rb_low);
        RadioButton rb_medium = (RadioButton) layoutView.findViewById(R.id.rb_medium);
        RadioButton rb_high = (RadioButton) layoutView.findViewById(R.id.rb_high);
        RadioGroup rg_image_scaling = (RadioGroup) layoutView.findViewById(R.id.rg_image_scaling);
        // The starting scale comes from the layout's default checked button. position is its index
        // among all children of the group.
        radioButtonID = rg_image_scaling.getCheckedRadioButtonId();
        radioB = rg_image_scaling.findViewById(radioButtonID);
        position = rg_image_scaling.indexOfChild(radioB);
        Log.i(TAG, "Default Radio Selected : "+position);
        String ENTER_PHOTO_NAME = null;
        String IMAGE_SCALING = null;
        String LOW = null;
        String MEDIUM = null;
        String HIGH = null;
        String CANCEL = null;
        try {
            if(response.has("ENTER_PHOTO_NAME")){
                ENTER_PHOTO_NAME = response.getString("ENTER_PHOTO_NAME");
            } else {
                ENTER_PHOTO_NAME = getResources().getString(R.string.ENTER_PHOTO_NAME);
            }
            if(response.has("IMAGE_SCALING")){
                IMAGE_SCALING = response.getString("IMAGE_SCALING");
            } else {
                IMAGE_SCALING = getResources().getString(R.string.IMAGE_SCALING);
            }
            if(response.has("LOW")){
                LOW = response.getString("LOW");
            } else {
                LOW = getResources().getString(R.string.LOW);
            }
            if(response.has("MEDIUM")){
                MEDIUM = response.getString("MEDIUM");
            } else {
                MEDIUM = getResources().getString(R.string.MEDIUM);
            }
            if(response.has("HIGH")){
                HIGH = response.getString("HIGH");
            } else {
                HIGH = getResources().getString(R.string.HIGH);
            }
            if(response.has("CANCEL")){
                CANCEL = response.getString("CANCEL");
            } else {
                CANCEL = getResources().getString(R.string.CANCEL);
            }
            fileName.setHint(ENTER_PHOTO_NAME);
            tvImageScaling.setText(IMAGE_SCALING);
            rb_low.setText(LOW);
            rb_medium.setText(MEDIUM);
            rb_high.setText(HIGH);
            btnCancel.setText(CANCEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rg_image_scaling.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                radioButtonID = radioGroup.getCheckedRadioButtonId();
                radioB = radioGroup.findViewById(radioButtonID);
                position = radioGroup.indexOfChild(radioB);
                Log.i(TAG, "Selection Radio Option : "+position);
            }
        });
        fileName.setText(filname);


        dialogBuilder.setView(layoutView);
        // Kept in a field so the permission callback can dismiss the dialog after a deferred
        // camera launch.
        dialog = dialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        fabCLickPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set to true before every external activity launch in this class.
                HomeBaseActivity.activityResultCalled = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkCameraPermission()) {
                        miOSCallbackId = IOSCallbackId;
                        // Without camera permission, the id and request code are saved and the
                        // launch is left to onRequestPermissionsResult, which still needs this
                        // dialog and its name field.
                        mCameraRequestCode = CAMERA_ACTIVITY;
                        requestCameraPermission();
                    }else {
                        File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        miOSCallbackId = IOSCallbackId;
                        mAttachFile = fileName.getText().toString();
                        startActivityForResult(cameraIntent, CAMERA_ACTIVITY);
                        dialog.dismiss();
                    }
                }else {
                    File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    miOSCallbackId = IOSCallbackId;
                    mAttachFile = fileName.getText().toString();
                    startActivityForResult(cameraIntent, CAMERA_ACTIVITY);
                    dialog.dismiss();
                }

            }
        });
        fabAddGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeBaseActivity.activityResultCalled = true;
                // The gallery path needs no runtime permission check here and launches directly
                // with PICKER_ACTIVITY.
                mAttachFile = fileName.getText().toString();
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                miOSCallbackId = IOSCallbackId;
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, PICKER_ACTIVITY);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Reuses the attachment layout but hides the name, video and scaling controls. Its results use
     * the uploadMyPhoto request codes, so the image goes back unscaled to IOSCallbackId.
     */
    protected void captureOrAddImage(String IOSCallbackId) {
        final String IOSCallbackId2 = IOSCallbackId;
        LayoutInflater li = LayoutInflater.from(getActivity());
        View layoutView = li.inflate(R.layout.layout_file_upload, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        fileName = (EditText) layoutView.findViewById(R.id.mFileName);
        FloatingActionButton fabCLickPhoto = (FloatingActionButton) layoutView.findViewById(R.id.fab_click_photo);
        FloatingActionButton fabAddGallery = (FloatingActionButton) layoutView.findViewById(R.id.fab_add_gallery);
        FloatingActionButton btnRecordVideo = (FloatingActionButton) layoutView.findViewById(R.id.fab_record_video);
        Button btnCancel = (Button) layoutView.findViewById(R.id.dialog_btn_cancel);
        TextView tvImageScaling = (TextView) layoutView.findViewById(R.id.tv_image_scaling);
        RadioGroup rg_image_scaling = (RadioGroup) layoutView.findViewById(R.id.rg_image_scaling);
        fileName.setVisibility(View.GONE);
        btnRecordVideo.setVisibility(View.GONE);
        tvImageScaling.setVisibility(View.GONE);
        rg_image_scaling.setVisibility(View.GONE);
        String CANCEL = null;
        try {
            if(response.has("CANCEL")){
                CANCEL = response.getString("CANCEL");
            } else {
                CANCEL = getResources().getString(R.string.CANCEL);
            }
            btnCancel.setText(CANCEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialogBuilder.setView(layoutView);
        dialog = dialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        fabCLickPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeBaseActivity.activityResultCalled = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkCameraPermission()) {
                        miOSCallbackId = IOSCallbackId2;
                        // The deferred launch after a permission grant must use
                        // CAMERA_UPLOAD_MY_PHOTO, so the result is routed to the uploadMyPhoto
                        // branch.
                        mCameraRequestCode = CAMERA_UPLOAD_MY_PHOTO;
                        requestCameraPermission();
                    }else {
                        File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        miOSCallbackId = IOSCallbackId2;
                        startActivityForResult(cameraIntent, CAMERA_UPLOAD_MY_PHOTO);
                        dialog.dismiss();
                    }
                }else {
                    File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    miOSCallbackId = IOSCallbackId2;
                    startActivityForResult(cameraIntent, CAMERA_UPLOAD_MY_PHOTO);
                    dialog.dismiss();
                }

            }
        });
        fabAddGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeBaseActivity.activityResultCalled = true;
                mAttachFile = fileName.getText().toString();
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                miOSCallbackId = IOSCallbackId2;
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, PICKER_UPLOAD_MY_PHOTO);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * The work is posted to a Handler on the calling thread's looper, so it runs after the current
     * call returns. The statement at index 3 is decoded and trimmed, and ";" is appended if it has
     * none: "SELECT * FROM t" becomes "SELECT * FROM t;". The result array is inserted as a
     * JavaScript literal, and a JSONException leaves it as null.
     */
    private void runSqlCommand(final String[] command) {
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    String resultArray = null;
                    try {
                        String sqlCommand = Utils.decodeUTF8(command[3]).trim();
                        if (!sqlCommand.contains(";")) {
                            sqlCommand = sqlCommand + ";";
                        }
                        resultArray = runSQL(getNewObject(), sqlCommand).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (Utils.checkForiOSCallbackId(command[command.length - 1])) {
                        String IOSCallbackId = command[command.length - 1].substring(command[command.length - 1]
                                .indexOf("=") + 1);
                        Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + IOSCallbackId
                                + "'," + resultArray + ")");
                    } else {
                        Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallback(" + resultArray + ")");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(String link) {
        try {
            Intent play = new Intent(getActivity(), VideoPlayActivity.class);
            play.putExtra("URL", link);
            startActivity(play);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showBarCodeScanner(String callbackID) {
        try {
            // Saves the host of the current page before scanning. onReceivedError can then retry a
            // failing scanned link on this host. A page URL that does not parse leaves hostUrl
            // unchanged.
            hostUrl = new URL(exchangeWebView.getUrl()).getHost();
            CydafenAppController.getPreferenceInstance().saveToPreference("HOST_URL", hostUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.e(TAG, " Enterprise Mode Host Url ending : "+hostUrl);
        qrCodeCallbackID = callbackID;
        HomeBaseActivity.activityResultCalled = true;
        // The scan is started for this fragment, so its result comes back through this fragment's
        // onActivityResult.
        IntentIntegrator.forSupportFragment(this)
                .setOrientationLocked(false)
                .initiateScan();
    }

    private void updateURL(String url) {
        // Null and the sentinel "NoURL" (in any case) are ignored; anything else is loaded as
        // given.
        if (url != null && !url.equalsIgnoreCase("NoURL")) {
            exchangeWebView.loadUrl(url);
        }
    }

    private void openExternal(String url) {
        // Empty or null URLs are ignored. Others go out as a browsable ACTION_VIEW intent, so
        // another app handles them.
        if (url != null && !url.equalsIgnoreCase("")) {
            Intent wikiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            wikiIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(wikiIntent);
        }
    }

    private void uploadFileControl(String url, String fileField) {
        // Stores the target and field for the next upload, then opens the attachment dialog. The
        // upload itself runs from onActivityResult.
        mUploadFileURL = url;
        mUploadFileField = fileField;
        addAttachment("", "");
    }

    private void uploadFileControlData(String value, String key) {
        // Appends the field without de-duplication; onPostExecute clears the list.
        mUploadFileData.add(new BasicNameValuePair(key, value));
    }

    /**
     * Runs on every load error. It always blanks the page and swaps in the offline placeholder on
     * the UI thread. The no-internet dialog appears only when a message was chosen for the code
     * and the device is offline.
     */
    private void showError(Context context, int errorCode) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                childWebView.loadUrl("javascript:document.body.innerHTML=''");
                hideWebView();
            }
        });
        String errorMsg = "Please check yout Internet Connectivity";
        {
            // Known codes select a message and unknown codes set it to null. Example:
            // ERROR_CONNECT while connected selects "Go to the Internet Mode tab". While offline
            // it keeps the default text, and because the device is offline the dialog is shown.
            if (errorCode == WebViewClient.ERROR_AUTHENTICATION)
                errorMsg = "User authentication failed on server"; // 401
            else if (errorCode == WebViewClient.ERROR_TIMEOUT)
                errorMsg = "The server is taking too much time to communicate. Try again later.";
            else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS)
                errorMsg = "Too many requests during this load";
            else if (errorCode == WebViewClient.ERROR_UNKNOWN)
                errorMsg = "Generic error";
            else if (errorCode == WebViewClient.ERROR_BAD_URL)
                errorMsg = "Check entered URL..";
            else if (errorCode == WebViewClient.ERROR_CONNECT) {
                if (Utils.isInternetConnected(getActivity())) {
                    errorMsg = "Go to the Internet Mode tab";
                }
            }
            else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)
                errorMsg = "Failed to perform SSL handshake";
            else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                if (Utils.isInternetConnected(getActivity())) {
                    if (!Utils.isInternetModeEnable(getActivity()))
                        errorMsg = "This URL is not accessible";
                    else
                        errorMsg = "Go to the Internet Mode tab";
                }
            }

            else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION)
                errorMsg = "User authentication failed on proxy"; // 407
            else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP)
                errorMsg = "Too many redirects";
            else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME)
                errorMsg = "Unsupported authentication scheme (not basic or digest)";
            else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME)
                errorMsg = "Unsupported URI scheme";
            else if (errorCode == WebViewClient.ERROR_FILE)
                errorMsg = "Generic file error";
            else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND)
                errorMsg = "File not found";
            else if (errorCode == WebViewClient.ERROR_IO)
                errorMsg = "The server failed to communicate. Try again later.";
            else
                errorMsg = null;
        }
        // The 404 passed by onReceivedTitle matches no case, so it only hides the page and never
        // shows this dialog.
        if (errorMsg != null) {
            if (!Utils.isInternetConnected(getActivity())) {
                showNoInternetHUD();
            }
        }

    }

    public void showNoInternetHUD() {
        String DIALOG_NAME = "There is no Internet connection currently, Please check you internet connection";
        String CALL = "No Connectivity";
        String CANCEL = "OK";
        // The dialog is kept in noInternetDialog. Its only button hides the page again, leaving
        // the placeholder visible.
        noInternetDialog = new AlertDialog.Builder(mContext).setMessage(DIALOG_NAME).setTitle(CALL)
                .setCancelable(false).setPositiveButton(CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideWebView();
                    }
                }).show();

    }

    private void setCurrentObject() {
        // Called from onCreateView, so currentObject and mCallObject follow the most recently
        // created view.
        currentObject = this;
        mCallObject = HomeBaseActivity.getMainContext();
    }



    private void showHUDC(String title) {
        // SpannableString object will make your dialog text 1.5 times larger than
        // the default size. To make text bigger, just put a value higher than 1.
        SpannableString ss1 = new SpannableString(title);
        // Makes the message text 1.5 times the default size.
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, ss1.length(), 0);

        sProgress.setMessage(ss1);
        sProgress.setProgressStyle(0);
        sProgress.setCancelable(false);
        sProgress.setIndeterminate(false);
        sProgress.setMax(100);
        sProgress.show();

    }

    private void updateRefresh(boolean status) {

        // Turns the pull-to-refresh spinner on or off; page start, page finish and the upload task
        // use it as a busy indicator.
        if (!status) {
            exchangeRefreshLayout.setRefreshing(false);
        } else {
            exchangeRefreshLayout.setRefreshing(true);
        }
    }

    public String getCookie(String siteName) throws MalformedURLException {
        // Only the host part of siteName is used for the cookie lookup. The result is stored in
        // the cookie field as well as returned. A malformed URL throws before the field changes.
        URL url = new URL(siteName);

        CookieManager cookieManager = CookieManager.getInstance();

        cookie = cookieManager.getCookie(url.getHost());

        return cookie;
    }

    private void setTitle(String title) {
        ((HomeBaseActivity) getActivity()).setActionBarTitle(title);

    }

    /**
     * Called after each page finish. Each button is shown and recoloured only when the WebView can
     * move in its direction.
     */
    private void setNavigationButton() {
        if (exchangeWebView.canGoBack()) {
            btnExchangeBackward.setVisibility(View.VISIBLE);
            btnExchangeBackward.setColorNormal(getActivity().getResources().getColor(R.color.colorAccentPressed));
            btnExchangeBackward.setColorPressed(getActivity().getResources().getColor(R.color.colorAccent));
        } else
            btnExchangeBackward.setVisibility(View.GONE);
        if (exchangeWebView.canGoForward()) {
            btnExchangeForward.setVisibility(View.VISIBLE);
            btnExchangeForward.setColorNormal(getActivity().getResources().getColor(R.color.colorAccentPressed));
            btnExchangeForward.setColorPressed(getActivity().getResources().getColor(R.color.colorAccent));
        } else
            btnExchangeForward.setVisibility(View.GONE);
    }

    /**
     * hideWebView and showWebView switch between the page and the offline placeholder; only one of
     * the two is visible at a time.
     */
    void hideWebView() {
        exchangeWebView.setVisibility(View.GONE);
        noInternet.setVisibility(View.VISIBLE);
    }

    void showWebView() {
        exchangeWebView.setVisibility(View.VISIBLE);
        noInternet.setVisibility(View.GONE);

    }

    private void showConfirm(String title, String message) {
        // Both buttons report through the listener with the value "(null)": Yes sends 0 and No
        // sends 1.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton("Yes", new DialogInterfaceButtonClickLisner("title", "(null)"));
        mBuilder.setNegativeButton("No", new DialogInterfaceButtonClickLisner("title", "(null)"));
        mBuilder.show();
    }

    private void showAlert(String title, String message) {
        final String title1 = title;
        final String message1 = message;
        Handler handler = new Handler();
        // The dialog is posted to the thread's Handler and built on a later turn of the looper.
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                mBuilder.setTitle(title1);
                mBuilder.setMessage(message1);
                mBuilder.setPositiveButton("OK", new DialogInterfaceButtonClickLisner("alert", "(null)"));
                // Only an alert titled exactly "Download Form" gets the extra button, which
                // prepares an EnterpriseFragment with the saved offline location and form name.
                if(title1.equals("Download Form")){
                    mBuilder.setNegativeButton("Go to Form", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment fragment = new EnterpriseFragment();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("mUrl", CydafenAppController.getPreferenceInstance().readFromPreference("SAVEDOFFLINELOCATION",""));
                            mBundle.putString("FORM_NAME", CydafenAppController.getPreferenceInstance().readFromPreference("OFFLINEFORMNAME", ""));
                            fragment.setArguments(mBundle);
                        }
                    });
                }
                mBuilder.show();
            }
        });
    }

    private void setRotationSetting(String setting) {

        // Stores 3 for all orientations, 2 for landscape, 1 for portrait and 0 for default, then
        // applies the stored value at once.
        if (setting.equals("rotateAll")) {
            Utils.setRotation(mContext, 3);
        } else if (setting.equals("rotateLandscape")) {
            Utils.setRotation(mContext, 2);
        } else if (setting.equals("rotatePortrait")) {
            Utils.setRotation(mContext, 1);
        } else if (setting.equals("rotateDefault")) {
            Utils.setRotation(mContext, 0);
        }

        setRotationForView();

    }

    private void setRotationForView() {
        // 3 unlocks and 2 forces landscape, and both return. 1 sets portrait and then falls
        // through to the device check, as 0 does. That check locks phones to portrait and unlocks
        // other devices, so a portrait setting on a non-phone device ends unspecified.
        int rotationSetting = Utils.getRotaionSettings(mContext);
        switch (rotationSetting) {

            case 3:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                return;
            case 1:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case 2:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
        }
        if (Utils.isPhone(mContext)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    public void enableIdleTimer() {
        // Releasing only when held avoids releasing a lock that is not held. disableIdleTimer
        // acquires it unconditionally.
        if (CydafenAppController.getInstance().getWakeLock().isHeld()) {
            CydafenAppController.getInstance().getWakeLock().release();
        }
    }

    public void disableIdleTimer() {
        CydafenAppController.getInstance().getWakeLock().acquire();
    }

    private void hideHUD() {
        mShowHUD.dismiss();
    }

    private void showATMHud(String message) {
        mAtmHud.showToast(message);
    }

    private void hideATMHud() {
        mAtmHud.hideToast();
    }

    /**
     * Both buttons map positive to 0 and others to 1. They send iOSMessageBoxCallback with the
     * typed text quoted by JSONObject.quote. For the attachment-caption message, No sends nothing
     * and Yes reopens the attachment dialog with the text as the file name.
     */
    private void showPrompt(String title, String message) {
        final String title1 = title;
        final String message1 = message;
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(mContext);
        View mView = layoutInflaterAndroid.inflate(R.layout.prompt, null);
        final EditText inputText = (EditText) mView.findViewById(R.id.edit_prompt);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(title1);
        mBuilder.setMessage(message1);
        mBuilder.setView(mView);
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int BUTTON) {
                switch (BUTTON) {
                    case DialogInterface.BUTTON_POSITIVE:
                        BUTTON = 0;
                        break;
                    default:
                        BUTTON = 1;
                        break;
                }
                if (!message1.contains("Please enter a caption for this attachment")) {
                    String prompt = "iOSMessageBoxCallback(" + BUTTON + ","
                            + JSONObject.quote(inputText.getText().toString()) + ")";
                    Utils.callJavaScriptFunction(getActivity(), childWebView, prompt);
                }
                dialog.dismiss();
            }
        });
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int BUTTON) {
                switch (BUTTON) {
                    case DialogInterface.BUTTON_POSITIVE:
                        BUTTON = 0;
                        break;
                    default:
                        BUTTON = 1;
                        break;
                }
                if (!message1.contains("Please enter a caption for this attachment")) {
                    String prompt = "iOSMessageBoxCallback(" + BUTTON + ","
                            + JSONObject.quote(inputText.getText().toString()) + ")";
                    Utils.callJavaScriptFunction(getActivity(), childWebView, prompt);
                } else {
                    ExchangeFragment.this.addAttachment(inputText.getText().toString(), "");
                }
                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Reports a button press of a native dialog back to the page. The positive button becomes 0
     * and any other becomes 1. For example, Yes with "(null)" sends
     * iOSMessageBoxCallback(0,'(null)').
     */
    class DialogInterfaceButtonClickLisner implements DialogInterface.OnClickListener {
        String type, mValue;

        public DialogInterfaceButtonClickLisner(String type, String value) {
            this.type = type;
            mValue = value;
        }

        @Override
        public void onClick(DialogInterface dialog, int BUTTON) {

            switch (BUTTON) {
                case DialogInterface.BUTTON_POSITIVE:
                    BUTTON = 0;
                    break;
                default:
                    BUTTON = 1;
                    break;
            }

            // mValue is placed inside single quotes as it is, without quoting.
            String prompt = "iOSMessageBoxCallback(" + BUTTON + "," + "'" + mValue + "'" + ")";

            Utils.callJavaScriptFunction(getActivity(), childWebView, prompt);
            dialog.dismiss();
        }


    }

    /**
     * Connects WebView events to the fragment. It handles errors and retries, page start and
     * finish, script injection, push data, and interception of gs commands.
     */
    class CydafenWebViewClient extends WebViewClient {



        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error also sets childWebView, so later callbacks target the failed view.
            childWebView = view;
            failedUrl = failingUrl;
            if (scannedUrl != null) {
                // A failing scanned link is reloaded with its host replaced by the host of the
                // page that was open when scanning began.
                if (scannedUrl.equals(failedUrl)) {
                    String url = null;
                    try {
                        url = new URL(failedUrl).getHost();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, " URL after change : "+scannedUrl.replace(url, hostUrl));
                    childWebView.loadUrl(scannedUrl.replace(url,hostUrl));
                }
            }
            try {
                showError(mContext, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The framework's default implementation forwards main-frame errors to the deprecated
            // overload above, so calling super keeps that handling.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted");
            // Loading always starts by clearing the cache, turning on the spinner and showing
            // "Loading..." until the page finishes.
            view.clearCache(true);
            updateRefresh(true);
            setTitle("Loading...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished");
            updateRefresh(false);
            // Skip script injection for in-page hash navigation.
            String result = url.replace(baseUrl, "");
            // Example: baseUrl ".../page" and url ".../page#top" leave "#top", so no script is
            // injected. Any other change of page gets the script.
            if (!result.startsWith("#")) {
                if (iOSFileString != null) {
                    Utils.loadJsFileIntoString(mContext);
                    Utils.callJavaScriptFunction(getActivity(), view, iOSFileString);
                } else {
                    iOSFileString = Utils.loadJsFileIntoString(mContext);
                    if (iOSFileString != null) {
                        Utils.callJavaScriptFunction(getActivity(), view, iOSFileString);
                    }
                }
            }
            // From here on every JavaScript callback targets the view that just finished loading.
            childWebView = null;
            childWebView = view;
            setNavigationButton();
            String title = ((HomeBaseActivity) getActivity()).getSupportActionBar().getTitle().toString();
            if (title.equals("Loading...")) {
                ((HomeBaseActivity) getActivity()).setActionBarTitle("Vendor Exchange");

            }

            String title1 = null;
            try {
                response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference(
                        "LANGUAGE", ""));
                if(response.has("CYDAFEN_MOBILE")){
                    title1 = response.getString("CYDAFEN_MOBILE");
                } else {
                    title1 = getResources().getString(R.string.CYDAFEN_MOBILE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setTitle(title1);
            view.clearCache(true);
            // Stored push data is handled on only one page finish, and only when it has a "D" key.
            // It is applied here or handed to EnterpriseFragment, depending on the push-command
            // stack flag.
            String pushDataString = CydafenAppController.getPreferenceInstance().readFromPreference("PUSH_DATA", "");

            if (!pushDataString.equals("") && iShowDialog) {
                iShowDialog = false;
                try {
                    mJsonObject = new JSONObject(pushDataString);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mJsonObject.has("D")) {
                    if (!Utils.iSPushCommandsToStack(getActivity())) {
                        handlePushData(false);
                    } else {
                        EnterpriseFragment.currentObject.handlePushData(true);
                        Utils.addPushCommandsToStack(false);
                    }
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            Uri uri = Uri.parse(url);
            if (uri.getScheme().startsWith("gs")) {
                Log.d(TAG, url);
                executeCommand(view, url);
                return true;
            } else {
                String Type = Utils.getMimeType(url);
                // A file: URL whose MIME type is known and not HTML is not loaded.
                if (url.startsWith("file:") && Type != null && !Type.contains("html")) {
                    String temp = url;
                    String[] tempData = temp.split("/");
                    int indexLength = tempData.length;
                    return true;
                }

                try {
                    getCookie(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                baseUrl = url;
            }
            return false;
        }
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The fixed text "Sample App Alert" is passed in place of the page URL.
            return super.onJsAlert(view, "Sample App Alert", message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            String Title = null;
            // Any non-empty page title is replaced by the localized app title. A page title
            // containing "available" is handled as an error and hides the page.
            if (!TextUtils.isEmpty(title)) {
                try {
                    if(response.has("CYDAFEN_MOBILE")){
                        Title = response.getString("CYDAFEN_MOBILE");
                    } else {
                        Title = getResources().getString(R.string.CYDAFEN_MOBILE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setTitle(Title);
                if (title.contains("available")) {
                    showError(mContext, 404);
                }
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks every console message as handled.
            return true;
        }

    }


    /**
     * Returns the instance recorded by newInstance, or null before any newInstance call.
     */
    public static ExchangeFragment getNewObject() {
        return sNewObject;
    }

    public static boolean isLive() {
        return sIsLive;
    }

    /**
     * Sends iOSLocationCallback({"timestamp":now,"coords":{...}}) to the page. heading is fixed at
     * -1.0, altitudeAccuracy and desiredAccuracy at 0, and timeDiff is now minus mStartTime in
     * milliseconds.
     */
    public void sendGPSDataToServer(Location location) throws Exception {
        JSONObject iOSLocationCallback = new JSONObject();
        iOSLocationCallback.put("latitude", location.getLatitude());
        iOSLocationCallback.put("longitude", location.getLongitude());
        iOSLocationCallback.put("altitude", location.getAltitude());
        iOSLocationCallback.put("heading", -1.0);
        iOSLocationCallback.put("speed", location.getSpeed());
        iOSLocationCallback.put("accuracy", location.getAccuracy());
        iOSLocationCallback.put("altitudeAccuracy", 0.0);
        iOSLocationCallback.put("desiredAccuracy", 0.00);
        iOSLocationCallback.put("timeDiff", new Date().getTime() - mStartTime);

        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("timestamp", new Date().getTime());
        mJsonObject.put("coords", iOSLocationCallback);

        sendLocationToJavaScript("iOSLocationCallback(" + mJsonObject.toString() + ")");
    }

    /**
     * Queues a file into the public Downloads folder through the shared DownloadManager. The
     * description begins with "1#_#" or "0#_#" for descriptionFlag, followed by the file name, for
     * example "1#_#form.zip".
     */
    private void setDownloadManger(ProgressDialog progressDialog, String downloadUrl, String downloadFileName,
                                   boolean descriptionFlag, boolean showProgress) {
        Utils.currentPage = 1;
        if (showProgress) {
            showProgressBar(progressDialog, "Please wait..");
        }
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Both Wi-Fi and mobile networks are allowed, and so is roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.allowScanningByMediaScanner();
        request.setTitle("Vendor");
        // The description carries a flag prefix followed by the file name.
        request.setDescription((descriptionFlag ? "1#_#" : "0#_#") + downloadFileName);
        try {
            File file = new File("file://" + Environment.getExternalStorageDirectory() + "/"
                    + Environment.DIRECTORY_DOWNLOADS + "/" + downloadFileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        CydafenAppController.getInstance();
        CydafenAppController.downloadManager.enqueue(request);
    }

    private static void showProgressBar(ProgressDialog progressDialog, String title) {
        SpannableString ss1 = new SpannableString(title);
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, ss1.length(), 0);

        progressDialog.setMessage(ss1);
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    /**
     * Uploads tmpImage as multipart/form-data to mUploadFileURL. The spinner and progress dialog
     * stay up from onPreExecute until onPostExecute.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showHUDC("Uploading...");
            updateRefresh(true);
        }

        @Override
        protected String doInBackground(String... urls) {

            // Despite its name, this holds the upload URL set by the uploadFileControl command.
            String fileNameValue = mUploadFileURL;

            String name = "Photo.jpg";
            if (mAttachFile.length() > 1) {
                name = mAttachFile + ".jpg";
            }

            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            FileInputStream fileInputStream = null;
            try {
                // The image is first written to a file at the chosen scale, and that file is
                // streamed into the request body.
                fileInputStream = new FileInputStream(Utils.saveImgToFile(position, tmpImage,
                        getActivity()));

                URL url = new URL(fileNameValue);

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);

                // Connect and read timeouts are 150000 ms each, that is 150 seconds.
                conn.setConnectTimeout(150000);
                conn.setReadTimeout(150000);
                conn.setRequestMethod("POST");

                // The body uses "--" + boundary before each part and "--" + boundary + "--" to
                // close. The Content-Type header names the boundary without the leading dashes.
                String boundary = "------------------Vendor_Boundray-----------------------";

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cookie", cookie);

                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                conn.setRequestProperty("User-agent", userAgent);

                dos = new DataOutputStream(conn.getOutputStream());


                // Each stored field becomes one part made of a Content-Disposition header, a blank
                // line and the value, written before the file part.
                for (int i = 0; i < mUploadFileData.size(); i++) {
                    dos.writeBytes("--" + boundary + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + mUploadFileData.get(i).getName()
                            + "\"\r\n");
                    dos.writeBytes("\r\n" + mUploadFileData.get(i).getValue() + "\r\n");
                }
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + mUploadFileField + "\";filename=\"" + name
                        + "\"\r\n");

                dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
                dos.writeBytes("\r\n");

                // Reads chunks of at most 1 MiB. Example: a 2,621,440-byte file is sent as
                // 1,048,576, 1,048,576 and 524,288 bytes. available() then gives 0, the
                // zero-length read returns 0 and the loop ends. An empty file writes no bytes.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024 * 1024;

                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] bufferBytes = new byte[bufferSize];

                int intByteRead = fileInputStream.read(bufferBytes, 0, bufferSize);
                while (intByteRead > 0) {
                    dos.write(bufferBytes, 0, intByteRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    intByteRead = fileInputStream.read(bufferBytes, 0, bufferSize);
                }

                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "--" + "\r\n");

                // Asking for the response message sends the request and reads the status, so it
                // must come after the closing boundary is written.
                String serverResMessage = conn.getResponseMessage();

                fileInputStream.close();
                dos.flush();
                dos.close();

                int serverResponseCode = conn.getResponseCode();

                // Only status 200 tells the page that the file with this name has finished. Other
                // codes are just logged.
                if (serverResponseCode == 200) {
                    String myFileName = "iOSFileControlComplete('" + name + "')";
                    Utils.callJavaScriptFunction(getActivity(), childWebView, myFileName);
                } else {
                    try {
                        throw new Exception(
                                String.format("Received the response code %d from the URL %s", serverResponseCode, url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return serverResMessage;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.closeQuietly(fileInputStream);
                Utils.closeQuietly(dos);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // "" is returned when any step throws; the streams and connection are closed in the
            // finally block either way.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            sProgress.dismiss();
            updateRefresh(false);
            // Clearing the fields ensures the next upload starts with only the fields added after
            // this one.
            mUploadFileData.clear();
        }
    }

    /**
     * Function Name: SetDataBaseName() Description: Sets the database name used by SQL commands
     * Return type: JSONArray
     **/
    private JSONArray SetDataBaseName(String dbName) {
        // Returning an empty array lets useDatabase reply with [] once the name has been changed.
        Utils.setDatabaseName(dbName);
        return new JSONArray();
    }

    /**
     * Function Name: runSQL Description: To perform SQL operations on the current database Parameters: fragment,
     * sql statement Return type: JSONArray
     **/
    private JSONArray runSQL(ExchangeFragment ctx, String sqlStatement) throws JSONException {
        // The branch depends only on whether the trimmed text starts with "select", in any case. "
        // SELECT 1;" is a query, while statements such as "WITH ..." go through execSQL and return
        // an empty array on success.
        String databaseName = Utils.getDatabaseName();
        JSONArray resultArrayJsonArray = new JSONArray();
        if (sqlStatement.toLowerCase().trim().startsWith("select")) {
            resultArrayJsonArray = selectData(databaseName, sqlStatement);
        } else {
            resultArrayJsonArray = executeSQLCommand(databaseName, sqlStatement);
        }
        return resultArrayJsonArray;
    }

    /**
     * Function Name: selectData() Description: To retrieve data from database Parameters: database name, sql statement
     * Return type: JSONArray
     **/
    private JSONArray selectData(String databaseName, String sqlStatement) throws JSONException {
        // Each cursor row becomes an object from column name to string value: a row id=1, name='a'
        // becomes {"id":"1","name":"a"}. Any failure returns a one-element array "FAILURE:" plus
        // the message, and the cursor and database are closed on every path.
        DataBaseUtils mydb = new DataBaseUtils(mContext);
        Cursor mCursor = null;
        JSONArray resultJsonArray = new JSONArray();
        try {
            mydb.open(databaseName);
            mCursor = mydb.rawQuery("", sqlStatement, null);
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToNext();
                String temp[] = mCursor.getColumnNames();
                JSONObject jo = new JSONObject();
                for (int j = 0; j < temp.length; j++) {
                    jo.put(temp[j], mCursor.getString(mCursor.getColumnIndex(temp[j])));
                }
                resultJsonArray.put(jo);
            }
        } catch (SQLException sqlerror) {
            return new JSONArray().put("FAILURE:" + sqlerror.getLocalizedMessage());
        } catch (PackageManager.NameNotFoundException e) {
            return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
        }catch (Exception e){
            return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
        }  finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            mydb.close();
        }
        return resultJsonArray;
    }

    /**
     * Function Name: executeSQLCommand() Description: To execute SQL command Parameters: database name, sql statement
     * Return type: JSONArray
     **/
    private JSONArray executeSQLCommand(String databaseName, String sqlStatement) {
        // Success returns an empty array and an SQL or package lookup failure returns one
        // "FAILURE:" entry. Any other exception passes to the caller after the database is closed.
        DataBaseUtils mydb = new DataBaseUtils(mContext);
        JSONArray resultJsonArray = new JSONArray();
        try {
            mydb.open(databaseName);
            mydb.execSQL(sqlStatement);
        } catch (SQLException sqlerror) {
            resultJsonArray.put("FAILURE:" + sqlerror.getLocalizedMessage());
            return resultJsonArray;
        } catch (PackageManager.NameNotFoundException e) {
            resultJsonArray.put("FAILURE:" + e.getLocalizedMessage());
            return resultJsonArray;
        } finally {
            mydb.close();
        }
        return resultJsonArray;
    }

    /**
     * Function Name: runDataBaseCommand() Description: Runs the Base64-encoded SQL statements of the given object
     **/
    protected void runDataBaseCommand(JSONObject object) {
        // Selects the database from "USEDATABASE", or "testDB" when that key is missing. It then
        // decodes the Base64 "SQL" text, splits it into statements and runs each one, discarding
        // the results.
        List<String> sqlCommands = new ArrayList<String>();
        try {
            if (object.has("USEDATABASE")) {
                SetDataBaseName(object.getString("USEDATABASE"));
            } else {
                SetDataBaseName("testDB");
            }
            if (object.has("SQL")) {
                byte[] sqlLite = Base64.decodeBase64(object.getString("SQL").getBytes());
                String s = new String(sqlLite);
                // Splits on semicolons outside single-quoted text, and each match keeps its ";".
                // Example: "INSERT INTO t VALUES('a;b');DELETE FROM t;" gives two statements. Text
                // after the last ";" is not matched and is not run.
                Matcher matcher = Pattern.compile("((?:(?:'[^']*')|[^;])*);").matcher(s);
                while (matcher.find()) {
                    sqlCommands.add(s.substring(matcher.start(), matcher.end()));
                }
                for (int i = 0; i < sqlCommands.size(); i++) {
                    if (sqlCommands.get(i).length() > 0) {
                        String strCommand = sqlCommands.get(i);
                        /* Run SQL */
                        runSQL(getNewObject(), strCommand);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkCameraPermission() {
        // Both check helpers compare against PERMISSION_GRANTED only. The camera check guards the
        // two camera buttons, and the storage check guards the upload on API 23 and later.
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_CODE);
    }

    private boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // When a rationale is due, the upload starts without asking again. Otherwise the request
        // is made and onRequestPermissionsResult continues.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new DownloadWebPageTask().execute();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_CODE);
        }
    }

    @Override
    public void handlePushData(boolean iShowMsg) {

        // Resets the one-shot flag so the next page finish can process push data again.
        iShowDialog = true;

        if (iShowMsg) {

            // Bundled data of 10 characters or fewer is ignored. Each array element's "data"
            // object is acknowledged to the server and then loaded, in array order.
            if (EnterpriseFragment.bundleData.length() > 10) {
                try {
                    JSONArray mJsonArray = null;
                    JSONObject jsonObject;
                    mJsonArray = new JSONArray(EnterpriseFragment.bundleData);

                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject jsonObject1 = (JSONObject) mJsonArray.get(i);
                        jsonObject = jsonObject1.getJSONObject("data");
                        processAllCommandsInBundle(jsonObject);
                        // Display the Url
                        loadPushDataUrl(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // The single stored message is parsed and passed to loadPushDataUrl. If it does not
            // parse, null is passed.
            String mMessagedata = CydafenAppController.getPreferenceInstance().readFromPreference(
                    "PUSH_DATA", "");
            if (!mMessagedata.equalsIgnoreCase("")) {
                JSONObject jsonObj_str = null;
                try {
                    jsonObj_str = new JSONObject(mMessagedata);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadPushDataUrl(jsonObj_str);
            }

        }

    }

   
    private void processAllCommandsInBundle(JSONObject mdata) {

        // The acknowledgement URL carries the stored push token and the "I" id, or "1" when "I" is
        // missing. For example, "I":"57" gives id=57. It is sent with an empty "body" only while
        // the device is connected.
        String str = "https://tools.vendor.example/mobile/onthego.cfc?method=ackNotifications&token="
                + CydafenAppController.getPreferenceInstance().readFromPreference("PUSHTOKEN", "")
                + "&id=";
        String strData = "";
        JSONObject jsonobj = new JSONObject();
        try {
            if (mdata.has("I")) {
                strData = mdata.getString("I");
            } else {
                strData = "1";
            }
            str += strData;
            jsonobj.put("body", "");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        if (Utils.isInternetConnected(getActivity())) {
            new SendPustTokenToServer().execute(str, jsonobj.toString());
        }

    }

    /**
     * Function Name: loadPushDataUrl() Description: Load the pushed url or call the pushed JavaScript
     **/

    public void loadPushDataUrl(JSONObject mdata) {
        try {
            // "U" takes priority and loads that URL in the WebView. Otherwise "C" runs as
            // JavaScript in the last loaded page. PUSH_DATA is cleared afterwards in either case,
            // even when neither key is present.
            if (mdata.has("U")) {
                exchangeWebView.loadUrl(mdata.has("U") ? mdata.getString("U")
                        : "https://tools.vendor.example/mobile/redirect.cfm?page=genie&email="
                        + CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", ""));
            } else if (mdata.has("C")) {
                String strdata = null;
                if (mdata.has("C")) {
                    strdata = mdata.getString("C");
                }
                if (strdata != null) {
                    Utils.callJavaScriptFunction(getActivity(), childWebView, strdata);
                }

            }
            CydafenAppController.getPreferenceInstance().saveToPreference("PUSH_DATA", "");
        } catch (Exception e) {
            // If mdata is null or a step throws, the exception is caught here before PUSH_DATA is
            // cleared, so the stored data remains.
            e.printStackTrace();
        }
    }


}
