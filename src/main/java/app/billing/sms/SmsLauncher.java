/*
 * Opens the SMS app so the user can send the purchase message. Mode 1 checks billing.shortcode and
 * opens a composer addressed to it, with text as the body; any other mode opens an empty composer.
 * Once the activity starts, the SMS is marked sent and result 2 is reported.
 */
package app.billing.sms;

import android.content.Intent;
import android.net.Uri;

import app.config.AppConfig;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

public class SmsLauncher extends Thread {
    public final SMSBilling billing;
    public final int mode;
    public final String text;

    public SmsLauncher(SMSBilling billing, int mode, String text) {
        this.billing = billing;
        this.mode = mode;
        this.text = text;
    }

    public void run() {
        try {
            // Used for every mode except 1: no recipient and no body.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));

            // Opció 1
            if (mode == 1) {
                String str = this.billing.shortcode;
                // Validem el número
                if (!this.billing.isValidNumber(str)) {
                    // An invalid shortcode gives result 3 and error -5, clears the sent flag and
                    // saves "0" under the first RMS key.
                    IAPLib.setResult(3);
                    IAPLib.setError(-5);
                    IAPLib.setSMSSent(false);
                    RMS.rmsSave(AppConfig.rmsKeys[0], "0");
                    return;
                }

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + str));
                intent.putExtra("sms_body", text);
            }

            // Iniciem l'intent
            SUtils.getContext().startActivity(intent);
        } catch (Throwable crush) {
            IAPLib.setSMSSent(false);
            RMS.rmsSave(AppConfig.rmsKeys[0], "0");

            // Any throwable, including failure to start the activity, gives result 3 and error -1.
            IAPLib.setResult(3);
            IAPLib.setError(-1);
            return;
        }
        // Reached only when startActivity returns normally; the SMS counts as sent as soon as the
        // composer opens.
        IAPLib.setSMSBeingSent(false);
        IAPLib.setSMSSent(true);
        IAPLib.setResult(2);
        return;
    }
}
