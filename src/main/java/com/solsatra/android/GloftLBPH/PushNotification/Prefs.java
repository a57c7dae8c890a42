package com.solsatra.android.GloftLBPH.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings: pushes on or off, quiet hours on or off, blocked types, and the asset host found
 * by RemoteImageManager.
 */
public class Prefs {
	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("pn_prefs", Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(Context context) {
		return get(context).getBoolean("pn_enabled", true);
	}

	public static void setEnabled(Context context, boolean enabled) {
		get(context).edit().putBoolean("pn_enabled", enabled).apply();
	}

	public static boolean isDontDisturbEnable(Context context) {
		return get(context).getBoolean("pn_dont_disturb", false);
	}

	public static void setDontDisturbEnable(Context context, boolean enabled) {
		get(context).edit().putBoolean("pn_dont_disturb", enabled).apply();
	}
}
