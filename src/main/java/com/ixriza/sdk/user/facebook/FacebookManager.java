/*
 * The "facebook" user instance. Facebook login (FacebookApi) gives an access token, which the account
 * server takes (FacebookAccountRequests, identifytype "fb") to log in, register or bind; the account of a
 * login or register becomes the logged-in one, a bind refreshes the logged-in account. The callback (null
 * allowed) hears onStart, onSuccess or onFailed, then onComplete; a failed or cancelled Facebook login gives
 * onFailed and onComplete, and a refusal by the server is reported.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.function.Consumer;

public class FacebookManager extends AbsThirdPartyUserInstance {
    private static final FacebookManager INSTANCE = new FacebookManager();

    public static FacebookManager getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public void login(Activity activity, String pageName, UserApiActionCallback callback) {
        logInToFacebook(activity, callback, token -> FacebookAccountRequests.loginAccount(activity, token, subscriber(getName(), callback)));
    }

    @Override
    public void register(Activity activity, UserApiActionCallback callback) {
        logInToFacebook(activity, callback, token -> FacebookAccountRequests.registerAccount(activity, token, subscriber(getName(), callback)));
    }

    @Override
    public void bind(Activity activity, String userId, boolean showErrorToast, String pageName, UserApiActionCallback callback) {
        logInToFacebook(activity, callback, token -> {
            UserAccountSubscriber subscriber = subscriber(null, callback);
            subscriber.setShowToast(showErrorToast);
            FacebookAccountRequests.bindAccount(activity, userId, token, subscriber);
        });
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo account) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        FacebookApi.getInstance().clearListener();
    }

    private static UserAccountSubscriber subscriber(String loginType, UserApiActionCallback callback) {
        return new UserAccountSubscriber(loginType, callback) {
            @Override
            protected void onFailed(Throwable error) {
                FacebookAccountRequests.reportServerAuthError(error);
                super.onFailed(error);
            }
        };
    }

    private static void logInToFacebook(Activity activity, UserApiActionCallback callback, Consumer<String> onToken) {
        UserApiActionCallback target = callback != null ? callback : new UserApiActionCallback();
        FacebookApi.getInstance().login(activity, false, new OnFacebookLoginListener() {
            @Override
            void onLoginSuccess(String facebookToken) {
                onToken.accept(facebookToken);
            }

            @Override
            void onLoginError(Throwable throwable) {
                target.onFailed();
                target.onComplete();
            }

            @Override
            void onLoginCancel() {
                target.onFailed();
                target.onComplete();
            }
        });
    }
}
