/*
 * Gives the game's listener-based API the Google login, register and bind of GoogleLoginFlow. Each
 * method passes its OnUserApiCallbackListener through UserApiActionCallback.forListener and hands
 * the result to the matching GoogleLoginFlow call. Login and bind pass a null page name, which
 * GoogleLoginFlow does not read.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;

import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;

/**
 * The Google login, register and bind of GoogleLoginFlow for the game's API, which hears the outcome
 * through an OnUserApiCallbackListener.
 */
class GoogleGamesFlow {
    private static final GoogleGamesFlow INSTANCE = new GoogleGamesFlow();

    static GoogleGamesFlow getInstance() {
        return INSTANCE;
    }

    void login(Activity activity, OnUserApiCallbackListener listener) {
        GoogleLoginFlow.getInstance().login(activity, null, UserApiActionCallback.forListener(listener));
    }

    void register(Activity activity, OnUserApiCallbackListener listener) {
        GoogleLoginFlow.getInstance().register(activity, UserApiActionCallback.forListener(listener));
    }

    void bind(Activity activity, boolean showErrorToast, OnUserApiCallbackListener listener) {
        // No user id is taken here; GoogleLoginFlow binds to the logged-in account.
        GoogleLoginFlow.getInstance().bind(activity, showErrorToast, null, UserApiActionCallback.forListener(listener));
    }
}
