/*
 * Checks that IAPLib continues a purchase already started. For an SMS purchase, redeemCode resends
 * the order to the same short code. For a card purchase, NewVerifyRequest with the code generated
 * from the stored unlock token completes it. setUp and tearDown start and stop the library, and
 * each test loads its own shop.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase that was started goes on when the engine comes back to it: the SMS resend, the verify of a card purchase. */
@RunWith(RobolectricTestRunner.class)
public class IAPLibPendingPurchaseTest {

	@Before
	public void start() throws Exception {
		IapTestSupport.startLibrary();
	}

	@After
	public void stop() {
		IapTestSupport.stopLibrary();
	}

	@Test
	public void resendOfAnSmsPurchaseGoesToTheSameShortcode() throws Exception {
		// SEND_SMS is granted so that the SMS path can send.
		shadowOf(IapTestSupport.activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		// An SMS key entry is put in iapKeys before the shop is loaded.
		IAPLib.iapKeys = new JSONObject().put(IapTestSupport.activity.getString(R.string.k_kSMS), "00112233445566778899AABBCCDDEEFF");
		assertEquals(10, IapTestSupport.loadShop());
		// no data connection: the SMS purchase goes on without the CRM
		for (Context c : new Context[] { IapTestSupport.activity, IapTestSupport.activity.getApplicationContext() })
			shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		IAPLib.SendRequest(0, "cash");
		// Waits for the first order to 12345, then clears the record so the next wait sees only
		// the resend.
		BillingTestSupport.awaitSms("12345");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

		IAPLib.redeemCode();

		assertTrue(BillingTestSupport.awaitSms("12345").getText().startsWith("GAME GLOrder "));
	}

	@Test
	public void rightCodeEndsACardPurchase() throws Exception {
		// Turns the feed's item into a card item and replaces the SMS store with a card store that
		// has a billing URL.
		IapTestSupport.engineFeed(IapTestSupport.FEED.replace("{\"type\":\"sms\",\"content_id\":\"c100\"", "{\"type\":\"cc\",\"content_id\":\"c100\"")
				.replace("\"sms_store\":{\"tnc\":\"Terms of sale\"}", "\"cc_store\":{\"billing_url\":\"http://127.0.0.1:9/pay\"}"));
		IAPLib.GetFeed();
		// awaitResultNot(9) waits until the result leaves 9, and the loaded shop must give 10.
		assertEquals(10, BillingTestSupport.awaitResultNot(9));
		IAPLib.SendRequest(0, "cash");
		// Starting the card purchase must reach result 2; the error code goes into the failure
		// message.
		assertEquals("error " + IAPLib.getError(), 2, BillingTestSupport.awaitResultNot(1));

		// the code the payment page gives, made from this purchase's token
		assertTrue(IAPLib.NewVerifyRequest(SUtils.UnlockCodeGenerator(RMS.getUnlockCodeStored())));

		// After a successful verify, the result becomes 7.
		assertEquals(7, BillingTestSupport.awaitResultNot(1));
	}
}
