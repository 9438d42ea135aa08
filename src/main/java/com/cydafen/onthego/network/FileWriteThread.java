/*
 * Exports queued action-log entries and sends them to the server through a chain of three
 * background tasks. FileWriteThread reads each listed id's ACTION_LOG rows and streams them into
 * one JSON-array text file, with their photo, audio and video attachments as base64. If the write
 * succeeds, its onPostExecute starts UploadLargeFileToServer, which posts the file in 512 KiB
 * chunks and deletes it; DownloadWebPageTask then asks the server to submit the file by name. A
 * failed write, a refused chunk and the submit reply each reach updateStateInDB, which turns the
 * outcome into an mSTATE value for the same ids. The ids, context and file name are instance state
 * that the inner tasks read, while the listener and fragment are static and shared by all
 * instances.
 */
package com.cydafen.onthego.network;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.R;
import com.cydafen.onthego.dto.ActionLogFormPhotoListDto;
import com.cydafen.onthego.storage.DataBaseUtils;
import com.cydafen.onthego.ui.IChangeAwaitingConnectionName;
import com.cydafen.onthego.ui.activities.MemosActivity;
import com.cydafen.onthego.ui.widget.ATMHud;
import com.cydafen.onthego.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the ACTION_LOG rows for the given ids, with their attachments, as a JSON array into a
 * text file, then uploads that file in chunks and asks the server to submit it. The String result
 * is null once the file is written, and "false" when writing it failed.
 */
public class FileWriteThread extends AsyncTask<List<String>, Void, String> {
	private Context mContext;
	private String mFileName;
	private List<String> mAccessCodes;
	private String mSubmitFFurl;
	/**
	 * These are static, so each new instance replaces the fragment and listener that the static
	 * updateStateInDB uses; the constructor always sets the fragment to null.
	 */
	private static Fragment mContextFragment;
	private static IChangeAwaitingConnectionName mAwaitingSentChangeName;
	private static ATMHud ATMHud;

	public FileWriteThread(Context mContext) {
		IChangeAwaitingConnectionName awaitingSentChangeName = MemosActivity.getMemosContext();
		mAwaitingSentChangeName = awaitingSentChangeName;
		mContextFragment = null; 
		
		this.mContext = mContext;
		// Built once per task from stored preferences and joined into the query as they stand;
		// DownloadWebPageTask later appends &file=<name> and escapes only spaces.
		mSubmitFFurl = "https://tools.example/mobile/service.cfc?AccessCode="+ CydafenAppController.getPreferenceInstance().readFromPreference("ACESS_CODE", "")+"&CompanyCode="+ CydafenAppController.getPreferenceInstance().readFromPreference("COMPANY_NAME", "")+"&method=submitFastForward";
		// Pairing the device key with the current time gives each run a new file; the writer and
		// the upload task both find it by this name.
		mFileName = Utils.getDeviceKey(mContext)+"_"+ Utils.getCurrentTime()+".txt";
	}

