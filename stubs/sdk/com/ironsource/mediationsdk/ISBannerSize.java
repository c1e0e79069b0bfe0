// Stand-in for the ironSource mediation SDK's banner sizes.
package com.ironsource.mediationsdk;

public class ISBannerSize
{
    /**
     * Only SMART here, while the SDK defines more sizes.
     */
    public static final ISBannerSize SMART = new ISBannerSize();
}
