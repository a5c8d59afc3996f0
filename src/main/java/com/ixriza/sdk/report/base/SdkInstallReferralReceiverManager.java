/*
 * Hands the install referrer broadcast, which the manifest's SdkInstallReferralReceiver gets, to every
 * receiver that a report module registered.
 */
package com.ixriza.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkInstallReferralReceiverManager {
    private static SdkInstallReferralReceiverManager instance;
    /**
     * Copy-on-write, so a receiver can register while a broadcast is handed on. A broadcast
     * already going out reaches only the receivers registered when it began.
     */
    private final List<BroadcastReceiver> receivers = new CopyOnWriteArrayList<>();

    public static synchronized SdkInstallReferralReceiverManager getInstance() {
        if (instance == null) {
            instance = new SdkInstallReferralReceiverManager();
        }
        return instance;
    }

    public void registerBroadcastReceiver(BroadcastReceiver receiver) {
        receivers.add(receiver);
    }

    void onReceive(Context context, Intent intent) {
        for (BroadcastReceiver receiver : receivers) {
            // Each receiver gets the same context and intent, in registration order. A receiver
            // that throws keeps the ones after it from the broadcast.
            receiver.onReceive(context, intent);
        }
    }
}
