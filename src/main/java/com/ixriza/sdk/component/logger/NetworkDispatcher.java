/*
 * Runs a background thread that takes LogBeans from a shared priority queue, sends HIGH beans at
 * once and holds NORMAL beans in a buffer until pushNotification is set and the queue is empty,
 * then sends that buffer only on WiFi. Each send filters the beans by the current LogConfig,
 * merges every bean with cached common JSON into a signed body, and hands it to the configured
 * LogPusher. After a successful push the beans are removed from LoggerDao. After a failure they
 * are stored there as NORMAL. The loop ends only when quit() sets mQuit and then interrupts the
 * thread.
 */
package com.ixriza.sdk.component.logger;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.component.logger.exception.ProcessBodyException;
import com.ixriza.sdk.component.logger.network.LogPusher;
import com.ixriza.sdk.component.logger.util.GsonTools;
import com.ixriza.sdk.component.logger.util.NetworkUtils;
import com.ixriza.sdk.component.logger.util.SdkHttpUtil;
import com.ixriza.sdk.component.logger.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 网络处理请求的线程.
 */
public class NetworkDispatcher extends Thread {
    /**
     * 是否需要发送缓冲的 NORMAL 日志；发送后重置为 false。
     */
    public static volatile boolean pushNotification = false;
    private final Gson mLogBeanGson;
    private LogPusher mLogPusher;
    private LogConfig mConfig;
    /**
     * Holds NORMAL beans across loop iterations; it is cleared only after a WiFi flush, so while
     * off WiFi it keeps growing.
     */
    private List<LogBean> bufferLogBeans = new ArrayList<>();

    /**
     * Built lazily from BodyFactory on the first send and never rebuilt afterwards.
     */
    private String commonJsonReq;

    /**
     * The queue of log request to service.
     */
    private final PriorityBlockingQueue<LogBean> mQueue;

    /**
     * Volatile because quit() sets it from another thread and run() reads it on this one.
     */
    private volatile boolean mQuit = false;
    /**
     * Stays null if getInstance throws; every use is null-checked, so DB storage is then skipped
     * while sending still works.
     */
    private LoggerDao mLoggerDao = null;

