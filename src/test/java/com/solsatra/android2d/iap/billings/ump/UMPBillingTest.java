/*
 * Tests the two-SMS billing. purchase asks the purchase URL for a transaction, shows a
 * confirmation dialog, sends one SMS to each shortcode and finally asks the status URL. The reply
 * "SUCCESS|T7|FIRST TEXT|SECOND TEXT" supplies the transaction id and both SMS texts, and the
 * second reply, SUCCESS, completes the purchase with result 7. The test reports each SMS as sent
 * through a broadcast. Without a status_url attribute, the purchase fails at once.
 */
package com.solsatra.android2d.iap.billings.ump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.BillingTestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Two-SMS purchase: transaction from the purchase URL, confirmation, the two SMS in turn, then the status URL. */
@RunWith(RobolectricTestRunner.class)
public class UMPBillingTest {

	@Test
	public void confirmedTwoSmsPurchaseIsCheckedAndCompleted() throws Exception {
		Activity activity = BillingTestSupport.start();
		try (BillingTestSupport.Server server = new BillingTestSupport.Server()) {
			UMPBilling billing = (UMPBilling) BillingFactory.CreateBilling(activity.getString(R.string.k_UMPBilling));
			billing.billingUrl = server.url("/purchase");
			billing.setAttribute("status_url", server.url("/status"));
			billing.shortcode = "1111";
			billing.setAttribute("second_shortcode", "2222");
			// this test lets the stand-in open the transaction and report it paid
			server.reply("SUCCESS|T7|FIRST TEXT|SECOND TEXT").reply("SUCCESS");

			// Clears the last sent SMS so that awaitSms cannot match a message left over from an
			// earlier test.
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

			billing.purchase("c100");

			// The transaction request has already gone out when the dialog shows, so request(0)
			// can be read here.
			AlertDialog dialog = awaitDialog();
			assertTrue(server.request(0), server.request(0).startsWith("GET /purchase?game=" + IAPLib.getDemoCode() + "&content=c100&"));
			// Accepting starts the SMS step; idling runs the work the click posted to the main
			// looper.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("FIRST TEXT", BillingTestSupport.awaitSms("1111").getText());
			// MO1_SENT with RESULT_OK reports the first SMS as sent, and the text to 2222 is then
			// awaited.
			sent("MO1_SENT", activity);
			assertEquals("SECOND TEXT", BillingTestSupport.awaitSms("2222").getText());
			sent("MO2_SENT", activity);

			assertEquals(7, BillingTestSupport.awaitResultNot(1));
			assertTrue(server.request(1), server.request(1).startsWith("GET /status?trx_id=T7&"));
		}
	}

	@Test
	public void withoutStatusUrlNothingIsSent() throws Exception {
		BillingTestSupport.start();
		// No status_url attribute is set, so purchase refuses synchronously, before anything is
		// sent to port 9.
		UMPBilling billing = (UMPBilling) BillingFactory.CreateBilling("UMP");
		billing.billingUrl = "http://127.0.0.1:9/purchase";

		billing.purchase("c100");

		assertEquals(3, IAPLib.getResult());
		assertEquals(-5, IAPLib.getError());
	}

	static AlertDialog awaitDialog() throws Exception {
		// Polls up to 300 times, about 20 ms of looper time plus 10 ms of sleep each round. It
		// returns the latest dialog even if the wait ran out.
		for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The radio reports the SMS sent. */
	static void sent(String action, Activity activity) {
		// The ordered broadcast carries RESULT_OK as its initial result code, so the receiver
		// reads a successful send; idling delivers it.
		activity.sendOrderedBroadcast(new Intent(action), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
