/*
 * Central entry point the game calls to configure and drive an event-reporting library: initCTK
 * must run first, wiring the Application into HTTP, scheduling and EventReporter, after which the
 * report and log methods forward maps to EventReporter. The singleton also holds session identity
 * (ltid, user id, kingdom id, game version and more) that those calls and fetchAdStrategy read. An
 * activity lifecycle callback counts started activities to track foreground versus background, and
 * only while in the foreground does it register a network receiver. Background and network changes
 * fan out to listener lists that callers fill through the register and unregister methods.
 */
package com.ixriza.ctk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.ixriza.ctk.core.EventReporter;
import com.ixriza.ctk.core.SchedulerManager;
import com.ixriza.ctk.http.HttpClient;
import com.ixriza.ctk.http.report.ErrorReporter;
import com.ixriza.ctk.init.AppBootstrap;
import com.ixriza.ctk.init.Initializer;
import com.ixriza.ctk.listener.AdvertisingStrategyListener;
import com.ixriza.ctk.model.AdvertisingStrategyModel;
import com.ixriza.ctk.network.NetworkMonitor;
import com.ixriza.ctk.network.NetworkStatusChangedListener;
import com.ixriza.ctk.network.NetworkType;
import com.ixriza.ctk.util.AppUtil2;
import com.ixriza.ctk.util.DeviceUtil2;
import com.ixriza.ctk.util.Logger;
import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTKLibrary {
    /**
     * Static, unlike the other settings, so it can be read and written through static accessors
     * without getInstance.
     */
    private static String apiHostname;
    private static boolean chinaVersion;

    private Application application;
    private String appId;
    private String appKey;
    private String channel;
    private String ltid;
    private String sdkVersion;
    private String userId;
    private String kingdomId;
    private String gameLang;
    private String deviceLang;
    private String gameVersion;
    private String appVersion;
    private String glVersion;
    private String glVendor;
    private String glRender;
    private String packageName;
    private String allianceId;
    private SharedPreferences sharedPreferences;
    /**
     * Starts true and only turns false once the lifecycle callback sees a first started activity,
     * which needs initCTK to have registered it.
     */
    private boolean onBackground = true;
    // Number of started activities; 0 means the app is in the background
    private int activityCount = 0;
    private CopyOnWriteArrayList<OnAppBackgroundStatusListener> backgroundStatusListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<OnAppNetworkStatusListener> networkStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addLogReportFixedParam drops
     * nulls before putting.
     */
    private ConcurrentHashMap<String, Object> logReportFixedParams = new ConcurrentHashMap<>(16);
    private boolean debug = false;

    /**
     * Registered by initCTK; only started and stopped events carry logic, and the other callbacks
     * are empty.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            CTKLibrary.this.activityCount++;
            // Only the 0 to 1 transition counts as coming to the foreground: starting A gives 1
            // (event fires), starting B gives 2, stopping A gives 1, so switching between
            // activities never fires an event.
            if (CTKLibrary.this.activityCount == 1) {
                Logger.log("从后台切换到前台");
                CTKLibrary.this.onBackground = false;
                try {
                    // The receiver is registered only while in the foreground, so network
                    // listeners hear changes only then; a failed registration is logged and the
                    // listener is still added.
                    NetworkMonitor.registerReceiver(CTKLibrary.this.application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkMonitor.addListener(CTKLibrary.this.networkStatusChangedListener);
                Iterator it = CTKLibrary.this.backgroundStatusListeners.iterator();
                while (it.hasNext()) {
                    ((OnAppBackgroundStatusListener) it.next()).onBackgroundStatusChanged(false);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            CTKLibrary.this.activityCount--;
            // Clamps at zero so a stop with no matching start, such as an activity already started
            // before initCTK registered this callback, cannot push the count negative and delay
            // the next foreground event.
            if (CTKLibrary.this.activityCount < 0) {
                CTKLibrary.this.activityCount = 0;
            }
            if (CTKLibrary.this.activityCount == 0) {
                Logger.log("从前台切换到后台");
                CTKLibrary.this.onBackground = true;
                try {
                    // Mirrors the foreground branch: the receiver and the listener come off
                    // together when the last activity stops.
                    NetworkMonitor.unregisterReceiver(CTKLibrary.this.application);
                } catch (Exception e) {
                    Logger.log(Log.getStackTraceString(e));
                }
                NetworkMonitor.removeListener(CTKLibrary.this.networkStatusChangedListener);
                Iterator it = CTKLibrary.this.backgroundStatusListeners.iterator();
                while (it.hasNext()) {
                    ((OnAppBackgroundStatusListener) it.next()).onBackgroundStatusChanged(true);
                }
            }
        }
    };

    /**
     * Bridges NetworkMonitor events to the registered OnAppNetworkStatusListener list, passing
     * true on connect and false on disconnect; the network type is not forwarded.
     */
    private NetworkStatusChangedListener networkStatusChangedListener = new NetworkStatusChangedListener() {
        @Override
        public void onNetworkConnected(NetworkType networkType) {
            Logger.log("网络连接可访问");
            Iterator it = CTKLibrary.this.networkStatusListeners.iterator();
            while (it.hasNext()) {
                ((OnAppNetworkStatusListener) it.next()).onNetworkStatusChanged(true);
            }
        }

        @Override
        public void onNetworkDisconnected() {
            Logger.log("网络连接断开");
            Iterator it = CTKLibrary.this.networkStatusListeners.iterator();
            while (it.hasNext()) {
                ((OnAppNetworkStatusListener) it.next()).onNetworkStatusChanged(false);
            }
        }
    };

    private String imeiData = "";

    public interface OnAppBackgroundStatusListener {
        void onBackgroundStatusChanged(boolean background);
    }

    public interface OnAppNetworkStatusListener {
        void onNetworkStatusChanged(boolean connected);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final CTKLibrary INSTANCE = new CTKLibrary();
    }

    private CTKLibrary() {
    }

    public static String getApiHostname() {
        return apiHostname;
    }

    public static CTKLibrary getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void setApiHostname(String apiHostname) {
        CTKLibrary.apiHostname = apiHostname;
    }

    /**
     * Null names or values are ignored without error, as the map cannot hold them.
     */
    public void addLogReportFixedParam(String paramName, Object paramValue) {
        if (this.logReportFixedParams == null) {
            this.logReportFixedParams = new ConcurrentHashMap<>(16);
        }
        if (paramName == null || paramValue == null) {
            return;
        }
        this.logReportFixedParams.put(paramName, paramValue);
    }

    /**
     * Requires a non-null map containing both "match_item" and "plan"; otherwise the listener, if
     * any, gets AdvertisingStrategyModel.ERROR and nothing is sent.
     */
    public void fetchAdStrategy(Map<String, Object> eventValues, AdvertisingStrategyListener listener) {
        if (eventValues == null) {
            if (listener != null) {
                listener.advertisingStrategy(AdvertisingStrategyModel.ERROR);
                return;
            }
            return;
        }
        // These puts modify the caller's own map before the key check, so the ids are added even
        // when the request is then rejected; a null ltid or uid is stored as a null value.
        eventValues.put("ltid", getLtid());
        eventValues.put("uid", getUserId());
        eventValues.put("serverid", getKingdomId());
        eventValues.put("platform", "android");
        if (eventValues.containsKey("match_item") && eventValues.containsKey("plan")) {
            EventReporter.getInstance().fetchAdStrategy(eventValues, listener);
        } else if (listener != null) {
            listener.advertisingStrategy(AdvertisingStrategyModel.ERROR);
        }
    }

    /**
     * Passes a null map straight through to EventReporter, with none of the checks fetchAdStrategy
     * applies.
     */
    public void getAdvertisingStrategy(AdvertisingStrategyListener listener) {
        getAdvertisingStrategy(null, listener);
    }

    public String getAllianceId() {
        return this.allianceId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public Application getApplication() {
        return this.application;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getDeviceLang() {
        return this.deviceLang;
    }

    public String getGameLang() {
        return this.gameLang;
    }

    /**
     * Lazily loads the version saved by setGameVersion from the "ctk_config" preferences; before
     * initCTK the null application throws, the Throwable is swallowed, and the current field
     * value, possibly null, is returned.
     */
    public String getGameVersion() {
        if (TextUtils.isEmpty(this.gameVersion)) {
            try {
                if (this.sharedPreferences == null) {
                    this.sharedPreferences = this.application.getSharedPreferences("ctk_config", 0);
                }
                this.gameVersion = this.sharedPreferences.getString("gameVersion", "");
            } catch (Throwable unused) {
            }
        }
        return this.gameVersion;
    }

    public String getGlRender() {
        return this.glRender;
    }

    public String getGlVendor() {
        return this.glVendor;
    }

    public String getGlVersion() {
        return this.glVersion;
    }

    public String getImeiData() {
        return this.imeiData;
    }

    public String getKingdomId() {
        return this.kingdomId;
    }

    public ConcurrentHashMap<String, Object> getLogReportFixedParams() {
        return this.logReportFixedParams;
    }

    public String getLtid() {
        return this.ltid;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Must run before any report call, since the helpers initialized below all take this
     * Application.
     */
    public void initCTK(Application application, String appId, String appKey, String channel) {
        this.application = application;
        // Registration and key storage come before validation, so an empty id or key still leaves
        // the lifecycle callbacks registered when the exception is thrown.
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.appId = appId;
        this.appKey = appKey;
        // Empty appId or appKey is reported through ErrorReporter and then aborts startup with a
        // RuntimeException.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            ErrorReporter.report("initCtkError", new Exception("AppId or AppKey is empty"));
            throw new RuntimeException("应用的AppId和AppKey必须要设置");
        }
        // A null channel is normalized to an empty string, so getChannel returns non-null after a
        // successful init.
        if (channel == null) {
            channel = "";
        }
        this.channel = channel;
        this.packageName = DeviceUtil2.getPackageName(application);
        AppUtil2.init(application);
        HttpClient.getInstance().init(application);
        // Helpers are started in this order once package name and AppUtil2 are set; EventReporter
        // is last, after HTTP and scheduling are ready.
        Initializer.getInstance().start();
        AppBootstrap.getInstance().init(application);
        SchedulerManager.getInstance().init(application);
        EventReporter.getInstance().init(application);
    }

    public boolean isChinaVersion() {
        return chinaVersion;
    }

    public boolean isDebug() {
        return this.debug;
    }

    /**
     * isGooglePlayServicesAvailable returns 0 for success; any other code or any Throwable, for
     * example when the Play services classes are absent, yields false.
     */
    boolean isGooglePlayAvailable(Context context) {
        boolean available = false;
        try {
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                available = true;
                Logger.log("Google服务可用");
            } else {
                Logger.log("Google服务不可用");
            }
        } catch (Throwable th) {
            Logger.log("Google服务不可用：" + th);
        }
        return available;
    }

    public boolean isOnBackground() {
        return this.onBackground;
    }

    public void logError(Map<String, Object> eventValues) {
        EventReporter.getInstance().logError(eventValues);
    }

    public void logEvent(String eventName, Map<String, Object> eventValues) {
        EventReporter.getInstance().logEvent(eventName, eventValues);
    }

    /**
     * Duplicates, judged by equals, are ignored so a listener is notified once per change.
     */
    public void registerAppBackgroundStatusListener(OnAppBackgroundStatusListener listener) {
        if (this.backgroundStatusListeners.contains(listener)) {
            return;
        }
        this.backgroundStatusListeners.add(listener);
    }

    public void registerAppNetworkStatusListener(OnAppNetworkStatusListener listener) {
        if (this.networkStatusListeners.contains(listener)) {
            return;
        }
        this.networkStatusListeners.add(listener);
    }

    public void reportActivate(Map<String, Object> activateValues) {
        EventReporter.getInstance().reportActivate(activateValues);
    }

    public void reportChannel(Map<String, Object> channelValues) {
        EventReporter.getInstance().reportChannel(channelValues);
    }

    public void reportClient(String eventName, Map<String, Object> clientValues) {
        EventReporter.getInstance().reportClient(eventName, clientValues);
    }

    public void reportGuide(Map<String, Object> guideValues) {
        EventReporter.getInstance().reportGuide(guideValues);
    }

    public void reportLaunch(Map<String, Object> launchValues) {
        EventReporter.getInstance().reportLaunch(launchValues);
    }

    /**
     * The login map's "userid" becomes the ltid before forwarding; a non-String value makes the
     * cast fail silently and the ltid stays unchanged, and the map is forwarded even when null.
     */
    public void reportLogin(Map<String, Object> loginValues) {
        if (loginValues != null) {
            try {
                getInstance().setLtid((String) loginValues.get("userid"));
            } catch (Throwable unused) {
            }
        }
        EventReporter.getInstance().reportLogin(loginValues);
    }

    /**
     * Updates ltid from "userid", userId from "gameuserid" and kingdomId from "serverid" only when
     * each key is present; a present key with a null value clears the field.
     */
    public void reportOnline(Map<String, Object> onlineValues) {
        // One try covers all three updates, so a bad cast on "userid" skips the later ones too,
        // yet the map is still forwarded below.
        try {
            if (onlineValues != null) {
                if (onlineValues.containsKey("userid")) {
                    getInstance().setLtid((String) onlineValues.get("userid"));
                }
                if (onlineValues.containsKey("gameuserid")) {
                    getInstance().setUserId((String) onlineValues.get("gameuserid"));
                }
                if (onlineValues.containsKey("serverid")) {
                    getInstance().setKingdomId((String) onlineValues.get("serverid"));
                }
            }
            // Falls back to a separate "gameversion" store read through SharedPrefUtil only when
            // no game version is known yet; the value found is kept in memory but not written to
            // "ctk_config".
            if (this.application != null && TextUtils.isEmpty(this.gameVersion)) {
                String string = new SharedPrefUtil(this.application.getApplicationContext(), "gameversion").getString("gameversion");
                if (!TextUtils.isEmpty(string) && !string.equals(this.gameVersion)) {
                    this.gameVersion = string;
                }
            }
        } catch (Throwable unused) {
        }
        EventReporter.getInstance().reportOnline(onlineValues);
    }

    public void reportSdkReport(Map<String, Object> sdkValues) {
        EventReporter.getInstance().reportSdkReport(sdkValues);
    }

    public void reportStartup(Map<String, Object> cxtValues) {
        EventReporter.getInstance().reportStartup(cxtValues);
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBetaEnvironment() {
        CTKEnvironment.setBetaEnvironment();
    }

    public void setChinaVersion(boolean chinaVersion) {
        CTKLibrary.chinaVersion = chinaVersion;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugEnvironment() {
        CTKEnvironment.setDebugEnvironment();
    }

    public void setDeviceLang(String deviceLang) {
        this.deviceLang = deviceLang;
    }

    public void setGameLang(String gameLang) {
        this.gameLang = gameLang;
    }

    /**
     * Empty or null versions are ignored so a known version is never cleared; the new value is
     * written to the field before persisting, so it stays in memory even if the write fails.
     */
    public void setGameVersion(String gameVersion) {
        if (TextUtils.isEmpty(gameVersion)) {
            return;
        }
        this.gameVersion = gameVersion;
        try {
            if (this.sharedPreferences == null) {
                // Reaching this needs initCTK to have set the application; otherwise the exception
                // is swallowed and only the in-memory value is kept.
                this.sharedPreferences = this.application.getSharedPreferences("ctk_config", 0);
            }
            // commit writes synchronously on the calling thread, so the value is on disk before
            // this method returns.
            this.sharedPreferences.edit().putString("gameVersion", gameVersion).commit();
        } catch (Throwable unused) {
        }
    }

    public void setGlRender(String glRender) {
        this.glRender = glRender;
    }

    public void setGlVendor(String glVendor) {
        this.glVendor = glVendor;
    }

    public void setGlVersion(String glVersion) {
        this.glVersion = glVersion;
    }

    public void setImeiData(String customImei) {
        this.imeiData = customImei;
    }

    public void setKingdomId(String kingdomId) {
        this.kingdomId = kingdomId;
    }

    /**
     * The ltid set here is what fetchAdStrategy sends as "ltid"; reportLogin and reportOnline also
     * call this.
     */
    public void setLtid(String ltid) {
        this.ltid = ltid;
    }

    public void setReleaseEnvironment() {
        CTKEnvironment.setReleaseEnvironment();
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Removal by equals; removing a listener that was never registered has no effect.
     */
    public void unregisterAppBackgroundStatusListener(OnAppBackgroundStatusListener listener) {
        this.backgroundStatusListeners.remove(listener);
    }

    public void unregisterAppNetworkStatusListener(OnAppNetworkStatusListener listener) {
        this.networkStatusListeners.remove(listener);
    }

    /**
     * No null or key checks here; the map and listener reach EventReporter exactly as given.
     */
    public void getAdvertisingStrategy(Map<String, Object> eventValues, AdvertisingStrategyListener listener) {
        EventReporter.getInstance().getAdvertisingStrategy(eventValues, listener);
    }
}
