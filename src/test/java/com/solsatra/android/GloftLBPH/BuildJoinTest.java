/*
 * Checks that app resources and the native call log are both wired into the test build: the icon
 * drawable loads, and JNIBridge calls made after loading "Game" appear in EngineRecord.
 */
package com.solsatra.android.GloftLBPH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solsatra.android.GloftLBPH.PackageUtils.JNIBridge;

import engine.EngineRecord;

@RunWith(RobolectricTestRunner.class)
public class BuildJoinTest {
	@Test
	public void resourcesAndEngineStandInAreJoined() {
		assertNotNull(RuntimeEnvironment.getApplication().getDrawable(R.drawable.icon));
		System.loadLibrary("Game");
		// take() returns the log and empties it, so the assert below sees only the two calls made
		// here.
		EngineRecord.take();
		JNIBridge.NativeInit();
		JNIBridge.NativeKeyAction(4, true);
		assertEquals("NativeInit()\nNativeKeyAction(4,true)\n", EngineRecord.take());
	}
}
