/*
 * Robolectric tests of the promotion calls the game makes through SMS and DemoUnlock, the promo
 * alarm, and the wallet checkout started from the model. setUp launches Start with a SIM past the
 * disclaimer, so the model and its profiles are loaded before each test. Results are read from
 * returned strings and flags, from the alarm registered with the shadowed AlarmManager, and from
 * intents started by the game instance.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The promotion screens' calls, the promo alarm and the wallet checkout. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * The launched Start shared by the tests.
     */
    private Start start;

    @Before
    public void setUp() {
        start = DemoUnlockTestSupport.launchWithSimPastDisclaimer();
    }

    @Test
    public void promotionScreensGetPriceLegalAndBuy() {
        // the main menu and the game's demo text give the demo time; the stand-in operator has the ordinary flow
        String demoText = "Demo time: 300 s Trials left: 3";
        // The text combines the 300 s demo time with the 3 trials of a fresh install. The main
        // menu's view and getDemoText give the same string.
        assertEquals(demoText, ((TextView) start.findViewById(R.id.text_view_trials_messasge)).getText().toString());
        assertEquals(demoText, DemoUnlock.getDemoText());
        assertEquals(0, DemoUnlock.checkSpecialFlow());
        assertTrue(SMS.stateInitIGP());
        assertFalse(SMS.isIGPGameBought("GAME2"));
        // Profile "1" gives a price for GAME2, while an empty profile id gives the empty string.
        String price = SMS.getPriceTextIGP("1", "GAME2", "en");
        assertTrue(price, price.contains("1.99"));
        assertEquals("", SMS.getPriceTextIGP("", "GAME2", "en"));
        assertTrue(SMS.getLegalIGP("1", "GAME2"));

        // Buying with a link does not open it. It sets wrapperLaunchPending and starts Start from
        // the game instance.
        SMS.stateBuyIGP("1", "GAME2", "http://127.0.0.1/game2");
        assertTrue(SMS.wrapperLaunchPending);
        Intent wrapper = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        assertEquals(Start.class.getName(), wrapper.getComponent().getClassName());
    }

    @Test
    public void promoAlarmTurnsPromoOn() throws Exception {
        assertFalse(DemoUnlock.IsPromoTagAvaiable());
        // CalculatePromoTime registers an alarm. Sending its operation by hand and idling turns
        // the promo tag on.
        DemoUnlock.CalculatePromoTime();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertTrue(DemoUnlock.IsPromoTagAvaiable());
    }

    @Test
    public void walletHandsOverToCheckoutWithoutUnlocking() {
        // The wallet fields are static and must be set before the purchase starts. furl supplies
        // the checkout path and price the amount parameter.
        Wallet.furl = "http://127.0.0.1/wallet/checkout";
        Wallet.surl = "http://127.0.0.1/wallet/done";
        Wallet.merchantId = "M1";
        Wallet.price = "99";
        Start.model.startExternalPurchase();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri checkout = browser.getData();
        assertEquals("/wallet/checkout", checkout.getPath());
        assertEquals("99", checkout.getQueryParameter("amount"));
        assertEquals(SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"), checkout.getQueryParameter("unique_code"));
        // Opening the checkout only starts the browser, and the game stays locked.
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
    }
}
