/*
 * A module of the SDK (a login, push or report channel) that the SDK's init starts: init with the
 * application first, then initModule with the game activity and the SDK config.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.config.SDKConfig;

public interface IModuleService {

    void init(Context context);

    void initModule(Activity gameActivity, SDKConfig sdkConfig);
}
