/*
 * Tests of the core HTTP layer against a local SdkServer. SdkRequestBodyFactory wraps a business
 * map in a signed envelope that carries app, version and device fields, with the map as
 * URL-encoded JSON in reqdata. IxriZaHttp.execute sends an SdkHttpResult stream to an observer's
 * success, server-error, no-network and failure hooks. run logs each hook call into heard and
 * waits for a new entry, so replies are checked one at a time and in order.
 */
package com.ixriza.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okio.Buffer;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {
    private SdkServer server;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        server = SdkTestSupport.startServer();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requestBodyIsWrappedEncodedAndSigned() throws Exception {
        Map<String, Object> business = Collections.singletonMap("roleId", "r1");
        RequestBody body = Executors.newSingleThreadExecutor()
                .submit(() -> SdkRequestBodyFactory.createRequestBody(business)).get();
        Map<String, Object> sent = read(body);
        Object sign = sent.remove("sign");
        // The sign is removed and recomputed over the remaining fields, so every other field is
        // covered by it.
        assertEquals(SdkHttpUtil.sign(sent), sign);
        assertEquals("MD5", sent.get("securemode"));
        assertEquals("YOUR_APP_ID", sent.get("appid"));
        assertEquals(IxriZaCore.getSdkVersion(), sent.get("clientversion"));
        assertEquals(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId(), sent.get("deviceid"));
        // sdid and originalid carry the same value.
        assertEquals(sent.get("sdid"), sent.get("originalid"));
        assertEquals(business, new Gson().fromJson(URLDecoder.decode((String) sent.get("reqdata"), "UTF-8"), Map.class));

        // The Original variant sends the business map itself as the JSON body, with no envelope or
        // sign.
        assertEquals(business, read(SdkRequestBodyFactory.createRequestBodyOriginal(business)));
    }

    @Test
    public void resultsReachSuccessFailureAndNoNetworkPaths() throws Exception {
        List<String> heard = new ArrayList<>();
        // A reply without rspData reaches onSuccess with empty data, which shows as "success[]".
        run(reply("{\"rtnCode\":\"0\",\"rtnMsg\":\"ok\"}"), heard, true);
        // The data's charset name is hidden text (""), so a reply with data cannot be decoded.
        run(reply("{\"rtnCode\":\"0\",\"rtnMsg\":\"ok\",\"rspData\":\"%7B%7D\"}"), heard, true);
        // The chain runs as follows: code 1001 reaches handleServerError, which returns false, so
        // onFailed follows with a ServerError. The first IOException reaches
        // handleNetworkUnavailableError, which returns true and stops there; the second returns
        // false and so also reaches onFailed with the IOException.
        run(reply("{\"rtnCode\":\"1001\",\"rtnMsg\":\"appId is missing\"}"), heard, true);
        run(Observable.error(new IOException("offline")), heard, true);
        run(Observable.error(new IOException("offline")), heard, false);
        assertEquals(List.of("success[]", "server[, ]", "failed:ServerError", "server[1001, appId is missing]",
                "failed:ServerError", "no network", "no network", "failed:IOException"), heard);
        // When handleServerError returns false, the server's rtnMsg is also shown as a toast.
        assertEquals("appId is missing", ShadowToast.getTextOfLatestToast());
    }

    private void run(Observable<SdkHttpResult> reply, List<String> heard, boolean networkHandled) throws Exception {
        // The count before this run is kept so the wait ends only once this run's reply has been
        // heard.
        int before = heard.size();
        IxriZaHttp.execute(() -> reply, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String respData) {
                heard.add("success[" + respData + "]");
            }

            @Override
            protected boolean handleServerError(String code, String message) {
                heard.add("server[" + code + ", " + message + "]");
                return false;
            }

            @Override
            protected boolean handleNetworkUnavailableError(Throwable error) {
                heard.add("no network");
                return networkHandled;
            }

            @Override
            protected void onFailed(Throwable error) {
                heard.add("failed:" + error.getClass().getSimpleName());
            }
        });
        SdkTestSupport.await("the result", () -> heard.size() > before);
    }

    private static Observable<SdkHttpResult> reply(String json) {
        // The parsed result is wrapped in a one-item Observable, so no request goes to the
        // network.
        return Observable.just(new Gson().fromJson(json, SdkHttpResult.class));
    }

    private static Map<String, Object> read(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        // The body is written to a buffer and read back as a UTF-8 JSON map.
        return new Gson().fromJson(buffer.readUtf8(), new TypeToken<Map<String, Object>>() {}.getType());
    }
}
