package com.ixriza.sdk.push.base;

/**
 * One push provider registered with PushManager: its token, whether it can work on this device and the
 * channel name that the SDK server files the token under.
 */
public interface IPushInstance {

    boolean isAvailable();

    String getToken();

    /**
     * Takes the given token, or fetches one when it is empty, and tells the listener when the token changed.
     */
    void refreshToken(String token, OnTokenRefreshedListener listener);

    String getPushChannel();

    interface OnTokenRefreshedListener {
        void onTokenRefreshed(String token);
    }
}
