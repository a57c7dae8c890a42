/*
 * Exercises the game-detail screens of the promotion module under Robolectric, with the local TLS
 * server from IgpServer answering their requests. Before each test, the loader's feed step runs on
 * the embedded data, so games are chosen by index and type from that list. Each test then drives a
 * screen, sets replies with server.reply and pumps the main looper. It checks what is left behind:
 * started intents, dialogs, preferences, downloaded files, SMS purchase fields and tracking calls
 * in EngineRecord. Stopping the server after each test also restores the default HTTPS socket
 * factory.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMS;

import engine.EngineRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** Game detail and purchase, freemium download, mix update, trailer, test launcher, tracking. */
@RunWith(RobolectricTestRunner.class)
public class IGPDetailTest {
    /**
     * A new server for each test, so replies and recorded requests do not carry over between
     * tests.
     */
    IgpServer server;
    /**
     * The activity from server.host(); intents are started from it and the preferences checked
     * below belong to it.
     */
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = new IgpServer();
        host = server.host();
        // the loader the feed path runs, without a screen: embedded data with 1 html5, 1 premium and 2 freemium games
        IGPLoading.initActivity = host;
        // Language, orientation, welcome mode and default mix are fixed and loadStep is reset to 0
        // before the feed step, so every test starts from the same embedded list.
        IGP.languageIndex = 0;
        IGP.isPortrait = false;
        IGP.welcomeMode = false;
        IGP.useDefaultMix = true;
        IGPLoading.loadStep = 0;
        IGPLoading.updateLoadingForGetFeed();
        // Drops the activity the feed step started, so getNextStartedActivity in a test returns
        // only what that test opened.
        shadowOf(host).getNextStartedActivity();
        // Empties the engine record so that later take() calls return only tracking done inside
        // the test.
        EngineRecord.take();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A device with a SIM card. */
    static void insertSimCard(Activity host) {
        // Sets a ready SIM state, operator and network operator on the shadow telephony manager
        // before any purchase screen is built.
        ShadowTelephonyManager sim = shadowOf(host.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("00101");
        sim.setSimOperatorName("Test Mobile");
        sim.setNetworkOperator("00101");
        sim.setNetworkOperatorName("Test Mobile");
    }

    @Test
    public void premiumBuyGoesToTheSmsPurchase() {
        insertSimCard(host);
        // Index 1 with type 1 picks the premium game of the embedded list.
        Intent open = new Intent(host, IGPScreenshot.class).putExtra("GAME_INDEX", 1).putExtra("GAME_TYPE", 1);
        IGPScreenshot detail = Robolectric.buildActivity(IGPScreenshot.class, open).setup().get();
        // The flow is started directly rather than through a button, and its outcome is read from
        // the static SMS fields.
        detail.startPurchaseFlow();
        assertEquals("DIGP254", SMS.digpPageTag);
        assertEquals(2, SMS.igpTierA);
    }

    @Test
    public void freemiumDownloadParksTheInstallUntilItIsAllowed() throws Exception {
        // The link reply is a '|'-separated body whose last field points at this server's APK
        // path, which serves 2048 zero bytes.
        server.reply("/freemium/game/", 200, "a|10003|b|" + server.base + "/apk/frontier.apk");
        server.reply("/apk/frontier.apk", 200, new byte[2048]);
        // Index 2 with type 0 picks a free game without a trailer; its code FRMA is handed on to
        // the download screen.
        Intent open = new Intent(host, IGPScreenshot.class).putExtra("GAME_INDEX", 2).putExtra("GAME_TYPE", 0);
        IGPScreenshot detail = Robolectric.buildActivity(IGPScreenshot.class, open).setup().get();
        // a free game without trailer goes straight to the download screen
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals("FRMA", download.getStringExtra("GAME_CODE"));
        IGPDownloadFreemium screen = Robolectric.buildActivity(IGPDownloadFreemium.class, download).setup().get();
        // The download runs off the main thread, so waitFor polls until the APK was requested. By
        // then the link request has been made and can be checked.
        IGPListTest.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/apk/")));
        String link = server.requests.stream().filter(r -> r.startsWith("/freemium/game/")).findFirst().get();
        // The link query must carry the '|'-joined b value plus the origin, version and igp_type
        // parameters; the whole link is the assertion message.
        assertTrue(link, link.contains("b=getfreedownloadlinkdigp|") && link.contains("&digp_origin=LBPH&") && link.contains("&digp_version=2.5.4&igp_type=DIGP"));

        // not on Wi-Fi: the 3G confirmation comes first
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        File apk = new File(host.getExternalFilesDir(null), "LBPH_Tempdownload/frontier.apk");
        // Registers 1000 total, free and available blocks for the download folder before the
        // download starts, so StatFs reads for that folder return these figures.
        ShadowStatFs.registerStats(apk.getParentFile(), 1000, 1000, 1000);
        confirm.findViewById(R.id.btn_dialog3G_DownloadNow).performClick();
        // Waits up to about 5 s, idling the looper, until the download sets isNeedInstallGame in
        // the host's preferences.
        for (int i = 0; i < 500 && !host.getPreferences(0).getBoolean("isNeedInstallGame", false); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2048, apk.length());
        // take() returns everything recorded since setUp, so the tracking call for code FRMA must
        // be among those entries.
        assertTrue(EngineRecord.take().contains("IGP.nativeTrackEvent(51909,234550,DIGP254,FRMA,234551,3,216527,238557)"));
        // installs from unknown sources are not allowed yet: the settings open and the install waits
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(screen).getNextStartedActivity().getAction());
        // The stored path is the folder of the APK, not the file itself.
        assertEquals(apk.getParent(), host.getPreferences(0).getString("newAPKPath", ""));

        // the next launch installs it from the list screen through the file provider
        IGPPocketHD.launchIGP("EN", false, true);
        Intent loading = shadowOf(host).getNextStartedActivity();
        assertTrue(loading.getBooleanExtra("isNeedInstallGame", false));
        IGPNew list = Robolectric.buildActivity(IGPNew.class, new Intent(host, IGPNew.class).putExtras(loading)).setup().get();
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // The data is a content URI from the app's file provider, with the external files folder
        // mapped to the "external" segment.
        assertEquals("content://com.solsatra.android.GloftLBPH.provider/external/LBPH_Tempdownload/frontier.apk", install.getDataString());
    }

