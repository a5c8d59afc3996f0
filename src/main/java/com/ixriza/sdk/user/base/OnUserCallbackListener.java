package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * The game's listener of the account's life: a login's outcome, and the SDK asking the game to
 * exit or to reload for another account.
 */
public interface OnUserCallbackListener {

    void onLoginSuccess(IxriZaUserInfo userInfo);

    void onLoginFailed(int errorCode, String errorMsg);

    void onExit();

    void onUserReload();
}
