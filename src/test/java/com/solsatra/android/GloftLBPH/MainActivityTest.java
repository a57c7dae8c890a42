/*
 * Starts MainActivity from a launcher intent before each test and checks how it relays lifecycle,
 * input, surface, audio, network and UI calls to the native engine, read back as text lines from
 * EngineRecord. Each test first calls take() to drop earlier lines, then acts and compares the new
 * log. The plugin loader's list, MainActivity's static receivers and plugin singletons such as
 * LogoViewPlugin.instance and VirtualKeyboard.instance are read straight from the activity or
 * their classes.
 */
package com.solsatra.android.GloftLBPH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.plugin.loader.Plugin;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.GLUtils.VirtualKeyboard;
import com.solsatra.android.GloftLBPH.PackageUtils.AndroidUtils;
import com.solsatra.android.GloftLBPH.PackageUtils.ClipboardPlugin;
import com.solsatra.android.GloftLBPH.PackageUtils.LogoViewPlugin;
import com.solsatra.android.GloftLBPH.PackageUtils.WifiInfoPlugin;

import engine.EngineRecord;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Takes activity results of one request code (the plugins of the game take none of 7). */
	public static class ResultTaker implements Plugin {
		/**
		 * Static so the instance the loader builds from the class name and the test share one
		 * list; it is cleared before use.
		 */
		public static List<Integer> seen = new ArrayList<>();
		@Override public void onInit(Activity activity, ViewGroup viewGroup) {}
		@Override public void onResume() {}
		@Override public void onPause() {}
		@Override public void onStart() {}
		@Override public void onDestroy() {}
		@Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			seen.add(requestCode);
			// Returning true claims results of code 7; every other code returns false.
			return requestCode == 7;
		}
	}

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void start() {
		System.loadLibrary("Game");
		// Loading the library and starting the activity both write to the log, so it is emptied
		// here first.
		EngineRecord.take();
		SUtils.appContext = null;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
	}

	@Test
	public void startLoadsEngineSurfaceAndPluginsThenNativeInit() {
		assertTrue(activity.bNativeLoaded);
		assertTrue(activity.bInit);
		// The surface view is the container's first child, so views such as the logo sit above it.
		assertSame(activity.m_svSurfaceView, activity.m_rlContainer.getChildAt(0));
		List<String> names = activity.lifecycleManager.loader.pluginNames;
		// List order: the core plugins, then the game's; names with no class are skipped.
		assertEquals(Arrays.asList(
				"com.solsatra.android.GloftLBPH.PushNotification.PushNotificationPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.VirtualKeyboardPlugin",
				"com.solsatra.android.GloftLBPH.GLUtils.controller.HidControllerPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.LogoViewPlugin",
				"com.solsatra.android.GloftLBPH.GLUtils.TrackingPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.PermissionPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.ClipboardPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.AudioListenerPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.AdBlockerPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.SensorPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.InstallReferrerPlugin",
				"com.solsatra.android.GloftLBPH.PackageUtils.WifiInfoPlugin",
				"com.solsatra.android.GloftLBPH.AndroidExternalFunctions",
				"com.solsatra.android2d.iap.IAPLibPlugin"), names);
		String record = EngineRecord.take();
		// Plugins are initialised before the engine, and the engine resumes after NativeInit.
		assertTrue(record, record.indexOf("Tracking.init()") < record.indexOf("NativeInit()"));
		assertTrue(record, record.indexOf("NativeInit()") < record.indexOf("NativeOnResume()"));
		assertSame(activity, SUtils.getActivity());
		// The demo unlocker comes up over the game.
		assertEquals("com.solsatra.android2d.demounlocker.Start", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orientationIsLockedToTheStartingLayout() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeStartLocksLandscape() {
		assertTrue(activity.isLandscape);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void pauseAndResumeRelayPluginsAroundTheEngineAndReceiversOncePerForeground() {
		// The network and battery receivers are both registered while the game is in the
		// foreground.
		assertEquals(2, gameReceivers());
		EngineRecord.take();
		controller.pause();
		// Plugins pause before the engine (TrackingPlugin reports), resume after it.
		String record = EngineRecord.take();
		// endsWith leaves room for earlier pause lines; the last three show tracking reporting
		// before the engine pauses.
		assertTrue(record, record.endsWith("Tracking.setFlag(17)\nTracking.onLaunchGame(2)\nNativeOnPause()\n"));
		assertEquals(0, gameReceivers());
		controller.resume();
		assertTrue(EngineRecord.take().startsWith("NativeOnResume()\n"));
		assertEquals(2, gameReceivers());
	}

	/**
	 * Counts only MainActivity's two static receivers among all registered ones, so receivers of
	 * other parts leave the result unchanged.
	 */
	int gameReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == MainActivity.m_networkReceiver || w.broadcastReceiver == MainActivity.m_batteryReceiver) n++;
		}
		return n;
	}

	@Test
	public void exitWithRelaunchStartsTheGameAgain() {
		AndroidUtils.ExitApplication(true);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		controller.pause();
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		// The relaunch intent carries FLAG_ACTIVITY_CLEAR_TOP, and bInit is back to false.
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(activity.bInit);
	}

	@Test
	public void keepScreenOnAndMinimizeRunOnTheUiThread() {
		AndroidUtils.SetKeepScreenOn(true);
		AndroidUtils.MinimizeApplication();
		// Both calls take effect on the UI thread, so nothing shows until the main Looper idles.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.m_svSurfaceView.getKeepScreenOn());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void touchPhasesGoToTheEngineWithPointerIds() {
		long t = SystemClock.uptimeMillis();
		EngineRecord.take();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 11, 21, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 12, 22, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 13, 23, 0));
		// Each line gives the MotionEvent action (DOWN 0, MOVE 1, UP 2, CANCEL 3), then x, y and
		// the pointer id 0.
		assertEquals("NativeOnTouch(0,10.0,20.0,0)\nNativeOnTouch(1,11.0,21.0,0)\nNativeOnTouch(2,12.0,22.0,0)\nNativeOnTouch(3,13.0,23.0,0)\n", EngineRecord.take());
	}

	@Test
	public void backAndMenuGoToTheEngineAndVolumeOnlyWithTheQaSetting() throws Exception {
		EngineRecord.take();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// BACK down sends key 4 with true, MENU up sends 82 with false, and volume up sends
		// nothing while the QA file is absent.
		assertEquals("NativeKeyAction(4,true)\nNativeKeyAction(82,false)\n", EngineRecord.take());
		// A game controller's BACK goes to the controller relay instead.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD)));
		// The device id 5 comes first, then the key code and the down flag.
		assertEquals("NativeControllerKey(5,4,true)\n", EngineRecord.take());
		// The QA file is written mid-test, and the next volume key already sees
		// LANGUAGE_WITH_VOLUME=1.
		try (FileWriter w = new FileWriter(new File(SUtils.getSDFolder(), "qaTestingConfigs.txt"))) {
			w.write("LANGUAGE_WITH_VOLUME=1\n");
		}
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("NativeVolumeAction(false)\n", EngineRecord.take());
	}

	@Test
	public void surfaceTrimMemoryAndActivityResultsReachTheirTakers() {
		Surface surface = new Surface(new SurfaceTexture(0));
		// The proxy holder answers only getSurface; every other method returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
		EngineRecord.take();
		activity.surfaceChanged(holder, 1, 640, 480);
		activity.surfaceDestroyed(holder);
		activity.onTrimMemory(80);
		// surfaceDestroyed passes a null surface with zero width and height.
		assertEquals("NativeSurfaceChanged(surface,640,480)\nNativeSurfaceChanged(null,0,0)\nNotifyTrimMemory(80)\n", EngineRecord.take());
		surface.release();
		// The name with no class is skipped, as in the startup list, so exactly one ResultTaker is
		// loaded.
		activity.lifecycleManager.loader.loadPlugins(activity, activity.m_rlContainer, new String[] {ResultTaker.class.getName(), ResultTaker.class.getName() + "$Missing"});
		ResultTaker.seen.clear();
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		// The game's plugins do not take code 7, so it reaches ResultTaker once.
		assertEquals(Arrays.asList(7), ResultTaker.seen);
	}

	@Test
	public void logoIsShownUntilTheEngineRemovesIt() {
		LogoViewPlugin logo = LogoViewPlugin.instance;
		assertSame(activity.m_rlContainer, logo.logoView.getParent());
		LogoViewPlugin.RemoveLogo();
		ShadowLooper.idleMainLooper();
		// After removal the logo field is null and only the surface view is left in the container.
		assertNull(logo.logoView);
		assertEquals(1, activity.m_rlContainer.getChildCount());
	}

	@Test
	public void audioFocusChangesReachTheEngine() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The listener was registered with the audio focus request made on start.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
		EngineRecord.take();
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// A transient loss is sent as false and a gain as true.
		assertEquals("NativeAudioFocusChanged(false)\nNativeAudioFocusChanged(true)\n", EngineRecord.take());
	}

	@Test
	public void wifiScannerSendsTheConnectedNetworkWithoutLocationPermission() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		EngineRecord.take();
		WifiInfoPlugin.EnableWifiScanner();
		WifiInfoPlugin.scheduler.submit(() -> { }).get();
		WifiInfoPlugin.DisableWifiScanner();
		String record = EngineRecord.take();
		// The SSID comes back with its quotes kept, escaped inside the JSON.
		assertTrue(record, record.startsWith("SetWifiScannerResult(1,{\"connected_wifi\":{\"SSID\":\"\\\"home\\\"\",\"BSSID\":\"02:00:00:00:00:01\"}})\n"));
	}

	@Test
	public void keyboardTextGoesToTheEngineUntilDone() {
		// The keyboard starts with "Ann"; appending "a" sends "Anna" with false, and Done sends it
		// again with true and hides the keyboard.
		VirtualKeyboard.ShowKeyboard("Ann");
		ShadowLooper.idleMainLooper();
		assertTrue(VirtualKeyboard.isKeyboardVisible());
		EngineRecord.take();
		VirtualKeyboard.instance.append("a");
		VirtualKeyboard.instance.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
		assertEquals("NativeKeyboardText(Anna,false)\nNativeKeyboardText(Anna,true)\n", EngineRecord.take());
		assertFalse(VirtualKeyboard.isKeyboardVisible());
	}

	@Test
	public void clipboardCopyAndPaste() {
		ClipboardPlugin.CopyToClipboard("code 1234");
		// The copy happens on the UI thread, so the main Looper is idled before pasting.
		ShadowLooper.idleMainLooper();
		assertEquals("code 1234", ClipboardPlugin.PasteFromClipboard());
	}
}
