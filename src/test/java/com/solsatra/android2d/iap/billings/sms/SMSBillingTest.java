package com.solsatra.android2d.iap.billings.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.RadioButton;

import app.iap.crm.CrmFeedParser;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Premium-SMS purchase: the order SMS in its format to the feed's shortcode, then the unlock SMS. */
@RunWith(RobolectricTestRunner.class)
public class SMSBillingTest {
	static final String FEED = "{\"prices\":[{\"item\":\"cash\",\"tier\":\"GL_tier1\",\"category\":\"[position:1]\",\"quantity\":\"100\","
			+ "\"billing_methods\":[{\"type\":\"google\",\"content_id\":\"g100\"},"
			+ "{\"type\":\"sms\",\"content_id\":\"c100\",\"currency\":\"EUR\",\"display_price\":\"0.99 EUR\",\"price\":\"0.99\","
			+ "\"custom_info\":{\"alias\":\"GAME\",\"shortcode\":\"54321\",\"flow_type\":\"1\"}}]}]}";

	Activity activity;
	SMSBilling billing;

	@Before
	public void setUp() throws Exception {
		activity = BillingTestSupport.start();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		// the decoded IAP keys asset holds the key of the order SMS; the CRM pre-transaction gave a platform id
		IAPLib.iapKeys = new JSONObject().put(activity.getString(R.string.k_kSMS), "00112233445566778899AABBCCDDEEFF");
		IAPLib.iapObjects = new JSONObject("{\"cash\":{\"id\":\"cash\",\"consumable\":\"true\"}}");
		RMS.rms_SaveInfo("PLAT1", 46);
		CrmFeedParser parser = new CrmFeedParser();
		parser.parseProducts(new JSONObject(FEED));
		billing = (SMSBilling) parser.profile.itemsList.get(0).getBilling();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@Test
	public void orderSmsGoesToTheShortcodeAndTheUnlockSmsCompletesThePurchase() throws Exception {
		billing.purchase("c100");

		ShadowSmsManager.TextSmsParams sms = BillingTestSupport.awaitSms("54321");
		assertTrue(sms.getText(), sms.getText().matches("GAME GLOrder [0-9A-HJKMNP-TV-Z]{8}( ?[0-9A-HJKMNP-TV-Z]{1,8})*"));

		// the network reports the SMS sent: the library waits for the unlock SMS
		activity.sendOrderedBroadcast(new Intent(activity.getString(R.string.k_smsIntendName)), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, IAPLib.getResult());

		// a reply with a code that does not belong to this purchase changes nothing
		receiveSms("Your code (ZZZZZ).");
		assertEquals(12, IAPLib.getResult());

		// offline, the unlock server's reply alone completes the purchase: it carries the code made from this purchase's token
		for (Context c : new Context[] { activity, activity.getApplicationContext() })
			shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		receiveSms("Your code (" + SUtils.UnlockCodeGenerator(RMS.getUnlockCodeStored()) + ").");
		assertEquals(7, BillingTestSupport.awaitResultNot(12));
	}

	@Test
	public void onlineUnlockSmsCompletesThePurchaseThroughTheSignedCrmTransaction() throws Exception {
		// the CRM public key of the decoded IAP keys asset: here the stand-in's test key
		KeyPair crmKeys = BillingTestSupport.crmKeys();
		// the engine hands no CRM address: the CRM (IAP-CRM-ENVIRONMENT gold: k_CRMURL) and post-transaction addresses
		// are settings on port 18480 of this machine
		try (BillingTestSupport.Server crm = new BillingTestSupport.Server(18480)) {
			crm.signKey = crmKeys.getPrivate();
			// this test lets the CRM confirm the payment
			crm.reply("{\"tracking_id\":\"TR1\"}").reply("{\"transaction_id\":\"N1\"}").reply("{}");
			billing.purchase("c100");
			BillingTestSupport.awaitSms("54321");
			activity.sendOrderedBroadcast(new Intent(activity.getString(R.string.k_smsIntendName)), null, null, null, Activity.RESULT_OK, null, null);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(12, IAPLib.getResult());

			receiveSms("Your code (" + SUtils.UnlockCodeGenerator(RMS.getUnlockCodeStored()) + ").");

			// post-transaction, then the CRM transaction (busy, 1), then done
			BillingTestSupport.awaitResultNot(12);
			assertEquals("error " + IAPLib.getError(), 7, BillingTestSupport.awaitResultNot(1));
			assertTrue(crm.request(0), crm.request(0).startsWith("GET /crm/posttransaction?" + activity.getString(R.string.k_getParamActionPostTransaction)));
			String transaction = crm.request(1);
			assertTrue(transaction, transaction.startsWith("POST /crm/index.php " + activity.getString(R.string.k_getParamActionTransaction) + "&"));
			assertTrue(transaction, transaction.contains("&" + activity.getString(R.string.k_getParamRData) + "=TR1&"));
		}
	}

	@Test
	public void prefilledFlowOpensTheSmsAppWithTheOrder() throws Exception {
		billing.flowType = 45;

		billing.purchase("c100");

		Dialog dialog = null;
		for (int i = 0; i < 100 && (dialog == null || !dialog.isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			dialog = billing.dialog;
		}
		((RadioButton) dialog.findViewById(R.id.sms_btn_prefilled)).setChecked(true);
		dialog.findViewById(R.id.sms_btn_ok).performClick();
		assertEquals(2, BillingTestSupport.awaitResultNot(1));
		Intent smsApp = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:54321", smsApp.getDataString());
		assertTrue(smsApp.getStringExtra("sms_body").startsWith("GAME GLOrder "));
	}

	@Test
	public void shortcodeThatIsNoNumberIsRefused() throws Exception {
		billing.shortcode = "12a45";

		billing.purchase("c100");

		assertEquals(3, BillingTestSupport.awaitResultNot(1));
		assertEquals(-5, IAPLib.getError());
	}

	void receiveSms(String text) throws Exception {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu("5555", text) });
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
	static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		for (int i = 0; i < from.length(); i += 2)
			b.write(((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4) | (from.charAt(i) - '0'));
		b.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00 });
		byte[] ud = text.getBytes("UTF-16BE");
		b.write(ud.length);
		b.write(ud);
		return b.toByteArray();
	}
}
