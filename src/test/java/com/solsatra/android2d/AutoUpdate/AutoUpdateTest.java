/*
 * Tests the in-game update flow against one local HTTP server on the settings' update port. A
 * version check POSTs the check URL with its placeholders filled in and maps the reply to a status
 * of 0, 1 or -1. A download of the .apk writes the file while a DownloadingDialog shows progress,
 * and then an install intent is started through the app's content provider. The server answers any
 * .apk path with SIZE zero bytes and any other path with the current answer. /slow.apk sends 8192
 * bytes and then waits on the release latch, so a test can act while the download is still
 * running. await polls a condition while draining the main looper, because the check and the
 * download run on their own threads and post their UI work there.
 */
package com.solsatra.android2d.AutoUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import app.update.DownloadingDialog;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.PackageUtils.AndroidUtils;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The in-game update the engine drives: version check against the update server, download with its dialog, install. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    static final int SIZE = 100000;
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Stays shut until a test or tearDown counts it down; the slow download waits on it for at
     * most five seconds.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * volatile because the server thread reads it while the test thread changes it between checks.
     */
    volatile String answer = "0";
    HttpServer server;
    String base;
    Application app;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SUtils.appContext = app;
        // The IS_DEMO extra is what lets isDemoGame report true in engineStatics.
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("IS_DEMO", "demo")).setup().get();
        AndroidUtils.SetActivityRef(activity);
        AutoUpdate.setActivity(activity);
        AutoUpdate.setContext(app);
        ApkInstaller.webView = null;
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkOperatorName("Net One");
        phone.setSimOperatorName("Sim One");
        // This static flag is cleared so that no confirmation state from an earlier test remains.
        DownloadingDialog.confirmShowing = false;
        // on the port of the update server address in the settings (URL-UPDATE)
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18481), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            String path = ex.getRequestURI().getPath();
            // Any .apk path gets SIZE zero bytes; every other path gets the current answer text.
            byte[] body = path.endsWith(".apk") ? new byte[SIZE] : answer.getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (path.equals("/slow.apk")) {
                    out.write(body, 0, 8192);
                    out.flush();
                    // With the first 8192 bytes already sent, the client has seen progress but not
                    // completion.
                    release.await(5, TimeUnit.SECONDS);
                    out.write(body, 8192, body.length - 8192);
                } else {
                    out.write(body);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Counting down frees a handler still blocked on a slow download, so stopping the server
        // does not wait on it.
        release.countDown();
        server.stop(0);
        AutoUpdate.setActivity(null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about five seconds, each first running posted
        // main-thread work. The final assert fails the test if time ran out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    int check(String url) throws InterruptedException {
        // Clearing lastCheckTime skips the 20-second guard, so each call really asks the server.
        AutoUpdate.lastCheckTime = 0;
        AutoUpdate.ResetCheckVersionUpdateStatus();
        if (url == null) {
            AutoUpdate.CheckVersionUpdateStatus();
        } else {
            AutoUpdate.CheckVersionUpdateStatus(url);
        }
        await(AutoUpdate::GetCheckVersionUpdateStatus);
        Thread.sleep(100); // the check thread saves the link and sets the flag once more before it ends
        return AutoUpdate.updateStatus;
    }

    File downloadDir() {
        return new File(app.getExternalFilesDir(null), "download");
    }

    @Test
    public void versionCheckPostsTheRewrittenQueryAndReadsTheAnswer() throws Exception {
        File stale = new File(downloadDir(), "GloftLBPH.bin");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        String url = base + "/check?game=x&lvl=0&a=1&igpcode=old&b=2&ver=0&roam=IS_NETWORK_ROAMING&op=NETWORK_OPERATOR_NAME&end=1";

        // A reply of 0 means no update; the check also deletes the leftover GloftLBPH.bin.
        assertEquals(0, check(url));
        assertFalse(stale.exists());
        // The placeholders are filled in: lvl gets the SDK level, igpcode the GAME-IGP-CODE
        // property, ver the installed version, roam false, and op the network operator name
        // URL-encoded. The other parameters keep their places.
        assertEquals("POST /check?game=x&lvl=" + Build.VERSION.SDK_INT + "&a=1&igpcode=" + UtilsWrapper.getAppProperty("GAME-IGP-CODE")
                + "&b=2&ver=" + SUtils.getVersionInstalled() + "&roam=false&op=Net%20One&end=1", requests.get(0));

        answer = "update: http://127.0.0.1/game.apk";
        // An update: reply gives status 1, and its link is saved.
        assertEquals(1, check(url));
        assertEquals("http://127.0.0.1/game.apk", AutoUpdate.LoadDownloadLink());

        answer = "busy";
        // A busy reply gives -1 and clears the saved link.
        assertEquals(-1, check(url));
        assertEquals("", AutoUpdate.LoadDownloadLink());

        // a second check within 20 s asks nothing and still tells the engine it is done
        AutoUpdate.ResetCheckVersionUpdateStatus();
        AutoUpdate.CheckVersionUpdateStatus(url);
        assertTrue(AutoUpdate.GetCheckVersionUpdateStatus());
        // There are still three requests, because the guard answered without contacting the
        // server.
        assertEquals(3, requests.size());

        // without an address the check asks the update server of the settings, with the installed version
        answer = "0";
        assertEquals(0, check(null));
        String asked = requests.get(3);
        // The default address is under /update/ and takes ver from MIDlet-Version.
        assertTrue(asked, asked.startsWith("POST /update/?") && asked.contains("&ver=" + UtilsWrapper.getAppProperty("MIDlet-Version") + "&"));
    }

    @Test
    public void updateDownloadsWithItsDialogAndStartsTheInstaller() throws Exception {
        // Set before the download so the dialog built for it uses this title size.
        AutoUpdate.setDownloadDialogTitleFontSize(21f);
        check(base + "/check?x&lvl=0&a&igpcode=0&b&ver=0&c");
        AutoUpdate.StartUpdateGame(base + "/game.apk");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's runnables were posted before the install started

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The install intent points at the APK through the app's content provider under
        // external/download, not through a file path.
        assertEquals("content://com.solsatra.android.GloftLBPH.provider/external/download/GloftLBPH.apk", install.getData().toString());
        assertEquals(SIZE, new File(downloadDir(), "GloftLBPH.apk").length());
        DownloadingDialog dialog = (DownloadingDialog) ShadowDialog.getLatestDialog();
        assertEquals(21f, dialog.titleView.getTextSize(), 0.01f);
        assertEquals(100, dialog.progressBar.getProgress());
        // Once the installer has started, the dialog is closed, downloading is over and the
        // activity stays open.
        assertFalse(dialog.isShowing());
        assertFalse(AutoUpdate.isDownloading());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksFirstAndYesCancelsTheDownload() throws Exception {
        check(base + "/check?x&lvl=0&a&igpcode=0&b&ver=0&c");
        AutoUpdate.StartUpdateGame(base + "/slow.apk");
        // Waiting for some progress on slow.apk means the first 8192 bytes have arrived and the
        // server is holding back the rest.
        await(() -> ShadowDialog.getLatestDialog() instanceof DownloadingDialog && ((DownloadingDialog) ShadowDialog.getLatestDialog()).progress > 0);
        DownloadingDialog dialog = (DownloadingDialog) ShadowDialog.getLatestDialog();

        // The status chooses which question Back asks: 2 gives the exit confirmation and 1 the
        // cancel confirmation.
        AutoUpdate.SetStatus(2);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.string_autoupdate_confirmation_exit), shadowOf(confirm).getTitle().toString());
        // The download is paused while the question is open, and the negative button resumes it.
        assertTrue(ApkInstaller.paused);
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApkInstaller.paused);

        AutoUpdate.SetStatus(1);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.string_autoupdate_confirmation_cancel), shadowOf(confirm).getTitle().toString());
        // Here the neutral button is the one that requests cancellation.
        confirm.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the server lets the download thread move on; the test then waits for the
        // partial GloftLBPH.bin to be removed.
        release.countDown();
        await(() -> !new File(downloadDir(), "GloftLBPH.bin").exists());

        assertTrue(ApkInstaller.cancelRequested);
        assertFalse(dialog.isShowing());
        // No install intent was started after the cancel.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineUpdateShowsTheFailureDialogAndOkEndsTheUpdate() throws Exception {
        // A null active network means offline, so the update fails before making any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AutoUpdate.StartUpdateGame("");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.string_autoupdate_no_connection), shadowOf(failure).getMessage().toString());
        failure.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the failure dialog's button finishes the activity.
        assertTrue(activity.isFinishing());
        assertEquals(0, requests.size());
    }

    @Test
    public void engineStatics() throws Exception {
        AutoUpdate.SetStatus(3);
        assertEquals(3, AutoUpdate.GetStatus());
        AutoUpdate.SetStatus(5);
        assertEquals(5, AutoUpdate.GetStatus());
        AutoUpdate.SetGameLanguage("CN");
        // Game language codes are mapped: CN becomes ZH and ES_LATAM becomes EC.
        assertEquals("ZH", ApkInstaller.language);
        AutoUpdate.SetGameLanguage("ES_LATAM");
        assertEquals("EC", ApkInstaller.language);
        assertTrue(AutoUpdate.isDemoGame());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network does not count as Wi-Fi; only the Wi-Fi type does.
        assertFalse(AutoUpdate.IsConnectedWifi());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AutoUpdate.IsConnectedWifi());

        // The size is learned from the server's answer for game.apk, which is SIZE bytes long, and
        // loadDownloadSize reads the stored value back.
        AutoUpdate.saveDownloadSize(base + "/game.apk");
        assertEquals(SIZE, AutoUpdate.loadDownloadSize());
    }
}
