/*
 * Runs a one-off reachability probe off the main thread, reporting true only if opening and
 * connecting to the given URL completes without any exception. onPostExecute then calls the
 * matching CallBack method on the main thread, so a malformed address or a timeout both count as
 * unreachable.
 */
package com.cydafen.onthego.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydafen.onthego.CydafenAppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ConnectNetworkAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private CallBack mCallBack;
    private String mHostName;
    private int mServicePort;
    private Context mContext;
    private static String TAG = "ConnectNetworkAsyncTask";

    public ConnectNetworkAsyncTask(String hostName, int servicePort, CallBack callback) {
        mContext = CydafenAppController.getInstance();
        mHostName = hostName;
        mServicePort = servicePort;
        mCallBack = callback;

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // mHostName must be a full URL with a scheme; a bare host name makes this constructor
            // throw and the probe returns false.
            URL myUrl = new URL(mHostName);
            Log.e(TAG, myUrl.toString());
            URLConnection connection = myUrl.openConnection();
            // Waits up to 60000 ms, that is 60 seconds, for the connection to open before failing.
            connection.setConnectTimeout(60000);
            connection.connect();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        super.onPostExecute(reachable);
        // A null callback means the result is computed and then dropped.
        if (mCallBack != null) {
            if (reachable) {
                mCallBack.onReachabilityTestPassed();
            } else {
                mCallBack.onReachabilityTestFailed();
            }
        }
    }

    public interface CallBack {
        void onReachabilityTestPassed();

        void onReachabilityTestFailed();
    }

}
