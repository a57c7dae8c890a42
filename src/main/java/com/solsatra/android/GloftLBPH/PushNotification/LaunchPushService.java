/*
 * An intent service that hands each received intent, on its worker thread, to
 * SimplifiedAndroidUtils.LaunchAppFromPN.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class LaunchPushService extends IntentService
{

	public LaunchPushService()
	{
		// The string only names the worker thread.
		super("hello");
	}

	@Override
	public void onHandleIntent(Intent intent)
	{
		 SimplifiedAndroidUtils.LaunchAppFromPN(this, intent);
	}
}
