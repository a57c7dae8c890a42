/*
 * Sends billing.smsMessage straight to billing.shortcode with SmsManager and registers an
 * SMSBilling.SmsSentReceiver for the send result. The PendingIntent and the receiver filter use
 * the same action name from a string resource, so the receiver gets the outcome. When sending
 * throws, SMSBilling.attemptCount decides between one retry without the "GLOrder " prefix and a
 * final error.
 */
package app.billing.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import app.config.AppConfig;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

public class SmsSender extends Thread {
    public final SMSBilling billing;

    public SmsSender(SMSBilling billing) {
        this.billing = billing;
    }

    public void run() {
        try {
            String str = this.billing.shortcode;
            // Validem el número
            if (!this.billing.isValidNumber(str)) {
                IAPLib.setResult(3);
                IAPLib.setError(-5);
                return;
            }

            // Intent per a una resposta asíncrona
            Intent intent = new Intent(SUtils.getStringRS(R.string.k_smsIntendName));
            // Request code 0 and FLAG_IMMUTABLE; the broadcast carries only the action set above.
            PendingIntent sentPI = PendingIntent.getBroadcast(SUtils.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Registrem el receptor de la resposta
            SMSBilling.SmsSentReceiver sentReceiver = this.billing.new SmsSentReceiver();
            // A new receiver is registered on each run; RECEIVER_NOT_EXPORTED limits it to
            // broadcasts from this app.
            SUtils.getContext().registerReceiver(sentReceiver, new IntentFilter(SUtils.getStringRS(R.string.k_smsIntendName)), Context.RECEIVER_NOT_EXPORTED);

            // Enviem el SMS
            SmsManager smsManager = SmsManager.getDefault();
            // With a null delivery intent only the sent status comes back, not a delivery report.
            smsManager.sendTextMessage(str, null, this.billing.smsMessage, sentPI, null);
        } catch (Throwable crush) {
            // Reintentem l'enviament; al primer error traiem el prefix
            SMSBilling.attemptCount++;
            // Starting from 0, the first failure makes the count 1, strips "GLOrder " and starts a
            // new sender; the second makes it 2, so the count is reset and result 3 with error -1
            // is reported.
            if (SMSBilling.attemptCount < 2) {
                if (SMSBilling.attemptCount == 1) {
                    this.billing.smsMessage = this.billing.smsMessage.replace("GLOrder ", "");
                }
                SMSBilling.startSmsSender(this.billing);
                return;
            }

            // Netejem el comptador i marquem l'error
            SMSBilling.attemptCount = 0;
            IAPLib.setSMSSent(false);
            RMS.rmsSave(AppConfig.rmsKeys[0], "0");
            IAPLib.setResult(3);
            IAPLib.setError(-1);
        }

        // Skipped by the retry branch, which returns early and leaves the flag to the new sender.
        IAPLib.setSMSBeingSent(false);
        return;
    }
}
