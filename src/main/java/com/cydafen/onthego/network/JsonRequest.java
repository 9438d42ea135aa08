/*
 * Runs the app's sign-in exchanges with the server and turns each reply into alerts, stored
 * preferences, database rows and fragment changes. Most public methods show the given
 * ProgressDialog, queue a Volley POST with no JSON body and a JSON Content-Type header, and then
 * handle the reply in listeners that hide the dialog and either show an alert or swap a fragment
 * into R.id.container. Email-and-PIN login, through Volley or through the inner AsyncTask, saves
 * the raw reply under "CompanyList" and registers a push token. It then writes each company's
 * settings, priorities and categories, and opens the company screen. getCompanyList later re-reads
 * that saved "CompanyList" text to build the company picker list, and the isForcePasscodeSet flag
 * is shared by both login paths on the same instance.
 */
package com.cydafen.onthego.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.CompanyDetailsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.fragments.RegisterCompanyFragment;
import com.cydafen.onthego.ui.fragments.RegisterEmailAndPinFragment;
import com.cydafen.onthego.util.Utils;
import com.melvirex.pushnotification.SendPustTokenToServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
    /**
     * Log tag that every listener and the background task use for Log and VolleyLog output.
     */
    private String TAG = JsonRequest.class.getSimpleName();
    /**
     * Instance-wide latch read and written by both email-and-PIN login paths, including the inner
     * task, which reaches it through the enclosing instance. Once one company's FORCEPASSCODE
     * block has been applied, later companies in that reply skip it, and so does any later login
     * made on this same JsonRequest object, because nothing shown resets it to false.
     */
    boolean isForcePasscodeSet = false;

    /**
     * Percent-encodes one value for a query string using URLEncoder with UTF-8, so spaces become
     * "+" and reserved characters are escaped; for example "a b&c" becomes "a+b%26c".
     * String.valueOf turns a null argument into the text "null" before encoding. Java always
     * supports UTF-8, so the catch only converts the checked exception into an unchecked one.
     */
    private static String encodeQueryValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a PIN request to the given url and reports the server's answer in an alert. In the
     * reply, a SUCCESS key shows TEXT, an error key shows the error text, and a reply with neither
     * key shows nothing. A transport or HTTP failure only logs and hides the dialog, so the user
     * gets no message in that case.
     */
    public void makeJsonObjReqForSendPin(final FragmentActivity context, String url, String message, final ProgressDialog progressDialog) {
        Utils.showProgressDialog(message, progressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        Utils.hideProgressDialog(progressDialog);
                        if (response != null) {
                            try {
                                // JSONObject.getString throws instead of returning null, so any
                                // SUCCESS value, even "false", takes this branch. If TEXT is
                                // absent, the JSONException lands in the catch below and no alert
                                // appears.
                                if (response.has("SUCCESS") && response.getString("SUCCESS") != null) {
                                    // The alert is skipped once the activity is finishing, because
                                    // a dialog needs a live window to attach to.
                                    if (!context.isFinishing()) {
                                        Utils.showAlert("", response.getString("TEXT").toString(), context);
                                    }
                                } else if (response.has("error")) {
                                    if (!context.isFinishing())
                                        Utils.showAlert("", response.getString("error").toString(), context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path gives no user-facing feedback; it only logs and releases the
                // progress dialog.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utils.hideProgressDialog(progressDialog);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces any default headers with a single Content-Type header declaring JSON.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so no extra parameters are supplied with this request.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Adding request to request queue
        CydafenAppController.getInstance().addToRequestQueue(jsonObjReq, null);
    }

    /**
     * Uses the same request shape and reply handling as makeJsonObjReqForSendPin: SUCCESS shows
     * TEXT, error shows its text, and failures only log. The two methods differ only in the url
     * and message that the caller passes in.
     */
    public void makeJsonObjReqForSendPinText(final FragmentActivity context, String url, String message, final ProgressDialog progressDialog) {
        Utils.showProgressDialog(message, progressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        Utils.hideProgressDialog(progressDialog);
                        if (response != null) {
                            try {
                                // Presence of the SUCCESS key is all that is checked, so a "false"
                                // value still shows TEXT here.
                                if (response.has("SUCCESS") && response.getString("SUCCESS") != null) {
                                    if (!context.isFinishing()) {
                                        Utils.showAlert("", response.getString("TEXT").toString(), context);
                                    }
                                } else if (response.has("error")) {
                                    if (!context.isFinishing())
                                        Utils.showAlert("", response.getString("error").toString(), context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves the user on the current screen with no alert.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utils.hideProgressDialog(progressDialog);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Adding request to request queue
        CydafenAppController.getInstance().addToRequestQueue(jsonObjReq, null);


    }


    /**
     * First login step: checks an email with the server and decides whether to move on to PIN
     * entry. A SUCCESS of "true" with PINBYSMS, or a SUCCESS of "false" in any form, opens
     * RegisterEmailAndPinFragment with the email and the PINBYSMS text as arguments. Any Volley
     * failure shows a fixed not-found message instead.
     */
    public void makeJsonObjReqForLoginWithEmail(final FragmentActivity context, final CydafenSharedPreferences mPreferences, String url, final String eMail, String message, final ProgressDialog progressDialog) {
        Utils.showProgressDialog(message, progressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        Utils.hideProgressDialog(progressDialog);
                        if (response != null) {
                            try {
                                // SUCCESS is compared case-insensitively, so "TRUE" and "true"
                                // both count as success.
                                if (response.has("SUCCESS") && response.getString("SUCCESS") != null && response.getString("SUCCESS").equalsIgnoreCase("true")) {
                                    if (response.has("SUCCESS") && response.has("PINBYSMS")) {
                                        // The next screen receives the typed email under "email"
                                        // and the server's PINBYSMS value under "pinbysms"; the
                                        // fragment is also handed the same preferences object.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("email", eMail);
                                        bundle.putString("pinbysms", response.getString("PINBYSMS").toString());
                                        FragmentManager fm = context.getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        RegisterEmailAndPinFragment emailAndPinFragment = new RegisterEmailAndPinFragment(mPreferences);
                                        emailAndPinFragment.setArguments(bundle);
                                        ft.replace(R.id.container, emailAndPinFragment, emailAndPinFragment.getClass().getName());
                                        // commitAllowingStateLoss lets the swap go through even
                                        // after the activity has saved its state, at the cost that
                                        // the change can be lost if that state is later restored.
                                        ft.commitAllowingStateLoss();

                                    } else {
                                        // A success reply without PINBYSMS keeps the user on the
                                        // email screen and shows the server's TEXT.
                                        Utils.showAlert("", response.getString("TEXT").toString(), context);
                                    }

                                } else if (response.has("error")) {

                                    if (!context.isFinishing())
                                        Utils.showAlert("", response.getString("error").toString(), context);

                                } else {
                                    if (!context.isFinishing()) {
                                        // The fallback only acts on SUCCESS "false"; any other
                                        // SUCCESS value, or no SUCCESS key at all, does nothing.
                                        // PINBYSMS must be present here too, or getString throws
                                        // before any navigation happens.
                                        if (response.has("SUCCESS") && response.getString("SUCCESS") != null && response.getString("SUCCESS").equalsIgnoreCase("false")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("email", eMail);
                                            bundle.putString("pinbysms", response.getString("PINBYSMS").toString());
                                            FragmentManager fm = context.getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            RegisterEmailAndPinFragment emailAndPinFragment = new RegisterEmailAndPinFragment(mPreferences);
                                            emailAndPinFragment.setArguments(bundle);
                                            ft.replace(R.id.container, emailAndPinFragment, emailAndPinFragment.getClass().getName());
                                            // Plain commit throws IllegalStateException if the
                                            // activity has already saved its state, unlike the
                                            // commitAllowingStateLoss used in the success branch.
                                            ft.commit();
                                            // The TEXT alert is shown after the fragment swap is
                                            // committed, so it appears over the PIN screen.
                                            Utils.showAlert("", response.getString("TEXT").toString(), context);

                                        }
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utils.hideProgressDialog(progressDialog);
                // Any Volley error, whether a network failure or an HTTP error status, leads to
                // this same fixed message about the email not being found.
                if (!context.isFinishing()) {
                    Utils.showAlert("", "We did not find your email address in our active Fieldware users list! " +
                                    " Please re-check your inputs to match your Fieldware user record.  For assistance, " +
                                    "log an on-line Fieldware Help Me! request!",
                            context);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // No parameters are supplied; the server receives only what the url carries.
                return new HashMap<String, String>();
            }

        };

        // Adding request to request queue
        CydafenAppController.getInstance().addToRequestQueue(jsonObjReq, null);

    }

    /**
     * Runs the email-and-PIN login on the inner AsyncTask instead of Volley. The task builds its
     * own ProgressDialog on the activity rather than using the dialog passed in.
     */
    public void makeJsonObjReqForLoginWithEmailAndPinNew(FragmentActivity context, CydafenSharedPreferences mPreferences, String url, final String eMail, String ePin, String token, String message, ProgressDialog dialog) {
        new LoginWithEmailAndPin(context, mPreferences, url, eMail, ePin, token, message, dialog).execute();

    }

    /**
     * Second login step through Volley. On a "true" SUCCESS, it stores the raw reply and the login
     * preferences, sends the push-token registration, and writes each company in DATA to the
     * database. It then replaces the container with RegisterCompanyFragment and marks
     * EMAIL_PIN_PASS. An error reply or an unknown reply only shows an alert, and the dialog is
     * hidden once the listener finishes.
     */
    public void makeJsonObjReqForLoginWithEmailAndPin(final FragmentActivity context, final CydafenSharedPreferences mPreferences, String url, final String eMail, final String ePin, final String token, String message, final ProgressDialog progressDialog) {
        Utils.showProgressDialog(message, progressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        List<CompanyDetailsDto> companyDetailsDtoArrayList = new ArrayList<CompanyDetailsDto>();

                        if (response != null) {
                            try {
                                if (response.has("SUCCESS") && response.getString("SUCCESS") != null && response.getString("SUCCESS").equalsIgnoreCase("true")) {
                                    // getString throws when DATA is missing, which jumps to the
                                    // catch, so no preferences are saved and no navigation
                                    // happens, although the dialog is still hidden afterwards.
                                    if (response.getString("DATA") != null) {
                                        // The whole reply text is kept so that getCompanyList can
                                        // rebuild the company list later without another request.
                                        mPreferences.saveToPreference("CompanyList", response.toString());
                                        mPreferences.saveToPreference("EMAIL", eMail);
                                        mPreferences.saveToPreference("IS_LOGIN", "true");
                                        String usernsme = eMail.substring(0, eMail.indexOf("@"));
                                        usernsme = usernsme.toUpperCase();
                                        mPreferences.saveToPreference("USER_NAME", usernsme);
                                        Utils.setPIN(ePin);


                                        // Each query value is percent-encoded, and Device is
                                        // "Kindle" or "Android" depending on Utils.isKindle(). The
                                        // model has its whitespace stripped before encoding, so
                                        // "Pixel 7 Pro" is sent as "Pixel7Pro".
                                        String Device_Push_Regisration_URl = "https://push.example/mobile/onthego.cfc?method=setPushToken" +
                                                "&Device=" + ((Utils.isKindle()) ? "Kindle" : "Android") +
                                                "&token=" + encodeQueryValue(token) +
                                                "&deviceid=" + encodeQueryValue(Utils.getDeviceKey(context)) +
                                                "&email=" + encodeQueryValue(eMail) +
                                                "&pin=" + encodeQueryValue(ePin) +
                                                "&model=" + encodeQueryValue(Build.MODEL.replaceAll("\\s", "")) +
                                                "&osversion=" + encodeQueryValue(android.os.Build.VERSION.RELEASE) +
                                                "&appversion=" + encodeQueryValue(Utils.getAppVersion(context));


                                        // SendPustTokenToServer receives the URL and the JSON text
                                        // {"body":""} as its two arguments.
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("body", "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Registration is started before the company loop runs, so
                                        // it is sent even if a later company entry fails to parse.
                                        new SendPustTokenToServer().execute(Device_Push_Regisration_URl, object.toString());
                                        JSONArray jsonArray = response.getJSONArray("DATA");
                                        String select_company_title = context.getResources().getString(R.string.select_company_title);

                                        // COMPANY and ACCESSCODE are required in every entry; a
                                        // missing one throws, which stops the loop for the
                                        // remaining companies and also skips the navigation that
                                        // follows.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String company = jsonObject.getString("COMPANY");
                                            String company_code = jsonObject.getString("ACCESSCODE");

                                            // Passcode settings come from the first company that
                                            // has FORCEPASSCODE, and only while the stored
                                            // FORCEPASSCODE is not 1. For example, with a stored
                                            // "0" and companies giving 0 and then 1, the first
                                            // company's block runs, saves "0" and sets the latch,
                                            // so the second company is skipped. A stored value
                                            // that is not numeric makes Integer.valueOf throw.
                                            if (!isForcePasscodeSet) {
                                                if (jsonObject.has("FORCEPASSCODE") && (Integer.valueOf(mPreferences.readFromPreference("FORCEPASSCODE", "0")) != 1)) {
                                                    mPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                                    if (jsonObject.has("PASSCODEINPUT")) {
                                                        if (mPreferences.readFromPreference("PASSCODEINPUT", "").equals("")) {
                                                            // PASSCODEINPUT is split at its first comma: "A,B,C"
                                                            // stores "A" as PASSCODEINPUT and "B,C" as
                                                            // PASSCODEINPUTNEXT. The value must contain a comma,
                                                            // because otherwise indexOf returns -1 and substring
                                                            // throws. This happens only when no PASSCODEINPUT
                                                            // has been stored yet.
                                                            mPreferences.saveToPreference("PASSCODEINPUT", jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")));
                                                            String passcodeinputnext = jsonObject.getString("PASSCODEINPUT").substring(jsonObject.getString("PASSCODEINPUT").indexOf(",") + 1, jsonObject.getString("PASSCODEINPUT").length());
                                                            mPreferences.saveToPreference("PASSCODEINPUTNEXT", passcodeinputnext);
                                                        }
                                                    }

                                                    if (jsonObject.has("PASSCODELENGTH")) {
                                                        // PASSCODELENGTH is overwritten on each such login
                                                        // unless the stored value is 1. By contrast, the
                                                        // validation settings below are written only while
                                                        // their stored value is still empty, so the first
                                                        // value saved is the one that stays.
                                                        if (Integer.valueOf(mPreferences.readFromPreference("PASSCODELENGTH", "0")) != 1) {
                                                            mPreferences.saveToPreference("PASSCODELENGTH", jsonObject.getString("PASSCODELENGTH") + "");
                                                        }
                                                    }

                                                    if (jsonObject.has("PASSCODEVALIDATION")) {
                                                        if (mPreferences.readFromPreference("PASSCODEVALIDATION", "").equals("")) {
                                                            mPreferences.saveToPreference("PASSCODEVALIDATION", jsonObject.getString("PASSCODEVALIDATION"));
                                                        }
                                                    }
                                                    if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                                        if (mPreferences.readFromPreference("PASSCODEVALIDATIONTEXT", "").equals("")) {
                                                            mPreferences.saveToPreference("PASSCODEVALIDATIONTEXT", jsonObject.getString("PASSCODEVALIDATIONTEXT"));
                                                        }
                                                    }
                                                    // The latch is set only after a company that
                                                    // actually carries FORCEPASSCODE has been processed;
                                                    // companies without that key leave it false.
                                                    isForcePasscodeSet = true;
                                                }
                                            }

                                            // These are the values used when the reply omits a
                                            // key: "no url" for the internet URL, "0" for the mode
                                            // flags, auto sync and FastForwardText, and "1" for
                                            // attachments.
                                            String internet_url = "no url";
                                            String internet_mode = "0";
                                            String offline_mode = "0";
                                            String auto_sync = "0";
                                            String internet_only = "0";
                                            String attachments = "1";
                                            String FastForwardText = "0";

                                            String categoryLock, menuitemhide = null;

                                            if (jsonObject.has("INTERNETURL")) {
                                                internet_url = jsonObject.getString("INTERNETURL");
                                            }
                                            if (jsonObject.has("INTERNETMODE")) {
                                                internet_mode = jsonObject.getString("INTERNETMODE");
                                            }
                                            if (jsonObject.has("FastForwardText")) {
                                                FastForwardText = jsonObject.getString("FastForwardText");
                                            }
                                            if (jsonObject.has("ATTACHMENTS")) {
                                                attachments = jsonObject.getString("ATTACHMENTS");
                                            }
                                            if (jsonObject.has("OFFLINEMODE")) {
                                                offline_mode = jsonObject.getString("OFFLINEMODE");
                                            }
                                            if (jsonObject.has("INTERNETONLY")) {
                                                internet_only = jsonObject.getString("INTERNETONLY");
                                            }

                                            if (jsonObject.has("FASTFORWARD")) {
                                                // FASTFORWARD is read as an int and stored as its
                                                // decimal text; a value that cannot be read as a
                                                // number throws JSONException.
                                                auto_sync = String.valueOf(jsonObject.getInt("FASTFORWARD"));
                                            }
                                            categoryLock = "0";
                                            if (jsonObject.has("CATEGORYLOCK")) {
                                                categoryLock = jsonObject.getString("CATEGORYLOCK");
                                            }

                                            if (jsonObject.has("HIDEMENUITEMS")) {

                                                // HIDEMENUITEMS is flattened to one string with a
                                                // "|" after every item, so ["a","b"] becomes "a|b|"
                                                // and an empty array becomes "". When the key is
                                                // absent, the value stays null.
                                                JSONArray array = jsonObject.getJSONArray("HIDEMENUITEMS");
                                                StringBuilder builder = new StringBuilder();
                                                for (int i1 = 0; i1 < array.length(); i1++) {
                                                    Log.i(TAG, array.get(i1).toString());
                                                    builder.append(array.get(i1).toString() + "|");
                                                }
                                                menuitemhide = builder.toString();
                                                Log.i(TAG, menuitemhide);

                                            }
                                            else
                                            {
                                                menuitemhide = null;
                                            }
                                            // The same field values go both into the in-memory
                                            // list and into the saveCompanyDetailsData call below.
                                            companyDetailsDtoArrayList.add(new CompanyDetailsDto(company, company_code, internet_mode, internet_url, offline_mode, auto_sync, categoryLock, internet_only, FastForwardText, attachments,menuitemhide));

                                            DataBaseUtils dataBaseUtils = new DataBaseUtils(context);
                                            dataBaseUtils.saveCompanyDetailsData(new CompanyDetailsDto(company, company_code, internet_mode, internet_url, offline_mode, auto_sync, categoryLock, internet_only, FastForwardText, attachments,menuitemhide));

                                            // PRIORITYMAP must hold integer High, Medium and Low
                                            // entries, which are saved with a flag of 1. A company
                                            // without the map is saved with a flag of 0 and three
                                            // zeros.
                                            if (jsonObject.has("PRIORITYMAP")) {
                                                JSONObject object1 = jsonObject.getJSONObject("PRIORITYMAP");
                                                DataBaseUtils dataBaseUtils1 = new DataBaseUtils(context);
                                                dataBaseUtils1.savePriorityData(jsonObject.getString("COMPANY"), 1, object1.getInt("High"), object1.getInt("Medium"), object1.getInt("Low"));

                                            } else {
                                                DataBaseUtils dataBaseUtils1 = new DataBaseUtils(context);
                                                dataBaseUtils1.savePriorityData(jsonObject.getString("COMPANY"), 0, 0, 0, 0);
                                            }

                                            // Each CATEGORY entry is trimmed and saved for this
                                            // access code only when getCategoryFormDatabase
                                            // returns false for that code and name.
                                            if (jsonObject.has("CATEGORY")) {
                                                JSONArray array = jsonObject.getJSONArray("CATEGORY");
                                                for (int j = 0; j < array.length(); j++) {

                                                    DataBaseUtils dataBaseUtils2 = new DataBaseUtils(context);
                                                    if (!dataBaseUtils2.getCategoryFormDatabase(company_code, array.get(j).toString().trim())) {
                                                        dataBaseUtils.saveDataInCategoryTable(array.get(j).toString().trim(), company_code);
                                                    }
                                                }
                                            }

                                        }
                                    }

                                // Any "true" SUCCESS reply that gets this far opens the company
                                // screen, tagged "SelectCompanyList", with showsetpass set to
                                // "true", even when DATA is an empty array.
                                Bundle bundle = new Bundle();
                                bundle.putString("showsetpass", "true");
                                RegisterCompanyFragment companyFragment = new RegisterCompanyFragment(mPreferences);
                                companyFragment.setArguments(bundle);

                                FragmentManager fm = context.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.container, companyFragment, "SelectCompanyList");
                                ft.commitAllowingStateLoss();
                                // EMAIL_PIN_PASS is recorded only after the fragment transaction
                                // has been committed.
                                mPreferences.saveToPreference("EMAIL_PIN_PASS", "true");

                            } else if (response.has("error")) {
                                // An error reply leaves the user on the PIN screen, with the
                                // server's error text shown in an alert.
                                if (!context.isFinishing()) {
                                    Utils.showAlert("", response.getString("error").toString(), context);
                                }
                            } else {
                                if (!context.isFinishing()) {
                                    // A reply with neither a "true" SUCCESS nor an error key needs
                                    // a TEXT value; without one, getString throws into the catch
                                    // and no alert appears.
                                    Utils.showAlert("", response.getString("TEXT").toString(), context);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }
                        // The dialog is hidden after the try block, so JSON failures caught above
                        // still release it; this listener hides it last, while the other listeners
                        // hide it first.
                        Utils.hideProgressDialog(progressDialog);

                    }
                }, new Response.ErrorListener()

        {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs and releases the dialog, and the user stays on the
                // PIN screen.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utils.hideProgressDialog(progressDialog);
            }
        })

        {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The only header sent is a Content-Type of JSON, the same as for the other
                // requests in this class.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // Adding request to request queue
        CydafenAppController.getInstance().addToRequestQueue(jsonObjReq, null);
    }

    /**
     * Rebuilds the company picker list from the "CompanyList" reply saved at login. Index 0 holds
     * a title-only placeholder, so n companies give a list of n+1 items. Along the way it re-saves
     * each company's priorities and any new categories, and it stores the FORCEPASSCODE it worked
     * out. It reads no network data, and it returns whatever it has built so far if parsing fails.
     */
    public List<CompanyDetailsDto> getCompanyList(FragmentActivity context, boolean setHasOptionMenu, CydafenSharedPreferences mPreferences) {
        List<CompanyDetailsDto> companyDetailsDtoArrayList = new ArrayList<CompanyDetailsDto>();
        // When the caller passes false, FASTFORWORD is reset to "-1" before any parsing begins.
        if (!setHasOptionMenu) {
            mPreferences.saveToPreference("FASTFORWORD", "-1");
        }
        try {
            // If the stored text is not valid JSON, for example when nothing has been saved yet,
            // the constructor throws, the catch handles it, and an empty list is returned.
            JSONObject response = new JSONObject(mPreferences.readFromPreference("CompanyList", ""));
            Log.d(TAG, response.toString());
            // Worked out here and saved once: a passing "0" in the stored value would race with
            // the company screen, which reads it on the main thread while this runs.
            String forcePasscode = "0";
            if (response.getString("DATA") != null) {
                JSONArray jsonArray = response.getJSONArray("DATA");
                String select_company_title = context.getResources().getString(R.string.select_company_title);
                // The placeholder carries only the select_company_title string; every other field
                // is null, so code reading the list has to allow for nulls at index 0.
                companyDetailsDtoArrayList.add(0, new CompanyDetailsDto(select_company_title, null, null, null, null, null, null, null, null, null, null));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String company = jsonObject.getString("COMPANY");
                    String company_code = jsonObject.getString("ACCESSCODE");

			 // forcePasscode follows each company's value until it becomes 1, and after that it no
			 // longer changes. For example, values "0", "1", "0" leave it at "1". A value that is
			 // not numeric makes Integer.valueOf throw on the next company that has the key, and
			 // the catch-all then returns the partial list.
			 if (jsonObject.has("FORCEPASSCODE") && (Integer.valueOf(forcePasscode) != 1)) {
                        forcePasscode = jsonObject.getString("FORCEPASSCODE");
                    }

                    String internet_url = "no url";
                    String internet_mode = "0";
                    String fastFowardText = "0";
                    String offline_mode = "0";
                    String auto_sync = "0";
                    String internet_only = "0";
                    String attachments = "1";
                    // The defaults match the login parsing: "no url", "0" for the flags, "1" for
                    // attachments and "0" for the category lock.
                    String catrgoryLock="0";

                    if (jsonObject.has("INTERNETURL")) {
                        internet_url = jsonObject.getString("INTERNETURL");
                    }
                    if (jsonObject.has("INTERNETMODE")) {
                        internet_mode = jsonObject.getString("INTERNETMODE");

                    }
                    if (jsonObject.has("FastForwardText")) {
                        fastFowardText = jsonObject.getString("FastForwardText");
                    }
                    if (jsonObject.has("OFFLINEMODE")) {
                        offline_mode = jsonObject.getString("OFFLINEMODE");
                    }
                    if (jsonObject.has("INTERNETONLY")) {
                        internet_only = jsonObject.getString("INTERNETONLY");
                    }
                    if (jsonObject.has("ATTACHMENTS")) {
                        attachments = jsonObject.getString("ATTACHMENTS");
                    }
                    if (jsonObject.has("FASTFORWARD")) {
                        auto_sync = String.valueOf(jsonObject.getInt("FASTFORWARD"));
                    }
                    if (jsonObject.has("CATEGORYLOCK")) {
                        catrgoryLock= jsonObject.getString("CATEGORYLOCK");
                    }

                    String menuitemhide = null;
                    // The items are joined with a trailing "|" after each one, the same as at
                    // login, and the value stays null when HIDEMENUITEMS is absent.
                    if (jsonObject.has("HIDEMENUITEMS")) {

                        JSONArray array = jsonObject.getJSONArray("HIDEMENUITEMS");
                        StringBuilder builder = new StringBuilder();
                        for (int i1 = 0; i1 < array.length(); i1++) {
                            Log.i(TAG, array.get(i1).toString());
                            builder.append(array.get(i1).toString() + "|");
                        }
                        menuitemhide = builder.toString();
                        Log.i(TAG, menuitemhide);

                    }

                    CompanyDetailsDto companyDetails = new CompanyDetailsDto(company, company_code, internet_mode, internet_url, offline_mode, auto_sync, catrgoryLock, internet_only, fastFowardText, attachments,menuitemhide);
                    // optString returns an empty string when BUSINESSID is absent, so the business
                    // id is never null for a parsed company.
                    companyDetails.setmBusinessId(jsonObject.optString("BUSINESSID"));
                    companyDetailsDtoArrayList.add(companyDetails);

                    // Priority rows are written again each time this runs, with a flag of 1 and
                    // High, Medium and Low from PRIORITYMAP, or with a flag of 0 and zeros when
                    // the map is absent.
                    if (jsonObject.has("PRIORITYMAP")) {
                        JSONObject object = jsonObject.getJSONObject("PRIORITYMAP");
                        DataBaseUtils dataBaseUtils = new DataBaseUtils(context);
                        dataBaseUtils.savePriorityData(jsonObject.getString("COMPANY"),1, object.getInt("High"), object.getInt("Medium"), object.getInt("Low"));

                    } else {
                        DataBaseUtils dataBaseUtils = new DataBaseUtils(context);
                        dataBaseUtils.savePriorityData(jsonObject.getString("COMPANY"),0, 0, 0, 0);
                    }


                    if (jsonObject.has("CATEGORY")) {
                        JSONArray array = jsonObject.getJSONArray("CATEGORY");
                        for (int j = 0; j < array.length(); j++) {
                            DataBaseUtils dataBaseUtils = new DataBaseUtils(context);
                            // A category is inserted only when getCategoryFormDatabase returns
                            // false for the access code and the trimmed name, so repeated calls do
                            // not add the same pair again.
                            if (!dataBaseUtils.getCategoryFormDatabase(company_code, array.get(j).toString().trim())) {
                                dataBaseUtils.saveDataInCategoryTable(array.get(j).toString().trim(), company_code);
                            }
                        }
                    }

                }
            }
            // The stored FORCEPASSCODE is written only after the whole loop succeeds; any
            // exception skips this line and leaves the stored value unchanged.
            mPreferences.saveToPreference("FORCEPASSCODE", forcePasscode);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list can be empty, when the saved reply could not be read, or partial, when a later
        // company entry failed.
        return companyDetailsDtoArrayList;
    }

    /**
     * Background version of email-and-PIN login. doInBackground does a blocking POST and all the
     * preference and database writes off the main thread, sending error alerts back through
     * runOnUiThread. onPostExecute then runs on the main thread to set the PIN, register the push
     * token and open the company screen. The task also shares the outer isForcePasscodeSet latch.
     */
    private class LoginWithEmailAndPin extends AsyncTask<String, Void, JSONObject> {
        private FragmentActivity mContext;
        private String mMail, mPin, mUrl, mToken, mMessage;
        private CydafenSharedPreferences mPreferences;
        /**
         * Created in onPostExecute on the main thread, so posted work runs on the main looper.
         */
        Handler handler;
        ProgressDialog mProgressDialog;

        public LoginWithEmailAndPin(FragmentActivity context, CydafenSharedPreferences preferences, String url, String mail, String pin, String token, String message, ProgressDialog progressDialog) {
            mContext = context;
            mPreferences = preferences;
            mUrl = url;
            mMail = mail;
            mPin = pin;
            mToken = token;
            mMessage = message;
            // The task uses its own dialog bound to the activity, which onPreExecute shows and
            // onPostExecute hides.
            mProgressDialog = new ProgressDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showProgressDialog(mMessage, mProgressDialog);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;

            try {
                // The POST is sent with no body, and the whole response entity is read as text; a
                // reply that is not valid JSON throws here, which leaves response null.
                String service_response = EntityUtils.toString(new DefaultHttpClient().execute(new HttpPost(mUrl)).getEntity());
                Log.d("response is - ", service_response);
                response = new JSONObject(service_response);

                Log.d(TAG, response.toString());
                List<CompanyDetailsDto> companyDetailsDtoArrayList = new ArrayList<CompanyDetailsDto>();

                try {
                    // The parsing below matches the Volley listener's: "true" SUCCESS with DATA,
                    // the raw reply stored, each company written out, and passcode settings taken
                    // from the first company that has FORCEPASSCODE. The PIN and the push
                    // registration are left to onPostExecute.
                    if (response.has("SUCCESS") && response.getString("SUCCESS") != null && response.getString("SUCCESS").equalsIgnoreCase("true")) {
                        if (response.getString("DATA") != null) {
                            mPreferences.saveToPreference("CompanyList", response.toString());
                            mPreferences.saveToPreference("EMAIL", mMail);
                            mPreferences.saveToPreference("IS_LOGIN", "true");
                            // As in the Volley path, mMail must contain "@", because otherwise
                            // substring(0, -1) throws and the rest of the parsing stops.
                            String usernsme = mMail.substring(0, mMail.indexOf("@"));
                            usernsme = usernsme.toUpperCase();
                            mPreferences.saveToPreference("USER_NAME", usernsme);

                            JSONArray jsonArray = response.getJSONArray("DATA");
                            String select_company_title = mContext.getResources().getString(R.string.select_company_title);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String company = jsonObject.getString("COMPANY");
                                String company_code = jsonObject.getString("ACCESSCODE");

                                // This reads the outer instance's latch, so a Volley login that
                                // already ran on the same JsonRequest suppresses this block.
                                if (!isForcePasscodeSet) {
                                    if (jsonObject.has("FORCEPASSCODE") && (Integer.valueOf(mPreferences.readFromPreference("FORCEPASSCODE", "0")) != 1)) {
                                        mPreferences.saveToPreference("FORCEPASSCODE", jsonObject.getInt("FORCEPASSCODE") + "");
                                        if (jsonObject.has("PASSCODEINPUT")) {
                                            if (mPreferences.readFromPreference("PASSCODEINPUT", "").equals("")) {
                                                // The first comma splits PASSCODEINPUT into the
                                                // current value and PASSCODEINPUTNEXT; a value with
                                                // no comma throws here.
                                                mPreferences.saveToPreference("PASSCODEINPUT", jsonObject.getString("PASSCODEINPUT").substring(0, jsonObject.getString("PASSCODEINPUT").indexOf(",")));
                                                String passcodeinputnext = jsonObject.getString("PASSCODEINPUT").substring(jsonObject.getString("PASSCODEINPUT").indexOf(",") + 1, jsonObject.getString("PASSCODEINPUT").length());
                                                mPreferences.saveToPreference("PASSCODEINPUTNEXT", passcodeinputnext);
                                            }
                                        }

                                        if (jsonObject.has("PASSCODELENGTH")) {
                                            if (Integer.valueOf(mPreferences.readFromPreference("PASSCODELENGTH", "0")) != 1) {
                                                mPreferences.saveToPreference("PASSCODELENGTH", jsonObject.getString("PASSCODELENGTH") + "");
                                            }
                                        }

                                        if (jsonObject.has("PASSCODEVALIDATION")) {
                                            if (mPreferences.readFromPreference("PASSCODEVALIDATION", "").equals("")) {
                                                mPreferences.saveToPreference("PASSCODEVALIDATION", jsonObject.getString("PASSCODEVALIDATION"));
                                            }
                                        }
                                        if (jsonObject.has("PASSCODEVALIDATIONTEXT")) {
                                            if (mPreferences.readFromPreference("PASSCODEVALIDATIONTEXT", "").equals("")) {
                                                mPreferences.saveToPreference("PASSCODEVALIDATIONTEXT", jsonObject.getString("PASSCODEVALIDATIONTEXT"));
                                            }
                                        }
                                        isForcePasscodeSet = true;
                                    }
                                }

                                String internet_url = "no url";
                                String internet_mode = "0";
                                String offline_mode = "0";
                                String auto_sync = "0";
                                String internet_only = "0";
                                String attachments = "1";
                                String FastForwardText = "0";

                                String categoryLock, menuitemhide = null;

                                if (jsonObject.has("INTERNETURL")) {
                                    internet_url = jsonObject.getString("INTERNETURL");
                                }
                                if (jsonObject.has("INTERNETMODE")) {
                                    internet_mode = jsonObject.getString("INTERNETMODE");
                                }
                                if (jsonObject.has("FastForwardText")) {
                                    FastForwardText = jsonObject.getString("FastForwardText");
                                }
                                if (jsonObject.has("ATTACHMENTS")) {
                                    attachments = jsonObject.getString("ATTACHMENTS");
                                }
                                if (jsonObject.has("OFFLINEMODE")) {
                                    offline_mode = jsonObject.getString("OFFLINEMODE");
                                }
                                if (jsonObject.has("INTERNETONLY")) {
                                    internet_only = jsonObject.getString("INTERNETONLY");
                                }

                                if (jsonObject.has("FASTFORWARD")) {
                                    auto_sync = String.valueOf(jsonObject.getInt("FASTFORWARD"));
                                }
                                categoryLock = "0";
                                if (jsonObject.has("CATEGORYLOCK")) {
                                    categoryLock = jsonObject.getString("CATEGORYLOCK");
                                }

                                if (jsonObject.has("HIDEMENUITEMS")) {

                                    JSONArray array = jsonObject.getJSONArray("HIDEMENUITEMS");
                                    StringBuilder builder = new StringBuilder();
                                    for (int i1 = 0; i1 < array.length(); i1++) {
                                        Log.i(TAG, array.get(i1).toString());
                                        builder.append(array.get(i1).toString() + "|");
                                    }
                                    menuitemhide = builder.toString();
                                    Log.i(TAG, menuitemhide);

                                }

                                // Each company's values go both into the local list and into the
                                // database call on the next line.
                                companyDetailsDtoArrayList.add(new CompanyDetailsDto(company, company_code, internet_mode, internet_url, offline_mode, auto_sync, categoryLock, internet_only, FastForwardText, attachments, menuitemhide));

                                DataBaseUtils dataBaseUtils = new DataBaseUtils(mContext);
                                dataBaseUtils.saveCompanyDetailsData(new CompanyDetailsDto(company, company_code, internet_mode, internet_url, offline_mode, auto_sync, categoryLock, internet_only, FastForwardText, attachments, menuitemhide));

                                if (jsonObject.has("PRIORITYMAP")) {
                                    JSONObject object1 = jsonObject.getJSONObject("PRIORITYMAP");
                                    DataBaseUtils dataBaseUtils1 = new DataBaseUtils(mContext);
                                    dataBaseUtils1.savePriorityData(jsonObject.getString("COMPANY"), 1, object1.getInt("High"), object1.getInt("Medium"), object1.getInt("Low"));

                                } else {
                                    DataBaseUtils dataBaseUtils1 = new DataBaseUtils(mContext);
                                    dataBaseUtils1.savePriorityData(jsonObject.getString("COMPANY"), 0, 0, 0, 0);
                                }

                                if (jsonObject.has("CATEGORY")) {
                                    JSONArray array = jsonObject.getJSONArray("CATEGORY");
                                    for (int j = 0; j < array.length(); j++) {
                                        DataBaseUtils dataBaseUtils2 = new DataBaseUtils(mContext);
                                        if (!dataBaseUtils2.getCategoryFormDatabase(company_code, array.get(j).toString().trim())) {
                                            // A category is saved only when
                                            // getCategoryFormDatabase returns false for this
                                            // access code and the trimmed name.
                                            dataBaseUtils.saveDataInCategoryTable(array.get(j).toString().trim(), company_code);
                                        }
                                    }
                                }

                            }
                        }

                        // Unlike the Volley path, this flag is written on the background thread
                        // before onPostExecute opens the company screen.
                        mPreferences.saveToPreference("EMAIL_PIN_PASS", "true");

                    } else if (response.has("error")) {

                        // Alerts create dialogs, so the error text is read here and the alert is
                        // posted to the main thread rather than shown from the worker thread.
                        if (!mContext.isFinishing()) {
                            // Dialogs must be shown on the UI thread
                            final String errorText = response.getString("error").toString();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showAlert("", errorText, mContext);
                                }
                            });
                        }
                    } else {
                        if (!mContext.isFinishing()) {
                            // response is reassigned earlier, so the anonymous Runnable needs this
                            // final copy to capture it.
                            final JSONObject finalResponse = response;
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utils.showAlert("", finalResponse.getString("TEXT").toString(), mContext);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });

                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                // Catches everything, including network, JSON, number-format and string-index
                // failures, so the task always reaches onPostExecute.
                e.printStackTrace();
            }


            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response != null && response.optString("SUCCESS").equalsIgnoreCase("true")) {
                Utils.setPIN(mPin);
                // The push registration URL is built the same way as in the Volley path, with each
                // value encoded and spaces removed from the model name.
                final String Device_Push_Regisration_URl = "https://push.example/mobile/onthego.cfc?method=setPushToken" +
                        "&Device=" + ((Utils.isKindle()) ? "Kindle" : "Android") +
                        "&token=" + encodeQueryValue(mToken) +
                        "&deviceid=" + encodeQueryValue(Utils.getDeviceKey(mContext)) +
                        "&email=" + encodeQueryValue(mMail) +
                        "&pin=" + encodeQueryValue(mPin) +
                        "&model=" + encodeQueryValue(Build.MODEL.replaceAll("\\s", "")) +
                        "&osversion=" + encodeQueryValue(android.os.Build.VERSION.RELEASE) +
                        "&appversion=" + encodeQueryValue(Utils.getAppVersion(mContext));


                JSONObject object = new JSONObject();
                try {
                    object.put("body", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new SendPustTokenToServer().execute(Device_Push_Regisration_URl, object.toString());
                try {
                    if (response.has("SUCCESS") && response.getString("SUCCESS") != null && response.getString("SUCCESS").equalsIgnoreCase("true")) {
                        // The fragment swap is posted rather than run directly, so it runs after
                        // onPostExecute returns and after the dialog below has been hidden.
                        handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("showsetpass", "true");
                                // The arguments match the Volley path's but add CompanySelector
                                // set to true, so the company screen can tell which login path
                                // opened it.
                                bundle.putBoolean("CompanySelector", true);
                                RegisterCompanyFragment companyFragment = new RegisterCompanyFragment(mPreferences);
                                companyFragment.setArguments(bundle);

                                FragmentManager fm = mContext.getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.container, companyFragment, "SelectCompanyList");
                                // commitAllowingStateLoss lets the swap go through even if the
                                // activity has saved its state while the request was running.
                                ft.commitAllowingStateLoss();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The dialog is hidden on every outcome, including a failed request where response is
            // null.
            Utils.hideProgressDialog(mProgressDialog);
        }
    }
}
