/*
 * Lets the user enter an email address and submits it for verification. onCreate parses the stored
 * LANGUAGE JSON into response, which then supplies localized label and message text with a
 * string-resource fallback. onCreateView builds the progress dialog and calls initView, which
 * binds the views, prefills the field from preferences and applies labels. A tap on Next, or the
 * keyboard's Go action, validates the address and then calls doLogin, which checks connectivity
 * before sending the request.
 */
package com.cydafen.onthego.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.network.JsonRequest;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Comes from the constructor argument when given, otherwise from the application-wide instance
     * that initView falls back to.
     */
    private CydafenSharedPreferences cydafenPreferences;

    private ProgressDialog progressDialog;

    private AppCompatButton btnNext;
    private EditText editTextEmail;
    private TextInputLayout emailWrapper;
    private AppCompatTextView emailHints;

    /**
     * Stays null if parsing the LANGUAGE preference throws, so every lookup checks for null and
     * then falls back to string resources.
     */
    private JSONObject response;

    public RegisterEmailFragment() {
    }

    public RegisterEmailFragment(CydafenSharedPreferences mEmailPreferences) {
        this.cydafenPreferences = mEmailPreferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Parsed once per fragment creation, so a language change applies only to fragments
            // created after it.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setOwnerActivity(getActivity());
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for any click, before the view id is checked.
        Utils.hideSoftInput(getActivity());
        if (v.getId() == R.id.btn_next) {
            if (!Utils.validateEmail(editTextEmail.getText().toString())) {
                try {
                    // An invalid address shows its error on the TextInputLayout and sends no
                    // request.
                    String validEmail = response != null && response.has("VALID_EMAIL") ? response.getString("VALID_EMAIL") :
                            getResources().getString(R.string.VALID_EMAIL);
                    emailWrapper.setError(validEmail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The error is cleared before submitting so an earlier validation message does not
                // stay on screen.
                emailWrapper.setErrorEnabled(false);
                doLogin();
            }

        }
    }

    private void initView(View v) {
        emailWrapper = v.findViewById(R.id.register_email_wrapper);
        editTextEmail = v.findViewById(R.id.et_email);
        emailHints = v.findViewById(R.id.email_hints);
        btnNext = v.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        // Covers the no-argument constructor, which leaves cydafenPreferences null.
        if (cydafenPreferences == null) {
            cydafenPreferences = CydafenAppController.getPreferenceInstance();
        }
        System.out.println("Value in text box- " + cydafenPreferences.readFromPreference
                ("EMAIL", ""));
        // The field is cleared only when EMAIL_PIN_PASS is not "true" and the stored EMAIL is
        // exactly "true"; in every other case the stored EMAIL is shown, or nothing when none is
        // stored.
        if ((!Boolean.valueOf(cydafenPreferences.readFromPreference("EMAIL_PIN_PASS", "false"))) &&
                cydafenPreferences.readFromPreference
                        ("EMAIL", "").equals("true")) {
            editTextEmail.setText("");
        } else {
            editTextEmail.setText(cydafenPreferences.readFromPreference
                    ("EMAIL", ""));
        }

        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Go on the soft keyboard runs the same path as tapping Next, validation included;
                // other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    btnNext.performClick();
                    return true;
                }
                return false;
            }
        });

        setLanguageForLabels();

    }

    private void doLogin() {

        // Both stay null if the JSON lookup throws, and are then passed on as null.
        String noInternetMessage = null;
        String loadingMessage = null;
        try {
            noInternetMessage = response != null && response.has("NO_INTERNET") ? response.getString("NO_INTERNET") :
                    getResources().getString(R.string.NO_INTERNET);
            loadingMessage = response != null && response.has("LOADING") ? response.getString
                    ("LOADING") : getResources().getString(R.string.LOADING);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connection only a toast is shown and no request or progress dialog is started.
        if (!Utils.isInternetConnected(getActivity())) {
            //Show Custom Toast...

            Utils.showToast(CydafenAppController.getInstance(),
                    noInternetMessage);
            return;
        }


        JsonRequest request = new JsonRequest();
        // The trimmed email is both appended, URL-encoded, to the query string and passed on its own.
        request.makeJsonObjReqForLoginWithEmail(getActivity(), cydafenPreferences,
                "https://tools.vendor.example/mobile/onthego.cfc?method=Verifyemail&email=" +
                        encodeQueryValue(editTextEmail.getText().toString().trim()), editTextEmail.getText().toString().trim(),
                loadingMessage, progressDialog);
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Uses the fixed "Loading..." text and the internet_error resource rather than the JSON lookup
     * used by doLogin.
     */
    private void sendPin() {
        if (!Utils.isInternetConnected(getActivity())) {
            //Show Custom Toast...
            Utils.showToast(CydafenAppController.getInstance(), getString(R.string.internet_error));
            return;
        }
        JsonRequest request = new JsonRequest();
        request.makeJsonObjReqForSendPin(getActivity(),
                "https://tools.vendor.example/mobile/onthego.cfc?method=resendMobilePin&email=" + editTextEmail.getText().toString().trim(),
                "Loading...", progressDialog);
    }

    private void setLanguageForLabels() {
        String mEmailAddress = null, mgenSuiteOnTheGoHint = null,
                mNext = null, mgenSuiteOnTheGo = null;
        // Each of the four labels is taken from the JSON when its key is present, otherwise from
        // the matching string resource.
        if (response != null) {
            try {
                mEmailAddress = response.has("EMAIL_ADDRESS") ? response.getString("EMAIL_ADDRESS") : getResources().getString(R.string.EMAIL_ADDRESS);
                mgenSuiteOnTheGoHint = response.has("ENTER_EMAIL_HINTS") ? response.getString("ENTER_EMAIL_HINTS") : getResources().getString(R.string.ENTER_EMAIL_HINTS);
                mNext = response.has("NEXT") ? response.getString("NEXT") : getResources().getString(R.string.NEXT);
                mgenSuiteOnTheGo = response.has("CYDAFEN_MOBILE") ? response.getString("CYDAFEN_MOBILE") : getResources().getString(R.string.CYDAFEN_MOBILE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mEmailAddress = getResources().getString(R.string.EMAIL_ADDRESS);
            mgenSuiteOnTheGoHint = getResources().getString(R.string.ENTER_EMAIL_HINTS);
            mNext = getResources().getString(R.string.NEXT);
            mgenSuiteOnTheGo = getResources().getString(R.string.CYDAFEN_MOBILE);
        }
        // The cast requires the hosting context to be a HomeBaseActivity; any other host throws
        // ClassCastException here.
        editTextEmail.setHint(mEmailAddress);
        ((HomeBaseActivity) getContext()).setActionBarTitle(mgenSuiteOnTheGo);
        emailHints.setText(mgenSuiteOnTheGoHint);
        btnNext.setText(mNext);
    }

}
