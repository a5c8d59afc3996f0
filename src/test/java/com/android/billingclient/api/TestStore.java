package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Test side of the billing stand-in: the purchases it places in the store are the only way it answers paid. */
public final class TestStore {
    private TestStore() {
    }

    /** A purchase of productId in the given Purchase.PurchaseState, owned until it is consumed. */
    public static Purchase place(String productId, int purchaseState) throws JSONException {
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + productId)
                .put("productId", productId).put("purchaseToken", "token." + productId)
                .put("purchaseState", purchaseState).toString(), "signature." + productId);
        BillingClient.purchases.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
