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

import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.p;
import okhttp3.r;
import okhttp3.t;

public class BasicLogPusher implements LogPusher {
    private static final p JSON = p.b("application/json; charset=utf-8");
    private final r client;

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
        r.a clientBuilder = new r.a()
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .d(60, TimeUnit.SECONDS)
                .c(true);
        // HttpLoggingInterceptor at Level.BODY is added only when LogConfig.releaseEnv() is false.
        if (!LogConfig.releaseEnv()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.a(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.a(logging);
        }
        client = clientBuilder.c();
    }

    @Override
    public void push(String url, String json, Map<String, String> extraHeaders) throws NetworkException {
        try {
            RequestBody requestBody = RequestBody.create(JSON, json);
            t.a requestBuilder = new t.a()
                    .a(url)
                    .a(requestBody);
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
                requestBuilder.b(header.getKey(), header.getValue());
            }
            t request = requestBuilder.d();
            if (client.newCall(request).execute().d()) {
                Utils.logi("push logs to server success!");
            } else {
                // This exception is itself caught below and wrapped in a second NetworkException.
                throw new NetworkException("server-error");
            }
        } catch (Exception e) {
            throw new NetworkException(e);
        }
    }
}
