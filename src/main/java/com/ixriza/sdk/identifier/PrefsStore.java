/*
 * A SharedPreferences file read and written as strings; an absent key reads as "".
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsStore {
    private final SharedPreferences prefs;

    PrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String getString(String key) {
        return getStringOrDefault(key, "");
    }

    String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
