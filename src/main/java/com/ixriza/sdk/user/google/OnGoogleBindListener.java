package com.ixriza.sdk.user.google;

/**
 * The game's listener of a Google bind, kept by GoogleManager for its flows.
 */
public interface OnGoogleBindListener {
}
