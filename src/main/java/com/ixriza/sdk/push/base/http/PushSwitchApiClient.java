/*
 * Passes a ready request body to the switch endpoints of PushApiService and returns the reply as
 * an Observable; it keeps no state of its own.
 */
package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * The player's push switches on the SDK server.
 */
public class PushSwitchApiClient {
    private static final PushSwitchApiClient INSTANCE = new PushSwitchApiClient();

    public static PushSwitchApiClient getInstance() {
        return INSTANCE;
    }

    public Observable<SdkHttpResult> getSwitch(RequestBody body) {
        // The service and its base URL are looked up again on each call.
        return PushApiClient.service().getSwitch(body);
    }

    public Observable<SdkHttpResult> setSwitch(RequestBody body) {
        return PushApiClient.service().setSwitch(body);
    }
}
