// Stand-in for the publisher's wrapper library com.buongiorno.wrapper (not served by Maven Central): starts an activity for a result on the given activity.
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

public final class StartActivity
{
    private StartActivity()
    {
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
    }
}
