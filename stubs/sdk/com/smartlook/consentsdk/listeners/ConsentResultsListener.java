// Stand-in for the Smartlook consent SDK's listener, through which the app's own consent dialog answers.
package com.smartlook.consentsdk.listeners;

import java.util.HashMap;

public interface ConsentResultsListener
{
    void onConsentResults(HashMap<String, Boolean> consent);
}
