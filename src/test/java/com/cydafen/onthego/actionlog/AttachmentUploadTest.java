package com.cydafen.onthego.actionlog;

import static com.cydafen.onthego.actionlog.ActionLogTest.next;
import static com.cydafen.onthego.actionlog.ActionLogTest.openActionLog;
import static com.cydafen.onthego.actionlog.ActionLogTest.single;
import static com.cydafen.onthego.actionlog.ActionLogTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.activities.AwaitingConnectionItemsActivity;
import com.cydafen.onthego.ui.activities.FastForwardEntryActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.OpenPendingItemsActivity;
import com.cydafen.onthego.ui.activities.PersonalActionEntryActivity;
import com.cydafen.onthego.ui.activities.PreviewActivity;
import com.cydafen.onthego.ui.activities.RecordAudioActivity;
import com.cydafen.onthego.ui.fragments.PersonalActionEditFragment;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoEditorActivity;
import com.cydafen.onthego.ui.widget.photoeditor.PhotoPreviewActivity;
import com.cydafen.onthego.util.Utils;
import com.cydafen.onthego.util.VoiceRecordSaveDataService;
import com.cydafen.stubserver.AccountsRoutes;
import com.cydafen.stubserver.ActionLogRoutes;
import com.cydafen.stubserver.StubServer;
import com.isseiaoki.simplecropview.CropImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Attachments (photo through crop and editor, voice recording, preview) and the upload
 * of queued items to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void signedIn() {
        new ActionLogTest().signedIn();
        CydafenAppController.getPreferenceInstance().saveToPreference("ACESS_CODE", AccountsRoutes.accessCode("5|acme"));
        CydafenAppController.getPreferenceInstance().saveToPreference("COMPANY_NAME", "Acme");
        Utils.clearRecordedData();
        // FileProvider keeps its roots per authority for the JVM; each test has new folders.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until done; returns the longest that one of its steps held the main
     * thread, in milliseconds.
     */
    static long waitFor(BooleanSupplier done) throws InterruptedException {
        long longest = 0;
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
        return longest;
    }

    static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static String state(String title) {
        try {
            return single("select mSTATE from ACTION_LOG where mTITLE=?", title);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void itemWithPhotoAndRecordingIsUploadedAndShownAsSent() throws Exception {
        HomeBaseActivity home = openActionLog();
        home.findViewById(R.id.btn_add_fast_forward).performClick();
        Intent entryIntent = shadowOf(home).getNextStartedActivity();
        ActivityController<FastForwardEntryActivity> controller = Robolectric.buildActivity(FastForwardEntryActivity.class, entryIntent).setup();
        FastForwardEntryActivity entry = controller.get();

        // photo from the camera, named, through the photo editor
        entry.findViewById(R.id.fab_ff_photo).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.et_attachment_name)).setText("Site");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(entry).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = jpeg(new File(entry.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), 40, 30);
        shadowOf(entry).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = shadowOf(entry).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        shadowOf(entry).receiveResult(editor, 200, new Intent().putExtra("imagePath", photo.getAbsolutePath()));

        // a voice clip
        entry.findViewById(R.id.fab_ff_audio).performClick();
        shadowOf(CydafenAppController.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordAudioActivity recorder = next(entry, RecordAudioActivity.class);
        recorder.findViewById(R.id.btn_record).performClick();
        Intent service = shadowOf(CydafenAppController.getInstance()).getNextStartedService();
        Robolectric.buildService(VoiceRecordSaveDataService.class, service).create().startCommand(0, 1);
        try (FileOutputStream out = new FileOutputStream(Utils.recordedFile)) {
            out.write(new byte[700 * 1024]);
        }
        ((EditText) recorder.findViewById(R.id.et_audio_name)).setText("Voice");
        recorder.findViewById(R.id.btn_recording_save).performClick();
        assertTrue(recorder.isFinishing());
        assertTrue(Utils.recordedFilePath.endsWith(".mp3"));
        controller.pause().resume();
        assertEquals(2, ((RecyclerView) entry.findViewById(R.id.recycler_view_ff_attachment)).getAdapter().getItemCount());

        ((EditText) entry.findViewById(R.id.et_ff_memo)).setText("Broken rail");
        entry.findViewById(R.id.btn_ff_save_to_cloud).performClick();
        assertEquals("2", single("select count(*) from PHOTO_ATTACH where IMAGE_PATH like '%.jpg' or IMAGE_PATH like '%.mp3'"));
        assertTrue("the main thread was held", waitFor(() -> "2".equals(state("Broken rail"))) < 1500);

        JSONObject item = ActionLogRoutes.SUBMITTED.get(ActionLogRoutes.SUBMITTED.size() - 1);
        assertEquals("Broken rail", item.getString("Title"));
        assertTrue(item.getJSONArray("AttachData").getJSONObject(0).has("Site.jpg"));
        assertTrue(item.getJSONArray("AttachData").getJSONObject(1).getString("Voice.mp3").length() > 900000);
        assertEquals("1", text(openActionLog(), R.id.tv_ff_sent_count));
    }

    @Test
    public void photoAndVideoTakenOnlineReachTheServerWhole() throws Exception {
        HomeBaseActivity home = openActionLog();
        home.findViewById(R.id.btn_add_fast_forward).performClick();
        FastForwardEntryActivity entry = Robolectric.buildActivity(FastForwardEntryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        entry.findViewById(R.id.fab_ff_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(entry).getNextStartedActivity();
        File photo = jpeg(new File(entry.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()), 40, 30);
        shadowOf(entry).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivity(), 200, new Intent().putExtra("imagePath", photo.getAbsolutePath()));
        entry.findViewById(R.id.fab_ff_video).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent recorder = shadowOf(entry).getNextStartedActivity();
        byte[] video = new byte[1500001];
        new Random(7).nextBytes(video);
        Files.write(new File(entry.getExternalFilesDir(Environment.DIRECTORY_MOVIES), ((Uri) recorder.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()).toPath(), video);
        shadowOf(entry).receiveResult(recorder, Activity.RESULT_OK, null);

        ((EditText) entry.findViewById(R.id.et_ff_memo)).setText("Leaking pipe");
        entry.findViewById(R.id.btn_ff_save_to_cloud).performClick();
        waitFor(() -> "2".equals(state("Leaking pipe")));
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(ActionLogRoutes.ATTACHMENTS.get("Photo.jpg"))).getWidth());
        assertArrayEquals(video, ActionLogRoutes.ATTACHMENTS.get("Video.mp4"));
        assertEquals("1", text(openActionLog(), R.id.tv_ff_sent_count));
    }

    @Test
    public void refusedUploadLeavesTheItemsQueued() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("ACESS_CODE", "UNKNOWN");
        ActionLogTest.insertRow("q1", "", "", 1, "YES");
        int before = ActionLogRoutes.SUBMITTED.size();
        assertEquals("1", upload("memo q1"));
        assertEquals(before, ActionLogRoutes.SUBMITTED.size());
    }

    static void attach(String actionId, String path, String name) throws Exception {
        ContentValues attachment = new ContentValues();
        attachment.put("TIMESTAMP", name);
        attachment.put("ACTION_ID", actionId);
        attachment.put("IMAGE_PATH", path);
        attachment.put("IMAGE_NAME", name);
        DataBaseUtils db = new DataBaseUtils(CydafenAppController.getInstance());
        db.open("CydafenDataBase.sqlite");
        db.insert("PHOTO_ATTACH", null, attachment);
        db.close();
    }

    /**
     * Uploads the queued items and returns the state that the given one is left in. The network is
     * gone by the time the upload ends, so that it starts no other.
     */
    static String upload(String title) throws Exception {
        Utils.isSendInAwaitingList = false;
        Utils.sendDataInRequest(CydafenAppController.getInstance());
        ConnectivityManager connectivity = (ConnectivityManager) CydafenAppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitFor(() -> Utils.isSendInAwaitingList);
        return state(title);
    }

    @Test
    public void anEmptyVideoAndAMissingRecordingDoNotHoldBackTheirItem() throws Exception {
        File empty = new File(CydafenAppController.getInstance().getCacheDir(), "empty.mp4");
        empty.createNewFile();
        ActionLogTest.insertRow("q3", "", "", 1, "YES");
        attach("q3", empty.getAbsolutePath(), "Clip");
        attach("q3", "/sdcard/Gone.mp3", "Gone");
        assertEquals("2", upload("memo q3"));
        assertEquals(0, ActionLogRoutes.ATTACHMENTS.get("Clip.mp4").length);
    }

    @Test
    public void aChunkRefusedOnceIsSentAgainAndOneRefusedForGoodLeavesItsItemQueued() throws Exception {
        File recording = new File(CydafenAppController.getInstance().getCacheDir(), "long.mp3");
        Files.write(recording.toPath(), new byte[600 * 1024]);
        ActionLogRoutes.failingChunk = 2;
        try {
            ActionLogRoutes.failuresLeft = 1;
            ActionLogTest.insertRow("q4", "", "", 1, "YES");
            attach("q4", recording.getAbsolutePath(), "Long");
            assertEquals("2", upload("memo q4"));
            ActionLogRoutes.failuresLeft = Integer.MAX_VALUE;
            ActionLogTest.insertRow("q5", "", "", 1, "YES");
            attach("q5", recording.getAbsolutePath(), "Long");
            assertEquals("1", upload("memo q5"));
        } finally {
            ActionLogRoutes.failingChunk = 0;
            ActionLogRoutes.failuresLeft = 0;
        }
    }

    @Test
    public void outboxItemUploadedWhileOpenIsGoneFromTheListOnBack() throws Exception {
        ActionLogTest.insertRow("q2", "", "", 1, "YES");
        AwaitingConnectionItemsActivity outbox = Robolectric.buildActivity(AwaitingConnectionItemsActivity.class).setup().get();
        ActionLogTest.row(outbox, R.id.recycler_view_awaiting_connection, 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Utils.sendDataInRequest(CydafenAppController.getInstance());
        waitFor(() -> "2".equals(state("memo q2")));
        outbox.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) outbox.findViewById(R.id.recycler_view_awaiting_connection)).getAdapter().getItemCount());
    }

    @Test
    public void cropAndRotateReturnTheEditedImage() throws Exception {
        File picked = jpeg(new File(CydafenAppController.getInstance().getCacheDir(), "picked.jpg"), 40, 20);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent().putExtra("selectedImagePath", picked.getAbsolutePath())).setup().get();
        CropImageView crop = preview.findViewById(R.id.crop_image_view);
        preview.findViewById(R.id.button_rotate_right).performClick();
        assertEquals(20, crop.getImageBitmap().getWidth());
        assertEquals(40, crop.getImageBitmap().getHeight());
        shadowOf(preview).clickMenuItem(R.id.action_crop);
        waitFor(preview::isFinishing);
        Intent editorIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertTrue((editorIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(new File(editorIntent.getData().getPath()).length() > 0);

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, editorIntent).setup().get();
        editor.findViewById(R.id.btn_photo_editor_done).performClick();
        assertEquals(200, shadowOf(editor).getResultCode());
        assertTrue(new File(shadowOf(editor).getResultIntent().getStringExtra("imagePath")).length() > 0);
    }

    @Test
    public void previewShowsAnImageOrPlaysAVideo() {
        PreviewActivity image = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("imagePath", "file:///sdcard/a.jpg")).setup().get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.preview_image).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.preview_video).getVisibility());
        PreviewActivity video = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("imagePath", "/sdcard/video1.mp4")).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.preview_video).getVisibility());
        assertEquals("/sdcard/video1.mp4", shadowOf((android.widget.VideoView) video.findViewById(R.id.preview_video)).getVideoPath());
    }
    @Test
    public void personalActionSentFromItsListIsUploaded() throws Exception {
        CydafenAppController.getPreferenceInstance().saveToPreference("FASTFORWORD", "1");
        ActionLogTest.insertRow("p9", ActionLogTest.date(2), "", 0, "NO");
        OpenPendingItemsActivity pending = Robolectric.buildActivity(OpenPendingItemsActivity.class).setup().get();
        ActionLogTest.row(pending, R.id.recycler_view_open_pending, 0).itemView.performLongClick();
        pending.findViewById(R.id.btn_open_pending_send).performClick();
        assertTrue(pending.isFinishing());
        waitFor(() -> "2".equals(state("memo p9")));
        JSONObject item = ActionLogRoutes.SUBMITTED.get(ActionLogRoutes.SUBMITTED.size() - 1);
        assertEquals("memo p9", item.getString("Description"));
        assertEquals(ActionLogTest.date(2), item.getString("Date Due"));
    }

    /**
     * A recording handed back to the form, as RecordAudioActivity leaves it, then a return to the form.
     */
    static void recorded(ActivityController<?> form, String title) {
        Utils.recordedFilePath = "/sdcard/" + title + ".mp3";
        Utils.recordingTitle = title;
        Utils.mIsAttachingNew = true;
        form.pause().resume();
    }

    @Test
    public void aDeselectedAttachmentIsKeptWhenTheOthersAreDeleted() throws Exception {
        ActivityController<PersonalActionEntryActivity> controller = Robolectric.buildActivity(PersonalActionEntryActivity.class).setup();
        PersonalActionEntryActivity entry = controller.get();
        for (String title : new String[]{"A", "B", "C"}) {
            recorded(controller, title);
        }
        ActionLogTest.row(entry, R.id.recycler_view_attachment, 0).itemView.performLongClick();
        ActionLogTest.row(entry, R.id.recycler_view_attachment, 1).itemView.performClick();
        ActionLogTest.row(entry, R.id.recycler_view_attachment, 0).itemView.performClick();
        entry.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        ((EditText) entry.findViewById(R.id.et_pa_memo)).setText("Paint the door");
        ((EditText) entry.findViewById(R.id.et_pa_due_date)).setText(ActionLogTest.date(3));
        entry.findViewById(R.id.btn_pa_save).performClick();
        assertEquals("A,C", single("select group_concat(IMAGE_NAME) from PHOTO_ATTACH"));
    }

    @Test
    public void pendingActionEditIsSavedAfterItsStoredAttachmentIsDeleted() throws Exception {
        ActionLogTest.insertRow("p4", ActionLogTest.date(4), "", 0, "NO");
        attach("p4", "/sdcard/Old.mp3", "Old");
        ActivityController<OpenPendingItemsActivity> controller = Robolectric.buildActivity(OpenPendingItemsActivity.class).setup();
        OpenPendingItemsActivity pending = controller.get();
        ActionLogTest.row(pending, R.id.recycler_view_open_pending, 0).itemView.performClick();
        ActionLogTest.idle();
        shadowOf(pending).clickMenuItem(R.id.action_edit_data);
        recorded(controller, "New");
        ActionLogTest.row(pending, R.id.recycler_view_attachment, 0).itemView.performLongClick();
        ((PersonalActionEditFragment) pending.getSupportFragmentManager().findFragmentById(R.id.container_open_pending))
                .onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        ((EditText) pending.findViewById(R.id.et_pa_memo)).setText("Swap the lock");
        pending.findViewById(R.id.btn_pa_save).performClick();
        assertEquals("Swap the lock|1", single("select mTITLE || '|' || mIMAGE from ACTION_LOG where mACTIONID='p4'"));
        assertEquals("New", single("select group_concat(IMAGE_NAME) from PHOTO_ATTACH where ACTION_ID='p4'"));
    }
}
