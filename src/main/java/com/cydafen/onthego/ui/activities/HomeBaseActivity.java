package com.cydafen.onthego.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.util.PushNotificationBundle;
import com.cydafen.onthego.util.Utils;
import com.melvirex.pushnotification.GcmRegisterService;

/**
 * The launcher. A first run goes through the language choice and the tour; after that this is
 * the home screen that hosts every section in R.id.container.
 */
public class HomeBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainContext = this;
        startService(new Intent(this, GcmRegisterService.class));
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

    private static HomeBaseActivity mMainContext;
    private static PushNotificationBundle mTabViewObject;

    public static HomeBaseActivity getMainContext() {
        return mMainContext;
    }

    /**
     * The screen that takes the fetched notification bundle (PushNotificationAllBundle).
     */
    public static PushNotificationBundle getTabViewObject() {
        return mTabViewObject;
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Brings the unread count that the badge shows up to date with the stored messages.
     */
    public void showHideBadge() {
        CydafenAppController.getPreferenceInstance().saveToPreference("unreadCount",
                String.valueOf(Utils.getUnreadNotificationCount(this)));
    }
}
