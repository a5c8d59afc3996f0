package com.ixriza.sdk.callback.account;

import java.util.Map;

/**
 * The game's listener of a safe-password API call. A failure's data holds its "errorCode".
 */
public interface OnSafePassAPIResultListener {

    void OnSafePassAPIResult(boolean success, Map<String, Object> data);
}
