/*
 * Wraps the Play Billing client as a singleton that a Unity game drives. init connects and, on
 * success, loads details for one in-app product into skuDetailsLists. requestPurchase searches
 * that list and launches the flow, and onPurchasesUpdated passes each bought item to
 * handlePurchase for acknowledgement. The listeners built in init report results to the Unity
 * object AndroidManager through UnitySendMessage, reading the shared productID. init must run
 * first, because every other method uses the client it builds. restorePurchase and
 * checkPurchaseItemState both read purchase history, but only restorePurchase reports to Unity.
 */
package com.elritix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Created in init and used by every other public method, so those methods need init to have
     * run first.
     */
    private BillingClient billingClient;

    /**
     * Created on the first getInstance call; the null check is not synchronized.
     */
    private static BillingManager sharedInstance;

    /**
     * Kept as passed to init; requestPurchase casts it to Activity for launchBillingFlow, so init
     * must be given an Activity.
     */
    private Context context;

    /**
     * Written only by the querySkuDetailsAsync callback in getProductList. It stays null until
     * that callback succeeds, and while it is null or empty requestPurchase reports failure.
     */
    private List<SkuDetails> skuDetailsLists;

    /**
     * Reports consume results exactly as the acknowledge listener reports acknowledge results.
     */
    private ConsumeResponseListener consumeResponseListener;

    /**
     * Set by requestPurchase and sent as the success payload by both listeners; init resets it to
     * empty.
     */
    private String productID = "";
    /**
     * Set by handlePurchase before acknowledging; only the listeners' log lines read it.
     */
    private String purchaseToken = "";

    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    public static BillingManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new BillingManager();
        }
        return sharedInstance;
    }

    /**
     * Resets the shared ids, builds the client with this singleton as purchase listener and starts
     * an asynchronous connection. The two response listeners are assigned later in this same call,
     * so they exist before any purchase can be acknowledged. packageName is the one product id
     * whose details are loaded once connected.
     */
    public void init(Context context, String packageName) {
        productID = "";
        purchaseToken = "";


        this.context = context;
        Log.d(TAG, ">>> BillingManager Init , Product ID : " + packageName);
        // Uses the application context, and purchase updates arrive at onPurchasesUpdated of this
        // instance.
        billingClient =
                BillingClient.newBuilder(context.getApplicationContext()).setListener(this)
                        .enablePendingPurchases()
                        .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup loads product details and tells Unity that init succeeded; any
                // other code reaches the log alone.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, ">>> BillingManager Init Success");

                    // Only this one id is queried, so requestPurchase can later find no other
                    // product.
                    getProductList(new String[]{packageName});

                    UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingInitSuccess",
                            "BillingManager Init Success");
                } else {
                    Log.d(TAG, ">>> BillingManager Init Failed : " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here calls startConnection again.
                Log.d(TAG, ">>> Disconnected From Google Pay Server");
            }
        });

        // The lambda parameter purchaseToken shadows the field, so the log shows the consumed
        // token. Success sends productID, the id last passed to requestPurchase. Failure sends the
        // response code as a decimal string, so a code of 6 arrives as "6".
        consumeResponseListener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Consume Success : " + purchaseToken);

                UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseSuccess",
                        productID);
            } else {
                Log.d(TAG, "Consume Failed - Error : " + billingResult.getResponseCode() + ", Product : " + purchaseToken);

                UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail",
                        Integer.toString(billingResult.getResponseCode()));
            }
        };

        // Same reporting as consume, but here purchaseToken is the field that handlePurchase set
        // just before the acknowledge call.
        acknowledgePurchaseResponseListener = billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Acknowledge Success : " + purchaseToken);

                UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseSuccess",
                        productID);
            } else {
                Log.d(TAG, "Acknowledge Failed - Error : " + billingResult.getResponseCode() + ", Product : " + purchaseToken);

                UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail",
                        Integer.toString(billingResult.getResponseCode()));
            }
        };
    }

    /**
     * Stores packageName as productID before any check, so a later success message carries this id
     * even if the lookup fails. With no loaded details it sends a fail with an empty payload.
     * Otherwise it searches the list linearly by sku and launches the flow.
     */
    public void requestPurchase(String packageName) {
        Log.d(TAG, ">>> requestPurchase , Product ID : " + packageName);
        productID = packageName;

        SkuDetails skuDetail = null;

        if (skuDetailsLists == null || skuDetailsLists.size() < 1) {
            Log.d(TAG, ">>> requestPurchase ,SkuDetailList Size Null");

            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail", "");
            return;
        }

        // Stays null when no matching product is found.
        for (int i = 0; i < skuDetailsLists.size(); i++) {
            if (skuDetailsLists.get(i).getSku().equals(packageName)) {
                skuDetail = skuDetailsLists.get(i);
                break;
            }
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();

        Log.d(TAG, ">>> launchBillingFlow Start");

        // Returns at once; the purchase outcome arrives later in onPurchasesUpdated, not here.
        billingClient.launchBillingFlow((Activity) context, flowParams);
    }

    /**
     * Queries in-app (not subscription) product details for the given ids asynchronously. The
     * callback replaces skuDetailsLists only on OK with a non-null list; otherwise the previous
     * list is kept. Nothing is sent to Unity either way, so a failure shows up only when
     * requestPurchase finds no details.
     */
    public void getProductList(String[] packageNames) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(Arrays.asList(packageNames)).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsLists) -> {
                    Log.d(TAG, ">>> SkuDetailsAsync Start.. Result : " + billingResult);

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, ">>> Get Product List Failed : " + billingResult.getResponseCode());
                        return;
                    }

                    if (skuDetailsLists == null) {
                        Log.d(TAG, ">>> There is No Product information");
                        return;
                    }

                    this.skuDetailsLists = skuDetailsLists;
                });
    }

    /**
     * Routes the flow outcome by response code. OK with a list sends each purchase through
     * handlePurchase. A cancel sends an empty fail payload, and an already-owned item is reported
     * as restored. Every other case sends the code as text; for example, OK with a null purchase
     * list falls to the last branch and sends "0".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d(TAG, "Purchase Success : " + purchases);
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "User Canceled");
            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail", "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned; report it as restored.
            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreSuccess", skuDetailsLists.get(0).getSku());
        } else {
            Log.d(TAG, "Purchase Failed : " + billingResult.getResponseCode());

            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail", Integer.toString(billingResult.getResponseCode()));
        }
    }

    /**
     * Only PURCHASED items are acknowledged. Any other state, such as pending, is reported as a
     * failure carrying the state's integer value. The acknowledge result reaches the listener
     * built in init, which sends the final success or fail.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, ">>> Purchase PURCHASED");

            // When one update carries several purchases, each call overwrites this field, so it
            // ends with the last purchase's token.
            purchaseToken = purchase.getPurchaseToken();

            // Acknowledge the purchase.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

        } else {
            UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingPurchaseFail", Integer.toString(purchase.getPurchaseState()));
        }
    }

    /**
     * Reads the in-app purchase history and sends one OnBillingRestoreSuccess for each record. A
     * non-OK code or a null list sends one fail reason, and an empty list sends a different reason
     * string, so Unity can tell the two apart.
     */
    public void restorePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                (billingResult, purchaseHistoryRecordList) -> {
                    Log.d(TAG, "Restore Response : " + billingResult.getResponseCode());

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                            (purchaseHistoryRecordList == null)) {
                        Log.d(TAG, "No Restore Items");
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreFail", "No Restore Items");
                        return;
                    }

                    if (purchaseHistoryRecordList.size() < 1) {
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreFail", "purchaseHistoryRecordList.size() < 1");
                        return;
                    }

                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                        // Only the first sku of each record is used; a record listing several skus
                        // reports just that one.
                        Log.d(TAG, "Restore Success : " + purchase.getSkus().get(0));
                        UnityPlayer.UnitySendMessage("AndroidManager", "OnBillingRestoreSuccess", purchase.getSkus().get(0));
                    }
                });
    }

    /**
     * Runs the same history query as restorePurchase, but only logs each record's first sku, raw
     * JSON and signature. Nothing is sent to Unity, so its results reach only the log.
     */
    public void checkPurchaseItemState() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                (billingResult, purchaseHistoryRecordList) -> {
                    Log.d(TAG, ">>> Restore Response : " + billingResult.getResponseCode());

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                            (purchaseHistoryRecordList == null)) {
                        Log.d(TAG, ">>> Check Purchase Response Code : " + billingResult.getResponseCode());
                        return;
                    } else {

                        if (purchaseHistoryRecordList.size() < 1) {
                            Log.d(TAG, ">>> Purchase Item is Nothing ! HistoryRecord Size is ZERO");
                            return;
                        }

                        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                            Log.d(TAG, ">>> History SKU : " + purchase.getSkus().get(0));
                            Log.d(TAG, ">>> Origin JSON : " + purchase.getOriginalJson());
                            Log.d(TAG, ">>> Signature : " + purchase.getSignature());
                        }
                    }
                });
    }

}
