package com.ixriza.sdk.core.serverconfig;

import java.util.List;
import java.util.Map;

/**
 * The SDK's settings that the server hands out, as Gson reads them from getConfig's data.
 */
public class ServerConfig {
    private long updateTime;
    private int apiLogRate;
    private Map<String, List<String>> apiLogList;
    private LoggerConfig sdkLogger;
    private String currentRegionCode;
    /**
     * The kind of the game's Facebook app; "gaming" asks Facebook login for the gaming permissions.
     */
    private String fbType;
    /** Account deletion is offered on Android: the user center shows its settings tab. */
    private boolean accountDeleteAndroid;

    public boolean isAccountDeleteAndroid() {
        return accountDeleteAndroid;
    }
    private boolean notificationClearAll;
    private boolean pushDataReport;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setApiLogRate(int apiLogRate) {
        this.apiLogRate = apiLogRate;
    }

    public void setApiLogList(Map<String, List<String>> apiLogList) {
        this.apiLogList = apiLogList;
    }

    public LoggerConfig getSdkLogger() {
        return sdkLogger;
    }

    public void setCurrentRegionCode(String currentRegionCode) {
        this.currentRegionCode = currentRegionCode;
    }

    public String getFbType() {
        return fbType;
    }

    /**
     * Whether opening a push's notification clears all of the app's notifications.
     */
    public boolean isNotificationClearAll() {
        return notificationClearAll;
    }

    /**
     * Whether a push's notification open is also sent as business data.
     */
    public boolean isPushDataReport() {
        return pushDataReport;
    }
}
