/*
 * Sends the WeChat button's login, bind and register to the "wechat" provider through
 * UserInstanceManager, keyed by NAME, with the caller's callback passed on.
 */
package com.ixriza.sdk.entry.helper;

import android.app.Activity;

import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * The select-account screen's WeChat button: the "wechat" provider; with none registered, its
 * actions report failure.
 */
public class WechatLoginHelper {
    private static final String NAME = "wechat";

    public static void login(Activity activity, UserApiActionCallback callback) {
        UserInstanceManager.getInstance().login(NAME, activity, callback);
    }

    /**
     * The caller supplies the account id to bind rather than it being read from AccountManager;
     * error toasts are always on.
     */
    public static void bind(Activity activity, String sdkUserId, UserApiActionCallback callback) {
        UserInstanceManager.getInstance().bind(NAME, activity, sdkUserId, true, callback);
    }

    public static void register(Activity activity, UserApiActionCallback callback) {
        UserInstanceManager.getInstance().register(NAME, activity, callback);
    }
}
