package com.ixriza.sdk.user.google;

/**
 * The game's listener of a login to an account that Google is bound to.
 */
public interface OnGoogleLoginListener {

    void onLoginSuccess();
}
