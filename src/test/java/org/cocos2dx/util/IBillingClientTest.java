package org.cocos2dx.util;

import static com.ixriza.sdk.SdkTestSupport.luaCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/** In-app purchase through the entries that Lua calls on AppActivity; the billing client is a singleton that outlives each test. */
@RunWith(RobolectricTestRunner.class)
public class IBillingClientTest {
    private IBillingClient client;

    @Before
    public void startApp() {
        TestStore.clear();
        Cocos2dxLuaJavaBridge.calls.clear();
        client = IBillingClient.getInstance(Robolectric.buildActivity(AppActivity.class).setup().get());
    }

    /**
     * Checks that the call is to the named function and parses what stands between its
     * parentheses: for "f({"a":1})" it drops "f(" and the last ")" and parses {"a":1}.
     */
    private static JSONObject argument(String function, String call) throws Exception {
        assertTrue(call, call.startsWith(function + "("));
        return new JSONObject(call.substring(function.length() + 1, call.length() - 1));
    }

    @Test
    public void billingStartsAndASecondSetupReportsAtOnce() {
        // Setup already connected once and reported to Lua; a second setupClient reports again
        // straight away, with no looper run in between.
        assertEquals(List.of("paymentManager_android_callBackStartToPost()"), luaCalls());
        client.setupClient();
        assertEquals(List.of("paymentManager_android_callBackStartToPost()"), luaCalls());
    }

    @Test
    public void knownProductsGetTheirPrices() throws Exception {
        luaCalls();
        AppActivity.setKnownInappProducts("[\"gem_1\", \"gem_2\"]");
        List<String> calls = luaCalls();
        assertEquals(2, calls.size());
        JSONObject prices = argument("paymentManager_android_reqListCallBack", calls.get(0));
        assertEquals(2, prices.length());
        // Each price entry is itself a JSON string, so it is parsed a second time; 990000 micros
        // is $0.99 times one million.
        JSONObject gem2 = new JSONObject(prices.getString("gem_2"));
        assertEquals("$0.99", gem2.getString("price"));
        assertEquals("USD", gem2.getString("price_currency_code"));
        assertEquals(990_000L, gem2.getLong("price_amount_micros"));
        assertEquals("paymentManager_android_start2Loop4FinishTransaction()", calls.get(1));
    }

    @Test
    public void buyingEndsUnpaidAndAnUnknownProductLaunchesNothing() {
        AppActivity.setKnownInappProducts("[\"gem_1\"]");
        luaCalls();
        AppActivity.buyProduct("gem_1", "account");
        assertEquals(List.of("paymentManager_android_purchaseFailed()"), luaCalls());
        // gem_9 was never made known, so no flow starts and Lua hears nothing.
        AppActivity.buyProduct("gem_9", "account");
        assertEquals(List.of(), luaCalls());
    }

    @Test
    public void restoreReportsCompletedPurchasesOfKnownProducts() throws Exception {
        AppActivity.setKnownInappProducts("[\"gem_1\", \"gem_2\"]");
        luaCalls();
        TestStore.place("gem_1", Purchase.PurchaseState.PURCHASED);
        TestStore.place("gem_2", Purchase.PurchaseState.PENDING);
        TestStore.place("gem_9", Purchase.PurchaseState.PURCHASED);
        // Only gem_1 is reported: gem_2 is pending and gem_9 is not a known product.
        AppActivity.refreshPurchases();
        List<String> calls = luaCalls();
        assertEquals(1, calls.size());
        JSONObject saved = argument("paymentManager_android_saveToNoFinishPurchased", calls.get(0));
        assertEquals(1, saved.length());
        assertEquals("GPA.gem_1", saved.getJSONObject("gem_1").getString("orderId"));
        TestStore.clear();
        // With an empty store, no saveToNoFinishPurchased call is made at all, not even one with
        // an empty object.
        AppActivity.refreshPurchases();
        assertEquals(List.of(), luaCalls());
    }

    @Test
    public void paidAndPendingPurchasesReachLuaAndOnlyAHeldPurchaseIsConsumed() throws Exception {
        AppActivity.setKnownInappProducts("[\"gem_1\", \"gem_2\"]");
        luaCalls();
        Purchase paid = TestStore.place("gem_1", Purchase.PurchaseState.PURCHASED);
        TestStore.place("gem_2", Purchase.PurchaseState.PENDING);
        AppActivity.buyProduct("gem_1", "account");
        // Buying a product that the store already holds ends the flow with that purchase.
        List<String> calls = luaCalls();
        assertEquals(1, calls.size());
        JSONObject pay = argument("paymentManager_android_payCallBack", calls.get(0));
        assertEquals(paid.getOriginalJson(), pay.getString("originalJson"));
        assertEquals("signature.gem_1", pay.getString("signature"));
        assertEquals("GPA.gem_1", pay.getString("orderId"));
        assertEquals("gem_1", pay.getString("sku"));
        // The flow has ended, so coming back to the app refreshes purchases again.
        assertTrue(client.resume());
        luaCalls();
        // The store drops a purchase on its first consume, so the second consume gets
        // ITEM_NOT_OWNED and only one success reaches Lua.
        AppActivity.consumePurchase(pay.getString("originalJson"), pay.getString("signature"));
        AppActivity.consumePurchase(pay.getString("originalJson"), pay.getString("signature"));
        assertEquals(List.of("paymentManager_android_finishTransactionSuccess()"), luaCalls());
        // The store holds that purchase no more, and never held one with an unknown token.
        AppActivity.consumePurchase(pay.getString("originalJson"), pay.getString("signature"));
        AppActivity.consumePurchase(new JSONObject().put("productId", "gem_1").put("purchaseToken", "unknown").toString(), "signature");
        assertEquals(List.of(), luaCalls());
        AppActivity.buyProduct("gem_2", "account");
        // A pending purchase is reported to Lua as delayed, with its order id, instead of as paid.
        assertEquals(List.of("paymentManager_android_purchaseDelay(GPA.gem_2)"), luaCalls());
    }

    @Test
    public void aLostConnectionRetriesWithADelayDoublingUpTo15Minutes() {
        luaCalls();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each disconnect schedules a retry with double the last delay, from 1 s up to 512 s;
        // doubling again to 1024 s would pass 900 s, so the delay stays capped at 900 s, which is
        // 15 minutes.
        for (long seconds : new long[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 900, 900}) {
            client.onBillingServiceDisconnected();
            // The newest scheduled task's due time minus now is that retry's delay in
            // milliseconds.
            assertEquals(seconds * 1000, looper.getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        }
        // Only the first retry, due after 1 s, runs within this second; its reconnect reports to
        // Lua once.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("paymentManager_android_callBackStartToPost()"), luaCalls());
    }
}
