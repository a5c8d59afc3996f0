/*
 * Exposes Google sign-in, account binding and Play Games achievement and video features to the
 * user module as the "google" third-party instance. Login, register and bind calls go to one of
 * two flow singletons, chosen by the callback type, while achievement, video, activity-result and
 * cleanup calls go straight to the GoogleApi singleton. A preference file keeps one persisted
 * boolean under the GoogleAuthRefused key. The two listeners stored here are read back by other
 * classes; for example, GoogleApi notifies the login listener whenever it opens achievements.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;

public class GoogleManager extends AbsThirdPartyUserInstance {

    private static final String PREF_NAME = "SdkGoogle";
    private static String GOOGLE_AUTH_REFUSED_KEY = "GoogleAuthRefused";

    private SharedPrefUtil sharedPrefUtil;
    private static volatile GoogleManager INSTANCE;
    private String googlePlayClientId;

    private OnGoogleLoginListener onGoogleLoginListener;
    private OnGoogleBindListener onGoogleBindListener;

    /**
     * Double-checked locking: the outer check skips the lock after the first call, the inner check
     * stops two threads that both saw null from each building a manager, and volatile makes the
     * finished object visible to other threads.
     */
    public static GoogleManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GoogleManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoogleManager();
                }
            }
        }
        return INSTANCE;
    }

    private GoogleManager() {
        // The preference store is built from the core's application context on the first
        // getInstance call, so that context must already be available then.
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    @Override
    public String getName() {
        return "google";
    }

    /**
     * GoogleApi uses this id to request a server auth code, but it builds its sign-in client only
     * once, so a change made after the first login attempt does not reach that client.
     */
    void setGooglePlayClientId(String googlePlayClientId) {
        this.googlePlayClientId = googlePlayClientId;
        GoogleApi.getInstance().setServerClientId(googlePlayClientId);
    }

    String getGooglePlayClientId() {
        return googlePlayClientId;
    }

    /**
     * True only while a logged-in account has a Google name and Google still has a cached account
     * with a live stored activity, so it is false before any login has stored an activity and
     * after release.
     */
    public boolean isLoginByGoogle() {
        return GoogleApi.getInstance().isBoundToGoogle();
    }

    @Override
    public void login(Activity activity, String pageName, final UserApiActionCallback callback) {
        GoogleLoginFlow.getInstance().login(activity, pageName, callback);
    }

    /**
     * The overload is chosen by callback type: this one goes to GoogleGamesFlow, while the
     * UserApiActionCallback one goes to GoogleLoginFlow with no page name.
     */
    public void loginWithGoogleGames(final Activity activity, final OnUserApiCallbackListener callback) {
        GoogleGamesFlow.getInstance().login(activity, callback);
    }

    public void loginWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        GoogleLoginFlow.getInstance().login(activity, null, callback);
    }

    @Override
    public void register(Activity activity, UserApiActionCallback callback) {
        // Overload resolution picks the UserApiActionCallback version, so the base register goes
        // through GoogleLoginFlow.
        registerWithGoogleGames(activity, callback);
    }

    public void registerWithGoogleGames(final Activity activity, final OnUserApiCallbackListener callback) {
        GoogleGamesFlow.getInstance().register(activity, callback);
    }

    public void registerWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        GoogleLoginFlow.getInstance().register(activity, callback);
    }

    @Override
    public void bind(Activity activity, String userId, boolean showErrorToast, String pageName, final UserApiActionCallback callback) {
        GoogleLoginFlow.getInstance().bind(activity, showErrorToast, pageName, callback);
    }

    void bindWithAccessToken(Activity activity, String accessToken, boolean showErrorToast, final UserApiActionCallback callback) {
        GoogleLoginFlow.getInstance().bindWithAccessToken(activity, accessToken, showErrorToast, null, callback);
    }

    public void bindWithGoogleGames(final Activity activity, final OnUserApiCallbackListener callback) {
        GoogleGamesFlow.getInstance().bind(activity, false, callback);
    }

    public void bindWithGoogleGames(final Activity activity, final boolean showErrorToast, final UserApiActionCallback actionListener) {
        GoogleLoginFlow.getInstance().bind(activity, showErrorToast, null, actionListener);
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo account) {
        // The listener fires only when isBoundToGoogle holds at the moment of the remote success,
        // so logging in with an unbound account does not notify it.
        if (onGoogleLoginListener != null && GoogleApi.getInstance().isBoundToGoogle()) {
            onGoogleLoginListener.onLoginSuccess();
        }
    }

    public void release() {
        // Drops GoogleApi's stored callback and activity, so sign-in results that arrive later
        // reach no callback.
        GoogleApi.getInstance().clearReferences();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The host activity must forward its results here; GoogleApi acts on the sign-in and
        // achievements request codes, and for any other code it only hides the loading dialog.
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public boolean getGoogleAuthRefused(){
        return sharedPrefUtil.getBoolean(GOOGLE_AUTH_REFUSED_KEY);
    }

    public void saveGoogleAuthRefused(boolean refused){
        sharedPrefUtil.putBoolean(GOOGLE_AUTH_REFUSED_KEY, refused);
    }

    public void unlockAchievement(String achievementsId){
        GoogleApi.getInstance().unlockAchievement(achievementsId);
    }

    public void incrementAchievement(String achievementsId, int count){
        GoogleApi.getInstance().incrementAchievement(achievementsId,count);
    }

    public void displayAchievement(){
        GoogleApi.getInstance().displayAchievement();
    }

    public void showVideoOverlay() {
        GoogleApi.getInstance().showVideoOverlay();
    }

    public void setOnGoogleLoginListener(OnGoogleLoginListener loginListener){
        onGoogleLoginListener = loginListener;
    }

    public OnGoogleLoginListener getOnGoogleLoginListener(){
        return onGoogleLoginListener;
    }

    public void setOnGoogleBindListener(OnGoogleBindListener callback) {
        this.onGoogleBindListener = callback;
    }

    public OnGoogleBindListener getOnGoogleBindListener() {
        return onGoogleBindListener;
    }
}
