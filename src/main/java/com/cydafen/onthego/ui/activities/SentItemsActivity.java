/*
 * Hosts the sent items fragment below a toolbar whose arrow acts as Back. It keeps a static
 * reference to the live instance, which getInstance returns so other code can reach it, for
 * example to set the title. onCreate sets HomeBaseActivity's flag, records the instance and then
 * builds the view.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.SentItemsActivityFragment;
import com.cydafen.onthego.util.Utils;

/**
 * Activity hosting the sent items fragment
 *
 */

public class SentItemsActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance for getInstance; it is null until the first
     * onCreate and again once that instance is destroyed.
     */
    private static SentItemsActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sent_items);
        HomeBaseActivity.activityResultCalled = true;
        instance = this;

        initView();
        Utils.sendAffectedUserDetailsToRaygun();
    }

    /**
     * Method to init the view
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sent_items);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Replacing the container content puts in a new fragment each time onCreate runs,
        // including after the activity is recreated.
        loadScreen();
    }

    private void loadScreen() {
        SentItemsActivityFragment sentItemsActivityFragment = new SentItemsActivityFragment();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_sent, sentItemsActivityFragment).commit();
    }

    /**
     * Works on the toolbar because initView installed it as the support action bar.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public static SentItemsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only when it still points here, so a newer instance created
        // before this one's onDestroy stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
