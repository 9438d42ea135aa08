package com.cydafen.onthego.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.fragments.ActionLogFragment;
import com.cydafen.onthego.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * J20-J22: the Action Log opened from the hub, personal actions and fast forwards.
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
}
