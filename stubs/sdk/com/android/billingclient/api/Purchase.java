// Stand-in for the Google Play Billing library's Purchase: one purchase of the user's account.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase
{
    public @interface PurchaseState
    {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    /**
     * Takes product and state, making a random token; the library's Purchase parses purchase JSON
     * and signature.
     */
    public Purchase(String sku, int purchaseState)
    {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku()
    {
        return sku;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    public static class PurchasesResult
    {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases)
        {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList()
        {
            return purchases;
        }
    }
}
