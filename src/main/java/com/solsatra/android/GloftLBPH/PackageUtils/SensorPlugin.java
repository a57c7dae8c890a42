package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

import java.util.Locale;

/** Plugin: looks at the device's sensors; emulated boards name their sensors after the board. */
public class SensorPlugin implements Plugin {
	public static final String[] emulatorSensorNames = {"goldfish", "ranchu"};
	public static SensorManager sensorManager;

	@Override
	public void onInit(Activity activity, ViewGroup viewGroup) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/** True when a sensor's name or vendor names an emulated board; false before onInit. */
	public static boolean IsEmulator() {
		if (sensorManager == null) return false;
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			String text = (sensor.getName() + " " + sensor.getVendor()).toLowerCase(Locale.ROOT);
			for (String name : emulatorSensorNames) {
				if (text.contains(name)) return true;
			}
		}
		return false;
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
