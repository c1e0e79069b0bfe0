/*
 * Checks purchases from the game's side against BillingClient's catalogue and owned list: prices
 * sent once billing connects, coin packs consumed and granted, no-ads acknowledged and granted,
 * canceled, failed and pending flows granting nothing, and owned no-ads restored unless premium is
 * on. Stored consent makes start skip the consent dialog, so the latest alert checked is the
 * billing one.
 */
package com.quadenix.jeepraceblackmountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingTest extends GameTest
{
    @Before
    public void setUpStore()
    {
        // Prices are in micros: 990000 micros is the 0.99 USD sent to the game in
        // coinPacksArePricedOnceBillingConnects.
        BillingClient.catalogue.add(new SkuDetails("coins_50000", 990000, "USD"));
        BillingClient.catalogue.add(new SkuDetails("coins_200000", 2990000, "USD"));
        BillingClient.catalogue.add(new SkuDetails("no_ads", 1990000, "USD"));
        storeConsent(true);
    }

    /**
     * Keeps the game's calls that start with the prefix, in order.
     */
    private List<String> gameCalls(String prefix)
    {
        List<String> found = new ArrayList<String>();
        for (String call : game)
            if (call.startsWith(prefix))
                found.add(call);
        return found;
    }

    @Test
    public void coinPacksArePricedOnceBillingConnects() throws Exception
    {
        start();
        // Only the two coin packs get a price; no_ads sends none.
        assertEquals(Arrays.asList("setPrice coins_50000 0.99 USD", "setPrice coins_200000 2.99 USD"), gameCalls("setPrice"));
    }

    @Test
    public void buyingCoinsConsumesThePurchaseAndGrantsTheCoins() throws Exception
    {
        start();
        BillingClient.setNextFlowResult(BillingResponseCode.OK, PurchaseState.PURCHASED);
        // Product index 1 is passed through unchanged to finishCoinsPurchase.
        callNative(MainActivity.class, "nativeStartPurchase", 1);
        assertEquals(Arrays.asList("finishCoinsPurchase 1"), gameCalls("finish"));
        // Coins are consumed, so no purchase stays owned.
        assertTrue(BillingClient.owned.isEmpty());
        assertEquals("Coins purchase completed!", alertMessage());
    }

    @Test
    public void buyingNoAdsGrantsAndAcknowledgesIt() throws Exception
    {
        start();
        BillingClient.setNextFlowResult(BillingResponseCode.OK, PurchaseState.PURCHASED);
        callNative(MainActivity.class, "nativeStartNoAdsPurchase");
        assertEquals(Arrays.asList("finishNoAdsPurchase"), gameCalls("finish"));
        // No-ads is acknowledged rather than consumed, so it stays owned.
        assertTrue(BillingClient.owned.get(0).isAcknowledged());
        assertEquals("No ads purchase completed!", alertMessage());
    }

    @Test
    public void canceledOrFailedFlowsGrantNothing() throws Exception
    {
        start();
        // resetServices makes flows end as canceled, and after each flow the next one is canceled
        // again unless set anew.
        callNative(MainActivity.class, "nativeStartPurchase", 0);
        assertEquals("You have canceled your purchase!", alertMessage());
        BillingClient.setNextFlowResult(BillingResponseCode.ERROR, PurchaseState.PURCHASED);
        callNative(MainActivity.class, "nativeStartPurchase", 0);
        assertEquals("Error", alertTitle());
        assertTrue(gameCalls("finish").isEmpty());
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void pendingGrantsNothingAndOwnedNoAdsIsUnavailable() throws Exception
    {
        BillingClient.owned.add(new Purchase("no_ads", PurchaseState.PURCHASED));
        start();
        // A pending flow grants no coins; a second attempt then gets a Pending Purchase alert.
        BillingClient.setNextFlowResult(BillingResponseCode.OK, PurchaseState.PENDING);
        callNative(MainActivity.class, "nativeStartPurchase", 0);
        assertTrue(gameCalls("finishCoins").isEmpty());
        callNative(MainActivity.class, "nativeStartPurchase", 0);
        assertEquals("Pending Purchase", alertTitle());
        callNative(MainActivity.class, "nativeStartNoAdsPurchase");
        // An owned no_ads makes the no-ads purchase Unavailable.
        assertEquals("Unavailable", alertTitle());
    }

    @Test
    public void ownedNoAdsIsRestoredUnlessPremiumIsOn() throws Exception
    {
        BillingClient.owned.add(new Purchase("no_ads", PurchaseState.PURCHASED));
        // start runs twice here, and only the second, with premium off, restores the owned no-ads.
        callNative(Utils.class, "nativeSetPremium", true);
        start();
        assertTrue(gameCalls("finishNoAds").isEmpty());
        callNative(Utils.class, "nativeSetPremium", false);
        start();
        assertEquals(Arrays.asList("finishNoAdsPurchase"), gameCalls("finishNoAds"));
    }

    @Test
    public void billingConnectedIsAnswered() throws Exception
    {
        start();
        // start idles the main looper, so billing has connected by now.
        assertTrue((Boolean) callNative(MainActivity.class, "nativeBillingConnected"));
    }
}
