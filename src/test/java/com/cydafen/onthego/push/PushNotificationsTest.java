package com.cydafen.onthego.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cydafen.onthego.StartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.StartTest;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.NotificationDetailActivity;
import com.cydafen.onthego.ui.fragments.MessagesFragment;
import com.cydafen.onthego.ui.fragments.NotificationsFragment;
import com.cydafen.onthego.util.CydafenConstants;
import com.cydafen.onthego.util.PushNotificationAllBundle;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.PushRoutes;
import com.cydafen.stubserver.StubServer;
import com.melvirex.pushnotification.GcmRegisterService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Push registration, a push message in the background, the notification bundle and the
 * notifications screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void signedIn() {
        PushRoutes.reset();
        pref("LANGUAGE_SELECTED", "true");
        pref("user_taken_tour", "true");
        pref("LANGUAGE", Utils.loadLanguageData(ApplicationProvider.getApplicationContext(), "english.txt"));
    }

    static void pref(String key, String value) {
        CydafenAppController.getPreferenceInstance().saveToPreference(key, value);
    }

    static String pref(String key) {
        return StartTest.pref(key);
    }

    static Bundle push(String id, String message, String command) {
        Bundle extras = new Bundle();
        extras.putString("I", id);
        extras.putString("M", message);
        if (command != null) {
            extras.putString("C", command);
        }
        return extras;
    }

    @Test
    public void startUpRegistersThePushTokenAtTheServer() throws Exception {
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(GcmRegisterService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmRegisterService.class, service).create().startCommand(0, 1);
        waitFor(() -> !pref("PUSHTOKEN").isEmpty() && PushRoutes.TOKENS.containsKey(pref("PUSHTOKEN")));
        assertEquals("Android", PushRoutes.TOKENS.get(pref("PUSHTOKEN")).get("Device"));
    }

    @Test
    public void backgroundPushIsStoredAndItsNotificationOpensHome() {
        CydafenAppController.getShowNotificationBar().updateNotification(true, push("7", "Fire drill at 3", null));
        NotificationManager manager = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Fire drill at 3", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeBaseActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Fire drill at 3", tap.getStringExtra("M"));
        assertEquals(1, Utils.getUnreadNotificationCount(ApplicationProvider.getApplicationContext()));
        assertEquals("1", Utils.getLastNotificationId());
    }

    @Test
    public void pushCommandsAreRoutedAndRocketChatIsNotStored() {
        CydafenAppController.getShowNotificationBar().updateNotification(true, push("1", "Chat", "openRocketChat"));
        assertEquals("openRocketChat", pref("OPEN_ROCKET_CHAT"));
        assertEquals("0", Utils.getLastNotificationId());
        CydafenAppController.getShowNotificationBar().updateNotification(true, push("2", "New company", "updateCompany"));
        assertEquals("true", pref("updateCompany"));
        CydafenAppController.getShowNotificationBar().updateNotification(true, push("3", "Form", "gs://saveOfflineForm/x"));
        assertEquals("gs://saveOfflineForm/x", pref("PROCESS_CUSTOM_URL"));
        assertEquals("2", Utils.getLastNotificationId());
    }

    @Test
    public void queuedMessagesAreFetchedAsTheBundle() throws Exception {
        pref(CydafenConstants.PUSHTOKEN, "tok1");
        Map<String, String> message = new LinkedHashMap<>();
        message.put("I", "42");
        message.put("M", "Queued");
        PushRoutes.queue("tok1", message);
        new PushNotificationAllBundle(ApplicationProvider.getApplicationContext(),
                CydafenConstants.BASE_URL + CydafenConstants.pushNotificationAllBundleURL, new JSONObject()).execute();
        waitFor(() -> !pref(CydafenConstants.GET_NOTIFICATION_BUNDLE_DATA).isEmpty());
        assertEquals("Queued", new org.json.JSONArray(pref(CydafenConstants.GET_NOTIFICATION_BUNDLE_DATA))
                .getJSONObject(0).getJSONObject("data").getString("M"));
    }

    @Test
    public void messagesQueuedWhileAwayReachTheInboxAndAreAcknowledged() throws Exception {
        pref("IS_LOGIN", "true");
        pref("EMAIL", "ann.field@acme.example");
        pref("EMAIL_PIN", "GotoWebpage");
        pref(CydafenConstants.PUSHTOKEN, "tok2");
        for (String id : new String[]{"51", "52"}) {
            Map<String, String> message = new LinkedHashMap<>();
            message.put("I", id);
            message.put("M", "Message " + id);
            PushRoutes.queue("tok2", message);
        }
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        waitFor(() -> PushRoutes.queued("tok2").isEmpty());
        RecyclerView inbox = openNotifications(home, 0);
        assertEquals(2, inbox.getAdapter().getItemCount());
        inbox.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Message 52", shadowOf(home).getNextStartedActivity().getStringExtra("TITLE"));
    }

    private RecyclerView openNotifications(HomeBaseActivity home, int tab) {
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new NotificationsFragment()).commitNow();
        ViewPager pager = home.findViewById(R.id.viewpager_notification);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(tab == 0 ? R.id.recycler_view_notifications_messages : R.id.recycler_view_notifications_saved_messages);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void inboxOpensSavesAndDeletesMessages() {
        Context context = ApplicationProvider.getApplicationContext();
        for (String text : new String[]{"first", "second", "third"}) {
            CydafenAppController.getShowNotificationBar().updateNotification(true, push("0", text, null));
        }
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        RecyclerView inbox = openNotifications(home, 0);
        assertEquals(3, inbox.getAdapter().getItemCount());

        // newest first; opening one shows it and marks it read
        inbox.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("third", detail.getStringExtra("TITLE"));
        assertEquals(2, Utils.getUnreadNotificationCount(context));

        // save the second into the saved tab
        inbox.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, inbox.getAdapter().getItemCount());

        // delete the oldest through the action mode
        inbox.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        inbox.layout(0, 0, 480, 800);
        inbox.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessagesFragment messages = (MessagesFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments().get(0);
        messages.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Utils.getUnreadNotificationCount(context));
        assertEquals("0", pref("unreadCount"));

        RecyclerView saved = openNotifications(home, 1);
        assertEquals(1, saved.getAdapter().getItemCount());
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("second", shadowOf(home).getNextStartedActivity().getStringExtra("TITLE"));
    }

    @Test
    public void theSavedTabStaysAfterReturningToTheAppAndShowsWhatWasSavedMeanwhile() {
        Utils.saveNotificationDataManually("5", "kept", "01-Jan-2026", "09:00 AM", "1");
        ActivityController<HomeBaseActivity> controller = Robolectric.buildActivity(HomeBaseActivity.class).setup();
        HomeBaseActivity home = controller.get();
        assertEquals(1, openNotifications(home, 1).getAdapter().getItemCount());
        controller.pause().stop();
        Utils.saveNotificationDataManually("6", "saved while away", "02-Jan-2026", "09:00 AM", "1");
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager_notification)).getCurrentItem());
        RecyclerView saved = home.findViewById(R.id.recycler_view_notifications_saved_messages);
        assertEquals(2, saved.getAdapter().getItemCount());
    }

    @Test
    public void messagesOlderThanThirtyDaysAreDropped() {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH);
        long dayMillis = 24L * 60 * 60 * 1000;
        Utils.saveNotificationData("1", "old", day.format(new java.util.Date(System.currentTimeMillis() - 31 * dayMillis)), "09:00 AM");
        Utils.saveNotificationData("2", "month", day.format(new java.util.Date(System.currentTimeMillis() - 30 * dayMillis)), "09:00 AM");
        HomeBaseActivity home = Robolectric.buildActivity(HomeBaseActivity.class).setup().get();
        RecyclerView inbox = openNotifications(home, 0);
        assertEquals(1, inbox.getAdapter().getItemCount());
        assertEquals(1, Utils.getUnreadNotificationCount(home));
    }
}
