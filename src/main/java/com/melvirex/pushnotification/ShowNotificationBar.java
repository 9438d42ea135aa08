/*
 * Turns a push message Bundle into a single system notification that opens HomeBaseActivity with
 * the bundle's extras, or clears the app's notifications. On the posting path, the message is
 * saved to history under the next stored id, and flags are written to preferences according to its
 * "C" key. The notification is then built, and on Android O and later a high-importance channel is
 * registered before posting. Every message is posted under id 0, so a new message replaces the one
 * shown before it.
 */
package com.melvirex.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.util.Utils;

import org.jitsi.meet.sdk.R;

public class ShowNotificationBar {
    /**
     * The same id is given to both the channel and the builder; on Android O and later a
     * notification whose channel id has no registered channel is not shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private static final int NOTIFICATION_ID = 1;
    int numMessages = 0;
    private android.app.NotificationManager mNotificationManager;
    private Context mContext;

    public ShowNotificationBar(Context context) {
        mContext = context;
        PreferenceManager.getDefaultSharedPreferences(mContext);
        mNotificationManager = (android.app.NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The flag alone decides between posting this message and cancelling everything; the bundle is
     * not read when the flag is false.
     */
    public void updateNotification(boolean isEnabled, Bundle message) {
        if (isEnabled) {
            enableNotification(message);

        } else {
            disableNotification();
        }
    }

    private void enableNotification(Bundle message) {
        Intent intent = new Intent(mContext, HomeBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(message);

        System.out.println("full notification bundle: "+message.toString());
        System.out.println("notification bundle: "+message.getString("M")+" | "+message.getString("I")+" | "+message.getString("C"));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the newest bundle; Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The new history id is the last stored id plus one, e.g. "41" gives 42; a non-numeric
        // stored id makes parseInt throw.
        int c = Integer.parseInt(Utils.getLastNotificationId())+1;
        System.out.println("notification id from Sqlite: "+c);

        // Only a command exactly equal to "openRocketChat" skips history; a missing command is
        // still saved.
        if(message.getString("C") != null) {
            if (!message.getString("C").equals("openRocketChat")) {
                Utils.saveNotificationData(c+"", message.getString("M"), Utils.getCTime("dd-MMM-yyyy"), Utils.getCTime("hh:mm a"));
            }
        }else {
            Utils.saveNotificationData(c+"", message.getString("M"), Utils.getCTime("dd-MMM-yyyy"), Utils.getCTime("hh:mm a"));
        }

        // Commands are matched by substring here but by equality above, so a command like
        // "openRocketChatX" is both saved to history and stored as a chat command. Any other
        // non-null command goes to saveOfflineFormIosCommand.
        if(message.getString("C") != null) {
            if (message.getString("C").contains("updateCompany")) {
                System.out.println(" | " + message.getString("C"));
                CydafenAppController.getPreferenceInstance().saveToPreference("updateCompany", "true");
            } else if (message.getString("C").contains("openRocketChat")) {
                System.out.println("ARGS | " + message.getString("ARGS"));
                CydafenAppController.getPreferenceInstance().saveToPreference("OPEN_ROCKET_CHAT", message.getString("C"));
                CydafenAppController.getPreferenceInstance().saveToPreference("OPEN_ROCKET_CHAT_ARGS", message.getString("ARGS"));
            } else {
                EnterpriseFragment.getNewObject().saveOfflineFormIosCommand(message.getString("C"));
            }
        }
        NotificationCompat.Builder mNotifyBuilder;

        // The three builders differ only in text: an exact "openRocketChat" command gets " Tap to
        // Respond!" appended.
        if(message.getString("C") != null) {
            if (!message.getString("C").equals("openRocketChat")) {
                mNotifyBuilder = new NotificationCompat.Builder(mContext)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), com.cydafen.onthego.R.mipmap.ic_launcher))
                        .setSmallIcon(Utils.getNotificationIcon())
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getString("M")))
                        .setContentText(message.getString("M"));
            } else {
                mNotifyBuilder = new NotificationCompat.Builder(mContext)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), com.cydafen.onthego.R.mipmap.ic_launcher))
                        .setSmallIcon(Utils.getNotificationIcon())
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getString("M") + " Tap to Respond!"))
                        .setContentText(message.getString("M") + " Tap to Respond!");
            }
        }else{
            mNotifyBuilder = new NotificationCompat.Builder(mContext)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), com.cydafen.onthego.R.mipmap.ic_launcher))
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getString("M")))
                    .setContentText(message.getString("M"));
        }
        // Some additional toppings.
        mNotifyBuilder.setAutoCancel(true).setContentIntent(pendingIntent);

        // Channels exist only from API 26; re-creating one with the same id does not change the
        // importance of the existing channel, so the light and importance settings take hold only
        // on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME",
                    android.app.NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            mNotifyBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(0 , mNotifyBuilder.build());
    }

    /**
     * cancelAll removes every notification this app has posted, not only the one shown by this
     * class.
     */
    public void disableNotification() {
        numMessages = 0;
        mNotificationManager.cancelAll();
    }
}
