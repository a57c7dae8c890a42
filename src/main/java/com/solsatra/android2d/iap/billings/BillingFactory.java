/*
 * Turns a billing name into a new BaseBilling implementation. The name is compared, ignoring case,
 * against names read from string resources through SUtils.getStringRS.
 */
package com.solsatra.android2d.iap.billings;

import billing.wap.paypal.WapPayPalBilling;

import app.billing.web.WebBilling;

import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.billings.http.HTTPBilling;
import com.solsatra.android2d.iap.billings.shenzhoufu.ShenzhoufuBilling;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.billings.ump.UMPBilling;
import com.solsatra.android2d.iap.utils.SUtils;

public class BillingFactory {

	/**
	 * Branches are tested in order and the first match wins, so each call builds one fresh
	 * instance. An unmatched name returns null, and a null billingName throws NullPointerException
	 * at the first equalsIgnoreCase.
	 */
	public static BaseBilling CreateBilling(String billingName) {
		if (billingName.equalsIgnoreCase(SUtils.getStringRS(R.string.k_WAPPayPalBilling)))
			return new WapPayPalBilling();

		else if (billingName
				.equalsIgnoreCase(SUtils.getStringRS(R.string.k_SMSBilling)))
			return new SMSBilling();

		else if (billingName.equalsIgnoreCase(SUtils
				.getStringRS(R.string.k_HTTPBilling)))
			return new HTTPBilling();

		else if (billingName.equalsIgnoreCase(SUtils
				.getStringRS(R.string.k_CCBilling)))
			return new WebBilling();

		else if (billingName
				.equalsIgnoreCase(SUtils.getStringRS(R.string.k_UMPBilling)))
			return new UMPBilling();

		else if (billingName.equalsIgnoreCase(SUtils
				.getStringRS(R.string.k_ShenzhoufuBilling)))
			return new ShenzhoufuBilling();

		else
			return null;
	}
}
