package com.cydafen.onthego;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cydafen.onthego.beacon.BeaconRegionReceiver;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * The application: one instance, one preference wrapper, one Volley queue and the system
 * download manager, shared by every screen.
 */
public class CydafenAppController extends Application implements MonitorNotifier {

    public static final String TAG = CydafenAppController.class.getSimpleName();

    /**
     * User agent sent with the app's own HTTP connections.
     */
    public static String mobile = "CydafenMobile/Android";

    public static DownloadManager downloadManager;

    private static CydafenAppController mInstance;
    private static CydafenSharedPreferences mPreferences;

    /**
     * Set when a push message arrives; the next screen to start asks for the passcode again.
     */
    public static boolean wasInBackground = false;

    private static com.melvirex.pushnotification.ShowNotificationBar mShowNotificationBar;

    private RequestQueue mRequestQueue;
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mPreferences = new CydafenSharedPreferences(this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DataBaseUtils.copyDatabaseIntoApplication(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static synchronized CydafenAppController getInstance() {
        return mInstance;
    }

    /**
     * The status-bar notification of push messages, one for the app.
     */
    public static synchronized com.melvirex.pushnotification.ShowNotificationBar getShowNotificationBar() {
        if (mShowNotificationBar == null) {
            mShowNotificationBar = new com.melvirex.pushnotification.ShowNotificationBar(mInstance);
        }
        return mShowNotificationBar;
    }

    public static CydafenSharedPreferences getPreferenceInstance() {
        return mPreferences;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Keeps the screen on while a page asks for it (enable/disableIdleTimer).
     */
    public PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        }
        return mWakeLock;
    }

    /**
     * While on, the beacon library keeps monitoring for beacons with no screen of the app open.
     * The regions are the stored beacons (BEACON_DETAILS), so an entry names its major and minor.
     */
    public void enableBackgroundScan(boolean enable) {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.addMonitorNotifier(this);
        for (Region region : new java.util.ArrayList<>(beaconManager.getMonitoredRegions())) {
            beaconManager.stopMonitoring(region);
        }
        if (enable) {
            try {
                org.json.JSONArray details = new org.json.JSONArray(mPreferences.readFromPreference("BEACON_DETAILS", ""));
                for (int i = 0; i < details.length(); i++) {
                    String uuid = details.getJSONObject(i).getString("uuid");
                    org.json.JSONArray beacons = new org.json.JSONArray(details.getJSONObject(i).getString("beacon"));
                    for (int j = 0; j < beacons.length(); j++) {
                        String major = beacons.getJSONObject(j).getString("major");
                        String minor = beacons.getJSONObject(j).getString("minor");
                        beaconManager.startMonitoring(new Region(uuid + ":" + major + ":" + minor,
                                Identifier.parse(uuid), Identifier.parse(major), Identifier.parse(minor)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        sendBroadcast(new Intent(this, BeaconRegionReceiver.class).putExtra("REGION", (android.os.Parcelable) region));
    }

    @Override
    public void didExitRegion(Region region) {
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

    /**
     * The passcode screens' injection hook. Everything they hold (key store, key generator,
     * cipher, fingerprint and keyguard managers, preferences) they make in their own initView,
     * so there is nothing to hand them here.
     */
    public void inject(Activity activity) {
    }
}
