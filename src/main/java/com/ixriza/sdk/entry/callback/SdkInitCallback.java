package com.ixriza.sdk.entry.callback;

/**
 * Told once, when the SDK's init has ended (at once when it had ended already).
 */
public interface SdkInitCallback {

    void onComplete();
}
