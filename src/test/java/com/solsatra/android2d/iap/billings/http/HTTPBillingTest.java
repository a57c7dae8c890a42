/*
 * Tests the carrier HTTP billing against local Server instances. purchase sends a GET whose query
 * joins contentpurchase, the demo code, the content id, the account or credential and the unlock
 * code with pipes, followed by crm=1. A FAILURE reply carries its number into IAPLib's error. A
 * SUCCESS reply carrying the unlock code leads to a POST to the CRM address from iap.crm.url. The
 * @After clears both system properties so they cannot leak between tests.
 */
package com.solsatra.android2d.iap.billings.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carrier HTTP purchase: the content-purchase request to the store's billing URL, and the carrier's answer. */
@RunWith(RobolectricTestRunner.class)
public class HTTPBillingTest {

	@After
	public void forgetCrmAddress() {
		System.clearProperty("iap.crm.url");
		System.clearProperty("iap.user.credential");
	}

	@Test
	public void carrierRefusalEndsThePurchaseWithItsCode() throws Exception {
		Activity activity = BillingTestSupport.start();
		// The queued reply "FAILURE|12" is what makes the error 12 once the result moves from 1 to
		// 3.
		try (BillingTestSupport.Server carrier = new BillingTestSupport.Server().reply("FAILURE|12")) {
			BaseBilling billing = BillingFactory.CreateBilling(activity.getString(R.string.k_HTTPBilling));
			// a plain http address that names https in its path
			billing.billingUrl = carrier.url("/https/carrier");
			billing.accountId = "acc1";

			billing.purchase("c100");

			assertEquals(3, BillingTestSupport.awaitResultNot(1));
			assertEquals(12, IAPLib.getError());
			String request = carrier.request(0);
			// Server records the request line up to its last space, so the path and the
			// pipe-separated query are compared as one string.
			assertTrue(request, request.startsWith("GET /https/carrier?contentpurchase|" + IAPLib.getDemoCode() + "|c100|acc1|" + IAPLib.getUnlockCode()));
			assertTrue(request, request.contains("&crm=1"));
		}
	}

	@Test
	public void carrierUnlockCodeLeadsToACrmTransactionWhoseSignatureIsChecked() throws Exception {
		Activity activity = BillingTestSupport.start();
		try (BillingTestSupport.Server carrier = new BillingTestSupport.Server(); BillingTestSupport.Server crm = new BillingTestSupport.Server()) {
			System.setProperty("iap.crm.url", crm.url("/crm/index.php"));
			// this test lets the carrier answer paid, with the code made from this purchase's token
			carrier.reply("SUCCESS|x|" + SUtils.UnlockCodeGenerator(RMS.getUnlockCodeStored()) + "|T9");
			// This Server has no signKey, so the CRM reply goes out without an X-inapp-hash
			// header, which is what makes the transaction fail with -5.
			crm.reply("{\"transaction_id\":\"N1\"}");
			BaseBilling billing = BillingFactory.CreateBilling(activity.getString(R.string.k_HTTPBilling));
			billing.billingUrl = carrier.url("/carrier");
			billing.accountId = "acc1";

			billing.purchase("c100");

			// the CRM reply carries no signature: refused
			assertEquals(3, BillingTestSupport.awaitResultNot(1));
			assertEquals(-5, IAPLib.getError());
			String transaction = crm.request(0);
			assertTrue(transaction, transaction.startsWith("POST /crm/index.php " + activity.getString(R.string.k_getParamActionTransaction) + "&"));
			// The carrier's fourth field, T9, is forwarded as the value of the parameter named by
			// k_getParamRData.
			assertTrue(transaction, transaction.contains("&" + activity.getString(R.string.k_getParamRData) + "=T9&"));
		}
	}

	@Test
	public void withoutAnAccountIdThePurchaseGoesOutWithTheEngineCredential() throws Exception {
		Activity activity = BillingTestSupport.start();
		// Without an accountId, the iap.user.credential property fills the account field, so cred1
		// appears where acc1 did in the first test.
		System.setProperty("iap.user.credential", "cred1");
		try (BillingTestSupport.Server carrier = new BillingTestSupport.Server().reply("FAILURE|12")) {
			BaseBilling billing = BillingFactory.CreateBilling(activity.getString(R.string.k_HTTPBilling));
			billing.billingUrl = carrier.url("/carrier");

			billing.purchase("c100");

			assertEquals(3, BillingTestSupport.awaitResultNot(1));
			assertEquals(12, IAPLib.getError());
			assertTrue(carrier.request(0), carrier.request(0).startsWith("GET /carrier?contentpurchase|" + IAPLib.getDemoCode() + "|c100|cred1|"));
		}
	}

	@Test
	public void emptyContentIdIsABadContentError() throws Exception {
		BillingTestSupport.start();
		// Unlike the carrier refusal, an empty content id fails synchronously with -2, so
		// getResult is read directly and port 9 is never used.
		BaseBilling billing = BillingFactory.CreateBilling("HTTP");
		billing.billingUrl = "http://127.0.0.1:9/carrier";
		billing.accountId = "acc1";

		billing.purchase("");

		assertEquals(3, IAPLib.getResult());
		assertEquals(-2, IAPLib.getError());
	}
}
