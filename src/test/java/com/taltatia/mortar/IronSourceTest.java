/*
 * Checks Provider_IronsourceMediationBackend against the com.ironsource IronSource class used
 * here. Its static fields record the app key, user id, metadata, listeners, shown placements,
 * lifecycle counts and offerwall credits. The backend and those statics outlive a test, so setUp
 * starts a game screen, destroys the backend, clears every recorded field, and marks where this
 * test's engine lines begin. Backend calls are drained through the main looper before each check,
 * and the engine's callbacks are read back from EngineLog.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest
{
    private ActivityController<MortarGameActivity> game;
    /**
     * Index into EngineLog.Lines() where this test's engine calls begin. EngineCalls returns only
     * the lines after it.
     */
    private int start;

    @Before
    public void setUp()
    {
        // The game starts before the mark is taken, so any lines it logs at start-up fall before
        // start.
        game = TestGame.StartGame(null);
        // the backend, the activity's listeners and the stand-in live for the JVM
        Provider_IronsourceMediationBackend.Destroy();
        IronSource.rewardedVideoListener = null;
        IronSource.offerwallListener = null;
        IronSource.interstitialListener = null;
        IronSource.userId = IronSource.appKey = null;
        IronSource.resumedCount = IronSource.pausedCount = IronSource.offerwallCredits = 0;
        IronSource.interstitialReady = false;
        IronSource.shown.clear();
        start = EngineLog.Lines().size();
    }

    private static void Idle()
    {
        // Drained so that any work queued on the main looper has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> EngineCalls()
    {
        return EngineLog.Lines().subList(start, EngineLog.Lines().size());
    }

    @Test
    public void initialiseThenARewardedAdRunsAndTheActivityLifecycleIsForwarded()
    {
        Provider_IronsourceMediationBackend.Initialise("app-key", "player-7", true);
        Idle();
        assertEquals("app-key", IronSource.appKey);
        assertEquals("player-7", IronSource.userId);
        assertEquals("true", IronSource.metaData.get("do_not_sell"));

        Provider_IronsourceMediationBackend.ShowRewardedAd("level_end");
        Idle();
        assertEquals(List.of("rewardedVideo:level_end"), IronSource.shown);
        // One rewarded show logs the load result, the reward and the close, in that order.
        // Calls("Reward") matches each of these lines by its prefix.
        assertEquals(List.of("RewardedAdLoaded(true)", "RewardEarned()", "RewardedAdClosed()"), EngineLog.Calls("Reward"));

        game.pause().resume();
        // The activity's pause and resume must each reach IronSource exactly once.
        assertEquals(List.of(1, 1), List.of(IronSource.pausedCount, IronSource.resumedCount));
    }

    @Test
    public void initialiseIgnoresAnEmptyAppIdAndASecondCallAndCcpaCanBeOverridden()
    {
        // An empty app key initialises nothing and leaves the backend open to a later Initialise.
        Provider_IronsourceMediationBackend.Initialise("", "player-1", true);
        Idle();
        assertNull(IronSource.appKey);

        Provider_IronsourceMediationBackend.Initialise("first-key", "", false);
        Idle();
        // Once the backend is initialised, this second call is ignored. The first key stays, the
        // first call's empty user id leaves userId unset, and its false sets do_not_sell to
        // "false".
        Provider_IronsourceMediationBackend.Initialise("second-key", "player-2", true);
        Idle();
        assertEquals("first-key", IronSource.appKey);
        assertNull(IronSource.userId);
        assertEquals("false", IronSource.metaData.get("do_not_sell"));

        // The CCPA flag can still be changed after initialisation.
        Provider_IronsourceMediationBackend.SetCcpaRestriction(true);
        Idle();
        assertEquals("true", IronSource.metaData.get("do_not_sell"));
    }

    @Test
    public void loadsReportAvailabilityAndShowsRunTheAdOrReportTheClose()
    {
        // Before initialisation, each load reports false and each show reports only its close, so
        // nothing is shown.
        Provider_IronsourceMediationBackend.LoadRewardedAd();
        Provider_IronsourceMediationBackend.LoadOfferwall();
        Provider_IronsourceMediationBackend.ShowRewardedAd("p");
        Provider_IronsourceMediationBackend.ShowOfferwall("p");
        Provider_IronsourceMediationBackend.ShowInterstitialAd("p");
        Idle();
        assertEquals(List.of("RewardedAdLoaded(false)", "OfferwallLoaded(false)", "RewardedAdClosed()",
                "OfferwallClosed(false)", "InterstitialAdClosed(false)"), EngineCalls());
        assertEquals(List.of(), IronSource.shown);

        Provider_IronsourceMediationBackend.Initialise("app-key", "player-7", false);
        Idle();
        // Moves the mark past the initialisation lines, so EngineCalls holds only the calls below.
        start = EngineLog.Lines().size();
        Provider_IronsourceMediationBackend.LoadOfferwall();
        Provider_IronsourceMediationBackend.ShowOfferwall("shop");
        Provider_IronsourceMediationBackend.GetOfferwallCredits();
        Provider_IronsourceMediationBackend.LoadInterstitialAd();
        Provider_IronsourceMediationBackend.ShowInterstitialAd("level_end");
        Idle();
        // Credits of 10, 10 are reported twice: before the offerwall closes with the last flag
        // false, and after it with true.
        assertEquals(List.of("OfferwallLoaded(true)", "OfferwallCreditsEarned(10, 10, false)", "OfferwallClosed(true)",
                "OfferwallCreditsEarned(10, 10, true)", "InterstitialAdLoaded(true)", "InterstitialAdClosed(true)"), EngineCalls());
        assertEquals(List.of("offerwall:shop", "interstitial:level_end"), IronSource.shown);
    }
}
