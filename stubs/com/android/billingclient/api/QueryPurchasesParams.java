// Stand-in for Google Play Billing's QueryPurchasesParams (see BillingClient); it is its own builder.
// The stand-in's store holds in-app products only, so the type asks for nothing more.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
