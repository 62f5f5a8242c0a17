// Stand-in for the publisher's helper library com.spaghetti.fast (not served by Maven Central): the default locale and broadcast PendingIntents made immutable.
package com.spaghetti.fast.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public final class SdkHelper
{
    private SdkHelper()
    {
    }

    public static Locale getDefault()
    {
        return Locale.getDefault();
    }

    public static PendingIntent getPendingBroadcast(Context context, int requestCode, Intent intent, int flags)
    {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
