/*
 * Checks IAPLibPlugin's activity-result handling and the engine's per-frame IAPLib.Update. A
 * result for request 60 clears UtilsWrapper.permissionRequestPending, while 61 leaves it set.
 * Update returns the failure result 3 once and then 0, whereas result 9 is returned and kept.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.GloftLBPH.UtilsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plugin's part (permission settings result) and the engine's per-frame polling (Update). */
@RunWith(RobolectricTestRunner.class)
public class IAPLibPluginTest {

	IAPLibPlugin plugin = new IAPLibPlugin();

	@Before
	public void start() throws Exception {
		// onInit receives the activity that startLibrary returns.
		plugin.onInit(IapTestSupport.startLibrary(), null);
	}

	@After
	public void stop() {
		IapTestSupport.stopLibrary();
	}

	@Test
	public void permissionSettingsResultEndsThePendingRequest() {
		UtilsWrapper.permissionRequestPending = true;
		plugin.onActivityResult(61, Activity.RESULT_OK, null);
		assertTrue(UtilsWrapper.permissionRequestPending);
		plugin.onActivityResult(60, Activity.RESULT_OK, null);
		assertFalse(UtilsWrapper.permissionRequestPending);
	}

	@Test
	public void updateReportsAFailureOnceThenGoesIdle() {
		IAPLib.setResult(3);
		IAPLib.setError(-1);
		assertEquals(3, IAPLib.Update());
		// The second Update returns 0, so the failure is reported only once.
		assertEquals(0, IAPLib.Update());
		IAPLib.setResult(9);
		assertEquals(9, IAPLib.Update());
		// Result 9 is not consumed by Update; it remains the current result.
		assertEquals(9, IAPLib.getResult());
	}
}
