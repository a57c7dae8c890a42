package com.solsatra.android2d.iap.wrapper;

import android.app.Activity;
import android.content.Context;

import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.io.InputStream;

/** The IAP library's view of the game's utilities (UtilsWrapper / GLUtils.SUtils). */
public class Utils {

	public static boolean debugEnabled = false;

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Activity getActivity() {
		if (context instanceof Activity)
			return (Activity) context;
		return com.solsatra.android.GloftLBPH.GLUtils.SUtils.getActivity();
	}

	public static String getSimCountry() {
		return UtilsWrapper.getSimCountry();
	}

	public static String getDeviceCountry() {
		return UtilsWrapper.getDeviceCountry();
	}

	public static InputStream getResourceAsStream(String name) {
		return com.solsatra.android.GloftLBPH.GLUtils.SUtils.getResourceAsStream(name);
	}

	public static boolean isAirplaneModeOn() {
		return com.solsatra.android.GloftLBPH.GLUtils.SUtils.isAirplaneModeOn();
	}

	public static String getAppProperty(Context c, String name) {
		return UtilsWrapper.getAppProperty(c, name);
	}
}
