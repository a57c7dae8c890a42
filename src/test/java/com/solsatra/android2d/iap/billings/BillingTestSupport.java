package com.solsatra.android2d.iap.billings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAPLibPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Starts the IAP library as the game does, and a stand-in billing server on 127.0.0.1. */
public class BillingTestSupport {

	/** MainActivity's part, the plugin's onInit, the game's app properties, then the engine's IAPLib.Init(). */
	public static Activity start() throws Exception {
		try {
			System.loadLibrary("Game");
		} catch (UnsatisfiedLinkError alreadyLoaded) {
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		com.solsatra.android.GloftLBPH.GLUtils.SUtils.setActivity(activity);
		new IAPLibPlugin().onInit(activity, null);
		UtilsWrapper.jadProperties.put("GAME-IGP-CODE", "TSTG");
		UtilsWrapper.jadProperties.put("GAME-PRODUCT-ID", "1234");
		IAPLib.Init();
		return activity;
	}

	/** Polls IAPLib's result as the engine does each frame, until it leaves the given state. */
	public static int awaitResultNot(int state) throws Exception {
		for (int i = 0; i < 500 && IAPLib.getResult() == state; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return IAPLib.getResult();
	}

	/** Stand-in billing server: a refusal ("FAILURE|1") unless a test queued another reply; keeps each request. */
	public static class Server implements AutoCloseable {
		final HttpServer server;
		public final List<String> requests = new ArrayList<String>();
		final List<String> replies = new ArrayList<String>();

		public Server() throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this::handle);
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		public Server reply(String body) {
			replies.add(body);
			return this;
		}

		public synchronized String request(int i) {
			return requests.get(i);
		}

		private void handle(HttpExchange ex) throws java.io.IOException {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			String reply;
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
				reply = replies.isEmpty() ? "FAILURE|1" : replies.remove(0);
			}
			byte[] out = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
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
