package com.cydafen.onthego.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.OfflineFilledFormsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.OfflineFormsActivity;
import com.cydafen.onthego.ui.activities.OfflinePendingFormActivity;
import com.cydafen.onthego.ui.adapters.OfflineFilledFormsAdapter;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.OfflineFormsListFragment;
import com.cydafen.onthego.ui.fragments.OfflineFormsWebPageFragment;
import com.cydafen.onthego.ui.fragments.OfflinePendingFormFragment;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.OfflineForms;
import com.cydafen.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A form saved from a page, browsing and drilling down the stored forms, filling one
 * offline, and sending or deleting the saved data.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFormsTest {

    private static final String FORM_PAGE = "https://tools.portal.example/offline/forms/inspection.htm";
    private static final String ANN = "{\"FORM\":\"Site Inspection\",\"inspector\":\"Ann\"}";
    private static final String NOBODY = "{\"FORM\":\"Site Inspection\",\"inspector\":\"\"}";

    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Past the app's first start: language chosen (the bundled English labels) and tour taken.
     */
    @Before
    public void pastTheFirstStart() {
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", Utils.loadLanguageData(context(), "english.txt"));
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
        CydafenAppController.getPreferenceInstance().saveToPreference("user_taken_tour", "true");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private <A extends FragmentActivity> A open(Class<A> type) {
        ActivityController<A> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<String> rows(String sql, String... args) throws Exception {
        DataBaseUtils db = new DataBaseUtils(context()).open("CydafenDataBase.sqlite");
        List<String> values = new ArrayList<>();
        Cursor cursor = db.rawQuery("", sql, args);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return values;
    }

    private static void insert(String table, String... columnsAndValues) throws Exception {
        DataBaseUtils db = new DataBaseUtils(context()).open("CydafenDataBase.sqlite");
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        db.insert(table, null, values);
        db.close();
    }

    private static void storeForm(String application, String business, String organization, String location, String form) throws Exception {
        insert("OFFLINE_FORM", "APPLICATION", application, "BUSINESS", business, "ORGANIZATION", organization,
                "LOCATION", location, "FORM", form, "FILE_NAME", "file:///" + form + ".htm", "URL", FORM_PAGE, "DATE_TIME", "01/12/2026");
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static View row(FragmentActivity activity, int listId, String title) {
        RecyclerView list = activity.findViewById(listId);
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title == null || title.equals(String.valueOf(((android.widget.TextView) row.findViewById(R.id.title)).getText()))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void tap(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static int count(FragmentActivity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * The page command of the company page: saves the stub server's inspection form.
     */
    private EnterpriseFragment saveFormFromThePage(String page) throws Exception {
        HomeBaseActivity home = open(HomeBaseActivity.class);
        EnterpriseFragment enterprise = new EnterpriseFragment();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, enterprise).commitNow();
        EnterpriseFragment.getNewObject().saveOfflineFormIosCommand("gs://saveOfflineForm/" + URLEncoder.encode(page, "UTF-8")
                + "/Site%20Inspection/Safety/Acme/North/Plant%201/iOSCallbackId=4");
        waitFor(() -> shadowOf(EnterpriseFragment.homeWebView).getLastEvaluatedJavascript() != null);
        return enterprise;
    }

    @Test
    public void formSavedByAPageCommandIsStoredWithItsPage() throws Exception {
        saveFormFromThePage(FORM_PAGE);
        assertEquals("iOSCallbacks.run('4','true')", shadowOf(EnterpriseFragment.homeWebView).getLastEvaluatedJavascript());
        String file = rows("SELECT FILE_NAME FROM OFFLINE_FORM WHERE APPLICATION=? AND BUSINESS=? AND ORGANIZATION=? AND LOCATION=? AND FORM=? AND URL=?",
                "Safety", "Acme", "North", "Plant 1", "Site Inspection", FORM_PAGE).get(0);
        assertEquals(Files.readString(StubServer.DATA.resolve("offline/forms/inspection.htm")),
                Files.readString(new File(Uri.parse(file).getPath()).toPath()));
        assertEquals(file, CydafenAppController.getPreferenceInstance().readFromPreference("SAVEDOFFLINELOCATION", ""));
        assertEquals("Site Inspection", CydafenAppController.getPreferenceInstance().readFromPreference("OFFLINEFORMNAME", ""));

        saveFormFromThePage(FORM_PAGE);
        assertEquals("a form saved again replaces its row", 1, rows("SELECT FILE_NAME FROM OFFLINE_FORM").size());
    }

    @Test
    public void formPageTheServerDoesNotHaveIsNotStored() throws Exception {
        saveFormFromThePage("https://tools.portal.example/offline/forms/missing.htm");
        assertEquals("iOSCallbacks.run('4','false')", shadowOf(EnterpriseFragment.homeWebView).getLastEvaluatedJavascript());
        assertTrue(rows("SELECT FILE_NAME FROM OFFLINE_FORM").isEmpty());
    }

    @Test
    public void storedFormsShowByApplicationAndOpenAtTheirOnlyLocation() throws Exception {
        storeForm("Safety", "Acme", "North", "Plant 1", "Site Inspection");
        storeForm("Safety", "Acme", "North", "Plant 1", "Fire Drill");
        storeForm("Quality", "Acme", "North", "Plant 1", "Audit");
        OfflineFormsActivity activity = open(OfflineFormsActivity.class);
        assertEquals(2, count(activity, R.id.offline_recycler_view));
        tap(row(activity, R.id.offline_recycler_view, "Safety"));
        Fragment list = shown(activity, R.id.container_offline_forms);
        assertTrue(list instanceof OfflineFormsListFragment);
        assertEquals("LOCATION", list.getArguments().getString("COLUMN_NAME"));
        assertEquals("Plant 1", list.getArguments().getString("APPLICATION_TAG"));
        assertEquals(2, count(activity, R.id.offline_forms_recycler_view));
    }

    @Test
    public void drillDownStopsAtTheFirstLevelWithSeveralValues() throws Exception {
        storeForm("HR", "Acme", "North", "Plant 1", "Leave");
        storeForm("HR", "Acme", "South", "Plant 2", "Expenses");
        storeForm("IT", "Acme", "North", "Plant 1", "Access");
        storeForm("IT", "Beta", "North", "Plant 1", "Laptop");
        storeForm("Ops", "Acme", "North", "Plant 1", "Shift");
        storeForm("Ops", "Acme", "North", "Plant 3", "Stock");
        OfflineFormsActivity activity = open(OfflineFormsActivity.class);
        String[][] expected = {{"HR", "BUSINESS", "Acme"}, {"IT", "APPLICATION", "IT"}, {"Ops", "ORGANIZATION", "North"}};
        for (String[] level : expected) {
            tap(row(activity, R.id.offline_recycler_view, level[0]));
            Fragment list = shown(activity, R.id.container_offline_forms);
            assertEquals(level[0], level[1], list.getArguments().getString("COLUMN_NAME"));
            assertEquals(level[2], list.getArguments().getString("APPLICATION_TAG"));
            assertEquals(2, count(activity, R.id.offline_forms_recycler_view));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void formFilledOfflineIsSavedForLater() throws Exception {
        saveFormFromThePage(FORM_PAGE);
        String file = rows("SELECT FILE_NAME FROM OFFLINE_FORM").get(0);
        OfflineFormsActivity activity = open(OfflineFormsActivity.class);
        tap(row(activity, R.id.offline_recycler_view, "Safety"));
        tap(row(activity, R.id.offline_forms_recycler_view, "Site Inspection"));
        assertTrue(shown(activity, R.id.container_offline_forms) instanceof OfflineFormsWebPageFragment);
        WebView page = OfflineFormsWebPageFragment.loadOfflineWebView;
        assertEquals(file, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gs://saveOfflineData/" + URLEncoder.encode(ANN, "UTF-8"));
        assertEquals(Arrays.asList(ANN, "Site Inspection"),
                Arrays.asList(rows("SELECT FORMDATA FROM OFFLINE_FILLED_FORM_DATA").get(0), rows("SELECT FORM FROM OFFLINE_FILLED_FORM_DATA").get(0)));
    }

    @Test
    public void aScanOnAStoredFormAnswersThePage() throws Exception {
        saveFormFromThePage(FORM_PAGE);
        OfflineFormsActivity activity = open(OfflineFormsActivity.class);
        tap(row(activity, R.id.offline_recycler_view, "Safety"));
        tap(row(activity, R.id.offline_forms_recycler_view, "Site Inspection"));
        WebView page = OfflineFormsWebPageFragment.loadOfflineWebView;
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gs://showBarCodeScanner");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Valve 7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("iOSCallback(\"Valve 7\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    private OfflinePendingFormActivity pendingList() {
        OfflinePendingFormActivity activity = open(OfflinePendingFormActivity.class);
        layOut(activity.findViewById(R.id.offline_pending_forms_recycler_view));
        return activity;
    }

    private static View pendingRow(FragmentActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.offline_pending_forms_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void selectedSavedDataIsSentAndRemovedOnSuccess() throws Exception {
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", ANN, "FORM", "Site Inspection", "DATE", "01/12/2026");
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", NOBODY, "FORM", "Site Inspection", "DATE", "02/12/2026");
        OfflineForms.RECEIVED.clear();
        OfflinePendingFormActivity activity = pendingList();
        pendingRow(activity, 0).performLongClick();
        activity.findViewById(R.id.btn_send_offline_data).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(Arrays.asList(ANN), OfflineForms.RECEIVED);
        assertEquals(Arrays.asList(NOBODY), rows("SELECT FORMDATA FROM OFFLINE_FILLED_FORM_DATA"));
    }

    @Test
    public void savedDataWithAccentsReachesTheServerIntact() throws Exception {
        String zoe = "{\"FORM\":\"Site Inspection\",\"inspector\":\"Zo\u00eb \u00c5ngstr\u00f6m\"}";
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", zoe, "FORM", "Site Inspection", "DATE", "03/12/2026");
        OfflineForms.RECEIVED.clear();
        OfflinePendingFormActivity activity = pendingList();
        pendingRow(activity, 0).performLongClick();
        activity.findViewById(R.id.btn_send_offline_data).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(Arrays.asList(zoe), OfflineForms.RECEIVED);
    }

    @Test
    public void savedDataTheServerRefusesIsKept() throws Exception {
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", NOBODY, "FORM", "Site Inspection", "DATE", "02/12/2026");
        OfflineForms.RECEIVED.clear();
        OfflinePendingFormActivity activity = pendingList();
        pendingRow(activity, 0).performLongClick();
        activity.findViewById(R.id.btn_send_offline_data).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Entry 1 has no inspector", ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineForms.RECEIVED.isEmpty());
        assertEquals(Arrays.asList(NOBODY), rows("SELECT FORMDATA FROM OFFLINE_FILLED_FORM_DATA"));
    }

    private static void network(HomeBaseActivity home, boolean connected) {
        NetworkInfo network = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null;
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedDataIsSentOnReconnectOnlyWithAutomaticSubmitOn() throws Exception {
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", ANN, "FORM", "Site Inspection", "DATE", "01/12/2026");
        OfflineForms.RECEIVED.clear();
        HomeBaseActivity home = open(HomeBaseActivity.class);
        network(home, false);
        network(home, true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OfflineForms.RECEIVED.isEmpty());

        CydafenAppController.getPreferenceInstance().saveToPreference("AUTOMATIC_SUBMIT", "true");
        network(home, false);
        network(home, true);
        waitFor(() -> OfflineForms.RECEIVED.size() == 1);
        waitFor(() -> {
            try {
                return rows("SELECT FORMDATA FROM OFFLINE_FILLED_FORM_DATA").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(ANN, OfflineForms.RECEIVED.get(0));
    }

    @Test
    public void deletingAStoredFormRemovesItsRowAndPage() throws Exception {
        saveFormFromThePage(FORM_PAGE);
        File page = new File(Uri.parse(rows("SELECT FILE_NAME FROM OFFLINE_FORM").get(0)).getPath());
        OfflineFormsActivity activity = open(OfflineFormsActivity.class);
        tap(row(activity, R.id.offline_recycler_view, "Safety"));
        OfflineFormsListFragment list = (OfflineFormsListFragment) shown(activity, R.id.container_offline_forms);
        row(activity, R.id.offline_forms_recycler_view, null).performLongClick();
        list.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows("SELECT FILE_NAME FROM OFFLINE_FORM").isEmpty());
        assertFalse(page.exists());
    }

    @Test
    public void deletingSelectedSavedDataKeepsTheOthers() throws Exception {
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", ANN, "FORM", "Site Inspection", "DATE", "01/12/2026");
        insert("OFFLINE_FILLED_FORM_DATA", "FORMDATA", NOBODY, "FORM", "Site Inspection", "DATE", "02/12/2026");
        OfflinePendingFormActivity activity = pendingList();
        pendingRow(activity, 1).performLongClick();
        Fragment pending = shown(activity, R.id.container_offline_pending_forms);
        ((OfflinePendingFormFragment) pending).onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        assertEquals(Arrays.asList(ANN), rows("SELECT FORMDATA FROM OFFLINE_FILLED_FORM_DATA"));
        assertEquals(1, count(activity, R.id.offline_pending_forms_recycler_view));
    }

    @Test
    public void adapterSelectsOneRowInSingleModeAndRemovesItsOwnSelection() {
        ArrayList<OfflineFilledFormsDto> forms = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            forms.add(new OfflineFilledFormsDto("01/12/2026", name, name));
        }
        OfflineFilledFormsAdapter adapter = new OfflineFilledFormsAdapter(context(), null, forms, "OFFLINE_MODE");
        adapter.toggleSelection(0, false);
        adapter.toggleSelection(2, false);
        assertEquals(Arrays.asList(2), adapter.getSelectedItems());
        adapter.setMode(2);
        adapter.toggleSelection(0, false);
        adapter.removeItems(adapter.getSelectedItems());
        assertEquals(1, adapter.getItemCount());
        assertEquals("b", adapter.getItem(0).getFormData());
        assertEquals(0, adapter.getSelectedItemCount());
    }
}
