package com.ixriza.sdk.component.logger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.component.logger.IxriZaLogger;

/**
 * The kind of network the logger is on.
 */
public class NetworkUtils {

    /**
     * True when the active network is WiFi and connected.
     */
    public static boolean getWifiEnabled() {
        ConnectivityManager manager = (ConnectivityManager) IxriZaLogger.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
