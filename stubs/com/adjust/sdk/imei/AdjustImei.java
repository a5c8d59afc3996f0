// Stand-in for the Adjust SDK v4's IMEI plugin (see com.adjust.sdk.Adjust), which the SDK calls by
// reflection: there is no IMEI to read here, so it only logs the call.
package com.adjust.sdk.imei;

import com.adjust.sdk.Adjust;

public class AdjustImei {
    public static void readImei() {
        Adjust.log("readImei()");
    }
}
