// Stand-in for Firebase Analytics (the analytics service is not part of this project):
// it keeps each user property in the app's shared preferences "firebase_user_properties".
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics
{
    private final Context context;

    private FirebaseAnalytics(Context context)
    {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context)
    {
        // A new object per call, unlike Firebase's single instance.
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    public void setUserProperty(String name, String value)
    {
        context.getSharedPreferences("firebase_user_properties", Context.MODE_PRIVATE).edit().putString(name, value).apply();
    }
}
