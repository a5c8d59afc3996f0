/*
 * Platform code 10 of the game's login and bind API, and the game's Google services (achievements,
 * the video overlay, the listeners): calls on the GoogleManager registered under "google". With none
 * registered, login and bind tell the listener a failure, the listeners are kept for it and the rest
 * does nothing.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

public class GoogleServiceHelper {
    private static final String NAME = "google";

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        GoogleManager google = google(listener);
        if (google != null) {
            google.loginWithGoogleGames(activity, listener);
        }
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        GoogleManager google = google(listener);
        if (google != null) {
            google.bindWithGoogleGames(activity, listener);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInstanceManager.getInstance().onActivityResult(NAME, requestCode, resultCode, data);
    }

    /**
     * Kept by GoogleManager even before its module registers it; but GoogleManager is built from the core's
     * context, which the SDK's init sets, so a listener set before that init throws NullPointerException.
     */
    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        GoogleManager.getInstance().setOnGoogleBindListener(listener);
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        GoogleManager.getInstance().setOnGoogleLoginListener(listener);
    }

    public static void showVideoOverlay() {
        GoogleManager google = google(null);
        if (google != null) {
            google.showVideoOverlay();
        }
    }

    /**
     * Achievements can be unlocked while the logged-in account is bound to a signed-in Google account.
     */
    public static boolean isAchievementUnlockable() {
        GoogleManager google = google(null);
        return google != null && google.isLoginByGoogle();
    }

    public static void unlockAchievement(String achievementId) {
        GoogleManager google = google(null);
        if (google != null) {
            google.unlockAchievement(achievementId);
        }
    }

    public static void incrementAchievement(String achievementId, int steps) {
        GoogleManager google = google(null);
        if (google != null) {
            google.incrementAchievement(achievementId, steps);
        }
    }

    public static void viewAchievementInfo() {
        GoogleManager google = google(null);
        if (google != null) {
            google.displayAchievement();
        }
    }

    /**
     * The registered Google provider; when there is none, the listener, if any, hears a failure.
     */
    private static GoogleManager google(OnUserApiCallbackListener listener) {
        GoogleManager google = (GoogleManager) UserInstanceManager.getInstance().getUserInstance(NAME);
        if (google == null && listener != null) {
            listener.onFailed(IxriZaAccount.BUSINESS_ERROR, "");
        }
        return google;
    }
}
