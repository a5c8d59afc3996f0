package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * The share module's actions, run for the other modules.
 */
public interface ShareProviderService {

    void share(Activity activity, String channel, ShareInfo shareInfo, ShareCallback shareCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
