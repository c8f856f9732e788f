// Stand-in for Google Play Billing (a billing service, not served here): a purchase that the user paid for.
package com.android.billingclient.api;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED in this stub; Play Billing can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", purchaseToken=" + purchaseToken + "}";
    }
}
