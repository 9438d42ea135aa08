/*
 * Shows one stored action-log entry, picked by the ACTION_ID argument, first as a read-only form,
 * then lets the user edit it, attach media and save it as a draft or send it. onCreate reads the
 * language JSON and the arguments. onCreateView finds the views, sets the labels, loads the
 * ACTION_LOG row and its PHOTO_ATTACH rows, and then disables editing. Photos and videos take the
 * path showPrompt, then addAttachment, then an external activity, then onActivityResult, then
 * insertImageDetail; audio recordings come back through static Utils fields read in onResume.
 * imageAttach is the master attachment list, and arrayList is the copy bound to the adapter, so
 * the two share indices. updateEditFormDataIntoDb writes the row and inserts only the attachments
 * between oldImageAttachSize and newImageAttachSize.
 */
package com.cydafen.onthego.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ImageItemsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.AwaitingConnectionItemsActivity;
import com.cydafen.onthego.ui.activities.EmailPickActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.NotSentItemsActivity;
import com.cydafen.onthego.ui.activities.PreviewActivity;
import com.cydafen.onthego.ui.activities.RecordAudioActivity;
import com.cydafen.onthego.ui.activities.SentItemsActivity;
import com.cydafen.onthego.ui.adapters.AttachmentAdapter;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoEditorActivity;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoPreviewActivity;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for button and FAB clicks, priority spinner changes, attachment item
 * clicks and the action-mode lifecycle used for multi-select deletion of attachments.
 */
public class FastForwardEditFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AttachmentAdapter.OnItemClickListener, ActionMode.Callback {
    /**
     * Bundle key read in onCreate to restore which attachment was activated.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Compared against the clicked position in onListItemClick before toggling a selection.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, and the two
     * EDIT codes are the ones onPhotoTaken uses for PhotoPreviewActivity, so a result under them
     * carries the edited image.
     */
    private static final int PHOTO_PICKER_ACTIVITY = 4;
    public static final int PHOTO_PICKER_EDIT_ACTIVITY = 9;
    public static final int PHOTO_CAMERA_EDIT_ACTIVITY = 8;
    protected static final int PHOTO_CAMERA_ACTIVITY = 5;
    protected static final int VIDEO_PICKER_ACTIVITY = 6;
    protected static final int VIDEO_CAMERA_ACTIVITY = 7;
    /**
     * Request code for EmailPickActivity; its result fills the forward-to field.
     */
    private static final int CONTACT_PICKER = 777;
    /**
     * Display names of every external image in MediaStore, captured just before the camera starts;
     * deletePhotosFromGallary treats any name not in this list as the camera's new entry.
     */
    public ArrayList<String> galleryList = new ArrayList<>();
    /**
     * Static, so the value is shared by all instances of this fragment; written only through
     * setsFilePath, which resets it to null first.
     */
    private static File currentFile;
    private static Uri currentUri;
    private static String sFilePath = "";
    /**
     * Suffix appended after the current time in getTempFileString to name the camera output.
     */
    private static String TMP_FILE = "photo.jpg";

    /**
     * Video counterpart of galleryList, filled by fillVideoList and read by
     * deleteVideoFromGallery.
     */
    public ArrayList<String> galleryVideoList = new ArrayList<>();
    public static File currentVideoFile;
    public static Uri currentVideoUri;
    public static String sFileVideoPath = "";
    /**
     * Prefix of recorded video file names; getTempFileVideoString appends the current time and
     * ".mp4".
     */
    private static String TMP_VIDEO_FILE = "video";
    /**
     * One of "notsent", "sent" or "awaiting"; it picks which host activity is cast for the title
     * and action mode, and hides editing controls on the last two.
     */
    private String fromScreen;
    private Toolbar mToolbar;
    private AppCompatButton btnSave,btnSaveToCloud;
    private EditText editMemo,editDateIdentified,editDueDate,editForwardTo,attachmentName;
    private TextInputLayout memoErrorWrapper,dateErrorWrapper,forwardToErrorWrapper,nameErrorWrapper;
    private TextView priority,noAttachment,hintForwardTo,forwardToHint;
    private LinearLayout linearFastForwardHints;
    private FloatingActionMenu famAttachment;
    private FloatingActionButton fabPhoto,fabGallery,fabVideoAdd,fabVideoRecord,fabAudio;
    /**
     * Rebuilt by populateRecyclerView as a copy of imageAttach and handed to the adapter, so
     * position i here and in imageAttach is the same attachment; updateEditFormDataIntoDb reads
     * new rows from it.
     */
    ArrayList<ImageItemsDto> arrayList;
    /**
     * Set once in onCreate; it supplies the starting date fields and is the picker's maximum date.
     */
    private Calendar c;
    /**
     * Month fields are zero-based, as in Calendar, and +1 is added whenever they are formatted
     * into text.
     */
    private int yearIdentified, monthIdentified, dayIdentified, yearClosed, monthClosed, dayClosed;
    private String actionId;
    /**
     * Entries at indices below oldImageAttachSize already exist in PHOTO_ATTACH; entries from
     * oldImageAttachSize up to newImageAttachSize were added since the last save and are inserted
     * on the next one.
     */
    private ArrayList<ImageItemsDto>  imageAttach = new ArrayList<>();
    private int oldImageAttachSize;
    private int newImageAttachSize;
    private Spinner spinnerPriority;
    private Menu fastForwardEditMenu;
    /**
     * Language strings parsed from the "LANGUAGE" preference; every label checks for its key here
     * and otherwise falls back to the string resource with the same name.
     */
    private JSONObject response;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Written only by setActivatedPosition.
     */
    private int mActivatedPosition = AdapterView.INVALID_POSITION;
    private ImageView searchContact;
    /**
     * Name typed in the attachment prompt; the result handlers use it as the attachment name, and
     * an empty value makes insertImageDetail fall back to "Video" or "Photo".
     */
    private String mAttachFile;
    /**
     * Camera output file passed as EXTRA_OUTPUT; its canonical path is sent to the photo editor
     * once the camera returns.
     */
    private File mPhotoFromCameraFile;
    private FrameLayout fAttachment;
    private RecyclerView recyclerAttachment;
    private AttachmentAdapter mAdapter;
    /**
     * Positions currently selected in action mode, kept in step with the adapter by
     * toggleSelection and select-all; delete reads it.
     */
    private ArrayList<Integer> selectedList;
    /**
     * Non-null only while multi-select is active, and onListItemClick uses that to decide between
     * toggling a selection and opening the item.
     */
    private ActionMode mActionMode;
    private ArrayList<ImageItemsDto> imageAttachRemove;
    /**
     * Passed to RecordAudioActivity as the "audioEdit" extra; the edit menu item sets it to "true"
     * and a successful draft save sets it back to "false".
     */
    private String audioEdit = "false";
    /**
     * Ends up holding the recording target file: getTempFileVideoString briefly stores the
     * directory here, and addAttachment then overwrites it with the returned file.
     */
    protected File mCurrentVideoFile;
    /**
     * Reset to false before each validation and set to true only when updateEditFormDataIntoDb
     * finishes its try block; the save and send handlers check it afterwards.
     */
    private boolean mDataSaved;

