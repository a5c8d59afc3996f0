package com.ixriza.sdk.user.base;

import com.ixriza.sdk.entry.IxriZaAccount;

/**
 * Callback of an account action: onStart, then onSuccess or onFailed, then onComplete. Each does
 * nothing here; callers override what they need.
 */
public class UserApiActionCallback {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public void onComplete() {
    }

    /**
     * A callback that tells the game's listener the outcome; null when the listener is null.
     */
    public static UserApiActionCallback forListener(final OnUserApiCallbackListener listener) {
        if (listener == null) {
            return null;
        }
        return new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                listener.onFailed(IxriZaAccount.BUSINESS_ERROR, "");
            }
        };
    }
}
