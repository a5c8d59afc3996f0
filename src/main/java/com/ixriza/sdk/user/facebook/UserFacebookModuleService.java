package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * Sets up the Facebook user module when the SDK starts its modules: starts the Facebook SDK (with the app id
 * and client token of the manifest) and registers FacebookManager with the user instances.
 */
public class UserFacebookModuleService implements IModuleService {
    @Override
    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);
        FacebookApi.getInstance().initCallbackManager();
    }

    @Override
    public void initModule(Activity gameActivity, SDKConfig sdkConfig) {
        UserInstanceManager.getInstance().registerUserInstance(FacebookManager.getInstance());
    }
}
