package com.ixriza.sdk.component.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * The SIM operator's name, "" when there is no SIM.
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? "" : telephonyManager.getSimOperatorName();
    }
}
