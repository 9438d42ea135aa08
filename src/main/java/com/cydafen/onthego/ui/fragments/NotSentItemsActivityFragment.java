/*
 * Shows the locally stored action-log drafts that are still unsent and marked for fast forward.
 * From here the user can open a draft for editing, select several drafts in a contextual action
 * mode to delete them, or mark the selected ones as sent and start an upload. onCreate loads a
 * language JSON from preferences, and every label lookup here checks it before falling back to
 * string resources. onCreateView fills the list by querying the database, and that query also
 * creates the adapter, so all selection handling must run after initView. The adapter holds the
 * selection state, while the action mode is started on long click or on restore and cleared in
 * onDestroyActionMode.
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
import com.cydafen.onthego.ui.activities.NotSentItemsActivity;
import com.cydafen.onthego.ui.adapters.NotSentItemsAdapter;
import com.cydafen.onthego.ui.widget.SimpleDividerItemDecoration;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class NotSentItemsActivityFragment extends Fragment implements ActionMode.Callback,
        NotSentItemsAdapter.OnItemClickListener {

    /**
     * Sentinel meaning no position; mActivatedPosition starts with it.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Key in the saved-state bundle that onCreateView reads to scroll back to a position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Passed to singleUse so the showcase around the send button is shown only once for this id.
     */
    private static final String SHOWCASE_ID = "action_send";
    private RecyclerView recyclerViewNotSent;
    private ViewGroup viewGroup;
    private ActionMode mActionMode;
    /**
     * Position last passed to setSelection; it stays INVALID_POSITION until then.
     */
    private int mActivatedPosition = INVALID_POSITION;
    /**
     * getNotSentList refills mActionLogNotSentList in place and hands it to the adapter, so the
     * field and the adapter share the same list object.
     */
    private ArrayList<ActionLogDto> mActionLogNotSentList, mActionLogList;
    private FloatingActionButton btnNotSend;
    private NotSentItemsAdapter mAdapter;
    /**
     * Language strings parsed from the LANGUAGE preference; each label lookup checks this first
     * and otherwise uses the matching string resource.
     */
    private JSONObject response;

    public NotSentItemsActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // If the stored text is not valid JSON, the catch substitutes an empty object, so
            // every later lookup falls back to resources.
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        // Both lists must exist before onCreateView, because getNotSentList clears
        // mActionLogNotSentList rather than creating it.
        mActionLogNotSentList = new ArrayList<>();
        mActionLogList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = null;
        try {
            // The title is set on every resume so it follows the current language, and the cast
            // requires the host to be NotSentItemsActivity.
            title = response.has("DRAFTS") ? response.getString("DRAFTS") : getResources().getString(R.string.DRAFTS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((NotSentItemsActivity)getActivity()).setActionBarTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_not_sent_items_activity, container, false);
        // initView creates mAdapter, so the restore steps below depend on it having run first.
        initView(viewGroup);
        if (savedInstanceState != null) {
            // If selections come back, the action mode is restarted so the bar matches them; for
            // example, two restored selections give the title "2 " plus the selected label.
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                mActionMode = NotSentItemsActivity.getInstance().startSupportActionMode(this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
        return viewGroup;
    }

    private void initView(ViewGroup viewGroup) {
        recyclerViewNotSent = (RecyclerView)viewGroup.findViewById(R.id.recycler_view_not_sent);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewNotSent.setLayoutManager(mLayoutManager);
        // Loads the rows and attaches the adapter before the remaining RecyclerView settings are
        // applied.
        setDataInForm();
        recyclerViewNotSent.setHasFixedSize(true);
        recyclerViewNotSent.setItemAnimator(new DefaultItemAnimator());
        recyclerViewNotSent.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));

        btnNotSend = (FloatingActionButton)viewGroup.findViewById(R.id.btn_not_send);

        // The showcase targets btnNotSend, so it must run after the button is looked up above.
        presentShowcase();
        String showAction = CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWORD", "");
        // The send button is shown only when the FASTFORWORD preference is exactly "1"; any other
        // stored value hides it.
        if (showAction.equals("1")) {
            btnNotSend.setVisibility(View.VISIBLE);
        } else {
            btnNotSend.setVisibility(View.GONE);
        }

        btnNotSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNotSentItems();
            }
        });
    }

    @Override
    public boolean onListItemClick(int position) {
        // Without an action mode, a tap opens the draft in FastForwardEditFragment and returns
        // false. During action mode, it toggles the selection and returns true.
        if (mActionMode == null || position == INVALID_POSITION) {
            //container for current selected action log item
            Bundle mActionLogActivityArgs = new Bundle();
            //add action id
            mActionLogActivityArgs.putString("ACTION_ID", mAdapter.getItem(position).getmActionId());
            // The arguments carry the action id and the "notsent" screen tag to
            // FastForwardEditFragment.
            mActionLogActivityArgs.putString("screen", "notsent");
            //check the size of action fast forward list
            if (mAdapter.getItemCount() > 0) {
                Fragment _currentSelectedActionFragment = new FastForwardEditFragment();
                _currentSelectedActionFragment.setArguments(mActionLogActivityArgs);
                // Replacing the list container and adding to the back stack lets Back return to
                // this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_not_sent, _currentSelectedActionFragment).addToBackStack(null).commit();
            }
        } else {
            toggleSelection(position);
            return true;
        }
        return false;
    }

    @Override
    public void onListItemLongClick(int position) {
        // The action mode is started only once; later long clicks just toggle the selection.
        if (mActionMode == null) {
            mActionMode = NotSentItemsActivity.getInstance().startSupportActionMode(this);
        }
        toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_list_context, menu);
        try {
            MenuItem menu_select = menu.findItem(R.id.action_select_all);
            MenuItem menu_delete = menu.findItem(R.id.action_delete);
            String select_all = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);
            String delete = response.has("DELETE") ? response.getString("DELETE") : getResources().getString(R.string.DELETE);
            menu_select.setTitle(select_all);
            menu_delete.setTitle(delete);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        // multiple selection mode
        mAdapter.setMode(2);
        // The status bar takes the accent color while in action mode, and onDestroyActionMode
        // resets it to colorPrimaryDark.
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
                // Each selected row is deleted from the database while the adapter still holds the
                // items, so getItem(position) resolves to the right draft. Only after that are the
                // items removed from the adapter.
                for (int position : mAdapter.getSelectedItems()) {
                    int position_not_sent = position;
                    deleteForm(position_not_sent, mAdapter.getItem(position_not_sent).getmActionId());
                }
                mAdapter.removeItems(mAdapter.getSelectedItems());
                String successMessage = null;
                try {
                    successMessage = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar.make(getActivity().findViewById(R.id.not_sent_items_view), successMessage, Snackbar.LENGTH_SHORT).show();
                // Finishing the mode runs onDestroyActionMode, which resets the adapter mode and
                // clears the selection.
                mActionMode.finish();
                // When no drafts are left, the back stack is popped and the activity closed
                // instead of leaving an empty list on screen.
                if (mAdapter.getItemCount() == 0) {
                    getFragmentManager().popBackStackImmediate();
                    getActivity().finish();
                }
                return true;
            case R.id.action_select_all:
                // The title is refreshed because selectAll changes the count without going through
                // toggleSelection.
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu did not change when invalidate calls this.
        return false;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // back to single selection mode
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        mActionMode = null;
        if (Utils.hasLollipop()) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void presentShowcase() {
        String tap_action = null;
        String got_it = null;
        try {
            tap_action = response.has("TAP_QUICK_NOTE") ? response.getString("TAP_QUICK_NOTE") : getResources().getString(R.string.TAP_QUICK_NOTE);
            got_it = response.has("GOT_IT") ? response.getString("GOT_IT") : getResources().getString(R.string.GOT_IT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btnNotSend)
                .setDismissText(got_it)
                .setDismissTextColor(getResources().getColor(R.color.colorAccent))
                .setContentText(tap_action)
                .setDelay(200)
                .singleUse(SHOWCASE_ID)
                .withCircleShape()
                .show();
    }

    private void setContextTitle(int count) {
        String selected;
        try {
            selected = response.has("SELECTED") ? response.getString("SELECTED") : getResources().getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
            selected = null;
        }
        // For example, a count of 3 gives the title "3 " followed by the selected label.
        mActionMode.setTitle(String.valueOf(count) + " " + selected);
    }

    public void setSelection(final int position) {
        setActivatedPosition(position);
        // The scroll is posted with a 1000 ms delay, so it runs later on the view's message queue
        // rather than during onCreateView.
        recyclerViewNotSent.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViewNotSent.smoothScrollToPosition(position);
            }
        }, 1000);
    }

    private void setActivatedPosition(int activatedPosition) {
        mActivatedPosition = activatedPosition;
    }

    private void setDataInForm() {
        // getNotSentList returns the same list object it fills, so this assignment keeps the field
        // pointing at the adapter's list.
        mActionLogNotSentList = getNotSentList();
    }

    private ArrayList<ActionLogDto> getNotSentList() {
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Selects rows with mSTATE=0 and mIsFastForwardSelected='YES', highest mActionId first.
        // updateSelectedFormsState sets mSTATE=1, which drops those rows from this query.
        Cursor cursor = dbUtils.rawQuery("ACTION_LOG", "Select * from ACTION_LOG where mSTATE=0 and mIsFastForwardSelected='YES' ORDER BY mActionId DESC", null);
        // The list is cleared on every load, so it holds only the rows found now.
        mActionLogNotSentList.clear();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                ActionLogDto form = new ActionLogDto();
                // Columns are read by index, so this mapping depends on the column order that
                // SELECT * returns for ACTION_LOG, from the action id at index 0 to the attachment
                // count at index 12.
                form.setmActionId(cursor.getString(0));
                form.setmActionRequired(cursor.getString(1));
                form.setmActionTaken(cursor.getString(2));
                form.setmCategory(cursor.getString(3));
                form.setmDateCompleted(cursor.getString(4));
                form.setmDateDue(cursor.getString(5));
                form.setmDateIdentified(cursor.getString(6));
                form.setmFFId(cursor.getString(7));
                form.setmNotify(cursor.getString(8));
                form.setmPriority(cursor.getString(9));
                form.setmState(cursor.getInt(10));
                form.setmTitle(cursor.getString(11));
                form.setmAttachmentCount(cursor.getString(12));
                mActionLogNotSentList.add(form);
            }
        }
        cursor.close();
        dbUtils.close();
        // A new adapter is built and attached on every load, so any selection held by a previous
        // adapter is not carried over.
        mAdapter = new NotSentItemsAdapter(getActivity(), this, mActionLogNotSentList, "OFFLINE_MODE");
        recyclerViewNotSent.setAdapter(mAdapter);
        return mActionLogNotSentList;
    }

    protected void deleteForm(int position, String mActionId) {
        // Removes one ACTION_LOG row matched by id through a bound parameter; the finally block
        // closes the database whether or not the delete succeeds.
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
            dbUtils.delete("ACTION_LOG", "mActionId=?", new String[]{mActionId});
        } catch (SQLException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();

        // Deselecting the last item ends the action mode. Otherwise the title count is updated and
        // invalidate asks the mode to prepare its menu again.
        if (count == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(count);
            mActionMode.invalidate();
        }
    }

    private void sendNotSentItems() {
        // Sending needs at least one selected draft; with none, a snackbar asks the user to select
        // one.
        if (mAdapter.getSelectedItems().size() > 0) {
            // The rows are marked sent before the upload starts, and the upload runs only when a
            // connection is found; the activity finishes in either case.
            updateSelectedFormsState();
            if(Utils.isInternetConnected(getActivity())) {
                Utils.sendDataInRequest(getActivity());
            }
            getActivity().finish();
        } else {
            String success = null;
            try {
                success = response.has("SELECT_DRAFT") ? response.getString("SELECT_DRAFT") : getResources().getString(R.string.SELECT_DRAFT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Snackbar.make(getActivity().findViewById(R.id.not_sent_items_view), success, Snackbar.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns false as soon as any step throws, and true after every selected row has been
     * updated.
     */
    public boolean updateSelectedFormsState() {
        DataBaseUtils dbUtils = new DataBaseUtils(getActivity());
        try {
            dbUtils.open("CydafenDataBase.sqlite");
            for (int position : mAdapter.getSelectedItems()) {
                int position_not_sent = position;
                // escape quotes so the id stays inside the SQL string literal
                String actionId = String.valueOf(mAdapter.getItem(position_not_sent).getmActionId()).replace("'", "''");
                dbUtils.execSQL("update ACTION_LOG set mSTATE=1 where mACTIONID='" + actionId + "'");
            }
            dbUtils.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
