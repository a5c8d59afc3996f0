package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * The account server's API, on the SDK server under "sdkUser".
 */
public class UserBaseApiServiceFactory {

    public static UserBaseApiService getUserBaseApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("sdkUser"), UserBaseApiService.class);
    }
}
