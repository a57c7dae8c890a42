package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android2d.iap.billings.BillingTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Only one purchase at a time: a second request while the first runs is dropped. */
@RunWith(RobolectricTestRunner.class)
public class SingleTransactionTest {

	@Test
	public void secondRequestDuringAPurchaseIsDropped() throws Exception {
		Activity activity = BillingTestSupport.start();
		// Set after start, because BillingTestSupport.start does not give the library the game's
		// sellable objects.
		IAPLib.iapObjects = new JSONObject("{\"cash\":{\"id\":\"cash\",\"consumable\":\"true\"}}");
		File feed = File.createTempFile("feed", ".json");
		feed.deleteOnExit();
		Files.write(feed.toPath(), ("{\"prices\":[{\"item\":\"cash\",\"entry_id\":\"e1\",\"tier\":\"GL_tier1\",\"category\":\"[position:1]\",\"quantity\":\"100\","
				+ "\"billing_methods\":[{\"type\":\"CC\",\"content_id\":\"c100\",\"currency\":\"EUR\",\"display_price\":\"0.99 EUR\",\"price\":\"0.99\"}]}],"
				+ "\"store_info\":{\"CC\":{\"billing_url\":\"http://127.0.0.1:9/pay\"}}}").getBytes("UTF-8"));
		System.setProperty("iap.feed.file", feed.getPath());
		IAPLib.GetFeed();
		assertEquals(10, BillingTestSupport.awaitResultNot(9));

		// Both calls run before the first purchase leaves state 1, so the second must be dropped
		// instead of queued; the wait then expects 2.
		IAPLib.SendRequestExec(0, "cash", 0);
		IAPLib.SendRequestExec(0, "cash", 0);

		assertEquals("error " + IAPLib.getError(), 2, BillingTestSupport.awaitResultNot(1));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:9/pay?"));
		// A second started activity here would mean the duplicate request also opened a payment
		// page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		System.clearProperty("iap.feed.file");
	}
}
