/*
 * Runs one HTTPS POST in the background, with params[0] as the URL and params[1] as the body text.
 * The response lines are joined without separators and handed to onPostExecute, which prints them
 * on the main thread.
 */
package com.melvirex.pushnotification;

import android.os.AsyncTask;

import com.cydafen.onthego.CydafenAppController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class SendPustTokenToServer extends AsyncTask<Object, Void, String> {
    String message = "";
    /**
     * Collects the response; because the field belongs to the task and a task runs once, it holds
     * only this run's reply.
     */
    StringBuffer inputLine = new StringBuffer();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        URL setPushTokenUrl = null;
        HttpsURLConnection httpsConn = null;
        try {
            String url = (String) params[0];
            String body = (String) params[1];
            setPushTokenUrl = new URL(url);
            // Only protocol, host and path are printed, so query values such as the token stay out
            // of the log.
            System.out.println("SetPushTokenUrl-" + setPushTokenUrl.getProtocol() + "://"
                    + setPushTokenUrl.getHost() + setPushTokenUrl.getPath());
            URLConnection conn;
            conn = setPushTokenUrl.openConnection();
            // The cast makes a non-HTTPS URL throw here, which the catch turns into an empty
            // result.
            httpsConn = (HttpsURLConnection) conn;
            httpsConn.setRequestMethod("POST");
            // Length is counted in bytes of the UTF-8 encoded body, which is what gets written.
            byte[] bodyBytes = body.getBytes("UTF-8");
            httpsConn.setRequestProperty("Content-length",
                    String.valueOf(bodyBytes.length));
            httpsConn.setRequestProperty("Content-Type","text/x-json");
            httpsConn.setRequestProperty("User-agent",
                    CydafenAppController.mobile);
            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);

            DataOutputStream outputStream;
            outputStream = new DataOutputStream(httpsConn.getOutputStream());
            // The finally block closes the stream even when the write fails.
            try {
                outputStream.write(bodyBytes);
            } finally {
                outputStream.close();
            }

            DataInputStream reader;
            String response = "";
            reader = new DataInputStream(httpsConn.getInputStream());
            try {
                while ((response = reader.readLine()) != null) {
                    inputLine.append(response);
                }
            } finally {
                reader.close();
            }
        } catch (Exception exp) {
            // Any failure is only printed; the result is then whatever was read before it, often
            // an empty string.
            exp.printStackTrace();
        } finally {
            if (httpsConn != null) {
                // disconnect runs on every path once a connection exists.
                httpsConn.disconnect();
            }
        }
        return inputLine.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        System.out.println("SetPushTokenResult-"+result);
    }
}
