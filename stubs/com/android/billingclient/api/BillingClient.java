// Stand-in for Google Play Billing (a billing service, not served here): the client of a store
// whose user has not paid. Only a test's own call to markPaidForTest makes the user pay for a
// product; the products bought stay in the app's preferences. Callbacks arrive on the main thread
// after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final String STORE = "billing_stand_in";
    private static final String PAID = "paid";
    private static final String BOUGHT = "bought";

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> issuedTokens = new HashSet<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the user pays for this product when its purchase flow is launched. */
    public static void markPaidForTest(Context context, String productId) {
        add(context.getSharedPreferences(STORE, Context.MODE_PRIVATE), PAID, productId);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK, whereas the library's connection can fail or drop.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Any id gets details here; the library returns only products set up in the store.
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        if (details == null || !store.getStringSet(PAID, Collections.emptySet()).contains(details.getSku())) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            String token = UUID.randomUUID().toString();
            issuedTokens.add(token);
            add(store, BOUGHT, details.getSku());
            Purchase purchase = new Purchase(details.getSku(), token);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        // Only tokens issued by this same client instance are known, so a purchase made through an
        // earlier client gets DEVELOPER_ERROR; the store accepts any valid token of the user.
        int code = issuedTokens.contains(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR;
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    /**
     * skuType is ignored; the library returns only the history of that type.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String sku : store.getStringSet(BOUGHT, Collections.emptySet())) {
            records.add(new PurchaseHistoryRecord(sku));
        }
        mainHandler.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    private static void add(SharedPreferences preferences, String key, String productId) {
        Set<String> products = new HashSet<>(preferences.getStringSet(key, Collections.emptySet()));
        products.add(productId);
        preferences.edit().putStringSet(key, products).apply();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Does nothing, whereas the library's build() throws unless pending purchases were
            // enabled.
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
