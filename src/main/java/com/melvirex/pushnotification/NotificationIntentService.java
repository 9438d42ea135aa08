/*
 * Handles an intent carrying push extras by updating the shared notification bar with false and
 * those extras, then starting HomeBaseActivity in a new task that receives the same extras.
 */
package com.melvirex.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;

public class NotificationIntentService extends IntentService{

    private static ShowNotificationBar notifire;

    private Handler handler;

    public NotificationIntentService(){
        super("");
    }
    @Override
    protected void onHandleIntent(final Intent intent) {

        notifire = CydafenAppController.getShowNotificationBar();
        notifire.updateNotification(false, intent.getExtras());
        Intent intent1 = new Intent(getApplicationContext(), HomeBaseActivity.class);
        // A new task is needed because the start comes from the application context.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtras(intent.getExtras());
        getApplicationContext().startActivity(intent1);

    }

}
