// Stand-in for the Adjust SDK v4's install referrer receiver (see Adjust.java): it hands the broadcast's
// referrer to Adjust, which logs it.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Adjust.log("referrer(" + intent.getStringExtra("referrer") + ")");
    }
}
