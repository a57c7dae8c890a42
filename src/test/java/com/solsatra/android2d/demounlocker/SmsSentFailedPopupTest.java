/*
 * Checks the dialog that appears when the model is set to the failed-send screen. setUp selects
 * layout_sms_sent_failed, takes the latest dialog, and the tests inspect and click it. With one
 * SIM and no other billing, the change-billing button is hidden, and cancel reads Exit and
 * finishes Start. Try again closes the popup and launches SMSSender again without unlocking the
 * game.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The popup that replaces the failed-send screen: its buttons go to the popup listener. */
@RunWith(RobolectricTestRunner.class)
public class SmsSentFailedPopupTest {
    private Start start;
    private Dialog popup;

    @Before
    public void setUp() {
        start = DemoUnlockTestSupport.launchWithSimPastDisclaimer();
        // Selecting this layout through the model shows a popup instead of a full screen.
        Start.model.setLayout(R.layout.layout_sms_sent_failed);
        // Depends on the failure popup being the dialog that was shown last.
        popup = ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneSimWithoutWalletOffersOnlyTryAgainOrExit() {
        assertTrue(popup.isShowing());
        assertEquals(start.getString(R.string.MAINTEXT_SMS_FAILED),
                ((TextView) popup.findViewById(R.id.txt_popup_send_failed)).getText().toString());
        // With no other billing to switch to, the change-billing button is hidden entirely.
        assertEquals(View.GONE, popup.findViewById(R.id.button_sms_change_billing).getVisibility());
        Button cancel = popup.findViewById(R.id.button_cancel_popup);
        assertEquals(start.getString(R.string.COMMAND_EXIT), cancel.getText().toString());

        cancel.performClick();
        assertFalse(popup.isShowing());
        assertTrue(start.isFinishing());
    }

    @Test
    public void tryAgainClosesPopupAndSendsTheUnlockSmsAgain() {
        popup.findViewById(R.id.button_sms_try_again).performClick();
        assertFalse(popup.isShowing());
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        // The resend goes through SMSSender for a result, just like the first order.
        assertEquals(SMSSender.class.getName(),
                shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
