package com.ixriza.sdk.core.http;

/**
 * The SDK server environment that the HTTP layer talks to; RELEASE is the live one.
 */
public enum OneMTSDKHttpEnvironment {
    RELEASE
}
