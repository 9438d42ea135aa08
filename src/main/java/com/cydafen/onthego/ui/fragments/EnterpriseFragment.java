package com.cydafen.onthego.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.print.PrintManager;
import android.provider.ContactsContract;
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
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.ICallBackObject;
import com.cydafen.onthego.ui.activities.BaseActivity;
import com.cydafen.onthego.ui.activities.DialogRocketChatActivity;
import com.cydafen.onthego.ui.activities.ShowDialogActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.OfflineFormsActivity;
import com.cydafen.onthego.ui.activities.VirtualAssistantActivity;
import com.cydafen.onthego.ui.activities.PendingFollowUpActivity;
import com.cydafen.onthego.ui.widget.ATMHud;
import com.cydafen.onthego.ui.widget.ShowHUD;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.CydafenConstants;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvirex.pushnotification.SendPustTokenToServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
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

/**
 * The company's home page in a WebView, on the template of the other web pages: it runs the
 * page's gs...:// commands and answers through Utils.callJavaScriptFunction.
 */
public class EnterpriseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		ShowDialogActivity.IPushDataHandle, DialogRocketChatActivity.IRCPushDataHandle {

	private static final String TAG = "EnterpriseFragment";

	protected boolean isGoToIM = false;

	private static final int CAMERA_ACTIVITY = 10;
	private static final int PICKER_ACTIVITY = 20;
	private static ProgressDialog sProgress;

	public static WebView childWebView, homeWebView;
	private WebView pageWebView;
	public static String userAgent;

	private static ProgressDialog progressDialog;

	private DownloadReceiver mDownloadReceiver;

	private static final String TMP_FILE = "tmp_oo.jpg";

	private SwipeRefreshLayout enterpriseRefreshLayout;

	private static EnterpriseFragment sNewObject;
	public static EnterpriseFragment currentObject;
	/** The pending notification bundle (JSON array of {data:{...}}) that handlePushData(true) runs. */
	public static String bundleData = "";
	/** True while a uConnect (video conference) page is open; push dialogs wait meanwhile. */
	public boolean uConnect = false;
	private String mUrl;

	private Context mContext;

	private Bitmap tmpImage;
	private EditText fileName;

	private static final int PERMISSION_CAMERA_CODE = 2;
	private static final int PERMISSION_STORAGE_CODE = 3;
	private RelativeLayout noInternet;
	private AlertDialog dialog;
	public Dialog noInteretDialog;
	private JSONObject response;
	private WebSettings webViewSettings;
	private ViewGroup viewGroup;

	private String mAttachFile;
	private int radioButtonID;
	private View radioB;
	private int position;

	private static boolean sIsLive;

	protected ICallBackObject mCallObject;
	private ATMHud mAtmHud;

	private ShowHUD mShowHUD = null;

	private String baseUrl = "";

	private boolean isAddOfflineAttachment = false;

	private ArrayList<NameValuePair> mUploadFileData;
	private String mUploadFileURL, miOSCallbackId;
	private String mUploadFileField;
	private String cookie;
	private String iOSFileString;
	public boolean isBarcodeFlag = false;
	private String mScanCallbackId = "";
	private boolean iShowDialog = true;

	public static EnterpriseFragment newInstance(String url, String page) {
		sIsLive = true;
		EnterpriseFragment fragment = new EnterpriseFragment();
		Bundle bundle = new Bundle();
		setNewObject(fragment);
		bundle.putString("mUrl", url);
		bundle.putString("page", page);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static boolean isLive() {
		return sIsLive;
	}

	public static void setNewObject(EnterpriseFragment sNewObject) {
		EnterpriseFragment.sNewObject = sNewObject;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mUrl = getArguments().getString("mUrl");
		}

		try {
			response = new JSONObject(CydafenAppController
					.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		iOSFileString = Utils.loadJsFileIntoString(mContext);
		progressDialog = new ProgressDialog(mContext);

		if (savedInstanceState != null) {
			if (pageWebView != null) {
				pageWebView.restoreState(savedInstanceState);
			}
		}

		mDownloadReceiver = new DownloadReceiver();
		getActivity().getApplicationContext().registerReceiver(mDownloadReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.menu_home_base, menu);
		// A form is downloaded by its page (saveOfflineForm), not from the menu; the second Settings is Help's.
		menu.findItem(R.id.action_download_offline_form).setVisible(false);
		menu.findItem(R.id.action_help_me_page).setVisible(false);
		// Quick notes opens the company's follow-up page, for a company that has one, under its name.
		MenuItem memo = menu.findItem(R.id.action_memo);
		memo.setVisible(CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWORD", "").equals("1"));
		memo.setTitle(CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWARD_TEXT", ""));
		menu.findItem(R.id.action_home).setTitle(response.optString("HOME", getString(R.string.HOME)));
		menu.findItem(R.id.action_qr_reader).setTitle(response.optString("QR_READER", getString(R.string.QR_READER)));
		menu.findItem(R.id.action_offline_forms).setTitle(response.optString("OFFLINE_FORMS", getString(R.string.OFFLINE_FORMS)));
		menu.findItem(R.id.action_settings_page).setTitle(response.optString("SETTINGS", getString(R.string.SETTINGS)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_qr_reader) {
			isBarcodeFlag = true;
			showBarCodeScanner();
			return true;
		} else if (id == R.id.action_memo) {
			startActivity(new Intent(getActivity(), PendingFollowUpActivity.class));
			return true;
		} else if (id == R.id.action_print_page) {
			String name = ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString();
			((PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE)).print(name,
					pageWebView.createPrintDocumentAdapter(name), null);
			return true;
		} else if (id == R.id.action_refresh_page) {
			pageWebView.reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.setCurrentView(TAG);
		CydafenAppController.getPreferenceInstance().saveToPreference(
				"SELECTED_TAB", "1");

		if (noInternet.getVisibility() == View.VISIBLE) {
			showWebView();
			pageWebView.reload();

		}

		final String customurl = CydafenAppController.getPreferenceInstance()
				.readFromPreference("PROCESS_CUSTOM_URL", "");
		if (!customurl.equals("")) {
			executeCommand(childWebView, customurl.toString());
			CydafenAppController.getPreferenceInstance().saveToPreference(
					"PROCESS_CUSTOM_URL", "");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		sProgress = new ProgressDialog(getActivity());

		viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_enterprise,
				container, false);

		mUploadFileData = new ArrayList<NameValuePair>();

		initView(viewGroup);
		mShowHUD = new ShowHUD(getActivity());

		mShowHUD.setCancelable(false);

		setCurrentObject();
		pageWebView.clearHistory();
		pageWebView.clearCache(true);
		pageWebView.setWebChromeClient(new ChromeClient());

		webViewSettings = pageWebView.getSettings();
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewSettings.setAppCacheEnabled(true);

		webViewSettings.setDisplayZoomControls(false);
		webViewSettings.setEnableSmoothTransition(true);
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
		userAgent = webViewSettings.getUserAgentString();
		userAgent += "/GSExplorer/" + Utils.getAppVersion(getActivity());
		webViewSettings.setUserAgentString(userAgent);

		pageWebView.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				String fileName = URLUtil.guessFileName(url, contentDisposition,
						mimetype);

				setDownloadManger(progressDialog, url,
						fileName.replace("'", ""), true, Utils.showProgress);

			}
		});

		pageWebView.setWebViewClient(new CydafenWebViewClient());

		if (mUrl != null) {
			pageWebView.loadUrl(mUrl);
		}

		return viewGroup;

	}

	private void initView(View view) {
		mAtmHud = new ATMHud((FrameLayout) view
				.findViewById(R.id.top_enterprise_layout), getActivity());
		pageWebView = (WebView) view.findViewById(R.id.enterprise_web_view);

		noInternet = (RelativeLayout) view.findViewById(R.id.no_internet_enterprise);

		enterpriseRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.enterprise_refresh_layout);

		enterpriseRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
				R.color.refresh_progress_2, R.color.refresh_progress_3);

		enterpriseRefreshLayout.setOnRefreshListener(this);

	}

	protected void setCurrentObject() {
		currentObject = this;
		homeWebView = pageWebView;
		mCallObject = HomeBaseActivity.getMainContext();

	}

	@Override
	public void onRefresh() {
		pageWebView.reload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDownloadReceiver != null)
			getActivity().getApplicationContext().unregisterReceiver(mDownloadReceiver);
		pageWebView.destroy();
	}

