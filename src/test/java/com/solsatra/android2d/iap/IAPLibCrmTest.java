/*
 * Exercises IAPLib calls that talk to the CRM. BillingTestSupport.Server on IapTestSupport.PORT
 * serves queued replies and records requests in order. setUp starts the library, loads the shop
 * (result 10), sets the iap.crm.url property to the server and drains EngineRecord, so each test
 * sees only its own engine callbacks. awaitRecord polls the main looper and the record until a
 * given callback name appears. Tests cover restore, limit checks, a blocked purchase with its
 * alert, a refused verify and an unknown subscription id.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.security.KeyPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solsatra.android2d.iap.billings.BillingTestSupport;

import engine.EngineRecord;

/** Jobs that ask the CRM (stand-in on 127.0.0.1): restore, purchase limits, verify, subscription status. */
@RunWith(RobolectricTestRunner.class)
public class IAPLibCrmTest {

	/**
	 * The server signs its replies with the private half of this pair in the restore test.
	 */
	KeyPair crmKeys;
	BillingTestSupport.Server crm;

	@Before
	public void start() throws Exception {
		IapTestSupport.startLibrary();
		assertEquals(10, IapTestSupport.loadShop());
		// the CRM public key of the decoded IAP keys asset: here the stand-in server's test key
		crmKeys = BillingTestSupport.crmKeys();
		crm = new BillingTestSupport.Server(IapTestSupport.PORT);
		System.setProperty("iap.crm.url", crm.url("/crm/index.php"));
		// Drains the calls recorded during start-up.
		EngineRecord.take();
	}

	@After
	public void stop() throws Exception {
		IapTestSupport.stopLibrary();
		crm.close();
	}

	/**
	 * Accumulates everything recorded over up to 300 rounds of idle plus 10 ms, about three
	 * seconds, and returns all of it even if the call never appeared, so a failing assertion shows
	 * what was seen.
	 */
	static String awaitRecord(String call) throws Exception {
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 300 && seen.indexOf(call) < 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			seen.append(EngineRecord.take());
		}
		return seen.toString();
	}

	@Test
	public void restoreAsksTheCrmAndAnswersTheEngine() throws Exception {
		crm.signKey = crmKeys.getPrivate();
		// Replies are served in the order queued: first the purchases list, then the transaction
		// for that order.
		crm.reply("[{\"content_id\":\"c100\",\"order_id\":\"o1\"}]");
		// the CRM transaction (restore) of that purchase: a non-consumable item
		crm.reply("{\"transaction_id\":\"t1\",\"info\":{\"id\":\"e9\",\"item\":\"sword\"}}");
		IAPLib.GetListItemsRestore();
		String calls = awaitRecord("NIAP_GetListInfoRestoreCB");
		assertTrue(calls, calls.contains("NIAP_GetListItemsRestoreCB([sword])"));
		// request(0) and request(1) are the two requests in the order they arrived.
		assertTrue(crm.request(0), crm.request(0).startsWith("GET /crm/purchases/?non_consumables&account_id="));
		assertTrue(crm.request(1), crm.request(1).contains("action=transaction"));
		assertEquals(0, IAPLib.restoreStatus);
		assertEquals(10, IAPLib.getResult());
	}

	@Test
	public void restoreRefusedByTheCrmReportsFailure() throws Exception {
		// Starting from 0 lets the loop wait, for up to about three seconds, until the failure
		// sets -2.
		IAPLib.restoreStatus = 0;
		crm.reply(500, "");
		IAPLib.GetListItemsRestore();
		for (int i = 0; i < 300 && IAPLib.restoreStatus != -2; i++)
			Thread.sleep(10);
		assertEquals(-2, IAPLib.restoreStatus);
	}

	@Test
	public void limitsCheckPassesTheCrmAnswerToTheEngine() throws Exception {
		crm.reply("{\"enabled\":\"true\"}");
		IAPLib.GetLimitsValidation();
		assertTrue(awaitRecord("NIAP_GetLimitsValidationCB").contains("NIAP_GetLimitsValidationCB(true)"));
		assertTrue(crm.request(0), crm.request(0).contains("action=checklimit"));
	}

	@Test
	public void limitsCheckWithAnUnreadableAnswerSaysNo() throws Exception {
		crm.reply("maintenance");
		IAPLib.GetLimitsValidation();
		assertTrue(awaitRecord("NIAP_GetLimitsValidationCB").contains("NIAP_GetLimitsValidationCB(false)"));
	}

	@Test
	public void purchaseOverTheLimitIsBlockedWithTheCrmMessage() throws Exception {
		// A 403 carrying a code, a message and a wait time must block the purchase.
		crm.reply(403, "{\"code\":\"L1\",\"message\":\"Daily limit reached\",\"seconds_before_next_transaction\":\"60\"}");
		// the federation token the engine gave IAPLib goes with the request
		IAPLib.setAccessToken("tok1");
		IAPLib.SendRequest(0, "cash");
		assertTrue(awaitRecord("NIAP_OnLimitRequestCallback").contains("NIAP_OnLimitRequestCallback(L1)"));
		// The alert appears on the main thread, so the loop idles it up to 100 times until a
		// dialog exists.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Daily limit reached", shadowOf(warning).getMessage().toString());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the alert is dismissed, the result is back to the shop-loaded value 10.
		assertEquals(10, IAPLib.getResult());
		assertTrue(crm.request(0), crm.request(0).contains("action=pretransaction"));
		assertTrue(crm.request(0), crm.request(0).contains("token=tok1"));

		// the game's own purchase-limits text names the game and its currencies
		IAPLib.limitationHelpEnabled = true;
		IAPLib.showIAPLimitationInforming("Heroes", "Coins", "Gems");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Buy items in Heroes with Gems, bought with real money, or with Coins.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void verifyWithAWrongUnlockCodeIsRefused() throws Exception {
		// A wrong code is refused and the result stays at 10.
		assertFalse(IAPLib.NewVerifyRequest("00000"));
		assertEquals(10, IAPLib.getResult());
	}

	@Test
	public void subscriptionStatusOfAnUnknownIdIsNull() throws Exception {
		IAPLib.GetSubscriptionStatus("none");
		assertTrue(awaitRecord("NIAP_GetSubscriptionStatusCB").contains("NIAP_GetSubscriptionStatusCB(null)"));
	}
}
