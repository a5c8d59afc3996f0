package com.ixriza.sdk.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class IxriZaLoggerTest {
    private SdkServer server;

    @Before
    public void startApp() throws Exception {
        SdkTestSupport.restartProcess();
        server = SdkTestSupport.startServer();
        setWifi(true);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void errorsGoAtOnceAndInfosInOneSignedBatch() throws Exception {
        for (int i = 1; i < 10; i++) IxriZaLogger.logInfo("common", "event" + i, null);
        IxriZaLogger.logError("common", new IllegalStateException("boom"));
        SdkTestSupport.await("the error", () -> server.requests.size() == 1);
        JsonArray logs = logsIn(0);
        assertEquals(1, logs.size());
        assertEquals("error", logs.get(0).getAsJsonObject().get("level").getAsString());

        IxriZaLogger.logInfo("common", "event10", null);
        SdkTestSupport.await("the batch", () -> server.requests.size() == 2);
        assertEquals(10, logsIn(1).size());
    }

    @Test
    public void aFailedPushWaitsInTheDaoForTheNextStart() throws Exception {
        server.stop();
        IxriZaLogger.logFatal("common", null, null, "ConfigError", "lost");
        SdkTestSupport.await("the stored log", () -> LoggerDao.getInstance().loadAll().size() == 1);

        startApp();
        SdkTestSupport.await("the retry", () -> server.requests.size() == 1);
        assertEquals("lost", logsIn(0).get(0).getAsJsonObject().get("errorMsg").getAsString());
        SdkTestSupport.await("the emptied store", () -> LoggerDao.getInstance().loadAll().isEmpty());
    }

    @Test
    public void offWifiInfosAreHeldUntilWifiComes() throws Exception {
        setWifi(false);
        for (int i = 0; i < 10; i++) IxriZaLogger.logInfo("common", "event" + i, null);
        SdkTestSupport.await("the held log", () -> LoggerDao.getInstance().loadAll().size() == 1);
        assertTrue(server.requests.isEmpty());

        setWifi(true);
        IxriZaLogger.logInfo("common", "event10", null);
        SdkTestSupport.await("the batch", () -> server.requests.size() == 1);
        assertEquals(11, logsIn(0).size());
        SdkTestSupport.await("the emptied store", () -> LoggerDao.getInstance().loadAll().isEmpty());
    }

    @Test
    public void queueTakesHighFirstThenInOrder() {
        LogBean info1 = new LogBean(Priority.NORMAL, "info", "t");
        LogBean error1 = new LogBean(Priority.HIGH, "error", "t");
        LogBean info2 = new LogBean(Priority.NORMAL, "info", "t");
        LogBean error2 = new LogBean(Priority.HIGH, "error", "t");
        PriorityBlockingQueue<LogBean> queue = new PriorityBlockingQueue<>();
        queue.add(info1);
        queue.add(error1);
        queue.add(info2);
        queue.add(error2);
        for (LogBean expected : new LogBean[]{error1, error2, info1, info2}) assertSame(expected, queue.poll());
    }

    /** The logs in the i-th request, after checking that its body is signed as SdkHttpUtil signs. */
    private JsonArray logsIn(int i) throws Exception {
        Map<String, Object> body = LogBean.getGson().fromJson(server.requests.get(i).body,
                new TypeToken<Map<String, Object>>() {}.getType());
        Object sign = body.remove("sign");
        assertEquals(SdkHttpUtil.sign(body), sign);
        assertEquals("YOUR_APP_ID", body.get("appid"));
        return JsonParser.parseString(URLDecoder.decode((String) body.get("reqdata"), "UTF-8")).getAsJsonArray();
    }

    private static void setWifi(boolean wifi) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }
}
