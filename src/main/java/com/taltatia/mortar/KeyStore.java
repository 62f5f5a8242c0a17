package com.taltatia.mortar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values the engine keeps between runs, stored in the app's private preferences.
 */
public class KeyStore
{
    private static final String s_PREF_TAG = "com.taltatia.mortar.KeyStore";

    private static SharedPreferences GetPreferences()
    {
        return MortarApplication.getContext().getSharedPreferences(s_PREF_TAG, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never set.
     */
    public static String GetValue(String key)
    {
        return GetPreferences().getString(key, "");
    }

    public static void SetValue(String key, String value)
    {
        GetPreferences().edit().putString(key, value).apply();
    }
}
