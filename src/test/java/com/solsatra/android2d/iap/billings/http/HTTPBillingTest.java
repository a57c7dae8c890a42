package com.solsatra.android2d.iap.billings.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.BillingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carrier HTTP purchase: the content-purchase request to the store's billing URL, and the carrier's answer. */
@RunWith(RobolectricTestRunner.class)
public class HTTPBillingTest {

	@Test
	public void carrierRefusalEndsThePurchaseWithItsCode() throws Exception {
		Activity activity = BillingTestSupport.start();
		try (BillingTestSupport.Server carrier = new BillingTestSupport.Server().reply("FAILURE|12")) {
			BaseBilling billing = BillingFactory.CreateBilling(activity.getString(R.string.k_HTTPBilling));
			billing.billingUrl = carrier.url("/carrier");
			billing.accountId = "acc1";

			billing.purchase("c100");

			assertEquals(3, BillingTestSupport.awaitResultNot(1));
			assertEquals(12, IAPLib.getError());
			String request = carrier.request(0);
			assertTrue(request, request.startsWith("GET /carrier?contentpurchase|TSTG|c100|acc1|" + IAPLib.getUnlockCode()));
			assertTrue(request, request.contains("&crm=1"));
		}
	}

	@Test
	public void emptyContentIdIsABadContentError() throws Exception {
		BillingTestSupport.start();
		BaseBilling billing = BillingFactory.CreateBilling("HTTP");
		billing.billingUrl = "http://127.0.0.1:9/carrier";
		billing.accountId = "acc1";

		billing.purchase("");

		assertEquals(3, IAPLib.getResult());
		assertEquals(-2, IAPLib.getError());
	}
}
