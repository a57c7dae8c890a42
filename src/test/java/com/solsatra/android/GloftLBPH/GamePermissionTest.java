/*
 * Drives the runtime-permission flow end to end. A worker thread calls
 * UtilsWrapper.checkAndRequestPermission and waits, the game starts a GamePermission screen with
 * request code 60, and the test builds that screen, clicks its dialog and feeds a permission
 * result. The screen's result code is then handed to the game, which lets the worker thread end.
 * UtilsWrapper's static fields carry state between game and screen, so start() resets them before
 * building the game; the fr-rFR qualifier makes the dialog texts French.
 */
package com.solsatra.android.GloftLBPH;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The runtime-permission flow, asked by the game from a worker thread, on a French device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class GamePermissionTest {
	static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	MainActivity game;
	Thread caller;
	ShadowActivity.IntentForResult request;

	@Before
	public void start() {
		System.loadLibrary("Game");
		SUtils.appContext = null;
		// permissionRequestPending starts false so a new request opens the screen;
		// phonePermissionFlag starts at 0, and the denial tests set it to 1.
		UtilsWrapper.permissionRequestPending = false;
		UtilsWrapper.phonePermissionFlag = 0;
		game = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	GamePermission ask(String permission) throws Exception {
		// The request waits for the screen's answer, so it is made from a separate thread that
		// backToGame later joins.
		caller = new Thread(() -> UtilsWrapper.checkAndRequestPermission(permission));
		caller.start();
		// The worker starts the screen at a time the test cannot know, so request60 polls for it.
		request = request60(game);
		GamePermission screen = Robolectric.buildActivity(GamePermission.class, request.intent).setup().get();
		// The first dialog's positive button sends the system request; the assert checks that
		// exactly the one permission was asked.
		click(R.id.btn_dialog_positive);
		assertArrayEquals(new String[] {permission}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		return screen;
	}

	/** The permission screen (request 60) that a worker thread asks of the given activity. */
	static ShadowActivity.IntentForResult request60(Activity asker) throws Exception {
		ShadowActivity.IntentForResult found = null;
		// Screens started before (the game's demo unlocker) are passed over.
		for (int i = 0; i < 300 && ((found = shadowOf(asker).getNextStartedActivityForResult()) == null || found.requestCode != 60); i++) {
			if (found == null) Thread.sleep(10);
		}
		assertEquals(60, found.requestCode);
		return found;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	static void click(int id) {
		dialog().findViewById(id).performClick();
	}

	/**
	 * Checks the screen finished with the expected code, delivers that code to the game as the
	 * result of request 60, then waits up to 3 s for the worker to end.
	 */
	void backToGame(GamePermission screen, int expectedResult) throws Exception {
		assertTrue(screen.isFinishing());
		assertEquals(expectedResult, shadowOf(screen).getResultCode());
		shadowOf(game).receiveResult(request.intent, expectedResult, null);
		caller.join(3000);
		assertFalse(caller.isAlive());
	}

	@Test
	public void grantReturnsOkAndTheGameGoesOn() throws Exception {
		GamePermission screen = ask(PHONE);
		assertEquals("Accès au téléphone et aux SMS", text(R.id.title_dialog));
		assertEquals("Continuer", text(R.id.btn_dialog_positive));
		// Granting in the shadow application makes later checks see the permission as held,
		// matching the result passed in.
		shadowOf(screen.getApplication()).grantPermissions(PHONE);
		screen.onRequestPermissionsResult(0, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
		backToGame(screen, Activity.RESULT_OK);
		assertTrue(UtilsWrapper.hasPhonePermission);
	}

	@Test
	public void denialWithTheFlagSetAsksOnceMoreThenLetsTheGameGoOn() throws Exception {
		UtilsWrapper.phonePermissionFlag = 1;
		GamePermission screen = ask(PHONE);
		// With the rationale allowed and flag 1, a denial brings a second dialog offering to
		// retry; its negative button still returns RESULT_OK and stores the denial under
		// "game_permission_denied" for that permission.
		shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		screen.onRequestPermissionsResult(0, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Accès au téléphone et aux SMS refusé", text(R.id.title_dialog));
		assertEquals("Réessayer", text(R.id.btn_dialog_positive));
		click(R.id.btn_dialog_negative);
		backToGame(screen, Activity.RESULT_OK);
		assertFalse(UtilsWrapper.hasPhonePermission);
		assertTrue(UtilsWrapper.getPreferenceBoolean("game_permission_denied", false, PHONE));
	}

	@Test
	public void denialWithDontAskAgainLeadsToTheAppSettings() throws Exception {
		UtilsWrapper.phonePermissionFlag = 1;
		GamePermission screen = ask(PHONE);
		// The rationale is not allowed here, unlike the test above, and the dialog now offers the
		// settings button.
		screen.onRequestPermissionsResult(0, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Paramètres", text(R.id.btn_dialog_positive));
		click(R.id.btn_dialog_positive);
		// RESULT_FIRST_USER goes back to the game, which opens the details settings for its own
		// package.
		backToGame(screen, Activity.RESULT_FIRST_USER);
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + game.getPackageName(), settings.getDataString());
	}

	@Test
	public void firstStartAnswerToTheDemoUnlockerEndsItsRequest() throws Exception {
		// The launcher start opened the demo unlocker, which asks for its own permissions on a first start.
		Start.model = null;
		ActivityController<Start> opened = Robolectric.buildActivity(Start.class, shadowOf(game).getNextStartedActivity()).setup();
		Start unlocker = opened.get();
		ShadowActivity.IntentForResult first = request60(unlocker);
		GamePermission screen = Robolectric.buildActivity(GamePermission.class, first.intent).setup().get();
		// The screen's intent carries the asked permissions under the "permission" extra.
		String[] asked = first.intent.getStringArrayExtra("permission");
		shadowOf(screen.getApplication()).grantPermissions(asked);
		screen.onRequestPermissionsResult(0, asked, new int[asked.length]); // all PERMISSION_GRANTED
		// Passing the screen's result back to the unlocker clears permissionRequestPending, on
		// which the later game request depends.
		shadowOf(unlocker).receiveResult(first.intent, shadowOf(screen).getResultCode(), null);
		assertFalse(UtilsWrapper.permissionRequestPending);
		// The demo unlocker goes on and builds its model; later tests get neither it nor this screen.
		for (int i = 0; i < 300 && Start.model == null; i++) Thread.sleep(10);
		assertNotNull(Start.model);
		opened.destroy();
		Start.model = null;
		SMSUtils.unlockActivity = null;
		// A later request of the game opens the screen again.
		caller = new Thread(() -> UtilsWrapper.checkAndRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
		caller.start();
		request = request60(game);
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
		caller.join(3000);
	}

	@Test
	public void cancelWithPermissionsStillPendingReleasesTheWaitingGame() throws Exception {
		ask(PHONE);
		// The result arrives while the screen is still open; the worker must still end and the
		// pending flag must clear.
		shadowOf(game).receiveResult(request.intent, -2, null);
		caller.join(3000);
		assertFalse(caller.isAlive());
		assertFalse(UtilsWrapper.permissionRequestPending);
	}
}
