/*
 * MortarGameActivity sends these callbacks to each registered listener from its matching lifecycle
 * method, after the superclass call. OnBackPressed arrives before the engine gets the back key.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives MortarGameActivity's lifecycle events; register with
 * MortarGameActivity.RegisterMortarActivityEventListener.
 */
public interface MortarActivityEventListener
{
    void OnMortarActivityStart(Activity activity);
    void OnMortarActivityStop(Activity activity);
    void OnMortarActivityResume(Activity activity);
    void OnMortarActivityPause(Activity activity);
    void OnMortarActivityDestroy(Activity activity);
    void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void OnBackPressed();
}
