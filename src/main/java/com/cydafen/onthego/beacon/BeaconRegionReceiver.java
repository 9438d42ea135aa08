package com.cydafen.onthego.beacon;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;

import org.altbeacon.beacon.Region;

public class BeaconRegionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only intents carrying a "REGION" parcelable are handled; the region's second and third
        // identifiers are passed on as major and minor and become the notification's message and
        // ticker text.
        if (intent.hasExtra("REGION"))
        {
            Region region = (Region) intent.getParcelableExtra("REGION");
            createNotification(context, context.getString(R.string.beacons),
                    region.getId2().toString(), region.getId3().toString());
        }
    }

    /**
     * Tapping the notification opens HomeBaseActivity.
     */
    private void createNotification(Context context, String beacon, String majorId, String minorId) {
        Intent intent = new Intent(context, HomeBaseActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder notificationBuilder = new NotificationBuilder(context);
        notificationBuilder.createNotification(R.mipmap.ic_launcher, beacon, pendingIntent);
        notificationBuilder.setMessage(majorId);
        notificationBuilder.setTicker(minorId);
        notificationBuilder.show(1L);
    }
}
