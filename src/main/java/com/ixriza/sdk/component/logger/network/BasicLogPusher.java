/*
 * Implements LogPusher with an okhttp3 client built once in the constructor. It sends the JSON
 * with any non-blank extra headers. Every failure, including a response that fails the result
 * check, is raised as NetworkException.
 */
package com.ixriza.sdk.component.logger.network;

import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.exception.NetworkException;
import com.ixriza.sdk.component.logger.util.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class BasicLogPusher implements LogPusher {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client;

    private static BasicLogPusher INSTANCE;

    /**
     * Creates the instance lazily on first call and returns the stored one after that.
     */
    public static BasicLogPusher getLogPusher() {
        if (INSTANCE == null) {
            INSTANCE = new BasicLogPusher();
        }
        return INSTANCE;
    }

    public BasicLogPusher() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // HttpLoggingInterceptor at Level.BODY is added only when LogConfig.releaseEnv() is false.
        if (!LogConfig.releaseEnv()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);
        }
        client = clientBuilder.build();
    }

    @Override
    public void push(String url, String json, Map<String, String> extraHeaders) throws NetworkException {
        try {
            RequestBody requestBody = RequestBody.create(JSON, json);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(requestBody);
            // A null extraHeaders map throws here; the catch below turns that into a
            // NetworkException like any other failure.
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                // Headers whose key or value is blank according to Utils.isTrimEmpty are skipped
                // instead of being sent.
                if (Utils.isTrimEmpty(header.getKey())) {
                    continue;
                }
                if (Utils.isTrimEmpty(header.getValue())) {
                    continue;
                }
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
            Request request = requestBuilder.build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    Utils.logi("push logs to server success!");
                } else {
                    // This exception is itself caught below and wrapped in a second NetworkException.
                    throw new NetworkException("server-error");
                }
            }
        } catch (Exception e) {
            throw new NetworkException(e);
        }
    }
}
