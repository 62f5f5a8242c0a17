// Stand-in for Play Billing (the Play Store it needs is not here): answers unpaid. It connects at
// once, describes the products of the shipped billing-products.properties, lets every purchase
// flow end cancelled, and owns only the purchases a test adds to its package-private list.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class BillingClient
{
    public @interface SkuType
    {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Class-path resource listing the products, one "sku=title|priceMicros|currencyCode|priceText" a line. */
    public static final String PRODUCTS_RESOURCE = "/billing-products.properties";

    /** Owned purchases; nothing in stubs/ or the main code adds to them, only tests do. */
    static final List<Purchase> s_ownedPurchases = new ArrayList<>();

    /** The response code purchase queries answer with; OK unless a test sets another. */
    static volatile int s_queryPurchasesResponseCode = BillingResponseCode.OK;

    private final PurchasesUpdatedListener m_listener;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener m_listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }

    private static BillingResult result(int responseCode)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(BillingClientStateListener listener)
    {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener)
    {
        if (s_queryPurchasesResponseCode != BillingResponseCode.OK)
        {
            listener.onQueryPurchasesResponse(result(s_queryPurchasesResponseCode), new ArrayList<>());
            return;
        }
        List<Purchase> owned;
        synchronized (s_ownedPurchases)
        {
            owned = new ArrayList<>(s_ownedPurchases);
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        Properties products = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream(PRODUCTS_RESOURCE))
        {
            if (in == null)
            {
                throw new IOException("missing " + PRODUCTS_RESOURCE);
            }
            products.load(in);
        }
        catch (IOException e)
        {
            listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null);
            return;
        }

        List<SkuDetails> found = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType()))
        {
            for (String sku : params.getSkusList())
            {
                String line = products.getProperty(sku);
                if (line != null)
                {
                    String[] f = line.split("\\|", 4);
                    found.add(new SkuDetails(sku, f[0], Long.parseLong(f[1].trim()), f[2], f[3]));
                }
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * The flow launches (OK) and, with nobody to pay, ends cancelled: the purchases listener gets
     * USER_CANCELED and no purchases on the main looper, as after a real dismissed purchase sheet.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        new Handler(Looper.getMainLooper()).post(
                () -> m_listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        boolean removed;
        synchronized (s_ownedPurchases)
        {
            removed = s_ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        listener.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        Purchase found = null;
        synchronized (s_ownedPurchases)
        {
            for (Purchase p : s_ownedPurchases)
            {
                if (p.getPurchaseToken().equals(params.getPurchaseToken()))
                {
                    found = p;
                    break;
                }
            }
        }
        if (found != null)
        {
            found.setAcknowledged();
        }
        listener.onAcknowledgePurchaseResponse(result(found != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }
}
