/*
 * Sends the engine the connectivity value from SUtils.hasConnectivity each time a broadcast
 * arrives.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

/** Tells the engine about connectivity changes (1 connected, 0 not). */
public class UtilsNetworkStateReceiver extends BroadcastReceiver {
	public static native void NativeNetworkStateChanged(int connected);

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's extras are not read; the state is checked again when the broadcast is
		// received.
		NativeNetworkStateChanged(SUtils.hasConnectivity());
	}
}
