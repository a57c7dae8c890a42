/*
 * Watches input devices being added and removed, and reports game controllers to native code by
 * device id.
 */
package com.solsatra.android.GloftLBPH.GLUtils.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

/** Plugin: tells the engine when a game controller is connected or disconnected. */
public class HidControllerPlugin implements Plugin, InputManager.InputDeviceListener {
	public InputManager inputManager;

	public static native void NativeControllerConnected(int deviceId, boolean connected);

	@Override
	public void onInit(Activity activity, ViewGroup viewGroup) {
		inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
		// With a null handler, callbacks arrive on the looper of the thread that registered.
		inputManager.registerInputDeviceListener(this, null);
		// Devices that are already attached produce no added callback, so each one goes through
		// onInputDeviceAdded here.
		for (int id : inputManager.getInputDeviceIds()) onInputDeviceAdded(id);
	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		InputDevice device = inputManager.getInputDevice(deviceId);
		// Only devices with a gamepad or joystick source are reported as connected.
		if (device != null && StandardHIDController.isController(device.getSources())) {
			NativeControllerConnected(deviceId, true);
		}
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		// A disconnect is sent for every removed id, including devices that were never reported as
		// controllers.
		NativeControllerConnected(deviceId, false);
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
	}

	@Override public void onResume() {}
	@Override public void onPause() {}
	@Override public void onStart() {}

	@Override
	public void onDestroy() {
		inputManager.unregisterInputDeviceListener(this);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
