/*
 * Robolectric tests of the SDK logger against a local SdkServer. Each test first runs startApp,
 * which restarts the process, starts the server and launches the game activity. The tests then
 * call IxriZaLogger and watch either the "log/upload" requests the server records or the rows kept
 * in LoggerDao. An error goes out in a request of its own, infos go out together once ten are
 * waiting, and a push that fails or is made off Wi-Fi waits in the DAO. logsIn checks each
 * upload's signature and app id before it unpacks the URL-encoded reqdata array.
 */
package com.ixriza.sdk.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.http.SdkHttpUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class IxriZaLoggerTest {
    private SdkServer server;

    @Before
    public void startApp() throws Exception {
        // startApp is also called in the middle of a test, so the restart must stay before the new
        // server and activity start; that makes the second call behave like the app's next launch.
        SdkTestSupport.restartProcess();
        server = SdkTestSupport.startServer();
        // A config the app has already, so that the start's config request logs no failure.
        server.serverConfig = "{\"updateTime\":0}";
        SdkTestSupport.setWifi(true);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void errorsGoAtOnceAndInfosInOneSignedBatch() throws Exception {
        // Nine infos, one fewer than a batch; the error that follows is sent alone, so the waiting
        // infos are not sent with it.
        for (int i = 1; i < 10; i++) IxriZaLogger.logInfo("common", "event" + i, null);
        IxriZaLogger.logError("common", new IllegalStateException("boom"));
        SdkTestSupport.await("the error", () -> logRequests().size() == 1);
        JsonArray logs = logsIn(0);
        assertEquals(1, logs.size());
        assertEquals("error", logs.get(0).getAsJsonObject().get("level").getAsString());

        IxriZaLogger.logInfo("common", "event10", null);
        SdkTestSupport.await("the batch", () -> logRequests().size() == 2);
        // The batch holds all ten infos, the nine logged before the error plus event10.
        assertEquals(10, logsIn(1).size());
    }

    @Test
    public void aFailedPushWaitsInTheDaoForTheNextStart() throws Exception {
        // With the server down, the push of the fatal log fails and the log is written to
        // LoggerDao.
        server.stop();
        IxriZaLogger.logFatal("common", null, null, "ConfigError", "lost");
        SdkTestSupport.await("the stored log", () -> LoggerDao.getInstance().loadAll().size() == 1);

        // This second start in the same test resends the stored log to the new server and then
        // empties the store.
        startApp();
        SdkTestSupport.await("the retry", () -> logRequests().size() == 1);
        // "lost" is the fifth argument given to logFatal above, so this upload is the stored log.
        assertEquals("lost", logsIn(0).get(0).getAsJsonObject().get("errorMsg").getAsString());
        SdkTestSupport.await("the emptied store", () -> LoggerDao.getInstance().loadAll().isEmpty());
    }

    @Test
    public void offWifiInfosAreHeldUntilWifiComes() throws Exception {
        SdkTestSupport.setWifi(false);
        for (int i = 0; i < 10; i++) IxriZaLogger.logInfo("common", "event" + i, null);
        // Ten infos make a full batch, but off Wi-Fi the batch is stored rather than sent, and it
        // is stored as a single DAO row.
        SdkTestSupport.await("the held log", () -> LoggerDao.getInstance().loadAll().size() == 1);
        assertTrue(logRequests().isEmpty());

        SdkTestSupport.setWifi(true);
        IxriZaLogger.logInfo("common", "event10", null);
        SdkTestSupport.await("the batch", () -> logRequests().size() == 1);
        // 11 = the ten held infos + event10, so the held row and the new info leave in one upload.
        assertEquals(11, logsIn(0).size());
        SdkTestSupport.await("the emptied store", () -> LoggerDao.getInstance().loadAll().isEmpty());
    }

    @Test
    public void queueTakesHighFirstThenInOrder() {
        LogBean info1 = new LogBean(Priority.NORMAL, "info", "t");
        LogBean error1 = new LogBean(Priority.HIGH, "error", "t");
        LogBean info2 = new LogBean(Priority.NORMAL, "info", "t");
        LogBean error2 = new LogBean(Priority.HIGH, "error", "t");
        // The poll order comes from LogBean's compareTo and not from the queue, which keeps no
        // insertion order for ties: HIGH beans come before NORMAL ones, and beans of one priority
        // come out in the order they were made.
        PriorityBlockingQueue<LogBean> queue = new PriorityBlockingQueue<>();
        queue.add(info1);
        queue.add(error1);
        queue.add(info2);
        queue.add(error2);
        for (LogBean expected : new LogBean[]{error1, error2, info1, info2}) assertSame(expected, queue.poll());
    }

    private List<SdkServer.Request> logRequests() {
        // The server also records other requests, such as the config request made at start, so
        // only the uploads are kept.
        return server.requests.stream().filter(r -> r.path.equals("log/upload")).collect(Collectors.toList());
    }

    /** The logs in the i-th request, after checking that its body is signed as SdkHttpUtil signs. */
    private JsonArray logsIn(int i) throws Exception {
        Map<String, Object> body = LogBean.getGson().fromJson(logRequests().get(i).body,
                new TypeToken<Map<String, Object>>() {}.getType());
        // The sign is not part of what was signed, so it is taken out before the rest is signed
        // again for comparison.
        Object sign = body.remove("sign");
        assertEquals(SdkHttpUtil.sign(body), sign);
        assertEquals("YOUR_APP_ID", body.get("appid"));
        // reqdata carries the log array as URL-encoded JSON text.
        return JsonParser.parseString(URLDecoder.decode((String) body.get("reqdata"), "UTF-8")).getAsJsonArray();
    }
}
