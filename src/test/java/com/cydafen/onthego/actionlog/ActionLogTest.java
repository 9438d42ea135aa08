package com.cydafen.onthego.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.AwaitingConnectionItemsActivity;
import com.cydafen.onthego.ui.activities.ClosedItemsActivity;
import com.cydafen.onthego.ui.activities.FastForwardEntryActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.NotSentItemsActivity;
import com.cydafen.onthego.ui.activities.OpenPastDueItemsActivity;
import com.cydafen.onthego.ui.activities.OpenPendingItemsActivity;
import com.cydafen.onthego.ui.activities.PersonalActionEntryActivity;
import com.cydafen.onthego.ui.activities.SentItemsActivity;
import com.cydafen.onthego.ui.fragments.ActionLogFragment;
import com.cydafen.onthego.ui.fragments.AwaitingConnectionItemsActivityFragment;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The Action Log opened from the hub, personal actions and fast forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

    @Before
    public void signedIn() {
        CydafenAppController app = CydafenAppController.getInstance();
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE_SELECTED", "true");
        CydafenAppController.getPreferenceInstance().saveToPreference("user_taken_tour", "true");
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", Utils.loadLanguageData(app, "english.txt"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The hub's way in: ActionLogFragment in R.id.container of HomeBaseActivity.
     */
    static HomeBaseActivity openActionLog() {
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ActionLogFragment()).commitNow();
        idle();
        return home;
    }

    static String date(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return Utils.setDateInFormat(new SimpleDateFormat("d-M-yyyy", Locale.US).format(calendar.getTime()));
    }

    static void insertRow(String id, String due, String closed, int state, String fastForward) {
        ContentValues values = new ContentValues();
        values.put("mACTIONID", id);
        values.put("mACTIONREQUIRED", "memo " + id);
        values.put("mACTIONTAKEN", closed.isEmpty() ? "" : "done");
        values.put("mCATEGORY", "");
        values.put("mDATECOMPLETED", closed);
        values.put("mDATEDUE", due);
        values.put("mDATEIDENTIFIED", date(-5));
        values.put("mFFID", id);
        values.put("mNOTIFY", "0");
        values.put("mPRIORITY", "");
        values.put("mSTATE", state);
        values.put("mTITLE", "memo " + id);
        values.put("mIMAGE", "0");
        values.put("mIsFastForwardSelected", fastForward);
        values.put("mEmail", "");
        DataBaseUtils db = new DataBaseUtils(CydafenAppController.getInstance());
        try {
            db.open("CydafenDataBase.sqlite");
            db.insert("ACTION_LOG", null, values);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            db.close();
        }
    }

    static Cursor query(String sql, String... args) throws Exception {
        DataBaseUtils db = new DataBaseUtils(CydafenAppController.getInstance());
        db.open("CydafenDataBase.sqlite");
        return db.rawQuery("ACTION_LOG", sql, args);
    }

    static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void actionLogShowsBothTabsWithTheirCounts() {
        insertRow("a1", date(3), "", 0, "NO");
        insertRow("a2", date(-2), "", 0, "NO");
        insertRow("a3", date(-2), date(-1), 0, "NO");
        insertRow("f1", "", "", 0, "YES");
        insertRow("f2", "", "", 1, "YES");
        insertRow("f3", "", "", 2, "YES");
        HomeBaseActivity home = openActionLog();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", text(home, R.id.tv_ff_not_sent_count));
        assertEquals("1", text(home, R.id.tv_ff_connection_count));
        assertEquals("1", text(home, R.id.tv_ff_sent_count));
        pager.setCurrentItem(0);
        idle();
        assertEquals("1", text(home, R.id.tv_open_pending_count));
        assertEquals("1", text(home, R.id.tv_past_due_count));
        assertEquals("1", text(home, R.id.tv_closed_count));
        assertEquals("3", CydafenAppController.getPreferenceInstance().readFromPreference("SELECTED_TAB", ""));
    }
    static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static RecyclerView.ViewHolder row(AppCompatActivity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String single(String sql, String... args) throws Exception {
        Cursor cursor = query(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void personalActionIsStoredAndListedAsPendingPastDueOrClosed() throws Exception {
        HomeBaseActivity home = openActionLog();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        home.findViewById(R.id.btn_add_personal_action).performClick();
        PersonalActionEntryActivity entry = next(home, PersonalActionEntryActivity.class);
        entry.findViewById(R.id.btn_pa_save).performClick();
        assertTrue(((TextInputLayout) entry.findViewById(R.id.pa_memo_wrapper)).getError() != null);
        ((EditText) entry.findViewById(R.id.et_pa_memo)).setText("Fix the gate");
        entry.findViewById(R.id.btn_pa_save).performClick();
        assertTrue(((TextInputLayout) entry.findViewById(R.id.pa_date_due_wrapper)).getError() != null);
        assertEquals("0", single("select count(*) from ACTION_LOG"));
        ((EditText) entry.findViewById(R.id.et_pa_due_date)).setText(date(-1));
        entry.findViewById(R.id.btn_pa_save).performClick();
        assertTrue(entry.isFinishing());
        assertEquals("0|NO|" + date(-1), single("select mSTATE || '|' || mIsFastForwardSelected || '|' || mDATEDUE from ACTION_LOG where mTITLE='Fix the gate'"));

        insertRow("today", date(0), "", 0, "NO");
        insertRow("closed", date(-9), date(-1), 0, "NO");
        home = openActionLog();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        assertEquals("1", text(home, R.id.tv_open_pending_count));
        assertEquals("1", text(home, R.id.tv_past_due_count));
        assertEquals("1", text(home, R.id.tv_closed_count));
        home.findViewById(R.id.cv_past_due).performClick();
        OpenPastDueItemsActivity pastDue = next(home, OpenPastDueItemsActivity.class);
        assertEquals("Fix the gate", ((TextView) row(pastDue, R.id.recycler_view_past_due, 0).itemView.findViewById(R.id.title_memo)).getText().toString());
    }

    @Test
    public void editingAPendingActionChangesItsRow() throws Exception {
        insertRow("p1", date(4), "", 0, "NO");
        OpenPendingItemsActivity pending = Robolectric.buildActivity(OpenPendingItemsActivity.class).setup().get();
        row(pending, R.id.recycler_view_open_pending, 0).itemView.performClick();
        idle();
        shadowOf(pending).clickMenuItem(R.id.action_edit_data);
        ((EditText) pending.findViewById(R.id.et_pa_memo)).setText("Replace the lock");
        ((EditText) pending.findViewById(R.id.et_pa_action_taken)).setText("Ordered a lock");
        pending.findViewById(R.id.btn_pa_save).performClick();
        idle();
        assertEquals("Replace the lock|Ordered a lock|0", single("select mTITLE || '|' || mACTIONTAKEN || '|' || mSTATE from ACTION_LOG where mACTIONID='p1'"));
    }

    @Test
    public void fastForwardDraftSentOfflineMovesToTheOutbox() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWORD", "1");
        HomeBaseActivity home = openActionLog();
        home.findViewById(R.id.btn_add_fast_forward).performClick();
        FastForwardEntryActivity entry = next(home, FastForwardEntryActivity.class);
        ((EditText) entry.findViewById(R.id.et_ff_memo)).setText("Leak in hall B");
        ((EditText) entry.findViewById(R.id.et_ff_forward_to)).setText("not-an-address");
        entry.findViewById(R.id.btn_ff_save).performClick();
        assertTrue(((TextInputLayout) entry.findViewById(R.id.ff_forward_to_wrapper)).getError() != null);
        ((EditText) entry.findViewById(R.id.et_ff_forward_to)).setText("lead@example.com");
        entry.findViewById(R.id.btn_ff_save).performClick();
        assertTrue(entry.isFinishing());
        assertEquals("0|YES|lead@example.com", single("select mSTATE || '|' || mIsFastForwardSelected || '|' || mEmail from ACTION_LOG"));

        home = openActionLog();
        assertEquals("1", text(home, R.id.tv_ff_not_sent_count));
        home.findViewById(R.id.cv_not_sent).performClick();
        NotSentItemsActivity drafts = next(home, NotSentItemsActivity.class);
        row(drafts, R.id.recycler_view_not_sent, 0).itemView.performLongClick();
        ConnectivityManager connectivity = (ConnectivityManager) drafts.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drafts.findViewById(R.id.btn_not_send).performClick();
        assertTrue(drafts.isFinishing());
        assertEquals("1", single("select mSTATE from ACTION_LOG"));
        home = openActionLog();
        assertEquals("0", text(home, R.id.tv_ff_not_sent_count));
        assertEquals("1", text(home, R.id.tv_ff_connection_count));
    }

    @Test
    public void selectedRowsAreDeletedFromTheOutbox() throws Exception {
        insertRow("o1", "", "", 1, "YES");
        insertRow("o2", "", "", 1, "YES");
        insertRow("o3", "", "", 1, "YES");
        AwaitingConnectionItemsActivity outbox = Robolectric.buildActivity(AwaitingConnectionItemsActivity.class).setup().get();
        row(outbox, R.id.recycler_view_awaiting_connection, 0).itemView.performLongClick();
        row(outbox, R.id.recycler_view_awaiting_connection, 2).itemView.performClick();
        AwaitingConnectionItemsActivityFragment list = (AwaitingConnectionItemsActivityFragment) outbox.getSupportFragmentManager().findFragmentById(R.id.container_awaiting_connection);
        list.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        idle();
        assertEquals("o2", single("select group_concat(mACTIONID) from ACTION_LOG"));
        assertEquals(1, ((RecyclerView) outbox.findViewById(R.id.recycler_view_awaiting_connection)).getAdapter().getItemCount());
    }

    @Test
    public void priorityFillsTheDueDateFromTheCompanyMap() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("COMPANY_NAME", "Acme");
        new DataBaseUtils(CydafenAppController.getInstance()).savePriorityData("Acme", 1, 2, 7, 30);
        new DataBaseUtils(CydafenAppController.getInstance()).savePriorityData("Other", 1, 1, 1, 1);
        FastForwardEntryActivity entry = Robolectric.buildActivity(FastForwardEntryActivity.class).setup().get();
        Spinner priority = entry.findViewById(R.id.et_ff_priority);
        priority.setSelection(2);
        idle();
        assertEquals(date(7), ((EditText) entry.findViewById(R.id.et_ff_due_date)).getText().toString());
        new DataBaseUtils(CydafenAppController.getInstance()).savePriorityData("Acme", 0, 0, 0, 0);
        priority.setSelection(1);
        idle();
        assertEquals(date(7), ((EditText) entry.findViewById(R.id.et_ff_due_date)).getText().toString());
    }
    @Test
    public void priorityPickedWhileEditingCountsFromTheStoredIdentifiedDate() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("COMPANY_NAME", "Acme");
        new DataBaseUtils(CydafenAppController.getInstance()).savePriorityData("Acme", 1, 2, 7, 30);
        insertRow("p6", date(4), "", 0, "NO");
        insertRow("d6", "", "", 0, "YES");
        assertEquals(date(2), dueDateAfterPickingMedium(Robolectric.buildActivity(OpenPendingItemsActivity.class).setup().get(),
                R.id.recycler_view_open_pending, R.id.et_pa_priority, R.id.et_pa_due_date));
        assertEquals(date(2), dueDateAfterPickingMedium(Robolectric.buildActivity(NotSentItemsActivity.class).setup().get(),
                R.id.recycler_view_not_sent, R.id.et_ff_priority, R.id.et_ff_due_date));
    }

    /**
     * Opens the list's first item for editing, picks the Medium priority and returns the due date
     * shown.
     */
    static String dueDateAfterPickingMedium(AppCompatActivity list, int recycler, int priority, int dueDate) {
        row(list, recycler, 0).itemView.performClick();
        idle();
        shadowOf(list).clickMenuItem(R.id.action_edit_data);
        ((Spinner) list.findViewById(priority)).setSelection(2);
        idle();
        return text(list, dueDate);
    }

    @Test
    public void draftEditedAndSentOfflineIsQueuedWithANotification() throws Exception {
        insertRow("d1", "", "", 0, "YES");
        NotSentItemsActivity drafts = Robolectric.buildActivity(NotSentItemsActivity.class).setup().get();
        row(drafts, R.id.recycler_view_not_sent, 0).itemView.performClick();
        idle();
        assertEquals(drafts.getString(R.string.DRAFTS), drafts.getSupportActionBar().getTitle().toString());
        shadowOf(drafts).clickMenuItem(R.id.action_edit_data);
        ((EditText) drafts.findViewById(R.id.et_ff_memo)).setText("Leak fixed?");
        ConnectivityManager connectivity = (ConnectivityManager) drafts.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drafts.findViewById(R.id.btn_ff_save_to_cloud).performClick();
        assertTrue(drafts.isFinishing());
        assertEquals("Leak fixed?|1", single("select mTITLE || '|' || mSTATE from ACTION_LOG where mACTIONID='d1'"));
        NotificationManager notifications = (NotificationManager) drafts.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void draftSentWithABlankMemoStaysOpenForItsEdits() throws Exception {
        insertRow("d2", "", "", 0, "YES");
        NotSentItemsActivity drafts = Robolectric.buildActivity(NotSentItemsActivity.class).setup().get();
        row(drafts, R.id.recycler_view_not_sent, 0).itemView.performClick();
        idle();
        shadowOf(drafts).clickMenuItem(R.id.action_edit_data);
        ((EditText) drafts.findViewById(R.id.et_ff_memo)).setText("");
        drafts.findViewById(R.id.btn_ff_save_to_cloud).performClick();
        assertTrue(!drafts.isFinishing());
        assertTrue(((TextInputLayout) drafts.findViewById(R.id.ff_memo_wrapper)).getError() != null);
        assertEquals("memo d2|0", single("select mTITLE || '|' || mSTATE from ACTION_LOG where mACTIONID='d2'"));
    }

    @Test
    public void sentItemOpensReadOnlyWithOnlyResend() throws Exception {
        insertRow("s1", "", "", 2, "YES");
        insertRow("s2", "", "", 2, "NO");
        insertRow("s3", "", "", 1, "YES");
        SentItemsActivity sent = Robolectric.buildActivity(SentItemsActivity.class).setup().get();
        assertEquals(2, ((RecyclerView) sent.findViewById(R.id.recycler_view_sent)).getAdapter().getItemCount());
        row(sent, R.id.recycler_view_sent, 0).itemView.performClick();
        idle();
        assertEquals(sent.getString(R.string.SENT_DETAILS), sent.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, sent.findViewById(R.id.btn_ff_save).getVisibility());
        assertTrue(!sent.findViewById(R.id.et_ff_memo).isEnabled());
    }
    static int rows(AppCompatActivity activity, int recycler) {
        idle();
        return ((RecyclerView) activity.findViewById(recycler)).getAdapter().getItemCount();
    }

    @Test
    public void actionLogListsSurviveARotation() {
        insertRow("r1", date(3), "", 0, "NO");
        insertRow("r2", date(-2), "", 0, "NO");
        insertRow("r3", date(-2), date(-1), 0, "NO");
        insertRow("r4", "", "", 0, "YES");
        assertEquals(1, rows(Robolectric.buildActivity(OpenPendingItemsActivity.class).setup().recreate().get(), R.id.recycler_view_open_pending));
        assertEquals(1, rows(Robolectric.buildActivity(OpenPastDueItemsActivity.class).setup().recreate().get(), R.id.recycler_view_past_due));
        assertEquals(1, rows(Robolectric.buildActivity(ClosedItemsActivity.class).setup().recreate().get(), R.id.recycler_view_closed));
        assertEquals(1, rows(Robolectric.buildActivity(NotSentItemsActivity.class).setup().recreate().get(), R.id.recycler_view_not_sent));
    }

    @Test
    public void listsOpenWithoutStoredLabels() {
        CydafenAppController.getPreferenceInstance().saveToPreference("LANGUAGE", "");
        insertRow("n1", "", "", 1, "YES");
        insertRow("n2", "", "", 2, "YES");
        insertRow("n3", date(-2), date(-1), 0, "NO");
        AwaitingConnectionItemsActivity outbox = Robolectric.buildActivity(AwaitingConnectionItemsActivity.class).setup().get();
        assertEquals(outbox.getString(R.string.OUTBOX), outbox.getSupportActionBar().getTitle().toString());
        SentItemsActivity sent = Robolectric.buildActivity(SentItemsActivity.class).setup().get();
        assertEquals(sent.getString(R.string.SENT), sent.getSupportActionBar().getTitle().toString());
        NotSentItemsActivity drafts = Robolectric.buildActivity(NotSentItemsActivity.class).setup().get();
        assertEquals(drafts.getString(R.string.DRAFTS), drafts.getSupportActionBar().getTitle().toString());
        ClosedItemsActivity closed = Robolectric.buildActivity(ClosedItemsActivity.class).setup().get();
        View closedRow = row(closed, R.id.recycler_view_closed, 0).itemView;
        closedRow.performLongClick();
        assertTrue(closedRow.isActivated());
    }

    @Test
    public void firstVisitHintLeadsToANewFastForwardOnce() {
        HomeBaseActivity home = openActionLog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof MaterialShowcaseView);
        ArrayList<View> dismiss = new ArrayList<>();
        hint.findViewsWithText(dismiss, "GOT IT", View.FIND_VIEWS_WITH_TEXT);
        dismiss.get(0).performClick();
        assertEquals(FastForwardEntryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home = openActionLog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        decor = (ViewGroup) home.getWindow().getDecorView();
        assertTrue(!(decor.getChildAt(decor.getChildCount() - 1) instanceof MaterialShowcaseView));
    }
}
