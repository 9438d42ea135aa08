package com.cydafen.onthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.SelectLanguageActivity;
import com.cydafen.onthego.ui.activities.TourActivity;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The launcher's first-run routing, the language download and the tour.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static String pref(String key) {
        return CydafenAppController.getPreferenceInstance().readFromPreference(key, "");
    }

    @Test
    public void launcherRoutesAFirstRunThroughLanguageAndTour() {
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        assertEquals(SelectLanguageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
        home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        assertEquals(TourActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        CydafenAppController.getPreferenceInstance().saveToPreference("user_taken_tour", "true");
        home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        assertTrue(!home.isFinishing());
        assertTrue(home.findViewById(R.id.container) != null);
    }

    @Test
    public void chosenLanguageIsDownloadedAndTheTourFollows() throws Exception {
        SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        activity.findViewById(R.id.radioFrench).performClick();
        activity.findViewById(R.id.btn_language_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.isFinishing());
        assertTrue(pref("LANGUAGE").contains("Suivant"));
        assertEquals("true", pref("LANGUAGE_SELECTED"));
        assertEquals(2, CydafenAppController.getPreferenceInstance().readFromPreferenceInt("LANGUAGE_SET", 0));
        assertEquals(TourActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadOffersTheBundledEnglishLabels() throws Exception {
        StubServer server = StubServer.start();
        server.route("/mobile/lang/", request -> new StubServer.Reply(500, "text/plain", "down"));
        try {
            SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
            activity.findViewById(R.id.btn_language_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Utils.loadLanguageData(activity, "english.txt"), pref("LANGUAGE"));
            assertTrue(pref("LANGUAGE").contains("\"SELECT_LANGUAGE\""));
            assertTrue(activity.isFinishing());
        } finally {
            server.defaults();
        }
    }

    @Test
    public void continuingWithEnglishAfterAFailedDownloadKeepsEnglishChecked() throws Exception {
        StubServer server = StubServer.start();
        server.route("/mobile/lang/", request -> new StubServer.Reply(500, "text/plain", "down"));
        try {
            SelectLanguageActivity activity = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
            activity.findViewById(R.id.radioSpanish).performClick();
            activity.findViewById(R.id.btn_language_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SelectLanguageActivity again = Robolectric.buildActivity(SelectLanguageActivity.class,
                    new Intent().putExtra("FROM_SETTING_SCREEN", true)).setup().get();
            assertTrue(((RadioButton) again.findViewById(R.id.radioEnglish)).isChecked());
            assertTrue(!((RadioButton) again.findViewById(R.id.radioSpanish)).isChecked());
        } finally {
            server.defaults();
        }
    }

    @Test
    public void tourGoesToItsLastPageAndOnToTheHomeScreen() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.container);
        assertEquals(View.GONE, tour.findViewById(R.id.intro_btn_finish).getVisibility());
        tour.findViewById(R.id.intro_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.intro_btn_finish).getVisibility());
        tour.findViewById(R.id.intro_btn_finish).performClick();
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(HomeBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", pref("user_taken_tour"));
    }
}
