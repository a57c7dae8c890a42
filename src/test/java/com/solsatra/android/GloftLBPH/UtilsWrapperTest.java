/*
 * Tests the static UtilsWrapper service the engine calls, with the device locale forced to German
 * in Austria by the Config qualifier. Language and country come from the locale, and the user
 * country comes from the SIM when one is present. The device id and the age and gender gates are
 * saved encrypted through DataSharing. The legal links are built as a redirect URL carrying the
 * game, language, country, device id and user data. setUp clears the static fields that cache the
 * id, marketing site and user age, then builds MainActivity so the wrapper has a context.
 */
package com.solsatra.android.GloftLBPH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android2d.iap.wrapper.AESEncrypter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device and information service that the engine calls, on an Austrian German device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT")
public class UtilsWrapperTest {
	MainActivity game;

	@Before
	public void start() {
		System.loadLibrary("Game");
		// Nulled so that no context from an earlier test remains before the activity is built.
		SUtils.appContext = null;
		UtilsWrapper.hdidfv = "";
		UtilsWrapper.marketingSite = "";
		UtilsWrapper.userAge = "-1";
		game = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void languageCountryAndSim() {
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimCountryIso("ch");
		assertEquals("de", UtilsWrapper.getDeviceLanguage());
		assertEquals("AT", UtilsWrapper.getDeviceCountry());
		assertTrue(UtilsWrapper.HasSim());
		assertEquals("ch", UtilsWrapper.getUserCountryInfo());
		// getUserCountryInfo returns the SIM country as given, in lowercase, while the user
		// country app property reads it in uppercase.
		assertEquals("CH", UtilsWrapper.getAppProperty("microedition.locale.usercountry"));
		// Without a SIM country the device configuration answers.
		shadowOf(telephony).setSimCountryIso("");
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(UtilsWrapper.HasSim());
		// With the SIM absent and no SIM country, the user country falls back to the locale's AT.
		assertEquals("AT", UtilsWrapper.getUserCountryInfo());
		UtilsWrapper.setGameLanguage("es");
		// The game language uses its own codes: es is returned, and saved under
		// save_game_language, as SP.
		assertEquals("SP", UtilsWrapper.getGameLanguage());
		assertEquals("SP", UtilsWrapper.getPreferenceString("save_game_language", "", game.getPackageName()));
	}

	@Test
	public void deviceIdAndGatesAreStoredEncrypted() {
		String id = UtilsWrapper.getHDIDFV();
		assertEquals(36, id.length());
		String stored = DataSharing.getSharedValue("HDIDFV");
		// The shared value is ciphertext; decrypting it with AESEncrypter and trimming gives back
		// the id.
		assertNotEquals(id, stored);
		assertEquals(id, AESEncrypter.decrypt(stored).trim());
		// With the cached field cleared, the same id comes back from shared storage rather than a
		// new one being made.
		UtilsWrapper.hdidfv = "";
		assertEquals(id, UtilsWrapper.getHDIDFV());

		UtilsWrapper.setAgeGate(16);
		UtilsWrapper.setGenderGate(2);
		// The age gate is stored encrypted too, so the raw shared value is not the plain number.
		assertNotEquals("16", DataSharing.getSharedValue("AgeGate"));
		assertEquals(16, UtilsWrapper.getAgeGate());
		assertEquals(2, UtilsWrapper.getGenderGate());
		// The overload taking the activity and false keeps a separate value: setting it to 30
		// leaves the shared gate at 16.
		UtilsWrapper.setAgeGate(game, 30, false);
		assertEquals(30, UtilsWrapper.getAgeGate(game, false));
		assertEquals(16, UtilsWrapper.getAgeGate());
		UtilsWrapper.setCountryOfFirstLaunch("AT");
		assertEquals("AT", UtilsWrapper.getCountryOfFirstLaunch());
		UtilsWrapper.setUserAge("12");
		// A user age of 12 reads back as 0, while 20 in the next test is sent unchanged.
		assertEquals("0", UtilsWrapper.getUserAge());
	}

	@Test
	public void legalLinksCarryTheGameAndDevice() {
		UtilsWrapper.setUserAge("20");
		UtilsWrapper.setUserGender("f");
		Uri eula = Uri.parse(UtilsWrapper.GenerateLinkEndUserLicenseAgreement("DE"));
		// With no marketing site set, the link begins with the built-in redirect address.
		assertEquals("https://links.example/redir/", eula.getScheme() + "://" + eula.getHost() + eula.getPath());
		assertEquals("LBPH", eula.getQueryParameter("from"));
		assertEquals("ANMP", eula.getQueryParameter("op"));
		assertEquals("EULA", eula.getQueryParameter("ctg"));
		assertEquals("1.0.0", eula.getQueryParameter("game_ver"));
		assertEquals("DE", eula.getQueryParameter("lg"));
		// country comes from the device locale, AT, not from the DE passed in for the language.
		assertEquals("AT", eula.getQueryParameter("country"));
		assertEquals("android", eula.getQueryParameter("os"));
		assertEquals(UtilsWrapper.getHDIDFV(), eula.getQueryParameter("hdidfv"));
		assertEquals("20", eula.getQueryParameter("user_age"));
		assertEquals("f", eula.getQueryParameter("gender"));
		assertEquals("1005", eula.getQueryParameter("igp_rev"));

		// A marketing site replaces the address in front of /redir; Latin American Spanish is sent as ES.
		UtilsWrapper.SetMarketingSite("http://127.0.0.1:8089");
		String privacy = UtilsWrapper.GenerateLinkPrivacyPolicy("ES_LATAM");
		assertTrue(privacy, privacy.startsWith("http://127.0.0.1:8089/redir/?from=LBPH&op=ANMP&ctg=PRIVACY&"));
		// ES_LATAM is sent as lg=ES.
		assertEquals("ES", Uri.parse(privacy).getQueryParameter("lg"));
		// The marketing site is also saved in the activity's own preferences under
		// IGP_MARKETING_SITE.
		assertEquals("http://127.0.0.1:8089", game.getPreferences(Context.MODE_PRIVATE).getString("IGP_MARKETING_SITE", ""));
	}
}
