/*
 * Test helpers for the SDK under Robolectric. restartProcess clears the static fields listed in
 * PROCESS_STATE by reflection, first stopping the logger's dispatcher thread and closing database
 * helpers. await and luaCalls drive the main looper so that posted work runs. startServer points
 * the SDK config's serverHost at a local SdkServer, and lastRequest decodes the requests that
 * server records. fake and setWifi replace services and the network state.
 */
package com.ixriza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.NetworkDispatcher;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.service.provider.ServiceLocator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** What several SDK tests need: a restart of the app, waits, the server stand-in and fake services. */
public final class SdkTestSupport {
    /**
     * Each entry is either a class whose static fields are all reset, or "Class#field" for a
     * single field. The names are strings and are loaded with Class.forName when the reset runs.
     */
    private static final String[] PROCESS_STATE = {
            OneMTSDK.class.getName(), SDKConfigManager.class.getName(), ServiceLocator.class.getName(),
            IxriZaLogger.class.getName(), NetworkDispatcher.class.getName(), LoggerDao.class.getName(),
            "com.ixriza.sdk.identifier.IxriZaIdentifier", "com.ixriza.sdk.identifier.AdIdCache",
            "com.ixriza.sdk.identifier.DeviceIdCache", "com.ixriza.sdk.identifier.UuidCache",
            "com.ixriza.sdk.identifier.IfIdCache", "com.ixriza.sdk.identifier.ChinaSdidSource",
            "com.ixriza.sdk.identifier.GlobalSdidSource", "com.ixriza.sdk.core.serverconfig.ServerConfigManager#instance",
            "com.ixriza.sdk.report.base.ReportManager", "com.ixriza.sdk.report.base.SdkInstallReferralReceiverManager",
            "com.ixriza.sdk.report.adjust.AdjustReportInstance", "com.adjust.sdk.Adjust",
            "com.ixriza.sdk.user.base.AccountManager#instance", "com.ixriza.sdk.user.base.UserInstanceManager#instance",
            "com.ixriza.sdk.user.base.UserCallbackManager#instance",
            "com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager#instance",
            "com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor", "com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper",
            "com.ixriza.sdk.user.google.GoogleManager#INSTANCE", "com.ixriza.sdk.user.facebook.FacebookApi#instance",
            "com.ixriza.sdk.core.IxriZaCore", "com.ixriza.sdk.push.firebase.FireBasePush",
            "com.google.firebase.FirebaseApp#INSTANCES", "org.greenrobot.eventbus.EventBus#defaultInstance",
    };

    /**
     * Drops the SDK's in-memory state as a restart of the app does (the logger's thread ends, its database closes);
     * preferences, files and databases stay. Robolectric keeps static state from test to test. A name
     * "Class#field" resets that one field.
     */
    public static void restartProcess() throws Exception {
        for (String name : PROCESS_STATE) {
            // Example: "com.ixriza.sdk.user.base.AccountManager#instance" splits into the class
            // name and "instance", so that class's other static fields stay as they are.
            String[] classAndField = name.split("#");
            for (Field field : Class.forName(classAndField[0]).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Instance fields and Handler-typed fields are never touched.
                if (!Modifier.isStatic(modifiers) || field.getType() == Handler.class) continue;
                if (classAndField.length > 1 && !field.getName().equals(classAndField[1])) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof NetworkDispatcher) {
                    // A NetworkDispatcher is a Thread. It is asked to quit and joined for 100 ms,
                    // up to 50 times, so the wait for it to end is at most about 5 s.
                    for (int i = 0; i < 50 && ((Thread) value).isAlive(); i++) {
                        ((NetworkDispatcher) value).quit();
                        ((Thread) value).join(100);
                    }
                }
                if (value instanceof SQLiteOpenHelper) ((SQLiteOpenHelper) value).close();
                // A non-final field goes back to its default: false for boolean, a boxed 0 for
                // other primitives (reflection widens it to long or double), and null for
                // references. A final field cannot be reassigned, so a final collection or map is
                // emptied in place, and any other final value is kept.
                if (!Modifier.isFinal(modifiers)) {
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType().isPrimitive() ? (Object) 0 : null);
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Idling runs the tasks posted to the main looper. The short sleep gives background
            // threads time to post more before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the posted work, then returns and forgets the Lua calls, each as "function(argument)". */
    public static List<String> luaCalls() {
        // Idling first runs the posted work, so any calls it makes into Lua are in the list before
        // the list is read.
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>();
        // Each recorded call is a function name and its argument: {"onPay", "{}"} becomes
        // "onPay({})".
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            calls.add(call[0] + "(" + call[1] + ")");
        }
        Cocos2dxLuaJavaBridge.calls.clear();
        return calls;
    }

    /** Starts the SDK server stand-in and points the SDK config at it. */
    public static SdkServer startServer() throws Exception {
        SdkServer server = new SdkServer();
        SDKConfigManager.getConfig(RuntimeEnvironment.getApplication()).serverHost = server.baseUrl();
        return server;
    }

    /** A service that records each call as "name[args]" and answers every call with `answer`. */
    public static <T> T fake(Class<T> service, List<String> calls, Object answer) {
        // A dynamic proxy implements the given type, so service must be an interface.
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    // A call with no arguments is recorded by its name alone, for example "flush";
                    // a call with arguments looks like "track[login, 1]".
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Methods that return String get answer and every other method gets null, so
                    // methods with a primitive return type cannot be called on the fake.
                    return method.getReturnType() == String.class ? answer : null;
                }));
    }

    /** Makes the active network Wi-Fi or mobile. */
    public static void setWifi(boolean wifi) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is connected Wi-Fi or connected mobile, with subtype 0 and marked available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The business data (reqdata) of the last request that the server stand-in received on the path. */
    public static Map<?, ?> lastRequest(SdkServer server, String path) throws Exception {
        // Walks back from the newest request, so the most recent one on the path wins.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            SdkServer.Request request = server.requests.get(i);
            if (request.path.equals(path)) {
                Map<?, ?> body = new Gson().fromJson(request.body, Map.class);
                // The body is JSON whose reqdata is URL-encoded JSON. It is decoded as UTF-8 and
                // parsed again, and Gson gives the numbers in the map as Double.
                return new Gson().fromJson(URLDecoder.decode((String) body.get("reqdata"), "UTF-8"), Map.class);
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
