/*
 * The e-mail account: log in with e-mail and password on the account server, the auto-login
 * session stored per e-mail ("sessionId" + "IxriZa" + "sessionToken", kept in the SDK's
 * preferences), the password reset and the reload of the game after a switch.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.email.emaillist.UserListStore;

import java.util.HashMap;
import java.util.Map;

public class EmailManager {
    public static final String LOGIN_TYPE = "email";
    private static final String PREF_NAME = "SdkEmailSession";
    public static final String SESSION_SEPARATOR = "IxriZa";
    private static final EmailManager INSTANCE = new EmailManager();

    public static EmailManager getInstance() {
        return INSTANCE;
    }

    private SharedPrefUtil prefs() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    public String getEmailAutoLoginSession(String email) {
        return email == null ? null : prefs().getString(email, null);
    }

    public void removeEmailAutoLoginSession(String email) {
        if (email != null) {
            prefs().putString(email, null);
        }
    }

    /**
     * Logs in with the e-mail and password; the account becomes the logged-in one and its session
     * is stored for the next auto-login.
     */
    public void loginWithEmail(Activity activity, final String email, String pwd, UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("identifytype", LOGIN_TYPE);
            map.put("name", email);
            map.put("password", pwd);
            return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new UserAccountSubscriber(LOGIN_TYPE, callback) {
            @Override
            protected void onSuccess(String respData) {
                super.onSuccess(respData);
                JsonObject reply = JsonParser.parseString(respData).getAsJsonObject();
                String sessionId = reply.get("sessionid").getAsString();
                prefs().putString(email, sessionId + SESSION_SEPARATOR + reply.get("sessiontoken").getAsString());
                UserListStore.saveUser(email, sessionId);
            }
        });
    }

    /**
     * The game reloads with the account switched to.
     */
    public void handleReloadGame() {
        UserCallbackManager.getInstance().onUserReload();
    }

    /**
     * Asks the account server to send the e-mail's password reset to it.
     */
    public void showResetPwdDialog(final Activity activity, String email) {
        IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("name", email);
            return UserBaseApiServiceFactory.getUserBaseApiService().resetPassword(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new SimpleSdkHttpResultObserver(true) {
            @Override
            protected void onSuccess(String respData) {
                ToastUtil.showToastShort(activity.getApplicationContext(), R.string.sdk_reset_password_sent_tooltip);
            }
        });
    }
}
