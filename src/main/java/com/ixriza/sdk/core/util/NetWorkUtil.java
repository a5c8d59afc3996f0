package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

public class NetWorkUtil {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) IxriZaCore.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the request failed on the network: no connection, a time-out or a broken exchange.
     */
    public static boolean isNetworkException(Throwable throwable) {
        return throwable instanceof IOException;
    }
}
