package com.cydafen.onthego.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.CydafenSharedPreferences;

/**
 * The launcher. A first run goes through the language choice and the tour; after that this is
 * the home screen that hosts every section in R.id.container.
 */
public class HomeBaseActivity extends BaseActivity {

    /**
     * Set by the screens opened from the hub when they start.
     */
    public static boolean activityResultCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CydafenSharedPreferences preferences = CydafenAppController.getPreferenceInstance();
        if (!preferences.readFromPreference("LANGUAGE_SELECTED", "").equals("true")) {
            startActivity(new Intent(this, SelectLanguageActivity.class));
            finish();
            return;
        }
        if (!preferences.readFromPreference("user_taken_tour", "").equals("true")) {
            startActivity(new Intent(this, TourActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
