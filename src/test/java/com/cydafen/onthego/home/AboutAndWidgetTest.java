package com.cydafen.onthego.home;

import static com.cydafen.onthego.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.cydafen.onthego.AndroidKeyStoreStandIn;
import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.AboutActivity;
import com.cydafen.onthego.ui.activities.SelectLanguageActivity;
import com.cydafen.onthego.ui.activities.SetPassCodeConditionActivity;
import com.cydafen.onthego.ui.activities.SettingsActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.widget.CydafenWidget;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Settings and About (opened from Settings), and the home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndWidgetTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static void sql(Context context, String... statements) throws Exception {
        DataBaseUtils db = new DataBaseUtils(context).open("CydafenDataBase.sqlite");
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }

    @Test
    public void settingsFromTheHubStoreTheSwitchesAndOpenLanguageAndAbout() throws Exception {
        HomeTest.signedIn();
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        home.openSection(R.id.action_settings_page);
        Intent started = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        settings.findViewById(R.id.switch_automatic_submission).performClick();
        settings.findViewById(R.id.switch_scan_beacon).performClick();
        assertEquals("true", CydafenAppController.getPreferenceInstance().readFromPreference("AUTOMATIC_SUBMIT", ""));
        assertEquals("true", CydafenAppController.getPreferenceInstance().readFromPreference("SCAN_IN_BACKGROUND", ""));
        settings.findViewById(R.id.tv_change_language).performClick();
        Intent language = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectLanguageActivity.class.getName(), language.getComponent().getClassName());
        assertTrue(language.getBooleanExtra("FROM_SETTING_SCREEN", false));
        settings.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAndAboutOpenBeforeAnyLabelsAreStored() throws Exception {
        HomeTest.signedIn();
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        home.openSection(R.id.action_settings_page);
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", "");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        settings.findViewById(R.id.tv_set_passcode).performClick();
        assertEquals(SetPassCodeConditionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.tv_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutShowsTheStoredCounts() throws Exception {
        HomeTest.signedIn();
        Context context = ApplicationProvider.getApplicationContext();
        sql(context, "insert into ACTION_LOG (mACTIONID, mIsFastForwardSelected) values ('1', 'NO')",
                "insert into ACTION_LOG (mACTIONID, mIsFastForwardSelected) values ('2', 'YES')",
                "insert into ACTION_LOG (mACTIONID, mIsFastForwardSelected) values ('3', 'YES')",
                "insert into OFFLINE_FORM (FILE_NAME) values ('audit.html')");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(" : 1", ((TextView) about.findViewById(R.id.tv_action_value)).getText().toString());
        assertEquals(" : 2", ((TextView) about.findViewById(R.id.tv_fast_forward_value)).getText().toString());
        assertEquals(" : 1", ((TextView) about.findViewById(R.id.tv_offline_forms_value)).getText().toString());
        assertEquals(" : ann@acme.example", ((TextView) about.findViewById(R.id.tv_registration_value)).getText().toString());
    }

    /** From the launcher, as ann.field@acme.example; her one company is chosen at once. */
    private static void signInAsAnn() throws Exception {
        AndroidKeyStoreStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String[] pair : new String[][]{{"LANGUAGE_SELECTED", "true"}, {"user_taken_tour", "true"},
                {"LANGUAGE", Utils.loadLanguageData(RuntimeEnvironment.getApplication(), "english.txt")}}) {
            CydafenAppController.getPreferenceInstance().saveToPreference(pair[0], pair[1]);
        }
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.et_email)).setText("ann.field@acme.example");
        home.findViewById(R.id.btn_next).performClick();
        waitFor(() -> home.findViewById(R.id.et_mobile_pin) != null);
        ((EditText) home.findViewById(R.id.et_mobile_pin)).setText("2468");
        home.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnterpriseFragment);
    }

    @Test
    public void aboutHidesWhatTheCompanyHides() throws Exception {
        signInAsAnn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.tv_rate_us).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_feedback).getVisibility());
    }

    @Test
    public void widgetShowsUnreadCountAndTheToDoChart() throws Exception {
        signInAsAnn();
        assertEquals("1041", CydafenAppController.getPreferenceInstance().readFromPreference("BUSINESS_ID", ""));
        Context context = ApplicationProvider.getApplicationContext();
        sql(context, "insert into Notification_Data values ('1', 'a', '', '', 1)",
                "insert into Notification_Data values ('2', 'b', '', '', 1)",
                "insert into Notification_Data values ('3', 'c', '', '', 0)");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(CydafenWidget.class, R.layout.cydafen_widget);
        View view = widgets.getViewFor(id);
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_notofication_count)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.login_widget_hints).getVisibility());
        // The to-do counts come from the portal's widget.cfm.
        com.cydafen.onthego.StartTest.waitFor(() -> ((ImageView) widgets.getViewFor(id).findViewById(R.id.to_do)).getDrawable() != null);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.to_do_progress).getVisibility());
    }

    @Test
    public void signedOutWidgetOnlyOffersToSignIn() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("IS_LOGIN", "false");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ApplicationProvider.getApplicationContext()));
        View view = widgets.getViewFor(widgets.createWidget(CydafenWidget.class, R.layout.cydafen_widget));
        assertEquals(View.VISIBLE, view.findViewById(R.id.login_widget_hints).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.widget_items).getVisibility());
    }

    @Test
    public void widgetShortcutOpensTheHubOnce() throws Exception {
        HomeTest.signedIn();
        Context context = ApplicationProvider.getApplicationContext();
        new CydafenWidget().onReceive(context, new Intent("todo").setClass(context, CydafenWidget.class));
        Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(HomeBaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("launchToDo", CydafenAppController.getPreferenceInstance().readFromPreference("LAUNCH_TODO", ""));
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class, started).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.cydafen.onthego.ui.fragments.ActionLogFragment);
        assertEquals("", CydafenAppController.getPreferenceInstance().readFromPreference("LAUNCH_TODO", "x"));
    }
}
