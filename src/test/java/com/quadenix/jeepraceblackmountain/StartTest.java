/*
 * Launching the app as Android does yields MainActivity, with a RelativeLayout as ad layout and,
 * with no stored consent, the consent dialog showing.
 */
package com.quadenix.jeepraceblackmountain;

import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import org.junit.Test;

public class StartTest extends GameTest
{
    @Test
    public void launcherActivityComesUpWithAdLayoutAndConsentDialog() throws Exception
    {
        assertTrue(start() instanceof MainActivity);
        assertTrue(adLayout() instanceof RelativeLayout);
        assertTrue(dialog().isShowing());
    }
}
