package com.solsatra.android.GloftLBPH.GLUtils.controller;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hands game controller (gamepad, joystick) buttons and sticks to the engine. Events from other
 * sources are left to the caller (the methods return false).
 */
public class StandardHIDController {
	/** The axes reported on each controller motion event. */
	public static final int[] AXES = {
		MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
		MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER
	};

	public static native void NativeControllerKey(int deviceId, int keyCode, boolean down);

	public static native void NativeControllerAxis(int deviceId, int axis, float value);

	public static boolean isController(int source) {
		return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}

	public static boolean HandleInputEventPressed(KeyEvent event) {
		return handleKey(event, true);
	}

	public static boolean HandleInputEventReleased(KeyEvent event) {
		return handleKey(event, false);
	}

	static boolean handleKey(KeyEvent event, boolean down) {
		if (event == null || !isController(event.getSource())) return false;
		NativeControllerKey(event.getDeviceId(), event.getKeyCode(), down);
		return true;
	}

	public static boolean HandleMotionEvent(MotionEvent event) {
		if (event == null || !isController(event.getSource()) || event.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
		for (int axis : AXES) {
			NativeControllerAxis(event.getDeviceId(), axis, event.getAxisValue(axis));
		}
		return true;
	}
}
