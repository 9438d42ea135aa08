/*
 * Sends one HTTP request in the background, optionally behind a blocking progress dialog, then
 * hands the response text to a Callback on the main thread. extConnectToServer must be called
 * before execute, since the later steps read the url, method, params, headers and message it
 * stores.
 */
package com.cydafen.onthego.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cydafen.onthego.R;

import org.json.JSONObject;

public class ConnectToServer extends AsyncTask<JSONObject, String, String> {

    private String url;
    private Object params;
    private Context context;
    // Progress Dialog
    private ProgressDialog pDialog;
    private Callback callback;
    private String method;
    private Object message;
    private boolean showDialog=true;
    private String headers;

    /**
     * message must be non-null because its length is read; an empty message turns the progress
     * dialog off for the whole task.
     */
    public void extConnectToServer(Context context, Callback callback, String url, Object params, String mehtod, String message, String header) {

        this.url = url;
        this.params = params;
        this.context = context;
        this.callback = callback;
        this.method = mehtod;
        this.message = message;
        if(message.length()<1) showDialog=false;
        this.headers = header;
    }

    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showDialog) {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(message == null ? context.getResources().
                    getString(R.string.loading_please_wait) : (CharSequence) message);
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Sends the HTTP request and returns the response as text
     */
    protected String doInBackground(JSONObject... args) {
        JSONObject json = null;
        try {

            json = new JSONParser().makeHttpRequest(url, method, params, context, headers);

            // If makeHttpRequest returns null, this call throws a NullPointerException that is
            // caught below, leaving json null so the task returns null.
            Log.d("All Products: ", json.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json != null ? json.toString() : null;
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     **/
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(showDialog) {

            // dismiss the dialog once done
            try {
                // Dismissal errors are only logged, and the finally block clears pDialog either
                // way so the callback below still runs.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Exception", String.valueOf(e));
            } finally {
                pDialog = null;
            }
        }
        try {
            // Exceptions thrown by the callback, including a null callback, are printed instead of
            // propagating.
            callback.callFinished(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Custom callback for retrieving response
     */
    public static class Callback {
        /**
         * Does nothing by default; callers override it and receive null when the request failed.
         */
        public void callFinished(String result) {

        }
    }

}
