/*
 * Runs a home-screen app widget. On each update it shows one of two states: a login hint when
 * logged out, or the notification count, three buttons and a to-do pie chart when logged in.
 * Button taps come back to this provider as broadcasts with fixed action strings, and onReceive
 * turns each one into an optional preference flag and a fresh launch of HomeBaseActivity. The
 * chart comes from WidgetData, which posts the stored credentials to a widget endpoint, reads
 * three counts from the JSON reply and pushes a bitmap from drawTodoPieChart into that widget's
 * RemoteViews.
 */
package com.cydafen.onthego.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.util.AccessCode;
import com.cydafen.onthego.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class CydafenWidget extends AppWidgetProvider {
    /**
     * Action strings for the click broadcasts: getPendingSelfIntent sets them and onReceive
     * compares against them, so both sides must use the same constants.
     */
    private static final String TODOS = "todo";
    private static final String GENNY = "genny";
    private static final String NOTIFICATION = "notification";
    private static final String LOGINHINTS = "loginhints";

    private static final String TAG = "CydafenWidget";
    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Perform this loop procedure for each App Widget that belongs to this provider
        ComponentName component = new ComponentName(context, CydafenWidget.class);
        // The passed-in IDs are not used; every instance of this provider known to the manager is
        // refreshed.
        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(component);
        for (int appWidgetId : appWidgetIds2) {
            // A new RemoteViews is built for each widget, so nothing from an earlier update
            // carries over.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.cydafen_widget);
            if (Utils.isLoggedIn()) {
                // Concatenating with an empty string turns the count into text, e.g. 3 becomes
                // "3".
                views.setTextViewText(R.id.tv_notofication_count,""+ Utils.getUnreadNotificationCount(context));
                // register click for image button
                views.setOnClickPendingIntent(R.id.ask_genney, getPendingSelfIntent(context,GENNY));
                views.setOnClickPendingIntent(R.id.my_todo, getPendingSelfIntent(context,TODOS));
                views.setOnClickPendingIntent(R.id.notification, getPendingSelfIntent(context,NOTIFICATION));
                // The chart fetch starts only when all three stored values (EMAIL, BUSINESS_ID,
                // ACESS_CODE) are non-empty. Otherwise the logged-in widget gets click handlers
                // and the count but no visibility changes.
                if(!"".equals(CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", "")) && !"".equals(CydafenAppController.getPreferenceInstance().readFromPreference("BUSINESS_ID", "")) && !"".equals(CydafenAppController.getPreferenceInstance().readFromPreference("ACESS_CODE", ""))){
                    WidgetData widgetData = new WidgetData(context, views, appWidgetId, appWidgetManager);
                    // execute() runs onPreExecute at once and returns. The to-do spinner it shows
                    // is hidden again by hideProgressBar before the push at the end of this loop,
                    // and the task pushes its own update when the request ends.
                    widgetData.execute();
                    showWidgetItem(views);
                    hideProgressBar(views);
                }
            }else{
                // Only the login hint is clickable here; showProgressBar reveals the hint and
                // spinners and makes the item area invisible.
                views.setOnClickPendingIntent(R.id.login_widget_hints, getPendingSelfIntent(context,LOGINHINTS));
                hideWidgetItem(views);
                showProgressBar(views);
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Builds a broadcast back to this provider class carrying the given action. All actions share
     * request code 0 and flags 0, but the PendingIntents stay distinct because Intent equality
     * includes the action.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts such as update and enable;
        // the custom actions are checked afterwards.
        super.onReceive(context, intent);
        if (GENNY.equals(intent.getAction())) {
            // Each branch stores its own preference key before launching HomeBaseActivity.
            // NEW_TASK is required when starting an activity from a non-activity context, and
            // CLEAR_TASK drops any existing task so the activity starts fresh.
            CydafenAppController.getPreferenceInstance().saveToPreference("LAUNCH_GENNY","launchGenny");
            Intent nextActivity = new Intent(context, HomeBaseActivity.class);
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(nextActivity);
        } else if (TODOS.equals(intent.getAction())) {
            CydafenAppController.getPreferenceInstance().saveToPreference("LAUNCH_TODO","launchToDo");
            Intent nextActivity = new Intent(context, HomeBaseActivity.class);
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(nextActivity);
        } else if (NOTIFICATION.equals(intent.getAction())) {

            // This branch stores the value "1" under NOTIFICATION_CLICK rather than a word value.
            CydafenAppController.getPreferenceInstance().saveToPreference("NOTIFICATION_CLICK","1");
            Intent nextActivity = new Intent(context, HomeBaseActivity.class);
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(nextActivity);
        }else if (LOGINHINTS.equals(intent.getAction())) {
            // The login hint launches the same activity without writing any preference.
            Intent nextActivity = new Intent(context, HomeBaseActivity.class);
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(nextActivity);
        }
    }

    /**
     * Fetches to-do counts for one widget and renders them, keeping that widget's RemoteViews, ID
     * and manager so onPostExecute can push the result. The three count strings stay null until a
     * JSON object has been read.
     */
    public class WidgetData extends AsyncTask<Void, Void, Void> {
        private RemoteViews views;
        Context context;
        private int widgetID;
        private AppWidgetManager widgetManager;
        /**
         * Collects the reply body across lines; it starts empty and is set back to empty on a
         * non-200 status.
         */
        String response = "";
        private String pastDue;
        private String closed;
        private String open;

        public WidgetData(Context context, RemoteViews views, int appWidgetId, AppWidgetManager appWidgetManager) {
            this.context = context;
            this.views = views;
            this.widgetID = appWidgetId;
            this.widgetManager = appWidgetManager;
        }

        /**
         * Joins the map into a URL-encoded form body with an ampersand before every pair but the
         * first. For example, email "a b" and busid "7" give email=a+b&busid=7, in whatever order
         * the HashMap iterates.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }

        public void getTodoData() throws IOException {
            HashMap<String, String> postDataParams = new HashMap<>();

            postDataParams.put("email", CydafenAppController.getPreferenceInstance().readFromPreference("EMAIL", ""));
            postDataParams.put("busid", CydafenAppController.getPreferenceInstance().readFromPreference("BUSINESS_ID", ""));
            postDataParams.put("accessCode", CydafenAppController.getPreferenceInstance().readFromPreference("ACESS_CODE", ""));

            // Only the host of the configured home URL is kept, so the request always goes over
            // HTTPS to /mobile/widget.cfm on that host, whatever the home URL's scheme and path.
            String home_url = AccessCode.getHomeUrl(context);
            String imageHost = "";
            URL url = new URL(home_url);
            String host = url.getHost();
            imageHost = imageHost + host;
            Log.i(TAG, imageHost);
            String url2 = "https://" + imageHost + "/mobile/widget.cfm";
            URL urlObject = new URL(url2);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) urlObject.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written and the streams closed before getResponseCode, which sends
                // the request and waits for the status.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = connection.getResponseCode();
                // Only a 200 reply is read. Its lines are joined without separators, which JSON
                // parsing does not need.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()));

                    String line;
                    while ((line = in.readLine()) != null) {
                        response += line;
                    }
                } else {
                    // Any other status leaves an empty response. Parsing then fails in
                    // doInBackground and the counts stay null.
                    response = "";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling thread before the background work, marking the to-do spinner
            // visible in the shared RemoteViews.
            views.setViewVisibility(R.id.to_do_progress, View.VISIBLE);

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A network failure is only logged; parsing still runs on whatever response holds.
                getTodoData();
            } catch (IOException e) {
                e.printStackTrace();
            }
            response.getBytes();
            try {
                // Expects an array of objects with PASTDUEITEMS, CLOSEDITEMS and OPENITEMS. Each
                // element overwrites the fields, so the last element's values are kept, e.g. an
                // open count of 2 followed by 5 leaves 5.
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    this.pastDue = json.getString("PASTDUEITEMS");
                    this.closed = json.getString("CLOSEDITEMS");
                    this.open = json.getString("OPENITEMS");
                }

            } catch (final JSONException e) {
                // On a parse error the views are set from the counts read before the failure: the
                // spinner if any count is still null, otherwise the chart.
                Log.e(TAG, "Json parsing error: " + e.getMessage());
                if (pastDue == null || closed == null || open == null) {
                    views.setViewVisibility(R.id.to_do, View.GONE);
                    views.setViewVisibility(R.id.to_do_progress, View.VISIBLE);
                } else {
                    Bitmap bitmap = drawTodoPieChart(context,pastDue, closed, open);
                    views.setImageViewBitmap(R.id.to_do, bitmap);
                    views.setViewVisibility(R.id.to_do_progress, View.GONE);
                    views.setViewVisibility(R.id.to_do, View.VISIBLE);
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println(response);

            // Runs after the task: if any count is missing, the chart stays hidden behind the
            // spinner; otherwise the bitmap replaces the spinner.
            if (pastDue == null || closed == null || open == null) {
                views.setViewVisibility(R.id.to_do, View.GONE);
                views.setViewVisibility(R.id.to_do_progress, View.VISIBLE);
            } else {
                Bitmap bitmap = drawTodoPieChart(context,pastDue, closed, open);
                views.setImageViewBitmap(R.id.to_do, bitmap);
                views.setViewVisibility(R.id.to_do_progress, View.GONE);
                views.setViewVisibility(R.id.to_do, View.VISIBLE);
            }

            // Pushes the changed views to this one widget, replacing what onUpdate showed.
            widgetManager.updateAppWidget(widgetID, views);
        }

    }
    /**
     * Hides the logged-in items; paired with showProgressBar for the logged-out state.
     */
    private void hideWidgetItem(RemoteViews views) {
        views.setViewVisibility(R.id.img_genny, View.GONE);
        views.setViewVisibility(R.id.to_do, View.GONE);
        views.setViewVisibility(R.id.tv_notofication_count, View.GONE);
    }

    /**
     * Besides undoing hideWidgetItem, this reveals the bottom label and item container that
     * showProgressBar makes invisible.
     */
    private void showWidgetItem(RemoteViews views) {
        views.setViewVisibility(R.id.img_genny, View.VISIBLE);
        views.setViewVisibility(R.id.to_do, View.VISIBLE);
        views.setViewVisibility(R.id.tv_notofication_count, View.VISIBLE);
        views.setViewVisibility(R.id.bottom_label, View.VISIBLE);
        views.setViewVisibility(R.id.widget_items, View.VISIBLE);
    }
    /**
     * Hides all three spinners and the login hint for the logged-in state.
     */
    private void hideProgressBar(RemoteViews views) {
        views.setViewVisibility(R.id.genny_progress, View.GONE);
        views.setViewVisibility(R.id.to_do_progress, View.GONE);
        views.setViewVisibility(R.id.noti_progress, View.GONE);
        views.setViewVisibility(R.id.login_widget_hints, View.GONE);
    }
    /**
     * The item area and label are set INVISIBLE rather than GONE, so the layout keeps their space
     * while the hint and spinners show.
     */
    private void showProgressBar(RemoteViews views) {
        views.setViewVisibility(R.id.genny_progress, View.VISIBLE);
        views.setViewVisibility(R.id.to_do_progress, View.VISIBLE);
        views.setViewVisibility(R.id.noti_progress, View.VISIBLE);
        views.setViewVisibility(R.id.bottom_label, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_items, View.INVISIBLE);
        views.setViewVisibility(R.id.login_widget_hints, View.VISIBLE);
    }
    /**
     * Renders the three counts as a ring chart with one slice per nonzero count, in the order past
     * due, closed, open, each with its own color. The counts must parse as integers. When all are
     * "0", three equal slices of 1 are drawn instead.
     */
    public static Bitmap drawTodoPieChart(Context context,String pastDue, String closed, String open) {
        int total = 3;
        String[] colors;
        String[] nums;
        // Each branch keeps only the nonzero counts and sums them into total. For example, pastDue
        // "0", closed "3" and open "5" give nums {3, 5} and total 8. The final else covers all
        // three nonzero.
        if(pastDue.equals("0") && closed.equals("0") && open.equals("0")){
            colors = new String[]{"#ff0200","#00ff00","#5ac8fa"};
            nums = new String[]{"1", "1", "1"};
        }else if (pastDue.equals("0") && closed.equals("0") && !open.equals("0")){
            total = Integer.parseInt("0") + Integer.parseInt("0")+ Integer.parseInt(open);
            colors = new String[]{"#5ac8fa"};
            nums = new String[]{open};
        }else if (pastDue.equals("0") && !closed.equals("0") && !open.equals("0")) {
            total = Integer.parseInt("0") + Integer.parseInt(closed) +Integer.parseInt(open);
            colors = new String[]{"#00ff00","#5ac8fa"};
            nums = new String[]{closed, open};
        }else if (pastDue.equals("0") && !closed.equals("0") && open.equals("0")) {
            total = Integer.parseInt("0") + Integer.parseInt(closed) +Integer.parseInt("0");
            colors = new String[]{"#00ff00"};
            nums = new String[]{closed};
        }else if (!pastDue.equals("0") && closed.equals("0") && open.equals("0")) {
            total = Integer.parseInt(pastDue)+ Integer.parseInt("0")+Integer.parseInt("0");
            colors = new String[]{"#ff0200"};
            nums = new String[]{pastDue};
        }else if (!pastDue.equals("0") && !closed.equals("0") && open.equals("0")) {
            total = Integer.parseInt(pastDue)+ Integer.parseInt(closed)+Integer.parseInt("0");
            colors = new String[]{"#ff0200","#00ff00"};
            nums = new String[]{pastDue,closed};
        }else if (!pastDue.equals("0") && closed.equals("0") && !open.equals("0")) {
            total = Integer.parseInt(pastDue)+ Integer.parseInt("0")+Integer.parseInt(open);
            colors = new String[]{"#ff0200", "#5ac8fa"};
            nums = new String[]{pastDue,open};
        }else {
            total = Integer.parseInt(pastDue)+ Integer.parseInt(closed)+Integer.parseInt(open);
            colors = new String[]{"#ff0200", "#00ff00", "#5ac8fa"};
            nums = new String[]{pastDue, closed, open};
        }
        // The bitmap is a square whose side is the screen width in pixels.
        int ht = context.getResources().getDisplayMetrics().widthPixels;
        int wt = context.getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(wt, ht, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The oval is inset by 2 pixels on its right and bottom edges.
        RectF oval = new RectF(0, 0, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        Paint piePaint = new Paint();
        int startAngle = 0;
        int arcAngle = 0;
        int colorCounter = 0;
        for (String num : nums) {
            // Integer division truncates, so slices can add up to less than 360. Counts 2 and 5
            // (total 7) give 102 and 257 degrees, a sum of 359. Each arc is drawn 2 degrees past
            // startAngle, measured clockwise from three o'clock.
            arcAngle = 360 * Integer.parseInt(num) / total;
            // Pick color from list, set color for the paint brush
            int colorStr = Color.parseColor(colors[colorCounter++ % colors.length]);
            piePaint.setColor(colorStr);// Draw pie slice (filled arc)
            canvas.drawArc(oval, startAngle + 2, arcAngle, true, piePaint);
            startAngle += arcAngle;
        }

        //
        // paint white hole
        //
        piePaint.setColor(Color.WHITE);
        // The hole radius is 80% of half the bitmap width. A 1080-pixel width gives 432, and
        // painting it white over the centre turns the pie into a ring.
        int radius = (int) ((wt / 2) * 0.8); //hole is 80% of the pie radius
        canvas.drawCircle(oval.right / 2, oval.bottom / 2, radius, piePaint);

        //
        // Write labels over pie chart
        //
        piePaint.setColor(Color.BLACK);
        piePaint.setFakeBoldText(true);
        piePaint.setTextSize(120f);
        startAngle = 0;
        for (String num : nums) {
            colorCounter = colors.length;
            arcAngle = 360 * Integer.parseInt(num) / total;
            //
            // find centre of the arc
            //
            double angle = (startAngle + (arcAngle / 2));
            angle = (angle * Math.PI) / 180;
            int x = (int) ((oval.right / 2) + (oval.right / 2) * 0.5 * Math.cos(angle));
            int y = (int) ((oval.right / 2) + (oval.right / 2) * 0.5 * Math.sin(angle));

            String txt = num;
            // Subtracting half the measured text width centres the label horizontally; y is the
            // text baseline.
            canvas.drawText(txt, x - (piePaint.measureText(txt) / 2), y, piePaint);

            startAngle += arcAngle;
        }
        return bitmap;
    }
}
