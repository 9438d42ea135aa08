/*
 * Shows an image picked from a file path so the user can crop, rotate and flip it, then hands the
 * saved crop to the editor screen. onCreate decodes the file, turns it upright from its EXIF
 * orientation and loads the translated labels; then initView gives the bitmap to the crop view and
 * wires the buttons. The crop view rotates the image itself, while flips build a mirrored copy of
 * its current bitmap and put that back. The crop menu action shows a loading dialog and starts an
 * asynchronous crop and save; when the save succeeds, the output URI goes to PhotoEditorActivity
 * and this screen finishes.
 */
package com.cydafen.onthego.ui.widget.photoeditor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.widget.LoadingDialog;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private CropImageView mCropImageView;
    private ImageButton btnRotateLeft, btnRotateRight, btnFlipVertical, btnFlipHorizontal;

    /**
     * Read from the "selectedImagePath" extra, so the launching intent must carry an extras
     * bundle.
     */
    private String selectedImagePath;
    /**
     * Upright copy of the decoded file; it stays null when the path is missing or the file can't
     * be decoded.
     */
    private Bitmap bitmap;

    private LoadingDialog mLoadingDialog;
    /**
     * Translated labels parsed from the "LANGUAGE" preference; if parsing fails this is an empty
     * object, so every label falls back to its string resource.
     */
    private JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        mLoadingDialog = new LoadingDialog(this);

        //get imagePath
        selectedImagePath = getIntent().getExtras().getString("selectedImagePath");

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read into outWidth and
        // outHeight, and no pixels are allocated; those sizes are used as the source region for
        // createBitmap below.
        BitmapFactory.decodeFile(selectedImagePath, bmpFactoryOptions);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap tmpBmp = BitmapFactory.decodeFile(selectedImagePath, decodeOptions);

        if (selectedImagePath != null && tmpBmp != null) {
            ExifInterface ALI = null;
            try {
                ALI = new ExifInterface(selectedImagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String exif = ALI != null ? ALI.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
            // 1 is the EXIF value for normal orientation; it is used when the tag is absent or the
            // file can't be read.
            int ori = 1;
            if (exif != null) {
                ori = Integer.parseInt(exif);
            }

            // Only the three pure rotations are mapped; mirrored or transposed EXIF values fall
            // through to 0 and leave the image as stored.
            int orientation = 0;
            if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            }

            Matrix matrix = new Matrix();
            // The rotation is about the centre, and createBitmap sizes the result to the rotated
            // bounds. For example, EXIF ROTATE_90 on a 4000x3000 photo yields a 3000x4000 bitmap,
            // and filtering smooths the resampled pixels.
            matrix.setRotate(orientation, (float) tmpBmp.getWidth() / 2f, (float) tmpBmp.getHeight() / 2f);
            bitmap = Bitmap.createBitmap(tmpBmp, 0, 0, bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, matrix, true);
        }

        try {
            response = new JSONObject(CydafenAppController.getPreferenceInstance().readFromPreference("LANGUAGE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            response = new JSONObject();
        }

        initView();
    }

    private void initView() {
        // Init toolbar
        mToolbar = findViewById(R.id.toolbar_preview);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            String screenTitle = null;
            try {
                // A "PREVIEW" key in the language JSON overrides the bundled string resource.
                screenTitle = response.has("PREVIEW") ? response.getString("PREVIEW") : getResources().getString(R.string.PREVIEW);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getSupportActionBar().setTitle(screenTitle);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCropImageView = findViewById(R.id.crop_image_view);
        mCropImageView.setImageBitmap(bitmap);

        btnRotateLeft = findViewById(R.id.button_rotate_left);
        btnRotateRight = findViewById(R.id.button_rotate_right);
        btnFlipVertical = findViewById(R.id.button_flip_vertical);
        btnFlipHorizontal = findViewById(R.id.button_flip_horizontal);

        btnRotateLeft.setOnClickListener(this);
        btnRotateRight.setOnClickListener(this);
        btnFlipVertical.setOnClickListener(this);
        btnFlipHorizontal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rotations are handled inside the crop view; flips read the bitmap it currently holds and
        // replace it with a mirrored copy.
        switch (v.getId()) {
            case R.id.button_rotate_left:
                mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.button_rotate_right:
                mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case R.id.button_flip_vertical:
                flipImageVertical(mCropImageView.getImageBitmap());
                break;
            case R.id.button_flip_horizontal:
                flipImageHorizontal(mCropImageView.getImageBitmap());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the crop action is handled here; the close icon works through the toolbar
        // navigation listener.
        if (id == R.id.action_crop) {
            final Uri saveUri = createSaveUri();
            cropImage(saveUri, mCropImageView);
        }
        return super.onOptionsItemSelected(item);
    }

    public Uri createSaveUri() {
        // Every crop is written to the same "cropped" file in the app cache directory, replacing
        // the previous one.
        return Uri.fromFile(new File(getCacheDir(), "cropped"));
    }

    public void cropImage(Uri uri, CropImageView cropImageView) {
        // The dialog stays up while the crop and save run, and it is dismissed in onDestroy, which
        // follows finish after a successful save.
        mLoadingDialog.show();
        cropImageView.startCrop(uri, cropCallback, saveCallback);
    }

    public void flipImageHorizontal(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup matrix values
        matrix.preScale(-1.0f, 1.0f);
        // create new bitmap object and
        // draw bitmap with matrix
        Bitmap bmp = null;
        bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        if (bmp != null) {

            // Setting the density to the 160 dpi default makes the drawable's intrinsic size equal
            // its pixel size.
            bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
            mCropImageView.setImageDrawable(bmpDrawable);
        }
    }

    public void flipImageVertical(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup matrix values
        matrix.preScale(1.0f, -1.0f);
        // create new bitmap object and
        // draw bitmap with matrix
        Bitmap bmp = null;
        bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        if (bmp != null) {
            bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
            mCropImageView.setImageDrawable(bmpDrawable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the window if the activity closes while
        // the dialog is showing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            Intent intent = new Intent(PhotoPreviewActivity.this, PhotoEditorActivity.class);
            // FORWARD_RESULT passes this activity's result target on to the editor, so the
            // editor's result goes straight to whoever started the preview. Finishing then removes
            // the preview from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.setData(outputUri);
            startActivity(intent);
            finish();
        }

        @Override
        public void onError() {

        }
    };

    private CropCallback cropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {

        }

        @Override
        public void onError() {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
