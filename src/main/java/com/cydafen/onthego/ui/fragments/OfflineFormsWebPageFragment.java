/*
 * Hosts a WebView that shows a locally stored offline form page and acts as a native bridge for
 * it. Navigations whose scheme starts with "gs" are not loaded; executeCommand splits them by "/"
 * and runs the named action: HUD display, photo attachment, multipart file upload, saving form
 * data, running SQL, choosing a database, or barcode scanning. Results go back to the page by
 * calling iOSCallback(...) or iOSCallbacks.run(id, ...) in childWebView, the view that last
 * finished loading. Camera, gallery, photo editor and scanner results arrive in onActivityResult,
 * which either returns the image to the page as base64 or starts DownloadWebPageTask to upload it.
 * Shared state between a command and its later activity result lives in instance fields such as
 * miOSCallbackId, mAttachFile, position and isAddOfflineAttachment.
 */
package com.cydafen.onthego.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.ICallBackObject;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.OfflineFormsActivity;
import com.cydafen.onthego.ui.widget.ShowHUD;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoEditorActivity;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoPreviewActivity;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineFormsWebPageFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag used for the bridge command log lines in executeCommand and for the radio-selection
     * logs.
     */
    private static String TAG = "OfflineFormsWebPageFrag";

    /**
     * Static handle that setCurrentObject points at this instance; it stays null until that method
     * runs.
     */
    public static OfflineFormsWebPageFragment currentObject = null;

    /**
     * Instance registered through setNewObject; runSqlCommand reads it back with getNewObject and
     * passes it to runSQL.
     */
    private static OfflineFormsWebPageFragment sNewObject;

    /**
     * Static, so every instance of this fragment shares one WebView reference; initView reassigns
     * it from the new layout, and onDestroy destroys it and sets it to null.
     */
    public static WebView loadOfflineWebView;
    private RelativeLayout noInternetOffline ;

    /**
     * Script text loaded in onCreate and injected into each page that finishes loading, unless the
     * navigation only changed the "#" fragment.
     */
    private String iOSFileString = "";
    private static ProgressDialog progressDialog;
    /**
     * Last URL that shouldOverrideUrlLoading let the WebView load; onPageFinished removes this
     * prefix from the finished URL to detect fragment-only navigation.
     */
    private String baseUrl = "";
    /**
     * Latch for showError: once it is true, later errors are ignored, and nothing in this class
     * sets it back to false.
     */
    private boolean error;
    private Context mContext;
    private SwipeRefreshLayout refreshLayoutOffline;
    private String homeUrl;
    private WebSettings webViewSettings;
    private ShowHUD mShowHUD = null;
    public  static String userAgent;
    /**
     * Localized label table parsed from the "LANGUAGE" preference; addAttachment looks up dialog
     * texts here before using string resources.
     */
    private JSONObject response;
    private ViewGroup viewGroup;
    private static final String TMP_FILE = "tmp_oo.jpg";
    /**
     * Request codes for startActivityForResult: CAMERA and PICKER start capture or selection, and
     * the two EDIT codes are the codes under which onPhotoTaken opens the preview, so their
     * results come back with an edited image path.
     */
    private static final int CAMERA_ACTIVITY = 11;
    private static final int PHOTO_CAMERA_EDIT_ACTIVITY = 8;
    private static final int PHOTO_PICKER_EDIT_ACTIVITY = 9;
    private static final int PICKER_ACTIVITY = 21;
    /**
     * Bitmap from the latest photo result; onActivityResult clears it first, and both the
     * JavaScript callback and DownloadWebPageTask read it afterwards.
     */
    private Bitmap tmpImage;
    public AlertDialog noInternetDialog;
    /**
     * Set by the addOfflineAttachment command: while it is true, an edited photo is returned to
     * the page as base64; while it is false, the photo is uploaded to mUploadFileURL instead.
     */
    private boolean isAddOfflineAttachment = false;
    /**
     * Name typed into the attachment dialog; a name longer than one character becomes
     * "<name>.jpg", otherwise "Photo.jpg" is used.
     */
    private String mAttachFile;
    /**
     * Callback id captured when the camera or gallery button is pressed, so the later photo result
     * can answer the matching iOSCallbacks.run entry; it is reset to "" after use.
     */
    private String miOSCallbackId;
    private String mUploadFileURL;
    private String mUploadFileField;
    /**
     * Extra multipart fields collected by uploadFileControlData; they are sent ahead of the file
     * part and cleared in DownloadWebPageTask.onPostExecute.
     */
    private ArrayList<NameValuePair> mUploadFileData;
    /**
     * Cookie string for the host of the last loaded URL, filled in by getCookie and sent as the
     * Cookie header of the upload.
     */
    private String cookie;
    /**
     * WebView that most recently finished a page; all asynchronous results (SQL, photos, scans,
     * upload completion) are delivered to it.
     */
    private WebView childWebView;
    private String mBusiness;
    private String mOrganization;
    private String mLocation;
    private String mApplication;
    private String mForm;
    private String mFormPath;
    /**
     * Chooses how a scan result is handled: when true the content is acted on natively (URL,
     * vCard, SMS, mail, phone or plain dialog); when false it is passed to the page's callback.
     */
    public boolean isBarcodeFlag = false;
    private View radioB;
    private int radioButtonID;
    /**
     * Index of the checked scaling radio button inside its group, passed to Utils.scaleBitmap and
     * Utils.saveImgToFile.
     */
    private int position;
    private ICallBackObject mCallObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach runs before onCreate, so mContext is already set when it is used below for the
        // script loader and the progress dialog.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A missing or malformed "LANGUAGE" preference makes the JSONObject constructor throw; the
        // exception is only printed and response keeps its previous value.
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iOSFileString = Utils.loadJsFileIntoString(mContext);

        progressDialog = new ProgressDialog(mContext);

        // The fragment arguments must contain these keys; they identify the stored form that
        // launchOffline opens and the name shown as the title.
        mBusiness = getArguments().getString("business");
        mOrganization = getArguments().getString("organization");
        mLocation = getArguments().getString("location");
        mApplication = getArguments().getString("application");
        mForm = getArguments().getString("form");
        mFormPath = getArguments().getString("form_path");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_offline_forms_web_page, container, false);

        // A new list is created for each view, so upload fields gathered for an earlier view are
        // not carried over.
        mUploadFileData = new ArrayList<>();

        initView(viewGroup);

        mShowHUD = new ShowHUD(getActivity());
        mShowHUD.setCancelable(false);


        // History and cache are cleared before each launch so the form is read fresh from its file
        // rather than from an earlier load.
        loadOfflineWebView.clearHistory();
        loadOfflineWebView.clearCache(true);

        final ChromeClient chrome = new ChromeClient();

        loadOfflineWebView.setWebChromeClient(chrome);

        webViewSettings = loadOfflineWebView.getSettings();
        // JavaScript, DOM storage, database storage and file or content access are enabled because
        // the form runs from a file: URL and talks to the app through script injection and gs:
        // links.
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setDisplayZoomControls(false);
        webViewSettings.setEnableSmoothTransition(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setAllowFileAccessFromFileURLs(true);
        webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewSettings.setAllowUniversalAccessFromFileURLs(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLoadWithOverviewMode(true);

        // The default user agent gets a fixed tag and the app version appended; the same string is
        // sent by the upload task so the server sees one client identity.
        userAgent = webViewSettings.getUserAgentString();
        userAgent = userAgent + "/GSExplorer/" + Utils.getAppVersion(getActivity());

        webViewSettings.setUserAgentString(userAgent);
        // homeUrl is not loaded here; it is stored as FILE_NAME when saveOfflineData saves the
        // filled form.
        homeUrl = getOfflineFormUrl(mForm);

        loadOfflineWebView.setWebViewClient(new CydafenOfflineWebViewClient());

        // The page actually loaded is the form_path argument, and only when Utils confirms that
        // the offline file exists.
        launchOffline(mBusiness, mOrganization, mLocation, mApplication, mForm, mFormPath);

        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((OfflineFormsActivity) getActivity()).setActionBarTitle(mForm);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current page, which runs onPageStarted and onPageFinished
        // again and re-injects the bridge script.
        loadOfflineWebView.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The bitmap is cleared first so no image from an earlier request is reused; a cancelled
        // result then returns before any handling.
        tmpImage = null;
        if (resultCode == Activity.RESULT_CANCELED) {

            return;
        }

        // ZXing returns null when requestCode is not its scan request, and in that case the result
        // is passed to super and handled by the photo branch below.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                try {
                    String code = scanResult.getContents();
                    // A URL is opened as a new page through mCallObject; since "https" also starts
                    // with "http", the first test alone decides this branch.
                    if (isBarcodeFlag && (code.startsWith("http") || code.startsWith("https"))) {
                        mCallObject.openNewPage(true, code);

                    } else if (isBarcodeFlag && code.startsWith("BEGIN:VCARD")) {
                        // Each vCard line becomes one ContentValues row for the contacts insert
                        // screen; lines that match none of the prefixes are skipped.
                        final ArrayList<ContentValues> data1 = new ArrayList<ContentValues>();
                        int i = 0;
                        String[] c = code.split("\\n");

                        while (c != null && c.length > i) {

                            String co = c[i].toString();

                            // Both "FN" and "N" lines yield a display name row, with the "FN:" or
                            // "N:" prefix removed and semicolons turned into spaces, e.g.
                            // "N:Doe;Jane" becomes "Doe Jane".
                            if (co.startsWith("FN") || co.startsWith("N")) {
                                ContentValues row1 = new ContentValues();
                                row1.put(ContactsContract.Contacts.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                                row1.put(CommonDataKinds.StructuredName.DISPLAY_NAME, co.replace("FN:", "").replace("N:", "").replace(";", " "));
                                data1.add(row1);
                            } else if (co.startsWith("EMAIL")) {
                                ContentValues emailRow = new ContentValues();

                                emailRow.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                // Each address type gets its own prefix test; an EMAIL line
                                // matching none of them still adds a row carrying only the MIME
                                // type.
                                if (co.startsWith("EMAIL;TYPE=INTERNET:")) {
                                    emailRow.put(CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                                    emailRow.put(CommonDataKinds.Email.DATA, co.replace("EMAIL;HOME;INTERNET:", "").replace("EMAIL;TYPE=INTERNET:", ""));
                                } else if (co.startsWith("EMAIL;WORK;INTERNET:")) {
                                    emailRow.put(CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                                    emailRow.put(CommonDataKinds.Email.DATA, co.replace("EMAIL;WORK;INTERNET:", ""));
                                } else if (co.startsWith("EMAIL;HOME;INTERNET:")) {
                                    emailRow.put(CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                                    emailRow.put(CommonDataKinds.Email.DATA, co.replace("EMAIL;HOME;INTERNET:", "").replace("EMAIL;TYPE=INTERNET:", ""));
                                }
                                data1.add(emailRow);
                            } else if (co.startsWith("ADR")) {
                                // The address is split after its leading "ADR:;;": "ADR:;;1 Main
                                // St;Town;;12345;UK" gives 5 parts, so the postcode is part 3 and
                                // the country part 4; "1 Main St;Town;12345;UK" gives 4 parts, so
                                // they are parts 2 and 3.
                                String ader = co.replace("ADR:;;", "");
                                String temp[] = ader.split(";");
                                ContentValues addressRow = new ContentValues();
                                addressRow.put(ContactsContract.Contacts.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                addressRow.put(CommonDataKinds.StructuredPostal.STREET, temp[0]);
                                addressRow.put(CommonDataKinds.StructuredPostal.CITY, temp[1]);
                                addressRow.put(CommonDataKinds.StructuredPostal.POSTCODE, temp.length == 5 ? temp[3] : temp[2]);
                                addressRow.put(CommonDataKinds.StructuredPostal.COUNTRY, temp.length == 5 ? temp[4] : temp[3]);
                                data1.add(addressRow);
                            } else if (co.startsWith("TEL")) {
                                ContentValues phoneRow = new ContentValues();
                                phoneRow.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                // The first prefix that matches sets both phone type and number; a
                                // TEL line matching none of them still adds a row carrying only
                                // the MIME type.
                                if (co.startsWith("TEL;HOME;VOICE:")) {
                                    phoneRow.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);
                                    phoneRow.put(CommonDataKinds.Phone.NUMBER, co.replace("TEL;HOME;VOICE:", "")
                                            .replace("TEL:", ""));
                                } else if (co.startsWith("TEL:")) {
                                    phoneRow.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                                    phoneRow.put(CommonDataKinds.Phone.NUMBER, co.replace("TEL:", ""));
                                } else if (co.startsWith("TEL;WORK;VOICE:")) {
                                    phoneRow.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
                                    phoneRow.put(CommonDataKinds.Phone.NUMBER, co.replace("TEL;WORK;VOICE:", ""));
                                } else if (co.startsWith("TEL;CELL:")) {
                                    phoneRow.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                                    phoneRow.put(CommonDataKinds.Phone.NUMBER, co.replace("TEL;CELL:", ""));
                                } else if (co.startsWith("TEL;TYPE=CELL:")) {
                                    phoneRow.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                                    phoneRow.put(CommonDataKinds.Phone.NUMBER, co.replace("TEL;TYPE=CELL:", ""));
                                } else if (co.startsWith("TEL;TYPE=FAX:")) {
                                    phoneRow.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_HOME);
                                    phoneRow.put(CommonDataKinds.Phone.NUMBER, co.replace("TEL;TYPE=FAX:", ""));
                                }
                                data1.add(phoneRow);
                            } else if (co.startsWith("URL:")) {
                                ContentValues row4 = new ContentValues();
                                row4.put(ContactsContract.Contacts.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                row4.put(CommonDataKinds.Website.URL, co.replace("URL:", ""));

                                data1.add(row4);
                            }
                            i++;
                        }

                        // The rows are collected first and only handed to the contacts insert
                        // screen when the user taps Allow in this dialog.
                        new AlertDialog.Builder(mContext)
                                .setMessage("Acme want to access contect details ?").setTitle("Add Contect")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setNegativeButton("Don't Allow", null)
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            Intent intent = new Intent(
                                                    ContactsContract.Intents.Insert.ACTION,
                                                    ContactsContract.Contacts.CONTENT_URI);
                                            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                                                    data1);
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                    } else if (isBarcodeFlag && (code.startsWith("SMSTO") || code.startsWith("SMS"))) {
                        // The code is split on ":", so "SMSTO:12345:Hello" gives phone "12345" and
                        // body "Hello"; a message that itself contains ":" is cut at its first
                        // colon.
                        String[] data = code.split(":");
                        String phone = data[1];
                        String message = data[2];
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.putExtra("address", phone);
                        sendIntent.putExtra("sms_body", message);
                        startActivity(sendIntent);
                    } else if (isBarcodeFlag && (code.startsWith("MATMSG:TO") || code.toLowerCase().startsWith("mailto"))) {
                        try {
                            Utils.sendEmailFromQRCode(code, mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isBarcodeFlag && (code.toLowerCase().startsWith("tel:"))) {
                        // The whole code is lowercased, and the call intent is only started after
                        // the user confirms in the dialog.
                        String phone = code.toLowerCase();
                        final Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(phone));
                        try {
                            new AlertDialog.Builder(mContext).setMessage(phone.replace("tel:", ""))
                                    .setTitle("Call").setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setNegativeButton("Don't Call", null)
                                    .setPositiveButton("Call", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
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
                    } else if (isBarcodeFlag) {
                        new AlertDialog.Builder(mContext).setMessage(code)
                                .setTitle("QR code reader")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                    }
                                }).show();
                    } else {
                        // A non-empty "ioscallbackid" extra sends the scanned text to the matching
                        // iOSCallbacks.run entry; otherwise it goes to iOSCallback.
                        // JSONObject.quote turns it into a valid JavaScript string literal.
                        if (!TextUtils.isEmpty(intent.getStringExtra("ioscallbackid"))) {
                            Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + intent.getStringExtra("ioscallbackid") + "'," + JSONObject.quote(scanResult.getContents()) + ")");
                        } else
                            Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallback(" + JSONObject.quote(scanResult.getContents()) + ")");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }


        // Photo flow: CAMERA or PICKER opens the preview through onPhotoTaken under an EDIT code,
        // and the EDIT result with RESULT_EDITED then delivers the final image.
        if (requestCode == PICKER_ACTIVITY || requestCode == CAMERA_ACTIVITY || requestCode == PHOTO_CAMERA_EDIT_ACTIVITY || requestCode == PHOTO_PICKER_EDIT_ACTIVITY) {
            if (requestCode == CAMERA_ACTIVITY) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // When the camera puts a thumbnail bitmap in the "data" extra, it is kept
                        // in tmpImage and handling stops; otherwise the full image written to
                        // TMP_FILE is opened in the preview.
                        tmpImage = (Bitmap) extras.get("data");
                        if (tmpImage != null)
                            return;
                    }
                }
                File camFile = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                System.out.println("getAbsolutePath() : " + camFile.getAbsolutePath());
                try {
                    System.out.println("getCanonicalPath() : " + camFile.getCanonicalPath());
                    onPhotoTaken(PHOTO_CAMERA_EDIT_ACTIVITY, camFile.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == PHOTO_CAMERA_EDIT_ACTIVITY && resultCode == PhotoEditorActivity.RESULT_EDITED) {

                // The editor returns the path of the edited image in "imagePath", and it is
                // decoded into tmpImage for the callback or the upload.
                String imageFile = intent.getExtras().getString("imagePath");
                Log.i("Enterprise_path", imageFile);
                tmpImage = BitmapFactory.decodeFile(imageFile);
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAddOfflineAttachment) {
                                String fileName, thumbnailName;
                                // With name "receipt" the page gets "receipt.jpg" and
                                // "thumbnail_receipt.jpg"; with a name of one character or none,
                                // it gets "Photo.jpg" and "thumbnail_Photo.jpg".
                                if (mAttachFile.length() > 1) {
                                    fileName = mAttachFile + ".jpg";
                                } else {
                                    fileName = "Photo.jpg";
                                }
                                thumbnailName = "thumbnail_" + fileName;

                                if (!miOSCallbackId.equals("")) {
                                    // The callback gets four arguments: the image scaled by the
                                    // chosen option as base64, its file name, a base64 thumbnail
                                    // from Utils.resizeBitmap, and the thumbnail name. The id is
                                    // then cleared so a later photo falls back to iOSCallback.
                                    Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + miOSCallbackId + "','" + Utils.getBase64StringFromBitmap(Utils.scaleBitmap(tmpImage, position)) + "','" + fileName + "','" + Utils.getBase64StringFromBitmap(Utils.resizeBitmap(tmpImage, 100, 100, 100)) + "','" + thumbnailName + "')");
                                    miOSCallbackId = "";
                                } else
                                    Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallback('" + Utils.getBase64StringFromBitmap(Utils.scaleBitmap(tmpImage, position)) + "','" + fileName + "','" + Utils.getBase64StringFromBitmap(Utils.resizeBitmap(tmpImage, 100, 100, 100)) + "','" + thumbnailName + "')");

                                // The flag is reset so that the next photo, unless asked for again
                                // by addOfflineAttachment, follows the upload path.
                                isAddOfflineAttachment = false;
                            } else
                                new DownloadWebPageTask().execute();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PICKER_ACTIVITY) {
                Uri uri = intent.getData();

                String picPath = Utils.getPath(uri, getActivity());
                if (uri.toString().contains("content:")) {
                    onPhotoTaken(PHOTO_PICKER_EDIT_ACTIVITY, picPath);
                } else {
                    String imageFile = picPath.replace("file://", "");
                    tmpImage = BitmapFactory.decodeFile(imageFile);
                    onPhotoTaken(PHOTO_PICKER_EDIT_ACTIVITY, imageFile);
                }
            } else if (requestCode == PHOTO_PICKER_EDIT_ACTIVITY && resultCode == PhotoEditorActivity.RESULT_EDITED) {

                // Same delivery as the camera branch, for an image that was picked from the
                // gallery and then edited.
                String imageFile = intent.getExtras().getString("imagePath");
                Log.i("FastForwardEntry_path", "PHOTO_PICKER_EDIT_ACTIVITY");
                tmpImage = BitmapFactory.decodeFile(imageFile);
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAddOfflineAttachment) {
                                String fileName, thumbnailName;
                                if (mAttachFile.length() > 1) {
                                    fileName = mAttachFile + ".jpg";
                                } else {
                                    fileName = "Photo.jpg";
                                }
                                thumbnailName = "thumbnail_" + fileName;

                                if (!miOSCallbackId.equals("")) {
                                    Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + miOSCallbackId + "','" + Utils.getBase64StringFromBitmap(Utils.scaleBitmap(tmpImage, position)) + "','" + fileName + "','" + Utils.getBase64StringFromBitmap(Utils.resizeBitmap(tmpImage, 100, 100, 100)) + "','" + thumbnailName + "')");
                                    miOSCallbackId = "";
                                } else
                                    Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallback('" + Utils.getBase64StringFromBitmap(Utils.scaleBitmap(tmpImage, position)) + "','" + fileName + "','" + Utils.getBase64StringFromBitmap(Utils.resizeBitmap(tmpImage, 100, 100, 100)) + "','" + thumbnailName + "')");

                                isAddOfflineAttachment = false;
                            } else
                                new DownloadWebPageTask().execute();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Registers the instance whose handle runSqlCommand passes to runSQL.
     */
    public static void setNewObject(OfflineFormsWebPageFragment newObject) {
        sNewObject = newObject;
    }

    public static OfflineFormsWebPageFragment getNewObject() {
        return sNewObject;
    }

    /**
     * Also takes the callback object from HomeBaseActivity, which the barcode URL branch uses to
     * open pages.
     */
    private void setCurrentObject() {
        currentObject = OfflineFormsWebPageFragment.this;
        mCallObject = HomeBaseActivity.getMainContext();
    }

    /**
     * Must run before any use of loadOfflineWebView, because it assigns the shared static field
     * from this view's layout.
     */
    private void initView(ViewGroup viewGroup) {

        loadOfflineWebView = (WebView) viewGroup.findViewById(R.id.offline_forms_web_view);
        noInternetOffline = (RelativeLayout)viewGroup.findViewById(R.id.no_internet_offline);
        refreshLayoutOffline = (SwipeRefreshLayout) viewGroup.findViewById(R.id.refresh_layout_offline);
        refreshLayoutOffline.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        refreshLayoutOffline.setOnRefreshListener(this);
    }

    public void launchOffline(String mBusiness, String mOrganization, String mLocation, String mApplication, String mForm, String mFormPath) {
        Log.i("LaunchOffline Data", mBusiness + ", " + mOrganization + ", " + mLocation + ", " + mApplication + ", " + mForm + ", " + mFormPath);
        Log.i("File Url", mFormPath);
        // The page loads only when Utils confirms the offline file for this business,
        // organization, location, application and form; either way the page is sent 'true' or
        // 'false' through iOSCallback.
        if (Utils.getLaunchOfflineFile(mBusiness, mOrganization, mLocation, mApplication, mForm)) {
            loadOfflineWebView.loadUrl(mFormPath);
            Utils.callJavaScriptFunction(getActivity(), loadOfflineWebView, "iOSCallback('true')");
        } else {
            Utils.callJavaScriptFunction(getActivity(), loadOfflineWebView, "iOSCallback('false')");
        }
    }

    private String getOfflineFormUrl(String form) {
        form = form.replaceAll("[/:]", "_");
        String dbPath = "data/data/" + getActivity().getPackageName() + "/databases/";
        File databasePath = new File(dbPath);
        String path = databasePath.getAbsolutePath();
        path += "/" + form + ".htm";

        return "file://" + path;
    }


    public void executeCommand(WebView view, String url) {

        String[] suburl = url.split("/");

        if (suburl[2].equalsIgnoreCase("showHUD")) {

            Log.i(TAG, "showHUD");
            // With a text argument the existing HUD is updated and shown; without one a new HUD is
            // built, and its texts end up empty because the length checks fail.
            if (suburl.length > 3) {
                mShowHUD.setMainText(Utils.decodeUTF8(suburl[3]));
                mShowHUD.setSubText(suburl.length > 4 ? Utils.decodeUTF8(suburl[4]) : "");
                mShowHUD.Show();
            } else {
                mShowHUD = new ShowHUD(getActivity());
                mShowHUD.setMainText(suburl.length > 3 ? Utils.decodeUTF8(suburl[3]) : "");
                mShowHUD.setSubText(suburl.length > 4 ? Utils.decodeUTF8(suburl[4]) : "");
                mShowHUD.Show();
            }
        } else if (suburl[2].equalsIgnoreCase("hideHUD")) {
            Log.i(TAG, "hideHUD");
            hideHUD();

        }  else if (suburl[2].equalsIgnoreCase("addOfflineAttachment")) {
            isAddOfflineAttachment = true;

            // When Utils accepts the last segment as a callback id, only the part after its first
            // "=" is kept, e.g. "cb=17" becomes "17", and it is later used for iOSCallbacks.run.
            if (Utils.checkForiOSCallbackId(suburl[suburl.length - 1])) {
                String callId = suburl[suburl.length - 1];
                addAttachment("", callId.substring(callId.indexOf("=") + 1));
            } else {
                addAttachment("", "");
            }
        } else if (suburl[2].equalsIgnoreCase("uploadFileControlData")) {
            if (suburl.length > 4)
                uploadFileControlData(Utils.decodeUTF8(suburl[4]), Utils.decodeUTF8(suburl[3]));
            else if (suburl.length > 3)
                uploadFileControlData("", Utils.decodeUTF8(suburl[3]));
        } else if (suburl[2].equalsIgnoreCase("uploadFileControl")) {
            // Stores the target URL (segment 3) and the file field name (segment 4), then opens
            // the attachment dialog; the chosen photo is uploaded once the editor returns.
            uploadFileControl(Utils.decodeUTF8(suburl[3]), Utils.decodeUTF8(suburl[4]));
        } else if (suburl[2].equalsIgnoreCase("saveOfflineData")) {
            Log.i(TAG, "saveOfflineData");
            saveFormWithOfflineData(Utils.decodeUTF8(suburl[3]));
        }
        else if (suburl[2].equalsIgnoreCase("SQL")) {

            Log.i(TAG, "SQL");
            runSqlCommand(suburl);


        }
        else if (suburl[2].equalsIgnoreCase("useDatabase")) {

            Log.i(TAG, "useDatabase");
            // The page gets an empty JSON array back; with an id it arrives quoted as the string
            // '[]', without one as the array literal [].
            if (Utils.checkForiOSCallbackId(suburl[suburl.length - 1])) {

                String callID = suburl[suburl.length - 1];
                callID = callID.substring(callID.indexOf("=") + 1);
                Utils.callJavaScriptFunction(getActivity(), view, "iOSCallbacks.run('" + callID + "','" + SetDataBaseName(Utils.decodeUTF8(suburl[3])) + "')");
            } else
                Utils.callJavaScriptFunction(getActivity(), view, "iOSCallback(" + SetDataBaseName(Utils.decodeUTF8(suburl[3])) + ")");

        } else if (suburl[2].equalsIgnoreCase("showBarCodeScanner")) {



            Log.i(TAG, "showBarCodeScanner");

            // Records whether the page asked for native handling ("true") before the scanner
            // opens; onActivityResult reads isBarcodeFlag when the scan returns.
            if (suburl.length >= 4 && suburl[3] != null && suburl[3].equalsIgnoreCase("true"))
                isBarcodeFlag = false;
            else
                isBarcodeFlag = false;
            showBarCodeScanner();
        }

    }


    /**
     * Stores the name in Utils so that later runSQL calls open this database; the empty array is
     * only the reply value sent to the page.
     */
    private JSONArray SetDataBaseName(String dbName) {
        Utils.setDatabaseName(dbName);
        return new JSONArray();
    }


    private void runSqlCommand(final String[] suburl) {

        try {
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    String result = null;
                    try {

                        // Segment 3 is the URL-decoded SQL, and a statement with no ";" gets one
                        // appended: "select * from t" becomes "select * from t;".
                        String command = Utils.decodeUTF8(suburl[3]).trim();
                        if (!command.contains(";")) {
                            command += ";";
                        }

                        // If building the result throws JSONException, result stays null and the
                        // page receives the literal null.
                        result = runSQL(OfflineFormsWebPageFragment.getNewObject(), command).toString();


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    if (Utils.checkForiOSCallbackId(suburl[suburl.length - 1])) {
                        String callbackId = suburl[suburl.length - 1];
                        callbackId = callbackId.substring(callbackId.indexOf("=") + 1);
                        Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallbacks.run('" + callbackId + "'," + result + ")");
                    } else
                        Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSCallback(" + result + ")");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Statements starting with "select" (ignoring case and spaces) return rows; any other
     * statement is executed and returns an empty array, or one "FAILURE:<message>" string if it
     * fails.
     */
    private JSONArray runSQL(OfflineFormsWebPageFragment offlineFormsWebPageFragment, String command) throws JSONException {
        String db = Utils.getDatabaseName();
        JSONArray retval = new JSONArray();

        if (command.toLowerCase().trim().startsWith("select"))
            retval = selectData(db, command);
        else
            retval = executeSQLCommand(db, command);

        return retval;
    }

    /**
     * Each row becomes a JSON object of column name to string value, e.g. [{"id":"1","name":"A"}].
     * SQL and package errors replace the result with ["FAILURE:<message>"]; any other exception
     * returns the rows collected so far.
     */
    private JSONArray selectData(String databaseName, String sql) throws JSONException {

        DataBaseUtils dataBaseUtils = new DataBaseUtils(mContext);

        Cursor cursor = null;
        JSONArray retval = new JSONArray();
        try {
            dataBaseUtils.open(databaseName);
            cursor = dataBaseUtils.rawQuery("", sql, null);
            int rowCount = cursor.getCount();
            int count = 0;
            // Moves the cursor once per counted row, so the loop runs exactly getCount() times
            // starting before the first row.
            while (count < rowCount) {
                cursor.moveToNext();
                String[] columns = cursor.getColumnNames();
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i],
                            cursor.getString(cursor.getColumnIndex(columns[i])));

                }
                retval.put(row);

                count++;
            }

        } catch (SQLException e) {

            retval = new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
        } catch (PackageManager.NameNotFoundException e) {

            retval = new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
        } catch (Exception e) {

        } finally {

            // The cursor and the database are closed on every path, including the failure paths.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
            dataBaseUtils.close();
        }
        return retval;

    }

    private JSONArray executeSQLCommand(String database, String command) {
        JSONArray retval;
        DataBaseUtils dataBaseUtils = new DataBaseUtils(mContext);

        try {
            dataBaseUtils.open(database);
            dataBaseUtils.execSQL(command);
            retval = new JSONArray();
        } catch (SQLException e) {

            retval = new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
        } catch (PackageManager.NameNotFoundException e) {

            retval = new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
        } finally {

            dataBaseUtils.close();
        }
        return retval;
    }

    private void showBarCodeScanner() {
        // The flag is set on HomeBaseActivity before the scanner starts; forSupportFragment sends
        // the result back to this fragment's onActivityResult.
        HomeBaseActivity.activityResultCalled = true;
        IntentIntegrator.forSupportFragment(this)
                .setOrientationLocked(false)
                .initiateScan();

    }

    /**
     * Saves the serialized form in OFFLINE_FILLED_FORM_DATA with the form's file URL, its name and
     * the current date as day/month/year; an insert failure is only printed.
     */
    private void saveFormWithOfflineData(String formdata) {

        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());

        try {
            dbUtils.open("CydafenDataBase.sqlite");
            ContentValues insertValues = new ContentValues();
            insertValues.put("FORMDATA", formdata);
            insertValues.put("FILE_NAME", homeUrl);
            insertValues.put("FORM", mForm);
            insertValues.put("DATE", Utils.getCTime("dd/MM/yyyy"));
            dbUtils.insert("OFFLINE_FILLED_FORM_DATA", null, insertValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    /**
     * Keeps the target URL and field name for DownloadWebPageTask, then opens the same photo
     * dialog without a callback id.
     */
    private void uploadFileControl(String mUploadUrl, String mUploadFileField) {

        mUploadFileURL = mUploadUrl;
        this.mUploadFileField = mUploadFileField;

        addAttachment("", "");
    }

    private void uploadFileControlData(String uploadFileData, String uploadFileDataField) {

        // Pairs accumulate until an upload finishes, so repeated uploadFileControlData commands
        // can add several fields to one request.
        mUploadFileData.add(new BasicNameValuePair(uploadFileDataField, uploadFileData));
    }

    /****
     * Shows a dialog to name the photo, choose its scaling and take it with
     * the camera or pick it from the gallery.
     *****/
    protected void addAttachment(final String message, final String callBackId) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View subView = inflater.inflate(R.layout.layout_file_upload, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText fileName = (EditText) subView.findViewById(R.id.mFileName);
        FloatingActionButton mFabCam = (FloatingActionButton) subView.findViewById(R.id.fab_click_photo);
        FloatingActionButton mFabGallery = (FloatingActionButton) subView.findViewById(R.id.fab_add_gallery);
        Button cancelButton = (Button) subView.findViewById(R.id.dialog_btn_cancel);
        TextView tv_scaling = (TextView) subView.findViewById(R.id.tv_image_scaling);
        RadioButton rb_low = (RadioButton) subView.findViewById(R.id.rb_low);
        RadioButton rb_medium = (RadioButton) subView.findViewById(R.id.rb_medium);
        RadioButton rb_high = (RadioButton) subView.findViewById(R.id.rb_high);
        RadioGroup radioButtonGroup = (RadioGroup) subView.findViewById(R.id.rg_image_scaling);
        //default selected radio option
        radioButtonID = radioButtonGroup.getCheckedRadioButtonId();
        radioB = radioButtonGroup.findViewById(radioButtonID);
        position = radioButtonGroup.indexOfChild(radioB);
        Log.i(TAG, "Default Radio Selected : " + position);

        try {
            // Each label uses the translated text when the language table has its key and the
            // string resource otherwise.
            String enter_photo_name = (response.has("ENTER_PHOTO_NAME")) ? response.getString("ENTER_PHOTO_NAME") : getResources().getString(R.string.ENTER_PHOTO_NAME);
            String image_scaling = (response.has("IMAGE_SCALING")) ? response.getString("IMAGE_SCALING") : getResources().getString(R.string.IMAGE_SCALING);
            String low = (response.has("LOW")) ? response.getString("LOW") : getResources().getString(R.string.LOW);
            String medium = (response.has("MEDIUM")) ? response.getString("MEDIUM") : getResources().getString(R.string.MEDIUM);
            String high = (response.has("HIGH")) ? response.getString("HIGH") : getResources().getString(R.string.HIGH);
            String cancel = (response.has("CANCEL")) ? response.getString("CANCEL") : getResources().getString(R.string.CANCEL);

            fileName.setHint(enter_photo_name);
            tv_scaling.setText(image_scaling);
            rb_low.setText(low);
            rb_medium.setText(medium);
            rb_high.setText(high);
            cancelButton.setText(cancel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every change updates position, and the photo result reads that value later.
        radioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup chipGroup, int checkedId) {
                radioButtonID = chipGroup.getCheckedRadioButtonId();
                radioB = chipGroup.findViewById(radioButtonID);
                position = chipGroup.indexOfChild(radioB);
                Log.i(TAG, "Selection Radio Option : " + position);
            }
        });

        fileName.setText(message);

        builder.setView(subView);
        final AlertDialog dialog = builder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mFabCam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The camera writes the full-size image to TMP_FILE in external storage, which the
                // CAMERA_ACTIVITY branch later reads back.
                File camFile = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camFile));
                // The callback id and typed name are saved at the moment of the tap, because the
                // dialog is dismissed and its views are gone when the result arrives.
                miOSCallbackId = callBackId;
                mAttachFile = fileName.getText().toString();
                startActivityForResult(intent, CAMERA_ACTIVITY);
                dialog.dismiss();
            }
        });

        mFabGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAttachFile = fileName.getText().toString();
                Intent intent = new Intent(Intent.ACTION_PICK);
                miOSCallbackId = callBackId;
                intent.setType("image/*");
                startActivityForResult(intent, PICKER_ACTIVITY);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void hideHUD() {
        mShowHUD.dismiss();
    }

    private void setTitle(String title) {
        ((OfflineFormsActivity) getActivity()).setActionBarTitle(title);
    }

    /**
     * Handles load errors, SSL and HTTP auth prompts, page start and finish, and routes gs: links
     * into executeCommand.
     */
    private class CydafenOfflineWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                // Only this older callback form of onReceivedError reaches showError; the
                // request-based form below just calls super.
                showError(mContext, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // Builds a message for the primary SSL error and lets the user choose whether the
            // handler proceeds or cancels.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String message = "SSL Certificate error." + " Do you want to continue anyway?";
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid."
                            + " Do you want to continue anyway?";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired."
                            + " Do you want to continue anyway?";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch."
                            + " Do you want to continue anyway?";

                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted."
                            + " Do you want to continue anyway?";
                    break;
                default:
                    break;
            }
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("Continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.create().show();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String userName = null;
            String password = null;
            // Stored credentials are used when the handler allows it and exactly a username and a
            // password exist; otherwise a dialog asks the user.
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                if (credentials != null && credentials.length == 2) {
                    userName = credentials[0];
                    password = credentials[1];
                }
            }
            if (userName != null && password != null) {
                handler.proceed(userName, password);
            } else {
                showHttpAuthDialog(handler, host, realm, null, null, null);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The cache is cleared at start and at finish of each load, and the title reads
            // "Loading..." until onPageFinished or onReceivedTitle replaces it.
            view.clearCache(true);
            updateRefresh(true);
            setTitle("Loading...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateRefresh(false);
            if (!url.replace(baseUrl, "").startsWith("#")) {


                if (iOSFileString != null)
                {
                    Utils.loadJsFileIntoString(mContext);
                    Utils.callJavaScriptFunction(getActivity(), view, iOSFileString);

                }
                else
                    Utils.callJavaScriptFunction(getActivity(), view, iOSFileString);
            }
            // The view that just finished becomes the target of every later JavaScript callback.
            childWebView = null;
            childWebView = view;
            // The form name replaces "Loading..." only when the page did not supply its own title
            // through onReceivedTitle.
            if (((OfflineFormsActivity)getActivity()).getSupportActionBar().getTitle().toString().equals("Loading...")) {
                setTitle(mForm);
            }

            view.clearCache(true);
        }



        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            super.shouldOverrideUrlLoading(view, url);
            Uri extraLink = Uri.parse(url);
            // Any scheme starting with "gs" is a bridge command: it is run natively and the
            // WebView does not navigate.
            if (extraLink.getScheme().startsWith("gs")) {
                Log.d(TAG, url);
                executeCommand(view, url);
                return true;
            }
            String mimetype = Utils.getMimeType(url);

            // A file: link whose MIME type is known and not HTML is handed to the download helper,
            // using the last path segment without apostrophes as the file name, e.g.
            // ".../it's.pdf" becomes "its.pdf".
            if (url.startsWith("file:") && mimetype != null && !mimetype.contains("html")) {
                String[] temp = url.split("/");
                Utils.setDownloadManger(progressDialog, url, temp[temp.length - 1].replace("'", ""), false);
                return true;
            } else {
                try {
                    // Before a normal load, the host's cookie is stored for later uploads and the
                    // URL is recorded as baseUrl; returning false lets the WebView load it.
                    getCookie(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                baseUrl = url;

                return false;
            }
        }


    }

    /**
     * Maps a WebViewClient error code to a text, then offers the offline-forms dialog only when a
     * known code matched, the device is offline and the database reports offline forms. Both
     * buttons only close the dialog.
     */
    public void showError(Context mContext, int errorCode) {

        // Acts only on the first error for this fragment, since the latch is set right after this
        // check.
        if (error) {
            return;
        }

        error = true;

        String errorText = null;
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                errorText = "User authentication failed on server";
                break;

            case WebViewClient.ERROR_TIMEOUT:
                errorText = "The server is taking too much time to communicate. Try again later.";
                break;

            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                errorText = "Too many requests during this load";
                break;

            case WebViewClient.ERROR_UNKNOWN:
                errorText = "Generic error";
                break;

            case WebViewClient.ERROR_BAD_URL:
                errorText = "Check entered URL..";
                break;

            case WebViewClient.ERROR_CONNECT:
                // For connection and host-lookup errors the text depends on connectivity, and for
                // host lookup also on whether internet mode is on.
                if (!Utils.isInternetConnected(getActivity())) {
                    errorText = "Please check your Internet Connectivity";
                } else {
                    errorText = "Go to the Internet Mode tab";
                }
                break;

            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                errorText = "Failed to perform SSL handshake";
                break;

            case WebViewClient.ERROR_HOST_LOOKUP:
                if (!Utils.isInternetConnected(getActivity())) {
                    errorText = "Please check yout Internet Connectivity";
                } else if (!Utils.isInternetModeEnable(getActivity())) {
                    errorText = "This URL is not accessible";
                } else {
                    errorText = "Go to the Internet Mode tab";
                }
                break;

            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                errorText = "User authentication failed on proxy";
                break;

            case WebViewClient.ERROR_REDIRECT_LOOP:
                errorText = "Too many redirects";
                break;

            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                errorText = "Unsupported authentication scheme (not basic or digest)";
                break;

            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                errorText = "Unsupported URI scheme";
                break;

            case WebViewClient.ERROR_FILE:
                errorText = "Generic file error";
                break;

            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorText = "File not found";
                break;

            case WebViewClient.ERROR_IO:
                errorText = "The server failed to communicate. Try again later.";
                break;

            // Codes not listed, such as the 404 passed from onReceivedTitle, leave errorText null,
            // so no dialog is shown but the error latch is still set.
            default:
                break;
        }
        if (errorText != null && !Utils.isInternetConnected(getActivity())) {
            DataBaseUtils dbUtils = new DataBaseUtils(mContext);
            boolean f = dbUtils.isOfflineForm();
            if (f) {
                noInternetDialog = new AlertDialog.Builder(mContext)
                        .setMessage("There is no Internet connection currently, Would you like to access your offline saved forms?")
                        .setTitle("No Connectivity")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                    }
                                })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        }).show();
            }
        }
    }

    public void hideWebView() {

        loadOfflineWebView.setVisibility(View.GONE);
        noInternetOffline.setVisibility(View.VISIBLE);

    }

    public void showHttpAuthDialog(HttpAuthHandler handler, String host, String realm, String title, String name, String password) {
        // The title and the last two parameters are unused here; the stored name and password
        // (null from the auth callback) go to the shared Utils dialog.
        Utils.createHttpAuthDialog(mContext, loadOfflineWebView, handler, host, realm, name, password);
    }

    /**
     * Keeps the pull-to-refresh spinner in step with page loads and uploads.
     */
    private void updateRefresh(boolean status) {


        if (!status)
            refreshLayoutOffline.setRefreshing(false);
        else {
            refreshLayoutOffline.setRefreshing(true);
        }

    }

    /**
     * Looks up cookies by the URL's host alone and keeps them in the cookie field for the upload
     * task; a malformed URL throws before the field changes.
     */
    public String getCookie(String url)throws MalformedURLException{
        URL uri = new URL(url);
        cookie = CookieManager.getInstance().getCookie(uri.getHost());
        return cookie;
    }

    public class ChromeClient extends WebChromeClient {

        public boolean onJsAlert(WebView paramWebView, String paramString1,
                                 String paramString2, JsResult paramJsResult) {

            // Passes a fixed string in place of the page URL and keeps the default alert
            // behaviour.
            return super.onJsAlert(paramWebView, "Sample App Alert",
                    paramString2, paramJsResult);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {

                // Each non-empty page title becomes the action bar title; a title containing
                // "available" also triggers showError.
                setTitle(title);

                if (title.contains("available")) {
                    showError(mContext, 404);
                }
            }
        }
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            // Returning true marks console messages as handled, so the WebView does not log them.
            return true;
    }

    }

    /**
     * Uploads the photo in tmpImage as multipart POST to mUploadFileURL, and on a 200 reply tells
     * the page through iOSFileControlComplete.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner starts on the UI thread before the upload and stops in onPostExecute.
            updateRefresh(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            String actualFileName;
            String uploadUrl = mUploadFileURL;
            // Uses the same naming rule as the page callback: "<name>.jpg" for names longer than
            // one character, otherwise "Photo.jpg".
            if (mAttachFile.length() > 1) {
                actualFileName = mAttachFile + ".jpg";
            } else {
                try {
                    actualFileName = "Photo.jpg";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            FileInputStream fileInputStream = null;
            HttpURLConnection conn = null;
            try {

                // The bitmap is first written to a file at the chosen scaling and then streamed as
                // the file part.
                File camFile = Utils.saveImgToFile(position, tmpImage, getActivity());
                fileInputStream = new FileInputStream(camFile);

                URL url = new URL(uploadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Both timeouts are given in milliseconds, and the upload carries the page's
                // cookie and the app's user agent so the server treats it like the page's own
                // requests.
                conn.setInstanceFollowRedirects(true); // Enable redirects
                conn.setConnectTimeout(150000);
                conn.setReadTimeout(150000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cookie", cookie);
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "------------------Acme_Boundray-----------------------");
                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                conn.setRequestProperty("User-agent", userAgent);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // Each collected pair is one form-data part, e.g. id=7 writes "--<boundary>", a
                // Content-Disposition line with name="id", a blank line and then "7".
                for (int i = 0; i < mUploadFileData.size(); i++) {
                    dos.writeBytes("--" + "------------------Acme_Boundray-----------------------" + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + mUploadFileData.get(i).getName() + "\"" + "\r\n");
                    dos.writeBytes("\r\n" + mUploadFileData.get(i).getValue() + "\r\n");
                }

                // The file part comes after all text parts and names the field given by
                // uploadFileControl, followed by the file name.
                dos.writeBytes("--" + "------------------Acme_Boundray-----------------------" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + mUploadFileField + "\";filename=\"" + actualFileName + "\"" + "\r\n");
                dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
                dos.writeBytes("\r\n");

                // Chunks are sized by available() and capped at 1048576 bytes; a 300000-byte file
                // is read in one chunk, then available() gives 0, read returns 0, and the loop
                // ends.
                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, 1048576);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);


                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, 1048576);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dos.writeBytes("\r\n");
                // The closing boundary carries a trailing "--", which ends the multipart body.
                dos.writeBytes("--" + "------------------Acme_Boundray-----------------------" + "--" + "\r\n");

                responseString = conn.getResponseMessage();
                fileInputStream.close();
                dos.flush();
                dos.close();

                int serverResponseCode = conn.getResponseCode();
                // Only status 200 notifies the page; any other code is turned into an exception,
                // logged and then ignored.
                if (serverResponseCode == 200) {
                    Utils.callJavaScriptFunction(getActivity(), childWebView, "iOSFileControlComplete('" + actualFileName + "')");
                } else {
                    try {
                        throw new Exception(String.format("Received the response code %d from the URL %s", serverResponseCode, url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } catch (final Exception e) {
                e.printStackTrace();
                // Any failure in building or sending the request returns an empty string; the
                // finally block still closes the file stream and the connection.
                return "";
            } finally {
                Utils.closeQuietly(fileInputStream);
                if (conn != null)
                    conn.disconnect();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            updateRefresh(false);
            // The collected fields are cleared after every upload, whether it succeeded or failed,
            // so the next upload starts with no extra fields.
            mUploadFileData.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the shared WebView and clears the static field, so nothing keeps using a
        // destroyed view after this fragment is gone.
        loadOfflineWebView.destroy();
        loadOfflineWebView = null;
    }

    /****
     * Opens the photo preview for the given image; its result comes back
     * under requestCode.
     *****/
    private void onPhotoTaken(int requestCode, String fileName) {
        // The preview receives the image path in "selectedImagePath", and its result returns to
        // onActivityResult under the given code.
        Intent photoIntent = new Intent(getActivity(), PhotoPreviewActivity.class);
        photoIntent.putExtra("selectedImagePath", fileName);
        startActivityForResult(photoIntent, requestCode);
    }
}
