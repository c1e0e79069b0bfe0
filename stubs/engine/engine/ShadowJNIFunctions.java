// Stand-in for the game's native library (not part of this project): a Robolectric shadow of
// JNIFunctions that records each call the Java side makes to the game, for a test acting as the game.
package engine;

import com.quadenix.jeepraceblackmountain.JNIFunctions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(JNIFunctions.class)
public class ShadowJNIFunctions
{
    /** The calls in order, each as its name and arguments, such as "setPrice coins_50000 0.99 USD". */
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void consentReady()
    {
        calls.add("consentReady");
    }

    @Implementation
    protected static void finishCoinsPurchase(int productId)
    {
        calls.add("finishCoinsPurchase " + productId);
    }

    @Implementation
    protected static void finishNoAdsPurchase()
    {
        calls.add("finishNoAdsPurchase");
    }

    @Implementation
    protected static void addCoins(int amount)
    {
        calls.add("addCoins " + amount);
    }

    @Implementation
    protected static void rewardedVideoAvailable()
    {
        calls.add("rewardedVideoAvailable");
    }

    @Implementation
    protected static void rewardedVideoNotAvailable()
    {
        calls.add("rewardedVideoNotAvailable");
    }

    @Implementation
    protected static void setRewardedVideoReward(String placementName, int rewardAmount)
    {
        calls.add("setRewardedVideoReward " + placementName + " " + rewardAmount);
    }

    @Implementation
    protected static void setPrice(String productId, String price)
    {
        calls.add("setPrice " + productId + " " + price);
    }
}
