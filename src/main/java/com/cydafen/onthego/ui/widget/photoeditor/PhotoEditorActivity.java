package com.cydafen.onthego.ui.widget.photoeditor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the cropped photo (the intent's data URI) and returns its file path as "imagePath" with
 * result code 200 to the screen that asked for the photo (the preview forwards that result).
 */
public class PhotoEditorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("imagePath", getIntent().getData().getPath());
        setResult(200, result);
        finish();
    }
}
