/*
 * Shows one stored personal action from the local SQLite database, read-only at first and as an
 * editable form after the menu's edit item is chosen, and writes edits back. onCreateView fills
 * the views from the ACTION_LOG row and the PHOTO_ATTACH rows for the ACTION_ID argument.
 * Attachments are kept in imageAttach, with an index-aligned copy in arrayList for the
 * AttachmentAdapter. Photos and videos arrive from pickers or the camera in onActivityResult, and
 * audio returns from RecordAudioActivity through static Utils fields read in onResume. A long
 * press starts an action mode on the host activity named by the "screen" argument, and its delete
 * removes rows at once, while Save inserts only newly added attachments.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ImageItemsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.ClosedItemsActivity;
import com.cydafen.onthego.ui.activities.OpenPastDueItemsActivity;
import com.cydafen.onthego.ui.activities.OpenPendingItemsActivity;
import com.cydafen.onthego.ui.activities.PreviewActivity;
import com.cydafen.onthego.ui.activities.RecordAudioActivity;
import com.cydafen.onthego.ui.adapters.AttachmentAdapter;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the click listener for the buttons, the date and spinner listener, the
 * attachment item listener and the action mode callback, so every callback reads and writes the
 * same fields below.
 */
public class PersonalActionEditFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener, AttachmentAdapter.OnItemClickListener, ActionMode.Callback {

    /**
     * Display settings built once in onCreate and handed to every AttachmentAdapter this class
     * creates, so all thumbnails share the same placeholders and decoding settings.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * imageAttach holds the attachments, and populateRecyclerView rebuilds arrayList from it as
     * fresh copies in the same order, so an index means the same attachment in both. Deleting
     * removes the same index from each, which keeps that alignment. arrayList stays null until
     * populateRecyclerView first runs from loadDataToUIFromDb.
     */
    private ArrayList<ImageItemsDto> arrayList, imageAttach = new ArrayList<>();
    private TextView noAttachment, txtHintDateClosed;
    private RecyclerView recyclerAttachment;
    /**
     * attachmentName is bound in initView and then rebound to the field of each naming dialog that
     * showPrompt opens, so after a prompt it refers to that dialog's field.
     */
    private EditText editMemo, editDateIdentified, editDueDate,
            editActionTaken, editDateClosed, editDaysBefore,
            attachmentName;
    private TextInputLayout nameErrorWrapper;
    private TextInputLayout memoErrorWrapper,
            dateDueErrorWrapper, actionTakenErrorWrapper;
    private FloatingActionMenu famAttachment;
    private FloatingActionButton fabGallery, fabPhoto, fabVideoAdd, fabVideoRecord, fabAudio;
    private Spinner personalActionPriority;
    private LinearLayout linearPersonalActionHints;
    private AppCompatButton btnSave;

    /**
     * Kept so the edit item can be hidden when editing starts and shown again after a successful
     * save.
     */
    private Menu openPendingDetailsMenu;
    /**
     * Request codes for startActivityForResult. Together with PHOTO_PICKER_ACTIVITY (0) and
     * VIDEO_PICKER_ACTIVITY (2), declared further down, they give four distinct codes that
     * addAttachment sends and onActivityResult dispatches on.
     */
    protected static final int PHOTO_CAMERA_ACTIVITY = 1;
    protected static final int VIDEO_CAMERA_ACTIVITY = 3;
    /**
     * Target file for a camera photo, set by addAttachment before the capture and read back after
     * it in onActivityResult; mCurrentVideoFile plays the same role for recorded video.
     */
    protected File mPhotoFromCameraFile;
    protected File mCurrentVideoFile;
    /**
     * These static fields are shared by every instance of this fragment. setsFilePath and
     * setsFileVideoPath replace them together before each capture, and the Uris are the ones
     * handed to the camera as EXTRA_OUTPUT.
     */
    public static String sFileVideoPath = "";
    private static File currentFile;
    private static Uri currentUri;
    public static File currentVideoFile;
    public static Uri currentVideoUri;

    /**
     * File name parts for capture targets: the photo part is appended after a timestamp, and the
     * video part is placed before it.
     */
    private static String TMP_FILE = "photo.jpg";
    private static String TMP_VIDEO_FILE = "video";
    private static String sFilePath = "";

    /**
     * Picked date parts with a zero-based month, as Calendar uses. All start at today in onCreate,
     * and the identified ones are then overwritten from the stored row.
     */
    private int yearIdentified, monthIdentified, dayIdentified;
    private int yearDue, monthDue, dayDue;
    private int yearClosed, monthClosed, dayClosed;
    /**
     * Today's date, captured in onCreate; it is the latest date the date-identified picker allows.
     */
    private Calendar c;
    private String[] dateIdentified, dateDue, dateClosed;

    private SwitchCompat switchNotifyMe;
    private RelativeLayout dayBeforeLayout;

    /**
     * Both come from the fragment arguments. A fromScreen of "pendingitems" or "pastdueitems"
     * (case ignored) selects that host activity, and any other value selects ClosedItemsActivity.
     */
    private String actionId, fromScreen;
    /**
     * Localized labels read as JSON from the "LANGUAGE" preference. Each lookup uses the key from
     * it when present and otherwise the matching string resource.
     */
    private JSONObject response;

    /**
     * Non-null only while the contextual selection mode is showing. onDestroyActionMode sets it
     * back to null, which is how clicks tell selecting apart from opening an item.
     */
    private ActionMode mActionMode;
    private AttachmentAdapter mAdapter;
    /**
     * oldImageAttachSize counts the attachments already stored in PHOTO_ATTACH, and
     * newImageAttachSize counts all of them in the list, so indexes from old up to new are unsaved
     * additions at the end. For example, loading 3 and adding 2 gives old 3 and new 5; a save
     * inserts indexes 3 and 4 and then sets old to 5.
     */
    private int newImageAttachSize, oldImageAttachSize;
    /**
     * Adapter positions picked in the action mode. toggleSelection adds or removes a position,
     * select-all refills the list, and delete sorts it before use.
     */
    private ArrayList<Integer> selectedList;

    private FrameLayout fAttachment;
    /**
     * Passed as a string extra to RecordAudioActivity; it reads "true" from the moment the edit
     * item is chosen until a save, and "false" otherwise.
     */
    private String audioEdit = "false";

    ///for Gallery
    public ArrayList<String> galleryList = new ArrayList<String>();
    /**
     * galleryList holds the display names of every MediaStore image, taken just before a camera
     * capture; deletePhotosFromGallary treats any name missing from this snapshot as the entry the
     * capture added. galleryVideoList does the same for videos.
     */
    public ArrayList<String> galleryVideoList = new ArrayList<String>();

    private Toolbar mToolbar;

    public PersonalActionEditFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle must be present and carry "ACTION_ID" and "screen", since both are read
     * directly and fromScreen is compared again in onResume and on long press.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the edit item never appears.
        setHasOptionsMenu(true);

        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        selectedList = new ArrayList<>();
        Bundle bundle = this.getArguments();
        actionId = bundle.getString("ACTION_ID");
        fromScreen = bundle.getString("screen");


