// Stand-in for Play Billing (the Play Store it needs is not here): the product ids and product type to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams
{
    private final List<String> m_skus;
    private final String m_type;

    private SkuDetailsParams(List<String> skus, String type)
    {
        m_skus = skus;
        m_type = type;
    }

    public List<String> getSkusList()
    {
        return m_skus;
    }

    public String getSkuType()
    {
        return m_type;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<String> m_skus = new ArrayList<>();
        private String m_type;

        public Builder setSkusList(List<String> skus)
        {
            m_skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type)
        {
            m_type = type;
            return this;
        }

        /**
         * Builds with no type set, unlike Play Billing, whose build throws
         * IllegalArgumentException when the type is unset.
         */
        public SkuDetailsParams build()
        {
            return new SkuDetailsParams(m_skus, m_type);
        }
    }
}
