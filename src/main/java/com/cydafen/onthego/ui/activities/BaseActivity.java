/*
 * Base for screens that react to connectivity changes and share a background-scan switch. A
 * receiver registered in onResume and removed in onPause turns each network broadcast into a
 * status string, and setSnackbarMessage acts only on transitions between connected and lost,
 * tracked per instance by internetConnected. Losing the connection flags offline forms or shows a
 * no-internet HUD; regaining it sends pending and saved offline data and runs a reachability test
 * through onRefreshButtonClicked. A static counter shared by all subclasses turns background
 * scanning off while any of them is started and sets it from preference when the last one stops.
 */
package com.cydafen.onthego.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.network.InternetText;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.Utils;

/**
 * Base activity that watches network connectivity changes.
 */
public class BaseActivity extends AppCompatActivity {

  /**
   * Codes returned by getConnectivityStatus; getConnectivityStatusString compares against these
   * same fields.
   */
  public static int TYPE_WIFI = 1;
  public static int TYPE_MOBILE = 2;
  public static int TYPE_NOT_CONNECTED = 0;
  /**
   * Number of instances of this class and its subclasses between onStart and onStop, shared across
   * all of them.
   */
  public static int glCount = 0;
  private static String TAG = "BaseActivity";
  /**
   * Starts true, so the first broadcast reporting no connection counts as a loss, while a first
   * report of a connection changes nothing.
   */
  private boolean internetConnected = true;
  public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String status = getConnectivityStatusString(context);
      setSnackbarMessage(status, false);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.sendAffectedUserDetailsToRaygun();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so the receiver is live only while resumed; the
    // pairing must hold, since unregisterReceiver throws IllegalArgumentException for a receiver
    // that is not registered.
    registerInternetCheckReceiver();
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(broadcastReceiver);
  }

  @Override
  protected void onStart() {
    super.onStart();
    glCount++;
    // Example: A starts (count 1, scanning off); A opens B, and since B starts before A stops the
    // count goes to 2 and back to 1, so scanning stays off until B also stops and the count
    // reaches 0.
    if (glCount == 1) {
      CydafenAppController.getInstance().enableBackgroundScan(false);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    glCount--;
    // Passes true only when SCAN_IN_BACKGROUND reads exactly "true"; the <= test also covers a
    // count that has dropped below zero.
    if (glCount <= 0) {
      CydafenAppController.getInstance().enableBackgroundScan(CydafenAppController.getPreferenceInstance()
          .readFromPreference("SCAN_IN_BACKGROUND", "false").equals("true"));
    }
  }

  /* Register the receiver for broadcast the network connectivity Check
  */
  private void registerInternetCheckReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.wifi.STATE_CHANGE");
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(broadcastReceiver, intentFilter);
  }

  /**
   * Check the Connection status for active connection
   *
   * @param context Application context
   * @return connection status
   */
  public static int getConnectivityStatus(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
    // Wi-Fi and mobile map to their codes; no active network, or any other network type, yields
    // TYPE_NOT_CONNECTED.
    if (null != activeNetwork) {
      if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
        return TYPE_WIFI;
      } else {
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
          return TYPE_MOBILE;
        }
      }

    }
    return TYPE_NOT_CONNECTED;
  }

  /**
   * Get the connection type in string type(WIFI or MobileNetwork or not Connected)
   *
   * @param context Application context
   * @return string connection type
   */
  public static String getConnectivityStatusString(Context context) {
    int conn = getConnectivityStatus(context);
    String status = null;
    if (conn == TYPE_WIFI) {
      status = context.getResources().getString(R.string.wifi_enabled);
    } else if (conn == TYPE_MOBILE) {
      status = context.getResources().getString(R.string.mobile_data_enabled);
    } else if (conn == TYPE_NOT_CONNECTED) {
      status = context.getResources().getString(R.string.not_connected_to_internet);
    }
    return status;
  }

  /**
   * Set the Message for internet status
   *
   * @param string       string After determining the Network status.
   * @param loginSuccess Boolean after login completed
   */
  private void setSnackbarMessage(String string, boolean loginSuccess) {
    String status;
    // Turns the status string back into connected or lost by comparing with the same resources
    // getConnectivityStatusString uses; a null argument would throw here.
    if (string.equalsIgnoreCase(getResources().getString(R.string.wifi_enabled)) || string.equalsIgnoreCase(getResources().getString(R.string.mobile_data_enabled))) {
      status = getResources().getString(R.string.internet_connected);
    } else {
      status = getResources().getString(R.string.lost_internet_connection);
    }
    if (status.equalsIgnoreCase(getResources().getString(R.string.lost_internet_connection))) {
      // Acts only on a transition: repeated loss broadcasts find internetConnected already false
      // and do nothing.
      if (internetConnected) {
        internetConnected = false;
        boolean isOfflinePresent = new DataBaseUtils(BaseActivity.this).isOfflineForm();
        if (isOfflinePresent) {
          Utils.isShowOfflineForm = true;
        } else {
          try {
            // A null currentObject surfaces as an exception here and is caught and printed, so the
            // handler carries on.
            EnterpriseFragment.currentObject.showNoInternetHUD();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      if (!internetConnected) {
        internetConnected = true;
        // Queued data is sent only when no send is already awaiting and a fresh internet check
        // passes; saved offline data is sent on every reconnection regardless.
        if (!Utils.getAwaitingSendingStatus()) {
          Log.e(TAG, "Sending");
          boolean isInternetAvailable = Utils.isInternetConnected(BaseActivity.this);
          if (isInternetAvailable)
            Utils.sendDataInRequest(CydafenAppController.getInstance());
        }
        Utils.sendSavedOfflineDataToServer(BaseActivity.this, true);
        try {
          onRefreshButtonClicked();
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void onRefreshButtonClicked() {
    if (EnterpriseFragment.currentObject.noInteretDialog != null) {
      EnterpriseFragment.currentObject.noInteretDialog.dismiss();
    }
    String host = AccessCode.getReachability(CydafenAppController.getInstance());
    // Tests port 80 on the host from AccessCode.getReachability; the result arrives through one of
    // the two callbacks, which reach the screen through EnterpriseFragment.currentObject.
    new InternetText(host, 80, new InternetText.Callback() {
      @Override
      public void onReachabilityTestPassed() {
        CydafenAppController.getInstance();
        try {
          EnterpriseFragment.currentObject.closePopupAndReload();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onReachabilityTestFailed() {
        EnterpriseFragment.currentObject.errorInReachability();
      }
    }).execute();

  }

  /**
   * Get the fragment instance by container id
   *
   * @param frameLayoutId fragment container's Id
   * @return current running fragment
   */
  protected Fragment getFragmentInstance(int frameLayoutId) {
    // Returns whatever fragment currently occupies the container, or null when it is empty.
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager != null) {
      Fragment instance = fragmentManager.findFragmentById(frameLayoutId);
      if (instance != null) {
        return instance;
      }
    }
    return null;
  }
}
