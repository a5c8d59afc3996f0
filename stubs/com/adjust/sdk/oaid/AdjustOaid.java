// Stand-in for the Adjust SDK v4's OAID plugin (see com.adjust.sdk.Adjust): there is no OAID to read
// here, so it only logs the call.
package com.adjust.sdk.oaid;

import android.content.Context;

import com.adjust.sdk.Adjust;

public class AdjustOaid {
    public static void readOaid(Context context) {
        Adjust.log("readOaid()");
    }
}
