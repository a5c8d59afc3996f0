/*
 * Wraps one private SharedPreferences file, opened once in the constructor. Reads fall back to a
 * default when the key is missing. Writes use apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the SDK's, by name.
 */
public class SharedPrefUtil {
    private final SharedPreferences prefs;

    public SharedPrefUtil(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as "", the same as a stored empty string; use the two-argument form
        // to tell them apart.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
