/*
 * Keeps one named SharedPreferences file for plain string and int values, and reads two
 * Gson-encoded sets of device strings from it. The constructor builds one editor that every save
 * reuses, and each save applies at once, while reads go straight to the preferences. Both set
 * getters give an empty LinkedHashSet when their key is absent and otherwise decode the stored
 * JSON into a LinkedHashSet, which keeps element order.
 */
package com.cydafen.onthego.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydafen.onthego.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;

public class CydafenSharedPreferences {

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private Gson gson;

    private static final String FAVORITES_DEVICES_KEY = "FAVORITES_DEVICES_KEY";
    private static final String TEMPORARY_FAVORITES_DEVICES_KEY = "TEMPORARY_FAVORITES_DEVICES_KEY";

    public CydafenSharedPreferences(Context context) {
        // The file name comes from the R.string.preferences resource, and mode 0 is
        // Context.MODE_PRIVATE.
        mPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences), 0);
        // Every write goes through this one editor, and apply() updates the in-memory values at
        // once and saves them to disk in the background.
        mEditor = mPreferences.edit();
        gson = new Gson();
    }

    public void saveToPreference(String key, String value) {
        mEditor.putString(key, value);
        mEditor.apply();
    }

    public String readFromPreference(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void saveToPreferenceInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    public int readFromPreferenceInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }



    public LinkedHashSet<String> getFavoritesDevices(){
        if(getString(FAVORITES_DEVICES_KEY) == null){
            return new LinkedHashSet<>();
        } else {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a
            // LinkedHashSet<String>; for example, stored JSON ["b","a"] yields b then a.
            Type type = new TypeToken<LinkedHashSet<String>>() {}.getType();
            return gson.fromJson(getString(FAVORITES_DEVICES_KEY), type);
        }
    }

    public LinkedHashSet<String> getTemporaryFavoritesDevices(){
        if(getString(TEMPORARY_FAVORITES_DEVICES_KEY) == null){
            return new LinkedHashSet<>();
        } else {
            Type type = new TypeToken<LinkedHashSet<String>>() {}.getType();
            return gson.fromJson(getString(TEMPORARY_FAVORITES_DEVICES_KEY), type);
        }
    }

    /**
     * The null default lets the getters above tell a missing key from a stored value.
     */
    private String getString(String key){
        return mPreferences.getString(key, null);
    }
}
