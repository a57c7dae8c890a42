package com.solsatra.android2d.iap.billings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAPLibPlugin;
import java.io.BufferedReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Base64;
import javax.crypto.Cipher;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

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
		// the game's app properties (hdv.bin)
		UtilsWrapper.LoadServices(activity, "res/raw/hdv.bin");
		IAPLib.Init();
		// a new game session: no purchase left over from an earlier one
		IAPLib.feedLoaded = false;
		IAPLib.reset();
		IAPLib.clearTransactionInProgressStatus();
		return activity;
	}

	private static KeyPair crmKeys;

	/** A test key pair standing in for the CRM's (made once); its public key goes into IAPLib's decoded IAP keys. */
	public static KeyPair crmKeys() throws Exception {
		if (crmKeys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			crmKeys = g.generateKeyPair();
		}
		IAPLib.iapKeys.put("crmKey", Base64.getEncoder().encodeToString(crmKeys.getPublic().getEncoded()));
		return crmKeys;
	}

	/** Polls IAPLib's result as the engine does each frame, until it leaves the given state. */
	public static int awaitResultNot(int state) throws Exception {
		for (int i = 0; i < 500 && IAPLib.getResult() == state; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return IAPLib.getResult();
	}

	/** Waits for the SMS the billing sends to the given number, and gives it. */
	public static ShadowSmsManager.TextSmsParams awaitSms(String to) throws Exception {
		ShadowSmsManager shadow = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 500 && (shadow.getLastSentTextMessageParams() == null || !to.equals(shadow.getLastSentTextMessageParams().getDestinationAddress())); i++)
			Thread.sleep(10);
		assertNotNull(shadow.getLastSentTextMessageParams());
		assertEquals(to, shadow.getLastSentTextMessageParams().getDestinationAddress());
		return shadow.getLastSentTextMessageParams();
	}

	/**
	 * Stand-in billing server on a plain socket (carrier requests hold '|' in the request line): reads the
	 * request line and body, answers a refusal ("FAILURE|1") unless a test queued another reply.
	 */
	public static class Server implements AutoCloseable {
		final ServerSocket socket;
		public final List<String> requests = new ArrayList<String>();
		final List<Object[]> replies = new ArrayList<Object[]>();
		/** When set, each reply carries the CRM signature: this key's RSA over MD5(body + the request's X-App-Nonce). */
		public PrivateKey signKey;

		public Server() throws Exception {
			this(0);
		}

		/** On the given port, for an address that is a string setting (0: any free port). */
		public Server(int port) throws Exception {
			socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
			Thread t = new Thread(this::serve);
			t.setDaemon(true);
			t.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}

		public Server reply(String body) {
			return reply(200, body);
		}

		public Server reply(int status, String body) {
			replies.add(new Object[] { status, body });
			return this;
		}

		public synchronized String request(int i) {
			return requests.get(i);
		}

		private void serve() {
			while (!socket.isClosed()) {
				try (Socket c = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
					String line = in.readLine(), header, nonce = "";
					int length = 0;
					while ((header = in.readLine()) != null && !header.isEmpty())
						if (header.toLowerCase().startsWith("content-length:"))
							length = Integer.parseInt(header.substring(15).trim());
						else if (header.toLowerCase().startsWith("x-app-nonce:"))
							nonce = header.substring(12).trim();
					char[] body = new char[length];
					for (int n = 0; n < length; n += in.read(body, n, length - n));
					Object[] reply;
					synchronized (this) {
						requests.add(line.substring(0, line.lastIndexOf(' ')) + (length == 0 ? "" : " " + new String(body)));
						reply = replies.isEmpty() ? new Object[] { 200, "FAILURE|1" } : replies.remove(0);
					}
					byte[] out = ((String) reply[1]).getBytes("UTF-8");
					OutputStream os = c.getOutputStream();
					String hash = signKey == null ? "" : "X-inapp-hash: " + sign((String) reply[1], nonce) + "\r\n";
					os.write(("HTTP/1.1 " + reply[0] + " X\r\nContent-Length: " + out.length + "\r\n" + hash + "Connection: close\r\n\r\n").getBytes("UTF-8"));
					os.write(out);
					os.flush();
				} catch (Exception closed) {
				}
			}
		}

		String sign(String body, String nonce) throws Exception {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((body + nonce).getBytes("UTF-8"));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, signKey);
			return Base64.getEncoder().encodeToString(rsa.doFinal(String.format("%032x", new BigInteger(1, md5)).getBytes("UTF-8")));
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
