package com.ixriza.sdk.core.util;

import com.ixriza.sdk.entry.OneMTSDK;

/**
 * Guards of the SDK's public API.
 */
public class CheckUtil {

    /**
     * Throws when the SDK's init has not run yet.
     */
    public static void mustCallAfterSdkFullyInitialize() {
        if (!OneMTSDK.isBasicallyInitialized()) {
            throw new IllegalStateException("This API must be called after the SDK's init (OneMTSDK.init)");
        }
    }
}
