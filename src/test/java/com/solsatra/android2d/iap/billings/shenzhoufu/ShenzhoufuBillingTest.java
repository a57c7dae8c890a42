/*
 * Tests the prepaid-card billing against one local Server that answers both the submit and the
 * verify addresses. The helper creates the billing from its resource name and points billingUrl at
 * /submit and the verify_url attribute at /verify. The card given by setCardInfo goes into the
 * submit query. A SUCCESS reply with a transaction id leads to a verify request for that id, and a
 * SUCCESS answer there ends the purchase at 7.
 */
package com.solsatra.android2d.iap.billings.shenzhoufu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.BillingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prepaid-card purchase: the card the game set goes to the submit URL, then the payment is checked on the verify URL. */
@RunWith(RobolectricTestRunner.class)
public class ShenzhoufuBillingTest {

	ShenzhoufuBilling billing(Activity activity, BillingTestSupport.Server server) {
		ShenzhoufuBilling billing = (ShenzhoufuBilling) BillingFactory.CreateBilling(activity.getString(R.string.k_ShenzhoufuBilling));
		billing.billingUrl = server.url("/submit");
		billing.setAttribute("verify_url", server.url("/verify"));
		return billing;
	}

	@Test
	public void cardPaymentAcceptedAndVerifiedCompletesThePurchase() throws Exception {
		Activity activity = BillingTestSupport.start();
		try (BillingTestSupport.Server server = new BillingTestSupport.Server()) {
			ShenzhoufuBilling billing = billing(activity, server);
			billing.setCardInfo("1234567890", "secret", 10, 1);
			// this test lets the stand-in accept the card and confirm the payment
			server.reply("SUCCESS|T42").reply("SUCCESS");

			// Replies are consumed in order: the first answers the submit, and its T42 becomes the
			// transactionid of the verify call.
			billing.purchase("c100");

			assertEquals(7, BillingTestSupport.awaitResultNot(1));
			String submit = server.request(0);
			assertTrue(submit, submit.startsWith("GET /submit?game=" + IAPLib.getDemoCode() + "&content=c100&"));
			// Card number, password, amount 10 and type 1 appear in this order in the query,
			// followed by a sign parameter.
			assertTrue(submit, submit.contains("&cardnumber=1234567890&cardpwd=secret&cardmoney=10&cardtype=1&sign="));
			assertTrue(server.request(1), server.request(1).startsWith("GET /verify?transactionid=T42&"));
		}
	}

	@Test
	public void emptyCardNumberIsRefusedBeforeAnyRequest() throws Exception {
		Activity activity = BillingTestSupport.start();
		try (BillingTestSupport.Server server = new BillingTestSupport.Server()) {
			ShenzhoufuBilling billing = billing(activity, server);
			billing.setCardInfo("", "secret", 10, 1);

			billing.purchase("c100");

			assertEquals(3, IAPLib.getResult());
			assertEquals(-5, IAPLib.getError());
			// The card number is checked before any connection is made, so the Server's request
			// list stays empty.
			assertTrue(server.requests.isEmpty());
		}
	}
}
