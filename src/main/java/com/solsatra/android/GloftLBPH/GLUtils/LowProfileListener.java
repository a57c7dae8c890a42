package com.solsatra.android.GloftLBPH.GLUtils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/** Keeps the game full screen: hides the system bars (immersive sticky). */
public class LowProfileListener {
	public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	/** May be called from any thread; the flags are set on the UI thread. */
	public static void ActivateImmersiveMode(final Activity activity) {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
			}
		});
	}

	/** The volume keys bring the system bars back; hide them again. */
	public static void onKeyDown(Activity activity, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			ActivateImmersiveMode(activity);
		}
	}
}
