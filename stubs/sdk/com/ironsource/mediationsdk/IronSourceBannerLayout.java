// Stand-in for the ironSource mediation SDK's banner view: a plain grey strip, 50dp high, that the app lays out.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
    BannerListener listener;
    boolean destroyed;

    IronSourceBannerLayout(Activity activity)
    {
        super(activity);
        setBackgroundColor(Color.GRAY);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(BannerListener listener)
    {
        this.listener = listener;
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }
}
