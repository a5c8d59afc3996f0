/*
 * Returns the push token from the registered push service, or an empty string when the service is
 * missing or reports null.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.PushProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

public class PushProvider {

    public static String getPushToken() {
        PushProviderService pushServiceProvider = ServiceLocator.getService(PushProviderService.class);
        String pushToken = "";
        if (pushServiceProvider != null) {
            pushToken = pushServiceProvider.getPushToken();
        }
        return pushToken != null ? pushToken : "";
    }

}
