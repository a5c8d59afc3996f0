package com.ixriza.sdk.push.base;

/**
 * What the game registers through PushManager.registerDidReceiveMessageCallback. The tree calls none of its
 * members, so it has none.
 */
public interface PushCallback {
}
