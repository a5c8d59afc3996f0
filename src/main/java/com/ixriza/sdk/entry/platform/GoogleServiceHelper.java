/*
 * Platform code 10 of the game's login and bind API, and the game's Google services (achievements,
 * the video overlay, the listeners): the "google" provider's own members, called by name on the
 * instance registered under "google". With none registered, login and bind tell the listener a
 * failure and the rest does nothing.
 */
package com.ixriza.sdk.entry.platform;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

import java.lang.reflect.InvocationTargetException;

public class GoogleServiceHelper {
    private static final String NAME = "google";

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        callOrFail("loginWithGoogleGames", activity, listener);
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        callOrFail("bindWithGoogleGames", activity, listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInstanceManager.getInstance().onActivityResult(NAME, requestCode, resultCode, data);
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        call("setOnGoogleBindListener", new Class<?>[]{OnGoogleBindListener.class}, listener);
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        call("setOnGoogleLoginListener", new Class<?>[]{OnGoogleLoginListener.class}, listener);
    }

    public static void showVideoOverlay() {
        call("showVideoOverlay", new Class<?>[0]);
    }

    /**
     * Achievements can be unlocked while the logged-in account is bound to a signed-in Google account.
     */
    public static boolean isAchievementUnlockable() {
        return Boolean.TRUE.equals(call("isLoginByGoogle", new Class<?>[0]));
    }

    public static void unlockAchievement(String achievementId) {
        call("unlockAchievement", new Class<?>[]{String.class}, achievementId);
    }

    public static void incrementAchievement(String achievementId, int steps) {
        call("incrementAchievement", new Class<?>[]{String.class, int.class}, achievementId, steps);
    }

    public static void viewAchievementInfo() {
        call("displayAchievement", new Class<?>[0]);
    }

    private static void callOrFail(String method, Activity activity, OnUserApiCallbackListener listener) {
        if (UserInstanceManager.getInstance().getUserInstance(NAME) == null) {
            if (listener != null) {
                listener.onFailed(IxriZaAccount.BUSINESS_ERROR, "");
            }
            return;
        }
        call(method, new Class<?>[]{Activity.class, OnUserApiCallbackListener.class}, activity, listener);
    }

    /**
     * Calls the Google provider's public member; null when no provider is registered.
     */
    private static Object call(String method, Class<?>[] parameterTypes, Object... args) {
        AbsThirdPartyUserInstance google = UserInstanceManager.getInstance().getUserInstance(NAME);
        if (google == null) {
            return null;
        }
        try {
            return google.getClass().getMethod(method, parameterTypes).invoke(google, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(method, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method, e);
        }
    }
}
