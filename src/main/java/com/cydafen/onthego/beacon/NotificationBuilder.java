package com.cydafen.onthego.beacon;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melvirex.pushnotification.ShowNotificationBar;

/**
 * Builds and posts one status-bar notification on the app's notification channel.
 */
public class NotificationBuilder {

    private final Context mContext;
    private NotificationCompat.Builder mBuilder;

    public NotificationBuilder(Context context) {
        mContext = context;
    }

    public void createNotification(int smallIcon, String title, PendingIntent contentIntent) {
        mBuilder = new NotificationCompat.Builder(mContext, ShowNotificationBar.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }

    public void setMessage(String message) {
        mBuilder.setContentText(message);
    }

    public void setTicker(String ticker) {
        mBuilder.setTicker(ticker);
    }

    public void show(long id) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(ShowNotificationBar.NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify((int) id, mBuilder.build());
    }
}
