/*
 * Runs the settings screen. Three switches mirror string preferences that hold "true" or "false",
 * and taps on text rows open the passcode, language and about screens. Each onResume reloads the
 * stored language JSON into response and relabels every view, taking each text from that JSON when
 * it has the key and from the bundled string resources otherwise. The passcode row's label is
 * chosen from the stored passcode and the FORCEPASSCODE flag. setPassCode later reads that label
 * back to decide which passcode screen to launch. Every passcode screen is started with request
 * code 122, whose result onActivityResult handles.
 */
package com.cydafen.onthego.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{
    /**
     * Each switch writes its own preference key in onCheckedChanged, and initView sets its
     * starting state from that same key.
     */
    private SwitchCompat switchAutomaticSubmission;
    private SwitchCompat switchScanBeacon;
    private SwitchCompat switchRefreshGesture;
    /**
     * Language strings parsed from the LANGUAGE preference. It is reassigned on every onResume and
     * read by setLanguageForLabels and setPassCode, and a tap can only reach setPassCode after
     * onResume has set it.
     */
    private JSONObject response;
    /**
     * Label of the passcode row. Its text also serves as the state that setPassCode branches on,
     * so it must hold exactly one of the three strings chosen in onResume.
     */
    private TextView setPasscode;
    private TextView changeLanguage;
    private TextView automaticSubmission,automaticSubmissionHints;
    private TextView beaconNotification,beaconNotificationHints;
    private TextView refreshGesture,refreshGestureHints;
    private TextView about;
    /**
     * Static handle to the instance that last resumed; it is assigned in onResume and cleared in
     * onDestroy.
     */
    public static Activity ReachableActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen starts with this flag set. setPassCode clears it before launching a passcode
        // screen, and onActivityResult sets it again on RESULT_OK.
        HomeBaseActivity.activityResultCalled=true;
        setContentView(R.layout.activity_settings);
        initView();
        Utils.sendAffectedUserDetailsToRaygun();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String changePassCode = null, clearPassCode = null, setPassCode = null;
        Utils.setCurrentView("SettingsActivity");
        ReachableActivity=SettingsActivity.this;
        try {
            // An empty or malformed LANGUAGE value throws here, and response becomes an empty
            // object, so every label uses the bundled strings.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        // The stored passcode is only measured here, never shown, and an empty string means none
        // is set.
        String currentPassCode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        // FORCEPASSCODE holds a number as text and is read as 0 when the key is missing.
        int forcePasscode = Integer.parseInt(CydafenAppController.getPreferenceInstance().
                readFromPreference("FORCEPASSCODE", "0"));
        if (response != null) {
            try {
                changePassCode = response.has("CHANGE_PASSCODE") ? response.getString("CHANGE_PASSCODE") : getResources().getString(R.string.CHANGE_PASSCODE);
                clearPassCode = response.has("CLEAR_PASSCODE") ? response.getString("CLEAR_PASSCODE") : getResources().getString(R.string.CLEAR_PASSCODE);
                setPassCode = response.has("SET_PASSCODE") ? response.getString("SET_PASSCODE") : getResources().getString(R.string.SET_PASSCODE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            changePassCode = getResources().getString(R.string.CHANGE_PASSCODE);
            clearPassCode = getResources().getString(R.string.CLEAR_PASSCODE);
            setPassCode = getResources().getString(R.string.SET_PASSCODE);
        }

        // Label depends on whether a passcode exists and whether it is enforced
        if ((currentPassCode.length() >= 4) && forcePasscode == 1) {
            this.setPasscode.setText(changePassCode);
        } else if (currentPassCode.length() == 4) {
            this.setPasscode.setText(clearPassCode);
        } else if (currentPassCode.length() != 0 && forcePasscode == 0) {
            this.setPasscode.setText(clearPassCode);
        } else {
            this.setPasscode.setText(setPassCode);


        }
        // This runs on every resume, so a changed LANGUAGE preference is picked up whenever the
        // screen comes back to the front.
        setLanguageForLabels();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points here, so a newer instance that
        // has already resumed keeps its own.
        if (ReachableActivity == this) {
            ReachableActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 122 is the request code of every passcode screen started from this class.
        if(requestCode==122){
            // RESULT_OK restores the flag that setPassCode cleared, and RESULT_FIRST_USER closes
            // settings as well. Any other result, such as RESULT_CANCELED, leaves the flag
            // cleared.
            if(resultCode== RESULT_OK){
                HomeBaseActivity.activityResultCalled=true;
            }else if (resultCode==RESULT_FIRST_USER){
                finish();
            }
        }
    }

    /**
     * Binds views and listeners once from onCreate, then restores the three switches from their
     * preferences.
     */
    private void  initView(){
        Toolbar toolbar = findViewById(R.id.toolbar_settings);
        switchAutomaticSubmission = findViewById(R.id.switch_automatic_submission);
        switchAutomaticSubmission.setOnCheckedChangeListener(this);
        switchScanBeacon = findViewById(R.id.switch_scan_beacon);
        switchScanBeacon.setOnCheckedChangeListener(this);
        switchRefreshGesture = findViewById(R.id.switch_refresh_gesture);
        switchRefreshGesture.setOnCheckedChangeListener(this);
        setPasscode=findViewById(R.id.tv_set_passcode);
        // A tap runs setPassCode, which reads back whatever text this view holds at that moment.
        setPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPassCode();
            }
        });
        changeLanguage = findViewById(R.id.tv_change_language);
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(SettingsActivity.this, SelectLanguageActivity.class);
                    intent.putExtra("FROM_SETTING_SCREEN", true);
                    startActivity(intent);
            }
        });
        about = findViewById(R.id.tv_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });
        automaticSubmission = findViewById(R.id.tv_automatic_submission);
        automaticSubmissionHints  = findViewById(R.id.tv_automatic_submission_hints);
        beaconNotification = findViewById(R.id.tv_scan_beacon);
        beaconNotificationHints = findViewById(R.id.tv_scan_beacon_hints);
        refreshGesture = findViewById(R.id.tv_refresh_gesture);
        refreshGestureHints = findViewById(R.id.tv_refresh_gesture_hints);
        // The toolbar becomes the action bar here, and setLanguageForLabels later sets the screen
        // title through that same action bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The listener is already attached, so restoring a switch that is on calls
        // onCheckedChanged. That call saves "true" again and, for automatic submission, may send
        // queued offline data at once. Any stored value other than "true", including a missing
        // key, leaves the switch as the layout created it.
        if (CydafenAppController.getPreferenceInstance().
                readFromPreference("AUTOMATIC_SUBMIT", "false").equals("true")) {
            switchAutomaticSubmission.setChecked(true);
        }
        if (CydafenAppController.getPreferenceInstance().
                readFromPreference("SCAN_IN_BACKGROUND", "false").equals("true")) {
            switchScanBeacon.setChecked(true);
        }
        if (CydafenAppController.getPreferenceInstance().
                readFromPreference("REFRESH_GESTURE", "false").equals("true")) {
            switchRefreshGesture.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id, so each switch writes only its own key. Values are stored as
        // the strings "true" and "false", the same form initView compares against.
        switch (buttonView.getId()) {
            case R.id.switch_automatic_submission:
                if (isChecked) {
                    CydafenAppController.getPreferenceInstance().
                            saveToPreference("AUTOMATIC_SUBMIT", "true");
                    Log.i("SettingsActivity", "Switch On");
                    // Turning automatic submission on sends any offline data saved earlier right
                    // away, and a count of 0 skips the call.
                    if (Utils.getSaveOfflineDataCount(this) != 0) {
                        Log.i("SettingsActivity","Offline forms available");
                        Utils.sendSavedOfflineDataToServer(this,true);
                    }
                } else {
                    CydafenAppController.getPreferenceInstance().
                            saveToPreference("AUTOMATIC_SUBMIT", "false");
                    Log.i("SettingsActivity", "Switch Off");
                }
                break;
            case R.id.switch_scan_beacon:
                if (isChecked) {
                    CydafenAppController.getPreferenceInstance().
                            saveToPreference("SCAN_IN_BACKGROUND", "true");
                    Log.i("SettingsActivity", "Switch On");
                } else {
                    CydafenAppController.getPreferenceInstance().
                            saveToPreference("SCAN_IN_BACKGROUND", "false");
                    Log.i("SettingsActivity", "Switch Off");
                }
                break;
            case R.id.switch_refresh_gesture:
                if (isChecked) {
                    CydafenAppController.getPreferenceInstance().
                            saveToPreference("REFRESH_GESTURE", "true");
                    Log.i("SettingsActivity", "Refresh On");
                } else {
                    CydafenAppController.getPreferenceInstance().
                            saveToPreference("REFRESH_GESTURE", "false");
                    Log.i("SettingsActivity", "Refresh Off");
                }
                break;
        }
    }

    /**
     * Decides which passcode screen to open from the passcode row's current label. The clear
     * branch sends CLEAR 1, the change branch sends 2 and the set branch sends 0, each started for
     * result 122. Before that it clears Utils.isShowPasscode and
     * HomeBaseActivity.activityResultCalled, and only a RESULT_OK in onActivityResult sets the
     * latter back.
     */
    private void setPassCode() {
        Utils.isShowPasscode = false;
        HomeBaseActivity.activityResultCalled=false;
        String passcodevalidation;
        String passcodevalidationText;
        // These are the passcode rules kept in preferences. PASSCODEINPUT and PASSCODEVALIDATION
        // default to empty, and PASSCODELENGTH defaults to 0.
        int forcePasscode = Integer.parseInt(CydafenAppController.getPreferenceInstance().
                readFromPreference("FORCEPASSCODE", "0"));
        String passcodeinput = CydafenAppController.getPreferenceInstance().
                readFromPreference("PASSCODEINPUT", "");
        int passcodeLength = Integer.parseInt(CydafenAppController.getPreferenceInstance().
                readFromPreference("PASSCODELENGTH", "0"));
        passcodevalidation = CydafenAppController.getPreferenceInstance().
                readFromPreference("PASSCODEVALIDATION", "");
        passcodevalidationText = CydafenAppController.getPreferenceInstance().
                readFromPreference("PASSCODEVALIDATIONTEXT", "");
        try {
            // Recomputes the clear text the same way onResume does, so the comparison only matches
            // while both use the same key and the same fallback.
            if (setPasscode.getText().equals(response.has("CLEAR_PASSCODE")?response.getString("CLEAR_PASSCODE"):getResources().getString(R.string.CLEAR_PASSCODE))) {
                // A forced passcode always goes to the condition screen with PASSCODE_TYPE 0. An
                // unforced one goes there too when no input rule and no length are stored.
                if (forcePasscode == 0) {
                    if (passcodeinput.equals("") && passcodeLength == 0) {
                        Intent intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                        intent.putExtra("PASSCODE_TYPE", "0");
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 1);
                        this.startActivityForResult(intent, 122);
                    } else {
                        Intent intent;
                        // Otherwise the version check picks between the condition screen with
                        // PASSCODE_TYPE 1 and the normal screen, which gets no type extra. The
                        // same split appears in the set branch and in showChangePassCode.
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(SettingsActivity.this, SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 1);
                        this.startActivityForResult(intent, 122);
                    }
                } else {
                    Intent intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                    intent.putExtra("PASSCODE_TYPE", "0");
                    intent.putExtra("SHOWSCREEN", "SETPASS");
                    intent.putExtra("CLEAR", 1);
                    this.startActivityForResult(intent, 122);
                }
            } else if (setPasscode.getText().equals(response.has("CHANGE_PASSCODE")?response.getString("CHANGE_PASSCODE"):getResources().getString(R.string.CHANGE_PASSCODE))) {
                // A forced passcode with a stored input rule passes the stored rules on. Without a
                // stored pattern the validation becomes a minimum-length one: for example, length
                // 6 gives ".{6,}", meaning at least six characters.
                if (forcePasscode == 1 && !passcodeinput.equals("")) {
                    showChangePassCode(passcodeLength, passcodeinput, passcodevalidation.equals("") ? ".{" + passcodeLength + ",}" : passcodevalidation, passcodevalidationText, false);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                    intent.putExtra("PASSCODE_TYPE", "0");
                    intent.putExtra("SHOWSCREEN", "SETPASS");
                    intent.putExtra("CLEAR", 2);
                    this.startActivityForResult(intent, 122);
                }
            } else {
                String temp;
                int i = passcodeLength != 0 ? passcodeLength : 0;
                temp = passcodeinput.equals("") ? "" : passcodeinput;
                // Without a configured length the validation becomes "0"; otherwise a minimum-length pattern is the default
                String pvalid = (passcodeLength != 0 ? (passcodevalidation.equals("") ? ".{" + i + ",}" : passcodevalidation) : 0) + "";
                // A stored validation text wins; otherwise the PROVIDE_PASSCODE text from response
                // or from resources is passed to the screen.
                String ptext = passcodevalidationText;
                if (passcodevalidationText.equals("")) {
                    ptext = response.has("PROVIDE_PASSCODE") ? response.getString("PROVIDE_PASSCODE") : getResources().getString(R.string.PROVIDE_PASSCODE);
                }
                // Same split as the clear branch: a forced passcode or a length of 0 goes to the
                // condition screen with type 0. Otherwise the rules travel as extras; for example,
                // length 4 with no stored pattern sends PASSCODEVALIDATION ".{4,}" and
                // PASSCODELENGTH 4.
                if (Integer.parseInt(CydafenAppController.getPreferenceInstance().
                        readFromPreference("FORCEPASSCODE", "0")) == 0) {
                    if (i == 0) {
                        Intent intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                        intent.putExtra("PASSCODE_TYPE", "0");
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        this.startActivityForResult(intent, 122);
                    } else {
                        Intent intent;
                        if (Utils.checkVersionCompatibility()) {
                            intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                            intent.putExtra("PASSCODE_TYPE", "1");
                        } else {
                            intent = new Intent(SettingsActivity.this, SetPassCodeNormalActivity.class);
                        }
                        intent.putExtra("SHOWSCREEN", "SETPASS");
                        intent.putExtra("CLEAR", 0);
                        intent.putExtra("PASSCODEVALIDATION", pvalid);
                        intent.putExtra("PASSCODELENGTH", i);
                        intent.putExtra("PASSCODEINPUT", temp);
                        intent.putExtra("PASSCODEVALIDATIONTEXT", ptext);
                        this.startActivityForResult(intent, 122);
                    }
                } else {
                    Intent intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
                    intent.putExtra("PASSCODE_TYPE", "0");
                    intent.putExtra("SHOWSCREEN", "SETPASS");
                    intent.putExtra("CLEAR", 0);
                    this.startActivityForResult(intent, 122);
                }
            }
        } catch (JSONException e) {
            // On a JSONException no screen is launched, and the tap has no further effect.
            e.printStackTrace();
        }
    }

    /**
     * Starts the passcode screen with the given rules as extras. clear true sends CLEAR 0 and
     * false sends CLEAR 2, and the single call in setPassCode passes false.
     */
    private void showChangePassCode(int passcodeLength, String passConter,
                                    String passcodeInputcondition, String passcodeValidationText,
                                    boolean clear) {
        Intent intent;
        if (Utils.checkVersionCompatibility()) {
            intent = new Intent(SettingsActivity.this, SetPassCodeConditionActivity.class);
            intent.putExtra("PASSCODE_TYPE", "1");
        } else {
            intent = new Intent(SettingsActivity.this, SetPassCodeNormalActivity.class);
        }
        if (clear) {
            intent.putExtra("CLEAR", 0);
        } else {
            intent.putExtra("CLEAR", 2);
        }
        intent.putExtra("PASSCODELENGTH", passcodeLength);
        intent.putExtra("PASSCODEINPUT", passConter);
        intent.putExtra("PASSCODEVALIDATION", passcodeInputcondition);
        intent.putExtra("PASSCODEVALIDATIONTEXT", passcodeValidationText);
        intent.putExtra("SHOWSCREEN", "SETPASS");
        this.startActivityForResult(intent, 122);
    }

    /**
     * Sets the screen labels in the selected language
     */
    private void setLanguageForLabels() {
        // All nine lookups run before any setText, so a JSONException from any of them leaves
        // every label and the title unchanged.
        try {
            String setting = response.has("SETTINGS") ? response.getString("SETTINGS") : getResources().getString(R.string.SETTINGS);
            String automaticSubmissionString = response.has("AUTOMATIC_OFFLINE_SUBMISSION") ? response.getString("AUTOMATIC_OFFLINE_SUBMISSION") : getResources().getString(R.string.AUTOMATIC_OFFLINE_SUBMISSION);
            String automaticSubmissionHintsString = response.has("AUTOMATIC_OFFLINE_SUBMISSION_HINTS") ? response.getString("AUTOMATIC_OFFLINE_SUBMISSION_HINTS") : getResources().getString(R.string.AUTOMATIC_OFFLINE_SUBMISSION_HINTS);
            String beaconNotificationString = response.has("BEACON_NOTIFICATIONS")? response.getString("BEACON_NOTIFICATIONS") : getResources().getString(R.string.BEACON_NOTIFICATIONS);
            String beaconNotificationHintsString = response.has("BEACON_NOTIFICATION_HINTS")? response.getString("BEACON_NOTIFICATION_HINTS") : getResources().getString(R.string.BEACON_NOTIFICATION_HINTS);
            String refreshGestureString = response.has("ENABLE_PULL_TO_REFRESH")? response.getString("ENABLE_PULL_TO_REFRESH") : getResources().getString(R.string.ENABLE_PULL_TO_REFRESH);
            String refreshGestureHintsString = response.has("ENABLE_PULL_TO_REFRESH_HINTS")? response.getString("ENABLE_PULL_TO_REFRESH_HINTS") : getResources().getString(R.string.ENABLE_PULL_TO_REFRESH_HINTS);
            String aboutString = response.has("ABOUT")? response.getString("ABOUT") : getResources().getString(R.string.ABOUT);
            String changeLanguageString = response.has("CHANGE_LANGUAGE")? response.getString("CHANGE_LANGUAGE") : getResources().getString(R.string.CHANGE_LANGUAGE);
            automaticSubmission.setText(automaticSubmissionString);
            automaticSubmissionHints.setText(automaticSubmissionHintsString);
            beaconNotification.setText(beaconNotificationString);
            beaconNotificationHints.setText(beaconNotificationHintsString);
            refreshGesture.setText(refreshGestureString);
            refreshGestureHints.setText(refreshGestureHintsString);
            changeLanguage.setText(changeLanguageString);
            about.setText(aboutString);
            // The title goes to the action bar installed in initView, not to a TextView.
            getSupportActionBar().setTitle(setting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
