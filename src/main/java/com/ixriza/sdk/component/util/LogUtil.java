/*
 * The SDK's logcat wrapper: every message goes out under one tag.
 */
package com.ixriza.sdk.component.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "IxriZaSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * The caller's tag never becomes the logcat tag: it is put before the message, so tag "Pay"
     * with msg "ok" logs "Pay: ok" under IxriZaSDK.
     */
    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    /**
     * Same prefixing, at error level.
     */
    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
