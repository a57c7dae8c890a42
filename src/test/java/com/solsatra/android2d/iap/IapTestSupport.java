package com.solsatra.android2d.iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import engine.EngineRecord;

/** Starts the IAP library the way the game does, and a stand-in CRM server on 127.0.0.1. */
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
		// the game's app properties (its settings file), kept to be given back by stopLibrary; a test IGP (demo) code
		UtilsWrapper.LoadServices(activity, "res/raw/hdv.bin");
		appProperties = new Hashtable<Object, Object>(UtilsWrapper.jadProperties);
		UtilsWrapper.jadProperties.put("GAME-IGP-CODE", "TSTG");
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

	/** Polls IAPLib's result as the engine does each frame, until it leaves the given state. */
	static int awaitResultNot(int state) throws Exception {
		for (int i = 0; i < 500 && IAPLib.getResult() == state; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return IAPLib.getResult();
	}

	static int loadShop() throws Exception {
		engineFeed(FEED);
		IAPLib.GetFeed();
		return awaitResultNot(9);
	}

	/** Stand-in CRM server: answers each request with the next reply, and keeps what it was asked. */
	static class Crm implements AutoCloseable {
		final HttpServer server;
		final List<String> requests = new ArrayList<>();
		final List<Object[]> replies = new ArrayList<>();
		/** Signs each reply body with the request's nonce (header X-App-Nonce) into X-inapp-hash, when set. */
		Signer signWith;

		interface Signer {
			String sign(String body, String nonce) throws Exception;
		}

		Crm() throws Exception {
			HttpServer s = null;
			// the port may still be held for a moment by a server that was just stopped
			for (int i = 0; s == null; i++) {
				try {
					s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				} catch (java.net.BindException busy) {
					if (i == 50)
						throw busy;
					Thread.sleep(100);
				}
			}
			server = s;
			server.createContext("/", this::handle);
			server.start();
		}

		/** Queues a reply: status, body, and header pairs. */
		Crm reply(int status, String body, String... headers) {
			replies.add(new Object[] {status, body, headers});
			return this;
		}

		synchronized String request(int i) {
			return requests.get(i);
		}

		private void handle(HttpExchange ex) throws java.io.IOException {
			InputStream in = ex.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			Object[] r;
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
				r = replies.isEmpty() ? new Object[] {404, "", new String[0]} : replies.remove(0);
			}
			if (signWith != null) {
				try {
					ex.getResponseHeaders().add("X-inapp-hash", signWith.sign((String) r[1], ex.getRequestHeaders().getFirst("X-App-Nonce")));
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			}
			String[] h = (String[]) r[2];
			for (int i = 0; i + 1 < h.length; i += 2)
				ex.getResponseHeaders().add(h[i], h[i + 1]);
			byte[] out = ((String) r[1]).getBytes("UTF-8");
			ex.sendResponseHeaders((Integer) r[0], out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}
