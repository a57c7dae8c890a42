package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;

import app.core.FinishActivityTask;
import app.core.MainActivityCallTask;
import app.core.MoveToBackTask;

import com.solsatra.android.GloftLBPH.MainActivity;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

/**
 * The game activity's link to the engine: keeps the activity for the utility classes and hands
 * the resume and pause steps to native code.
 */
public class AndroidUtils {
	public static Activity activity = null;

	public static native void NativeOnResume();

	public static native void NativeOnPause();

	public static void SetActivityRef(Activity a) {
		activity = a;
		SUtils.setActivity(a);
		UtilsWrapper.setContext(a);
	}

	public static void onPreNativeResume() {
	}

	public static void onResume() {
		NativeOnResume();
	}

	public static void onPostNativeResume() {
	}

	public static void onPreNativePause() {
	}

	public static void onPause() {
		NativeOnPause();
	}

	public static void onPostNativePause() {
	}

	/** Finishes the game activity on the UI thread; with relaunch the game starts again after it. */
	public static void ExitApplication(boolean relaunch) {
		MainActivity main = MainActivity.instance;
		if (main == null) return;
		main.m_bRelaunchOnExit = relaunch;
		main.runOnUiThread(new FinishActivityTask(main));
	}

	/** Sends the game to the background (on the UI thread). */
	public static void MinimizeApplication() {
		MainActivity main = MainActivity.instance;
		if (main != null) main.runOnUiThread(new MoveToBackTask(main));
	}

	/** Keeps the screen on while the game view shows, or lets it turn off (on the UI thread). */
	public static void SetKeepScreenOn(boolean keepScreenOn) {
		MainActivity main = MainActivity.instance;
		if (main != null) main.runOnUiThread(new MainActivityCallTask(main, keepScreenOn));
	}
}
