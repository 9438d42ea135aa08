/*
 * Lists closed action-log entries in a RecyclerView: rows with mSTATE 0 and mIsFastForwardSelected
 * 'NO' whose completed date is non-empty. A tap opens the entry in PersonalActionEditFragment. A
 * long press starts a contextual action bar in which entries can be selected, all selected, or
 * deleted from both the adapter and the ACTION_LOG table. The floating send button, shown only
 * when the FASTFORWORD preference is "1", sets mSTATE to 1 on the selected entries, sends data
 * when online and closes the activity. A non-null mActionMode is the shared flag that switches
 * taps from opening to selecting.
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
import com.cydafen.onthego.ui.activities.ClosedItemsActivity;
import com.cydafen.onthego.ui.adapters.ClosedItemsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ClosedItemsActivityFragment extends Fragment implements ActionMode.Callback,
        ClosedItemsAdapter.OnItemClickListener {
    /**
     * Bundle key for the activated position; onCreateView reads it on restore and scrolls to that
     * row.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final int INVALID_POSITION = -1;
    private static final String SHOWCASE_ID = "action_send";
    private ViewGroup viewGroup;
    private ArrayList<ActionLogDto> mActionLogClosedList;
    private ArrayList<ActionLogDto> mActionLogList;
    private ClosedItemsAdapter mAdapter;
    private RecyclerView recyclerViewClosed;
    /**
     * Last position passed to setSelection, or INVALID_POSITION (-1) until then.
     */
    private int mActivatedPosition = INVALID_POSITION;
    private FloatingActionButton btnClosedSend;
    /**
     * Non-null only while the contextual action bar is open; onListItemClick and
     * onListItemLongClick check it to choose between selecting and opening, and
     * onDestroyActionMode resets it to null.
     */
    private ActionMode mActionMode;
    /**
     * Localized strings parsed from the LANGUAGE preference; each lookup checks has() first and
     * falls back to a string resource, so an empty object gives the default texts.
     */
    private org.json.JSONObject response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A preference that does not parse as a JSON object leaves response as an empty object, so
        // every label uses its resource string.
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        // Both lists are created here, before onCreateView, because getDataFromDB and
        // getClosedList clear and refill these same objects rather than creating new ones.
        mActionLogClosedList = new ArrayList<>();
        mActionLogList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        // Sets the title on every resume, including when the user comes back from the edit
        // fragment through the back stack; the host must be a ClosedItemsActivity or the cast
        // fails.
        super.onResume();
        ((ClosedItemsActivity) getActivity()).setActionBarTitle(getString(R.string.closed));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_closed_items_activity,
                container, false);
        initView(this.viewGroup);
        // The adapter exists by now because initView loads the data and creates it, so restoring
        // its selection state is possible here.
        if (savedInstanceState != null) {/*handle events after rotation*/
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {/*start the contextual action bar again*/
                // Restarting the action mode runs onCreateActionMode again, which puts the adapter
                // back into multiple selection.
                mActionMode = ClosedItemsActivity.getInstance().startSupportActionMode(this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                int position = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);/* Reselect the last list view selection */
                setSelection(position);
            }
        }
        return this.viewGroup;
    }

    private void initView(ViewGroup viewGroup) {

        recyclerViewClosed = (RecyclerView) viewGroup.findViewById(R.id.recycler_view_closed);
        recyclerViewClosed.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // setDataInForm builds and attaches the adapter, so mAdapter is usable by the time
        // onCreateView restores state.
        setDataInForm();
        recyclerViewClosed.setHasFixedSize(true);
        recyclerViewClosed.setItemAnimator(new DefaultItemAnimator());
        recyclerViewClosed.addItemDecoration(new SimpleDividerItemDecoration(
                ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)
        ));
        btnClosedSend = (FloatingActionButton) viewGroup.findViewById(R.id.btn_closed_send);
        // The send button is visible only when FASTFORWORD reads exactly "1"; any other value,
        // including a missing preference, hides it with GONE.
        if (CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWORD", "").equals("1")) {
            btnClosedSend.setVisibility(View.VISIBLE);
        } else {
            btnClosedSend.setVisibility(View.GONE);
        }
        btnClosedSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOpenPendingItem();
            }
        });
        presentShowcase();
    }

    @Override
    public boolean onListItemClick(int position) {
        if (mActionMode != null && position != RecyclerView.NO_POSITION) {
            toggleSelection(position);
            return true;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_ID", mAdapter.getItem(position).getmActionId());
            bundle.putSerializable("screen", "closeditems");
            if (mAdapter.getItemCount() > 0) {
                PersonalActionEditFragment personalActionEditFragment = new PersonalActionEditFragment();
                personalActionEditFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction().replace(R.id.container_closed, personalActionEditFragment)
                        .addToBackStack(null).commit();
            }
            return false;
        }
    }

    @Override
    public void onListItemLongClick(int position) {
        if (mActionMode == null) {
            mActionMode = ClosedItemsActivity.getInstance().startSupportActionMode(this);
        }
        toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_item_list_context, menu);
        String selase = "", delete = "";
        try {
            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            MenuItem deleteAll = menu.findItem(R.id.action_delete);
            selase = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : this.getResources().getString(R.string.SELECT_ALL);
            delete = response.has("DELETE") ? response.getString("DELETE") : this.getResources().getString(R.string.DELETE);
            selectAll.setTitle(selase);
            deleteAll.setTitle(delete);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.setMode(2); /* multiple selection */
        if (Utils.hasLollipop())
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returns false because the menu never changes after creation, so invalidate() from
        // toggleSelection leaves it as it is.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                // Database rows are deleted first, while getItem(i) still maps each selected index
                // to its entry. removeItems shifts the indices, so swapping these steps would look
                // up the wrong ids.
                for (int i : mAdapter.getSelectedItems()) {
                    deleteForm(i, mAdapter.getItem(i).getmActionId());
                }
                mAdapter.removeItems(mAdapter.getSelectedItems());
                String deleted = null;
                try {
                    deleted = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar.make(getActivity().findViewById(R.id.closed_items_view), deleted, Snackbar.LENGTH_SHORT).show();
                // Finishing the mode runs onDestroyActionMode, which clears the selection and
                // returns the adapter to single mode.
                mActionMode.finish();
                // When the last closed entry is gone, the fragment pops the back stack at once.
                if (mAdapter.getItemCount() == 0)
                    getFragmentManager().popBackStackImmediate();
                return true;
            case R.id.action_select_all:
                // Select all keeps the action bar open and only refreshes the count in its title.
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs whenever the action bar closes: by Back, by deselecting the last row, or after a
        // delete. Mode 1 and a null mActionMode make the next tap open the edit screen again.
        mAdapter.setMode(1); /* single selection */
        mAdapter.clearSelection();
        mActionMode = null;
        if (Utils.hasLollipop())
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Shows a circular hint over the send button 200 ms after the view is built, using the text
     * from action_send_hints.
     */
    private void presentShowcase() {
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btnClosedSend)
                .setDismissText("GOT IT")
                .setDismissTextColor(getResources().getColor(R.color.colorAccent))
                .setContentText(getResources().getString(R.string.action_send_hints))
                .setDelay(200)
                .singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
                .withCircleShape()
                .show();
    }

    /**
     * Builds the title as the count, a space and the SELECTED text; for example, 3 selected rows
     * give "3 " followed by that text. It assumes mActionMode is non-null.
     */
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
        // The scroll is posted to run 1000 ms later instead of at once, so it happens after
        // onCreateView has returned the view.
        recyclerViewClosed.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewClosed.smoothScrollToPosition(position);
            }
        }, 1000L);
    }

    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    private void setDataInForm() {
        // Reloads from the database and keeps only entries with a completed date; a new adapter is
        // built on each call.
        mActionLogClosedList = getClosedList(getDataFromDB());
    }

    /**
     * Filters mActionLogList, the same list getDataFromDB has just filled and returned, keeping
     * entries whose completed date has at least one character; an entry with an empty date is
     * dropped. It then attaches a new ClosedItemsAdapter over the kept entries, so
     * recyclerViewClosed must be set before this runs.
     */
    private ArrayList<ActionLogDto> getClosedList(List<ActionLogDto> pForms) {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("MM-dd-yyyy");
        ft.format(dNow);
        mActionLogClosedList.clear();
        for (int i = 0; i < mActionLogList.size(); i++) {
            if (!mActionLogList.get(i).getmDateCompleted().equalsIgnoreCase("") && !(mActionLogList.get(i).getmDateCompleted().length() < 1)) {
                mActionLogClosedList.add(mActionLogList.get(i));
            }

        }

        mAdapter = new ClosedItemsAdapter(getActivity(), this, mActionLogClosedList, "OFFLINE_MODE");
        recyclerViewClosed.setAdapter(mAdapter);
        return mActionLogClosedList;
    }

    private ArrayList<ActionLogDto> getDataFromDB() {
        // If opening the database fails, the exception is only printed and the query still runs.
        final DataBaseUtils dataBaseUtils = new DataBaseUtils(this.getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Columns are read by index 0 to 12, so the mapping depends on the column order of
        // ACTION_LOG. The list is cleared on every load, so it holds only the rows found now.
        Cursor cr = dataBaseUtils.rawQuery("ACTION_LOG", "Select * from ACTION_LOG where mSTATE=0 and mIsFastForwardSelected='NO'", null);
        mActionLogList.clear();
        // An empty result leaves mActionLogList empty, and the closed list comes out empty too.
        if (cr.getCount() > 0) {
            for (int i = 0; i < cr.getCount(); i++) {
                cr.moveToPosition(i);
                ActionLogDto actionLogDto = new ActionLogDto();
                actionLogDto.setmActionId(cr.getString(0));
                actionLogDto.setmActionRequired(cr.getString(1));
                actionLogDto.setmActionTaken(cr.getString(2));
                actionLogDto.setmCategory(cr.getString(3));
                actionLogDto.setmDateCompleted(cr.getString(4));
                actionLogDto.setmDateDue(cr.getString(5));
                actionLogDto.setmDateIdentified(cr.getString(6));
                actionLogDto.setmFFId(cr.getString(7));
                actionLogDto.setmNotify(cr.getString(8));
                actionLogDto.setmPriority(cr.getString(9));
                actionLogDto.setmState(cr.getInt(10));
                actionLogDto.setmTitle(cr.getString(11));
                actionLogDto.setmAttachmentCount(cr.getString(12));
                mActionLogList.add(actionLogDto);
            }
        }

        // The cursor and the database are closed before returning; the returned list is the field
        // itself.
        cr.close();
        dataBaseUtils.close();
        return mActionLogList;
    }

    /**
     * Deletes the ACTION_LOG row whose mActionId matches, binding the id as a parameter; the
     * database is closed in finally whether or not the delete succeeds.
     */
    protected void deleteForm(int currentSelectedIndex, String formId) {
        final DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            dataBaseUtils.delete("ACTION_LOG", "mActionId=?", new String[]{formId});
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
    }

    private void toggleSelection(int position) {
        // After a toggle, zero selected rows end the action mode, which runs onDestroyActionMode.
        // Otherwise the title shows the new count and the menu is prepared again.
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();
        if (count == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(count);
            mActionMode.invalidate();
        }
    }

    private void sendOpenPendingItem() {
        // A selection exists only after a long press has started the action bar. With one, the
        // rows are updated in the database, a send starts only when online, and the activity
        // closes either way. With none, a snackbar asks the user to tap closed items.
        if (mAdapter.getSelectedItems().size() > 0) {
            updateSelectedFormsState();
            if (Utils.isInternetConnected(getActivity())) {
                Utils.sendDataInRequest(getActivity());
            }
            getActivity().finish();
        } else {
            Snackbar.make(getActivity().findViewById(R.id.closed_items_view), getResources().getString(R.string.tap_on_list) + " " + getResources().getString(R.string.closed) + " items", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets mSTATE to 1 for each selected entry, which drops it from this screen's mSTATE=0 query
     * on the next load. Returns true after all updates and after closing the database, and false
     * if any step throws.
     */
    public boolean updateSelectedFormsState() {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        String updateSelecttedForms;
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            for (int i : mAdapter.getSelectedItems()) {
                /* quotes in the id are doubled so the literal stays intact */
                updateSelecttedForms = "update ACTION_LOG set mSTATE=1 where mACTIONID='"
                        + String.valueOf(mAdapter.getItem(i).getmActionId()).replace("'", "''") + "'";
                // For an id a'b, the statement ends in mACTIONID='a''b'.
                dataBaseUtils.execSQL(updateSelecttedForms);
            }
            dataBaseUtils.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
