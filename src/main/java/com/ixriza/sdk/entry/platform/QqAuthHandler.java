/*
 * Adapts the game's listener-based API to the "qq" provider: each call wraps the
 * OnUserApiCallbackListener with UserApiActionCallback.forListener and hands it to
 * UserInstanceManager under NAME.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * Platform code 5 of the game's login and bind API: QQ, the "qq" provider. With none
 * registered, the listener hears a failure.
 */
public class QqAuthHandler {
    private static final String NAME = "qq";

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        UserInstanceManager.getInstance().login(NAME, activity, UserApiActionCallback.forListener(listener));
    }

    /**
     * The account id comes from AccountManager when bind is called, so the bind uses whatever id
     * it holds then; error toasts are always on.
     */
    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        UserInstanceManager.getInstance().bind(NAME, activity, AccountManager.getInstance().getUserId(), true,
                UserApiActionCallback.forListener(listener));
    }

    /**
     * Passes an activity result, with its codes and data unchanged, to the provider under NAME.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInstanceManager.getInstance().onActivityResult(NAME, requestCode, resultCode, data);
    }
}
