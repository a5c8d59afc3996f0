package com.ixriza.sdk.component.daemon;

/**
 * The result of one environment check.
 */
public interface SDKDaemonCallback {

    /**
     * @param danger 1 when the device is rooted or an emulator, else 0
     * @param result what was found, as JSON
     */
    void onResult(int danger, String result);
}
