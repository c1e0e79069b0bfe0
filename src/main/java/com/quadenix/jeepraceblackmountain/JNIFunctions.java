/*
 * Declares the native methods through which the Java ad and billing code sends consent,
 * availability, rewards, prices and completed purchases to native code.
 */
package com.quadenix.jeepraceblackmountain;

public class JNIFunctions
{
    public static native void consentReady();
    public static native void finishCoinsPurchase(int productId);
    public static native void finishNoAdsPurchase();
    public static native void addCoins(int amount);
    public static native void rewardedVideoAvailable();
    public static native void rewardedVideoNotAvailable();
    public static native void setRewardedVideoReward(String placementName, int rewardAmount);
    public static native void setPrice(String productId, String price);
}
