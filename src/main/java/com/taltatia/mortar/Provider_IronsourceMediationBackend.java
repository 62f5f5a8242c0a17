/*
 * Drives IronSource mediation for the game: native code asks it to initialise, load and show
 * rewarded videos, offerwalls and interstitials, and results go back through the static native
 * methods at the end. The static entry points post their SDK work to the UI thread of
 * MortarGameActivity.sActivity, and native callbacks made from those runnables hold the
 * NativeGameLib lock. After initialisation the single instance is registered as an activity event
 * listener so resume and pause reach the SDK. Destroy unregisters it and clears s_instance so
 * Initialise can run again.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

class Provider_IronsourceMediationBackend implements MortarActivityEventListener
{
    private static final String TAG = "Provider_ISMediation";

    private static Provider_IronsourceMediationBackend s_instance = null;
    private static String s_appId = "";

    public static void Initialise(String appId, String userId, boolean isCCPA)
    {
        // Once an instance exists, a later Initialise is ignored; a null or empty appId is
        // rejected before anything is posted.
        if (s_instance != null) {
            Log.d(TAG, "instance is not null");
            return;
        }

        if (appId == null || appId.isEmpty()) {
            Log.d(TAG, "IronSource Initialise given null or empty appId");
            return;
        }

        // Stored on the calling thread before the post, so both the runnable and GetAppId read the
        // accepted ID.
        s_appId = appId;

        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "IronsourceMediation Initialise(" + s_appId + ")");

                s_instance = new Provider_IronsourceMediationBackend();

                // Listeners
                IronSource.setRewardedVideoListener(new IronSourceMediation_RewardedVideoListener());
                IronSource.setOfferwallListener(new IronSourceMediation_OfferwallListener());
                IronSource.setInterstitialListener(new IronSourceMediation_InterstitialListener());

                // CCPA
                IronSource.setMetaData("do_not_sell", isCCPA ? "true" : "false");

                // User ID
                if (!userId.equals("")) {
                    // An empty userId leaves the SDK user ID unset.
                    IronSource.setUserId(userId);
                }

                // Init
                IronSource.init(MortarGameActivity.sActivity, s_appId, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

                // Registered only after IronSource.init, so resume and pause are forwarded only
                // after the SDK has been initialised.
                MortarGameActivity.RegisterMortarActivityEventListener(s_instance);

                Log.d(TAG, "IronSource Mediation: Initialisation complete");
            }
        });
    }

    /**
     * Stops the lifecycle forwarding on the UI thread and clears the static reference, which lets
     * Initialise run again.
     */
    public static void Destroy()
    {
        // Copied before s_instance is cleared, because the runnable runs later and would otherwise
        // unregister null.
        final Provider_IronsourceMediationBackend instance = s_instance;
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                MortarGameActivity.UnregisterMortarActivityEventListener(instance);
            }
        });
        s_instance = null;
    }

    public static void LoadRewardedAd()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "IronSource Mediation: Load rewarded ad");

                synchronized (NativeGameLib.GetSyncObj())
                {
                    // This does not start a load. It reports whether the SDK already has a
                    // rewarded video, under the game lock, through RewardedAdLoaded.
                    boolean available = IronSource.isRewardedVideoAvailable();

                    Log.d(TAG, "IronSource Mediation: Load rewarded ad ready: " + available);

                    RewardedAdLoaded(available);
                }
            }
        });
    }

    public static void ShowRewardedAd(final String placement)
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "Ironsource Mediation: show rewarded ad");

                if (!IronSource.isRewardedVideoAvailable())
                {
                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        // When no video is available, native code gets an immediate close in place
                        // of a show, so it still receives an end event.
                        RewardedAdClosed();
                    }
                }
                else
                {
                    IronSource.showRewardedVideo(placement);
                }
            }
        });
    }

    public static void LoadOfferwall()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "IronSource Mediation: Load offerwall");

                synchronized (NativeGameLib.GetSyncObj())
                {
                    // Like the rewarded path, this only reports current availability through
                    // OfferwallLoaded and requests nothing.
                    boolean available = IronSource.isOfferwallAvailable();

                    Log.d(TAG, "IronSource Mediation: Load offerwall ready: " + available);

                    OfferwallLoaded(available);
                }
            }
        });
    }

    public static void ShowOfferwall(final String placement)
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "Ironsource Mediation: Show offerwall");

                if (!IronSource.isOfferwallAvailable())
                {
                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        // false marks the offerwall as never viewed.
                        OfferwallClosed(false);
                    }
                }
                else
                {
                    IronSource.showOfferwall(placement);
                }
            }
        });
    }

    public static void GetOfferwallCredits()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "Ironsource Mediation: Get offerwall credits");

                // Nothing is handed to native code from this method; it only asks the SDK for the
                // credits.
                IronSource.getOfferwallCredits();
            }
        });
    }

    public static void LoadInterstitialAd()
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "IronSource Mediation: Load interstitial ad");

                // A ready interstitial is reported at once. Otherwise loadInterstitial is called,
                // and this method reports nothing to native code.
                if (IronSource.isInterstitialReady())
                {
                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        InterstitialAdLoaded(true);
                    }
                }
                else
                {
                    IronSource.loadInterstitial();
                }
            }
        });
    }

    public static void ShowInterstitialAd(final String placement)
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "Ironsource Mediation: Show interstitial ad");

                if (!IronSource.isInterstitialReady())
                {
                    synchronized (NativeGameLib.GetSyncObj())
                    {
                        // Reported as closed without being viewed when no interstitial is ready.
                        InterstitialAdClosed(false);
                    }
                }
                else
                {
                    IronSource.showInterstitial(placement);
                }
            }
        });
    }

    public static void SetCcpaRestriction(final boolean isCCPA)
    {
        MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                Log.d(TAG, "Ironsource Mediation: Set CCPA restriction: " + isCCPA);

                // Uses the same do_not_sell key and "true" or "false" strings as Initialise, so
                // the setting can change after startup.
                IronSource.setMetaData("do_not_sell", isCCPA ? "true" : "false");
            }
        });
    }

    //
    // Accessors
    //

    static public Provider_IronsourceMediationBackend GetInstance()
    {
        // Null until the Initialise runnable has run on the UI thread, and again after Destroy.
        return s_instance;
    }

    public static String GetAppId() { return s_appId; }

    //
    // MortarActivityEventListener Callbacks
    //
    public void OnMortarActivityStart(Activity activity) {}
    public void OnMortarActivityStop(Activity activity) {}
    /**
     * Only resume and pause are forwarded to the SDK; the other activity events are ignored.
     */
    public void OnMortarActivityResume(Activity activity)
    {
        IronSource.onResume(activity);
    }
    public void OnMortarActivityPause(Activity activity)
    {
        IronSource.onPause(activity);
    }
    public void OnMortarActivityDestroy(Activity activity) {}
    public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void OnBackPressed() {}

    //
    // Callbacks for Java to interact with C++
    //

    static native public void RewardedAdClicked();
    static native public void RewardedAdLoaded(boolean isLoaded);
    static native public void RewardEarned();
    static native public void RewardedAdClosed();

    /**
     * Unlike the other callbacks, this returns a boolean from native code to its Java caller.
     */
    static native public boolean OfferwallCreditsEarned(int credits, int total, boolean totalCreditsFlag);
    static native public void OfferwallLoaded(boolean isAvailable);
    static native public void OfferwallClosed(boolean hasBeenViewed);

    static native public void InterstitialAdClicked();
    static native public void InterstitialAdLoaded(boolean isLoaded);
    static native public void InterstitialAdClosed(boolean hasBeenViewed);
}
