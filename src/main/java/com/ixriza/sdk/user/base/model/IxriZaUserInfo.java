/*
 * Copies an account's id, session and guest flag once; later changes to that AccountInfo, such as
 * a new link ending guest status, never reach it, and a null account throws.
 */
package com.ixriza.sdk.user.base.model;

/**
 * The logged-in account as the game sees it.
 */
public class IxriZaUserInfo {
    private final String userId;
    private final String sessionId;
    private final boolean guest;

    public IxriZaUserInfo(AccountInfo accountInfo) {
        userId = accountInfo.getUserId();
        sessionId = accountInfo.getSessionId();
        guest = accountInfo.isGuest();
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isGuest() {
        return guest;
    }
}
