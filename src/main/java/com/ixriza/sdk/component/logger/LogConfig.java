/*
 * Where and how the logger sends: the log endpoint's URL and extra headers, the LogPusher, which
 * kinds of log are on, and when info logs go out as a batch (after pushThresholdCount of them or
 * pushIntervalMs after the last batch).
 */
package com.ixriza.sdk.component.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixriza.sdk.component.logger.network.BasicLogPusher;
import com.ixriza.sdk.component.logger.network.LogPusher;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;
import java.util.Map;

public class LogConfig {
    public LogPusher logPusher = BasicLogPusher.getLogPusher();
    public String url;
    public Map<String, String> extraHttpHeader = new HashMap<>();
    public boolean errorEnable = true;
    public boolean infoEnable = true;
    public int pushThresholdCount = 10;
    public long pushIntervalMs = 60_000L;

    public LogConfig(String url) {
        this.url = url;
    }

    /**
     * True unless the app is debuggable; only a debuggable app writes request bodies to logcat.
     */
    public static boolean releaseEnv() {
        Context context = IxriZaCore.getApplicationContext();
        return context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
