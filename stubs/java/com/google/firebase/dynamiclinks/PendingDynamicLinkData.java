// Stand-in for Firebase Dynamic Links (not served by Maven Central): the deep link a dynamic link
// resolved to.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData
{
    private final Uri m_link;

    PendingDynamicLinkData(Uri link)
    {
        m_link = link;
    }

    public Uri getLink()
    {
        return m_link;
    }
}
