package com.ixriza.sdk.core.http;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * Base URLs of the SDK server's services: each key is a path under the SDK config's serverHost.
 */
public class SdkHttpUrlManager {

    /**
     * The base URL of the service named by key, ending in "/".
     */
    public static String getBaseUrl(String key) {
        return IxriZaCore.getServerHost() + key + "/";
    }
}
