/*
 * Drives the demo unlock purchase end to end under Robolectric. Each test starts from a Start
 * activity that is past the disclaimer and has a SIM, orders through sendOrderSms, and then
 * unlocks either by typing the code or by an operator reply SMS that deliverPdu builds as a raw
 * PDU. sendOrderSms does the Android side by hand: it builds SMSSender from the intent Start
 * launched, waits for the send, broadcasts SMS_SENT and passes the result back to Start. The
 * assertions read shared static state (SMSModel, preferences, Start.model) directly, so each test
 * relies on the fresh launch in setUp.
 */
package com.solsatra.android2d.demounlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;

import java.io.ByteArrayOutputStream;

import engine.EngineRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** Buying the game: typed unlock code, premium SMS and the operator's reply. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The activity under test; the relaunch test replaces it with a second instance.
     */
    private Start start;

    @Before
    public void setUp() {
        start = DemoUnlockTestSupport.launchWithSimPastDisclaimer();
    }

    /**
     * Derives the expected code from the stored unique code with the app's own generator, so no
     * fixed code is needed.
     */
    private static String unlockCode() {
        return SMSUtils.UnlockCodeGenerator(SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"));
    }

    /**
     * Sets the text before clicking, because the confirm handler reads the input field at click
     * time.
     */
    private void typeCode(String code) {
        ((EditText) start.findViewById(R.id.editText_input_code)).setText(code);
        start.findViewById(R.id.button_confirm_code).performClick();
    }

    @Test
    public void typedCodeUnlocksOnlyWhenRight() {
        // The order is sent first, so PREFERENCES_SMS_WAS_SENT is already set when the code is
        // typed.
        sendOrderSms();
        // Puts the model straight onto the main menu instead of navigating there through the UI.
        Start.model.setLayout(R.layout.layout_main_menu);
        start.findViewById(R.id.button_insert_code).performClick();
        assertEquals(R.layout.layout_input_code, SMSModel.currentLayoutId);

        // An empty code must leave the game locked and show the failure text in the wrong-code
        // view.
        typeCode("");
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        TextView wrong = start.findViewById(R.id.textView_wrong_code);
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertEquals(start.getString(R.string.MAINTEXT_UNLOCK_FAILED), wrong.getText().toString());

        // The right code sets the unlocked preference, moves to layout_unlocked and leaves the
        // demo state at 0.
        typeCode(unlockCode());
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(R.layout.layout_unlocked, SMSModel.currentLayoutId);
        assertEquals(0, DemoUnlock.getDemoState());

        // play the full game: acceptance of the terms, then the game comes back as the full version
        start.findViewById(R.id.button_play_full_game).performClick();
        assertEquals(R.layout.layout_acceptance_link, SMSModel.currentLayoutId);
        start.findViewById(R.id.button_acceptance_link).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity pops started intents in order, so the loop skips other launches
        // until it finds one carrying IS_FULL, or returns null when none is left.
        Intent full = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        while (full != null && !full.hasExtra("IS_FULL")) {
            full = shadowOf(SMSUtils.getGameInstance()).getNextStartedActivity();
        }
        assertNotNull(full);
        assertEquals("full", full.getStringExtra("IS_FULL"));
    }

    /** Sends the unlock SMS through SMSSender as the buy menu does, and reports the operator's result. */
    private void sendOrderSms() {
        // Clearing first means the polling below can only see the SMS that this order sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        start.sendUnlockSms();
        // Start launches SMSSender for a result; Robolectric does not start it, so the captured
        // intent is used to build the activity here.
        Intent senderIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(SMSSender.class.getName(), senderIntent.getComponent().getClassName());
        // setup() runs create, start and resume; the loop then polls up to 200 times at 10 ms,
        // about two seconds, so a send that is not immediate is still seen.
        SMSSender sender = Robolectric.buildActivity(SMSSender.class, senderIntent).setup().get();
        ShadowSmsManager.TextSmsParams sms = null;
        for (int i = 0; i < 200 && sms == null; i++) {
            sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            sleep(10);
        }
        assertNotNull("order SMS sent", sms);
        // The order goes to 12345 with the text "UNLOCK " followed by the stored unique code.
        assertEquals("12345", sms.getDestinationAddress());
        assertEquals("UNLOCK " + SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"), sms.getText());
        // An ordered broadcast whose initial result code is RESULT_OK, limited to the app's
        // package, stands in for the radio's sent confirmation that SMSSender's receiver reads.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("SMS_SENT").setPackage(start.getPackageName()),
                null, null, null, Activity.RESULT_OK, null, null);
        // Idling the looper delivers the broadcast before the sender's state is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(sender.isFinishing());
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT"));
        assertEquals(Start.RESULT_SMS_SENT, shadowOf(sender).getResultCode());
        // Feeds the sender's result code into Start the way the framework would deliver
        // onActivityResult.
        shadowOf(start).receiveResult(senderIntent, shadowOf(sender).getResultCode(), null);
        // On receiving the result, Start sets carrierIndex to the full reply timeout and uses it
        // as a countdown.
        assertEquals(Start.replyTimeout, SMSModel.carrierIndex);
        // Advancing the clock by one second must lower the countdown, and the caption must then
        // show the sending text and carrierIndex / 1000 whole seconds; for example, 59000 ms left
        // shows "59".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        TextView caption = start.findViewById(R.id.text_view_country_selection_caption);
        assertTrue(SMSModel.carrierIndex < Start.replyTimeout);
        assertEquals(start.getString(R.string.MAINTEXT_SENDING_SMS) + "\n" + SMSModel.carrierIndex / 1000, caption.getText().toString());
    }

    /**
     * Broadcasts SMS_RECEIVED with one PDU from 54321; format 3gpp makes the platform parse it as
     * a GSM PDU, and idling runs the receivers.
     */
    private void operatorReplies(String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu("54321", body)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void replySmsWithCodeUnlocks() {
        // Loads the native Game library so that engine calls are recorded; the take() after the
        // order drains earlier records, so only calls caused by the reply are checked.
        System.loadLibrary("Game");
        sendOrderSms();
        EngineRecord.take();
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        operatorReplies("Your code " + unlockCode());
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        // An unlock by reply SMS lands on the silent unlocked layout, whereas a typed code lands
        // on layout_unlocked.
        assertEquals(R.layout.layout_unlocked_silent, SMSModel.currentLayoutId);
        // The drained record must contain a nativeTrackEvent call with this first argument.
        assertTrue("buy event", EngineRecord.take().contains("nativeTrackEvent(51806"));
    }

    @Test
    public void replySmsWithErrorFails() {
        sendOrderSms();
        operatorReplies("ERROR 12 payment refused");
        assertFalse(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
        // An error reply keeps the game locked and sets carrierIndex to -1.
        assertEquals(-1, SMSModel.carrierIndex);
    }

    @Test
    public void replyToAnOrderAfterExitAndRelaunchUnlocks() {
        sendOrderSms();
        operatorReplies("ERROR 7 payment refused");
        // The cancel button of the error popup finishes Start.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel_popup).performClick();
        assertTrue(start.isFinishing());
        DemoUnlockTestSupport.startController.destroy();
        // as Android does, the receivers the destroyed Start left registered are dropped
        for (ShadowApplication.Wrapper left : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (left.getContext() == start.getBaseContext()) {
                start.unregisterReceiver(left.getBroadcastReceiver());
            }
        }

        // the player opens the game again in the same process and orders again
        start = DemoUnlockTestSupport.launchPastDisclaimer();
        sendOrderSms();
        operatorReplies("Your code " + unlockCode());
        assertTrue(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
    }

    /**
     * Wraps an interruption in an unchecked exception so that callers need no throws clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A GSM SMS-DELIVER PDU (7-bit default alphabet) as the phone receives it. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre
        out.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: "54321" gives 5.
        out.write(from.length());
        out.write(0x81);
        // An odd digit count is padded with F, and each pair is written with its nibbles swapped:
        // "54321" becomes "54321F" and then the bytes 0x45 0x23 0xF1.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write((Character.digit(digits.charAt(i + 1), 16) << 4) | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x00); // 7-bit alphabet
        for (int i = 0; i < 7; i++) {
            out.write(0x11); // time stamp
        }
        // The user data length counts characters (septets), not the packed bytes that follow.
        out.write(text.length());
        // acc and bits pack the low 7 bits of each character at the current bit offset and write a
        // byte, low bits first, each time 8 bits have gathered; for example, "AB" gives 0x41, and
        // then 0x2141 yields 0x41 with 0x21 left over.
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        // Flushes any remaining 1 to 7 bits as a final byte, such as the 0x21 in the "AB" case.
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }
}
