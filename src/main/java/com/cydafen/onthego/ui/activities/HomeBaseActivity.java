package com.cydafen.onthego.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.beacon.BaseFragment;
import com.cydafen.onthego.dto.DrawerItemsDto;
import com.cydafen.onthego.service.ContactFetchIntentService;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.ui.ICallBackObject;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.ActionLogFragment;
import com.cydafen.onthego.ui.fragments.EnterprisePagingFragment;
import com.cydafen.onthego.ui.fragments.ExchangeFragment;
import com.cydafen.onthego.ui.fragments.HelpFragment;
import com.cydafen.onthego.ui.fragments.NotificationsFragment;
import com.cydafen.onthego.ui.fragments.InternetModePagingFragment;
import com.cydafen.onthego.ui.fragments.NavigationDrawerFragment;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.CydafenConstants;
import com.cydafen.onthego.util.PushNotificationAllBundle;
import com.cydafen.onthego.util.PushNotificationBundle;
import com.cydafen.onthego.util.Utils;
import com.melvirex.pushnotification.GcmRegisterService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import com.cydafen.onthego.ui.fragments.RegisterEmailFragment;

/**
 * The launcher. A first run goes through the language choice and the tour; after that this is
 * the home screen that hosts every section in R.id.container.
 */
public class HomeBaseActivity extends BaseActivity implements ICallBackObject, PushNotificationBundle {

    /** Set by screens this one starts, so that coming back does not ask for the passcode. */
    public static boolean activityResultCalled;
    private static HomeBaseActivity sMainContext;
    private static PushNotificationBundle sTabViewObject;

    /** The drawer's sections, in order; each is opened by openSection. */
    private static final int[] SECTIONS = {R.id.action_home, R.id.section_action_log, R.id.section_notifications,
            R.id.section_help, R.id.section_exchange, R.id.action_offline_forms, R.id.action_settings_page};
    private static final int[] SECTION_TITLES = {R.string.HOME, R.string.drawer_action_log, R.string.NOTIFICATIONS,
            R.string.drawer_help, R.string.drawer_exchange, R.string.OFFLINE_FORMS, R.string.SETTINGS};
    private static final int[] SECTION_ICONS = {R.drawable.ic_drawer_home, R.drawable.ic_drawer_action_log,
            R.drawable.ic_drawer_notifications, R.drawable.ic_drawer_help, R.drawable.ic_drawer_exchange,
            R.drawable.ic_drawer_offline_forms, R.drawable.ic_drawer_settings};

    private DrawerLayout mDrawerLayout;
    private TextView mBadge;

