/*
 * Forwards IronSource rewarded video callbacks to Provider_IronsourceMediationBackend, each inside
 * a block synchronised on NativeGameLib's sync object. Availability changes pass the SDK's flag
 * straight to RewardedAdLoaded, so losing an ad reports false. Reward, click and close are
 * separate calls, in whatever order the SDK delivers them. Open, start and end only log.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Passes rewarded video events to native code under the game lock. A failed show is reported as a
 * close, so the game always gets one.
 */
class IronSourceMediation_RewardedVideoListener implements RewardedVideoListener
{
    private static final String TAG = "ISMediation_Rewarded";

    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.RewardedAdLoaded(available);
        }
    }

    public void onRewardedVideoAdRewarded(Placement placement)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            // The placement is dropped: RewardEarned takes no name or amount, so native code alone
            // decides what the reward is.
            Provider_IronsourceMediationBackend.RewardEarned();
        }
    }

    public void onRewardedVideoAdClicked(Placement placement)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.RewardedAdClicked();
        }
    }

    public void onRewardedVideoAdClosed()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            Provider_IronsourceMediationBackend.RewardedAdClosed();
        }
    }

    public void onRewardedVideoAdShowFailed(IronSourceError error)
    {
        Log.d(TAG, "IronSource Mediation: rewarded ad show failed: " + error);

        synchronized (NativeGameLib.GetSyncObj())
        {
            // This is the same call as a real close, with no argument, so native code cannot tell
            // a failed show from a closed ad here.
            Provider_IronsourceMediationBackend.RewardedAdClosed();
        }
    }

    public void onRewardedVideoAdOpened() { Log.d(TAG, "IronSource Mediation: rewarded ad opened"); }
    public void onRewardedVideoAdStarted() { Log.d(TAG, "IronSource Mediation: rewarded ad started"); }
    public void onRewardedVideoAdEnded() { Log.d(TAG, "IronSource Mediation: rewarded ad ended"); }
}
