/*
 * Sends an HTTP POST or GET and turns the reply text into a JSONObject, putting a small object
 * with an "error" key in its place when the request or the parse fails. POST writes the text of
 * params as a UTF-8 body and collects the reply into the inputLine buffer. GET uses the Apache
 * DefaultHttpClient and convertStreamToString. Both paths leave their text in json, which one
 * parse step at the end converts, and that result is also stored in the static jObj shared by all
 * instances.
 */
package com.cydafen.onthego.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydafen.onthego.util.Utils;

public class JSONParser {

	/**
	 * Overwritten with the latest result, error objects included, each time makeHttpRequest
	 * reaches its end on any instance.
	 */
	static JSONObject jObj = null;

	private DataInputStream input;
	/**
	 * Lives across calls on the same object, so each POST must clear it before reading.
	 */
	StringBuffer inputLine = new StringBuffer();

	/**
	 * Only the exact strings "POST" and "GET" select a path, and authorization is tested only for
	 * null to choose between the two header sets.
	 */
	public JSONObject makeHttpRequest(String url, String method,
			Object params, Context mContext, String authorization) {
		String json = null;

		try {
			if ("POST".equals(method)) {
				// Without this reset, the text of the previous POST reply would be prefixed to the
				// new one and the parse would fail.
				inputLine.setLength(0);
				HttpURLConnection connection = null;
				try {
					// A null params throws here, inside the inner try, so it is only logged; json
					// then comes from the empty buffer and ends as "Please try again".
					String urlParameters = params.toString();
					byte[] body = urlParameters.getBytes("UTF-8");
					URL urll = new URL(url);

					if (urll.getProtocol().startsWith("https")) {
						HttpsURLConnection postConnection = (HttpsURLConnection) urll.openConnection();
						connection = postConnection;

						postConnection.setRequestMethod("POST");
						postConnection.setConnectTimeout(60000);

						if (authorization != null) {
							// The length is the byte count of the UTF-8 body that is sent.
							postConnection.setRequestProperty("Content-length", String.valueOf(body.length));
							postConnection.setRequestProperty("Content-Type", "text/x-json");
							postConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
							postConnection.setRequestProperty("Accept", "*/*");
						} else {
							postConnection.setRequestProperty("Accept", "application/json");
							postConnection.setRequestProperty("Content-Type", "application/json");
							postConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
							postConnection.setRequestProperty("Accept", "*/*");
						}
						postConnection.setDoOutput(true);
						postConnection.setDoInput(true);

						// The body must be written and the stream closed before getResponseCode,
						// which completes the request and waits for the status.
						DataOutputStream printout = new DataOutputStream(postConnection.getOutputStream());

						printout.write(body);
						printout.close();

						int responseCode = postConnection.getResponseCode();
						Log.i("Response Code ", "" + responseCode);
						// For error statuses getInputStream throws an IOException that the inner
						// catch logs, so a 500 reply leaves inputLine empty and ends as the
						// "Please try again" object, not the server's body.
						input = new DataInputStream(postConnection.getInputStream());
					} else {
						HttpURLConnection postConnection = (HttpURLConnection) urll.openConnection();
						connection = postConnection;

						postConnection.setRequestMethod("POST");
						postConnection.setConnectTimeout(60000);

						if (authorization != null) {
							postConnection.setRequestProperty("Content-length", String.valueOf(body.length));
							postConnection.setRequestProperty("Content-Type", "text/x-json");
							postConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
							postConnection.setRequestProperty("Accept", "*/*");
						} else {
							postConnection.setRequestProperty("Accept", "application/json");
							postConnection.setRequestProperty("Content-Type", "application/json");
							postConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
							postConnection.setRequestProperty("Accept", "*/*");
						}
						postConnection.setDoOutput(true);
						postConnection.setDoInput(true);

						DataOutputStream printout = new DataOutputStream(postConnection.getOutputStream());

						printout.write(body);
						printout.close();

						int responseCode = postConnection.getResponseCode();
						Log.i("Response Code ", "" + responseCode);
						input = new DataInputStream(postConnection.getInputStream());
					}

					// The body is decoded as UTF-8.
					InputStreamReader reader = new InputStreamReader(input, "UTF-8");
					int c;
					while ((c = reader.read()) != -1) {
						inputLine.append((char) c);
					}
					reader.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success or failure, and connection is null only if the failure
					// came before a connection was assigned.
					Utils.closeQuietly(input);
					if (connection != null) {
						connection.disconnect();
					}
				}

				json = inputLine.toString();
			} else if ("GET".equals(method)) {
				// A new client is built for each GET, with 60-second connect and read timeouts;
				// the status is not checked, so any reply body goes on to the parse.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);

				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();

				json = convertStreamToString(httpEntity.getContent());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Every outer catch sets this same object, so any failure on the GET path reaches the
			// parse as "No Internet Access".
			json = "{\"error\":\"No Internet Access\"}";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			json = "{\"error\":\"No Internet Access\"}";
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			json="{\"error\":\"No Internet Access\"}";
		} catch (NullPointerException e) {
			e.printStackTrace();
			json = "{\"error\":\"No Internet Access\"}";
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			json = "{\"error\":\"No Internet Access\"}";
		} catch (Exception e) {
			e.printStackTrace();
			json = "{\"error\":\"No Internet Access\"}";
		}
		JSONObject result = null;
		try {
			// Text that is not a JSON object, such as an empty POST buffer or an HTML page, throws
			// here and is replaced by a fixed object that parses cleanly.
			result = new JSONObject(json);
		} catch (JSONException e) {
			try {
				json="{\"error\":\"Please try again\"}";
				result = new JSONObject(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		jObj = result;
		return result;

	}

	/**
	 * Reads with the default charset and adds "\n" after each line, so "a\r\nb" becomes "a\nb\n";
	 * an IOException returns what was read so far, and the stream is closed either way.
	 */
	private static String convertStreamToString(InputStream inputStream) {
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder eventResponse = new StringBuilder();
		String inputStr;
		try {
			while ((inputStr = streamReader.readLine()) != null) {
				eventResponse.append(inputStr + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return eventResponse.toString();
	}

}
