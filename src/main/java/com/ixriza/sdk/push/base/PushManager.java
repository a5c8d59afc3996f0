/*
 * Singleton that connects a registered IPushInstance to the SDK server and to the
 * notification-open flow. An activity calls checkPushMessage to store the push info from a tapped
 * notification in shared preferences. processPendingPushMessage later reads that info once a push
 * token exists, saves its custom info, reports the open and then clears the stored value. Token
 * registration is gated by enableTokenRegistration and a logged-in user id, and falls back to
 * refreshToken when no token is cached yet. The push-switch query and update, and the
 * receive-event logging, are stand-alone HTTP or log calls.
 */
package com.ixriza.sdk.push.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.push.PushSwitchCallback;
import com.ixriza.sdk.callback.push.QueryPushSwitchCallback;
import com.ixriza.sdk.callback.push.bean.PushSwitchInfo;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.push.base.http.PushApiClient;
import com.ixriza.sdk.push.base.http.PushSwitchApiClient;
import com.ixriza.sdk.push.base.model.PushInfo;
import com.ixriza.sdk.push.base.model.QueryPushSwitchResultWrapper;
import com.ixriza.sdk.push.base.model.ReceivedPushData;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * Preference file and key that hold at most one pending notification payload between
     * checkPushMessage and processPendingPushMessage.
     */
    private static final String PREFS_NAME = "SdkPush";

    private static final String PUSH_MESSAGE_INFO_KEY = "PushMessageInfo";

    /**
     * Created lazily from the application context the first time it is needed, so IxriZaCore must
     * already have a context by then.
     */
    private SharedPrefUtil sharedPref;

    private IPushInstance pushInstance;
    private PushCallback pushCallback;

    /**
     * Stays false until enableTokenRegistration is called; until then registerPushTokenToSdkServer
     * does nothing.
     */
    private boolean tokenRegistrationEnabled = false;

    /**
     * The holder class is loaded only on the first getInstance call, which gives lazy, thread-safe
     * creation without locking.
     */
    private static class SingletonHolder {
        private static final PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return PushManager.SingletonHolder.instance;
    }

    private PushManager() {

    }

    /**
     * Consumes the stored payload only when both a push token and a payload exist; if either is
     * missing, nothing is read or cleared, so the payload waits for a later call.
     */
    void processPendingPushMessage() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        // Falls back to the default config so the two flags below always have values, even before
        // the server config has loaded.
        if (serverConfig == null) {
            serverConfig = ServerConfigManager.getInstance().defaultServerConfig();
        }
        final boolean isClearAll = serverConfig.isNotificationClearAll();
        final boolean isPushDataReport = serverConfig.isPushDataReport();
        // Returns before touching preferences, so a payload stored earlier survives until a push
        // instance is registered.
        if (pushInstance == null) {
            return;
        }
        if (sharedPref == null) {
            sharedPref = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREFS_NAME);
        }
        final String token = pushInstance.getToken();
        String msg = sharedPref.getString(PUSH_MESSAGE_INFO_KEY);
        if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(msg)) {
            PushInfo msgInfo = null;
            try {
                // A malformed payload is only logged; execution still reaches the clearing step
                // below, so bad data is dropped rather than retried.
                msgInfo = new Gson().fromJson(msg, PushInfo.class);
            } catch (Exception e) {
                IxriZaLogger.logError("common", e);
            }
            if (msgInfo != null) {
                //如果有customInfo
                PushInfo.CustomInfo customInfo = msgInfo.getCustomInfo();
                if (customInfo != null) {
                    try {
                        // Custom info is saved even when msgInfo is empty and nothing is reported.
                        PushInfoStore.save(customInfo);
                    } catch (Exception e) {
                        IxriZaLogger.logError("common", e);
                    }
                }
                //点击通知时上报通知打开
                final String msgInfoStr = msgInfo.getMsgInfo();
                if (!StringUtil.isEmpty(msgInfoStr)) {
                    // The body is built when the request runs, so it carries the user id at that
                    // moment together with the token captured above.
                    IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                        @Override
                        public Observable<SdkHttpResult> generateObservable() {
                            Map<String, Object> map = new HashMap<>();
                            String sdid = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId();
                            map.put("userid", AccountProvider.getUserId());
                            map.put("deviceid", sdid);
                            map.put("devicetoken", token);
                            map.put("msginfo", msgInfoStr);
                            return PushApiClient.getInstance().messageOpen(SdkRequestBodyFactory
                                    .createRequestBody(map));
                        }

                    }, new SimpleSdkHttpResultObserver(false));

                    //点击通知时上报点击事件
                    if (isPushDataReport) {
                        // This second report goes to the business-data service and needs a taskid
                        // inside msgInfo; see reportNoticeOpen.
                        reportNoticeOpen(msgInfoStr);
                    }

                }
            }
            // Clears the payload whether or not parsing and reporting worked, so each tapped
            // notification is handled at most once.
            sharedPref.putString(PUSH_MESSAGE_INFO_KEY, "");

            // 点击后清除所有Notifications
            if (isClearAll) {
                clearNotifications();
            }
        }
    }

    boolean isPushAvailable() {
        if (pushInstance == null) {
            return false;
        }
        return pushInstance.isAvailable();
    }

    /**
     * Only stores the payload; the report happens later in processPendingPushMessage. A second tap
     * before that overwrites the first payload.
     */
    public void checkPushMessage(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }

        if (intent == null || !intent.hasExtra(PushNotificationManager.KEY_PUSH_INFO)) {
            return;
        }

        String pushMsgInfo = intent.getStringExtra(PushNotificationManager.KEY_PUSH_INFO);

        if (!StringUtil.isEmpty(pushMsgInfo)) {
            if (sharedPref == null) {
                sharedPref = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREFS_NAME);
            }

            sharedPref.putString(PUSH_MESSAGE_INFO_KEY, pushMsgInfo);
        }
    }

    /**
     * Returns an empty string, not null, when no push instance is registered.
     */
    String getPushToken() {
        if (pushInstance == null) {
            return "";
        }
        return pushInstance.getToken();
    }

    void registerPushTokenToSdkServer() {

        LogUtil.e("registerPushTokenToSdkServer: ");
        if (pushInstance == null || !tokenRegistrationEnabled) {
            return;
        }
        final String uid = AccountProvider.getUserId();
        if (StringUtil.isEmpty(uid)) {
            return;
        }
        String token = pushInstance.getToken();
        if (!TextUtils.isEmpty(token)) {
            // With a cached token the device is registered directly; otherwise a refresh fetches a
            // token and registers it once the token changes.
            registerDevice(uid, token, pushInstance.getPushChannel());
        } else {
            refreshToken("", true);
        }
    }

    void enableTokenRegistration() {
        tokenRegistrationEnabled = true;
    }

    /**
     * Fire-and-forget registration; a failure is logged with its stack trace and, outside release
     * mode, shown as a toast.
     */
    private void registerDevice(final String uid, final String token, final String pushChannel) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                LogUtil.e("registerDevice:" + token);
                return PushApiClient.getInstance().registerDevice(PushApiClient
                        .buildRegisterRequest(uid, token, pushChannel));
            }
        }, new SimpleSdkHttpResultObserver(false) {

            @Override
            protected void doOnError(Throwable throwable) {
                super.doOnError(throwable);
                try {
                    Map<String, String> messages = new HashMap<>();
                    messages.put("where", "PushManager|registerPushTokenToSdkServer");
                    messages.put("what", "Failed to register token to sdk server");
                    messages.put("exception", Log.getStackTraceString(throwable));
                    IxriZaLogger.logInfo("common", "pushToken", messages);
                } catch (Throwable t) {
                    LogUtil.e(Log.getStackTraceString(t));
                }
                if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
                    ToastUtil.showToastLong(IxriZaCore.getApplicationContext(),
                            "向SDK服务端注册推送服务失败，请检查网络");
                }
            }


        });
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }

    /**
     * On success the callback gets the parsed list. It is null when the wrapper parses to null,
     * and empty when parsing throws.
     */
    public void getPushSwitch(final QueryPushSwitchCallback queryCallback) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("gameUid", IxriZaCore.getGamePlayerId());
                return PushSwitchApiClient.getInstance().getSwitch(SdkRequestBodyFactory
                        .createRequestBody(map));
            }
        }, new SimpleSdkHttpResultObserver(false) {
            @Override
            protected void onFailed(Throwable throwable) {
                if (queryCallback != null) {
                    Map<String, Object> errorMap = buildErrorMap(throwable);
                    queryCallback.onQueryFailed(errorMap);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (queryCallback != null) {
                    List<PushSwitchInfo> resultList = null;
                    try {
                        QueryPushSwitchResultWrapper resultWrapper = new Gson().fromJson(data,
                                new TypeToken<QueryPushSwitchResultWrapper>() {
                                }.getType());
                        if (resultWrapper != null)
                            resultList = resultWrapper.getResultList();
                    } catch (Exception e) {
                        IxriZaLogger.logError("common", e);
                        resultList = new ArrayList<>();
                    }

                    queryCallback.onQuerySuccess(resultList);
                }
            }
        });
    }

    public void receivePushEventReport(
            ReceivedPushData receivedPushData,
            Throwable throwable,
            String extraMsg) {
        // Defaults to true, so a failed check reports notifications as enabled.
        boolean notificationEnable = true;
        try {
            notificationEnable = NotificationUtil.isNotificationEnable(IxriZaCore.getApplicationContext());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("isNotificationEnabled", String.valueOf(notificationEnable));
        if (receivedPushData != null) {
            dataMap.put("u", receivedPushData.getU());
            dataMap.put("title", receivedPushData.getTitle());
            dataMap.put("body", receivedPushData.getBody());
        }
        if (throwable != null) {
            dataMap.put("stackTrace", Log.getStackTraceString(throwable));
        }
        if (!TextUtils.isEmpty(extraMsg)) {
            dataMap.put("msg", extraMsg);
        }
        // Once the logger is initialised the event goes out directly; before that it is saved with
        // SDK info so it is not lost.
        if (IxriZaLogger.checkInitial()) {
            IxriZaLogger.logInfo("common", "receivePushEvent", dataMap, null);
        } else {
            IxriZaLogger.saveLogInfo(IxriZaCore.getApplicationContext(), new LogSDKInfoProvider(),
                    "common", "receivePushEvent", dataMap, null);
        }
    }

    /**
     * Does nothing without a push instance. With register true, the device is registered only when
     * the token really changed and a user id exists, because BasePush-style instances call the
     * listener only on change.
     */
    public void refreshToken(String token, final boolean register) {
        if (pushInstance != null) {
            pushInstance.refreshToken(token, new IPushInstance.OnTokenRefreshedListener() {
                @Override
                public void onTokenRefreshed(String token) {
                    if (register) {
                        final String uid = AccountProvider.getUserId();
                        if (StringUtil.isEmpty(uid)) {
                            return;
                        }
                        String pushChannel = pushInstance.getPushChannel();
                        registerDevice(uid, token, pushChannel);
                    }
                }
            });

        }
    }

    public void registerDidReceiveMessageCallback(PushCallback callback) {
        pushCallback = callback;
    }

    /**
     * A null instance is ignored and the one registered earlier is kept; refresh true fetches a
     * token without registering it.
     */
    public void registerPushInstance(IPushInstance pushInstance, boolean refresh) {
        if (pushInstance == null) {
            return;
        }
        this.pushInstance = pushInstance;
        if (refresh) {
            refreshToken("", false);
        }
    }

    public void setPushSwitch(final String type, final boolean enabled, final PushSwitchCallback callback) {

        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> map = new HashMap<>();
                map.put("gameUid", IxriZaCore.getGamePlayerId());
                map.put("type", type);
                // The server expects the switch state as 1 for enabled and 0 for disabled.
                map.put("status", enabled ? 1 : 0);
                return PushSwitchApiClient.getInstance().setSwitch(SdkRequestBodyFactory
                        .createRequestBody(map));
            }
        }, new SimpleSdkHttpResultObserver(false) {
            @Override
            protected void onFailed(Throwable throwable) {

                if (callback != null) {
                    Map<String, Object> errorMap = buildErrorMap(throwable);
                    callback.onPushSwitchFailed(errorMap);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onPushSwitchSuccess();
                }
            }
        });
    }

    private void clearNotifications() {
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Cancels every notification this app has posted, not only the one that was tapped.
        manager.cancelAll();
    }

    private void reportNoticeOpen(String msgInfo) {
        if (StringUtil.isEmpty(msgInfo)) {
            return;
        }

        String taskid = null;
        try {
            JSONObject json = new JSONObject(msgInfo);
            // A missing key yields null through optString's fallback, and invalid JSON leaves
            // taskid null, so both cases stop at the check below.
            taskid = json.optString("taskid", null);
        } catch (JSONException e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        if (TextUtils.isEmpty(taskid)) {
            return;
        }

        // Stays -1 below API 23, where getActiveNotifications does not exist, or when no context
        // is available; otherwise it is the number of this app's notifications still showing.
        int unOpenedCount = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = IxriZaCore.getApplicationContext();
            if (context != null) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context
                        .NOTIFICATION_SERVICE);
                StatusBarNotification[] allStatusBars = manager.getActiveNotifications();
                if (allStatusBars != null) {
                    unOpenedCount = allStatusBars.length;
                }
            }
        }
        // Goes to the registered report service; without one the report is skipped.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("noticeid", taskid);
        map.put("unopenmessages", unOpenedCount);
        ReportProvider.reportBusinessDataToKafka("sdk_basic", "noticeopen", map);
    }

    /**
     * Always returns both keys. For example, an IOException with message "timeout" gives errorCode
     * "" and errorMsg "timeout", and only a ServerError supplies its return code. errorMsg may be
     * null if the throwable has no message.
     */
    private Map<String, Object> buildErrorMap(Throwable throwable) {
        String errorMsg = "";
        String errorCode = "";
        if (throwable != null) {
            errorMsg = throwable.getMessage();
            if (throwable instanceof SdkHttpResultObserver.ServerError) {
                SdkHttpResultObserver.ServerError error = (SdkHttpResultObserver.ServerError) throwable;
                errorCode = error.getRtnCode();
            }
        }
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("errorCode", errorCode);
        errorMap.put("errorMsg", errorMsg);
        return errorMap;
    }
}
