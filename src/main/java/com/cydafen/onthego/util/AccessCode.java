/*
 * Turns the access code kept in shared preferences into server URLs. Each public builder reads the
 * code, strips dashes and spaces, decrypts the hex text with DES in CBC mode, and hands the plain
 * text to processedURL, which takes the host from serverArray or from the decrypted text. The
 * builders then add a path and query parameters such as device key, model and app version. Results
 * go into the static fields sURL and mFinalHomeURL, which every method shares.
 */
package com.cydafen.onthego.util;

import android.content.Context;

import com.cydafen.onthego.CydafenAppController;
import com.cydafen.onthego.storage.CydafenSharedPreferences;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Builds the home and reachability URLs from the stored, DES-encrypted access code.
 */

public class AccessCode {
	private static final String mModel 				= "Android";
	private static String sURL;
	private static String mFinalHomeURL;
	/**
	 * Set once when the class loads, so the app controller instance must exist before this class
	 * is first used.
	 */
	private static final String mVersion 	= Utils.getAppVersion(CydafenAppController.getInstance());
	private static String mPushToken = null;
	private static boolean mIsRegistered = true;

	/**
	 * The first decrypted field indexes this array; entries that start with a dot are suffixes
	 * that get the second decrypted field put in front.
	 */
	public static final String[] serverArray = {
		"portal.delta.example", 				// 0
		"portal.global.zeta.example",	// 1
		"portal.eta.example", 	// 2
		".corporate.delta.example", 			// 3
		".delta.example", 						// 4
		".portal.example" 				// 5
		};
	
	//ENCRYPTION KEYS
	public static final String key		= "YOUR_KEY";
    public static final String initVec	= "YOUR_IV_";
	
