/*
 * Keeps the privacy-policy and personalised-ads consents as booleans in one private preferences
 * file, where a key never stored reads false. The dialog opens ticked from the stored values;
 * Confirm stores the ticks and then passes them to the listener, while closing it any other way
 * stores and reports nothing.
 */
package com.quadenix.jeepraceblackmountain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.smartlook.consentsdk.listeners.ConsentResultsListener;

import java.util.HashMap;

public class PrivacyManager
{
    private final static String PRIVACY_POLICY = "privacy_policy";
    private final static String ADS_DATA_COLLECTION = "ads_data_collection";
    private Activity activity;

    public PrivacyManager(Activity a)
    {
        activity = a;
    }

    private SharedPreferences consents()
    {
        return activity.getSharedPreferences("com.smartlook.consentsdk.sharedpreferences", Context.MODE_PRIVATE);
    }

    public boolean canProceed()
    {
        return consents().getBoolean(PRIVACY_POLICY, false);
    }

    public boolean getAdsConsent()
    {
        return consents().getBoolean(ADS_DATA_COLLECTION, false);
    }

    public void showConsentSettings(ConsentResultsListener listener)
    {
        // Reopens the same dialog, ticked from what is stored.
        launchConsent(listener);
    }

    public void launchConsent(final ConsentResultsListener listener)
    {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy settings")
                .setMultiChoiceItems(new String[]{"I accept the privacy policy", "Ads may use my data to show personalised ads"},
                        new boolean[]{canProceed(), getAdsConsent()}, null)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With no item listener set, the ticks are read here at confirm time;
                        // positions 0 and 1 follow the item order above.
                        ListView answers = ((AlertDialog) dialog).getListView();
                        HashMap<String, Boolean> consent = new HashMap<String, Boolean>();
                        consent.put(PRIVACY_POLICY, answers.isItemChecked(0));
                        consent.put(ADS_DATA_COLLECTION, answers.isItemChecked(1));
                        // apply updates the in-memory values at once, so the listener and any
                        // later read already see the new answers.
                        consents().edit().putBoolean(PRIVACY_POLICY, consent.get(PRIVACY_POLICY)).putBoolean(ADS_DATA_COLLECTION, consent.get(ADS_DATA_COLLECTION)).apply();
                        listener.onConsentResults(consent);
                    }
                })
                .show();
    }
}
