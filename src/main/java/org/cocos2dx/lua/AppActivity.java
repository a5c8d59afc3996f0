package org.cocos2dx.lua;

import android.os.Bundle;

import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.push.base.PushManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.util.IBillingClient;

/**
 * The game's activity: starts the Java side of each part before the engine calls into it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JavaUtils.init(this);
        TargetConfigure.init(this);
        OneMTSDK.init(this);
        PushManager.getInstance().checkPushMessage(this, getIntent());
        IBillingClient.getInstance(this).setupClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IBillingClient.getInstance(this).resume();
    }
}
