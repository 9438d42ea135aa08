/*
 * Collects a new personal action record (memo, action taken, identified, due and closed dates,
 * priority, reminder days and a list of photo, video and audio attachments) and writes it to the
 * local SQLite database on save. Attachments arrive from the gallery and video pickers and the
 * camera and video recorder through onActivityResult, and from a separate audio recorder screen,
 * whose result onResume picks up through static fields on Utils. Each attachment becomes an
 * ImageItemsDto in imageAttach, which is copied into arrayList and bound to a freshly built
 * AttachmentAdapter on every change. Long-pressing an attachment starts a contextual action mode
 * in which selectedList tracks the chosen positions for bulk delete. Camera captures rely on a
 * snapshot of gallery names taken just before launch, so that the new MediaStore entry made during
 * capture can be found and removed afterwards.
 */
package com.cydafen.onthego.ui.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ImageItemsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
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
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the Personal Action entry activity wherein the user can input the multiple Data fields
 */
public class PersonalActionEntryActivity extends AppCompatActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener,
        AttachmentAdapter.OnItemClickListener,ActionMode.Callback {

    /**
     * Shared image loader instance, handed to each new AttachmentAdapter together with the options
     * built in onCreate.
     */
    @SuppressWarnings({"UnusedAssignment", "SpellCheckingInspection"})
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private EditText editMemo, editDateIdentified, editDueDate, editDateClosed,editActionTaken;
    private Toolbar mToolbar;
    private AppCompatButton btnSave;
    private Spinner personalActionPriority;
    private RecyclerView recyclerAttachment;
    private FloatingActionMenu famAttachment;
    private FloatingActionButton fabGallery,fabPhoto,fabVideoRecord,fabAudio,fabVideoAdd;
    /**
     * Day, zero-based month and year for the three date fields. onCreate seeds all of them with
     * today. The due and closed pickers open on their own values and take the identified date as
     * their minimum.
     */
    private int yearIdentified,monthIdentified,dayIdentified,yearDue,monthDue,dayDue,
            yearClosed,monthClosed,dayClosed;
    private TextInputLayout memoErrorWrapper,dateDueErrorWrapper,nameErrorWrapper,actionTakenErrorWrapper;
    private String actionId;
    private DisplayImageOptions options;
    private TextView noAttachment;
    private Calendar calendar;
    /**
     * Display names of every MediaStore image, captured just before the camera launches.
     * deletePhotosFromGallary treats the first row whose name is missing from this list as the
     * capture's gallery entry.
     */
    public ArrayList<String> galleryList = new ArrayList<>();
    /**
     * Display names of every MediaStore video, captured just before the video recorder launches
     * and used the same way by deleteVideoFromGallery.
     */
    public ArrayList<String> galleryVideoList = new ArrayList<>();
    /**
     * Static, so the camera target path, file and content URI are shared by every instance of this
     * screen. setsFilePath rewrites all three before each photo capture.
     */
    private static String sFilePath = "";
    private static File currentFile;
    private static Uri currentUri;
    /**
     * Suffix of camera photo files. getTempFileString prefixes it with the current time and an
     * underscore.
     */
    private static String TMP_FILE = "photo.jpg";
    /**
     * Prefix of recorded video files. The resulting name contains both "video" and ".mp4", which
     * is what makes insertImageDetail default its title to Video.
     */
    private static String TMP_VIDEO_FILE = "video";
    public static String sFileVideoPath = "";
    public static File currentVideoFile;
    /**
     * Copy of imageAttach that is handed to the adapter. populateRecyclerView rebuilds it, and
     * delete trims it in step with imageAttach so the two stay index-aligned.
     */
    ArrayList<ImageItemsDto> arrayList;
    /**
     * Master list of attachments in display order. Its indices are the positions the adapter
     * reports, and savePersonalActionData writes one PHOTO_ATTACH row per entry.
     */
    private ArrayList<ImageItemsDto> imageAttach = new ArrayList<>();
    /**
     * Positions selected during the current action mode. A toggle adds the position or removes it
     * again.
     */
    private ArrayList<Integer> selectedList;
    private ArrayList<ImageItemsDto> imageAttachRemove;
    /**
     * Non-null only while the contextual selection mode is showing. onListItemClick uses this to
     * decide between toggling a selection and opening the attachment.
     */
    private ActionMode mActionMode;
    private AttachmentAdapter mAdapter;
    private static final int INVALID_POSITION = -1;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private int mActivatedPosition = INVALID_POSITION;
    public static Uri currentVideoUri;
    /**
     * Name typed in the attachment prompt, used as the title of the next attachment. When it is
     * empty, insertImageDetail falls back to a default Photo or Video title.
     */
    private String mAttachFile;
    /**
     * Request codes for startActivityForResult. showPrompt passes one through to addAttachment,
     * and onActivityResult branches on the same value.
     */
    private static final int PHOTO_PICKER_ACTIVITY = 0;
    protected static final int PHOTO_CAMERA_ACTIVITY = 1;
    protected static final int VIDEO_PICKER_ACTIVITY = 2;
    protected static final int VIDEO_CAMERA_ACTIVITY = 3;
    /**
     * Output file for the next camera photo. The helper that builds it briefly holds the pictures
     * directory in this same field before the caller stores the returned file.
     */
    protected File mPhotoFromCameraFile;
    /**
     * Output file for the next video recording, filled the same way by getTempFileVideoString.
     */
    protected File mCurrentVideoFile;
    private SwitchCompat switchNotifyMe;
    private RelativeLayout dayBeforeLayout;
    private EditText editDaysBefore;
    /**
     * Language table parsed from the LANGUAGE preference. Each label lookup checks its key here
     * and otherwise uses the string resource.
     */
    private JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_action_entry);

        // The language table is read first because initView, called below, builds the priority
        // list from it.
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance()
                    .readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectedList = new ArrayList<>();
        HomeBaseActivity.activityResultCalled = true;
        // Thumbnail options: a placeholder while loading, a camera icon for an empty URI and an
        // error icon on failure. EXIF orientation is honoured, decoding is subsampled, and RGB_565
        // uses two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_insert_photo_white_24dp)
                .showImageForEmptyUri(R.drawable.ic_camera_alt_white_36dp)
                .showImageOnFail(R.drawable.ic_error_black_48dp).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading()
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if (savedInstanceState != null && mAdapter != null) {
            // Restore the previously serialized activated item position.
            mAdapter.onRestoreInstanceState(savedInstanceState);
            if (mAdapter.getSelectedItemCount() > 0) {
                mActionMode = startSupportActionMode(this);
                setContextTitle(mAdapter.getSelectedItemCount());
            }
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                setSelection(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }

        // All three date triples are seeded with today before initView runs, because initView
        // formats the identified date from these fields. The same calendar later caps the
        // identified date picker.
        calendar = Calendar.getInstance();
        yearIdentified = calendar.get(Calendar.YEAR);
        monthIdentified = calendar.get(Calendar.MONTH);
        dayIdentified = calendar.get(Calendar.DAY_OF_MONTH);
        yearDue = calendar.get(Calendar.YEAR);
        monthDue = calendar.get(Calendar.MONTH);
        dayDue = calendar.get(Calendar.DAY_OF_MONTH);
        yearClosed = calendar.get(Calendar.YEAR);
        monthClosed = calendar.get(Calendar.MONTH);
        dayClosed = calendar.get(Calendar.DAY_OF_MONTH);
        initView();
        populateRecyclerView();
        Utils.sendAffectedUserDetailsToRaygun();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty recordedFilePath means the audio recorder screen has just produced or edited
        // a clip. If mIsAttachingNew is true, the clip is added as a new attachment; if false, the
        // entry at mAttachmentPosition is renamed with the new title.
        if (!Utils.recordedFilePath.equalsIgnoreCase("")) {
            if (Utils.mIsAttachingNew) {
                insertImageDetail(Utils.recordingTitle, Utils.recordedFilePath);
            } else {
                editImageDetail(Utils.recordingTitle, Utils.mAttachmentPosition);
            }
        }
        // Clearing the shared recording fields ensures the same clip is not added again on the
        // next resume.
        Utils.clearRecordedData();
    }

    /**
     * Callback for results from camera, gallery, video library and video recorder
     *
     * @param requestCode Used to determine if user pressed gallery, camera, video library
     *                    or video recorder button respectively
     * @param resultCode  Result code, success or failure
     * @param intent      Intent containing result data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker or capture adds nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == PHOTO_PICKER_ACTIVITY || requestCode == PHOTO_CAMERA_ACTIVITY ||
                requestCode == VIDEO_PICKER_ACTIVITY || requestCode == VIDEO_CAMERA_ACTIVITY) {
            if (requestCode == PHOTO_PICKER_ACTIVITY) {
                // Only content: URIs are accepted; a picker result with any other scheme is
                // ignored without a message.
                Uri uri = intent.getData();
                String uriFileText = uri.toString(); //This is filePath
                if(uri.toString().contains("content:")){
                    insertImageDetail(mAttachFile, uriFileText);
                }
            } else if (requestCode == PHOTO_CAMERA_ACTIVITY) {
                if ((intent == null
                        || intent.getExtras() == null
                        || (Bitmap) intent.getExtras().get("data") == null)) {
                    if (mAttachFile.trim().length() > 0) {
                        // The insert and the gallery cleanup run as a later main-thread message
                        // rather than inside this callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                String path = "";
                                try {
                                    insertImageDetail(mAttachFile,"file://"+mPhotoFromCameraFile.getCanonicalPath());
                                    path = "file://"+mPhotoFromCameraFile.getCanonicalPath();
                                    Log.i("path",path);
                                    deletePhotosFromGallary();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The name is reset so that a later attachment does not inherit
                                // this title.
                                mAttachFile = "";
                            }
                        });
                    } else {
                        // A blank name goes to insertImageDetail unchanged; an empty string there
                        // yields the default Photo title.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    insertImageDetail(mAttachFile,"file://"+mPhotoFromCameraFile.getCanonicalPath());
                                    deletePhotosFromGallary();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    return;
                }
            } else if (requestCode == VIDEO_PICKER_ACTIVITY) {
                Uri uri = intent.getData();
                String uriFileText = uri.toString(); //This is FilePath
                int duration = 0;
                int fileLength = 0;

                // Duration comes back in milliseconds and size in bytes. Both are read as strings
                // and parsed; on any failure they stay 0, which passes the limit check below.
                Cursor cursor = MediaStore.Video.query(getContentResolver(), uri, new String[]{MediaStore.Video.VideoColumns.DURATION,MediaStore.Video.VideoColumns.SIZE});
                try {
                    if (cursor.moveToFirst()) {
                        duration = Integer.parseInt(cursor.getString(0));
                        fileLength = Integer.parseInt(cursor.getString(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // These limits match the recorder settings in addAttachment: 30000 ms is 30
                // seconds, and 15728640 bytes is 15 × 1024 × 1024. When both limits fail, the
                // duration message wins. For example, a 45-second, 20 MB clip shows the seconds
                // message and is not attached.
                if (duration > 30000 || fileLength > 15728640) {
                    String message = "Please select video less than 15 MB";
                    if (duration > 30000) {
                        message = "Please select video less than 30 Seconds";
                    }
                    Utils.showDialog(PersonalActionEntryActivity.this, message);
                    return;
                }
                // As with photos, only content: URIs are attached.
                if(uri.toString().contains("content:")){
                    insertImageDetail(mAttachFile, uriFileText);
                }

            } else if (requestCode == VIDEO_CAMERA_ACTIVITY) {
                // Same handling as the photo camera branch, except that mCurrentVideoFile is
                // attached and the gallery cleanup looks at MediaStore videos.
                if ((intent == null
                        || intent.getExtras() == null
                        || (Bitmap) intent.getExtras().get("data") == null)) {
                    if (mAttachFile.trim().length() > 0) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    insertImageDetail(mAttachFile,"file://"+mCurrentVideoFile.getCanonicalPath());
                                    System.out.println("if video file size : "+mCurrentVideoFile.length());
                                    deleteVideoFromGallery();
                                }  catch (IOException e) {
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
                                    insertImageDetail(mAttachFile,"file://"+mCurrentVideoFile.getCanonicalPath());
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

    /**
     * Finds the first MediaStore image whose display name was not in galleryList (the snapshot
     * taken before the camera started) and treats it as the image added during capture. If that
     * gallery file is larger than currentFile, its bytes replace currentFile's content. The
     * MediaStore row is then deleted in either case, and the loop stops after handling that one
     * row.
     */
    private void deletePhotosFromGallary() {
        Uri uri = null;
        Cursor cursor_sys = null;

        String[] projection = new String[]{MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (currentFile == null) {
            return;
        }
        // The query runs only when the capture file already has content. An empty currentFile
        // leaves cursor_sys null, and the method returns below.
        if (uri != null && currentFile.length() > 0) {
            cursor_sys = getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor_sys == null || !cursor_sys.moveToFirst()) {
            if (cursor_sys != null) {
                cursor_sys.close();
            }
            return;
        }
        do {

            boolean valid = false;
            // Case-insensitive match against the snapshot. A name seen before launch marks an
            // image that already existed, which is left alone.
            for (String result : galleryList) {
                if (result.equalsIgnoreCase(cursor_sys.getString(1))) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                File file = new File(cursor_sys.getString(2));

                if (file.exists()) {
                    // The copy happens only when the gallery file is strictly larger. For example,
                    // a 2 MB gallery file against a 300 KB currentFile is copied; an equal or
                    // smaller gallery file leaves currentFile untouched.
                    if (currentFile.length() < cursor_sys.getLong(0)) {
                        // currentFile is deleted and recreated empty before the channel copy. If
                        // the delete fails, nothing is copied.
                        if (currentFile.delete()) {
                            try {
                                currentFile.createNewFile();

                                FileChannel src = null;
                                FileChannel dst = null;
                                try {
                                    src = new FileInputStream(file).getChannel();
                                    dst = new FileOutputStream(currentFile).getChannel();
                                    // transferFrom copies src.size() bytes, starting at position 0
                                    // of the destination.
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
                                // copy failed; the gallery entry is still removed below
                            }
                        }
                    }
                }

                // Deletes the row by the _ID in column 3. This runs whether or not the copy
                // happened, so once a new entry is found it is removed from the gallery.
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , MediaStore.Images.Media._ID + "=" + cursor_sys.getString(3), null);
                break;
            }
        } while (cursor_sys.moveToNext());
        cursor_sys.close();

    }

    /**
     * Video counterpart of deletePhotosFromGallary, driven by galleryVideoList and
     * currentVideoFile. Unlike the photo version, the query runs even when currentVideoFile is
     * empty, and the gallery copy replaces currentVideoFile when it is larger or the same size.
     */
    private void deleteVideoFromGallery() {
        Uri uri = null;
        Cursor cursor_sys = null;

        String[] projection = new String[]{MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (currentVideoFile == null) {
            return;
        }
        if (uri != null) {
            cursor_sys = getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor_sys == null || !cursor_sys.moveToFirst()) {
            if (cursor_sys != null) {
                cursor_sys.close();
            }
            return;
        }
        do {
            boolean valid = false;
            for (String result : galleryVideoList) {
                if (result.equalsIgnoreCase(cursor_sys.getString(1))) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                File file = new File(cursor_sys.getString(2));

                if (file.exists()) {
                    // The <= means a gallery copy of equal size still overwrites currentVideoFile.
                    // This braceless if governs only the if block that follows it.
                    if (currentVideoFile.length() <= cursor_sys.getLong(0))
                        if (currentVideoFile.delete()) {
                            try {
                                currentVideoFile.createNewFile();

                                FileChannel src = null;
                                FileChannel dst = null;
                                try {
                                    src = new FileInputStream(file).getChannel();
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
                                e.printStackTrace();
                            }
                        }
                }

                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        , MediaStore.Video.Media._ID + "=" + cursor_sys.getString(3), null);
                break;
            }
        } while (cursor_sys.moveToNext());
        cursor_sys.close();
    }

    public void insertImageDetail(String title, String uri) {
        ImageItemsDto imageItemsDto = new ImageItemsDto();
        String timestamp = Utils.getCurrentTime();

        imageItemsDto.setImagePath(uri);
        imageItemsDto.setTimestamp(timestamp);
        if (title == null || title.equalsIgnoreCase("")) {
            if (uri.contains(".mp4") || uri.contains("video")) {
                imageItemsDto.setImageName("Video");
            } else {
                imageItemsDto.setImageName("Photo");
            }
        } else {
            imageItemsDto.setImageName(title);
        }
        imageAttach.add(imageItemsDto);
        populateRecyclerView(imageAttach);
    }

    /**
     * Renames the attachment at position while keeping its path and timestamp, then rebuilds the
     * list. position must be a valid index into imageAttach. The same default Photo or Video rule
     * as insertImageDetail applies when title is null or empty.
     */
    public void editImageDetail(String title, int position) {

        ImageItemsDto imageItemsDto = imageAttach.get(position);
        String uri = imageItemsDto.getImagePath();
        String timestamp = imageItemsDto.getTimestamp();
        imageItemsDto.setImagePath(uri);
        imageItemsDto.setTimestamp(timestamp);
        if (title == null || title.equalsIgnoreCase("")) {
            if (imageItemsDto.getImagePath().contains(".mp4") || imageItemsDto.getImagePath().contains("video")) {
                imageItemsDto.setImageName("Video");
            } else {
                imageItemsDto.setImageName("Photo");
            }
        } else {
            imageItemsDto.setImageName(title);
        }
        imageAttach.set(position, imageItemsDto);
        populateRecyclerView(imageAttach);
    }

    /**
     * Rebuilds arrayList from each attachment's name, path and timestamp, then binds a brand-new
     * AttachmentAdapter, which drops any selection held by the previous adapter. An empty list
     * hides the RecyclerView and shows the no-attachments text instead.
     */
    private void populateRecyclerView(ArrayList<ImageItemsDto> imageAttach) {
        int count;
        arrayList = new ArrayList<>();
        for (count = 0; count < imageAttach.size(); count++) {
            arrayList.add(new ImageItemsDto(imageAttach.get(count).getImageName(),
                    imageAttach.get(count).getImagePath(), imageAttach.get(count).getTimestamp()));
        }
        // The activity is passed as both the context and the click listener, along with the
        // offline mode tag and the shared loader and options.
        mAdapter = new AttachmentAdapter(this, this, arrayList, "OFFLINE_MODE", options, imageLoader);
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
     * Initialises the views and their listeners
     */
    private void initView() {
        // Views are looked up here, after setContentView in onCreate. The toolbar's up arrow acts
        // like the back key.
        mToolbar =  findViewById(R.id.app_bar_personal_entry);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.personal_action));
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editMemo = (EditText) findViewById(R.id.et_pa_memo);

        editDateIdentified = (EditText) findViewById(R.id.et_pa_date_identified);
        // Calendar months are zero-based, so +1 gives the calendar month before
        // Utils.setDateInFormat formats the day-month-year string.
        editDateIdentified.setText(Utils.setDateInFormat(dayIdentified+"-"+(monthIdentified +1)+"-"+yearIdentified));
        editDateIdentified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                                dayIdentified = day;
                                monthIdentified = month;
                                yearIdentified = year;
                                String date = dayIdentified + "-" + (monthIdentified +1) + "-" + yearIdentified;
                                editDateIdentified.setText(Utils.setDateInFormat(date));

                            }
                        }, yearIdentified, monthIdentified, dayIdentified);
                dpd.vibrate(false);
                dpd.setTitle("Date Identified");
                // The identified date cannot be later than the calendar captured in onCreate.
                dpd.setMaxDate(calendar);
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        editDueDate = (EditText) findViewById(R.id.et_pa_due_date);
        editDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The due-date picker uses the identified date as its minimum. The triple is
                // rebuilt as a d-M-yyyy string and parsed with dd-MM-yyyy, which SimpleDateFormat
                // accepts for single-digit days and months because the dashes separate the fields.
                String date = dayIdentified + "-" + (monthIdentified +1) + "-" + yearIdentified;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date_new = null;
                    try {
                        date_new = sdf.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar = Calendar.getInstance(); // creates calendar
                    calendar.setTime(date_new); // sets calendar time/date
                // The picker opens on the due triple, which stays at today until a due date is
                // picked here. The priority spinner changes only the field text, not yearDue,
                // monthDue or dayDue.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                                yearDue = year;
                                monthDue = month;
                                dayDue = day;
                                String date = dayDue + "-" + (monthDue +1) + "-" + yearDue;
                                editDueDate.setText(Utils.setDateInFormat(date));

                            }
                        }, yearDue,monthDue,dayDue);
                dpd.vibrate(false);
                dpd.setTitle("Date Due");
                dpd.setMinDate(calendar);
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        editDateClosed = (EditText) findViewById(R.id.et_pa_date_closed);
        editDateClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A closed date can be picked only after Action Taken has text. Otherwise the
                // field shows an error and no picker opens.
                if(TextUtils.isEmpty(editActionTaken.getText().toString())){
                    actionTakenErrorWrapper.setError(getString(R.string.pa_action_taken_error));
                    editActionTaken.setFocusable(true);
                }else{
                    String date = dayIdentified + "-" + (monthIdentified +1) + "-" + yearIdentified;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date_new = null;
                    try {
                        date_new = sdf.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // This local calendar shadows the field. It holds the identified date, which
                    // is used as the minimum closed date.
                    Calendar calendar = Calendar.getInstance(); // creates calendar
                    calendar.setTime(date_new); // sets calendar time/date
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                                    yearClosed = year;
                                    monthClosed = month;
                                    dayClosed = day;
                                    String date = dayClosed + "-" + (monthClosed + 1) + "-" + yearClosed;
                                    editDateClosed.setText(Utils.setDateInFormat(date));

                                }
                            }, yearClosed, monthClosed, dayClosed);
                    dpd.vibrate(false);
                    dpd.setTitle("Date Closed");
                    dpd.setMinDate(calendar);
                    dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                }
            }
        });

        personalActionPriority = (Spinner) findViewById(R.id.et_pa_priority);
        // Index 0 is the placeholder, and savePersonalActionData stores an empty priority while it
        // is selected. The three levels follow in high, medium, low order.
        List<String> list = new ArrayList<String>();
        list.add("Select Priority");
        try {
            // Each label uses the translated text from the language table when present, otherwise
            // the string resource. All three are fetched before any is added, so a JSONException
            // leaves only the placeholder.
            String HIGH = response.has("HIGH") ? response.getString("HIGH") : getResources().
                    getString(R.string.HIGH);
            String MEDIUM = response.has("MEDIUM") ? response.getString("MEDIUM") : getResources().
                    getString(R.string.MEDIUM);
            String LOW = response.has("LOW") ? response.getString("LOW") : getResources().
                    getString(R.string.LOW);
            list.add(HIGH);
            list.add(MEDIUM);
            list.add(LOW);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CydafenAppController.getInstance(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        personalActionPriority.setAdapter(dataAdapter);
        // Selecting an item may fill the due date; see onItemSelected.
        personalActionPriority.setOnItemSelectedListener(this);

        famAttachment = (FloatingActionMenu) findViewById(R.id.menu_pa_attachment);
        fabGallery = (FloatingActionButton) findViewById(R.id.fab_pa_gallery);
        fabPhoto = (FloatingActionButton) findViewById(R.id.fab_pa_photo);
        fabVideoAdd = (FloatingActionButton) findViewById(R.id.fab_pa_video_add);
        fabVideoRecord = (FloatingActionButton) findViewById(R.id.fab_pa_video);
        fabAudio= (FloatingActionButton) findViewById(R.id.fab_pa_audio);
        memoErrorWrapper = (TextInputLayout) findViewById(R.id.pa_memo_wrapper);
        dateDueErrorWrapper = (TextInputLayout) findViewById(R.id.pa_date_due_wrapper);
        actionTakenErrorWrapper = (TextInputLayout) findViewById(R.id.pa_action_taken_wrapper);
        editActionTaken = (EditText) findViewById(R.id.et_pa_action_taken);
        btnSave = (AppCompatButton) findViewById(R.id.btn_pa_save);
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
        // Touching outside the open floating menu closes it.
        famAttachment.setClosedOnTouchOutside(true);

        noAttachment = (TextView) findViewById(R.id.tv_pa_no_attachments);
        switchNotifyMe = (SwitchCompat) findViewById(R.id.switch_notify_me);
        dayBeforeLayout = (RelativeLayout)findViewById(R.id.rl_days_before_layout);
        editDaysBefore = (EditText)findViewById(R.id.edit_days_before);
        // The toggle is saved straight to the NOTIFYME preference and shows or hides the
        // days-before field. The days value itself is read only when saving.
        switchNotifyMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    CydafenAppController.getPreferenceInstance().saveToPreference("NOTIFYME", "true");
                    dayBeforeLayout.setVisibility(View.VISIBLE);
                    editDaysBefore.setFocusable(true);
                    switchNotifyMe.setChecked(true);
                }else{
                    CydafenAppController.getPreferenceInstance().saveToPreference("NOTIFYME", "false");
                    dayBeforeLayout.setVisibility(View.GONE);
                    switchNotifyMe.setChecked(false);
                }
            }
        });

        // Horizontal strip of attachment thumbnails. setHasFixedSize tells RecyclerView that
        // changes to the items do not resize the view itself.
        recyclerAttachment = (RecyclerView) findViewById(R.id.recycler_view_attachment);
        recyclerAttachment.setHasFixedSize(true);
        recyclerAttachment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void populateRecyclerView() {
        // Future Use
    }

    /**
     * Save validates the form and may finish the screen. Each media button first shows the name
     * prompt, whose OK or Skip then launches the matching picker. Audio skips the prompt and opens
     * the recorder directly, with mIsAttachingNew set so that onResume adds its result as a new
     * entry.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pa_save:
                validatePersonalActionData();
                break;
            case R.id.fab_pa_gallery:
                showPrompt(fabGallery.getLabelText(),"Please enter optional photo name or else, click " +
                        "on Skip button to continue", PHOTO_PICKER_ACTIVITY);
                break;
            case R.id.fab_pa_photo:
                showPrompt(fabPhoto.getLabelText(),"Please enter optional photo name or else, click " +
                        "on Skip button to continue", PHOTO_CAMERA_ACTIVITY);
                break;
            case R.id.fab_pa_video_add:
                showPrompt(fabVideoAdd.getLabelText(),"Please enter optional video name or else, click " +
                        "on Skip button to continue", VIDEO_PICKER_ACTIVITY);
                break;
            case R.id.fab_pa_video:
                showPrompt(fabVideoRecord.getLabelText(),"Please enter optional video name or else, click " +
                        "on Skip button to continue", VIDEO_CAMERA_ACTIVITY);
                break;
            case R.id.fab_pa_audio:
                fabAudio.getLabelText();
                Utils.mIsAttachingNew = true;
                Intent intent = new Intent(this, RecordAudioActivity.class);
                intent.putExtra("audioEdit", "true");
                startActivity(intent);
                break;
        }

        // Runs after every click handled here, including Save, so the floating menu ends up
        // closed.
        famAttachment.close(true);
    }

    /**
     * Builds the attachment name dialog, with a title chosen from the floating button's label;
     * labels other than the four known ones are used unchanged. nameErrorWrapper and
     * attachmentName are fields, so each prompt replaces the previous dialog's views.
     */
    private void showPrompt(String attachmentType, String message, final int type) {
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_attachments, null);
        nameErrorWrapper = (TextInputLayout) layout.findViewById(R.id.pa_attachment_wrapper);
        attachmentName = (EditText) layout.findViewById(R.id.et_attachment_name);
        String nameTitle = attachmentType;
        if (nameTitle.equalsIgnoreCase("Gallery")) {
            nameTitle = "Add Photos from Gallery";
        } else if (nameTitle.equalsIgnoreCase("Camera")) {
            nameTitle = "Add Photos from Camera";
        } else if (nameTitle.equalsIgnoreCase("Add Video")) {
            nameTitle = "Add Video from Library";
        } else if (nameTitle.equalsIgnoreCase("Record Video")) {
            nameTitle = "Record Video from Camera";
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setTitle(nameTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                .setNegativeButton("Skip", null)
                .create();

        // The button listeners are replaced once the dialog is shown, because the default handlers
        // always dismiss it. OK can then keep the dialog open with an error while the name is
        // blank.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(attachmentName.getText().toString().trim())) {
                            nameErrorWrapper.setError(getString(R.string.pa_attachment_error));
                        } else {
                            nameErrorWrapper.setErrorEnabled(false);
                            // The untrimmed text is stored, so any surrounding spaces remain in
                            // the title.
                            mAttachFile = attachmentName.getText().toString();
                            addAttachment(type);
                            dialog.dismiss();
                        }
                    }
                });
                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skip keeps whatever was typed, possibly nothing, and launches the same
                        // picker without validation.
                        mAttachFile = attachmentName.getText().toString();
                        mPhotoFromCameraFile = getTempFileString();
                        addAttachment(type);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Starts the picker or capture that matches pickerType. The result comes back to
     * onActivityResult under the same request code.
     */
    public void addAttachment(int pickerType) {
        switch (pickerType){
            case PHOTO_PICKER_ACTIVITY:
            Intent photoIntent = new Intent(Intent.ACTION_PICK);
            photoIntent.setType("image/*");
            startActivityForResult(photoIntent, PHOTO_PICKER_ACTIVITY);
                break;
            case PHOTO_CAMERA_ACTIVITY:
            // The camera writes to a FileProvider content URI for a new timestamped file under the
            // app's external Pictures directory. setsFilePath must run before putExtra because it
            // is what sets currentUri.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mPhotoFromCameraFile = getTempFileString();
            setsFilePath(mPhotoFromCameraFile.getPath());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
            // Gallery names are snapshotted immediately before launch so that an image added
            // during capture can be recognised afterwards.
            fillPhotoList();
            startActivityForResult(cameraIntent, PHOTO_CAMERA_ACTIVITY);
                break;
            case VIDEO_PICKER_ACTIVITY:
            Intent videoIntent = new Intent(Intent.ACTION_PICK);
            videoIntent.setType("video/*");
            startActivityForResult(videoIntent, VIDEO_PICKER_ACTIVITY);
                break;
            case VIDEO_CAMERA_ACTIVITY:
            Intent videocamIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            mCurrentVideoFile = getTempFileVideoString();
            setsFileVideoPath(mCurrentVideoFile.getPath());
            videocamIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentVideoUri);
            // Quality 0 requests low quality. The 30-second and 15 × 1024 × 1024 byte limits match
            // the checks applied to picked videos.
            videocamIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            videocamIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
            videocamIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) (15 * 1024 * 1024));
            fillVideoList();
            startActivityForResult(videocamIntent, VIDEO_CAMERA_ACTIVITY);
                break;
        }
    }

    /**
     * Replaces galleryVideoList with the display names of all MediaStore video rows. If the query
     * returns no rows or a null cursor, the list is left empty.
     */
    private void fillVideoList() {
        galleryVideoList.clear();
        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Video.Media.DISPLAY_NAME};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (uri != null) {
            cursor = getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        do {
            galleryVideoList.add(cursor.getString(0));
        } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * Sets the static video path, file and FileProvider URI together; an empty path leaves the
     * file and URI null. FileProvider.getUriForFile requires the authority to match a provider
     * declared for the app.
     */
    public void setsFileVideoPath(String path) {
        sFileVideoPath = path;
        currentVideoFile = null;
        currentVideoUri = null;
        if (!sFileVideoPath.equalsIgnoreCase("")) {
            currentVideoFile = new File(sFileVideoPath);
            currentVideoUri = FileProvider.getUriForFile(this, "com.cydafen.onthego.fileprovider", currentVideoFile);
        }
    }

    /**
     * Creates the app's external Movies directory if needed and returns a new file in it named
     * video, the current time and .mp4. The field holds the directory only briefly, and the caller
     * overwrites it with the returned file.
     */
    private File getTempFileVideoString() {
        mCurrentVideoFile = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if(!mCurrentVideoFile.exists()){
            mCurrentVideoFile.mkdir();
        }
        return new File(mCurrentVideoFile, TMP_VIDEO_FILE + Utils.getCurrentTime() +".mp4");
    }

    /**
     * Replaces galleryList with the display names of all MediaStore image rows. If the query
     * returns no rows or a null cursor, the list is left empty.
     */
    private void fillPhotoList() {
        galleryList.clear();
        Cursor cursor_sys = null;
        String[] projection = new String[]{MediaStore.Images.Media.DISPLAY_NAME};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (uri != null) {
            cursor_sys = getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor_sys == null || !cursor_sys.moveToFirst()) {
            if (cursor_sys != null) {
                cursor_sys.close();
            }
            return;
        }

        do {
            galleryList.add(cursor_sys.getString(0));
        } while (cursor_sys.moveToNext());
        cursor_sys.close();
    }

    /**
     * Same pattern for photos, in the external Pictures directory, naming the file with the
     * current time, an underscore and the photo suffix.
     */
    private File getTempFileString() {
        // It will return temp file
        mPhotoFromCameraFile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(!mPhotoFromCameraFile.exists()){
            mPhotoFromCameraFile.mkdir();
        }
        return new File(mPhotoFromCameraFile, Utils.getCurrentTime() +"_"+ TMP_FILE);
    }

    /**
     * Sets the static photo path, file and FileProvider URI together; an empty path leaves the
     * file and URI null.
     */
    public void setsFilePath(String path) {
        sFilePath = path;
        currentFile = null;
        currentUri = null;
        if (!sFilePath.equalsIgnoreCase("")) {
            currentFile = new File(sFilePath);
            currentUri = FileProvider.getUriForFile(this, "com.cydafen.onthego.fileprovider", currentFile);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        dayIdentified = dayOfMonth;
        monthIdentified = monthOfYear;
        yearIdentified = year;
        String date = dayIdentified + "/" + (monthIdentified +1) + "/" + yearIdentified;
        switch (view.getId()) {
            case R.id.et_pa_date_identified:
                editDateIdentified.setText(Utils.setDateInFormat(date));
                break;
            case R.id.et_pa_due_date:
                editDueDate.setText(Utils.setDateInFormat(date));
                break;
        }
    }

    /**
     * When the chosen label equals High, Medium or Low (ignoring case), the matching value is read
     * from the database. If that value is positive, the due-date text is replaced by
     * Utils.getNewDate of the value and the identified date. That date is passed in month-day-year
     * order, unlike the day-month-year strings used elsewhere. The placeholder, and any label that
     * differs from those three words, leaves the due date unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(personalActionPriority.getSelectedItem().toString().equalsIgnoreCase("High")){
            int priority = Utils.getPriorityValueFromDB("High", this);
            if(priority > 0){
                editDueDate.setText(Utils.getNewDate(priority, (monthIdentified+1)+"-"+dayIdentified+"-"+yearIdentified));
            }
        }else if(getPrioritySelectedItem().equalsIgnoreCase("Medium")){
            int priority =  Utils.getPriorityValueFromDB("Medium", this);
            if(priority > 0){
                editDueDate.setText(Utils.getNewDate(priority, (monthIdentified+1)+"-"+dayIdentified+"-"+yearIdentified));
            }
        }else if(getPrioritySelectedItem().equalsIgnoreCase("Low")){
            int priority =  Utils.getPriorityValueFromDB("Low", this);
            if(priority > 0){
                editDueDate.setText(Utils.getNewDate(priority, (monthIdentified+1)+"-"+dayIdentified+"-"+yearIdentified));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Future Use
    }

    public String getPrioritySelectedItem() {
        return (String) personalActionPriority.getSelectedItem();
    }

    /**
     * Checks the memo first, then the due date. Only the first empty field gets an error and
     * focus, and the other field's error is cleared. When both are filled, all errors are cleared,
     * the record is saved and the screen finishes.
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
            savePersonalActionData();
            finish();
        }
    }

    /**
     * Name field of the most recent attachment prompt, reassigned in showPrompt and read by its
     * button handlers.
     */
    EditText attachmentName;

    /**
     * Shows the selection count followed by the SELECTED label; for example, three selected items
     * give 3 and the label. mActionMode must be non-null when this is called.
     */
    private void setContextTitle(int count) {
        String SELECTED = null;
        try {
            SELECTED = response.has("SELECTED") ? response.getString("SELECTED") : getResources().
                    getString(R.string.SELECTED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionMode.setTitle(String.valueOf(count)+ " " +SELECTED);
    }

    /**
     * Marks the item at position as activated and scrolls the list to it
     *
     * @param position The selected position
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
     * Stores the position of the activated item
     * @param position The selected position
     *
     */

    private void setActivatedPosition(int position) {
        mActivatedPosition = position;
    }

    /**
     * Saves the new data entered by user to the Data Base
     */

    private void savePersonalActionData() {
        // The GMT string of the current time, which has one-second resolution, becomes the action
        // ID. It is written as mACTIONID, as mFFID and as ACTION_ID on every attachment row, which
        // links the two tables.
        Date date = new Date();
        actionId = date.toGMTString();
        DataBaseUtils dbUtil = new DataBaseUtils(this);
        try {
            dbUtil.open("CydafenDataBase.sqlite");
            ContentValues values = new ContentValues();
            values.put("mACTIONID", actionId);
            values.put("mACTIONREQUIRED", editMemo.getText().toString());
            values.put("mACTIONTAKEN", editActionTaken.getText().toString());
            values.put("mCATEGORY", "");
            values.put("mDATECOMPLETED", editDateClosed.getText().toString());
            values.put("mDATEDUE", editDueDate.getText().toString());
            values.put("mDATEIDENTIFIED", editDateIdentified.getText().toString());
            values.put("mFFID", actionId);
            // mNOTIFY holds the days-before text when the switch is on, and 0 otherwise.
            if(switchNotifyMe.isChecked()){
                values.put("mNOTIFY", editDaysBefore.getText().toString());
            }else{
                values.put("mNOTIFY", "0");
            }
            if (getPrioritySelectedItem().equalsIgnoreCase("Select Priority")) {
                values.put("mPRIORITY", "");
            } else {
                values.put("mPRIORITY", getPrioritySelectedItem());
            }
            // New records get state 0, an empty category and email, and mIMAGE set to the
            // attachment count.
            values.put("mSTATE", 0);
            values.put("mTITLE", editMemo.getText().toString());
            values.put("mIMAGE", imageAttach.size());
            values.put("mIsFastForwardSelected", "NO");
            values.put("mEmail", "");
            // Attachment rows are inserted before the action row, one per entry, each with its
            // timestamp, path and name.
            for(int i =0 ; i<imageAttach.size(); i++){
                ContentValues valuesAttach = new ContentValues();
                valuesAttach.put("TIMESTAMP", imageAttach.get(i).getTimestamp());
                valuesAttach.put("ACTION_ID", actionId);
                valuesAttach.put("IMAGE_PATH", imageAttach.get(i).getImagePath());
                valuesAttach.put("IMAGE_NAME", imageAttach.get(i).getImageName());
                dbUtil.insert("PHOTO_ATTACH", null, valuesAttach);
            }
            long a = dbUtil.insert("ACTION_LOG", null, values);
            System.out.println("PA inserted id::" + a);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbUtil.close();
        }
    }

    /**
     * Flips one position in the adapter and in selectedList. It then ends the action mode when
     * nothing is left selected, or otherwise updates the mode's title with the new count.
     * mActionMode must already exist; onListItemLongClick ensures this before its first call.
     */
    private void toggleSelection(int mAttachmentPosition) {
        mAdapter.toggleSelection(mAttachmentPosition, false);
        int selectedItemCount = mAdapter.getSelectedItemCount();
        // Selecting records the position and deselecting drops it. The delete action later works
        // from these positions.
        if (!selectedList.remove(Integer.valueOf(mAttachmentPosition))) {
            selectedList.add(mAttachmentPosition);
        }
        imageAttachRemove = new ArrayList<>();
        int i;
        for (i = 0; i < selectedItemCount; i++) {
            imageAttachRemove.add(mAdapter.getItem(i));
        }
        if (selectedItemCount == 0) {
            mActionMode.finish();
        } else {
            setContextTitle(selectedItemCount);
            mActionMode.invalidate();
        }
    }

    /**
     * In action mode, a click toggles the item's selection and returns true. Otherwise, an entry
     * whose path contains .mp3 reopens the audio recorder in edit mode, storing the position and
     * clearing mIsAttachingNew so that onResume renames that entry. Any other entry opens
     * PreviewActivity with its path. Both of those cases return false.
     */
    @Override
    public boolean onListItemClick(int mAttachmentPosition) {
        if (mActionMode != null && mAttachmentPosition != INVALID_POSITION) {
            toggleSelection(mAttachmentPosition);
            return true;
        }else {
            if (mAdapter.getItemCount() > 0) {
                if(imageAttach.get(mAttachmentPosition).getImagePath().contains(".mp3")){
                    Utils.mAttachmentPosition = mAttachmentPosition;
                    Utils.mIsAttachingNew = false;
                    Intent intent = new Intent(this, RecordAudioActivity.class);
                    intent.putExtra("recordingTitle", imageAttach.get(mAttachmentPosition).getImageName());
                    intent.putExtra("recordingPath", imageAttach.get(mAttachmentPosition).getImagePath());
                    intent.putExtra("audioEdit", "true");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, PreviewActivity.class);
                    intent.putExtra("imagePath", imageAttach.get(mAttachmentPosition).getImagePath());
                    startActivity(intent);
                }
            }
        }
        return false;
    }

    /**
     * The first long press starts the action mode, which runs onCreateActionMode and switches the
     * adapter to multiple selection; the pressed item is then toggled.
     */
    @Override
    public void onListItemLongClick(int mAttachmentPosition) {
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(this);
        }
        toggleSelection(mAttachmentPosition);
    }

    /**
     * Inflates the select-all and delete menu and titles both items from the language table. It
     * also switches the adapter to multiple selection and tints the status bar with the accent
     * color on Lollipop and later.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_item_list_context, menu);
        try{
            MenuItem menuItem = menu.findItem(R.id.action_select_all);
            MenuItem menuItemDelete = menu.findItem(R.id.action_delete);
            String SELECT_ALL = response.has("SELECT_ALL") ? response.getString("SELECT_ALL") : getResources().
                    getString(R.string.SELECT_ALL);
            String DELETE = response.has("DELETE") ? response.getString("DELETE") : getResources().
                    getString(R.string.DELETE);
            menuItem.setTitle(SELECT_ALL);
            menuItemDelete.setTitle(DELETE);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // multiple selection mode
        mAdapter.setMode(2);

        if (Utils.hasLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Handles delete and select all. Returning false for any other item leaves it to default
        // handling.
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                ArrayList<Integer> tmpArrayList = new ArrayList<>();
                // The TreeSet sorts the positions ascending, so iterating from the end visits them
                // in descending order.
                final TreeSet<Integer> treeSet = new TreeSet<>();
                treeSet.addAll(selectedList);
                tmpArrayList.clear();
                tmpArrayList.addAll(treeSet);

                // The iterator starts past the end, so previous() walks positions from highest to
                // lowest. Removing index 3 before index 1 keeps index 1 valid; removing 1 first
                // would shift the old 3 to 2.
                final ListIterator<Integer> iterator = tmpArrayList.listIterator(tmpArrayList.size());

                while (iterator.hasPrevious()) {
                    int selectedPosition = iterator.previous();
                    // The PHOTO_ATTACH rows with this timestamp are deleted before the entry is
                    // removed from both lists.
                    deleteAttachment(arrayList.get(selectedPosition).getTimestamp());
                    arrayList.remove(selectedPosition);
                    imageAttach.remove(selectedPosition);
                }
                // The adapter is then asked to remove the items it has selected.
                mAdapter.removeItems(mAdapter.getSelectedItems());
                String DELETED = null;
                try {
                    DELETED = response.has("DELETED") ? response.getString("DELETED") : getResources().
                            getString(R.string.DELETED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Snackbar snackbar = Snackbar.make(PersonalActionEntryActivity.this.findViewById(R.id.personal_action_entry_view),
                        DELETED, Snackbar.LENGTH_SHORT);
                snackbar.show();
                // Finishing the mode triggers onDestroyActionMode, which clears both the adapter
                // selection and selectedList.
                mActionMode.finish();
                // Only the empty-state text is shown here; the RecyclerView's visibility is left
                // as it was.
                if (mAdapter.getItemCount() == 0) {
                    noAttachment.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.action_select_all:
                mAdapter.selectAll();
                // selectedList is rebuilt with every index from 0 to n−1, so a following delete
                // removes all items.
                selectedList.clear();
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    selectedList.add(i);
                }
                setContextTitle(mAdapter.getSelectedItemCount());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns the adapter to single selection and clears both selections. It also nulls
     * mActionMode so clicks open items again, and restores the primary dark status bar color on
     * Lollipop and later.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // single selection mode
        mAdapter.setMode(1);
        mAdapter.clearSelection();
        selectedList.clear();
        mActionMode = null;
        if (Utils.hasLollipop()) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Refreshes the adapter, then deletes every PHOTO_ATTACH row whose TIMESTAMP equals the given
     * value, passing the value as a bound argument. Any error is only logged.
     */
    private void deleteAttachment(String timestamp) {
        mAdapter.notifyDataSetChanged();
        DataBaseUtils dbUtil = new DataBaseUtils(this);
        try {
            dbUtil.open("CydafenDataBase.sqlite");
            dbUtil.delete("PHOTO_ATTACH", "TIMESTAMP=?", new String[]{timestamp});
            dbUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
