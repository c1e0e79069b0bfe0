/*
 * Base for the app's tests: launches the launcher activity under Robolectric and acts as the
 * game's native side, calling the private static native* entries by reflection and reading the
 * calls the game receives. Before each test it resets the static state of IronSource,
 * BillingClient, the recorded calls and the premium flag. Each action ends by idling the main
 * looper so answers posted to it arrive before the test checks.
 */
package com.quadenix.jeepraceblackmountain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.ironsource.mediationsdk.IronSource;

import engine.ShadowJNIFunctions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;

/** Starts the app as Android does and plays the game's side, as its native library does through JNI. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    /**
     * The same static list ShadowJNIFunctions fills, so it is cleared before each test.
     */
    protected final List<String> game = ShadowJNIFunctions.calls;
    /**
     * Set by start; adLayout needs it.
     */
    protected ActivityController<? extends Activity> app;

    @Before
    public void resetServices() throws Exception
    {
        game.clear();
        IronSource.appKey = null;
        IronSource.consent = null;
        IronSource.metaData.clear();
        IronSource.resumed = false;
        IronSource.interstitialReady = false;
        IronSource.rewardedVideoAvailable = false;
        IronSource.shownInterstitials.clear();
        // Rewards per placement that AdsTest expects: 100 and 250 coins.
        IronSource.placementRewards.put("rewarded_clicked", 100);
        IronSource.placementRewards.put("rewarded_proposed", 250);
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        // Flows end as canceled unless a test says otherwise; the state 0 does not matter for a
        // canceled flow.
        BillingClient.setNextFlowResult(BillingClient.BillingResponseCode.USER_CANCELED, 0);
        callNative(Utils.class, "nativeSetPremium", false);
    }

    protected Activity start() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume, as launching does.
        app = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Runs the billing connection and other answers posted to the main looper before the test
        // checks.
        ShadowLooper.idleMainLooper();
        return app.get();
    }

    /** AdManager's layout, the one view added to the activity's content. */
    protected ViewGroup adLayout()
    {
        ViewGroup content = app.get().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /** Calls a private static native… entry as the game does, and lets the main looper run. */
    protected static Object callNative(Class<?> owner, String name, Object... args) throws Exception
    {
        // The first declared method with the name is called, so overloads are not told apart.
        for (Method method : owner.getDeclaredMethods())
        {
            if (method.getName().equals(name))
            {
                method.setAccessible(true);
                // null receiver as the entries are static; invoke unboxes arguments, so
                // callNative(MainActivity.class, "nativeStartPurchase", 1) passes the int 1.
                Object result = method.invoke(null, args);
                ShadowLooper.idleMainLooper();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static SharedPreferences prefs(String name)
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static SharedPreferences consents()
    {
        return prefs("com.smartlook.consentsdk.sharedpreferences");
    }

    protected static String userProperty(String name)
    {
        return prefs("firebase_user_properties").getString(name, null);
    }

    /** What an earlier run stored after the user accepted the privacy policy. */
    protected static void storeConsent(boolean ads)
    {
        // commit writes at once, so the values are there when start reads them.
        consents().edit().putBoolean("privacy_policy", true).putBoolean("ads_data_collection", ads).commit();
    }

    protected static AlertDialog dialog()
    {
        // The latest alert of any kind, consent or billing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ticks the dialog's choices at these positions, then confirms. */
    protected static void answerConsent(int... ticked)
    {
        // clickOnItem toggles, so ticking an item the dialog opened ticked unticks it.
        for (int position : ticked)
            shadowOf(dialog()).clickOnItem(position);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String alertTitle()
    {
        return shadowOf(dialog()).getTitle().toString();
    }

    protected static String alertMessage()
    {
        return shadowOf(dialog()).getMessage().toString();
    }
}
