// Stand-in for the Google Play Billing library 3 (the billing service is not part of this project).
// An in-memory store: the catalogue stands for the store's console and the owned purchases for the
// user's account, both set by a test. It answers unpaid: a billing flow ends as canceled by the user
// unless a test's own call to setNextFlowResult says how it ends. It answers later, on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
    }

    /** The products on sale. */
    public static final List<SkuDetails> catalogue = new ArrayList<SkuDetails>();
    /** The user's purchases, pending ones included, until they are consumed. */
    public static final List<Purchase> owned = new ArrayList<Purchase>();
    private static int nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
    private static int nextFlowPurchaseState;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    /** How the next billing flow ends: OK with a Purchase.PurchaseState, or another response code. */
    public static void setNextFlowResult(int responseCode, int purchaseState)
    {
        nextFlowResponseCode = responseCode;
        nextFlowPurchaseState = purchaseState;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        /**
         * Builds without checks, while the library's build throws unless a listener was set and
         * enablePendingPurchases called; Context is ignored.
         */
        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    /**
     * Always connects with OK and never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener)
    {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails details : catalogue)
            if (params.skus.contains(details.getSku()))
                found.add(details);
        handler.post(new Runnable()
        {
            public void run()
            {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>(owned));
    }

    /**
     * Shows no purchase screen and ignores the activity; it always returns OK, and the outcome
     * comes only through the posted listener call.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final BillingResult result = new BillingResult(nextFlowResponseCode);
        final Purchase purchase = new Purchase(params.skuDetails.getSku(), nextFlowPurchaseState);
        nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
        handler.post(new Runnable()
        {
            public void run()
            {
                if (result.getResponseCode() != BillingResponseCode.OK)
                {
                    listener.onPurchasesUpdated(result, null);
                    return;
                }
                owned.add(purchase);
                listener.onPurchasesUpdated(result, Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private static Purchase find(String purchaseToken)
    {
        for (Purchase purchase : owned)
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        return null;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener)
    {
        final boolean consumed = owned.remove(find(params.purchaseToken));
        handler.post(new Runnable()
        {
            public void run()
            {
                consumeListener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener)
    {
        final Purchase purchase = find(params.purchaseToken);
        if (purchase != null)
            purchase.acknowledged = true;
        handler.post(new Runnable()
        {
            public void run()
            {
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }
}
