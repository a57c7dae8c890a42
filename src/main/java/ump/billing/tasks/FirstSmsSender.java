/*
 * Checks the billing object's first SMS number, then sends the first payment SMS with its text and
 * reports failures through IAPLib result and error codes.
 */
package ump.billing.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import app.config.AppConfig;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.ump.UMPBilling;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

public class FirstSmsSender extends Thread {
    public final UMPBilling billing;

    public FirstSmsSender(UMPBilling uMPBilling) {
        this.billing = uMPBilling;
    }

    @Override
    public void run() {
        try {
            if (this.billing.isValidNumber(this.billing.firstSmsNumber)) {
                PendingIntent broadcast = PendingIntent.getBroadcast(SUtils.getContext(), 0, new Intent("MO1_SENT"), PendingIntent.FLAG_IMMUTABLE);
                // The receiver is registered before sending so that the MO1_SENT broadcast fired
                // by the pending intent reaches SmsSentReceiver.
                SUtils.getContext().registerReceiver(this.billing.new SmsSentReceiver(), new IntentFilter("MO1_SENT"), Context.RECEIVER_NOT_EXPORTED);
                SmsManager.getDefault().sendTextMessage(this.billing.firstSmsNumber, null, this.billing.firstSmsText, broadcast, null);
            } else {
                IAPLib.setResult(3);
                IAPLib.setError(-5);
                // Returning here skips the setSMSBeingSent(false) call at the end of run.
                return;
            }
        } catch (Throwable th) {
            // Any failure while registering or sending clears the sent flag, stores "0" under the
            // first RMS key and reports error -1, then falls through to clear the sending flag.
            IAPLib.setSMSSent(false);
            RMS.rmsSave(AppConfig.rmsKeys[0], "0");
            IAPLib.setResult(3);
            IAPLib.setError(-1);
        }
        IAPLib.setSMSBeingSent(false);
    }
}
