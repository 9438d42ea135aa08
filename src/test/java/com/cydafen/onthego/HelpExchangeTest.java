package com.cydafen.onthego;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.PendingFollowUpActivity;
import com.cydafen.onthego.ui.activities.VideoPlayActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.ExchangeFragment;
import com.cydafen.onthego.ui.fragments.HelpFragment;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.AccountsRoutes;
import com.cydafen.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;


/**
 * The Help and Exchange sections of the hub (with Exchange's QR, video and wake-lock
 * extras) and the follow-up page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpExchangeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    static void save(String key, String value) {
        CydafenAppController.getPreferenceInstance().saveToPreference(key, value);
    }

    /**
     * The hub after the first run, with the section put in its container as the hub does.
     */
    static HomeBaseActivity hubWith(Fragment section) {
        save("LANGUAGE", Utils.loadLanguageData(CydafenAppController.getInstance(), "english.txt"));
        save("LANGUAGE_SELECTED", "true");
        save("user_taken_tour", "true");
        HomeBaseActivity hub = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        hub.getSupportFragmentManager().beginTransaction().replace(R.id.container, section).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    static void page(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void helpOpensFromTheHubWithTheStoredAccessCode() {
        save("ACESS_CODE", "AB12-CD34");
        HomeBaseActivity hub = hubWith(HelpFragment.newInstance(""));
        WebView web = hub.findViewById(R.id.help_web_view);
        assertEquals("https://tools.vendor.example/mobile/help.cfm?AccessCode=AB12-CD34", loaded(web));
        assertEquals("5", StartTest.pref("SELECTED_TAB"));

        // a finished page gets the app's script; its commands then run in the app
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("iOSCallbacks"));
        page(web, "gs://updateURL/https%3A%2F%2Fhelp.vendor.example%2Fhelpme%2F");
        assertEquals("https://help.vendor.example/helpme/", loaded(web));
        shadowOf(hub).clickMenuItem(R.id.action_refresh_page);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void exchangeLoadsItsPagePlaysVideosAndKeepsTheScreenOn() {
        save("EMAIL", "ann@acme.example");
        HomeBaseActivity hub = hubWith(ExchangeFragment.newInstance(""));
        WebView web = hub.findViewById(R.id.exchange_web_view);
        assertEquals("https://tools.vendor.example/mobile/redirect.cfm?page=genie&email=ann@acme.example", loaded(web));
        assertEquals("6", StartTest.pref("SELECTED_TAB"));

        page(web, "gs://playVideo/https%3A%2F%2Fcdn.example%2Fintro.mp4");
        Intent play = shadowOf(hub).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        assertEquals("https://cdn.example/intro.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        page(web, "gs://disableIdleTimer");
        assertTrue(CydafenAppController.getInstance().getWakeLock().isHeld());
        page(web, "gs://enableIdleTimer");
        assertFalse(CydafenAppController.getInstance().getWakeLock().isHeld());
    }

    /**
     * Starts the native scan from the menu and hands back what the scanner read.
     */
    static void scan(HomeBaseActivity hub, String contents) {
        assertTrue(shadowOf(hub).clickMenuItem(R.id.action_qr_reader));
        ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadowOf(hub).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachKindOfScannedCodeTakesItsAction() {
        HomeBaseActivity hub = hubWith(ExchangeFragment.newInstance(""));
        WebView web = hub.findViewById(R.id.exchange_web_view);

        scan(hub, "https://tools.vendor.example/mobile/redirect.cfm?page=card");
        assertEquals("https://tools.vendor.example/mobile/redirect.cfm?page=card", loaded(web));

        scan(hub, "mailto:bob@acme.example?subject=Site%20visit&body=Hello");
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"bob@acme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Site visit", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        scan(hub, "MATMSG:TO:carl@acme.example;SUB:Audit;BODY:Room 4;;");
        mail = shadowOf(hub).getNextStartedActivity();
        assertArrayEquals(new String[]{"carl@acme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Room 4", mail.getStringExtra(Intent.EXTRA_TEXT));

        scan(hub, "TEL:5551234");
        assertEquals("5551234", shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        scan(hub, "Pump 7, checked");
        assertEquals("Pump 7, checked", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void aScanAskedByThePageAnswersItsCallback() {
        HomeBaseActivity hub = hubWith(ExchangeFragment.newInstance(""));
        WebView web = hub.findViewById(R.id.exchange_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
        page(web, "gs://showBarCodeScanner/true/iOSCallbackId=cb3");
        ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
        // the page's own scan hands even a web address back to the page, quoted
        shadowOf(hub).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://x.example/it's"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iOSCallbacks.run('cb3',\"https:\\/\\/x.example\\/it's\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aPromptAnswerWithAnApostropheReachesThePage() {
        HomeBaseActivity hub = hubWith(ExchangeFragment.newInstance(""));
        WebView web = hub.findViewById(R.id.exchange_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
        page(web, "gs://prompt/Site/Your%20site");
        AlertDialog prompt = latestAlert();
        ((EditText) prompt.findViewById(R.id.edit_prompt)).setText("Ann's yard");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iOSMessageBoxCallback(0,\"Ann's yard\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aScanOnTheFollowUpPageAnswersThePage() {
        PendingFollowUpActivity followUp = Robolectric.buildActivity(PendingFollowUpActivity.class).setup().get();
        WebView web = followUp.findViewById(R.id.pending_follow_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
        page(web, "gs://showBarCodeScanner");
        ShadowActivity.IntentForResult request = shadowOf(followUp).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadowOf(followUp).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LOT 42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iOSCallback(\"LOT 42\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void followUpPageLoadsFastForwardOnTheCompanyHost() throws Exception {
        String code = AccountsRoutes.accessCode("5|acme");
        save("ACESS_CODE", code);
        PendingFollowUpActivity followUp = Robolectric.buildActivity(PendingFollowUpActivity.class).setup().get();
        WebView web = followUp.findViewById(R.id.pending_follow_web_view);
        assertEquals("https://acme.portal.example/mobile/fastforward.cfm?accesscode=" + code, loaded(web));
        assertFalse(followUp.isFinishing());
    }

    @Test
    public void aPageDownloadOpensInItsViewerOnceTheDownloadManagerIsDone() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        HomeBaseActivity hub = hubWith(new EnterpriseFragment());
        hub.getSupportFragmentManager().beginTransaction().replace(R.id.container, HelpFragment.newInstance("")).commitNow();
        WebView web = hub.findViewById(R.id.help_web_view);
        shadowOf(web).getDownloadListener().onDownloadStart("https://tools.vendor.example/files/report.pdf", "",
                "attachment; filename=report.pdf", "application/pdf", 10);
        DownloadManager manager = CydafenAppController.downloadManager;
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("1#_#report.pdf", shadowOf(request).getDescription().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        hub.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getDataString().endsWith("/Download/report.pdf"));
        // the download is handled once
        hub.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void myPhotoPickedFromTheGalleryGoesBackToThePage() throws Exception {
        HomeBaseActivity hub = hubWith(ExchangeFragment.newInstance(""));
        WebView web = hub.findViewById(R.id.exchange_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
        page(web, "gs://uploadMyPhoto/iOSCallbackId=me1");
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_add_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(hub.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.matches("iOSCallbacks\\.run\\('me1','[A-Za-z0-9+/=]{8,}'\\)"));
    }
}
