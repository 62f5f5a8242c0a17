// Stand-in for Play Billing (the Play Store it needs is not here): an owned purchase. Only tests make one owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase
{
    public @interface PurchaseState
    {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String m_purchaseToken;
    private final List<String> m_skus;
    private final int m_purchaseState;
    private volatile boolean m_acknowledged;

    /**
     * Takes the token, product ids and state directly, while Play Billing's Purchase parses a
     * purchase JSON string and signature.
     */
    public Purchase(String purchaseToken, List<String> skus, int purchaseState)
    {
        m_purchaseToken = purchaseToken;
        m_skus = new ArrayList<>(skus);
        m_purchaseState = purchaseState;
    }

    public String getPurchaseToken()
    {
        return m_purchaseToken;
    }

    public List<String> getSkus()
    {
        return new ArrayList<>(m_skus);
    }

    public int getPurchaseState()
    {
        return m_purchaseState;
    }

    public boolean isAcknowledged()
    {
        return m_acknowledged;
    }

    void setAcknowledged()
    {
        m_acknowledged = true;
    }
}
