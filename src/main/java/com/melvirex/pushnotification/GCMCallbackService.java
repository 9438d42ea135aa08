/*
 * Processes push intents queued by GCMCallbackReceiver. For each non-empty intent that
 * GoogleCloudMessaging classifies as a message, it bumps a stored unread counter and then posts
 * the rest to the main thread. In the foreground it records the payload in the notification
 * history and the PUSH_DATA preference and may open a chat or message dialog; otherwise it hands
 * the extras to the shared notification bar.
 */
package com.melvirex.pushnotification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.ui.activities.DialogRocketChatActivity;
import com.cydafen.onthego.ui.activities.ShowDialogActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.util.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMCallbackService extends JobIntentService{

    public static final String TAG = GCMCallbackService.class.getCanonicalName();

    public static String mNotificationMessage = "";
    /**
     * Main-looper handler: every UI check and activity start goes through it, since onHandleWork
     * runs on a worker thread.
     */
    private Handler handler;

    private ShowNotificationBar notifire;

    /**
     * Unique job ID for this service.
     */
    static final int SERVICE_JOB_ID = 50;

    public GCMCallbackService() {
        // Posting from the constructor loads the AsyncTask class on the main thread, so its static
        // setup runs there before any worker thread can trigger it.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every enqueued intent uses SERVICE_JOB_ID, so all of them go to the same job queue and are
     * handled one at a time.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GCMCallbackService.class, SERVICE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(final  Intent mIntent) {
        Bundle extras = mIntent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging
                .getInstance(this);
        // The getMessageType() intent parameter must be the intent you
        // received
        // in your BroadcastReceiver.

        final String messageType = gcm.getMessageType(mIntent);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            // Only plain data messages are handled; other message types fall straight through to
            // the final call.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                CydafenAppController.wasInBackground = true;

                // The count is stored as a string, so it is parsed and written back: a stored "4"
                // becomes "5", and with nothing stored the default "0" gives "1".
                int unreadCount = Integer.parseInt(CydafenAppController.getPreferenceInstance().readFromPreference("unreadCount","0"));
                unreadCount++;
                CydafenAppController.getPreferenceInstance().saveToPreference("unreadCount", String.valueOf(unreadCount));

                handler.post(new Runnable() {
                    public void run() {
                        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                        ActivityManager.getMyMemoryState(appProcessInfo);
                        // Only while this process runs foreground UI are in-app dialogs used
                        // instead of the notification bar.
                        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                            Utils.isShowPasscode = false;
                            // A message dialog already on screen ends the foreground path, so
                            // neither the history nor PUSH_DATA is updated.
                            if (ShowDialogActivity.mShowDialogActivity) {
                                return;
                            }

                            Bundle bundle = mIntent.getExtras();
                            JSONObject json = new JSONObject();
                            // Every extra is copied into a JSON object; a key whose value
                            // JSONObject rejects is skipped silently.
                            for (String key :
                                    bundle.keySet()) {
                                try {
                                    json.put(key, bundle.get(key));
                                } catch (JSONException e) {
                                }
                            }
                            System.out.println("alex notification data: "+ mIntent.getExtras().toString());
                            System.out.println("alex notification data: "+ json.toString());

                            // The next history id is one more than the last stored one, e.g. "7"
                            // gives 8.
                            int lastNotificationsId = Integer.parseInt(Utils.getLastNotificationId())+1;
                            // Payloads whose C is openRocketChat stay out of the history; all
                            // others, including those without C, are saved with their M text and
                            // the current date and time.
                            if(mIntent.getExtras().getString("C")!=null) {
                                if (!mIntent.getExtras().getString("C").equals("openRocketChat")) {
                                    Utils.saveNotificationData(lastNotificationsId + "", mIntent.getExtras().getString("M"), Utils.getCTime("dd-MMM-yyyy"), Utils.getCTime("hh:mm a"));
                                }
                            }
                            else
                                Utils.saveNotificationData(lastNotificationsId+"",mIntent.getExtras().getString("M"),Utils.getCTime("dd-MMM-yyyy"),Utils.getCTime("hh:mm a"));

                            CydafenAppController.getPreferenceInstance().saveToPreference("PUSH_DATA",
                                    json.toString());
                            // A C key selects the chat path: the chat dialog opens only when
                            // uConnect is off and the home web view is not on a direct-chat page,
                            // and ShowDialogActivity is never used.
                            if (mIntent.getExtras().containsKey("C")){
                                System.out.println("uConnect Value : "+ EnterpriseFragment.currentObject.uConnect);
                                System.out.println("Value of C data: "+mIntent.getExtras().getString("C"));
                                if (!EnterpriseFragment.currentObject.uConnect) {

                                        System.out.println("Current page URL: "+EnterpriseFragment.homeWebView.getUrl());
                                        if (!EnterpriseFragment.homeWebView.getUrl().contains("/chat/direct/")) {
                                            mNotificationMessage = mIntent.getExtras().getString("M");
                                            Utils.isShowPasscode = false;
                                            Intent dialogIntent = new Intent(GCMCallbackService.this.getApplicationContext(), DialogRocketChatActivity.class);
                                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            dialogIntent.putExtra("msg", mNotificationMessage);
                                            dialogIntent.putExtra("args", mIntent.getExtras().getString("ARGS"));
                                            GCMCallbackService.this.getApplicationContext().startActivity(dialogIntent);
                                        }
                                    }
                            }
                            else if (mIntent.getExtras().containsKey("M")) {

                                    // Without C, any payload carrying M shows that text in the
                                    // plain message dialog.
                                    mNotificationMessage = mIntent.getExtras().getString("M");
                                    Utils.isShowPasscode = false;
                                    Intent dialogIntent = new Intent(GCMCallbackService.this.getApplicationContext(), ShowDialogActivity.class);
                                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    dialogIntent.putExtra("msg", mNotificationMessage);
                                    GCMCallbackService.this.getApplicationContext().startActivity(dialogIntent);
                            }
                        } else{
                            // In the background the extras go to the notification bar with true as
                            // the first argument, unlike the false passed by
                            // NotificationIntentService.
                            notifire =CydafenAppController.getShowNotificationBar();
                            notifire.updateNotification(true,mIntent.getExtras());
                        }
                    }
                });


            }
        }
        // Reached for every intent, including empty or non-message ones, right after the
        // main-thread work is posted rather than after it runs.
        GCMCallbackReceiver.completeWakefulIntent(mIntent);
    }
}
