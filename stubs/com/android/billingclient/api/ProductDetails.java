// Stand-in for Google Play Billing's ProductDetails (see BillingClient): every product has the one price
// that the stand-in holds, 0.99 US dollars.
package com.android.billingclient.api;

public final class ProductDetails {
    private static final OneTimePurchaseOfferDetails OFFER = new OneTimePurchaseOfferDetails();
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return OFFER;
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "$0.99";
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public long getPriceAmountMicros() {
            return 990_000L;
        }
    }
}
