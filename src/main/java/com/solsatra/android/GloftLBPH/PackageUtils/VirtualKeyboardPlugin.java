/*
 * Ties the virtual keyboard to the plugin lifecycle. Initialization builds a VirtualKeyboard for
 * the activity and view group, and destruction hides it when visible.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

import com.solsatra.android.GloftLBPH.GLUtils.VirtualKeyboard;

public class VirtualKeyboardPlugin implements Plugin
{
	@Override public void onResume()   {}
	@Override public void onPause()    {}
	@Override public void onStart()    {}
	
	@Override
	public void onInit(Activity activity, ViewGroup group)
	{
		// The instance is not kept by this plugin.
		new VirtualKeyboard(activity, group);
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onDestroy()
	{
        // Hiding is attempted only when the keyboard reports itself visible.
        if (VirtualKeyboard.isKeyboardVisible())
        {
        	VirtualKeyboard.HideKeyboard();            	
        }
	}
}
