/*
 * Shows no layout: onCreate logs one line and calls finish, so the activity closes right away.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class EmptyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("EmptyActivity","onCreate from EmptyActivity");
        finish();
    }
}
