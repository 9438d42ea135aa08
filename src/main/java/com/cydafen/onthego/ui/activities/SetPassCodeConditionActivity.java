/*
 * Drives a passcode screen that unlocks, sets, changes or clears a passcode kept in the app
 * preference store under "PASSCODE". The PASSCODE_TYPE extra picks one of two layouts: "0" splits
 * the code over four one-character boxes, and "1" uses one field checked against a regex passed in
 * the intent. Intent extras set the starting labels, and after that the button's current label is
 * the state: onClick and the helper methods compare it with localized strings to decide whether a
 * click logs in, clears, verifies the current code or saves a new one. Labels and messages are
 * looked up first in the JSON held under the "LANGUAGE" preference and then in string resources of
 * the same name. For fingerprint unlock, createKey generates an authentication-bound AES key in
 * the Android keystore, initCipher binds a cipher to it, and a dialog fragment receives that
 * cipher; onPurchased then encrypts a fixed message, and showConfirmation finishes with RESULT_OK.
 */
package com.cydafen.onthego.ui.activities;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.widget.fingerprint.FingerprintAuthenticationDialogFragment;
import com.cydafen.onthego.util.Utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, switch and text-watcher interfaces itself. One onCheckedChanged serves
 * both fingerprint switches alike, while afterTextChanged tells the fields apart by passCodeType
 * and by comparing Editable objects.
 */
