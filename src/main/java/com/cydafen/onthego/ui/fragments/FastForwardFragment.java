/*
 * Shows counts of ACTION_LOG rows in three groups and opens a list screen for a group when its
 * card is tapped. The groups are mSTATE 0 with fast forward selected (not sent), mSTATE 1
 * (awaiting connection) and mSTATE 2 (sent). Each time the layout is built and on each onResume,
 * loadCategoryDataToUi re-queries the SQLite database, refills the three lists and posts the
 * counts to text views on the UI thread. The fragment stores itself in a static field while
 * building its layout, so other code can get it through getFastForwardObject and call
 * changeAwaitingName to relabel the connection card and reload the counts. On a configuration
 * change the layout is rebuilt inside the same root, and every view reference and click listener
 * is bound again.
 */
package com.cydafen.onthego.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ActionLogDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.IChangeAwaitingConnectionName;
import com.cydafen.onthego.ui.activities.AwaitingConnectionItemsActivity;
import com.cydafen.onthego.ui.activities.FastForwardEntryActivity;
import com.cydafen.onthego.ui.activities.NotSentItemsActivity;
import com.cydafen.onthego.ui.activities.SentItemsActivity;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FastForwardFragment extends Fragment implements View.OnClickListener, IChangeAwaitingConnectionName {
    private FloatingActionButton btnAddFastForward;
    private CardView btnSent, btnNotSent, btnConnection;
    /**
     * These lists are filled only by loadCategoryDataToUi; onClick reads their sizes to decide
     * whether a card opens its list screen.
     */
    private List<ActionLogDto> mAwaitingConnectionList;
    private List<ActionLogDto> mSentList;
    private List<ActionLogDto> mPendingNotSentList;
    private Context mContext;
    private TextView fastForwardSent, fastForwardNotSent, fastForwardConnection, fastForwardConnectionCount,fastForwardSentCount, fastForwardNotSentCount;
    /**
     * Set on every layout build, so it holds the instance that most recently populated its view;
     * it stays null until one has.
     */
    private static FastForwardFragment mfastForwardScreen;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // The plain FrameLayout stays the fragment's root for its whole life, so
        // onConfigurationChanged can replace what is inside it without replacing the fragment's
        // view.
        FrameLayout frameLayout = new FrameLayout(getActivity());

        populateViewForOrientation(inflater, frameLayout);
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // getView() returns the FrameLayout created in onCreateView, so the cast holds; inflating
        // again picks the layout resources for the new configuration.
        populateViewForOrientation(LayoutInflater.from(getActivity()), ((ViewGroup) getView()));
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup)
    {
        // Clears the previous layout first; without this, each rebuild would add a second copy of
        // the layout on top of the old one.
        viewGroup.removeAllViewsInLayout();
        // Because a root is passed, the layout is attached to viewGroup and the root itself is
        // returned, so initView searches the whole root for the views.
        View subview = inflater.inflate(R.layout.fragment_fast_forward, viewGroup);
        mContext = viewGroup.getContext();
        mfastForwardScreen = this;
        // The lists are replaced with empty ones on each rebuild and refilled by the load call
        // below.
        mPendingNotSentList = new ArrayList<>();
        mAwaitingConnectionList = new ArrayList<>();
        mSentList = new ArrayList<>();
        initView(subview);
        loadCategoryDataToUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCategoryDataToUi();
    }

    private void initView(View view) {
        btnAddFastForward = view.findViewById(R.id.btn_add_fast_forward);
        btnAddFastForward.setOnClickListener(this);

        btnSent = view.findViewById(R.id.cv_fast_forward_sent);
        btnSent.setOnClickListener(this);

        btnNotSent = view.findViewById(R.id.cv_not_sent);
        btnNotSent.setOnClickListener(this);

        btnConnection = view.findViewById(R.id.cv_connection);
        btnConnection.setOnClickListener(this);

        fastForwardSent = view.findViewById(R.id.tv_fast_forward_sent);
        fastForwardSentCount = view.findViewById(R.id.tv_ff_sent_count);

        fastForwardNotSent = view.findViewById(R.id.tv_not_sent);
        fastForwardNotSentCount = view.findViewById(R.id.tv_ff_not_sent_count);

        fastForwardConnection = view.findViewById(R.id.tv_connection);
        fastForwardConnectionCount = view.findViewById(R.id.tv_ff_connection_count);
    }

    @Override
    public void onClick(View view) {
        // A card opens its list only when the matching list had at least one row at the last load,
        // so an empty group ignores taps; the add button always opens the entry screen.
        switch (view.getId()) {
            case R.id.cv_fast_forward_sent:
                if (mSentList.size() > 0)
                    callSent();
                break;

            case R.id.cv_not_sent:
                if (mPendingNotSentList.size() > 0)
                    callNotSent();
                break;

            case R.id.cv_connection:
                if (mAwaitingConnectionList.size() > 0)
                    callAwaitingConnection();
                break;

            case R.id.btn_add_fast_forward:
                startActivity(new Intent(mContext, FastForwardEntryActivity.class));
                break;
        }
    }

    public static FastForwardFragment getFastForwardObject()
    {
        return mfastForwardScreen;
    }

    @Override
    public void changeAwaitingName(final String resumeFastForwardNumber)
    {
        // Posting to the UI thread lets callers invoke this from any thread; getActivity() must be
        // non-null, so the fragment has to be attached when it is called.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fastForwardConnection.setText(resumeFastForwardNumber);
                // Reloads so that the counts are refreshed together with the new label.
                loadCategoryDataToUi();
            }
        });
    }

    /**
     * Opens the database, runs three queries, maps each row into an ActionLogDto by column
     * position, then closes the helper. If open throws, the exception is only printed and the
     * queries below still run.
     */
    private void loadCategoryDataToUi() {
        DataBaseUtils mDataBaseUtils = new DataBaseUtils(getActivity());
        try {
            mDataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only state 0 rows also need mIsFastForwardSelected = 'YES'; the state 1 and state 2
        // queries have no such filter.
        Cursor cursor = mDataBaseUtils.rawQuery("ACTION_LOG", "Select * from ACTION_LOG where mSTATE=0 and mIsFastForwardSelected='YES'", null);
        mPendingNotSentList.clear();
        if (cursor.getCount() > 0) {
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToPosition(j);
                ActionLogDto actionLogDto = new ActionLogDto();
                // Columns are read by index, so the ACTION_LOG column order must match 0 to 12
                // exactly; column 10 (state) is the only one read as an int.
                actionLogDto.setmActionId(cursor.getString(0));
                actionLogDto.setmActionRequired(cursor.getString(1));
                actionLogDto.setmActionTaken(cursor.getString(2));
                actionLogDto.setmCategory(cursor.getString(3));
                actionLogDto.setmDateCompleted(cursor.getString(4));
                actionLogDto.setmDateDue(cursor.getString(5));
                actionLogDto.setmDateIdentified(cursor.getString(6));
                actionLogDto.setmFFId(cursor.getString(7));
                actionLogDto.setmNotify(cursor.getString(8));
                actionLogDto.setmPriority(cursor.getString(9));
                actionLogDto.setmState(cursor.getInt(10));
                actionLogDto.setmTitle(cursor.getString(11));
                actionLogDto.setmAttachmentCount(cursor.getString(12));

                mPendingNotSentList.add(actionLogDto);
            }
        }
        cursor.close();


        // Same mapping as above, for rows in state 1.
        Cursor cursor1 = mDataBaseUtils.rawQuery("ACTION_LOG", "Select * from ACTION_LOG where mSTATE=1", null);
        mAwaitingConnectionList.clear();
        if (cursor1.getCount() > 0) {
            for (int j = 0; j < cursor1.getCount(); j++) {
                cursor1.moveToPosition(j);
                ActionLogDto actionLogDto = new ActionLogDto();
                actionLogDto.setmActionId(cursor1.getString(0));
                actionLogDto.setmActionRequired(cursor1.getString(1));
                actionLogDto.setmActionTaken(cursor1.getString(2));
                actionLogDto.setmCategory(cursor1.getString(3));
                actionLogDto.setmDateCompleted(cursor1.getString(4));
                actionLogDto.setmDateDue(cursor1.getString(5));
                actionLogDto.setmDateIdentified(cursor1.getString(6));
                actionLogDto.setmFFId(cursor1.getString(7));
                actionLogDto.setmNotify(cursor1.getString(8));
                actionLogDto.setmPriority(cursor1.getString(9));
                actionLogDto.setmState(cursor1.getInt(10));
                actionLogDto.setmTitle(cursor1.getString(11));
                actionLogDto.setmAttachmentCount(cursor1.getString(12));

                mAwaitingConnectionList.add(actionLogDto);
            }
        }
        cursor1.close();


        // Same mapping again, for rows in state 2.
        Cursor cursor2 = mDataBaseUtils.rawQuery("ACTION_LOG", "Select * from ACTION_LOG where mSTATE=2", null);
        mSentList.clear();
        if (cursor2.getCount() > 0) {
            for (int j = 0; j < cursor2.getCount(); j++) {
                cursor2.moveToPosition(j);
                ActionLogDto actionLogDto = new ActionLogDto();
                actionLogDto.setmActionId(cursor2.getString(0));
                actionLogDto.setmActionRequired(cursor2.getString(1));
                actionLogDto.setmActionTaken(cursor2.getString(2));
                actionLogDto.setmCategory(cursor2.getString(3));
                actionLogDto.setmDateCompleted(cursor2.getString(4));
                actionLogDto.setmDateDue(cursor2.getString(5));
                actionLogDto.setmDateIdentified(cursor2.getString(6));
                actionLogDto.setmFFId(cursor2.getString(7));
                actionLogDto.setmNotify(cursor2.getString(8));
                actionLogDto.setmPriority(cursor2.getString(9));
                actionLogDto.setmState(cursor2.getInt(10));
                actionLogDto.setmTitle(cursor2.getString(11));
                actionLogDto.setmAttachmentCount(cursor2.getString(12));

                mSentList.add(actionLogDto);
            }
        }
        cursor2.close();

        // Every cursor is closed before this point, and the lists keep their copied DTOs after the
        // close.
        mDataBaseUtils.close();

        // The default "" applies when the key is unset, so counts are shown unless "-1" has been
        // stored; when it is "-1", the count views keep their earlier text.
        String isConsentChecked = CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWORD", "");

        // Counts are only shown when the fast forward preference is not "-1"
        if(!isConsentChecked.equalsIgnoreCase("-1")) {
            changeText(fastForwardNotSentCount, String.valueOf(mPendingNotSentList.size()));
            // Only this count is padded with two spaces on each side, e.g. 3 becomes "  3  ".
            changeText(fastForwardConnectionCount, "  " + mAwaitingConnectionList.size() + "  ");
            changeText(fastForwardSentCount, String.valueOf(mSentList.size()));
        }
    }

    /**
     * Posts setText to the UI thread; tv and text are final so the Runnable can capture them.
     */
    private void changeText(final TextView tv, final String text)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tv.setText(text);
            }
        });
    }

    private void callSent() {
        startActivity(new Intent(mContext, SentItemsActivity.class));
    }

    private void callNotSent() {
        startActivity(new Intent(mContext, NotSentItemsActivity.class));
    }

    private void callAwaitingConnection() {
        startActivity(new Intent(mContext, AwaitingConnectionItemsActivity.class));
    }
}
