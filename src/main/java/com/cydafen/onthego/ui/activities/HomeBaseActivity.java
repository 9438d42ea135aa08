package com.cydafen.onthego.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.ICallBackObject;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;

/**
 * The launcher. A first run goes through the language choice and the tour; after that this is
 * the home screen that hosts every section in R.id.container.
 */
public class HomeBaseActivity extends BaseActivity implements ICallBackObject {

    /**
     * Set by screens the app opens itself, so coming back shows no passcode screen.
     */
    public static boolean activityResultCalled;

    private static HomeBaseActivity sMainContext;

    public static HomeBaseActivity getMainContext() {
        return sMainContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sMainContext = this;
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

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void remove() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public int getPageCount() {
        return getSupportFragmentManager().getBackStackEntryCount() + 1;
    }

    @Override
    public void openNewPage(boolean isNewPage, String mURL) {
        EnterpriseFragment fragment = new EnterpriseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mUrl", mURL);
        fragment.setArguments(bundle);
        openNewFragmentWindow(fragment);
    }

    @Override
    public void openNewFragmentWindow(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }
}
