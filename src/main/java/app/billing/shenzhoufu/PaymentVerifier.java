/*
 * Confirms a submitted payment with the verify server, retrying when confirmation fails. run signs
 * the transaction id, IMEI and current millisecond timestamp with MD5, posts them to
 * billing.verifyUrl, and polls the XPlayer request every 50 ms. On responseCode 0 it reports
 * result 7. Otherwise it hands off to ShenzhoufuBilling.AwaitBillingTimer with the retry count
 * raised by one, or reports result 3 with the code once the count is past 4. billing.transactionId
 * must already be set.
 */
package app.billing.shenzhoufu;

import app.iap.crm.HttpRequest;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.shenzhoufu.ShenzhoufuBilling;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PaymentVerifier extends Thread {
    public final ShenzhoufuBilling billing;
    /**
     * Number of earlier failed attempts; PaymentSubmitter starts at 0.
     */
    public final int retries;

    public PaymentVerifier(ShenzhoufuBilling billing, int retries) {
        this.billing = billing;
        this.retries = retries;
    }

    public void run() {
        XPlayer player = new XPlayer(new Device(billing.deviceInfo, billing.deviceExtras), true);

        // Obtenim el timestamp actual utilitzant l'API de Java
        String currentTimeStamp = Long.toString(System.currentTimeMillis());

        // Generem el MD5 (param Sign)
        String sign;
        // The signed text is transactionId_imei_timestamp followed by a fixed suffix, all joined
        // with underscores; the same timestamp is sent in the parameters.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String temp = billing.transactionId + "_" + billing.imei + "_" + currentTimeStamp + "_" + "SIGN_SALT_PLACEHOLDER";
            // getBytes uses the platform default charset.
            byte[] digest = temp.getBytes();
            md.update(digest);
            byte[] byteData = md.digest();
            // Signum 1 keeps the digest positive, and the width 2 × byte count pads the hex with
            // leading zeros: a 16-byte MD5 always gives 32 digits, so a digest starting 0x0a
            // prints "0a…" and not "a…".
            BigInteger hashInt = new BigInteger(1, byteData);
            sign = String.format("%0" + (byteData.length << 1) + "x", hashInt);
        } catch (Exception e) {
            // If the digest can't be computed, no request is sent; result 3 and error -11 are
            // reported.
            IAPLib.setResult(3);
            IAPLib.setError(-11);
            return;
        }

        // Obtenim els paràmetres
        String url = billing.verifyUrl;
        String strTransactionId = billing.transactionId;
        String strImei = billing.imei;

        // Generem els strings dels paràmetres
        player.httpRequest.closeConnection();
        StringBuilder params = new StringBuilder();

        params.append("transactionid=");
        params.append(strTransactionId);
        params.append("&timestamp=");
        params.append(currentTimeStamp); // Fem servir l'objecte generat més amunt
        params.append("&imei=");
        params.append(strImei);
        params.append("&sign=");
        params.append(sign);

        String info = params.toString();

        // -100 stays in place when the request ends with finished set, which counts as a failure
        // and leads to a retry.
        player.responseCode = -100;
        player.requestStartTime = System.currentTimeMillis();

        // Fem la petició HTTP
        player.httpRequest.execute(url, info);

        // Esperem la resposta
        while (true) {
            HttpRequest request = player.httpRequest;
            // The loop ends on the first poll where the request isn't busy; a set finished flag
            // skips parsing.
            if (!request.busy) {
                if (!request.finished) {
                    String response = request.response;
                    if (response != null && response != "") {
                        String status = XPlayer.getValue(response, 0);
                        if (status.equals("FAILURE")) {
                            try {
                                // Same rules as on submission: a numeric code is used directly,
                                // otherwise 40, or the digits after a two-character "PB" prefix.
                                player.responseCode = Integer.parseInt(XPlayer.getValue(player.httpRequest.response, 1));
                            } catch (NumberFormatException e) {
                                // El codi d'error pot portar el prefix "PB"
                                player.responseCode = 40;
                                String code = XPlayer.getValue(player.httpRequest.response, 1);
                                if (code.indexOf("PB") != -1) {
                                    try {
                                        player.responseCode = Integer.parseInt(code.substring(2, code.length()));
                                    } catch (NumberFormatException e2) {
                                    }
                                }
                            }
                        } else if (status.equals("SUCCESS")) {
                            player.responseCode = 0;
                        } else {
                            player.responseCode = 40;
                        }
                    } else {
                        player.responseCode = 40;
                    }
                }
                break;
            }
            try {
                Thread.sleep(50);
            } catch (Exception crush) {
                ;
            }
        }

        // Confirmem la compra si la petició és correcta
        boolean isSuccess = player.responseCode == 0;
        if (isSuccess) {
            // Result 7 marks a confirmed purchase.
            IAPLib.setResult(7);
        } else {
            // Tenim error
            int err = player.responseCode;
            // Si fallem la confirmació, tornem a provar més tard
            if (this.retries > 4) {
                IAPLib.setResult(3);
                IAPLib.setError(err);
            } else {
                ShenzhoufuBilling.AwaitBillingTimer.start(5L, this.retries + 1, billing);
            }
        }

        return;
    }

}
