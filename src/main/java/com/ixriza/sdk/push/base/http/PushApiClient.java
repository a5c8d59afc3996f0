package com.ixriza.sdk.push.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * The push token and notification-open requests to the SDK server.
 */
public class PushApiClient {
    private static final PushApiClient INSTANCE = new PushApiClient();

    public static PushApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * The signed body that files the user's token under the push channel; made on the io thread.
     */
    public static RequestBody buildRegisterRequest(String uid, String token, String pushChannel) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", uid);
        map.put("devicetoken", token);
        map.put("pushchannel", pushChannel);
        return SdkRequestBodyFactory.createRequestBody(map);
    }

    public Observable<SdkHttpResult> registerDevice(RequestBody body) {
        return service().registerDevice(body);
    }

    public Observable<SdkHttpResult> messageOpen(RequestBody body) {
        return service().messageOpen(body);
    }

    static PushApiService service() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("sdkPush"), PushApiService.class);
    }
}
