/*
 * Drives a remote push through FirebaseMessageService using two local servers. A plain HTTP config
 * service answers the datacenter list, the URL set of the chosen datacenter and the asset host
 * lookup. An HTTPS asset host serves an 8x8 PNG with an ETag for the one known image. The first
 * test follows that lookup chain and checks the stored image and ETag, the big-picture
 * notification and the broadcast. The second shows that pushes which are switched off, have no
 * body or are of a blocked type post nothing, and that two plain pushes stack into one inbox
 * notification with no network request. setUp clears the image manager's cached service URLs;
 * tearDown stops both servers and restores the default socket factory.
 */
package com.solsatra.android.GloftLBPH.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A remote push delivered to the messaging service: filters, image from the image host, notification, broadcast. */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    /**
     * Holds every request either server sees, in arrival order. It is a CopyOnWriteArrayList
     * because server threads add to it while the test thread reads it.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer config;
    HttpsServer assets;
    /**
     * Static, so keytool runs once per JVM and every test shares the resulting context.
     */
    static SSLContext ssl;
    Application app;
    /**
     * Captured at construction so tearDown can restore the process-wide factory that setUp
     * replaces.
     */
    final SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SUtils.appContext = app;
        SimplifiedAndroidUtils.stack.clear();
        SimplifiedAndroidUtils.context = app;
        // Clearing the cached URLs makes each test repeat the datacenter lookup against the fresh
        // servers.
        RemoteImageManager.serviceUrls = null;
        RemoteImageManager.clientId = "cid";
        // the config service on the port of its address in the settings (pn_config_url)
        config = HttpServer.create(new InetSocketAddress("127.0.0.1", 18482), 0);
        // Port 0 lets the system pick a free port; the config service hands that port out through
        // /locate, so nothing else needs to know it.
        assets = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The config service names itself as the datacenter's pandora URL, so the later locate
        // request comes back to this same server.
        String configBase = "http://127.0.0.1:" + config.getAddress().getPort();
        config.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            requests.add(ex.getRequestMethod() + " " + path);
            // The datacenter list has dc0 down and dc1 active, both preferred, and the expected
            // requests show the client picking dc1. Any other path gets a 404 with no body.
            String body = path.endsWith("/cid/datacenters") ? "[{\"name\":\"dc0\",\"status\":\"down\",\"preferred\":true},{\"name\":\"dc1\",\"status\":\"active\",\"preferred\":true}]"
                    : path.endsWith("/cid/datacenters/dc1/urls") ? "{\"pandora\":\"" + configBase + "\"}"
                    : path.equals("/locate?service=asset") ? "127.0.0.1:" + assets.getAddress().getPort() : null;
            reply(ex, body == null ? 404 : 200, body == null ? new byte[0] : body.getBytes(), null);
        });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assets.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " https " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Accept-Language"));
            // Only /assets/cid/promo exists. Its response carries the ETag "e1" with the quotes
            // included, and the test later reads that exact value back from the saved file.
            boolean known = ex.getRequestURI().getPath().equals("/assets/cid/promo");
            reply(ex, known ? 200 : 404, known ? png.toByteArray() : new byte[0], known ? "\"e1\"" : null);
        });
        assets.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        // HttpsURLConnection's default factory is process-wide, so the client code trusts the
        // self-signed key without being changed.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        config.start();
        assets.start();
    }

    @After
    public void tearDown() {
        config.stop(0);
        assets.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    /**
     * sendResponseHeaders treats -1 as "no body" and 0 as a chunked body of unknown length, so an
     * empty array is sent with -1. Closing the stream ends the exchange.
     */
    static void reply(HttpExchange ex, int code, byte[] body, String etag) throws java.io.IOException {
        if (etag != null) {
            ex.getResponseHeaders().add("ETag", etag);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A key pair made once by the JDK's keytool for 127.0.0.1, used by the test servers and trusted by the client. */
    public static SSLContext selfSignedContext() throws Exception {
        // After the first call the cached context is returned, so keytool runs at most once per
        // JVM.
        if (ssl != null) {
            return ssl;
        }
        File store = File.createTempFile("pushkey", ".p12");
        // Only the unique temporary path is kept; the file itself is deleted so that keytool
        // creates the keystore.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "pn", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot block keytool; a nonzero exit
        // code fails the test.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so the client trusts the one certificate
        // the server presents.
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        ssl = context;
        return ssl;
    }

    /**
     * Builds a messaging event intent with a fixed message id and the given alternating key/value
     * extras, then creates the service and starts it with that intent.
     */
    void deliver(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("google.message_id", "m1");
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(FirebaseMessageService.class, intent).create().startCommand(0, 1);
    }

    List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushWithImageIsShownWithThePictureFromTheImageHostAndBroadcast() throws Exception {
        deliver("subject", "Sale", "body", "Gems half price", "type", "promo", "image", "promo");

        // The requests come in this order: the datacenters, dc1's URLs, the asset host lookup,
        // then the image over HTTPS with the Accept-Language the client sends.
        assertEquals(List.of("GET /config/cid/datacenters", "GET /config/cid/datacenters/dc1/urls", "GET /locate?service=asset",
                "GET https /assets/cid/promo en-US,en;q=0.8"), requests);
        Notification shown = posted().get(0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gems half price", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(SimplifiedAndroidUtils.CHANNEL_ID, shown.getChannelId());
        Bundle data = shadowOf(shown.contentIntent).getSavedIntent().getBundleExtra("pn_data_bundle");
        assertEquals("promo", data.getString("type"));
        // The image is saved in a directory named after the image key under the external push
        // folder, and its ETag is kept so it can be read back.
        assertTrue(new File(PNImageHelper.GetExternalPnFolder(app) + "/promo/image.jpg").exists());
        assertEquals("\"e1\"", PNImageHelper.getEtagAssetFromFile(app, "promo"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SimplifiedAndroidUtils.broadcastAction, broadcast.getAction());
        assertEquals("Gems half price", new JSONObject(broadcast.getStringExtra("get_broadcast_push")).getString("body"));
    }

    @Test
    public void pushesThatAreOffWithoutBodyOrOfABlockedTypeAreDropped() {
        // Each of the next three pushes meets one drop rule: pushes switched off, no body key, and
        // a blocked type.
        Prefs.setEnabled(app, false);
        deliver("body", "off", "type", "info");
        Prefs.setEnabled(app, true);
        deliver("title", "no body", "type", "info");
        SimplifiedAndroidUtils.SetTypeBlock("play", true);
        deliver("body", "blocked", "type", "play");
        assertEquals(0, posted().size());

        // play2 still passes even though play is blocked.
        deliver("body", "second line", "type", "play2");
        deliver("body", "third line", "type", "play2");
        Notification shown = posted().get(0);
        // With no subject, the title falls back to the app name.
        assertEquals(app.getString(com.solsatra.android.GloftLBPH.R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.InboxStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, shown.number);
        // Neither push names an image, so neither server is contacted.
        assertEquals(0, requests.size());
    }
}
