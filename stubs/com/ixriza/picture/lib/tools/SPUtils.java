// Part of the stand-in for the picture selector library (com.ixriza.picture.lib), see PictureSelector.
// This fork is the SDK's own, and takes the application from the SDK's core.
package com.ixriza.picture.lib.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixriza.sdk.core.IxriZaCore;

/** The picker's settings file. */
public final class SPUtils {
    private final SharedPreferences prefs;

    private SPUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SPUtils getPictureSpUtils() {
        return new SPUtils(IxriZaCore.getApplicationContext().getSharedPreferences("PictureSpUtils", Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
