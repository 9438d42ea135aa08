/*
 * Shows a page, given by URL, in an EnterprisePagingFragment. onCreate reads the open_page_url
 * extra, sets up the toolbar and passes the URL to the fragment as its page argument. The static
 * mMainActivity, read through getMainContext, refers to the most recently created instance until
 * that instance is destroyed. The static activityResultCalled is set to true on every create.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.EnterprisePagingFragment;
import com.cydafen.onthego.util.Utils;

public class OpenPageActivity extends AppCompatActivity {

    private static OpenPageActivity mMainActivity;
    private String screenName, url;
    public static boolean activityResultCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_page);
        activityResultCalled = true;
        mMainActivity = this;
        // The starting Intent must carry extras. If the key is missing, url is null and is passed
        // on unchanged.
        url = getIntent().getExtras().getString("open_page_url");
        // To set the title and layout for the toolbar.
        Toolbar toolbar =(Toolbar) findViewById(R.id.app_bar_home_base_open_page);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toolbar navigation goes through onBackPressed, the same as the hardware key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadScreen(url);

        // To make affected user details.
        Utils.sendAffectedUserDetailsToRaygun();
    }

    // To set the title of the action bar
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * @see EnterprisePagingFragment
     */
    private void loadScreen(String selectedItem) {
        // The title starts as the home string; the fragment can replace it later through
        // setActionBarTitle.
        getSupportActionBar().setTitle(R.string.home);
        EnterprisePagingFragment enterprisePagingFragment = new EnterprisePagingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page", selectedItem);
        enterprisePagingFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_open_page, enterprisePagingFragment).commit();
        // commit runs later, so screenName holds the home title set above, not a title from the
        // fragment.
        screenName = getSupportActionBar().getTitle().toString();
        // Asks the framework to rebuild the options menu for the newly loaded page.
        invalidateOptionsMenu();
    }

    public static OpenPageActivity getMainContext() {
        return mMainActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer instance has replaced the reference.
        if (mMainActivity == this) {
            mMainActivity = null;
        }
    }

    /**
     * Calls super, so Back finishes this activity; the toolbar's navigation button
     * ends here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
