/*
 * Implements the account provider service by handing each call to a singleton manager. Session and
 * user id lookups go to AccountManager, deletion checks go to AccountDeleteManager, and exit and
 * reload notices go to UserCallbackManager. The login account map uses the in-memory logged-in
 * account and falls back to the account from getAccountFromSp. The class keeps no state of its
 * own, and init does nothing.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonParseException;
import com.ixriza.sdk.callback.account.OnCheckUserDeletionListener;
import com.ixriza.sdk.callback.account.OnGetUserVerifyTypeListener;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;

import java.util.Map;

public class AccountProviderServiceImpl implements AccountProviderService {

    @Override
    public void init(Context context) {

    }

    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getSessionId();
    }

    @Override
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    @Override
    public Map<String, Object> getLoginAccountInfoMap() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        // A null from getLoginedAccount is not final: the account from getAccountFromSp is tried
        // next.
        if (accountInfo == null) {
            accountInfo = AccountManager.getInstance().getAccountFromSp();
        }
        try {
            // Gives null when neither source has an account, or when the map conversion throws
            // JsonParseException.
            return accountInfo != null ? AccountInfo.parseAccountInfoToMap(accountInfo) : null;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void showAccountDeletedHintDialog(Activity activity) {
        // The business-error flag is saved as true before the deleted-account dialog is shown.
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        LoginManager.getInstance().showDialog(activity, R.string.sdk_uc_warmPrompt_title, null, R.string.sdk_uc_account_deleted_message, true, true);
    }

    @Override
    public void getUserVerifyType(Activity activity, Map<String, Object> userInfoMap, OnGetUserVerifyTypeListener listener) {
        AccountDeleteManager.getInstance().getUserVerifyType(activity, userInfoMap, listener);
    }

    @Override
    public void checkUserDeletion(Activity activity, Map<String, Object> userInfoMap, OnCheckUserDeletionListener listener) {
        AccountDeleteManager.getInstance().checkUserDeletion(activity, userInfoMap, listener);
    }

    @Override
    public void showAccountSwitchPage(Activity activity) {
        // With a null activity the call does nothing and no page opens.
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""));
            bundle.putInt(StringFog.decrypt(""), 1);
            bundle.putInt(StringFog.decrypt(""), 3);
            // The route gets the bundle with one string extra and two int extras, set to 1 and 3.
            RouteUtil.open(activity, StringFog.decrypt(""), bundle, true);
        }
    }

    @Override
    public void exit() {
        UserCallbackManager.getInstance().onExit();
    }

    @Override
    public void reLogin() {
        // Only forwards to onUserReload; this class itself starts no login.
        UserCallbackManager.getInstance().onUserReload();
    }
}
