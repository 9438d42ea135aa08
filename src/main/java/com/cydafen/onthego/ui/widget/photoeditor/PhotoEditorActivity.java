package com.cydafen.onthego.ui.widget.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydafen.onthego.R;
import com.cydafen.onthego.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The last step of taking a photo: shows the cropped image (the intent's data) with its looks
 * (as taken, grey, sepia) to choose from, and saves the chosen one as a JPEG. The result, 200 with
 * "imagePath", goes to the screen that started PhotoPreviewActivity.
 */
public class PhotoEditorActivity extends AppCompatActivity implements ImageAdapter.OnImageClickListener {

    public static final int RESULT_EDITED = 200;

    private ImageView mImageView;
    private Bitmap mSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        Toolbar toolbar = findViewById(R.id.toolbar_photo_editor);
        setSupportActionBar(toolbar);

        Bitmap original = null;
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            original = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (original == null) {
            finish();
            return;
        }
        List<Bitmap> looks = new ArrayList<>();
        looks.add(original);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        looks.add(withColorMatrix(original, grey));
        ColorMatrix sepia = new ColorMatrix();
        sepia.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        sepia.postConcat(tint);
        looks.add(withColorMatrix(original, sepia));

        mImageView = findViewById(R.id.photo_editor_image);
        RecyclerView list = findViewById(R.id.photo_editor_images);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ImageAdapter adapter = new ImageAdapter(this, looks);
        adapter.setOnImageClickListener(this);
        list.setAdapter(adapter);
        onImageClickListener(original);

        findViewById(R.id.btn_photo_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static Bitmap withColorMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    public void onImageClickListener(Bitmap bitmap) {
        mSelected = bitmap;
        mImageView.setImageBitmap(bitmap);
    }

    private void save() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), Utils.getCurrentTime() + "_edited.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            mSelected.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        setResult(RESULT_EDITED, new Intent().putExtra("imagePath", file.getAbsolutePath()));
        finish();
    }
}
