package com.cydafen.onthego.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.OpenPageActivity;
import com.cydafen.onthego.ui.activities.VirtualAssistantActivity;
import com.cydafen.onthego.ui.activities.PendingFollowUpActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.EnterprisePagingFragment;
import com.cydafen.onthego.ui.fragments.GenericFragment;
import com.cydafen.onthego.ui.fragments.InternetModePagingFragment;
import com.cydafen.stubserver.PageRoutes;
import com.google.zxing.integration.android.IntentIntegrator;
import com.cydafen.stubserver.AccountsRoutes;
import com.cydafen.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The hub after sign-in, the company home page, its paged windows and page
 * commands, and the connectivity watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HomeBaseActivity home;
    private WebView page;
    private WebViewClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }


    /** The preferences as language choice, tour and sign-in with a company leave them. */
    static void signedIn() throws Exception {
        String[][] prefs = {{"LANGUAGE_SELECTED", "true"}, {"user_taken_tour", "true"}, {"IS_LOGIN", "true"},
                {"EMAIL", "ann@acme.example"}, {"EMAIL_PIN", "GotoWebpage"}, {"COMPANY_NAME", "Acme"},
                {"BUSINESS_ID", "7"}, {"ACESS_CODE", AccountsRoutes.accessCode("0|acme")}};
        for (String[] pref : prefs) {
            CydafenAppController.getPreferenceInstance().saveToPreference(pref[0], pref[1]);
        }
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE",
                com.cydafen.onthego.util.Utils.loadLanguageData(ApplicationProvider.getApplicationContext(), "english.txt"));
    }

    static Dialog latestDialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (!(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /** The page navigates to a gs...:// command, as its bridge script does. */
    void command(String url) {
        assertTrue(client.shouldOverrideUrlLoading(page, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String answer() {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Before
    public void openHome() throws Exception {
        signedIn();
        home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        page = EnterpriseFragment.homeWebView;
        client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hubOpensTheCompanyHomePageAndSwitchesSections() throws Exception {
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnterpriseFragment);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://portal.delta.example/mobile/index.cfm?accessCode=" + AccountsRoutes.accessCode("0|acme")));
        assertTrue(answer().contains("iOSCallbacks"));
        assertEquals("Acme", home.getSupportActionBar().getTitle());

        RecyclerView drawer = home.findViewById(R.id.drawer_list);
        assertEquals(7, drawer.getAdapter().getItemCount());
        drawer.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("com.cydafen.onthego.ui.activities.SettingsActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.action_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EnterpriseFragment.homeWebView != page);

        assertEquals(View.GONE, home.findViewById(R.id.badge).getVisibility());
        DataBaseUtils db = new DataBaseUtils(home).open("CydafenDataBase.sqlite");
        db.execSQL("insert into Notification_Data values ('1', 'Hi', '', '', 1)");
        db.close();
        HomeBaseActivity.getTabViewObject().getTheResult("[]");
        assertEquals(View.VISIBLE, home.findViewById(R.id.badge).getVisibility());
        assertEquals("1", ((TextView) home.findViewById(R.id.badge)).getText().toString());
    }

    /** The items the toolbar's overflow menu shows, once the hub has settled. */
    List<String> menu() {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getTitle().toString());
            }
        }
        return shown;
    }

    @Test
    public void eachSectionShowsOneMenuWithEachItemOnce() {
        assertEquals(Arrays.asList("Home", "Qr reader", "Print Page", "Offline forms", "Submit Offline Forms", "Refresh",
                "Beacons", "Settings"), menu());
        home.onDrawerItemSelected(1);
        assertEquals(Arrays.asList(), menu());
        home.onDrawerItemSelected(2);
        assertEquals(Arrays.asList(), menu());
        home.onDrawerItemSelected(3);
        assertEquals(Arrays.asList("Refresh", "Beacons", "Settings"), menu());
        home.onDrawerItemSelected(4);
        assertEquals(Arrays.asList("Home", "Qr reader", "Refresh", "Beacons"), menu());
    }

    @Test
    public void companyPageMenuScansRefreshesAndPrints() throws Exception {
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_qr_reader));
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_refresh_page));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Print Page reaches Android's print service (which Robolectric's device does not have).
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_print_page));
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void quickNotesOpensTheFollowUpPageForACompanyWithFastForward() {
        CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWARD_TEXT", "Follow-ups");
        home.invalidateOptionsMenu();
        assertEquals(Arrays.asList("Home", "Qr reader", "Print Page"), menu().subList(0, 3));
        CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWORD", "1");
        home.invalidateOptionsMenu();
        assertEquals(Arrays.asList("Home", "Qr reader", "Follow-ups", "Print Page"), menu().subList(0, 4));
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_memo));
        assertEquals(PendingFollowUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTitleNamesTheSectionOnScreen() {
        String[] titles = {"Action Log", "Notifications", "Help"};
        for (int i = 0; i < titles.length; i++) {
            home.onDrawerItemSelected(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], home.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void addTabOpensAPagedWindowThatAddsAndRemovesPages() throws Exception {
        command("gsexplorer://addTab/" + enc("http://portal.delta.example/mobile/report.cfm"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenPageActivity.class.getName(), intent.getComponent().getClassName());

        OpenPageActivity window = Robolectric.buildActivity(OpenPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EnterprisePagingFragment pager = EnterprisePagingFragment.getMainContext();
        GenericFragment first = (GenericFragment) pager.getChildFragmentManager().findFragmentByTag("0");
        WebView firstView = first.getView().findViewById(R.id.enterprise_web_view);
        assertEquals("http://portal.delta.example/mobile/report.cfm", shadowOf(firstView).getLastLoadedUrl());
        assertTrue(EnterpriseFragment.homeWebView == page);

        // A page of the window adds a page to the window itself.
        assertTrue(shadowOf(firstView).getWebViewClient().shouldOverrideUrlLoading(firstView, "gsexplorer://addTab/" + enc("http://portal.delta.example/mobile/b.cfm")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, home.getPageCount());
        assertEquals(1, pager.getCurrentItemOfPager());
        assertEquals("http://portal.delta.example/mobile/b.cfm", window.getSupportActionBar().getTitle());

        home.remove();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getPageCount());
        home.remove();
        assertTrue(window.isFinishing());
    }

    @Test
    public void thePagedWindowsUpArrowClosesIt() throws Exception {
        command("gsexplorer://addTab/" + enc("http://portal.delta.example/mobile/report.cfm"));
        OpenPageActivity window = Robolectric.buildActivity(OpenPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Toolbar bar = window.findViewById(R.id.app_bar_home_base_open_page);
        assertTrue(bar.getNavigationIcon() != null);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(window.isFinishing());
    }

    @Test
    public void alertConfirmAndPromptAnswerThePage() throws Exception {
        command("gsexplorer://alert/Note/" + enc("Saved"));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("iOSMessageBoxCallback(0,'(null)')", answer());

        command("gsexplorer://confirm/Delete/" + enc("Sure?"));
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("iOSMessageBoxCallback(1,'(null)')", answer());

        command("gsexplorer://prompt/Name/" + enc("Your name"));
        Dialog prompt = latestDialog();
        ((EditText) prompt.findViewById(R.id.edit_prompt)).setText("Ann");
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("iOSMessageBoxCallback(0,'Ann')", answer());
    }

    @Test
    public void sqlRunsOnTheNamedDatabase() throws Exception {
        command("gsexplorer://useDatabase/CydafenDataBase.sqlite/iOSCallbackId=cb1");
        assertEquals("iOSCallbacks.run('cb1','[]')", answer());
        command("gsexplorer://SQL/" + enc("insert into CATEGORY values ('Safety', 'AC1')") + "/iOSCallbackId=cb2");
        assertEquals("iOSCallbacks.run('cb2',[])", answer());
        command("gsexplorer://SQL/" + enc("select * from CATEGORY where AccessCode='AC1'") + "/iOSCallbackId=cb3");
        assertEquals("iOSCallbacks.run('cb3',[{\"mCATEGORYNAME\":\"Safety\",\"AccessCode\":\"AC1\"}])", answer());
        // Without a callback id the answer goes to iOSCallback; a bad statement answers its failure.
        command("gsexplorer://SQL/" + enc("insert into NO_SUCH_TABLE values (1)"));
        assertTrue(answer(), answer().startsWith("iOSCallback([\"FAILURE:no such table: NO_SUCH_TABLE"));
    }

    /** The camera's answer reaches the page as base64 photo and thumbnail. */
    private void takePhoto() throws Exception {
        // FileProvider keeps the first test's storage root; each Robolectric test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        latestDialog().findViewById(R.id.fab_click_photo).performClick();
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ((EnterpriseFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).onActivityResult(10, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoAttachmentIsAnsweredToItsCallback() throws Exception {
        command("gsexplorer://addOfflineAttachment/iOSCallbackId=cb7");
        takePhoto();
        assertTrue(answer(), answer().matches("iOSCallbacks\\.run\\('cb7','[A-Za-z0-9+/=]+','Photo\\.jpg','[A-Za-z0-9+/=]+','thumbnail_Photo\\.jpg'\\)"));
    }

    @Test
    public void photoIsUploadedToThePageGivenUrlWithItsFields() throws Exception {
        command("gsexplorer://uploadFileControlData/site/" + enc("Plant A"));
        command("gsexplorer://uploadFileControl/" + enc("https://portal.delta.example/mobile/upload.cfm") + "/photo");
        ((EditText) latestDialog().findViewById(R.id.mFileName)).setText("gauge");
        takePhoto();
        waitFor(() -> "iOSFileControlComplete('gauge.jpg')".equals(answer()));
        String upload = PageRoutes.UPLOADS.get(PageRoutes.UPLOADS.size() - 1).toString();
        assertTrue(upload, upload.startsWith("[site=Plant A, photo;filename=gauge.jpg;length="));
    }

    /** The system's answer to a permission request. */
    static Intent permissions(String permission, int result) {
        return new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
    }

    @Test
    public void photoAfterTheCameraIsAskedForAgainIsAnsweredToItsCallback() throws Exception {
        // The hub's start asked for the contacts; that request is answered (here, denied) first.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, permissions(
                Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED));
        // The camera was denied once; a new tap on the photo button asks for it again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        command("gsexplorer://addOfflineAttachment/iOSCallbackId=cb8");
        latestDialog().findViewById(R.id.fab_click_photo).performClick();
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, permissions(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivity().getAction());
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ((EnterpriseFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).onActivityResult(10, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer(), answer().matches("iOSCallbacks\\.run\\('cb8','[A-Za-z0-9+/=]+','Photo\\.jpg','[A-Za-z0-9+/=]+','thumbnail_Photo\\.jpg'\\)"));
    }

    @Test
    public void losingTheNetworkShowsThePanelAndItsReturnReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        View panel = home.findViewById(R.id.no_internet_enterprise);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(EnterpriseFragment.currentObject.noInteretDialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The portal host answers the reachability test; the page reloads.
        waitFor(() -> panel.getVisibility() == View.GONE);
        assertTrue(!EnterpriseFragment.currentObject.noInteretDialog.isShowing());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void commandWithoutItsArgumentsDoesNotStopThePage() throws Exception {
        // An alert without its message still shows and answers.
        command("gsexplorer://alert/Note");
        assertEquals("", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("iOSMessageBoxCallback(0,'(null)')", answer());
        command("gsexplorer://useDatabase/CydafenDataBase.sqlite/iOSCallbackId=");
        assertEquals("iOSCallback([])", answer());
    }

    @Test
    public void scanRotateBrowserAndDownloadCommands() throws Exception {
        command("gsexplorer://showBarCodeScanner/iOSCallbackId=cb9");
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(home).getNextStartedActivity().getAction());
        EnterpriseFragment fragment = (EnterpriseFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LOT-'42'"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iOSCallbacks.run('cb9','LOT-\\'42\\'')", answer());

        command("gsexplorer://rotateLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        command("gsexplorer://openExternal/" + enc("https://www.example.org/a"));
        assertEquals(Uri.parse("https://www.example.org/a"), shadowOf(home).getNextStartedActivity().getData());
        command("gsexplorer://updateURL/" + enc("http://portal.delta.example/mobile/b.cfm"));
        assertEquals("http://portal.delta.example/mobile/b.cfm", shadowOf(page).getLastLoadedUrl());

        // A page's file download goes to the DownloadManager, named for the receiver that opens it.
        shadowOf(page).getDownloadListener().onDownloadStart("https://portal.delta.example/files/plan.pdf", "",
                "attachment; filename=\"plan.pdf\"", "application/pdf", 10);
        assertEquals(1, shadowOf(CydafenAppController.downloadManager).getRequestCount());
        DownloadManager.Request request = shadowOf(CydafenAppController.downloadManager).getRequest(0);
        if (request == null) {
            request = shadowOf(CydafenAppController.downloadManager).getRequest(1);
        }
        assertEquals("1#_#plan.pdf", shadowOf(request).getDescription());
    }

    @Test
    public void voiceToTextOpensTheAssistantAndAnswersThePhrase() throws Exception {
        command("gsexplorer://voiceToText/" + enc("What is the action?") + "/" + enc("New action") + "/iOSCallbackId=cb5");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("voiceToText", started.getStringExtra("vttcommand"));
        assertEquals("New action", started.getStringExtra("commands"));
        VirtualAssistantActivity assistant = Robolectric.buildActivity(VirtualAssistantActivity.class, started).setup().get();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("What is the action?", shadowOf(engine).getLastSpokenText());
        shadowOf(engine).getUtteranceProgressListener().onDone("utteranceId");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("check the pump")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        shadowOf(home).receiveResult(started, shadowOf(assistant).getResultCode(), shadowOf(assistant).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iOSCallbacks.run('cb5','check the pump')", answer());
    }

    @Test
    public void hudsAndPushDataReachThePage() throws Exception {
        command("gsexplorer://showHUD/" + enc("Saving") + "/" + enc("Please wait"));
        Dialog hud = ShadowDialog.getLatestDialog();
        assertEquals("Please wait", ((TextView) hud.findViewById(R.id.sub_text)).getText().toString());
        command("gsexplorer://hideHUD");
        assertTrue(!hud.isShowing());

        command("gsexplorer://showATMHud/" + enc("Sent"));
        android.widget.FrameLayout top = home.findViewById(R.id.top_enterprise_layout);
        assertEquals("Sent", ((TextView) top.getChildAt(top.getChildCount() - 1)).getText().toString());
        command("gsexplorer://hideATMHud");
        assertTrue(!(top.getChildAt(top.getChildCount() - 1) instanceof TextView));

        // A push message's URL opens in the home page, once.
        CydafenAppController.getPreferenceInstance().saveToPreference("PUSH_DATA", "{\"U\":\"http://portal.delta.example/mobile/news.cfm\"}");
        EnterpriseFragment.currentObject.handlePushData(false);
        assertEquals("http://portal.delta.example/mobile/news.cfm", shadowOf(page).getLastLoadedUrl());
        assertEquals("", CydafenAppController.getPreferenceInstance().readFromPreference("PUSH_DATA", "x"));
    }

    @Test
    public void internetOnlyCompanyGetsItsPagerWithTheInternetModePage() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("INTERNET_URL", "No Url");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new InternetModePagingFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(EnterpriseFragment.homeWebView).getLastLoadedUrl().startsWith(
                "https://tools.portal.example/mobile/indirect.cfm?action=&AccessCode=" + AccountsRoutes.accessCode("0|acme")));
    }
}
