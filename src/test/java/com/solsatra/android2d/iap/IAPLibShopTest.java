package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop feed the engine hands over (GetFeed) and the catalogue queries on it. */
@RunWith(RobolectricTestRunner.class)
public class IAPLibShopTest {

	@Before
	public void start() throws Exception {
		IapTestSupport.startLibrary();
	}

	@Test
	public void feedFromTheEngineOpensTheShop() throws Exception {
		assertEquals(10, IapTestSupport.loadShop());
		assertEquals(0, IAPLib.getError());
	}

	@Test
	public void brokenFeedGivesFeedError() throws Exception {
		IapTestSupport.engineFeed("{\"prices\": [");
		IAPLib.GetFeed();
		assertEquals(11, IapTestSupport.awaitResultNot(9));
		assertEquals(-6, IAPLib.getError());
	}

	@Test
	public void noDemoCodeRefusesTheFeed() throws Exception {
		com.solsatra.android.GloftLBPH.UtilsWrapper.jadProperties.put("GAME-IGP-CODE", "");
		IapTestSupport.engineFeed(IapTestSupport.FEED);
		IAPLib.GetFeed();
		assertEquals(11, IAPLib.getResult());
		assertEquals(-15, IAPLib.getError());
	}

	@Test
	public void catalogueAnswersFromTheParsedShop() throws Exception {
		IapTestSupport.loadShop();
		assertEquals(2, IAPLib.GetItemNumber("cash"));
		assertEquals("0.99 EUR", IAPLib.GetPrice(0, "cash"));
		assertEquals("4.99 EUR", IAPLib.GetPrice(1, "cash"));
		assertEquals(null, IAPLib.GetPrice(5, "cash"));
	}
}
