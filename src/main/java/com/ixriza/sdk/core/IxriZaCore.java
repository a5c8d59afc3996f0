/*
 * Holds what the SDK's init sets going: the application and the SDK config, and answers the app and
 * game facts that the SDK's parts ask for. init must run before the getters.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.os.Bundle;

import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.Locale;

public class IxriZaCore {
    private static final String SDK_VERSION = "1.0.0";
    private static Application application;
    private static SDKConfig sdkConfig;
    private static int startedActivities;
    private static Activity gameActivity;

    /**
     * The SDK's init from the game's activity.
     */
    public static void init(Application app, Activity activity, SDKConfig config) {
        gameActivity = activity;
        init(app, config);
    }

    public static void init(Application app, SDKConfig config) {
        if (application != app) {
            app.registerActivityLifecycleCallbacks(new StartedActivityCounter());
        }
        application = app;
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

    public static Locale getGameLanguage() {
        return Locale.getDefault();
    }

    /**
     * Shows the SDK's text in the given language.
     */
    public static void setGameLanguage(Locale language) {
        Configuration configuration = application.getResources().getConfiguration();
        configuration.setLocale(language);
        application.getResources().updateConfiguration(configuration, application.getResources().getDisplayMetrics());
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(getGameLanguage()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean getChinaVersion() {
        return IxriZaIdentifier.isChinaVersion();
    }

    /**
     * Base URL of the SDK server, from the SDK config.
     */
    public static String getServerHost() {
        return sdkConfig.serverHost;
    }

    /**
     * Whether the SDK talks to the live server: RELEASE is the one OneMTSDKHttpEnvironment there is.
     */
    public static boolean isHttpEnvironmentReleaseMode() {
        return true;
    }

    /**
     * The game's player id; the game hands its player to the SDK nowhere in this tree, so it is empty.
     */
    public static String getGamePlayerId() {
        return "";
    }

    /**
     * True while none of the app's activities is started (shown), counted since init.
     */
    public static boolean isAppRunningOnBackground() {
        return startedActivities == 0;
    }

    private static class StartedActivityCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
