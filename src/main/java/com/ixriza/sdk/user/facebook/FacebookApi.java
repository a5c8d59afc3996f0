/*
 * Lazily created singleton around the Facebook LoginManager. login checks the activity and browser
 * support, can show a progress dialog, logs out any existing Facebook session, registers a
 * callback on a CallbackManager and starts a read-permission login. The host must forward activity
 * results to onActivityResult, which passes only the Login request code on to the CallbackManager.
 * The registered callback then stores the token, dispatches a status change and reports to the
 * listener. The caller's listener is wrapped so each outcome first hides the dialog.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.user.BaseApi;
import com.ixriza.sdk.user.base.util.BrowserUtil;
import com.ixriza.sdk.user.ui.UCCommonTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookApi extends BaseApi {

    private static final String TAG = "b";
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile FacebookApi instance;
    /**
     * Base permissions are built once in the static initializer. buildPermissions copies them, so
     * the extra scopes do not accumulate across logins.
     */
    private static List<String> permissions;

    private UCCommonTipDialog tipDialog;

    /**
     * Holds the token string from the last successful login, and is null before any login
     * succeeds.
     */
    private String accessToken = null;
    /**
     * Holds the wrapped listener from the latest login call. Each login replaces it and
     * clearListener drops it, so only the most recent caller is notified.
     */
    private OnFacebookLoginListener loginListener = null;
    /**
     * Created by initCallbackManager, or lazily in registerLoginCallback. It must be the same
     * instance that onActivityResult feeds, or login results are lost.
     */
    private CallbackManager callbackManager;

    static {
        permissions = new ArrayList<>();
        permissions.add("email");
    }

    private FacebookApi() {
    }

    private void logOutIfLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null){
            return;
        }

        LoginManager.getInstance().logOut();
    }

    void logout() {
        logOutIfLoggedIn();

        // The status change is dispatched even when there was no session to log out.
        FacebookDispatcher.getInstance().dispatchStatusChanged();
    }

    void clearListener() {
        this.loginListener = null;
    }

    public static FacebookApi getInstance() {
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }


    private class LogoutCallback implements GraphRequest.Callback {
        @Override
        public void onCompleted(GraphResponse response) {
            // Logs out and dispatches a status change once the Graph request completes, whatever
            // its response.
            LoginManager.getInstance().logOut();
            FacebookDispatcher.getInstance().dispatchStatusChanged();
        }
    }

    private void showUnavailableDialog(Activity activity) {
        tipDialog = new UCCommonTipDialog();
        tipDialog.setMessage(R.string.sdk_uc_fb_channel_unavailable);
        // The button reports a cancel through the wrapped listener, which also hides any progress
        // dialog.
        tipDialog.setPositiveBtnText(R.string.sdk_uc_fb_channel_unavailable_button, v -> {
            if (loginListener != null) {
                loginListener.onLoginCancel();
            }
        });
        UCCommonTipDialog.show((FragmentActivity) activity, tipDialog);
    }

    void initCallbackManager() {
        try {
            // If creation fails, the failure is only logged and callbackManager stays null;
            // registerLoginCallback tries again before each login.
            callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("where", "FacebookApi|initFacebookApi");
                map.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("common", "accountFacebookAuth", map);
            } catch (Throwable ignored) {
                LogUtil.e(Log.getStackTraceString(ignored));
            }
        }
    }

    boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private void registerLoginCallback(Activity context) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        // The status change is dispatched before the listener hears the outcome,
                        // and an empty token is reported as an error with no cause.
                        accessToken = token.getToken();
                        FacebookDispatcher.getInstance().dispatchStatusChanged();
                        if(!TextUtils.isEmpty(accessToken)) {
                            if (loginListener != null) {
                                loginListener.onLoginSuccess(accessToken);
                            }
                        } else {
                            notifyLoginError(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            loginListener.onLoginCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // An authorization exception is treated as a configuration problem: any
                        // current session is cleared and a fatal report is sent. Other errors are
                        // logged at info level, and both paths then notify the listener of the
                        // error.
                        if(exception instanceof FacebookAuthorizationException){
                            // 退出当前Facebook登录
                            if(AccessToken.getCurrentAccessToken() != null){
                                LoginManager.getInstance().logOut();
                            }

                            // 上报Facebook配置异常
                            reportConfigError((FacebookAuthorizationException) exception);
                        } else {
                            try {
                                Map<String,String> map = new HashMap<>(4, 1);
                                map.put("where", "FacebookApi|initLoginManager|onError");
                                map.put("exception", Log.getStackTraceString(exception));
                                IxriZaLogger.logInfo("common", "accountFacebookAuth", map);
                            } catch (Throwable ignored) {
                                LogUtil.e(Log.getStackTraceString(ignored));
                            }
                        }

                        notifyLoginError(exception);
                    }
                });
    }

    private void startLogin(Activity context) {
        if (context == null) {
            return;
        }

        registerLoginCallback(context);

        // The result of this call comes back only through onActivityResult, which the host
        // activity must forward.
        LoginManager.getInstance().logInWithReadPermissions(context, buildPermissions());
    }

    private List<String> buildPermissions() {
        List<String> tempPermissions = new ArrayList<>();
        tempPermissions.addAll(permissions);

        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        // With fbType "gaming" the permissions are email, gaming_user_picture and gaming_profile;
        // any other value, or a null config, gives email and public_profile.
        if(config != null && TextUtils.equals(config.getFbType(), "gaming")){
            tempPermissions.add("gaming_user_picture");
            tempPermissions.add("gaming_profile");
        } else {
            tempPermissions.add("public_profile");
        }

        return tempPermissions;
    }

    /**
     * 先调用Facebook登录接口
     *
     * @param activity        Activity
     * @param isSilentMode    是否静默模式(不显示登录进度界面)
     * @param loginListener FB登录回调接口
     */
    void login(final Activity activity, boolean isSilentMode, final OnFacebookLoginListener loginListener) {
        // A null activity reports an error with no cause straight to the raw listener. No dialog
        // is shown and the stored listener is left unchanged.
        if (activity == null) {
            if (loginListener != null) {
                loginListener.onLoginError(null);
            }
            return;
        }

        // The wrapper forwards each call without a null check, so a non-null listener is required
        // once the activity is non-null.
        this.loginListener = new DelegatingLoginListener(loginListener);
        if (!BrowserUtil.isSupportFBLogin(activity)) {
            //提示不可用
            showUnavailableDialog(activity);
            return;
        }

        // Silent mode skips the progress dialog, but the wrapper still calls hideDialog on every
        // outcome.
        if (!isSilentMode) {
            showDialog(activity);
        }
        // Both branches start the login; a logged-in session is cleared first so that a fresh
        // token is requested.
        if (isLoggedIn()) {
            this.logOutIfLoggedIn();
            startLogin(activity);
        } else {
            startLogin(activity);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so the host's unrelated results are not
        // consumed here.
        if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            return;
        }
        try{
            if (null != callbackManager) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // When dispatching the result throws, the dialog is hidden, the listener gets the
            // error (and the wrapper hides the dialog again), and the exception is logged.
            hideDialog();
            // 通知登录失败
            notifyLoginError(e);

            // 上报异常
            IxriZaLogger.logError("common", e);
        }
    }

    /**
     * 上报Facebook配置异常
     */
    private void reportConfigError(FacebookAuthorizationException e){
        Map<String, Object> params = new HashMap<>(2, 1);
        params.put("exception", Log.getStackTraceString(e));
        // Sends a fatal report named "FacebookConfigError" carrying the exception message and
        // stack trace.
        IxriZaLogger.logFatal("common", e, params, "FacebookConfigError", e.getMessage());
    }

    private void notifyLoginError(Throwable t) {
        if(loginListener != null) {
            loginListener.onLoginError(t);
        }
    }

    /**
     * Hides the progress dialog before forwarding each of the three outcomes to the caller's
     * listener.
     */
    private class DelegatingLoginListener extends OnFacebookLoginListener {

        private OnFacebookLoginListener delegate;

        public DelegatingLoginListener(OnFacebookLoginListener origin) {
            this.delegate = origin;
        }

        @Override
        public void onLoginCancel() {
            FacebookApi.this.hideDialog();
            this.delegate.onLoginCancel();
        }

        @Override
        public void onLoginError(Throwable t) {
            FacebookApi.this.hideDialog();
            this.delegate.onLoginError(t);
        }

        @Override
        public void onLoginSuccess(String facebookToken) {
            FacebookApi.this.hideDialog();
            this.delegate.onLoginSuccess(facebookToken);
        }
    }
}
