// Stand-in for Google Play Billing (a billing service, not served here): one product in the user's purchase
// history. The stand-in signs nothing, so the signature is empty.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class PurchaseHistoryRecord {
    private final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    /**
     * Only productId here; Play Billing's JSON also holds the purchase token and time.
     */
    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\"}";
    }

    public String getSignature() {
        return "";
    }
}
