package com.solsatra.android.GloftLBPH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

/**
 * Plugin: functions of the game that other parts use before the engine runs. The client id is the
 * setting R.string.client_id.
 */
public class AndroidExternalFunctions implements Plugin {
	public static String GetClientId() {
		Context context = FrameworkApplication.getContext();
		return context == null ? "" : context.getString(R.string.client_id);
	}

	@Override public void onInit(Activity activity, ViewGroup viewGroup) {}
	@Override public void onResume() {}
	@Override public void onPause() {}
	@Override public void onStart() {}
	@Override public void onDestroy() {}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