    /**
     * Reads the language JSON and the ACTION_ID and screen arguments, builds the image-loading
     * options, and seeds the date fields with today's date.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A parse failure is only logged.
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedList = new ArrayList<>();
        // The arguments must carry "screen", because fromScreen is dereferenced with
        // equalsIgnoreCase throughout the fragment.
        Bundle data = getArguments();
        actionId = data.getString("ACTION_ID");
        fromScreen = data.getString("screen");
        // Sets placeholder drawables for loading, empty URI and failure, decodes with power-of-two
        // subsampling, caches on disk and uses RGB_565, which takes two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_insert_photo_white_24dp)
                .showImageForEmptyUri(R.drawable.ic_camera_alt_white_36dp).showImageOnFail(R.drawable.ic_error_black_48dp).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading().cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // check if we were restored from a previous state and if we have to restore the selected item state
        if (savedInstanceState != null && mAdapter != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                if(fromScreen.equalsIgnoreCase("notsent")) {
                    // Any screen value other than "notsent" starts the action mode through
                    // SentItemsActivity.
                    mActionMode = NotSentItemsActivity.getInstance().startSupportActionMode(FastForwardEditFragment.this);
                } else {
                    mActionMode = SentItemsActivity.getInstance().startSupportActionMode(FastForwardEditFragment.this);
                }
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // Restore the previously activated position.
                int mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
                setSelection(mActivatedPosition);
            }
        }

        // Initialize date to current date
        c = Calendar.getInstance();
        // The identified date starts as today; onItemSelected counts the due date from these
        // fields until loadDataToUIFromDb replaces them with the stored date.
        yearIdentified = c.get(Calendar.YEAR);
        monthIdentified = c.get(Calendar.MONTH);
        dayIdentified = c.get(Calendar.DAY_OF_MONTH);

        yearClosed = c.get(Calendar.YEAR);
        monthClosed = c.get(Calendar.MONTH);
        dayClosed = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Inflates the edit and send items; send starts hidden, and edit is hidden on the "sent" and
     * "awaiting" screens, so those screens cannot enter edit mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_action_log_edit, menu);
        menu.findItem(R.id.action_edit_submit_data).setVisible(false);
        if(fromScreen.equalsIgnoreCase("sent")) {
            menu.findItem(R.id.action_edit_data).setVisible(false);
        }else if(fromScreen.equalsIgnoreCase("awaiting")){
            menu.findItem(R.id.action_edit_data).setVisible(false);
        }
        // Titles come from the language JSON, with the string resources as fallback.
        try{
        MenuItem edit = menu.findItem(R.id.action_edit_data);
        MenuItem send = menu.findItem(R.id.action_edit_submit_data);
        String strEdit = response.has("EDIT") ? response.getString("EDIT") : getResources().getString(R.string.EDIT);
        String strSave = response.has("SEND") ? response.getString("SEND") : getResources().getString(R.string.SEND);
        edit.setTitle(strEdit);
        send.setTitle(strSave);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        // Kept so that onOptionsItemSelected and the save button can switch the two items later;
        // both run only after this method has stored the menu.
        fastForwardEditMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Enters edit mode: enables the form, lets recordings be edited, swaps the edit item
            // for send, and shows the attachment area.
            case R.id.action_edit_data:
                enableDisableViews(true);
                audioEdit = "true";
                // Hide item edit
                fastForwardEditMenu.findItem(R.id.action_edit_data).setVisible(false);
                fastForwardEditMenu.findItem(R.id.action_edit_submit_data).setVisible(true);
                fAttachment.setVisibility(View.VISIBLE);
                recyclerAttachment.setVisibility(View.VISIBLE);
                return true;
            // Validates and stores with state 1; the host activity closes only when the database
            // write reached its end.
            case R.id.action_edit_submit_data:
                mDataSaved = false;
                validateFastForwardData("Send");
                if (mDataSaved) {
                    getActivity().finish();
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * initView must run first, because setLanguageForLabels and loadDataToUIFromDb both write into
     * the views it finds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fast_forward_entry, container, false);
        initView(rootView);
        setLanguageForLabels();
        loadDataToUIFromDb(actionId);
        return rootView;
    }

    /**
     * Sets the host activity's title for the current screen by casting to that screen's activity
     * class, then takes in any recording left in Utils.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(fromScreen.equalsIgnoreCase("notsent")) {
            try{
                String strTitle = response.has("DRAFTS") ? response.getString("DRAFTS") : getResources().getString(R.string.DRAFTS);
                ((NotSentItemsActivity)getActivity()).setActionBarTitle(strTitle);
            }catch(JSONException ex){
                ex.printStackTrace();
            }

        }else if(fromScreen.equalsIgnoreCase("sent")) {
            try{
                String strTitle = response.has("SENT_DETAILS") ? response.getString("SENT_DETAILS") : getResources().getString(R.string.SENT_DETAILS);
                ((SentItemsActivity)getActivity()).setActionBarTitle(strTitle);
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
        else if(fromScreen.equalsIgnoreCase("awaiting")) {
            try{
                String strTitle = response.has("AWAITING_CONNECTION_DETAILS") ? response.getString("AWAITING_CONNECTION_DETAILS") : getResources().getString(R.string.AWAITING_CONNECTION_DETAILS);
                ((AwaitingConnectionItemsActivity)getActivity()).setActionBarTitle(strTitle);
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
        // A non-empty Utils.recordedFilePath means the recording screen returned a file;
        // mIsAttachingNew picks between appending a new attachment and renaming the entry at
        // Utils.mAttachmentPosition.
        if (!Utils.recordedFilePath.equalsIgnoreCase("")) {
            if (Utils.mIsAttachingNew) {
                insertImageDetail(Utils.recordingTitle, Utils.recordedFilePath);
            } else {
                editImageDetail(Utils.recordingTitle, Utils.mAttachmentPosition);
            }
        }
        // Clearing the shared values afterwards keeps the same recording from being added again on
        // the next resume.
        Utils.clearRecordedData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Validates and stores with state 1 ("Send"); the activity finishes only if mDataSaved
            // was set during the write.
            case R.id.btn_ff_save_to_cloud:
                mDataSaved = false;
                validateFastForwardData("Send");
                if (mDataSaved) {
                    getActivity().finish();
                }
                break;

            // Stores with state 0; on success it leaves edit mode by restoring the menu to show
            // edit and hide send.
            case R.id.btn_ff_save:
                mDataSaved = false;
                validateFastForwardData("Save");
                if (mDataSaved) {
                    audioEdit = "false";
                    fastForwardEditMenu.findItem(R.id.action_edit_data).setVisible(true);
                    fastForwardEditMenu.findItem(R.id.action_edit_submit_data).setVisible(false);
                }
                break;
            // Sets the flag on HomeBaseActivity before leaving the screen; the chosen address
            // returns through onActivityResult under CONTACT_PICKER.
            case R.id.img_search_contact:
                HomeBaseActivity.activityResultCalled = true;
                startActivityForResult(new Intent(getActivity(), EmailPickActivity.class), CONTACT_PICKER);
                break;
            // Each media button passes its own label as the prompt title; showPrompt compares that
            // label with the same language keys to choose a longer dialog title, and the request
            // code picks what addAttachment launches.
            case R.id.fab_ff_gallery:
                String itemGallery = fabGallery.getLabelText();
                try {
                    showPrompt(itemGallery, response.has("PHOTO_PICKER_HINTS") ? response.getString("PHOTO_PICKER_HINTS") : getResources().getString(R.string.PHOTO_PICKER_HINTS), PHOTO_PICKER_ACTIVITY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fab_ff_photo:
                String itemPhoto = fabPhoto.getLabelText();
                try {
                    showPrompt(itemPhoto, response.has("PHOTO_PICKER_HINTS") ? response.getString("PHOTO_PICKER_HINTS") : getResources().getString(R.string.PHOTO_PICKER_HINTS), PHOTO_CAMERA_ACTIVITY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fab_ff_video_add:
                String itemVideo = fabVideoAdd.getLabelText();
                try {
                    showPrompt(itemVideo, response.has("VIDEO_PICKER_HINTS") ? response.getString("VIDEO_PICKER_HINTS") : getResources().getString(R.string.VIDEO_PICKER_HINTS), VIDEO_PICKER_ACTIVITY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fab_ff_video:
                String itemVideoRecord = fabVideoRecord.getLabelText();
                try {
                    showPrompt(itemVideoRecord, response.has("VIDEO_PICKER_HINTS") ? response.getString("VIDEO_PICKER_HINTS") : getResources().getString(R.string.VIDEO_PICKER_HINTS), VIDEO_CAMERA_ACTIVITY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            // Audio skips the name prompt; mIsAttachingNew = true makes onResume append the
            // returned recording as a new attachment.
            case R.id.fab_ff_audio:
                String itemAudio = fabAudio.getLabelText();
                Utils.mIsAttachingNew = true;
                Intent intent = new Intent(getActivity(), RecordAudioActivity.class);
                intent.putExtra("audioEdit", "true");
                startActivity(intent);
                break;
        }
        // Runs after every click, so the FAB menu also closes after the save buttons and the
        // contact search.
        famAttachment.close(true);
    }

    /**
     * Fills the due date from the priority's value in the database plus the identified date. The
     * date is passed as month-day-year with a one-based month, so monthIdentified 2 and
     * dayIdentified 5 give "3-5-" followed by the year. A value of 0 or less, or any label other
     * than High, Medium or Low, leaves the due date unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (spinnerPriority.getSelectedItem().toString().equalsIgnoreCase("High")) {
            int priorityValue = Utils.getPriorityValueFromDB("High", getActivity());
            if(priorityValue>0){
                editDueDate.setText(Utils.getNewDate(priorityValue,monthIdentified + 1 + "-" + dayIdentified + "-" + yearIdentified));
            }
        } else if (getPrioritySelectedItem().equalsIgnoreCase("Medium")) {
            int priorityValue =  Utils.getPriorityValueFromDB("Medium", getActivity());
            if(priorityValue>0){
                editDueDate.setText(Utils.getNewDate(priorityValue,monthIdentified + 1 + "-" + dayIdentified + "-" + yearIdentified));
            }
        } else if (getPrioritySelectedItem().equalsIgnoreCase("Low")) {
            int priorityValue =  Utils.getPriorityValueFromDB("Low", getActivity());
            if(priorityValue>0){
                editDueDate.setText(Utils.getNewDate(priorityValue,monthIdentified + 1 + "-" + dayIdentified + "-" + yearIdentified));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returns true only when the click toggled a selection in action mode. Otherwise an ".mp3"
     * path opens the recorder with the entry's title and path and marks the visit as an edit of
     * this position, and any other path opens PreviewActivity with the path.
     */
    @Override
    public boolean onListItemClick(final int position) {
        if (mActionMode != null && position != INVALID_POSITION) {
            toggleSelection(position);
            return true;
        } else {
            if (mAdapter.getItemCount() > 0) {
                if(imageAttach.get(position).getImagePath().contains(".mp3")){
                    Utils.mAttachmentPosition = position;
                    Utils.mIsAttachingNew = false;
                    Intent intent = new Intent(getActivity(), RecordAudioActivity.class);
                    intent.putExtra("audioEdit", audioEdit);
                    intent.putExtra("recordingTitle", imageAttach.get(position).getImageName());
                    intent.putExtra("recordingPath", imageAttach.get(position).getImagePath());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("imagePath", imageAttach.get(position).getImagePath());
                    startActivity(intent);
                }
            }
            return false;
        }
    }