	class DownloadReceiver extends BroadcastReceiver {
		private String fileName;
		private String mineType;

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action == null)
				return;

			if (Utils.currentPage > 1)
				return;
			else
				Utils.currentPage = 2;

			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downloadID = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadID);

				Cursor c = CydafenAppController.getInstance().downloadManager
						.query(query);
				if (c.moveToFirst()) {

					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);

					if (DownloadManager.STATUS_SUCCESSFUL == c
							.getInt(columnIndex)) {

						int descriptionIndex = c
								.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
						String description = c.getString(descriptionIndex);
						progressDialog.dismiss();

						boolean isCloseTab = description.split("#_#")[0]
								.equalsIgnoreCase("1") ? true : false;
						fileName = description.split("#_#")[1];

						Uri uri = Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()
								+ "/" + Environment.DIRECTORY_DOWNLOADS + "/"
								+ fileName);

						try {
							{
								Intent intentTOOpen = new Intent(
										Intent.ACTION_VIEW);

								mineType = EnterpriseFragment.currentObject
										.getMimeType(uri.toString());

								if (mineType != null
										&& !mineType.contains("html")
										&& !mineType.contains("image")) {

									intentTOOpen.setDataAndType(uri, mineType);
									intentTOOpen
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intentTOOpen);
									Utils.isShowPasscode = false;

									if (isCloseTab) {
										currentObject.closeTab();
									}
								} else if (mineType.contains("image")) {
									currentObject.pageWebView.loadUrl(uri
											.toString());
								} else {
									currentObject.pageWebView.loadUrl(uri
											.toString());
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							showAlert(
									"",
									"''"
											+ fileName
											+ "'' has been saved to the Downlaod folder");
						}

					}
				}
				c.close();

			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_CAMERA_CODE: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				final File file = new File(
						Environment.getExternalStorageDirectory(), TMP_FILE);
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));

				mAttachFile = fileName.getText().toString();
				startActivityForResult(intent, CAMERA_ACTIVITY);

				dialog.dismiss();

			} else {
				Toast.makeText(getActivity(), "Permission Denied.",
						Toast.LENGTH_SHORT).show();
			}
		}
			break;

		case PERMISSION_STORAGE_CODE: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new DownloadWebPageTask().execute();
			} else {
				Toast.makeText(getActivity(), "Permission Denied.",
						Toast.LENGTH_SHORT).show();
			}

		}
		}
	}

	private void showHUDC(String msg) {

		String adjustedText = msg;

		SpannableString ss = new SpannableString(adjustedText);

		ss.setSpan(new RelativeSizeSpan(1.5f), 0, ss.length(), 0);
		sProgress.setMessage(ss);
		sProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sProgress.setCancelable(false);
		sProgress.setIndeterminate(false);
		sProgress.setMax(100);
		sProgress.show();
	}

	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showHUDC("Uploading...");
			updateRefresh(true);
		}

		@Override
		protected String doInBackground(String... url) {
			String result = "";
			String urlStr = mUploadFileURL;
			FileInputStream fileInputStream = null;
			HttpURLConnection connection = null;
			DataOutputStream outBuffer = null;

			String fileName = "Photo.jpg";

			if (mAttachFile.length() > 1) {
				fileName = mAttachFile + ".jpg";
			}

			try {
				fileInputStream = new FileInputStream(
						Utils.saveImgToFile(position, tmpImage, getActivity()));

				URL url_ = new URL(urlStr);
				connection = (HttpURLConnection) url_
						.openConnection();

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				connection.setConnectTimeout(150000);
				connection.setReadTimeout(150000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Cookie", cookie);

				String bound = "------------------" + "Vendor_Boundray"
						+ "-----------------------";

				connection.setRequestProperty("Content-Type",
						"multipart/form-data" + ";boundary=" + bound);

				connection
						.setRequestProperty("X-Requested-With", "XMLHttpRequest");

				connection.setRequestProperty("User-agent", userAgent);
				outBuffer = new DataOutputStream(
						connection.getOutputStream());

				for (int i = 0; i < mUploadFileData.size(); i++) {
					outBuffer.writeBytes("--" + bound + "\r\n");
					outBuffer.writeBytes("Content-Disposition: form-data; name=\""
							+ mUploadFileData.get(i).getName() + "\"\r\n");
					outBuffer.writeBytes("\r\n"
							+ mUploadFileData.get(i).getValue() + "\r\n");
				}

				outBuffer.writeBytes("--" + bound + "\r\n");
				outBuffer
						.writeBytes("Content-Disposition: form-data; name=\""
								+ mUploadFileField + "\";filename=\""
								+ fileName + "\"\r\n");
				outBuffer.writeBytes("Content-Type: application/octet-stream"
						+ "\r\n");
				outBuffer.writeBytes("\r\n");

				int bufferSize = Math.min(fileInputStream.available(),
						1048576);

				byte[] buffer = new byte[bufferSize];
				int byteRead = fileInputStream.read(buffer, 0, bufferSize);

				while (byteRead > 0) {
					outBuffer.write(buffer, 0, byteRead);
					bufferSize = Math.min(fileInputStream.available(),
							1048576);
					byteRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				outBuffer.writeBytes("\r\n");
				outBuffer.writeBytes("--" + bound + "--" + "\r\n");

				result = connection.getResponseMessage();
				fileInputStream.close();
				outBuffer.flush();
				outBuffer.close();

				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {

					Utils.callJavaScriptFunction(getActivity(), childWebView,
							"iOSFileControlComplete('" + fileName + "')");
				} else {
					// Server returned the error code
					try {
						throw new Exception(
								String.format(
										"Received the response code %d from the URL %s",
										responseCode, url_));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				result = "";
			} finally {
				Utils.closeQuietly(fileInputStream);
				Utils.closeQuietly(outBuffer);
				if (connection != null)
					connection.disconnect();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			sProgress.dismiss();
			updateRefresh(false);

			mUploadFileData.clear();
		}
	}

	public class ChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super
					.onJsAlert(view, "Sample App Alert", message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!TextUtils.isEmpty(title)) {
				String titleTextForMainTab = null;
				try {

					titleTextForMainTab = response
							.has("CYDAFEN_MOBILE") ? response
							.getString("CYDAFEN_MOBILE") : getResources()
							.getString(R.string.CYDAFEN_MOBILE);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				setTitle(titleTextForMainTab);
				if (title.contains("available")) {
					showError(mContext, 404);
				}
			}

		};

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return true;
		};

	}

	private void updateRefresh(boolean isRefreshing) {
		if (!isRefreshing)
			enterpriseRefreshLayout.setRefreshing(false);
		else
			enterpriseRefreshLayout.setRefreshing(true);

	}

	void showWebView() {
		pageWebView.setVisibility(View.VISIBLE);
		noInternet.setVisibility(View.GONE);
	}

	void hideWebView() {
		pageWebView.setVisibility(View.GONE);
		noInternet.setVisibility(View.VISIBLE);
	}

	class CydafenWebViewClient extends WebViewClient {

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			childWebView = view;
			
			try {
				showError(mContext, errorCode);

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest req,
				WebResourceError rerr) {
			super.onReceivedError(view, req, rerr);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			view.clearCache(true);
			updateRefresh(true);

			String loadingTextForTab = null;
			try {
				loadingTextForTab = response.has("LOADING") ? response
						.getString("LOADING") : getResources()
						.getString(R.string.LOADING);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setTitle(loadingTextForTab);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			updateRefresh(false);
			String viewUrl = url.replace(baseUrl, "");

			if (!viewUrl.startsWith("#")) {
				if (iOSFileString != null) {
					Utils.loadJsFileIntoString(mContext);

					Utils.callJavaScriptFunction(getActivity(), view,
							iOSFileString);
				} else {
					Utils.callJavaScriptFunction(getActivity(), view,
							iOSFileString);
				}
			}

			childWebView = null;
			childWebView = view;

			if (((AppCompatActivity) getActivity()).getSupportActionBar()
					.getTitle().toString().equals("Loading...")) {
				setTitle(CydafenAppController.getPreferenceInstance().readFromPreference("COMPANY_NAME", ""));
			}

			view.clearCache(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);

			final Uri uri = Uri.parse(url);

			if (uri.getScheme().startsWith("gs")) {
				executeCommand(view, url);
				return true;
			}

			String mType = Utils.getMimeType(url);

			if (url.startsWith("file:") && mType != null
					&& !mType.contains("html")) {
				String[] fileName = url.split("/");
				int index = url.split("/").length - 1;

				Utils.setDownloadManger(progressDialog, url,
						fileName[index].replace("'", ""), false);
				return true;
			}

			try {
				getCookie(url.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			baseUrl = url;
			return false;
		}

	}

	public String getCookie(String siteName) throws MalformedURLException {
		CookieManager cookieManager = CookieManager.getInstance();
		URL url = new URL(siteName);
		cookie = cookieManager.getCookie(url.getHost());
		return cookie;
	}

	private void setDownloadManger(ProgressDialog progressDialog, String url,
			String fileName, boolean isCloseTab, final boolean showProgress) {
		Utils.currentPage = 1;

		final DownloadManager.Request request;

		if (showProgress)
			showProgressBar(progressDialog, "Please wait..");

		request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);

		request.setAllowedOverRoaming(true);
		request.allowScanningByMediaScanner();
		request.setTitle("Vendor");

		request.setDescription((isCloseTab ? "1" : "0") + "#_#" + fileName);

		// Remove an earlier copy so the download keeps its file name
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, fileName);
		CydafenAppController.getInstance().downloadManager.enqueue(request);

	}

	private static void showProgressBar(ProgressDialog progDialog,
			String message) {

		String adjustedText = message;

		SpannableString ss = new SpannableString(adjustedText);

		ss.setSpan(new RelativeSizeSpan(1.5f), 0, ss.length(), 0);
		progDialog.setMessage(ss);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setCancelable(false);
		progDialog.setIndeterminate(false);
		progDialog.setMax(100);
		progDialog.show();
	}

	/**
	 * Tells the user the connection is lost and shows the no-internet panel; Refresh runs the
	 * host's reachability test.
	 */
	public void showNoInternetHUD() {
		hideWebView();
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
		showWebView();
		pageWebView.reload();
	}

	public void errorInReachability() {
		showNoInternetHUD();
	}

	/**
	 * The MIME type of a downloaded file, from its name (DownloadReceiver opens non-page files
	 * in a viewer).
	 */
	public String getMimeType(String url) {
		return Utils.getMimeType(url);
	}

	/**
	 * A page command that arrives with a push while the page is not in front; it is run when
	 * the page comes back (PROCESS_CUSTOM_URL in onResume).
	 */
	public void saveOfflineFormIosCommand(String command) {
		String[] parts = command.split("/");
		if (parts.length > 4 && parts[2].equalsIgnoreCase("saveOfflineForm")) {
			saveOfflineForm(parts);
		} else {
			CydafenAppController.getPreferenceInstance().saveToPreference("PROCESS_CUSTOM_URL", command);
		}
	}

	/**
	 * Accepting a Rocket.Chat push opens the direct chat named by its arguments on the
	 * company's host.
	 */
	public void handleRcPushData(String pushData, String args) {
		pageWebView.loadUrl(AccessCode.getReachability(getActivity()) + CydafenConstants.RC_FIRST_PART_URL
				+ args + CydafenConstants.RC_SECOND_PART_URL);
	}

	/**
	 * A page's addTab: the hub opens the URL in a paged window.
	 */
	protected void openNewPage(String url) {
		mCallObject.openNewPage(true, url);
	}

	protected void setTitle(String title) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
	}

	private void showError(Context mCtx, int errorCode) {

		String errorMessage = "Please check yout Internet Connectivity";

		switch (errorCode) {
		case WebViewClient.ERROR_AUTHENTICATION:
			errorMessage = "User authentication failed on server";
			break;

		case WebViewClient.ERROR_TIMEOUT:
			errorMessage = "The server is taking too much time to communicate. Try again later.";
			break;

		case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			errorMessage = "Too many requests during this load";
			break;

		case WebViewClient.ERROR_UNKNOWN:
			errorMessage = "Generic error";
			break;

		case WebViewClient.ERROR_BAD_URL:
			errorMessage = "Check entered URL..";
			break;

		case WebViewClient.ERROR_CONNECT:
			isGoToIM = true;
			if (Utils.isInternetConnected(getActivity()))// There is Internet
			{
				errorMessage = "Go to the Internet Mode tab";
			}
			break;

		case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			errorMessage = "Failed to perform SSL handshake";
			break;

		case WebViewClient.ERROR_HOST_LOOKUP:
			isGoToIM = true;
			if (Utils.isInternetConnected(getActivity())) {
				if (!Utils.isInternetModeEnable(getActivity())) {
					errorMessage = "This URL is not accessible";
				} else {
					errorMessage = "Go to the Internet Mode tab";
				}

			}

			break;

		case WebViewClient.ERROR_IO:
			errorMessage = "The server failed to communicate. Try again later.";
			break;

		case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			errorMessage = "User authentication failed on proxy";
			break;

		case WebViewClient.ERROR_REDIRECT_LOOP:
			errorMessage = "Too many redirects";
			break;

		case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
			errorMessage = "Unsupported authentication scheme (not basic or digest)";
			break;

		case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			errorMessage = "Unsupported URI scheme";
			break;

		case WebViewClient.ERROR_FILE:
			errorMessage = "Generic file error";
			break;
		case WebViewClient.ERROR_FILE_NOT_FOUND:
			errorMessage = "File not found";
			break;

		default:
			errorMessage = null;
			break;

		}
		if (errorMessage != null
				&& (!Utils.isInternetConnected(getActivity())))
			showNoInternetHUD();

	}

	// Makes a value safe to place inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		tmpImage = null;

		if (resultCode == Activity.RESULT_CANCELED)
			return;

		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (scanResult != null) {
			String contents = scanResult.getContents();

			if (contents != null) {
				try {

					contents = scanResult.getContents();

					if (isBarcodeFlag && (contents.startsWith("http") || contents.startsWith("https"))) {
						updateURL(contents);

					} else if (isBarcodeFlag
							&& contents.startsWith("BEGIN:VCARD")) {
						ArrayList<ContentValues> contact_data = new ArrayList<ContentValues>();
						String[] mData = contents.split("\\n");
						for (int i = 0; i < mData.length; i++) {

							String row = mData[i];

							if (row.startsWith("FN") || row.startsWith("N:") || row.startsWith("N;")) {

								ContentValues values = new ContentValues();
								values.put(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
								values.put(
										ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
										row.replace("FN:", "").replace("N:", "")
												.replace(";", " "));
								contact_data.add(values);
							} else if (row.startsWith("EMAIL")) {
								ContentValues values = new ContentValues();
								values.put(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

								if (row.startsWith("EMAIL;TYPE=INTERNET:")) {

									values.put(ContactsContract.CommonDataKinds.Email.TYPE,
											ContactsContract.CommonDataKinds.Email.TYPE_WORK);

									values.put(ContactsContract.CommonDataKinds.Email.DATA, row
											.replace("EMAIL;HOME;INTERNET:", "")
											.replace("EMAIL;TYPE=INTERNET:", ""));

								} else if (row.startsWith("EMAIL;WORK;INTERNET:")) {
									values.put(ContactsContract.CommonDataKinds.Email.TYPE,
											ContactsContract.CommonDataKinds.Email.TYPE_WORK);
									values.put(
											ContactsContract.CommonDataKinds.Email.DATA,
											row.replace("EMAIL;WORK;INTERNET:", ""));

								} else if (row.startsWith("EMAIL;HOME;INTERNET:")) {
									values.put(ContactsContract.CommonDataKinds.Email.TYPE,
											ContactsContract.CommonDataKinds.Email.TYPE_HOME);
									values.put(ContactsContract.CommonDataKinds.Email.DATA, row
											.replace("EMAIL;HOME;INTERNET:", "")
											.replace("EMAIL;TYPE=INTERNET:", ""));

								}
								contact_data.add(values);

							} else if (row.startsWith("URL:")) {
								ContentValues values = new ContentValues();
								values.put(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
								values.put(
										ContactsContract.CommonDataKinds.Website.URL,
										row.replace("URL:", ""));
								contact_data.add(values);
							} else if (row.startsWith("ADR")) {

								String[] addressArray = row.replace("ADR:;;", "")
										.split(";");

								ContentValues values = new ContentValues();
								values.put(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
								values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
										addressArray[0]);
								values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
										addressArray[1]);
								values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
										addressArray[addressArray.length == 5 ? 3
												: 2]);
								values.put(
										ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
										addressArray[addressArray.length == 5 ? 4
												: 3]);
								contact_data.add(values);

							} else if (row.startsWith("TEL")) {
								ContentValues values = new ContentValues();
								values.put(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

								if (row.startsWith("TEL;HOME;VOICE:")) {
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											row.replace("TEL;HOME;VOICE:", "")
													.replace("TEL:", ""));
								} else if (row.startsWith("TEL:")) {
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											row.replace("TEL:", ""));
								} else if (row.startsWith("TEL;WORK;VOICE:")) {
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											row.replace("TEL;WORK;VOICE:", ""));
								} else if (row.startsWith("TEL;CELL:")) {
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											row.replace("TEL;CELL:", ""));
								} else if (row.startsWith("TEL;TYPE=CELL:")) {
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											row.replace("TEL;TYPE=CELL:", ""));
								} else if (row.startsWith("TEL;TYPE=FAX:")) {
									values.put(
											ContactsContract.CommonDataKinds.Phone.TYPE,
											ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
									values.put(
											ContactsContract.CommonDataKinds.Phone.NUMBER,
											row.replace("TEL;TYPE=FAX:", ""));
								}
								contact_data.add(values);

							}

						}
						final ArrayList<ContentValues> fContact_data = contact_data;

						new AlertDialog.Builder(mContext)
								.setMessage("Vendor want to access contect details ?")
								.setTitle("Add Contect")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.setNegativeButton("Don't Allow",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										})
								.setPositiveButton("Allow",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												try {

													Intent intent2 = new Intent(
															Intent.ACTION_INSERT,
															ContactsContract.Contacts.CONTENT_URI);
													intent2.putParcelableArrayListExtra(
															"data", fContact_data);
													startActivity(intent2);

												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										}).show();

					} else if (isBarcodeFlag
							&& (contents.startsWith("SMSTO")
									|| contents.startsWith("SMS"))) {

						String[] mData = contents.split(":");

						String mobileNumber = mData[1];
						String msg = mData.length > 2 ? mData[2] : "";

						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.putExtra("address", mobileNumber);
						sendIntent.putExtra("sms_body", msg);
						startActivity(sendIntent);

					} else if (isBarcodeFlag
							&& (contents.startsWith("MATMSG:TO") || contents.toLowerCase().startsWith(
									"mailto"))) {

						try {

							Utils.sendEmailFromQRCode(contents, mContext);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (isBarcodeFlag && contents.toLowerCase().startsWith("tel:")) {

						final String toCall = contents.toLowerCase();
						final Intent callIntent = new Intent(
								Intent.ACTION_CALL);
						callIntent.setData(Uri.parse(toCall));

						try {

							new AlertDialog.Builder(mContext)
									.setMessage(toCall.replace("tel:", ""))
									.setTitle("Call")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setCancelable(false)
									.setNegativeButton("Don't Call",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											})
									.setPositiveButton("Call",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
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
						new AlertDialog.Builder(mContext)
								.setMessage(contents)
								.setTitle("QR code reader")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} else if (!mScanCallbackId.equals("")) {
						Utils.callJavaScriptFunction(
								getActivity(),
								childWebView,
								"iOSCallbacks.run('"
										+ mScanCallbackId
										+ "','" + escapeJsString(scanResult.getContents())
										+ "')");
					} else {
						Utils.callJavaScriptFunction(getActivity(),
								childWebView,
								"iOSCallback('" + escapeJsString(scanResult.getContents())
										+ "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
		if ((requestCode == CydafenConstants.REQ_CODE_SPEECH_INPUT_VTT
				|| requestCode == CydafenConstants.REQ_CODE_SPEECH_INPUT_IOS_VTT_CALLBACK)
				&& intent != null && !TextUtils.isEmpty(intent.getStringExtra("partialResults"))) {
			String phrase = escapeJsString(intent.getStringExtra("partialResults"));
			Utils.callJavaScriptFunction(getActivity(), childWebView,
					requestCode == CydafenConstants.REQ_CODE_SPEECH_INPUT_IOS_VTT_CALLBACK
							? "iOSCallbacks.run('" + miOSCallbackId + "','" + phrase + "')"
							: "iOSCallback('" + phrase + "')");
		}
		if (requestCode == PICKER_ACTIVITY || requestCode == CAMERA_ACTIVITY) {
			if (requestCode == CAMERA_ACTIVITY) {
				Bundle mExtras;
				if (intent != null && (mExtras = intent.getExtras()) != null
						&& (tmpImage = (Bitmap) mExtras.get("data")) != null) {

					tmpImage = (Bitmap) mExtras.get("data");

				} else {
					File file = new File(
							Environment.getExternalStorageDirectory(), TMP_FILE);
					tmpImage = BitmapFactory
							.decodeFile(file.getAbsolutePath());
				}
			} else {
				Uri returnedImage = intent.getData();

				String selectedPath = returnedImage.toString();

				if (returnedImage.toString().contains("content:")) {

					String[] filePathColumn = { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.MIME_TYPE,
							MediaStore.Images.ImageColumns.ORIENTATION };
					Cursor imageCursor = getActivity().managedQuery(
							returnedImage, filePathColumn, null, null, null);

					if (imageCursor.moveToFirst()) {
						int index = imageCursor
								.getColumnIndex(filePathColumn[1]);
						int mimeTypeIndex = imageCursor
								.getColumnIndex(filePathColumn[2]);
						int orientation = imageCursor
								.getColumnIndex(filePathColumn[3]);

						selectedPath = imageCursor.getString(index);
						tmpImage = BitmapFactory.decodeFile(selectedPath);
					}
				} else {
					tmpImage = BitmapFactory.decodeFile(selectedPath.replace(
							"file://", ""));
				}

			}

			try {

				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (isAddOfflineAttachment) {

							String fileName = "Photo.jpg";

							if (mAttachFile.length() > 1) {
								fileName = mAttachFile + ".jpg";
							}
							String thumbnailFileName = "thumbnail_" + fileName;
							if (!miOSCallbackId.equals("")) {

								Utils.callJavaScriptFunction(
										getActivity(),
										childWebView,
										"iOSCallbacks.run('"
												+ miOSCallbackId
												+ "','"
												+ Utils.getBase64StringFromBitmap(Utils
														.scaleBitmap(tmpImage,
																position))
												+ "','"
												+ fileName
												+ "','"
												+ Utils.getBase64StringFromBitmap(Utils
														.resizeBitmap(tmpImage,
																100, 100, 100))
												+ "','" + thumbnailFileName
												+ "')");

								miOSCallbackId = "";
							} else {
								Utils.callJavaScriptFunction(
										getActivity(),
										childWebView,
										"iOSCallback('"
												+ Utils.getBase64StringFromBitmap(Utils
														.scaleBitmap(tmpImage,
																position))
												+ "','"
												+ fileName
												+ "','"
												+ Utils.getBase64StringFromBitmap(Utils
														.resizeBitmap(tmpImage,
																100, 100, 100))
												+ "','" + thumbnailFileName
												+ "')");
							}
							isAddOfflineAttachment = false;
						} else {

							if (Build.VERSION.SDK_INT >= 23) {
								// Runtime permissions are needed from API 23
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

	public static EnterpriseFragment getNewObject() {
		return sNewObject != null ? sNewObject : new EnterpriseFragment();
	}

	public void executeCommand(WebView view, String gsCommand) {

		String replacedURL = gsCommand;

		String[] gsCommandsArray = replacedURL.split("/");

		if (gsCommandsArray[2].equalsIgnoreCase("addOfflineAttachment")) {

			isAddOfflineAttachment = true;

			if (Utils.checkForiOSCallbackId(gsCommandsArray[gsCommandsArray.length - 1])) {
				String callbackId = gsCommandsArray[gsCommandsArray.length - 1];
				callbackId = callbackId.substring(callbackId.indexOf("=") + 1);
				addAttachment("", callbackId);
			} else {
				addAttachment("", "");
			}

		} else if (gsCommandsArray[2].equalsIgnoreCase("openExternal")) {
			Log.i(TAG, "openExternal");
			openExternal(gsCommandsArray.length > 3 ? Utils
					.decodeUTF8(gsCommandsArray[3]) : "");
		} else if (gsCommandsArray[2].equalsIgnoreCase("updateURL")) {
			Log.i(TAG, "updateURL");
			updateURL(gsCommandsArray.length > 3 ? Utils
					.decodeUTF8(gsCommandsArray[3]) : "NoURL");
		} else if (gsCommandsArray[2].equalsIgnoreCase("showBarCodeScanner")) {
			Log.i(TAG, "showBarCodeScanner");
			if (gsCommandsArray.length >= 4) {

				if (gsCommandsArray[3] != null
						&& gsCommandsArray[3].equalsIgnoreCase("true")) {
					isBarcodeFlag = false;
				} else {
					isBarcodeFlag = false;
				}

			} else
				isBarcodeFlag = false;

			// The scanner does not hand the page's callback id back; it is kept until the result.
			String lastSegment = gsCommandsArray[gsCommandsArray.length - 1];
			mScanCallbackId = Utils.checkForiOSCallbackId(lastSegment) ? lastSegment.substring(lastSegment.indexOf("=") + 1) : "";
			showBarCodeScanner();

		} else if (gsCommandsArray[2].equalsIgnoreCase("SQL")) {
			Log.i(TAG, "SQL");
			runSqlCommand(gsCommandsArray);
		} else if (gsCommandsArray[2].equalsIgnoreCase("useDatabase")) {
			Log.i(TAG, "useDatabase");

			if (Utils
					.checkForiOSCallbackId(gsCommandsArray[gsCommandsArray.length - 1])) {
				String callbackId = gsCommandsArray[gsCommandsArray.length - 1];
				callbackId = callbackId.substring(callbackId.indexOf("=") + 1);
				Utils.callJavaScriptFunction(getActivity(), view,
						"iOSCallbacks.run('" + callbackId + "','"
								+ SetDataBaseName(Utils.decodeUTF8(gsCommandsArray[3])) + "')");
			} else {
				Utils.callJavaScriptFunction(getActivity(),
						view,
						"iOSCallback(" + (SetDataBaseName(Utils.decodeUTF8(gsCommandsArray[3]))
								+ ")"));
			}

		} else if (gsCommandsArray[2].equalsIgnoreCase("LOG")) {
			Log.i(TAG, "LOG");
		} else if (gsCommandsArray[2].equalsIgnoreCase("alert")) {

			showAlert(gsCommandsArray.length > 3 ? Utils.decodeUTF8(gsCommandsArray[3]) : "",
					gsCommandsArray.length > 4 ? Utils.decodeUTF8(gsCommandsArray[4]) : "");

		} else if (gsCommandsArray[2].equalsIgnoreCase("confirm")) {

			showConfirm(gsCommandsArray.length > 3 ? Utils.decodeUTF8(gsCommandsArray[3]) : "",
					gsCommandsArray.length > 4 ? Utils.decodeUTF8(gsCommandsArray[4]) : "");

		} else if (gsCommandsArray[2].equalsIgnoreCase("getLocation")) {
			Log.i(TAG, "getLocation");

		} else if (gsCommandsArray[2].equalsIgnoreCase("prompt")) {
			Log.i(TAG, "prompt");
			showPrompt(gsCommandsArray.length > 3 ? Utils.decodeUTF8(gsCommandsArray[3]) : "",
					gsCommandsArray.length > 4 ? Utils.decodeUTF8(gsCommandsArray[4]) : "");

		} else if (gsCommandsArray[2].equalsIgnoreCase("showHUD")) {
			Log.i(TAG, "showHUD");
			if (gsCommandsArray.length > 3) {

				mShowHUD.setMainText(Utils.decodeUTF8(gsCommandsArray[3]));

				mShowHUD.setSubText(gsCommandsArray.length > 4 ? Utils
						.decodeUTF8(gsCommandsArray[4]) : "");
				mShowHUD.Show();
			} else {
				mShowHUD = new ShowHUD(getActivity());
				mShowHUD.setMainText(gsCommandsArray.length > 3 ? Utils
						.decodeUTF8(gsCommandsArray[3]) : "");
				mShowHUD.setSubText(gsCommandsArray.length > 4 ? Utils
						.decodeUTF8(gsCommandsArray[4]) : "");
				mShowHUD.Show();
			}

		} else if (gsCommandsArray[2].equalsIgnoreCase("hideHUD")) {
			Log.i(TAG, "hideHUD");
			hideHUD();

		} else if (gsCommandsArray[2].equalsIgnoreCase("showATMHud")) {
			Log.i(TAG, "showATMHud");
			if (gsCommandsArray.length > 3) {
				showATMHud(Utils.decodeUTF8(gsCommandsArray[3]));
			} else {
				showATMHud(Utils.decodeUTF8(""));
			}

		} else if (gsCommandsArray[2].equalsIgnoreCase("hideATMHud")) {
			Log.i(TAG, "hideATMHud");
			hideATMHud();

		} else if (gsCommandsArray[2].equalsIgnoreCase("showToolbar")) {
			Log.i(TAG, "showToolbar");

		} else if (gsCommandsArray[2].equalsIgnoreCase("hideToolbar")) {
			Log.i(TAG, "hideToolbar");

		} else if (gsCommandsArray[2].equalsIgnoreCase("uploadFileControlData")) {

			if (gsCommandsArray.length > 4) {
				uploadFileControlData(Utils.decodeUTF8(gsCommandsArray[4]),
						Utils.decodeUTF8(gsCommandsArray[3]));
			} else if (gsCommandsArray.length > 3) {
				uploadFileControlData("", Utils.decodeUTF8(gsCommandsArray[3]));
			}

		} else if (gsCommandsArray[2].equalsIgnoreCase("uploadFileControl")) {

			uploadFileControl(Utils.decodeUTF8(gsCommandsArray[3]),
					Utils.decodeUTF8(gsCommandsArray[4]));

		} else if (gsCommandsArray[2].equalsIgnoreCase("addTab")) {
			Log.i(TAG, "addTab");

			Utils.showProgress = true;

			openNewPage(Utils.decodeUTF8(gsCommandsArray[3]));

		} else if (gsCommandsArray[2].equalsIgnoreCase("closeTab")) {
			Log.i(TAG, "closeTab");

		} else if (gsCommandsArray[2].equalsIgnoreCase("showCarousel")) {
			Log.i(TAG, "showCarousel");

		} else if (gsCommandsArray[2].equalsIgnoreCase("hideCarousel")) {
			Log.i(TAG, "hideCarousel");

		} else if (gsCommandsArray[2].equalsIgnoreCase("hideTabBar")) {
			Log.i(TAG, "hideTabBar");

		} else if (gsCommandsArray[2].equalsIgnoreCase("showTabBar")) {
			Log.i(TAG, "showTabBar");

		} else if (gsCommandsArray[2].equalsIgnoreCase("saveOfflineForm")) {
			Log.i(TAG, "saveOfflineForm");
			saveOfflineForm(gsCommandsArray);

		} else if (gsCommandsArray[2].equalsIgnoreCase("saveOfflineData")) {
			Log.i(TAG, "saveOfflineData");

		} else if (gsCommandsArray[2].equalsIgnoreCase("showOfflineForms")) {
			Log.i(TAG, "showOfflineForms");
			startActivity(new Intent(getActivity(), OfflineFormsActivity.class));
		} else if (gsCommandsArray[2].equalsIgnoreCase("getOfflineForms")) {
		} else if (gsCommandsArray[2].equalsIgnoreCase("updateTitleLabel")) {
		} else if (gsCommandsArray[2].equalsIgnoreCase("rotatePortrait")) {
			Log.i(TAG, "rotatePortrait");
			setRotationSetting("rotatePortrait");
		} else if (gsCommandsArray[2].equalsIgnoreCase("rotateLandscape")) {
			Log.i(TAG, "rotateLandscape");
			setRotationSetting("rotateLandscape");
		} else if (gsCommandsArray[2].equalsIgnoreCase("rotateAll")) {
			Log.i(TAG, "rotateAll");
			setRotationSetting("rotateAll");
		} else if (gsCommandsArray[2].equalsIgnoreCase("rotateDefault")) {
			Log.i(TAG, "rotateDefault");
			setRotationSetting("rotateDefault");
		} else if (gsCommandsArray[2].equalsIgnoreCase("voiceToText")
				|| gsCommandsArray[2].equalsIgnoreCase("voiceToTextBox")) {
			Log.i(TAG, gsCommandsArray[2]);
			// The assistant does not hand the page's callback id back; it is kept until the result.
			String lastSegment = gsCommandsArray[gsCommandsArray.length - 1];
			miOSCallbackId = Utils.checkForiOSCallbackId(lastSegment) ? lastSegment.substring(lastSegment.indexOf("=") + 1) : "";
			Intent intent = new Intent(getActivity(), VirtualAssistantActivity.class);
			intent.putExtra("vttcommand", gsCommandsArray[2]);
			intent.putExtra("vttvoicetospeak", gsCommandsArray.length > 3 ? Utils.decodeUTF8(gsCommandsArray[3]) : "");
			intent.putExtra("commands", gsCommandsArray.length > 4 ? Utils.decodeUTF8(gsCommandsArray[4]) : "");
			startActivityForResult(intent, miOSCallbackId.equals("") ? CydafenConstants.REQ_CODE_SPEECH_INPUT_VTT
					: CydafenConstants.REQ_CODE_SPEECH_INPUT_IOS_VTT_CALLBACK);
		}

	}

	private JSONArray SetDataBaseName(String mDbName) {
		String dbName = mDbName;
		Utils.setDatabaseName(dbName);
		return new JSONArray();
	}

	private boolean checkCameraPermission() {
		int result = ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CAMERA);
		if (result == PackageManager.PERMISSION_GRANTED) {

			return true;

		} else {

			return false;

		}
	}

	private void requestCameraPermission() {

		if (checkCameraPermission()) {
			final File file = new File(
					Environment.getExternalStorageDirectory(), TMP_FILE);
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));

			mAttachFile = fileName.getText().toString();
			startActivityForResult(intent, CAMERA_ACTIVITY);

			dialog.dismiss();

		} else {
			requestPermissions(new String[] { Manifest.permission.CAMERA },
					PERMISSION_CAMERA_CODE);
		}
	}

	private boolean checkStoragePermission() {
		int result = ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {

			return true;

		} else {

			return false;

		}
	}

	private void requestStoragePermission() {
		if (checkStoragePermission()) {

			new DownloadWebPageTask().execute();

		} else {
			requestPermissions(
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					PERMISSION_STORAGE_CODE);
		}
	}

	@SuppressWarnings("deprecation")
	private void setRotationSetting(String mSetting) {

		if (mSetting.equals("rotateAll")) {

			Utils.setRotation(mContext, 3);
		} else if (mSetting.equals("rotateLandscape")) {
			Utils.setRotation(mContext, 2);
		} else if (mSetting.equals("rotatePortrait")) {
			Utils.setRotation(mContext, 1);
		} else if (mSetting.equals("rotateDefault")) {
			Utils.setRotation(mContext, 0);
		}

		setRotationForView();

	}

	private void setRotationForView() {

		switch (Utils.getRotaionSettings(mContext)) {
		default:
			if (Utils.isPhone(mContext)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			break;

		case 3: // rotateAll
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;

		case 2: // rotateLandscape
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case 1: // rotatePortrait
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		}
	}

	private void uploadFileControl(String fileURL, String fileField) {

		mUploadFileURL = fileURL;
		mUploadFileField = fileField;
		addAttachment("", "");

	}

	private void uploadFileControlData(String fieldValue, String fieldName) {
		mUploadFileData.add(new BasicNameValuePair(fieldName, fieldValue));
	}

	private void hideATMHud() {
		mAtmHud.hideToast();

	}

	private void showATMHud(String msg) {
		mAtmHud.showToast(msg);

	}

	private void hideHUD() {
		mShowHUD.dismiss();
	}

	private void showPrompt(final String title, final String message) {

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View promptView = layoutInflater.inflate(R.layout.prompt, null);

		final EditText input = (EditText) promptView
				.findViewById(R.id.edit_prompt);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setView(promptView);

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						int buttonValue = 0;
						if (id == DialogInterface.BUTTON_POSITIVE) {
							buttonValue = 0;
						} else if (id == DialogInterface.BUTTON_NEGATIVE) {
							buttonValue = 1;
						}

						if (!message
								.contains("Please enter a caption for this attachment")) {
							String callback = "iOSMessageBoxCallback("
									+ buttonValue + ",'"
									+ escapeJsString(input.getText().toString()) + "')";
							Utils.callJavaScriptFunction(getActivity(),
									childWebView, callback);
						}

						dialog.dismiss();
					}
				});

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						int buttonValue = 0;
						if (id == DialogInterface.BUTTON_POSITIVE) {
							buttonValue = 0;
						} else if (id == DialogInterface.BUTTON_NEGATIVE) {
							buttonValue = 1;
						}

						if (!message
								.contains("Please enter a caption for this attachment")) {
							String callback = "iOSMessageBoxCallback("
									+ buttonValue + ",'"
									+ escapeJsString(input.getText().toString()) + "')";
							Utils.callJavaScriptFunction(getActivity(),
									childWebView, callback);
						} else {
							addAttachment(input.getText().toString(), "");
						}
						dialog.dismiss();
					}
				});

		AlertDialog alertD = alertDialogBuilder.create();

		alertD.show();

	}

	private void showConfirm(final String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton("Yes", new DialogInterfaceButtonClickLisner(
				"title", "(null)"));
		builder.setNegativeButton("No",
				new DialogInterfaceButtonClickLisner("title", "(null)"));
		builder.show();
	}

	private void showAlert(final String title, final String message) {

		new Handler().post(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);

				alertDialog.setPositiveButton("OK",
						new DialogInterfaceButtonClickLisner("alert", "(null)"));

				if (title.equals("Download Form")) {
					alertDialog.setNegativeButton("Go to Form",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EnterpriseFragment fragment = new EnterpriseFragment();
									Bundle bundle = new Bundle();
									bundle.putString(
											"mUrl",
											CydafenAppController
													.getPreferenceInstance()
													.readFromPreference(
															"SAVEDOFFLINELOCATION",
															""));
									bundle.putString(
											"FORM_NAME",
											CydafenAppController
													.getPreferenceInstance()
													.readFromPreference(
															"OFFLINEFORMNAME",
															""));
									fragment.setArguments(bundle);

								}
							});

				}

				alertDialog.show();
			}
		});
	}

	private void runSqlCommand(final String[] gsCommandsArray) {

		try {

			new Handler().post(new Runnable() {
				public void run() {
					{
						String result = null;
						try {
							String sqlCode = Utils.decodeUTF8(gsCommandsArray[3])
									.trim();

							if (!sqlCode.contains(";"))
								sqlCode += ";";

							result = runSQL(EnterpriseFragment.getNewObject(), sqlCode).toString();
						} catch (JSONException e1) {

							e1.printStackTrace();
						}

						if (Utils.checkForiOSCallbackId(gsCommandsArray[gsCommandsArray.length - 1])) {
							String callbackId = gsCommandsArray[gsCommandsArray.length - 1];
							callbackId = callbackId.substring(callbackId
									.indexOf("=") + 1);
							Utils.callJavaScriptFunction(getActivity(), childWebView,
									"iOSCallbacks.run('" + callbackId + "',"
											+ result + ")");
						} else {
							Utils.callJavaScriptFunction(getActivity(), childWebView,
									"iOSCallback(" + result + ")");
						}

					}
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private JSONArray runSQL(EnterpriseFragment fragment, String sqlcommand)
			throws JSONException {
		String dbName = Utils.getDatabaseName();
		JSONArray jsonArray = new JSONArray();

		if (sqlcommand.toLowerCase().trim().startsWith("select")) {
			return selectData(dbName, sqlcommand);
		} else {
			return executeSQLCommand(dbName, sqlcommand);
		}

	}

	private JSONArray executeSQLCommand(String databaseName, String strSQL) {
		DataBaseUtils db = new DataBaseUtils(mContext);
		try {
			db.open(databaseName);
			db.execSQL(strSQL);
		} catch (SQLException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} catch (PackageManager.NameNotFoundException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} finally {
			db.close();
		}

		return new JSONArray();

	}

	private JSONArray selectData(String databaseName, String strSQL)
			throws JSONException {

		DataBaseUtils db = new DataBaseUtils(mContext);

		Cursor c = null;
		JSONArray jsonArray = new JSONArray();
		try {

			db.open(databaseName);
			c = db.rawQuery("", strSQL, null);

			for (int i = 0; i < c.getCount(); i++) {
				c.moveToNext();

				String[] columnNames = c.getColumnNames();

				JSONObject jsonObject = new JSONObject();
				for (int j = 0; j < columnNames.length; j++) {
					jsonObject
							.put(columnNames[j], c.getString(c.getColumnIndex(columnNames[j])));
				}
				jsonArray.put(jsonObject);

			}
		} catch (SQLException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} catch (PackageManager.NameNotFoundException e) {
			return new JSONArray().put("FAILURE:" + e.getLocalizedMessage());
		} catch (Exception ex) {
			// Other errors return the rows read so far
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();

		}
		return jsonArray;
	}

	private void showBarCodeScanner() {
		HomeBaseActivity.activityResultCalled = true;


		IntentIntegrator.forSupportFragment(this)
				.setOrientationLocked(false)
				.initiateScan();

	}

	private void updateURL(String url) {
		if (url != null && !url.equalsIgnoreCase("NoURL")) {
			pageWebView.loadUrl(url);
		}
	}

	private void openExternal(String url) {
		if (url != null && !url.equalsIgnoreCase("")) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browser.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(browser);
		}

	}

	protected void addAttachment(String setFileName, final String iOSCallbackId) {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View promptView = layoutInflater.inflate(R.layout.layout_file_upload,
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		fileName = (EditText) promptView.findViewById(R.id.mFileName);

		FloatingActionButton clickPhoto = (FloatingActionButton) promptView
				.findViewById(R.id.fab_click_photo);
		FloatingActionButton addToGallery = (FloatingActionButton) promptView
				.findViewById(R.id.fab_add_gallery);
		Button cancelBtn = (Button) promptView.findViewById(R.id.dialog_btn_cancel);

		RadioGroup rgImageScale = (RadioGroup) promptView
				.findViewById(R.id.rg_image_scaling);

		radioButtonID = rgImageScale.getCheckedRadioButtonId();
		radioB = rgImageScale.findViewById(radioButtonID);
		position = rgImageScale.indexOfChild(radioB);

		Log.i(TAG, "Default Radio Selected : " + position);

		rgImageScale
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						radioButtonID = group.getCheckedRadioButtonId();
						radioB = group.findViewById(radioButtonID);
						position = group.indexOfChild(radioB);
						Log.i(TAG, "Selection Radio Option : " + position);
					}
				});

		fileName.setText(setFileName);

		builder.setView(promptView);

		dialog = builder.create();

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// ADD CAMERA CLICK
		clickPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeBaseActivity.activityResultCalled = true;

				if (Build.VERSION.SDK_INT >= 23) {
					// Runtime permissions are needed from API 23
					if (!checkCameraPermission()) {
						miOSCallbackId = iOSCallbackId;
						requestCameraPermission();
					} else {
						final File file = new File(
								Environment.getExternalStorageDirectory(),
								TMP_FILE);
						Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));

						miOSCallbackId = iOSCallbackId;
						mAttachFile = fileName.getText().toString();
						startActivityForResult(intent, CAMERA_ACTIVITY);

						dialog.dismiss();
					}
				} else {
					final File file = new File(
							Environment.getExternalStorageDirectory(), TMP_FILE);
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));

					miOSCallbackId = iOSCallbackId;
					mAttachFile = fileName.getText().toString();
					startActivityForResult(intent, CAMERA_ACTIVITY);

					dialog.dismiss();

				}

			}
		});

		// ADD GALLERY CLICK
		addToGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HomeBaseActivity.activityResultCalled = true;

				mAttachFile = fileName.getText().toString();
				Intent pick = new Intent(Intent.ACTION_PICK);
				miOSCallbackId = iOSCallbackId;
				pick.setType("image/*");
				startActivityForResult(pick, PICKER_ACTIVITY);

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	private void closeTab() {

		if (Utils.countPage > 0) {

			mCallObject.remove();
			Utils.showProgress = false;
			Utils.countPage = 0;
			getActivity().finish();
		} else
			Utils.showProgress = false;
	}

	class DialogInterfaceButtonClickLisner implements
			DialogInterface.OnClickListener {
		String mValue, type;

		public DialogInterfaceButtonClickLisner(String type, String mValue) {
			this.type = type;
			this.mValue = mValue;

		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int buttonValue = 0;
			if (which == DialogInterface.BUTTON_POSITIVE) {
				buttonValue = 0;
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				buttonValue = 1;
			}

			String callback = "iOSMessageBoxCallback(" + buttonValue + ",'"
					+ mValue + "')";
			Utils.callJavaScriptFunction(getActivity(), childWebView, callback);

			dialog.dismiss();
		}

	}

	public void handlePushData(boolean bundle) {
		iShowDialog = true;
		
		if (bundle) {
			if (EnterpriseFragment.bundleData.length() > 10) {
				try {
					JSONArray data_Array = new JSONArray(
							EnterpriseFragment.bundleData);
					for (int i = 0; i < data_Array.length(); i++) {
						JSONObject object = (JSONObject) data_Array.get(i);
						JSONObject object1 = object.getJSONObject("data");
						processAllCommandsInBundle(object1);
						loadPushDataUrl(object1);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			String pushData = CydafenAppController.getPreferenceInstance()
					.readFromPreference("PUSH_DATA", "");
			if (!pushData.equalsIgnoreCase("")) {

				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(pushData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadPushDataUrl(jsonData);
			}
		}
	}

	public void loadPushDataUrl(JSONObject jsonData) {
		try {

			{
				if (jsonData.has("U")) {
					pageWebView
							.loadUrl(jsonData.has("U") ? jsonData
									.getString("U")
									: mUrl);
				} else if (jsonData.has("C")) {
					String command = null;
					if (jsonData.has("C")) {
						command = jsonData.getString("C");
					}
					if (command != null) {
						Utils.callJavaScriptFunction(getActivity(), childWebView,
								command);

					}
				}

				CydafenAppController.getPreferenceInstance()
						.saveToPreference("PUSH_DATA", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void processAllCommandsInBundle(JSONObject data) {
		JSONObject mJsonBody = new JSONObject();

		String url = null;
		try {
			url = "https://tools.vendor.example/mobile/onthego.cfc?method=ackNotifications&token="
					+ CydafenAppController.getPreferenceInstance()
							.readFromPreference("PUSHTOKEN", "")
					+ "&id=" + (data.has("I") ? data.getString("I") : "1");
			mJsonBody.put("body", "");
			// Stored in the inbox under the next id, as a message pushed while the app runs
			Utils.saveNotificationData((Integer.parseInt(Utils.getLastNotificationId()) + 1) + "", data.getString("M"), Utils.getCTime("dd-MMM-yyyy"), Utils.getCTime("hh:mm a"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (Utils.isInternetConnected(getActivity())) { // Connected to internet.
			new SendPustTokenToServer().execute(url, mJsonBody.toString());
		}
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
	            HttpURLConnection connection = null;
	            InputStream in = null;
	            OutputStream out = null;
	            try {
	                connection = (HttpURLConnection) new URL(url).openConnection();
	                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                    File file = context.getDatabasePath(form.replaceAll("[/:]", "_") + ".htm");
	                    file.getParentFile().mkdirs();
	                    in = connection.getInputStream();
	                    out = new FileOutputStream(file);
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
	                Utils.closeQuietly(out);
	                Utils.closeQuietly(in);
	                if (connection != null)
	                    connection.disconnect();
	                dataBaseUtils.close();
	            }
	            Utils.callJavaScriptFunction(activity, homeWebView, callbackId.equals("")
	                    ? "iOSCallback('" + saved + "')" : "iOSCallbacks.run('" + callbackId + "','" + saved + "')");
	        }
	    }).start();
	}
}
