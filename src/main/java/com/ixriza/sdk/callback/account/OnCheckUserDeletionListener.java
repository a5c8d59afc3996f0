package com.ixriza.sdk.callback.account;

import java.util.Map;

/**
 * Listener of the account server's answer whether a user's account is deleted; data is the
 * server's answer, null on a failure.
 */
public interface OnCheckUserDeletionListener {

    void onResult(boolean success, Map<String, Object> data);
}
