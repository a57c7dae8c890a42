package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.sms.SMSProfile;
import app.sms.UnlockPurchaseThread;

import com.solsatra.android.GloftLBPH.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The profile server and the unlock purchase through the billing server, both stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UnlockServerTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's thread and read on the test thread, so both sides synchronize on
     * this map.
     */
    private final Map<String, String> lastQuery = new HashMap<>();
    /** The billing stand-in refuses unless a test pays. */
    private volatile boolean paid = false;
    private Start start;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; the real port is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/unlock/android_2d.php", this::profiles);
        server.createContext("/billing", this::billing);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The URL is static, so it is set before Start is launched and reset to null in tearDown.
        SMSXPlayer.profileServerUrl = base + "/unlock/android_2d.php";

        start = DemoUnlockTestSupport.launchWithSimPastDisclaimer();
    }

    @After
    public void tearDown() {
        SMSXPlayer.profileServerUrl = null;
        server.stop(0);
    }

    /**
     * Splits the raw query on & and then on the first =, URL-decoding both sides; "a=1&b=x%7Cy"
     * gives a→1 and b→x|y, a repeated key keeps its last value, and a missing query gives an empty
     * map.
     */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The body length is given in UTF-8 bytes, and closing the stream completes the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers the SIM operator's unlock profile: short code 54321, price 2.49. */
    private void profiles(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        synchronized (lastQuery) {
            lastQuery.clear();
            lastQuery.putAll(q);
        }
        if (!"00101".equals(q.get("sim_operator")) || !"unlock".equals(q.get("ptype"))) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        // The asserted values come from this XML: property 0 is 77 and property 12 is 54321.
        reply(exchange, "<profiles><profile type=\"0\"><p i=\"0\">77</p><p i=\"2\">Testland||001||TL||link||001</p>"
                + "<p i=\"3\">Standin Mobile[00101]</p><p i=\"4\">2.49 EUR</p><p i=\"5\">0</p><p i=\"6\">SMS</p>"
                + "<p i=\"10\">2.49</p><p i=\"11\">BUY</p><p i=\"12\">54321</p>"
                + "<p i=\"14\">en||Get the full game for 2.49 EUR.||One SMS of 2.49 EUR.</p><p i=\"16\">EUR</p></profile></profiles>");
    }

    /** b=unlockpurchase|game|profile|unique code|price mode: FAILURE unless paid, then SUCCESS with the unlock code. */
    private void billing(HttpExchange exchange) throws IOException {
        // The b parameter is split on |, so element 0 is the action and element 3 the unique code;
        // for "unlockpurchase|GAME|1|CODE|STANDARD", the code is generated from CODE.
        String[] order = query(exchange).get("b").split("\\|");
        if (!"unlockpurchase".equals(order[0]) || order.length < 5) {
            reply(exchange, "FAILURE|40");
        } else if (!paid) {
            // An unpaid order returns error 12, which the test then reads through
            // SMSXPlayer.getLastErrorCode.
            reply(exchange, "FAILURE|12");
        } else {
            reply(exchange, "SUCCESS|T1|" + SMSUtils.UnlockCodeGenerator(order[3]));
        }
    }

    @Test
    public void profileComesFromServerAndIsCached() {
        SMSProfileManager manager = SMSModel.getSMSProfileManagerFormSlot(0);
        SMSXPlayer player = new SMSXPlayer(SMSModel.getSimDeviceInfoFormSlot(0));
        // The load must send the SIM operator's name and the language, which the handler captured
        // in lastQuery.
        assertTrue(manager.loadProfilesFromServer(player));
        synchronized (lastQuery) {
            assertEquals("Standin Mobile", lastQuery.get("sim_operator_name"));
            assertEquals("en", lastQuery.get("lang"));
        }
        SMSProfile profile = manager.getCurrentProfile();
        assertEquals("77", profile.getProperty(0));
        assertEquals("54321", profile.getProperty(12));
        // Start reports profile type "1" after a load from the server and "2" after a load from
        // the cache.
        assertEquals("1", Start.getProfileType());
        assertTrue(SMSModel.isProfileCached("00101"));

        // server gone: the cached profile is used
        server.stop(0);
        manager.loadProfilesFromServer(new SMSXPlayer(SMSModel.getSimDeviceInfoFormSlot(0)));
        assertEquals("77", manager.getCurrentProfile().getProperty(0));
        assertEquals("2", Start.getProfileType());
    }

    private void buyThroughServer() throws InterruptedException {
        // The thread gets the billing URL, the game and unique code, STANDARD, the profile type
        // and serial key; join waits at most 20 s, and idling then applies on the main thread what
        // the result changed.
        UnlockPurchaseThread purchase = new UnlockPurchaseThread(start, base + "/billing", "GAME", "1",
                SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"), "STANDARD", Start.getProfileType(), Start.getSerialKey());
        purchase.start();
        purchase.join(20000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serverPurchaseUnlocksOnlyWhenPaid() throws InterruptedException {
        buyThroughServer();
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(12, SMSXPlayer.getLastErrorCode());

        // The same purchase made again after paying must unlock and show the silent unlocked
        // layout.
        paid = true;
        buyThroughServer();
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(R.layout.layout_unlocked_silent, SMSModel.currentLayoutId);
    }
}
