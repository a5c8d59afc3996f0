/*
 * Resolves the account service through ServiceLocator on every call and returns its user id or
 * session id. An absent service and a null value from it both become an empty string, so callers
 * can use the result without a null check.
 */
package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.service.provider.ServiceLocator;

/**
 *
 * 用于跨模块 sdk 内部之间相互调用
 */
public class AccountProvider {

    public static String getUserId() {
        AccountProviderService accountProviderService = ServiceLocator.getService(AccountProviderService.class);
        String userId = "";
        if(accountProviderService != null) {
            userId = accountProviderService.getUserId();
        }
        return userId != null ? userId : "";
    }

    public static String getSessionId(){
        AccountProviderService accountProviderService = ServiceLocator.getService(AccountProviderService.class);
        String sessionId = "";
        if(accountProviderService != null) {
            sessionId = accountProviderService.getSessionId();
        }
        return sessionId != null ? sessionId : "";
    }

    public static void showAccountDeletedHintDialog(Activity activity) {
        AccountProviderService accountProviderService = ServiceLocator.getService(AccountProviderService.class);
        if (accountProviderService != null) {
            accountProviderService.showAccountDeletedHintDialog(activity);
        }
    }

}
