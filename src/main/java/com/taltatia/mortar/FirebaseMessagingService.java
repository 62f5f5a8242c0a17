package com.taltatia.mortar;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging tokens and messages and hands them to Helpshift. The last
 * token is kept in KeyStore, so it survives a restart.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    private static final String TAG = "FirebaseMessagingService";
    private static final String s_TOKEN_KEY = "FcmToken";

    /**
     * Null until a token has been received.
     */
    public static String getFcmToken()
    {
        String token = KeyStore.GetValue(s_TOKEN_KEY);
        return token.isEmpty() ? null : token;
    }

    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "onNewToken()");
        KeyStore.SetValue(s_TOKEN_KEY, token);
        Provider_HelpshiftBackend.RegisterDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Log.d(TAG, "onMessageReceived()");
        Provider_HelpshiftBackend.HandleFCMMessage(message);
    }
}
