// Tests alone make purchases owned in the billing stand-in, or make its purchase queries fail.
package com.android.billingclient.api;

public final class OwnedPurchases
{
    public static void Add(Purchase purchase)
    {
        synchronized (BillingClient.s_ownedPurchases)
        {
            BillingClient.s_ownedPurchases.add(purchase);
        }
    }

    /** Forgets every owned purchase, and queries answer OK again. */
    public static void Reset()
    {
        synchronized (BillingClient.s_ownedPurchases)
        {
            BillingClient.s_ownedPurchases.clear();
        }
        BillingClient.s_queryPurchasesResponseCode = BillingClient.BillingResponseCode.OK;
    }

    public static void FailQueries(int responseCode)
    {
        BillingClient.s_queryPurchasesResponseCode = responseCode;
    }
}
