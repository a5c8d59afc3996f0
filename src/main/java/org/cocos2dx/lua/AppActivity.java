package org.cocos2dx.lua;

import android.os.Bundle;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.ixriza.sdk.entry.OneMTSDK;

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
        if (TargetConfigure.getUseExpansionFiles()) {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), SampleDownloaderService.class);
        }
        OneMTSDK.init(this);
        IBillingClient.getInstance(this).setupClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IBillingClient.getInstance(this).resume();
    }
}
