/*
 * Registers as a loader plugin that initialises Tracking on init and reports to it on each pause;
 * the other callbacks do nothing and activity results are never consumed.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

public class TrackingPlugin implements Plugin 
{
	@Override
	public void onStart() 
	{
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return false;
	}

	@Override
	public void onPause() 
	{
		Tracking.setFlag(17);
		Tracking.onLaunchGame(2);
	}

	@Override
	public void onResume() 
	{
	}

	@Override
	public void onInit(Activity activity, ViewGroup handler) 
	{
		Tracking.init();
	}

	@Override
	public void onDestroy() 
	{
	}
}
