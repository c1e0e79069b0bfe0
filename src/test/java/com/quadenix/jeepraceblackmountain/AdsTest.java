/*
 * Checks the ad flow from launch on: how consent answers or stored consent start IronSource, how
 * the game's calls handle the banner, interstitials and rewarded videos, how premium blocks ads,
 * and how pause reaches IronSource. Each test reads IronSource's recorded fields, the ad layout's
 * views and the calls recorded to the game.
 */
package com.quadenix.jeepraceblackmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Test;

import java.util.Arrays;

public class AdsTest extends GameTest
{
    @Test
    public void firstRunConsentStartsAdsAndTellsTheGame() throws Exception
    {
        start();
        // On first run the dialog opens unticked, so ticking position 0 accepts only the policy
        // and leaves ads consent off.
        answerConsent(0);
        assertTrue(consents().getBoolean("privacy_policy", false));
        assertFalse(consents().getBoolean("ads_data_collection", true));
        assertTrue(consents().getBoolean("analytics_data_collection", false));
        assertEquals("YOUR_IRONSOURCE_APP_KEY", IronSource.appKey);
        assertEquals(Arrays.asList(IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER), IronSource.adUnits);
        assertEquals(false, IronSource.consent);
        // With ads consent off, do_not_sell is the string true;
        // laterRunUsesStoredConsentWithoutDialog shows the reverse.
        assertEquals("true", IronSource.metaData.get("do_not_sell"));
        assertTrue(IronSource.isInterstitialReady());
        // The banner is loaded into the layout but stays hidden until the game asks to show it.
        assertEquals(View.GONE, adLayout().getChildAt(0).getVisibility());
        assertEquals("consentReady", game.get(0));
        assertEquals("false", userProperty("consent_ads"));
        assertEquals("true", userProperty("privacy_policy"));
        assertEquals("true", userProperty("consent_analytics"));
    }

    @Test
    public void firstRunWithoutPrivacyPolicyStartsNothing() throws Exception
    {
        start();
        // Position 1 ticks only the ads item, so the policy stays unaccepted and neither
        // IronSource, the banner nor the game is started.
        answerConsent(1);
        assertNull(IronSource.appKey);
        assertEquals(0, adLayout().getChildCount());
        assertTrue(game.isEmpty());
        assertNull(userProperty("consent_ads"));
    }

    @Test
    public void laterRunUsesStoredConsentWithoutDialog() throws Exception
    {
        storeConsent(true);
        start();
        // Consent stored before start means no alert dialog shows.
        assertNull(dialog());
        assertEquals(true, IronSource.consent);
        assertEquals("false", IronSource.metaData.get("do_not_sell"));
        assertEquals("YOUR_IRONSOURCE_APP_KEY", IronSource.appKey);
        assertEquals("consentReady", game.get(0));
    }

    @Test
    public void gameShowsHidesDestroysAndReloadsTheBanner() throws Exception
    {
        storeConsent(true);
        start();
        IronSourceBannerLayout banner = (IronSourceBannerLayout) adLayout().getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner is pinned to the bottom of the ad layout.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        callNative(AdManager.class, "nativeShowBanner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        callNative(AdManager.class, "nativeHideBanner");
        assertEquals(View.GONE, banner.getVisibility());
        callNative(AdManager.class, "nativeDestroyBanner");
        assertTrue(banner.isDestroyed());
        assertEquals(0, adLayout().getChildCount());
        // After destroy, showing reaches no banner, so the removed one stays hidden.
        callNative(AdManager.class, "nativeShowBanner");
        assertEquals(View.GONE, banner.getVisibility());
        callNative(AdManager.class, "nativeLoadBanner");
        IronSourceBannerLayout reloaded = (IronSourceBannerLayout) adLayout().getChildAt(0);
        // A second load destroys the banner loaded before it, so the layout holds one banner.
        callNative(AdManager.class, "nativeLoadBanner");
        assertTrue(reloaded.isDestroyed());
        assertEquals(1, adLayout().getChildCount());
    }

    @Test
    public void interstitialsShowTheirPlacementAndTheNextOneLoads() throws Exception
    {
        storeConsent(true);
        start();
        callNative(AdManager.class, "nativeShowInter");
        // Showing an interstitial leaves one ready again, so the next one has loaded.
        assertTrue(IronSource.isInterstitialReady());
        callNative(AdManager.class, "nativeShowQuitInter");
        // Each show entry uses its own placement: nativeShowInter is Game_Over,
        // nativeShowQuitInter is Quit.
        assertEquals(Arrays.asList("Game_Over", "Quit"), IronSource.shownInterstitials);
    }

    @Test
    public void rewardedVideoRewardsTheGame() throws Exception
    {
        storeConsent(true);
        start();
        // Starting with stored consent reports consent, then availability, then each placement's
        // reward, from the amounts resetServices puts in IronSource.
        assertEquals(Arrays.asList("consentReady", "rewardedVideoAvailable",
                "setRewardedVideoReward rewarded_clicked 100", "setRewardedVideoReward rewarded_proposed 250"), game);
        game.clear();
        callNative(AdManager.class, "nativeShowRewardedVideoClicked");
        // Watching the clicked video makes it unavailable, pays its 100 coins, then the next video
        // loads and the rewards are reported again.
        assertEquals(Arrays.asList("rewardedVideoNotAvailable", "addCoins 100", "rewardedVideoAvailable",
                "setRewardedVideoReward rewarded_clicked 100", "setRewardedVideoReward rewarded_proposed 250"), game);
        callNative(AdManager.class, "nativeShowRewardedVideoProposed");
        assertTrue(game.contains("addCoins 250"));
    }

    @Test
    public void consentSettingsChangeTheAdsConsent() throws Exception
    {
        storeConsent(false);
        start();
        callNative(AdManager.class, "nativeShowConsentSettings");
        // The settings dialog opens ticked from storage, policy on and ads off, so ticking
        // position 1 turns ads consent on.
        assertTrue(dialog().getListView().isItemChecked(0));
        answerConsent(1);
        assertEquals(true, IronSource.consent);
        assertEquals("false", IronSource.metaData.get("do_not_sell"));
        assertEquals("true", userProperty("consent_ads"));
        assertTrue(consents().getBoolean("ads_data_collection", false));
    }

    @Test
    public void premiumStopsBannerAndInterstitialsButNotRewardedVideo() throws Exception
    {
        callNative(Utils.class, "nativeSetPremium", true);
        storeConsent(true);
        start();
        callNative(AdManager.class, "nativeLoadBanner");
        assertEquals(0, adLayout().getChildCount());
        assertFalse(IronSource.isInterstitialReady());
        // Forced ready so the empty list shows that premium blocks the show itself, not only the
        // loading.
        IronSource.interstitialReady = true;
        callNative(AdManager.class, "nativeShowInter");
        assertTrue(IronSource.shownInterstitials.isEmpty());
        callNative(AdManager.class, "nativeShowRewardedVideoClicked");
        assertTrue(game.contains("addCoins 100"));
    }

    @Test
    public void resumeAndPauseReachIronSource() throws Exception
    {
        storeConsent(true);
        start();
        assertTrue(IronSource.resumed);
        // Pausing the activity clears IronSource's resumed flag.
        app.pause();
        assertFalse(IronSource.resumed);
    }
}
