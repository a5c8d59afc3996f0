/*
 * Passes share requests and activity results to the registered share service, and does nothing
 * when none is registered.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.service.provider.ServiceLocator;
import com.ixriza.sdk.service.provider.ShareProviderService;

public class ShareProvider {

    public static void share(Activity activity, String channel, ShareInfo shareInfo, ShareCallback shareCallback) {
        ShareProviderService shareProviderService = ServiceLocator.getService(ShareProviderService.class);
        if (shareProviderService != null) {
            shareProviderService.share(activity, channel, shareInfo, shareCallback);
        }
    }

    /**
     * A hosting activity calls this from its own onActivityResult so the share service receives
     * every request code, result code and data intent.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        ShareProviderService shareProviderService = ServiceLocator.getService(ShareProviderService.class);
        if (shareProviderService != null) {
            shareProviderService.onActivityResult(requestCode, resultCode, data);
        }
    }
}
