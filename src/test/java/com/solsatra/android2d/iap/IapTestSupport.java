package com.solsatra.android2d.iap;

import android.app.Activity;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.iap.billings.BillingTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import engine.EngineRecord;

/** Starts the IAP library the way the game does, with a shop feed from the engine. */
public class IapTestSupport {

	/** Port of the addresses in res/values/iap_strings.xml. */
	static final int PORT = 18480;

	/** A shop of two cash items paid by SMS, as the CRM hands it to the engine. */
	static final String FEED = "{\"prices\":["
			+ "{\"item\":\"cash\",\"entry_id\":\"e1\",\"tier\":\"GL_tier1\",\"category\":\"[tag:new,position:1]\",\"quantity\":\"100\","
			+ "\"billing_methods\":[{\"type\":\"sms\",\"content_id\":\"c100\",\"currency\":\"EUR\",\"display_price\":\"0.99 EUR\",\"price\":\"0.99\","
			+ "\"price_id\":\"p1\",\"custom_info\":{\"alias\":\"GAME\",\"shortcode\":\"12345\",\"flow_type\":\"1\"}}]},"
			+ "{\"item\":\"cash\",\"entry_id\":\"e2\",\"tier\":\"GL_tier2\",\"category\":\"[position:2]\",\"quantity\":\"500\",\"replaced_quantity\":\"400\","
			+ "\"billing_methods\":[{\"type\":\"sms\",\"content_id\":\"c500\",\"currency\":\"EUR\",\"display_price\":\"4.99 EUR\",\"price\":\"4.99\","
			+ "\"price_id\":\"p2\",\"custom_info\":{\"alias\":\"GAME\",\"shortcode\":\"12345\",\"flow_type\":\"1\"}}]}],"
			+ "\"store_info\":{\"sms_store\":{\"tnc\":\"Terms of sale\"}},"
			+ "\"promotion\":{\"description\":\"More cash\",\"end_date\":\"2099-01-01 00:00:00\"}}";

	static Activity activity;

	/** MainActivity's part (activity, engine library), the plugin's onInit, then the engine's IAPLib.Init(). */
	public static Activity startLibrary() throws Exception {
		try {
			System.loadLibrary("Game");
		} catch (UnsatisfiedLinkError alreadyLoaded) {
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		com.solsatra.android.GloftLBPH.GLUtils.SUtils.setActivity(activity);
		new IAPLibPlugin().onInit(activity, null);
		// the game's app properties (its settings file), kept to be given back by stopLibrary
		UtilsWrapper.LoadServices(activity, "res/raw/hdv.bin");
		appProperties = new Hashtable<Object, Object>(UtilsWrapper.jadProperties);
		System.clearProperty("iap.feed.file");
		System.clearProperty("iap.crm.url");
		IAPLib.feedLoaded = false;
		IAPLib.setAccessToken(null);
		IAPLib.Init();
		// the decoded IAP objects asset: which items the game sells
		IAPLib.iapObjects = new JSONObject("{\"cash\":{\"id\":\"cash\",\"consumable\":\"true\"}}");
		EngineRecord.take();
		return activity;
	}

	static Hashtable<Object, Object> appProperties;

	/** Gives back the app properties and settings that the tests changed. */
	@SuppressWarnings("unchecked")
	public static void stopLibrary() {
		UtilsWrapper.jadProperties.clear();
		UtilsWrapper.jadProperties.putAll(appProperties);
		System.clearProperty("iap.feed.file");
		System.clearProperty("iap.crm.url");
	}

	/** The feed file the engine stand-in hands over (setting iap.feed.file). */
	static void engineFeed(String json) throws Exception {
		File f = File.createTempFile("feed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
		System.setProperty("iap.feed.file", f.getPath());
	}

	static int loadShop() throws Exception {
		engineFeed(FEED);
		IAPLib.GetFeed();
		return BillingTestSupport.awaitResultNot(9);
	}
}
