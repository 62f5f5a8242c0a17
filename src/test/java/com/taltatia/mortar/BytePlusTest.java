/*
 * Robolectric tests that the BytePlus wrappers reach AppLog and Tracker, whose static fields
 * record what they were given.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.tracker.Tracker;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BytePlusTest
{
    @Test
    public void initialiseTakesTheLocaleThenUserIdEventAndPropertyReachAppLog()
    {
        TestGame.StartGame(null);
        // The locale is set before Initialise, which splits fr_CA into language fr and region CA.
        Locale.setDefault(Locale.CANADA_FRENCH);

        assertTrue(BytePlusAnalyticsService.Initialise());
        assertEquals("fr", AppLog.initConfig.language);
        assertEquals("CA", AppLog.initConfig.region);

        BytePlusAnalyticsService.SetUserId("player-7");
        assertEquals("player-7", AppLog.userUniqueId);

        Bundle data = new Bundle();
        data.putInt("level", 3);
        BytePlusAnalyticsService.Emit("level_up", data);
        // The bundle reaches AppLog as JSON text, here {"level":3}.
        assertEquals(new AppLog.Event("level_up", "{\"level\":3}"), AppLog.events.get(AppLog.events.size() - 1));

        // Cleared so the map holds only this one property.
        AppLog.profile.clear();
        BytePlusAnalyticsService.SetUserProperty("vip_tier", 2L);
        assertEquals(Map.of("vip_tier", 2L), AppLog.profile);
    }

    @Test
    public void launcherTouchAndConsentClickReachTheTracker()
    {
        // Tracker.calls is static, so it is cleared first to record only this test's calls.
        Tracker.calls.clear();
        MortarGameLauncherActivity launcher = Robolectric.buildActivity(MortarGameLauncherActivity.class).setup().get();
        launcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        UserDataConsentActivity consent = Robolectric.buildActivity(UserDataConsentActivity.class).setup().get();
        // Idling runs queued main-looper work before the click.
        shadowOf(Looper.getMainLooper()).idle();
        consent.findViewById(R.id.button_accept).performClick();

        // The launcher touch comes first, then the consent click, each recorded once.
        assertEquals(List.of("dispatchTouchEvent", "onClick"), Tracker.calls);
    }
}
