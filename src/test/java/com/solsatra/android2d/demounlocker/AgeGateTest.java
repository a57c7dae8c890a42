/*
 * Robolectric tests that drive the unlock screen's age gate and device check through Start.
 * Results are read from SMSModel, the stored preferences, the engine record and the shadowed
 * dialogs and intents. Each test starts from cleared static state and a phone with a ready SIM. It
 * opens the gate through openAgeGate, then either submits an age with submitAge or taps a link.
 * The main looper is idled after each click so the screen's posted work runs before the checks.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solsatra.android.GloftLBPH.R;

import engine.EngineRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** Age gate, legal links and the device whitelist. */
@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {

    /**
     * Runs before each test. freshStart comes first so that no model, layout or activity left by
     * an earlier test reaches the launch.
     */
    @Before
    public void setUp() {
        DemoUnlockTestSupport.freshStart();
        DemoUnlockTestSupport.phoneWithSim();
    }

    /**
     * Returns the Start past the disclaimer with the age-gate layout confirmed current, so callers
     * can look up the gate's views at once.
     */
    private Start openAgeGate() {
        Start start = DemoUnlockTestSupport.launchPastDisclaimer();
        // this build asks the age (list_country_ask_age is read by the model, not applied)
        SMSModel.showAskAge = true;
        // The flag is set before showAgeGate, and idling lets the switch to the gate's layout land
        // before the layout id is checked.
        DemoUnlock.showAgeGate();
        ShadowLooper.idleMainLooper();
        assertEquals(R.layout.layout_age_gate, SMSModel.currentLayoutId);
        return start;
    }

    /**
     * Fills in the age and always picks the female button before accepting, so only the age
     * differs between the adult and under-age cases.
     */
    private void submitAge(Start start, String age) {
        ((EditText) start.findViewById(R.id.editText_Age)).setText(age);
        ((RadioGroup) start.findViewById(R.id.radiogroup_gender)).check(R.id.radio_female);
        start.findViewById(R.id.button_accept).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adultAgeIsAcceptedAndKept() {
        // Only this test loads the native library, because it is the only one that checks a call
        // recorded by the engine.
        System.loadLibrary("Game");
        Start start = openAgeGate();
        // Drains the record before submitting, so the next take() is checked only against the
        // calls that accepting the age produced.
        EngineRecord.take();
        submitAge(start, "30");
        // The typed 30 comes back as the age field of the tracked event.
        assertTrue("age event", EngineRecord.take().contains("nativeTrackEvent(187101,{\"age\":30,\"gender\":212302})"));
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"));
        // the game asked for the gate: back to the game with the age kept
        assertTrue(start.isFinishing());
        assertEquals(30, DemoUnlock.getUserAge());
    }

    @Test
    public void underAgeGetsBlockingDialogAndExit() {
        Start start = openAgeGate();
        // Nine is refused: the age-event preference stays false and a blocking dialog appears
        // instead of a return to the game.
        submitAge(start, "9");
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"));
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(blocked);
        assertEquals(start.getString(R.string.MAINTEXT_AGE_BLOCKED), shadowOf(blocked).getMessage().toString());
        // Pressing the dialog's positive button finishes Start.
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
    }

    @Test
    public void privacyLinkOpensBrowser() {
        Start start = openAgeGate();
        start.findViewById(R.id.txt_Privacy_Policy).performClick();
        ShadowLooper.idleMainLooper();
        // The browser is started from the game instance, not from Start, so the intent is read
        // from the game activity's shadow.
        Intent browser = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(start.getString(R.string.config_privacy_policy_url), browser.getDataString());
    }

    @Test
    public void unlistedDeviceIsBlocked() {
        // Set before launchFromGame because the device check runs during the launch. No layout is
        // then ever chosen, which is why currentLayoutId stays -1.
        ShadowBuild.setModel("Unlisted Phone");
        Start start = DemoUnlockTestSupport.launchFromGame();
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(blocked);
        assertEquals(start.getString(R.string.HEP_DEVICE_INVALID), shadowOf(blocked).getMessage().toString());
        assertEquals(-1, SMSModel.currentLayoutId);
        blocked.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
    }
}
