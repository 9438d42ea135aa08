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
import com.cydafen.onthego.ui.activities.OpenPendingItemsActivity;
import com.cydafen.onthego.ui.adapters.OpenPendingItemsAdapter;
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

/**
 * A simple {@link Fragment} sub class.
 */
public class OpenPendingItemsActivityFragment extends Fragment implements ActionMode.Callback, OpenPendingItemsAdapter.OnItemClickListener {
    //ActionMode.Callback sets the title of the activity , here used for contextual ActionBar

    private static final int INVALID_POSITION = -1;
    /**
     * Bundle key under which the highlighted row index is read back when the screen is rebuilt.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private RecyclerView recyclerViewOpenPending;
    private FloatingActionButton btnOpenPendingSend;

    private ViewGroup viewGroup;
    private static final String SHOWCASE_ID = "action_send";

    /**
     * Translated labels parsed from the LANGUAGE preference. Each lookup falls back to the string
     * resource when its key is absent.
     */
    private JSONObject response;
    //Point to the row in the table which is not yet active
    private int mActivatedPosition = INVALID_POSITION;
    private ArrayList<ActionLogDto> mActionLogList;
    private ArrayList<ActionLogDto> mActionLogOpenPendingList;
    private OpenPendingItemsAdapter mAdapter;
    private ActionMode mActionMode;

    public OpenPendingItemsActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set contextAction variable true - Right side options
        setHasOptionsMenu(true);

        // The LANGUAGE preference holds a JSON object of label keys such as SELECT_ALL, DELETE,
        // DELETED and SELECTED.
        String s = "";
        try {
            s = CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", "");
            response = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }

        // Both lists exist before onCreateView runs, so getOpenPendingList can clear and refill
        // mActionLogOpenPendingList.
        mActionLogOpenPendingList = new ArrayList<>();
        mActionLogList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((OpenPendingItemsActivity) getActivity()).setActionBarTitle(getString(R.string.open_pending));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        //Initialize toolbar and other property method
        viewGroup = (ViewGroup)inflater.inflate(R.layout.fragment_open_pending_items_activity, container, false);
        // initView attaches the adapter, so mAdapter is usable only after the view is created.
        initView(viewGroup);

