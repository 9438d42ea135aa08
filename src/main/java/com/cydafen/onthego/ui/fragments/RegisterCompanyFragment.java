/*
 * Shows the stored email and a spinner of companies, and on submit stores the chosen company's
 * settings and replaces itself with a web fragment. A background task loads the list into list and
 * listCompany, whose positions match the spinner. onItemSelected copies the chosen entry into the
 * app-wide preferences that goToWebView and later screens read. On Android M and later, submitting
 * needs fine location permission, so requestPermission, onRequestPermissionsResult and
 * onActivityResult all lead back to submitCompany once it is granted. Refreshing posts to a
 * server, caches the reply under "CompanyList", rebuilds the company, priority and category
 * tables, and applies each company's forced passcode rules by launching a passcode activity.
 */
package com.cydafen.onthego.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.CompanyDetailsDto;
import com.cydafen.onthego.network.ConnectNetworkAsyncTask;
import com.cydafen.onthego.network.ConnectToServer;
import com.cydafen.onthego.network.JsonRequest;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.SetPassCodeConditionActivity;
import com.cydafen.onthego.ui.activities.SetPassCodeNormalActivity;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the submit button and the refresh link, and as the
 * spinner's selection listener, so onClick and onItemSelected get the events from the views wired
 * in initView.
 */
