/*
 * Checks the first launch from the game: with fresh state and a SIM, Start shows a disclaimer
 * dialog, and its positive button moves the model to the main menu layout once the main looper has
 * run.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.solsatra.android.GloftLBPH.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opening the unlock UI from the game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        DemoUnlockTestSupport.freshStart();
        DemoUnlockTestSupport.phoneWithSim();
    }

    @Test
    public void firstLaunchShowsDisclaimerThenMainMenu() {
        Start start = DemoUnlockTestSupport.launchFromGame();
        assertNotNull(Start.model);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertNotNull("disclaimer popup", disclaimer);
        assertTrue(disclaimer.isShowing());
        disclaimer.findViewById(R.id.btn_dialog_positive).performClick();
        // Idling runs the work posted by the click before the layout is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(R.layout.layout_main_menu, SMSModel.currentLayoutId);
        assertNotNull(start.findViewById(R.id.button_play_demo));
    }
}
