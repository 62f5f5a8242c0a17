/*
 * Robolectric tests of the AppsFlyer wrappers against the SDK library. They cover initialisation
 * gated on the game activity and the CCPA flag, deep link caching, event values and install
 * attribution. The SDK works on its own thread and keeps little public state. The tests therefore
 * read its log lines and preferences, and reach its stored conversion listener by reflection.
 * AppsflyerCore's static fields are reset by reflection before each test.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLibCore;
import com.appsflyer.AppsFlyerProperties;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsflyerTest
{
    @Before
    public void setUp() throws Exception
    {
        // Without this reset, one test's initialisation would carry into the next, since the
        // fields are static.
        ResetCore();
        // Debug logging makes the SDK write the lines that SdkLines counts.
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /** AppsflyerCore's state lives for the JVM. */
    private static void ResetCore() throws Exception
    {
        for (String name : new String[] {"s_isInitialised", "s_installAttribution", "m_sourceIntentData", "m_sourceIntentExtras"})
        {
            Field field = AppsflyerCore.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only the s_is field is boolean and is set false; the rest go null. A new static
            // field in AppsflyerCore needs adding to this list.
            field.set(null, name.startsWith("s_is") ? false : null);
        }
    }

    private static MortarGameActivity StartGame(String userId)
    {
        // This view URI is the deep link the first test expects the SDK to log.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mortar://open?campaign=spring"));
        MortarGameActivity game = TestGame.StartGame(intent).get();
        if (userId != null)
            Initialise(userId);
        return game;
    }

    private static void Initialise(String userId)
    {
        AppsflyerCore.Initialise(userId);
        // Runs anything queued on the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many of the SDK's own log lines (tag AppsFlyer_<version>) contain text. */
    private static long SdkLines(String text)
    {
        // String.valueOf keeps a null message from throwing.
        return ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("AppsFlyer_") && String.valueOf(l.msg).contains(text)).count();
    }

    /** The SDK keeps the last event's name and values ("k=v,...") in its preferences, from its own thread. */
    private static void AssertTracked(String name, String values) throws Exception
    {
        SharedPreferences prefs = AppsFlyerLibCore.getSharedPreferences(RuntimeEnvironment.getApplication());
        // Polls for up to 20 seconds, 400 tries of 50 ms each, since the SDK writes from its own
        // thread.
        for (int i = 0; i < 400 && !name.equals(prefs.getString("prev_event_name", null)); i++)
            Thread.sleep(50);
        assertEquals(name, prefs.getString("prev_event_name", null));
        JSONObject json = new JSONObject(prefs.getString("prev_event_value", null));
        Set<String> actual = new HashSet<>();
        json.keys().forEachRemaining(key -> actual.add(key + "=" + json.opt(key)));
        // Compared as sets, so key order is ignored; a value containing a comma would split
        // wrongly.
        assertEquals(Set.of(values.split(",")), actual);
    }

    @Test
    public void cachedDeepLinkIsSentByInitAndAnEventIsTracked() throws Exception
    {
        MortarGameActivity game = StartGame(null);
        AppsflyerAnalyticsService.SendDeepLinkData(game);
        // The intent is replaced before init, so the link logged later can only come from what
        // SendDeepLinkData cached.
        game.setIntent(new Intent());
        assertEquals(0, SdkLines("getDeepLinkData"));

        Initialise("player-7");

        assertTrue(AppsflyerCore.IsInitialised());
        assertEquals("player-7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals(1, SdkLines("getDeepLinkData with activity mortar://open?campaign=spring"));
        assertNull(game.getIntent().getData());
        Bundle attribution = new Bundle();
        attribution.putString("media_source", "ads");
        // The level goes in as af_level, and the bundle's keys join it.
        AppsflyerAnalyticsService.EmitLevelUp(12, attribution);
        AssertTracked("af_level_achieved", "af_level=12,media_source=ads");
    }

    @Test
    public void initialiseNeedsTheGameActivityAndFiltersSharingOnlyWhenCcpaRestricted() throws Exception
    {
        // With no game activity, Initialise leaves the core uninitialised.
        MortarGameActivity.sActivity = null;
        Initialise("player-1");
        assertFalse(AppsflyerCore.IsInitialised());

        StartGame("player-1");
        assertTrue(AppsflyerCore.IsInitialised());
        assertFalse(SharingFilteredForAll());

        // Reset so that Initialise runs again and reads the new KeyStore value.
        ResetCore();
        KeyStore.SetValue("CcpaRestricted", "true");
        Initialise("player-1");
        assertTrue(SharingFilteredForAll());
    }

    /** Once all partners are filtered the SDK ignores a partner filter; otherwise it warns of a bad name. */
    private static boolean SharingFilteredForAll()
    {
        long before = SdkLines("Invalid partner name");
        AppsFlyerLib.getInstance().setSharingFilter("no such partner!");
        // An unchanged count means the SDK skipped the warning, so all partners are already
        // filtered.
        return SdkLines("Invalid partner name") == before;
    }

    @Test
    public void eachEmitPutsItsOwnValuesThenTheBundlesWhoseKeysWin() throws Exception
    {
        StartGame("player-2");
        Bundle b = new Bundle();
        b.putString("af_currency", "USD");

        // In each expected set, the bundle's af_currency of USD beats the EUR argument.
        AppsflyerAnalyticsService.EmitIAPPurchased("gems", 4.99, "EUR", b);
        AssertTracked("af_purchase", "af_revenue=4.99,af_content_id=gems,af_currency=USD");
        AppsflyerAnalyticsService.EmitIAPBegin("coins", 0.99, "EUR", b);
        AssertTracked("af_initiated_checkout", "af_price=0.99,af_content_id=coins,af_currency=USD");
        AppsflyerAnalyticsService.EmitAdShown("video", "shop", b);
        AssertTracked("af_ad_view", "af_adrev_ad_type=video,af_adrev_placement_id=shop,af_currency=USD");
        AppsflyerAnalyticsService.EmitAdClicked("banner", "menu", b);
        AssertTracked("af_ad_click", "af_adrev_ad_type=banner,af_adrev_placement_id=menu,af_currency=USD");
        AppsflyerAnalyticsService.EmitTutorialComplete(7, b);
        AssertTracked("af_tutorial_completion", "af_content_id=7,af_currency=USD");
        AppsflyerAnalyticsService.EmitAchievementUnlocked("first win", b);
        AssertTracked("af_achievement_unlocked", "af_description=first win,af_currency=USD");
        AppsflyerAnalyticsService.Emit("arena_open", b);
        // Plain Emit adds nothing of its own, only the bundle.
        AssertTracked("arena_open", "af_currency=USD");
    }

    @Test
    public void installAttributionDropsNullValuesAndTurnsTheRestIntoStrings() throws Exception
    {
        StartGame("player-3");
        assertFalse(AppsflyerCore.HasInstallAttributionData());
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("clicks", 3);
        data.put("campaign", null);
        // the listener Initialise gave the SDK, as the SDK keeps it
        for (Field field : AppsFlyerLibCore.class.getDeclaredFields())
        {
            // The field is matched by type, not by name. It is static, so get takes null.
            if (field.getType() == AppsFlyerConversionListener.class)
            {
                field.setAccessible(true);
                ((AppsFlyerConversionListener) field.get(null)).onConversionDataSuccess(data);
            }
        }

        Bundle attribution = AppsflyerCore.GetInstallAttributionData();
        // campaign was null and is dropped; the Integer 3 comes back as the string 3.
        assertEquals(Set.of("af_status", "clicks"), attribution.keySet());
        assertEquals("3", attribution.get("clicks"));
    }
}
