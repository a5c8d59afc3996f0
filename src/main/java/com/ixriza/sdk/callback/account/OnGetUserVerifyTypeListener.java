package com.ixriza.sdk.callback.account;

import java.util.Map;

/**
 * Listener of the account server's answer how a user can be verified (email, mobile); data is the
 * server's answer, null on a failure.
 */
public interface OnGetUserVerifyTypeListener {

    void onResult(boolean success, Map<String, Object> data);
}
