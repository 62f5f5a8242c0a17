/*
 * Wraps the Play Billing library for in-app products and reports outcomes to native code through
 * static native callbacks, most invoked while holding the NativeGameLib sync object. Public entry
 * points only post work to the UI thread. The internal versions either call the client directly or
 * go through ExecuteServiceRequest, which runs the request at once when connected and otherwise
 * reconnects and runs it from the setup callback. Product details fetched by RequestProductsInfo
 * are cached in s_skusInfo, and a purchase needs its sku in that cache first. Purchase tokens
 * reported to native code can later be passed to ConsumePurchase or AcknowledgePurchase. m_client
 * is assigned only in InitialiseInternal, so the other calls depend on Initialise having run.
 */
package com.taltatia.mortar;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayPurchaseV2Service
{
    private static final String TAG = "GPPurchaseV2Service";

    // A map to keep products info received from Google Play Billing
    private static final Map<String, SkuDetails> s_skusInfo = new HashMap<>();

    // Google Play Billing client object
    private static BillingClient m_client;

    // Indicator on whether Google Play Billing Service client is connected or not
    private static boolean m_isConnected;

    // A callback that is invoked when purchases are updated
    private static final GooglePurchasesUpdatedListener m_updateListener = new GooglePurchasesUpdatedListener();

    /**
     * Registered on the client when it is built, this listener forwards every billing-flow update
     * to OnPurchasesUpdated, keeping only the response code from the BillingResult.
     */
    private static class GooglePurchasesUpdatedListener implements PurchasesUpdatedListener
    {
        @Override
        public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases )
        {
            OnPurchasesUpdated( result.getResponseCode(), purchases );
        }
    }

    // Creates the billing client on the UI thread.
    public static boolean Initialise()
    {
        // Returns true at once; the client is built later on the UI thread, so true does not mean
        // billing is connected or even created yet.
        MortarGameActivity.sActivity.runOnUiThread( GooglePlayPurchaseV2Service::InitialiseInternal );

        return true;
    }

    // Called when pending purchases query is finished
    private static native void OnPendingPurchasesEnded();

    // Called when a purchase request is finished / failed / canceled
    private static native void OnPurchaseResult( String productId,
                                                 String purchaseToken,
                                                 boolean cancelled,
                                                 boolean isPending,
                                                 String errorOrEmpty );

    // Called when a item restore is finished
    private static native void OnPurchaseRestored( String productId );

    // Called when the restore process is complete
    private static native void OnPurchaseRestoreCompleted( String errorOrEmpty );

    // Called when a product info request is finished / failed to be executed
    private static native void OnProductsInfo( String[] productIds,
                                               String[] titles,
                                               float[] defaultPrices,
                                               String[] priceStrings,
                                               String[] priceSymbol,
                                               String errorOrEmpty,
                                               long requestId );

    /**
     * Builds the client with the shared update listener, then opens a connection whose outcome is
     * only logged here. On success StartServiceConnection sets m_isConnected, so later requests
     * run without reconnecting.
     */
    public static void InitialiseInternal()
    {
        Log.d( TAG, "Init:: Creating Billing client..." );
        // With pending purchases enabled, purchases can arrive in state PENDING, which the
        // handlers below pass to native code as isPending.
        m_client = BillingClient.newBuilder( MortarGameActivity.sActivity )
                                .setListener( m_updateListener )
                                .enablePendingPurchases()
                                .build();

        // Connect to Google Play Billing Service to make sure we will be able to use it later
        StartServiceConnection(
                // Success callback
                () ->
                {
                    Log.d( TAG, "Init:: Billing client setup successful." );
                },

                // Failure callback
                () ->
                {
                    Log.d( TAG, "Init:: Billing client setup failed." );
                }
                                    );
    }

    // Synchronously reports the purchase results
    private static void SynchronizedOnPurchaseResult( String sku, String token, boolean cancelled, boolean isPending, String errorOrEmpty )
    {
        // Every purchase report goes through here, so native code receives results one at a time
        // under the shared lock and never interleaved with other callbacks that take it.
        synchronized( NativeGameLib.GetSyncObj() )
        {
            OnPurchaseResult( sku, token, cancelled, isPending, errorOrEmpty );
        }
    }

    // Called on the UI thread
    private static void RequestPendingPurchasesInternal()
    {
        // Query purchases to find unacknowledged ones
        m_client.queryPurchasesAsync( BillingClient.SkuType.INAPP,
                                      ( result, purchases ) ->
                                      {
                                          // Check the query state
                                          int responseCode = result.getResponseCode();
                                          // A failed query still ends with
                                          // OnPendingPurchasesEnded, so native code gets the end
                                          // signal even though no purchases are reported.
                                          if( responseCode != BillingClient.BillingResponseCode.OK )
                                          {
                                              OnPendingPurchasesEnded();
                                              return;
                                          }

                                          // Process the purchases to find unacknowledged ones
                                          for( Purchase purchase : purchases )
                                          {
                                              // Acknowledged purchases are skipped. Each remaining
                                              // purchase is reported once per sku it holds, and
                                              // only when PURCHASED, so PENDING purchases are not
                                              // reported here.
                                              if( purchase.isAcknowledged() )
                                              {
                                                  continue;
                                              }

                                              List<String> skus = purchase.getSkus();
                                              for( String sku : skus )
                                              {
                                                  if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
                                                  {
                                                      // Report the unacknowledged purchase
                                                      SynchronizedOnPurchaseResult( sku, purchase.getPurchaseToken(), false, false, null );
                                                  }
                                              }
                                          }

                                          // Finally, notify
                                          OnPendingPurchasesEnded();
                                      }
                                    );
    }

    public static void RequestPendingPurchases()
    {
        // Posts to the UI thread; reports arrive later, followed by OnPendingPurchasesEnded.
        MortarGameActivity.sActivity.runOnUiThread( GooglePlayPurchaseV2Service::RequestPendingPurchasesInternal );
    }

    // Called on the UI thread
    private static void RequestPurchaseInternal( final String sku )
    {
        Log.d( TAG, "Attempting to request purchase for " + sku );

        ExecuteServiceRequest( // Success action
                               () -> {
                                    Log.d( TAG, "Launching in-app purchase flow. for " + sku );

                                    // Details come only from the cache filled by
                                    // RequestProductsInfo. A sku that was never returned by a
                                    // details query fails here with an error report instead of
                                    // launching the flow.
                                    SkuDetails skuDetails = s_skusInfo.get( sku );
                                    if( skuDetails == null )
                                    {
                                        Log.e( TAG, "Request purchase failed. Failed to launch IAP flow! Err: sku info is null" );

                                        SynchronizedOnPurchaseResult( sku, null, false, false, "Failed to launch IAP flow! Err: sku info is null" );
                                        return;
                                    }

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails( skuDetails ).build();
                                    // OK only means the flow launched; the actual purchase outcome
                                    // arrives later through OnPurchasesUpdated.
                                    BillingResult result = m_client.launchBillingFlow( MortarGameActivity.sActivity, billingFlowParams );

                                    int response = result.getResponseCode();
                                    Log.d( TAG, "Launch in-app purchase flow result: " + response );
                                    if( response != BillingClient.BillingResponseCode.OK )
                                    {
                                        // ITEM_ALREADY_OWNED is not reported as an error straight
                                        // away: the existing purchase is looked up so the item can
                                        // still be reported with its token.
                                        if( response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED )
                                        {
                                            Log.d( TAG, "Item already owned:" + sku );
                                            List<String> skusList = Collections.singletonList( sku );
                                            ProcessAlreadyOwnedItems( skusList );
                                        }
                                        else
                                        {
                                            Log.e( TAG, "Request purchase failed. " + "Failed to launch IAP flow! Err: " + response );
                                            SynchronizedOnPurchaseResult( sku, null, false, false, "Failed to launch IAP flow! Err: " + response );
                                        }
                                    }
                                 },

                                 // Failure Action
                                 () -> {
                                     // Runs when reconnecting fails. The purchase is reported as
                                     // failed, not cancelled, with no token.
                                     Log.e( TAG, "Request purchase failed! Service is not available." );
                                     SynchronizedOnPurchaseResult( sku, null, false, false, "Failed to start IAP flow!" );
                                 }
                               );
    }

    // Internal helper.
    private static void ProcessAlreadyOwnedItems( List<String> skus )
    {
        // We need to query purchases to get the missing transaction purchase token
        m_client.queryPurchasesAsync( BillingClient.SkuType.INAPP,
                                      ( result, purchases ) ->
                                      {
                                        // Check the query state
                                        int responseCode = result.getResponseCode();
                                        // When the query fails, every requested sku still gets its
                                        // own failure report, so native code gets exactly one
                                        // result per sku on either path.
                                        if( responseCode != BillingClient.BillingResponseCode.OK )
                                        {
                                            // Failed to obtain the token for already purchased item.
                                            // Report failure for each item.
                                            for( String sku : skus )
                                            {
                                                SynchronizedOnPurchaseResult( sku, null, false, false, "Item already owned but failed to get transaction token!" );
                                            }
                                            return;
                                        }

                                        // Report for each of queried sku
                                        for( String sku : skus )
                                        {
                                            // Find the purchase token corresponding the the purchased sku
                                            Purchase foundPurchase = null;
                                            // The first purchase whose sku list contains the sku
                                            // wins. For example, skus [a, b] against purchases {a}
                                            // and {b, c} report a and b, each with its own
                                            // purchase's token.
                                            for( Purchase purchase : purchases )
                                            {
                                                List<String> found = purchase.getSkus();
                                                if( found.contains( sku ) )
                                                {
                                                    foundPurchase = purchase;
                                                    break;
                                                }
                                            }

                                            if( foundPurchase == null )
                                            {
                                                // If failed to find transaction with desired sku, then still report failure
                                                SynchronizedOnPurchaseResult( sku, null, false, false, "Item already owned but failed to find transaction token!" );
                                                continue;
                                            }

                                            // Unlike the pending-purchases scan, PENDING purchases
                                            // are reported here too, with isPending set to true.
                                            final boolean isPending = ( foundPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING );
                                            SynchronizedOnPurchaseResult( sku, foundPurchase.getPurchaseToken(), false, isPending, null );
                                        }
                                      }
                                    );
    }

   /**
    * Request to purchase a product.
    * Runs on the UI thread.
    * Notify result by calling native OnPurchaseResult
    * @param sku product id
    */
    private static void RequestPurchase( final String sku )
    {
        MortarGameActivity.sActivity.runOnUiThread( () -> RequestPurchaseInternal( sku ) );
    }

    /**
     * Turns the details into parallel arrays for native code, where index i of every array
     * describes the same product in list order. A non-OK code sends an error string with null
     * arrays. An OK response with no products sends null arrays and a null error.
     */
    private static void OnSkuDetailsResponse( int responseCode, List<SkuDetails> skuDetailsList, long requestId )
    {
        Log.d( TAG, "Received products info with response code " + responseCode );

        // Check if we received successful response from the server
        if( responseCode != BillingClient.BillingResponseCode.OK )
        {
            // The lock is held across the native call, and the return inside the block releases
            // it.
            synchronized( NativeGameLib.GetSyncObj() )
            {
                String error = "Failed to get sku details. Err " + responseCode;
                OnProductsInfo( null, null, null, null, null, error, requestId );
                return;
            }
        }

        if( skuDetailsList == null  || skuDetailsList.size() == 0 )
        {
            synchronized( NativeGameLib.GetSyncObj() )
            {
                OnProductsInfo( null, null, null, null, null, null, requestId );
                return;
            }
        }

        // Server reports success. Let's give the received info back with a callback
        int index = 0;
        int size = skuDetailsList.size();

        String[] productIds = new String[ size ];
        String[] titles = new String[ size ];
        float[]  defaultAmount = new float[ size ];
        String[] priceStrings = new String[ size ];
        String[] priceSymbols = new String[ size ];

        for( SkuDetails skuDetails : skuDetailsList )
        {
            productIds[ index ] = skuDetails.getSku();
            titles[ index ] = skuDetails.getTitle();
            // Prices arrive in micros, millionths of a currency unit, so 1990000 becomes 1.99f. A
            // float keeps about seven significant digits, so very large amounts can be rounded.
            defaultAmount[ index ] = skuDetails.getPriceAmountMicros() / 1000000.0f;
            priceStrings[ index ] = skuDetails.getPrice();
            // This slot holds the currency code from getPriceCurrencyCode, such as USD.
            priceSymbols[ index ] = skuDetails.getPriceCurrencyCode();
            index++;
        }

        synchronized(NativeGameLib.GetSyncObj())
        {
            OnProductsInfo( productIds, titles, defaultAmount, priceStrings, priceSymbols, null, requestId );
        }
    }

    private static void RequestProductsInfoInternal( final Bundle bundle, final long requestId )
    {
        Log.d( TAG, "Attempting to request products info..." );

        ExecuteServiceRequest(
                             // Success action
                             () -> {
                                Log.d( TAG, "Requesting products info..." );

                                // Only the bundle's keys are used as product ids and its values
                                // are ignored. An empty bundle still sends a query with an empty
                                // list.
                                List<String> keys = new ArrayList<>( bundle.keySet() );
                                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();

                                paramsBuilder.setSkusList( keys ).setType( BillingClient.SkuType.INAPP );

                                SkuDetailsResponseListener listener = ( billingResult, skuDetailsList ) ->
                                {
                                    int responseCode = billingResult.getResponseCode();

                                    // Cache the received info
                                    if( skuDetailsList != null )
                                    {
                                        for( SkuDetails details : skuDetailsList )
                                        {
                                            s_skusInfo.put( details.getSku(), details );
                                        }
                                    }

                                    OnSkuDetailsResponse( responseCode, skuDetailsList, requestId );
                                };

                                // The listener runs when the query finishes, so OnProductsInfo
                                // reaches native code after this method has returned.
                                m_client.querySkuDetailsAsync( paramsBuilder.build(), listener );
                             },

                             // Failure action
                             () -> {
                                 // Runs only when reconnecting fails; native code still gets an
                                 // answer for this requestId, with an error and null arrays.
                                 Log.e( TAG, "Requesting products info failed!" );
                                 synchronized( NativeGameLib.GetSyncObj() )
                                 {
                                     String error = "Failed to start products info process!";
                                     OnProductsInfo( null, null, null, null, null, error, requestId );
                                 }
                             }
                             );
    }

   /**
    * Request the info on a number of unique products.
    * All other info is mapped via product Id.
    * Do not initiate purchase from this method.
    * Runs on the UI thread.
    * Notify result by calling native OnProductsInfo
    * @param bundle containing product ids
    * @param requestId id to identify this request in native.
    */
    public static void RequestProductsInfo( final Bundle bundle, final long requestId )
    {
        // requestId is passed back unchanged in OnProductsInfo so native code can match the answer
        // to its request.
        MortarGameActivity.sActivity.runOnUiThread( () -> RequestProductsInfoInternal( bundle, requestId ) );
    }

    public static void OnPurchasesUpdated( int responseCode, List<Purchase> purchases )
    {
        // On OK every sku of every purchase is reported with its purchase token and pending flag.
        // A purchase holding several skus yields several reports that share one token.
        if( responseCode == BillingClient.BillingResponseCode.OK )
        {
            for( Purchase purchase : purchases )
            {
                String purchaseToken = purchase.getPurchaseToken();
                boolean isPending = ( purchase.getPurchaseState() == Purchase.PurchaseState.PENDING );

                List<String> skus = purchase.getSkus();
                for( String sku : skus )
                {
                    SynchronizedOnPurchaseResult( sku, purchaseToken, false, isPending, null );
                    Log.d( TAG, "Purchase success: " + sku );
                }
            }
        }
        else if( responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED )
        {
            Log.e( TAG, "Purchase failed! err: " + responseCode );

            // Collect the purchased items to query their transaction tokens
            ArrayList<String> skusAwaitAcknowledge = new ArrayList<>();
            if( purchases != null )
            {
                for( Purchase purchase : purchases )
                {
                    int purchaseState = purchase.getPurchaseState();
                    // Only PURCHASED entries are collected; their tokens are then fetched again
                    // through ProcessAlreadyOwnedItems, which reports one result per collected
                    // sku.
                    boolean hasPurchasedItem = ( purchaseState == Purchase.PurchaseState.PURCHASED );
                    if( hasPurchasedItem )
                    {
                        List<String> skus = purchase.getSkus();
                        skusAwaitAcknowledge.addAll( skus );
                    }
                }
            }

            if( skusAwaitAcknowledge.isEmpty() )
            {
                final String emptySku = "";  // We have no sku, so we ignore this argument
                SynchronizedOnPurchaseResult( emptySku, null, false, false, "Item already owned!" );
            }
            else
            {
                ProcessAlreadyOwnedItems( skusAwaitAcknowledge );
            }
        }
        else if( responseCode == BillingClient.BillingResponseCode.USER_CANCELED )
        {
            Log.e( TAG, "Purchase failed! err: " + responseCode );
            // This is the only path that sets cancelled to true. The sku is null here, so native
            // code cannot tie the cancel to a product id.
            SynchronizedOnPurchaseResult( null, null, true, false, "User cancelled!" );
            Log.d( TAG, "Purchase cancelled!" );
        }
        else
        {
            Log.e( TAG, "Purchase failed! err: " + responseCode );
            // Any other code fails with no sku and no token, and the numeric code is embedded in
            // the message.
            SynchronizedOnPurchaseResult( null, null, false, false, "Purchase failed! err: " + responseCode );
        }
    }

    /**
     * Receives null when the query fails or when no current purchase has the token.
     */
    private interface QueryPurchaseByTokenListener
    {
        void OnQueryResult( Purchase purchase );
    }

    /**
     * Queries the current in-app purchases and passes on the first one whose token equals the
     * given token. A failed query and a missing match both give null.
     */
    private static void QueryPurchaseByToken( final String token, QueryPurchaseByTokenListener listener )
    {
        m_client.queryPurchasesAsync( BillingClient.SkuType.INAPP,
                                      ( billingResult, purchases ) ->
                                      {
                                          int responseCode = billingResult.getResponseCode();
                                          if( responseCode != BillingClient.BillingResponseCode.OK )
                                          {
                                              listener.OnQueryResult( null );
                                              return;
                                          }

                                          Purchase resultPurchase = null;
                                          for( Purchase purchase : purchases )
                                          {
                                              if( purchase.getPurchaseToken().equals( token ) )
                                              {
                                                  resultPurchase = purchase;
                                                  break;
                                              }
                                          }

                                          listener.OnQueryResult( resultPurchase );
                                      }
                                    );
    }

    private static void ConsumePurchaseInternal( final String token)
    {
        Log.d( TAG, "Attempting to consume product with purchase token " + token );

        // The consume result is only logged; native code is not told whether consumption
        // succeeded.
        final ConsumeResponseListener listener = ( result, s ) ->
        {
            int response = result.getResponseCode();
            boolean success = ( response == BillingClient.BillingResponseCode.OK );
            Log.d( TAG, "Consume product process response: " + response + " (success: " + ( success ? "yes" : "no" ) + ")" );
        };

        ExecuteServiceRequest( // Success action
                               () ->
                               {
                                    Log.d( TAG, "Consuming product with purchase token " + token );

                                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken( token ).build();
                                    // Consuming by token alone needs no lookup; once consumed, the
                                    // product can be bought again.
                                    m_client.consumeAsync( consumeParams, listener );
                               },

                               // Failure action
                               () ->
                               {
                                   Log.e( TAG, "Failed to start product consumption process: " + token );
                               }
                             );
    }

   /**
    * Consume a product with this purchase token.
    * Runs on the UI thread.
    * Consumed items may be repurchased
    *
    */
    public static void ConsumePurchase( final String token )
    {
        MortarGameActivity.sActivity.runOnUiThread( () -> ConsumePurchaseInternal( token ) );
    }

    /**
     * The token is looked up first so that only a purchase that is PURCHASED and not yet
     * acknowledged gets acknowledged. Pending or already acknowledged purchases are left alone
     * silently, and an unknown token is only logged.
     */
    private static void AcknowledgePurchaseInternal( final String token )
    {
        Log.d( TAG, "Attempting to acknowledge product with purchase token " + token );

        final AcknowledgePurchaseResponseListener listener =
                billingResult ->
                {
                    int response = billingResult.getResponseCode();
                    boolean success = ( response == BillingClient.BillingResponseCode.OK );
                    Log.d( TAG, "acknowledge product process response: " + response + " (success: " + ( success ? "yes" : "no" ) + ")" );
                };

        ExecuteServiceRequest( // Success action.
                               () ->
                               {
                                   // The lookup runs inside the success action, so it starts only
                                   // once the connection check in ExecuteServiceRequest has
                                   // passed.
                                   QueryPurchaseByToken( token,
                                                         purchase ->
                                                         {
                                                             // If we are not able to obtain transaction by the given token, then stop
                                                             if( purchase == null )
                                                             {
                                                                 Log.e( TAG, "Failed to start product acknowledging process: failed to find transaction by token id" );
                                                                 return;
                                                             }

                                                             // Acknowledge only purchased products
                                                             if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
                                                             {
                                                                 // Acknowledge only unacknowledged purchases
                                                                 if( !purchase.isAcknowledged() )
                                                                 {
                                                                     AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                                             AcknowledgePurchaseParams.newBuilder().setPurchaseToken( token ).build();

                                                                     // As with consume, the acknowledge result is only
                                                                     // logged by the listener above.
                                                                     m_client.acknowledgePurchase( acknowledgePurchaseParams, listener );
                                                                 }
                                                             }
                                                         }
                                                       );
                               },

                               // Failure action
                               () ->
                               {
                                    Log.e( TAG, "Failed to start product acknowledging process: " + token );
                               }
                               );
    }

   /**
    * Acknowledge a product with this purchase token.
    * Can be called from any thread; runs on the UI thread.
    */
    public static void AcknowledgePurchase( final String token )
    {
        MortarGameActivity.sActivity.runOnUiThread( () -> AcknowledgePurchaseInternal( token ) );
    }

    /**
     * Reports every sku of every PURCHASED purchase, acknowledged or not, then always ends with
     * OnPurchaseRestoreCompleted. An empty string there means the query succeeded; a message means
     * it failed.
     */
    private static void RestorePurchasesInternal()
    {
        // Query the purchases
        m_client.queryPurchasesAsync( BillingClient.SkuType.INAPP,
                                      ( result, purchases ) ->
                                      {
                                          // Check the query state
                                          int responseCode = result.getResponseCode();
                                          if( responseCode != BillingClient.BillingResponseCode.OK )
                                          {
                                              synchronized( NativeGameLib.GetSyncObj() )
                                              {
                                                  OnPurchaseRestoreCompleted( "Failed to restore purchases: " + responseCode );
                                              }
                                              return;
                                          }

                                          // Process only purchased items
                                          for( Purchase purchase : purchases )
                                          {
                                              // PENDING purchases are not restored, so an item
                                              // still awaiting payment does not reach native code
                                              // through this path.
                                              if( purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED )
                                              {
                                                  // Purchase not completed, skipping
                                                  continue;
                                              }

                                              List<String> skus = purchase.getSkus();
                                              for( String sku : skus )
                                              {
                                                  // Report recovered purchase
                                                  synchronized( NativeGameLib.GetSyncObj() )
                                                  {
                                                      OnPurchaseRestored( sku );
                                                  }
                                              }
                                          }

                                          // Finally, notify that we are done with purchases
                                          synchronized( NativeGameLib.GetSyncObj() )
                                          {
                                              // Sent after the loop and outside the per-sku locks,
                                              // so native code receives every OnPurchaseRestored
                                              // before this completion call.
                                              OnPurchaseRestoreCompleted( "" );
                                          }
                                      }
                                    );
    }

   /**
    * Runs on the UI thread.
    * Request all purchased in-app products.
    *
    * Notify result by calling native OnPurchaseRestored for each product
    * and OnPurchaseRestoreCompleted at the end.
    */
    public static void RestorePurchases()
    {
        MortarGameActivity.sActivity.runOnUiThread( GooglePlayPurchaseV2Service::RestorePurchasesInternal );
    }

    /**
     * Starts an asynchronous connection. A setup response of OK sets m_isConnected and runs
     * executeOnSuccess; any other response runs executeOnFailure. Either runnable may be null.
     */
    private static void StartServiceConnection( final Runnable executeOnSuccess, final Runnable executeOnFailure )
    {
        m_client.startConnection( new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult )
            {
                int responseCode = billingResult.getResponseCode();
                Log.d( TAG, "Client connection attempt finished. Response code: " + responseCode );

                if( responseCode == BillingClient.BillingResponseCode.OK )
                {
                    m_isConnected = true;

                    if( executeOnSuccess != null )
                    {
                        executeOnSuccess.run();
                    }
                }
                else
                {
                    if( executeOnFailure != null )
                    {
                        executeOnFailure.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                Log.w( TAG, "Billing service disconnected!" );

                // Only requests routed through ExecuteServiceRequest read this flag and reconnect;
                // the direct query paths use m_client as it is.
                m_isConnected = false;
            }
        } );
    }

    /**
     * Runs request at once when the flag is set. Otherwise it reconnects and passes request as the
     * success action, so it runs once from the setup callback. A failed reconnect runs
     * onUnavailable instead and is not retried.
     */
    private static void ExecuteServiceRequest( Runnable request, Runnable onUnavailable )
    {
        if( m_isConnected )
        {
            Log.d( TAG, "Client ready. Executing service request..." );
             request.run();
        }
        else
        {
            // A request made while a connection attempt is still in progress starts another
            // attempt with its own callbacks.
            Log.d( TAG, "Client is not ready. Starting service connection..." );

            // Init client connection and try executing request again after connection
            StartServiceConnection( request, onUnavailable );
        }
    }
}
