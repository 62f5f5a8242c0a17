package com.taltatia.mortar;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * Must be called off the UI thread. There, getAdvertisingIdInfo throws IllegalStateException and
 * the fallback id is returned.
 */
public class GooglePlayServicesUtility
{
    // This function will return an android advertising id(advertising id) UUID
    // if Play Services is available and successfully queried advertising identifier
    // otherwise will return an empty "UUID"
    // note: -java.io.IOException exception is thrown when the old or modified google play services is on the
    // user's device
    // IllegalStateException is thrown if this is executed from the UI thread

    public static String GetAdvertisingId()
    {
        Log.d("taltatia.Mortar", "Calling GooglePlayServicesUtility::GetAdvertisingId()");
        int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable( MortarApplication.getContext() );
        // The availability result is only logged; the id lookup is tried whatever it says.
        if( googlePlayServicesAvailable == ConnectionResult.SUCCESS )
        {
            Log.d("taltatia.Mortar", "GetAdvertisingId: GooglePlayServices Available");
        }
        else
        {
            Log.d("taltatia.Mortar", "GetAdvertisingId: GooglePlayServices Not available: error " + googlePlayServicesAvailable);
        }

        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( MortarApplication.getContext() );

            if( adInfo != null )
            {
                // Limited ad tracking returns the same constant as every failure path, so callers
                // cannot tell these cases apart.
                if (adInfo.isLimitAdTrackingEnabled())
                {
                    return "00000000-0000-0000-0000-000000000000";
                }

                String advertisingId = adInfo.getId();
                Log.d("taltatia.Mortar", "Retrieved advertising id: " + advertisingId);
                return advertisingId;
            }
            else
            {
                Log.d("taltatia.Mortar", "No advertiser id info found: adInfo is null");

            }

        }catch( IOException ex ){
            Log.d("taltatia.Mortar", "Can not get advertiser id, is the version too old?");

        }catch( IllegalStateException ex ){
            Log.d("taltatia.Mortar", "Can't get advertiser id: getAdvertisingIdInfo Can't be called in the main thread! Execute from a different thread");

        }catch( GooglePlayServicesRepairableException ex ){
            Log.d("taltatia.Mortar", "Can't get advertiser id: Encountered recoverable error");

        }catch( GooglePlayServicesNotAvailableException ex ){
            Log.d("taltatia.Mortar", "Can't get advertiser id: Google play services unavailable");
        }

        // Reached when adInfo is null or any caught exception occurred.
        return "00000000-0000-0000-0000-000000000000";
    }
}
