package com.ixriza.sdk.service.provider;

/**
 * The entry module's screens, opened for the other modules.
 */
public interface EntryProviderService {

    void openThirdPartyLoginActivity(boolean isFromMainActivity);
}