public class SetPassCodeConditionActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    /**
     * Request code for the USE_FINGERPRINT permission in both branches of onCreate;
     * onRequestPermissionsResult acts only when the returned code equals it.
     */
    private static final int FINGERPRINT_PERMISSION_REQUEST_CODE = 0;
    /**
     * Tag under which the fingerprint dialog fragment is shown, in the normal stages and in the
     * NEW_FINGERPRINT_ENROLLED stage.
     */
    private static final String DIALOG_FRAGMENT_TAG = "fingerPrintFragment";
    /**
     * Single dialog instance made in initView. showFingerPrintDialog sets its crypto object and
     * stage before each show.
     */
    FingerprintAuthenticationDialogFragment mFragment;
    /**
     * Default shared preferences, read here only for the flag that chooses the dialog's
     * fingerprint or password stage; the passcode and fingerprint flags live in the controller's
     * own preference store.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Android keystore handle. It is not loaded in initView, so createKey and initCipher each call
     * load(null) before using it.
     */
    KeyStore mKeyStore;
    /**
     * AES key generator bound to the Android keystore; createKey initializes it with a spec before
     * each generateKey.
     */
    KeyGenerator mKeyGenerator;
    /**
     * hasEnrolledFingerprints on this manager gates the switch, the permission callback, the
     * new-passcode step and the dialog.
     */
    FingerprintManager mFingerprintManager;
    /**
     * isKeyguardSecure gates the dialog and the switch; no key is created from the permission
     * callback without a secure lock screen.
     */
    KeyguardManager mKeyguardManager;
    /**
     * AES/CBC/PKCS7 cipher created in initView and bound to the keystore key by initCipher;
     * tryEncrypt runs it once a fingerprint has been accepted.
     */
    Cipher mCipher;
    /**
     * Language table parsed in onCreate from the "LANGUAGE" preference. Each label lookup checks
     * has(key) here first and falls back to the string resource with the same name.
     */
    private JSONObject response;
    /**
     * editPasscodeCondition serves the single-field layout (type "1"); the four editPass boxes
     * hold one character each in the four-box layout (type "0").
     */
    private EditText editPasscodeCondition, editPassOne, editPassTwo, editPassThree, editPassFour;
    /**
     * btnSet belongs to the single-field layout and btnSetDefault to the four-box layout. The text
     * currently on each decides what onClick does, so changing a label changes behaviour.
     */
    private AppCompatButton btnSet, btnSetDefault;
    private SwitchCompat switchEnableFingerPrint, switchEnableFingerPrintDefault;
    private TextView txtSetPasscode, txtSetPasscodeError, txtPasscodeHints, txtSetPasscodeDefault, txtPasscodeHintsHeading, txtPasscodeHintsHeadingCondition, txtPasscodeHintsDefault, txtSetPasscodeErrorDefault;
    /**
     * Containers of the two layouts; initView shows one and hides the other.
     */
    private RelativeLayout rlSetPassCodeCondition, rlSetPassCodeDefault;
    /**
     * passCodeType is "0" or "1", and savedPasscode is read once in onCreate. passCodeValidation
     * is the regex used by isPassCodeValid, and passCodeValidationText is the error shown when it
     * fails.
     */
    private String passCodeType, savedPasscode, fromScreen, passCodeInput, passCodeValidation, passCodeValidationText;
    /**
     * changePassCode and mChangePass hold the "CLEAR" extra: 1 opens clear mode, 2 opens change
     * mode, and any other value leaves the SHOWSCREEN labels in place.
     */
    private int passCodeLength, changePassCode, mChangePass;
    /**
     * Keystore alias shared by createKey, which generates the key, and initCipher, which loads it.
     */
    private static final String KEY_NAME = "my_key";
    /**
     * Plaintext that tryEncrypt encrypts to exercise the authenticated cipher.
     */
    private static final String SECRET_MESSAGE = "Very secret message";

    /**
     * Parses the language table, starts the fingerprint permission request when the mode allows
     * it, snapshots the saved passcode and then builds the views. response and passCodeType must
     * be set before initView, since initView branches on passCodeType and reads its labels from
     * response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CydafenAppController) getApplication()).inject(this);
        setContentView(R.layout.activity_set_pass_code_condition);
        try {
            // The stored value is a JSON object mapping label keys to text; a JSONException here
            // is only printed.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only "0" and "1" are acted on, here and in initView: "0" shows the four-box layout and
        // "1" the single-field layout.
        passCodeType = getIntent().getStringExtra("PASSCODE_TYPE");
        if (passCodeType.equals("0")) {
            // FingerprintManager and the runtime permission request need API 23, so older devices
            // skip fingerprint setup.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(this);
                // Without fingerprint hardware a toast explains it and no permission is requested,
                // so the permission callback never reaches createKey on this path.
                if (!fingerprintManagerCompat.isHardwareDetected()) {
                    String txtFingerPrintError = null;
                    try {
                        if (response.has("FINGERPRINT_NOT_SUPPORTED")) {
                            txtFingerPrintError = response.getString("FINGERPRINT_NOT_SUPPORTED");
                        } else {
                            txtFingerPrintError = getResources().getString(R.string.FINGERPRINT_NOT_SUPPORTED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, txtFingerPrintError, Toast.LENGTH_SHORT).show();
                } else if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
                    // Hardware present but no fingerprint enrolled: only a log line, again without
                    // a permission request.
                    Log.e("SetPass", "User hasn't enrolled any fingerprints to authenticate with");
                } else {
                    // The grant result reaches onRequestPermissionsResult, which creates the
                    // keystore key when the lock screen is secure and a fingerprint is enrolled.
                    requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, FINGERPRINT_PERMISSION_REQUEST_CODE);
                }
            }
        } else if (passCodeType.equals("1")) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                // The single-field layout asks for the permission only when the
                // "PASSCODEINPUTNEXT" preference says "fingerprint", compared without case.
                if (CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODEINPUTNEXT", "").equalsIgnoreCase("fingerprint")) {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, FINGERPRINT_PERMISSION_REQUEST_CODE);
                    }
                }
            }
        }
        // Snapshot used by the clear checks and by the current-passcode check in onClick. The
        // change and login paths read "PASSCODE" again at click time, so they see a value saved
        // later in this activity.
        savedPasscode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        initView();
        ////To send affected user details to raygun
        Utils.sendAffectedUserDetailsToRaygun();
    }

    /**
     * Gets the keyguard, fingerprint and crypto objects, then fills in the layout for
     * passCodeType. A KeyStore lookup failure is only printed, while a missing AES generator or
     * cipher throws RuntimeException and stops creation.
     */
    private void initView() {
        rlSetPassCodeCondition = (RelativeLayout) findViewById(R.id.rl_set_pass_code_condition);
        rlSetPassCodeDefault = (RelativeLayout) findViewById(R.id.rl_set_pass_code_default);
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        mFragment = new FingerprintAuthenticationDialogFragment();
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        try {
            // Failure here ends onCreate with a RuntimeException, unlike the KeyStore lookup
            // above, which only prints.
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            // Builds "AES/CBC/PKCS7Padding". The block mode and padding must match those in
            // createKey's KeyGenParameterSpec, or initializing the cipher with that key fails.
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Four-box layout: finds its views, wires the listeners, then labels it first from
        // SHOWSCREEN and then from CLEAR.
        if (passCodeType.equals("0")) {
            txtSetPasscodeDefault = (TextView) findViewById(R.id.tv_set_passcode);
            txtPasscodeHintsDefault = (TextView) findViewById(R.id.tv_passcode_hints);
            txtPasscodeHintsHeading = (TextView) findViewById(R.id.tv_passcode_hints_heading);
            txtSetPasscodeErrorDefault = (TextView) findViewById(R.id.text_set_passcode_error);
            editPassOne = (EditText) findViewById(R.id.edit_pass_1);
            editPassTwo = (EditText) findViewById(R.id.edit_pass_2);
            editPassThree = (EditText) findViewById(R.id.edit_pass_3);
            editPassFour = (EditText) findViewById(R.id.edit_pass_4);
            // "ENTERPASS" builds the unlock screen and "SETPASS" the set-passcode screen; any
            // other value keeps the layout's own texts.
            fromScreen = getIntent().getStringExtra("SHOWSCREEN");
            btnSetDefault = (AppCompatButton) findViewById(R.id.btn_set);
            // Starts disabled; afterTextChanged enables it only when checkAllFilled sees one
            // character in every box.
            btnSetDefault.setEnabled(false);
            // All four boxes report to the same watcher, which finds the box by comparing the
            // Editable it receives.
            editPassOne.addTextChangedListener(this);
            editPassTwo.addTextChangedListener(this);
            editPassThree.addTextChangedListener(this);
            editPassFour.addTextChangedListener(this);
            switchEnableFingerPrintDefault = (SwitchCompat) findViewById(R.id.switch_enable_fingerprint_default);
            // The listener is attached before the setChecked call below, so checking the switch
            // there already runs onCheckedChanged. That call rewrites "FINGERPRINTSET", or, with
            // no fingerprint enrolled, shows a toast and unchecks the switch.
            switchEnableFingerPrintDefault.setOnCheckedChangeListener(this);
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                // On API 23+ the switch is shown and checked only when fingerprint use is already
                // on; otherwise it keeps the visibility set by the layout. Below API 23 it is
                // hidden.
                if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {
                    switchEnableFingerPrintDefault.setVisibility(View.VISIBLE);
                    switchEnableFingerPrintDefault.setChecked(true);
                }
            } else {
                switchEnableFingerPrintDefault.setVisibility(View.GONE);
            }
            String btnTxtSetDefault = null;
            // Unlock screen: the DONE label routes the next click to loginUserDefault.
            if (fromScreen.equals("ENTERPASS")) {
                String txtSetPasscodeDefaultString = null;
                try {
                    if (response.has("ENTER_PASSCODE")) {
                        txtSetPasscodeDefaultString = response.getString("ENTER_PASSCODE");
                    } else {
                        txtSetPasscodeDefaultString = getResources().getString(R.string.ENTER_PASSCODE);
                    }
                    if (response.has("DONE")) {
                        btnTxtSetDefault = response.getString("DONE");
                    } else {
                        btnTxtSetDefault = getResources().getString(R.string.DONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                txtSetPasscodeDefault.setText(txtSetPasscodeDefaultString);
                txtPasscodeHintsDefault.setVisibility(View.GONE);
                txtPasscodeHintsHeading.setVisibility(View.GONE);
                btnSetDefault.setText(btnTxtSetDefault);
                switchEnableFingerPrintDefault.setVisibility(View.GONE);
                // Static flag on HomeBaseActivity, raised here and on each path that saves a
                // passcode or confirms a fingerprint.
                HomeBaseActivity.activityResultCalled = true;
                // With fingerprint on, a secure lock screen and at least one enrolled fingerprint,
                // the fingerprint dialog opens straight away on top of the digit boxes.
                if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {
                    if (mKeyguardManager.isKeyguardSecure() && mFingerprintManager.hasEnrolledFingerprints()) {
                        showFingerPrintDialog();
                    }
                }
            } else if (fromScreen.equals("SETPASS")) {
                String txtPasscodeHintsHeadingDefaultString = null, txtSetPasscodeDefaultString = null, txtPasscodeHintsDefaultString = null;
                try {
                    if (response.has("SET_PASSCODE")) {
                        txtSetPasscodeDefaultString = response.getString("SET_PASSCODE");
                    } else {
                        txtSetPasscodeDefaultString = getResources().getString(R.string.SET_PASSCODE);
                    }
                    if (response.has("SET_DIGIT_PASSCODE")) {
                        txtPasscodeHintsHeadingDefaultString = response.getString("SET_DIGIT_PASSCODE");
                    } else {
                        txtPasscodeHintsHeadingDefaultString = getResources().getString(R.string.SET_DIGIT_PASSCODE);
                    }
                    if (response.has("PASSCODE_NOTE")) {
                        txtPasscodeHintsDefaultString = response.getString("PASSCODE_NOTE");
                    } else {
                        txtPasscodeHintsDefaultString = getResources().getString(R.string.PASSCODE_NOTE);
                    }
                    if (response.has("SET")) {
                        btnTxtSetDefault = response.getString("SET");
                    } else {
                        btnTxtSetDefault = getResources().getString(R.string.SET);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                txtSetPasscodeDefault.setText(txtSetPasscodeDefaultString);
                txtPasscodeHintsHeading.setText(txtPasscodeHintsHeadingDefaultString);
                txtPasscodeHintsDefault.setText(txtPasscodeHintsDefaultString);
                btnSetDefault.setText(btnTxtSetDefault);
            }
            btnSetDefault.setOnClickListener(this);
            // Applied after the SHOWSCREEN labels, so it overrides them. For example, SHOWSCREEN
            // "SETPASS" with CLEAR 1 ends with a CLEAR_PASSCODE button and the ENTER_PASSCODE
            // header.
            int changePass = getIntent().getIntExtra("CLEAR", 0);
            mChangePass = changePass;
            // Clear mode: onClick compares the four digits with savedPasscode and, on a match,
            // empties the stored passcode.
            if (changePass == 1) {
                String txtSetPasscodeDefaultString = null, txtPasscodeHintsDefaultString = null;
                try {
                    if (response.has("CLEAR_PASSCODE")) {
                        btnTxtSetDefault = response.getString("CLEAR_PASSCODE");
                    } else {
                        btnTxtSetDefault = getResources().getString(R.string.CLEAR_PASSCODE);
                    }
                    if (response.has("ENTER_PASSCODE")) {
                        txtSetPasscodeDefaultString = response.getString("ENTER_PASSCODE");
                    } else {
                        txtSetPasscodeDefaultString = getResources().getString(R.string.ENTER_PASSCODE);
                    }
                    if (response.has("CLEAR_PASSCODE_HINTS")) {
                        txtPasscodeHintsDefaultString = response.getString("CLEAR_PASSCODE_HINTS");
                    } else {
                        txtPasscodeHintsDefaultString = getResources().getString(R.string.CLEAR_PASSCODE_HINTS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btnSetDefault.setText(btnTxtSetDefault);
                txtSetPasscodeDefault.setText(txtSetPasscodeDefaultString);
                txtPasscodeHintsHeading.setVisibility(View.GONE);
                txtPasscodeHintsDefault.setText(txtPasscodeHintsDefaultString);
            } else if (changePass == 2) {
                String txtSetPasscodeDefaultString = null, txtPasscodeHintsDefaultString = null;
                try {
                    if (response.has("NEXT")) {
                        btnTxtSetDefault = response.getString("NEXT");
                    } else {
                        btnTxtSetDefault = getResources().getString(R.string.NEXT);
                    }
                    if (response.has("ENTER_CURRENT_PASSCODE")) {
                        txtSetPasscodeDefaultString = response.getString("ENTER_CURRENT_PASSCODE");
                    } else {
                        txtSetPasscodeDefaultString = getResources().getString(R.string.ENTER_CURRENT_PASSCODE);
                    }
                    if (response.has("EXISTING_PASSCODE")) {
                        txtPasscodeHintsDefaultString = response.getString("EXISTING_PASSCODE");
                    } else {
                        txtPasscodeHintsDefaultString = getResources().getString(R.string.EXISTING_PASSCODE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btnSetDefault.setText(btnTxtSetDefault);
                txtPasscodeHintsHeading.setVisibility(View.GONE);
                txtSetPasscodeDefault.setText(txtSetPasscodeDefaultString);
                txtPasscodeHintsDefault.setText(txtPasscodeHintsDefaultString);
            }
            // With fingerprint on, the keyboard stays closed; otherwise it is forced open for
            // typing.
            if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {

            } else {
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            // Exactly one of the two layouts stays visible.
            rlSetPassCodeDefault.setVisibility(View.VISIBLE);
            rlSetPassCodeCondition.setVisibility(View.GONE);
        } else if (passCodeType.equals("1")) {
            txtSetPasscode = (TextView) findViewById(R.id.tv_set_passcode_condition);
            editPasscodeCondition = (EditText) findViewById(R.id.edit_pass_condition);
            txtSetPasscodeError = (TextView) findViewById(R.id.text_set_passcode_error_condition);
            txtPasscodeHints = (TextView) findViewById(R.id.tv_passcode_hints_condition);
            btnSet = (AppCompatButton) findViewById(R.id.btn_set_condition);
            txtPasscodeHintsDefault = (TextView) findViewById(R.id.tv_passcode_hints);
            txtPasscodeHintsHeading = (TextView) findViewById(R.id.tv_passcode_hints_heading);
            txtPasscodeHintsHeadingCondition = (TextView) findViewById(R.id.tv_passcode_hints_heading_condition);
            // Extras for the single-field mode. passCodeValidation is compiled as a regex by
            // isPassCodeValid and must be non-null before any save through setPassCode.
            changePassCode = getIntent().getIntExtra("CLEAR", 0);
            passCodeInput = getIntent().getStringExtra("PASSCODEINPUT");
            passCodeLength = getIntent().getIntExtra("PASSCODELENGTH", 4);
            passCodeValidation = getIntent().getStringExtra("PASSCODEVALIDATION");
            passCodeValidationText = getIntent().getStringExtra("PASSCODEVALIDATIONTEXT");
            fromScreen = getIntent().getStringExtra("SHOWSCREEN");
            switchEnableFingerPrint = (SwitchCompat) findViewById(R.id.switch_enable_fingerprint);
            switchEnableFingerPrint.setOnCheckedChangeListener(this);
            editPasscodeCondition.addTextChangedListener(this);
            // Shown and checked only on API 23+ when "PASSCODEINPUTNEXT" is "fingerprint" and
            // fingerprint use is on; hidden when that preference says otherwise or the API is
            // older. As in the four-box branch, setChecked here already triggers onCheckedChanged.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODEINPUTNEXT", "").equalsIgnoreCase("fingerprint")) {
                    if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {
                        switchEnableFingerPrint.setVisibility(View.VISIBLE);
                        switchEnableFingerPrint.setChecked(true);
                    }
                } else {
                    switchEnableFingerPrint.setVisibility(View.GONE);
                }
            } else {
                switchEnableFingerPrint.setVisibility(View.GONE);
            }
            String btnTxtSetPasscodeString = null;
            // Unlock screen for the single field; DONE sends the next click to loginUser.
            if (fromScreen.equals("ENTERPASS")) {
                String txtSetPasscodeString = null;
                try {
                    if (response.has("ENTER_PASSCODE")) {
                        txtSetPasscodeString = response.getString("ENTER_PASSCODE");
                    } else {
                        txtSetPasscodeString = getResources().getString(R.string.ENTER_PASSCODE);
                    }
                    if (response.has("DONE")) {
                        btnTxtSetPasscodeString = response.getString("DONE");
                    } else {
                        btnTxtSetPasscodeString = getResources().getString(R.string.DONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                txtSetPasscode.setText(txtSetPasscodeString);
                txtPasscodeHints.setVisibility(View.GONE);
                txtPasscodeHintsHeadingCondition.setVisibility(View.GONE);
                btnSet.setText(btnTxtSetPasscodeString);
                switchEnableFingerPrint.setVisibility(View.GONE);
                HomeBaseActivity.activityResultCalled = true;
                if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {
                    if (mKeyguardManager.isKeyguardSecure() && mFingerprintManager.hasEnrolledFingerprints()) {
                        showFingerPrintDialog();
                    }
                }
            } else if (fromScreen.equals("SETPASS")) {
                String txtSetPasscodeString = null, txtPasscodeHintsHeadingConditionString = null, txtPasscodeHintsConditionString = null;
                try {
                    if (response.has("SET_PASSCODE")) {
                        txtSetPasscodeString = response.getString("SET_PASSCODE");
                    } else {
                        txtSetPasscodeString = getResources().getString(R.string.SET_PASSCODE);
                    }
                    if (response.has("SET_DIGIT_PASSCODE")) {
                        txtPasscodeHintsHeadingConditionString = response.getString("SET_DIGIT_PASSCODE");
                    } else {
                        txtPasscodeHintsHeadingConditionString = getResources().getString(R.string.SET_DIGIT_PASSCODE);
                    }
                    if (response.has("PASSCODE_NOTE")) {
                        txtPasscodeHintsConditionString = response.getString("PASSCODE_NOTE");
                    } else {
                        txtPasscodeHintsConditionString = getResources().getString(R.string.PASSCODE_NOTE);
                    }
                    if (response.has("SET")) {
                        btnTxtSetPasscodeString = response.getString("SET");
                    } else {
                        btnTxtSetPasscodeString = getResources().getString(R.string.SET);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                txtPasscodeHintsHeading.setText(txtPasscodeHintsHeadingConditionString);
                txtPasscodeHintsDefault.setText(txtPasscodeHintsConditionString);
                txtSetPasscode.setText(txtSetPasscodeString);
                btnSet.setText(btnTxtSetPasscodeString);
            }
            // Clear mode: the header becomes ENTER_PASSCODE and the CLEAR_PASSCODE label sends the
            // typed value to enterCurrentPassCode, which compares it with savedPasscode.
            if (changePassCode == 1) {
                String txtSetPasscodeString = null, txtPasscodeHintsString = null;
                try {
                    if (response.has("CLEAR_PASSCODE")) {
                        btnTxtSetPasscodeString = response.getString("CLEAR_PASSCODE");
                    } else {
                        btnTxtSetPasscodeString = getResources().getString(R.string.CLEAR_PASSCODE);
                    }
                    if (response.has("ENTER_PASSCODE")) {
                        txtSetPasscodeString = response.getString("ENTER_PASSCODE");
                    } else {
                        txtSetPasscodeString = getResources().getString(R.string.ENTER_PASSCODE);
                    }
                    if (response.has("EXISTING_PASSCODE")) {
                        txtPasscodeHintsString = response.getString("EXISTING_PASSCODE");
                    } else {
                        txtPasscodeHintsString = getResources().getString(R.string.EXISTING_PASSCODE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btnSet.setText(btnTxtSetPasscodeString);
                txtSetPasscode.setText(txtSetPasscodeString);
                txtPasscodeHintsHeadingCondition.setVisibility(View.GONE);
                txtPasscodeHints.setText(txtPasscodeHintsString);
            } else if (changePassCode == 2) {
                String txtSetPasscodeString = null, txtPasscodeHintsString = null;
                try {
                    if (response.has("NEXT")) {
                        btnTxtSetPasscodeString = response.getString("NEXT");
                    } else {
                        btnTxtSetPasscodeString = getResources().getString(R.string.NEXT);
                    }
                    if (response.has("ENTER_CURRENT_PASSCODE")) {
                        txtSetPasscodeString = response.getString("ENTER_CURRENT_PASSCODE");
                    } else {
                        txtSetPasscodeString = getResources().getString(R.string.ENTER_CURRENT_PASSCODE);
                    }
                    if (response.has("EXISTING_PASSCODE")) {
                        txtPasscodeHintsString = response.getString("EXISTING_PASSCODE");
                    } else {
                        txtPasscodeHintsString = getResources().getString(R.string.EXISTING_PASSCODE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btnSet.setText(btnTxtSetPasscodeString);
                switchEnableFingerPrint.setVisibility(View.GONE);
                txtPasscodeHintsHeadingCondition.setVisibility(View.GONE);
                txtSetPasscode.setText(txtSetPasscodeString);
                txtPasscodeHints.setText(txtPasscodeHintsString);
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            btnSet.setOnClickListener(this);
            if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {

            } else {
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            rlSetPassCodeCondition.setVisibility(View.VISIBLE);
            rlSetPassCodeDefault.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * For type "0", finds which box changed. When it holds one character, the box is marked filled
     * and focus moves forward; when emptied, the empty outline returns, focus moves back and the
     * button is disabled. The Set button is enabled only while checkAllFilled holds. For type "1",
     * the button is enabled when the field reaches exactly one character and disabled when it
     * becomes empty, so longer lengths leave it as it was.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (passCodeType.equals("0")) {
            // Identity comparison works because the watcher receives the same Editable object the
            // box returns from getEditableText.
            if (editable == editPassOne.getEditableText()) {
                if (editable.toString().length() == 1) {
                    editPassOne.setBackgroundResource(R.drawable.image_round_normal);
                    editPassTwo.requestFocus();
                    // Only the first box hides the error, so after a wrong code the error
                    // disappears as soon as the first digit of a new attempt goes in.
                    txtSetPasscodeErrorDefault.setVisibility(View.GONE);
                    if (checkAllFilled()) {
                        btnSetDefault.setEnabled(true);
                    } else {
                        btnSetDefault.setEnabled(false);
                    }
                } else if (editable.toString().length() == 0) {
                    editPassOne.setBackgroundResource(R.drawable.holo_circle);
                    // The first box has no earlier box, so focus stays on it.
                    editPassOne.requestFocus();
                    btnSetDefault.setEnabled(false);
                }
            } else if (editable == editPassTwo.getEditableText()) {
                if (editable.toString().length() == 1) {
                    editPassTwo.setBackgroundResource(R.drawable.image_round_normal);
                    editPassThree.requestFocus();
                    if (checkAllFilled()) {
                        btnSetDefault.setEnabled(true);
                    } else {
                        btnSetDefault.setEnabled(false);
                    }
                } else if (editable.toString().length() == 0) {
                    editPassTwo.setBackgroundResource(R.drawable.holo_circle);
                    editPassOne.requestFocus();
                    btnSetDefault.setEnabled(false);
                }
            } else if (editable == editPassThree.getEditableText()) {
                // Boxes three and four set the filled background before checking length; when they
                // are emptied, the branch below replaces it with the empty outline.
                editPassThree.setBackgroundResource(R.drawable.image_round_normal);
                if (editable.toString().length() == 1) {
                    editPassFour.requestFocus();
                    if (checkAllFilled()) {
                        btnSetDefault.setEnabled(true);
                    } else {
                        btnSetDefault.setEnabled(false);
                    }
                } else if (editable.toString().length() == 0) {
                    editPassThree.setBackgroundResource(R.drawable.holo_circle);
                    editPassTwo.requestFocus();
                    btnSetDefault.setEnabled(false);
                }
            } else if (editable == editPassFour.getEditableText()) {
                editPassFour.setBackgroundResource(R.drawable.image_round_normal);
                if (editable.toString().length() == 1) {
                    // The last box hides the keyboard instead of moving focus, since no box
                    // follows it.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editPassFour.getWindowToken(), 0);
                    if (checkAllFilled()) {
                        btnSetDefault.setEnabled(true);
                    } else {
                        btnSetDefault.setEnabled(false);
                    }
                } else if (editable.toString().length() == 0) {
                    editPassFour.setBackgroundResource(R.drawable.holo_circle);
                    editPassThree.requestFocus();
                    btnSetDefault.setEnabled(false);
                }
            }
        } else if (passCodeType.equals("1")) {
            if (editable == editPasscodeCondition.getEditableText()) {
                // Example: typing "12" enables the button at "1" and leaves it enabled at "2";
                // deleting back to "" disables it.
                if (editable.toString().length() == 1) {
                    txtSetPasscodeError.setVisibility(View.GONE);
                    btnSet.setEnabled(true);
                } else if (editable.toString().length() == 0) {
                    btnSet.setEnabled(false);
                }
            }
        }
    }

    /**
     * Dispatches on passCodeType and then on the button's current label, compared without case
     * against the same localized lookups used to set it. In the four-box layout, DONE logs in,
     * CLEAR_PASSCODE clears, NEXT verifies the current code, and any other label (SET or
     * CHANGE_PASSCODE) saves. The single-field layout routes through loginUser,
     * enterCurrentPassCode or setPassCode.
     */
    @Override
    public void onClick(View view) {
        if (passCodeType.equals("0")) {
            String passCode = editPassOne.getText() + "";
            String passCodeTwo = editPassTwo.getText() + "";
            String passCodeThree = editPassThree.getText() + "";
            String passCodeFour = editPassFour.getText() + "";
            // Example: boxes "1", "2", "3", "4" give "1234". An empty box would simply drop out,
            // but the button stays disabled until all four are filled.
            passCode = passCode + passCodeTwo + passCodeThree + passCodeFour;
            try {
                if (btnSetDefault.getText().toString().equalsIgnoreCase(response.has("DONE") ? response.getString("DONE") : getResources().getString(R.string.DONE))) {
                    loginUserDefault();
                } else if (btnSetDefault.getText().toString().equalsIgnoreCase(response.has("CLEAR_PASSCODE") ? response.getString("CLEAR_PASSCODE") : getResources().getString(R.string.CLEAR_PASSCODE))) {
                    // Compared after trimming and without case against the snapshot from onCreate,
                    // so " 1234" matches a stored "1234".
                    if (passCode.trim().equalsIgnoreCase(savedPasscode.trim())) {
                        String passCodeRemovedText = null;
                        try {
                            if (response.has("PASSCODE_REMOVED")) {
                                passCodeRemovedText = response.getString("PASSCODE_REMOVED");
                            } else {
                                passCodeRemovedText = getResources().getString(R.string.PASSCODE_REMOVED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Removing the passcode also turns fingerprint unlock off.
                        CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "");
                        CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "false");
                        Toast.makeText(this, passCodeRemovedText, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Wrong code: the error shows and all boxes are emptied. Each setText("")
                        // runs afterTextChanged, which restores the outlines and keeps the button
                        // disabled.
                        txtSetPasscodeErrorDefault.setVisibility(View.VISIBLE);
                        editPassOne.setText("");
                        editPassTwo.setText("");
                        editPassThree.setText("");
                        editPassFour.setText("");
                        editPassOne.requestFocus();
                    }
                } else if (btnSetDefault.getText().toString().equalsIgnoreCase(response.has("NEXT") ? response.getString("NEXT") : getResources().getString(R.string.NEXT))) {
                    // Reads "PASSCODE" at click time instead of using savedPasscode.
                    String passCodeNew = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
                    if (passCode.trim().equalsIgnoreCase(passCodeNew.trim())) {
                        String txtChangePassCodeText = null, txtSetPasscodeString = null, txtPasscodeHintsDefaultString = null;
                        try {
                            if (response.has("CHANGE_PASSCODE")) {
                                txtChangePassCodeText = response.getString("CHANGE_PASSCODE");
                            } else {
                                txtChangePassCodeText = getResources().getString(R.string.CHANGE_PASSCODE);
                            }
                            if (response.has("ENTER_NEW_PASSCODE")) {
                                txtSetPasscodeString = response.getString("ENTER_NEW_PASSCODE");
                            } else {
                                txtSetPasscodeString = getResources().getString(R.string.ENTER_NEW_PASSCODE);
                            }
                            if (response.has("PASSCODE_NOTE")) {
                                txtPasscodeHintsDefaultString = response.getString("PASSCODE_NOTE");
                            } else {
                                txtPasscodeHintsDefaultString = getResources().getString(R.string.PASSCODE_NOTE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        editPassOne.setText("");
                        editPassTwo.setText("");
                        editPassThree.setText("");
                        editPassFour.setText("");
                        editPassOne.requestFocus();
                        // Relabelling to CHANGE_PASSCODE makes the next click miss DONE,
                        // CLEAR_PASSCODE and NEXT and land in the save branch. Example: NEXT with
                        // the stored "1234" is accepted, then typing "5678" and pressing
                        // CHANGE_PASSCODE saves "5678".
                        btnSetDefault.setText(txtChangePassCodeText);
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is shown again for entering the new passcode.
                        imm.showSoftInput(editPassOne, InputMethodManager.SHOW_IMPLICIT);
                        txtSetPasscodeDefault.setText(txtSetPasscodeString);
                        txtPasscodeHintsHeading.setVisibility(View.VISIBLE);
                        txtPasscodeHintsDefault.setText(txtPasscodeHintsDefaultString);
                    } else {
                        txtSetPasscodeErrorDefault.setVisibility(View.VISIBLE);
                        editPassOne.setText("");
                        editPassTwo.setText("");
                        editPassThree.setText("");
                        editPassFour.setText("");
                        editPassOne.requestFocus();
                    }
                } else {
                    // Saves the four characters as typed. No regex applies in this layout; the
                    // only check is that the button is enabled once every box is filled.
                    CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", passCode);
                    HomeBaseActivity.activityResultCalled = true;
                    String passCodeSet = null;
                    try {
                        if (response.has("PASSCODE_SET")) {
                            passCodeSet = response.getString("PASSCODE_SET");
                        } else {
                            passCodeSet = getResources().getString(R.string.PASSCODE_SET);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, passCodeSet, Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before either finishing or opening the fingerprint dialog,
                    // so the caller gets it in both cases.
                    setResult(RESULT_OK);
                    // With fingerprint on, the activity stays open for the dialog and finishes
                    // later in showConfirmation.
                    if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {
                        showFingerPrintDialog();
                    } else {
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (passCodeType.equals("1")) {
            try {
                // DONE, set on the unlock screen, goes to loginUser without the empty-field check
                // below.
                if (btnSet.getText().toString().equalsIgnoreCase(response.has("DONE") ? response.getString("DONE") : getResources().getString(R.string.DONE))) {
                    loginUser();
                } else {
                    // Empty field: the message depends on the header. It is a fixed English text
                    // when the current passcode is asked for, and the intent's validation text
                    // otherwise.
                    if (editPasscodeCondition.getText().toString().equals("")) {
                        if (txtSetPasscode.getText().toString().equals(response.has("ENTER_CURRENT_PASSCODE") ? response.getString("ENTER_CURRENT_PASSCODE") : getResources().getString(R.string.ENTER_CURRENT_PASSCODE))) {
                            editPasscodeCondition.requestFocus();
                            editPasscodeCondition.setError("Please enter your current passcode");
                        } else {
                            editPasscodeCondition.requestFocus();
                            editPasscodeCondition.setError(passCodeValidationText);
                        }
                    } else {
                        // The header text, compared exactly, marks the current-passcode step. The
                        // typed value must then equal savedPasscode exactly, with no trimming or
                        // case folding, before enterCurrentPassCode sees it.
                        if (txtSetPasscode.getText().toString().equals(response.has("ENTER_CURRENT_PASSCODE") ? response.getString("ENTER_CURRENT_PASSCODE") : getResources().getString(R.string.ENTER_CURRENT_PASSCODE))) {
                            if (!editPasscodeCondition.getText().toString().equals(savedPasscode)) {
                                String txtCurrentPasscodeHintsText = null;
                                try {
                                    if (response.has("CURRENT_PASSCODE_HINTS")) {
                                        txtCurrentPasscodeHintsText = response.getString("CURRENT_PASSCODE_HINTS");
                                    } else {
                                        txtCurrentPasscodeHintsText = getResources().getString(R.string.CURRENT_PASSCODE_HINTS);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                editPasscodeCondition.requestFocus();
                                txtSetPasscodeError.setVisibility(View.VISIBLE);
                                txtSetPasscodeError.setText(txtCurrentPasscodeHintsText);
                                // Emptying the field runs afterTextChanged, which disables the
                                // button until something is typed again.
                                editPasscodeCondition.setText("");
                            } else {
                                if (txtSetPasscode.getText().toString().equals(response.has("ENTER_CURRENT_PASSCODE") ? response.getString("ENTER_CURRENT_PASSCODE") : getResources().getString(R.string.ENTER_CURRENT_PASSCODE))) {
                                    enterCurrentPassCode();
                                } else if (btnSet.getText().toString().equalsIgnoreCase(response.has("CLEAR_PASSCODE") ? response.getString("CLEAR_PASSCODE") : getResources().getString(R.string.CLEAR_PASSCODE))) {
                                    enterCurrentPassCode();
                                } else {
                                    setPassCode();
                                }
                            }
                        } else {
                            if (txtSetPasscode.getText().toString().equals(response.has("ENTER_CURRENT_PASSCODE") ? response.getString("ENTER_CURRENT_PASSCODE") : getResources().getString(R.string.ENTER_CURRENT_PASSCODE))) {
                                enterCurrentPassCode();
                            } else if (btnSet.getText().toString().equalsIgnoreCase(response.has("CLEAR_PASSCODE") ? response.getString("CLEAR_PASSCODE") : getResources().getString(R.string.CLEAR_PASSCODE))) {
                                enterCurrentPassCode();
                            } else {
                                // Reached by SET and by CHANGE_PASSCODE. After the NEXT step sets
                                // the ENTER_NEW_PASSCODE header, the next click lands here, and
                                // setPassCode checks the regex before saving the new value.
                                setPassCode();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both switches; writes "FINGERPRINTSET" at once, so the choice is stored even if
     * the user leaves without saving a passcode. With no fingerprint enrolled it refuses: a toast
     * appears and the switch is reset to off, which calls this method once more with isChecked
     * false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mFingerprintManager.hasEnrolledFingerprints()) {
            if (isChecked) {
                CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "true");
            } else {
                CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "false");
            }
        } else {
            Toast.makeText(this, "At least one fingerprint must be enrolled", Toast.LENGTH_SHORT).show();
            buttonView.setChecked(false);
        }
    }

    /**
     * The four-box layout does a plain back. In the single-field layout, the unlock screen returns
     * result code 1, while the set screen can refuse to leave when a passcode is forced and none
     * is stored.
     */
    @Override
    public void onBackPressed() {
        if (passCodeType.equals("0")) {
            super.onBackPressed();
        } else if (passCodeType.equals("1")) {
            if (fromScreen.equals("ENTERPASS")) {
                // 1 is Activity.RESULT_FIRST_USER, distinct from RESULT_OK and RESULT_CANCELED, so
                // the caller can tell back apart from a successful unlock.
                setResult(1);
                super.onBackPressed();
            } else {
                // Re-read at back time, so a passcode saved earlier in this activity counts.
                String passCodeAgain = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
                // "FORCEPASSCODE" must hold an integer string; the default "0" turns forcing off.
                int forcePasscode = Integer.parseInt(CydafenAppController.getPreferenceInstance().readFromPreference("FORCEPASSCODE", "0"));
                // Applies only while no passcode is stored; with one stored, back always proceeds.
                if (passCodeAgain.length() == 0) {
                    if (forcePasscode == 1) {
                        try {
                            // The empty branch lets the user leave from the current-passcode and
                            // new-passcode prompts. On any other header, the toast below appears
                            // and back is refused.
                            if (txtSetPasscode.getText().toString().equals(response.has("ENTER_CURRENT_PASSCODE") ? response.getString("ENTER_CURRENT_PASSCODE") : getResources().getString(R.string.ENTER_CURRENT_PASSCODE)) || txtSetPasscode.getText().toString().equals(response.has("ENTER_NEW_PASSCODE") ? response.getString("ENTER_NEW_PASSCODE") : getResources().getString(R.string.ENTER_NEW_PASSCODE))) {

                            } else {
                                String pleaseSetPasscodeText = null;
                                try {
                                    if (response.has("PLEASE_SET_PASSCODE")) {
                                        pleaseSetPasscodeText = response.getString("PLEASE_SET_PASSCODE");
                                    } else {
                                        pleaseSetPasscodeText = getResources().getString(R.string.PLEASE_SET_PASSCODE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(this, pleaseSetPasscodeText, Toast.LENGTH_SHORT).show();
                                // Returning here skips super.onBackPressed, so the screen stays
                                // until a passcode is set.
                                return;
                            }
                            HomeBaseActivity.activityResultCalled = true;
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Acts only on a non-empty result for the fingerprint request code, and checks the first
     * entry, the single permission asked for. A granted permission with no secure lock screen or
     * no enrolled fingerprint hides the switch. Otherwise createKey runs; in the single-field
     * layout, the switch's visibility is first chosen by screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (passCodeType.equals("0")) {
                if (requestCode == FINGERPRINT_PERMISSION_REQUEST_CODE) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!mKeyguardManager.isKeyguardSecure()) {
                            // Neither failing case creates a key; only the switch is hidden.
                            switchEnableFingerPrintDefault.setVisibility(View.GONE);
                        } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                            switchEnableFingerPrintDefault.setVisibility(View.GONE);
                        } else {
                            createKey();
                        }
                    }
                }
            } else if (passCodeType.equals("1")) {
                if (requestCode == FINGERPRINT_PERMISSION_REQUEST_CODE) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (!mKeyguardManager.isKeyguardSecure()) {

                            switchEnableFingerPrint.setVisibility(View.GONE);
                        } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                            switchEnableFingerPrint.setVisibility(View.GONE);
                        } else {
                            // On the unlock screen the switch stays hidden, but the key is still
                            // created below for the dialog.
                            if (fromScreen.equals("ENTERPASS")) {
                                switchEnableFingerPrint.setVisibility(View.GONE);
                            } else {
                                try {
                                    // Hidden while the current passcode is asked for, shown on the
                                    // set and new-passcode prompts.
                                    if (txtSetPasscode.getText().equals(response.has("ENTER_CURRENT_PASSCODE") ? response.getString("ENTER_CURRENT_PASSCODE") : getResources().getString(R.string.ENTER_CURRENT_PASSCODE))) {
                                        switchEnableFingerPrint.setVisibility(View.GONE);
                                    } else {
                                        switchEnableFingerPrint.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            createKey();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the single-field value by button label. CLEAR_PASSCODE compares it with
     * savedPasscode and removes the passcode. NEXT compares it with the stored passcode and
     * switches the screen to the new-passcode prompt. Any other label saves the value as typed,
     * without the regex check in setPassCode. All comparisons trim both sides and ignore case.
     */
    private void enterCurrentPassCode() {
        String passCode = editPasscodeCondition.getText() + "";
        try {
            if (btnSet.getText().toString().equalsIgnoreCase(response.has("CLEAR_PASSCODE") ? response.getString("CLEAR_PASSCODE") : getResources().getString(R.string.CLEAR_PASSCODE))) {
                if (passCode.trim().equalsIgnoreCase(savedPasscode.trim())) {
                    // Clearing resets both the passcode and fingerprint use before the toast and
                    // finish.
                    CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "");
                    CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "false");
                    String passCodeRemovedText = null;
                    try {
                        if (response.has("PASSCODE_REMOVED")) {
                            passCodeRemovedText = response.getString("PASSCODE_REMOVED");
                        } else {
                            passCodeRemovedText = getResources().getString(R.string.PASSCODE_REMOVED);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), passCodeRemovedText, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String txtIncorrectPasscodeText = null, txtOkText = null;
                    try {
                        if (response.has("INCORRECT_PASSCODE")) {
                            txtIncorrectPasscodeText = response.getString("INCORRECT_PASSCODE");
                        } else {
                            txtIncorrectPasscodeText = getResources().getString(R.string.INCORRECT_PASSCODE);
                        }
                        if (response.has("OK")) {
                            txtOkText = response.getString("OK");
                        } else {
                            txtOkText = getResources().getString(R.string.OK);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A null listener on the button just dismisses the dialog; the field keeps its
                    // text in this branch.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(txtIncorrectPasscodeText);
                    builder.setNegativeButton(txtOkText, null);
                    builder.show();
                }
            } else {
                if (btnSet.getText().toString().equalsIgnoreCase(response.has("NEXT") ? response.getString("NEXT") : getResources().getString(R.string.NEXT))) {
                    String passCodeNew = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
                    if (passCode.trim().equalsIgnoreCase(passCodeNew.trim())) {
                        // Emptied before relabelling, so the field is ready for the new passcode;
                        // afterTextChanged disables the button meanwhile.
                        editPasscodeCondition.setText("");
                        editPasscodeCondition.requestFocus();
                        String txtChangePassCodeText = null, txtSetPasscodeString = null, txtPasscodeHintsConditionString = null;
                        try {
                            if (response.has("CHANGE_PASSCODE")) {
                                txtChangePassCodeText = response.getString("CHANGE_PASSCODE");
                            } else {
                                txtChangePassCodeText = getResources().getString(R.string.CHANGE_PASSCODE);
                            }
                            if (response.has("ENTER_NEW_PASSCODE")) {
                                txtSetPasscodeString = response.getString("ENTER_NEW_PASSCODE");
                            } else {
                                txtSetPasscodeString = getResources().getString(R.string.ENTER_NEW_PASSCODE);
                            }
                            if (response.has("PASSCODE_NOTE")) {
                                txtPasscodeHintsConditionString = response.getString("PASSCODE_NOTE");
                            } else {
                                txtPasscodeHintsConditionString = getResources().getString(R.string.PASSCODE_NOTE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After this the header no longer matches ENTER_CURRENT_PASSCODE, so
                        // onClick's next pass sends the value to setPassCode.
                        btnSet.setText(txtChangePassCodeText);
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editPasscodeCondition, InputMethodManager.SHOW_IMPLICIT);
                        txtSetPasscode.setText(txtSetPasscodeString);
                        txtPasscodeHintsHeadingCondition.setVisibility(View.VISIBLE);
                        txtPasscodeHints.setText(txtPasscodeHintsConditionString);
                        // The switch is offered on the new-passcode step only on API 23+ with
                        // "PASSCODEINPUTNEXT" set to "fingerprint", a secure lock screen and at
                        // least one enrolled fingerprint.
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            if (CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODEINPUTNEXT", "").equalsIgnoreCase("fingerprint")) {
                                if (!mKeyguardManager.isKeyguardSecure()) {
                                    switchEnableFingerPrint.setVisibility(View.GONE);
                                } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                                    switchEnableFingerPrint.setVisibility(View.GONE);
                                } else {
                                    switchEnableFingerPrint.setVisibility(View.VISIBLE);
                                }
                            } else {
                                switchEnableFingerPrint.setVisibility(View.GONE);
                            }
                        } else {
                            switchEnableFingerPrint.setVisibility(View.GONE);
                        }
                    } else {
                        String txtIncorrectPasscodeText = null, txtOkText = null;
                        try {
                            if (response.has("INCORRECT_PASSCODE")) {
                                txtIncorrectPasscodeText = response.getString("INCORRECT_PASSCODE");
                            } else {
                                txtIncorrectPasscodeText = getResources().getString(R.string.INCORRECT_PASSCODE);
                            }
                            if (response.has("OK")) {
                                txtOkText = response.getString("OK");
                            } else {
                                txtOkText = getResources().getString(R.string.OK);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(txtIncorrectPasscodeText);
                        builder.setNegativeButton(txtOkText, null);
                        builder.show();
                        // Unlike the clear branch, a wrong current passcode here also empties the
                        // field.
                        editPasscodeCondition.setText("");
                        editPasscodeCondition.requestFocus();
                    }
                } else {
                    // Saves without the regex check; RESULT_OK and finish follow, with no
                    // fingerprint dialog on this path.
                    CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", passCode);
                    HomeBaseActivity.activityResultCalled = true;
                    String passCodeSet = null;
                    try {
                        if (response.has("PASSCODE_SET")) {
                            passCodeSet = response.getString("PASSCODE_SET");
                        } else {
                            passCodeSet = getResources().getString(R.string.PASSCODE_SET);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), passCodeSet, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlock for the single field. Success sets RESULT_OK, hides the keyboard and finishes;
     * failure empties the field, shows the localized error and reopens the keyboard. Example: a
     * stored "abcd" and a typed " ABCD " match, since both sides are trimmed and compared without
     * case.
     */
    protected void loginUser() {
        String passCode = editPasscodeCondition.getText() + "";
        // Read at click time, so a passcode saved during this activity is honoured.
        String passCodeNew = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        if (passCode.trim().equalsIgnoreCase(passCodeNew.trim())) {
            setResult(RESULT_OK);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editPasscodeCondition.getWindowToken(), 0);
            finish();
        } else {
            editPasscodeCondition.setText("");
            editPasscodeCondition.requestFocus();
            txtSetPasscodeError.setVisibility(View.VISIBLE);
            String enterCorrectPasscodeText = null;
            try {
                if (response.has("ENTER_CORRECT_PASSCODE")) {
                    enterCorrectPasscodeText = response.getString("ENTER_CORRECT_PASSCODE");
                } else {
                    enterCorrectPasscodeText = getResources().getString(R.string.ENTER_CORRECT_PASSCODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            txtSetPasscodeError.setText(enterCorrectPasscodeText);
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editPasscodeCondition, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Four-box unlock: joins the boxes and compares them, trimmed and without case, with the
     * stored passcode. On failure it empties the boxes, focuses the first, shows the error and
     * resets all four outlines.
     */
    private void loginUserDefault() {
        String passCode = editPassOne.getText() + "";
        String passCodeTwo = editPassTwo.getText() + "";
        String passCodeThree = editPassThree.getText() + "";
        String passCodeFour = editPassFour.getText() + "";
        passCode = passCode + passCodeTwo + passCodeThree + passCodeFour;
        String passCodeNew = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        if (passCode.trim().equalsIgnoreCase(passCodeNew.trim())) {
            setResult(RESULT_OK);
            finish();
        } else {
            editPassOne.setText("");
            editPassTwo.setText("");
            editPassThree.setText("");
            editPassFour.setText("");
            editPassOne.requestFocus();
            editPassOne.setFocusable(true);
            txtSetPasscodeErrorDefault.setVisibility(View.VISIBLE);
            // The outlines are reset explicitly here, in addition to the setText("") callbacks in
            // afterTextChanged.
            editPassOne.setBackgroundResource(R.drawable.holo_circle);
            editPassTwo.setBackgroundResource(R.drawable.holo_circle);
            editPassThree.setBackgroundResource(R.drawable.holo_circle);
            editPassFour.setBackgroundResource(R.drawable.holo_circle);
        }
    }

    /**
     * Regex gate first: a value failing isPassCodeValid empties the field and shows
     * passCodeValidationText. A passing value then follows the button label: CLEAR_PASSCODE for a
     * removal check, NEXT for the current-passcode check, and anything else to save, with the
     * fingerprint dialog after saving when fingerprint use is on.
     */
    private void setPassCode() {
        if (isPassCodeValid(editPasscodeCondition.getText().toString())) {
            String passCode = editPasscodeCondition.getText() + "";
            try {
                if (btnSet.getText().toString().equalsIgnoreCase(response.has("CLEAR_PASSCODE") ? response.getString("CLEAR_PASSCODE") : getResources().getString(R.string.CLEAR_PASSCODE))) {
                    if (passCode.trim().equalsIgnoreCase(savedPasscode.trim())) {
                        String passCodeRemovedText = null;
                        try {
                            if (response.has("PASSCODE_REMOVED")) {
                                passCodeRemovedText = response.getString("PASSCODE_REMOVED");
                            } else {
                                passCodeRemovedText = getResources().getString(R.string.PASSCODE_REMOVED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), passCodeRemovedText, Toast.LENGTH_SHORT);
                        // The toast is placed at the top centre, offset 100 pixels down.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
                        toast.show();
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String txtIncorrectPasscodeText = null, txtOkText = null;
                        try {
                            if (response.has("INCORRECT_PASSCODE")) {
                                txtIncorrectPasscodeText = response.getString("INCORRECT_PASSCODE");
                            } else {
                                txtIncorrectPasscodeText = getResources().getString(R.string.INCORRECT_PASSCODE);
                            }
                            if (response.has("OK")) {
                                txtOkText = response.getString("OK");
                            } else {
                                txtOkText = getResources().getString(R.string.OK);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        builder.setMessage(txtIncorrectPasscodeText);
                        builder.setNegativeButton(txtOkText, null);
                        builder.show();
                    }
                } else {
                    // Same current-passcode check as in enterCurrentPassCode, here reached only
                    // after the regex passed.
                    if (btnSet.getText().toString().equalsIgnoreCase(response.has("NEXT") ? response.getString("NEXT") : getResources().getString(R.string.NEXT))) {
                        String passCodeNew = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
                        if (passCode.trim().equalsIgnoreCase(passCodeNew.trim())) {
                            editPasscodeCondition.setText("");
                            editPasscodeCondition.requestFocus();
                            String txtChangePassCodeText = null, txtSetPasscodeString = null, txtPasscodeHintsConditionString = null;
                            try {
                                if (response.has("CHANGE_PASSCODE")) {
                                    txtChangePassCodeText = response.getString("CHANGE_PASSCODE");
                                } else {
                                    txtChangePassCodeText = getResources().getString(R.string.CHANGE_PASSCODE);
                                }
                                if (response.has("ENTER_NEW_PASSCODE")) {
                                    txtSetPasscodeString = response.getString("ENTER_NEW_PASSCODE");
                                } else {
                                    txtSetPasscodeString = getResources().getString(R.string.ENTER_NEW_PASSCODE);
                                }
                                if (response.has("PASSCODE_NOTE")) {
                                    txtPasscodeHintsConditionString = response.getString("PASSCODE_NOTE");
                                } else {
                                    txtPasscodeHintsConditionString = getResources().getString(R.string.PASSCODE_NOTE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            btnSet.setText(txtChangePassCodeText);
                            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editPasscodeCondition, InputMethodManager.SHOW_IMPLICIT);
                            txtSetPasscode.setText(txtSetPasscodeString);
                            txtPasscodeHintsHeadingCondition.setVisibility(View.VISIBLE);
                            txtPasscodeHints.setText(txtPasscodeHintsConditionString);
                        } else {
                            String txtIncorrectPasscodeText = null, txtOkText = null;
                            try {
                                if (response.has("INCORRECT_PASSCODE")) {
                                    txtIncorrectPasscodeText = response.getString("INCORRECT_PASSCODE");
                                } else {
                                    txtIncorrectPasscodeText = getResources().getString(R.string.INCORRECT_PASSCODE);
                                }
                                if (response.has("OK")) {
                                    txtOkText = response.getString("OK");
                                } else {
                                    txtOkText = getResources().getString(R.string.OK);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(txtIncorrectPasscodeText);
                            builder.setNegativeButton(txtOkText, null);
                            builder.show();
                            editPasscodeCondition.setText("");
                            editPasscodeCondition.requestFocus();
                        }
                    } else {
                        // Saves the validated value, then hides the keyboard before either the
                        // fingerprint dialog or finish.
                        CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", passCode);
                        HomeBaseActivity.activityResultCalled = true;
                        String passCodeSet = null;
                        try {
                            if (response.has("PASSCODE_SET")) {
                                passCodeSet = response.getString("PASSCODE_SET");
                            } else {
                                passCodeSet = getResources().getString(R.string.PASSCODE_SET);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), passCodeSet, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(editPasscodeCondition.getWindowToken(), 0);
                        // With fingerprint on, finishing waits for showConfirmation after the
                        // dialog.
                        if (CydafenAppController.getPreferenceInstance().readFromPreference("FINGERPRINTSET", "false").equals("true")) {
                            showFingerPrintDialog();
                        } else {
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            editPasscodeCondition.setText("");
            editPasscodeCondition.requestFocus();
            txtSetPasscodeError.setVisibility(View.VISIBLE);
            txtSetPasscodeError.setText(passCodeValidationText);
        }
    }

    /**
     * Compiles passCodeValidation on each call. matches() needs the whole value to fit, so for
     * "\\d{4}" the value "1234" passes and "12345" fails.
     */
    private boolean isPassCodeValid(String passCode) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(passCodeValidation);
        matcher = pattern.matcher(passCode);
        return matcher.matches();
    }

    /**
     * Regenerates the keystore key, then tries to bind the cipher to it. If binding succeeds, the
     * dialog gets the cipher in a CryptoObject and opens in the fingerprint or password stage. If
     * the key was permanently invalidated, it opens in the NEW_FINGERPRINT_ENROLLED stage.
     */
    public void showFingerPrintDialog() {
        // Generates a new key under KEY_NAME before every dialog.
        createKey();
        if (initCipher()) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                // On this branch the cipher was initialized, so the CryptoObject carries a cipher
                // that authentication can unlock.
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
            }
            // Defaults to true, so the fingerprint stage is used unless that preference is stored
            // as false.
            boolean useFingerprintPreference = mSharedPreferences.getBoolean(getString(R.string.use_fingerprint_to_authenticate_key), true);
            if (useFingerprintPreference) {
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
            } else {
                mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.PASSWORD);
            }
            // Shown through the framework fragment manager under DIALOG_FRAGMENT_TAG.
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
            }
            mFragment.setStage(
                    FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
            mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * Loads the keystore, fetches the key under KEY_NAME and initializes the cipher for
     * encryption. Returns false only for KeyPermanentlyInvalidatedException, which the keystore
     * raises for an invalidated key, for example after a new fingerprint enrolment or after the
     * secure lock screen was removed. Any other failure, including a missing key, becomes a
     * RuntimeException.
     */
    private boolean initCipher() {
        try {
            // load(null) on AndroidKeyStore takes no stream or password; it readies the keystore
            // for getKey.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            // The key requires user authentication, so this init only prepares the cipher; doFinal
            // in tryEncrypt works only after authentication through the CryptoObject.
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // Returning false makes showFingerPrintDialog open the NEW_FINGERPRINT_ENROLLED stage
            // instead of throwing.
            return false;
        } catch (Exception e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * With withFingerprint true, closing depends on tryEncrypt succeeding; with false,
     * showConfirmation closes the activity at once.
     */
    public void onPurchased(boolean withFingerprint) {
        if (withFingerprint) {
            // If the user has authenticated with fingerprint, verify that using cryptography and
            // then show the confirmation message.
            tryEncrypt();
        } else {
            showConfirmation(null);
        }
    }

    /**
     * Generates an AES key in the Android keystore under KEY_NAME, usable for encryption and
     * decryption with CBC and PKCS7 padding only after user authentication. Any failure is
     * rethrown as RuntimeException. The block mode and padding here must agree with the cipher
     * transformation built in initView.
     */
    public void createKey() {
        try {
            mKeyStore.load(null);
            // No validity duration is set alongside the authentication requirement, so each use of
            // the key needs its own authentication through a CryptoObject.
            mKeyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // Generating under an existing alias replaces that key in the keystore.
            mKeyGenerator.generateKey();
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Runs the cipher over SECRET_MESSAGE. Success passes the ciphertext to showConfirmation,
     * which closes the activity; failure shows a localized toast, logs the message and leaves the
     * activity open.
     */
    private void tryEncrypt() {
        try {
            // Fails unless the cipher was authenticated through the dialog's CryptoObject;
            // getBytes() uses the platform default charset.
            byte[] encrypted = mCipher.doFinal(SECRET_MESSAGE.getBytes());
            showConfirmation(encrypted);
        } catch (Exception e) {
            String failedEncryptTxt = null;
            try {
                if (response.has("FAILED_TO_ENCRYPT")) {
                    failedEncryptTxt = response.getString("FAILED_TO_ENCRYPT");
                } else {
                    failedEncryptTxt = getResources().getString(R.string.FAILED_TO_ENCRYPT);
                }
            } catch (JSONException e1) {
                e.printStackTrace();
            }
            // The toast text falls back to the FAILED_TO_ENCRYPT resource when the language table
            // lacks that key.
            Toast.makeText(this, failedEncryptTxt, Toast.LENGTH_LONG).show();
            Log.e("SetPass", "Failed to encrypt the data with the generated key." +
                    e.getMessage());
        }
    }

    /**
     * Reached from onPurchased, either directly or after tryEncrypt succeeds; a failed encryption
     * never gets here. The encrypted argument may be null.
     */
    private void showConfirmation(byte[] encrypted) {
        // A confirmed fingerprint (or the dialog's passcode) unlocks, as the passcode path does
        setResult(RESULT_OK);
        HomeBaseActivity.activityResultCalled = true;
        finish();
    }

    /**
     * True only when each of the four boxes holds exactly one character; an empty box, or one
     * holding two, counts as unfilled.
     */
    public boolean checkAllFilled() {
        if (editPassOne.getEditableText().length() == 1 && editPassTwo.getEditableText().length() == 1 && editPassThree.getEditableText().length() == 1 && editPassFour.getEditableText().length() == 1) {
            return true;
        }
        return false;
    }
}
