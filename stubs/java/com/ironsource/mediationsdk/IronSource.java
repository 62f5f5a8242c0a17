// Stand-in for the ironSource mediation SDK (not served by Maven Central): records what it is given and completes each ad at once through the listeners; no ad network is reached.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every listener callback fires synchronously inside the calling method, whereas the real SDK
 * reports its events later. A unit counts as available as soon as init has named it along with a
 * key, and no ad is fetched.
 */
public final class IronSource
{
    public enum AD_UNIT
    {
        OFFERWALL,
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    /** Credits one offerwall show earns. */
    public static final int OFFERWALL_CREDITS_PER_SHOW = 10;

    public static RewardedVideoListener rewardedVideoListener;
    public static OfferwallListener offerwallListener;
    public static InterstitialListener interstitialListener;
    public static final Map<String, String> metaData = new HashMap<>();
    public static String userId;
    /** Null until init. */
    public static String appKey;
    public static final List<AD_UNIT> adUnits = new ArrayList<>();
    public static Activity initActivity;
    public static int resumedCount;
    public static int pausedCount;
    public static int offerwallCredits;
    public static boolean interstitialReady;
    /** Each ad shown, as "rewardedVideo:<placement>", "offerwall:<placement>" or "interstitial:<placement>". */
    public static final List<String> shown = new ArrayList<>();

    private IronSource()
    {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener)
    {
        offerwallListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        interstitialListener = listener;
    }

    public static void setMetaData(String key, String value)
    {
        metaData.put(key, value);
    }

    public static void setUserId(String id)
    {
        userId = id;
    }

    public static void init(Activity activity, String key, AD_UNIT... units)
    {
        initActivity = activity;
        appKey = key;
        adUnits.clear();
        adUnits.addAll(Arrays.asList(units));

        if (isRewardedVideoAvailable() && rewardedVideoListener != null)
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        if (isOfferwallAvailable() && offerwallListener != null)
            offerwallListener.onOfferwallAvailable(true);
    }

    public static boolean isRewardedVideoAvailable()
    {
        return hasUnit(AD_UNIT.REWARDED_VIDEO);
    }

    public static void showRewardedVideo(String placement)
    {
        RewardedVideoListener l = rewardedVideoListener;
        if (!isRewardedVideoAvailable())
        {
            if (l != null)
                l.onRewardedVideoAdShowFailed(notAvailable("rewarded video"));
            return;
        }
        shown.add("rewardedVideo:" + placement);
        if (l != null)
        {
            l.onRewardedVideoAdOpened();
            // Here the reward always arrives between opened and closed, while the real SDK
            // guarantees no such order and may deliver it after close.
            l.onRewardedVideoAdRewarded(new Placement(placement));
            l.onRewardedVideoAdClosed();
        }
    }

    public static boolean isOfferwallAvailable()
    {
        return hasUnit(AD_UNIT.OFFERWALL);
    }

    public static void showOfferwall(String placement)
    {
        OfferwallListener l = offerwallListener;
        if (!isOfferwallAvailable())
        {
            if (l != null)
                l.onOfferwallShowFailed(notAvailable("offerwall"));
            return;
        }
        shown.add("offerwall:" + placement);
        // Each show earns a fixed ten credits, whereas real offerwall credits come from the
        // network for offers the user completes.
        offerwallCredits += OFFERWALL_CREDITS_PER_SHOW;
        if (l != null)
        {
            l.onOfferwallOpened();
            l.onOfferwallAdCredited(OFFERWALL_CREDITS_PER_SHOW, offerwallCredits, false);
            l.onOfferwallClosed();
        }
    }

    /** Reports all credits earned so far as both the credits and the total. */
    public static void getOfferwallCredits()
    {
        OfferwallListener l = offerwallListener;
        if (l == null)
            return;
        if (!isOfferwallAvailable())
            l.onGetOfferwallCreditsFailed(notAvailable("offerwall"));
        else
            l.onOfferwallAdCredited(offerwallCredits, offerwallCredits, true);
    }

    public static boolean isInterstitialReady()
    {
        return interstitialReady;
    }

    public static void loadInterstitial()
    {
        InterstitialListener l = interstitialListener;
        if (!hasUnit(AD_UNIT.INTERSTITIAL))
        {
            if (l != null)
                l.onInterstitialAdLoadFailed(notAvailable("interstitial"));
            return;
        }
        interstitialReady = true;
        if (l != null)
            l.onInterstitialAdReady();
    }

    public static void showInterstitial(String placement)
    {
        InterstitialListener l = interstitialListener;
        if (!interstitialReady)
        {
            if (l != null)
                l.onInterstitialAdShowFailed(notAvailable("interstitial"));
            return;
        }
        interstitialReady = false;
        shown.add("interstitial:" + placement);
        if (l != null)
        {
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
            l.onInterstitialAdClosed();
        }
    }

    public static void onResume(Activity activity)
    {
        resumedCount++;
    }

    public static void onPause(Activity activity)
    {
        pausedCount++;
    }

    private static boolean hasUnit(AD_UNIT unit)
    {
        return appKey != null && adUnits.contains(unit);
    }

    private static IronSourceError notAvailable(String what)
    {
        return new IronSourceError(IronSourceError.ERROR_CODE_NOT_AVAILABLE, "no " + what + " available");
    }
}
