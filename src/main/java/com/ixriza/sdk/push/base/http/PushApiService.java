/*
 * Retrofit declarations of the push POST calls. PushApiClient and PushSwitchApiClient reach them
 * through PushApiClient.service(), and each call sends its body as given.
 */
package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The SDK server's push endpoints, under the base URL of "sdkPush".
 */
public interface PushApiService {

    @POST("device/register")
    Observable<SdkHttpResult> registerDevice(@Body RequestBody body);

    @POST("message/open")
    Observable<SdkHttpResult> messageOpen(@Body RequestBody body);

    /**
     * Only PushSwitchApiClient calls the switch endpoints; PushApiClient calls the other two.
     */
    @POST("switch/get")
    Observable<SdkHttpResult> getSwitch(@Body RequestBody body);

    @POST("switch/set")
    Observable<SdkHttpResult> setSwitch(@Body RequestBody body);
}
