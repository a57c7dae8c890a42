/*
 * Checks how IAPLib loads a shop feed and answers catalogue questions about it. Each test starts
 * the library through IapTestSupport and writes a feed file for the engine to hand over. It then
 * calls GetFeed and polls until the result leaves 9. A valid feed ends in 10 with error 0. A
 * truncated feed, a blank GAME-IGP-CODE or a saved operator that differs from the SIM ends in 11.
 * Other tests query items, prices and the promotion, or drive the confirmation dialog that the
 * feed text sets up.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.utils.RMS;

import engine.EngineRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shop feed the engine hands over (GetFeed) and the catalogue queries on it. */
@RunWith(RobolectricTestRunner.class)
public class IAPLibShopTest {

	@Before
	public void start() throws Exception {
		// Runs before each test, so every test starts from a new Init with feed and CRM settings
		// cleared.
		IapTestSupport.startLibrary();
	}

	@After
	public void stop() {
		// Restores the static app properties, because noDemoCodeRefusesTheFeed blanks
		// GAME-IGP-CODE and later tests in the same JVM would otherwise see it.
		IapTestSupport.stopLibrary();
	}

	@Test
	public void feedFromTheEngineOpensTheShop() throws Exception {
		// loadShop polls through awaitResultNot, so the asynchronous parse has up to 500 rounds to
		// leave state 9.
		assertEquals(10, IapTestSupport.loadShop());
		assertEquals(0, IAPLib.getError());
	}

	@Test
	public void brokenFeedGivesFeedError() throws Exception {
		// The text stops inside the prices array, so parsing fails; the same -6 comes back later
		// when the offline operator check rejects the feed.
		IapTestSupport.engineFeed("{\"prices\": [");
		IAPLib.GetFeed();
		assertEquals(11, BillingTestSupport.awaitResultNot(9));
		assertEquals(-6, IAPLib.getError());
	}

	@Test
	public void noDemoCodeRefusesTheFeed() throws Exception {
		// The empty code is refused before any asynchronous work, which is why result 11 is read
		// directly instead of polled.
		com.solsatra.android.GloftLBPH.UtilsWrapper.jadProperties.put("GAME-IGP-CODE", "");
		IapTestSupport.engineFeed(IapTestSupport.FEED);
		IAPLib.GetFeed();
		assertEquals(11, IAPLib.getResult());
		assertEquals(-15, IAPLib.getError());
	}

	@Test
	public void purchaseConfirmationCanBeDeclined() throws Exception {
		// Both items end their custom_info with the same flow_type text, so replace adds the
		// confirmation text and button labels to each of them.
		IapTestSupport.engineFeed(IapTestSupport.FEED.replace("\"flow_type\":\"1\"}",
				"\"flow_type\":\"1\",\"purchase_confirm\":\"Buy 100 cash?\",\"ok\":\"Buy\",\"later\":\"Not now\"}"));
		IAPLib.GetFeed();
		assertEquals(10, BillingTestSupport.awaitResultNot(9));
		// Takes the engine calls recorded so far, so that the check after the click looks only at
		// what this request and its cancel produced.
		EngineRecord.take();
		IAPLib.SendRequest(0, "cash");
		// The confirmation dialog is posted to the main looper, and idling runs that work so
		// getLatestDialog can find it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Buy 100 cash?", ((TextView) confirm.findViewById(R.id.textView1)).getText().toString());
		Button later = (Button) confirm.findViewById(R.id.button1);
		assertEquals("Not now", later.getText().toString());
		later.performClick();
		assertEquals(10, IAPLib.getResult());
		assertEquals(-100, IAPLib.getError());
		assertTrue(EngineRecord.take().contains("NIAP_OnPurchaseRequestCancelCallback()"));
	}

	@Test
	public void offlineFederationKeepsTheFeedOnlyForTheSameSim() throws Exception {
		// With the offline property set, the feed loads while the operator saved under 37 equals
		// the SIM's 20801 and fails once 26201 is saved instead.
		TelephonyManager phone = (TelephonyManager) IapTestSupport.activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperator("20801");
		System.setProperty("iap.federation.offline", "true");
		try {
			RMS.rms_SaveInfo("20801", 37);
			assertEquals(10, IapTestSupport.loadShop());
			// Lets GetFeed run again in the same session before the saved operator changes.
			IAPLib.AllowLoadFeedAgain();
			RMS.rms_SaveInfo("26201", 37);
			assertEquals(11, IapTestSupport.loadShop());
			assertEquals(-6, IAPLib.getError());
		} finally {
			// System properties are JVM-wide, so this is cleared in finally so that a failed
			// assertion cannot leave offline mode on for later tests.
			System.clearProperty("iap.federation.offline");
		}
	}

	@Test
	public void catalogueAnswersFromTheParsedShop() throws Exception {
		IapTestSupport.loadShop();
		assertEquals(2, IAPLib.GetItemNumber("cash"));
		assertEquals("0.99 EUR", IAPLib.GetPrice(0, "cash"));
		assertEquals("4.99 EUR", IAPLib.GetPrice(1, "cash"));
		// Index 5 is past the two cash items, and GetPrice answers null instead of throwing.
		assertEquals(null, IAPLib.GetPrice(5, "cash"));
		// the second item gives 500 instead of 400: a promotion of +25 %
		assertEquals(true, IAPLib.promoIsEnabled());
		assertEquals("More cash", IAPLib.GetPromoDescription());
		// Item 0 has no replaced_quantity, so its effective discount is 0.
		assertEquals(25, IAPLib.GetPromoEffectiveDiscountAmount(1, "cash"));
		assertEquals(0, IAPLib.GetPromoEffectiveDiscountAmount(0, "cash"));
	}
}
