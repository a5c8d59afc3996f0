/*
 * Sets up the Google user module when the SDK initializes its modules. A valid Google config gives
 * GoogleManager the Play client id and then registers it with the user instance registry; a
 * missing config is reported and stops initialization with an exception. A nested Handler subclass
 * forwards each message to a target handler and reports any exception thrown during dispatch
 * instead of letting it propagate.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.util.GoogleServiceUtil;
import com.ixriza.sdk.user.base.UserInstanceManager;

import java.util.HashMap;
import java.util.Map;

public class UserGoogleModuleService implements IModuleService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity gameActivity, SDKConfig sdkConfig) {
        SDKConfig.GoogleConfig googleConfig = sdkConfig.google;
        // Both a google section and a non-empty googlePlayClientId are needed; a null section or
        // an empty id takes the error branch.
        if (googleConfig != null && !TextUtils.isEmpty(googleConfig.googlePlayClientId)) {

            GoogleManager googleManager = GoogleManager.getInstance();
            // The id is set before registration, so GoogleApi has its server client id before any
            // login through the registered instance can build the sign-in client.
            googleManager.setGooglePlayClientId(googleConfig.googlePlayClientId);
            UserInstanceManager.getInstance().registerUserInstance(googleManager);

        } else {
            // The report is wrapped so that a failure inside the logger is only written to the
            // local log, and the IllegalArgumentException below is still thrown without
            // GoogleManager being registered.
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("where", "UserGoogleModuleService|initModule");
                map.put("what", "配置文件内容异常，google节点错误");
                IxriZaLogger.logFatal("common", null, map,
                        "GoogleConfigError", "");

            } catch (Throwable t) {
                LogUtil.e(Log.getStackTraceString(t));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的google内容是否正确！");
        }
    }

    // 代理Google API的Handler，捕获分发消息时的异常并上报
    private static class HandlerProxy extends Handler {
        private Handler targetHandler;
        public HandlerProxy(Looper main) {
            super(main);
        }

        /**
         * This must be called before any message is dispatched, because dispatchMessage forwards
         * to this target unconditionally.
         */
        void setTarget(Handler target) {
            targetHandler = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Exceptions from the target are reported, logged and then swallowed, so they never
            // reach the Looper; Errors are not caught and still propagate.
            try {
                LogUtil.e("Google--->dispatchMessage by proxy");
                targetHandler.dispatchMessage(msg);
            } catch (Exception e) {
                logDispatchFailure(e);
                LogUtil.e(Log.getStackTraceString(e));

            }
        }

        private void logDispatchFailure(Exception e) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("where", "GoogleApi|HandlerProxy, version:" + GoogleServiceUtil.GOOGLE_CLIENT_VERSION);
                map.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("common", "hookGoogleApiManager", map);
            } catch (Throwable t) {
                LogUtil.e(Log.getStackTraceString(t));
            }
        }
    }
}
