/*
 * Creates a credit-card billing through BillingFactory and runs its purchase step directly. The
 * test checks either the browser intent it starts or the failure it records on IAPLib. The signed
 * page address replaces the configured v=1.2 with v=1.3 and appends content_id and a stamp
 * parameter.
 */
package com.solsatra.android2d.iap.billings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.billing.web.WebBilling;
import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A billing made by BillingFactory runs its own purchase step through BaseBilling.purchase: here the credit card one. */
@RunWith(RobolectricTestRunner.class)
public class BillingFactoryTest {

	@Test
	public void creditCardBillingOpensTheSignedPaymentPage() throws Exception {
		Activity activity = BillingTestSupport.start();
		BaseBilling billing = BillingFactory.CreateBilling(activity.getString(R.string.k_CCBilling));
		assertTrue(billing instanceof WebBilling);
		// Port 9 only appears in the intent's address; the test starts no server and nothing is
		// fetched from it.
		billing.billingUrl = "http://127.0.0.1:9/pay?v=1.2";

		billing.purchase("c100");

		// The result starts at 0 after start, so the wait ends when the purchase step moves it to
		// 2.
		assertEquals("error " + IAPLib.getError(), 2, BillingTestSupport.awaitResultNot(0));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		assertTrue(url, url.startsWith("http://127.0.0.1:9/pay?v=1.3"));
		assertTrue(url, url.contains("&content_id=c100&"));
		assertTrue(url, url.contains("stamp="));
	}

	@Test
	public void creditCardWithoutContentIdIsRefused() throws Exception {
		BillingTestSupport.start();
		BaseBilling billing = BillingFactory.CreateBilling("cc");
		billing.billingUrl = "http://127.0.0.1:9/pay";

		// An empty content id fails synchronously, so result 3 and error -5 are read without
		// polling.
		billing.purchase("");

		assertEquals(3, IAPLib.getResult());
		assertEquals(-5, IAPLib.getError());
	}
}
