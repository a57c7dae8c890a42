/*
 * Walks the promotion module from the engine's launch call, through the loading steps, to its two
 * list screens, with the local TLS server from IgpServer answering feed, mix, link and APK
 * requests. openList launches, waits for the loading thread and builds the list screen from the
 * intent it starts. Other tests call the feed request and the welcome schedule directly and check
 * preferences, started intents and IGPPocketHD's static flags. Background work is awaited by
 * polling or by joining the loading thread before the main looper is idled. Tracking calls are
 * read from EngineRecord, which setUp empties.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The engine's launch, the loading steps, the welcome schedule and feed, and both list screens. */
@RunWith(RobolectricTestRunner.class)
public class IGPListTest {
    /**
     * A new server for each test, so recorded requests start empty.
     */
    IgpServer server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = new IgpServer();
        host = server.host();
        EngineRecord.take();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Polls every 10 ms for at most 1500 rounds, about 15 s, then asserts once more so a time-out
     * fails the test. It does not idle the main looper, so it only suits conditions set off the
     * main thread.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Gives the list room for every row. */
    static void layOut(ListView list) {
        // Exact specs of 480 by 4000 px make the ListView lay out every row; getChildAt returns
        // only rows that were laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The engine's launch, through the loading screen, to the list screen. */
    IGPNew openList() throws Exception {
        // The one-argument launch; its loading intent must be the first activity the host starts.
        IGPPocketHD.launchIGP("EN");
        Intent loading = shadowOf(host).getNextStartedActivity();
        assertEquals(IGPLoading.class.getName(), loading.getComponent().getClassName());

        IGPLoading screen = Robolectric.buildActivity(IGPLoading.class, loading).setup().get();
        // Waits up to 10 s for the loading thread, then idles the main looper so what the thread
        // posted runs, including the start of the list screen.
        IGPLoading.loadingThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(IGPNew.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(IGPNew.class, list).setup().get();
    }

    /** A finger down and up in the middle of the view, a second after the last tap. */
    static void tap(View view) {
        // The looper clock moves on by 1 s first, so taps in a row are a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The view's centre on screen: at (0, 100) with width 200 and height 50 it gives x = 100
        // and y = 125.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up carry the same event time, so the tap has no duration.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void launchRunsTheLoadStepsAndListsTheGames() throws Exception {
        IGPNew igpNew = openList();
        RecyclerView rows = igpNew.findViewById(R.id.igp_recycler_games);
        // the offline feed (raw data_igp) replaces the embedded list while the default mix is in use
        assertEquals(3, rows.getChildCount());
        assertEquals("Pocket Racer", ((TextView) rows.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.buy_item)).getText().toString().startsWith("Buy"));
        // each row shows its own game's images: Frontier Rally is the third game of the embedded data (html5, premium, free, free)
        ImageView splash = rows.getChildAt(1).findViewById(R.id.bg_item);
        // assertSame requires the very bitmap object held at index 2, not an equal copy.
        assertSame(IGP.thumbnailBitmaps.get(2), ((BitmapDrawable) splash.getDrawable()).getBitmap());
        // load step 10 tracks the opening with the embedded-mix id
        assertTrue(EngineRecord.take().contains("IGP.nativeTrackEvent(51909,234550,DIGP254,N/A,0,0,"));
        // the mix update asked the mix server for this game's mix
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/digp/LBPH/")));

        // The More games button opens a page whose query carries op MORE, category CCTL and the
        // language EN given to launchIGP.
        igpNew.findViewById(R.id.wigp_btn_more_games).performClick();
        assertTrue(shadowOf(igpNew).getNextStartedActivity().getDataString().contains("op=MORE&ctg=CCTL&lg=EN"));
    }

    @Test
    public void listRowsOpenTheirDetailToBuyOrDownload() throws Exception {
        // The SIM is needed for the premium purchase, and the link and APK replies serve the free
        // row later in this test.
        IGPDetailTest.insertSimCard(host);
        server.reply("/freemium/game/", 200, "a|10003|b|" + server.base + "/apk/frontier.apk");
        server.reply("/apk/frontier.apk", 200, new byte[2048]);
        IGPNew list = openList();
        RecyclerView rows = list.findViewById(R.id.igp_recycler_games);

        // premium row: its detail screen buys through the Buy button and through Next in the hint area
        rows.getChildAt(0).findViewById(R.id.buy_item).performClick();
        // Each row click makes the list start the detail screen, which is built here from that
        // intent.
        IGPScreenshot premium = Robolectric.buildActivity(IGPScreenshot.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The tag is cleared before each tap, so each assert sees only the value that tap wrote.
        SMS.digpPageTag = null;
        tap(premium.findViewById(R.id.buy_item));
        assertEquals("DIGP254", SMS.digpPageTag);
        SMS.digpPageTag = null;
        tap(premium.findViewById(R.id.wigp_btn_screenshot_skip));
        assertEquals("DIGP254", SMS.digpPageTag);

        // free row without trailer: its detail hands on to the download, whose 3G confirmation names the game
        rows.getChildAt(1).findViewById(R.id.buy_item).performClick();
        // For a free game without a trailer, the detail starts the download screen itself while it
        // is being created.
        IGPScreenshot free = Robolectric.buildActivity(IGPScreenshot.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Intent download = shadowOf(free).getNextStartedActivity();
        assertEquals("FRMA", download.getStringExtra("GAME_CODE"));
        Robolectric.buildActivity(IGPDownloadFreemium.class, download).setup();
        // Polls up to 700 rounds, 10 ms apart, idling the main looper, until the 3G dialog posted
        // from the download thread appears.
        for (int i = 0; i < 700 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_view_dialog3G_game_name);
        assertEquals("Frontier Rally", name.getText().toString());
    }

    @Test
    public void welcomePageOpensOnTheThirdRunAndOncePerRun() {
        SharedPreferences prefs = host.getPreferences(0);
        // First run: NumRunGame goes from 0 to 1 and nothing opens.
        IGPPocketHD.launchIGP("EN", false, true);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, prefs.getInt("NumRunGame", 0));

        // With sentinelValue at -1 and the counter set to 2, the next launch counts as the third
        // run. The welcome page opens and sentinelValue becomes 0.
        SUtils.sentinelValue = -1;
        prefs.edit().putInt("NumRunGame", 2).commit();
        IGPPocketHD.launchIGP("EN", false, true);
        Intent loading = shadowOf(host).getNextStartedActivity();
        assertTrue(loading.getBooleanExtra("hasWelcomePage", false));
        assertEquals(0, SUtils.sentinelValue);

        // A further launch, with sentinelValue now 0, opens nothing.
        IGPPocketHD.launchIGP("EN", false, true);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void feedAnswerOpensTheOldListWithRowsMoreGamesAndBack() throws Exception {
        // A 200 reply of "DIGP|" is a feed answer that opens the list.
        server.reply("/redir/appleads.php", 200, "DIGP|");
        IGPPocketHD.gettingFeedIGP(0, false, true, "EN");
        // The feed is fetched in the background, so the test polls its finish flag and then joins
        // the loading thread for up to 10 s.
        waitFor(IGPPocketHD::isFinishGetFeedIGP);
        // The first recorded request is the feed, with game code, language, digp flag and game
        // version in its query.
        assertTrue(server.requests.get(0).startsWith("/redir/appleads.php?game_code=LBPH&"));
        assertTrue(server.requests.get(0).contains("&lg=EN&digp=1&game_ver=1.0.0"));
        IGPLoading.loadingThread.join(10000);
        assertTrue(IGPPocketHD.isFinishLoadingIGP());

        // After this feed the host starts the older list screen IGP, not IGPNew.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(IGP.class.getName(), open.getComponent().getClassName());
        IGP igp = Robolectric.buildActivity(IGP.class, open).setup().get();
        // Window focus is given by hand; after it, isRunning reports true.
        igp.onWindowFocusChanged(true);
        assertTrue(IGPPocketHD.isRunning());
        ListView list = igp.findViewById(R.id.igp_listview_games);
        // 4 rows, matching the embedded data's html5, premium and two free games.
        assertEquals(4, list.getAdapter().getCount());

        // html5 row: a launcher shortcut is requested and its page opens on return
        layOut(list);
        list.getChildAt(0).findViewById(R.id.wigp_img_splash_game).performClick();
        // The html5 row starts nothing at once; its page is started only by onResume.
        assertNull(shadowOf(igp).getNextStartedActivity());
        igp.onResume();
        String page = shadowOf(igp).getNextStartedActivity().getDataString();
        assertEquals("https://redirect.example/redir/?from=", page);
        // premium row: the detail screen
        layOut(list);
        list.getChildAt(1).findViewById(R.id.wigp_img_splash_game).performClick();
        Intent detail = shadowOf(igp).getNextStartedActivity();
        assertEquals(IGPScreenshot.class.getName(), detail.getComponent().getClassName());
        // The -1 default would show a missing extra; the premium row passes 1.
        assertEquals(1, detail.getIntExtra("GAME_TYPE", -1));

        // the round "more games" button opens the operator page
        View more = igp.findViewById(R.id.wigp_img_more_game_background_wigp);
        int[] at = new int[2];
        more.getLocationOnScreen(at);
        float x = at[0] + more.getWidth() / 2f, y = at[1] + more.getHeight() / 2f;
        // The touches go to igp.touchListener directly, at the button's centre, rather than
        // through the view's dispatch.
        igp.touchListener.onTouch(more, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        igp.touchListener.onTouch(more, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(shadowOf(igp).getNextStartedActivity().getDataString().contains("op=MORE&ctg=WCCTL&lg=EN"));

        // welcome mode, first close of the run: Back only hides the game
        igp.onBackPressed();
        assertFalse(igp.isFinishing());
        // Set to 1 before the second Back. Afterwards the activity finishes, isRunning turns false
        // and sentinelValue reads 2.
        SUtils.sentinelValue = 1;
        igp.onBackPressed();
        assertTrue(igp.isFinishing());
        assertFalse(IGPPocketHD.isRunning());
        assertEquals(2, SUtils.sentinelValue);
    }

    @Test
    public void failedFeedIsCountedAndOpensNothing() throws Exception {
        // Status 500 with an empty body.
        server.reply("/redir/appleads.php", 500, "");
        IGPPocketHD.gettingFeedIGP(0, false, true, "EN");
        waitFor(IGPPocketHD::isFinishGetFeedIGP);
        // A failed feed adds 1 to numRunGameOfflineAndTimeOut and starts no activity, yet still
        // marks loading as finished.
        assertEquals(1, host.getPreferences(0).getInt("numRunGameOfflineAndTimeOut", 0));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(IGPPocketHD.isFinishLoadingIGP());
    }
}