    public NetworkDispatcher(PriorityBlockingQueue<LogBean> queue) {
        super("logger-thread-network");
        mQueue = queue;
        mLogBeanGson = LogBean.getGson();
        try {
            mLoggerDao = LoggerDao.getInstance();
        } catch (Throwable e) {
            Utils.loge(Log.getStackTraceString(e));
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The only exit is an InterruptedException seen while mQuit is true; other interrupts are
        // logged and the loop goes on.
        while (true) {
            try {
                // wait until network is available;
                if (!Utils.isNetworkAvailable(IxriZaLogger.context)) {
                    // Polls every 500 ms while offline; an interrupt during this sleep reaches the
                    // same catch as one during take().
                    Thread.sleep(500);
                    continue;
                }
                // Config is read again on every pass, so a LogConfig replaced in IxriZaLogger
                // applies from the next bean; it is read before take() blocks.
                reloadLogConfig();
                processRequest();
            } catch (InterruptedException e) {
                if (mQuit) {
                    // Restores the interrupt flag that was cleared when the exception was thrown,
                    // then returns.
                    Thread.currentThread().interrupt();
                    Utils.logi("NetworkDispatcher 正常退出！");
                    return;
                }
                Utils.logi("NetworkDispatcher 线程中断！");
            }
        }
    }

    private void reloadLogConfig() {
        mConfig = IxriZaLogger.logConfig;
        mLogPusher = mConfig.logPusher;
    }

    /**
     * The flag must be set before interrupting; otherwise run() could catch the interrupt with
     * mQuit still false and keep looping.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    private void processRequest() throws InterruptedException {
        // Blocks until a bean is available, in the order set by the queue's comparator.
        final LogBean bean = mQueue.take();
        if (bean == null) {
            return;
        }
        if (bean.priority == Priority.NORMAL) { // NORMAL 日志不马上发送，先放入缓冲
            bufferLogBeans.add(bean);
            // Waiting for an empty queue lets a burst go out as one request: with the flag set and
            // three NORMAL beans queued, the first two are only buffered and the third sends all
            // three.
            if (pushNotification && mQueue.size() == 0) {
                // 仅在 WiFi 下发送缓冲的日志，否则将当前日志存入数据库
                if (NetworkUtils.getWifiEnabled()) {
                    // The result is ignored: beans that fail are already written to the DB by
                    // performRequest, so clearing the buffer and resetting the flag happen either
                    // way.
                    performRequest(bufferLogBeans);
                    bufferLogBeans.clear();
                    pushNotification = false;
                } else {
                    if (mLoggerDao != null) {
                        // Only the bean just taken is written. The buffer keeps everything and
                        // pushNotification stays set, so the next NORMAL bean taken with an empty
                        // queue checks WiFi again.
                        mLoggerDao.updateDBFromLogBean(bean, 1);
                    }
                }
            }
        } else if (bean.priority == Priority.HIGH) { // HIGH 日志立马发送
            performRequest(Arrays.asList(bean));
        }
    }

    /**
     * Returns true when there is nothing to send or the push succeeds, and false when building the
     * body or pushing throws.
     */
    boolean performRequest(List<LogBean> logBeans) {
        if (logBeans.isEmpty()) {
            return true;
        }
        List<LogBean> pushedLogBeans = filterLogBean(logBeans);
        try {
            // The common JSON is computed once and reused for every later request.
            if (TextUtils.isEmpty(commonJsonReq)) {
                CommonBodyBean commonBodyBean = BodyFactory.getCommonBodyBean();
                commonJsonReq = new Gson().toJson(commonBodyBean);
            }
            String body = processBody(commonJsonReq, pushedLogBeans);
            if (Utils.isTrimEmpty(body)) {
                Utils.loge("body is blank,skip the perform request!!");
                return true;
            }
            // A failed push throws, so the DB removal below runs only after a successful push.
            mLogPusher.push(mConfig.url, body, mConfig.extraHttpHeader);
            if (mLoggerDao != null) {
                mLoggerDao.removeFromLogBean(pushedLogBeans);
            }
            return true;
        } catch (Exception e) {
            // Reached by both ProcessBodyException from processBody and push failures.
            Utils.logi("push失败，将数据存入数据库或者在数据库中更新!");
            try {
                if (mLoggerDao != null) {
                    for (LogBean bean : pushedLogBeans) {
                        // Failed beans are demoted to NORMAL before they are stored, so later
                        // sends treat them as buffered logs.
                        bean.priority = Priority.NORMAL;
                        mLoggerDao.updateDBFromLogBean(bean, -1);
                    }
                }
            } catch (Exception e1) {
                // DB errors are only printed; the method still reports failure by returning false.
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 根据log日志中的类型，过滤掉需要过滤的类型。<p> 只有errorEnable和infoEnable都开启时才不过滤任何类型. <p/>
     *
     * @param logBeans 原始的LogBeans集合
     * @return LogBeans 过滤好之后的集合
     */
    private List<LogBean> filterLogBean(List<LogBean> logBeans) {
        // Reads IxriZaLogger.logConfig directly instead of mConfig. With both flags on, the same
        // list instance is returned. With only errorEnable on, only HIGH beans are kept; with only
        // infoEnable on, only NORMAL beans. With neither on, the result is an empty list.
        final LogConfig logConfig = IxriZaLogger.logConfig;
        if (logConfig.errorEnable && logConfig.infoEnable) { // 如果设置了这两个属性，过滤就是它本身。
            return logBeans;
        }
        List<LogBean> retList = new ArrayList<>();
        if (logConfig.errorEnable) {
            for (LogBean bean : logBeans) {
                if (bean.priority == Priority.HIGH) {
                    retList.add(bean);
                }
            }
        } else if (logConfig.infoEnable) {
            for (LogBean bean : logBeans) {
                if (bean.priority == Priority.NORMAL) {
                    retList.add(bean);
                }
            }
        }
        return retList;
    }

    /**
     * 把List进行转化成真正的Body类。
     * @param commonJson 设备信息等公共Json数据
     * @param logBeans 具体日志数据
     * @return 最终包含所有日志信息的Json数据,logBeans为null时为null
     * @throws ProcessBodyException 解析异常
     */
    private String processBody(String commonJson, List<LogBean> logBeans) throws ProcessBodyException {
        // A null result is treated as a blank body by performRequest, which then skips the push
        // and returns true.
        if (logBeans == null) {
            return null;
        }

        try {
            // Without common JSON the beans are serialized as a bare array, with no URL encoding
            // and no signing.
            if (Utils.isTrimEmpty(commonJson)) {
                return mLogBeanGson.toJson(logBeans);
            }
            JsonParser parser = new JsonParser();
            JsonObject commonObj = parser.parse(commonJson).getAsJsonObject();
            List<JsonObject> logJsonList = new ArrayList<>();
            for (LogBean logBean : logBeans) {
                if (logBean == null) continue;

                String bean = mLogBeanGson.toJson(logBean);
                if (Utils.isTrimEmpty(bean)) continue;

                JsonObject logJson = parser.parse(bean).getAsJsonObject();
                // PREFER_FIRST_OBJ keeps the log's own value when a scalar key clashes: log
                // {"ts":1} merged with common {"ts":2,"os":"a"} becomes {"ts":1,"os":"a"}.
                GsonTools.extendJsonObject(logJson, GsonTools.ConflictStrategy.PREFER_FIRST_OBJ, commonObj);
                logJsonList.add(logJson);
            }
            // The whole array of merged logs is serialized, then URL-encoded as UTF-8 and sent as
            // a single string field.
            String reqData = URLEncoder.encode(mLogBeanGson.toJson(logJsonList), "UTF-8");
            Map<String, Object> map = new HashMap<>();
            // When providerProxy is null, the appid falls back to the fixed literal.
            map.put("appid", IxriZaLogger.providerProxy == null ? "APP_ID_PLACEHOLDER" : IxriZaLogger.providerProxy.getAppId());
            map.put("reqdata", reqData);
            map.put("securemode", "MD5");
            // sign is computed over appid, reqdata and securemode, and only then added, so the
            // signature never covers itself.
            map.put("sign", SdkHttpUtil.sign(map));
            return SdkHttpUtil.mapToJsonStr(map);
        } catch (Exception e) {
            // Any parse, encode or sign failure is wrapped, so performRequest's catch stores the
            // beans in the DB.
            throw new ProcessBodyException(e);
        }
    }
}
