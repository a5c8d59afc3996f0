/*
 * Google login, register and bind with the account server. Google sign-in gives a server auth code, which
 * the account server takes (identifytype "gg") for the player's Google identity. The account of a login or
 * register becomes the logged-in one; a bind refreshes the logged-in account and tells the game's
 * OnGoogleBindListener. The callback (null allowed) hears onStart, onSuccess or onFailed, then onComplete;
 * a failed or cancelled sign-in gives onFailed and onComplete. The page name is not used.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

class GoogleLoginFlow {
    private static final GoogleLoginFlow INSTANCE = new GoogleLoginFlow();

    static GoogleLoginFlow getInstance() {
        return INSTANCE;
    }

    void login(Activity activity, String pageName, UserApiActionCallback callback) {
        signIn(activity, callback, authCode -> request(activity, false, authCode, callback));
    }

    void register(Activity activity, UserApiActionCallback callback) {
        signIn(activity, callback, authCode -> request(activity, true, authCode, callback));
    }

    void bind(Activity activity, boolean showErrorToast, String pageName, UserApiActionCallback callback) {
        signIn(activity, callback, authCode -> bindWithAccessToken(activity, authCode, showErrorToast, pageName, callback));
    }

    /**
     * Binds the Google identity of the auth code to the logged-in account, with the security password's
     * token when the user has the security password on.
     */
    void bindWithAccessToken(Activity activity, String authCode, boolean showErrorToast, String pageName,
                             UserApiActionCallback callback) {
        UserAccountSubscriber subscriber = new UserAccountSubscriber(callback) {
            @Override
            protected void onSuccess(String respData) {
                super.onSuccess(respData);
                OnGoogleBindListener listener = GoogleManager.getInstance().getOnGoogleBindListener();
                if (listener != null) {
                    listener.onBindSuccess();
                }
            }
        };
        subscriber.setShowToast(showErrorToast);
        IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = identity(authCode);
            map.put("userid", AccountManager.getInstance().getUserId());
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                map.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
            }
            return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, subscriber);
    }

    private void request(Activity activity, boolean register, String authCode, UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, () -> register
                        ? UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBodyForUC(identity(authCode)))
                        : UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBodyForUC(identity(authCode))),
                new UserAccountSubscriber(GoogleManager.getInstance().getName(), callback));
    }

    private static Map<String, Object> identity(String authCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("identifytype", "gg");
        map.put("ggaccesstoken", authCode);
        return map;
    }

    private void signIn(Activity activity, UserApiActionCallback callback, Consumer<String> onAuthCode) {
        UserApiActionCallback target = callback != null ? callback : new UserApiActionCallback();
        GoogleApi.getInstance().loginWithCallback(activity, false, new OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String serverAuthCode) {
                onAuthCode.accept(serverAuthCode);
            }

            @Override
            public void onLoginError(Throwable throwable) {
                target.onFailed();
                target.onComplete();
            }

            @Override
            public void onLoginCancel() {
                target.onFailed();
                target.onComplete();
            }
        });
    }
}
