/*
 * Checks the region and operator picker that EShowRegionOperatorSelection opens, against a
 * one-store table set straight into the CRMStoreInfo singleton. setUp sets the GAME-SHOP property
 * to the store's sources value, clears the countries and the selection and resets the result;
 * openPicker waits for the singleton's dialog to show. OK selects store 7 and loads its shop from
 * the config put into CRMStoreConfig. Cancel sets result 11 with error -13, closes the dialog, and
 * the picker can then open again.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.iap.billings.BillingTestSupport;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreConfig;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The region/operator picker the engine opens (EShowRegionOperatorSelection). */
@RunWith(RobolectricTestRunner.class)
public class IAPLibRegionPickerTest {

	CRMStoreInfo stores;

	@Before
	public void start() throws Exception {
		IapTestSupport.startLibrary();
		// Set to the same value as the store's sources field.
		UtilsWrapper.jadProperties.put("GAME-SHOP", "gl_shop");
		// the store table the protected IAP_StoreInfo asset would give
		stores = CRMStoreInfo.getInstance();
		stores.storeInfo = new JSONObject("{\"7\":{\"country_name\":\"France\",\"name\":\"Carrier A\",\"store\":\"sms_store\","
				+ "\"mccmnc\":\"20801\",\"sources\":\"gl_shop\"}}");
		stores.countries.clear();
		stores.countries.add("France");
		// An empty selection lets the tests observe the key that a pick stores.
		stores.selectedStoreKey = "";
		IAPLib.setResult(0);
	}

	@After
	public void stop() {
		IapTestSupport.stopLibrary();
	}

	private void openPicker() throws Exception {
		IAPLib.EShowRegionOperatorSelection();
		// The dialog field may still be null, so the loop idles up to 100 times at 10 ms until it
		// shows.
		for (int i = 0; i < 100 && (stores.dialog == null || !stores.dialog.isShowing()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(stores.dialog.isShowing());
	}

	@Test
	public void okSelectsTheStoreAndOpensItsShop() throws Exception {
		// the store config the protected IAP_StoreConfig asset would give for that store
		CRMStoreConfig.getInstance().config = new JSONObject(IapTestSupport.FEED);
		openPicker();
		stores.dialog.findViewById(R.id.cs_btn_autodetect_country_ok).performClick();
		// Choosing OK loads the store's shop, and the result moves from 9 to 10.
		assertEquals(10, BillingTestSupport.awaitResultNot(9));
		assertEquals("7", stores.selectedStoreKey);
		// The config's feed has two items of type cash.
		assertEquals(2, IAPLib.GetItemNumber("cash"));
	}

	@Test
	public void cancelGivesFeedErrorAndThePickerOpensAgain() throws Exception {
		openPicker();
		stores.dialog.findViewById(R.id.cs_btn_autodetect_country_cancel).performClick();
		assertEquals(11, IAPLib.getResult());
		assertEquals(-13, IAPLib.getError());
		assertFalse(stores.dialog.isShowing());
		// After a cancel, opening the picker must show the dialog again.
		openPicker();
	}
}
