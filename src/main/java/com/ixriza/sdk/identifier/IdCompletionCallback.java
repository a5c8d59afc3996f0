package com.ixriza.sdk.identifier;

/**
 * Told on the main thread once IxriZaIdentifier has fetched the slow identifiers.
 */
public interface IdCompletionCallback {

    void onComplete();
}
