/*
 * Every event is posted to the main looper's queue, so the game's listener runs on the main thread
 * whatever thread reported the event. The listener is read when the posted task runs, not when the
 * event is reported. A listener set or cleared in between is therefore the one used. With no
 * listener, the event is dropped.
 */
package com.ixriza.sdk.user.base;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * Tells the game's OnUserCallbackListener, on the main thread, what happened to the account.
 */
public class UserCallbackManager {
    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static UserCallbackManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it may be set from one thread and is read by tasks on the main thread.
     */
    private volatile OnUserCallbackListener listener;

    public static synchronized UserCallbackManager getInstance() {
        if (instance == null) {
            instance = new UserCallbackManager();
        }
        return instance;
    }

    public void setOnUserCallbackListener(OnUserCallbackListener onUserCallbackListener) {
        listener = onUserCallbackListener;
    }

    public void onLoginSuccess(IxriZaUserInfo userInfo) {
        // The lambda reads the field again at run time, so the null check and the call apply to
        // the listener current at that moment.
        main.post(() -> {
            if (listener != null) listener.onLoginSuccess(userInfo);
        });
    }

    public void onLoginFailed(int errorCode, String errorMsg) {
        main.post(() -> {
            if (listener != null) listener.onLoginFailed(errorCode, errorMsg);
        });
    }

    public void onExit() {
        main.post(() -> {
            if (listener != null) listener.onExit();
        });
    }

    public void onUserReload() {
        main.post(() -> {
            if (listener != null) listener.onUserReload();
        });
    }
}
