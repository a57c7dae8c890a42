/*
 * Turns each battery broadcast into a percentage and a charging flag for the engine;
 * getIntentFilter gives the filter used to register it.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Tells the engine the battery level (percent) and whether it is charging. */
public class UtilsBatteryStateReceiver extends BroadcastReceiver {
	public static native void NativeBatteryStateChanged(int percent, boolean charging);

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// If the scale extra is missing, 100 is used, so the level is taken as a percent already.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// The level is scaled to a percent, for example level 45 with scale 50 gives 45*100/50 =
		// 90; a missing level or a zero scale sends -1. A full battery counts as charging.
		NativeBatteryStateChanged(scale > 0 && level >= 0 ? level * 100 / scale : -1,
				status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
	}
}
