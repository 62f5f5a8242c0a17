package com.taltatia.mortar;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game screen as a player who has given consent reaches it. */
final class TestGame
{
    static void SaveConsent()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE)
                .edit().putInt("version", 2).commit();
    }

    /** Starts MortarGameActivity (with the given intent, or none) past its consent gate. */
    static ActivityController<MortarGameActivity> StartGame(Intent intent)
    {
        SaveConsent();
        return Robolectric.buildActivity(MortarGameActivity.class, intent).setup();
    }
}
