package com.cydafen.onthego;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cydafen.onthego.storage.CydafenSharedPreferences;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

/**
 * The application: one instance, one preference wrapper, one Volley queue and the system
 * download manager, shared by every screen.
 */
public class CydafenAppController extends Application {

    public static final String TAG = CydafenAppController.class.getSimpleName();

    /**
     * User agent sent with the app's own HTTP connections.
     */
    public static String mobile = "CydafenMobile/Android";

    public static DownloadManager downloadManager;

    private static CydafenAppController mInstance;
    private static CydafenSharedPreferences mPreferences;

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
     */
    public void enableBackgroundScan(boolean enable) {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        Region region = new Region("backgroundRegion", null, null, null);
        if (enable) {
            beaconManager.startMonitoring(region);
        } else {
            beaconManager.stopMonitoring(region);
        }
    }
}
