/*
 * Obtains a push registration token once and keeps it in the PUSHTOKEN preference. Each run reads
 * the stored token; only when it is empty does it register with GoogleCloudMessaging, report the
 * token to the backend's setPushToken endpoint through SendPustTokenToServer, and then store it.
 */
package com.melvirex.pushnotification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.util.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegisterService extends IntentService {
    private static final String TAG = GcmRegisterService.class
            .getCanonicalName();

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    String regid;
    GoogleCloudMessaging gcm;

    public GcmRegisterService() {
        super("GcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        gcm = GoogleCloudMessaging.getInstance(this);
        regid = getRegistrationId(getApplicationContext());
        if (regid.isEmpty()) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging
                            .getInstance(getApplicationContext());
                }
                // A failure in register skips both reporting and storing, so the next run tries
                // again; once the token is stored, later runs do nothing even if the report never
                // reached the server.
                regid = gcm.register(SENDER_ID);
                sendRegistrationIdToBackend();
                storeRegistrationId(getApplicationContext(), regid);
            }
            catch (Exception ex) {
                Log.e(TAG, "GCM registration failed", ex);

            }
        }

    }

    private void storeRegistrationId(Context context, String regId) {
        CydafenAppController.getPreferenceInstance().saveToPreference("PUSHTOKEN", regId);
    }

    private void sendRegistrationIdToBackend() {
        // Email and pin are left empty here; the other values are appended as they are, with
        // whitespace removed from the model name.
        final  String uri = "https://tools.vendor.example/mobile/onthego.cfc?method=setPushToken&Device=" + ((Utils.isKindle())?"Kindle":"Android") + "&token=" + regid + "&deviceid=" + Utils.getDeviceKey(getApplicationContext())
                + "&email="
                + "&pin="
                + "&model=" + Build.MODEL.replaceAll("\\s","")
                + "&osversion=" + Build.VERSION.RELEASE
                + "&appversion=" + Utils.getAppVersion(getApplicationContext());
        // The POST body is the JSON text {"body":""}; the data itself travels in the query string.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("body", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Offline, nothing is sent, yet the caller still stores the token.
        if (Utils.isInternetConnected(getApplicationContext())) {
            new SendPustTokenToServer().execute(uri, requestJson.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Returns the stored token, or an empty string when none was saved.
     */
    private String getRegistrationId(Context context) {

        String registrationId =  CydafenAppController.getPreferenceInstance().readFromPreference("PUSHTOKEN", "");
        if (registrationId.isEmpty()) {
            return "";
        }



        return registrationId;
    }
}
