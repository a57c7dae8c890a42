/*
 * Shows the dialog already stored in billing.dialog by posting show() to the main activity's UI
 * thread, so billing.dialog must be set before this runs.
 */
package app.billing.sms;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;

public class SmsDialogShower extends Thread {
    public final SMSBilling billing;

    public SmsDialogShower(SMSBilling billing) {
        this.billing = billing;
    }

    public void run() {
        IAPLib.getMainActivity().runOnUiThread(new Thread() {
            public void run() {
                SmsDialogShower.this.billing.dialog.show();
            }
        });
        return;
    }
}
