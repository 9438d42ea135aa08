/*
 * Hosts OpenPendingItemsActivityFragment under a toolbar whose navigation button runs Back.
 * onCreate sets the shared HomeBaseActivity flag, stores this instance for getInstance, then
 * builds the toolbar and commits the fragment. onDestroy clears the stored instance only if it is
 * still this one.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.OpenPendingItemsActivityFragment;
import com.cydafen.onthego.util.Utils;

public class OpenPendingItemsActivity extends AppCompatActivity {
    private static OpenPendingItemsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_pending_items);
        HomeBaseActivity.activityResultCalled = true;
        instance = this;
        initView();
        // To make affected user details.
        Utils.sendAffectedUserDetailsToRaygun();
    }

    /**
     * @see Toolbar
     */
    private void initView() {
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar_open_pending_items);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Both this button and the hardware key end in onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadScreen();
    }

    private void loadScreen(){
        OpenPendingItemsActivityFragment openPendingItemsActivityFragment = new OpenPendingItemsActivityFragment();
        // Committed without a back stack entry, so the first Back closes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_open_pending, openPendingItemsActivityFragment).commit();
    }

    /**
     * @param title Title for each screen.
     * @see ActionBar
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public static OpenPendingItemsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps the reference of a newer instance created before this one is
        // destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
