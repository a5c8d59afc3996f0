package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.callback.account.OnCheckUserDeletionListener;
import com.ixriza.sdk.callback.account.OnGetUserVerifyTypeListener;

import java.util.Map;

/**
 * The account module's answers to the other modules.
 */
public interface AccountProviderService {

    void init(Context context);

    String getUserId();

    String getSessionId();

    /**
     * The logged-in account's info (else the stored account's) under the server's keys, null when none.
     */
    Map<String, Object> getLoginAccountInfoMap();

    void showAccountDeletedHintDialog(Activity activity);

    void getUserVerifyType(Activity activity, Map<String, Object> userInfoMap, OnGetUserVerifyTypeListener listener);

    void checkUserDeletion(Activity activity, Map<String, Object> userInfoMap, OnCheckUserDeletionListener listener);

    void showAccountSwitchPage(Activity activity);

    /**
     * Asks the game to exit.
     */
    void exit();

    /**
     * Asks the game to reload for another account.
     */
    void reLogin();
}
