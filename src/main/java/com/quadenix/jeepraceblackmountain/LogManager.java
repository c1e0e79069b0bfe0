/*
 * Fetches the FirebaseAnalytics instance once, when built from the given activity, and passes each
 * user property set through it on by name and value.
 */
package com.quadenix.jeepraceblackmountain;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class LogManager
{
    private FirebaseAnalytics firebaseAnalytics;

    public LogManager(Activity a)
    {
        firebaseAnalytics = FirebaseAnalytics.getInstance(a);
    }

    public void setFireBaseUserProperty(String name, String value)
    {
        firebaseAnalytics.setUserProperty(name, value);
    }
}
