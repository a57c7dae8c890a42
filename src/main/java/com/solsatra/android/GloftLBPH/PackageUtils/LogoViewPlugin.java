/*
 * Builds a full-screen view of the app icon on black at start-up and adds it over the game layout
 * on the UI thread. The engine later calls RemoveLogo, which schedules its removal on the UI
 * thread. The static instance connects that static call to the plugin that built the view.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.plugin.LogoViewAddTask;
import app.plugin.LogoViewRemoveTask;
import app.plugin.loader.Plugin;

import com.solsatra.android.GloftLBPH.R;

/** Plugin: shows the game's logo over the game view until the engine removes it (RemoveLogo). */
public class LogoViewPlugin implements Plugin {
	/**
	 * Set in onInit; until then RemoveLogo has no plugin to act on.
	 */
	public static LogoViewPlugin instance;
	public Activity activity;
	public ViewGroup parentLayout;
	public ImageView logoView;

	@Override
	public void onInit(Activity activity, ViewGroup viewGroup) {
		instance = this;
		this.activity = activity;
		parentLayout = viewGroup;
		logoView = new ImageView(activity);
		logoView.setImageResource(R.drawable.icon);
		// CENTER draws the icon at its own size without scaling it.
		logoView.setScaleType(ImageView.ScaleType.CENTER);
		logoView.setBackgroundColor(Color.BLACK);
		// MATCH_PARENT on both axes lets the black background cover the whole game view.
		logoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.runOnUiThread(new LogoViewAddTask(this));
	}

	/** Called by the engine once the game draws its first frames. */
	public static void RemoveLogo() {
		LogoViewPlugin plugin = instance;
		// If RemoveLogo is called before onInit, it is ignored.
		if (plugin != null && plugin.logoView != null) {
			plugin.activity.runOnUiThread(new LogoViewRemoveTask(plugin));
		}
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
