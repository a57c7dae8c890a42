package com.solsatra.android.GloftLBPH.PackageUtils;

import android.view.Surface;

/**
 * The calls that the Java side makes into the game engine (libGame). MainActivity loads the
 * library before any of them is called.
 */
public class JNIBridge {
	public static native void NativeInit();

	public static native void NativeSurfaceChanged(Surface surface, int width, int height);

	public static native void NotifyTrimMemory(int level);

	public static native void NativeKeyAction(int keyCode, boolean down);

	public static native void NativeVolumeAction(boolean up);

	public static native void NativeOnTouch(int phase, float x, float y, int pointerId);

	public static native void NativeAudioFocusChanged(boolean gained);

	public static native void NativeOnThermalStatusChanged(int status);

	public static native void SetWifiScannerResult(int status, String json);
}
