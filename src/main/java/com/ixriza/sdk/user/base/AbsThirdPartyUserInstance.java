package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * A third-party login provider, registered with UserInstanceManager under its name. It logs in,
 * registers or binds through its own sign-in and the account server, and hears each login that the
 * account server accepts.
 */
public abstract class AbsThirdPartyUserInstance {

    public abstract String getName();

    public abstract void login(Activity activity, String pageName, UserApiActionCallback callback);

    public abstract void register(Activity activity, UserApiActionCallback callback);

    public abstract void bind(Activity activity, String userId, boolean showErrorToast, String pageName, UserApiActionCallback callback);

    public abstract void onRemoteLoginSuccess(AccountInfo account);

    /**
     * A result of an activity that the provider's sign-in started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The screen that started a sign-in is gone.
     */
    public void release() {
    }
}
