/*
 * Keeps the activity from onInit in a static field so the static permission check can be called
 * from code that has no activity.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

/** Plugin: answers whether the game holds a location permission (needed for Wi-Fi scans). */
public class PermissionPlugin implements Plugin {
	public static Activity activity;

	@Override
	public void onInit(Activity a, ViewGroup viewGroup) {
		activity = a;
	}

	/**
	 * Returns true if either fine or coarse location is granted, and false before onInit.
	 */
	public static boolean isLocationPermissionEnabled() {
		// Activity.checkSelfPermission exists from API 23 onwards.
		return activity != null
				&& (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	@Override public void onResume() {}
	@Override public void onPause() {}
	@Override public void onStart() {}
	@Override public void onDestroy() {}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
