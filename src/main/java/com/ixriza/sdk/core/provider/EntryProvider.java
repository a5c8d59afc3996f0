/*
 * Forwards the request to open the third-party login screen to the registered entry service; when
 * none is registered the call does nothing.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.EntryProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

public class EntryProvider {
    public static void openThirdPartyLoginActivity(boolean isFromMainActivity){
        EntryProviderService entryProviderService = ServiceLocator.getService(EntryProviderService.class);
        if (entryProviderService != null) {
            entryProviderService.openThirdPartyLoginActivity(isFromMainActivity);
        }
    }
}
