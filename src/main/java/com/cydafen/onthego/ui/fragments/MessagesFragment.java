/*
 * Shows the notifications stored in the local SQLite table Notification_Data, newest first, and
 * lets the user open, mark as read, save or delete them, either one at a time or in a multi-select
 * action mode. Each onResume reloads the table into mListNotification, deletes rows older than 30
 * days instead of listing them, and builds a fresh NotificationsAdapter. It also parses the
 * "LANGUAGE" preference into response, and every label lookup reads that object first, falling
 * back to string resources. Selection state lives in the adapter, while a non-null mActionMode
 * marks multi-select as active. A long click starts that mode, later clicks toggle items, and
 * ending it resets the adapter mode and the status bar color. Each database helper opens and
 * closes its own DataBaseUtils connection.
 */
package com.cydafen.onthego.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter's click, long-click and save callbacks and acts as the callback for its own
 * contextual action mode, so one object drives both the list and the multi-select menu.
 */
public class MessagesFragment extends Fragment implements
        NotificationsAdapter.OnItemClickListener, ActionMode.Callback {

    private final static String TAG = MessagesFragment.class.getSimpleName();

    /**
     * views
     */
    private ViewGroup viewGroup;
    private RecyclerView recyclerViewNotifications;
    private RelativeLayout relNoNotifications;
    private TextView noNotification, msgPartOne, msgPartTwo, msgPartThree;
    private CardView msgHints;

    private NotificationsAdapter mAdapter;
    private ArrayList<NotificationItemsDto> mListNotification;
    /**
     * Starts as an empty object, so label lookups made before onResume parses the preference find
     * no keys and use string resources.
     */
    private JSONObject response = new JSONObject();

    private final static int INVALID_POSITION = -1;
    private ActionMode mActionMode;

    /**
     * Holds the position last opened or restored. It is only written here and never read back.
     */
    private int mActivatedPosition = INVALID_POSITION;
    /**
     * Bundle key that onCreate checks to restore the activated position and scroll to it.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    public MessagesFragment() {


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored state holds selected items, this re-enters action mode so the selection
        // count shows in the title again.
        if (savedInstanceState != null && mAdapter != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                mActionMode = HomeBaseActivity.getMainContext()
                        .startSupportActionMode(MessagesFragment.this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
        }

        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so rows changed elsewhere, for example marked read
        // in another screen, show up when the user returns.
        setDataInList();

        // The preference holds a JSON object of translated labels keyed by label name. Text that
        // fails to parse lands in the catch, which leaves title null and leaves response holding
        // its previous object.
        String str = CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", "");

        String title;
        try {
            response = new JSONObject(str);
            if (response.has("NOTIFICATIONS")) {
                title = response.getString("NOTIFICATIONS");
            } else {
                title = getResources().getString(R.string.NOTIFICATIONS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            title = null;
        }
        ((HomeBaseActivity) getActivity()).setActionBarTitle(title);


        // Must run after response is parsed above, because it reads the same object.
        setLanguageForLabels();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_messages, container, false);

        initView(viewGroup);

        return viewGroup;
    }

    /**
     * Creates an empty backing list and configures the RecyclerView once per view. The adapter
     * itself is attached later, in setDataInList.
     */
    private void initView(ViewGroup viewGroup) {
        mListNotification = new ArrayList<>();
        recyclerViewNotifications = viewGroup.findViewById(R.id.recycler_view_notifications_messages);
        relNoNotifications = viewGroup.findViewById(R.id.rel_no_notification);
        noNotification = viewGroup.findViewById(R.id.tv_no_notification);
        msgPartOne = viewGroup.findViewById(R.id.msg_part_one);
        msgPartTwo = viewGroup.findViewById(R.id.msg_part_two);
        msgPartThree = viewGroup.findViewById(R.id.msg_part_three);
        msgHints = viewGroup.findViewById(R.id.msg_hints);

        recyclerViewNotifications.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerViewNotifications.setHasFixedSize(true);
        recyclerViewNotifications.setItemAnimator(new DefaultItemAnimator());
        recyclerViewNotifications.addItemDecoration(new SimpleDividerItemDecoration(
                ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));


    }

    /**
     * Reads every row ordered by notificationId descending, keeps rows 30 days old or newer, and
     * deletes older ones from the table as it goes. Example: ids 12, 11 and 10, where row 10 is
     * dated 45 days ago, give a list of 12 and 11, and row 10 is removed from the database. A
     * failed open is only logged, and a NullPointerException from the query or cursor is caught
     * and logged.
     */
    private void setDataInList() {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Cursor cur = null;
        try {
            cur = dataBaseUtils.rawQuery("Notification_Data",
                    "SELECT * FROM Notification_Data ORDER BY notificationId DESC",
                    null);

            // The cursor columns are read by index, so the table's column order must be id,
            // message, date, time, status.
            if (cur.getCount() > 0) {
                relNoNotifications.setVisibility(View.GONE);
                // Clearing before the refill keeps repeated onResume calls from adding the same
                // rows twice.
                mListNotification.clear();
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    NotificationItemsDto notificationItemsDto = new NotificationItemsDto();
                    notificationItemsDto.setNotiId(cur.getString(0));
                    notificationItemsDto.setNotiMsg(cur.getString(1));
                    notificationItemsDto.setNotiDate(cur.getString(2));
                    notificationItemsDto.setNotiTime(cur.getString(3));
                    notificationItemsDto.setNotiStatus(cur.getInt(4));

                    // check for days difference to delete old notifications //
                    int days = (int) Utils.getDaysBetweenDates(cur.getString(2));
                    // Strictly more than 30: a notification 31 days old is deleted, while one
                    // exactly 30 days old is kept.
                    if (days > 30) {
                        deleteForm(cur.getString(0));
                    } else {
                        mListNotification.add(notificationItemsDto);
                    }
                }
            } else {
                relNoNotifications.setVisibility(View.VISIBLE);
                msgHints.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (cur != null) cur.close();
        dataBaseUtils.close();

        // A new adapter is built on every load. Any selection held by the previous adapter is
        // discarded with it.
        mAdapter = new NotificationsAdapter(getActivity(), this,
                mListNotification, "OFFLINE_MODE", true);
        recyclerViewNotifications.setAdapter(mAdapter);

    }

    /**
     * Writes 0 to readStatus for the given id. sqlEscapeString quotes the id as an SQL string
     * literal, so id 7 becomes '7' in the WHERE clause.
     */
    public void setReadStatus(String id) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String sql = "UPDATE Notification_Data SET readStatus=0 WHERE notificationId="
                + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        dataBaseUtils.execSQL(sql);
        dataBaseUtils.close();
    }

    /**
     * Inflates the contextual menu and relabels the select-all and delete items from response or
     * resources, then switches the adapter into selection mode. The status bar turns to the accent
     * color while the mode is active and is restored in onDestroyActionMode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_item_notification_list_context, menu);
        try {
            MenuItem readSelected = menu.findItem(R.id.action_read_all);

            MenuItem deleteSelected = menu.findItem(R.id.action_delete);

            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            String strSelectAll = "";
            String strDelete = "";
            if (response.has("SELECT_ALL"))
                strSelectAll = response.getString("SELECT_ALL");
            else
                strSelectAll = getResources().getString(R.string.SELECT_ALL);

            if (response.has("DELETE"))
                strDelete = response.getString("DELETE");
            else
                strDelete = getResources().getString(R.string.DELETE);

            selectAll.setTitle(strSelectAll);
            deleteSelected.setTitle(strDelete);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mAdapter.setMode(2);

        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(
                    getResources().getColor(R.color.colorAccent));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu is unchanged. The invalidate call in
        // toggleSelection reaches this method.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                // Each selected row is deleted from the database by its adapter position before
                // removeItems runs, because removing items shifts the positions.
                for (int i : mAdapter.getSelectedItems()) {
                    deleteForm(mAdapter.getItem(i).getNotiId());
                }
                mAdapter.removeItems(mAdapter.getSelectedItems());
                // The empty view follows the number of items left in the adapter.
                if (mAdapter.getItemCount() > 0) {
                    relNoNotifications.setVisibility(View.GONE);
                } else {
                    relNoNotifications.setVisibility(View.VISIBLE);
                }

                String strDeleted = null;
                try {
                    if (response.has("DELETED"))
                        strDeleted = response.getString("DELETED");
                    else
                        strDeleted = getResources().getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The Snackbar message uses the DELETED label, taken from response or resources.
                Snackbar.make(getActivity().findViewById(R.id.recycler_view_notifications_messages), strDeleted, Snackbar.LENGTH_SHORT).show();
                // Deleting may remove unread items, so the activity refreshes its badge.
                HomeBaseActivity.getMainContext().showHideBadge();
                mActionMode.finish();
                // With nothing left to show, the fragment pops itself off the back stack.
                if (mAdapter.getItemCount() == 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                return true;

            // Saves each selected notification through Utils first and deletes it from the
            // database afterwards, so the data is written out before its row is removed. Positions
            // index both mListNotification and the adapter, which relies on the adapter having
            // been built over that list.
            case R.id.action_save_selected:
                // first save file //
                for (int i : mAdapter.getSelectedItems()) {
                    Utils.saveNotificationDataManually(mListNotification.get(i).getNotiId(),
                            mListNotification.get(i).getNotiMsg(), mListNotification.get(i).getNotiDate(),
                            mListNotification.get(i).getNotiTime(), mListNotification.get(i).getNotiStatus() + "");
                }

                // second delete data from database //
                for (int i : mAdapter.getSelectedItems()) {
                    deleteForm(mAdapter.getItem(i).getNotiId());
                }
                mAdapter.removeItems(mAdapter.getSelectedItems());
                mAdapter.notifyDataSetChanged();
                mActionMode.finish();
                return true;

            // Marks each selected notification read, then reloads from the database. setDataInList
            // builds a new adapter, so the list reflects the new status.
            case R.id.action_read_all:
                for (int i : mAdapter.getSelectedItems()) {
                    setReadStatus(mAdapter.getItem(i).getNotiId());
                }
                HomeBaseActivity.getMainContext().showHideBadge();
                mActionMode.finish();
                setDataInList();
                mAdapter.notifyDataSetChanged();
                return true;

            // Selects every item and updates the title count. The action mode stays open.
            case R.id.action_select_all:
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Mode 1 and the cleared selection return the list to normal clicking. Setting mActionMode
        // to null makes onListItemClick open details again.
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        mActionMode = null;

        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(
                    getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * While action mode is active, a click toggles selection and returns true. Otherwise the item
     * is marked read in the database and its message, date and time are passed to
     * NotificationDetailActivity. The list is reloaded on return through onResume.
     */
    @Override
    public boolean onListItemClick(int position) {
        if (mActionMode != null && position != INVALID_POSITION) {
            toggleSelection(position);
            return true;
        } else if (mAdapter.getItemCount() > 0) {
            if (position != mActivatedPosition)
                setActivatedPosition(position);
            setReadStatus(mListNotification.get(position).getNotiId());
            Log.i(TAG, mListNotification.get(position).getNotiId());
            Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
            intent.putExtra("TITLE", mListNotification.get(position).getNotiMsg());
            intent.putExtra("DATE", mListNotification.get(position).getNotiDate());
            intent.putExtra("TIME", mListNotification.get(position).getNotiTime());
            startActivity(intent);
        }
        return false;
    }

    @Override
    public int onListItemSaveClick(final int position) {
        Log.i(TAG, "ID " + mAdapter.getItem(position).getNotiId());
        String strMessage = null;
        String strYes = null;
        String strNo = null;
        try {
            if (response.has("ARE_YOU_SURE"))
                strMessage = response.getString("ARE_YOU_SURE");
            else
                strMessage = getResources().getString(R.string.ARE_YOU_SURE);
            if (response.has("YES"))
                strYes = response.getString("YES");
            else
                strYes = getResources().getString(R.string.YES);
            if (response.has("NO"))
                strNo = response.getString("NO");
            else
                strNo = getResources().getString(R.string.NO);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new AlertDialog.Builder(getContext())
                .setMessage(strMessage)
                .setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // position is captured when the dialog is created, so the list must not
                        // change between showing the dialog and pressing yes.
                        Utils.saveNotificationDataManually(mListNotification.get(position).getNotiId(),
                                mListNotification.get(position).getNotiMsg(), mListNotification.get(position).getNotiDate(),
                                mListNotification.get(position).getNotiTime(), mListNotification.get(position).getNotiStatus() + "");
                        deleteForm(mAdapter.getItem(position).getNotiId());
                        mAdapter.removeItem(position);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(strNo, null)
                .create().show();
        return 0;
    }

    @Override
    public void onListItemLongClick(int position) {
        Log.d(TAG, "onListItemLongClick on position " + position);
        if (mActionMode == null) {
            Log.d(TAG, "onListItemLongClick actionMode activated!");
            mActionMode = HomeBaseActivity.getMainContext().startSupportActionMode(MessagesFragment.this);
        }

        toggleSelection(position);
    }

    /**
     * The title is the count followed by the SELECTED label. For example, 3 items give "3 " plus
     * that label. mActionMode must be non-null when this is called.
     */
    private void setContextTitle(int selectedCount) {
        String strSelected = null;
        try {
            if (response.has("SELECTED"))
                strSelected = response.getString("SELECTED");
            else
                strSelected = getResources().getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionMode.setTitle(String.valueOf(selectedCount) + " " + strSelected);
    }

    /**
     * Records the position and scrolls to it after a 1000 ms delay, posted on the RecyclerView
     * rather than run at once.
     */
    public void setSelection(final int position) {
        setActivatedPosition(position);
        // show the selected position clearly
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

    /**
     * The WHERE clause binds the id as a parameter. finally closes the connection even when open
     * or delete throws, and those exceptions are only logged.
     */
    protected void deleteForm(String id) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            dataBaseUtils.delete("Notification_Data", "notificationId=?", new String[]{id});
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    /**
     * When the last selection is removed and the count drops to 0, this ends action mode, which in
     * turn runs onDestroyActionMode. Otherwise it updates the title and invalidates the menu.
     */
    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();

        if (count == 0) {
            Log.d(TAG, "toggleSelection finish the actionMode");
            mActionMode.finish();
        } else {
            Log.d(TAG, "toggleSelection update title after selection count=" + count);
            setContextTitle(count);
            mActionMode.invalidate();
        }
    }

    /**
     * Sets only the empty-state text and the third hint part from response or resources.
     * msgPartOne and msgPartTwo keep their layout text.
     */
    private void setLanguageForLabels() {
        String strNoNotification = "";
        String strPartThree = "";
        try {
            if (response.has("NO_NOTIFICATIONS"))
                strNoNotification = response.getString("NO_NOTIFICATIONS");
            else
                strNoNotification = getResources().getString(R.string.NO_NOTIFICATIONS);

            if (response.has("UNSAVED_NOTIFICATIONS"))
                strPartThree = response.getString("UNSAVED_NOTIFICATIONS");
            else
                strPartThree = getResources().getString(R.string.UNSAVED_NOTIFICATIONS);

            noNotification.setText(strNoNotification);
            msgPartThree.setText(strPartThree);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