        //When screen is re-rendered check whether any previous row is selected
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                //startSupportActionMode sets to display actionBar for contextual action
                mActionMode = OpenPendingItemsActivity.getInstance().startSupportActionMode(this);
                //Show how many row are selected
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            //Set active row to the active view
            if (savedInstanceState
                    .containsKey(STATE_ACTIVATED_POSITION)) {
                setSelection(savedInstanceState
                        .getInt(STATE_ACTIVATED_POSITION));
            }
        }
        return viewGroup;
    }

    private void initView(ViewGroup view) {
        //Initialize Reyclerview and add properties
        recyclerViewOpenPending = (RecyclerView) view.findViewById(R.id.recycler_view_open_pending);
        //Set list item displayed linear
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewOpenPending.setLayoutManager(layoutManager);
        //Set list data from database
        setDataInForm();
        recyclerViewOpenPending.setHasFixedSize(true);
        recyclerViewOpenPending.setItemAnimator(new DefaultItemAnimator());
        //add divider between list row items
        recyclerViewOpenPending.addItemDecoration(new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null)));

        //Initialize fab (Floating action button) add button which will send the selected action to server
        btnOpenPendingSend = (FloatingActionButton) view.findViewById(R.id.btn_open_pending_send);

        String previlage = "";
        // Only the value "1" shows the send button. A missing preference reads as "" and hides it.
        previlage = CydafenAppController.getPreferenceInstance().readFromPreference("FASTFORWORD", "");
        //display fab as per the fastforward privilege
        if(previlage.equals("1")){
            btnOpenPendingSend.setVisibility(View.VISIBLE);
        }else{
            btnOpenPendingSend.setVisibility(View.GONE);
        }

        btnOpenPendingSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Send selected action to the server
                sendOpenPendingItem();
            }
        });

        // The hint is tied to SHOWCASE_ID and singleUse, so it appears at most once for that id.
        presentShowcase();
    }

    @Override
    public boolean onListItemClick(int position) {
        //Check any row is selected
        if(mActionMode != null && position != INVALID_POSITION){
            toggleSelection(position);
            return true;
        }else {

            Bundle bundle = new Bundle();

            //Set id of row which is clicked and add to the bundle
            bundle.putString("ACTION_ID", mAdapter.getItem(position).getmActionId());
            // PersonalActionEditFragment receives the action id and the "screen" value
            // "pendingitems" as arguments.
            bundle.putSerializable("screen", "pendingitems");


            if (mAdapter.getItemCount() > 0) {
                //Set clicked row item details to Action edit Form
                Fragment fragment = new PersonalActionEditFragment();
                fragment.setArguments(bundle);
                // The edit form replaces the list and is added to the back stack, so Back returns
                // to this list.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_open_pending, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            // Returns true only when the tap toggled a selection.
            return false;
        }
    }

    @Override
    public void onListItemLongClick(int position) {
        // Only the first long press starts action mode; later long presses just toggle their row.
        if (mActionMode == null) {
            //startSupportActionMode sets context action bar right side action button
            //If actionmode is closed initialize it
            mActionMode = OpenPendingItemsActivity.getInstance().startSupportActionMode(this);
        }
        //Selected multiple rows of the recyclerview
        //If actionmode is already enabled (i.e over riding existing selected rows by new one)
        toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        //MenuInflater sets set of menu right side context ActionBar
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_item_list_context, menu);

        try {
            MenuItem selectall = menu.findItem(R.id.action_select_all);
            MenuItem delete = menu.findItem(R.id.action_delete);

            // Menu titles come from the language JSON when the key exists, else from string
            // resources.
            String selectALl = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);
            String Delete = response.has("DELETE") ? response.getString("DELETE") : getResources().getString(R.string.DELETE);

            selectall.setTitle(selectALl);
            delete.setTitle(Delete);
        }catch (JSONException e){
            e.printStackTrace();
        }

        //Set multiple selection to adapter
        mAdapter.setMode(2);
        // Window.setStatusBarColor needs API 21, hence the version check; onDestroyActionMode
        // restores the primary dark color.
        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        //set right side context menu operation
        switch (item.getItemId()) {
            case R.id.action_select_all:
                //Select all the rows of the list
                mAdapter.selectAll();
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            case R.id.action_delete:
                //Delete all selected rows from list
                // Used the getSelectedItems() method to get the selected
                // rows and delete them one by one.
                for (Integer pos : mAdapter.getSelectedItems()) {
                    final String actionId = mAdapter.getItem(pos).getmActionId();
                    deleteForm(pos,actionId);
                }
                // Runs after the loop so the positions used above stay valid for every delete.
                mAdapter.removeItems(mAdapter.getSelectedItems());
                String deleted = null;
                try {
                    deleted = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Snackbar.make(getActivity().findViewById(R.id.open_pending_items_view),deleted, Snackbar.LENGTH_SHORT).show();
                // Close the CAB
                mActionMode.finish();
                // When the last row is deleted, the fragment stack is popped so no empty list
                // stays on screen.
                if(mAdapter.getItemCount() == 0){
                    getFragmentManager().popBackStackImmediate();
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        //Destroy Action mode while clicking on not selected item
        mAdapter.setMode(1); //Set selection to single
        mAdapter.clearSelection(); //Clear selection
        mActionMode = null; //Set action mode to null

        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means invalidate() leaves the menu unchanged.
        return false;
    }

    private void presentShowcase() {
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btnOpenPendingSend)
                .setDismissText("GOT IT")
                .setDismissTextColor(getResources().getColor(R.color.colorAccent))
                .setContentText(getResources().getString(R.string.action_send_hints))
                .setDelay(200)
                .singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
                .withCircleShape()
                .show();

    }

    private void setContextTitle(int size) {
        String item = null;
        try {
            item = response.has("SELECTED") ? response.getString("SELECTED") : getResources().getString(R.string.SELECTED);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // For 3 selected rows and a SELECTED label of "Selected", the title reads "3 Selected".
        mActionMode.setTitle(String.valueOf(size) + " " + item);
    }

    public void setSelection(final int position) {
        setActivatedPosition(position);
        //Post delay 1sec
        recyclerViewOpenPending.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Scroll list to specified position
                recyclerViewOpenPending.smoothScrollToPosition(position);
            }
        }, 1000);

    }

    private void setActivatedPosition(int position) {
        //Point to the inactive row
        mActivatedPosition = position;
    }


    private void setDataInForm() {

        // This also creates mAdapter and attaches it to the RecyclerView.
        mActionLogOpenPendingList = getOpenPendingList( getDataFromDB());

    }

    /**
     * The parameter shadows the field of the same name. Rows are kept only when the completion
     * date is empty and compareDate(today, due) is -1 or 0, which matches the open pending count
     * of PersonalActionFragment.
     */
    private ArrayList<ActionLogDto> getOpenPendingList(ArrayList<ActionLogDto> mActionLogList) {
        Date currentDate = new Date();
        // Today is formatted as dd-MM-yyyy, and the due date goes through Utils.getDateInFormat
        // before the two are compared.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String completeString = formatter.format(currentDate);
        // The list is reused, so it is cleared first to avoid duplicate rows on a reload.
        mActionLogOpenPendingList.clear();

        for(int i = 0; i<mActionLogList.size();i++) {
            String completeDate = mActionLogList.get(i).getmDateCompleted();


            String dueDate = mActionLogList.get(i).getmDateDue();
            if(completeDate.equalsIgnoreCase("") || completeDate.length()<1) {
                String date = Utils.getDateInFormat(dueDate);
                if (Utils.compareDate(completeString, date) == -1 || Utils.compareDate(completeString, date) == 0) {
                    mActionLogOpenPendingList.add(mActionLogList.get(i));
                }
            }
        }
        // The adapter gets this same list object, so it and mActionLogOpenPendingList refer to one
        // list.
        mAdapter = new OpenPendingItemsAdapter(getActivity(), this, mActionLogOpenPendingList,"OFFLINE_MODE");
        recyclerViewOpenPending.setAdapter(mAdapter);

        return mActionLogOpenPendingList;
    }

    //Get Data From Database

    private ArrayList<ActionLogDto> getDataFromDB() {
        DataBaseUtils mDataBaseUtils = new DataBaseUtils(getActivity());
        try {
            mDataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Rows sent with the fab get mSTATE=1 in updateSelectedFormsState and so no longer match
        // this query.
        String selectQuery = "select * from " + "ACTION_LOG" + " where mSTATE=0 and mIsFastForwardSelected='NO'";

        Cursor cursor = mDataBaseUtils.rawQuery("ACTION_LOG", selectQuery, null);
        // When the query returns no rows, the list is left empty.
        mActionLogList.clear();
        if (cursor.getCount() > 0) {

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);

                ActionLogDto actionLogDto = new ActionLogDto();
                // Column indexes follow the ACTION_LOG column order returned by "select *". A
                // change in that order shifts every field.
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

                mActionLogList.add(actionLogDto);
            }
        }

        // The cursor and database are closed once all rows are copied into DTOs.
        cursor.close();
        mDataBaseUtils.close();


        return mActionLogList;

    }

    //Delete form method remove single selected row from the database
    protected void deleteForm(int pos, String actionId) {
        DataBaseUtils mDataBaseUtil = new DataBaseUtils(getActivity());

        try {
            mDataBaseUtil.open("CydafenDataBase.sqlite");
            mDataBaseUtil.delete("ACTION_LOG", "mActionId=?", new String[]{actionId});

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            mDataBaseUtil.close();
        }
    }

    private void toggleSelection(int position) {
        //Toggle the selected rows from the list
        mAdapter.toggleSelection(position, false);

        //Get selectedcount row from the list
        int count = mAdapter.getSelectedItemCount();

        //If 0 row selected or list is empty close the contextual action menu
        if (count == 0) {
            // Deselecting the last row ends action mode, which resets the adapter through
            // onDestroyActionMode.
            mActionMode.finish();

        } else {
            //If more than 0 selected row perform actions
            setContextTitle(count); //Set context title with selected rows
            // invalidate() calls onPrepareActionMode again.
            mActionMode.invalidate();
        }
    }

    private void sendOpenPendingItem() {
        // With nothing selected, only a hint is shown and the activity stays open.
        if(mAdapter.getSelectedItems().size()>0){
            // Rows are marked sent even when offline. The request is attempted only with a
            // connection, and the activity finishes in both cases.
            updateSelectedFormsState();
            if (Utils.isInternetConnected(getActivity())) {

                Utils.sendDataInRequest(getActivity());
            }
            getActivity().finish();
        }else {
            Snackbar.make(getActivity().findViewById(R.id.open_pending_items_view),   getResources().getString(R.string.tap_on_list) + " " +
                    getResources().getString(R.string.open_pending) + " items", Snackbar.LENGTH_SHORT).show();
        }
    }

    public boolean updateSelectedFormsState() {
        boolean entryStatus=false;
        DataBaseUtils mDataBaseUtils = new DataBaseUtils(getActivity());
        try {

            mDataBaseUtils.open("CydafenDataBase.sqlite");

                for (Integer pos : mAdapter.getSelectedItems()) {
                    final String actionId = mAdapter.getItem(pos).getmActionId();
                    // Escape single quotes so the id stays a plain SQL string literal
                    final String escapedActionId = String.valueOf(actionId).replace("'", "''");

                    // For id a'b the statement ends with mACTIONID='a''b'. SQLite column names
                    // ignore case, so mACTIONID and mActionId name the same column.
                    mDataBaseUtils.execSQL("update ACTION_LOG set mSTATE=1 where mACTIONID='"+escapedActionId+"'");

                }
            mDataBaseUtils.close();



            // True only when every update and the close ran without an exception; any exception
            // returns false.
            entryStatus=true;

        } catch (Exception e) {

            e.printStackTrace();
            entryStatus = false;

        }

        return entryStatus;

    }
}
