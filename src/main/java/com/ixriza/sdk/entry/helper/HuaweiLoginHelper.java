/*
 * Sends the Huawei button's actions to the "huawei" provider through UserInstanceManager, each as
 * a one-line call keyed by NAME with the caller's callback passed on.
 */
package com.ixriza.sdk.entry.helper;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * The select-account screen's Huawei button: the "huawei" provider; with none registered, its
 * actions report failure.
 */
public class HuaweiLoginHelper {
    private static final String NAME = "huawei";

    public static void login(Activity activity, UserApiActionCallback callback) {
        UserInstanceManager.getInstance().login(NAME, activity, callback);
    }

    /**
     * The bind target is AccountManager's current user id, read at call time, and the caller
     * decides showErrorToast, as in the Google helper.
     */
    public static void bind(Activity activity, boolean showErrorToast, UserApiActionCallback callback) {
        UserInstanceManager.getInstance().bind(NAME, activity, AccountManager.getInstance().getUserId(), showErrorToast, callback);
    }

    public static void register(Activity activity, UserApiActionCallback callback) {
        UserInstanceManager.getInstance().register(NAME, activity, callback);
    }

    /**
     * Passes an activity result, with its codes and data unchanged, to the provider registered
     * under NAME.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInstanceManager.getInstance().onActivityResult(NAME, requestCode, resultCode, data);
    }
}
