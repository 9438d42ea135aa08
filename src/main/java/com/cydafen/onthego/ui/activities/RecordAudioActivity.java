/*
 * Records, replays and names a voice clip. The recording itself runs in
 * VoiceRecordSaveDataService, which recording(boolean) starts and stops. The file path, file and
 * title are exchanged through static fields on Utils: recordedFilePath, recordedFile and
 * recordingTitle. setButtonVisibility moves the Record, Stop and Play buttons between three
 * states, and one Chronometer times both recording and playback. Labels come from a JSON language
 * map stored in preferences under "LANGUAGE", falling back to string resources. Recording starts
 * only once the microphone and storage permissions are held, using a runtime request, a rationale
 * dialog or the app settings screen.
 */
package com.cydafen.onthego.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.util.PlayRecordedAttachment;
import com.cydafen.onthego.util.Utils;
import com.cydafen.onthego.util.VoiceRecordSaveDataService;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAudioActivity extends AppCompatActivity implements
        View.OnClickListener, PlayRecordedAttachment.IPlayerStopped {


    /**
     * Points at the most recently created instance, set in onCreate and cleared in onDestroy.
     */
    public static RecordAudioActivity recording;
    private TextInputLayout recordAudioWrapper;
    private EditText editAudioName;
    /**
     * stopRecording reads these two flags to decide whether to stop the recording service or the
     * player. The recording branch wins if both are set.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    private Chronometer recordingTimer;
    private FloatingActionButton btnRecord;
    private FloatingActionButton btnStop;
    private FloatingActionButton btnPlay;
    private AppCompatButton btnRecordingSave;
    private PlayRecordedAttachment mPlayRecordedAttachment;
    /**
     * State codes passed to setButtonVisibility; any other value leaves the buttons unchanged.
     */
    private static final int START_RECORDING = 1;
    private static final int STOP_RECORDING = 2;
    private static final int PLAY_RECORDING = 3;
    private TextView recordTitle;
    /**
     * Language map for labels. If the preference is missing, the default "" fails to parse, this
     * becomes an empty object, and every lookup falls back to string resources.
     */
    private JSONObject response;

    private static final int REQUEST_MICROPHONE_SETTING = 100; // Settings screen request code
    /**
     * Request code for the runtime permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_MICROPHONE_CODE = 999;

    private boolean sentToSettings = false;
    /**
     * Holds a per-permission "already requested" flag. It separates a first request from a later
     * one where the system no longer shows a rationale.
     */
    private SharedPreferences permissionStatus;

    /**
     * The code refers to these by position: 0 is microphone, 1 is write storage and 2 is read
     * storage. Reordering the array changes which permission each check tests.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Only the exact string "true" shows the Save button.
     */
    String audioEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before anything else, because a Record tap reads and writes these preferences.
        permissionStatus = getSharedPreferences("permissionEditMicrophone", MODE_PRIVATE);
        setContentView(R.layout.activity_record_audio);
        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }
        HomeBaseActivity.activityResultCalled = true;
        String recordingPath = getIntent().getStringExtra("recordingPath");
        String recordingTitle = getIntent().getStringExtra("recordingTitle");
        audioEdit = getIntent().getStringExtra("audioEdit");
        // Published before initView so other code can reach this instance; onDestroy clears it.
        recording = this;

        // Resets the shared Utils recording state left by an earlier session before an existing
        // path may be restored below.
        Utils.clearRecordedData();
        initView();
        setLanguageForLabels();

        // When an existing recording is being edited, its title is prefilled and Utils points at
        // its file. The STOP_RECORDING state shows only the Play button, so the clip can be
        // replayed but not re-recorded.
        if (recordingPath != null) {
            editAudioName.setText(recordingTitle);
            Utils.recordedFilePath = recordingPath;
            setButtonVisibility(STOP_RECORDING);
        }

        //Sending affected user details to raygun
        Utils.sendAffectedUserDetailsToRaygun();
    }

    private void initView() {
        recordAudioWrapper = (TextInputLayout) findViewById(R.id.record_audio_wrapper);
        editAudioName = (EditText) findViewById(R.id.et_audio_name);
        recordingTimer = (Chronometer) findViewById(R.id.recording_timer);
        btnRecord = (FloatingActionButton) findViewById(R.id.btn_record);
        btnStop = (FloatingActionButton) findViewById(R.id.btn_stop);
        btnPlay = (FloatingActionButton) findViewById(R.id.btn_play);
        btnRecordingSave = (AppCompatButton) findViewById(R.id.btn_recording_save);
        recordTitle = (TextView) findViewById(R.id.record_title);

        btnRecord.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnRecordingSave.setOnClickListener(this);

        if(audioEdit.equals("true")){
            btnRecordingSave.setVisibility(View.VISIBLE);
        }
        else {
            btnRecordingSave.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record:
                // Without permission nothing starts now; recording starts later from
                // onRequestPermissionsResult or onActivityResult once access is granted.
                if (!checkPermissionMicrophone()) {
                    requestPermissionMicrophone();
                } else {
                    startRecording();
                    setButtonVisibility(START_RECORDING);
                }
                break;
            case R.id.btn_stop:
                // only stop recording
                stopRecording();
                setButtonVisibility(STOP_RECORDING);
                break;
            case R.id.btn_play:
                // Play the recording done
                playRecording();
                setButtonVisibility(PLAY_RECORDING);
                break;
            case R.id.btn_recording_save:
                // save recording.
                validateData();
                break;
        }
    }

    @Override
    public void isPlayerStopped(boolean results) {
        stopTimer();
        if (results) {
            isPlaying = false;
            if (mPlayRecordedAttachment != null) {
                if (mPlayRecordedAttachment.isPlaying()) {
                    mPlayRecordedAttachment.stop();
                }
            }
            setButtonVisibility(STOP_RECORDING);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearFiles();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the static field still points here, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (recording == this) {
            recording = null;
        }
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_MICROPHONE_CODE) {
            // Becomes true only if every result is granted. For {GRANTED, DENIED, GRANTED} the
            // loop stops at index 1 with false. An empty array, as when the request is cancelled,
            // also leaves it false.
            boolean allGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                startRecording();
                setButtonVisibility(START_RECORDING);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
                // Denied, but the system still allows asking again, so the dialog explains why and
                // re-requests all three permissions on Ok.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
                builder.setTitle("Allow Permission");
                builder.setCancelable(false);
                builder.setMessage("The permission requested is required in order to use Sample Mobile App.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(RecordAudioActivity.this, permissionsRequired, PERMISSION_MICROPHONE_CODE);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else {
                // Denied with no rationale allowed: the user is only notified, and nothing starts.
                Toast.makeText(this, "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings screen: the permissions are checked again, and recording
        // starts only if they are now granted.
        if (requestCode == REQUEST_MICROPHONE_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                startRecording();
                setButtonVisibility(START_RECORDING);
            }
        }
    }

    /**
     * True only when both index 0 (microphone) and index 1 (write storage) are granted.
     */
    private boolean checkPermissionMicrophone() {
        return ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionMicrophone() {
        // Chooses one of three paths. If a rationale may be shown, it explains and re-requests. If
        // this app has requested before and no rationale is allowed, it offers the settings
        // screen. Otherwise it requests directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
            builder.setTitle("Allow Permission");
            builder.setMessage("The permission requested is required in order to use Sample Mobile App.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(RecordAudioActivity.this, permissionsRequired, PERMISSION_MICROPHONE_CODE);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
            //Permission was requested before and no rationale can be shown,
            // Redirect to Settings after showing Information about why you need the permission
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
            builder.setTitle("Allow Permission");
            builder.setMessage(Html.fromHtml("The <b>Microphone</b> and <b>Storage</b> permission requested is required in order to use Sample Mobile App. Access App Info and Permissions to update if needed."));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI with this app's package name opens this app's own details
                    // page in system settings.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_MICROPHONE_SETTING);

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            //just request the permission

            ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_MICROPHONE_CODE);
        }

        //Remember that the permissions have been requested

        SharedPreferences.Editor editor = permissionStatus.edit();
        // Written after every branch, including those that only show a dialog. A later request
        // with no rationale available therefore reaches the settings branch. commit writes
        // synchronously.
        editor.putBoolean(permissionsRequired[0], true);
        editor.putBoolean(permissionsRequired[1], true);
        editor.putBoolean(permissionsRequired[2], true);
        editor.commit();

    }


    /**
     * The Record button is hidden in every state, so once it is tapped it stays hidden.
     * STOP_RECORDING shows only Play, while START_RECORDING and PLAY_RECORDING show only Stop.
     */
    public void setButtonVisibility(int buttonType) {
        switch (buttonType) {
            case START_RECORDING:
                btnRecord.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);
                break;

            case STOP_RECORDING:
                btnRecord.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
                break;

            case PLAY_RECORDING:
                btnRecord.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                break;
        }
    }

    private void validateData() {
        // The name is trimmed first, so "   " counts as empty and shows the localized error on the
        // field. A valid name stops any recording or playback, publishes the untrimmed text
        // through Utils.recordingTitle and closes the screen.
        if (TextUtils.isEmpty(editAudioName.getText().toString().trim())) {
            try {
                String RECORD_AUDIO_ERROR = response.has("RECORD_AUDIO_ERROR") ? response.getString("RECORD_AUDIO_ERROR") : getResources().getString(R.string.RECORD_AUDIO_ERROR);
                recordAudioWrapper.setError(RECORD_AUDIO_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editAudioName.requestFocus();
            editAudioName.setFocusable(true);
        } else {
            stopRecording();
            recordAudioWrapper.setErrorEnabled(false);
            Utils.recordingTitle = editAudioName.getText().toString();
            finish();
        }
    }

    private void startRecording() {
        // Set before the service starts so that a following stopRecording takes the recording
        // branch.
        isRecording = true;
        startTimer();
        recording(true);
    }

    private void stopRecording() {
        // The timer stops on every call, even when neither flag is set and nothing else happens.
        stopTimer();
        if (isRecording) {
            isRecording = false;
            recording(false);
        } else if (isPlaying) {
            isPlaying = false;
            if (mPlayRecordedAttachment.isPlaying()) {
                mPlayRecordedAttachment.stop();
            }
        }
    }

    private void playRecording() {
        startTimer();
        isPlaying = true;
        // A new player is built from Utils.recordedFilePath on each Play tap, so this must follow
        // a completed recording or a restored path.
        mPlayRecordedAttachment = new PlayRecordedAttachment(Utils.recordedFilePath);
        mPlayRecordedAttachment.startPlayer(null);
    }

    public void recording(boolean start) {
        Intent audioService = new Intent(this, VoiceRecordSaveDataService.class);
        if (!start) {
            stopService(audioService);
            // Stopping saves the recording under the current time in epoch milliseconds as a
            // decimal string, with Utils.saveRecording doing the storage.
            saveAudioRecordingData(Long.toString(new Date().getTime()));
        } else {
            startService(audioService);
        }

    }

    private void startTimer() {
        Chronometer chronometer = (Chronometer) findViewById(R.id.recording_timer);
        // Setting the base to the current elapsed realtime makes the display restart from zero on
        // each start.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    private void stopTimer() {
        Chronometer chronometer = (Chronometer) findViewById(R.id.recording_timer);
        chronometer.stop();
    }

    private void saveAudioRecordingData(String recordTime) {
        Utils.saveRecording(recordTime, this);
    }


    /**
     * Stops the recording service unconditionally, then stops any playing clip. If the player
     * throws IllegalStateException, the new file is deleted, shared state is cleared and the
     * screen finishes immediately. A file is deleted only when Utils.mIsAttachingNew is set, so an
     * existing recording opened for editing is kept on disk.
     */
    private void clearFiles() {
        isRecording = false;
        Intent audioService = new Intent(this, VoiceRecordSaveDataService.class);
        stopService(audioService);

        if (mPlayRecordedAttachment != null) {
            try {
                if (mPlayRecordedAttachment.isPlaying()) {
                    mPlayRecordedAttachment.stop();
                }

            } catch (IllegalStateException e) {
                if (Utils.mIsAttachingNew) {
                    if (Utils.recordedFile != null && Utils.recordedFile.exists()) {
                        Utils.recordedFile.delete();
                    }
                }
                Utils.clearRecordedData();
                finish();
            }
        }
        if (Utils.mIsAttachingNew) {
            if (Utils.recordedFile != null && Utils.recordedFile.exists()) {
                Utils.recordedFile.delete();
            }
        }
        Utils.clearRecordedData();
    }

    private void setLanguageForLabels() {
        // Each label uses the JSON value when its key exists and the string resource otherwise. A
        // JSONException from any lookup skips all three assignments, leaving the layout's default
        // text.
        try {
            String RECORD_AUDIO = response.has("RECORD_AUDIO") ? response.getString("RECORD_AUDIO") : getResources().getString(R.string.RECORD_AUDIO);
            String NAME = response.has("NAME") ? response.getString("NAME") : getResources().getString(R.string.NAME);
            String SAVE = response.has("SAVE") ? response.getString("SAVE") : getResources().getString(R.string.SAVE);


            //To set labels and all text in this screen
            recordTitle.setText(RECORD_AUDIO);
            recordAudioWrapper.setHint(NAME);
            btnRecordingSave.setText(SAVE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
