/*
 * Exercises the purchase service against a billing client that answers at once and takes no
 * payment, covering product info, the purchase flow, pending purchases, acknowledge, consume and
 * restore. Each test adds any owned purchase it needs. assertReported idles the main looper,
 * compares the engine's billing lines in order, then clears the log. Query failures are forced
 * through OwnedPurchases with a response code, and the restore report carries that code.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
    private static final String SMALL = "com.taltatia.mortar.coins_small";
    private static final String UNKNOWN = "com.taltatia.mortar.unknown";
    /**
     * The engine line expected for the owned purchase below: sku, token, two false flags and no
     * error.
     */
    private static final String OWNED = "OnPurchaseResult(" + SMALL + ", token, false, false, null)";

    /**
     * Created fresh per test and unacknowledged until AcknowledgePurchase marks it.
     */
    private final Purchase owned = new Purchase("token", List.of(SMALL), Purchase.PurchaseState.PURCHASED);

    @Before
    public void startBilling()
    {
        TestGame.StartGame(null);
        OwnedPurchases.Reset();
        GooglePlayPurchaseV2Service.Initialise();
    }

    /** The engine's billing calls since the last check. */
    private static void assertReported(String... expected)
    {
        // Posted callbacks, such as the cancelled purchase, run only when the looper idles, so
        // idling must come before reading the log.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(expected), EngineLog.Lines().stream().filter(line -> line.matches("On(Purchase|Pending|Products).*")).toList());
        // Clearing the log means the next check sees only lines logged after this one.
        ShadowLog.clear();
    }

    private static Bundle Skus(String... skus)
    {
        // Only the keys name products; the values stay empty.
        Bundle bundle = new Bundle();
        for (String sku : skus)
            bundle.putString(sku, "");
        return bundle;
    }

    /** Private: the engine calls it over JNI. */
    private static void RequestPurchase(String sku) throws Exception
    {
        // Found by reflection with its single String parameter and invoked with a null target
        // because it is static.
        Method method = GooglePlayPurchaseV2Service.class.getDeclaredMethod("RequestPurchase", String.class);
        method.setAccessible(true);
        method.invoke(null, sku);
    }

    @Test
    public void productsInfoThenAPurchaseThatEndsCancelled() throws Exception
    {
        GooglePlayPurchaseV2Service.RequestProductsInfo(Skus(SMALL, "com.taltatia.mortar.coins_medium"), 7);
        // The request id 7 comes back as the last argument, and titles, prices, price texts and
        // currencies follow the order of the product list.
        assertReported("OnProductsInfo([com.taltatia.mortar.coins_medium, " + SMALL + "], [Medium coin pack, Small coin pack], "
                + "[4.99, 0.99], [$4.99, $0.99], [USD, USD], null, 7)");

        RequestPurchase(SMALL);
        // The flow launches and then posts USER_CANCELED with no purchases, which the service
        // reports with no sku or token and the cancelled flag true.
        assertReported("OnPurchaseResult(null, null, true, false, User cancelled!)");
    }

    @Test
    public void unknownProductsAndFailedQueriesReportNoItems() throws Exception
    {
        GooglePlayPurchaseV2Service.RequestProductsInfo(Skus(UNKNOWN), 8);
        // An unknown sku finds no details, so every list is null and only the id 8 is left.
        assertReported("OnProductsInfo(null, null, null, null, null, null, 8)");
        RequestPurchase(UNKNOWN);
        // With no details for the sku, the flow never launches and the error says why.
        assertReported("OnPurchaseResult(" + UNKNOWN + ", null, false, false, Failed to launch IAP flow! Err: sku info is null)");

        OwnedPurchases.Add(owned);
        // Code 6 is ERROR; from here each purchase query answers with it and an empty list, so the
        // owned purchase is neither pending nor restored.
        OwnedPurchases.FailQueries(BillingClient.BillingResponseCode.ERROR);
        GooglePlayPurchaseV2Service.RequestPendingPurchases();
        assertReported("OnPendingPurchasesEnded()");
        GooglePlayPurchaseV2Service.RestorePurchases();
        assertReported("OnPurchaseRestoreCompleted(Failed to restore purchases: 6)");
    }

    @Test
    public void anUnacknowledgedPurchaseIsPendingUntilAcknowledgedOnce()
    {
        OwnedPurchases.Add(owned);
        GooglePlayPurchaseV2Service.RequestPendingPurchases();
        // An owned, unacknowledged purchase is reported before the pending list ends.
        assertReported(OWNED, "OnPendingPurchasesEnded()");

        GooglePlayPurchaseV2Service.AcknowledgePurchase("token");
        GooglePlayPurchaseV2Service.AcknowledgePurchase("token");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owned.isAcknowledged());
        // Acknowledging twice still logs only one response.
        assertEquals(1, ShadowLog.getLogsForTag("GPPurchaseV2Service").stream()
                .filter(item -> item.msg.startsWith("acknowledge product process response")).count());
        GooglePlayPurchaseV2Service.RequestPendingPurchases();
        // Once acknowledged, the purchase is no longer reported as pending.
        assertReported("OnPendingPurchasesEnded()");
    }

    @Test
    public void anOwnedPurchaseIsRestoredAndReportedWhenAlreadyOwnedUntilConsumed()
    {
        OwnedPurchases.Add(owned);
        // a reply naming a sku that is not owned still reports the owned one after it
        GooglePlayPurchaseV2Service.OnPurchasesUpdated(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                List.of(new Purchase("reply", List.of(UNKNOWN, SMALL), Purchase.PurchaseState.PURCHASED)));
        assertReported("OnPurchaseResult(" + UNKNOWN + ", null, false, false, Item already owned but failed to find transaction token!)", OWNED);
        GooglePlayPurchaseV2Service.RestorePurchases();
        // A restore reports each owned sku and then completes.
        assertReported("OnPurchaseRestored(" + SMALL + ")", "OnPurchaseRestoreCompleted()");

        // Consuming removes the purchase with this token from the owned list, so the next restore
        // finds nothing.
        GooglePlayPurchaseV2Service.ConsumePurchase("token");
        GooglePlayPurchaseV2Service.RestorePurchases();
        assertReported("OnPurchaseRestoreCompleted()");
    }
}
