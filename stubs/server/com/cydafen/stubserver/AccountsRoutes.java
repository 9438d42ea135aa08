package com.cydafen.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The vendor back end's account methods (onthego.cfc on tools.vendor.example), answered from stubs/server/data/accounts.json: e-mail, mobile PIN, phone for
 * the PIN by text, and each account's companies with their portal ("index|sub" as the app's
 * AccessCode reads it), passcode rule, priority map, categories and hidden menu items.
 */
public class AccountsRoutes {

    private static final String KEY = "YOUR_KEY";
    private static final String IV = "YOUR_IV_";

    public static StubServer.Reply onTheGo(StubServer.Request request) throws IOException {
        try {
            String method = request.query.getOrDefault("method", "");
            String email = request.query.getOrDefault("email", "").trim();
            JSONObject account = account(email);
            JSONObject answer = new JSONObject();
            switch (method) {
                case "Verifyemail":
                    if (account == null) {
                        answer.put("error", "We did not find " + email + " in our active users list.");
                    } else {
                        answer.put("SUCCESS", "true");
                        answer.put("PINBYSMS", account.has("phone") ? "true" : "false");
                        answer.put("TEXT", "Enter the mobile PIN of " + email + ".");
                    }
                    break;
                case "verifyCredentials":
                    if (account == null || !account.getString("pin").equals(request.query.get("pin"))) {
                        answer.put("SUCCESS", "false");
                        answer.put("TEXT", "The e-mail address and mobile PIN do not match.");
                    } else {
                        answer.put("SUCCESS", "true");
                        answer.put("DATA", companies(account));
                    }
                    break;
                case "updateCredentials":
                    if (account == null) {
                        answer.put("SUCCESS", "false");
                        answer.put("TEXT", "No companies for " + email + ".");
                    } else {
                        answer.put("SUCCESS", "true");
                        answer.put("DATA", companies(account));
                    }
                    break;
                case "resendMobilePin":
                    if (account == null) {
                        answer.put("error", "We did not find " + email + ".");
                    } else {
                        answer.put("SUCCESS", "true");
                        answer.put("TEXT", "Your mobile PIN was sent to " + email + ".");
                    }
                    break;
                case "resendMobilePinByText":
                    if (account == null || !account.has("phone")) {
                        answer.put("error", "There is no mobile number for " + email + ".");
                    } else {
                        String phone = account.getString("phone");
                        answer.put("SUCCESS", "true");
                        answer.put("TEXT", "Your mobile PIN was sent by text to the number ending in " + phone.substring(phone.length() - 4) + ".");
                    }
                    break;
                default:
                    return new StubServer.Reply(404, "text/plain", "no such method");
            }
            return new StubServer.Reply(200, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject account(String email) throws IOException, JSONException {
        JSONArray accounts = new JSONObject(Files.readString(StubServer.DATA.resolve("accounts.json"))).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The account's companies as the app reads them, each with its ACCESSCODE made from its
     * portal.
     */
    private static JSONArray companies(JSONObject account) throws JSONException {
        JSONArray companies = account.getJSONArray("companies");
        JSONArray data = new JSONArray();
        for (int i = 0; i < companies.length(); i++) {
            JSONObject company = companies.getJSONObject(i);
            JSONObject out = new JSONObject();
            for (Iterator<String> keys = company.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("portal")) {
                    out.put(key, company.get(key));
                }
            }
            out.put("ACCESSCODE", accessCode(company.getString("portal")));
            data.put(out);
        }
        return data;
    }

    /**
     * The company of accounts.json to which sign-in hands out this access code, or null.
     */
    static JSONObject company(String code) throws IOException, JSONException {
        JSONArray accounts = new JSONObject(Files.readString(StubServer.DATA.resolve("accounts.json"))).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONArray companies = accounts.getJSONObject(i).getJSONArray("companies");
            for (int j = 0; j < companies.length(); j++) {
                if (accessCode(companies.getJSONObject(j).getString("portal")).equals(code)) {
                    return companies.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /**
     * DES/CBC/PKCS5 of "index|sub" with the app's key and IV, in hex.
     */
    public static String accessCode(String portal) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(portal.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