    private boolean mAskingPasscode = false;
    private static final int PERMISSION_CONTACTS_CODE = 130;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        sMainContext = this;
        sTabViewObject = this;
        mBadge = (TextView) findViewById(R.id.badge);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationDrawerFragment drawerFragment = new NavigationDrawerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_navigation_drawer, drawerFragment).commitNow();
        drawerFragment.setUp(R.id.fragment_navigation_drawer, mDrawerLayout, toolbar);
        showHideBadge();
        // A signed-in user whose company is chosen (RegisterCompanyFragment) lands on its home page.
        if (Utils.isLoggedIn() && preferences.readFromPreference("EMAIL_PIN", "").equals("GotoWebpage")) {
            if (!openSection(widgetShortcut(preferences))) {
                openSection(R.id.action_home);
            }
            // The messages that came while the app was away (getNotifications)
            new PushNotificationAllBundle(this, CydafenConstants.BASE_URL + CydafenConstants.pushNotificationAllBundleURL, new JSONObject()).execute();
            fetchContacts();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new RegisterEmailFragment()).commit();
        }
    }

    /**
     * The section a widget shortcut asked for (CydafenWidget stores it before starting the hub),
     * used once: Genny is the Exchange page, the to-do list the Action Log.
     */
    private int widgetShortcut(CydafenSharedPreferences preferences) {
        int section = R.id.action_home;
        if (preferences.readFromPreference("LAUNCH_GENNY", "").equals("launchGenny")) {
            section = R.id.section_exchange;
        } else if (preferences.readFromPreference("LAUNCH_TODO", "").equals("launchToDo")) {
            section = R.id.section_action_log;
        } else if (preferences.readFromPreference("NOTIFICATION_CLICK", "").equals("1")) {
            section = R.id.section_notifications;
        }
        preferences.saveToPreference("LAUNCH_GENNY", "");
        preferences.saveToPreference("LAUNCH_TODO", "");
        preferences.saveToPreference("NOTIFICATION_CLICK", "");
        return section;
    }

    public static HomeBaseActivity getMainContext() {
        return sMainContext;
    }

    /**
     * The screen that takes the pending notification bundle (the hub's badge unless a section
     * has taken it over).
     */
    public static PushNotificationBundle getTabViewObject() {
        return sTabViewObject;
    }

    @Override
    public void getTheResult(String result) {
        EnterpriseFragment.bundleData = result;
        // The company page stores, routes and acknowledges the messages (it skips an empty bundle)
        if (EnterpriseFragment.currentObject != null) {
            EnterpriseFragment.currentObject.handlePushData(true);
        }
        showHideBadge();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a start or a return to the app, a set passcode is asked for (the ENTERPASS screen)
        String passCode = CydafenAppController.getPreferenceInstance().readFromPreference("PASSCODE", "");
        if (!activityResultCalled && Utils.isShowPasscode && passCode.length() != 0 && !mAskingPasscode && !isFinishing()) {
            mAskingPasscode = true;
            startActivityForResult(enterPasscodeIntent(passCode), 122);
        }
        activityResultCalled = false;
        Utils.isShowPasscode = true;
    }

    private Intent enterPasscodeIntent(String passCode) {
        CydafenSharedPreferences preferences = CydafenAppController.getPreferenceInstance();
        String passCodeInput = preferences.readFromPreference("PASSCODEINPUT", "");
        int passCodeLength = Integer.parseInt(preferences.readFromPreference("PASSCODELENGTH", "0"));
        Intent intent;
        if (passCodeInput.equals("") && passCode.length() == 4) {
            intent = new Intent(this, SetPassCodeConditionActivity.class);
            intent.putExtra("PASSCODE_TYPE", "0");
        } else {
            intent = new Intent(this, Utils.checkVersionCompatibility() ? SetPassCodeConditionActivity.class : SetPassCodeNormalActivity.class);
            intent.putExtra("PASSCODE_TYPE", "1");
            intent.putExtra("PASSCODELENGTH", passCodeLength == 0 ? 4 : passCodeLength);
            intent.putExtra("PASSCODEINPUT", passCodeInput);
        }
        intent.putExtra("SHOWSCREEN", "ENTERPASS");
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122) {
            // A passcode that was asked for and not given closes the app; the set, change and
            // clear screens come back here without a new question
            if (mAskingPasscode && resultCode != RESULT_OK) {
                finish();
            }
            mAskingPasscode = false;
            activityResultCalled = true;
        }
    }

    /**
     * The e-mail picker's contacts (ContactList_Data) are fetched ahead while READ_CONTACTS is
     * granted; it is asked for once, marked in "permissionStatus" as the sign-in screens mark theirs.
     */
    public void fetchContacts() {
        SharedPreferences permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, ContactFetchIntentService.class));
        } else if (!permissionStatus.getBoolean(Manifest.permission.READ_CONTACTS, false)) {
            permissionStatus.edit().putBoolean(Manifest.permission.READ_CONTACTS, true).commit();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACTS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CONTACTS_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, ContactFetchIntentService.class));
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The unread-notification badge: the count when there are unread messages, else hidden.
     */
    public void showHideBadge() {
        int unread = Utils.getUnreadNotificationCount(this);
        CydafenAppController.getPreferenceInstance().saveToPreference("unreadCount", String.valueOf(unread));
        mBadge.setText(String.valueOf(unread));
        mBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /** The drawer's entries, one per section. */
    public List<DrawerItemsDto> getDrawerItems() {
        List<DrawerItemsDto> items = new ArrayList<>();
        for (int i = 0; i < SECTIONS.length; i++) {
            DrawerItemsDto item = new DrawerItemsDto();
            item.title = getString(SECTION_TITLES[i]);
            item.iconId = SECTION_ICONS[i];
            items.add(item);
        }
        return items;
    }

    public void onDrawerItemSelected(int position) {
        mDrawerLayout.closeDrawers();
        openSection(SECTIONS[position]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (openSection(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The hub's one switch between sections, for the toolbar menu and the drawer.
     */
    public boolean openSection(int id) {
        if (id == R.id.action_home && Utils.isInternetOnly()) {
            showSection(new InternetModePagingFragment(), null, R.string.HOME);
            return true;
        } else if (id == R.id.action_home) {
            EnterpriseFragment fragment = new EnterpriseFragment();
            Bundle bundle = new Bundle();
            bundle.putString("page", "home");
            bundle.putString("mUrl", AccessCode.getHomeUrl(this));
            fragment.setArguments(bundle);
            showSection(fragment, "EnterprisePaging", R.string.HOME);
            return true;
        } else if (id == R.id.action_settings_page) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.section_action_log) {
            showSection(new ActionLogFragment(), null, R.string.drawer_action_log);
            return true;
        } else if (id == R.id.section_notifications) {
            showSection(new NotificationsFragment(), null, R.string.NOTIFICATIONS);
            return true;
        } else if (id == R.id.section_help) {
            showSection(HelpFragment.newInstance(""), null, R.string.drawer_help);
            return true;
        } else if (id == R.id.section_exchange) {
            showSection(ExchangeFragment.newInstance(""), null, R.string.drawer_exchange);
            return true;
        } else if (id == R.id.section_beacons) {
            showSection(new BaseFragment(), null, R.string.beacons);
            return true;
        } else if (id == R.id.action_submit_offline_forms) {
            startActivity(new Intent(this, OfflinePendingFormActivity.class));
            return true;
        } else if (id == R.id.action_offline_forms) {
            startActivity(new Intent(this, OfflineFormsActivity.class));
            return true;
        }
        return false;
    }

    /** The title names the section until the section sets its own. */
    private void showSection(Fragment fragment, String tag, int title) {
        setActionBarTitle(getString(title));
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public void openNewPage(boolean isNewPage, String mURL) {
        Intent intent = new Intent(this, OpenPageActivity.class);
        intent.putExtra("open_page_url", mURL);
        startActivity(intent);
    }

    @Override
    public void remove() {
        if (EnterprisePagingFragment.getMainContext() != null) {
            EnterprisePagingFragment.getMainContext().remove();
        }
    }

    @Override
    public int getPageCount() {
        return EnterprisePagingFragment.getMainContext() != null ? EnterprisePagingFragment.getMainContext().getPageCount() : 0;
    }

    @Override
    public void openNewFragmentWindow(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
