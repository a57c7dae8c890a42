/*
 * Drives the WAP wallet billing against local servers from BillingTestSupport. purchase asks the
 * server for a session and then opens MyWebView with the payment page, checkPurchase asks a
 * verification address about a saved purchase id, and an unreachable server ends the purchase with
 * an error. Outcomes are read from IAPLib's static result and error and from the billing's pending
 * purchase, after BillingTestSupport.start() at the top of each test.
 */
package billing.wap.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.RMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WAP wallet purchase: the CRM-driven session, then the payment page in MyWebView with signed parameters. */
@RunWith(RobolectricTestRunner.class)
public class WapPayPalBillingTest {

	@Test
	public void paymentPageOpensInTheWebView() throws Exception {
		Activity activity = BillingTestSupport.start();
		try (BillingTestSupport.Server crm = new BillingTestSupport.Server().reply("[[ABCDEF]]")) {
			WapPayPalBilling billing = (WapPayPalBilling) BillingFactory.CreateBilling(activity.getString(R.string.k_WAPPayPalBilling));
			// Pointing billingUrl at the local server makes the session request and the page
			// address both start with crm.url, which the asserts below rely on.
			billing.billingUrl = crm.url("/wap?");

			billing.purchase("c100");
			// Idling the main Looper runs whatever the purchase posted there before the started
			// activity is read.
			shadowOf(Looper.getMainLooper()).idle();

			assertTrue(crm.request(0), crm.request(0).startsWith("GET /wap?crmdriven=1&pockethd=1&"));
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
			assertTrue(MyWebView.url, MyWebView.url.startsWith(crm.url("/wap?crmdriven=1")));
			// The item id "c100" appears as a parameter value, and the page address ends with the
			// v=1.3 parameter.
			assertTrue(MyWebView.url, MyWebView.url.contains("=c100&") && MyWebView.url.endsWith("&v=1.3"));
			// MyWebView reports back through its static billingListener, which must be this same
			// billing object.
			assertEquals(billing, MyWebView.billingListener);
		}
	}

	@Test
	public void refusedWalletPaymentEndsThePendingPurchase() throws Exception {
		Activity activity = BillingTestSupport.start();
		// the verification address is the string setting k_verificationCCBillingURL (port 18480 of this machine)
		try (BillingTestSupport.Server check = new BillingTestSupport.Server(18480)) {
			// Saving a WAP purchase id before the billing is created is what makes
			// hasPendingPurchase true.
			RMS.saveWAPPurchaseID("W1");
			BaseBilling billing = BillingFactory.CreateBilling(activity.getString(R.string.k_WAPPayPalBilling));
			assertTrue(billing.hasPendingPurchase());

			billing.checkPurchase();

			assertTrue(check.request(0), check.request(0).startsWith("GET /crm/wapcheck?" + activity.getString(R.string.k_getParamPurchase_Id) + "=W1"));
			// With no reply set on the check server, checkPurchase ends with result 3, error -1000
			// and the pending purchase cleared.
			assertEquals(3, IAPLib.getResult());
			assertEquals(-1000, IAPLib.getError());
			assertFalse(billing.hasPendingPurchase());
		}
	}

	@Test
	public void noAnswerFromTheCrmIsANetworkError() throws Exception {
		BillingTestSupport.start();
		WapPayPalBilling billing = new WapPayPalBilling();
		// Nothing is expected to answer on this loopback port, so the session request fails.
		billing.billingUrl = "http://127.0.0.1:9/wap?";

		billing.purchase("c100");

		// The asserts follow purchase directly, so this failure path has set the result by the
		// time purchase returns.
		assertEquals(3, IAPLib.getResult());
		assertEquals(-1, IAPLib.getError());
	}
}
