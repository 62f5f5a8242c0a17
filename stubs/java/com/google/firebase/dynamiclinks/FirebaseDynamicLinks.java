// Stand-in for Firebase Dynamic Links (not served by Maven Central): resolves a long dynamic link
// from an intent's data URI by its "link" query parameter, with no network.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks
{
    private static final FirebaseDynamicLinks s_instance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks()
    {
    }

    public static FirebaseDynamicLinks getInstance()
    {
        return s_instance;
    }

    /** Succeeds with null when the intent carries no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent)
    {
        Uri data = intent == null ? null : intent.getData();
        String link = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
