package com.ixriza.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The manifest's receiver of the install referrer broadcast; SdkInstallReferralReceiverManager hands it on.
 */
public class SdkInstallReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SdkInstallReferralReceiverManager.getInstance().onReceive(context, intent);
    }
}
