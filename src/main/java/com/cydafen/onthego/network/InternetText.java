/*
 * Probes on a background thread whether a URL can be connected to, then reports the outcome to a
 * Callback on the main thread; the result is true only when connect completes without any
 * exception.
 */
package com.cydafen.onthego.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydafen.onthego.CydafenAppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class InternetText extends AsyncTask<Void, Void, Boolean> {

    private Callback mCallback;
    private String mHostname;
    private int mServicePort;
    private Context mContext;

    public InternetText(String hostName, int servicePort, Callback callback) {
        mContext = CydafenAppController.getInstance();
        mHostname = hostName;
        mServicePort = servicePort;
        mCallback = callback;

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // mHostname must include a scheme; otherwise URL construction throws and the probe
            // reports failure.
            URL myUrl = new URL(mHostname);
            Log.e("myUrl", myUrl.toString());
            URLConnection connection = myUrl.openConnection();
            // Gives the connection attempt up to 60 seconds before it fails.
            connection.setConnectTimeout(60000);
            connection.connect();
            Log.e("COnnected", "connection.ge");
            // Only HTTP connections are disconnected explicitly; other connection types are left
            // as opened.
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
        // With no callback set, the result is discarded.
        if (mCallback != null) {
            if (reachable) {
                mCallback.onReachabilityTestPassed();
            } else {
                mCallback.onReachabilityTestFailed();
            }
        }
    }

    public interface Callback {
        void onReachabilityTestPassed();

        void onReachabilityTestFailed();
    }

}
