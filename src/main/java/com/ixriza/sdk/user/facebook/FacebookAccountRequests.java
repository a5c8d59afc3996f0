/*
 * Builds the request bodies for Facebook-identity account calls and runs them through IxriZaHttp.
 * IxriZaHttp takes a generator that produces the Observable and delivers the SdkHttpResult to the
 * supplied UserAccountSubscriber. Every call sends identifytype "fb" with the Facebook access
 * token; bind also sends the Facebook user id, the game server id, the pay level and, when
 * enabled, a security-password token. The maps are built inside generateObservable, so
 * SecurityPwdManager values are read when the generator runs, not when the static method is
 * called.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

final class FacebookAccountRequests {

    static void bindAccount(final Activity context, final String facebookId, final String facebookToken,
                            UserAccountSubscriber subscriber){
        IxriZaHttp.execute(context, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String,Object> map = new HashMap<>();
                map.put("identifytype", "fb");
                map.put("userid", facebookId);
                map.put("fbaccesstoken", facebookToken);
                // The sptoken key is left out of the map entirely unless the user has enabled a
                // security password.
                if(SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    map.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                // The server id and pay level are sent on every bind, whatever the
                // security-password setting.
                map.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                map.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

                // The map is serialized by createRequestBodyForUC and posted to the bind endpoint;
                // register and login below follow the same pattern with fewer fields.
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBodyForUC(map));
            }
        }, subscriber);
    }

    static void registerAccount(final Activity context, final String facebookToken,
                                UserAccountSubscriber subscriber){
        IxriZaHttp.execute(context, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String,Object> map = new HashMap<>();
                map.put("identifytype", "fb");
                map.put("fbaccesstoken", facebookToken);

                return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBodyForUC(map));
            }
        }, subscriber);
    }

    static void loginAccount(final Activity context, final String facebookToken,
                             UserAccountSubscriber subscriber){
        IxriZaHttp.execute(context, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String,Object> map = new HashMap<>();
                map.put("identifytype", "fb");
                map.put("fbaccesstoken", facebookToken);

                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBodyForUC(map));
            }
        }, subscriber);
    }

    /**
     * Records the throwable's stack trace as an info event under the "accountFacebookServerAuth"
     * name. Failures inside the logging are caught and written to LogUtil, so they do not reach
     * the caller.
     */
    static void reportServerAuthError(Throwable throwable) {
        try {
            Map<String,String> map = new HashMap<>();
            map.put("where", "FacebookManager|reportFacebookServerAuthError");
            map.put("exception", Log.getStackTraceString(throwable));
            IxriZaLogger.logInfo("common", "accountFacebookServerAuth", map);
        } catch (Throwable ignored) {
            LogUtil.e(Log.getStackTraceString(ignored));
        }
    }
}
