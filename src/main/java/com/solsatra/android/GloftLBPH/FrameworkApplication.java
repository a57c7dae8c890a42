package com.solsatra.android.GloftLBPH;

import android.app.Application;
import android.content.Context;

/**
 * The application (manifest android:name): keeps the application context for code that runs
 * without an activity.
 */
public class FrameworkApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	/** Stores the application context of ctx when none is kept yet; returns the kept one. */
	public static Context getContext(Context ctx) {
		if (context == null && ctx != null) {
			context = ctx.getApplicationContext();
		}
		return context;
	}

	public static Context getContext() {
		return context;
	}
}
