/*
 * Wraps Google Sign-In and the Play Games achievements, games and videos clients behind one
 * singleton shared by the Google user classes. loginWithCallback stores the activity weakly along
 * with the callback, signs out any cached Google session and launches the sign-in screen. The host
 * activity must then forward the result to onActivityResult, where handleSignInResult hands the
 * server auth code to the callback or reports an error or a cancellation. The Play Games clients
 * are created lazily from the cached account and reused by the achievement methods. Opening
 * achievements or the video overlay while signed out sets a pending flag, starts a login and
 * completes the action once sign-in succeeds.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GoogleServiceUtil;
import com.ixriza.sdk.user.BaseApi;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GoogleApi extends BaseApi {

    public static GoogleApi getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created when SingletonHolder is first loaded on the first
         * getInstance call, which the JVM does once and thread-safely.
         */
        private static GoogleApi instance = new GoogleApi();

    }

    //Google Play登录需要的参数
    private GoogleSignInClient signInClient;
    private String serverClientId;

    /**
     * These clients are created in ensureClientsIfSignedIn and replaced on every successful
     * sign-in; unlocking and incrementing achievements need them to exist already.
     */
    private AchievementsClient achievementsClient;
    private GamesClient gamesClient;
    private VideosClient videosClient;
    /**
     * Set by loginWithCallback and read when the result arrives; it is null when the login was
     * started internally for achievements or video, and then success and errors are reported to no
     * one.
     */
    private OnAuthCallBack authCallBack;

    /**
     * Held weakly so the singleton does not keep an Activity alive; most uses check get() and
     * treat a cleared reference like a missing activity.
     */
    private WeakReference<Activity> activityRef;

    //是否在登录之后打开成就,这个字段在显示成就时标记，真正打开成就在googlePlay登录成功的回调时
    private boolean showAchievementsAfterLogin;

    // 视频录制
    private boolean showVideoOverlayAfterLogin;

    /**
     * onActivityResult uses these request codes to tell the sign-in result from the achievements
     * screen result; the video overlay code is only passed when that screen is started.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENTS = 9002;
    private static final int RC_VIDEO_OVERLAY = 9011;

    private GoogleApi() {

    }

    void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;

    }

    String getServerAuthCode(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        // Returns an empty string when no Google account is cached; otherwise it returns whatever
        // code the cached account holds.
        return account == null ? "" : account.getServerAuthCode();
    }

    boolean isBoundToGoogle() {
        boolean bindToGoogle = false;
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        if (accountInfo == null) {
            return false;
        }
        // Both sides must hold: the SDK account has a Google name, and a Google account is cached
        // with a live stored activity; when they do, ensureClientsIfSignedIn also creates any
        // missing clients as a side effect.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getLoginedAccount().getGoogleName()) &&
                ensureClientsIfSignedIn()) {
            bindToGoogle = true;
        }

        return bindToGoogle;
    }

    void clearReferences(){
        authCallBack = null;
        activityRef = null;
    }

    /**
     * 发起Google登录，isSilentMode为false时显示加载框
     *
     * @param activity      Activity
     * @param isSilentMode  true/false
     * @param authCallBack  Callback
     */
    void loginWithCallback(final Activity activity, boolean isSilentMode, OnAuthCallBack authCallBack) {
        // A null activity fails at once with a null error and leaves the stored activity and
        // callback unchanged.
        if (activity == null) {
            if (authCallBack != null) {
                authCallBack.onLoginError(null);
            }
            return;
        }
        // Each call replaces the previous activity and callback, so only the latest caller
        // receives the result.
        this.activityRef = new WeakReference<>(activity);
        this.authCallBack = authCallBack;

        // The client is built once and reused, so the server client id in effect at the first call
        // stays fixed; it asks for the games and profile scopes plus a server auth code for that
        // id.
        if (signInClient == null) {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestProfile()
                    .requestServerAuthCode(serverClientId)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/games")
                            , new Scope("profile"))
                    .build();

            signInClient = GoogleSignIn.getClient(activity, signInOptions);
        }
        if (isGooglePlayAvailable(activity)) {
            // Silent mode only skips the loading dialog; the sign-in screen is still launched.
            if (!isSilentMode) {
                showDialog(activity);
            }
            try {
                // Exceptions thrown here are only logged; startSignIn reports its own failures to
                // the callback.
                signOutAndSignIn();

            } catch (Throwable exception) {
                IxriZaLogger.logError("common", exception);
            }
        } else {
            notifyLoginError(new RuntimeException("google services unavailable"));
        }
    }

    private void signOutAndSignIn() {
        // When a Google account is already cached, it is signed out first so the sign-in screen
        // starts with no session; sign-in still starts if sign-out fails, after that failure is
        // reported.
        if (ensureClientsIfSignedIn()) {
            if (signInClient != null) {
                signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            reportFailure(new RuntimeException("sign out failed"), -1);
                        }
                        startSignIn();
                    }
                });
            }
        } else {
            startSignIn();
        }
    }

    private void startSignIn() {
        try {
            // Without a client or a live activity, the dialog from loginWithCallback is hidden and
            // the callback gets a null error; otherwise the result returns under RC_SIGN_IN
            // through onActivityResult.
            if (signInClient != null && activityRef != null && activityRef.get() != null) {
                Intent intent = signInClient.getSignInIntent();
                activityRef.get().startActivityForResult(intent, RC_SIGN_IN);
            } else {
                hideDialog();
                notifyLoginError(null);
            }
        } catch (Exception exception) {
            hideDialog();
            notifyLoginError(exception);
            IxriZaLogger.logError("common", exception);
        }
    }

    private boolean isGooglePlayAvailable(Activity activity) {

        return GoogleServiceUtil.isGooglePlayServicesAvailableOrShowErrorDialog(activity);
    }

    private boolean ensureClientsIfSignedIn() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(IxriZaCore.getApplicationContext());
        // Returns true whenever a Google account is cached and the stored activity is alive, and
        // creates only the clients still missing; existing clients are kept even if they were made
        // for an earlier account or activity.
        if (googleSignInAccount != null && activityRef != null && activityRef.get() != null) {
            if (achievementsClient == null) {
                achievementsClient = Games.getAchievementsClient(activityRef.get(), googleSignInAccount);
            }
            if (gamesClient == null) {
                gamesClient = Games.getGamesClient(activityRef.get(), googleSignInAccount);
            }
            if (videosClient == null){
                videosClient = Games.getVideosClient(activityRef.get(), googleSignInAccount);
            }
            return true;
        } else {
            return false;
        }
    }

    private void notifyLoginError(Throwable throwable) {
        if (authCallBack != null) {
            authCallBack.onLoginError(throwable);
        }
    }

    private void showAchievements() {
        // Does nothing without an achievements client; otherwise it tells the login listener of a
        // success, then requests the achievements screen and opens it on the game activity, with
        // its result returning under RC_ACHIEVEMENTS.
        if (achievementsClient != null) {
            OnGoogleLoginListener listener = GoogleManager.getInstance().getOnGoogleLoginListener();
            if(listener != null){
                listener.onLoginSuccess();
            }
            achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    IxriZaCore.getGameActivity().startActivityForResult(intent, RC_ACHIEVEMENTS);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    reportFailure(e, -1);
                }
            });
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The dialog is hidden first for every request code, to match the dialog shown before
            // the sign-in screen; request codes other than sign-in and achievements get no further
            // handling.
            hideDialog();
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(signInResult);

            } else if (requestCode == RC_ACHIEVEMENTS) {
                // 10001: 需要重新连接
                if (resultCode == 10001 && signInClient != null) {
                    signInClient.signOut();
                }
            }
        } catch (Exception exception) {
            hideDialog();
            IxriZaLogger.logError("common", exception);
        }
    }

    private void handleSignInResult(final GoogleSignInResult signInResult) {
        if (signInResult.isSuccess()) {

            GoogleSignInAccount account = signInResult.getSignInAccount();
            if (account != null) {
                if (activityRef != null && activityRef.get() != null) {
                    // Unlike ensureClientsIfSignedIn, a successful sign-in always replaces all
                    // three clients, so they belong to the account just chosen.
                    achievementsClient = Games.getAchievementsClient(activityRef.get(), account);
                    gamesClient = Games.getGamesClient(activityRef.get(), account);
                    videosClient = Games.getVideosClient(activityRef.get(), account);
                }
                // The pending actions run once the clients belong to the new account.
                if (showAchievementsAfterLogin) {
                    showAchievements();
                }
                if (showVideoOverlayAfterLogin){
                    openCaptureOverlay();
                }

                final String authCode = account.getServerAuthCode();
                if (TextUtils.isEmpty(authCode)) {
                    //拿不到authCode，这样后台也登录失败，这个时候应该统计错误数据且流程应该中断
                    RuntimeException throwable = new RuntimeException("authCode is empty");
                    reportFailure(throwable, -1);
                    notifyLoginError(throwable);

                } else {
                    if (authCallBack != null) {
                        // The callback receives only the auth code, not the account.
                        authCallBack.onLoginSuccess(authCode);
                    }

                    // Only when this sign-in was started for achievements or video, and the
                    // logged-in account has no Google name, is the new auth code bound to that
                    // account silently, with no toast and no callback.
                    if (showAchievementsAfterLogin || showVideoOverlayAfterLogin) {
                        if (AccountManager.getInstance().getLoginedAccount() != null &&
                                TextUtils.isEmpty(AccountManager.getInstance().getLoginedAccount().getGoogleName())) {
                            LogUtil.w("onSuccess(GoogleApi.java:141)-->>打开成就并当前账号还未绑定google，执行异步绑定");
                            if (activityRef != null && activityRef.get() != null) {
                                GoogleManager.getInstance().bindWithAccessToken(activityRef.get(), authCode, false, null);

                            }
                        }
                    }
                }
                // The flags are cleared once the result is handled, so a later ordinary login does
                // not reopen achievements or the overlay.
                showAchievementsAfterLogin = false;
                showVideoOverlayAfterLogin = false;

            } else {

                RuntimeException throwable = new RuntimeException("google account is null");
                reportFailure(throwable, -1);
                notifyLoginError(throwable);
            }
        } else {

            String statusMessage = signInResult.getStatus().getStatusMessage();
            int statusCode = signInResult.getStatus().getStatusCode();

            // A failed or cancelled sign-in also clears the pending flags, so that action is
            // dropped rather than run after a later login.
            showAchievementsAfterLogin = false;
            showVideoOverlayAfterLogin = false;

            RuntimeException throwable = new RuntimeException("google sign in failed:" + statusCode);
            reportFailure(throwable, statusCode);
            // Codes 16 and 12501 lead to onLoginCancel, and reportFailure logs nothing for them;
            // any other code goes to onLoginError, and code 10, for example, is first logged as a
            // fatal config error.
            if (statusCode != CommonStatusCodes.CANCELED && statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                notifyLoginError(throwable);
            } else {
                //用户取消登陆
                if (authCallBack != null) {
                    authCallBack.onLoginCancel();
                }
            }
        }
    }

    private void showToast(int messageResId) {
        // Falls back to the application context when the activity is gone, so the toast can still
        // be shown.
        Context context = activityRef != null && activityRef.get() != null ? activityRef.get() : IxriZaCore.getApplicationContext();
        ToastUtil.showToastLong(context, messageResId);
    }

    private void reportFailure(Exception exception, int statusCode) {
        try {
            // A capacity of 4 with load factor 1 holds the two entries without resizing.
            Map<String, Object> map = new HashMap<>(4, 1);
            map.put("where", "GoogleApi|reportFailure, version:" + GoogleServiceUtil.GOOGLE_CLIENT_VERSION);
            map.put("exception", Log.getStackTraceString(exception));
            // Case 4 falls through to 10, so both are logged as fatal under the GoogleConfigError
            // tag; 16 falls through to 12501 and logs nothing; every other code, including the -1
            // used for internal failures, is logged as an error.
            switch (statusCode) {
                case CommonStatusCodes.SIGN_IN_REQUIRED: {
                }
                case CommonStatusCodes.DEVELOPER_ERROR: {
                    IxriZaLogger.logFatal("common", exception, map,
                            "GoogleConfigError", "");
                    break;
                }

                case CommonStatusCodes.CANCELED: {
                }
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED: {
                    break;

                }

                default: {
                    IxriZaLogger.logError("common", exception, map);
                }

            }
        } catch (Throwable t) {
            // A failure while reporting is only written to the local log, so it never interrupts
            // the sign-in flow that called it.
            LogUtil.e(Log.getStackTraceString(t));
        }

    }

    void unlockAchievement(String achievementsId){
        LogUtil.d("unlockAchievement(GoogleApi.java:194)-->>调用解锁成就");
        // Works only for a logged-in account with a Google name and with the clients already
        // created; it never starts a sign-in, and the unlock outcome is only logged.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if(account == null){
            return;
        }
        if (!TextUtils.isEmpty(account.getGoogleName())) {
            LogUtil.d("unlockAchievement(GoogleApi.java:197)-->>已绑定Google，准备解锁");
            if (achievementsClient != null && gamesClient != null) {
                // Popups are attached to the game activity's content view, so the unlock popup
                // appears over the game.
                gamesClient.setViewForPopups(IxriZaCore.getGameActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                achievementsClient.unlockImmediate(achievementsId)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                LogUtil.d("unlockAchievement(GoogleApi.java:202)-->>解锁成就成功");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                LogUtil.d("unlockAchievement(GoogleApi.java:202)-->>" + Log.getStackTraceString(e));
                            }
                        });
            }
        }else {
            LogUtil.d("unlockAchievement(GoogleApi.java:205)-->>未绑定google，不执行解锁");
        }
    }

    void incrementAchievement(String achievementsId, int count){
        LogUtil.d("incrementAchievement(GoogleApi.java:208)-->>调用增量成就");
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if(account == null){
            return;
        }

        if (!TextUtils.isEmpty(account.getGoogleName())) {
            LogUtil.d("incrementAchievement(GoogleApi.java:212)-->>已绑定Google，准备增量");
            if (achievementsClient != null && gamesClient != null) {
                gamesClient.setViewForPopups(IxriZaCore.getGameActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                // The count is passed straight through, and the Boolean result is only logged.
                achievementsClient.incrementImmediate(achievementsId, count)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                LogUtil.d("incrementAchievement(GoogleApi.java:221)-->>" + Log.getStackTraceString(e));
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                LogUtil.d("incrementAchievement(GoogleApi.java:221)-->>增量成就成功" + aBoolean);
                            }
                        });
            }
        }else {
            LogUtil.d("incrementAchievement(GoogleApi.java:231)-->>未绑定google，不执行增量");
        }
    }

    void displayAchievement(){
        LogUtil.d("displayAchievement(GoogleApi.java:473)-->>打开成就");
        // When signed out, the flag makes handleSignInResult open achievements after a sign-in
        // that is launched with the dialog and no callback.
        if (ensureClientsIfSignedIn()) {
            LogUtil.d("displayAchievement(GoogleApi.java:478)-->>已授权google，直接打开成就");
            showAchievements();
        } else {
            LogUtil.d("displayAchievement(GoogleApi.java:485)-->>未授权google，授权");
            showAchievementsAfterLogin = true;
            loginWithCallback(IxriZaCore.getGameActivity(), false, null);
        }
    }

    /**
     * 打开Google游戏录制视频的悬浮层
     */
    void showVideoOverlay() {
        // On API 33 and above the overlay is not attempted, and a not-supported toast is shown on
        // the game activity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // toast提示本游戏客户端不支持
            ToastUtil.showToastLong(IxriZaCore.getGameActivity(), R.string.sdk_record_video_not_support_message);
            return;
        }

        // When signed out, the flag makes handleSignInResult open the overlay after the sign-in
        // launched below succeeds.
        if (ensureClientsIfSignedIn()) {
            openCaptureOverlay();
        } else {
            LogUtil.d("showVideoOverlay(GoogleApi.java:502)-->>未授权google，授权");
            showVideoOverlayAfterLogin = true;
            loginWithCallback(IxriZaCore.getGameActivity(), false, null);
        }
    }

    private void openCaptureOverlay() {
        try {
            // A fresh videos client is built from the stored activity and the cached account,
            // rather than reusing videosClient; exceptions thrown while building it show the
            // not-supported toast and are logged, while failures in the async callbacks only show
            // the toast.
            VideosClient client = Games.getVideosClient(activityRef.get(), GoogleSignIn.getLastSignedInAccount(activityRef.get()));
            client
                    .getCaptureState()
                    .addOnCompleteListener(new OnCompleteListener<CaptureState>() {
                        @Override
                        public void onComplete(Task<CaptureState> task) {
                            // Check result for success or failure.
                            if (task.isSuccessful() && task.getResult() != null){
                                CaptureState result = task.getResult();
                                // Nothing is opened while the overlay is already visible or a
                                // capture is running, so repeated calls do not launch the overlay
                                // screen again.
                                if (result.isOverlayVisible() || result.isCapturing()) {
                                    return;
                                }
                                // Get intent and start the activity.
                                Games.getVideosClient(activityRef.get(), GoogleSignIn.getLastSignedInAccount(activityRef.get()))
                                        .getCaptureOverlayIntent()
                                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                            @Override
                                            public void onSuccess(Intent intent) {
                                                activityRef.get().startActivityForResult(intent, RC_VIDEO_OVERLAY);
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                showToast(R.string.sdk_record_video_not_support_message);
                                            }
                                        });
                            } else {
                                // toast提示本游戏客户端不支持
                                showToast(R.string.sdk_record_video_not_support_message);
                            }
                        }
                    });
        } catch (Exception e) {
            // toast提示本游戏客户端不支持
            showToast(R.string.sdk_record_video_not_support_message);
            IxriZaLogger.logError("common", e);
        }
    }
}
