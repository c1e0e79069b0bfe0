// Stand-in for the ironSource mediation SDK (the ad service is not part of this project).
// It keeps what the app tells it where a test can read it, and answers through the listeners
// later, on the main looper, as the real service does.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IronSource
{
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    /** The rewards of the rewarded video placements: the ad dashboard's settings, set by a test. */
    public static final Map<String, Integer> placementRewards = new HashMap<String, Integer>();
    public static String appKey;
    public static List<AD_UNIT> adUnits;
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<String, String>();
    public static String userId;
    public static boolean resumed;
    public static boolean interstitialReady;
    public static boolean rewardedVideoAvailable;
    /** The placements of the interstitials shown, in order. */
    public static final List<String> shownInterstitials = new ArrayList<String>();
    /**
     * Random per process in this stub, unlike ironSource, which reports the device's advertising
     * ID.
     */
    private static final String ADVERTISER_ID = UUID.randomUUID().toString();
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    private static void later(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String getAdvertiserId(Context context)
    {
        return ADVERTISER_ID;
    }

    public static void setDynamicUserId(String id)
    {
        userId = id;
    }

    public static void setConsent(boolean c)
    {
        consent = c;
    }

    public static void setMetaData(String key, String value)
    {
        metaData.put(key, value);
    }

    public static void init(Activity activity, String key, AD_UNIT... units)
    {
        appKey = key;
        adUnits = Arrays.asList(units);
        if (adUnits.contains(AD_UNIT.REWARDED_VIDEO))
            setRewardedVideoAvailable(true);
    }

    private static void setRewardedVideoAvailable(final boolean available)
    {
        rewardedVideoAvailable = available;
        later(new Runnable()
        {
            public void run()
            {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
            }
        });
    }

    public static void onResume(Activity activity)
    {
        resumed = true;
    }

    public static void onPause(Activity activity)
    {
        resumed = false;
    }

    public static void setInterstitialListener(InterstitialListener listener)
    {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener)
    {
        rewardedVideoListener = listener;
    }

    /**
     * Always succeeds in this stub, while ironSource can call onInterstitialAdLoadFailed.
     */
    public static void loadInterstitial()
    {
        later(new Runnable()
        {
            public void run()
            {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady()
    {
        return interstitialReady;
    }

    public static void showInterstitial(final String placement)
    {
        // Returns silently in this stub, where ironSource calls onInterstitialAdShowFailed.
        if (!interstitialReady)
            return;
        interstitialReady = false;
        later(new Runnable()
        {
            public void run()
            {
                shownInterstitials.add(placement);
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static boolean isRewardedVideoAvailable()
    {
        return rewardedVideoAvailable;
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName)
    {
        Integer reward = placementRewards.get(placementName);
        return reward == null ? null : new Placement(placementName, reward);
    }

    /** Plays the available video, rewards its placement, then loads the next one. */
    public static void showRewardedVideo(final String placementName)
    {
        // Silent here too, where ironSource reports onRewardedVideoAdShowFailed.
        if (!rewardedVideoAvailable)
            return;
        setRewardedVideoAvailable(false);
        later(new Runnable()
        {
            public void run()
            {
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onRewardedVideoAdRewarded(getRewardedVideoPlacementInfo(placementName));
                rewardedVideoListener.onRewardedVideoAdClosed();
            }
        });
        // The flag is true again as soon as this returns, and the listener hears false, then the
        // show, then true, in the order they were posted.
        setRewardedVideoAvailable(true);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size)
    {
        // The size is ignored: this stub's banner is always the 50dp strip.
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout banner)
    {
        // Never fails in this stub, while ironSource can call onBannerAdLoadFailed.
        later(new Runnable()
        {
            public void run()
            {
                if (!banner.destroyed)
                    banner.listener.onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner)
    {
        banner.destroyed = true;
        if (banner.getParent() != null)
            ((ViewGroup) banner.getParent()).removeView(banner);
    }
}
