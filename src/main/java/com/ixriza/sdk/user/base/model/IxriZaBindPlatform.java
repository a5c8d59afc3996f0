package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

/**
 * What the logged-in account has linked on one platform, by the platform codes of the bind API.
 */
public class IxriZaBindPlatform {
    private final int platform;
    private final String name;

    public IxriZaBindPlatform(int platform, String name) {
        this.platform = platform;
        this.name = name;
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * The linked account's name on the platform, null when none is linked.
     */
    public String getName() {
        return name;
    }

    public boolean isBound() {
        return !TextUtils.isEmpty(name);
    }
}
