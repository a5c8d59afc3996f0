/*
 * The SDK's remote logger. Error and fatal logs are queued HIGH and go out at once; info logs are
 * queued NORMAL and go out as a batch once pushThresholdCount of them have come or pushIntervalMs
 * has passed since the last batch. NetworkDispatcher sends them. Logs that could not be sent wait
 * in LoggerDao and are queued again, as a batch that is due, when the logger starts next. Logs made
 * before init wait in the queue.
 */
package com.ixriza.sdk.component.logger;

import android.content.Context;
import android.util.Log;

import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.component.logger.util.Utils;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public class IxriZaLogger {
    public static Context context;
    static LogConfig logConfig;
    static LogSDKInfoProvider providerProxy;

    private static final PriorityBlockingQueue<LogBean> queue = new PriorityBlockingQueue<>();
    private static NetworkDispatcher dispatcher;
    private static int infoCount;
    private static long lastBatchMs;

    public static synchronized void init(Context appContext, LogSDKInfoProvider provider, LogConfig config) {
        context = appContext.getApplicationContext();
        providerProxy = provider;
        logConfig = config;
        if (dispatcher == null) {
            try {
                List<LogBean> stored = LoggerDao.getInstance().loadAll();
                if (!stored.isEmpty()) {
                    NetworkDispatcher.pushNotification = true;
                    queue.addAll(stored);
                }
            } catch (Exception e) {
                Utils.loge(Log.getStackTraceString(e));
            }
            lastBatchMs = System.currentTimeMillis();
            dispatcher = new NetworkDispatcher(queue);
            dispatcher.start();
        }
    }

    public static void logError(String tag, Throwable throwable) {
        logError(tag, throwable, null);
    }

    public static void logError(String tag, Throwable throwable, Map<String, ?> extra) {
        queue.add(newBean(Priority.HIGH, "error", tag, throwable, extra));
    }

    public static void logFatal(String tag, Throwable throwable, Map<String, ?> extra, String errorCode, String errorMsg) {
        LogBean bean = newBean(Priority.HIGH, "fatal", tag, throwable, extra);
        bean.errorCode = errorCode;
        bean.errorMsg = errorMsg;
        queue.add(bean);
    }

    /**
     * A fatal log whose extra holds both the request's and the error's parameters.
     */
    public static void logFatal(String tag, Throwable throwable, Map<String, String> infoParams,
                                Map<String, Object> errorParams, String errorCode, String errorMsg) {
        Map<String, Object> extra = new HashMap<>(infoParams);
        extra.putAll(errorParams);
        logFatal(tag, throwable, extra, errorCode, errorMsg);
    }

    /**
     * Takes the switches and batch settings of the given config; where and how logs are sent stays.
     */
    public static synchronized void updateLogConfig(LogConfig config) {
        logConfig.errorEnable = config.errorEnable;
        logConfig.infoEnable = config.infoEnable;
        logConfig.pushThresholdCount = config.pushThresholdCount;
        logConfig.pushIntervalMs = config.pushIntervalMs;
    }

    /**
     * An info log whose extra holds both maps; the second may be null.
     */
    public static void logInfo(String tag, String event, Map<String, ?> extra, Map<String, ?> moreParams) {
        Map<String, Object> all = new HashMap<>(extra);
        if (moreParams != null) {
            all.putAll(moreParams);
        }
        logInfo(tag, event, all);
    }

    /**
     * Whether init has run.
     */
    public static synchronized boolean checkInitial() {
        return dispatcher != null;
    }

    /**
     * An info log made before init: it is stored with the logs not sent yet, which the logger queues when
     * it starts, so it outlives a process that ends first. The SDK facts come from the provider then.
     */
    public static synchronized void saveLogInfo(Context appContext, LogSDKInfoProvider provider, String tag,
                                                String event, Map<String, ?> extra, Map<String, ?> moreParams) {
        if (context == null) {
            context = appContext.getApplicationContext();
            providerProxy = provider;
        }
        Map<String, Object> all = new HashMap<>(extra);
        if (moreParams != null) {
            all.putAll(moreParams);
        }
        LogBean bean = newBean(Priority.NORMAL, "info", tag, null, all);
        bean.event = event;
        LoggerDao.getInstance().updateDBFromLogBean(bean, 0);
    }

    public static void logInfo(String tag, String event, Map<String, ?> extra) {
        LogBean bean = newBean(Priority.NORMAL, "info", tag, null, extra);
        bean.event = event;
        synchronized (IxriZaLogger.class) {
            long now = System.currentTimeMillis();
            if (logConfig != null && (++infoCount >= logConfig.pushThresholdCount
                    || now - lastBatchMs >= logConfig.pushIntervalMs)) {
                NetworkDispatcher.pushNotification = true;
                infoCount = 0;
                lastBatchMs = now;
            }
        }
        queue.add(bean);
    }

    private static LogBean newBean(Priority priority, String level, String tag, Throwable throwable, Map<String, ?> extra) {
        LogBean bean = new LogBean(priority, level, tag);
        if (throwable != null) {
            bean.message = Log.getStackTraceString(throwable);
        }
        if (extra != null) {
            bean.extra = new HashMap<>(extra);
        }
        return bean;
    }
}
