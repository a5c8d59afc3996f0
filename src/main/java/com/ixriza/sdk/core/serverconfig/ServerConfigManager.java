/*
 * Holds the SDK's process-wide ServerConfig. The singleton reads it from a
 * SharedPreferences-backed JSON cache when it is created and falls back to a built-in default when
 * that cache is empty or cannot be parsed. requestServerConfig then asks the server for changes
 * since the cached updateTime. A successful reply either patches only the region code or replaces
 * the whole config together with its cached JSON. A failure keeps the current config, or the
 * default, and logs a fatal entry. doOnComplete, which the observer also calls after an error,
 * posts a ServerConfigEvent and applies the config's logger settings.
 */
package com.ixriza.sdk.core.serverconfig;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.LogConfig;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.NetworkUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.eventbus.ServerConfigEvent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务端配置管理：加载、缓存及请求服务端配置
 */
public class ServerConfigManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ServerConfigManager instance;

    private static String prefsName = "SdkServerConfig";
    private static String cacheKey = "ServerConfig";

    private SharedPrefUtil prefUtil;
    private ServerConfig serverConfig;

    /**
     * Reads the cache at once, so serverConfig is normally set as soon as the singleton exists.
     */
    private ServerConfigManager() {
        this.prefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), prefsName);
        loadServerConfig();
    }

    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Blanks only the cached JSON; the in-memory serverConfig stays as it is until it is loaded
     * again.
     */
    public void cleanServerConfigCache() {
        prefUtil.putString(cacheKey, "");
    }

    public void cleanServerConfigJsonStr() {
        prefUtil.putString(cacheKey, "");
    }

    /**
     * Built fresh on each call with apiLogRate 1, uc logging "all" and common logging only the
     * config endpoint.
     */
    public ServerConfig defaultServerConfig() {
        Map<String, List<String>> apiList = new HashMap<>();
        List<String> ucLogApis = new ArrayList<>();
        ucLogApis.add("all");
        apiList.put("uc", ucLogApis);

        List<String> commonLogApis = new ArrayList<>();
        commonLogApis.add("config/getConfig");
        apiList.put("common", commonLogApis);

        ServerConfig defaultConfig = new ServerConfig();
        defaultConfig.setApiLogRate(1);
        defaultConfig.setApiLogList(apiList);

        return defaultConfig;
    }

    /**
     * Reloads from the cache when the field is null, so callers get the default at worst.
     */
    public ServerConfig getServerConfig() {
        if (serverConfig == null) {
            loadServerConfig();
        }
        return serverConfig;
    }

    public String getServerConfigJsonStr() {
        return prefUtil.getString(cacheKey, "");
    }

    public void requestServerConfig() {
        final String baseUrl = SdkHttpUrlManager.getBaseUrl("sdkCommon");
        // Captured before the request so the server can reply with changes since this time.
        final long updateTime = getServerConfig().getUpdateTime();
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                ServerConfigApiService apiService = IxriZaHttp.getApiService(baseUrl, ServerConfigApiService.class);
                Map<String, Object> headerMap = new HashMap<>();
                headerMap.put("clientversion", IxriZaCore.getSdkVersion());
                headerMap.put("gameversion", IxriZaCore.getAppVersion());

                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("appId", IxriZaCore.getGameAppId());
                bodyMap.put("channel", IxriZaCore.getGameChannel());
                // Negative times are sent as 0, for example -5 becomes 0.
                bodyMap.put("updateTime", updateTime < 0L ? 0L : updateTime);

                // The carrier is added only when known; getCarrierName returns "" on any failure,
                // so the request still goes out.
                String carrierName = getCarrierName();
                if (!TextUtils.isEmpty(carrierName)) {
                    bodyMap.put("carrier", carrierName);
                }

                return apiService.getServerConfig(SdkRequestBodyFactory.createRequestBody(headerMap, bodyMap, false));
            }
        }, new SdkHttpResultObserver(false) {
            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                EventBus.getDefault().post(new ServerConfigEvent());
                // On the error path this runs after onFailed, so serverConfig is already at least
                // the default when logger settings are applied.
                if(serverConfig != null) {
                    applyLoggerConfig(serverConfig.getSdkLogger());
                }
            }

            @Override
            protected void onFailed(Throwable error) {
                super.onFailed(error);
                // An existing config, even a stale one, is kept; only a missing one is replaced,
                // and the default is not cached.
                if (serverConfig == null) {
                    serverConfig = defaultServerConfig();
                }

                Map<String, String> infoParams = new HashMap<>();
                infoParams.put("url", baseUrl + "config/getConfig");

                Map<String, Object> errorParams = new HashMap<>();
                errorParams.put("where", "ServerConfigManager|requestServerConfig|onFailed");

                IxriZaLogger.logFatal("common", error,
                        infoParams, errorParams, "getCommonConfigError"
                        , Log.getStackTraceString(error));
            }

            @Override
            protected void onSuccess(String respData) throws Exception {
                try {
                    // Empty or "{}" bodies leave both the config and the cache untouched.
                    if (TextUtils.isEmpty(respData) || "{}".equals(respData)) {
                        return;
                    }
                    Gson gson = new Gson();
                    // Only get region code
                    if (tryUpdateRegionCode(respData)) {
                        return;
                    }
                    ServerConfig config = gson.fromJson(respData, ServerConfig.class);
                    // A config without a positive updateTime is discarded, so it cannot overwrite
                    // the current config or the cache.
                    if (config.getUpdateTime() <= 0) {
                        return;
                    }
                    serverConfig = config;
                    // The raw response string is cached, so loadServerConfig later parses exactly
                    // what the server sent.
                    prefUtil.putString(cacheKey, respData);
                } catch (Exception ex) {
                    // Parse failures, including one thrown inside tryUpdateRegionCode, keep the
                    // current config or install the default.
                    if (serverConfig == null) {
                        serverConfig = defaultServerConfig();
                    }

                    Map<String, String> parms = new HashMap<>();
                    parms.put("where", "ServerConfigManager|requestServerConfig|onSuccess");
                    parms.put("what", respData);
                    parms.put("exception", Log.getStackTraceString(ex));
                    IxriZaLogger.logInfo("common", "sdkServerConig", parms);
                }
            }
        });
    }

    /**
     * Null is ignored; otherwise memory and cache are both replaced, the cache with the Gson
     * serialisation of the object.
     */
    public void updateConfig(ServerConfig serverConfig) {
        if (serverConfig != null) {
            this.serverConfig = serverConfig;
            String json = GsonUtil.toJsonStr(serverConfig);
            prefUtil.putString(cacheKey, json);
        }
    }

    /**
     * 获取运营商名字
     */
    private String getCarrierName() {
        try {
            return NetworkUtil.getCarrier(IxriZaCore.getApplicationContext());
        } catch (Throwable ex) {
            LogUtil.e(Log.getStackTraceString(ex));
            // An empty string means no carrier, which requestServerConfig then leaves out of the
            // body.
            return "";
        }
    }

    private void loadServerConfig() {
        try {
            String serverConfigStr = getServerConfigJsonStr();
            if (StringUtil.isEmpty(serverConfigStr)) {
                serverConfig = defaultServerConfig();
                return;
            }
            Gson gson = new Gson();
            serverConfig = gson.fromJson(serverConfigStr, ServerConfig.class);
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
            serverConfig = defaultServerConfig();
            // An unparsable cache is blanked so the next load goes straight to the default instead
            // of failing again.
            prefUtil.putString(cacheKey, "");

            Map<String, String> parms = new HashMap<>();
            parms.put("where", "ServerConfigManager|loadServerConfig");
            parms.put("exception", Log.getStackTraceString(ex));
            IxriZaLogger.logInfo("common", "sdkServerConig", parms);
        }
    }

    private void applyLoggerConfig(LoggerConfig loggerConfig) {
        if(loggerConfig != null) {
            LogConfig logConfig = new LogConfig.Builder()
                    .errorEnable(loggerConfig.isErrorEnable())
                    .infoEnable(loggerConfig.isInfoEnable())
                    .pushThresholdCount(loggerConfig.getLoggerSize())
                    .pushIntervalMs(loggerConfig.getLoggerInterval() * 1000L)
                    .create();
            IxriZaLogger.updateLogConfig(logConfig);
        }
    }

    private boolean tryUpdateRegionCode(String respJson) {
        boolean regionCodeUpdated = false;
        Gson gson = new Gson();
        Map<String, Object> respMap = gson.fromJson(respJson, new TypeToken<Map<String, Object>>(){}.getType());
        if (respMap != null && respMap.containsKey("currentRegionCode")) {
            // The cast expects a string value; any other JSON type throws, and onSuccess catches
            // it.
            String currRegionCode = (String)respMap.get("currentRegionCode");
            respMap.remove("currentRegionCode");
            // Only a body whose sole key is currentRegionCode counts as region-only; for example
            // {"currentRegionCode":"X","updateTime":5} leaves size 1, returns false and is parsed
            // as a full config.
            if (respMap.size() == 0) {
                regionCodeUpdated = true;
                if (serverConfig != null) {
                    serverConfig.setCurrentRegionCode(currRegionCode);
                }

                // The new code is merged into the cached JSON so a later loadServerConfig keeps
                // it; with no cache, nothing is written.
                String cachedServerConfig = getServerConfigJsonStr();
                if (!StringUtil.isEmpty(cachedServerConfig)) {
                    // Only get region code
                    JsonObject jObj = GsonUtil.parseToJsonObject(cachedServerConfig);
                    if (jObj != null) {
                        jObj.addProperty("currentRegionCode", currRegionCode);
                        prefUtil.putString(cacheKey, jObj.toString());
                    }
                }
            }
        }
        return regionCodeUpdated;
    }
}
