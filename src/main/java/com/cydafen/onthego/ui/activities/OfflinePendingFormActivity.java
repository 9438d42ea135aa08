/*
 * Hosts OfflinePendingFormFragment as a screen of its own. onCreate sets up the toolbar and
 * commits the fragment with page set to "pending_activity"; OfflineFormsActivityFragment passes a
 * different value when it shows the same fragment in its own container. A static instance, read
 * through getInstance, is cleared on destroy only while it still refers to this activity.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.OfflinePendingFormFragment;
import com.cydafen.onthego.util.Utils;

public class OfflinePendingFormActivity extends AppCompatActivity {

    private static OfflinePendingFormActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_pending_form);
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
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar_offline_pending_forms);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation button calls onBackPressed. With only the unstacked fragment shown, that
        // finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadScreen();
    }

    /**
     * @see OfflinePendingFormFragment
     */
    private void loadScreen() {
       OfflinePendingFormFragment offlinePendingFormFragment = new OfflinePendingFormFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page", "pending_activity");
        offlinePendingFormFragment.setArguments(bundle);
        // Committed without a back stack entry, so Back leaves the activity rather than emptying
        // the container.
        getSupportFragmentManager().
                beginTransaction().replace(R.id.container_offline_pending_forms,offlinePendingFormFragment)
        .commit();
    }

    /**
     * @param title Title for each screen.
     * @see ActionBar
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps the reference of a newer instance if one was created before
        // this one is destroyed. It runs before super.onDestroy.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static OfflinePendingFormActivity getInstance() {
        return instance;
    }


}
