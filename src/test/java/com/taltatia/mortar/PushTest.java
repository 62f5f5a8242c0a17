/*
 * Checks that Firebase tokens and messages handed to the messaging service reach Helpshift through
 * Core. A token that arrives before Helpshift starts is kept in preferences and registered when
 * Initialise runs. Reset gives each test an uninitialised backend, no device token, no handled
 * pushes and a new service.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.helpshift.Core;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private FirebaseMessagingService mService;

    @Before
    public void Reset() throws Exception
    {
        // Helpshift's state and the stand-in's records are statics shared by the tests of this class
        java.lang.reflect.Field initialised = Provider_HelpshiftBackend.class.getDeclaredField("m_isInitialised");
        initialised.setAccessible(true);
        // With the flag false, the next Initialise runs its full setup again, including
        // registering any kept token.
        initialised.setBoolean(null, false);
        Core.deviceToken = null;
        Core.handledPushes.clear();
        mService = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @Test
    public void hostTokenAndMessageReachHelpshift()
    {
        Provider_HelpshiftBackend.Initialise("key", "mortar.helpshift.com", "app");

        // Sent through handleIntent as the system would send it, so the service's intent routing
        // is covered, not just onNewToken.
        mService.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        mService.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m1").putExtra("origin", "helpshift"));

        assertEquals("tok-1", Core.deviceToken);
        // The message arrives as a map of its extras.
        assertEquals(1, Core.handledPushes.size());
        assertEquals("helpshift", ((Map<?, ?>) Core.handledPushes.get(0)).get("origin"));
    }

    @Test
    public void tokenIsKeptAndRegisteredOnlyOnceHelpshiftIsInitialised()
    {
        mService.onNewToken("early");
        // Nothing is registered with Helpshift before initialisation.
        assertNull(Core.deviceToken);
        assertEquals("early", FirebaseMessagingService.getFcmToken());
        // kept in the app's preferences, so it outlives this process
        assertEquals("early", MortarApplication.getContext()
                .getSharedPreferences("com.taltatia.mortar.KeyStore", Context.MODE_PRIVATE).getString("FcmToken", null));

        Provider_HelpshiftBackend.Initialise("key", "mortar.helpshift.com", "app");
        // Initialise registers the token kept earlier.
        assertEquals("early", Core.deviceToken);

        mService.onNewToken("later");
        // After initialisation, a new token goes straight to Helpshift and replaces the kept one.
        assertEquals("later", Core.deviceToken);
        assertEquals("later", FirebaseMessagingService.getFcmToken());
    }
}
