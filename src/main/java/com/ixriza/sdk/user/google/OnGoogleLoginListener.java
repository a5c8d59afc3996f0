package com.ixriza.sdk.user.google;

/**
 * The game's listener of Google logins, set through IxriZaAccount.setOnGoogleLoginListener.
 */
public interface OnGoogleLoginListener {

    /**
     * The player is signed in to Google with an account bound to Google.
     */
    void onLoginSuccess();
}
