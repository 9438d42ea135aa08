/*
 * Shows a full-screen preview of one photo or video whose path arrives in the launching intent's
 * "imagePath" extra. onCreate decides once whether the path is a video, builds the image-loading
 * options, then calls initView, which sets up the toolbar title and hands off to loadPreview.
 * loadPreview shows exactly one of the ImageView or VideoView, loading the image asynchronously
 * through Universal Image Loader or playing the file through the VideoView.
 */
package com.cydafen.onthego.ui.activities;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PreviewActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ImageView previewImage;
    private VideoView previewVideo;

    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String mImagePath;
    /**
     * Decided once in onCreate and read by both initView and loadPreview, so it must be set before
     * initView runs.
     */
    private boolean mIsPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Sets HomeBaseActivity's static activityResultCalled flag each time this screen is
        // created, including after recreation.
        HomeBaseActivity.activityResultCalled = true;

        mImagePath = getIntent().getStringExtra("imagePath");
        // This is a plain substring test. A path ending ".mp4", or a URI containing "video", goes
        // to the video branch. A path such as /x/a.3gp matches neither and is treated as an image.
        if (mImagePath.contains(".mp4") || mImagePath.contains("video")) {
            mIsPhoto = false;
        } else {
            mIsPhoto = true;
        }

        // Images are drawn with a placeholder while loading, separate drawables for an empty URI
        // and for failure, and EXIF orientation applied. They are decoded with integer
        // power-of-two subsampling and RGB_565, which uses 2 bytes per pixel instead of 4, and
        // they are cached on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_insert_photo_white_24dp)
                .showImageForEmptyUri(R.drawable.ic_camera_alt_white_36dp)
                .showImageOnFail(R.drawable.ic_error_black_48dp).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading()
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must run after options is built, because initView ends in loadPreview, which passes
        // options to the loader.
        initView();

        //Sending affected user details to raygun
        Utils.sendAffectedUserDetailsToRaygun();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.app_bar_preview);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        previewVideo = (VideoView) findViewById(R.id.preview_video);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (mIsPhoto) {
                getSupportActionBar().setTitle(getString(R.string.photo_preview));
            } else {
                getSupportActionBar().setTitle(getString(R.string.video_preview));
            }
        }

        // The toolbar's up arrow behaves exactly like the system back action.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadPreview();
    }

    private void loadPreview() {
        if (mIsPhoto) {
            // The load is asynchronous, so the loading placeholder is shown until the bitmap is
            // ready or the failure drawable replaces it.
            imageLoader.displayImage(mImagePath, previewImage, options);

            previewImage.setVisibility(View.VISIBLE);
            previewVideo.setVisibility(View.GONE);
        } else {
            previewImage.setVisibility(View.GONE);
            previewVideo.setVisibility(View.VISIBLE);

            if (Uri.parse(mImagePath) != null) {
                // The listener is registered before setVideoPath so open and playback errors reach
                // it. Returning true marks the error as handled, so VideoView skips its own error
                // dialog.
                previewVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Toast.makeText(PreviewActivity.this, "Video not found", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
                previewVideo.setVideoPath(mImagePath);
                // start can be called before the player is prepared; VideoView then begins
                // playback once preparation finishes.
                previewVideo.start();
            } else {
                Toast.makeText(this, "Video not found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
