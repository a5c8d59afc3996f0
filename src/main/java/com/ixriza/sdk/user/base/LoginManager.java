/*
 * The SDK's login. A stored account logs in again with its session; with none, or one whose session
 * the server refused, the select-account screen opens in login mode. A login that the account
 * server accepts makes its account the logged-in one and tells the providers and the game.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.observer.SimpleSdkHttpResultObserver;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.ui.UCCommonTipDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final String PREF_NAME = "SdkLogin";
    private static final String LAST_LOGIN_TYPE_KEY = "lastLoginType";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private SharedPrefUtil prefs() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    public void login(final Activity activity) {
        AccountInfo stored = AccountManager.getInstance().getAccountFromSp();
        if (stored == null || AccountManager.getInstance().isV3LoginBusinessError()) {
            showLoginView(activity);
            return;
        }
        verifySessionId(activity, stored.getUserId(), stored.getSessionId(), null, false, false, new UserApiActionCallback() {
            @Override
            public void onFailed() {
                showLoginView(activity);
            }
        });
    }

    /**
     * The type of the last login that the server accepted, "" before any.
     */
    public String getLastLoginType() {
        return prefs().getString(LAST_LOGIN_TYPE_KEY, "");
    }

    public void loginWithChannel(Activity activity, final String channelCode, final String loginData) {
        IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("channel", channelCode);
            map.put("logindata", loginData);
            return UserBaseApiServiceFactory.getUserBaseApiService().channelLogin(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new UserAccountSubscriber(channelCode, gameLoginCallback()));
    }

    /**
     * Asks the server whether the session is still the account's. The stored account with that id
     * or name then logs in.
     *
     * @param showErrorToast show the server's refusal as a toast
     * @param tellGameOnFailure tell the game's listener that the login failed
     */
    public void verifySessionId(Activity activity, final String account, final String sessionId, final String sessionToken,
                                boolean showErrorToast, final boolean tellGameOnFailure, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", account);
            map.put("sessionid", sessionId);
            map.put("sessiontoken", sessionToken);
            return UserBaseApiServiceFactory.getUserBaseApiService().verifySession(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new SimpleSdkHttpResultObserver(showErrorToast) {
            @Override
            protected void doOnStart() {
                callback.onStart();
            }

            @Override
            protected void onSuccess(String respData) {
                AccountInfo stored = AccountManager.getInstance().getAccountFromSp();
                if (stored == null || !(TextUtils.equals(account, stored.getUserId()) || TextUtils.equals(account, stored.getName()))) {
                    throw new IllegalStateException("No stored account for the session");
                }
                onLoginSuccess(stored, getLastLoginType());
                callback.onSuccess();
            }

            @Override
            protected void onFailed(Throwable error) {
                if (tellGameOnFailure) {
                    UserCallbackManager.getInstance().onLoginFailed(IxriZaAccount.BUSINESS_ERROR, "");
                }
                callback.onFailed();
            }

            @Override
            protected void doOnComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * A login that the account server accepted: its account becomes the logged-in one, the
     * providers and the game hear of it.
     */
    public void onLoginSuccess(AccountInfo account, String loginType) {
        AccountManager.getInstance().saveLoginedAccount(account);
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        prefs().putString(LAST_LOGIN_TYPE_KEY, loginType);
        for (AbsThirdPartyUserInstance instance : UserInstanceManager.getInstance().getUserInstances()) {
            instance.onRemoteLoginSuccess(account);
        }
        UserCallbackManager.getInstance().onLoginSuccess(new IxriZaUserInfo(account));
    }

    /**
     * A callback of a login that the game started without a listener: a failure goes to the game's
     * OnUserCallbackListener.
     */
    UserApiActionCallback gameLoginCallback() {
        return new UserApiActionCallback() {
            @Override
            public void onFailed() {
                UserCallbackManager.getInstance().onLoginFailed(IxriZaAccount.BUSINESS_ERROR, "");
            }
        };
    }

    /**
     * The select-account screen in login mode.
     */
    public void showLoginView(Activity activity) {
        UserActivityManager.skipToSelectAccountTypeActivity(activity, SelectAccountTypeActivity.ACCOUNT_TYPE_LOGIN, null);
    }

    /**
     * A tip on the activity (a FragmentActivity). Its OK button tells the listener; with none and
     * logoutOnConfirm, OK logs the account out and opens the select-account screen in login mode.
     */
    public void showDialog(final Activity activity, int titleRes, UCCommonTipDialog.OnPositiveButtonClickListener positiveListener,
                           int messageRes, boolean showTitle, final boolean logoutOnConfirm) {
        UCCommonTipDialog dialog = new UCCommonTipDialog();
        dialog.setTitle(showTitle, titleRes);
        dialog.setMessage(messageRes);
        dialog.setPositiveBtnText(android.R.string.ok, positiveListener != null ? positiveListener : v -> {
            if (logoutOnConfirm) {
                AccountManager.getInstance().logout();
                showLoginView(activity);
            }
        });
        dialog.setCancelable(false);
        UCCommonTipDialog.show((FragmentActivity) activity, dialog);
    }
}
