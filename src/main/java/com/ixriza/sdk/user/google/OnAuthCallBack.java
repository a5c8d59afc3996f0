package com.ixriza.sdk.user.google;

/**
 * The outcome of a Google sign-in started by GoogleApi.loginWithCallback.
 */
public interface OnAuthCallBack {

    /**
     * Signed in: the code that the SDK server exchanges for the player's Google account.
     */
    void onLoginSuccess(String serverAuthCode);

    /**
     * The sign-in failed; the error may be null.
     */
    void onLoginError(Throwable throwable);

    void onLoginCancel();
}