public class RegisterCompanyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Passed to Utils.setCurrentView in onResume and used as the log tag for the selected
     * company's fields.
     */
    private static String TAG = "RegisterCompanyFragment";
    private static final int REQUEST_ACCESS_FINE_LOCATION_PERMISSION = 225;
    /**
     * Request code for the runtime location prompt; onRequestPermissionsResult reacts only to this
     * value.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Request code for the app settings screen that opens when the permission was refused before;
     * onActivityResult retries submission when that screen returns with the permission granted.
     */
    private static final int REQUEST_PERMISSION_SETTING = 102;
    private Spinner spinnerRegisterCompany;
    /**
     * Company names only, copied from list in the same order and used as the spinner adapter's
     * data.
     */
    private ArrayList<String> listCompany;
    /**
     * Full company entries from JsonRequest.getCompanyList; index i matches spinner position i,
     * which onItemSelected relies on when it reads list.get(position).
     */
    private List<CompanyDetailsDto> list;
    /**
     * Non-cancelable progress dialog shown while LoadingCompanyAsyncTask runs.
     */
    private ProgressDialog mProgress;
    private AppCompatTextView eMail, emailHints, regHints;
    private AppCompatButton btnSubmit;
    /**
     * Scratch values for the entry being built inside getCompanyList; they are reset at its start
     * and overwritten for each company.
     */
    private String mCompanyName, mAcesscode, mINTERNETMODE, mINTERNETURL, mOFFLINEMODE, mINTERNETONLY, mATTACHMENTS, mFASTFORWARD, mCATEGORYLOCK, mFastForwardText;
    private List<CompanyDetailsDto> companyDetailsList = new ArrayList<CompanyDetailsDto>();
    /**
     * Rebuilt by getCompanyList on each call: a placeholder entry first, then one entry per
     * company in the cached reply.
     */
    private List<CompanyDetailsDto> mCompanyDetailsList = new ArrayList<CompanyDetailsDto>();
    /**
     * Set once in getCompanyList when a company carries a FORCEPASSCODE key while the stored
     * FORCEPASSCODE is not 1; nothing in this class resets it.
     */
    boolean IsForcePasscodeSet = false;
    private TextView tvUpdateCompanySelection;
    private CydafenSharedPreferences cydafenPreferences;
    /**
     * Localized label texts parsed in onCreate; each lookup checks has() first and falls back to a
     * string resource.
     */
    private JSONObject response;
    private boolean sentToSettings = false;
    /**
     * Private preferences that remember whether location permission was asked for before;
     * requestPermission uses this to choose between the rationale, settings and plain request
     * paths.
     */
    private SharedPreferences permissionStatus;
    /**
     * Read from the CompanySelector argument in setCompanyInSpinner; when true and only one
     * company exists, submission starts without a tap.
     */
    private boolean companySelector = false;

    /**
     * Lets the caller supply the preferences object used for the EMAIL read, the passcode checks
     * and the list loading.
     */
    public RegisterCompanyFragment(CydafenSharedPreferences cydafenPreferences) {
        this.cydafenPreferences = cydafenPreferences;
    }


    /**
     * Needed so the framework can recreate the fragment; cydafenPreferences stays null here until
     * initView fills it.
     */
    public RegisterCompanyFragment() {
    }


    /**
     * Runs before onCreateView, so response and permissionStatus are ready for initView's label
     * and loading steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here so requestPermission can later read the asked-before flag.
        permissionStatus = getActivity().getSharedPreferences("permissionStatusCompany", Context.MODE_PRIVATE);
        try {
            // If parsing fails, the exception is only printed and response is not assigned.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout, prepares the progress dialog and wires the views, then checks the
     * stored passcode policy, which may launch a passcode screen on top of this one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register_company, container, false);

        // Created before initView because initView starts LoadingCompanyAsyncTask, whose
        // onPreExecute runs at once on this thread and shows this dialog.
        mProgress = new ProgressDialog(getActivity());
        mProgress.setCancelable(false);

        initView(view);

        // This runs after initView, so cydafenPreferences is already set.
        setPassCode();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records this fragment as the current view each time it comes back to the foreground.
        Utils.setCurrentView(TAG);
    }

    /**
     * Looks up the views, attaches listeners, fills in the email and starts loading companies;
     * order matters because the task's onPreExecute uses mProgress and the label step uses
     * response.
     */
    private void initView(View view) {
        spinnerRegisterCompany = (Spinner) view.findViewById(R.id.spinner_register_company);
        eMail = (AppCompatTextView) view.findViewById(R.id.email);
        emailHints = (AppCompatTextView) view.findViewById(R.id.email_hints);
        btnSubmit = (AppCompatButton) view.findViewById(R.id.btn_submit);
        regHints = (AppCompatTextView) view.findViewById(R.id.registration_hints);
        tvUpdateCompanySelection = (TextView) view.findViewById(R.id.tv_update_company_selection);

        // ORs the underline flag into the existing paint flags, so the refresh text is underlined
        // without dropping any other flags.
        tvUpdateCompanySelection.setPaintFlags(tvUpdateCompanySelection.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnSubmit.setOnClickListener(this);
        tvUpdateCompanySelection.setOnClickListener(this);
        // The no-argument constructor leaves cydafenPreferences null, so the app-wide instance is
        // used instead. This must happen before the EMAIL read, the loading task and setPassCode.
        if (cydafenPreferences == null) {
            cydafenPreferences = CydafenAppController.getPreferenceInstance();

        }
        // Shows the stored email, or the literal text "false" when none is stored.
        eMail.setText(cydafenPreferences.readFromPreference("EMAIL", "false"));
        // The task's onPostExecute runs later on the main thread, so the selection listener set on
        // the next line is already in place when the adapter is attached.
        new LoadingCompanyAsyncTask().execute();
        spinnerRegisterCompany.setOnItemSelectedListener(this);
        setLanguageForLabels();

    }

    /**
     * Copies the chosen company's fields into the app-wide preferences so later screens read them;
     * the placeholder instead resets the selection index, internet mode and fast-forward flag. The
     * check compares item text, so any entry named exactly "Select Company" counts as the
     * placeholder.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        if (!spinnerRegisterCompany.getSelectedItem().equals("Select Company")) {
            // The position is saved so setCompanyInSpinner can restore the same entry after the
            // list reloads.
            CydafenAppController.getPreferenceInstance().saveToPreferenceInt("COMPANY_SELECTED", position);

            Log.i(TAG, list.get(position).getmAccessCode());
            Log.i(TAG, list.get(position).getmInternetMode());
            Log.i(TAG, list.get(position).getmInternetUrl());
            Log.i(TAG, list.get(position).getmHideMenusItems() + "");

            // A company without hidden menu items stores an empty string, so the previous
            // company's list does not linger.
            if (list.get(position).getmHideMenusItems() != null) {
                CydafenAppController.getPreferenceInstance().saveToPreference("HIDEMENUITEMS", list.get(position).getmHideMenusItems());
            } else {
                CydafenAppController.getPreferenceInstance().saveToPreference("HIDEMENUITEMS", "");
            }
            CydafenAppController.getPreferenceInstance().saveToPreference("COMPANY_NAME", list.get(position).getmCompanyName());
            CydafenAppController.getPreferenceInstance().saveToPreference("ACESS_CODE", list.get(position).getmAccessCode());
            CydafenAppController.getPreferenceInstance().saveToPreference("BUSINESS_ID", list.get(position).getmBusinessId());
            CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWORD", list.get(position).getmFastForward());
            CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWARD_TEXT", list.get(position).getmFastForwardText());

            // When Utils.isCompanyGE reports true and the company's URL is empty or "No Url" in
            // any case, a fixed URL is stored with internet mode "1". The "no url" default from
            // getCompanyList also matches, because the comparison ignores case. Otherwise the
            // company's own URL and mode are stored.
            if (Utils.isCompanyGE(getActivity()) && (list.get(position).getmInternetUrl().equalsIgnoreCase("No Url") || list.get(position).getmInternetUrl().equalsIgnoreCase(""))) {
                CydafenAppController.getPreferenceInstance().saveToPreference("INTERNET_URL", "https://tools.vendor.example/mobile/ima.cfm?redirect=https%3A%2F%2Fportal%2Ecustomer%2Eexample%2Fmobile%2Fremote%2Ecfm");
                CydafenAppController.getPreferenceInstance().saveToPreference("INTERNET_MODE", "1");
            } else {
                CydafenAppController.getPreferenceInstance().saveToPreference("INTERNET_URL", list.get(position).getmInternetUrl());
                CydafenAppController.getPreferenceInstance().saveToPreference("INTERNET_MODE", list.get(position).getmInternetMode());
            }
        } else {
            // Placeholder chosen: position 0 is saved, and the modes are reset to "0" and "-1";
            // "-1" is the same value getCompanyList writes to FASTFORWORD when it is not
            // refreshing.
            CydafenAppController.getPreferenceInstance().saveToPreferenceInt("COMPANY_SELECTED", 0);
            CydafenAppController.getPreferenceInstance().saveToPreference("INTERNET_MODE", "0");
            CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWORD", "-1");

        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Below Android M, location is granted at install, so submit goes straight to submitCompany;
     * from M on, it first checks the runtime permission and may go through requestPermission. The
     * refresh link posts the stored email to the credentials endpoint.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!checkPermission()) {
                        requestPermission();
                    } else {
                        submitCompany();
                    }
                } else {
                    submitCompany();
                }

                break;
            case R.id.tv_update_company_selection:
                // The email is URI-encoded, so characters such as + or @ survive inside the query
                // string; an empty stored email gives an empty parameter.
                getCompanyListApiCall("https://tools.vendor.example/mobile/onthego.cfc?method=updateCredentials&email=" + Uri.encode(cydafenPreferences.readFromPreference("EMAIL", "")));
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 is the placeholder, so it only shows the localized "select a company" message.
     * Any other position stores the current list size as COMPANY_COUNT_OLD, swaps in the web
     * fragment, and starts a reachability test on port 80 whose result is broadcast app-wide.
     * setCompanyInSpinner later compares COMPANY_COUNT_OLD with the count after a refresh.
     */
    private void submitCompany() {
        if (spinnerRegisterCompany.getSelectedItemPosition() != 0) {
            CydafenAppController.getPreferenceInstance().saveToPreferenceInt("COMPANY_COUNT_OLD", list.size());
            // Navigation is committed before the reachability test starts, so its outcome arrives
            // only as a broadcast to whatever receivers are registered then.
            goToWebView();

            // The application instance is used instead of getActivity, so the callbacks can still
            // broadcast after goToWebView has replaced this fragment.
            ConnectNetworkAsyncTask connectNetworkAsyncTask = new ConnectNetworkAsyncTask(AccessCode.getReachability(CydafenAppController.getInstance()), 80, new ConnectNetworkAsyncTask.CallBack() {
                @Override
                public void onReachabilityTestPassed() {
                    CydafenAppController.getInstance().sendBroadcast(new Intent("ReachabilityTestPass"));
                }

                @Override
                public void onReachabilityTestFailed() {
                    CydafenAppController.getInstance().sendBroadcast(new Intent("ReachabilityTestFail"));
                }
            });
            connectNetworkAsyncTask.execute();
        } else {
            String select_a_company = null;

            try {
                // If the lookup throws, the message stays null and showToast receives null.
                select_a_company = response.has("SELECT_A_COMPANY") ? response.getString("SELECT_A_COMPANY") : getResources().getString(R.string.SELECT_A_COMPANY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utils.showToast(CydafenAppController.getInstance(), select_a_company);
        }
    }

    /**
     * True only when ACCESS_FINE_LOCATION is currently granted; callers reach it only on Android M
     * and later.
     */
    private boolean checkPermission() {
        int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes one of three paths. It shows a rationale dialog when the system says to explain. It
     * shows a dialog leading to app settings when the asked-before flag is set but no rationale is
     * due. Otherwise it requests directly. The flag is written after every call, so the first call
     * always takes the direct or rationale path, and later refusals without a rationale go to
     * settings.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Allow Permission");
            builder.setMessage("The permission requested is required in order to use Acme Field Companion.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Calls the fragment's requestPermissions, so the result comes back to this
                    // fragment's onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();


        } else if (permissionStatus.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Allow Permission");
            builder.setMessage(Html.fromHtml("The <b>Location</b> permission requested is required in order to use Acme Field Companion. Access App Info and Permissions to update if needed."));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // sentToSettings is set before leaving; the return from the settings screen is
                    // handled in onActivityResult under REQUEST_PERMISSION_SETTING.
                    sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds a package: URI for this app, so the settings screen opens on this
                    // app's own details page.
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }

        SharedPreferences.Editor editor = permissionStatus.edit();
        editor.putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // commit writes synchronously, so the flag is stored before any dialog button can be
        // pressed.
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (locationAccepted) {
                        submitCompany();
                    } else {

                        // Checked after the refusal: false here means the user chose not to be
                        // asked again, so only the toast remains.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Allow Permission");
                            builder.setMessage("The permission requested is required in order to use Acme Field Companion.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();


                        } else {
                            Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                submitCompany();
            }
        }
    }


    /**
     * Posts a JSON body whose only field is an empty "body" string, showing the localized updating
     * text while it runs. Without a connection it shows the no-internet message and returns before
     * any request. The callback stores the reply and rebuilds the tables through httpResult,
     * applies the force-passcode rules, and then reloads the spinner.
     */
    private void getCompanyListApiCall(String url) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("body", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both texts are resolved up front; if the first lookup throws, the second one also stays
        // null.
        String no_internet = null, updating = null;
        try {
            no_internet = response.has("NO_INTERNET") ? response.getString("NO_INTERNET") : getResources().getString(R.string.NO_INTERNET);
            updating = response.has("UPDATING") ? response.getString("UPDATING") : getResources().getString(R.string.UPDATING);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!Utils.isInternetConnected(getActivity())) {
            Utils.showToast(getActivity(), no_internet);
            return;
        }
        ConnectToServer connectToServer = new ConnectToServer();

        connectToServer.extConnectToServer(getActivity(), new ConnectToServer.Callback() {

            @Override
            public void callFinished(String out) {
                try {
                    // Runs in its own try, so a failure while caching the list or rebuilding
                    // tables still lets the passcode rules and the spinner reload run.
                    httpResult(out);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Apply the force-passcode policy of the refreshed company list to the stored passcode
                try {
                    // The reply is parsed a second time here; DATA holds one object per company,
                    // visited in order.
                    JSONObject json = new JSONObject(out);
                    if (json.getString("SUCCESS") != null && json.getString("SUCCESS").equalsIgnoreCase("true")) {
                        if (json.getString("DATA") != null) {
                            JSONArray array = json.getJSONArray("DATA");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                // Only the first company with FORCEPASSCODE equal to 1 is applied,
                                // because the break after this block ends the loop. Companies
                                // before it go through the else branch below.
                                if (jsonObject.has("FORCEPASSCODE") && jsonObject.getInt("FORCEPASSCODE") == 1) {
                                    // When PASSCODEVALIDATION is present, a rule that differs from
                                    // the stored one triggers a new passcode prompt and is saved;
                                    // when the rule is unchanged, only a missing passcode is
                                    // handled.
                                    if (jsonObject.has("PASSCODEVALIDATION")) {
                                        if (!jsonObject.getString("PASSCODEVALIDATION").equals(cydafenPreferences.readFromPreference("PASSCODEVALIDATION", ""))) {
                                            if (cydafenPreferences.readFromPreference("PASSCODE", "").length() != 0) {
                                                // PASSCODEINPUT is cut at its first comma to get the
                                                // input type; a value such as "numeric,abc" yields
                                                // "numeric". With an existing passcode, the prompt
                                                // is opened with clear false and the new rule is
                                                // saved.
                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"), false);
                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"));
                                            } else {
                                                // With no current passcode, a saved OLDPASSCODE is
                                                // copied back into PASSCODE and the prompt uses
                                                // clear false; with no old passcode either, the
                                                // prompt uses clear true.
                                                if (cydafenPreferences.readFromPreference("OLDPASSCODE", "").length() != 0) {
                                                    cydafenPreferences.saveToPreference("PASSCODE", cydafenPreferences.readFromPreference("OLDPASSCODE", ""));
                                                    showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"), false);
                                                    Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"));

                                                } else {
                                                    showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"), true);
                                                    Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"));

                                                }
                                            }
                                        } else {
                                            // Rule unchanged: nothing happens while a passcode
                                            // exists. Otherwise OLDPASSCODE is moved back and
                                            // cleared, or, if there is none, a fresh prompt with
                                            // clear true is shown.
                                            if (cydafenPreferences.readFromPreference("PASSCODE", "").length() == 0) {
                                                if (cydafenPreferences.readFromPreference("OLDPASSCODE", "").length() != 0) {
                                                    cydafenPreferences.saveToPreference("PASSCODE", cydafenPreferences.readFromPreference("OLDPASSCODE", ""));
                                                    cydafenPreferences.saveToPreference("OLDPASSCODE", "");
                                                } else {
                                                    showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"), true);
                                                    Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"));

                                                }
                                            }
                                        }
                                    } else {
                                        // No PASSCODEVALIDATION: the stored PASSCODELENGTH,
                                        // defaulting to "0", is compared with the server's length,
                                        // and a difference means the required length changed.
                                        if (jsonObject.has("PASSCODELENGTH")) {
                                            if (jsonObject.getInt("PASSCODELENGTH") != Integer.parseInt(cydafenPreferences.readFromPreference("PASSCODELENGTH", "0"))) {
                                                if (cydafenPreferences.readFromPreference("PASSCODE", "").length() != 0) {
                                                    // The rule passed to the prompt is built from the
                                                    // length: PASSCODELENGTH 6 gives ".{6,}", at least
                                                    // six characters of any kind, while the saved
                                                    // validation is left empty.
                                                    showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", jsonObject.getString("PASSCODEVALIDATIONTEXT"), false);
                                                    Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), "", jsonObject.getString("PASSCODEVALIDATIONTEXT"));

                                                } else if (cydafenPreferences.readFromPreference("OLDPASSCODE", "").length() != 0) {
                                                    cydafenPreferences.saveToPreference("PASSCODE", cydafenPreferences.readFromPreference("OLDPASSCODE", ""));
                                                    cydafenPreferences.saveToPreference("OLDPASSCODE", "");

                                                    String validationText, inputType, validation;


                                                    // Fallback message when the server sends none: for
                                                    // "Alphanumeric" and length 6 it reads "Please enter
                                                    // minimum 6 character passcode.", for "numeric" the
                                                    // word is digit, and any other type leaves it null.
                                                    if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                                        validationText = jsonObject.getString("PASSCODEVALIDATIONTEXT");
                                                    } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("Alphanumeric"))) {
                                                        validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " character passcode.";

                                                    } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("numeric"))) {
                                                        validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " digit passcode.";
                                                    } else {
                                                        validationText = null;
                                                    }

                                                    if (jsonObject.has("PASSCODEVALIDATION")) {
                                                        validation = jsonObject.getString("PASSCODEVALIDATION");
                                                    } else {
                                                        validation = "";
                                                    }

                                                    // When PASSCODEINPUT is absent, the type defaults to
                                                    // "([0-9])", a one-digit pattern that becomes the
                                                    // repeated unit of the rule below.
                                                    if (jsonObject.has("PASSCODEINPUT")) {
                                                        inputType = jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(","));
                                                    } else {
                                                        inputType = "([0-9])";
                                                    }
                                                    // Utils.checkForMatch receives the preferences,
                                                    // length, type and rule; only a false result prompts
                                                    // and saves the new values together with
                                                    // FORCEPASSCODE.
                                                    if (!Utils.checkForMatch(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation)) {

                                                        // The rule sent to the prompt depends on the type.
                                                        // An empty validation becomes ".{n,}" for
                                                        // Alphanumeric and numeric; for other types it
                                                        // becomes the type pattern repeated at least n
                                                        // times, so "([0-9])" with length 6 gives
                                                        // "([0-9]){6,}". A non-empty validation is sent as
                                                        // is, and the saved validation is always the raw
                                                        // value.
                                                        if (inputType.equalsIgnoreCase("Alphanumeric")) {
                                                            if (validation.equals("")) {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            } else {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            }
                                                        } else if (inputType.equalsIgnoreCase("numeric")) {
                                                            if (validation.equals("")) {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            } else {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            }
                                                        } else {
                                                            if (validation.equals("")) {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, inputType + "{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            } else {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    // No current or old passcode: the same rule
                                                    // derivation as above runs, but every prompt uses
                                                    // clear true.
                                                    String validationText, inputType, validation;


                                                    if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                                        validationText = jsonObject.getString("PASSCODEVALIDATIONTEXT");
                                                    } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("Alphanumeric"))) {
                                                        validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " character passcode.";

                                                    } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("numeric"))) {
                                                        validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " digit passcode.";
                                                    } else {
                                                        validationText = null;
                                                    }

                                                    if (jsonObject.has("PASSCODEVALIDATION")) {
                                                        validation = jsonObject.getString("PASSCODEVALIDATION");
                                                    } else {
                                                        validation = "";
                                                    }

                                                    if (jsonObject.has("PASSCODEINPUT")) {
                                                        inputType = jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(","));
                                                    } else {
                                                        inputType = "([0-9])";
                                                    }
                                                    if (!Utils.checkForMatch(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation)) {

                                                        if (inputType.equalsIgnoreCase("Alphanumeric")) {
                                                            if (validation.equals("")) {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, true);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            } else {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, true);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            }
                                                        } else if (inputType.equalsIgnoreCase("numeric")) {
                                                            if (validation.equals("")) {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, true);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            } else {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, true);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            }
                                                        } else {
                                                            if (validation.equals("")) {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, inputType + "{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, true);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            } else {
                                                                showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, true);
                                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                            }
                                                        }
                                                    }

                                                }

                                            } else {
                                                // Length unchanged: only a missing passcode is
                                                // handled here; an existing one is left alone.
                                                if (cydafenPreferences.readFromPreference("PASSCODE", "").length() == 0) {
                                                    if (cydafenPreferences.readFromPreference("OLDPASSCODE", "").length() != 0) {
                                                        cydafenPreferences.saveToPreference("PASSCODE", cydafenPreferences.readFromPreference("OLDPASSCODE", ""));
                                                        cydafenPreferences.saveToPreference("OLDPASSCODE", "");

                                                        if (!jsonObject.has("PASSCODEVALIDATION")) {
                                                            String validationText, inputType, validation;


                                                            if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                                                validationText = jsonObject.getString("PASSCODEVALIDATIONTEXT");
                                                            } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("Alphanumeric"))) {
                                                                validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " character passcode.";

                                                            } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("numeric"))) {
                                                                validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " digit passcode.";
                                                            } else {
                                                                validationText = null;
                                                            }

                                                            if (jsonObject.has("PASSCODEVALIDATION")) {
                                                                validation = jsonObject.getString("PASSCODEVALIDATION");
                                                            } else {
                                                                validation = "";
                                                            }

                                                            if (jsonObject.has("PASSCODEINPUT")) {
                                                                inputType = jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(","));
                                                            } else {
                                                                inputType = "([0-9])";
                                                            }
                                                            if (!Utils.checkForMatch(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation)) {

                                                                if (inputType.equalsIgnoreCase("Alphanumeric")) {
                                                                    if (validation.equals("")) {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    } else {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    }
                                                                } else if (inputType.equalsIgnoreCase("numeric")) {
                                                                    if (validation.equals("")) {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    } else {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    }
                                                                } else {
                                                                    if (validation.equals("")) {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, inputType + "{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    } else {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // With neither a current nor an old passcode,
                                                        // Utils.checkForAllMatch also receives the
                                                        // FORCEPASSCODE value, and a failed check prompts
                                                        // with clear true.
                                                        if (!jsonObject.has("PASSCODEVALIDATION")) {
                                                            String validationText, inputType, validation;


                                                            if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                                                validationText = jsonObject.getString("PASSCODEVALIDATIONTEXT");
                                                            } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("Alphanumeric"))) {
                                                                validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " character passcode.";

                                                            } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("numeric"))) {
                                                                validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " digit passcode.";
                                                            } else {
                                                                validationText = null;
                                                            }

                                                            if (jsonObject.has("PASSCODEVALIDATION")) {
                                                                validation = jsonObject.getString("PASSCODEVALIDATION");
                                                            } else {
                                                                validation = "";
                                                            }

                                                            if (jsonObject.has("PASSCODEINPUT")) {
                                                                inputType = jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(","));
                                                            } else {
                                                                inputType = "([0-9])";
                                                            }
                                                            if (!Utils.checkForAllMatch(cydafenPreferences, jsonObject.getInt("FORCEPASSCODE"), jsonObject.getInt("PASSCODELENGTH"), inputType, validation)) {

                                                                if (inputType.equalsIgnoreCase("Alphanumeric")) {
                                                                    if (validation.equals("")) {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, true);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    } else {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, true);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    }
                                                                } else if (inputType.equalsIgnoreCase("numeric")) {
                                                                    if (validation.equals("")) {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, true);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    } else {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, true);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    }
                                                                } else {
                                                                    if (validation.equals("")) {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, inputType + "{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, true);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    } else {
                                                                        showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, true);
                                                                        Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // No PASSCODELENGTH either: an existing passcode gets
                                            // the default passcode screen with clear false. A
                                            // missing one is restored from OLDPASSCODE, or, if
                                            // there is none, prompted for with clear true.
                                            if (cydafenPreferences.readFromPreference("PASSCODE", "").length() != 0) {
                                                showChangePassCode(false);
                                            } else {
                                                if (cydafenPreferences.readFromPreference("OLDPASSCODE", "").length() != 0) {
                                                    cydafenPreferences.saveToPreference("PASSCODE", cydafenPreferences.readFromPreference("OLDPASSCODE", ""));
                                                    cydafenPreferences.saveToPreference("OLDPASSCODE", "");
                                                    // A restored passcode longer than four characters
                                                    // triggers a prompt for exactly four digits, using
                                                    // the rule (\d{4}). The saved length becomes 4, with
                                                    // empty type, rule and text.
                                                    if (cydafenPreferences.readFromPreference("PASSCODE", "").length() > 4) {
                                                        showChangePassCode(4, "", "(\\d{4})", "Please enter 4 digit numbers", false);
                                                        Utils.saveForcePassCodeValues(cydafenPreferences, 4, "", "", "");

                                                    }
                                                } else {
                                                    showChangePassCode(true);
                                                }
                                            }
                                        }
                                    }
                                    // The forced value is stored after any prompt, and the break
                                    // that follows keeps later companies from overriding this
                                    // company's rules.
                                    cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");

                                    break;
                                } else {
                                    // For companies that do not force a passcode, a FORCEPASSCODE
                                    // other than 0 or 1, for example 2, wipes the stored
                                    // force-passcode values and the passcode. A value of 0 acts
                                    // only when no passcode is set.
                                    if (jsonObject.has("FORCEPASSCODE")) {
                                        if (jsonObject.getInt("FORCEPASSCODE") != 0) {
                                            Utils.flushDataOfForcePasscode(cydafenPreferences);
                                            cydafenPreferences.saveToPreference("PASSCODE", "");
                                        } else if (cydafenPreferences.readFromPreference("PASSCODE", "").length() == 0) {
                                            // With FORCEPASSCODE 0 and a saved OLDPASSCODE, the
                                            // old value is restored and checked against this
                                            // company's rule. If it no longer fits, a prompt opens
                                            // with clear false; if it fits, the rule and
                                            // FORCEPASSCODE are saved.
                                            if (cydafenPreferences.readFromPreference("OLDPASSCODE", "").length() != 0) {
                                                cydafenPreferences.saveToPreference("PASSCODE", cydafenPreferences.readFromPreference("OLDPASSCODE", ""));
                                                cydafenPreferences.saveToPreference("OLDPASSCODE", "");

                                                String validationText, inputType, validation;


                                                if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                                    validationText = jsonObject.getString("PASSCODEVALIDATIONTEXT");
                                                } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("Alphanumeric"))) {
                                                    validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " character passcode.";

                                                } else if ((jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")).equalsIgnoreCase("numeric"))) {
                                                    validationText = "Please enter minimum " + jsonObject.getInt("PASSCODELENGTH") + " digit passcode.";
                                                } else {
                                                    validationText = null;
                                                }

                                                if (jsonObject.has("PASSCODEVALIDATION")) {
                                                    validation = jsonObject.getString("PASSCODEVALIDATION");
                                                } else {
                                                    validation = "";
                                                }

                                                if (jsonObject.has("PASSCODEINPUT")) {
                                                    inputType = jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(","));
                                                } else {
                                                    inputType = "([0-9])";
                                                }
                                                if (!Utils.checkForMatch(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation)) {

                                                    if (inputType.equalsIgnoreCase("Alphanumeric")) {
                                                        if (validation.equals("")) {
                                                            showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                            Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                        } else {
                                                            showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                            Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                        }
                                                    } else if (inputType.equalsIgnoreCase("numeric")) {
                                                        if (validation.equals("")) {
                                                            showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, ".{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                            Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                        } else {
                                                            showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                            Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                        }
                                                    } else {
                                                        if (validation.equals("")) {
                                                            showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, inputType + "{" + jsonObject.getInt("PASSCODELENGTH") + "," + "}", validationText, false);
                                                            Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                        } else {
                                                            showChangePassCode(jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText, false);
                                                            Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                        }
                                                        // any other input type stops processing the remaining companies
                                                        break;
                                                    }
                                                } else {

                                                    cydafenPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");

                                                    Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), inputType, validation, validationText);
                                                }

                                            } else {
                                                // A passcode already exists, so the company's rule
                                                // is saved without a prompt; this line reads
                                                // PASSCODEVALIDATION and PASSCODEVALIDATIONTEXT
                                                // directly, so both keys must be present or the
                                                // JSONException ends the whole loop.
                                                Utils.saveForcePassCodeValues(cydafenPreferences, jsonObject.getInt("PASSCODELENGTH"), jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")), jsonObject.getString("PASSCODEVALIDATION"), jsonObject.getString("PASSCODEVALIDATIONTEXT"));
                                            }
                                        }
                                    } else {
                                        // No FORCEPASSCODE key at all: an existing passcode is
                                        // moved into OLDPASSCODE and PASSCODE is cleared, so a
                                        // later company that forces a passcode can restore it.
                                        if (cydafenPreferences.readFromPreference("PASSCODE", "").length() != 0) {
                                            cydafenPreferences.saveToPreference("OLDPASSCODE", cydafenPreferences.readFromPreference("PASSCODE", ""));
                                            cydafenPreferences.saveToPreference("PASSCODE", "");
                                        } else {
                                            // When nothing was moved aside, only the last company
                                            // clears both values, and force-passcode data is
                                            // flushed if the stored length is 0. With three such
                                            // companies and no passcode, the clearing happens only
                                            // at i == 2.
                                            if (i == array.length() - 1) {
                                                cydafenPreferences.saveToPreference("OLDPASSCODE", "");
                                                cydafenPreferences.saveToPreference("PASSCODE", "");
                                                if (Integer.parseInt(cydafenPreferences.readFromPreference("PASSCODELENGTH", "0")) == 0) {
                                                    Utils.flushDataOfForcePasscode(cydafenPreferences);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown after every reply, including failures reported by httpResult, and followed
                // by a fresh LoadingCompanyAsyncTask to refill the spinner.
                String list_updated = null;
                try {
                    list_updated = response.has("COMPANY_LIST_UPDATED") ? response.getString("COMPANY_LIST_UPDATED") : getResources().getString(R.string.COMPANY_LIST_UPDATED);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.showToast(getActivity(), list_updated);
                new LoadingCompanyAsyncTask().execute();

            }

            // On SUCCESS "true", caches the raw reply under "CompanyList" and rebuilds the local
            // tables through getCompanyList(true), which keeps the FASTFORWORD preference.
            // Otherwise it shows the server's "error" text, or "TEXT" when there is no error key.
            private void httpResult(String out) {
                try {

                    JSONObject json = new JSONObject(out);
                    Log.i("Update Company", json.toString());
                    if (json.getString("SUCCESS") != null && json.getString("SUCCESS").equalsIgnoreCase("true")) {
                        if (json.getString("DATA") != null) {
                            cydafenPreferences.saveToPreference("CompanyList", out);
                        }
                        getCompanyList(true);
                    } else {
                        if (json.has("error")) {
                            Utils.showToast(getActivity(), json.getString("error"));

                        } else {
                            Utils.showToast(getActivity(), json.getString("TEXT"));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, url, jsonObject, "POST", updating, null);
        connectToServer.execute();
    }


    /**
     * Opens the passcode-setting screen for a given rule: the condition activity with
     * PASSCODE_TYPE "1" when Utils.checkVersionCompatibility is true, and the normal activity
     * otherwise. clear true sends CLEAR 0, and false sends CLEAR 2. The screen is launched from
     * the fragment with request code 122.
     */
    private void showChangePassCode(int mPassCodeLenght, String mPassCodeInput, String mPassCodeValidation, String mPassCodeErrorText, boolean clear) {
        Intent intent;
        if (Utils.checkVersionCompatibility()) {
            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
            intent.putExtra("PASSCODE_TYPE", "1");
        } else {
            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
        }
        if (clear) {
            intent.putExtra("CLEAR", 0);
        } else {
            intent.putExtra("CLEAR", 2);
        }
        intent.putExtra("PASSCODELENGTH", mPassCodeLenght);
        intent.putExtra("PASSCODEINPUT", mPassCodeInput);
        intent.putExtra("PASSCODEVALIDATION", mPassCodeValidation);
        intent.putExtra("PASSCODEVALIDATIONTEXT", mPassCodeErrorText);
        intent.putExtra("SHOWSCREEN", "SETPASS");
        startActivityForResult(intent, 122);
    }

    /**
     * Opens the condition activity with PASSCODE_TYPE "0" and no rule extras; the force-passcode
     * loop uses it when a company gives no PASSCODELENGTH. CLEAR follows the same 0 or 2 mapping
     * as the overload above.
     */
    public void showChangePassCode(boolean clear) {
        Intent intent;
        intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
        intent.putExtra("PASSCODE_TYPE", "0");
        intent.putExtra("SHOWSCREEN", "SETPASS");
        if (clear) {
            intent.putExtra("CLEAR", 0);
        } else {
            intent.putExtra("CLEAR", 2);
        }

        startActivityForResult(intent, 122);
    }

    /**
     * Rebuilds mCompanyDetailsList and the COMPANYDETAILS, PRIORITY_MAP and CATEGORY tables from
     * the reply cached under "CompanyList". A placeholder entry goes first, so position 0 never
     * maps to a real company. Missing optional keys get defaults, and a parse error leaves the
     * list as built so far.
     */
    private List<CompanyDetailsDto> getCompanyList(boolean isFromRefresh) {
        mCompanyName = null;
        mAcesscode = null;
        mINTERNETMODE = null;
        mINTERNETURL = null;
        mOFFLINEMODE = null;
        mINTERNETONLY = null;
        mATTACHMENTS = null;
        mFASTFORWARD = null;
        mCATEGORYLOCK = null;
        mATTACHMENTS = null;
        // Only a non-refresh call resets FASTFORWORD to "-1"; a refresh keeps the value already
        // stored for the selected company.
        if (!isFromRefresh) {
            cydafenPreferences.saveToPreference("FASTFORWORD", "-1");
        }
        try {
            JSONObject json = new JSONObject(cydafenPreferences.readFromPreference("CompanyList", ""));
            System.out.println(json.toString());

            if (json.getString("SUCCESS") != null && json.getString("SUCCESS").equalsIgnoreCase("true")) {
                if (json.getString("DATA") != null) {
                    JSONArray array = json.getJSONArray("DATA");
                    mCompanyName = "Select Company";
                    // Both the in-memory list and the company table are emptied before refilling,
                    // so repeated refreshes do not duplicate entries; category rows are not
                    // cleared and are deduplicated per insert below.
                    mCompanyDetailsList.clear();
                    clearDataBaseForCompany();

                    // The placeholder is named "Select Company" and holds the fields as reset
                    // above, so COMPANY_COUNT_NEW counts it too.
                    mCompanyDetailsList.add(new CompanyDetailsDto(mCompanyName, mAcesscode, mINTERNETMODE, mINTERNETURL, mOFFLINEMODE, mFASTFORWARD, mCATEGORYLOCK, mINTERNETONLY, mFastForwardText, mATTACHMENTS, null));

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        mCompanyName = jsonObject.getString("COMPANY");
                        mAcesscode = jsonObject.getString("ACCESSCODE");
                        if (!IsForcePasscodeSet) {
                            if (jsonObject.has("FORCEPASSCODE")) {
                                if (Integer.parseInt(cydafenPreferences.readFromPreference("FORCEPASSCODE", "0")) != 1) {
                                    IsForcePasscodeSet = true;
                                }
                            }
                        }

                        // Defaults for missing keys: "no url" for the URL, "0" for the modes,
                        // flags and fast-forward text, and "1" for ATTACHMENTS.
                        if (jsonObject.has("INTERNETURL")) {
                            mINTERNETURL = jsonObject.getString("INTERNETURL");
                        } else {
                            mINTERNETURL = "no url";
                        }
                        if (jsonObject.has("INTERNETMODE")) {
                            mINTERNETMODE = jsonObject.getString("INTERNETMODE");
                        } else {
                            mINTERNETMODE = "0";
                        }
                        if (jsonObject.has("FastForwardText")) {
                            mFastForwardText = jsonObject.getString("FastForwardText");
                        } else {
                            mFastForwardText = "0";
                        }
                        if (jsonObject.has("OFFLINEMODE")) {
                            mOFFLINEMODE = jsonObject.getString("OFFLINEMODE");
                        } else {
                            mOFFLINEMODE = "0";
                        }
                        if (jsonObject.has("INTERNETONLY")) {
                            mINTERNETONLY = jsonObject.getString("INTERNETONLY");
                        } else {
                            mINTERNETONLY = "0";
                        }
                        if (jsonObject.has("ATTACHMENTS")) {
                            mATTACHMENTS = jsonObject.getString("ATTACHMENTS");
                        } else {
                            mATTACHMENTS = "1";
                        }
                        if (jsonObject.has("FASTFORWARD")) {
                            // FASTFORWARD is read as an int and turned into a string, so a
                            // non-numeric value throws and ends the parse.
                            mFASTFORWARD = jsonObject.getInt("FASTFORWARD") + "";
                        } else {
                            mFASTFORWARD = "0";
                        }
                        if (jsonObject.has("CATEGORYLOCK")) {
                            mCATEGORYLOCK = jsonObject.getString("CATEGORYLOCK");
                        } else {
                            mCATEGORYLOCK = "0";
                        }

                        // Hidden menu items are joined with a "|" after each one, so ["a","b"]
                        // becomes "a|b|"; without the key the value stays null.
                        String hideMenuItems = null;
                        if (jsonObject.has("HIDEMENUITEMS")) {
                            JSONArray hideArray = jsonObject.getJSONArray("HIDEMENUITEMS");
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int hide = 0; hide < hideArray.length(); hide++) {
                                String hideString = hideArray.get(hide).toString();
                                Log.i("HomeBaseActivity", hideString);
                                stringBuilder.append(hideString + "|");
                            }
                            hideMenuItems = stringBuilder.toString();
                            Log.i("HomeBaseActivity", hideMenuItems);

                        }
                        mCompanyDetailsList.add(new CompanyDetailsDto(mCompanyName, mAcesscode, mINTERNETMODE, mINTERNETURL, mOFFLINEMODE, mFASTFORWARD, mCATEGORYLOCK, mINTERNETONLY, mFastForwardText, mATTACHMENTS, hideMenuItems));

                        // Each company is saved through DataBaseUtils after the table was emptied
                        // above, and the same values also go into the in-memory list.
                        new DataBaseUtils(getActivity()).saveCompanyDetailsData(new CompanyDetailsDto(mCompanyName, mAcesscode, mINTERNETMODE, mINTERNETURL, mOFFLINEMODE, mFASTFORWARD, mCATEGORYLOCK, mINTERNETONLY, mFastForwardText, mATTACHMENTS, hideMenuItems));
                        // With a PRIORITYMAP, stores flag 1 with its High, Medium and Low numbers;
                        // without one, stores zeros. savePriorityData replaces any earlier row for
                        // the company in both cases.
                        if (jsonObject.has("PRIORITYMAP")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("PRIORITYMAP");
                            savePriorityData(jsonObject.getString("COMPANY"), 1, jsonObject1.getInt("High"), jsonObject1.getInt("Medium"), jsonObject1.getInt("Low"));

                        } else {
                            savePriorityData(jsonObject.getString("COMPANY"), 0, 0, 0, 0);

                        }

                        if (jsonObject.has("CATEGORY")) {
                            JSONArray categoryArray = jsonObject.getJSONArray("CATEGORY");
                            for (int j = 0; j < categoryArray.length(); j++) {

                                // Categories are trimmed and inserted only when no row with the
                                // same name and access code exists, so a refresh adds new
                                // categories without duplicating old ones; categories the server
                                // drops remain.
                                if (!getCategoryFormDatabase(mAcesscode, categoryArray.get(j).toString().trim())) {
                                    saveDataInCategoryTable(categoryArray.get(j).toString().trim(), mAcesscode);


                                }

                            }
                        }


                    }

                    // The stored count includes the placeholder, so three companies give 4;
                    // setCompanyInSpinner compares it with COMPANY_COUNT_OLD.
                    cydafenPreferences.saveToPreferenceInt("COMPANY_COUNT_NEW", mCompanyDetailsList.size());
                }

            } else {
                // When SUCCESS is not "true", the server's TEXT is shown and the list is returned
                // as it was.
                Utils.showToast(getActivity(), json.getString("TEXT"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCompanyDetailsList;

    }

    /**
     * Inserts one category row tied to an access code; the database is closed in finally even when
     * the insert fails.
     */
    private void saveDataInCategoryTable(String categoryName, String accessCode) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            ContentValues contentValues = new ContentValues();
            contentValues.put("mCATEGORYNAME", categoryName);
            contentValues.put("AccessCode", accessCode);
            dataBaseUtils.insert("CATEGORY", null, contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    /**
     * Deletes every row in COMPANYDETAILS so getCompanyList can refill it from the reply.
     */
    private void clearDataBaseForCompany() {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            dataBaseUtils.deleteAll("COMPANYDETAILS");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    /**
     * Maps each DTO field to its COMPANYDETAILS column and inserts one row; hidden menu items have
     * no column in this mapping.
     */
    private void saveDetailsToDatabase(CompanyDetailsDto companyDetailsDto) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            ContentValues contentValues = new ContentValues();
            contentValues.put("mCOMPANY_NAME", companyDetailsDto.getmCompanyName());
            contentValues.put("mACCESSCODE", companyDetailsDto.getmAccessCode());
            contentValues.put("mINTERNETURL", companyDetailsDto.getmInternetUrl());
            contentValues.put("mINTERNETMODE", companyDetailsDto.getmInternetMode());
            contentValues.put("mOFFLINEMODE", companyDetailsDto.getmOfflineMode());
            contentValues.put("mFASTFORWARD", companyDetailsDto.getmFastForward());
            contentValues.put("mCATEGORYLOCK", companyDetailsDto.getmCategoryLock());
            contentValues.put("mINTERNETONLY", companyDetailsDto.getmInternetOnly());
            contentValues.put("mFastForwardText", companyDetailsDto.getmFastForwardText());
            contentValues.put("mATTACHMENTS", companyDetailsDto.getmAttachments());

            dataBaseUtils.insert("COMPANYDETAILS", null, contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    /**
     * Delete-then-insert keeps a single PRIORITY_MAP row per company name; priority_map is 1 when
     * the numbers came from the server and 0 with zeros when no map was sent.
     */
    private void savePriorityData(String companyName, int priority_map, int high, int medium, int low) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            dataBaseUtils.delete("PRIORITY_MAP", "mCompanyName=?", new String[]{companyName});
            ContentValues contentValues = new ContentValues();
            contentValues.put("mCompanyName", companyName);
            contentValues.put("mPriorityMap", priority_map);
            contentValues.put("mHigh", high);
            contentValues.put("mMedium", medium);
            contentValues.put("mLow", low);
            dataBaseUtils.insert("PRIORITY_MAP", null, contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    /**
     * Returns true when at least one CATEGORY row matches both name and access code; any error,
     * including a failed open, yields false, so the caller inserts.
     */
    private boolean getCategoryFormDatabase(String accessCode, String categoryName) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        Cursor cursor = null;
        boolean isCategoryPresent = false;
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            String query = "Select * from CATEGORY where mCATEGORYNAME= ? AND AccessCode=?";
            cursor = dataBaseUtils.rawQuery("CATEGORY", query, new String[]{categoryName, accessCode});
            if (cursor.getCount() > 0) {
                isCategoryPresent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database, so no open cursor outlives the connection.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            dataBaseUtils.close();
        }
        return isCategoryPresent;

    }

    /**
     * When Utils.isInternetOnly is true, replaces the container with the internet-mode pager.
     * Otherwise it opens EnterpriseFragment on AccessCode.getHomeUrl, marked as coming from
     * registration. fromCydafenTeam is "true" only when the stored company name equals one fixed
     * name; both branches pass the same URL.
     */
    private void goToWebView() {

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (Utils.isInternetOnly()) {
            InternetModePagingFragment internetModePagingFragment = new InternetModePagingFragment();
            fragmentTransaction.replace(R.id.container, internetModePagingFragment, "InternetModePaging");

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("page", "register");
            EnterpriseFragment enterpriseFragment;
            if (CydafenAppController.getPreferenceInstance().readFromPreference("COMPANY_NAME", "").equals("Cydafen Team")) {
                bundle.putString("mUrl", AccessCode.getHomeUrl(getActivity()));
                bundle.putString("fromCydafenTeam", "true");
                enterpriseFragment = new EnterpriseFragment();

            } else {
                bundle.putString("mUrl", AccessCode.getHomeUrl(getActivity()));
                bundle.putString("fromCydafenTeam", "false");
                enterpriseFragment = new EnterpriseFragment();
            }

            enterpriseFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, enterpriseFragment, "EnterprisePaging");
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the swap go through even when it runs from a permission or
        // settings callback after the activity saved its state; the transaction is then lost if
        // the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        // EMAIL_PIN is set before the host fetches contacts; the cast that follows requires the
        // host to be a HomeBaseActivity.
        CydafenAppController.getPreferenceInstance().saveToPreference("EMAIL_PIN", "GotoWebpage");
        ((HomeBaseActivity) getActivity()).fetchContacts();

        Utils.setCurrentScreen(getActivity(), 3);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Two adapter entries mean the placeholder plus one company, so that company is selected at
     * once. If the CompanySelector argument is true, it is also submitted through the same
     * permission path as the button. Otherwise the stored selection is restored, unless the
     * company count changed since the last submission; then the spinner resets to the placeholder,
     * so OLD 3 and NEW 4 give position 0.
     */
    private void setCompanyInSpinner() {
        if (spinnerRegisterCompany.getAdapter().getCount() == 2) {
            spinnerRegisterCompany.setSelection(1);
            try {
                // getArguments returns null when the fragment was created without arguments, and
                // the NullPointerException catch turns that into false.
                companySelector = getArguments().getBoolean("CompanySelector");
            } catch (NullPointerException npe) {
                companySelector = false;
            }
            if (companySelector) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!checkPermission()) {
                        requestPermission();
                    } else {
                        submitCompany();
                    }
                } else {
                    submitCompany();
                }
            }


        } else {
            if (CydafenAppController.getPreferenceInstance().readFromPreferenceInt("COMPANY_COUNT_NEW", 0) != CydafenAppController.getPreferenceInstance().readFromPreferenceInt("COMPANY_COUNT_OLD", 0)) {
                // getCompanyList always stores at least 1 for the placeholder, so 0 here means no
                // count from it is stored and the saved selection is kept.
                if (CydafenAppController.getPreferenceInstance().readFromPreferenceInt("COMPANY_COUNT_NEW", 0) == 0) {
                    spinnerRegisterCompany.setSelection(CydafenAppController.getPreferenceInstance().readFromPreferenceInt("COMPANY_SELECTED", 0));
                } else {
                    spinnerRegisterCompany.setSelection(0);
                }
            } else {
                spinnerRegisterCompany.setSelection(CydafenAppController.getPreferenceInstance().readFromPreferenceInt("COMPANY_SELECTED", 0));
            }
        }

    }

    /**
     * Decides from the stored force-passcode preferences whether the user must set or enter a
     * passcode now. It launches the passcode activity from the host activity with request code
     * 122, so the result goes to the activity rather than this fragment. A forced policy whose
     * stored passcode length differs from the required length always leads to a screen; the rule
     * sent depends on the input type and any stored pattern.
     */
    private void setPassCode() {
        String PassCode = cydafenPreferences.readFromPreference("PASSCODE", "");
        // Integer.parseInt reads the stored strings; with the "0" defaults, a missing policy reads
        // as not forced with length 0.
        int ForcePasscode = Integer.parseInt(cydafenPreferences.readFromPreference("FORCEPASSCODE", "0"));
        String PassCodeInput = cydafenPreferences.readFromPreference("PASSCODEINPUT", "");
        int PassCodeLenght = Integer.parseInt(cydafenPreferences.readFromPreference("PASSCODELENGTH", "0"));
        String PassCodeValidation = cydafenPreferences.readFromPreference("PASSCODEVALIDATION", "");
        String PassCodeValidationText = cydafenPreferences.readFromPreference("PASSCODEVALIDATIONTEXT", "");
        Intent intent;

        if (ForcePasscode == 1 && PassCode.length() != PassCodeLenght) {
            // For the two known input types, Alphanumeric and numeric, the stored length is used.
            if ((!PassCodeInput.equals("")) && (PassCodeInput.equalsIgnoreCase("Alphanumeric") || PassCodeInput.equalsIgnoreCase("numeric"))) {
                if (PassCodeLenght != PassCode.length()) {

                    // A stored validation pattern is passed on unchanged, together with the stored
                    // length, type and text.
                    if (!PassCodeValidation.equals("")) {

                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                        intent.putExtra("PASSCODELENGTH", PassCodeLenght);
                        intent.putExtra("PASSCODEINPUT", PassCodeInput);
                        intent.putExtra("PASSCODEVALIDATIONTEXT", PassCodeValidationText);

                        getActivity().startActivityForResult(intent, 122);
                    } else {
                        // Without a pattern, the showsetpass argument chooses between the SETPASS
                        // and ENTERPASS screens, both with the rule ".{n,}", for example ".{6,}"
                        // for length 6. If there are no arguments, nothing is launched.
                        if (getArguments() != null) {
                            Bundle bundle = getArguments();
                            String passcode = bundle.getString("showsetpass");
                            if (passcode.equals("true")) {

                                if (PassCodeValidation.equals("")) {
                                    PassCodeValidation = ".{" + PassCodeLenght + "," + "}";
                                }
                                if (Utils.checkVersionCompatibility()) {
                                    intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                                    intent.putExtra("PASSCODE_TYPE", "1");
                                } else {
                                    intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                                }
                                intent.putExtra("SHOWSCREEN", "SETPASS");
                                intent.putExtra("CLEAR", 0);
                                intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                                intent.putExtra("PASSCODELENGTH", PassCodeLenght);
                                intent.putExtra("PASSCODEINPUT", PassCodeInput);
                                intent.putExtra("PASSCODEVALIDATIONTEXT", PassCodeValidationText);

                                getActivity().startActivityForResult(intent, 122);
                            } else {

                                if (PassCodeValidation.equals("")) {
                                    PassCodeValidation = ".{" + PassCodeLenght + "," + "}";
                                }
                                if (Utils.checkVersionCompatibility()) {
                                    intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                                    intent.putExtra("PASSCODE_TYPE", "1");
                                } else {
                                    intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                                }
                                intent.putExtra("SHOWSCREEN", "ENTERPASS");
                                intent.putExtra("CLEAR", 0);
                                intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                                intent.putExtra("PASSCODELENGTH", PassCodeLenght);
                                intent.putExtra("PASSCODEINPUT", PassCodeInput);
                                intent.putExtra("PASSCODEVALIDATIONTEXT", PassCodeValidationText);


                                getActivity().startActivityForResult(intent, 122);
                            }
                        }
                    }
                } else {
                    if (!PassCodeValidation.equals("")) {
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODELENGTH", 4);
                        intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                        intent.putExtra("PASSCODEINPUT", PassCodeInput);
                        intent.putExtra("PASSCODEVALIDATIONTEXT", PassCodeValidationText);
                        getActivity().startActivityForResult(intent, 122);

                    } else {
                        if (PassCodeValidation.equals("")) {
                            PassCodeValidation = ".{" + 4 + "," + "}";
                        }
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODELENGTH", 4);
                        intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                        intent.putExtra("PASSCODEINPUT", PassCodeInput);
                        getActivity().startActivityForResult(intent, 122);
                    }
                }
            } else {
                // When the input type is empty or not one of the two known types, the stored
                // length is used if it is non-zero, and 4 otherwise.
                if (PassCodeLenght != 0) {
                    if (!PassCodeValidation.equals("")) {
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODELENGTH", PassCodeLenght);
                        intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                        intent.putExtra("PASSCODEVALIDATIONTEXT", PassCodeValidationText);
                        getActivity().startActivityForResult(intent, 122);
                    } else {
                        // For a stored length of 8, the derived rule is ".{8,}", eight or more
                        // characters of any kind.
                        if (PassCodeValidation.equals("")) {
                            PassCodeValidation = ".{" + PassCodeLenght + "," + "}";
                        }
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                        intent.putExtra("PASSCODELENGTH", PassCodeLenght);
                        getActivity().startActivityForResult(intent, 122);
                    }
                } else {
                    if (!PassCodeValidation.equals("")) {
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(getActivity(), SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODEVALIDATION", PassCodeValidation);
                        intent.putExtra("PASSCODELENGTH", 4);
                        getActivity().startActivityForResult(intent, 122);
                    } else {
                        // Length 0 and no pattern: only a passcode that is not four characters
                        // long opens the default condition screen with PASSCODE_TYPE "0".
                        if (PassCode.length() != 4) {
                            intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "0");
                            intent.putExtra("SHOWSCREEN", "SETPASS");
                            intent.putExtra("CLEAR", 0);
                            getActivity().startActivityForResult(intent, 122);
                        }
                    }
                }
            }
        } else {
            // Reached when the policy is not forced, or when the passcode already has the required
            // length. In the second case, a length other than 4 with no input type still opens the
            // default screen; a stored length of 6 with a six-character passcode and an empty type
            // launches it.
            if (Integer.parseInt(cydafenPreferences.readFromPreference("FORCEPASSCODE", "0")) == 1) {
                if (PassCode.length() != 4) {
                    if (PassCodeInput.equals("")) {
                        intent = new Intent(getActivity(), SetPassCodeConditionActivity.class);
                        intent.putExtra("PASSCODE_TYPE", "0");
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        getActivity().startActivityForResult(intent, 122);
                    }
                }
            }
        }
    }

    /**
     * Sets the button, hints, refresh link and action bar title from the LANGUAGE object, falling
     * back to string resources key by key. All lookups share one try, so the first one that throws
     * skips every label update after it.
     */
    private void setLanguageForLabels() {
        try {
            String select_a_company, submit, select_records, email_register_note, refresh_company_selection;
            select_a_company = response.has("SELECT_COMPANY") ? response.getString("SELECT_COMPANY") : getResources().getString(R.string.SELECT_COMPANY);
            submit = response.has("SUBMIT") ? response.getString("SUBMIT") : getResources().getString(R.string.SUBMIT);
            select_records = response.has("SELECT_RECORDS") ? response.getString("SELECT_RECORDS") : getResources().getString(R.string.SUBMIT);
            refresh_company_selection = response.has("REFRESH_COMPANY_SELECTION") ? response.getString("REFRESH_COMPANY_SELECTION") : getResources().getString(R.string.REFRESH_COMPANY_SELECTION);
            email_register_note = response.has("EMAIL_REGISTER_NOTE") ? response.getString("EMAIL_REGISTER_NOTE") : getResources().getString(R.string.EMAIL_REGISTER_NOTE);

            btnSubmit.setText(submit);
            emailHints.setText(select_records);
            regHints.setText(email_register_note);
            tvUpdateCompanySelection.setText(refresh_company_selection);
            ((HomeBaseActivity) getActivity()).setActionBarTitle(select_a_company);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the company list off the main thread and then fills the spinner. onPreExecute runs on
     * the calling thread before the work, doInBackground fills list and listCompany, and
     * onPostExecute attaches the adapter, applies the selection and hides the dialog.
     */
    private class LoadingCompanyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            String loading = null;

            try {
                loading = response.has("LOADING") ? response.getString("LOADING") : getResources().getString(R.string.LOADING);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utils.showProgressDialog(loading, mProgress);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // list and listCompany are replaced on the worker thread and read on the main thread
            // only once onPostExecute starts, which AsyncTask orders after this method returns.
            JsonRequest req = new JsonRequest();
            // This uses the cydafenPreferences set in initView, which must be non-null before
            // execute.
            list = req.getCompanyList(getActivity(), false, cydafenPreferences);
            // Names are copied in order, so adapter positions line up with list indices.
            listCompany = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                listCompany.add(list.get(i).getmCompanyName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter uses the application context, so spinner item views are inflated with
            // the application theme rather than the activity's.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CydafenAppController.getInstance(), R.layout.spinner_item, listCompany
            );
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerRegisterCompany.setAdapter(dataAdapter);

            // More than two entries means at least two real companies beside the placeholder, so
            // the drop-down opens by itself.
            if (listCompany.size() > 2) {
                spinnerRegisterCompany.performClick();
            }
            // Runs after setAdapter because setCompanyInSpinner reads the adapter count and sets a
            // selection on it.
            setCompanyInSpinner();

            // Exactly one entry shows the registration hint; two or more hide it.
            if (listCompany.size() == 1) {
                regHints.setVisibility(View.VISIBLE);
            } else {
                regHints.setVisibility(View.GONE);
            }
            Utils.hideProgressDialog(mProgress);
        }
    }


}
