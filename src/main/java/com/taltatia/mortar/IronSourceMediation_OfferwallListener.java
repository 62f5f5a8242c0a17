package com.taltatia.mortar;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

/**
 * Passes offerwall events to native code under the game lock. A close counts as viewed, a failed
 * show as not viewed.
 */
class IronSourceMediation_OfferwallListener implements OfferwallListener
{
    private static final String TAG = "ISMediation_Offerwall";

    public void onOfferwallAvailable(boolean available)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.OfferwallLoaded(available);
        }
    }

    /**
     * Native code's answer is returned to the SDK as whether the credits were taken.
     */
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            return Provider_IronsourceMediationBackend.OfferwallCreditsEarned(credits, totalCredits, totalCreditsFlag);
        }
    }

    public void onOfferwallClosed()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.OfferwallClosed(true);
        }
    }

    public void onOfferwallShowFailed(IronSourceError error)
    {
        Log.d(TAG, "IronSource Mediation: offerwall show failed: " + error);

        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.OfferwallClosed(false);
        }
    }

    public void onOfferwallOpened() { Log.d(TAG, "IronSource Mediation: offerwall opened"); }
    public void onGetOfferwallCreditsFailed(IronSourceError error) { Log.d(TAG, "IronSource Mediation: get offerwall credits failed: " + error); }
}
