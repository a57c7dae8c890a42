/*
 * Handles incoming SMS broadcasts for the demo-unlock flow: it joins the message parts, then
 * checks the text in order against the unlock code, a server error code and a download link, each
 * match updating shared state in Start and SMSModel. If the unlocked preference is already set and
 * Start.isDigpRequest is false, it instead unregisters Start.smsReceiver and stops.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMSGLOT3;
import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

/**
 * Receives SMS messages and checks if the unlock code is valid.
 */
public class SmsUnlockReceiver extends BroadcastReceiver {
    /**
     * Holds the latest unlock-code check, overwritten by every message that gets past the early
     * return.
     */
    public boolean codeValid = false;

    @Override
    public void onReceive(Context ctx, Intent intentReceived) {
        SMSUtils.log("********* SMSReceiver: onReceive() *********");

        // Already unlocked: no parsing is needed, so the shared receiver is removed and its
        // registration flag cleared, and a failure is only logged.
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !Start.isDigpRequest) {

            SMSUtils.log("********* SMSReceiver: Game was unlocked *********");

            try {
                if (Start.instance != null) {
                    Start.instance.unregisterReceiver(Start.smsReceiver);
                    Start.isReceiverRegistered = false;
                }
            } catch (Exception e) {
                SMSUtils.log("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + e);
            }

            return;
        }
        try {
            final Bundle bundle = intentReceived.getExtras();
            // The standard pdus extra holds one byte array per message part; a missing bundle or
            // extra throws and lands in the catch below.
            final Object[] pdus = (Object[]) bundle.get("pdus");

            // Bodies are concatenated in PDU order, so a code split across parts is checked as one
            // string.
            String Unlock_Msg = "";
            SmsMessage[] msgs = new SmsMessage[pdus.length];

            for (int i = 0; i < msgs.length; i++) {
                /* Get SMS Message. */
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                /* Build the message to show. */
                Unlock_Msg += msgs[i].getMessageBody().toString();
            }

            SMSUtils.log("********* SMSReceiver: Unlock_Msg" + Unlock_Msg);

            // The assignment stores the check result in codeValid before it is tested, and the
            // unlock check runs before the error and link checks.
            if (codeValid = SMSUtils.validateUnlockCode(Unlock_Msg)) {
                SMSUtils.log(" ************************** SMSReceiver: Game now is unlocked ! ");
                SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);

                Start.model.setLayout(R.layout.layout_unlocked_silent);
                SMSGLOT3.sendBuyEvent();
            } else if (SMSUtils.validateErrorCode(Unlock_Msg)) {
                SMSUtils.log(" ************************** SMSReceiver: has error code in SMS from server ! ");

                // Error code: shows the failure layout and, only when keepWindowBackground is set,
                // stops the pending countdown and scheduler.
                Start.model.setLayout(R.layout.layout_sms_sent_failed);
                if (SMSModel.keepWindowBackground && SMSModel.countDownTimer != null) {
                    SMSModel.countDownTimer.cancel();
                    SMSModel.carrierIndex = -1;
                }
                if (SMSModel.keepWindowBackground && SMSModel.scheduler != null) {
                    SMSModel.scheduler.cancel();
                    SMSModel.scheduler = null;
                }

            } else if (SMSUtils.validateIGPDownloadLink(Unlock_Msg)) {
                SMSGLOT3.sendBuyDigpEvent();
                // Unregisters this instance rather than Start.smsReceiver.
                SMSUtils.getGameInstance().unregisterReceiver(this);
                Start.isReceiverRegistered = false;
            }

        } catch (Exception e) {
            // Every exception is logged and swallowed, so a malformed broadcast leaves the state
            // unchanged.
            SMSUtils.log("********* SMSReceiver: Exception: " + e);
        }
    }

}
