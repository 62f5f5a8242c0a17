// Stand-in for the ironSource mediation SDK (not served by Maven Central): the placement name an ad was shown for.
package com.ironsource.mediationsdk.model;

public class Placement
{
    private final String placementName;

    public Placement(String placementName)
    {
        this.placementName = placementName;
    }

    public String getPlacementName()
    {
        return placementName;
    }

    @Override
    public String toString()
    {
        return placementName;
    }
}
