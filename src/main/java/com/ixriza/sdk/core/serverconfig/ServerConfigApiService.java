/*
 * Retrofit endpoint that posts a prepared body to config/getConfig under the base URL and emits
 * the server's wrapped reply.
 */
package com.ixriza.sdk.core.serverconfig;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ServerConfigApiService {

    @POST("config/getConfig")
    Observable<SdkHttpResult> getServerConfig(@Body RequestBody body);
}
