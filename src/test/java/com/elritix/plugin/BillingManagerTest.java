/*
 * Exercises BillingManager's init, purchase and restore paths against the BillingClient on the
 * test classpath, which reports every purchase as cancelled unless markPaidForTest marked the
 * product paid. The order of the messages that Unity receives shows which steps ran at once and
 * which waited for idle().
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class BillingManagerTest extends PluginTestBase {
    private static final String PRODUCT = "com.elritix.cocobi.littlepolice.full";

    @Test
    public void initSucceedsButAPurchaseFailsBeforeTheProductListOrUnpaid() {
        BillingManager billing = BillingManager.getInstance();
        billing.init(activity, PRODUCT);
        // Called before idle(), so setup and product details have not arrived; this failure is
        // sent at once, ahead of the init success.
        billing.requestPurchase(PRODUCT);
        idle();
        // Details are loaded now, but the product is not paid, so the purchase flow reports a
        // cancel and fails again.
        billing.requestPurchase(PRODUCT);
        idle();

        assertEquals(List.of("AndroidManager.OnBillingPurchaseFail()",
                "AndroidManager.OnBillingInitSuccess(BillingManager Init Success)",
                "AndroidManager.OnBillingPurchaseFail()"), unityMessages());
    }

    @Test
    public void aPaidPurchaseSucceedsAndIsRestoredAfterwards() {
        BillingManager billing = BillingManager.getInstance();
        billing.init(activity, PRODUCT);
        idle();
        // Nothing has been bought yet, so restore fails with an empty history.
        billing.restorePurchase();
        idle();
        // From here on, the launched purchase flow succeeds for PRODUCT.
        BillingClient.markPaidForTest(activity, PRODUCT);
        billing.requestPurchase(PRODUCT);
        idle();
        billing.restorePurchase();
        billing.checkPurchaseItemState();
        idle();

        assertTrue(ShadowLog.getLogsForTag("BillingManager").stream().anyMatch(log -> log.msg.equals(">>> History SKU : " + PRODUCT)));
        List<String> messages = unityMessages();
        // messages.get(0) is the init success, so the restore failure sits at index 1.
        assertEquals("AndroidManager.OnBillingRestoreFail(purchaseHistoryRecordList.size() < 1)", messages.get(1));
        assertEquals("AndroidManager.OnBillingPurchaseSuccess(" + PRODUCT + ")", messages.get(2));
        assertEquals("AndroidManager.OnBillingRestoreSuccess(" + PRODUCT + ")", messages.get(3));
    }
}
