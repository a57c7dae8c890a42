/*
 * Lifecycle plugin for push-notification tracking. onInit sets up SimplifiedAndroidUtils with the
 * activity, onPause reports the stored push data to native tracking, and onResume resets native
 * tracking when a reset is pending.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

import com.solsatra.android.GloftLBPH.MainActivity;

import java.util.Iterator;

public class PushNotificationPlugin implements Plugin {
	@Override
	public void onStart() {
	}

	@Override
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return false;
	}

	@Override
	public void onPause() {
		final Intent intent = MainActivity.instance.launchIntent;
		String message = "";
		int launchGameID = -1;
		boolean isLocalPush = false;
		boolean hasGroupID = false;
		try {
			// Scans the pushData keys. A subject or title sets the message, preferring subject_en
			// when present; pn_launch_game is parsed as an integer, "id" marks a local push and
			// pn_group_ID marks a group.
			final Iterator<String> iterator = SimplifiedAndroidUtils.pushData.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				if (key.equals("subject") || key.equals("title")) {
					message = (SimplifiedAndroidUtils.pushData.containsKey("subject_en") ? SimplifiedAndroidUtils.pushData.get("subject_en").toString() : SimplifiedAndroidUtils.pushData.get(key).toString());
				}
				if (key.equals("pn_launch_game")) {
					launchGameID = Integer.parseInt(SimplifiedAndroidUtils.pushData.get(key).toString());
				}
				if (key.equals("id")) {
					isLocalPush = true;
				}
				if (key.equals("pn_group_ID")) {
					hasGroupID = true;
				}
			}
			// Code 2 is sent only for a launch-game push that has an id and no group ID; every
			// other case sends 1. For example, keys id and pn_launch_game "3" without pn_group_ID
			// send 2. A parse failure or missing pushData skips reporting.
			if (launchGameID < 0) {
				SimplifiedAndroidUtils.nativeSendPNDataToTracking(1, message);
				return;
			}
			if (isLocalPush && !hasGroupID) {
				SimplifiedAndroidUtils.nativeSendPNDataToTracking(2, message);
			}
			else {
				SimplifiedAndroidUtils.nativeSendPNDataToTracking(1, message);
			}
		}
		catch (Exception ex) {}
	}

	@Override
	public void onResume() {
		// The flag is cleared after the reset so the reset runs once for each pending request.
		if (SimplifiedAndroidUtils.trackingPending) {
			SimplifiedAndroidUtils.nativeResetPNDataTracking();
			SimplifiedAndroidUtils.trackingPending = false;
		}
	}

	@Override
	public void onInit(final Activity mainActivity, final ViewGroup mainLayout) {
		SimplifiedAndroidUtils.Init(mainActivity);
	}

	@Override
	public void onDestroy() {
	}
}
