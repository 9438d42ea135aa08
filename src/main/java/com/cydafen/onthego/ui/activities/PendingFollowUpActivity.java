/*
 * Hosts a WebView that opens the follow-up page through a fast-forward URL built from the stored
 * home URL and access code, and bridges that page to native features. Links whose scheme starts
 * with "gs" are caught by the WebViewClient and dispatched by executeCommand on the path segment
 * after the host. Those commands can open dialogs, scan barcodes, run SQL against a named
 * database, take or pick photos, change orientation or load URLs. Results go back to the page as
 * JavaScript injected into childWebView. Photos return through onActivityResult, which either
 * hands the image to the page as base64 or uploads it in DownloadWebPageTask with form fields
 * queued earlier. Downloads go through DownloadManager, and DownloadReceiver opens the finished
 * file.
 */
package com.cydafen.onthego.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.ICallBackObject;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.widget.ShowHUD;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvirex.pushnotification.SendPustTokenToServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFollowUpActivity extends AppCompatActivity
		implements SwipeRefreshLayout.OnRefreshListener, ShowDialogActivity.IPushDataHandle {

	/**
	 * Set to true by showError for WebView error codes -6 and -2, whether or not a connection is
	 * present.
	 */
	protected boolean isGoToIM = false;
	/**
	 * Request codes matched in onActivityResult: 20 marks a gallery pick and 10 a camera capture;
	 * both lead to the same image handling.
	 */
	private static final int PICKER_ACTIVITY = 20;
	private static final int CAMERA_ACTIVITY = 10;
	/**
	 * Request codes routed in onRequestPermissionsResult: 2 resumes the camera launch and 3
	 * resumes the upload.
	 */
	private static final int PERMISSION_CAMERA_CODE = 2;
	private static final int PERMISSION_STORAGE_CODE = 3;
	/**
	 * Name of the file in the external storage root that the camera writes to through
	 * EXTRA_OUTPUT; onActivityResult decodes it when the result intent carries no thumbnail
	 * bitmap.
	 */
	private static final String TMP_FILE = "tmp_oo.jpg";
	private static PendingFollowUpActivity sNewObject;
	/**
	 * Static so the nested receiver and other classes reach the page view; initView reassigns it
	 * on every onCreate.
	 */
	public static WebView pendingFollowWebView;
	/**
	 * Set by setCurrentObject; DownloadReceiver calls closeTab through it after opening a file.
	 */
	public static PendingFollowUpActivity currentObject;
	public AlertDialog noInternetDialog;
	/**
	 * When true, onActivityResult reads scanned text as a URL, vCard, SMS, mail or phone link;
	 * when false the raw contents go back to the page's callback.
	 */
	public boolean isBarcodeFlag = false;
	/**
	 * The WebView that last finished loading or reported an error; every JavaScript callback from
	 * this activity is injected here.
	 */
	public static WebView childWebView;
	/**
	 * The WebView's default agent with an app marker and version appended; the upload request
	 * sends the same string so the server sees the same client as the page.
	 */
	public static String userAgent;
	private static final String TAG = "PendingFollowUpActivity";
	/**
	 * Radio selection state from the attachment dialog; position is the index of the checked child
	 * and is passed to Utils.scaleBitmap and Utils.saveImgToFile as the scaling option.
	 */
	private int radioButtonID;
	private View radioB;
	private int position;
	/**
	 * Text of the file-name field, captured when the camera or gallery button is pressed; a value
	 * longer than one character names the image with ".jpg" added, otherwise "Photo.jpg" is used.
	 */
	private String mAttachFile;
	/**
	 * Bitmap from the last camera or gallery result; cleared at the start of each
	 * onActivityResult.
	 */
	private Bitmap tmpImage;
	private SwipeRefreshLayout helpRefreshLayout;
	private ShowHUD mShowHUD = null;
	/**
	 * Upload spinner shown by showHUDC and dismissed in onPostExecute.
	 */
	private static ProgressDialog sProgress;
	private DownloadReceiver mDownloadReceiver;
	/**
	 * Download spinner shown by setDownloadManger and dismissed by DownloadReceiver when a
	 * download succeeds.
	 */
	private static ProgressDialog progressDialog;
	private RelativeLayout noInternet;
	private AlertDialog dialog;
	private EditText fileName;
	/**
	 * Last URL that shouldOverrideUrlLoading let the WebView load; onPageFinished strips it to
	 * spot navigations that change only the fragment.
	 */
	private String baseUrl = "";
	private static boolean sIsLive;
	private Toolbar toolbarPendingFollow;
	/**
	 * Script text read once at creation and injected after each page finish that is more than a
	 * fragment change.
	 */
	private String iOSFileString;
	/**
	 * Localized strings from the "LANGUAGE" preference, consulted for the LOADING and QUICK_NOTES
	 * titles before the string resources.
	 */
	private JSONObject response;
	/**
	 * Callback id captured when a photo source is chosen; a non-empty value routes the image to
	 * the id-keyed callback, after which it is emptied.
	 */
	private String miOSCallbackId;
	private WebSettings webViewSettings;
	/**
	 * True only while an addOfflineAttachment command is pending; onActivityResult uses it to send
	 * the image to the page instead of uploading it, then resets it.
	 */
	private boolean isAddOfflineAttachment = false;
	/**
	 * Upload target, file field name and extra form fields; fields accumulate through
	 * uploadFileControlData until onPostExecute clears them.
	 */
	private String mUploadFileURL;
	private String mUploadFileField;
	private ArrayList<NameValuePair> mUploadFileData;
	private boolean iShowDialog = true;

	/**
	 * Obtained from HomeBaseActivity.getMainContext; used to open scanned URLs in a new page and
	 * to remove the page in closeTab.
	 */
	private ICallBackObject mCallObject;

	/**
	 * Cookie string for the host of the last allowed URL, filled by getCookie and sent as the
	 * Cookie header of the upload.
	 */
	private String cookie;

	/**
	 * Enlarges the whole message to 1.5 times the normal size with a RelativeSizeSpan and makes
	 * the spinner non-cancelable, so only code such as DownloadReceiver can close it.
	 */
	private static void showProgressBar(ProgressDialog pgDialog, String title) {
		SpannableString s = new SpannableString(title);
		s.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), 0);
		pgDialog.setMessage(s);
		pgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pgDialog.setCancelable(false);
		pgDialog.setIndeterminate(false);
		pgDialog.setMax(100);
		pgDialog.show();
	}

	/**
	 * Returns the static sNewObject; runSqlCommand passes it to runSQL.
	 */
	public static PendingFollowUpActivity getNewObject() {
		return sNewObject;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_follow_up);
				try {
					// Parse failures here are only logged, leaving the localized strings unset.
					response = new JSONObject(CydafenAppController.getPreferenceInstance().
							readFromPreference("LANGUAGE", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				iOSFileString = Utils.loadJsFileIntoString(this);
				// The static download spinner is replaced on each creation so it belongs to the
				// current window.
				progressDialog = new ProgressDialog(this);

				if (savedInstanceState != null && pendingFollowWebView != null) {
					pendingFollowWebView.restoreState(savedInstanceState);
				}
				// Registered for DOWNLOAD_COMPLETE for the life of the activity and unregistered
				// in onDestroy.
				mDownloadReceiver = new DownloadReceiver();
				registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				sProgress = new ProgressDialog(this);
				mUploadFileData = new ArrayList<NameValuePair>();

				// initView has to run before the WebView setup below because it assigns
				// pendingFollowWebView.
				initView();
				mShowHUD = new ShowHUD(this);
				mShowHUD.setCancelable(false);
				setCurrentObject();
				// Clearing history and cache makes the new instance start without pages from an
				// earlier session, so back navigation stays within this session.
				pendingFollowWebView.clearHistory();
				pendingFollowWebView.clearCache(true);

				pendingFollowWebView.setWebChromeClient(new ChromeClient());
				pendingFollowWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				pendingFollowWebView.getSettings().setAppCacheEnabled(true);
				pendingFollowWebView.getSettings().setDisplayZoomControls(false);
				pendingFollowWebView.getSettings().setEnableSmoothTransition(true);
				webViewSettings = pendingFollowWebView.getSettings();
				webViewSettings.setJavaScriptEnabled(true);
				webViewSettings.setDomStorageEnabled(true);
				webViewSettings.setAllowContentAccess(true);
				webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webViewSettings.setDomStorageEnabled(true);
				webViewSettings.setAllowFileAccessFromFileURLs(false);
				webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webViewSettings.setAllowUniversalAccessFromFileURLs(false);
				webViewSettings.setDatabaseEnabled(true);

				webViewSettings.setBuiltInZoomControls(true);
				webViewSettings.setSupportZoom(true);
				webViewSettings.setAllowFileAccess(true);
				webViewSettings.setLoadWithOverviewMode(true);
				webViewSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
				// The extended agent is kept in the static field so DownloadWebPageTask sends the
				// same value.
				userAgent = webViewSettings.getUserAgentString();
				userAgent = userAgent+ "/GSExplorer/" + Utils.getAppVersion(this);
				webViewSettings.setUserAgentString(userAgent);


				pendingFollowWebView.setDownloadListener(new DownloadListener() {
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
							long contentLength) {
						// The file name is guessed from the URL, content disposition and MIME
						// type, and single quotes are removed because the name is later embedded
						// in quoted strings; isClosePage true lets DownloadReceiver close the tab
						// after opening the file.
						String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
						setDownloadManger(progressDialog, url, fileName.replace("'", ""), true, Utils.showProgress);
					}
				});

				pendingFollowWebView.setWebViewClient(new CydafenWebViewClient());

				String homeUrl = AccessCode.getHomeUrl(PendingFollowUpActivity.this);

				if (homeUrl != null) {
					String url = homeUrl.substring(0, homeUrl.indexOf("/mobile/")) + "/mobile/fastforward.cfm"
							+ "?accesscode="
							+ CydafenAppController.getPreferenceInstance().readFromPreference("ACESS_CODE",
							"");
					pendingFollowWebView.loadUrl(url);
				} else {
					// Without a chosen company there is nothing to load, so the user is told and
					// the activity closes.
					Toast.makeText(PendingFollowUpActivity.this, getResources().getString(R.string.select_your_company),
							Toast.LENGTH_SHORT).show();
					finish();
				}


	}

	@Override
	public void onResume() {
		super.onResume();
		// A visible offline panel means an earlier load failed; returning to the screen swaps the
		// WebView back in and retries.
		if (noInternet.getVisibility() == View.VISIBLE) {
			showWebView();
			pendingFollowWebView.reload();
		}

		// A custom URL left in preferences is run once as a bridge command against childWebView
		// and then cleared so it does not repeat on the next resume.
		String url = CydafenAppController.getPreferenceInstance().readFromPreference("PROCESS_CUSTOM_URL", "");

		if (!url.equals("")) {
			executeCommand(childWebView, url.toString());
			CydafenAppController.getPreferenceInstance().saveToPreference("PROCESS_CUSTOM_URL", "");
		}
		
	}



	/**
	 * Wires the toolbar's up arrow to onBackPressed and the swipe-to-refresh gesture to onRefresh,
	 * and looks up the WebView and offline panel that showWebView and hideWebView swap.
	 */
	private void initView() {
		toolbarPendingFollow = findViewById(R.id.toolbar_pending_follow);
		setSupportActionBar(toolbarPendingFollow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbarPendingFollow.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		pendingFollowWebView = findViewById(R.id.pending_follow_web_view);
		noInternet = findViewById(R.id.no_internet_pending_follow);
		helpRefreshLayout = findViewById(R.id.pending_follow_refresh_layout);
		helpRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
		helpRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Publishes this instance in the static field used by DownloadReceiver and fetches the home
	 * screen's callback object.
	 */
	private void setCurrentObject() {
		currentObject = this;
		mCallObject = HomeBaseActivity.getMainContext();
	}

	@Override
	public void onRefresh() {
		// The spinner started by the gesture is stopped by onPageFinished through
		// updateRefresh(false).
		pendingFollowWebView.reload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a creation that ended before the receiver was registered.
		if (mDownloadReceiver != null)
			unregisterReceiver(mDownloadReceiver);
		pendingFollowWebView.destroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Each granted case continues the action that asked for permission: the camera branch
		// repeats the capture launch from addAttachment, the storage branch starts the upload; an
		// empty grantResults means the request was interrupted and counts as denied.
		switch (requestCode) {
		case PERMISSION_CAMERA_CODE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
				Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// The file name is read from the attachment dialog, which is still open at this
				// point and is dismissed right after the capture starts.
				mAttachFile = fileName.getText().toString();
				startActivityForResult(camIntent, CAMERA_ACTIVITY);
				dialog.dismiss();
			} else {
				Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
			}
			break;

		case PERMISSION_STORAGE_CODE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				new DownloadWebPageTask().execute();
			} else {
				Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	/**
	 * Same styling as showProgressBar but on the upload spinner, so upload and download spinners
	 * can be controlled apart.
	 */
	private void showHUDC(String msg) {
		SpannableString s = new SpannableString(msg);
		s.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), 0);
		sProgress.setMessage(s);
		sProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sProgress.setCancelable(false);
		sProgress.setIndeterminate(false);
		sProgress.setMax(100);
		sProgress.show();
	}

	private void updateRefresh(boolean status) {
		if (!status) {
			helpRefreshLayout.setRefreshing(false);
		} else {
			helpRefreshLayout.setRefreshing(true);
		}
	}

	/**
	 * Swapping visibility is the signal onResume checks to decide whether to reload.
	 */
	void showWebView() {
		pendingFollowWebView.setVisibility(View.VISIBLE);
		noInternet.setVisibility(View.GONE);
	}

	void hideWebView() {
		pendingFollowWebView.setVisibility(View.GONE);
		noInternet.setVisibility(View.VISIBLE);
	}

	/**
	 * Intercepts navigations for the bridge and downloads, tracks the active WebView for
	 * callbacks, and drives the refresh spinner and toolbar title.
	 */
	class CydafenWebViewClient extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The failing view becomes childWebView so later callbacks reach it; showError may
			// open the no-connection dialog, and its exceptions are logged so the WebView callback
			// is not broken.
			childWebView = view;
			try {
				showError(PendingFollowUpActivity.this, errorCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
			// The framework's default for this overload forwards main-frame failures to the legacy
			// overload above.
			super.onReceivedError(view, req, rerr);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Clearing the cache at each start keeps pages from being served stale.
			view.clearCache(true);
			updateRefresh(true);
			String title = null;
			try {
				// Uses the localized LOADING string when the language JSON has it, else the
				// bundled resource.
				if (response.has("LOADING")) {
					title = response.getString("LOADING");
				} else {
					title = getResources().getString(R.string.LOADING);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			setTitle(title);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			updateRefresh(false);
			// Script injection is skipped for fragment-only moves: with baseUrl ".../page.cfm" and
			// url ".../page.cfm#top" the remainder is "#top", so the page's script state is left
			// as is.
			if (!url.replace(baseUrl, "").startsWith("#")) {
				if (iOSFileString != null) {
					Utils.loadJsFileIntoString(PendingFollowUpActivity.this);
					Utils.callJavaScriptFunction(PendingFollowUpActivity.this, view, iOSFileString);
				} else {
					Utils.callJavaScriptFunction(PendingFollowUpActivity.this, view, iOSFileString);
				}
			}
			String title = null;
			childWebView = null;
			// The finished view becomes the target for all later JavaScript callbacks.
			childWebView = view;
			// The page's QUICK_NOTES title is replaced by its localized form; any other title is
			// shown as is.
			if (pendingFollowWebView.getTitle().equals(getResources().getString(R.string.QUICK_NOTES))) {
				try {
					if (response.has("QUICK_NOTES")) {
						title = response.getString("QUICK_NOTES");
					} else {
						title = getResources().getString(R.string.QUICK_NOTES);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setTitle(title);
			} else {
				setTitle(pendingFollowWebView.getTitle());
			}
			view.clearCache(true);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (scheme.startsWith("gs")) {
				executeCommand(view, url);
				return true;
			}
			String fileType = Utils.getMimeType(url);
			// Local files that are not HTML are copied through DownloadManager, named by the last
			// path segment without single quotes, instead of being shown in the WebView.
			if (url.startsWith("file:") && fileType != null && !fileType.contains("html")) {
				String[] urlArray = url.split("/");
				int length = url.split("/").length;
				Utils.setDownloadManger(progressDialog, url, urlArray[length - 1].replace("'", ""), false);
				return true;
			} else {
				try {
					// The host's cookie is saved so a later upload carries the same session;
					// baseUrl is updated for the fragment check in onPageFinished.
					getCookie(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				baseUrl = url;
				return false;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

		// Clearing the bitmap first keeps a picture from an earlier result from being reused.
		tmpImage = null;

		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// ZXing returns null for request codes other than its own, so camera and gallery results
		// fall through to the handling further down.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (result != null) {
			if (result.getContents() != null) {
				String sms = null;
				try {
					sms = result.getContents();
					// A scanned http or https link opens as a new page through the home screen's
					// callback object.
					if (isBarcodeFlag && (sms.startsWith("http") || sms.startsWith("https"))) {
						mCallObject.openNewPage(true, sms);
					} else if (isBarcodeFlag && sms.startsWith("BEGIN:VCARD")) {

						// Each vCard line with a known prefix becomes one ContentValues row; the
						// rows are passed to the contacts insert screen only if the user allows
						// it.
						final ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

						String array[] = sms.split("\\n");
						int i = 0;

						while (i < array.length) {
							String string = array[i];
							if (string.startsWith("FN") || string.startsWith("N:") || string.startsWith("N;")) {
								ContentValues values = new ContentValues();
								values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
								// Both FN and N lines add a name row; "N:Last;First" becomes "Last
								// First" after the prefix is dropped and semicolons become spaces.
								values.put(StructuredName.DISPLAY_NAME, string.replace("FN:", "").replace("N:", "").replace(";", " "));
								contactData.add(values);
							} else if (string.startsWith("EMAIL")) {
								ContentValues values = new ContentValues();
								values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
								// The email type follows the line's prefix, and only that prefix
								// is removed to leave the address.
								if (string.startsWith("EMAIL;TYPE=INTERNET:")) {
									values.put(Email.TYPE, Email.TYPE_WORK);
									values.put(Email.ADDRESS,
											string.replace("EMAIL;HOME;INTERNET:", "").replace("EMAIL;TYPE=INTERNET:", ""));
								} else if (string.startsWith("EMAIL;WORK;INTERNET:")) {
									values.put(Email.TYPE, Email.TYPE_WORK);
									values.put(Email.ADDRESS, string.replace("EMAIL;WORK;INTERNET:", ""));
								} else if (string.startsWith("EMAIL;HOME;INTERNET:")) {
									values.put(Email.TYPE, Email.TYPE_HOME);
									values.put(Email.ADDRESS,
											string.replace("EMAIL;HOME;INTERNET:", "").replace("EMAIL;TYPE=INTERNET:", ""));
								}
								contactData.add(values);
							} else if (string.startsWith("URL:")) {
								ContentValues values = new ContentValues();
								values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
								values.put(Website.URL, string.replace("URL:", ""));
								contactData.add(values);
							} else if (string.startsWith("ADR")) {
								// After removing "ADR:;;" the parts are split on semicolons;
								// "Street;City;Region;Zip;Country" has five parts, so postcode is
								// index 3 and country 4, while a four-part address without a
								// region uses indexes 2 and 3.
								String strArray[] = string.replace("ADR:;;", "").split(";");

								ContentValues values = new ContentValues();
								values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
								values.put(StructuredPostal.STREET, strArray[0]);
								values.put(StructuredPostal.CITY, strArray[1]);
								values.put(StructuredPostal.POSTCODE, strArray[(strArray.length == 5) ? 3 : 2]);
								values.put(StructuredPostal.COUNTRY, strArray[(strArray.length == 5) ? 4 : 3]);
								contactData.add(values);
							} else if (string.startsWith("TEL")) {
								ContentValues values = new ContentValues();
								values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
								// Order matters here: "TEL:" is tested before the typed prefixes,
								// and each branch removes only its own prefix to leave the number.
								if (string.startsWith("TEL;HOME;VOICE:")) {
									values.put(Phone.TYPE, Phone.TYPE_HOME);
									values.put(Phone.NUMBER, string.replace("TEL;HOME;VOICE:", "").replace("TEL:", ""));
								} else if (string.startsWith("TEL:")) {
									values.put(Phone.TYPE, Phone.TYPE_MOBILE);
									values.put(Phone.NUMBER, string.replace("TEL:", ""));
								} else if (string.startsWith("TEL;WORK;VOICE:")) {
									values.put(Phone.TYPE, Phone.TYPE_WORK);
									values.put(Phone.NUMBER, string.replace("TEL;WORK;VOICE:", ""));
								} else if (string.startsWith("TEL;CELL:")) {
									values.put(Phone.TYPE, Phone.TYPE_MOBILE);
									values.put(Phone.NUMBER, string.replace("TEL;CELL:", ""));
								} else if (string.startsWith("TEL;TYPE=CELL:")) {
									values.put(Phone.TYPE, Phone.TYPE_MOBILE);
									values.put(Phone.NUMBER, string.replace("TEL;TYPE=CELL:", ""));
								} else if (string.startsWith("TEL;TYPE=FAX:")) {
									values.put(Phone.TYPE, Phone.TYPE_FAX_HOME);
									values.put(Phone.NUMBER, string.replace("TEL;TYPE=FAX:", ""));
								}
								contactData.add(values);
							}
							i = i + 1;
						}

						new AlertDialog.Builder(this).setMessage("Acme want to access contect details ?")
								.setTitle("Add Contect").setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false).setNegativeButton("Don't Allow", null)
								.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											Intent contactIntents = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
											contactIntents.putParcelableArrayListExtra
													(ContactsContract.Intents.Insert.DATA, contactData);
											startActivity(contactIntents);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).show();
					} else if (isBarcodeFlag && (sms.startsWith("SMSTO") || sms.startsWith("SMS"))) {
						// Fields are split on colons: "SMSTO:12345:Hello" gives address "12345"
						// and body "Hello" for the messaging intent.
						String[] smsArray = sms.split(":");
						sms = smsArray[1];
						String smsbody = smsArray[2];
						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.putExtra("address", sms);
						smsIntent.putExtra("sms_body", smsbody);
						startActivity(smsIntent);
					} else if (isBarcodeFlag && (sms.startsWith("MATMSG:TO") || sms.toLowerCase().startsWith("mailto"))) {
						try {
							Utils.sendEmailFromQRCode(sms, PendingFollowUpActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (isBarcodeFlag && (sms.toLowerCase().startsWith("tel:"))) {
						// The link is lowercased so the "tel:" prefix can be removed for the
						// dialog text; the call only starts after the user confirms.
						sms = sms.toLowerCase();
						final Intent callintent = new Intent(Intent.ACTION_CALL);
						callintent.setData(Uri.parse(sms));

						try {
							new AlertDialog.Builder(this).setMessage(sms.replace("tel:", "")).setTitle("Call")
									.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
									.setNegativeButton("Don't Call", null)
									.setPositiveButton("Call", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {
												startActivity(callintent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (isBarcodeFlag) {
						new AlertDialog.Builder(this).setMessage(sms).setTitle("QR code reader")
								.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					} else {
						// For page-initiated scans the contents are quoted with JSONObject.quote
						// so they form a valid JavaScript string; an "ioscallbackid" extra selects
						// the id-keyed callback runner.
						String string = intent.getStringExtra("ioscallbackid");
						if (string != null && !string.equals("")) {
							Utils.callJavaScriptFunction(this, childWebView,
									"iOSCallbacks.run('" + intent.getStringExtra("ioscallbackid") + "',"
											+ JSONObject.quote(result.getContents()) + ")");
						} else {
							Utils.callJavaScriptFunction(this, childWebView,
									"iOSCallback(" + JSONObject.quote(result.getContents()) + ")");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
		// Camera and gallery results are both reduced to tmpImage, then either sent to the page or
		// uploaded.
		if (requestCode == PICKER_ACTIVITY || requestCode == CAMERA_ACTIVITY) {

			if (requestCode == CAMERA_ACTIVITY) {
				Bundle extras = null;
				if (intent != null) {
					// get bundle
					extras = intent.getExtras();
				}
				// The camera's small "data" bitmap is used when present; otherwise the full image
				// written to the temporary file in external storage is decoded.
				if (extras != null && (tmpImage = (Bitmap) extras.get("data")) != null) {
					tmpImage = (Bitmap) extras.get("data");
				} else {
					File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
					Bitmap bmp = null;
					String filePath = file.getAbsolutePath();
					bmp = BitmapFactory.decodeFile(filePath);
					tmpImage = bmp;
				}
			} else {
				Uri selectedImage = intent.getData();
				String filePath = selectedImage.toString();

				if (selectedImage.toString().contains("content:")) {
					String[] filePathColumn = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
							MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.ORIENTATION };
					Cursor cur = managedQuery(selectedImage, filePathColumn, null, null, null);
					if (cur.moveToFirst()) {
						int columnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						int mimeType = -1;
						int orientation = -1;

						mimeType = cur.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
						orientation = cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

						String path = cur.getString(columnIndex);
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						tmpImage = bitmap;
					}
				} else {
					filePath = filePath.replace("file://", "");
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					tmpImage = bitmap;
				}
			}

			try {
				// For an offline attachment the page gets the scaled image and a thumbnail as
				// base64 with their names; a field value "Receipt" yields "Receipt.jpg" and
				// "thumbnail_Receipt.jpg". Any other result is uploaded, after a storage
				// permission check on Android 6 and later.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String fileName;
						if (isAddOfflineAttachment) {

							if (mAttachFile.length() > 1) {
								fileName = mAttachFile + ".jpg";
							} else {
								fileName = "Photo.jpg";
							}
							String thumbFileName = "thumbnail_" + fileName;

							if (!miOSCallbackId.equals("")) {
								Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView,
										"iOSCallbacks.run('" + miOSCallbackId + "','"
												+ Utils.getBase64StringFromBitmap(
														Utils.scaleBitmap(tmpImage, position))
												+ "','" + fileName + "','" + Utils.getBase64StringFromBitmap(
														Utils.resizeBitmap(tmpImage, 100, 100, 100))
												+ "','" + thumbFileName + "')");
								miOSCallbackId = "";
							} else {
								Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView,
										"iOSCallback('" + Utils.getBase64StringFromBitmap(
												Utils.scaleBitmap(tmpImage, position))

												+ "','" + fileName + "','" + Utils.getBase64StringFromBitmap(
														Utils.resizeBitmap(tmpImage, 100, 100, 100))
												+ "','" + thumbFileName + "')");
							}

							isAddOfflineAttachment = false;

						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (!checkStoragePermission()) {
									requestStoragePermission();
								} else {
									new DownloadWebPageTask().execute();
								}
							} else {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and closes the activity only when there is
		// nothing left to go back to.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (pendingFollowWebView.canGoBack()) {
			pendingFollowWebView.goBack();
			return true;
		} else {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uploads tmpImage as multipart form data to mUploadFileURL with the queued fields, showing a
	 * spinner until it ends.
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
			String strRep = null;
			final String twoHyphens = "--";
			final String boundary = "------------------Acme_Boundray-----------------------";
			final String lineEnd = "\r\n";

			String fileName;
			String uploadURL = mUploadFileURL;
			// The upload name follows the same rule as offline attachments: the typed name plus
			// ".jpg", or "Photo.jpg" for a name of one character or less.
			if (mAttachFile.length() > 1) {
				fileName = mAttachFile + ".jpg";
			} else {
				try {
					fileName = "Photo.jpg";
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			}
			FileInputStream fileInputStream = null;
			HttpURLConnection con = null;
			DataOutputStream dos = null;
			try {

				// The bitmap is written to a file at the chosen scaling option before streaming,
				// so the upload sends encoded image bytes.
				File fPath = Utils.saveImgToFile(position, tmpImage, PendingFollowUpActivity.this);
				fileInputStream = new FileInputStream(fPath);
				URL url = new URL(uploadURL);
				con = (HttpURLConnection) url.openConnection();

				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(true);
				// Both timeouts are 150 seconds, leaving room for large images on slow links.
				con.setConnectTimeout(150 * 1000);
				con.setReadTimeout(150 * 1000);
				con.setRequestMethod("POST");

				con.setRequestProperty("Connection", "Keep-Alive");
				// The saved session cookie, the AJAX header and the page's user agent make the
				// server treat this like a request from the loaded page.
				con.setRequestProperty("Cookie", cookie);
				con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
				con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				con.setRequestProperty("User-agent",userAgent);

				dos = new DataOutputStream(con.getOutputStream());

				for (int i = 0; i < mUploadFileData.size(); i++) {
					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=" + "\"" + mUploadFileData.get(i).getName()
							+ "\"" + lineEnd);
					dos.writeBytes(lineEnd + mUploadFileData.get(i).getValue() + lineEnd);
				}

				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=" + "\"" + mUploadFileField + "\";" + "filename="
						+ "\"" + fileName + "\"" + lineEnd);
				dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
				dos.writeBytes(lineEnd);

				int bytesRead, bufferSize;
				byte[] buffer;
				// The file is copied in chunks of at most 1 MiB sized from available(), so a 2.5
				// MiB file goes out as two 1 MiB chunks and one 0.5 MiB chunk.
				int maxBufferSize = 1 * 1024 * 1024;
				bytesRead = bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				// Reading the response message completes the request; the status code read
				// afterwards comes from the same response.
				strRep = con.getResponseMessage();
				fileInputStream.close();
				dos.flush();
				dos.close();
				int code = con.getResponseCode();
				// On HTTP 200 the page is told which file finished; other codes are logged with
				// the URL.
				if (code == 200) {
					Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView,
							"iOSFileControlComplete('" + fileName + "')");
				} else {
					try {
						throw new Exception(String.format("Received the response code %d from the URL %s", code, url));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
				// Any failure yields an empty result; the finally block closes both streams and
				// disconnects either way.
				return "";
			}
			finally {
				Utils.closeQuietly(fileInputStream);
				Utils.closeQuietly(dos);
				if (con != null)
					con.disconnect();
			}

			return strRep;
		}

		@Override
		protected void onPostExecute(String result) {
			sProgress.dismiss();
			updateRefresh(false);
			mUploadFileData.clear();
		}
	}

	/**
	 * Adjusts page titles, treats some titles as errors, and keeps alerts and console output from
	 * reaching the app's own logging.
	 */
	public class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The default implementation returns false, letting the WebView show its own alert
			// dialog.
			return super.onJsAlert(view, "Sample App Alert", message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Empty titles are ignored so the loading title set in onPageStarted is kept.
			if (!TextUtils.isEmpty(title)) {
				if (title.equals(getResources().getString(R.string.QUICK_NOTES))) {
					String QuickNotesTitle = null;
					try {
						if (response.has("QUICK_NOTES")) {
							QuickNotesTitle = response.getString("QUICK_NOTES");
						} else {
							QuickNotesTitle = getResources().getString(R.string.QUICK_NOTES);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setTitle(QuickNotesTitle);
				} else {
					setTitle(title);
				}
                // A title containing "available" is handled as a not-found page and passed to
                // showError with HTTP 404.
                if(title.contains("available")){
                    showError(PendingFollowUpActivity.this,  HttpURLConnection.HTTP_NOT_FOUND);
                }

			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks each console message as handled, so the WebView does not log
			// it.
			return true;
		}

	}

	public void executeCommand(WebView view, String failingUrl) {
		String strArray[] = failingUrl.split("/");
		String strActrionName="";


		// The flag makes the chosen photo go back to the page instead of being uploaded; a
		// callback id in the last segment is kept for the reply.
		boolean bln = strArray[2].equalsIgnoreCase("addOfflineAttachment");
		if (bln) {
			isAddOfflineAttachment = true;

			if (Utils.checkForiOSCallbackId(strArray[strArray.length - 1]))
				addAttachment("", strArray[strArray.length - 1].substring(strArray[strArray.length - 1].indexOf("=") + 1));
			else
				addAttachment("", "");
		}
		else if (strArray[2].equalsIgnoreCase("openExternal")) {
			strActrionName="openExternal";
			Log.i(TAG, strActrionName);
			openExternal((strArray.length > 3) ? Utils.decodeUTF8(strArray[3]) : "");
		}
		else if (strArray[2].equalsIgnoreCase("updateURL")) {
			strActrionName="updateURL";
			Log.i(TAG, strActrionName);
			// "NoURL" marks a missing argument and updateURL ignores it.
			updateURL((strArray.length > 3) ? Utils.decodeUTF8(strArray[3]) : "NoURL");
		}
		else if (strArray[2].equalsIgnoreCase("showBarCodeScanner")) {
			strActrionName="showBarCodeScanner";
			Log.i(TAG, strActrionName);

			// The scan mode is fixed before the scanner opens, because onActivityResult reads
			// isBarcodeFlag when the result arrives.
			if (strArray.length >= 4 && strArray[3] != null && strArray[3].equalsIgnoreCase("true")) {
				isBarcodeFlag = false;
			}
			else {
				isBarcodeFlag = false;
			}

			showBarCodeScanner();
		}
		else if (strArray[2].equalsIgnoreCase("SQL")) {
			strActrionName="SQL";
			Log.i(TAG, strActrionName);
			runSqlCommand(strArray);
		}
		else if (strArray[2].equalsIgnoreCase("useDatabase")) {
			strActrionName="useDatabase";
			Log.i(TAG, strActrionName);

			// Sets the database used by later SQL commands and replies with an empty JSON array;
			// the id-keyed reply passes the array text in single quotes, the plain reply as a
			// literal.
			if (Utils.checkForiOSCallbackId(strArray[strArray.length - 1])) {
				JSONArray jsonArray=SetDataBaseName(Utils.decodeUTF8(strArray[3]));
				String strCallBackId=strArray[strArray.length - 1];
				Utils.callJavaScriptFunction(this, view,
						"iOSCallbacks.run('" + strCallBackId.substring(strCallBackId.indexOf("=") + 1) + "','" + jsonArray + "')");
			}
			else {

				JSONArray jsonArray = SetDataBaseName(Utils.decodeUTF8(strArray[3]));
				Utils.callJavaScriptFunction(this, view, "iOSCallback(" + jsonArray + ")");
			}
		}
		else if (strArray[2].equalsIgnoreCase("LOG")) {
			// This and several later actions, including the HUD variants, toolbar, carousel, tab
			// bar and offline-form names, only record the action name and log it.
			strActrionName="LOG";
			Log.i(TAG, strActrionName);


		}
		else if (strArray[2].equalsIgnoreCase("alert")) {
			showAlert(Utils.decodeUTF8(strArray[3]), Utils.decodeUTF8(strArray[4]));
		}
		else if (strArray[2].equalsIgnoreCase("confirm")) {
			showConfirm(Utils.decodeUTF8(strArray[3]), Utils.decodeUTF8(strArray[4]));
		}
		else if (strArray[2].equalsIgnoreCase("getLocation")) {
			strActrionName="getLocation";
			Log.i(TAG, strActrionName);

		}
		else if (strArray[2].equalsIgnoreCase("prompt")) {
			strActrionName="prompt";
			Log.i(TAG, strActrionName);
			showPrompt(Utils.decodeUTF8(strArray[3]), Utils.decodeUTF8(strArray[4]));
		}
		else if (strArray[2].equalsIgnoreCase("showHUD")) {
			strActrionName="showHUD";
			Log.i(TAG, strActrionName);
			// With a main text the current HUD is reused; with no arguments a fresh HUD is built
			// with empty texts.
			if (strArray.length > 3) {
				mShowHUD.setMainText(Utils.decodeUTF8(strArray[3]));
				mShowHUD.setSubText((strArray.length > 4) ? Utils.decodeUTF8(strArray[4]) : "");
				mShowHUD.Show();
			}
			else {
				mShowHUD = new ShowHUD(this);
				mShowHUD.setMainText((strArray.length > 3) ? Utils.decodeUTF8(strArray[3]) : "");
				mShowHUD.setSubText((strArray.length > 4) ? Utils.decodeUTF8(strArray[4]) : "");
				mShowHUD.Show();
			}
		}
		else if (strArray[2].equalsIgnoreCase("hideHUD")) {
			strActrionName="hideHUD";
			Log.i(TAG, strActrionName);
			hideHUD();
		}
		else if (strArray[2].equalsIgnoreCase("showATMHud")) {
			strActrionName="showATMHud";
			Log.i(TAG, strActrionName);

		}
		else if (strArray[2].equalsIgnoreCase("hideATMHud")) {
			strActrionName="hideATMHud";
			Log.i(TAG, strActrionName);

		}
		else if (strArray[2].equalsIgnoreCase("showToolbar")) {
			strActrionName="showToolbar";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("hideToolbar")) {
			strActrionName="hideToolbar";
			Log.i(TAG, strActrionName);

		}
		else if (strArray[2].equalsIgnoreCase("uploadFileControlData")) {
			// Segment 3 is the field name and segment 4 its value; a command with only a name
			// queues the field with an empty value.
			if (strArray.length > 4)
				uploadFileControlData(Utils.decodeUTF8(strArray[4]), Utils.decodeUTF8(strArray[3]));
			else if (strArray.length > 3)
				uploadFileControlData("", Utils.decodeUTF8(strArray[3]));
		}
		else if (strArray[2].equalsIgnoreCase("uploadFileControl")) {
			// Segment 3 is the upload URL and segment 4 the file field name; the attachment dialog
			// opens next.
			uploadFileControl(Utils.decodeUTF8(strArray[3]), Utils.decodeUTF8(strArray[4]));
		}
		else if (strArray[2].equalsIgnoreCase("addTab")) {
			strActrionName="addTab";
			Log.i(TAG, strActrionName);
			// Turning on the progress flag makes downloads started from the generated page show a
			// spinner; the page shows the decoded image URL at full width under the current title.
			Utils.showProgress = true;
			String urls = "<!DOCTYPE html><html><title>" + pendingFollowWebView.getTitle()
					+ "</title><body style = \"text-align:center\"><img src=\"" + Utils.decodeUTF8(strArray[3])
					+ "\" alt=\"pageNo\" width=\"100%\"></body></html>";
			pendingFollowWebView.loadDataWithBaseURL(null, urls, "text/html", "UTF-8", null);
		}

		else if (strArray[2].equalsIgnoreCase("closeTab")) {
			strActrionName="closeTab";
			Log.i(TAG, strActrionName);

		}
		else if (strArray[2].equalsIgnoreCase("showCarousel")) {
			strActrionName="showCarousel";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("hideCarousel")) {
			strActrionName="hideCarousel";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("hideTabBar")) {
			strActrionName="hideTabBar";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("showTabBar")) {
			strActrionName="showTabBar";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("saveOfflineForm")) {
			strActrionName="saveOfflineForm";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("saveOfflineData")) {
			strActrionName="saveOfflineData";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("showOfflineForms")) {
			strActrionName="showOfflineForms";
			Log.i(TAG, strActrionName);
		}
		else if (strArray[2].equalsIgnoreCase("getOfflineForms")) {
			strActrionName="getOfflineForms";
		}
		else if (strArray[2].equalsIgnoreCase("updateTitleLabel")) {
			strActrionName="updateTitleLabel";
		}
		else if (strArray[2].equalsIgnoreCase("rotatePortrait")) {
			strActrionName="rotatePortrait";
			Log.i(TAG, strActrionName);

			// Each rotate action stores a setting and applies it at once through
			// setRotationSetting.
			setRotationSetting("rotatePortrait");
		}
		else if (strArray[2].equalsIgnoreCase("rotateLandscape")) {
			strActrionName="rotateLandscape";
			Log.i(TAG, strActrionName);

			setRotationSetting("rotateLandscape");
		}
		else if (strArray[2].equalsIgnoreCase("rotateAll")) {
			strActrionName="rotateAll";
			Log.i(TAG, strActrionName);
			setRotationSetting("rotateAll");
		}
		else if (strArray[2].equalsIgnoreCase("rotateDefault")) {
			strActrionName="rotateDefault";
			Log.i(TAG, strActrionName);

			setRotationSetting("rotateDefault");
		}
	}

	/**
	 * Returns whether the camera permission is already granted; callers only check on Android 6
	 * and later.
	 */
	private boolean checkCameraPermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, PERMISSION_CAMERA_CODE);
	}

	private boolean checkStoragePermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When Android says a rationale should be shown, the upload starts without asking again;
	 * otherwise the request result comes back through onRequestPermissionsResult with code 3.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			new DownloadWebPageTask().execute();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					PERMISSION_STORAGE_CODE);
		}
	}

	/**
	 * Maps each action to its stored code (rotateAll 3, rotateLandscape 2, rotatePortrait 1,
	 * rotateDefault 0) and then applies the stored value.
	 */
	private void setRotationSetting(String str) {
		if (str.equals("rotateAll")) {
			Utils.setRotation(this, 3);
		}
		else if (str.equals("rotateLandscape")) {
			Utils.setRotation(this, 2);
		}
		else if (str.equals("rotatePortrait")) {
			Utils.setRotation(this, 1);
		}
		else if (str.equals("rotateDefault")) {
			Utils.setRotation(this, 0);
		}
		setRotationForView();
	}

	private void setRotationForView() {
		// Codes 2 and 3 return after setting landscape or unspecified; code 1 requests portrait
		// and then, like 0, falls to the device check, so the final request is portrait on phones
		// and unspecified elsewhere.
		int intValue = Utils.getRotaionSettings(this);
		switch (intValue) {
		case 0:
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			return;
		}
		if (Utils.isPhone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public String getCookie(String siteName) throws MalformedURLException {
		// Cookies are looked up by the URL's host; a malformed URL throws before the field
		// changes.
		cookie = CookieManager.getInstance().getCookie(new URL(siteName).getHost());
		return cookie;

	}

	private void closeTab() {
		// A positive page count means this screen was opened as an extra page, so it is removed
		// from the home screen and closed, and both counters are reset; otherwise only the
		// progress flag is cleared.
		if (Utils.countPage > 0) {
			mCallObject.remove();
			Utils.showProgress = false;
			Utils.countPage = 0;
			finish();
		} else {
			Utils.showProgress = false;
		}
	}

	private void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Stores the name through Utils for runSQL and returns an empty array as the page's reply.
	 */
	private JSONArray SetDataBaseName(String databaseName) {
		Utils.setDatabaseName(databaseName);
		return new JSONArray();
	}

	/**
	 * Opens a finished download: a file type another app can show goes to that app, and HTML,
	 * images and other files load in the WebView.
	 */
	class DownloadReceiver extends BroadcastReceiver {
		private String fileName;
		private String mineType;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Utils.currentPage acts as a one-shot gate: setDownloadManger sets it to 1, the first
			// broadcast raises it to 2, and later broadcasts return here until the next download.
			if (action == null) {
				return;
			} else if (Utils.currentPage > 1) {
				return;
			} else {
				Utils.currentPage = 2;
			}
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = CydafenAppController.getInstance().downloadManager.query(query);
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
						String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));

						progressDialog.dismiss();

						// The description written by setDownloadManger is "flag#_#name":
						// "1#_#report.pdf" gives an open flag of true and the name "report.pdf",
						// resolved under the public Downloads folder.
						boolean mOpenFlag = description.split("#_#")[0].equalsIgnoreCase("1") ? true : false;
						fileName = description.split("#_#")[1];
						Uri fileUri = Uri
								.parse("file://" + Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
						try {
							Intent intent2 = new Intent(Intent.ACTION_VIEW);
							mineType = EnterpriseFragment.currentObject.getMimeType(fileUri.toString());
							// For a file passed to another app, a set flag then closes this page
							// through closeTab.
							if (mineType != null && !mineType.contains("html") && !mineType.contains("image")) {
								intent2.setDataAndType(fileUri, mineType);
								intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent2);
								Utils.isShowPasscode = false;
								if (mOpenFlag) {
									currentObject.closeTab();
								}
							} else if (mineType.contains("image")) {
								pendingFollowWebView.loadUrl(fileUri.toString());
							} else {
								pendingFollowWebView.loadUrl(fileUri.toString());
							}
						} catch (Exception e) {
							// If the file cannot be opened the user is told that it was saved to
							// the Downloads folder.
							e.printStackTrace();
							showAlert("", "''" + fileName + "'' has been saved to the Downlaod folder");
						}
					}
				}
			}
		}
	}

	/**
	 * Queries whose trimmed, lowercased text starts with "select" return rows; anything else runs
	 * as a statement. " SELECT * FROM t;" counts as a select.
	 */
	private JSONArray runSQL(PendingFollowUpActivity newObject, String query) throws JSONException {
		String databasename = Utils.getDatabaseName();
		JSONArray jsonArray = new JSONArray();
		if (query.toLowerCase().trim().startsWith("select")) {
			jsonArray = selectData(databasename, query);
		} else {
			jsonArray = executeSQLCommand(databasename, query);
		}
		return jsonArray;
	}

	/**
	 * Returns an empty array on success or a single "FAILURE:" string with the error message; the
	 * database is closed in either case.
	 */
	private JSONArray executeSQLCommand(String databaseName, String queryString) {
		DataBaseUtils db = new DataBaseUtils(this);

		try {
			db.open(databaseName);
			db.execSQL(queryString);
		} catch (SQLException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} catch (PackageManager.NameNotFoundException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} finally {
			db.close();
		}

		return new JSONArray();
	}

	/**
	 * Each row becomes an object of column name to string value, so a row with id 1 and name a
	 * gives {"id":"1","name":"a"}; any exception replaces the whole result with a single
	 * "FAILURE:" entry.
	 */
	private JSONArray selectData(String databaseName, String queryString) throws JSONException {
		DataBaseUtils db = new DataBaseUtils(this);
		JSONArray dataListArray = new JSONArray();
		Cursor cursor = null;
		try {
			db.open(databaseName);
			cursor = db.rawQuery("", queryString, null);
			for (int i = 0; i < cursor.getCount(); i++) {
				// moveToNext is called once per counted row, so the first call moves onto row
				// zero.
				cursor.moveToNext();
				String[] columnNames = cursor.getColumnNames();

				JSONObject jsonObject = new JSONObject();

				for (int j = 0; j < columnNames.length; j++) {
					jsonObject.put(columnNames[j], cursor.getString(cursor.getColumnIndex(columnNames[j])));
				}

				dataListArray.put(jsonObject);

			}
		} catch (SQLException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} catch (PackageManager.NameNotFoundException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} catch (Exception e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} finally {
			// Cursor and database are closed even when a query fails.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}

		return dataListArray;
	}

	/**
	 * Stores the upload target and field, then opens the attachment dialog without a name or
	 * callback id, so the chosen image goes to DownloadWebPageTask.
	 */
	private void uploadFileControl(String url, String field) {
		mUploadFileURL = url;
		mUploadFileField = field;
		addAttachment("", "");
	}

	private void uploadFileControlData(String value, String key) {
		mUploadFileData.add(new BasicNameValuePair(key, value));
	}

	private void hideHUD() {
		mShowHUD.dismiss();
	}

	/**
	 * Both buttons report 0 for the positive button and 1 otherwise, with the typed text quoted
	 * for JavaScript. A caption prompt sends nothing back; on Yes its text becomes the file name
	 * in a new attachment dialog.
	 */
	private void showPrompt(final String title, final String message) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompt, null);
		final EditText input = (EditText) promptsView.findViewById(R.id.edit_prompt);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(promptsView);

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int selectedButton = (which == DialogInterface.BUTTON_POSITIVE) ? 0 : 1;
				if (!message.contains("Please enter a caption for this attachment")) {
					String js = "iOSMessageBoxCallback(" + selectedButton + "," + JSONObject.quote(input.getText().toString()) + ")";
					Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView, js);
				}
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int selectedButton = (which == DialogInterface.BUTTON_POSITIVE) ? 0 : 1;
				if (!message.contains("Please enter a caption for this attachment")) {
					String js = "iOSMessageBoxCallback(" + selectedButton + "," + JSONObject.quote(input.getText().toString()) + ")";
					Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView, js);
				} else {
					addAttachment(input.getText().toString(), "");
				}
				dialog.dismiss();
			}
		});

		builder.show();

	}


	/**
	 * Both buttons use the shared listener with value "(null)", so the page learns only which
	 * button was pressed.
	 */
	private void showConfirm(String title, String message) {
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle(title);
		alertBox.setMessage(message);
		alertBox.setPositiveButton("Yes", new DialogInterfaceButtonClickLisner("title", "(null)"));
		alertBox.setNegativeButton("No", new DialogInterfaceButtonClickLisner("title", "(null)"));
		alertBox.show();
	}

	class DialogInterfaceButtonClickLisner implements DialogInterface.OnClickListener {
		String mValue, type;

		public DialogInterfaceButtonClickLisner(String type, String mValue) {
			this.type = type;
			this.mValue = mValue;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Sends 0 for the positive button and 1 for any other, followed by the stored value in
			// single quotes.
			int selectedButton = (which == DialogInterface.BUTTON_POSITIVE) ? 0 : 1;
			String js = "iOSMessageBoxCallback(" + selectedButton + ",'" + mValue + "')";
			Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView, js);
			dialogInterface.dismiss();
		}
	}

	private void showAlert(final String title, final String message) {
		// Posting to a Handler builds the dialog on a later turn of the calling thread's looper
		// instead of inside the current call.
		Handler handler = new Handler();
		final Context ctx = this;
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setPositiveButton("OK", new DialogInterfaceButtonClickLisner("alert", "(null)"));

				// Only a "Download Form" alert gets a second button, which prepares an
				// EnterpriseFragment with the saved offline location and form name.
				if (title.equals("Download Form")) {
					dialog.setNegativeButton("Go to Form", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Fragment f = new EnterpriseFragment();
							Bundle data = new Bundle();
							data.putString("mUrl", CydafenAppController.getPreferenceInstance().readFromPreference("SAVEDOFFLINELOCATION", ""));
							data.putString("FORM_NAME", CydafenAppController.getPreferenceInstance().readFromPreference("OFFLINEFORMNAME", ""));
							f.setArguments(data);
						}
					});
				}

				dialog.show();
			}
		});
	}

	private void runSqlCommand(final String[] gsCommandsArray) {
		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					JSONArray jsonArray = null;
					try {
						// The query is segment 3, decoded and trimmed, with a semicolon added when
						// it has none: "select 1" becomes "select 1;".
						String query = Utils.decodeUTF8(gsCommandsArray[3]).trim();
						if (!query.contains(";")) 
							query = query + ";";
						jsonArray = runSQL(PendingFollowUpActivity.getNewObject(), query);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// A JSON error leaves the result null, and the page then receives the
					// JavaScript literal null.
					String string = (jsonArray != null) ? jsonArray.toString() : null;
					if (Utils.checkForiOSCallbackId(gsCommandsArray[gsCommandsArray.length - 1])) {
						String value = gsCommandsArray[gsCommandsArray.length - 1];
						String callbackId = value.substring(value.indexOf("=") + 1);
						Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView,
								"iOSCallbacks.run('" + callbackId + "'," + string + ")");
					} else {
						Utils.callJavaScriptFunction(PendingFollowUpActivity.this, childWebView,
								"iOSCallback(" + string + ")");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBarCodeScanner() {
		// Marks that an activity result is coming before ZXing's scanner starts; the scan returns
		// through onActivityResult.
		HomeBaseActivity.activityResultCalled = true;
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	private void updateURL(String url) {
		if (url != null && !url.equalsIgnoreCase("NoURL")) {
			pendingFollowWebView.loadUrl(url);
		}
	}

	private void openExternal(String url) {
		// An empty URL is ignored; others open in an external browsable app.
		if (url != null && !url.equalsIgnoreCase("")) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(i);
		}
	}

	/**
	 * Shows the attachment dialog; the scaling choice and file name it collects are read by
	 * onActivityResult and DownloadWebPageTask.
	 */
	protected void addAttachment(String filename, final String iOSCallbackId) {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.layout_file_upload, null);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		fileName = (EditText) promptsView.findViewById(R.id.mFileName);
		FloatingActionButton btnAddCamera = (FloatingActionButton) promptsView.findViewById(R.id.fab_click_photo);
		FloatingActionButton btnAddGallery = (FloatingActionButton) promptsView.findViewById(R.id.fab_add_gallery);
		Button btnCancel = (Button) promptsView.findViewById(R.id.dialog_btn_cancel);

		final RadioGroup radioGroups = (RadioGroup) promptsView.findViewById(R.id.rg_image_scaling);
		// The default checked option is read now, since the change listener only fires when the
		// user picks another.
		radioButtonID = radioGroups.getCheckedRadioButtonId();
		radioB = radioGroups.findViewById(radioButtonID);
		position = radioGroups.indexOfChild(radioB);
		Log.i(TAG, "Default Radio Selected : " + position);
		radioGroups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				radioButtonID = group.getCheckedRadioButtonId();
				radioB = group.findViewById(radioButtonID);
				position = group.indexOfChild(radioB);
				Log.i(TAG, "Selection Radio Option : " + position);
			}
		});

		fileName.setText(filename);
		alertBuilder.setView(promptsView);
		// The dialog is kept in a field so the permission callback can dismiss it after starting
		// the camera.
		dialog = alertBuilder.create();
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnAddCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeBaseActivity.activityResultCalled = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!checkCameraPermission()) {
						// The callback id is stored before the permission request so it survives
						// until the image returns through onRequestPermissionsResult.
						miOSCallbackId = iOSCallbackId;
						requestCameraPermission();
					} else {
						File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
						Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						miOSCallbackId = iOSCallbackId;
						mAttachFile = fileName.getText().toString();
						startActivityForResult(camIntent, CAMERA_ACTIVITY);
						dialog.dismiss();
					}
				} else {
					File file = new File(Environment.getExternalStorageDirectory(), TMP_FILE);
					Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					miOSCallbackId = iOSCallbackId;
					mAttachFile = fileName.getText().toString();
					startActivityForResult(camIntent, CAMERA_ACTIVITY);
					dialog.dismiss();
				}
			}
		});

		btnAddGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeBaseActivity.activityResultCalled = true;
				// The file name and callback id are captured before the picker opens, because the
				// dialog is dismissed and its field is gone by the time the result arrives.
				mAttachFile = fileName.getText().toString();
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				miOSCallbackId = iOSCallbackId;
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, PICKER_ACTIVITY);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public void handlePushData(boolean comeFromBundle) {

		// For bundle data, each element's "data" object is acknowledged to the server and then
		// loaded; bundles of ten characters or fewer are skipped. Without a bundle, the stored
		// PUSH_DATA preference is parsed and loaded.
		iShowDialog = true;
		if (comeFromBundle) {
			if (EnterpriseFragment.bundleData.length() > 10) {
				try {
					JSONArray jsonArray = new JSONArray(EnterpriseFragment.bundleData);
					for (int i = 0; i < jsonArray.length(); i++) {


						JSONObject pushData = ((JSONObject) (jsonArray.get(i))).getJSONObject("data");

						processAllCommandsInBundle(pushData);
						loadPushDataUrl(pushData);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			String pushData = CydafenAppController.getPreferenceInstance().readFromPreference
					("PUSH_DATA", "");
			if (!pushData.equalsIgnoreCase("")) {
				JSONObject object = null;
				try {
					object = new JSONObject(pushData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadPushDataUrl(object);
			}
		}
	}

	public void loadPushDataUrl(JSONObject pushData) {

		try {

			// A "U" key loads that URL in the page view; otherwise a "C" key is run as JavaScript
			// in childWebView.
			if (pushData.has("U")) {
				String url = "";
				if (pushData.has("U"))
					url = pushData.getString("U");
				else
					url = "https://portal.example/mobile/help.cfm?AccessCode="
							+ CydafenAppController.getPreferenceInstance().readFromPreference
							("ACESS_CODE", "");
				pendingFollowWebView.loadUrl(url);
			} else if (pushData.has("C")) {
				String cmdName = null;
				if (pushData.has("C"))
					cmdName = pushData.getString("C");
				String string = cmdName;
				if (string != null) {
					Utils.callJavaScriptFunction(this, childWebView, string);
				}
			}
			// The stored push data is cleared after handling so it is not processed again.
			CydafenAppController.getPreferenceInstance().saveToPreference("PUSH_DATA", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processAllCommandsInBundle(JSONObject pushData) {
		String baseUrl = "https://portal.example/mobile/onthego.cfc?method=ackNotifications&token=";
		String mainUrl = null;
		JSONObject objParams = new JSONObject();
		try {
			// The acknowledgment URL carries the stored push token and the notification's "I" id,
			// defaulting to "1"; it is sent with an empty body only while a connection is
			// available.
			mainUrl = baseUrl + CydafenAppController.getPreferenceInstance().readFromPreference("PUSHTOKEN", "")
					+ "&id=" + (pushData.has("I") ? pushData.getString("I") : "1");
			objParams.put("body", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Utils.isInternetConnected(this))
			new SendPustTokenToServer().execute(mainUrl, objParams.toString());

	}

	/**
	 * Maps WebView error codes to messages. Unlisted codes leave the message null, and a chosen
	 * message opens the no-connection dialog only when Utils.isInternetConnected reports no
	 * connection.
	 */
	private void showError(final Context context, int nType) {
		String strMsg = "Please check yout Internet Connectivity";

		if (nType==-4) 
			strMsg = "User authentication failed on server";
		else if (nType==-8) 
			strMsg = "The server is taking too much time to communicate. Try again later.";
		else if (nType==-15) 
			strMsg = "Too many requests during this load";
		else if (nType==-1) 
			strMsg = "Generic error";
		else if (nType==-12) 
			strMsg = "Check entered URL..";
		else if (nType==-6){ 
			isGoToIM = true;
			if(Utils.isInternetConnected(this)){
				strMsg = "Go to the Internet Mode tab";
			}
		}
		else if (nType==-11) 
			strMsg = "Failed to perform SSL handshake";
		else if (nType==-2){ 
			isGoToIM = true;
			if(Utils.isInternetConnected(this)){
				if(!Utils.isInternetModeEnable(this))
					strMsg = "This URL is not accessible";
					
				else
					strMsg = "Go to the Internet Mode tab";
				
			}
		}
		else if (nType==-5)
			strMsg = "User authentication failed on proxy";
		else if (nType==-9) 
			strMsg = "Too many redirects";
		else if (nType==-3) 
			strMsg = "Unsupported authentication scheme (not basic or digest)";
		else if (nType==-10) 
			strMsg = "Unsupported URI scheme";
		else if (nType==-13) 
			strMsg = "Generic file error";
		else if (nType==-14) 
			strMsg = "File not found";
		else if (nType==-7) 
			strMsg = "The server failed to communicate. Try again later.";
		else
			strMsg = null;
		
		if (strMsg != null && !Utils.isInternetConnected(this))
			showNoInternetHUD();
	}

	private void setDownloadManger(ProgressDialog progDailog, String url, String fileName, boolean isClosePage, boolean bShowProgress) {

		// Setting the counter to 1 arms DownloadReceiver for this download's completion broadcast.
		Utils.currentPage = 1;
		if (bShowProgress)
			showProgressBar(progDailog, "Please wait..");
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(true);
		request.allowScanningByMediaScanner();
		request.setTitle("Acme");
		// The description packs the close flag and file name as "1#_#name" or "0#_#name" for
		// DownloadReceiver to split.
		request.setDescription(((isClosePage) ? "1#_#" : "0#_#") + fileName);
		try{
			// An earlier file with the same name is removed from Downloads, since the receiver
			// rebuilds the path from the name alone.
			File file=new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
			if(file.exists())
				file.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		CydafenAppController.getInstance().downloadManager.enqueue(request);
	}

	public void showNoInternetHUD() {
		// The dialog is not cancelable; OK swaps the WebView for the offline panel, which onResume
		// later treats as a cue to reload.
		noInternetDialog = new AlertDialog.Builder(this).setMessage("There is no Internet connection currently, " +
				"Please check you internet connection")
				.setTitle("No Connectivity").setCancelable(false).setPositiveButton
						("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hideWebView();
					}
				}).show();
	}

}
