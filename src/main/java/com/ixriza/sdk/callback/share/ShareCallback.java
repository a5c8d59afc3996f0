package com.ixriza.sdk.callback.share;

/**
 * Told how a share ended.
 */
public interface ShareCallback {
}
