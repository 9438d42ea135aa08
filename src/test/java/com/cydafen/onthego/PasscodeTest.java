package com.cydafen.onthego;

import static com.cydafen.onthego.StartTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.SetPassCodeConditionActivity;
import com.cydafen.onthego.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The passcode asked for on return to the app (and by fingerprint), and set, change and
 * clear on the four-box screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @Before
    public void signedInUser() {
        AndroidKeyStoreStandIn.install();
        HomeBaseActivity.activityResultCalled = false;
        Utils.isShowPasscode = true;
        for (String[] pair : new String[][]{{"LANGUAGE_SELECTED", "true"}, {"user_taken_tour", "true"}, {"EMAIL_PIN", "GotoWebpage"},
                {"LANGUAGE", Utils.loadLanguageData(RuntimeEnvironment.getApplication(), "english.txt")}}) {
            CydafenAppController.getPreferenceInstance().saveToPreference(pair[0], pair[1]);
        }
    }

    private static SetPassCodeConditionActivity fourBoxes(String showScreen, int clear) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPassCodeConditionActivity.class)
                .putExtra("PASSCODE_TYPE", "0").putExtra("SHOWSCREEN", showScreen).putExtra("CLEAR", clear);
        return Robolectric.buildActivity(SetPassCodeConditionActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, String code) {
        int[] boxes = {R.id.edit_pass_1, R.id.edit_pass_2, R.id.edit_pass_3, R.id.edit_pass_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        screen.findViewById(R.id.btn_set).performClick();
    }

    @Test
    public void returningToTheAppAsksForThePasscodeAndRefusesAWrongOne() {
        CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "2580");
        ActivityController<HomeBaseActivity> controller = Robolectric.buildActivity(HomeBaseActivity.class).setup();
        HomeBaseActivity home = controller.get();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(SetPassCodeConditionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("ENTERPASS", ask.getStringExtra("SHOWSCREEN"));

        SetPassCodeConditionActivity lock = Robolectric.buildActivity(SetPassCodeConditionActivity.class, ask).setup().get();
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.text_set_passcode_error).getVisibility());
        type(lock, "2580");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        controller.resume();
        assertFalse(home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // the next return asks again; leaving the lock screen closes the app
        controller.pause().stop().restart().start().resume();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals("ENTERPASS", again.getStringExtra("SHOWSCREEN"));
        shadowOf(home).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void passcodeIsSetChangedAndCleared() {
        type(fourBoxes("SETPASS", 0), "1234");
        assertEquals("1234", pref("PASSCODE"));

        SetPassCodeConditionActivity change = fourBoxes("SETPASS", 2);
        type(change, "9999");
        assertEquals(View.VISIBLE, change.findViewById(R.id.text_set_passcode_error).getVisibility());
        type(change, "1234");
        assertEquals("Enter new passcode", ((TextView) change.findViewById(R.id.tv_set_passcode)).getText().toString());
        type(change, "4321");
        assertTrue(change.isFinishing());
        assertEquals("4321", pref("PASSCODE"));

        SetPassCodeConditionActivity clear = fourBoxes("SETPASS", 1);
        type(clear, "1234");
        assertFalse(clear.isFinishing());
        assertEquals("4321", pref("PASSCODE"));
        type(clear, "4321");
        assertTrue(clear.isFinishing());
        assertEquals("", pref("PASSCODE"));
    }

    @Test
    public void enrolledFingerprintUnlocks() {
        CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "2580");
        CydafenAppController.getPreferenceInstance().saveToPreference("FINGERPRINTSET", "true");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setHasEnrolledFingerprints(true);
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        Intent ask = shadowOf(home).getNextStartedActivity();
        SetPassCodeConditionActivity lock = Robolectric.buildActivity(SetPassCodeConditionActivity.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isFinishing());
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(home).receiveResult(ask, shadowOf(lock).getResultCode(), null);
        assertFalse(home.isFinishing());
    }
}
