package com.cydafen.onthego.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.fragments.RegisterEmailFragment;
import com.cydafen.onthego.util.Utils;

/**
 * The launcher. A first run goes through the language choice and the tour; after that this is
 * the home screen that hosts every section in R.id.container.
 */
public class HomeBaseActivity extends BaseActivity {

    /**
     * Set by the app's own screens (and the passcode screens) so that coming back to this screen
     * from them does not ask for the passcode.
     */
    public static boolean activityResultCalled = false;
    private boolean mAskingPasscode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CydafenSharedPreferences preferences = CydafenAppController.getPreferenceInstance();
        if (!preferences.readFromPreference("LANGUAGE_SELECTED", "").equals("true")) {
            startActivity(new Intent(this, SelectLanguageActivity.class));
            finish();
            return;
        }
        if (!preferences.readFromPreference("user_taken_tour", "").equals("true")) {
            startActivity(new Intent(this, TourActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null && !preferences.readFromPreference("EMAIL_PIN", "").equals("GotoWebpage")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new RegisterEmailFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a start or a return to the app, a set passcode is asked for (the ENTERPASS screen)
        String passCode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        if (!activityResultCalled && Utils.isShowPasscode && passCode.length() != 0 && !mAskingPasscode && !isFinishing()) {
            mAskingPasscode = true;
            startActivityForResult(enterPasscodeIntent(passCode), 122);
        }
        activityResultCalled = false;
        Utils.isShowPasscode = true;
    }

    private Intent enterPasscodeIntent(String passCode) {
        CydafenSharedPreferences preferences = CydafenAppController.getPreferenceInstance();
        String passCodeInput = preferences.readFromPreference("PASSCODEINPUT", "");
        int passCodeLength = Integer.parseInt(preferences.readFromPreference("PASSCODELENGTH", "0"));
        Intent intent;
        if (passCodeInput.equals("") && passCode.length() == 4) {
            intent = new Intent(this, SetPassCodeConditionActivity.class);
            intent.putExtra("PASSCODE_TYPE", "0");
        } else {
            intent = new Intent(this, Utils.checkVersionCompatibility() ? SetPassCodeConditionActivity.class : SetPassCodeNormalActivity.class);
            intent.putExtra("PASSCODE_TYPE", "1");
            intent.putExtra("PASSCODELENGTH", passCodeLength == 0 ? 4 : passCodeLength);
            intent.putExtra("PASSCODEINPUT", passCodeInput);
        }
        intent.putExtra("SHOWSCREEN", "ENTERPASS");
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122) {
            // A passcode that was asked for and not given closes the app; the set, change and
            // clear screens come back here without a new question
            if (mAskingPasscode && resultCode != RESULT_OK) {
                finish();
            }
            mAskingPasscode = false;
            activityResultCalled = true;
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
