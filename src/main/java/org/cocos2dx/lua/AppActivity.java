/*
 * Game activity that brings up the Java side of each part in onCreate and exposes static billing
 * entries that Lua calls with plain strings. The static entries reach the activity and the billing
 * client through sActivity, which onCreate sets, so they need the activity to have been created
 * first. Billing is set up at the end of onCreate and resumed on each onResume. Activity results
 * go on to the account module.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.push.base.PushManager;
import com.ixriza.sdk.push.base.PushProviderServiceImpl;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.util.IBillingClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The game's activity: starts the Java side of each part before the engine calls into it.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static entries below find this activity from here on.
        sActivity = this;
        JavaUtils.init(this);
        TargetConfigure.init(this);
        AchievementModule.init(this, savedInstanceState);
        // Only configurations that use expansion files start the download service, and then only
        // when it is needed.
        if (TargetConfigure.getUseExpansionFiles()) {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), SampleDownloaderService.class);
        }
        OneMTSDK.init(this);
        PushManager.getInstance().checkPushMessage(this, getIntent());
        PushProviderServiceImpl.processPendingPushMessage();
        IBillingClient.getInstance(this).setupClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IBillingClient.getInstance(this).resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IxriZaAccount.onActivityResult(requestCode, resultCode, data);
    }

    // Billing entries for Lua, which passes only strings, numbers and booleans to static methods.

    /** productIdsJson: a JSON array of product ids; their price list comes back to Lua. */
    public static void setKnownInappProducts(String productIdsJson) {
        try {
            // Example: ["gem_1","gem_2"] gives the array {"gem_1","gem_2"}. Text that is not a
            // JSON array is logged, and nothing reaches the billing client.
            JSONArray ids = new JSONArray(productIdsJson);
            String[] productIds = new String[ids.length()];
            for (int i = 0; i < productIds.length; i++) {
                productIds[i] = ids.getString(i);
            }
            IBillingClient.getInstance(sActivity).setKnownInappProducts(productIds);
        } catch (JSONException e) {
            Log.e("AppActivity", "setKnownInappProducts: " + productIdsJson, e);
        }
    }

    public static void buyProduct(String productId, String accountId) {
        IBillingClient.getInstance(sActivity).launchBillingFlow(sActivity, productId, accountId);
    }

    public static void refreshPurchases() {
        IBillingClient.getInstance(sActivity).refreshPurchasesAsync();
    }

    /** Consumes the purchase that Lua was given in payCallBack, from its originalJson and signature. */
    public static void consumePurchase(String originalJson, String signature) {
        try {
            // The Purchase is rebuilt from the JSON and signature that the store gave. Bad JSON
            // throws and is only logged, so nothing is consumed.
            IBillingClient.getInstance(sActivity).consumePurchase(new Purchase(originalJson, signature));
        } catch (JSONException e) {
            Log.e("AppActivity", "consumePurchase: " + originalJson, e);
        }
    }
}
