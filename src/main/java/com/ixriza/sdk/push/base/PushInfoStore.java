package com.ixriza.sdk.push.base;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

/**
 * Keeps the custom info of the pushes that reach the SDK (a tapped notification, a silent push) in
 * preferences: the data under the action, the last one of each action standing.
 */
public class PushInfoStore {
    private static final String PREFS_NAME = "SdkPushInfo";

    static void save(PushInfo.CustomInfo customInfo) {
        new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREFS_NAME).putString(customInfo.getAction(), customInfo.getData());
    }

    static void handleSilentPush(ReceivedPushData receivedPushData) {
        PushInfo pushInfo = receivedPushData.getPushInfo();
        if (pushInfo != null && pushInfo.getCustomInfo() != null) {
            save(pushInfo.getCustomInfo());
        }
    }
}
