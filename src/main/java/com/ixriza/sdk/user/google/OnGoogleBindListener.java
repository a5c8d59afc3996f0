package com.ixriza.sdk.user.google;

/**
 * The game's listener of Google binds, set through IxriZaAccount.setOnGoogleBindListener.
 */
public interface OnGoogleBindListener {

    /**
     * The logged-in account was bound to the player's Google account.
     */
    void onBindSuccess();
}
