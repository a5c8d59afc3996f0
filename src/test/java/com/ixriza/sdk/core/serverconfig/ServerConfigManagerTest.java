/*
 * Tests of the server config fetch made at app start. The test registers itself on EventBus and
 * waits for a ServerConfigEvent before it looks at the getConfig request and at
 * ServerConfigManager's state. In the first test the reply with data cannot be read, so the
 * default config stays and the failure is uploaded as a getCommonConfigError log. In the second, a
 * config cached in the "SdkServerConfig" preferences under "ServerConfig" is loaded and its logger
 * settings take effect; the config is then replaced and the cache cleared.
 */
package com.ixriza.sdk.core.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import org.cocos2dx.lua.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {
    /**
     * The subscriber may be called on another thread while the test thread polls the list.
     */
    private final List<ServerConfigEvent> events = new CopyOnWriteArrayList<>();
    private SdkServer server;

    @Subscribe
    public void onServerConfig(ServerConfigEvent event) {
        events.add(event);
    }

    @Before
    public void startServer() throws Exception {
        SdkTestSupport.restartProcess();
        SdkTestSupport.setWifi(true);
        server = SdkTestSupport.startServer();
        // Registration comes before the activity starts, so the first event is not missed;
        // unregistering in stopServer keeps this test instance from getting later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Test
    public void aConfigReplyWithDataFailsOnTheHiddenCharsetAndTheDefaultStands() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The carrier name set on the telephony shadow should come back in reqdata's carrier
        // field.
        shadowOf(telephony).setSimOperatorName("Viettel");
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkTestSupport.await("the config event", () -> !events.isEmpty());

        JsonObject sent = JsonParser.parseString(server.requests.get(0).body).getAsJsonObject();
        assertEquals("sdkCommon/config/getConfig", server.requests.get(0).path);
        assertTrue(sent.has("sign"));
        JsonObject reqData = JsonParser.parseString(URLDecoder.decode(sent.get("reqdata").getAsString(), "UTF-8")).getAsJsonObject();
        assertEquals("YOUR_APP_ID", reqData.get("appId").getAsString());
        assertEquals("googleplayVN", reqData.get("channel").getAsString());
        // Nothing is cached yet, so the request asks with updateTime 0.
        assertEquals(0, reqData.get("updateTime").getAsLong());
        assertEquals("Viettel", reqData.get("carrier").getAsString());

        // The default config that stays has updateTime 0 and keeps no JSON string.
        assertEquals(0, ServerConfigManager.getInstance().getServerConfig().getUpdateTime());
        assertEquals("", ServerConfigManager.getInstance().getServerConfigJsonStr());
        SdkTestSupport.await("the failure's log", () -> server.requests.stream()
                .anyMatch(r -> r.path.equals("log/upload") && r.body.contains("getCommonConfigError")));
    }

    @Test
    public void theCachedConfigIsLoadedKeptWhenUpToDateAndForgotten() throws Exception {
        String cached = "{\"updateTime\":1765843200,\"sdkLogger\":{\"errorEnable\":false,\"infoEnable\":true,"
                + "\"loggerSize\":5,\"loggerInterval\":30}}";
        // commit writes at once, so the cached config is in place before the activity starts and
        // reads it.
        prefs().edit().putString("ServerConfig", cached).commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkTestSupport.await("the config event", () -> !events.isEmpty());

        ServerConfigManager manager = ServerConfigManager.getInstance();
        assertEquals(1765843200, manager.getServerConfig().getUpdateTime());
        // Only the config request has been sent, and the cached updateTime still stands after it.
        assertEquals(1, server.requests.size());
        // The server config's batch size applies to the logger, which still sends to the log endpoint.
        for (int i = 0; i < 5; i++) IxriZaLogger.logInfo("common", "event" + i, null);
        SdkTestSupport.await("the batch of five", () -> server.requests.size() == 2);
        assertEquals("log/upload", server.requests.get(1).path);

        ServerConfig updated = manager.defaultServerConfig();
        // updateConfig installs the given object itself, as assertSame checks.
        manager.updateConfig(updated);
        assertSame(updated, manager.getServerConfig());
        // After clearing the cache, the manager answers "" for the JSON string.
        manager.cleanServerConfigCache();
        assertEquals("", manager.getServerConfigJsonStr());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SdkServerConfig", Context.MODE_PRIVATE);
    }
}
