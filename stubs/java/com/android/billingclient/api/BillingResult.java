// Stand-in for Play Billing (the Play Store it needs is not here): the response code of a billing call.
package com.android.billingclient.api;

public final class BillingResult
{
    private final int m_responseCode;

    private BillingResult(int responseCode)
    {
        m_responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private int m_responseCode;

        public Builder setResponseCode(int responseCode)
        {
            m_responseCode = responseCode;
            return this;
        }

        public BillingResult build()
        {
            return new BillingResult(m_responseCode);
        }
    }
}
