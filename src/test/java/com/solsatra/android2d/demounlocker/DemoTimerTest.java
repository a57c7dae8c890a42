/*
 * Robolectric tests of the demo's trial count and countdown. Each test launches Start with a SIM
 * past the disclaimer. It then plays the demo from the main menu or calls DemoUnlock's timer
 * methods the way the game does. The main looper's clock is advanced with idleFor to make the
 * timer run. Trial counts are stored encoded, so trialsLeft decodes them, and the end of the demo
 * shows layout_demo_ended.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solsatra.android.GloftLBPH.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The timed demo with its limited trials, as the main menu and the game drive it. */
@RunWith(RobolectricTestRunner.class)
public class DemoTimerTest {
    /**
     * The Start launched in setUp, used by each test in the class.
     */
    private Start start;

    @Before
    public void setUp() {
        start = DemoUnlockTestSupport.launchWithSimPastDisclaimer();
    }

    /**
     * Decodes the stored count, falling back to SMSModel.defaultDemoAttempts before any count has
     * been written.
     */
    private int trialsLeft() {
        return SMSUtils.decodeInt(SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", SMSModel.defaultDemoAttempts));
    }

    @Test
    public void playDemoCountsTrialAndEndsAfterDemoTime() {
        int before = trialsLeft();
        start.findViewById(R.id.button_play_demo).performClick();
        // stored encoded, one trial fewer
        int stored = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", -1);
        // The raw stored value differs from the plain count, which shows it is encoded. Decoding
        // it gives one fewer than before.
        assertNotEquals(before - 1, stored);
        assertEquals(before - 1, trialsLeft());
        assertTrue(start.isFinishing());
        assertEquals(1, DemoUnlock.getDemoState());
        // The demo lasts 300 s, so just after starting more than 290 s remain.
        assertTrue(DemoUnlock.getRemainDemoTimeInSecond() > 290);

        // 150000 ms of looper time leaves about 300 - 150 = 150 s. The lower bound of 140 allows
        // for slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150000));
        long half = DemoUnlock.getRemainDemoTimeInSecond();
        assertTrue("remaining " + half, half <= 150 && half > 140);

        // Another 151 s takes the total to 150 + 151 = 301 s, past the 300 s demo, so the
        // demo-ended screen is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(151000));
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", true));
        assertEquals(R.layout.layout_demo_ended, SMSModel.currentLayoutId);
    }

    @Test
    public void unlockScreenAskedDuringDemoShowsInTheReopenedStart() {
        // the demo closed the unlock screen; the game asks for the unlock screen, which opens Start again
        start.findViewById(R.id.button_play_demo).performClick();
        DemoUnlock.getTheGame(1);
        // Runs the posted work so the game's request to reopen Start has been made.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        // The game may start other activities first, so intents are pulled until the one aimed at
        // Start is found.
        while (!Start.class.getName().equals(asked.getComponent().getClassName())) {
            asked = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        }
        Start reopened = Robolectric.buildActivity(Start.class, asked).setup().get();
        DemoUnlockTestSupport.waitForModel();
        Dialog proposal = ShadowDialog.getLatestDialog();
        assertTrue(proposal.isShowing());
        // The dialog's context wraps the reopened activity, so the proposal shows in the new Start
        // and not in the finished one.
        assertSame(reopened, ((ContextWrapper) proposal.getContext()).getBaseContext());
        assertNotNull(proposal.findViewById(R.id.button_popup_confirm_buy));
    }

    @Test
    public void noTrialLeftHidesPlayButton() {
        // Zero is written encoded, like any stored count. The main menu is set again afterwards so
        // the play button reflects it.
        SMSUtils.setPreference("PREFERENCES_DEMO_ATTEMPTS", SMSUtils.encodeInt(0));
        Start.model.setLayout(R.layout.layout_main_menu);
        assertEquals(View.GONE, start.findViewById(R.id.button_play_demo).getVisibility());
    }

    @Test
    public void pauseAndResumeKeepTheRemainder() {
        start.findViewById(R.id.button_play_demo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100000));
        // Paused 100 s in. The following 600 s would otherwise end the demo, yet the main menu
        // stays.
        DemoUnlock.PauseDemoTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000));
        assertEquals(R.layout.layout_main_menu, SMSModel.currentLayoutId);
        DemoUnlock.ResumeDemoTimer();
        long left = DemoUnlock.getRemainDemoTimeInSecond();
        // After resuming, 300 - 100 = 200 s remain.
        assertTrue("remaining " + left, left <= 200 && left > 190);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(190000));
        assertEquals(R.layout.layout_main_menu, SMSModel.currentLayoutId);
        // The 190 s idle leaves about 10 s, so 11 s more crosses zero and the demo ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        assertEquals(R.layout.layout_demo_ended, SMSModel.currentLayoutId);
    }

    @Test
    public void gameDrivesTheTimerUntilBought() {
        // Started straight from the game with no button click, it reports the full 300 s.
        DemoUnlock.startDemoTimer();
        assertEquals(1, DemoUnlock.getDemoState());
        assertEquals(300, DemoUnlock.GetRemainTimeDemo());
        DemoUnlock.stopDemoTimer();
        // 400 s is more than the 300 s demo, so after this idle the end-of-demo preference reads
        // true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400000));
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false));

        // Once the game is marked unlocked, startDemoTimer neither uses a trial nor starts the
        // demo, and the state stays 0.
        SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        int trials = trialsLeft();
        DemoUnlock.startDemoTimer();
        assertEquals(trials, trialsLeft());
        assertEquals(0, DemoUnlock.getDemoState());
    }
}
