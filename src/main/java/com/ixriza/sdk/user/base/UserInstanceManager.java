/*
 * The registered third-party login providers by name ("google", "facebook", ...). The entry's
 * helpers reach a provider here by its name; for a name that none is registered under, an action
 * reports failure to its callback.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserInstanceManager {
    private static UserInstanceManager instance;
    /**
     * Keyed by each provider's getName(). Registering a second provider under the same name
     * replaces the first.
     */
    private final Map<String, AbsThirdPartyUserInstance> instances = new ConcurrentHashMap<>();

    public static synchronized UserInstanceManager getInstance() {
        if (instance == null) {
            instance = new UserInstanceManager();
        }
        return instance;
    }

    /**
     * ConcurrentHashMap refuses null keys, so a provider whose getName() returns null makes this
     * put throw NullPointerException.
     */
    public void registerUserInstance(AbsThirdPartyUserInstance instance) {
        instances.put(instance.getName(), instance);
    }

    /**
     * The provider registered under the name, null when none is.
     */
    public AbsThirdPartyUserInstance getUserInstance(String name) {
        // The null check is needed because ConcurrentHashMap.get(null) would throw instead of
        // returning null.
        return name == null ? null : instances.get(name);
    }

    public Collection<AbsThirdPartyUserInstance> getUserInstances() {
        // Returns the map's live values view, so it reflects providers registered after the call.
        return instances.values();
    }

    public void login(String name, Activity activity, UserApiActionCallback callback) {
        AbsThirdPartyUserInstance instance = getUserInstance(name);
        if (instance == null) {
            fail(callback);
        } else {
            // The page name is always null on this path; only callers that use the provider
            // directly can pass one.
            instance.login(activity, null, callback);
        }
    }

    public void register(String name, Activity activity, UserApiActionCallback callback) {
        AbsThirdPartyUserInstance instance = getUserInstance(name);
        if (instance == null) {
            fail(callback);
        } else {
            instance.register(activity, callback);
        }
    }

    public void bind(String name, Activity activity, String userId, boolean showErrorToast, UserApiActionCallback callback) {
        AbsThirdPartyUserInstance instance = getUserInstance(name);
        if (instance == null) {
            fail(callback);
        } else {
            instance.bind(activity, userId, showErrorToast, null, callback);
        }
    }

    /**
     * An unknown name is ignored silently here and in release, whereas login, register and bind
     * report it through fail.
     */
    public void onActivityResult(String name, int requestCode, int resultCode, Intent data) {
        AbsThirdPartyUserInstance instance = getUserInstance(name);
        if (instance != null) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release(String name) {
        AbsThirdPartyUserInstance instance = getUserInstance(name);
        if (instance != null) {
            instance.release();
        }
    }

    /**
     * The caller gets onFailed then onComplete, never onStart, and a null callback is skipped.
     */
    private static void fail(UserApiActionCallback callback) {
        if (callback != null) {
            callback.onFailed();
            callback.onComplete();
        }
    }
}
