// Stand-in for Play Billing (the Play Store it needs is not here): told the outcome of a consume, with the purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
