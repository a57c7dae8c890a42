package com.solsatra.android2d.igp;

import com.solsatra.android.GloftLBPH.FrameworkApplication;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.PushNotification.RemotePushTest;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMSUtils;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the promotion servers (feed, mix, images, download link, APK) on 127.0.0.1, and the host set-up the
 * tests share. An HTTP/1.1 socket server over TLS, with the test key that the client trusts while the server runs
 * (RemotePushTest.selfSignedContext): the download-link request carries '|' in its query, as the real server takes
 * it, which com.sun.net.httpserver refuses.
 */
class IgpServer {
    final ServerSocket socket;
    final String base;
    /** path -> {status, body}; unknown paths answer 404. */
    final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    /** "path header-name" -> value of the last request to that path */
    final Map<String, String> lastHeaders = new ConcurrentHashMap<>();
    final SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    IgpServer() throws Exception {
        socket = RemotePushTest.selfSignedContext().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "https://127.0.0.1:" + socket.getLocalPort();
        HttpsURLConnection.setDefaultSSLSocketFactory(RemotePushTest.selfSignedContext().getSocketFactory());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    answer(s);
                } catch (Exception ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    void answer(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] line = in.readLine().split(" ");
        String target = line[1];
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
            lastHeaders.put(path + " " + h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        }
        requests.add(target);
        Object[] r = replies.getOrDefault(path, new Object[] {404, ""});
        byte[] body = r[1] instanceof String ? ((String) r[1]).getBytes(StandardCharsets.UTF_8) : (byte[]) r[1];
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + r[0] + " X\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    void reply(String path, int status, Object body) {
        replies.put(path, new Object[] {status, body});
    }

    void stop() throws Exception {
        socket.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    /** The game's activity as UtilsWrapper sees it, the settings file loaded, and every server address pointed here. */
    Activity host() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameworkApplication.getContext(RuntimeEnvironment.getApplication());
        SUtils.setActivity(host);
        SMSUtils.gameInstance = host;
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
