/*
 * A walk through the club screens, starting from the buy menu's legal button. It goes through the
 * club legal page and the short and full terms, then to joining, which starts the purchase
 * activity. Layouts are set directly with setLayout where the path between them is not under test.
 * Each click's effect is read from SMSModel.currentLayoutId.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The game club screens, from the buy menu's legal button to joining. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    @Test
    public void clubTermsThenJoinStartsThePurchase() {
        Start start = DemoUnlockTestSupport.launchWithSimPastDisclaimer();
        assertTrue(SMSModel.isGLClubAvailable());
        Start.model.setLayout(R.layout.layout_sms_buy_menu);
        start.findViewById(R.id.button_legal).performClick();
        assertEquals(R.layout.layout_legal_glclub, SMSModel.currentLayoutId);
        start.findViewById(R.id.button_legal_glclub_free_game).performClick();
        assertEquals(R.layout.layout_glclub_tyc, SMSModel.currentLayoutId);
        start.findViewById(R.id.button_full_tyc).performClick();
        assertEquals(R.layout.layout_glclub_more_tyc, SMSModel.currentLayoutId);
        String terms = ((TextView) start.findViewById(R.id.textView_more_tyc_glclub_text)).getText().toString();
        assertTrue(terms, terms.startsWith("Full club terms"));

        // The join button starts the SMSSender activity for a result rather than sending anything
        // itself, so the test checks only the started component.
        Start.model.setLayout(R.layout.layout_join_glclub);
        start.findViewById(R.id.button_join_glclub).performClick();
        ShadowLooper.idleMainLooper();
        Intent order = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(SMSSender.class.getName(), order.getComponent().getClassName());
    }
}
