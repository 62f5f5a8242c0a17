// Stand-in for Play Billing (the Play Store it needs is not here): names the product a purchase flow is for.
package com.android.billingclient.api;

public final class BillingFlowParams
{
    private final SkuDetails m_skuDetails;

    private BillingFlowParams(SkuDetails skuDetails)
    {
        m_skuDetails = skuDetails;
    }

    SkuDetails getSkuDetails()
    {
        return m_skuDetails;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private SkuDetails m_skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            m_skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams(m_skuDetails);
        }
    }
}
