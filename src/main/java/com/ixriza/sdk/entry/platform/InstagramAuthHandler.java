package com.ixriza.sdk.entry.platform;

import android.app.Activity;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * Platform code 3 of the game's login and bind API: Instagram, the "instagram" provider. With none
 * registered, the listener hears a failure.
 */
public class InstagramAuthHandler {
    private static final String NAME = "instagram";

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        UserInstanceManager.getInstance().login(NAME, activity, UserApiActionCallback.forListener(listener));
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        UserInstanceManager.getInstance().bind(NAME, activity, AccountManager.getInstance().getUserId(), true,
                UserApiActionCallback.forListener(listener));
    }
}
