/*
 * The logger's own logcat lines, network check and blank test.
 */
package com.ixriza.sdk.component.logger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utils {
    private static final String TAG = "IxriZaLogger";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * True for null and for text of only whitespace.
     */
    public static boolean isTrimEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
