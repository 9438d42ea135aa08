package com.cydafen.onthego;

import static com.cydafen.onthego.StartTest.pref;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.SetPassCodeConditionActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.InternetModePagingFragment;
import com.cydafen.onthego.ui.fragments.RegisterCompanyFragment;
import com.cydafen.onthego.ui.fragments.RegisterEmailAndPinFragment;
import com.cydafen.onthego.ui.fragments.RegisterEmailFragment;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.PushRoutes;
import com.cydafen.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * E-mail, mobile PIN, company choice and the company list refresh, from the launcher
 * against the stub server's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private HomeBaseActivity home;

    @Before
    public void signedOutAfterTheTour() {
        AndroidKeyStoreStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
        CydafenAppController.getPreferenceInstance().saveToPreference("user_taken_tour", "true");
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", Utils.loadLanguageData(RuntimeEnvironment.getApplication(), "english.txt"));
        home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static AlertDialog latestAlert() {
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing()) {
            return (AlertDialog) ShadowDialog.getLatestDialog();
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void enterEmail(String email) throws Exception {
        assertTrue(shown() instanceof RegisterEmailFragment);
        ((EditText) home.findViewById(R.id.et_email)).setText(email);
        home.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(String email, String pin) throws Exception {
        enterEmail(email);
        waitFor(() -> shown() instanceof RegisterEmailAndPinFragment);
        assertEquals(email, ((EditText) home.findViewById(R.id.et_email_pin)).getText().toString());
        ((EditText) home.findViewById(R.id.et_mobile_pin)).setText(pin);
        home.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInWithOneCompanyOpensItsPortalHomePage() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("PUSHTOKEN", "device-token-1");
        signIn("ann.field@acme.example", "2468");
        waitFor(() -> shown() instanceof EnterpriseFragment);
        assertEquals("true", pref("IS_LOGIN"));
        assertEquals("Acme Field Services", pref("COMPANY_NAME"));
        assertEquals("Rate|", pref("HIDEMENUITEMS"));
        assertEquals("GotoWebpage", pref("EMAIL_PIN"));
        String url = shadowOf(EnterpriseFragment.homeWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://acme.portal.example/mobile/index.cfm?accessCode=" + pref("ACESS_CODE") + "&UID="));
        DataBaseUtils db = new DataBaseUtils(home);
        db.open("CydafenDataBase.sqlite");
        Cursor priority = db.rawQuery("PRIORITY_MAP", "select mHigh, mLow from PRIORITY_MAP where mCompanyName=?", new String[]{"Acme Field Services"});
        assertTrue(priority.moveToFirst());
        assertEquals(1, priority.getInt(0));
        assertEquals(7, priority.getInt(1));
        Cursor categories = db.rawQuery("CATEGORY", "select * from CATEGORY where AccessCode=?", new String[]{pref("ACESS_CODE")});
        assertEquals(2, categories.getCount());
        db.close();
        waitFor(() -> PushRoutes.TOKENS.containsKey("device-token-1"));
        assertEquals("ann.field@acme.example", PushRoutes.TOKENS.get("device-token-1").get("email"));
    }

    @Test
    public void unknownEmailShowsTheServersMessageAndStays() throws Exception {
        enterEmail("nobody@nowhere.example");
        waitFor(() -> latestAlert() != null);
        assertTrue(message(latestAlert()).contains("We did not find nobody@nowhere.example"));
        assertTrue(shown() instanceof RegisterEmailFragment);
    }

    @Test
    public void anEmailWithAPlusSignReachesTheServerAsTyped() throws Exception {
        enterEmail("nobody+field@nowhere.example");
        waitFor(() -> latestAlert() != null);
        assertTrue(message(latestAlert()), message(latestAlert()).contains("We did not find nobody+field@nowhere.example"));
    }

    @Test
    public void wrongPinShowsTheErrorAndSignsNobodyIn() throws Exception {
        signIn("ann.field@acme.example", "9999");
        waitFor(() -> latestAlert() != null);
        assertEquals("The e-mail address and mobile PIN do not match.", message(latestAlert()));
        assertTrue(shown() instanceof RegisterEmailAndPinFragment);
        assertEquals("", pref("IS_LOGIN"));
    }

    @Test
    public void aWrongPinIsNeitherKeptNorSentWithThePushToken() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("PUSHTOKEN", "device-token-9");
        signIn("ann.field@acme.example", "9999");
        waitFor(() -> latestAlert() != null && ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        assertEquals("", Utils.getPIN());
        Thread.sleep(300);
        assertFalse(PushRoutes.TOKENS.containsKey("device-token-9"));
    }

    @Test
    public void pinIsResentByEmailOrByText() throws Exception {
        enterEmail("ann.field@acme.example");
        waitFor(() -> shown() instanceof RegisterEmailAndPinFragment);
        home.findViewById(R.id.tv_retrieve_mobile_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> latestAlert() != null && message(latestAlert()).contains("by text"));
        assertTrue(message(latestAlert()).endsWith("ending in 4417."));
        latestAlert().dismiss();
        home.findViewById(R.id.tv_retrieve_mobile_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> latestAlert() != null && message(latestAlert()).startsWith("Your mobile PIN was sent to"));
    }

    @Test
    public void forcedPasscodeRuleIsAskedForBeforeTheCompanyOpens() throws Exception {
        signIn("bo.rules@zeta.example", "1357");
        waitFor(() -> shown() instanceof RegisterCompanyFragment && shadowOf(home).peekNextStartedActivity() != null);
        Intent passcode = shadowOf(home).getNextStartedActivity();
        assertEquals(SetPassCodeConditionActivity.class.getName(), passcode.getComponent().getClassName());
        assertEquals("SETPASS", passcode.getStringExtra("SHOWSCREEN"));
        assertEquals(6, passcode.getIntExtra("PASSCODELENGTH", 0));
        assertEquals("[0-9]{6,}", passcode.getStringExtra("PASSCODEVALIDATION"));

        SetPassCodeConditionActivity screen = Robolectric.buildActivity(SetPassCodeConditionActivity.class, passcode).setup().get();
        ((EditText) screen.findViewById(R.id.edit_pass_condition)).setText("12345");
        screen.findViewById(R.id.btn_set_condition).performClick();
        assertEquals("Please enter minimum 6 digit passcode.", ((TextView) screen.findViewById(R.id.text_set_passcode_error_condition)).getText().toString());
        screen.onBackPressed();
        assertTrue("a forced passcode can't be skipped", !screen.isFinishing());
        assertEquals("Please set passcode", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_pass_condition)).setText("123456");
        screen.findViewById(R.id.btn_set_condition).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("123456", pref("PASSCODE"));
    }

    @Test
    public void internetOnlyCompanyIsChosenFromTheRefreshedList() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("PASSCODE", "123456");
        signIn("bo.rules@zeta.example", "1357");
        waitFor(() -> shown() instanceof RegisterCompanyFragment && ((Spinner) home.findViewById(R.id.spinner_register_company)).getCount() == 3);
        // a stale list on the device: the refresh brings the server's list back
        CydafenAppController.getPreferenceInstance().saveToPreference("CompanyList", "{\"SUCCESS\":\"true\",\"DATA\":[]}");
        Spinner spinner = home.findViewById(R.id.spinner_register_company);
        SpinnerAdapter before = spinner.getAdapter();
        home.findViewById(R.id.tv_update_company_selection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> spinner.getAdapter() != before);
        assertEquals("Company list updated", ShadowToast.getTextOfLatestToast());
        assertTrue(pref("CompanyList").contains("Zeta Online"));
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Zeta Online", pref("COMPANY_NAME"));
        home.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown() instanceof InternetModePagingFragment);
        assertEquals("https://tools.portal.example/mobile/indirect.cfm?action=&AccessCode=" + pref("ACESS_CODE"),
                ((InternetModePagingFragment) shown()).mWebViewUrl.get(0).split("&UID=")[0]);
    }
}
