/*
 * Lists the action-log rows with mSTATE=1 from the local SQLite database in a RecyclerView, with
 * labels taken from a JSON string stored under LANGUAGE or, failing that, from string resources. A
 * tap outside selection mode opens FastForwardEditFragment for that row. A long press starts an
 * action mode on AwaitingConnectionItemsActivity, in which taps toggle rows, the title shows the
 * selected count, and the mode ends when the count reaches zero. Delete removes the selected rows
 * from the database and then from the adapter, and closes the activity once the list is empty.
 * mAdapter is only created while the view is built, after onCreate has run.
 */
package com.cydafen.onthego.ui.fragments;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ActionLogDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.AwaitingConnectionItemsActivity;
import com.cydafen.onthego.ui.adapters.AwaitingConnectionItemsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AwaitingConnectionItemsActivityFragment extends Fragment implements ActionMode.Callback, AwaitingConnectionItemsAdapter.OnItemClickListener {
    /**
     * Sentinel meaning no row is activated. mActivatedPosition is only written through
     * setActivatedPosition.
     */
    private static final int INVALID_POSITION = -1;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private RecyclerView recyclerViewAwaitingConnection;
    private int mActivatedPosition = INVALID_POSITION;
    /**
     * Non-null exactly while the contextual selection mode is active. onListItemClick uses it to
     * choose between toggling a row and opening it.
     */
    private ActionMode mActionMode;
    private ArrayList<ActionLogDto> mActionLogList, mActionLogAwaitingConnectionList;
    private AwaitingConnectionItemsAdapter mAdapter;
    private ViewGroup viewGroup;
    /**
     * Parsed translations. Each label lookup checks for its key and falls back to a string
     * resource when the key is absent.
     */
    private JSONObject response;

    public AwaitingConnectionItemsActivityFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // If the stored text is not a JSON object, parsing fails and response becomes an empty
            // object, so every label then comes from resources.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        // The adapter is only created with the view, so there is nothing to restore before that
        if (savedInstanceState != null && mAdapter != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                mActionMode = AwaitingConnectionItemsActivity.getInstance().startSupportActionMode(this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if ((savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))) {
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
        // Created here, before onCreateView, because getAwaitingConnectionList calls clear() on
        // this list during view creation.
        mActionLogAwaitingConnectionList = new ArrayList<>();
        mActionLogList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        String value;
        try {
            value = response.has("OUTBOX") ? response.getString("OUTBOX") : getResources().getString(R.string.OUTBOX);
        } catch (JSONException e) {
            value = null;
            e.printStackTrace();
        }
        ((AwaitingConnectionItemsActivity) getActivity()).setActionBarTitle(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_awaiting_connection_items_activity, container, false);
        initView(viewGroup);
        return viewGroup;
    }

    private void initView(ViewGroup viewGroup) {
        recyclerViewAwaitingConnection = (RecyclerView) viewGroup.findViewById(R.id.recycler_view_awaiting_connection);
        recyclerViewAwaitingConnection.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Loads the rows and also attaches the adapter, so mAdapter exists once the view is built.
        setDataInForm();
        recyclerViewAwaitingConnection.setHasFixedSize(true);
        recyclerViewAwaitingConnection.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAwaitingConnection.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));
    }

    @Override
    public boolean onListItemClick(int position) {
        // While selection mode is active, a tap on a valid row toggles it and returns true.
        // Otherwise the row's action id and screen="awaiting" are passed to the edit screen.
        if (mActionMode != null && position != RecyclerView.NO_POSITION) {
            toggleSelection(position);
            return true;
        } else {
            Bundle arg = new Bundle();
            arg.putString("ACTION_ID", mAdapter.getItem(position).getmActionId());
            arg.putString("screen", "awaiting");
            if (mAdapter.getItemCount() > 0) {
                FastForwardEditFragment fragmentFFEdit = new FastForwardEditFragment();
                fragmentFFEdit.setArguments(arg);
                // Replaces the list and adds the transaction to the back stack, so Back returns to
                // this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_awaiting_connection, fragmentFFEdit).addToBackStack(null).commit();
            }
        }
        return false;
    }

    @Override
    public void onListItemLongClick(int position) {
        // The mode is only started if it is not already running. The row is then toggled, so the
        // first long press both starts the mode and selects that row.
        if (mActionMode == null) {
            mActionMode = AwaitingConnectionItemsActivity.getInstance().startSupportActionMode(this);
        }
        toggleSelection(position);
    }

    /*
    Set the context menu
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_list_context, menu);
        try {
            MenuItem syncMenu = menu.findItem(R.id.action_select_all);
            MenuItem deleteMenu = menu.findItem(R.id.action_delete);
            String syncTitle = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);
            String deleteTitle = response.has("DELETE") ? response.getString("DELETE") : getResources().getString(R.string.DELETE);
            syncMenu.setTitle(syncTitle);
            deleteMenu.setTitle(deleteTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 2 = multiple selection mode
        mAdapter.setMode(2);
        // On Lollipop and later the status bar is tinted with the accent color while selecting,
        // and onDestroyActionMode restores it.
        if (Utils.hasLollipop()) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Each selected row is deleted from the database by its action id before
                // removeItems runs, because getItem must still resolve the positions against the
                // unchanged list.
                for (int item1 : mAdapter.getSelectedItems()) {
                    deleteForm(item1, mAdapter.getItem(item1).getmActionId());
                }

                mAdapter.removeItems(mAdapter.getSelectedItems());
                String deleted = null;
                try {
                    deleted = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar.make(getActivity().findViewById(R.id.awaiting_connection_items_view), deleted, Snackbar.LENGTH_SHORT).show();
                // Finishing the mode runs onDestroyActionMode, which returns the adapter to single
                // mode and clears the selection.
                mActionMode.finish();
                // Closes the host activity once no rows remain.
                if (mAdapter.getItemCount() == 0) {
                    getActivity().finish();
                }
                return true;
            case R.id.action_select_all:
                mAdapter.selectAll();
                // After select all the title shows the full count; for example, 5 rows with the
                // label "Selected" gives "5 Selected".
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            default:
                return false;

        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // 1 = single selection mode
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        // Clearing this makes later taps open the edit screen again instead of toggling.
        mActionMode = null;
        if (Utils.hasLollipop()) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    private void setContextTitle(int count) {
        String selected = null;
        try {
            selected = response.has("SELECTED") ? response.getString("SELECTED") : getResources().getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionMode.setTitle(String.valueOf(count) + " " + selected);
    }

    public void setSelection(final int position) {
        setActivatedPosition(position);

        // postDelayed queues the scroll on the list view to run 1000 ms later.
        recyclerViewAwaitingConnection.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewAwaitingConnection.smoothScrollToPosition(position);
            }
        }, 1000);
    }

    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    /*
        Set data in the recycler view
         */
    private void setDataInForm() {
        mActionLogAwaitingConnectionList = getAwaitingConnectionList();
    }

    /*
    Load the action log items awaiting connection and bind them to the list.
     */
    private ArrayList<ActionLogDto> getAwaitingConnectionList() {
        // A new DataBaseUtils is opened and closed on every load.
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Columns are read by index 0 to 12 below, so the mapping depends on the column order of
        // ACTION_LOG.
        Cursor c = dbUtils.rawQuery("ACTION_LOG", "Select * from ACTION_LOG where mSTATE=1", null);
        // The list is cleared on every load, so it holds only the rows found now.
        mActionLogAwaitingConnectionList.clear();
        // With zero rows the list stays empty, and an adapter is still attached below.
        if (c.getCount() > 0) {
            int count = c.getCount();
            int i = 0;
            while (i < count) {
                c.moveToPosition(i);
                ActionLogDto submitDto = new ActionLogDto();
                submitDto.setmActionId(c.getString(0));
                submitDto.setmActionRequired(c.getString(1));
                submitDto.setmActionTaken(c.getString(2));
                submitDto.setmCategory(c.getString(3));
                submitDto.setmDateCompleted(c.getString(4));
                submitDto.setmDateDue(c.getString(5));
                submitDto.setmDateIdentified(c.getString(6));
                submitDto.setmFFId(c.getString(7));
                submitDto.setmNotify(c.getString(8));
                submitDto.setmPriority(c.getString(9));
                submitDto.setmState(c.getInt(10));
                submitDto.setmTitle(c.getString(11));
                submitDto.setmAttachmentCount(c.getString(12));
                mActionLogAwaitingConnectionList.add(submitDto);
                i++;
            }
        }
        c.close();
        dbUtils.close();
        // A new adapter is built on each load around the same list object.
        mAdapter = new AwaitingConnectionItemsAdapter(getActivity(), this, mActionLogAwaitingConnectionList, "OFFLINE_MODE");
        recyclerViewAwaitingConnection.setAdapter(mAdapter);

        return mActionLogAwaitingConnectionList;
    }

    /**
     * Function to delete the selected form from the offline forms list
     *
     * @param position  Position of the selected form
     * @param actionIDs Id of the action to delete
     */
    protected void deleteForm(int position, String actionIDs) {
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
            // Deletes every ACTION_LOG row whose mActionId equals the given id.
            dbUtils.delete("ACTION_LOG", "mActionId=?", new String[]{actionIDs});
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the database is closed even when open or delete throws.
            dbUtils.close();
        }

    }

    /*
    * Toggle the selection of an item
    */
    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        // The new count decides what happens: zero ends selection mode, any other count updates
        // the title.
        int count = mAdapter.getSelectedItemCount();
        if (count == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(count);
            // invalidate asks the framework to call onPrepareActionMode again.
            mActionMode.invalidate();
        }
    }
}