        // Images decode with a reduced in-sample size and as RGB_565, which uses two bytes per
        // pixel, and are cached on disk; the three drawables cover loading, an empty Uri and
        // failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_insert_photo_white_24dp)
                .showImageForEmptyUri(R.drawable.ic_camera_alt_white_36dp)
                .showImageOnFail(R.drawable.ic_error_black_48dp)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading()
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Restoring ActionMode
        if (savedInstanceState != null && mAdapter != null) {
            // This restore runs only when mAdapter is already set on this instance, and the
            // adapter is first created in onCreateView, which comes after onCreate. The action
            // mode is restarted through the same host activity that onListItemLongClick would use.
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                if (fromScreen.equalsIgnoreCase("pendingitems")) {
                    mActionMode = OpenPendingItemsActivity.getInstance().startSupportActionMode(PersonalActionEditFragment.this);
                } else if (fromScreen.equalsIgnoreCase("pastdueitems")) {
                    mActionMode = OpenPastDueItemsActivity.getInstance().startSupportActionMode(PersonalActionEditFragment.this);
                } else {
                    mActionMode = ClosedItemsActivity.getInstance().startSupportActionMode(PersonalActionEditFragment.this);
                }
                setContextTitle(mAdapter.getSelectedItemCount());
            }

            // Restoring list item
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // Restores the remembered list position, which setSelection scrolls to after a
                // delay.
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }

        // All three date groups start at today. loadDataToUIFromDb later replaces the identified
        // parts with the stored date, while the due and closed parts stay at today until the user
        // picks them.
        c = Calendar.getInstance();
        yearIdentified = c.get(Calendar.YEAR);
        monthIdentified = c.get(Calendar.MONTH);
        dayIdentified = c.get(Calendar.DAY_OF_MONTH);

        yearDue = c.get(Calendar.YEAR);
        monthDue = c.get(Calendar.MONTH);
        dayDue = c.get(Calendar.DAY_OF_MONTH);

        yearClosed = c.get(Calendar.YEAR);
        monthClosed = c.get(Calendar.MONTH);
        dayClosed = c.get(Calendar.DAY_OF_MONTH);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's inflater is used rather than the one passed in. The menu is stored so
        // onOptionsItemSelected and validatePersonalActionData can toggle the edit item.
        getActivity().getMenuInflater().inflate(R.menu.menu_action_log_edit, menu);
        openPendingDetailsMenu = menu;
        try {
            menu.findItem(R.id.action_edit_data).setTitle(response.has("EDIT") ? response.getString("EDIT") : getResources().getString(R.string.EDIT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Edit makes the form editable and lets a tapped recording be edited. It hides the edit
        // item until Save restores it, and it shows the attachment area even when that area is
        // empty, so new items can be added.
        if (id == R.id.action_edit_data) {
            enableDisableViews(true);
            audioEdit = "true";
            openPendingDetailsMenu.findItem(R.id.action_edit_data).setVisible(false);
            fAttachment.setVisibility(View.VISIBLE);
            recyclerAttachment.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_personal_action_entry, container, false);
        // initView must run first, because loadDataToUIFromDb writes into the views it binds.
        // loadDataToUIFromDb ends by calling enableDisableViews(false), so the fragment always
        // opens read-only.
        initView(view);

        loadDataToUIFromDb(actionId);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each branch casts the host to the activity its fromScreen value names, so that value
        // must match the activity actually hosting this fragment.
        if (fromScreen.equalsIgnoreCase("pendingitems")) {
            ((OpenPendingItemsActivity) getActivity()).setActionBarTitle(getString(R.string.open_pending_detail));
        } else if (fromScreen.equalsIgnoreCase("pastdueitems")) {
            ((OpenPastDueItemsActivity) getActivity()).setActionBarTitle(getString(R.string.open_past_due_detail));
        } else {
            ((ClosedItemsActivity) getActivity()).setActionBarTitle(getString(R.string.closed_detail));
        }

        // A non-empty Utils.recordedFilePath means RecordAudioActivity produced a result. If
        // mIsAttachingNew is true (set by the audio button), a new entry is appended. If it is
        // false (set by tapping an existing recording), the entry at Utils.mAttachmentPosition is
        // renamed and keeps its path.
        if (!Utils.recordedFilePath.equalsIgnoreCase("")) {
            if (Utils.mIsAttachingNew)
                insertImageDetail(Utils.recordingTitle, Utils.recordedFilePath);
             else
                editImageDetail(Utils.recordingTitle, Utils.mAttachmentPosition);
        }
        // Clearing afterwards stops the same recording from being applied again on the next
        // resume.
        Utils.clearRecordedData();

    }


    @Override
    public void onClick(View v) {

        // The four photo and video buttons open the naming prompt, passing their label as the
        // title key and their request code. The audio button skips the prompt and opens the
        // recorder directly.
        switch (v.getId()) {

            case R.id.fab_pa_gallery:
                String gallery = fabGallery.getLabelText();
                showPrompt(gallery, "Please enter optional photo name or else, click on Skip button to continue", PHOTO_PICKER_ACTIVITY);
                break;

            case R.id.fab_pa_photo:
                String photo = fabPhoto.getLabelText();
                showPrompt(photo, "Please enter optional photo name or else, click on Skip button to continue", PHOTO_CAMERA_ACTIVITY);
                break;

            case R.id.fab_pa_video_add:
                String videoAdd = fabVideoAdd.getLabelText();
                showPrompt(videoAdd, "Please enter optional video name or else, click on Skip button to continue", VIDEO_PICKER_ACTIVITY);
                break;

            case R.id.fab_pa_video:
                String videoRecord = fabVideoRecord.getLabelText();
                showPrompt(videoRecord, "Please enter optional video name or else, click on Skip button to continue", VIDEO_CAMERA_ACTIVITY);
                break;

            case R.id.fab_pa_audio:
                String audio = fabAudio.getLabelText();

                // Marks the coming recording as new, so onResume appends it instead of renaming an
                // existing entry.
                Utils.mIsAttachingNew = true;
                Intent intent = new Intent(getActivity(), RecordAudioActivity.class);
                intent.putExtra("audioEdit", "true");
                startActivity(intent);
                break;

            case R.id.btn_pa_save:
                validatePersonalActionData();
                break;
        }
        // Runs after every case, including Save, and collapses the floating menu with animation.
        famAttachment.close(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Fills the due date with the date identified plus the day count stored for the chosen
        // priority; enableDisableViews attaches this listener only in edit mode. The start string
        // is month-day-year with a one-based month, so monthIdentified 2 and dayIdentified 5 give
        // a string beginning "3-5-". A count of zero or less, or the placeholder entry, which
        // matches none of the three names, leaves the due date as it is.
        if (personalActionPriority.getSelectedItem().toString().equalsIgnoreCase("High")) {

            int daysDue = Utils.getPriorityValueFromDB("High", getActivity());
            if (daysDue > 0) {
                String initialDate = (monthIdentified + 1) + "-" + dayIdentified + "-" + yearIdentified;
                editDueDate.setText(Utils.getNewDate(daysDue, initialDate));
            }
        } else if (getPrioritySelectedItem().equalsIgnoreCase("Medium")) {

            int daysDue = Utils.getPriorityValueFromDB("Medium", getActivity());
            if (daysDue > 0) {
                String initialDate = (monthIdentified + 1) + "-" + dayIdentified + "-" + yearIdentified;
                editDueDate.setText(Utils.getNewDate(daysDue, initialDate));
            }
        } else if (getPrioritySelectedItem().equalsIgnoreCase("Low")) {

            int daysDue = Utils.getPriorityValueFromDB("Low", getActivity());
            if (daysDue > 0) {
                String initialDate = (monthIdentified + 1) + "-" + dayIdentified + "-" + yearIdentified;
                editDueDate.setText(Utils.getNewDate(daysDue, initialDate));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        // The picked values go into the identified-date fields before the dialog id is checked.
        // The text is built as day/month/year with a one-based month, and Utils.setDateInFormat
        // formats it into the field whose id matches; the closed-date id writes no text.
        this.dayIdentified = day;
        this.monthIdentified = month;
        this.yearIdentified = year;
        String selectedDate = dayIdentified + "/" + (monthIdentified + 1) + "/" + yearIdentified;
        switch (datePickerDialog.getId()) {
            case R.id.et_pa_date_identified:
                editDateIdentified.setText(Utils.setDateInFormat(selectedDate));
                break;

            case R.id.et_pa_due_date:
                editDueDate.setText(Utils.setDateInFormat(selectedDate));
                break;

            case R.id.et_pa_date_closed:
                break;
        }

    }

    @Override
    public boolean onListItemClick(int position) {
        // In selection mode a click toggles the item instead of opening it; INVALID_POSITION (-1)
        // falls through to the normal path.
        if (mActionMode != null) {
            if (position != INVALID_POSITION) {
                toggleSelection(position);
                return true;
            }

        }

        // Adapter positions index imageAttach directly, which relies on arrayList and imageAttach
        // staying aligned. A path containing ".mp3" opens the recorder on that recording: its
        // position is stored and mIsAttachingNew is cleared, so onResume renames the entry in
        // place. Any other path opens PreviewActivity.
        if (mAdapter.getItemCount() > 0) {
            if (imageAttach.get(position).getImagePath().contains(".mp3")) {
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

    @Override
    public void onListItemLongClick(int position) {
        // The mode starts only on the first long press; later long presses only toggle. The host
        // activity chosen matches the one used in onResume.
        if (mActionMode == null) {
            if (fromScreen.equalsIgnoreCase("pendingitems")) {
                mActionMode = OpenPendingItemsActivity.getInstance().startSupportActionMode(PersonalActionEditFragment.this);
            } else if (fromScreen.equalsIgnoreCase("pastdueitems")) {
                mActionMode = OpenPastDueItemsActivity.getInstance().startSupportActionMode(PersonalActionEditFragment.this);
            } else {
                mActionMode = ClosedItemsActivity.getInstance().startSupportActionMode(PersonalActionEditFragment.this);
            }
        }
        toggleSelection(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Labels come from the localized JSON, falling back to string resources. Mode 2 puts the
        // adapter in multiple selection, and from Lollipop on the status bar takes the accent
        // color until onDestroyActionMode restores it. Returning true lets the mode show.
        mode.getMenuInflater().inflate(R.menu.menu_item_list_context, menu);
        try {
            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            MenuItem delete = menu.findItem(R.id.action_delete);

            String select_all = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().getString(R.string.SELECT_ALL);
            String del_str = response.has("DELETE") ? response.getString("DELETE") : getResources().getString(R.string.DELETE);

            selectAll.setTitle(select_all);
            delete.setTitle(del_str);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // multiple selection mode
        mAdapter.setMode(2);
        if (Utils.hasLollipop())
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // The selected positions are copied through a TreeSet, which drops duplicates and
            // sorts them, then walked from the highest down so no removal shifts a position still
            // waiting. With {1, 3}, index 3 goes first and index 1 still names the right item;
            // ascending order would remove 1 and then hit the item that had been at 4.
            case R.id.action_delete:
                int attachListItemId;

                ListIterator<Integer> listIterator;
                ArrayList<Integer> arrayListSelectedItems = new ArrayList<>();
                TreeSet<Integer> treeSet = new TreeSet<>();

                treeSet.addAll(selectedList);

                arrayListSelectedItems.clear();
                arrayListSelectedItems.addAll(treeSet);

                // Starting the iterator at the list size places it after the last element, so
                // previous() yields the largest index first.
                listIterator = arrayListSelectedItems.listIterator(arrayListSelectedItems.size());

                while (listIterator.hasPrevious()) {
                    attachListItemId = listIterator.previous();
                    // The stored row is deleted right away, before any Save, using the timestamp
                    // as the key. An unsaved attachment has no row yet, so nothing matches for it.
                    deleteAttachment(arrayList.get(attachListItemId).getTimestamp());
                    arrayList.remove(attachListItemId);
                    imageAttach.remove(attachListItemId);
                    // Counter bookkeeping for the next save: removing a saved item shrinks both
                    // counts, while removing an unsaved one shrinks only the new count. From old 3
                    // and new 5, deleting index 4 gives 3 and 4, and then deleting index 1 gives 2
                    // and 3, so the unsaved item now at index 2 is still inserted on save.
                    if (attachListItemId < oldImageAttachSize) {
                        oldImageAttachSize--;
                    }
                    newImageAttachSize--;
                }

                // The adapter drops its own selected items from its list; the fragment's lists
                // were already changed above.
                mAdapter.removeItems(mAdapter.getSelectedItems());

                String deleted = null;
                try {
                    deleted = response.has("DELETED") ? response.getString("DELETED") : getResources().getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar.make(getActivity().findViewById(R.id.personal_action_entry_view), deleted, Snackbar.LENGTH_SHORT).show();
                // Finishing the mode calls onDestroyActionMode, which clears both the adapter
                // selection and selectedList.
                mActionMode.finish();

                // Shows the empty text once the last attachment is gone; the recycler itself is
                // not hidden here.
                if (mAdapter.getItemCount() == 0) {
                    noAttachment.setVisibility(View.VISIBLE);
                }

                return true;
            case R.id.action_select_all:
                // selectedList is refilled with every index from 0 to count minus 1, so delete
                // sees all of them and not only the tapped ones.
                mAdapter.selectAll();
                selectedList.clear();
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    selectedList.add(i);
                }
                setContextTitle(mAdapter.getSelectedItemCount());
                return true;
            default:
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // back to single selection mode
        mAdapter.setMode(1);
        // Both selection records are cleared together. Setting mActionMode to null makes clicks
        // open items again, and from Lollipop on the status bar color is restored.
        mAdapter.clearSelection();
        selectedList.clear();

        mActionMode = null;
        if (Utils.hasLollipop())
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }


    @Override
    public void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        super.onActivityResult(RequestCode, ResultCode, data);

        // Only cancelled results are ignored. Each case uses mAttachFile, the name from the naming
        // prompt, as the attachment title.
        if (ResultCode != Activity.RESULT_CANCELED) {

            switch (RequestCode) {
                case PHOTO_PICKER_ACTIVITY: {
                    Uri selectedUri = data.getData();
                    String path = selectedUri.toString();
                    // Only content: Uris are kept, and each is stored as its string form rather
                    // than copied into a file.
                    if (selectedUri.toString().contains("content:")) {
                        insertImageDetail(mAttachFile, path);
                    }
                    break;
                }

                case VIDEO_PICKER_ACTIVITY:
                    Uri selectedVideoUri = data.getData();
                    String path = selectedVideoUri.toString();

                    // Reads the clip's duration in milliseconds and its size in bytes from
                    // MediaStore. If either value is missing or fails to parse, it stays 0, which
                    // passes the limits below.
                    Cursor cursor = MediaStore.Video.query(getActivity().getContentResolver(), selectedVideoUri, new String[]{MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE});

                    String duration;
                    String size;
                    int millisec = 0;
                    int sz = 0;
                    try {
                        if (cursor.moveToFirst()) {
                            duration = cursor.getString(0);
                            size = cursor.getString(1);

                            millisec = Integer.parseInt(duration);
                            sz = Integer.parseInt(size);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The limits are 30000 ms and 15 × 1024 × 1024 = 15,728,640 bytes, the same as
                    // those set on the recording intent. When both are exceeded, only the duration
                    // message is shown.
                    if (millisec > 30000 || sz > 1024 * 1024 * 15) {

                        String message = "";
                        if (millisec > 30000) {
                            message = "Please select video less than 30 Seconds";
                        } else {
                            message = "Please select video less than 15 MB";
                        }

                        Utils.showDialog(getActivity(), message);

                    } else {
                        if (selectedVideoUri.toString().contains("content:")) {
                            insertImageDetail(mAttachFile, path);
                        }
                    }
                    break;

                case PHOTO_CAMERA_ACTIVITY:
                    Bundle cameraTmp = (data != null) ? data.getExtras() : null;
                    // When the camera returned a "data" bitmap extra, nothing is added. Otherwise
                    // the photo is taken from mPhotoFromCameraFile, the EXTRA_OUTPUT target.
                    if (cameraTmp != null && (Bitmap) cameraTmp.get("data") != null) {

                    } else {
                        if (mAttachFile.trim().length() > 0) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // getCanonicalPath can throw IOException. In that case
                                        // nothing is inserted, and in this branch mAttachFile is
                                        // still cleared.
                                        insertImageDetail(mAttachFile, "file://" + mPhotoFromCameraFile.getCanonicalPath());
                                        Log.i("path", "file://" + mPhotoFromCameraFile.getCanonicalPath());
                                        deletePhotosFromGallary();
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
                                        insertImageDetail(mAttachFile, "file://" + mPhotoFromCameraFile.getCanonicalPath());
                                        deletePhotosFromGallary();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;

                case VIDEO_CAMERA_ACTIVITY:
                    Bundle videoCameraTmp = (data != null) ? data.getExtras() : null;
                    // Same handling as for photos, using mCurrentVideoFile and
                    // deleteVideoFromGallery; each branch also prints the file size to standard
                    // output.
                    if (videoCameraTmp != null && (Bitmap) videoCameraTmp.get("data") != null) {

                    } else {
                        if (mAttachFile.trim().length() > 0) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        insertImageDetail(mAttachFile, "file://" + mCurrentVideoFile.getCanonicalPath());
                                        System.out.println("if video file size : " + mCurrentVideoFile.length());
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
                                        System.out.println("else video file size : " + mCurrentVideoFile.length());
                                        deleteVideoFromGallery();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    private void initView(View view) {
        // The layout's own toolbar is hidden; onResume sets the title on the host activity
        // instead.
        mToolbar = (Toolbar) view.findViewById(R.id.app_bar_personal_entry);
        mToolbar.setVisibility(View.GONE);
        noAttachment = (TextView) view.findViewById(R.id.tv_pa_no_attachments);
        fAttachment = (FrameLayout)view.findViewById(R.id.fl_pa_attachment);
        recyclerAttachment = (RecyclerView) view.findViewById(R.id.recycler_view_attachment);
        recyclerAttachment.setHasFixedSize(true);
        // Attachments scroll sideways in a single row.
        recyclerAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        famAttachment = (FloatingActionMenu) view.findViewById(R.id.menu_pa_attachment);
        fabGallery = (FloatingActionButton) view.findViewById(R.id.fab_pa_gallery);
        fabPhoto = (FloatingActionButton) view.findViewById(R.id.fab_pa_photo);
        fabVideoAdd = (FloatingActionButton) view.findViewById(R.id.fab_pa_video_add);
        fabVideoRecord = (FloatingActionButton) view.findViewById(R.id.fab_pa_video);
        fabAudio = (FloatingActionButton) view.findViewById(R.id.fab_pa_audio);

        editMemo = (EditText) view.findViewById(R.id.et_pa_memo);
        editDateIdentified = (EditText) view.findViewById(R.id.et_pa_date_identified);
        editDueDate = (EditText) view.findViewById(R.id.et_pa_due_date);
        editActionTaken = (EditText) view.findViewById(R.id.et_pa_action_taken);
        editDateClosed = (EditText) view.findViewById(R.id.et_pa_date_closed);

        attachmentName = (EditText) view.findViewById(R.id.et_attachment_name);

        personalActionPriority = (Spinner) view.findViewById(R.id.et_pa_priority);

        linearPersonalActionHints = (LinearLayout) view.findViewById(R.id.ll_personal_action_hints);
        txtHintDateClosed = (TextView) view.findViewById(R.id.hint_date_closed_personal);

        memoErrorWrapper = (TextInputLayout) view.findViewById(R.id.pa_memo_wrapper);
        dateDueErrorWrapper = (TextInputLayout) view.findViewById(R.id.pa_date_due_wrapper);
        actionTakenErrorWrapper = (TextInputLayout) view.findViewById(R.id.pa_action_taken_wrapper);

        // The spinner entries come from R.array.priority. getSpinnerPriorityPosition places High,
        // Medium and Low at indexes 1, 2 and 3, with the placeholder at 0.
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(CydafenAppController.getInstance(), R.layout.spinner_item, getResources().getStringArray(R.array.priority));
        priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        personalActionPriority.setAdapter(priorityAdapter);

        btnSave = (AppCompatButton) view.findViewById(R.id.btn_pa_save);
        btnSave.setOnClickListener(this);

        famAttachment.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {

            }

        });
        fabGallery.setOnClickListener(this);
        fabPhoto.setOnClickListener(this);
        fabVideoAdd.setOnClickListener(this);
        fabVideoRecord.setOnClickListener(this);
        fabAudio.setOnClickListener(this);
        // Touching outside the floating menu collapses it.
        famAttachment.setClosedOnTouchOutside(true);

        editDateIdentified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The identified-date picker opens on the current identified date and allows
                // nothing after today (c). Its own listener builds day-month-year with a one-based
                // month before formatting.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                dayIdentified = dayOfMonth;
                                monthIdentified = monthOfYear;
                                yearIdentified = year;
                                String selectedDate = dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified;
                                editDateIdentified.setText(Utils.setDateInFormat(selectedDate));
                            }
                        }, yearIdentified, monthIdentified, dayIdentified);
                datePickerDialog.vibrate(false);
                datePickerDialog.setTitle("Date Identified");
                datePickerDialog.setMaxDate(c);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }

        });

        editDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The due picker's earliest date is the date identified. The parts are joined as
                // day-month-year with a one-based month and parsed with "dd-MM-yyyy", which also
                // accepts single-digit parts such as "5-3-".
                String selectedDate = dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified;
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                Date date = null;
                try {
                    date = formatter.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(date);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                yearDue = year;
                                monthDue = monthOfYear;
                                dayDue = dayOfMonth;
                                String selectedDate = dayDue + "-" + (monthDue + 1) + "-" + yearDue;

                                editDueDate.setText(Utils.setDateInFormat(selectedDate));
                            }
                        }, yearDue, monthDue, dayDue);
                datePickerDialog.vibrate(false);
                datePickerDialog.setTitle("Date Due");
                // setMinDate stops the user from picking a due date before the date identified;
                // the picker opens on the current due parts.
                datePickerDialog.setMinDate(mCalendar);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        editDateClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A closing date can be picked only once action taken has text; otherwise that
                // field shows an error. The picker then allows no date before the date identified,
                // computed the same way as for the due date.
                if (TextUtils.isEmpty(editActionTaken.getText().toString())) {
                    actionTakenErrorWrapper.setError(getString(R.string.pa_action_taken_error));
                    editActionTaken.setFocusable(true);
                } else {
                    String selectedDate = dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified;
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = null;
                    try {
                        date = formatter.parse(selectedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(date);


                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    yearClosed = year;
                                    monthClosed = monthOfYear;
                                    dayClosed = dayOfMonth;
                                    String selectedDate = dayClosed + "-" + (monthClosed + 1) + "-" + yearClosed;

                                    editDateClosed.setText(Utils.setDateInFormat(selectedDate));
                                }
                            }, yearClosed, monthClosed, dayClosed);
                    datePickerDialog.vibrate(false);
                    datePickerDialog.setTitle("Date Closed");
                    datePickerDialog.setMinDate(mCalendar);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
            }
        });

        switchNotifyMe = (SwitchCompat) view.findViewById(R.id.switch_notify_me);
        dayBeforeLayout = (RelativeLayout) view.findViewById(R.id.rl_days_before_layout);
        editDaysBefore = (EditText) view.findViewById(R.id.edit_days_before);
        // The switch state is stored in the global "NOTIFYME" preference, not per action, and
        // shows or hides the days-before row. Calling setChecked with the state the switch already
        // has does not fire the listener again, so the calls inside do not recurse.
        switchNotifyMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CydafenAppController.getPreferenceInstance().saveToPreference("NOTIFYME", "true");
                    dayBeforeLayout.setVisibility(View.VISIBLE);
                    editDaysBefore.setFocusable(true);
                    switchNotifyMe.setChecked(true);
                } else {
                    CydafenAppController.getPreferenceInstance().saveToPreference("NOTIFYME", "false");
                    dayBeforeLayout.setVisibility(View.GONE);
                    switchNotifyMe.setChecked(false);
                }
            }
        });

        // The listener is already attached, so restoring a state different from the current one
        // runs it and updates the days-before row. Restoring the state the switch already has does
        // not fire it.
        if (CydafenAppController.getPreferenceInstance().readFromPreference("NOTIFYME", "false").equals("true")) {
            switchNotifyMe.setChecked(true);
        } else {
            switchNotifyMe.setChecked(false);
        }

    }


    /**
     * Switches every form control between editable and read-only, and rebuilds the attachment
     * adapter over arrayList with its last flag set the opposite way. The priority listener is
     * attached only when editing, so the due date is filled in automatically only then.
     */
    private void enableDisableViews(boolean isEnable) {

        if (isEnable) {
            recyclerAttachment.setEnabled(true);
            famAttachment.setVisibility(View.VISIBLE);
            editMemo.setEnabled(true);
            editDateIdentified.setEnabled(true);
            editDueDate.setEnabled(true);
            editActionTaken.setEnabled(true);
            editDateClosed.setEnabled(true);
            personalActionPriority.setEnabled(true);
            txtHintDateClosed.setVisibility(View.VISIBLE);
            linearPersonalActionHints.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            mAdapter = new AttachmentAdapter(getActivity(), this, arrayList, "OFFLINE_MODE", options, imageLoader, false);
            recyclerAttachment.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            personalActionPriority.setOnItemSelectedListener(this);
            switchNotifyMe.setEnabled(true);
            editDaysBefore.setEnabled(true);

        } else {
            recyclerAttachment.setEnabled(false);
            famAttachment.setVisibility(View.GONE);
            editMemo.setEnabled(false);
            editDateIdentified.setEnabled(false);
            editDueDate.setEnabled(false);
            editActionTaken.setEnabled(false);
            editDateClosed.setEnabled(false);
            personalActionPriority.setEnabled(false);
            txtHintDateClosed.setVisibility(View.GONE);
            linearPersonalActionHints.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
            mAdapter = new AttachmentAdapter(getActivity(), this, arrayList, "OFFLINE_MODE", options, imageLoader, true);
            recyclerAttachment.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            personalActionPriority.setOnItemSelectedListener(null);
            switchNotifyMe.setEnabled(false);
            editDaysBefore.setEnabled(false);
        }


    }

    /**
     * Errors from opening the database are only logged. ACTION_LOG columns are read by position,
     * so what each field receives depends on the table's column order.
     */
    private void loadDataToUIFromDb(String actionLogId) {
        DataBaseUtils dataBaseUtils = new DataBaseUtils(getActivity());
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String actionQry = "select * from ACTION_LOG where mACTIONID=?";
        String attachQry = "select * from PHOTO_ATTACH where ACTION_ID=?";
        String[] queryArgs = new String[]{String.valueOf(actionLogId)};

        Cursor cr = dataBaseUtils.rawQuery("PHOTO_ATTACH", attachQry, queryArgs);
        Cursor actionCursor = dataBaseUtils.rawQuery("ACTION_LOG", actionQry, queryArgs);

        if (actionCursor.getCount() > 0) {
            // Every matching row overwrites the fields, so with several rows the last one fills
            // the form.
            for (int j = 0; j < actionCursor.getCount(); j++) {
                actionCursor.moveToPosition(j);
                editActionTaken.setText(actionCursor.getString(2));
                editDateClosed.setText(actionCursor.getString(4));
                editDueDate.setText(actionCursor.getString(5));
                Log.i("PersonalAction : ", actionCursor.getString(5));
                editDateIdentified.setText(actionCursor.getString(6));
                // The identified date fields follow the stored date, so that a priority picked later
                // counts the due date from it.
                String[] identified = Utils.getDateInFormat(actionCursor.getString(6)).split("-");
                // The code takes the parts as day, month and year, with a one-based month, hence
                // the minus one. Any other number of parts keeps today's values.
                if (identified.length == 3) {
                    dayIdentified = Integer.parseInt(identified[0]);
                    monthIdentified = Integer.parseInt(identified[1]) - 1;
                    yearIdentified = Integer.parseInt(identified[2]);
                }
                editDaysBefore.setText(actionCursor.getString(8));

                String priority = actionCursor.getString(9);
                int pos = getSpinnerPriorityPosition(priority);
                // getSpinnerPriorityPosition maps the stored name to a spinner index, returning 0
                // for an empty or unknown priority.
                personalActionPriority.setSelection(pos);
                editMemo.setText(actionCursor.getString(11));
            }

        }

        // Attachment columns are read as timestamp (0), path (2) and name (3). Both counters are
        // set to the loaded count, so a save inserts nothing until new items are added.
        if (cr.getCount() > 0) {
            imageAttach.clear();
            for (int k = 0; k < cr.getCount(); k++) {
                cr.moveToPosition(k);
                ImageItemsDto imageItems = new ImageItemsDto();
                imageItems.setTimestamp(cr.getString(0));
                imageItems.setImagePath(cr.getString(2));
                imageItems.setImageName(cr.getString(3));
                imageAttach.add(imageItems);
            }
            oldImageAttachSize = imageAttach.size();
            newImageAttachSize = imageAttach.size();
        }
        // With no rows, the attachment area is hidden and the counters keep their previous values.
        // populateRecyclerView then builds arrayList and shows the empty text.
        if (cr.getCount() == 0) {
            fAttachment.setVisibility(View.GONE);
        }
        populateRecyclerView(imageAttach);
        enableDisableViews(false);

        cr.close();
        actionCursor.close();
        dataBaseUtils.close();
    }

    /**
     * Index 0 is the placeholder entry, and names are matched ignoring case.
     */
    private int getSpinnerPriorityPosition(String priority) {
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

    public String getPrioritySelectedItem() {
        return (String) personalActionPriority.getSelectedItem();
    }


    /**
     * The current time becomes the attachment's timestamp, which later serves as its key in
     * PHOTO_ATTACH for insert and delete. Without a title, the name is "Video" when the path
     * contains ".mp4" or "video", and "Photo" otherwise. Raising newImageAttachSize marks the
     * entry as unsaved, and the form switches to edit mode so it can be saved.
     */
    public void insertImageDetail(String attachTitle, String value) {
        ImageItemsDto imageDto = new ImageItemsDto();
        String timeStamp = Utils.getCurrentTime();
        imageDto.setImagePath(value);
        imageDto.setTimestamp(timeStamp);
        if(attachTitle!=null && !attachTitle.equalsIgnoreCase("")) {
            imageDto.setImageName(attachTitle);
        }else {
            if (value.contains(".mp4") || value.contains("video")) {
                imageDto.setImageName("Video");
            } else {
                imageDto.setImageName("Photo");
            }
        }
        imageAttach.add(imageDto);
        newImageAttachSize++;
        populateRecyclerView(imageAttach);
        enableDisableViews(true);
    }
    /**
     * Changes only the name of an existing entry, keeping its path and timestamp. It leaves both
     * counters alone, so the number of unsaved items is unchanged.
     */
    public void editImageDetail(String attachTitle,int listPosition) {
        ImageItemsDto imageDto = imageAttach.get(listPosition);
        String timeStamp = imageDto.getTimestamp();
        String value = imageDto.getImagePath();
        imageDto.setImagePath(value);
        imageDto.setTimestamp(timeStamp);
        if(attachTitle!=null && !attachTitle.equalsIgnoreCase("")) {
            imageDto.setImageName(attachTitle);
        }else {
            if (value.contains(".mp4") || value.contains("video")) {
                imageDto.setImageName("Video");
            } else {
                imageDto.setImageName("Photo");
            }
        }
        imageAttach.set(listPosition,imageDto);
        populateRecyclerView(imageAttach);

    }

    /**
     * arrayList is rebuilt as new DTO copies in the same order as imageAttach. Each call then
     * creates a new adapter, using the constructor without the last flag, and replaces the
     * previous one.
     */
    private void populateRecyclerView(ArrayList<ImageItemsDto> imageAttach) {
        arrayList = new ArrayList<>();
        for (int i = 0; i < imageAttach.size(); i++) {
            arrayList.add(new ImageItemsDto(imageAttach.get(i).getImageName(), imageAttach.get(i).getImagePath(), imageAttach.get(i).getTimestamp()));
        }

        mAdapter = new AttachmentAdapter(getActivity(), this, arrayList, "OFFLINE_MODE", options, imageLoader);
        // The adapter gets this fragment as its item listener, which routes taps to
        // onListItemClick and onListItemLongClick.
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
     * Builds the mode title as the count, a space and the label, so 2 items give "2 " followed by
     * the localized SELECTED text. mActionMode must be non-null here.
     */
    private void setContextTitle(int itemsCount) {
        String itemSel = null;
        try {
            itemSel = response.has("SELECTED") ? response.getString("SELECTED") : getResources().getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mActionMode.setTitle(String.valueOf(itemsCount) + " " + itemSel);

    }

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private static final int INVALID_POSITION = -1;

    private int mActivatedPosition = INVALID_POSITION;

    /**
     * Records the position, then scrolls the list to it after a one-second delay.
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

    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    /**
     * Removes every PHOTO_ATTACH row with this timestamp, so rows sharing a timestamp go together.
     * Failures are only logged.
     */
    private void deleteAttachment(String timeStamp) {
        DataBaseUtils dataBaseUtil = new DataBaseUtils(getActivity());
        try {
            dataBaseUtil.open("CydafenDataBase.sqlite");
            dataBaseUtil.delete("PHOTO_ATTACH", "TIMESTAMP=?", new String[]{timeStamp});
            dataBaseUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer.valueOf selects the remove(Object) overload, which removes the value rather than the
     * element at that index. When the value was absent it is added, so selectedList mirrors the
     * adapter's toggle. Zero selected items ends the mode; otherwise the title and menu are
     * refreshed.
     */
    private void toggleSelection(int position) {
        mAdapter.toggleSelection(position, false);
        int count = mAdapter.getSelectedItemCount();
        if (!selectedList.remove(Integer.valueOf(position))) {
            selectedList.add(position);
        }
        if (count == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(count);
            mActionMode.invalidate();
        }
    }

    /**
     * Memo and due date are required and are checked in that order. Only the first failure shows
     * its error, and the other field's error is cleared; action taken is not required. A
     * successful save returns the form to read-only and hides the attachment area when it is
     * empty.
     */
    private void validatePersonalActionData() {
        if (TextUtils.isEmpty(editMemo.getText().toString().trim())) {
            memoErrorWrapper.setError(getString(R.string.pa_memo_error));
            editMemo.requestFocus();
            editMemo.setFocusable(true);
            dateDueErrorWrapper.setErrorEnabled(false);
        } else if (TextUtils.isEmpty(editDueDate.getText().toString().trim())) {
            dateDueErrorWrapper.setError(getString(R.string.pa_due_date_error));
            editDueDate.requestFocus();
            editDueDate.setFocusable(true);
            memoErrorWrapper.setErrorEnabled(false);
        } else {
            memoErrorWrapper.setErrorEnabled(false);
            dateDueErrorWrapper.setErrorEnabled(false);
            actionTakenErrorWrapper.setErrorEnabled(false);
            updateEditFormDataIntoDb(actionId);
            if (arrayList.size() > 0) {
                fAttachment.setVisibility(View.VISIBLE);
            } else {
                fAttachment.setVisibility(View.GONE);
            }
            audioEdit = "false";
            // Shows the edit item again so another edit can begin.
            openPendingDetailsMenu.findItem(R.id.action_edit_data).setVisible(true);
            enableDisableViews(false);
        }
    }

    private void updateEditFormDataIntoDb(String actionId) {
        // Clearing the pending recording data first keeps onResume from applying it after the
        // save.
        Utils.clearRecordedData();
        DataBaseUtils dataBaseUtil = new DataBaseUtils(getActivity());
        try {
            dataBaseUtil.open("CydafenDataBase.sqlite");
            ContentValues personalActionValues = new ContentValues();
            personalActionValues.put("mACTIONID", actionId);
            personalActionValues.put("mACTIONREQUIRED", editMemo.getText().toString());
            personalActionValues.put("mACTIONTAKEN", editActionTaken.getText().toString());
            personalActionValues.put("mCATEGORY", "");
            personalActionValues.put("mDATECOMPLETED", editDateClosed.getText().toString());
            personalActionValues.put("mDATEDUE", editDueDate.getText().toString());
            personalActionValues.put("mDATEIDENTIFIED", editDateIdentified.getText().toString());
            personalActionValues.put("mFFID", actionId);
            // With notifications off, "0" is stored instead of the typed day count. The
            // placeholder priority is stored as an empty string.
            if (switchNotifyMe.isChecked()) {
                personalActionValues.put("mNOTIFY", editDaysBefore.getText().toString());
            } else {
                personalActionValues.put("mNOTIFY", "0");
            }
            if (getPrioritySelectedItem().equalsIgnoreCase("Select Priority")) {
                personalActionValues.put("mPRIORITY", "");
            } else {
                personalActionValues.put("mPRIORITY", getPrioritySelectedItem());
            }
            personalActionValues.put("mSTATE", 0);
            personalActionValues.put("mTITLE", editMemo.getText().toString());
            // mIMAGE receives the current attachment count.
            personalActionValues.put("mIMAGE", arrayList.size());
            personalActionValues.put("mIsFastForwardSelected", "NO");
            personalActionValues.put("mEmail", "");

            // Only indexes from oldImageAttachSize up to newImageAttachSize are inserted, using
            // the arrayList entries at those positions. Afterwards old is raised to new, so a
            // second save does not insert them again.
            for (int i = oldImageAttachSize; i < newImageAttachSize; i++) {

                ContentValues attachValues = new ContentValues();
                attachValues.put("TIMESTAMP", arrayList.get(i).getTimestamp());
                attachValues.put("ACTION_ID", actionId);
                attachValues.put("IMAGE_PATH", arrayList.get(i).getImagePath());
                attachValues.put("IMAGE_NAME", arrayList.get(i).getImageName());
                dataBaseUtil.insert("PHOTO_ATTACH", null, attachValues);
            }
            oldImageAttachSize = newImageAttachSize;

            // The row update runs after the attachment inserts. Any exception is logged, and the
            // database is closed in finally.
            dataBaseUtil.update("ACTION_LOG", personalActionValues, "mActionId=?", new String[]{actionId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBaseUtil.close();
        }
    }

    private static final int PHOTO_PICKER_ACTIVITY = 0;
    /**
     * The name typed, or left blank, in the naming prompt; onActivityResult uses it as the
     * attachment title.
     */
    private String mAttachFile;

    protected static final int VIDEO_PICKER_ACTIVITY = 2;

    /**
     * Known button labels map to fixed titles, and any other label is used as it is. The button
     * handlers are set in onShow so they replace the default auto-dismiss. OK keeps the dialog
     * open until a name is typed, while Skip accepts whatever the field holds, even empty text,
     * and both then call addAttachment with the request code.
     */
    private void showPrompt(String msg, final String instruction, final int call) {
        final AlertDialog alertDialog;
        String title = msg;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view2 = layoutInflater.inflate(R.layout.dialog_attachments, null);
        nameErrorWrapper = (TextInputLayout) view2.findViewById(R.id.pa_attachment_wrapper);
        attachmentName = (EditText) view2.findViewById(R.id.et_attachment_name);
        if (msg.equalsIgnoreCase("Gallery")) {
            title = "Add Photos from Gallery";
        } else if (msg.equalsIgnoreCase("Camera")) {
            title = "Add Photos from Camera";
        } else if (msg.equalsIgnoreCase("Add Video")) {
            title = "Add Video from Library";
        } else if (msg.equalsIgnoreCase("Record Video")) {
            title = "Record Video from Camera";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view2).setTitle(title).setMessage(instruction).setPositiveButton(android.R.string.ok,
                null).setNegativeButton("Skip", null);
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blank or whitespace-only name keeps the dialog open and shows an
                        // error.
                        if (TextUtils.isEmpty(attachmentName.getText().toString().trim())) {
                            nameErrorWrapper.setError(getString(R.string.pa_attachment_error));
                        } else {
                            nameErrorWrapper.setErrorEnabled(false);
                            mAttachFile = attachmentName.getText().toString();
                            addAttachment(call);
                            alertDialog.dismiss();
                        }

                    }
                });
                Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mAttachFile = attachmentName.getText().toString();
                        // Skip also sets mPhotoFromCameraFile; for a camera photo, addAttachment
                        // then replaces it with another new file.
                        mPhotoFromCameraFile = getTempFileString();
                        addAttachment(call);
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();

    }

    /**
     * The camera cases first create a timestamped file in app storage and turn it into a content
     * Uri through FileProvider for EXTRA_OUTPUT. They also snapshot MediaStore names, so the
     * cleanup after capture can find the entry the camera added. The pickers simply ask for any
     * image or video.
     */
    public void addAttachment(int pickerType) {

        switch (pickerType) {

            case PHOTO_CAMERA_ACTIVITY:
                Intent picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mPhotoFromCameraFile = getTempFileString();

                // Also stores the file and its content Uri in the static currentFile and
                // currentUri, which deletePhotosFromGallary later reads.
                setsFilePath(mPhotoFromCameraFile.getPath());

                picture.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
                fillPhotoList();
                startActivityForResult(picture, PHOTO_CAMERA_ACTIVITY);
                break;
            case PHOTO_PICKER_ACTIVITY:
                Intent photoIntent = new Intent(Intent.ACTION_PICK);
                photoIntent.setType("image/*");
                startActivityForResult(photoIntent, PHOTO_PICKER_ACTIVITY);
                break;
            case VIDEO_PICKER_ACTIVITY:
                Intent videoIntent = new Intent(Intent.ACTION_PICK);
                videoIntent.setType("video/*");
                startActivityForResult(videoIntent, VIDEO_PICKER_ACTIVITY);
                break;
            case VIDEO_CAMERA_ACTIVITY:
                Intent cameraVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                mCurrentVideoFile = getTempFileVideoString();
                setsFileVideoPath(mCurrentVideoFile.getPath());
                cameraVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentVideoUri);
                // Quality 0 asks for low quality. The 30-second and 15 MiB caps match the picker
                // limits in onActivityResult.
                cameraVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                cameraVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                cameraVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 15L);
                fillVideoList();
                startActivityForResult(cameraVideoIntent, VIDEO_CAMERA_ACTIVITY);
                break;

        }
    }

    /**
     * An empty path leaves both the file and the Uri null. The authority string must match a
     * FileProvider declared for the app, or getUriForFile throws.
     */
    public void setsFilePath(String path) {
        sFilePath = path;
        currentFile = null;
        currentUri = null;
        if (!sFilePath.equalsIgnoreCase("")) {
            currentFile = new File(sFilePath);
            currentUri = FileProvider.getUriForFile(getActivity(), "com.cydafen.onthego.fileprovider", currentFile);
        }
    }

    public void setsFileVideoPath(String path) {
        sFileVideoPath = path;
        currentVideoFile = null;
        currentVideoUri = null;

        if (!sFileVideoPath.equalsIgnoreCase("")) {
            currentVideoFile = new File(sFileVideoPath);
            currentVideoUri = FileProvider.getUriForFile(getActivity(), "com.cydafen.onthego.fileprovider", currentVideoFile);
        }
    }


    /**
     * mPhotoFromCameraFile briefly holds the app-specific Pictures directory, which is created if
     * absent. The returned file is named with the current time followed by "_photo.jpg".
     */
    private File getTempFileString() {
        mPhotoFromCameraFile = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!mPhotoFromCameraFile.exists()) {
            mPhotoFromCameraFile.mkdir();
        }
        return new File(mPhotoFromCameraFile, Utils.getCurrentTime() + "_" + TMP_FILE);
    }

    /**
     * Replaces galleryList with the display name of every image in external MediaStore at this
     * moment.
     */
    private void fillPhotoList() {
        String projection[] = {MediaStore.Images.Media.DISPLAY_NAME};
        Uri externalUri = null;
        galleryList.clear();
        Cursor c = null;
        externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (externalUri != null)
            c = getActivity().getContentResolver().query(externalUri, projection, null, null, null);
        // The first column of each row, the display name, is added; a null cursor leaves the list
        // empty.
        if (c != null && c.moveToFirst()) {
            do {
                String name = c.getString(0);
                galleryList.add(name);
            }
            while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Same as fillPhotoList but for videos, filling galleryVideoList.
     */
    private void fillVideoList() {
        String projection[] = {MediaStore.Video.Media.DISPLAY_NAME};
        Uri externalUri = null;
        galleryVideoList.clear();
        Cursor c = null;
        externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (externalUri != null)
            c = getActivity().getContentResolver().query(externalUri, projection, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                String name = c.getString(0);
                galleryVideoList.add(name);
            }
            while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Like getTempFileString but under the Movies directory, naming the file "video", then the
     * current time, then ".mp4".
     */
    private File getTempFileVideoString() {
        mCurrentVideoFile = getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!mCurrentVideoFile.exists()) {
            mCurrentVideoFile.mkdir();

        }
        return new File(mCurrentVideoFile, TMP_VIDEO_FILE + Utils.getCurrentTime() + ".mp4");
    }

    /**
     * Scans MediaStore images for the first one whose display name is absent from the snapshot
     * taken before the capture. If that entry's file exists and is larger than currentFile,
     * currentFile is deleted, recreated and overwritten with a copy of it. That MediaStore row is
     * then deleted by _ID and the scan stops, so at most one entry is removed. Nothing is queried
     * when currentFile is null or empty.
     */
    private void deletePhotosFromGallary() {

        int sizePhotoColumnIdx = 0;
        int nameColumnIdx = 1;
        int pathPhotoColumnIdx = 2;
        int idColumnIdx = 3;
        String projection[] = {MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Uri externalUri = null;
        Cursor c = null;
        externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (currentFile != null) {

            if (externalUri != null && currentFile.length() > 0) {
                c = getActivity().getContentResolver().query(externalUri, projection, null, null, null);
            }
            if (c != null && c.moveToFirst()) {
                do {
                    boolean exists = false;
                    for (String f : galleryList) {
                        if (f.equalsIgnoreCase(c.getString(nameColumnIdx))) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        FileChannel src = null;
                        FileChannel dst = null;
                        File oldFile = new File(c.getString(pathPhotoColumnIdx));
                        // For example, a 40 KB app file and a 2 MB new entry cause the larger file
                        // to be copied over the app file; copy errors are ignored.
                        if (oldFile.exists() && currentFile.length() < c.getLong(sizePhotoColumnIdx)) {
                            if (currentFile.delete()) {
                                try {
                                    currentFile.createNewFile();
                                    try {
                                        src = new FileInputStream(oldFile).getChannel();
                                        dst = new FileOutputStream(currentFile).getChannel();
                                        dst.transferFrom(src, 0, src.size());
                                    } finally {
                                        if (src != null) {
                                            src.close();
                                        }
                                        if (dst != null) {
                                            dst.close();
                                        }
                                    }
                                } catch (IOException e) {
                                }

                            }
                        }
                        // The row is removed by its _ID whether or not the copy happened, because
                        // its display name was not in the snapshot.
                        getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + c.getString(idColumnIdx), null);
                        break;
                    }
                }
                while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same scan as deletePhotosFromGallary but for videos, with two differences: there is no
     * empty-file guard before the query, and the copy also happens when currentVideoFile is equal
     * in size to the entry.
     */
    private void deleteVideoFromGallery() {

        int sizePhotoColumnIdx = 0;
        int nameColumnIdx = 1;
        int pathPhotoColumnIdx = 2;
        int idColumnIdx = 3;
        // The Images column constants are the shared MediaStore.MediaColumns names, so the same
        // projection works against the video table.
        String projection[] = {MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Video.Media._ID};
        Uri externalUri = null;
        Cursor c = null;
        externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (currentVideoFile != null) {

            if (externalUri != null) {
                c = getActivity().getContentResolver().query(externalUri, projection, null, null, null);
            }
            if (c != null && c.moveToFirst()) {
                do {
                    boolean exists = false;
                    for (String f : galleryVideoList) {
                        if (f.equalsIgnoreCase(c.getString(nameColumnIdx))) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        FileChannel src = null;
                        FileChannel dst = null;
                        File oldFile = new File(c.getString(pathPhotoColumnIdx));
                        if (oldFile.exists() && currentVideoFile.length() <= c.getLong(sizePhotoColumnIdx)) {
                            if (currentVideoFile.delete()) {
                                try {
                                    currentVideoFile.createNewFile();
                                    try {
                                        src = new FileInputStream(oldFile).getChannel();
                                        dst = new FileOutputStream(currentVideoFile).getChannel();
                                        dst.transferFrom(src, 0, src.size());
                                    } finally {
                                        if (src != null) {
                                            src.close();
                                        }
                                        if (dst != null) {
                                            dst.close();
                                        }
                                    }
                                } catch (IOException e) {
                                }

                            }
                        }
                        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=" + c.getString(idColumnIdx), null);
                        break;
                    }
                }
                while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        }
    }

}
