/*
 * Runs MortarGameLauncherActivity through Robolectric with different view intents and checks what
 * it hands on. That means the intent that starts MortarGameActivity, the engine message dispatched
 * for a dynamic link, and, through the Appsflyer classes, the attribution read from a deep link.
 * Launch sets the launcher up and drains the main looper, so its queued work has run before any
 * check.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    private static ActivityController<MortarGameLauncherActivity> Launch(Intent intent)
    {
        ActivityController<MortarGameLauncherActivity> launcher =
                Robolectric.buildActivity(MortarGameLauncherActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    @Test
    public void launcherStartsTheGameWithOriginDataAndExtrasThenFinishes()
    {
        Uri data = Uri.parse("mortar://open?from=test");
        Intent intent = new Intent(Intent.ACTION_VIEW, data).putExtra("campaign", "winter");

        ActivityController<MortarGameLauncherActivity> launcher = Launch(intent);

        // The game intent must carry the launcher's simple class name as origin, the original data
        // URI, and the original extras bundled under source_extras.
        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MortarGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MortarGameLauncherActivity", started.getStringExtra("origin"));
        assertEquals(data, started.getData());
        assertEquals("winter", started.getBundleExtra("source_extras").getString("campaign"));
        // The launcher finishes itself after handing on.
        assertTrue(launcher.get().isFinishing());
        // no dynamic link in this launch, so nothing reaches the engine
        assertTrue(EngineLog.Calls("CreateMessage(").isEmpty());
    }

    @Test
    public void dynamicLinkReachesTheEngineAsOneMessage()
    {
        // The target link travels URI-encoded as the link query parameter, and the engine message
        // must carry it decoded.
        Uri link = Uri.parse("https://mortar.page.link/?link=" + Uri.encode("https://game.example/promo?id=7"));

        Launch(new Intent(Intent.ACTION_VIEW, link));

        assertEquals(1, EngineLog.Calls("DispatchMessage(").size());
        assertTrue(EngineLog.Calls("DispatchMessage(").get(0).contains("link=https://game.example/promo?id=7"));
    }

    /** Here, not in AppsflyerTest: the SDK watches the foreground of the first application it starts in a JVM. */
    @Test
    public void aDeepLinkOpenedThroughTheLauncherBecomesAppOpenAttribution() throws Exception
    {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mortar://open?pid=partner&c=winter"));
        // The game screen is started with the launcher's own outgoing intent, so it receives the
        // deep link just as the launcher handed it on.
        ActivityController<MortarGameActivity> game = TestGame.StartGame(shadowOf(Launch(link).get()).getNextStartedActivity());
        AppsflyerAnalyticsService.SendDeepLinkData(game.get());

        AppsflyerCore.Initialise("player-4");
        shadowOf(Looper.getMainLooper()).idle();
        // The screen goes through background and back to foreground after Initialise, so the SDK's
        // foreground watch sees the app open.
        game.pause().stop().restart().start().resume();
        // the SDK reads the link from its own thread
        for (int i = 0; i < 400 && !AppsflyerCore.HasAppOpenAttributionData(); i++)
            Thread.sleep(50);
        // The loop above waits up to 400 times 50 ms, 20 seconds in all, before this check.
        assertTrue(AppsflyerCore.HasAppOpenAttributionData());
        Bundle attribution = AppsflyerCore.GetAppOpenAttributionData();
        // the SDK names pid and c by what they mean
        assertEquals("partner", attribution.getString("media_source"));
        assertEquals("winter", attribution.getString("campaign"));
    }
}