    public static String getHomeUrl(Context context){
		String accessCode = (new CydafenSharedPreferences(context)).
				readFromPreference("ACESS_CODE", "").trim();
		// pushToken and UID both carry the device key.
		mPushToken = Utils.getDeviceKey(context);
		String decrypted = null;
		// SAVE ORIGINAL ACCESSCODE, IT SHOULD BE REQUIRED TO PASS TO THE WEB
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++	  
		
		try{
			// Only hex digits may reach convertHexString, so separators are removed first; any
			// decrypt failure makes this method return null.
			decrypted = decrypt(accessCode
					.replace("-", "")
					.replace(" ", ""), key,
					initVec);
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	try {
			String url= "/mobile/index.cfm";
			sURL = processedURL(decrypted) + url;

			// The access code is sent as stored (trimmed), not in its stripped form.
			mFinalHomeURL = "https://"+ sURL + "?accessCode="
					+ accessCode + "&UID="
					+ Utils.getDeviceKey(context)
					+ "&model=" + mModel
					+ "&pushToken="+mPushToken+"&isRegistered="+mIsRegistered
					+ "&version=" + mVersion;
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		// If building the URL threw, this returns whatever an earlier call left in mFinalHomeURL.
		return mFinalHomeURL;

	}
    
    public static String getReachability(Context context){
    	String accessCode = (new CydafenSharedPreferences(context)).
				readFromPreference("ACESS_CODE", "").trim();
		mPushToken = Utils.getDeviceKey(context);
		String decrypted = null;
		// SAVE ORIGINAL ACCESSCODE, IT SHOULD BE REQUIRED TO PASS TO THE WEB
		//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++	  
		
		try{
			// Here a decrypt failure is only logged; decrypted stays null, processedURL then
			// throws, and the method returns an empty string.
			decrypted = decrypt(accessCode
					.replace("-", "")
					.replace(" ", ""), key,
					initVec);
		}catch (Exception e){
			e.printStackTrace();
		}
	
		try{
			sURL = processedURL(decrypted);
			return "http://"+sURL;
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
    }
    
    public static String getInternetModeHomeUrl(Context context){
    	String accessCode = (new CydafenSharedPreferences(context)).
    			readFromPreference("ACESS_CODE", "").trim();
    	String internetUrl = (new CydafenSharedPreferences(context)).
    			readFromPreference("INTERNET_URL", "").trim();
    	mPushToken = Utils.getDeviceKey(context);
    	String decrypted = null;
		try{
			decrypted = decrypt(accessCode
					.replace("-", "")
					.replace(" ", ""), key,
					initVec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			
				try{
					sURL = processedURL(decrypted);
					String url = "/mobile/index.cfm";
					sURL = sURL + url;
				}catch (Exception e){
					e.printStackTrace();
				}
				// The text "No Url" in any letter case selects the fixed host; any other stored
				// value is used as the base URL.
				if(internetUrl.equalsIgnoreCase("No Url")){
					mFinalHomeURL = "https://tools.portal.example/mobile/indirect.cfm?action=&AccessCode="+accessCode+"&UID="
							+ mPushToken + "&LastUpdate=1/1/2000&model=" + mModel
							+ "&version=" + mVersion;
				}else{
					mFinalHomeURL = internetUrl+"?action=&AccessCode="+accessCode+"&UID="
							+ mPushToken + "&LastUpdate=1/1/2000&model=" + mModel
							+ "&version=" + mVersion;
				}
		}catch (Exception e){
			e.printStackTrace();
		}
    	
		return mFinalHomeURL;
    }
    
    /**
	 * Function will return the processed url for logged in user. USING the
	 * ACCESSCODE
	 * 
	 * @param decryptedString
	 *            DECRYPTED ACCESSCODE
	 * @return URL The Domain for the user
	 */
	private static String processedURL(String decryptedString) {
		int index = 0;
		// Pipes count as commas. Example: "4,abc" gives index 4, ".delta.example", so the host is
		// "abc.delta.example"; "9|host.example" is past the array, so the host is "host.example".
		// A non-numeric first field, a negative index or a missing second field where one is
		// needed throws.
		String cleansedString = decryptedString.replace("|", ",");
		String accesCodeInfoArray[] = cleansedString.split(",");
		index = Integer.valueOf(accesCodeInfoArray[0]);
		
		if (index < serverArray.length) {
			sURL = serverArray[index];
			if (sURL.startsWith(".")) {
				sURL = accesCodeInfoArray[1] + serverArray[index];
			}else{
				sURL = serverArray[index];
			}
		} else {
			sURL = accesCodeInfoArray[1];
		}
		return sURL;
	}
	/*****************************************ENCRYPTION HELPER FUNCTIONS*****************/
	  public static String decrypt(String code, String key, String initVector) throws Exception {
						        
		        byte[] encrypted1 = convertHexString(code);
		        
		        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

		        // DESKeySpec needs at least 8 key bytes and uses only the first 8; the IV must
		        // encode to exactly 8 bytes for DES in CBC mode.
		        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		        SecretKeyFactory keyFactory =SecretKeyFactory.getInstance("DES"); 

		        SecretKey key1 = keyFactory.generateSecret(desKeySpec);
		        
		        cipher.init(Cipher.DECRYPT_MODE, key1,new IvParameterSpec(
                        initVector.getBytes("UTF-8")));
		        
		        byte[] original = cipher.doFinal(encrypted1);

		        // Decodes with the platform default charset.
		        return new String(original);
		        
		    }
		    
		  private static byte[] convertHexString(String ccg) { 
		          // Reads two hex digits per byte, so "0aFF" gives 10 and -1; an odd last
		          // character is dropped, and a non-hex pair throws NumberFormatException.
		          int len = ccg.length() / 2;
		          byte[] data = new byte[len];
		          for (int i = 0; i < len; i++) {
		              int start = i * 2;
		              data[i] = (byte) Integer.parseInt(ccg.substring(start, start + 2), 16);
		          }
		          return data; 
		  }
		  /******************************************************************************/
}
