/*
 * Shows counts of personal actions split into open pending, past due and closed, and opens the
 * matching list screen when a card that has items is tapped. The root view is a bare FrameLayout,
 * and populateViewForOrientation re-inflates its content on creation and on each configuration
 * change, rebinding the views and reloading the counts. loadCategoryDataToUi reads qualifying
 * ACTION_LOG rows, sorts them into the three category lists by completed and due date, and writes
 * each list size to its count TextView. onClick reads those lists to decide whether a card opens
 * anything.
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

import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ActionLogDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.ClosedItemsActivity;
import com.cydafen.onthego.ui.activities.OpenPastDueItemsActivity;
import com.cydafen.onthego.ui.activities.OpenPendingItemsActivity;
import com.cydafen.onthego.ui.activities.PersonalActionEntryActivity;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalActionFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private FloatingActionButton btnAddPersonalAction;
    private CardView btnOpenPending, btnOpenPastDue, btnClosed;
    private TextView countOpenPending, countPastDue, countClosed;
    /**
     * Filled by loadCategoryDataToUi, which rebuilds them on every call; onClick checks the sizes
     * of the three category lists, so they must be loaded before a click is handled.
     */
    private List<ActionLogDto> mActionLogList, mActionLogOpenPendingList, mActionLogOpenPastDueList, mActionLogClosedList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Populate the view hierarchy based on the orientation

        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The FrameLayout stays the fragment's root, so onConfigurationChanged can get it back
        // through getView() and swap only its content.
        populateViewForOrientation(inflater, frameLayout);
        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating again under the new configuration lets Android pick the layout resource for
        // the new orientation; getView() returns the FrameLayout built in onCreateView, so the
        // cast holds.
        populateViewForOrientation(LayoutInflater.from(getActivity()),
                (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // The old children must go first, or the inflate below would attach a second copy of the
        // layout beside the first.
        viewGroup.removeAllViewsInLayout();
        // With a root given, inflate attaches the layout and returns the root itself, so initView
        // searches inside the FrameLayout.
        View subview = inflater.inflate(R.layout.fragment_personal_action, viewGroup);
        mContext = viewGroup.getContext();
        //Set Action id list to list and Action_log table list
        mActionLogList = new ArrayList<ActionLogDto>();
        mActionLogOpenPendingList = new ArrayList<ActionLogDto>();
        mActionLogOpenPastDueList = new ArrayList<ActionLogDto>();
        mActionLogClosedList = new ArrayList<ActionLogDto>();
        initView(subview);
        loadCategoryDataToUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are read again each time the fragment resumes, so they reflect database changes
        // made while another screen was in front.
        loadCategoryDataToUi();
    }

    private void initView(View view) {
        //Initialize fab button which opens the personal action entry screen
        btnAddPersonalAction = (FloatingActionButton) view.findViewById(R.id.btn_add_personal_action);
        //Set Click listener of the button
        btnAddPersonalAction.setOnClickListener(this);
        btnOpenPending = (CardView) view.findViewById(R.id.cv_open_pending);
        btnOpenPending.setOnClickListener(this);

        btnOpenPastDue = (CardView) view.findViewById(R.id.cv_past_due);
        btnOpenPastDue.setOnClickListener(this);

        btnClosed = (CardView) view.findViewById(R.id.cv_closed);
        btnClosed.setOnClickListener(this);

        countOpenPending = (TextView) view.findViewById(R.id.tv_open_pending_count);
        countPastDue = (TextView) view.findViewById(R.id.tv_past_due_count);
        countClosed = (TextView) view.findViewById(R.id.tv_closed_count);
    }

    @Override
    public void onClick(View view) {
        //Open the screen that matches the clicked view
        switch (view.getId()) {
            // The add button always opens the entry screen; each card opens its list screen only
            // when its category has at least one item, so a tap on an empty card does nothing.
            case R.id.btn_add_personal_action:
                startActivity(new Intent(mContext, PersonalActionEntryActivity.class));
                break;
            case R.id.cv_open_pending:
                if(mActionLogOpenPendingList.size()>0){

                    callOpenPending();
                }
                break;
            case R.id.cv_past_due:
                if(mActionLogOpenPastDueList.size()>0){
                    callOpenPasDue();
                }
                break;
            case R.id.cv_closed:
                if(mActionLogClosedList.size()>0){
                    callClosed();
                }
                break;
            default:
                break;
        }
    }

    private void loadCategoryDataToUi() {


        DataBaseUtils mDataBaseUtils = new DataBaseUtils(getActivity());
        try {
            mDataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only rows with mSTATE=0 that are not fast-forward selected are counted; rows that the
        // pending screen's send action sets to mSTATE=1 drop out of every count.
        String selectQuery = "Select * from ACTION_LOG where mSTATE=0 and mIsFastForwardSelected='NO'";

        Cursor cursor = mDataBaseUtils.rawQuery("ACTION_LOG", selectQuery, null);

        // An empty result takes the else branch, which clears all four lists so every count shows
        // 0.
        if (cursor.getCount() > 0) {
            mActionLogList.clear();

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);

                // Columns are read by position, so this mapping depends on the ACTION_LOG column
                // order; column 10 is the only one read as an int.
                ActionLogDto actionLogDto = new ActionLogDto();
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

            Date currentDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // Today's date in dd-MM-yyyy form is the first argument of every compareDate call
            // below.
            String  completeString = formatter.format(currentDate);

            mActionLogClosedList.clear();
            mActionLogOpenPendingList.clear();
            mActionLogOpenPastDueList.clear();

            for(int i = 0; i<mActionLogList.size();i++){
                // A row with an empty completed date is open; any other completed value makes it
                // closed.
                if(mActionLogList.get(i).getmDateCompleted().equalsIgnoreCase("") || mActionLogList.get(i).getmDateCompleted().length()<1){
                    String date = Utils.getDateInFormat(mActionLogList.get(i).getmDateDue());
                    // compareDate results of -1 or 0 put an open row in pending, and 1 puts it in
                    // past due. For example, a result of 1 passes both tests here and the inner
                    // check adds the row to past due, while 0 fails this test and falls through to
                    // the pending branch. Any other result adds the row to no list.
                    if(Utils.compareDate(completeString,date)!=-1 && Utils.compareDate(completeString, date) !=0){
                        if(Utils.compareDate(completeString, Utils.getDateInFormat(mActionLogList.get(i).getmDateDue())) ==1) {
                            mActionLogOpenPastDueList.add(mActionLogList.get(i));
                        }
                    }else {
                        mActionLogOpenPendingList.add(mActionLogList.get(i));
                    }
                }else{
                    mActionLogClosedList.add(mActionLogList.get(i));
                }

            }


        }else{
            mActionLogList.clear();
            mActionLogClosedList.clear();
            mActionLogOpenPendingList.clear();
            mActionLogOpenPastDueList.clear();
        }
        cursor.close();
        mDataBaseUtils.close();

        // Both branches write the list size as text, and an empty list shows 0.
        if(mActionLogOpenPendingList.size()>0){
            changeText(countOpenPending,""+mActionLogOpenPendingList.size());
        }else{
            changeText(countOpenPending,"0");
        }

        if(mActionLogOpenPastDueList.size()>0){
            changeText(countPastDue,""+mActionLogOpenPastDueList.size());
        }else{
            changeText(countPastDue,"0");
        }

        if(mActionLogClosedList.size()>0){
            changeText(countClosed,""+mActionLogClosedList.size());
        }else{
            changeText(countClosed,"0");
        }


    }

    private void changeText(final TextView tv, final String s) {
        // The text is set on the activity's UI thread, so the fragment must still be attached to
        // its activity when this is called.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tv.setText(s);
            }

        });
    }

    private void callOpenPending(){

        Intent i = new Intent(mContext, OpenPendingItemsActivity.class);
        startActivity(i);
    }

    private void callOpenPasDue(){

        Intent i = new Intent(mContext, OpenPastDueItemsActivity.class);
        startActivity(i);
    }

    private void callClosed(){

        Intent i = new Intent(mContext, ClosedItemsActivity.class);
        startActivity(i);
    }
}
