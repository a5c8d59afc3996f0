package com.ixriza.sdk.user.facebook;

/**
 * The outcome of a Facebook login started by FacebookApi.login.
 */
abstract class OnFacebookLoginListener {

    /**
     * Logged in: the Facebook access token that the SDK server checks.
     */
    abstract void onLoginSuccess(String facebookToken);

    /**
     * The login failed; the error may be null.
     */
    abstract void onLoginError(Throwable throwable);

    abstract void onLoginCancel();
}
