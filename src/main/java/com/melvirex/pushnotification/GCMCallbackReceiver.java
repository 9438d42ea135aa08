/*
 * Receives push broadcasts and queues each intent, redirected to GCMCallbackService, on that
 * service's work queue, where onHandleWork processes it off the main thread with the intent's
 * extras unchanged.
 */
package com.melvirex.pushnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GCMCallbackReceiver extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(final Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMCallbackService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        GCMCallbackService.enqueueWork(context, (intent.setComponent(comp)));

    }
}
