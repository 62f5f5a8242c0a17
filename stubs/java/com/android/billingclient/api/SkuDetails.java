// Stand-in for Play Billing (the Play Store it needs is not here): one product of the shipped product list.
package com.android.billingclient.api;

public final class SkuDetails
{
    private final String m_sku;
    private final String m_title;
    private final long m_priceAmountMicros;
    private final String m_priceCurrencyCode;
    private final String m_price;

    SkuDetails(String sku, String title, long priceAmountMicros, String priceCurrencyCode, String price)
    {
        m_sku = sku;
        m_title = title;
        m_priceAmountMicros = priceAmountMicros;
        m_priceCurrencyCode = priceCurrencyCode;
        m_price = price;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getTitle()
    {
        return m_title;
    }

    public long getPriceAmountMicros()
    {
        return m_priceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return m_priceCurrencyCode;
    }

    /** Formatted price, e.g. "$0.99". */
    public String getPrice()
    {
        return m_price;
    }
}
