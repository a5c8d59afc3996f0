package com.ixriza.sdk.user.facebook;

import com.facebook.AccessToken;
import com.ixriza.sdk.component.util.LogUtil;

/**
 * Tells of a change of the Facebook login state (a login or a logout). No part of the SDK follows that
 * state, so the change is only written to the log.
 */
final class FacebookDispatcher {
    private static final FacebookDispatcher INSTANCE = new FacebookDispatcher();

    static FacebookDispatcher getInstance() {
        return INSTANCE;
    }

    void dispatchStatusChanged() {
        LogUtil.i("Facebook login state changed, logged in: " + (AccessToken.getCurrentAccessToken() != null));
    }
}
