/*
 * Tests the emulator check that the engine calls. With the default build and no emulator Wi-Fi,
 * the check reports a real device after asking the native library to search /proc/cpuinfo for CPU
 * vendors. An emulator build fingerprint makes the answer true and sets its reason, and the answer
 * stays true after a release fingerprint is put back. A Wi-Fi SSID that names an emulator network
 * is enough by itself. Setup loads the native library and clears the detector's static instance
 * and reason, so a verdict from one test cannot carry into the next.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

import engine.EngineRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {
	Activity activity;

	@Before
	public void start() {
		System.loadLibrary("Game");
		// The detector keeps its verdict in static fields, so resetting both makes each test start
		// undetected.
		EmulatorDetector.instance = null;
		EmulatorDetector.detectionReason = "";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SUtils.setActivity(activity);
	}

	@Test
	public void emulatorBuildIsDetectedAndStaysDetected() {
		// Draining the engine record first leaves only the calls made by the next check in it.
		EngineRecord.take();
		assertFalse(EmulatorDetector.IsGameRunOnEmulator());
		// The CPU vendors are looked for in /proc/cpuinfo by the engine.
		assertTrue(EngineRecord.take().startsWith("NativeReadFileContent(/proc/cpuinfo,intel)\nNativeReadFileContent(/proc/cpuinfo,amd)\n"));
		ShadowBuild.setFingerprint("generic/sdk_phone/generic:14/test-keys");
		assertTrue(EmulatorDetector.IsGameRunOnEmulator());
		assertEquals("You are using emulator Build Prop", EmulatorDetector.detectionReason);
		ShadowBuild.setFingerprint("vendor/phone/device:14/release-keys");
		// Restoring a release fingerprint does not clear the verdict, because the detector keeps a
		// positive result once it has one.
		assertTrue(EmulatorDetector.IsGameRunOnEmulator());
	}

	@Test
	public void emulatorWifiNameIsDetected() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("BlueStacks-net");
		// The SSID is read through the Wi-Fi service of this activity, so it has to be set on the
		// shadow of that same manager.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertTrue(EmulatorDetector.IsGameRunOnEmulator());
	}
}
