package com.ixriza.sdk.user.email.emaillist;

/**
 * An e-mail account of the switch page's drop-down.
 */
public class UserListInfo {
    private final String name;

    public UserListInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
