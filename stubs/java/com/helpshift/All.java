// Stand-in for the Helpshift SDK (not served by Maven Central): the provider handed to Core.init; one shared instance.
package com.helpshift;

public final class All
{
    private static final All INSTANCE = new All();

    private All()
    {
    }

    public static All getInstance()
    {
        return INSTANCE;
    }
}
