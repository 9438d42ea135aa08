/*
 * Lets the user pick one of four languages, downloads that language's JSON text into preferences,
 * then opens the tour screen or, when reached from settings, just closes. The choice is held as a
 * position from 1 to 4 plus a download address, and the radio clicks and loadRadioButtonCheck
 * always set the two together. At start the stored position is used, or the device language if
 * none is stored. Next and Done both start GetLanguage, whose failure dialog offers Retry or a
 * bundled English fallback, and makeLanguageJsonObjReq runs the same flow through Volley. On each
 * resume a background task fetches beacon details into preferences, and every task shares the one
 * progress dialog.
 */
package com.cydafen.onthego.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.network.HttpHandler;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = SelectLanguageActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private RadioButton radioEnglish;
    private RadioButton radioFrench;
    private RadioButton radioSpanish;
    private RadioButton radioChinese;
    private AppCompatButton btnLanguageNext;
    private AppCompatButton btnLanguageDone;
    private TextView textLanguage;
    private String tag_json_obj = "jobj_req";
    /**
     * Holds the stored language JSON, which is only used to relabel this screen in settings mode.
     */
    private JSONObject response;
    /**
     * Taken from the "FROM_SETTING_SCREEN" extra and false when there are no extras. It decides
     * which button shows, whether the tour opens, and which beacon task runs.
     */
    private boolean fromSettingScreen;
    /**
     * The order matches positions 1 to 4, offset by one: "es" at index 2 is position 3.
     */
    String[] locale = {"en", "fr", "es", "zh"};
    public AlertDialog noInternetDialog;

    /**
     * Starts at the English address to match the default position 1, and is always changed
     * together with languageCheckPosition.
     */
    private String language = "https://cdn.example/mobile/lang/1.4/en.json";

    /**
     * Position 1 is English, 2 French, 3 Spanish and 4 Chinese; it is saved as "LANGUAGE_SET".
     */
    int languageCheckPosition = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        try {
            // If the stored text is not a JSON object, the exception is printed and response
            // becomes an empty object.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }

        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            // getBoolean gives false when the key is absent.
            fromSettingScreen = bundleExtras.getBoolean("FROM_SETTING_SCREEN");
        }

        // This one dialog is shared by the language and beacon tasks. It cannot be cancelled, so
        // the screen stays blocked until a task hides it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        radioEnglish = (RadioButton) findViewById(R.id.radioEnglish);
        radioFrench = (RadioButton) findViewById(R.id.radioFrench);
        radioSpanish = (RadioButton) findViewById(R.id.radioSpanish);
        radioChinese = (RadioButton) findViewById(R.id.radioChinese);
        btnLanguageNext = (AppCompatButton) findViewById(R.id.btn_language_next);
        btnLanguageDone = (AppCompatButton) findViewById(R.id.btn_language_done);
        textLanguage = (TextView) findViewById(R.id.tv_language);

        // Each label is set in code to the language's own name, so the labels read the same
        // whatever language the app shows.
        radioEnglish.setText(" English");
        radioFrench.setText(" Français");
        radioSpanish.setText(" Español");
        radioChinese.setText(" 中文");

        radioEnglish.setOnClickListener(this);
        radioFrench.setOnClickListener(this);
        radioSpanish.setOnClickListener(this);
        radioChinese.setOnClickListener(this);

        btnLanguageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download runs in the background. The two preference writes below happen at
                // once, before it succeeds or fails; continuing with English later resets
                // "LANGUAGE_SET" to English.
                new GetLanguage().execute(language);

                CydafenAppController.getPreferenceInstance().saveToPreferenceInt("LANGUAGE_SET", languageCheckPosition);
                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_CHANGE", "True");
            }
        });

        // Behaves the same as Next; only which of the two buttons is visible differs.
        btnLanguageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetLanguage().execute(language);

                CydafenAppController.getPreferenceInstance().saveToPreferenceInt("LANGUAGE_SET", languageCheckPosition);
                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_CHANGE", "True");
            }
        });


        // In settings mode Done replaces Next, and the labels are taken from the stored language
        // JSON.
        if (fromSettingScreen) {
            btnLanguageNext.setVisibility(View.GONE);
            btnLanguageDone.setVisibility(View.VISIBLE);

            setLanguageForLabels();
        }

        // A stored "LANGUAGE_SET" wins; the device language is still evaluated as the default
        // argument but only used when nothing is stored. For example, a French device on first run
        // gives 2, so French is checked.
        loadRadioButtonCheck(CydafenAppController.getPreferenceInstance().readFromPreferenceInt("LANGUAGE_SET", checkDeviceLanguageAndLoad()));
        Utils.sendAffectedUserDetailsToRaygun();
    }

    /**
     * The dialog cannot be dismissed except by OK, which closes the activity; it is kept in
     * noInternetDialog.
     */
    public void showNoInternetHUD() {
        noInternetDialog = new AlertDialog.Builder(this)
                .setMessage("There is no Internet connection currently, Please check you internet connection")
                .setTitle("No Connectivity")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The beacon list: the company's own once signed in (from settings), else the general one.
        if (fromSettingScreen) {
            new GetBeaconsForTesla().execute();
        } else {
            new GetBeacons().execute();
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing all four before checking one keeps exactly one button checked. The address and
        // position are set together so the download and the saved position agree.
        switch (view.getId()) {
            case R.id.radioEnglish:
                clearRadioChecked();
                radioEnglish.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/en.json";
                languageCheckPosition = 1;
                break;
            case R.id.radioFrench:
                clearRadioChecked();
                radioFrench.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/fr.json";
                languageCheckPosition = 2;
                break;
            case R.id.radioSpanish:
                clearRadioChecked();
                radioSpanish.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/es.json";
                languageCheckPosition = 3;
                break;
            case R.id.radioChinese:
                clearRadioChecked();
                radioChinese.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/zh.json";
                languageCheckPosition = 4;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive its activity. hideProgressDialog checks
        // for null because task callbacks can arrive after this.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }


    /**
     * The isShowing check lets a beacon task and a language download both ask for the dialog
     * without showing it twice. Whichever task hides it first closes it for both.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }


    public void clearRadioChecked() {
        radioEnglish.setChecked(false);
        radioFrench.setChecked(false);
        radioSpanish.setChecked(false);
        radioChinese.setChecked(false);
    }

    /**
     * Does not clear the other buttons, since it only runs once at start. A value outside 1 to 4
     * checks nothing and leaves the address and position as they were.
     */
    public void loadRadioButtonCheck(int checkedPostion) {

        switch (checkedPostion) {
            case 1:
                radioEnglish.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/en.json";
                languageCheckPosition = 1;
                break;
            case 2:
                radioFrench.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/fr.json";
                languageCheckPosition = 2;
                break;
            case 3:
                radioSpanish.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/es.json";
                languageCheckPosition = 3;
                break;
            case 4:
                radioChinese.setChecked(true);
                language = "https://cdn.example/mobile/lang/1.4/zh.json";
                languageCheckPosition = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three labels comes from the JSON key when present, else from the string
     * resource. A JSONException raised while reading a key skips all three setText calls, so no
     * label changes.
     */
    private void setLanguageForLabels() {
        try {
            String selectLanguageText;
            String next;
            String done;

            if (response.has("SELECT_LANGUAGE")) {
                selectLanguageText = response.getString("SELECT_LANGUAGE");
            } else {
                selectLanguageText = getResources().getString(R.string.SELECT_LANGUAGE);
            }

            if (response.has("NEXT")) {
                next = response.getString("NEXT");
            } else {
                next = getResources().getString(R.string.NEXT);
            }

            if (response.has("DONE")) {
                done = response.getString("DONE");
            } else {
                done = getResources().getString(R.string.DONE);
            }

            textLanguage.setText(selectLanguageText);
            btnLanguageNext.setText(next);
            btnLanguageDone.setText(done);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the device language code with each entry and returns its index plus one. "zh" at
     * index 3 gives 4, while an unlisted code such as "de" falls through to 1, English.
     */
    private int checkDeviceLanguageAndLoad() {

        Log.i(TAG, "" + locale.length);
        int retVal = 1;

        for (int i = 0; i < locale.length; i++) {
            if (Locale.getDefault().getLanguage().equals(locale[i])) {
                // The pre-increment turns the zero-based index into the one-based position before
                // it is stored.
                retVal = ++i;
                break;
            }
        }

        return retVal;
    }


    /**
     * Making string request
     */
    public void makeLanguageJsonObjReq(String url) {

        showProgressDialog();

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                        // The body is stored without parsing; onCreate parses it into a JSONObject
                        // the next time this screen opens.
                        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", response.toString());
                        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
                        if (!fromSettingScreen) {
                            startActivity(new Intent(SelectLanguageActivity.this, TourActivity.class));
                        }
                        hideProgressDialog();
                        finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                new AlertDialog.Builder(SelectLanguageActivity.this).setMessage("Unable to Download Language Files. Please Retry or Continue with English.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", Utils.loadLanguageData(SelectLanguageActivity.this, "english.txt"));
                                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
                                if (!fromSettingScreen) {
                                    startActivity(new Intent(SelectLanguageActivity.this, TourActivity.class));
                                }
                                finish();
                            }
                        }).setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeLanguageJsonObjReq(language);
                    }
                }).create().show();
                hideProgressDialog();

            }
        });
        CydafenAppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Downloads the address given to execute, and a null result counts as failure. onPreExecute
     * runs on the UI thread, so the progress dialog shows before the network call starts.
     */
    private class GetLanguage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();

        }

        @Override
        protected String doInBackground(String... arg0) {

            String url = arg0[0];

            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, "GET");

            // The preferences are written on the background thread, so they already hold the new
            // text when onPostExecute runs. A null result stores nothing.
            if (jsonStr != null) {
                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", jsonStr.toString());
                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");

                Log.e(TAG, "Response from url: " + jsonStr);

            }

            return jsonStr;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                if (!fromSettingScreen) {
                    startActivity(new Intent(SelectLanguageActivity.this, TourActivity.class));
                }
                hideProgressDialog();
                finish();
            } else {

                // The progress dialog is hidden right after this dialog opens, so only the choice
                // remains on screen.
                new AlertDialog.Builder(SelectLanguageActivity.this).setMessage("Unable to Download Language Files. Please Retry or Continue with English.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing stores the bundled English data from "english.txt" in
                                // place of the download, and saves English as the position.
                                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", Utils.loadLanguageData(SelectLanguageActivity.this, "english.txt"));
                                CydafenAppController.getPreferenceInstance().saveToPreferenceInt("LANGUAGE_SET", 1);
                                CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
                                if (!fromSettingScreen) {
                                    startActivity(new Intent(SelectLanguageActivity.this, TourActivity.class));
                                }
                                finish();
                            }
                        }).setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task instance is needed because an AsyncTask can be executed only
                        // once.
                        new GetLanguage().execute(language);
                    }
                }).create().show();
                hideProgressDialog();

            }

        }

    }


    /**
     * Sends a POST with no body to the general beacon address and saves whatever comes back as
     * "BEACON_DETAILS".
     */
    private class GetBeacons extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url = "https://cdn.example/mobile/beacon/";

            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, "POST");

            CydafenAppController.getPreferenceInstance().saveToPreference("BEACON_DETAILS", jsonStr);

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            hideProgressDialog();

        }

    }


    /**
     * Posts the stored email, business id and access code, form-encoded, to a beacon page on the
     * host of the home URL, then saves the reply as "BEACON_DETAILS".
     */
    private class GetBeaconsForTesla extends AsyncTask<Void, Void, Void> {
        /**
         * Lines of the reply are appended here, so each task instance starts from an empty string.
         */
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();

        }

        /**
         * Joins the entries as key=value pairs with "&", in the map's iteration order. For
         * example, email "a@b" becomes "email=a%40b", because URLEncoder escapes "@".
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }

        public String getBeaconData() throws IOException {
            HashMap<String, String> dataParams = new HashMap<>();
            dataParams.put("email", CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", ""));
            dataParams.put("busid", CydafenAppController.getPreferenceInstance().readFromPreference("BUSINESS_ID", ""));
            dataParams.put("accessCode", CydafenAppController.getPreferenceInstance().readFromPreference("ACESS_CODE", ""));

            // Only the host is kept, so the scheme, port and path of the home URL are replaced by
            // https and the fixed path below.
            String host = "" + new URL(AccessCode.getHomeUrl(SelectLanguageActivity.this)).getHost();

            Log.i(TAG, host);

            URL url = new URL("https://" + host + "/mobile/beaconScannable.cfm");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The body is written and the streams are closed before getResponseCode, which is
                // what sends the request and waits for the reply.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(dataParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = connection.getResponseCode();
                // Any status other than 200 leaves an empty string.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in;

                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            String jsonStr = null;
            try {
                jsonStr = getBeaconData();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If getBeaconData threw, jsonStr is still null and that is what gets saved.
            CydafenAppController.getPreferenceInstance().saveToPreference("BEACON_DETAILS", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            hideProgressDialog();

        }

    }

}
