// Stand-in for the Helpshift SDK (not served by Maven Central): counts pushes handled since the inbox was last shown and records showInbox.
package com.helpshift.campaigns;

import android.app.Activity;

public final class Campaigns
{
    /** Pushes handled by Core since the last showInbox. */
    public static int unreadCount;
    /** "inbox" once showInbox ran, else null. */
    public static String lastShown;
    public static Activity lastActivity;

    private Campaigns()
    {
    }

    public static int getCountOfUnreadMessages()
    {
        return unreadCount;
    }

    public static void showInbox(Activity activity)
    {
        lastShown = "inbox";
        lastActivity = activity;
        unreadCount = 0;
    }
}
