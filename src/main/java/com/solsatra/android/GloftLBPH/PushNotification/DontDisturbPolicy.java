/*
 * A do-not-disturb rule for notifications: the enabled flag is stored through Prefs, and the quiet
 * window is checked against the device's local clock.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import android.content.Context;

import java.util.Calendar;

public class DontDisturbPolicy
{
	static public boolean isDontDisturbEnable(Context context)
	{
		return Prefs.isDontDisturbEnable(context);
	}

	static public void setDontDisturbEnable(Context context, boolean isDontDisturd)
	{
		Prefs.setDontDisturbEnable(context, isDontDisturd);
	}

	static public boolean isDontDisturbeTime(Context context)
	{
		if (isDontDisturbEnable(context))
		{
			Calendar rightNow = Calendar.getInstance();
			int hour = rightNow.get(Calendar.HOUR_OF_DAY);//Gets the hour in 24h format
			int min =  rightNow.get(Calendar.MINUTE);//Gets the minute
			// Minutes since midnight: 22:45 gives 1365, which is outside the window, while 23:00
			// gives 1380 and 08:00 gives 480, both inside.
			int time = hour * 60 + min;
			// The window runs from 23:00 through 08:00, inclusive at both ends, and wraps past
			// midnight.
			if (time <= 480 || time >= 1380)
			{
				return true;
			}
		}
		return false;
	}

}
