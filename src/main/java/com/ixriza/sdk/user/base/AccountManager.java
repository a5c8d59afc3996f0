/*
 * Holds the logged-in account and stores the last one in preferences as its JSON, so that the next
 * start can log in again with its session. Listeners hear each change of the account's info.
 */
package com.ixriza.sdk.user.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountManager {
    private static final String PREF_NAME = "SdkAccount";
    private static final String ACCOUNT_KEY = "account";
    private static final String V3_LOGIN_BUSINESS_ERROR_KEY = "v3LoginBusinessError";
    private static volatile AccountManager instance;

    private final List<OnAccountInfoChangedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AccountInfo loginedAccount;

    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo accountInfo);
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private SharedPrefUtil prefs() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREF_NAME);
    }

    /**
     * The logged-in account, null when nobody is logged in.
     */
    public AccountInfo getLoginedAccount() {
        return loginedAccount;
    }

    /**
     * The account stored by the last login, null when none is stored.
     */
    public AccountInfo getAccountFromSp() {
        try {
            return new Gson().fromJson(prefs().getString(ACCOUNT_KEY, ""), AccountInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Makes the account the logged-in one, stores it and tells the listeners.
     */
    public void saveLoginedAccount(AccountInfo accountInfo) {
        loginedAccount = accountInfo;
        prefs().putString(ACCOUNT_KEY, new Gson().toJson(accountInfo));
        for (OnAccountInfoChangedListener listener : listeners) {
            listener.onAccountInfoChanged(accountInfo);
        }
    }

    /**
     * Asks the server for the user's account as it holds it now, which then replaces the logged-in
     * account's info.
     */
    public void sync(final String userId, UserApiActionCallback callback) {
        IxriZaHttp.execute(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", userId);
            return UserBaseApiServiceFactory.getUserBaseApiService().getUserInfo(SdkRequestBodyFactory.createRequestBodyForUC(map));
        }, new UserAccountSubscriber(callback));
    }

    /**
     * Nobody is logged in any more; the stored account stays for the next login.
     */
    public void logout() {
        loginedAccount = null;
    }

    public String getUserId() {
        AccountInfo accountInfo = loginedAccount;
        return accountInfo == null ? "" : accountInfo.getUserId();
    }

    public String getSessionId() {
        AccountInfo accountInfo = loginedAccount;
        return accountInfo == null ? "" : accountInfo.getSessionId();
    }

    public IxriZaUserInfo getIxriZaUserInfo() {
        AccountInfo accountInfo = loginedAccount;
        return accountInfo == null ? null : new IxriZaUserInfo(accountInfo);
    }

    /**
     * The logged-in account's link on the platform of a bind API code (2 Facebook, 3 Instagram,
     * 4 WeChat, 5 QQ, 10 Google, 11 Huawei); null when nobody is logged in or the code is none of those.
     */
    public IxriZaBindPlatform getUserBindPlatformInfo(int platform) {
        AccountInfo accountInfo = loginedAccount;
        if (accountInfo == null) {
            return null;
        }
        switch (platform) {
            case 2:
                return new IxriZaBindPlatform(platform, accountInfo.getFacebookName());
            case 3:
                return new IxriZaBindPlatform(platform, accountInfo.getInstagramName());
            case 4:
                return new IxriZaBindPlatform(platform, accountInfo.getWechatName());
            case 5:
                return new IxriZaBindPlatform(platform, accountInfo.getQqName());
            case 10:
                return new IxriZaBindPlatform(platform, accountInfo.getGoogleName());
            case 11:
                return new IxriZaBindPlatform(platform, accountInfo.getHuaWeiName());
            default:
                return null;
        }
    }

    public boolean supportEmailAndVerified() {
        AccountInfo accountInfo = loginedAccount;
        return accountInfo != null && accountInfo.hasBoundEmail() && accountInfo.isEmailVerified();
    }

    public boolean supportMobileAndVerified() {
        AccountInfo accountInfo = loginedAccount;
        return accountInfo != null && accountInfo.hasBoundMobile() && accountInfo.isMobileVerified();
    }

    /**
     * Marks the stored account's session as refused by the server (the account was deleted), so
     * that the next login asks the user to pick an account instead of using it.
     */
    public void saveV3LoginBusinessError(boolean error) {
        prefs().putBoolean(V3_LOGIN_BUSINESS_ERROR_KEY, error);
    }

    public boolean isV3LoginBusinessError() {
        return prefs().getBoolean(V3_LOGIN_BUSINESS_ERROR_KEY);
    }

    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        listeners.add(listener);
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        listeners.remove(listener);
    }
}
