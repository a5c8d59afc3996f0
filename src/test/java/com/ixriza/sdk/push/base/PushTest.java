/*
 * Exercises the push module against a local SdkServer. It covers Firebase set-up and consent, push
 * token registration, notifications built from incoming messages, reports of tapped notifications,
 * per-type push switches, and PushUtil's action and property checks. setUp restarts the process,
 * resets every instance field of the PushManager singleton, starts the server and turns on Wi-Fi.
 * Messages enter through FirebasePushMessagingService on a worker thread. Uploaded logs are read
 * back from the server's "log/upload" requests. Tests use SdkTestSupport.await for results that
 * finish off the test thread.
 */
package com.ixriza.sdk.push.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixriza.sdk.SdkTestSupport;
import com.ixriza.sdk.callback.push.PushSwitchCallback;
import com.ixriza.sdk.callback.push.QueryPushSwitchCallback;
import com.ixriza.sdk.callback.push.bean.PushSwitchInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.LogBean;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.push.firebase.FirebasePushMessagingService;
import com.ixriza.sdk.push.firebase.PushFirebaseModuleService;
import com.ixriza.sdk.service.provider.ReportProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The custom field of a GameMall push whose data is {"id":1}, with the quotes escaped twice so
     * it can sit inside the JSON string that receive builds.
     */
    private static final String GAME_MALL = "res://action=GameMall&data={\\\"id\\\":1}";
    private SdkServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        SdkTestSupport.restartProcess();
        // PushManager's singleton outlives the process restart, so each instance field is reset by
        // reflection (booleans to false, all others to null) while static fields are left alone.
        for (Field field : PushManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(PushManager.getInstance(), field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        server = SdkTestSupport.startServer();
        SdkTestSupport.setWifi(true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pushModuleStartsFirebaseWithTheSenderIdAndConsent() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The sender id comes from the SDK config, and Firebase messaging starts with auto-init
        // off until updateConsent(true) turns it on.
        assertEquals("YOUR_PUSH_SENDER_ID", FirebaseApp.getInstance().getOptions().getGcmSenderId());
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertTrue(PushManager.getInstance().isPushAvailable());
        new PushFirebaseModuleService().updateConsent(true);
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());

        SDKConfig config = SDKConfigManager.getConfig(app);
        // Without a firebase section, initModule must throw IllegalArgumentException, and a fatal
        // log naming the config error must still reach the server.
        config.firebase = null;
        try {
            new PushFirebaseModuleService().initModule(activity, config);
            fail();
        } catch (IllegalArgumentException expected) {
            SdkTestSupport.await("the fatal log", () -> logUploads().contains("GoogleConfigError"));
        }
    }

    @Test
    public void tokenGoesToTheServerOnceTheStoredAccountHasLoggedIn() throws Exception {
        JsonObject account = server.newAccount();
        // Storing a server account under "SdkAccount" means it is restored at launch without being
        // logged in yet.
        app.getSharedPreferences("SdkAccount", Context.MODE_PRIVATE).edit().putString("account", account.toString()).commit();
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Firebase hands a token over at the start; the config reply comes before anybody has logged in.
        Robolectric.setupService(FirebasePushMessagingService.class).onNewToken("tok-1");
        // Waits for both the stored token and the config reply that sets tokenRegistrationEnabled;
        // with nobody logged in, no token may have reached the server.
        SdkTestSupport.await("the token and the config reply", () -> "tok-1".equals(PushProvider.getPushToken())
                && ReflectionHelpers.<Boolean>getField(PushManager.getInstance(), "tokenRegistrationEnabled"));
        assertTrue(server.pushTokens.isEmpty());

        // The login is what sends the stored token, under the account's user id and tagged with
        // the firebase channel.
        IxriZaAccount.login(activity);
        String userId = account.get("userid").getAsString();
        SdkTestSupport.await("the registration", () -> server.pushTokens.containsKey(userId));
        assertEquals("{\"devicetoken\":\"tok-1\",\"pushchannel\":\"firebase\"}", server.pushTokens.get(userId).toString());
    }

    @Test
    public void pushWithoutTheGameBecomesANotificationAndSilentOnesAreStored() throws Exception {
        // A 7×5 PNG in a temporary file serves as the push image; its width of 7 is checked on the
        // notification's large icon.
        File image = File.createTempFile("push", ".png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", image);
        FirebasePushMessagingService service = Robolectric.setupService(FirebasePushMessagingService.class);
        // No AppActivity has been set up, so the game is not shown and the message must become a
        // notification.
        receive(service, "{\"custom\":\"" + GAME_MALL + "\",\"pushImage\":\"" + image.getPath()
                + "\",\"msginfo\":{\"taskid\":\"t1\"}}");

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("sdk_push", notification.getChannelId());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All at half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        Bitmap largeIcon = ReflectionHelpers.callInstanceMethod(notification.getLargeIcon(), "getBitmap");
        assertEquals(7, largeIcon.getWidth());
        // Tapping must open AppActivity with the push info attached, msginfo's task id included.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getStringExtra(PushNotificationManager.KEY_PUSH_INFO).contains("{\\\"taskid\\\":\\\"t1\\\"}"));
        // The logger has not started: the receipt waits in its store.
        assertTrue(LogBean.getGson().toJson(LoggerDao.getInstance().loadAll()).contains("receivePushEvent"));

        // A message whose aps has jingmo set to 1 adds no notification, and its upload_log data is
        // stored under the action name in "SdkPushInfo".
        receive(service, "{\"aps\":{\"jingmo\":1},\"custom\":\"res://action=upload_log&data={\\\"day\\\":1}\"}");
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals("{\"day\":1}", app.getSharedPreferences("SdkPushInfo", Context.MODE_PRIVATE).getString("upload_log", null));
    }

    @Test
    public void pushWhileTheGameIsShownIsDroppedWithTheReason() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        IxriZaLogger.updateLogConfig(new LogConfig.Builder().errorEnable(true).infoEnable(true).pushThresholdCount(1).create());
        // The game activity is already set up, so this message arrives while the game is shown and
        // must produce no notification.
        receive(Robolectric.setupService(FirebasePushMessagingService.class), "{\"custom\":\"" + GAME_MALL + "\"}");
        // Each info log makes the buffered ones go out, the reason among them.
        SdkTestSupport.await("the reason", () -> {
            IxriZaLogger.logInfo("common", "flush", null);
            // The searched text is the reason the push module logs when it drops such a message.
            return logUploads().contains("app不在后台");
        });
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void tappedNotificationIsReportedWhenItsTokenComesAndWhileTheGameRuns() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<>();
        // The fake report service appends each report call it receives to reports.
        ServiceLocator.register(ReportProviderService.class, SdkTestSupport.fake(ReportProviderService.class, reports, null));
        // A stored server config with pushDataReport true is what makes the opened notification
        // get reported through the report service.
        app.getSharedPreferences("SdkServerConfig", Context.MODE_PRIVATE).edit()
                .putString("ServerConfig", "{\"updateTime\":1,\"pushDataReport\":true}").commit();
        // The tap starts the game; no token is there yet when the config reply comes.
        Robolectric.buildActivity(AppActivity.class, tap("t1")).setup();
        // The tap is handled before any token exists, so its open must wait, and nothing reaches
        // the server yet.
        SdkTestSupport.await("the config reply", () -> ReflectionHelpers.<Boolean>getField(PushManager.getInstance(), "tokenRegistrationEnabled"));
        assertTrue(server.openedMessages.isEmpty());

        // When the token arrives, the parked open goes out with msgInfo's task id, and the report
        // names it with zero unopened messages.
        Robolectric.setupService(FirebasePushMessagingService.class).onNewToken("tok-1");
        SdkTestSupport.await("the open", () -> server.openedMessages.size() == 1 && !reports.isEmpty());
        assertEquals("{\"taskid\":\"t1\"}", server.openedMessages.get(0));
        assertEquals("[reportBusinessDataToKafka[sdk_basic, noticeopen, {unopenmessages=0, noticeid=t1}]]", reports.toString());
        // The tapped action's data is kept under "GameMall", and the stored pending message info
        // is left as an empty string once it has been sent.
        assertEquals("{\"id\":1}", app.getSharedPreferences("SdkPushInfo", Context.MODE_PRIVATE).getString("GameMall", null));
        assertEquals("", app.getSharedPreferences("SdkPush", Context.MODE_PRIVATE).getString("PushMessageInfo", null));

        // A tap while the game runs brings AppActivity back (the tap's intent clears the top).
        Robolectric.buildActivity(AppActivity.class, tap("t2")).setup();
        SdkTestSupport.await("the second open", () -> server.openedMessages.size() == 2);
        assertEquals("{\"taskid\":\"t2\"}", server.openedMessages.get(1));
    }

    @Test
    public void pushSwitchIsSetAndQueriedOnTheServer() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        List<String> heard = new CopyOnWriteArrayList<>();
        // Setting "mail" off stores 0 for it on the server, while an empty type is refused with
        // error 1002, so one success and one failure are heard.
        PushManager.getInstance().setPushSwitch("mail", false, switchCallback(heard));
        PushManager.getInstance().setPushSwitch("", true, switchCallback(heard));
        SdkTestSupport.await("the switches", () -> heard.size() == 2);
        assertEquals(Map.of("mail", 0), server.pushSwitches.get(""));
        assertTrue(heard.contains("set"));
        assertTrue(heard.contains("failed{errorCode=1002, errorMsg=type is missing}"));

        // The switches come back as data, which the hidden charset cannot decode.
        PushManager.getInstance().getPushSwitch(new QueryPushSwitchCallback() {
            @Override
            public void onQuerySuccess(List<PushSwitchInfo> switches) {
                heard.add("queried");
            }

            @Override
            public void onQueryFailed(Map<String, Object> errorMap) {
                heard.add("query failed" + new TreeMap<>(errorMap));
            }
        });
        SdkTestSupport.await("the query", () -> heard.size() == 3);
        assertEquals("query failed{errorCode=, errorMsg=}", heard.get(2));
    }

    @Test
    public void actionsAreToldApartExactlyAndPropertiesReadThroughGetprop() {
        // Action names match exactly: a different case does not match, and null never matches.
        assertTrue(PushUtil.isSocialAction("GameMall"));
        assertFalse(PushUtil.isSocialAction("gamemall"));
        assertFalse(PushUtil.isSocialAction(null));
        assertTrue(PushUtil.isCommunityAction("co_msg") && PushUtil.isFAQAction("cs_msg") && PushUtil.isIMAction("IM")
                && PushUtil.isNoticeAction("notice_msg") && PushUtil.isQuestionnaireDataAction("questionnaire_msg")
                && PushUtil.isUploadLogsAction("upload_log") && PushUtil.isLocalPushAction("PUSH_LOCAL"));
        assertFalse(PushUtil.isIMAction(null) || PushUtil.isFAQAction("co_msg"));
        // This machine has no getprop: the property reads as null and the device as not EMUI.
        assertNull(PushUtil.getSystemProperty("ro.build.hw_emui_api_level"));
        assertFalse(PushUtil.isHuaWeiEmui());
    }

    private static PushSwitchCallback switchCallback(List<String> heard) {
        return new PushSwitchCallback() {
            @Override
            public void onPushSwitchSuccess() {
                heard.add("set");
            }

            @Override
            public void onPushSwitchFailed(Map<String, Object> errorMap) {
                // TreeMap orders the keys, so the failure text is the same whatever order the
                // error map iterates in.
                heard.add("failed" + new TreeMap<>(errorMap));
            }
        };
    }

    /** The intent of a tapped notification whose msgInfo has the task id. */
    private Intent tap(String taskId) {
        // msgInfo is itself a JSON string nested inside the push info, which is why its quotes are
        // escaped once more.
        return new Intent(app, AppActivity.class).putExtra(PushNotificationManager.KEY_PUSH_INFO,
                "{\"custom\":\"res://action=GameMall&data={\\\"id\\\":1}\",\"msgInfo\":\"{\\\"taskid\\\":\\\"" + taskId + "\\\"}\"}");
    }

    /** Hands the message to the service on a worker thread, as Firebase does. */
    private static void receive(FirebasePushMessagingService service, String u) throws Exception {
        // The payload goes under "u", with title and body as separate keys, matching the data the
        // service reads.
        Bundle data = new Bundle();
        data.putString("u", u);
        data.putString("title", "Sale");
        data.putString("body", "All at half price");
        // await polls until the worker has died, so the message is fully handled before the caller
        // checks anything.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        SdkTestSupport.await("the message", () -> !worker.isAlive());
    }

    /** The logs sent so far, decoded. */
    private String logUploads() {
        StringBuilder logs = new StringBuilder();
        // The request list is copied before reading so uploads can keep arriving meanwhile; each
        // "log/upload" body is URL-decoded as UTF-8 and appended.
        for (SdkServer.Request request : new ArrayList<>(server.requests)) {
            if (request.path.equals("log/upload")) logs.append(URLDecoder.decode(request.body, StandardCharsets.UTF_8));
        }
        return logs.toString();
    }
}