	@Override
	protected String doInBackground(List<String>... params) {

		// Only the first list is used; it is kept in a field because onPostExecute and the inner
		// tasks pass these same ids to updateStateInDB.
		mAccessCodes = params[0];
		
		IChangeAwaitingConnectionName awaitingSentChangeName = mAwaitingSentChangeName;
		// Shows the awaiting-connection text and marks sending as in progress; updateStateInDB
		// clears the flag when the run ends.
		if (awaitingSentChangeName != null) {
			awaitingSentChangeName.changeAwaitingName(mContext.getResources().getString(R.string.awaiting_connection));
			Utils.setAwaitingSendingStatus(true);
		}
		
		DataBaseUtils dbHelper = new DataBaseUtils(mContext);
		// One object is reused for every row. In org.json, put with a null value removes the key,
		// so a null column is left out rather than carrying the previous row's value.
		JSONObject jsonObject = new JSONObject();
		String dateCompleted, title, dateIdentified, dateDue, notify, actionRequired, category, priority, state, actionTaken, forwardTo, actionId;
		try {
			dbHelper.open("CydafenDataBase.sqlite");
			Log.e("Action log", "Going to write the action log data in file");
			Utils.writeDataToFile(mFileName, "[");
			// Ids are separated by commas at this level and rows of one id at the inner level, so
			// all rows land in one flat array.
			for (int i = 0; i < mAccessCodes.size(); i++) {
				if (i != 0) {
					Utils.writeDataToFile(mFileName, ",");
				}
				Log.d("ActionID", mAccessCodes.get(i));
				Cursor dbCursor = dbHelper.query("ACTION_LOG", null, "mActionId=?", new String[] { mAccessCodes.get(i) }, null);
				for (int j = 0; j < dbCursor.getCount(); j++) {
					if (j != 0) {
						Utils.writeDataToFile(mFileName, ",");
					}

					// The cursor starts before the first row, so moving at the top of each pass
					// lines it up with row j.
					dbCursor.moveToNext();
					actionId = dbCursor.getString(dbCursor.getColumnIndex("mACTIONID"));
					actionRequired = dbCursor.getString(dbCursor.getColumnIndex("mACTIONREQUIRED"));
					actionTaken = dbCursor.getString(dbCursor.getColumnIndex("mACTIONTAKEN"));
					category = dbCursor.getString(dbCursor.getColumnIndex("mCATEGORY"));
					dateCompleted = dbCursor.getString(dbCursor.getColumnIndex("mDATECOMPLETED"));
					dateDue = dbCursor.getString(dbCursor.getColumnIndex("mDATEDUE"));
					dateIdentified = dbCursor.getString(dbCursor.getColumnIndex("mDATEIDENTIFIED"));
					String ffId = dbCursor.getString(dbCursor.getColumnIndex("mFFID"));
					notify = dbCursor.getString(dbCursor.getColumnIndex("mNOTIFY"));
					priority = dbCursor.getString(dbCursor.getColumnIndex("mPRIORITY"));
					state = dbCursor.getString(dbCursor.getColumnIndex("mSTATE"));
					title = dbCursor.getString(dbCursor.getColumnIndex("mTITLE"));
					String image = dbCursor.getString(dbCursor.getColumnIndex("mIMAGE"));
					forwardTo = dbCursor.getString(dbCursor.getColumnIndex("mEmail"));
					
					try {
						// Description carries mACTIONREQUIRED, Date Closed carries mDATECOMPLETED
						// and Forward To carries mEmail.
						jsonObject.put("Title", title);
						jsonObject.put("Date Identified", dateIdentified);
						jsonObject.put("Date Due", dateDue);
						jsonObject.put("Notify Me Days", notify);
						jsonObject.put("Description", actionRequired);
						jsonObject.put("Category", category);
						jsonObject.put("Priority", priority);
						jsonObject.put("Action Taken", actionTaken);
						jsonObject.put("Date Closed", dateCompleted);
						jsonObject.put("Forward To", forwardTo);

						// Leave the object open so the attachments can be appended to it
						String temp = jsonObject.toString();
						// For example {"Title":"A"} is written as {"Title":"A" and the AttachData
						// member follows straight after it.
						Utils.writeDataToFile(mFileName, temp.substring(0, temp.length() - 1));

						// Attachments are looked up by the row's mACTIONID value rather than by
						// the list id.
						List<ActionLogFormPhotoListDto> photoList = Utils.getPhotoListFromDataBase(mContext, actionId);

						Utils.writeDataToFile(mFileName, ",\"AttachData\":[");
						for (int k = 0; k < photoList.size(); k++) {

							try {
								// The type comes from the path text, and the mp3 test runs first:
								// a path containing mp3 is audio, one containing .mp4 or video is
								// video, and any other is loaded as an image. The name gets the
								// matching .mp3, .mp4 or .jpg suffix.
								boolean isAudio = photoList.get(k).getImagePath().contains("mp3");
								if (isAudio) {
									if (k == 0) {
										Utils.writeDataToFile(mFileName, "{");
									} else {
										Utils.writeDataToFile(mFileName,",{");
									}
									// Audio is encoded whole by Utils and written as one pair
									// together with its closing brace.
									Utils.writeDataToFile(mFileName, "\"" + photoList.get(k).getImageName()+ ".mp3\":\""
											+ Utils.getBase64StringFromMp3(photoList.get(k).getImagePath()) + "\"}");
								}else if (photoList.get(k).getImagePath().contains(".mp4") || photoList.get(k).getImagePath().contains("video")) {
									if (k == 0) {
										Utils.writeDataToFile(mFileName, "{");
									} else {
										Utils.writeDataToFile(mFileName, ",{");
									}
									// Video is not built into one string; UploadLargeFile streams
									// it in blocks and writes the pair and the closing brace
									// itself.
									UploadLargeFile(photoList.get(k).getImageName()+ ".mp4", photoList.get(k).getTimestamp(), photoList.get(k).getImagePath(),FileWriteThread.this);
								} else {
									if (k == 0) {
										Utils.writeDataToFile(mFileName, "{");
									} else {
										Utils.writeDataToFile(mFileName, ",{");
									}
									// The image is the bitmap ImageLoader loads synchronously from
									// the path, which Utils then encodes.
									Utils.writeDataToFile(mFileName, "\"" + photoList.get(k).getImageName()+ ".jpg\":\""+ Utils.getBase64StringFromBitmap(ImageLoader.getInstance().loadImageSync(photoList.get(k).getImagePath()))+ "\"}");
								}

							} catch (Exception e) {
								e.printStackTrace();
								// The attachment's pair could not be written; its object is closed
								// empty, so the file stays valid JSON.
								Utils.writeDataToFile(mFileName, "}");
							}
						}

						Utils.writeDataToFile(mFileName, "]");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Written after the catches, so the row's object is closed even when building
					// it threw.
					Utils.writeDataToFile(mFileName, "}");

				}

			}
			// Closes the outer array; an empty id list leaves the file holding just [].
			Utils.writeDataToFile(mFileName, "]");
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The file was not written whole, so it is not uploaded and the rows stay queued.
			return "false";
		} 
		Log.e("Action log", "End of file write process");
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The only non-null result is the "false" from a failed write, which gives the rows state
		// 1; null starts the chunked upload.
		if (result != null) {
			updateStateInDB(mAccessCodes, mContext, result);
		} else {
			// The upload task is an inner class, so it reads this task's file name, ids and submit
			// URL.
			new UploadLargeFileToServer(mContext).execute("https://tools.example/mobile/service.cfc?method=submitIncrementalData");
		}
		super.onPostExecute(result);
	}
	/**
	 * Appends one "name":"base64" pair, read from the video file in blocks of at most 768 KiB.
	 */
	private void UploadLargeFile(String filename, String actionId, String mARImagePath, FileWriteThread fileWriteThread) {
		String picSubmitValue = new String();

		 Utils.writeDataToFile(mFileName, "\"" + filename + "\":\"");
		 FileInputStream fin;
		try {
			fin = new FileInputStream(Utils.getVideoFromFile(mARImagePath,mContext));
			int bytesRead = 0;
			long fileSize = fin.available();
			// 3 * 256 * 1024 = 786,432 bytes, a multiple of 3, so that only the last block's base64
			// is padded and the blocks' pieces join into one base64 text.
			int maxBufferSize = 3 * 256 * 1024;
			long noOfChunks;
			int bytesAvailable = fin.available();
			// The first block is at most 786,432 bytes, and a smaller file is read in a single
			// block.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			// This is a ceiling division. For example, a 2,621,440-byte file with a 786,432-byte
			// buffer gives 4 chunks. An empty file makes bufferSize 0, so this throws, and the catch
			// below closes the value.
			if (fileSize % bufferSize > 0) {
				noOfChunks = fileSize / bufferSize + 1;
			} else {
				noOfChunks = fileSize / bufferSize;
			}
			
			bytesRead = fin.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				// NO_WRAP keeps line breaks out of the encoded text, which sits inside a JSON
				// string. Only the bytes read are encoded.
				picSubmitValue = Base64.encodeToString(buffer, 0, bytesRead, Base64.NO_WRAP);
				Utils.writeDataToFile(mFileName, picSubmitValue);
				// At end of file available() gives 0, so the next read asks for 0 bytes, returns 0
				// and ends the loop.
				bytesAvailable = fin.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fin.read(buffer, 0, bufferSize);
			}
			Utils.writeDataToFile(mFileName, "\"}");


		} catch (Exception e) {
			e.printStackTrace();
			// An empty or unreadable video still closes its value and object.
			Utils.writeDataToFile(mFileName, "\"}");
		}
	}
	/**
	 * Matches the outcome text ignoring case: "true" gives state 2, "false" gives 1 and any other
	 * text gives 0. The same value is written to mSTATE for each id. It is called from the tasks'
	 * onPostExecute, so it runs on the main thread.
	 */
	public static void updateStateInDB(List<String> mAccessCodes, Context mContext, String isSuccess) {
		
		String state = "0"; 
		if(isSuccess.equalsIgnoreCase("true")) {
			state = "2";
		} else if(isSuccess.equalsIgnoreCase("false")) {
			state = "1";
		}
		
		DataBaseUtils dbHelper = new DataBaseUtils(mContext);
		try {
			dbHelper.open("CydafenDataBase.sqlite");
			for (int i = 0; i < mAccessCodes.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("mSTATE", state);
				dbHelper.update("ACTION_LOG", values, "mActionId=?", new String[] { mAccessCodes.get(i) });
			}
			dbHelper.close();
			// Set only after every update ran; an exception skips it, but the finally block still
			// resets the screen and the flag.
			Utils.isSendInAwaitingList = true;
			if (mContextFragment != null) {
				ATMHud.hideToast();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		finally {
			if (mContextFragment != null) {
				mContextFragment.getFragmentManager().popBackStack();
			}
			if (mAwaitingSentChangeName != null) {
				Utils.setAwaitingSendingStatus(false); 
				if (Utils.isInternetConnected(mContext)) {
					Utils.sendDataInRequest(mContext);
				}
				// This runs on the main thread, so the two seconds are waited by the looper rather
				// than by sleeping, which would freeze the screen.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						mAwaitingSentChangeName.changeAwaitingName(mContext.getResources().getString(R.string.awaiting_connection));
						NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(1);
					}
				}, 2000);
			}
			// Cleared again outside the listener check, so the flag ends false even when there is
			// no listener.
			Utils.setAwaitingSendingStatus(false); 
		}
			
	}
	/**
	 * Posts the JSON body {"body":""} to the submit URL and passes the reply's SUCCESS value to
	 * updateStateInDB.
	 */
	private class DownloadWebPageTask extends AsyncTask<Object, Void, String> {
		/**
		 * The lines of the reply are appended here; if the request throws, whatever has gathered
		 * so far, possibly nothing, is returned.
		 */
		StringBuffer inputLine = new StringBuffer();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Object... params) {
			URL cfcLink= null;
		 
				try{
					String url = (String) params[0];
					JSONObject data = new JSONObject();
					data.put("body", "");
					String body = data.toString();
					cfcLink = new URL((url).replaceAll(" ", "%20"));
					HttpsURLConnection cfcLinkconn = (HttpsURLConnection) cfcLink.openConnection();
					cfcLinkconn.setRequestMethod("POST");
					// 300,000 ms is a five-minute connect timeout.
					cfcLinkconn.setConnectTimeout(300000);
					cfcLinkconn.setRequestProperty("Content-Type", "text/x-json");
					cfcLinkconn.setRequestProperty("User-agent", CydafenAppController.mobile); 
				
					cfcLinkconn.setDoOutput(true);
					cfcLinkconn.setDoInput(true);

					DataOutputStream dos = new DataOutputStream(cfcLinkconn.getOutputStream());
					dos.writeBytes(body);
					dos.close();

					DataInputStream dis1 = new DataInputStream(cfcLinkconn.getInputStream());
					String str;
					while ((str = dis1.readLine()) != null) {
						inputLine = inputLine.append(str);
					}
					dis1.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				  
			return inputLine.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty or non-JSON reply, or one without SUCCESS, throws JSONException here,
				// and the rows keep their current state.
				JSONObject productObject = new JSONObject(result);
				if (productObject.getString("SUCCESS") != null) {
					updateStateInDB(mAccessCodes, mContext, productObject.getString("SUCCESS"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Uploads the written file in 512 KiB chunks, one POST per chunk, and reports whether any
	 * chunk was refused.
	 */
	public class UploadLargeFileToServer extends AsyncTask<String, Void, String> {

		String inputLine = null;
		/**
		 * The boxed chunk count is appended to each chunk URL as total.
		 */
		private Object noOfChunks;
		private FileInputStream fis;
		private ArrayList<NameValuePair> mUploadFileData = new ArrayList<NameValuePair>();

		public UploadLargeFileToServer(Context context) {
		}

		private String mUploadFileURL;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			mUploadFileURL = params[0];
			boolean firstChunkFailed = false;
			Log.e("Action log:", "Goin to read Saved actionlog data file and send that chunks to server");
			// Reads the file by name from the root of external storage.
			File file = new File(Environment.getExternalStorageDirectory(), mFileName);
			byte[] buffer = new byte[512 * 1024];
			if (file.exists()) {
				Log.e("Action log:", mFileName + ":: is exists");
			} else {
				Log.e("Action log:", mFileName + ":: is not exists");
			}
			try {
				fis = new FileInputStream(file);
				int bytesAvailable = fis.available();
				Log.e("Action log:","Total action log data file size::"+ bytesAvailable);
				// Ceiling division by 524,288. For example, a 1,200,000-byte file gives 2 whole
				// chunks plus a remainder, so 3, and the URLs carry current=1, 2 and 3 with
				// total=3.
				if (bytesAvailable % (512 * 1024) > 0) {
					noOfChunks = (bytesAvailable / (512 * 1024) + 1);
				} else {
					noOfChunks = bytesAvailable / (512 * 1024);
				}
				firstChunkFailed = false;
				int i = 0;
				while (bytesAvailable > 0) {
					int bytesRead = fis.read(buffer, 0,
							Math.min(bytesAvailable, (512 * 1024)));
					if (bytesRead == -1) {
						// This ends the loop through the IOException catch, so the file is not
						// deleted.
						throw new EOFException("Unexpected end of data");
					}
					System.out.println("ByteLeft:" + bytesAvailable
							+ ":::::Read :" + bytesRead);
					i++;
					String url = mUploadFileURL+ "&current="
							+ i
							+ "&total="
							+ noOfChunks
							+ "&file="
							+ mFileName;
					// The bytes become text through the platform default charset and are sent as
					// the "data" member of a JSON body.
					boolean successStatus = sendDataToserver(url, new String(buffer,0, bytesRead));
					System.out.println(url);
					// A failed first chunk is not retried; it is reported as the result instead
					if (i == 1 && !successStatus) {
						firstChunkFailed = true;
						successStatus = true;
					}
					System.out.println("value is:" + successStatus);
					// Later chunks are resent, at most three times, until the server answers true.
					// Each attempt first waits 1000 ms inside sendDataToserver. A chunk still
					// refused is reported as the result, like a failed first chunk.
					for (int attempt = 0; !successStatus && attempt < 3; attempt++) {
						successStatus = sendDataToserver(url, new String(buffer,0, bytesRead));
						System.out.println(url);
						System.out.println("value is:" + successStatus);
					}
					if (!successStatus) {
						firstChunkFailed = true;
					}
					// The count comes from the single available() call made before the loop, so
					// the loop ends once that many bytes have been sent.
					bytesAvailable = bytesAvailable - bytesRead;
				}
				// Reached after the last chunk even when some were refused, so a failed upload
				// also removes the file; only an exception skips this.
				file.delete();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// "true" here means a chunk failed, not that the upload succeeded.
			return String.valueOf(firstChunkFailed);
		}

		/**
		 * Posts one chunk and returns true only if the last line of the reply equals true,
		 * ignoring case; an exception leaves the reply empty and gives false.
		 */
		private boolean sendDataToserver(String uploadFileURL,
				String fileDataString) {
			// Cleared first, so a request that fails is not judged by an earlier reply.
			inputLine = "";
			try {
				Thread.sleep(1000);
				HttpsURLConnection cfcLinkconn = null;
				JSONObject data = new JSONObject();
				data.put("data", fileDataString);
				String dataString = data.toString();
				URL img = new URL(uploadFileURL);
				cfcLinkconn = (HttpsURLConnection) img.openConnection();
				cfcLinkconn.setRequestMethod("POST");
				// 1,200,000 ms is a twenty-minute connect timeout.
				cfcLinkconn.setConnectTimeout(1200000);
				cfcLinkconn.setRequestProperty("Content-Type", "text/x-json");
				cfcLinkconn.setRequestProperty("User-agent",CydafenAppController.mobile);
				cfcLinkconn.setDoOutput(true);

				DataOutputStream dos = new DataOutputStream(cfcLinkconn.getOutputStream());
				dos.write(dataString.getBytes("UTF-8"));
				dos.close();

				DataInputStream dis1 = new DataInputStream(cfcLinkconn.getInputStream());
				String str;
				while ((str = dis1.readLine()) != null) {
					// Each line replaces the previous one, so only the last line is compared.
					inputLine = str;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return inputLine.toString().equalsIgnoreCase("true");
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("UploadLargeFile", "onPostExecute result: " + result);
			// If a chunk failed, the rows are marked "false" without a submit. Otherwise
			// the submit request's SUCCESS value decides their state.
			if (result.equalsIgnoreCase("true")) {
				updateStateInDB(mAccessCodes, mContext, "false");
			} else {
				new DownloadWebPageTask().execute(mSubmitFFurl+ "&file=" + mFileName);
			}
			mUploadFileData.clear();
		}
	}
}
