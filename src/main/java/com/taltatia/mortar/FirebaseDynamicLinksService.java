package com.taltatia.mortar;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * Hands the deep link of an incoming Firebase dynamic link to the engine as one message.
 */
public class FirebaseDynamicLinksService
{
    private static final String TAG = "FirebaseDynamicLinks";

    /**
     * Intents that carry no dynamic link send nothing.
     */
    public static void Process(Intent intent)
    {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(linkData ->
                {
                    Uri link = (linkData != null) ? linkData.getLink() : null;
                    if (link == null)
                    {
                        return;
                    }

                    Log.d(TAG, "Dynamic link received: " + link);
                    long message = NativeGameLib.CreateMessage("FirebaseDynamicLinks", "LinkReceived", "");
                    NativeGameLib.AddStringValueToMessage(message, "link", link.toString());
                    NativeGameLib.DispatchMessage(message);
                })
                .addOnFailureListener(e -> Log.e(TAG, "Failed to get dynamic link", e));
    }
}
