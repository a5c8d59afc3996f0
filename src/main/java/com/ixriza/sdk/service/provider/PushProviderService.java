package com.ixriza.sdk.service.provider;

/**
 * The push module's answers to the other modules.
 */
public interface PushProviderService {

    String getPushToken();
}
