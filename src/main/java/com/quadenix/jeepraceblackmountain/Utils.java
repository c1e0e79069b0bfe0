/*
 * Holds a process-wide premium flag, written only by the private nativeSetPremium entry, and shows
 * a one-button alert.
 */
package com.quadenix.jeepraceblackmountain;

import android.app.Activity;
import android.app.AlertDialog;

public class Utils
{
    private static boolean premium = false;

    public static boolean premiumEnabled()
    {
        return premium;
    }

    private static void nativeSetPremium(boolean premium_)
    {
        premium = premium_;
    }

    public static void showOkAlert(final String title, final String message, final Activity activity)
    {
        // Posted to the UI thread so callers on other threads can show the alert.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
            }
        });
    }
}
