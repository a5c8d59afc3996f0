/*
 * Sends the email button's login, bind and register to the "email" provider through
 * UserInstanceManager, keyed by NAME, with a null callback so nothing here hears the outcome.
 */
package com.ixriza.sdk.entry.helper;

import android.app.Activity;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * The select-account screen's email button: the "email" provider's own screens.
 */
public class EmailLoginHelper {
    private static final String NAME = "email";

    public static void login(Activity activity) {
        UserInstanceManager.getInstance().login(NAME, activity, null);
    }

    public static void bind(Activity activity) {
        // The user id is read from AccountManager on each call, so bind targets whichever account
        // it holds at that moment; error toasts are always on.
        UserInstanceManager.getInstance().bind(NAME, activity, AccountManager.getInstance().getUserId(), true, null);
    }

    public static void register(Activity activity) {
        UserInstanceManager.getInstance().register(NAME, activity, null);
    }
}
