package com.ixriza.sdk.core.cmp;

import android.app.Activity;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;

/**
 * A module whose work needs the user's consent (CMP). It starts without it; updateConsent tells it of a change.
 */
public abstract class ICmpModuleService implements IModuleService {
    private boolean agree;

    @Override
    public void initModule(Activity gameActivity, SDKConfig sdkConfig) {
    }

    public void updateConsent(boolean isAgree) {
        agree = isAgree;
    }

    /**
     * The consent given so far.
     */
    public boolean getAgree() {
        return agree;
    }
}
