/*
 * Asks the status URL whether the current transaction has been paid, signing the request with an
 * MD5 hash of the transaction id, IMEI, timestamp and a fixed suffix. The request is polled every
 * 50 ms until it is done. Success sets result 7. A failure either schedules another poll through
 * AwaitBillingTimer or, past the retry limit, reports the server's response code.
 */
package ump.billing.tasks;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.ump.UMPBilling;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PaymentStatusPoller extends Thread {
    public final UMPBilling billing;
    public final int attempt;

    public PaymentStatusPoller(UMPBilling uMPBilling, int i) {
        this.billing = uMPBilling;
        this.attempt = i;
    }

    @Override
    public void run() {
        XPlayer xPlayer = new XPlayer(new Device(this.billing.deviceContext, this.billing.deviceConfig), true);
        String str = this.billing.statusUrl;
        String str2 = this.billing.transactionId;
        String l = Long.toString(System.currentTimeMillis());
        String str3 = this.billing.imei;
        String str4 = str2 + "_" + str3 + "_" + l + "_UMP_SALT_PLACEHOLDER";
        String str5 = "";
        // MD5 signature of the request, as a zero-padded hex string
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str4.getBytes());
            byte[] digest = instance.digest();
            BigInteger bigInteger = new BigInteger(1, digest);
            // The width is twice the digest length, so a 16-byte MD5 gives "%032x", and leading
            // zero bytes, which BigInteger would drop, stay as "0" digits.
            str5 = String.format("%0" + (digest.length * 2) + "x", new Object[]{bigInteger});
        } catch (Exception e) {
            IAPLib.setResult(3);
            IAPLib.setError(-11);
            return;
        }
        xPlayer.checkTransactionStatus(str, str2, l, str3, str5);
        while (!xPlayer.isRequestDone()) {
            try {
                Thread.sleep(50);
            } catch (Exception exception) {
            }
        }
        if (xPlayer.responseCode != 0) {
            // For example, a poller with attempt 4 schedules one with attempt 5, and that one
            // reports the error if the status is still non-zero.
            if (this.attempt > 4) {
                IAPLib.setResult(3);
                IAPLib.setError(xPlayer.responseCode);
            } else {
                UMPBilling.AwaitBillingTimer.start(5, this.attempt + 1, this.billing);
            }
        } else {
            IAPLib.setResult(7);
        }
    }
}
