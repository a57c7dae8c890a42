package com.solsatra.android2d.igp;

import com.solsatra.android.GloftLBPH.FrameworkApplication;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.sun.net.httpserver.HttpServer;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the promotion servers (feed, mix, images, download link, APK) on 127.0.0.1, and the host set-up the tests share. */
class IgpServer {
    final HttpServer server;
    final String base;
    /** path -> {status, body}; unknown paths answer 404. */
    final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    final Map<String, String> lastHeaders = new ConcurrentHashMap<>();

    IgpServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            ex.getRequestHeaders().forEach((k, v) -> lastHeaders.put(k.toLowerCase(), v.get(0)));
            Object[] r = replies.getOrDefault(ex.getRequestURI().getPath(), new Object[] {404, new byte[0]});
            byte[] body = r[1] instanceof String ? ((String) r[1]).getBytes("UTF-8") : (byte[]) r[1];
            ex.sendResponseHeaders((Integer) r[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void reply(String path, int status, Object body) {
        replies.put(path, new Object[] {status, body});
    }

    void stop() {
        server.stop(0);
    }

    /** The game's activity as UtilsWrapper sees it, the settings file loaded, and every server address pointed here. */
    Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameworkApplication.getContext(RuntimeEnvironment.getApplication());
        SUtils.setActivity(host);
        UtilsWrapper.appContext = host;
        System.setProperty("http.agent", "Robolectric");
        System.loadLibrary("Game");
        SUtils.sentinelValue = -1;
        IGPLoading.loadingThread = null;
        UtilsWrapper.getAppProperty("GAME-IGP-CODE");
        UtilsWrapper.jadProperties.put("IGP-FEED-URL", base + "/redir/appleads.php");
        UtilsWrapper.jadProperties.put("IGP-MIX-URL", base + "/digp/");
        UtilsWrapper.jadProperties.put("IGP-DOWNLOAD-URL", base + "/freemium/game/");
        return host;
    }
}
