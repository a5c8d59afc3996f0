package com.ixriza.sdk.callback.push;

import java.util.Map;

/**
 * Told how a push switch change went; a failure carries errorCode and errorMsg.
 */
public interface PushSwitchCallback {

    void onPushSwitchSuccess();

    void onPushSwitchFailed(Map<String, Object> errorMap);
}
