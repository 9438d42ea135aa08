package com.melvirex.amazonpush;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.util.Utils;

/**
 * Handler that is called by ADM Client to send
 * 3rd party server registration ids.
 */
public class ServerMsgHandler {

    /**
     * Log tag shared by the ADM registration messages.
     */
    private static final String TAG = "ADMMessenger";
    private static final String REGISTER_ROUTE = "/register";
    private static final String UNREGISTER_ROUTE = "/unregister";

    /**
     *
     * @param context
     * @param uri  Uri of the 3rd party server
     */
    private void sendHttpRequest(final Context context, final String uri) {
        // The uri carries the user's e-mail and PIN, so it is not logged.
        String bodyTxt = "Sending http request";
        Log.i(TAG, bodyTxt);
    }


    /**
     * This is called by the ADM Client to register the registration id of the app instance
     * created by ADM for a particular device. This registration id needs to be registered
     * with the developer's 3rd party server to be able to send messages to other devices
     * with this registration id as a recipient.
     *
     * @param context
     * @param registrationId The registration Id created by ADM for the app instance
     */
    public void registerAppInstance(final Context context, final String registrationId) {
        Log.i(TAG, "Sending registration id to 3rd party server " + registrationId);

        // Device is "Kindle" when Utils.isKindle() is true, otherwise "Android". Whitespace is
        // stripped from the model name, so "Pixel 7" is sent as "Pixel7".
        final String uri = "https://tools.vendor.example/mobile/onthego.cfc?method=setPushToken&Device=" + ((Utils.isKindle())?"Kindle":"Android") + "&token=" + Uri.encode(registrationId) + "&deviceid=" + Uri.encode(String.valueOf(Utils.getDeviceKey(context)))
                + "&email=" + Uri.encode(String.valueOf(CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", "")))
                + "&pin=" + Uri.encode(String.valueOf(Utils.getPIN()))
                + "&model=" + Uri.encode(Build.MODEL.replaceAll("\\s",""))
                + "&osversion=" + Uri.encode(Build.VERSION.RELEASE)
                + "&appversion=" + Uri.encode(String.valueOf(Utils.getAppVersion(context)));
        // Only the fact that the URL was built is logged, because the URL holds the e-mail and
        // PIN.
        Log.i(TAG, "SERVERCALLURL built");
        sendHttpRequest(context, uri);


    }


}
