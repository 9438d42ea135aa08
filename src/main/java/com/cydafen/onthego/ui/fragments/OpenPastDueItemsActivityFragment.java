/*
 * Shows action-log rows that are still open and past due, read from the local SQLite ACTION_LOG
 * table, and lets the user open, delete or send them. onCreate loads the localized strings and
 * creates both lists. onCreateView then runs initView, which calls setDataInForm to read rows into
 * mActionLogList, filter them into mActionLogPastDueList and build the adapter. The adapter
 * therefore exists only after that chain has run. A tap opens the edit screen unless contextual
 * action mode is on; a long tap starts that mode, in which the selected rows can be deleted or
 * sent.
 */
package com.cydafen.onthego.ui.fragments;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.cydafen.onthego.ui.activities.OpenPastDueItemsActivity;
import com.cydafen.onthego.ui.adapters.OpenPastDueItemsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;


public class OpenPastDueItemsActivityFragment extends Fragment implements ActionMode.Callback, OpenPastDueItemsAdapter.OnItemClickListener{

    private ViewGroup viewGroup;
    /**
     * Every row returned by the last ACTION_LOG query, before the past-due filter; getDataFromDB
     * clears and refills it on each load.
     */
    private ArrayList<ActionLogDto> mActionLogList;
    private OpenPastDueItemsAdapter mAdapter;
    private ActionMode mActionMode;
    /**
     * The filtered rows the adapter displays; the adapter is built on this same list instance.
     */
    private ArrayList<ActionLogDto> mActionLogPastDueList;
    /**
     * Starts at -1 (no activated row); only setSelection changes it.
     */
    private int mActivatedPosition = -1;
    private RecyclerView recyclerViewPastDue;
    private FloatingActionButton btnPastDueSend;
    /**
     * Localized UI strings parsed from the LANGUAGE preference. Every text lookup checks a key
     * here first and falls back to the app string resource when the key is absent.
     */
    private JSONObject response;
    private static final String SHOWCASE_ID = "action_send";
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final int INVALID_POSITION = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When the stored value is empty or not valid JSON, the constructor throws. The catch
            // then uses an empty object, so every later has() check is false and resource strings
            // are used instead.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }setHasOptionsMenu(true);

        // Both lists must exist before onCreateView, because getDataFromDB and getOpenPastDueList
        // call clear() on them rather than creating new ones.
        mActionLogPastDueList = new ArrayList<>();
        mActionLogList = new ArrayList<>();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((OpenPastDueItemsActivity) getActivity()).setActionBarTitle(getString(R.string.past_due));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup=(ViewGroup) inflater.inflate(R.layout.fragment_open_past_due_items_activity, container, false);
        // initView must run before the restore block, since mAdapter is only created inside it and
        // the restore calls methods on it.
        initView(viewGroup);
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                // If the restored adapter still has selected rows, action mode is restarted so the
                // selection stays visible and its count appears as the title.
                mActionMode = OpenPastDueItemsActivity.getInstance().startSupportActionMode(this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        return viewGroup;
    }

