// Stand-in for the ironSource mediation SDK's rewarded video placement, as the ad dashboard sets it.
package com.ironsource.mediationsdk.model;

public class Placement
{
    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount)
    {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName()
    {
        return placementName;
    }

    public int getRewardAmount()
    {
        return rewardAmount;
    }
}
