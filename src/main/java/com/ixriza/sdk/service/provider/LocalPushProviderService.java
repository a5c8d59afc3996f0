package com.ixriza.sdk.service.provider;

/**
 * Takes the data of a local push that comes while the game is in the foreground.
 */
public interface LocalPushProviderService {

    void onHandleMessage(String data);
}