    private void initView(ViewGroup vg) {
        recyclerViewPastDue = (RecyclerView) vg.findViewById(R.id.recycler_view_past_due);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewPastDue.setLayoutManager(mLayoutManager);
        // Loads the data and attaches the adapter before the RecyclerView gets its other settings.
        setDataInForm();
        recyclerViewPastDue.setHasFixedSize(true);
        recyclerViewPastDue.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPastDue.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));
        btnPastDueSend = (FloatingActionButton)vg.findViewById(R.id.btn_past_due_send);
        // The send button is shown only when the FASTFORWORD preference is exactly "1"; any other
        // value, including the empty default, hides it.
        if(CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWORD","").equals("1")){
            btnPastDueSend.setVisibility(View.VISIBLE);
        }else{
            btnPastDueSend.setVisibility(View.GONE);
        }
        btnPastDueSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOpenPendingItem();
            }
        });
        presentShowcase();

    }

    @Override
    public boolean onListItemClick(int position) {
        // While action mode is active, a tap toggles that row's selection instead of navigating.
        if (mActionMode != null && position != INVALID_POSITION) {
            toggleSelection(position);
            return true;
        } else {

            Bundle args = new Bundle();
            // The edit fragment receives the row's action id, plus "pastdueitems" as the calling
            // screen.
            args.putString("ACTION_ID", mAdapter.getItem(position).getmActionId());
            args.putSerializable("screen", "pastdueitems");


            if(mAdapter.getItemCount() > 0)
            {
                Fragment fragment = new PersonalActionEditFragment();
                fragment.setArguments(args);
                // replace() with addToBackStack() lets Back pop the edit fragment and return to
                // this list, which then passes through onResume again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_open_past_due, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
        return false;
    }

    @Override
    public void onListItemLongClick(int position) {
        // Action mode is started only once; later long taps only toggle more rows into or out of
        // the existing selection.
        if (mActionMode == null) {
            mActionMode = OpenPastDueItemsActivity.getInstance().startSupportActionMode(this);
        }
        toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_item_list_context, menu);
        try {
            MenuItem menuItemSelectAll = menu.findItem(R.id.action_select_all);
            MenuItem menuItemDelete= menu.findItem(R.id.action_delete);

            // Each title is taken from the language JSON when that key is present, otherwise from
            // resources; if getString throws, the error is only logged and the titles set so far
            // stay as they are.
            String selectAll = null;
            String delete = null;
            if(response.has("SELECT_ALL")){
                selectAll =response.getString("SELECT_ALL");
            }else{

                selectAll =getResources().getString(R.string.SELECT_ALL);
            }

            if(response.has("DELETE")){
                delete =response.getString("DELETE");
            }else{

                delete =getResources().getString(R.string.DELETE);
            }

            menuItemSelectAll.setTitle(selectAll);
            menuItemDelete.setTitle(delete);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 2 = multiple selection mode
        mAdapter.setMode(2);
        // While action mode is open, the status bar is tinted with the accent colour;
        // onDestroyActionMode restores the primary-dark colour.
        if (Utils.hasLollipop()) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu unchanged when toggleSelection calls invalidate().
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            case R.id.action_delete:
                // Database rows are deleted first, while the adapter still holds the items at the
                // selected positions. removeItems runs only afterwards, because it changes what
                // getItem returns for those positions.
                for (int key : mAdapter.getSelectedItems()) {
                    deleteForm(key, mAdapter.getItem(key).getmActionId());
                }
                String deleted = null;
                mAdapter.removeItems(mAdapter.getSelectedItems());
                try {
                    if (response.has("DELETED")) {
                        deleted = response.getString("DELETED");
                    } else {
                        deleted = getResources().getString(R.string.DELETED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar.make(getActivity().findViewById(R.id.open_past_due_items_view), deleted, Snackbar.LENGTH_SHORT).show();
                // Finishing the mode calls onDestroyActionMode, which clears the selection and
                // sets mActionMode to null.
                mActionMode.finish();
                // Once the last row has been deleted, the fragment back stack is popped
                // immediately.
                if(mAdapter.getItemCount() == 0) {
                    getFragmentManager().popBackStackImmediate();
                }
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
        mActionMode = null;
        if (Utils.hasLollipop()) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void presentShowcase() {
        // singleUse with SHOWCASE_ID shows this hint over the send button only once for that id;
        // it appears after a 200 ms delay.
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btnPastDueSend)
                .setDismissText("GOT IT")
                .setDismissTextColor(getResources().getColor(R.color.colorAccent))
                .setContentText(getResources().getString(R.string.action_send_hints))
                .setDelay(200)
                .singleUse(SHOWCASE_ID)
                .withCircleShape()
                .show();

    }


    /**
     * Builds the action-mode title from the count and the localized word. For example, count 3
     * with "Selected" gives "3 Selected". If the lookup throws, the word stays null and the title
     * reads "3 null".
     */
    private void setContextTitle(int count) {
        String selected = null;
        try {
            if(response.has("SELECTED")){
                selected =response.getString("SELECTED");
            }else{

                selected =getResources().getString(R.string.SELECTED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionMode.setTitle(String.valueOf(count) + " " + selected);
    }

    public void setSelection(int pos) {
        final int position = pos;
        setActivatedPosition(position);
        // The scroll runs one second after posting, so it happens after the list has been laid out
        // with the restored data.
        recyclerViewPastDue.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewPastDue.smoothScrollToPosition(position);
            }
        }, 1000);

    }

    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    private void setDataInForm() {
        // getDataFromDB returns mActionLogList itself, and getOpenPastDueList filters from that
        // same field.
        mActionLogPastDueList =getOpenPastDueList(getDataFromDB());
    }

    private ArrayList<ActionLogDto> getOpenPastDueList(ArrayList<ActionLogDto> actionLog) {
        // Keep the uncompleted items whose due date is before today

        Date date = new Date();
        // Today is formatted as dd-MM-yyyy, and each due date goes through Utils.getDateInFormat,
        // so Utils.compareDate compares the two values in one format.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = simpleDateFormat.format(date);
        mActionLogPastDueList.clear();

        for (int i = 0; i < mActionLogList.size(); i++) {

            // A row counts as open only when its completed date is an empty string.
            if ((mActionLogList.get(i).getmDateCompleted().equalsIgnoreCase("") || mActionLogList.get(i).getmDateCompleted().length() < 1) &&
                    Utils.compareDate(currentDate, Utils.getDateInFormat(mActionLogList.get(i).getmDateDue())) == 1) {
                mActionLogPastDueList.add(mActionLogList.get(i));
            }
        }

        // A new adapter is created on each call and replaces the old one, so any selection held in
        // the previous adapter is lost.
        mAdapter = new OpenPastDueItemsAdapter(getActivity(), this, mActionLogPastDueList, "OFFLINE_MODE");
        recyclerViewPastDue.setAdapter(mAdapter);

        return mActionLogPastDueList;
    }

    private ArrayList<ActionLogDto> getDataFromDB() {
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            // A failed open is only logged; rawQuery still runs afterwards on the same helper.
            dbUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only rows with state 0 that are not marked for fast forward are loaded. Rows that
        // sendOpenPendingItem has set to state 1 stop appearing on the next load.
        Cursor c = dbUtils.rawQuery("ACTION_LOG", "select * from ACTION_LOG where mSTATE=0 and mIsFastForwardSelected='NO'", null);
        // When the query returns no rows, the list is left empty.
        mActionLogList.clear();
        if (c.getCount() > 0) {
            for (int i = 0; i < c.getCount(); i++) {
                // The columns are read by index, from 0 to 12, so the ACTION_LOG column order must
                // match these setters; "select *" does not name the columns.
                c.moveToPosition(i);
                ActionLogDto dto = new ActionLogDto();
                dto.setmActionId(c.getString(0));
                dto.setmActionRequired(c.getString(1));
                dto.setmActionTaken(c.getString(2));
                dto.setmCategory(c.getString(3));
                dto.setmDateCompleted(c.getString(4));
                dto.setmDateDue(c.getString(5));
                dto.setmDateIdentified(c.getString(6));
                dto.setmFFId(c.getString(7));
                dto.setmNotify(c.getString(8));
                dto.setmPriority(c.getString(9));
                dto.setmState(c.getInt(10));
                dto.setmTitle(c.getString(11));
                dto.setmAttachmentCount(c.getString(12));
                mActionLogList.add(dto);
            }
        }
        // The cursor and the database helper are closed on every path that reaches here, including
        // when the query returns no rows.
        c.close();
        dbUtils.close();
        return mActionLogList;
    }

    /**
     * Deletes by action id only; the position parameter is not used in the query.
     */
    protected void deleteForm(int position, String s) {
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
            // The id is passed as a bound argument, so quotes in it need no escaping here.
            dbUtils.delete("ACTION_LOG", "mActionId=?", new String[]{s});
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();
        // Deselecting the last row finishes action mode, which resets the adapter to
        // single-selection mode and nulls mActionMode. Otherwise the title shows the new count.
        if (count == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(count);
            mActionMode.invalidate();
        }
    }

    private void sendOpenPendingItem() {
        // With nothing selected, a hint is shown and nothing is written or sent.
        if(mAdapter.getSelectedItems().size() > 0) {
            updateSelectedFormsState();
            if (Utils.isInternetConnected(getActivity())) {
                Utils.sendDataInRequest(getActivity());
            }
            // The activity closes after the rows are marked, whether or not a network connection
            // was available for sending.
            getActivity().finish();
        }
        else
        { Snackbar.make(getActivity().findViewById(R.id.open_past_due_items_view), getResources().getString(R.string.tap_on_list) +  " "+getResources().getString(R.string.open_pending)+ " items", Snackbar.LENGTH_SHORT).show(); }
    }

    /**
     * Returns true after every selected row has been updated. Any exception is logged and makes it
     * return false, even when some rows were already updated.
     */
    public boolean updateSelectedFormsState() {
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
            for (int key : mAdapter.getSelectedItems()) {
                // Quotes are doubled so the id stays a single SQL string literal
                String actionId = String.valueOf(mAdapter.getItem(key).getmActionId()).replace("'", "''");
                // For example, an id of O'Brien becomes the literal 'O''Brien' in the WHERE
                // clause.
                String sql = "update ACTION_LOG set mSTATE=1 where mACTIONID='" + actionId + "'";
                dbUtils.execSQL(sql);
            }
            dbUtils.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
