/*
 * Hosts the offline forms screen. onCreate inflates the layout, sets up the toolbar and commits an
 * OfflineFormsActivityFragment into the container, where list, pending and web page fragments
 * later replace one another. Two static fields let other code reach the live activity, and
 * onDestroy clears each one only if it still points at this instance. Back steps through the
 * offline web page's history before it pops a fragment or leaves the screen.
 */
package com.cydafen.onthego.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.OfflineFormsWebPageFragment;
import com.cydafen.onthego.util.Utils;

public class OfflineFormsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read through getInstance. It is null before the first onCreate and after
     * this instance is destroyed.
     */
    private static OfflineFormsActivity instance;
    public static Activity ReachableActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_forms);
        HomeBaseActivity.activityResultCalled = true;
        instance = this;
        initView();
        // To make affected user details.
        Utils.sendAffectedUserDetailsToRaygun();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.setCurrentView("OfflineFormsActivity");
        // Set on every resume, not only in onCreate, so it points at whichever instance came to
        // the front most recently.
        ReachableActivity = this;
    }

    /**
     * @see Toolbar
     */
    private void initView() {
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar_offline_forms);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation button runs the same Back logic as the hardware key, web history steps
        // included.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadScreen();
    }

    /**
     * @see OfflineFormsActivityFragment
     */
    private void loadScreen() {
       OfflineFormsActivityFragment offlineFormsActivityFragment = new OfflineFormsActivityFragment();
        // No back stack entry is added, so this first fragment sits at the bottom of the container
        // and Back from it finishes the activity.
        getSupportFragmentManager().
                beginTransaction().replace(R.id.container_offline_forms, offlineFormsActivityFragment)
        .commit();
    }

    /**
     * @param title Title for each screen.
     * @see ActionBar
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public static OfflineFormsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null once this screen is gone, so the pending list started on its own uses its own host.
        if (instance == this) {
            instance = null;
        }
        if (ReachableActivity == this) {
            ReachableActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The web view is a static field on the fragment. While it is set and has history, Back
        // loads the previous page instead. Example: open the first page, follow link A, then link
        // B; two presses return to the first page and a third falls through to super.
        if (OfflineFormsWebPageFragment.loadOfflineWebView != null) {
            if (OfflineFormsWebPageFragment.loadOfflineWebView.canGoBack()) {
                OfflineFormsWebPageFragment.loadOfflineWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

}