    /**
     * Action mode is started only on the "notsent" screen; the click then toggles the position
     * either way.
     */
    @Override
    public void onListItemLongClick(final int position) {
        if (mActionMode == null) {
            if(fromScreen.equalsIgnoreCase("notsent")) {
                mActionMode = NotSentItemsActivity.getInstance().startSupportActionMode(FastForwardEditFragment.this);
            }
        }
        // add the item for an active selection or remove if already active
        toggleSelection(position);
    }

    /**
     * Localises the context menu titles, switches the adapter to mode 2 (multiple selection) and,
     * on Lollipop and later, colours the status bar with the accent colour.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_list_context, menu);
        try{
            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            String strSelectAll = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);
            String strDecline = response.has("DELETE") ? response.getString("DELETE") : getResources().getString(R.string.DELETE);
            selectAll.setTitle(strSelectAll);
            deleteItem.setTitle(strDecline);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        // multiple selection
        mAdapter.setMode(2);
        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        return true;
    }

    /**
     * Returns false because the context menu is never changed after it is created.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Deletes every selected attachment from the database, from both lists and from
                // the adapter, then ends action mode.
                ArrayList<Integer> listIds = new ArrayList<>();
                // The TreeSet sorts the selected positions ascending and drops any duplicates.
                TreeSet<Integer> uniqueSet = new TreeSet<>(selectedList);
                listIds.clear();
                listIds.addAll(uniqueSet);
                // Walks the sorted positions from highest to lowest so each removal leaves the
                // lower indices in place. With {1, 3}, removing 3 first and then 1 hits the right
                // entries; going upward, the old index 3 would have moved to 2.
                for (ListIterator<Integer> it = listIds.listIterator(listIds.size());
                     it.hasPrevious(); ) {
                    int position = it.previous();
                    // The PHOTO_ATTACH row is deleted by timestamp even for an attachment that was
                    // never saved.
                    deleteAttachment(arrayList.get(position).getTimestamp());
                    arrayList.remove(position);
                    imageAttach.remove(position);
                    // A removed stored entry shrinks the saved count, and every removal shrinks
                    // the total, so the unsaved range stays aligned. With old 3 and new 5,
                    // deleting position 4 gives old 3 and new 4; deleting position 1 then gives
                    // old 2 and new 3.
                    if (position < oldImageAttachSize) {
                        oldImageAttachSize--;
                    }
                    newImageAttachSize--;
                }
                // The adapter drops its own selected items, since it holds a separate list.
                mAdapter.removeItems(mAdapter.getSelectedItems());
                String strMsg = null;
                try{
                    strMsg = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
                // The snackbar is anchored to a view with the id not_sent_items_view in the host
                // activity.
                Snackbar.make(getActivity().findViewById(R.id.not_sent_items_view), strMsg, Snackbar.LENGTH_SHORT).show();
                // Finishing the mode runs onDestroyActionMode, which clears the selection state.
                mActionMode.finish();
                if (mAdapter.getItemCount() == 0) {
                    noAttachment.setVisibility(View.VISIBLE);
                }
                return true;

            // selectedList gets every index from 0 to count-1 so that a delete after select-all
            // removes them all.
            case R.id.action_select_all:
                mAdapter.selectAll();
                selectedList.clear();
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    selectedList.add(i);
                }
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns the adapter to mode 1 (single selection), clears both selection records, and nulls
     * mActionMode so clicks open items again; the status bar goes back to the primary dark colour.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // single selection
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        selectedList.clear();
        mActionMode = null;
        if (Utils.hasLollipop()) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * A cancelled result returns at once for every request, including the contact picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == PHOTO_PICKER_ACTIVITY || requestCode == PHOTO_CAMERA_ACTIVITY || requestCode == VIDEO_PICKER_ACTIVITY || requestCode == VIDEO_CAMERA_ACTIVITY || requestCode == PHOTO_CAMERA_EDIT_ACTIVITY || requestCode == PHOTO_PICKER_EDIT_ACTIVITY) {
            // A gallery pick is resolved to a file path with Utils.getPath, and only "content:"
            // URIs go on to the editor under PHOTO_PICKER_EDIT_ACTIVITY.
            if (requestCode == PHOTO_PICKER_ACTIVITY) {
                Uri imageUri = data.getData();
                String path = Utils.getPath(imageUri, getActivity());
                if (imageUri.toString().contains("content:")) {
                    onPhotoTaken(PHOTO_PICKER_EDIT_ACTIVITY, path);
                }
            } else {
                if (requestCode==PHOTO_PICKER_EDIT_ACTIVITY &&  resultCode==PhotoEditorActivity.RESULT_EDITED){
                    String imagePath = data.getExtras().getString("imagePath");
                    Log.i("FastForwardEntry_path",  "PHOTO_PICKER_EDIT_ACTIVITY");
                    insertImageDetail(mAttachFile, "file://" + imagePath);
                }
                else if (requestCode == PHOTO_CAMERA_ACTIVITY) {
                    // With EXTRA_OUTPUT set, the camera usually returns no thumbnail, so this
                    // branch sends the full file in mPhotoFromCameraFile to the editor. Both
                    // sub-branches post the same launch to the main looper; a non-empty name only
                    // changes the extra log line.
                    Bundle extras;
                    if (data == null || (extras = data.getExtras()) == null || (Bitmap) extras.get("data") == null) {
                        if (mAttachFile.trim().length() > 0) {
                            Handler h = new Handler();
                            h.post(new Runnable() {
                                public void run() {
                                    {
                                        try {
                                            Log.i("path", "file://" + mPhotoFromCameraFile.getCanonicalPath());
                                            onPhotoTaken(PHOTO_CAMERA_EDIT_ACTIVITY, mPhotoFromCameraFile.getCanonicalPath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    {
                                        try {
                                            onPhotoTaken(PHOTO_CAMERA_EDIT_ACTIVITY, mPhotoFromCameraFile.getCanonicalPath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }else if  (requestCode == PHOTO_CAMERA_EDIT_ACTIVITY && resultCode==PhotoEditorActivity.RESULT_EDITED ) {
                    // The edited camera image is attached, the camera's MediaStore entry is
                    // cleaned up against the galleryList snapshot, and the name is cleared for the
                    // next prompt.
                    String realPath = "";
                    String imagePath = data.getExtras().getString("imagePath");
                    realPath = imagePath;

                    Log.i("FastForwardEntry_path", realPath);
                    Log.i("FastForwardEntry", "Called after saving edited image...");

                    try{
                        Log.i("Image file name:", mAttachFile);
                        Log.i("Image file path:", mPhotoFromCameraFile.getCanonicalPath());
                        insertImageDetail(mAttachFile, "file://" + realPath);
                        deletePhotosFromGallary();
                        mAttachFile = "";
                    }catch (IOException ex){
                        ex.printStackTrace();
                    }


                }
                else if(requestCode == VIDEO_PICKER_ACTIVITY){
                    // Reads the duration in milliseconds and the size in bytes from MediaStore; if
                    // the row is missing or a value does not parse, both stay 0 and the video is
                    // accepted.
                    Uri imageUri = data.getData();
                    String mVideoPath = imageUri.toString();
                    int mDuration = 0;
                    int mVideoSize = 0;
                    Cursor cursor = MediaStore.Video.query(getActivity().getContentResolver(), imageUri, new String[]{
                            MediaStore.Video.VideoColumns.DURATION,
                            MediaStore.Video.VideoColumns.SIZE
                    });
                    try {
                        if (cursor.moveToFirst()) {
                            mDuration = Integer.parseInt(cursor.getString(0));
                            mVideoSize = Integer.parseInt(cursor.getString(1));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Limits of 30000 ms and 15 * 1024 * 1024 = 15728640 bytes, the same as the
                    // extras given to the video camera; when both are exceeded, the duration
                    // message is shown.
                    if (mDuration > 30000 || mVideoSize > (15 * 1024 * 1024)) {
                        String message ;
                        if (mDuration > 30000) {
                            message = "Please select video less than 30 Seconds";
                        } else {
                            message = "Please select video less than 15 MB";
                        }
                        Utils.showDialog(getActivity(), message);
                    } else {
                        if (imageUri.toString().contains("content:")) {
                            insertImageDetail(mAttachFile, mVideoPath);
                        }
                    }
                } else if (requestCode == VIDEO_CAMERA_ACTIVITY) {
                    Bundle extras;
                    if (data == null || (extras = data.getExtras()) == null || (Bitmap) extras.get("data") == null) {
                        if (mAttachFile.trim().length() > 0) {
                            Handler h = new Handler();
                            h.post(new Runnable() {
                                public void run() {
                                    try {
                                        insertImageDetail(mAttachFile, "file://" + mCurrentVideoFile.getCanonicalPath());
                                        System.out.println("if video file size : "+mCurrentVideoFile.length());
                                        deleteVideoFromGallery();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    mAttachFile = "";
                                }
                            });
                        } else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        insertImageDetail(mAttachFile, "file://" + mCurrentVideoFile.getCanonicalPath());
                                        System.out.println("else video file size : "+mCurrentVideoFile.length());
                                        deleteVideoFromGallery();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        // The picked address is validated again and cleared if it fails.
        if (requestCode == CONTACT_PICKER && resultCode == Activity.RESULT_OK) {
            // The picker returns the address as the "email" char-sequence extra.
            String emailPicked = (String) data.getCharSequenceExtra("email");
            editForwardTo.setText(emailPicked);
            if (!Utils.validateEmail(editForwardTo.getText().toString())) {
                Utils.showDialog(getActivity(),"Please enter valid email address");
                editForwardTo.setText("");
            }
        }
    }

    /**
     * Finds every view, wires the click and selection listeners, fills the priority spinner and
     * sets up the attachment list; it also hides the fragment's own toolbar.
     */
    private void initView(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.app_bar_fast_forward_entry);
        mToolbar.setVisibility(View.GONE);
        memoErrorWrapper = (TextInputLayout) rootView.findViewById(R.id.ff_memo_wrapper);
        dateErrorWrapper = (TextInputLayout) rootView.findViewById(R.id.ff_date_wrapper);
        priority = (TextView) rootView.findViewById(R.id.tv_priority);
        // forwardToHint and hintForwardTo are looked up with the same id, so both refer to the
        // same view.
        forwardToHint = (TextView) rootView.findViewById(R.id.hint_forward_to);
        forwardToErrorWrapper = (TextInputLayout) rootView.findViewById(R.id.ff_forward_to_wrapper);
        linearFastForwardHints = (LinearLayout) rootView.findViewById(R.id.ll_fast_forward_hints);
        hintForwardTo = (TextView) rootView.findViewById(R.id.hint_forward_to);

