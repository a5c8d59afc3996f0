/*
 * Opens the account screens by type: 1 login, 2 start a new game (register), 3 bind go to the
 * select-account screen; 4 to 8 (the safe-password pages) and the user center go to the
 * user-center host, with the type in the arguments.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixriza.sdk.user.base.util.RouteUtil;

public class UserActivityManager {
    public static final String SELECT_ACCOUNT_TYPE_KEY = "select_account_type_key";
    /** The route of the user center's main page. */
    public static final String USER_CENTER_ROUTE = "user_center";
    /** The route of the security password's page (types 5 to 8). */
    public static final String SECURITY_PWD_ROUTE = "security_pwd";

    public static void skipToSelectAccountTypeActivity(Activity activity, int type, Bundle extras) {
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putInt(SELECT_ACCOUNT_TYPE_KEY, type);
        if (type >= SelectAccountTypeActivity.ACCOUNT_TYPE_LOGIN && type <= SelectAccountTypeActivity.ACCOUNT_TYPE_BIND) {
            activity.startActivity(new Intent(activity, SelectAccountTypeActivity.class).putExtras(args));
        } else {
            RouteUtil.open(activity, type >= 5 ? SECURITY_PWD_ROUTE : USER_CENTER_ROUTE, args);
        }
    }

    /**
     * The login screen: the select-account screen in login mode.
     */
    public static void skipToThirdPartyLoginActivity(Activity activity, boolean isFromMainActivity) {
        skipToSelectAccountTypeActivity(activity, SelectAccountTypeActivity.ACCOUNT_TYPE_LOGIN, null);
    }

    public static void skipToUserCenterActivity(Activity activity) {
        RouteUtil.open(activity, USER_CENTER_ROUTE);
    }
}
