// Stand-in for Google Play Billing's client (com.android.billingclient:billing, 5.x API), which no
// registry serves and whose store cannot be had here. It answers unpaid: the connection is OK, each asked
// product has details at the price that ProductDetails holds, the user has no purchases, a purchase flow
// ends in USER_CANCELED and a consume answers ITEM_NOT_OWNED (OK when it consumed a purchase it held).
// Answers come on the main thread, as the real client's do.
// Only the members that IBillingClient calls; each builder is the object it builds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    /**
     * The user's purchases that the store holds until they are consumed: none, so it answers unpaid.
     * A purchase flow for a product that has one here ends with it. Only code among the tests puts any here.
     */
    static final List<Purchase> purchases = new ArrayList<>();

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(OK, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(purchases);
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(OK, owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                bought.add(purchase);
            }
        }
        if (bought.isEmpty()) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(OK, bought));
        }
        return OK;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean held = purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = held ? OK : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }
}
