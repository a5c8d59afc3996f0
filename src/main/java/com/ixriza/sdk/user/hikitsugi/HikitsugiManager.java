package com.ixriza.sdk.user.hikitsugi;

import android.app.Activity;

import com.ixriza.sdk.user.base.LoginManager;

/**
 * The account hand-over ("hikitsugi") login. The tree has no hand-over module: an account taken
 * over is stored as any other, so its login is the SDK's login.
 */
public class HikitsugiManager {
    private static final HikitsugiManager INSTANCE = new HikitsugiManager();

    public static HikitsugiManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LoginManager.getInstance().login(activity);
    }
}
