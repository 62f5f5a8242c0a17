/*
 * Forwards IronSource interstitial callbacks to Provider_IronsourceMediationBackend. Each call is
 * made while holding NativeGameLib's sync object, so it cannot overlap other code that holds that
 * same object. Readiness and load failure share InterstitialAdLoaded, told apart by true or false.
 * Close and show failure share InterstitialAdClosed the same way. Opened and show-succeeded only
 * log and reach no native code.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Passes interstitial events to native code under the game lock. A close counts as viewed, a
 * failed show as not viewed.
 */
class IronSourceMediation_InterstitialListener implements InterstitialListener
{
    private static final String TAG = "ISMediation_Interstit";

    public void onInterstitialAdReady()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.InterstitialAdLoaded(true);
        }
    }

    public void onInterstitialAdLoadFailed(IronSourceError error)
    {
        // The error is only logged; native code gets just false, not the reason.
        Log.d(TAG, "IronSource Mediation: interstitial load failed: " + error);

        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.InterstitialAdLoaded(false);
        }
    }

    public void onInterstitialAdClicked()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.InterstitialAdClicked();
        }
    }

    public void onInterstitialAdClosed()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.InterstitialAdClosed(true);
        }
    }

    public void onInterstitialAdShowFailed(IronSourceError error)
    {
        Log.d(TAG, "IronSource Mediation: interstitial show failed: " + error);

        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.InterstitialAdClosed(false);
        }
    }

    /**
     * Neither of these two reaches the backend, so native code learns of a shown ad only when it
     * closes or fails.
     */
    public void onInterstitialAdOpened() { Log.d(TAG, "IronSource Mediation: interstitial opened"); }
    public void onInterstitialAdShowSucceeded() { Log.d(TAG, "IronSource Mediation: interstitial show succeeded"); }
}
