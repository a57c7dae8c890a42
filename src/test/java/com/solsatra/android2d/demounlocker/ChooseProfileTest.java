/*
 * Robolectric tests of how the SIM decides the purchase path. They cover a SIM with a matching
 * profile, no SIM, a SIM of an unmatched country, and the language menu. setUp resets static state
 * and installs a ready SIM. Tests that need another SIM change it through phone() before open(),
 * since the profile is picked while Start builds its model. Each test then clicks through Start
 * and checks the layout id, the dialog shown or the intent started.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solsatra.android.GloftLBPH.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Picking the SIM, country, carrier and language the purchase goes through. */
@RunWith(RobolectricTestRunner.class)
public class ChooseProfileTest {

    @Before
    public void setUp() {
        DemoUnlockTestSupport.freshStart();
        DemoUnlockTestSupport.phoneWithSim();
    }

    private Start open() {
        Start start = DemoUnlockTestSupport.launchPastDisclaimer();
        return start;
    }

    /**
     * Returns the shadow of the application's telephony service, the same one phoneWithSim
     * configured, so a test can override the SIM after setUp.
     */
    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void simOfKnownOperatorLeadsToBuyMenu() {
        Start start = open();
        // With setUp's SIM, action 0 is 4 and profile property 0 is "1". In the two tests whose
        // SIM matches no profile, action 0 is 0 instead.
        assertEquals(4, SMSModel.getAction(0));
        assertEquals("1", SMSModel.getCurrentProfileProperty(0));
        start.findViewById(R.id.button_get_the_game).performClick();
        ShadowLooper.idleMainLooper();
        Dialog proposal = ShadowDialog.getLatestDialog();
        assertTrue(proposal.isShowing());
        // Confirming the proposal dialog opens the SMS buy menu directly, with no country or
        // carrier step.
        proposal.findViewById(R.id.button_popup_confirm_buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.layout_sms_buy_menu, SMSModel.currentLayoutId);
    }

    @Test
    public void noSimHasNoSmsOffer() {
        // Operator and country are cleared as well as the state, so nothing left from setUp's SIM
        // can match a profile. open() comes after so the model sees the change.
        phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        phone().setSimOperator("");
        phone().setSimCountryIso("");
        Start start = open();
        assertEquals(0, SMSModel.getAction(0));
        assertFalse(Start.model.hasValidSim());

        // Buy the game: with no country to choose the player goes to the WAP store
        start.findViewById(R.id.button_get_the_game).performClick();
        ShadowLooper.idleMainLooper();
        // With no SIM, the store link is started from Start itself, and Start stays open behind
        // the browser.
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://127.0.0.1/wap?from=LBPH&lang=en", store.getDataString());
        assertFalse(start.isFinishing());
    }

    @Test
    public void simOfUnknownCountryChoosesCountryAndCarrierToBuy() {
        // An operator code and country that match no profile, so action 0 is 0 and the buy button
        // leads to country selection.
        phone().setSimOperator("99901");
        phone().setSimCountryIso("zz");
        Start start = open();
        assertEquals(0, SMSModel.getAction(0));

        // Buy the game: with no profile for the SIM the player picks a country, then a carrier
        start.findViewById(R.id.button_get_the_game).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.layout_country_carrier_selection, SMSModel.currentLayoutId);
        LinearLayout countries = start.findViewById(R.id.menu_country_selection);
        // Countries appear in order as buttons. Picking the second, Upland, fills the carrier
        // menu, where each label is the operator name followed by its code in brackets.
        assertEquals("Testland", ((Button) countries.getChildAt(0)).getText().toString());
        assertEquals("Upland", ((Button) countries.getChildAt(1)).getText().toString());
        countries.getChildAt(1).performClick();
        LinearLayout carriers = start.findViewById(R.id.menu_carrier_selection);
        assertEquals("Second Mobile[00201]", ((Button) carriers.getChildAt(0)).getText().toString());
        carriers.getChildAt(0).performClick();
        // Confirming the chosen profile, then the proposal dialog, reaches the same buy menu as a
        // matching SIM.
        start.findViewById(R.id.button_confirm_profile).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_popup_confirm_buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.layout_sms_buy_menu, SMSModel.currentLayoutId);

        // Buy now: the order SMS goes to that operator's short code
        start.findViewById(R.id.button_get_the_game_confirmed).performClick();
        ShadowLooper.idleMainLooper();
        // The short code comes from the chosen carrier, not the SIM: 67890 is expected although
        // the SIM's 99901 matches no profile. The order activity is started for a result.
        Intent order = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals("67890", order.getStringExtra("SMS_SERVER_NUMBER"));
        assertEquals("UNLOCK " + SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"), order.getStringExtra("SMS_TEXT"));
    }

    @Test
    public void languageMenuSetsTheLanguage() {
        Start start = open();
        // The menu is reached through setLayout directly. The language menu reuses the country
        // menu's container id.
        Start.model.setLayout(R.layout.layout_language_selection);
        LinearLayout menu = start.findViewById(R.id.menu_country_selection);
        // one button per language of the profiles, named by the string resource of its code
        assertEquals(1, menu.getChildCount());
        assertEquals("English", ((Button) menu.getChildAt(0)).getText().toString());
        // Cleared first so that the stored "en" can only come from the click.
        SMSUtils.setPreference("PREFERENCES_SELECTED_LANGUAGE", "");
        menu.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("en", SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
    }
}
