package com.solsatra.android.GloftLBPH.GLUtils;

/** The engine's tracking (analytics) entry points. */
public class Tracking {
	public static native void init();

	public static native void setFlag(int flag);

	public static native void onLaunchGame(int launchType);
}
