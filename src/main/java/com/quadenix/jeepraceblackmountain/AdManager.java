/*
 * Connects the game to IronSource ads: interstitials, rewarded videos and one bottom banner, all
 * gated by the user's privacy consent. The constructor registers the ad listeners and then either
 * initializes IronSource at once from stored consent or waits for the consent dialog's result. Ad
 * actions are requested through the static native* methods, which only queue a message on the
 * shared handler; handleMessage then runs the matching private method on the handler's thread.
 * Availability, rewards and reward amounts go back out through JNIFunctions, and premium users get
 * no banner and no interstitials.
 */
package com.quadenix.jeepraceblackmountain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.smartlook.consentsdk.listeners.ConsentResultsListener;

import java.util.HashMap;

public class AdManager
{
    private IronSourceBannerLayout banner;
    public Activity activity;
    private RelativeLayout layout;
    /**
     * Static so the static native* methods can reach it; each new AdManager replaces it, so
     * messages always go to the most recently built instance's handler.
     */
    private static Handler mHandler;
    /**
     * Message codes for mHandler; each native* method sends one, and handleMessage switches on it.
     */
    private final static int SHOW_BANNER = 1;
    private final static int HIDE_BANNER = 2;
    private final static int DESTROY_BANNER = 3;
    private final static int LOAD_BANNER = 4;
    private final static int SHOW_INTER = 5;
    private final static int SHOW_REWARDED = 6;
    private final static int SHOW_CONSENT_SETTINGS = 7;
    /**
     * Placement names passed to the show calls, which select the placement's settings for that
     * show.
     */
    private final static String GAME_OVER_INTER = "Game_Over";
    private final static String QUIT_INTER = "Quit";
    /**
     * These two rewarded placements are also read in setRewards to get their reward amounts.
     */
    private final static String REWARDED_CLICKED = "rewarded_clicked";
    private final static String REWARDED_PROPOSED = "rewarded_proposed";
    private PrivacyManager privacyManager;
    private LogManager logManager;

