package com.cydafen.onthego.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.BaseActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.SelectLanguageActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.AccountsRoutes;
import com.cydafen.stubserver.StubServer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * The beacon list download, background monitoring, region entry and the detected beacon list.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    static void pref(String key, String value) {
        CydafenAppController.getPreferenceInstance().saveToPreference(key, value);
    }

    static Beacon beacon(String major, String minor) {
        return new Beacon.Builder().setId1(UUID).setId2(major).setId3(minor).setRssi(-60).setTxPower(-59)
                .setBluetoothAddress("00:11:22:33:44:" + minor + minor).build();
    }

    @Before
    public void beaconListDownloaded() throws Exception {
        pref("LANGUAGE", com.cydafen.onthego.util.Utils.loadLanguageData(ApplicationProvider.getApplicationContext(), "english.txt"));
        pref("LANGUAGE_SELECTED", "true");
        pref("user_taken_tour", "true");
        pref("LANGUAGE", Utils.loadLanguageData(ApplicationProvider.getApplicationContext(), "english.txt"));
        BaseActivity.glCount = 0;
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        beaconListOf("5|acme");
        waitFor(() -> CydafenAppController.getPreferenceInstance().readFromPreference("BEACON_DETAILS", "").contains("Lobby"));
    }

    /** The signed-in company's beacon list, downloaded as Settings' language screen does. */
    static void beaconListOf(String portal) throws Exception {
        pref("ACESS_CODE", AccountsRoutes.accessCode(portal));
        Robolectric.buildActivity(SelectLanguageActivity.class, new Intent().putExtra("FROM_SETTING_SCREEN", true)).setup();
    }

    @Test
    public void eachCompanyGetsItsOwnBeaconList() throws Exception {
        // Acme's list (above) has the Lobby; Zeta Works has no beacons
        beaconListOf("2|");
        waitFor(() -> CydafenAppController.getPreferenceInstance().readFromPreference("BEACON_DETAILS", "").equals("[]"));
    }

    @Test
    public void backgroundScanFollowsTheSettingAndARegionEntryPostsTheNotification() {
        BeaconManager beacons = BeaconManager.getInstanceForApplication(ApplicationProvider.getApplicationContext());
        pref("SCAN_IN_BACKGROUND", "false");
        ActivityController<HomeBaseActivity> home = Robolectric.buildActivity(HomeBaseActivity.class).setup();
        home.pause().stop();
        assertEquals(0, beacons.getMonitoredRegions().size());

        pref("SCAN_IN_BACKGROUND", "true");
        home = Robolectric.buildActivity(HomeBaseActivity.class).setup();
        assertEquals(0, beacons.getMonitoredRegions().size());
        home.pause().stop();
        assertEquals(2, beacons.getMonitoredRegions().size());

        Region lobby = beacons.getMonitoredRegions().iterator().next();
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didEnterRegion(lobby);
        }
        // Android hands the app's explicit broadcast to its manifest receiver
        Context app = ApplicationProvider.getApplicationContext();
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        Intent entry = sent.get(sent.size() - 1);
        assertEquals(BeaconRegionReceiver.class.getName(), entry.getComponent().getClassName());
        new BeaconRegionReceiver().onReceive(app, entry);
        NotificationManager manager = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Beacons", shadowOf(notification).getContentTitle().toString());
        assertEquals("1", shadowOf(notification).getContentText().toString());
        assertEquals(HomeBaseActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDetectedBeaconOpensItsPageAndAnUnknownOneNothing() {
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        home.openSection(R.id.section_beacons);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(home);
        for (RangeNotifier notifier : beacons.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacon("9", "9"), beacon("1", "3")), new Region("detectedBeacons", null, null, null));
        }
        RecyclerView list = home.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BaseFragment);

        RecyclerView.ViewHolder warehouse = list.findViewHolderForAdapterPosition(1);
        assertEquals("Warehouse", ((android.widget.TextView) warehouse.itemView.findViewById(R.id.beacon_item_uuid_value)).getText().toString());
        warehouse.itemView.findViewById(R.id.content_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EnterpriseFragment);
        WebView page = home.findViewById(R.id.enterprise_web_view);
        assertEquals("https://tools.vendor.example/mobile/beacon.cfm?UUID=" + UUID + "&Major=1&Minor=3", shadowOf(page).getLastLoadedUrl());
    }
}
