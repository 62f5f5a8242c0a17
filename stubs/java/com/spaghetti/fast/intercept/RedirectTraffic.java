// Stand-in for the publisher's helper library com.spaghetti.fast (not served by Maven Central): returns each URI unchanged.
package com.spaghetti.fast.intercept;

public final class RedirectTraffic
{
    private RedirectTraffic()
    {
    }

    public static String checkConnectionUri(String uri)
    {
        return uri;
    }
}
