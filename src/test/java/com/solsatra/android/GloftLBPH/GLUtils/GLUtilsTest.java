/*
 * Exercises the static SUtils, CutoutHelper, TopLayer and ZipFile helpers against a MainActivity
 * built fresh before each test. Preferences go through Bundles keyed npDataType, npKey, npPrefName
 * and npData or npDefaultValue, with the answer in npResult. Files go under the save and SD
 * folders, and QA overrides are KEY=value lines in a text file. Dialog, layer and cutout checks
 * act on the activity's container and then idle the main Looper.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.solsatra.android.GloftLBPH.MainActivity;
import com.solsatra.android.GloftLBPH.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GLUtilsTest {
	MainActivity game;

	@Before
	public void start() {
		System.loadLibrary("Game");
		// Clearing appContext before building the activity lets SUtils take up this test's
		// activity rather than one left from an earlier test.
		SUtils.appContext = null;
		game = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void preferencesFilesAssetsAndOverriddenSettingsForTheEngine() throws Exception {
		Bundle set = new Bundle();
		set.putInt("npDataType", 3);
		set.putString("npKey", "lastLevel");
		set.putString("npPrefName", "gamePrefs");
		set.putString("npData", "castle");
		SUtils.nativeSetPreference(set);
		// The get Bundle must repeat the npDataType, npKey and npPrefName used on set to reach the
		// stored value.
		Bundle get = new Bundle();
		get.putInt("npDataType", 3);
		get.putString("npKey", "lastLevel");
		get.putString("npPrefName", "gamePrefs");
		get.putString("npDefaultValue", "none");
		assertEquals("castle", SUtils.nativeGetPreference(get).getString("npResult"));
		// An unknown key returns npDefaultValue instead of null.
		get.putString("npKey", "unknown");
		assertEquals("none", SUtils.nativeGetPreference(get).getString("npResult"));

		String save = SUtils.getSaveFolder() + "/saves/slot1.dat";
		assertTrue(SUtils.WriteFile(save, new byte[] {1, 2, 3}));
		assertArrayEquals(new byte[] {1, 2, 3}, SUtils.ReadFileByte(save));
		// A missing file reads as null, not as an empty result.
		assertNull(SUtils.ReadFile(SUtils.getSaveFolder() + "/missing.txt"));

		for (String asset : game.getAssets().list("")) {
			// Entries that list children are folders and are skipped; the first plain file is
			// checked and the loop breaks, so no plain asset means no check.
			if (game.getAssets().list(asset).length > 0) continue;
			try (InputStream in = game.getAssets().open(asset)) {
				byte[] expected = new byte[in.available()];
				in.read(expected);
				// getAssetAsString is compared byte for byte with the stream's contents, with
				// available() taken as the asset's full length.
				assertArrayEquals(expected, SUtils.getAssetAsString(asset));
			}
			break;
		}

		String qa = SUtils.getSDFolder() + "/qaTestingConfigs.txt";
		// The override file holds one KEY=value line per setting.
		SUtils.WriteFile(qa, "SHOW_FPS=true\nLANGUAGE_WITH_VOLUME=0\n");
		assertTrue(SUtils.getOverriddenSettingBoolean(qa, "SHOW_FPS"));
		SUtils.setOverriddenSetting(qa, "SERVER", "127.0.0.1");
		assertEquals("127.0.0.1", SUtils.getOverriddenSetting(qa, "SERVER"));
		// Values come back as the text after '=', so "0" stays a string; the boolean form reads
		// "true" as true.
		assertEquals("0", SUtils.getOverriddenSetting(qa, "LANGUAGE_WITH_VOLUME"));
		assertNull(SUtils.getOverriddenSetting(qa, "MISSING"));
		// changing a key that is there keeps the other settings
		SUtils.setOverriddenSetting(qa, "SERVER", "localhost");
		assertEquals("localhost", SUtils.getOverriddenSetting(qa, "SERVER"));
		assertTrue(SUtils.getOverriddenSettingBoolean(qa, "SHOW_FPS"));
	}

	@Test
	public void banDialogCannotBeCancelledAndExitsTheGame() {
		// Idling the main Looper runs what the call posted before the latest dialog is read.
		SUtils.ShowOfflineZoroDialog();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.banning_text), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
		// The positive button finishes the activity with m_bRelaunchOnExit left false, unlike
		// ExitApplication(true).
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
		assertFalse(game.m_bRelaunchOnExit);
	}

	@Test
	public void cutoutInsetsOfTheWindowReachTheEngineQueries() {
		// The cutout is an 80-pixel band at the top (left 0, top 80) with one bounding box from x
		// 400 to 680 and y 0 to 80.
		DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
		// Dispatching the insets on the container is how they reach CutoutHelper here.
		game.m_rlContainer.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
		assertTrue(CutoutHelper.DeviceHasCutout());
		// Index 2 returns 80, the top value, and index 0 returns 0, the left one.
		assertEquals(80, CutoutHelper.CutoutSafeInset(2));
		assertEquals(0, CutoutHelper.CutoutSafeInset(0));
		// Bounding boxes come back flat as left, right, top, bottom, so Rect(400, 0, 680, 80)
		// becomes {400, 680, 0, 80}.
		assertArrayEquals(new int[] {400, 680, 0, 80}, CutoutHelper.GetBoundingRectangles());
	}

	@Test
	public void presentedLayersStayOnTopUntilDismissed() {
		View layer = new View(game);
		game.m_rlContainer.addView(layer);
		TopLayer.Present(layer);
		game.m_rlContainer.addView(new View(game));
		ShadowLooper.idleMainLooper();
		// The last child is drawn on top, so index getChildCount() - 1 names the top view.
		assertSame(layer, game.m_rlContainer.getChildAt(game.m_rlContainer.getChildCount() - 1));
		// After Dismiss the layer no longer holds the top, and a view added later ends up last as
		// usual.
		TopLayer.Dismiss(layer);
		View later = new View(game);
		game.m_rlContainer.addView(later);
		ShadowLooper.idleMainLooper();
		assertSame(later, game.m_rlContainer.getChildAt(game.m_rlContainer.getChildCount() - 1));
	}

	@Test
	public void zipExtractSkipsEntriesLeavingTheTarget() throws Exception {
		File dir = game.getFilesDir();
		File zip = new File(dir, "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("level1.dat"));
			out.write(new byte[] {7, 7});
			out.putNextEntry(new ZipEntry("maps/level2.dat"));
			out.write(new byte[] {5});
			// A "../" entry would land beside the target folder if written as named; the assert
			// below checks it is not there.
			out.putNextEntry(new ZipEntry("../escaped.dat"));
			out.write(new byte[] {9});
		}
		File target = new File(dir, "pack");
		target.mkdirs();
		// extract still returns true when an entry is skipped.
		assertTrue(ZipFile.extract(zip.getPath(), target.getPath()));
		assertArrayEquals(new byte[] {7, 7}, SUtils.ReadFileByte(new File(target, "level1.dat").getPath()));
		assertArrayEquals(new byte[] {5}, SUtils.ReadFileByte(new File(target, "maps/level2.dat").getPath()));
		assertFalse(new File(dir, "escaped.dat").exists());
		// A missing zip file makes extract return false.
		assertFalse(ZipFile.extract(new File(dir, "missing.zip").getPath(), target.getPath()));
	}
}