    @Test
    public void failedDownloadOffersTheShopPage() {
        // the offline feed's list, as load step 11 of the loading screen reads it: Pocket Racer, Frontier Rally, Castle Builders
        IGPLoading.currentActivity = host;
        // Loading the offline feed replaces the list from setUp, so index 1 with type 0 now refers
        // to that feed's entry.
        IGPDownloadOnlineMix.loadOfflineFeed();
        Intent open = new Intent(host, IGPScreenshot.class).putExtra("GAME_INDEX", 1).putExtra("GAME_TYPE", 0);
        IGPScreenshot detail = Robolectric.buildActivity(IGPScreenshot.class, open).setup().get();
        // Drops the download screen that the detail starts for a free game.
        shadowOf(detail).getNextStartedActivity();
        // the download screen answers 102: a failure dialog whose button opens the game's shop page
        detail.onActivityResult(100, 102, null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("The download failed.\nGet the game from the shop.", ((TextView) failed.findViewById(R.id.txt_time_out)).getText().toString());
        // the screen stays under its dialog until a button is pressed: "OK" dismisses, the other button opens the shop
        assertFalse(detail.isFinishing());
        assertEquals("OK", ((TextView) failed.findViewById(R.id.dialogButtonOK)).getText().toString());
        assertEquals("Settings", ((TextView) failed.findViewById(R.id.dialogButtonSettings)).getText().toString());
        failed.findViewById(R.id.dialogButtonSettings).performClick();
        assertTrue(detail.isFinishing());
        String page = shadowOf(detail).getNextStartedActivity().getDataString();
        // Only the prefix is checked, since more query parameters follow.
        assertTrue(page, page.startsWith("http://127.0.0.1:8089/redir/?from=LBPH&game=2001&game_type=IGP&ver=2.5.4&ctg=SCFR"));
        // Only the tail of the tracking call is matched. Its last field differs from the one in
        // the download test.
        assertTrue(EngineRecord.take().contains(",DIGP254,FRMA,234551,3,216527,241279)"));
    }

    @Test
    public void linkReplyOtherThanOkIsAFailure() {
        // Status 503 with an otherwise well-formed body, so the link can be refused only on its
        // status.
        server.reply("/freemium/game/", 503, "a|10003|b|" + server.base + "/apk/old.apk");
        // downloadUrl is cleared first, so the assert shows the APK path in the body was not
        // taken.
        IGPDownloadFreemium.downloadUrl = "";
        assertFalse(IGPDownloadFreemium.getDownloadLinkResult());
        assertEquals("", IGPDownloadFreemium.downloadUrl);
    }

    /**
     * Builds one product element of the mix XML. Image URLs follow base/img/<code>_<kind>.png for
     * logo, splash, shot and icon, and the trailer URL lies under /video/. No reply covers
     * /video/, so the server answers it with 404.
     */
    static String product(String id, String code, String type, String list, String pkg, String expiry, String base) {
        String img = base + "/img/" + code;
        return "<product id=\"" + id + "\" compatible=\"1\"><name>Game " + code + "</name><igp>" + code + "</igp><type>" + type
                + "</type><list>" + list + "</list><trailerUrl>" + base + "/video/" + code + ".mp4</trailerUrl><package_name>" + pkg
                + "</package_name><logo>" + img + "_logo.png</logo><splash>" + img + "_splash.png</splash><screenshot>" + img
                + "_shot.png</screenshot><icon>" + img + "_icon.png</icon><expiry_date>" + expiry + "</expiry_date><description>About "
                + code + "</description></product>";
    }

    @Test
    public void mixUpdateSwitchesToTheDownloadedGamesAndPlaysATrailer() throws Exception {
        String b = server.base;
        // Three products: FRMC free and normal, PRMD premium and featured, FRME free with an
        // expiry date in the past. welcome_display is 2.
        server.reply("/digp/LBPH/xhdpi", 200, "<igp_list welcome_display=\"2\" ads_interstitial_display=\"0\" blank_display=\"0\">"
                + product("11", "FRMC", "freemium", "normal", "com.solsatra.android.frontierc", "", b)
                + product("12", "PRMD", "premium", "featured", "com.solsatra.android.pocketd", "", b)
                + product("13", "FRME", "freemium", "normal", "com.solsatra.android.expirede", "2001-01-01 00:00:00", b) + "</igp_list>");
        // The bytes of a bundled drawable serve as the PNG for every image, so downloaded files
        // decode as images.
        byte[] png;
        try (InputStream in = host.getResources().openRawResource(R.drawable.wigp_arrow_up)) {
            png = in.readAllBytes();
        }
        // 3 codes times 4 kinds gives 12 replies, one for each image URL that product() writes.
        for (String code : new String[] {"FRMC", "PRMD", "FRME"}) {
            for (String kind : new String[] {"logo", "splash", "shot", "icon"}) {
                server.reply("/img/" + code + "_" + kind + ".png", 200, png);
            }
        }
        // featured PRMD is installed on the device, FRME has expired
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.solsatra.android.pocketd";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // PRMD's package is registered with the shadow package manager, so the device reports it
        // as installed.
        shadowOf(host.getPackageManager()).installPackage(installed);

        // what load step 10 does before it starts the update, then the update itself
        IGPUtils.createdSDPath();
        IGPDownloadOnlineMix.mixDownloading = false;
        // run() is called on the test thread, so the mix and its images are on disk when it
        // returns.
        new IGPDownloadOnlineMix().run();
        // lastHeaders keys are the path plus the lower-cased header name, so this reads the Accept
        // header of the mix request.
        assertEquals("application/vnd.solsatra.digp-v1.1.0+xml", server.lastHeaders.get("/digp/LBPH/xhdpi accept"));
        assertTrue(new File(host.getExternalFilesDir(null), "LBPH/FRMC_splash.png").exists());
        IGP.updateIGPData();
        assertFalse(IGP.useDefaultMix);
        // Of the 3 products only FRMC remains: PRMD is installed and FRME has expired.
        assertEquals(1, IGP.gameItems.size());
        assertEquals("FRMC", IGP.gameItems.get(0).name);
        assertTrue(IGP.gameItems.get(0).url.startsWith("http://127.0.0.1:8089/redir/?from=LBPH&game=FRMC&game_type=IGP&ver=2.5.4&ctg=SCFR"));
        // The welcome_display attribute is kept as the string "2" in the preferences.
        assertEquals("2", host.getPreferences(0).getString("IGP_MIX_WELCOME_DISPLAY", ""));

        // its trailer: no answer from the video within 30 s brings the time-out popup
        Intent play = new Intent(host, IGPVideo.class).putExtra("GAME_INDEX", 0).putExtra("GAME_TYPE", 0);
        Robolectric.buildActivity(IGPVideo.class, play).setup();
        // Advances the main looper clock by 31 s, past the 30 s limit, so the time-out runs
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Time out", ((TextView) popup.findViewById(R.id.txt_title_time_out)).getText().toString());
    }

    @Test
    public void demoLauncherOpensTheLoadingScreen() {
        IGPDemo demo = Robolectric.buildActivity(IGPDemo.class).setup().get();
        // The language view is clicked once before entering, and the loading intent then carries
        // language 1 rather than the default 0.
        demo.findViewById(R.id.wigp_tv_language).performClick();
        demo.findViewById(R.id.wigp_tv_enter_igp).performClick();
        Intent loading = shadowOf(demo).getNextStartedActivity();
        assertEquals(IGPLoading.class.getName(), loading.getComponent().getClassName());
        assertEquals(1, loading.getIntExtra("language", 0));
        // hasWelcomePage is read with false as its default, so true shows that the launcher set
        // it.
        assertTrue(loading.getBooleanExtra("hasWelcomePage", false));
    }
}