        editMemo = (EditText) rootView.findViewById(R.id.et_ff_memo);
        editDateIdentified = (EditText) rootView.findViewById(R.id.et_ff_date_identified);
        // The identified date is built as day-month-year with a one-based month and formatted by
        // Utils.setDateInFormat.
        editDateIdentified.setText(Utils.setDateInFormat(dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified));
        editDateIdentified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current identified fields and writes the chosen date
                // back into them, keeping the month zero-based.
                final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        dayIdentified = dayOfMonth;
                        monthIdentified = monthOfYear;
                        yearIdentified = year;
                        String strDate = dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified;
                        editDateIdentified.setText(Utils.setDateInFormat(strDate));
                    }
                }, yearIdentified, monthIdentified, dayIdentified);
                dpd.vibrate(false);
                try {
                    dpd.setTitle(response.has("DATE") ? response.getString("DATE") : getResources().getString(R.string.DATE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The picker cannot go past the moment stored in c when the fragment was created.
                dpd.setMaxDate(c);
                dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        editForwardTo = (EditText) rootView.findViewById(R.id.et_ff_forward_to);
        editDueDate = (EditText) rootView.findViewById(R.id.et_ff_due_date);

        famAttachment = (FloatingActionMenu) rootView.findViewById(R.id.menu_ff_attachment);
        fabGallery = (FloatingActionButton)rootView.findViewById(R.id.fab_ff_gallery);
        fabPhoto = (FloatingActionButton) rootView.findViewById(R.id.fab_ff_photo);
        fabVideoAdd = (FloatingActionButton) rootView.findViewById(R.id.fab_ff_video_add);
        fabVideoRecord = (FloatingActionButton) rootView.findViewById(R.id.fab_ff_video);
        fabAudio = (FloatingActionButton) rootView.findViewById(R.id.fab_ff_audio);
        famAttachment.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            //We haven't made use of it yet, should be in case you want to take action when the menu opens/closes
            @Override
            public void onMenuToggle(boolean opened) {

            }
        });

        spinnerPriority = (Spinner) rootView.findViewById(R.id.et_ff_priority);
        // getSpinnerPriorityPosition maps High, Medium and Low to positions 1, 2 and 3, so
        // R.array.priority must keep a placeholder at 0 followed by those three in that order.
        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(CydafenAppController.getInstance(), R.layout.spinner_item,
                        getResources().getStringArray(R.array.priority));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerPriority.setAdapter(spinnerArrayAdapter);
        spinnerPriority.setOnItemSelectedListener(this);
        btnSave = (AppCompatButton) rootView.findViewById(R.id.btn_ff_save);
        btnSave.setOnClickListener(this);

        btnSaveToCloud = (AppCompatButton) rootView.findViewById(R.id.btn_ff_save_to_cloud);
        btnSaveToCloud.setOnClickListener(this);

        // The draft button is hidden on the "sent" and "awaiting" screens, leaving only the send
        // button.
        if(fromScreen.equalsIgnoreCase("sent")) {
            btnSave.setVisibility(View.GONE);
        }else if(fromScreen.equalsIgnoreCase("awaiting")){
            btnSave.setVisibility(View.GONE);
        }

        fabGallery.setOnClickListener(this);
        fabPhoto.setOnClickListener(this);
        fabVideoAdd.setOnClickListener(this);
        fabVideoRecord.setOnClickListener(this);
        fabAudio.setOnClickListener(this);

        famAttachment.setClosedOnTouchOutside(true);

        noAttachment = (TextView) rootView.findViewById(R.id.tv_ff_no_attachments);
        fAttachment = (FrameLayout) rootView.findViewById(R.id.fl_ff_attachment);
        recyclerAttachment = (RecyclerView) rootView.findViewById(R.id.recycler_view_ff_attachment);
        recyclerAttachment.setHasFixedSize(true);
        // Attachments scroll horizontally.
        recyclerAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        searchContact = (ImageView) rootView.findViewById(R.id.img_search_contact);
        searchContact.setOnClickListener(this);
    }


    /**
     * Toggles every form control and rebuilds the adapter on arrayList; the last constructor
     * argument is false in edit mode and true in read-only mode. The read-only branch does not
     * hide editForwardTo or searchContact; the callers do that when needed.
     */
    private void enableDisableViews(boolean isEnabled) {
        if (isEnabled) {
            searchContact.setEnabled(isEnabled);
            recyclerAttachment.setEnabled(isEnabled);
            famAttachment.setVisibility(View.VISIBLE);
            editMemo.setEnabled(isEnabled);
            editDateIdentified.setEnabled(isEnabled);
            editDueDate.setEnabled(isEnabled);
            editForwardTo.setEnabled(isEnabled);
            setSpinnerEnabled(spinnerPriority,isEnabled);
            btnSave.setVisibility(View.VISIBLE);
            linearFastForwardHints.setVisibility(View.VISIBLE);
            hintForwardTo.setVisibility(View.VISIBLE);
            editForwardTo.setVisibility(View.VISIBLE);
            searchContact.setVisibility(View.VISIBLE);
            mAdapter = new AttachmentAdapter(getActivity(), FastForwardEditFragment.this, arrayList, "OFFLINE_MODE", options, imageLoader, false);
            recyclerAttachment.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            searchContact.setEnabled(isEnabled);
            recyclerAttachment.setEnabled(isEnabled);
            famAttachment.setVisibility(View.GONE);
            editMemo.setEnabled(isEnabled);
            editDateIdentified.setEnabled(isEnabled);
            editDueDate.setEnabled(isEnabled);
            editForwardTo.setEnabled(isEnabled);
            setSpinnerEnabled(spinnerPriority,isEnabled);
            btnSave.setVisibility(View.GONE);
            linearFastForwardHints.setVisibility(View.GONE);
            hintForwardTo.setVisibility(View.GONE);
            mAdapter = new AttachmentAdapter(getActivity(), FastForwardEditFragment.this, arrayList, "OFFLINE_MODE", options, imageLoader,true);
            recyclerAttachment.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A disabled spinner is also drawn at 40% opacity, because disabling alone does not change how
     * it looks.
     */
    private void setSpinnerEnabled(Spinner spinner, boolean enabled) {
        spinner.setEnabled(enabled);
        spinner.setAlpha(enabled? 1.0f : 0.4f);
    }

    /**
     * Reads the entry and its attachments by action id, fills the form, and ends in read-only
     * mode. It closes both cursors and the database at the end.
     */
    private void loadDataToUIFromDb(String actionId) {
        DataBaseUtils dataBaseUtils = null;
       dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String actionLog = "select * from ACTION_LOG where mACTIONID=?";
        String imageAttach = "select * from PHOTO_ATTACH where ACTION_ID=?";

        Cursor cursorImage = dataBaseUtils.rawQuery("PHOTO_ATTACH", imageAttach, new String[]{actionId});
        Cursor cursor = dataBaseUtils.rawQuery("ACTION_LOG", actionLog, new String[]{actionId});

        // Values are read by column index: 5 due date, 6 identified date, 9 priority, 11 memo, 14
        // forward-to email. If several rows match, the last one fills the form.
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                editDueDate.setText(cursor.getString(5));
                editDateIdentified.setText(cursor.getString(6));
                // The identified date fields follow the stored date, so that a priority picked later
                // counts the due date from it.
                String[] identified = Utils.getDateInFormat(cursor.getString(6)).split("-");
                // Utils.getDateInFormat output is split on "-" as day, month, year; the month is
                // made zero-based, and any other shape keeps today's date.
                if (identified.length == 3) {
                    dayIdentified = Integer.parseInt(identified[0]);
                    monthIdentified = Integer.parseInt(identified[1]) - 1;
                    yearIdentified = Integer.parseInt(identified[2]);
                }
                String prioritySelected = cursor.getString(9);
                spinnerPriority.setSelection(getSpinnerPriorityPosition(prioritySelected));
                editMemo.setText(cursor.getString(11));
                // An entry without a forward-to address hides the address field and the contact
                // search button.
                if(cursor.getString(14).isEmpty()){
                    editForwardTo.setVisibility(View.GONE);
                    searchContact.setVisibility(View.GONE);
                }else{
                    editForwardTo.setVisibility(View.VISIBLE);
                    searchContact.setVisibility(View.VISIBLE);
                    editForwardTo.setText(cursor.getString(14));
                }
            }
        }
        Log.i("FastForward : ", "" + cursorImage.getCount());
        Log.i("FastForward Image: ", "" + this.imageAttach.size());
        // Columns 0, 2 and 3 are timestamp, path and name. Both counters are set to the loaded
        // size, so nothing counts as unsaved; with no rows, the counters keep their earlier
        // values.
        if (cursorImage.getCount() > 0) {
            this.imageAttach.clear();
            for (int i = 0; i < cursorImage.getCount(); i++) {

                cursorImage.moveToPosition(i);
                ImageItemsDto imageItemsDto = new ImageItemsDto();
                imageItemsDto.setTimestamp(cursorImage.getString(0));
                imageItemsDto.setImagePath(cursorImage.getString(2));
                imageItemsDto.setImageName(cursorImage.getString(3));
                this.imageAttach.add(imageItemsDto);
            }
            oldImageAttachSize = this.imageAttach.size();
            newImageAttachSize = this.imageAttach.size();
        }
        if (cursorImage.getCount() == 0) {
            fAttachment.setVisibility(View.GONE);
        }
        // The adapter must exist before enableDisableViews rebuilds it with the read-only flag.
        populateRecyclerView(this.imageAttach);
        enableDisableViews(false);
        cursorImage.close();
        cursor.close();
        dataBaseUtils.close();

    }

    //Gets the spinner item position
    private int getSpinnerPriorityPosition(String priority) {
        // Any value other than High, Medium or Low, including an empty string, selects the
        // placeholder at position 0.
        if (priority.equalsIgnoreCase("High")) {
            return 1;
        } else if (priority.equalsIgnoreCase("Medium")) {
            return 2;
        } else if (priority.equalsIgnoreCase("Low")) {
            return 3;
        } else {
            return 0;
        }
    }

    //Get the Priority selected by the user
    public String getPrioritySelectedItem() {
        // Returns the label shown in the spinner; updateEditFormDataIntoDb stores "Select
        // Priority" as an empty string.
        return (String) spinnerPriority.getSelectedItem();
    }

    /**
     * The timestamp from Utils.getCurrentTime becomes the attachment's key in PHOTO_ATTACH and is
     * later used to delete it. Without a typed name, a path containing ".mp4" or "video" is named
     * "Video", and any other path "Photo". Incrementing newImageAttachSize marks the entry for
     * insertion on the next save, and the form is left in edit mode.
     */
    public void insertImageDetail(String fileName, String strPath) {
        ImageItemsDto imageItemsDto = new ImageItemsDto();
        String time = Utils.getCurrentTime();
        imageItemsDto.setImagePath(strPath);
        imageItemsDto.setTimestamp(time);

        if (fileName != null && !fileName.equalsIgnoreCase("")) {
            imageItemsDto.setImageName(fileName);
        } else if (strPath.contains(".mp4") || strPath.contains("video")) {
            imageItemsDto.setImageName("Video");
        } else {
            imageItemsDto.setImageName("Photo");
        }

        imageAttach.add(imageItemsDto);
        newImageAttachSize = newImageAttachSize + 1;
        populateRecyclerView(imageAttach);
        enableDisableViews(true);
    }

    /**
     * Renames the attachment at the position saved when the recorder was opened, using the same
     * fallback names as insertImageDetail. The path and timestamp are kept, and the counters do
     * not change because the list length stays the same.
     */
    public void editImageDetail(String fileName, int currentPosition) {
        ImageItemsDto imageItemsDto = imageAttach.get(currentPosition);
        imageItemsDto.setImagePath(imageItemsDto.getImagePath());
        imageItemsDto.setTimestamp(imageItemsDto.getTimestamp());

        if (fileName != null && !fileName.equalsIgnoreCase("")) {
            imageItemsDto.setImageName(fileName);
        } else if (imageItemsDto.getImagePath().contains(".mp4") || imageItemsDto.getImagePath().contains("video")) {
            imageItemsDto.setImageName("Video");
        } else {
            imageItemsDto.setImageName("Photo");
        }

        imageAttach.set(currentPosition, imageItemsDto);
        populateRecyclerView(imageAttach);
    }

    /**
     * Copies each entry into a new arrayList so that the adapter's list and imageAttach share
     * indices, then shows either the list or the "no attachments" text.
     */
    private void populateRecyclerView(ArrayList<ImageItemsDto> imageAttach) {
        arrayList = new ArrayList<>();
        for (int i = 0; i < imageAttach.size(); i++) {
            arrayList.add(new ImageItemsDto(imageAttach.get(i).getImageName(), imageAttach.get(i).getImagePath(), imageAttach.get(i).getTimestamp()));
        }
        mAdapter = new AttachmentAdapter(getActivity(), FastForwardEditFragment.this, arrayList, "OFFLINE_MODE", options, imageLoader);
        recyclerAttachment.setAdapter(mAdapter);
        if (imageAttach.size() > 0) {
            recyclerAttachment.setVisibility(View.VISIBLE);
            noAttachment.setVisibility(View.GONE);
        } else {
            noAttachment.setVisibility(View.VISIBLE);
            recyclerAttachment.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the count followed by the localised "selected" word, for example "2 Selected";
     * mActionMode must be active.
     */
    private void setContextTitle(int count) {
        String strTitle = null;
        try{
            strTitle = response.has("SELECTED") ? response.getString("SELECTED") : getResources().getString(R.string.SELECTED);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        mActionMode.setTitle(String.valueOf(count) + " " + strTitle);
    }

    /**
     * Records the position and scrolls to it after a 1000 ms delay posted on the list view.
     */
    public void setSelection(final int position) {
        setActivatedPosition(position);
        recyclerAttachment.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerAttachment.smoothScrollToPosition(position);
            }
        }, 1000);
    }

    /**
     * Any position, including INVALID_POSITION, ends up stored as given.
     */
    private void setActivatedPosition(final int position) {
        if (position == AdapterView.INVALID_POSITION) {
            mActivatedPosition = AdapterView.INVALID_POSITION;
        } else {
            mActivatedPosition = position;
        }
    }

    /**
     * Every PHOTO_ATTACH row with this timestamp is removed; a failure to open the database or
     * delete is only logged.
     */
    private void deleteAttachment(String timeStamp) {
        DataBaseUtils msurveyDataBaseHelper = new DataBaseUtils(getActivity());
        try {
            msurveyDataBaseHelper.open("CydafenDataBase.sqlite");
            msurveyDataBaseHelper.delete("PHOTO_ATTACH", "TIMESTAMP=?",
                    new String[]{timeStamp});
            msurveyDataBaseHelper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The adapter toggles first, so count already reflects this click.
     */
    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();
        // A toggle adds the position if it is not listed and removes it if it is.
        if (!selectedList.remove(Integer.valueOf(position))) {
            selectedList.add(position);
        }
        // Deselecting the last item ends action mode; otherwise the title is updated and the menu
        // is prepared again.
        if (count == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(count);
            mActionMode.invalidate();
        }
    }


    /**
     * The memo is required. An empty forward-to field is allowed and is hidden after saving, while
     * a filled one must pass Utils.validateEmail. On either accepted path the data is written and
     * the form returns to read-only, whether or not the write succeeded; mDataSaved records that.
     */
    private void validateFastForwardData(String action) {
        if (TextUtils.isEmpty(editMemo.getText().toString().trim())) {
            try{
                String strMemo = response.has("ENTER_QUICK_NOTE") ? response.getString("ENTER_QUICK_NOTE") : getResources().getString(R.string.ENTER_QUICK_NOTE);
                memoErrorWrapper.setError(strMemo);
            }catch(JSONException ex){
                ex.printStackTrace();
            }
            editMemo.requestFocus();
            editMemo.setFocusable(true);
        } else {
            memoErrorWrapper.setErrorEnabled(false);
            if (TextUtils.isEmpty(editForwardTo.getText().toString().trim())) {
                updateEditFormDataIntoDb(action, actionId);
                if (imageAttach.size() > 0) {
                    fAttachment.setVisibility(View.VISIBLE);
                } else {
                    fAttachment.setVisibility(View.GONE);
                }
                editForwardTo.setVisibility(View.GONE);
                searchContact.setVisibility(View.GONE);
                enableDisableViews(false);
                forwardToErrorWrapper.setErrorEnabled(false);
            } else {
                if (!Utils.validateEmail(editForwardTo.getText().toString())) {
                    try{
                        String strForwardTo = response.has("VALID_EMAIL") ? response.getString("VALID_EMAIL") : getResources().getString(R.string.VALID_EMAIL);
                        forwardToErrorWrapper.setError(strForwardTo);
                    }catch(JSONException ex){
                        ex.printStackTrace();
                    }
                    editForwardTo.requestFocus();
                    editForwardTo.setFocusable(true);
                } else {
                    updateEditFormDataIntoDb(action, actionId);
                    if (imageAttach.size() > 0) {
                        fAttachment.setVisibility(View.VISIBLE);
                    } else {
                        fAttachment.setVisibility(View.GONE);
                    }
                    enableDisableViews(false);
                    forwardToErrorWrapper.setErrorEnabled(false);
                }
            }
        }
    }

        /**
         * Clears pending recording data, builds the ACTION_LOG values from the form, inserts the
         * unsaved attachments and updates the row by action id. Any exception skips the rest,
         * including sending, and leaves mDataSaved false; the database is closed in every case.
         */
        private void updateEditFormDataIntoDb (String action,String actionId){
            Utils.clearRecordedData();
            DataBaseUtils    dataBaseUtils = new DataBaseUtils(getActivity());
            try {
                dataBaseUtils.open("CydafenDataBase.sqlite");

                ContentValues entryValues = new ContentValues();
                entryValues.put("mACTIONID", actionId);
                entryValues.put("mACTIONREQUIRED", editMemo.getText().toString());
                entryValues.put("mACTIONTAKEN", "");
                entryValues.put("mCATEGORY", "");
                entryValues.put("mDATECOMPLETED", "");
                entryValues.put("mDATEDUE", editDueDate.getText().toString());
                entryValues.put("mDATEIDENTIFIED", editDateIdentified.getText().toString());
                entryValues.put("mFFID", actionId);
                entryValues.put("mNOTIFY", "0");
                // The placeholder priority is stored as an empty string.
                if (getPrioritySelectedItem().equalsIgnoreCase("Select Priority")) {
                    entryValues.put("mPRIORITY", "");
                } else {
                    entryValues.put("mPRIORITY", getPrioritySelectedItem());
                }
                // mSTATE is 1 for "Send" and 0 for any other action.
                if (action.equalsIgnoreCase("Send")) {
                    entryValues.put("mSTATE", 1);
                } else {
                    entryValues.put("mSTATE", 0);
                }
                entryValues.put("mTITLE", editMemo.getText().toString());
                // mIMAGE stores the number of attachments currently in the list.
                entryValues.put("mIMAGE", arrayList.size());
                entryValues.put("mIsFastForwardSelected", "YES");
                entryValues.put("mEmail", editForwardTo.getText().toString());
                // Inserts only the unsaved range; with old 2 and new 4, indices 2 and 3 are
                // inserted. Setting old equal to new afterwards keeps the next save from inserting
                // them again.
                for (int i = oldImageAttachSize; i < newImageAttachSize; i++) {
                    ContentValues imageValues = new ContentValues();
                    imageValues.put("TIMESTAMP", arrayList.get(i).getTimestamp());
                    imageValues.put("ACTION_ID", actionId);
                    imageValues.put("IMAGE_PATH", arrayList.get(i).getImagePath());
                    imageValues.put("IMAGE_NAME", arrayList.get(i).getImageName());
                    dataBaseUtils.insert("PHOTO_ATTACH", null, imageValues);
                }
                oldImageAttachSize = newImageAttachSize;
                dataBaseUtils.update("ACTION_LOG", entryValues, "mActionId=?", new String[]{actionId});
                mDataSaved = true;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                dataBaseUtils.close();
            }

            // Sending is attempted only after a successful write; without a connection,
            // Utils.setGeneralNotification is called instead.
            if (action.equalsIgnoreCase("Send")) {
                if (Utils.isInternetConnected(getActivity())) {
                    Utils.sendDataInRequest(getActivity());
                } else {
                    Utils.setGeneralNotification(getActivity());
                }
            }
        }

    /**
     * Builds the name dialog for a photo or video attachment. The dialog title is chosen by
     * matching the button label against the localised GALLERY, CAMERA, ADD_VIDEO and RECORD_VIDEO
     * strings, and a label that matches none is used as is.
     */
    private void showPrompt(String title, String message, final int value) {


        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View promptView = layoutInflater.inflate(R.layout.dialog_attachments, null);
        nameErrorWrapper = (TextInputLayout) promptView.findViewById(R.id.pa_attachment_wrapper);
        attachmentName = (EditText) promptView.findViewById(R.id.et_attachment_name);

        String attachmentType = title;
        String strName = null;
        String strOk = null;
        String strSkip = null;
        String strEnterName = null;
        try{
            if(title.equalsIgnoreCase(response.has("GALLERY") ? response.getString("GALLERY") : getResources().getString(R.string.GALLERY))){
                attachmentType = response.has("PHOTOS_FROM_GALLERY") ? response.getString("PHOTOS_FROM_GALLERY") : getResources().getString(R.string.PHOTOS_FROM_GALLERY);
            }else if(title.equalsIgnoreCase(response.has("CAMERA") ? response.getString("CAMERA") : getResources().getString(R.string.CAMERA))){
                attachmentType = response.has("PHOTOS_FROM_CAMERA") ? response.getString("PHOTOS_FROM_CAMERA") : getResources().getString(R.string.PHOTOS_FROM_CAMERA);
            }else if(title.equalsIgnoreCase(response.has("ADD_VIDEO") ? response.getString("ADD_VIDEO") : getResources().getString(R.string.ADD_VIDEO))){
                attachmentType = response.has("VIDEO_FROM_LIBRARY") ? response.getString("VIDEO_FROM_LIBRARY") : getResources().getString(R.string.VIDEO_FROM_LIBRARY);
            }else if(title.equalsIgnoreCase(response.has("RECORD_VIDEO") ? response.getString("RECORD_VIDEO") : getResources().getString(R.string.RECORD_VIDEO))){
                attachmentType = response.has("VIDEO_FROM_CAMERA") ? response.getString("VIDEO_FROM_CAMERA") : getResources().getString(R.string.VIDEO_FROM_CAMERA);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        try{
            strName = response.has("NAME") ? response.getString("NAME") : getResources().getString(R.string.NAME);
            strOk = response.has("OK") ? response.getString("OK") : getResources().getString(R.string.OK);
            strSkip = response.has("SKIP") ? response.getString("SKIP") : getResources().getString(R.string.SKIP);
            strEnterName = response.has("ENTER_FILE_NAME") ? response.getString("ENTER_FILE_NAME") : getResources().getString(R.string.ENTER_FILE_NAME);

        }catch (JSONException ex){
            ex.printStackTrace();
        }

        nameErrorWrapper.setHint(strName);

        // The buttons are created with null listeners and get their real ones in onShow; listeners
        // set on the shown button replace the default dismiss, so OK can keep the dialog open when
        // the name is empty.
        final AlertDialog alertD = new AlertDialog.Builder(getActivity()).
                setView(promptView).setTitle(attachmentType).setMessage(message).
                setPositiveButton(strOk, null).
                setNegativeButton(strSkip, null).create();

        final String finalStrEnterName = strEnterName;
        alertD.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK requires a non-blank name.
                        if (TextUtils.isEmpty(attachmentName.getText().toString().trim())) {
                            nameErrorWrapper.setError(finalStrEnterName);
                        } else {
                            nameErrorWrapper.setErrorEnabled(false);
                            mAttachFile = attachmentName.getText().toString();
                            addAttachment(value);
                            alertD.dismiss();
                        }
                    }
                });
                Button skip = alertD.getButton(AlertDialog.BUTTON_NEGATIVE);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skip accepts whatever was typed, even nothing, which leaves the "Video"
                        // or "Photo" fallback name to insertImageDetail.
                        mAttachFile = attachmentName.getText().toString();
                        mPhotoFromCameraFile = getTempFileString();
                        addAttachment(value);
                        alertD.dismiss();
                    }
                });
            }
        });
        alertD.show();

    }


    /**
     * Launches the picker or camera for the request code; results come back to onActivityResult
     * under the same code.
     */
    public void addAttachment(int value) {
        if (value == PHOTO_PICKER_ACTIVITY) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_PICKER_ACTIVITY);
        } else if (value == PHOTO_CAMERA_ACTIVITY) {
            // The camera writes to a new file in app storage, shared through the FileProvider
            // authority. The MediaStore name list is taken just before launch so that the camera's
            // own gallery entry can be found afterwards.
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mPhotoFromCameraFile = getTempFileString();
            sFilePath = mPhotoFromCameraFile.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.cydafen.onthego.fileprovider", mPhotoFromCameraFile));
            fillPhotoList();
            setsFilePath(sFilePath);
            startActivityForResult(intent, PHOTO_CAMERA_ACTIVITY);
        } else if (value == VIDEO_PICKER_ACTIVITY) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("video/*");
            startActivityForResult(intent, VIDEO_PICKER_ACTIVITY);
        } else if (value == VIDEO_CAMERA_ACTIVITY) {
            // Quality 0 asks for low quality; the 30 second and 15728640 byte limits are the same
            // as the checks applied to picked videos.
            final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            mCurrentVideoFile = getTempFileVideoString();
            sFileVideoPath = mCurrentVideoFile.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.cydafen.onthego.fileprovider", mCurrentVideoFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 15728640L);

            fillVideoList();
            setsFileVideoPath(sFileVideoPath);

            startActivityForResult(intent, VIDEO_CAMERA_ACTIVITY);
        }
    }

    /**
     * Writes the static path fields; an empty path leaves currentFile and currentUri null, which
     * makes deletePhotosFromGallary do nothing.
     */
    public void setsFilePath(String sFilePath) {
        this.sFilePath = sFilePath;
        this.currentFile = null;
        this.currentUri = null;
        if (!sFilePath.equalsIgnoreCase("")) {
            currentFile = new File(this.sFilePath);
            currentUri = Uri.fromFile(currentFile);
        }
    }

    /**
     * Video counterpart of setsFilePath; a null currentVideoFile makes deleteVideoFromGallery do
     * nothing.
     */
    public void setsFileVideoPath(String sFileVideoPath) {
        this.sFileVideoPath = sFileVideoPath;
        this.currentVideoFile = null;
        this.currentVideoUri = null;
        if (!sFileVideoPath.equalsIgnoreCase("")) {
            currentVideoFile = new File(this.sFileVideoPath);
            currentVideoUri = Uri.fromFile(currentVideoFile);
        }
    }

    /* Get Temporary file
     */
    private File getTempFileString() {
        // Uses the app's own Pictures directory, creating it if absent, and names the file with
        // the current time plus "_photo.jpg". mPhotoFromCameraFile holds the directory only until
        // the caller assigns the returned file.
        mPhotoFromCameraFile = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!mPhotoFromCameraFile.exists()) {
            mPhotoFromCameraFile.mkdir();
        }
        return new File(mPhotoFromCameraFile, Utils.getCurrentTime() + "_" + TMP_FILE);
    }

    // Fill in data for existing galleryList.
    private void fillPhotoList() {
        // Records the display name of every image in external MediaStore so that
        // deletePhotosFromGallary can tell the new entry apart from existing ones.
        galleryList.clear();

        Cursor cursor = null;
        String[] projection = {MediaStore.Images.ImageColumns.DISPLAY_NAME};

        Uri mImageCaptureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (mImageCaptureUri != null) {
            cursor = getActivity().getContentResolver().query(mImageCaptureUri, projection, null, null, null);
        }

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                String name = cursor.getString(0);
                galleryList.add(name);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same as fillPhotoList for videos, filling galleryVideoList.
     */
    private void fillVideoList() {
        galleryVideoList.clear();

        Cursor cursor = null;
        String[] projection = {MediaStore.Video.VideoColumns.DISPLAY_NAME};
        Uri mImageCaptureUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (mImageCaptureUri != null) {
            cursor = getActivity().getContentResolver().query(mImageCaptureUri, projection, null, null, null);
        }

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                String name = cursor.getString(0);
                galleryVideoList.add(name);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /* Get Temporary file
    */
    private File getTempFileVideoString() {
        // Uses the app's own Movies directory and names the file "video", then the current time,
        // then ".mp4".
        mCurrentVideoFile = getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!mCurrentVideoFile.exists()) {
            mCurrentVideoFile.mkdir();
        }
        return new File(mCurrentVideoFile, TMP_VIDEO_FILE + Utils.getCurrentTime() + ".mp4");
    }


    /**
     * Scans external images for the first entry whose name is not in the pre-camera snapshot. If
     * that entry's file exists and is larger than currentFile, currentFile is replaced by a byte
     * copy of it. The entry is then removed from MediaStore and the method returns, so at most one
     * entry is handled. Nothing runs when currentFile is empty.
     */
    private void deletePhotosFromGallary() {
        Cursor c = null;
        String[] projection = {
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                BaseColumns._ID,};
        // content:// style URI for the "primary" external storage volume
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        if (currentFile != null) {

            if (images != null && currentFile.length() > 0) {
                c = getActivity().getContentResolver().query(images, projection, null, null, null);
            }

            if ((c != null) && (c.moveToFirst())) {

                do {
                    boolean isCameraImage = false;
                    for (String name : galleryList) {
                        if (name.equalsIgnoreCase(c.getString(1))) {
                            isCameraImage = true;
                            break;
                        }
                    }
                    if (!isCameraImage) {
                        File f = new File(c.getString(2));
                        if (f.exists()) {
                            if (currentFile.length() < c.getLong(0)) {
                                boolean isDeleted = false;
                                // The target is recreated before copying; a failed delete skips
                                // the copy, but the MediaStore entry is still removed.
                                isDeleted = currentFile.delete();
                                if (isDeleted) {
                                    try {
                                        currentFile.createNewFile();
                                        //copy the image here
                                        FileChannel src = null, dst = null;
                                        try {
                                            src = new FileInputStream(f).getChannel();
                                            dst = new FileOutputStream(currentFile).getChannel();
                                            dst.transferFrom(src, 0, src.size());
                                        } finally {
                                            if (src != null)
                                                src.close();
                                            if (dst != null)
                                                dst.close();
                                        }
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                        // remove entry from media store
                        getActivity().getContentResolver().delete(
                                images,
                                MediaStore.Images.ImageColumns._ID + "=" + c.getString(3),
                                null);
                        c.close();
                        return;
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same scan as deletePhotosFromGallary for videos, except that the copy also runs when the
     * sizes are equal and there is no check that currentVideoFile is non-empty.
     */
    private void deleteVideoFromGallery() {
        Cursor c = null;
        String[] projection = {
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                BaseColumns._ID,
        };
// content:// style URI for the "primary" external storage volume
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        if (currentVideoFile != null) {

            if (video != null) {
                c = getActivity().getContentResolver().query(video, projection, null, null, null);
            }

            if ((c != null) && (c.moveToFirst())) {

                do {
                    boolean isCameraVideo = false;
                    for (String name : galleryVideoList) {
                        if (name.equalsIgnoreCase(c.getString(1))) {
                            isCameraVideo = true;
                            break;
                        }
                    }
                    if (!isCameraVideo) {
                        File f = new File(c.getString(2));
                        if (f.exists()) {
                            if (currentVideoFile.length() <= c.getLong(0)) {
                                boolean isDeleted = false;
                                isDeleted = currentVideoFile.delete();
                                if (isDeleted) {
                                    try {
                                        currentVideoFile.createNewFile();
                                        //copy the video here
                                        FileChannel src = null, dst = null;
                                        try {
                                            src = new FileInputStream(f).getChannel();
                                            dst = new FileOutputStream(currentVideoFile).getChannel();
                                            dst.transferFrom(src, 0, src.size());
                                        } finally {
                                            if (src != null)
                                                src.close();
                                            if (dst != null)
                                                dst.close();
                                        }
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        }
                        // remove entry from media store
                        getActivity().getContentResolver().delete(
                                video,
                                MediaStore.Video.VideoColumns._ID + "=" + c.getString(3),
                                null);
                        c.close();
                        return;
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The request code passed in is an EDIT code, so the editor's result reaches the matching
     * edited-image branch in onActivityResult.
     */
    private void onPhotoTaken(int value, String mImageCaptureUri) {
        // open the photo editor with the file received from camera or gallery
        Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);

        intent.putExtra("selectedImagePath", mImageCaptureUri);

        startActivityForResult(intent, value);

    }

    /**
     * Sets the hints, button texts and FAB labels from the language JSON; the FAB labels are also
     * what showPrompt compares against these same keys.
     */
    private void setLanguageForLabels(){
        try{
            String strQuickNote = response.has("QUICK_NOTES") ? response.getString("QUICK_NOTES") : getResources().getString(R.string.QUICK_NOTES);
            String strDate = response.has("DATE") ? response.getString("DATE") : getResources().getString(R.string.DATE);
            String strPriority = response.has("PRIORITY") ? response.getString("PRIORITY") : getResources().getString(R.string.PRIORITY);
            String strForwardTo = response.has("FORWARD_TO_ANOTHER_USER") ? response.getString("FORWARD_TO_ANOTHER_USER") : getResources().getString(R.string.FORWARD_TO_ANOTHER_USER);
            String strMatch = response.has("EMAIL_MUST_MATCH") ? response.getString("EMAIL_MUST_MATCH") : getResources().getString(R.string.EMAIL_MUST_MATCH);
            String strSaveToCloud = response.has("SAVE_TO_CLOUD") ? response.getString("SAVE_TO_CLOUD") : getResources().getString(R.string.SAVE_TO_CLOUD);
            String strSaveToDrafts = response.has("SAVE_TO_DRAFTS") ? response.getString("SAVE_TO_DRAFTS") : getResources().getString(R.string.SAVE_TO_DRAFTS);
            String strAudio = response.has("AUDIO") ? response.getString("AUDIO") : getResources().getString(R.string.AUDIO);
            String strVideoCamera = response.has("RECORD_VIDEO") ? response.getString("RECORD_VIDEO") : getResources().getString(R.string.RECORD_VIDEO);
            String strVideoGallery = response.has("ADD_VIDEO") ? response.getString("ADD_VIDEO") : getResources().getString(R.string.ADD_VIDEO);
            String strPhotoCamera = response.has("CAMERA") ? response.getString("CAMERA") : getResources().getString(R.string.CAMERA);
            String strPhotoGallery = response.has("GALLERY") ? response.getString("GALLERY") : getResources().getString(R.string.GALLERY);

            memoErrorWrapper.setHint(strQuickNote);
            dateErrorWrapper.setHint(strDate);
            priority.setText(strPriority);
            forwardToErrorWrapper.setHint(strForwardTo);
            forwardToHint.setText(strMatch);
            btnSaveToCloud.setText(strSaveToCloud);
            btnSave.setText(strSaveToDrafts);
            fabAudio.setLabelText(strAudio);
            fabVideoRecord.setLabelText(strVideoCamera);
            fabVideoAdd.setLabelText(strVideoGallery);
            fabPhoto.setLabelText(strPhotoCamera);
            fabGallery.setLabelText(strPhotoGallery);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
