/*
 * Posts a JSON body to a notification endpoint on a background thread and passes the text reply
 * on. doInBackground builds the address from the given URL and the stored push token, sends the
 * body and joins the reply lines. onPostExecute runs on the UI thread, saves a non-null reply
 * under GET_NOTIFICATION_BUNDLE_DATA and forwards it to the home tab view's getTheResult.
 */
package com.cydafen.onthego.util;

import android.content.Context;
import android.os.AsyncTask;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class PushNotificationAllBundle extends AsyncTask<Object,Void,String> {

    /**
     * Reply lines accumulate in this field during the read loop and are joined with no separator
     * between them.
     */
    private StringBuilder inputLine = new StringBuilder();
    private Context mContext;
    private String result, pushurl;
    private JSONObject pushBody;
    private String mPushURL;

    public PushNotificationAllBundle(Context context, String pushurl, JSONObject pushBody){
        this.mContext = context;
        this.pushurl = pushurl;
        this.pushBody = pushBody;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Example: pushurl "...&token=" with token "abc" gives "...&token=abc&id"; with no stored
        // token the default "" leaves "...&token=&id".
        mPushURL = pushurl + CydafenAppController.getPreferenceInstance().readFromPreference(CydafenConstants.PUSHTOKEN, "") + "&id";
        pushBody.toString();
        HttpsURLConnection con = null;
        BufferedReader input = null;
        try {
            con = (HttpsURLConnection) new URL(mPushURL).openConnection();
            con.setRequestMethod("POST");
            // Only a connect timeout is set, so reading the reply can wait without limit.
            con.setConnectTimeout(60000);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("User-agent", CydafenAppController.mobile);
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream output = con.getOutputStream();
            output.write(pushBody.toString().getBytes("UTF-8"));
            output.close();
            input = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine2;
            while ((inputLine2 = input.readLine()) != null)
            {
                // A line of "[]" or an empty line ends the read at once with "[]", dropping any
                // lines already gathered.
                if(inputLine2.equalsIgnoreCase("[]") || inputLine2.equalsIgnoreCase("") ||
                        inputLine2.equals(null)){
                    return "[]";
                }
                System.out.println(inputLine2);
                inputLine.append(inputLine2);
            }
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A null result marks failure, and onPostExecute then stores and forwards nothing.
            return null;
        } finally {
            Utils.closeQuietly(input);
            try{
                con.getResponseCode();
                con.getResponseMessage();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }

        // This returns whatever was collected, possibly "".
        return inputLine.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            if (result == null) return;
            this.result = result;
            CydafenAppController.getPreferenceInstance().saveToPreference(CydafenConstants.GET_NOTIFICATION_BUNDLE_DATA,""+result.toString());
            HomeBaseActivity.getTabViewObject().getTheResult(result);
            super.onPostExecute(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
