/*
 * Loads the native library game when the class loads, builds the ad manager and billing helper in
 * onCreate, and passes resume and pause on to the ad manager.
 */
package com.quadenix.jeepraceblackmountain;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity
{
    /**
     * Static so the static native* entries can reach it; it is null until onCreate runs and is
     * replaced by any later onCreate.
     */
    private static BillingHelper billingHelper;
    private AdManager adManager;

    static
    {
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adManager = new AdManager(this, new PrivacyManager(this), new LogManager(this));
        billingHelper = new BillingHelper(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        adManager.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        adManager.onPause();
    }

    private static void nativeStartPurchase(int productId)
    {
        billingHelper.startPurchase(productId);
    }

    private static void nativeStartNoAdsPurchase()
    {
        billingHelper.startPurchase(billingHelper.getNoAdsId());
    }

    private static boolean nativeBillingConnected()
    {
        return billingHelper.getBillingConnected();
    }
}