    public AdManager(Activity a, PrivacyManager privacyManager_, LogManager logManager_)
    {
        activity = a;
        privacyManager = privacyManager_;
        logManager = logManager_;
        // Handler() binds to the Looper of the constructing thread, so AdManager must be built on
        // a thread with a Looper; the UI thread also suits addContentView below.
        initHandler();
        // A full-screen RelativeLayout laid over the activity's content, used as the banner's
        // parent so it can be pinned to the bottom without touching the existing views.
        layout = new RelativeLayout(a);
        a.addContentView(layout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        // The listeners are registered before initIronSource, so they are already in place when it
        // starts loading the first interstitial and rewarded videos.
        initInterstitialListener();
        initRewardedVideoListener();
        // With consent already settled, IronSource starts at once from the stored ads choice and
        // the native side is told consent is ready.
        if(privacyManager.canProceed())
        {
            initIronSource(privacyManager.getAdsConsent());
            JNIFunctions.consentReady();
        }
        else
        {
            privacyManager.launchConsent(new ConsentResultsListener()
            {
                @Override
                public void onConsentResults(HashMap<String, Boolean> consent)
                {
                    // Whatever the user chose, the analytics flag is written as true into the
                    // consent SDK's shared preferences.
                    activity.getSharedPreferences("com.smartlook.consentsdk.sharedpreferences", Context.MODE_PRIVATE).edit().putBoolean("analytics_data_collection", true).apply();
                    boolean ads_consent = consent.get("ads_data_collection");
                    boolean privacyPolicy = consent.get("privacy_policy");
                    // If the privacy policy was declined, nothing is initialized and consentReady
                    // is never sent, so no ads load in this session.
                    if(privacyPolicy)
                    {
                        initIronSource(ads_consent);
                        JNIFunctions.consentReady();
                        logManager.setFireBaseUserProperty("consent_ads", "" + ads_consent);
                        logManager.setFireBaseUserProperty("privacy_policy", "" + privacyPolicy);
                        logManager.setFireBaseUserProperty("consent_analytics", "" + true);
                    }
                }
            });
        }
    }

    private void initIronSource(boolean ads_consent)
    {
        // The advertiser id is used as the dynamic user id for this device.
        IronSource.setDynamicUserId(IronSource.getAdvertiserId(activity));
        // The do_not_sell flag is the inverse of ads consent: consent true sets "false", consent
        // false sets "true"; both are applied before init.
        if(ads_consent)
        {
            setDoNotSellMetaData("false");
            IronSource.setConsent(true);
        }
        else
        {
            setDoNotSellMetaData("true");
            IronSource.setConsent(false);
        }
        // Registers all three ad units in one init call; the preload and banner creation after it
        // depend on init having run.
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        preLoadInterstitial();
        initBanner();
    }

    private void setDoNotSellMetaData(String value)
    {
        IronSource.setMetaData("do_not_sell",value);
    }

    private void initHandler()
    {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                    case SHOW_BANNER:
                        showBanner();
                        break;
                    case HIDE_BANNER:
                        hideBanner();
                        break;
                    case DESTROY_BANNER:
                        destroyBanner();
                        break;
                    case LOAD_BANNER:
                        initBanner();
                        break;
                    case SHOW_INTER:
                        // The placement string comes from the Bundle filled in by nativeShowInter,
                        // nativeShowQuitInter or the two rewarded senders.
                        showInterstitial(msg.getData().getString("placement"));
                        break;
                    case SHOW_REWARDED:
                        showRewarded(msg.getData().getString("placement"));
                        break;
                    case SHOW_CONSENT_SETTINGS:
                        // Consent changes here only update do_not_sell and setConsent; IronSource
                        // is not re-initialized and the banner is left as it is.
                        privacyManager.showConsentSettings(new ConsentResultsListener()
                        {
                            @Override
                            public void onConsentResults(HashMap<String, Boolean> consent)
                            {
                                boolean ads_consent = consent.get("ads_data_collection");
                                if(ads_consent)
                                {
                                    setDoNotSellMetaData("false");
                                    IronSource.setConsent(true);
                                }
                                else
                                {
                                    setDoNotSellMetaData("true");
                                    IronSource.setConsent(false);
                                }
                                // Records the new ads choice as the consent_ads user property, the
                                // same key the first-time consent path sets.
                                logManager.setFireBaseUserProperty("consent_ads",""+ads_consent);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void onResume()
    {
        IronSource.onResume(activity);
    }

    public void onPause()
    {
        IronSource.onPause(activity);
    }

    private void initBanner()
    {
        // Premium users get no banner; banner stays null, so later SHOW_BANNER and HIDE_BANNER
        // messages do nothing.
        if(Utils.premiumEnabled())
            return;
        // Removes any earlier banner first, so repeated LOAD_BANNER messages leave exactly one
        // banner in the layout.
        destroyBanner();
        banner = IronSource.createBanner(activity, ISBannerSize.SMART);
        // Created hidden; it only appears when a SHOW_BANNER message calls showBanner.
        banner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Full width, wrap-content height, pinned to the bottom and centered; index 0 puts it
        // first among the overlay layout's children.
        layout.addView(banner, 0, layoutParams);
        IronSource.loadBanner(banner);
        banner.setBannerListener(new BannerListener()
        {
            @Override
            public void onBannerAdLoaded() {
                // Called after a banner ad has been successfully loaded
            }
            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                // Called after a banner has attempted to load an ad but failed.
            }
            @Override
            public void onBannerAdClicked() {
                // Called after a banner has been clicked.
            }
            @Override
            public void onBannerAdScreenPresented() {
                // Called when a banner is about to present a full screen content.
            }
            @Override
            public void onBannerAdScreenDismissed() {
                // Called after a full screen content has been dismissed
            }
            @Override
            public void onBannerAdLeftApplication() {
                // Called when a user would be taken out of the application context.
            }
        });
    }

    private void showBanner()
    {
        if(banner != null)
            banner.setVisibility(View.VISIBLE);
    }

    private void hideBanner()
    {
        if(banner != null)
            banner.setVisibility(View.GONE);
    }

    private void destroyBanner()
    {
        // The null check makes this a no-op when no banner exists, as on the first initBanner call
        // or for premium users.
        if(banner != null)
        {
            IronSource.destroyBanner(banner);
            layout.removeView(banner);
            // Clearing the field makes showBanner and hideBanner no-ops and stops a second destroy
            // of the same banner.
            banner = null;
        }
    }

    private void initInterstitialListener()
    {
        IronSource.setInterstitialListener(new InterstitialListener()
        {
            @Override
            public void onInterstitialAdReady() {}

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {}

            @Override
            public void onInterstitialAdOpened() {}

            @Override
            public void onInterstitialAdShowSucceeded() {}

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {}

            @Override
            public void onInterstitialAdClicked() {}

            @Override
            public void onInterstitialAdClosed()
            {
                // Loads the next interstitial once one closes; together with the call in
                // initIronSource this is the only place a load is requested.
                preLoadInterstitial();
            }
        });
    }

    private void initRewardedVideoListener()
    {
        IronSource.setRewardedVideoListener(new RewardedVideoListener()
        {
            public void onRewardedVideoAdOpened() {}

            public void onRewardedVideoAdClosed() {}

            public void onRewardedVideoAvailabilityChanged(boolean available)
            {
                // On becoming available, the native side learns this and also receives the current
                // reward amounts of both rewarded placements.
                if(available)
                {
                    JNIFunctions.rewardedVideoAvailable();
                    setRewards();
                }
                else
                    JNIFunctions.rewardedVideoNotAvailable();
            }

            public void onRewardedVideoAdStarted() {}

            public void onRewardedVideoAdEnded() {}

            public void onRewardedVideoAdRewarded(Placement p)
            {
                // The coins granted are the reward amount configured on the placement that was
                // shown.
                JNIFunctions.addCoins(p.getRewardAmount());
            }

            public void onRewardedVideoAdShowFailed(IronSourceError error) {}

            public void onRewardedVideoAdClicked(Placement p) {}
        });
    }

    private void preLoadInterstitial()
    {
        // Premium users never load interstitials, which matches showInterstitial refusing to show
        // them.
        if(!Utils.premiumEnabled())
            IronSource.loadInterstitial();
    }

    private void showInterstitial(String placement)
    {
        if(Utils.premiumEnabled())
            return;
        // If no interstitial is loaded yet, the request is dropped without retrying or notifying
        // anyone.
        if (IronSource.isInterstitialReady())
            IronSource.showInterstitial(placement);
    }

    private void showRewarded(String placement)
    {
        // Unlike interstitials, rewarded videos are not blocked for premium users; an unavailable
        // video is skipped without any notice.
        if (IronSource.isRewardedVideoAvailable())
            IronSource.showRewardedVideo(placement);
    }

    private void setRewards()
    {
        // Reads the placement settings by name; each name and its reward amount is passed to
        // setRewardedVideoReward so the native side can show the reward.
        Placement pClicked = IronSource.getRewardedVideoPlacementInfo(REWARDED_CLICKED);
        Placement pProposed = IronSource.getRewardedVideoPlacementInfo(REWARDED_PROPOSED);

        JNIFunctions.setRewardedVideoReward(pClicked.getPlacementName(), pClicked.getRewardAmount());
        JNIFunctions.setRewardedVideoReward(pProposed.getPlacementName(), pProposed.getRewardAmount());
    }

    /**
     * Every native* method follows this pattern: build a Message with the action code and a
     * Bundle, then queue it on mHandler so the work runs on the handler's thread. An AdManager
     * must be constructed first, because mHandler is only set in initHandler.
     */
    private static void nativeShowBanner()
    {
        Message m = new Message();
        m.what = SHOW_BANNER;
        m.setData(new Bundle());
        mHandler.sendMessage(m);
    }

    private static void nativeHideBanner()
    {
        Message m = new Message();
        m.what = HIDE_BANNER;
        m.setData(new Bundle());
        mHandler.sendMessage(m);
    }

    private static void nativeDestroyBanner()
    {
        Message m = new Message();
        m.what = DESTROY_BANNER;
        m.setData(new Bundle());
        mHandler.sendMessage(m);
    }

    private static void nativeLoadBanner()
    {
        Message m = new Message();
        m.what = LOAD_BANNER;
        m.setData(new Bundle());
        mHandler.sendMessage(m);
    }

    /**
     * Requests an interstitial for the Game_Over placement; nativeShowQuitInter does the same with
     * the Quit placement.
     */
    private static void nativeShowInter()
    {
        Message m = new Message();
        m.what = SHOW_INTER;
        Bundle b = new Bundle();
        b.putString("placement",GAME_OVER_INTER);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private static void nativeShowQuitInter()
    {
        Message m = new Message();
        m.what = SHOW_INTER;
        Bundle b = new Bundle();
        b.putString("placement",QUIT_INTER);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    /**
     * Rewarded requests differ only in placement: "clicked" here and "proposed" in the next
     * method, matching the two rewards read in setRewards.
     */
    private static void nativeShowRewardedVideoClicked()
    {
        Message m = new Message();
        m.what = SHOW_REWARDED;
        Bundle b = new Bundle();
        b.putString("placement",REWARDED_CLICKED);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private static void nativeShowRewardedVideoProposed()
    {
        Message m = new Message();
        m.what = SHOW_REWARDED;
        Bundle b = new Bundle();
        b.putString("placement",REWARDED_PROPOSED);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    /**
     * Opens the consent settings screen through the handler, whose result is applied in the
     * SHOW_CONSENT_SETTINGS case.
     */
    private static void nativeShowConsentSettings() {
        Message m = new Message();
        m.what = SHOW_CONSENT_SETTINGS;
        m.setData(new Bundle());
        mHandler.sendMessage(m);
    }
}
