/*
 * Submits a card payment on a background thread and, if the server accepts it, starts
 * PaymentVerifier to confirm it. run gathers order data from the billing object and card details
 * from static fields of ShenzhoufuBilling, then joins them into a form-style parameter string. It
 * starts the request through an XPlayer helper and polls it every 50 ms until an answer can be
 * decided. Fields 0 and 1 of the reply, read with XPlayer.getValue, give the status and a code or
 * transaction id, and the parsed code ends up in player.responseCode, where 0 means success. Any
 * other code is reported through IAPLib as result 3 with that code as the error.
 */
package app.billing.shenzhoufu;

import app.iap.crm.HttpRequest;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.shenzhoufu.ShenzhoufuBilling;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

public class PaymentSubmitter extends Thread {
    public final ShenzhoufuBilling billing;
    /**
     * The timestamp and sign come from the caller and are sent unchanged; no signing happens in
     * this class.
     */
    public final String timestamp;
    public final String sign;

    public PaymentSubmitter(ShenzhoufuBilling billing, String timestamp, String sign) {
        this.billing = billing;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public void run() {
        // Inicialització
        XPlayer player = new XPlayer(new Device(this.billing.deviceInfo, this.billing.deviceExtras), true);

        // Obtenim els paràmetres
        String url = this.billing.submitUrl;
        String paramD = this.billing.paramD;
        String strGame = this.billing.game;
        String strContent = this.billing.content;
        String strPrice = this.billing.price;
        String strMoney = this.billing.money;
        String strGGI = this.billing.ggi;
        String strGliveid = this.billing.gliveId;
        String strImei = this.billing.imei;
        String strTimeStamp = this.timestamp; // Obtenim el timestamp del paràmetre

        // Card values are static fields, so they hold whatever was last stored on the class, not
        // values tied to this billing instance.
        String strCardNumber = ShenzhoufuBilling.cardNumber;
        String strCardPwd = ShenzhoufuBilling.cardPassword;
        String strCardMoney = ShenzhoufuBilling.cardMoney;
        String strCardType = ShenzhoufuBilling.cardType;
        String strNotifyUrl = this.billing.notifyUrl;
        String strSign = this.sign;

        // Generem els strings dels paràmetres
        player.httpRequest.closeConnection();
        // Pairs are joined as name=value with & and no encoding; the names of the game and d
        // parameters are read from string resources rather than written as literals.
        StringBuilder params = new StringBuilder();

        params.append(SUtils.getStringRS(R.string.k_getParamGame));
        params.append("=");
        params.append(strGame);
        params.append("&content=");
        params.append(strContent);
        params.append("&price=");
        params.append(strPrice);
        params.append("&money=");
        params.append(strMoney);
        params.append("&ggi=");
        params.append(strGGI);
        params.append("&gliveid=");
        params.append(strGliveid);
        params.append("&imei=");
        params.append(strImei);
        params.append("&timestamp=");
        params.append(strTimeStamp);
        params.append("&");
        params.append(SUtils.getStringRS(R.string.k_getParamD));
        params.append("=");
        params.append(paramD);
        params.append("&cardnumber=");
        params.append(strCardNumber);
        params.append("&cardpwd=");
        params.append(strCardPwd);
        params.append("&cardmoney=");
        params.append(strCardMoney);
        params.append("&cardtype=");
        params.append(strCardType);
        params.append("&sign=");
        params.append(strSign);

        String info = params.toString();

        // -100 means no answer yet; it survives only if the loop leaves through the finished
        // branch, and the failure branch below then reports error -100.
        player.responseCode = -100;
        player.requestStartTime = System.currentTimeMillis();

        // Fem la petició HTTP
        player.httpRequest.execute(url, info);
        // Called right after the request starts, before any reply has been read.
        this.billing.onRequestSent();

        // Esperem la resposta
        String[] asValues;
        // Each pass sets asValues: null while the request is busy, so polling goes on; {"error"}
        // when finished is set; otherwise the result of parsing response. The loop exits as soon
        // as asValues is non-null.
        while (true) {
            HttpRequest request = player.httpRequest;
            if (request.busy) {
                asValues = null;
            } else if (request.finished) {
                asValues = new String[]{"error"};
            } else {
                String response = request.response;
                // A null or empty response counts as an error with code 40.
                if (response != null && response != "") {
                    String status = XPlayer.getValue(response, 0);
                    // A numeric field 1 becomes the code directly, e.g. "FAILURE" with "12" gives
                    // 12.
                    if (status.equals("FAILURE")) {
                        try {
                            player.responseCode = Integer.parseInt(XPlayer.getValue(player.httpRequest.response, 1));
                            asValues = new String[]{XPlayer.getValue(player.httpRequest.response, 0),
                                    XPlayer.getValue(player.httpRequest.response, 1)};
                        } catch (NumberFormatException e) {
                            // El codi d'error pot portar el prefix "PB"
                            player.responseCode = 40;
                            // A non-numeric code falls back to 40; if it contains "PB", everything
                            // after its first two characters is parsed, so "PB305" gives 305,
                            // while "XPB1" leaves "B1", fails to parse and stays 40.
                            String code = XPlayer.getValue(player.httpRequest.response, 1);
                            asValues = new String[]{XPlayer.getValue(player.httpRequest.response, 0),
                                    XPlayer.getValue(player.httpRequest.response, 1)};
                            if (code.indexOf("PB") != -1) {
                                try {
                                    player.responseCode = Integer.parseInt(code.substring(2, code.length()));
                                } catch (NumberFormatException e2) {
                                }
                            }
                        }
                    } else if (status.equals("SUCCESS")) {
                        // Field 1 of a SUCCESS reply is later stored as the transaction id.
                        player.responseCode = 0;
                        asValues = new String[]{XPlayer.getValue(player.httpRequest.response, 0),
                                XPlayer.getValue(player.httpRequest.response, 1)};
                    } else {
                        // Any status other than FAILURE or SUCCESS is treated as error 40.
                        player.responseCode = 40;
                        asValues = new String[]{"error"};
                    }
                } else {
                    player.responseCode = 40;
                    asValues = new String[]{"error"};
                }
            }
            if (asValues != null) {
                break;
            }
            try {
                // Interruptions are ignored and polling simply continues.
                Thread.sleep(50);
            } catch (Exception crush) {
                ;
            }
        }

        // Confirmem la compra si la petició és correcta
        boolean isSuccess = player.responseCode == 0;
        // transactionId must be set before the verifier starts, since the verifier reads it for
        // both the sign and the request.
        if (isSuccess) {
            // Obtenim l'identificador de la transacció
            billing.transactionId = asValues[1];

            // Confirmem la compra al servidor
            PaymentVerifier paymentVerifier = new PaymentVerifier(billing, 0);
            // Verification runs on its own thread with a retry count of 0; this thread ends after
            // starting it.
            paymentVerifier.start();
        } else {
            // Tenim error
            int err = player.responseCode;
            IAPLib.setResult(3);
            IAPLib.setError(err);
        }

        return;
    }
}
