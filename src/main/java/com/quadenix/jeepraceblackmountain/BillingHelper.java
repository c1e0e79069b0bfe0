/*
 * Runs in-app purchases through the Play Billing library for five coin packs and a one-time no-ads
 * item. The constructor fixes the product list, connects the client and, once setup succeeds,
 * sends localized prices to native code and replays owned purchases. startPurchase checks the item
 * is not pending or already owned before launching the purchase flow. Results come back through
 * onPurchasesUpdated into handlePurchase, which consumes coin packs and acknowledges no_ads. A
 * product's position in skuList is the id used on both sides: startPurchase takes it, and
 * finishCoinsPurchase receives it back.
 */
package com.quadenix.jeepraceblackmountain;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener
{
    private Activity activity;
    private BillingClient billingClient;
    /**
     * Order is significant: positions 0 to 4 are the coin packs and 5 is no_ads, and these indexes
     * are the product ids exchanged with native code.
     */
    private List<String> skuList;
    private SkuDetailsResponseListener skuDetailsResponseListener;
    private BillingClientStateListener billingClientStateListener;
    private ConsumeResponseListener coinsConsumeListener;
    private AcknowledgePurchaseResponseListener noAdsAckListener;
    /**
     * Only set to true after a successful setup; startPurchase reconnects while it is false.
     */
    private boolean billingConnected = false;

    public BillingHelper(Activity a)
    {
        activity = a;
        skuList = new ArrayList<String>();
        skuList.add("coins_50000");
        skuList.add("coins_200000");
        skuList.add("coins_1000000");
        skuList.add("coins_5000000");
        skuList.add("coins_12000000");
        skuList.add("no_ads");

        skuDetailsResponseListener = new SkuDetailsResponseListener()
        {
            public void onSkuDetailsResponse(BillingResult br, List<SkuDetails> skuDetailsList)
            {
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null)
                {
                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        // no_ads gets no price entry; only the coin packs are priced.
                        if (skuDetails.getSku().equals("no_ads"))
                            continue;
                        // Micros are scaled to units and rounded to two decimals: 1234567 micros
                        // gives 123.4567 before rounding, 123 after, so 1.23. The string is price
                        // + space + currency code, so 1000000 micros in USD is sent as "1.0 USD".
                        double price = ((double)Math.round((double)skuDetails.getPriceAmountMicros()/1000000 * 100))/100;
                        String currencyCode = skuDetails.getPriceCurrencyCode();
                        JNIFunctions.setPrice(skuDetails.getSku(), price + " " + currencyCode);
                    }
                }
            }
        };
        billingClientStateListener = new BillingClientStateListener()
        {
            public void onBillingSetupFinished(BillingResult br)
            {
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    billingConnected = true;
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
                    // Replays purchases the user already owns, such as a no_ads bought on another
                    // install or a coin pack left unconsumed, each time the client connects.
                    queryPurchases();
                }
            }
            public void onBillingServiceDisconnected() {}
        };

        // Passing this routes every purchase result to onPurchasesUpdated; pending purchases must
        // be enabled for PENDING states to be reported.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(billingClientStateListener);

        coinsConsumeListener = new ConsumeResponseListener()
        {
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    Utils.showOkAlert("Success", "Coins purchase completed!",activity);
            }
        };

        noAdsAckListener = new AcknowledgePurchaseResponseListener()
        {
            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
            {
                // Only reports success to the user; the no-ads unlock itself happens in
                // handlePurchase before acknowledging.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    Utils.showOkAlert("Success", "No ads purchase completed!",activity);
            }
        };
    }

    public void queryPurchases()
    {
        Log.i("mytag","queryPurchases");
        billingClient.isReady();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // No result or no list means there is nothing to replay.
        if(purchasesResult == null || purchasesResult.getPurchasesList() == null)
            return;
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        for(Purchase purchase : purchases)
            handlePurchase(purchase);
    }

    public void onPurchasesUpdated(BillingResult br, List<Purchase> purchases)
    {
        Log.i("mytag","onPurchaseUpdated" + br.getResponseCode());
        // An OK response with a null list is not treated as a success and falls through to the
        // error alert.
        if (br.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases)
                handlePurchase(purchase);
        } else if (br.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Utils.showOkAlert("Canceled", "You have canceled your purchase!",activity);
        } else {
            Utils.showOkAlert("Error", "An error occured and your purchase was not completed!\n", activity);
        }
    }

    void handlePurchase(Purchase purchase)
    {
        // Only PURCHASED purchases grant anything; PENDING ones are just logged, and any other
        // state is ignored.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            Log.i("MYTAGpurchased",purchase.getSku());
            if(purchase.getSku().equals("no_ads"))
            {
                // Skips the native unlock when premium is already on, so replaying an owned no_ads
                // at each connection does not unlock it again.
                if(!Utils.premiumEnabled())
                    JNIFunctions.finishNoAdsPurchase();
                // Acknowledged at most once; an already acknowledged no_ads is only checked for
                // the unlock above.
                if(!purchase.isAcknowledged())
                {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, noAdsAckListener);
                }
            }
            else
            {
                // Coin packs are consumed so the same pack can be bought again; coins are granted
                // only after the consume succeeds.
                if(!purchase.isAcknowledged())
                {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
                    {
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                        {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                // Sends the pack's position in skuList, so coins_1000000 is sent
                                // as 2.
                                JNIFunctions.finishCoinsPurchase(skuList.lastIndexOf(purchase.getSku()));
                                Utils.showOkAlert("Success", "Coins purchase completed!",activity);
                            }
                        }
                    });
                }
            }
        }
        else
        {
            if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                Log.i("MYTAGpen",purchase.getSku());
            }
        }
    }

    public void startPurchase(final int index)
    {
        // A lost or never-finished connection is set up again first, with the same price and
        // purchase refresh as the constructor, and the flow starts only if that setup succeeds; a
        // failed setup drops the request silently.
        if(!billingConnected)
        {
            billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult br) {
                    if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        billingConnected = true;
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
                        queryPurchases();
                        launchPurchaseFlow(index);
                    }
                }
                public void onBillingServiceDisconnected() {}
            });
        }
        else
        {
            launchPurchaseFlow(index);
        }
    }

    private void launchPurchaseFlow(int index)
    {
        // index must be a valid skuList position from 0 to 5; anything else throws
        // IndexOutOfBoundsException.
        final String sku = skuList.get(index);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Fresh SkuDetails are fetched because launchBillingFlow needs the SkuDetails object of
        // the chosen product, not only its id.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
        {
            public void onSkuDetailsResponse(BillingResult br, List<SkuDetails> skuDetailsList)
            {
                if (br.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null)
                {
                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        if (skuDetails.getSku().equals(sku))
                        {
                            // Checks the locally cached owned purchases before buying. Consumed
                            // coin packs are no longer listed, so only a pending item or an owned
                            // no_ads blocks a new purchase.
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            List<Purchase> purchases = purchasesResult.getPurchasesList();
                            for(Purchase purchase : purchases)
                            {
                                if(purchase.getSku().equals(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                                {
                                    Utils.showOkAlert("Pending Purchase","Your purchase of this item is still in pending state. Please wait for the process to complete.",activity);
                                    return;
                                }
                                else if(purchase.getSku().equals(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                {
                                    Utils.showOkAlert("Unavailable","You have already purchased this item!",activity);
                                    return;
                                }
                            }
                            // The result of this flow arrives later in onPurchasesUpdated, not
                            // here.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            billingClient.launchBillingFlow(activity, billingFlowParams);
                        }
                    }
                }
            }
        });

    }

    public int getNoAdsId()
    {
        // With the list built in the constructor this returns 5.
        return skuList.lastIndexOf("no_ads");
    }

    public boolean getBillingConnected()
    {
        return billingConnected;
    }
}
