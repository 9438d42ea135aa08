/*
 * Lists notifications saved in the local SQLite table Notification_Saved_Data, reloading them from
 * the database on every resume. A tap marks the row read and opens NotificationDetailActivity; a
 * long press starts a contextual action mode in which taps toggle selection and the menu offers
 * select-all and delete. mActionMode being non-null is the shared flag that switches item taps
 * between opening a detail and toggling a selection. Labels come from the stored LANGUAGE JSON,
 * falling back to string resources.
 */
package com.cydafen.onthego.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.NotificationItemsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.NotificationDetailActivity;
import com.cydafen.onthego.ui.adapters.NotificationsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedMessagesFragment extends Fragment implements NotificationsAdapter.OnItemClickListener, ActionMode.Callback {

    private static final String TAG = MessagesFragment.class.getSimpleName();

    /**
     * Sentinel for "no position", used as the initial activated position and to reject toggles in
     * onListItemClick.
     */
    private static final int INVALID_POSITION = -1;

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Replaced with a new adapter on every setDataInList call, so any selection held by the
     * previous adapter is dropped.
     */
    private NotificationsAdapter mAdapter;

    private ViewGroup viewGroup;

    private ActionMode mActionMode;

    private RecyclerView recyclerViewNotifications;

    private RelativeLayout relNoNotifications;

    /**
     * Shared with the adapter and indexed by adapter position in onListItemClick, so both must
     * hold the same order.
     */
    private ArrayList<NotificationItemsDto> mListNotification;

    private int mActivatedPosition = INVALID_POSITION;

    private TextView savedMsg;

    private JSONObject response;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            // Falls back to an empty object, so response is never null here and later lookups only
            // need has().
            response = new JSONObject();
        }
        if (savedInstanceState != null) {
            // The saved selection is restored only when an adapter already exists; the selection
            // count then decides whether to reopen the action mode.
            if (mAdapter != null) {
                mAdapter.onRestoreInstanceState(savedInstanceState);
                if (mAdapter.getSelectedItemCount() > 0) {
                    mActionMode = HomeBaseActivity.getMainContext().startSupportActionMode(this);
                    setContextTitle(mAdapter.getSelectedItemCount());
                }
                if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                    setSelection(savedInstanceState.getInt
                            (STATE_ACTIVATED_POSITION));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up rows changed while the fragment was not visible, such as read
        // status set before opening a detail.
        setDataInList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_saved_messages, container, false);
        initView(viewGroup);
        setLanguageForLabels();
        return viewGroup;
    }

    private void initView(ViewGroup viewGroup) {
        mListNotification = new ArrayList<>();
        recyclerViewNotifications = viewGroup.findViewById(R.id.recycler_view_notifications_saved_messages);
        relNoNotifications = viewGroup.findViewById(R.id.rel_no_saved_notification);
        savedMsg = viewGroup.findViewById(R.id.tv_saved_msg);

        recyclerViewNotifications.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));
        recyclerViewNotifications.setHasFixedSize(true);
        recyclerViewNotifications.setItemAnimator(new DefaultItemAnimator());
        // The drawable is loaded with a null theme, so theme attributes in it are not resolved.
        recyclerViewNotifications.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(),
                R.drawable.divider, null)));
    }

    private void setDataInList() {
        DataBaseUtils databaseUtils = new DataBaseUtils(getActivity());
        try {
            databaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Newest first, ordered by descending notificationId.
        String selectQuery = "SELECT * FROM Notification_Saved_Data ORDER BY notificationId DESC";
        Cursor c = databaseUtils.rawQuery("Notification_Saved_Data", selectQuery, null);
        if (c.getCount() > 0) {
            relNoNotifications.setVisibility(View.GONE);
            mListNotification.clear();
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                NotificationItemsDto dto = new NotificationItemsDto();
                // Columns are read by index, so the table's column order must be id, message,
                // date, time, status.
                dto.setNotiId(c.getString(0));
                dto.setNotiMsg(c.getString(1));
                dto.setNotiDate(c.getString(2));
                dto.setNotiTime(c.getString(3));
                dto.setNotiStatus(c.getInt(4));
                mListNotification.add(dto);
            }
        } else {
            relNoNotifications.setVisibility(View.VISIBLE);
        }
        // The cursor is closed before the database it reads from.
        c.close();
        databaseUtils.close();

        mAdapter = new NotificationsAdapter(getActivity(), this, mListNotification,
                "OFFLINE_MODE", false);
        recyclerViewNotifications.setAdapter(mAdapter);
    }

    public void setReadStatus(String id) {
        DataBaseUtils databaseUtils = new DataBaseUtils(getActivity());
        try {
            databaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // sqlEscapeString quotes the id as a SQL literal and doubles any embedded quote, so id 42
        // becomes WHERE notificationId='42'.
        databaseUtils.execSQL("UPDATE Notification_Saved_Data SET readStatus=0 WHERE notificationId="
                + DatabaseUtils.sqlEscapeString(id));
        databaseUtils.close();
    }

    //Called, when long press occurs
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_item_list_context, menu);
        try {
            MenuItem s = menu.findItem(R.id.action_select_all);
            MenuItem d = menu.findItem(R.id.action_delete);

            String mSelectAll = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") :
                    getResources().getString(R.string.SELECT_ALL);

            String mDelete = response.has("DELETE") ? response.getString("DELETE") :
                    getResources().getString(R.string.DELETE);

            s.setTitle(mSelectAll);
            d.setTitle(mDelete);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 2 = multiple selection mode
        mAdapter.setMode(2);

        if (Utils.hasLollipop())
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed, so nothing is redrawn.
        return false;
    }

    //Called, when menu click occurs on long press items
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            case R.id.action_delete:
                // Rows are deleted from the database while positions still map to adapter items;
                // removeItems runs only afterwards, so getItem sees the pre-removal positions.
                Iterator<Integer> selectedItems = mAdapter.getSelectedItems().iterator();
                while (selectedItems.hasNext()) {
                    int position = selectedItems.next();
                    String notificationId = mAdapter.getItem(position).getNotiId();
                    deleteForm(notificationId);
                }
                mAdapter.removeItems(mAdapter.getSelectedItems());
                // Placeholder visibility here follows the adapter size.
                if (mAdapter.getItemCount() > 0) {
                    relNoNotifications.setVisibility(View.GONE);
                } else {
                    relNoNotifications.setVisibility(View.VISIBLE);
                }
                String mDeleted = null;
                try {
                    mDeleted = response.has("DELETED") ? response.getString("DELETED") :
                            getResources().getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.recycler_view_notifications_saved_messages),
                                mDeleted, Snackbar.LENGTH_SHORT);
                snackbar.show();
                // The badge in the home activity is refreshed so its count reflects the deleted
                // rows.
                HomeBaseActivity.getMainContext().showHideBadge();
                // Finishing triggers onDestroyActionMode, which clears the selection and resets
                // mActionMode to null.
                mActionMode.finish();
                if (mAdapter.getItemCount() == 0) {
                    // With every saved message deleted, the fragment is removed from the back
                    // stack at once.
                    getFragmentManager().popBackStackImmediate();
                }
                return true;
            default:
                return false;
        }
    }

    //Called, when user exit the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // 1 = single selection mode
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        // Setting this to null makes later taps open details instead of toggling selection.
        mActionMode = null;
        if (Utils.hasLollipop())
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public boolean onListItemClick(int position) {
        // While the action mode is active a tap only toggles selection and returns true.
        if (mActionMode != null && position != INVALID_POSITION) {
            toggleSelection(position);
            return true;
        } else {
            if (mAdapter.getItemCount() > 0) {
                if (position != mActivatedPosition) {
                    setActivatedPosition(position);
                }
                // The row is marked read in the database before the detail screen is started, so
                // the reload in onResume shows it as read.
                setReadStatus(mListNotification.get(position).getNotiId());
                Intent i = new Intent(getActivity(), NotificationDetailActivity.class);
                i.putExtra("TITLE", mListNotification.get(position).getNotiMsg());
                i.putExtra("DATE", mListNotification.get(position).getNotiDate());
                i.putExtra("TIME", mListNotification.get(position).getNotiTime());
                startActivity(i);
            }

        }
        // Returned for every tap that opened a detail or did nothing.
        return false;
    }

    @Override
    public void onListItemLongClick(int position) {
        Log.d(TAG, "onListItemLongClick on position " + position);
        if (mActionMode == null) {
            Log.d(TAG, "onListItemLongClick actionMode activated!");
            // Only the first long press starts the action mode; later ones just toggle their item.
            mActionMode = HomeBaseActivity.getMainContext().startSupportActionMode(this);
        }
        toggleSelection(position);
    }

    @Override
    public int onListItemSaveClick(int position) {
        return 0;
    }

    //to set context title
    private void setContextTitle(int selectedItemCount) {
        // Stays null if the lookup throws, which would put the text "null" into the title.
        String mSelected = null;
        try {
            mSelected = response.has("SELECTED") ? response.getString("SELECTED") :
                    getResources().getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requires an active action mode; for example 3 selected items with the default word give
        // "3 Selected".
        mActionMode.setTitle(String.valueOf(selectedItemCount) + " " + mSelected);
    }

    public void setSelection(final int position) {
        setActivatedPosition(position);
        // The scroll is delayed by 1000 ms, giving the list time to be laid out before it moves.
        recyclerViewNotifications.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewNotifications.smoothScrollToPosition(position);
            }
        }, 1000);
    }

    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    protected void deleteForm(String id) {
        DataBaseUtils databaseUtils = new DataBaseUtils(getActivity());
        try {
            databaseUtils.open("CydafenDataBase.sqlite");
            // Uses a ? placeholder, so the id is bound as an argument rather than spliced into the
            // SQL.
            databaseUtils.delete("Notification_Saved_Data", "notificationId=?", new String[]{id});
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not opening or deleting threw, so the database is always closed.
            databaseUtils.close();
        }
    }


    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();
        // Deselecting the last item ends the action mode instead of showing a count of zero.
        if (count == 0) {
            Log.d(TAG, "toggleSelection finish the actionMode");
            mActionMode.finish();
        } else {
            Log.d(TAG, "toggleSelection update title after selection count=" + count);
            setContextTitle(count);
            // Invalidating makes the action mode call onPrepareActionMode again after the title
            // change.
            mActionMode.invalidate();
        }
    }

    private void setLanguageForLabels() {
        try {
            // Sets the text of the placeholder shown when the table has no rows.
            String mNoSavedNotifications = response.has("NO_NOTIFICATIONS") ? response.getString
                    ("NO_NOTIFICATIONS") : getResources().getString(R.string.NO_NOTIFICATIONS);
            savedMsg.setText(mNoSavedNotifications);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
