// Stand-in for Play Billing (the Play Store it needs is not here): names the purchase to consume by its token.
package com.android.billingclient.api;

public final class ConsumeParams
{
    private final String m_purchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        m_purchaseToken = purchaseToken;
    }

    public String getPurchaseToken()
    {
        return m_purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String m_purchaseToken;

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build()
        {
            return new ConsumeParams(m_purchaseToken);
        }
    }
}
