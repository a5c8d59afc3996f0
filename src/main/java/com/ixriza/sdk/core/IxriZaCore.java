/*
 * Holds what the SDK's init sets going: the application and the SDK config, and answers the app and
 * game facts that the SDK's parts ask for. init must run before the getters.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixriza.sdk.core.config.SDKConfig;

import java.util.Locale;

public class IxriZaCore {
    private static final String SDK_VERSION = "1.0.0";
    private static Application application;
    private static SDKConfig sdkConfig;
    private static Activity gameActivity;

    public static void init(Application app, Activity activity, SDKConfig config) {
        application = app;
        gameActivity = activity;
        sdkConfig = config;
    }

    /**
     * The game's activity that the SDK's init was given.
     */
    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static String getGameAppId() {
        return sdkConfig.appId;
    }

    /**
     * The game's key on the SDK server; it signs request bodies.
     */
    public static String getGameAppKey() {
        return sdkConfig.appKey;
    }

    /**
     * The app's version name, "" when the package manager cannot tell it.
     */
    public static String getAppVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The game's channel on the SDK server, from the SDK config.
     */
    public static String getGameChannel() {
        return sdkConfig.channel;
    }

    /**
     * The language the game shows, as the device's language code.
     */
    public static String getGameLanguageStr() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Base URL of the SDK server, from the SDK config.
     */
    public static String getServerHost() {
        return sdkConfig.serverHost;
    }
}
