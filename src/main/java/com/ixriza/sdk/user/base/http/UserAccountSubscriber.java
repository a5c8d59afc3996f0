/*
 * Observer of an account-server reply that carries an account. The account of a login becomes the
 * logged-in one through LoginManager; the account of any other reply (a bind, a sync) replaces the
 * logged-in account's info. A reply without an account takes the failure path.
 */
package com.ixriza.sdk.user.base.http;

import com.google.gson.Gson;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;

public class UserAccountSubscriber extends SdkHttpResultObserver {
    private final String loginType;
    private final UserApiActionCallback callback;

    /**
     * For a reply that refreshes the logged-in account.
     */
    public UserAccountSubscriber(UserApiActionCallback callback) {
        this(null, callback);
    }

    /**
     * For a login of the given type (the provider's name, "device", "visitor", a channel code).
     */
    public UserAccountSubscriber(String loginType, UserApiActionCallback callback) {
        this.loginType = loginType;
        this.callback = callback != null ? callback : new UserApiActionCallback();
    }

    @Override
    protected void doOnStart() {
        callback.onStart();
    }

    @Override
    protected void onSuccess(String respData) {
        AccountInfo account = new Gson().fromJson(respData, AccountInfo.class);
        if (account == null || account.getUserId() == null) {
            throw new IllegalStateException("The reply carries no account");
        }
        if (loginType != null) {
            LoginManager.getInstance().onLoginSuccess(account, loginType);
        } else {
            AccountManager.getInstance().saveLoginedAccount(account);
        }
        callback.onSuccess();
    }

    @Override
    protected void onFailed(Throwable error) {
        callback.onFailed();
    }

    @Override
    protected void doOnComplete() {
        callback.onComplete();
    }
}
