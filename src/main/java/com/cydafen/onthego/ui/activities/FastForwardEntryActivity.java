package com.cydafen.onthego.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ImageItemsDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.adapters.AttachmentAdapter;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoEditorActivity;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoPreviewActivity;
import com.cydafen.onthego.util.Utils;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New fast forward (quick note): memo, date identified, priority (which sets the due date from
 * the company's priority map), an optional forward-to address and attachments. Saved as a draft
 * (mSTATE 0) or queued to send (mSTATE 1); sending starts at once when online.
 */
public class FastForwardEntryActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, AttachmentAdapter.OnItemClickListener {

    private static final int PHOTO_PICKER_ACTIVITY = 4;
    private static final int PHOTO_CAMERA_ACTIVITY = 5;
    private static final int VIDEO_PICKER_ACTIVITY = 6;
    private static final int VIDEO_CAMERA_ACTIVITY = 7;
    private static final int PHOTO_CAMERA_EDIT_ACTIVITY = 8;
    private static final int PHOTO_PICKER_EDIT_ACTIVITY = 9;
    private static final int CONTACT_PICKER = 777;

    private JSONObject response;
    private EditText editMemo, editDateIdentified, editDueDate, editForwardTo;
    private TextInputLayout memoErrorWrapper, forwardToErrorWrapper;
    private Spinner spinnerPriority;
    private FloatingActionMenu famAttachment;
    private FrameLayout fAttachment;
    private RecyclerView recyclerAttachment;
    private final ArrayList<ImageItemsDto> attachments = new ArrayList<>();
    private String mAttachFile = "";
    private File mCameraFile;
    private final Calendar c = Calendar.getInstance();
    private int yearIdentified = c.get(Calendar.YEAR), monthIdentified = c.get(Calendar.MONTH), dayIdentified = c.get(Calendar.DAY_OF_MONTH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_forward_entry);
        HomeBaseActivity.activityResultCalled = true;
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            response = new JSONObject();
        }
        Toolbar toolbar = findViewById(R.id.app_bar_fast_forward_entry);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(label("QUICK_NOTES", R.string.QUICK_NOTES));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        memoErrorWrapper = findViewById(R.id.ff_memo_wrapper);
        forwardToErrorWrapper = findViewById(R.id.ff_forward_to_wrapper);
        editMemo = findViewById(R.id.et_ff_memo);
        editDateIdentified = findViewById(R.id.et_ff_date_identified);
        editDueDate = findViewById(R.id.et_ff_due_date);
        editForwardTo = findViewById(R.id.et_ff_forward_to);
        editDateIdentified.setText(Utils.setDateInFormat(dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified));
        editDateIdentified.setOnClickListener(this);

        spinnerPriority = findViewById(R.id.et_ff_priority);
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.priority));
        priorityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerPriority.setAdapter(priorityAdapter);
        spinnerPriority.setOnItemSelectedListener(this);

        famAttachment = findViewById(R.id.menu_ff_attachment);
        famAttachment.setClosedOnTouchOutside(true);
        for (int id : new int[]{R.id.fab_ff_gallery, R.id.fab_ff_photo, R.id.fab_ff_video_add, R.id.fab_ff_video, R.id.fab_ff_audio,
                R.id.btn_ff_save, R.id.btn_ff_save_to_cloud, R.id.img_search_contact}) {
            findViewById(id).setOnClickListener(this);
        }
        fAttachment = findViewById(R.id.fl_ff_attachment);
        recyclerAttachment = findViewById(R.id.recycler_view_ff_attachment);
        recyclerAttachment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        showAttachments();
        Utils.sendAffectedUserDetailsToRaygun();
    }

    private String label(String key, int fallback) {
        return response.optString(key, getString(fallback));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A clip saved in RecordAudioActivity comes back through Utils.
        if (!Utils.recordedFilePath.equalsIgnoreCase("")) {
            if (Utils.mIsAttachingNew) {
                addAttachment(Utils.recordingTitle, Utils.recordedFilePath);
            } else {
                attachments.get(Utils.mAttachmentPosition).setImageName(Utils.recordingTitle);
                showAttachments();
            }
        }
        Utils.clearRecordedData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_ff_date_identified:
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        yearIdentified = year;
                        monthIdentified = monthOfYear;
                        dayIdentified = dayOfMonth;
                        editDateIdentified.setText(Utils.setDateInFormat(dayIdentified + "-" + (monthIdentified + 1) + "-" + yearIdentified));
                        onItemSelected(null, null, spinnerPriority.getSelectedItemPosition(), 0);
                    }
                }, yearIdentified, monthIdentified, dayIdentified);
                dpd.vibrate(false);
                dpd.setTitle(label("DATE", R.string.DATE));
                dpd.setMaxDate(c);
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
                break;
            case R.id.btn_ff_save:
                save("Save");
                break;
            case R.id.btn_ff_save_to_cloud:
                save("Send");
                break;
            case R.id.img_search_contact:
                HomeBaseActivity.activityResultCalled = true;
                startActivityForResult(new Intent(this, EmailPickActivity.class), CONTACT_PICKER);
                break;
            case R.id.fab_ff_gallery:
                promptName(label("GALLERY", R.string.GALLERY), PHOTO_PICKER_ACTIVITY);
                break;
            case R.id.fab_ff_photo:
                promptName(label("CAMERA", R.string.CAMERA), PHOTO_CAMERA_ACTIVITY);
                break;
            case R.id.fab_ff_video_add:
                promptName(label("ADD_VIDEO", R.string.ADD_VIDEO), VIDEO_PICKER_ACTIVITY);
                break;
            case R.id.fab_ff_video:
                promptName(label("RECORD_VIDEO", R.string.RECORD_VIDEO), VIDEO_CAMERA_ACTIVITY);
                break;
            case R.id.fab_ff_audio:
                Utils.mIsAttachingNew = true;
                startActivity(new Intent(this, RecordAudioActivity.class).putExtra("audioEdit", "true"));
                break;
        }
        famAttachment.close(true);
    }

    /**
     * Asks the attachment's name (Skip leaves it empty), then opens the picker or camera.
     */
    private void promptName(String title, final int requestCode) {
        View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_attachments, null);
        final EditText name = promptView.findViewById(R.id.et_attachment_name);
        new AlertDialog.Builder(this).setTitle(title).setView(promptView)
                .setPositiveButton(label("OK", R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAttachFile = name.getText().toString().trim();
                        pick(requestCode);
                    }
                })
                .setNegativeButton(label("SKIP", R.string.SKIP), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAttachFile = "";
                        pick(requestCode);
                    }
                }).show();
    }

    private void pick(int requestCode) {
        Intent intent;
        if (requestCode == PHOTO_PICKER_ACTIVITY) {
            intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        } else if (requestCode == VIDEO_PICKER_ACTIVITY) {
            intent = new Intent(Intent.ACTION_PICK).setType("video/*");
        } else if (requestCode == PHOTO_CAMERA_ACTIVITY) {
            mCameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Utils.getCurrentTime() + "_photo.jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputUri(mCameraFile));
        } else {
            mCameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video" + Utils.getCurrentTime() + ".mp4");
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputUri(mCameraFile))
                    .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30)
                    .putExtra(MediaStore.EXTRA_SIZE_LIMIT, 15728640L);
        }
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    private Uri outputUri(File file) {
        file.getParentFile().mkdirs();
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case PHOTO_PICKER_ACTIVITY:
                editPhoto(Utils.getPath(data.getData(), this), PHOTO_PICKER_EDIT_ACTIVITY);
                break;
            case PHOTO_CAMERA_ACTIVITY:
                editPhoto(mCameraFile.getAbsolutePath(), PHOTO_CAMERA_EDIT_ACTIVITY);
                break;
            case PHOTO_CAMERA_EDIT_ACTIVITY:
            case PHOTO_PICKER_EDIT_ACTIVITY:
                if (resultCode == PhotoEditorActivity.RESULT_EDITED) {
                    addAttachment(mAttachFile, "file://" + data.getStringExtra("imagePath"));
                }
                break;
            case VIDEO_PICKER_ACTIVITY:
                int duration = 0;
                long size = 0;
                Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        duration = cursor.getInt(0);
                        size = cursor.getLong(1);
                    }
                    cursor.close();
                }
                if (duration > 30000) {
                    Utils.showDialog(this, "Please select video less than 30 Seconds");
                } else if (size > 15 * 1024 * 1024) {
                    Utils.showDialog(this, "Please select video less than 15 MB");
                } else {
                    addAttachment(mAttachFile, data.getData().toString());
                }
                break;
            case VIDEO_CAMERA_ACTIVITY:
                addAttachment(mAttachFile, "file://" + mCameraFile.getAbsolutePath());
                break;
            case CONTACT_PICKER:
                if (resultCode == RESULT_OK) {
                    String email = String.valueOf(data.getCharSequenceExtra("email"));
                    editForwardTo.setText(Utils.validateEmail(email) ? email : "");
                }
                break;
        }
    }

    private void editPhoto(String path, int requestCode) {
        startActivityForResult(new Intent(this, PhotoPreviewActivity.class).putExtra("selectedImagePath", path), requestCode);
    }

    private void addAttachment(String name, String path) {
        if (TextUtils.isEmpty(name)) {
            name = path.contains(".mp4") || path.contains("video") ? "Video" : path.contains(".mp3") ? "Audio" : "Photo";
        }
        attachments.add(new ImageItemsDto(name, path, Utils.getCurrentTime()));
        mAttachFile = "";
        showAttachments();
    }

    private void showAttachments() {
        fAttachment.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_ff_no_attachments).setVisibility(attachments.isEmpty() ? View.VISIBLE : View.GONE);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_insert_photo_white_24dp)
                .showImageForEmptyUri(R.drawable.ic_camera_alt_white_36dp).showImageOnFail(R.drawable.ic_error_black_48dp).build();
        recyclerAttachment.setAdapter(new AttachmentAdapter(this, this, attachments, "OFFLINE_MODE", options, ImageLoader.getInstance(), false));
    }

    @Override
    public boolean onListItemClick(int position) {
        ImageItemsDto item = attachments.get(position);
        if (item.getImagePath().contains(".mp3")) {
            Utils.mAttachmentPosition = position;
            Utils.mIsAttachingNew = false;
            startActivity(new Intent(this, RecordAudioActivity.class).putExtra("audioEdit", "true")
                    .putExtra("recordingTitle", item.getImageName()).putExtra("recordingPath", item.getImagePath()));
        } else {
            startActivity(new Intent(this, PreviewActivity.class).putExtra("imagePath", item.getImagePath()));
        }
        return false;
    }

    /**
     * The X on an attachment (or a long press) removes it from the new item.
     */
    @Override
    public void onListItemLongClick(int position) {
        if (position >= 0 && position < attachments.size()) {
            attachments.remove(position);
            showAttachments();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        String priority = getResources().getStringArray(R.array.priority)[position];
        if (position > 0) {
            int days = Utils.getPriorityValueFromDB(priority, this);
            if (days > 0) {
                editDueDate.setText(Utils.getNewDate(days, (monthIdentified + 1) + "-" + dayIdentified + "-" + yearIdentified));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void save(String action) {
        if (TextUtils.isEmpty(editMemo.getText().toString().trim())) {
            memoErrorWrapper.setError(label("ENTER_QUICK_NOTE", R.string.ENTER_QUICK_NOTE));
            editMemo.requestFocus();
            return;
        }
        memoErrorWrapper.setErrorEnabled(false);
        String forwardTo = editForwardTo.getText().toString().trim();
        if (!forwardTo.isEmpty() && !Utils.validateEmail(forwardTo)) {
            forwardToErrorWrapper.setError(label("VALID_EMAIL", R.string.VALID_EMAIL));
            editForwardTo.requestFocus();
            return;
        }
        forwardToErrorWrapper.setErrorEnabled(false);
        String actionId = Utils.getCurrentTime();
        DataBaseUtils dataBaseUtils = new DataBaseUtils(this);
        try {
            dataBaseUtils.open("CydafenDataBase.sqlite");
            for (ImageItemsDto item : attachments) {
                ContentValues imageValues = new ContentValues();
                imageValues.put("TIMESTAMP", item.getTimestamp());
                imageValues.put("ACTION_ID", actionId);
                imageValues.put("IMAGE_PATH", item.getImagePath());
                imageValues.put("IMAGE_NAME", item.getImageName());
                dataBaseUtils.insert("PHOTO_ATTACH", null, imageValues);
            }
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
            entryValues.put("mPRIORITY", spinnerPriority.getSelectedItemPosition() == 0 ? "" : spinnerPriority.getSelectedItem().toString());
            entryValues.put("mSTATE", action.equals("Send") ? 1 : 0);
            entryValues.put("mTITLE", editMemo.getText().toString());
            entryValues.put("mIMAGE", String.valueOf(attachments.size()));
            entryValues.put("mIsFastForwardSelected", "YES");
            entryValues.put("mEmail", forwardTo);
            dataBaseUtils.insert("ACTION_LOG", null, entryValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataBaseUtils.close();
        }
        if (action.equals("Send")) {
            if (Utils.isInternetConnected(this)) {
                Utils.sendDataInRequest(this);
            } else {
                Utils.setGeneralNotification(this);
            }
        }
        finish();
    }
}
