/*
 * Runs a single CRM feed through CrmFeedParser.parseProducts and checks what lands in
 * parser.profile. The feed has two price entries for the item "cash": one paid by SMS and one
 * whose only billing method has type "google". The test checks that only the SMS entry becomes a
 * catalogue item, with its SMS fields, price, quantity and promotion read from the feed.
 */
package app.iap.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CRM feed fills the catalogue, the billings and the promotion under the names the library reads. */
@RunWith(RobolectricTestRunner.class)
public class CrmFeedParserTest {

	@Test
	public void itemPaidOnlyByAnUnknownBillingIsSkippedAndTheRestIsParsed() throws Exception {
		BillingTestSupport.start();
		// The catalogue entry for "cash" must be present before parsing, because each price entry
		// names its item by this id.
		IAPLib.iapObjects = new JSONObject("{\"cash\":{\"id\":\"cash\",\"consumable\":\"true\"}}");
		CrmFeedParser parser = new CrmFeedParser();

		parser.parseProducts(new JSONObject("{\"prices\":["
				+ "{\"item\":\"cash\",\"tier\":\"GL_tier2\",\"category\":\"[position:1]\",\"quantity\":\"500\",\"billing_methods\":[{\"type\":\"sms\","
				+ "\"content_id\":\"c500\",\"display_price\":\"4.99 EUR\",\"replaced_display_price\":\"5.99 EUR\","
				+ "\"custom_info\":{\"alias\":\"GAME\",\"shortcode\":\"12345\"}}]},"
				+ "{\"item\":\"cash\",\"tier\":\"GL_tier1\",\"billing_methods\":[{\"type\":\"google\",\"content_id\":\"g100\"}]}],"
				+ "\"promotion\":{\"description\":\"More cash\",\"end_date\":\"2099-01-01 00:00:00\"}}"));

		ProductDetails shop = parser.profile;
		// The second entry is dropped, because its only billing method is the one this test treats
		// as unknown.
		assertEquals(1, shop.itemsList.size());
		ProductCatalog item = shop.itemsList.get(0);
		assertEquals("c500", item.contentId);
		// The quantity string "500" is read into an int amount.
		assertEquals(500, item.getAmount());
		SMSBilling billing = (SMSBilling) item.getBilling();
		assertEquals("12345", billing.shortcode);
		assertEquals("GAME", billing.smsKeyword);
		// The display price is "4.99 EUR"; the replaced price "5.99 EUR" is not returned here.
		assertEquals("4.99 EUR", billing.getDisplayPrice());
		assertTrue(shop.promoEnabled);
		assertEquals("More cash", shop.promoDescription);
		// cashTiers is compared as a comma-terminated string of six values.
		assertEquals("2,0,0,0,0,0,", shop.cashTiers);
	}
}
