/*
 * Sends the purchase request built from the billing fields plus the given timestamp and signature,
 * then polls the shared HTTP request every 50 ms until a result can be read. A success response
 * supplies the transaction id and the texts of the two SMS messages. These are stored on the
 * billing object before its confirm dialog is shown on the UI thread. Any other outcome sets
 * result 3 with the response code as the error.
 */
package ump.billing.tasks;

import app.iap.crm.HttpRequest;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.ump.UMPBilling;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

public class TransactionVerifier extends Thread {
    public final UMPBilling billing;
    public final String timestamp;
    public final String sign;

    public TransactionVerifier(UMPBilling uMPBilling, String str, String str2) {
        this.billing = uMPBilling;
        this.timestamp = str;
        this.sign = str2;
    }

    @Override
    public void run() {
        XPlayer xPlayer = new XPlayer(new Device(this.billing.deviceContext, this.billing.deviceConfig), true);
        String str = this.billing.purchaseUrl;
        String str2 = this.billing.gameCode;
        String str3 = this.billing.content;
        String str4 = this.billing.price;
        String str5 = this.billing.money;
        String str6 = this.billing.ggi;
        String str7 = this.billing.gliveId;
        String str8 = this.billing.imei;
        String str9 = this.billing.umpVersion;
        String str10 = this.timestamp;
        String str11 = this.billing.paramD;
        String str12 = this.billing.extraParam;
        String str13 = this.sign;
        // Closes any open connection on the request before the new one is executed.
        xPlayer.httpRequest.closeConnection();
        // The parameter names for the game code and the d value come from string resources; the
        // other parameter names are literal.
        StringBuilder append = new StringBuilder(String.valueOf(SUtils.getStringRS(R.string.k_getParamGame))).append("=").append(str2).append("&content=").append(str3).append("&price=").append(str4).append("&money=").append(str5);
        append.append("&ggi=").append(str6).append("&gliveid=").append(str7).append("&imei=").append(str8).append("&umpversion=").append(str9).append("&timestamp=").append(str10).append("&").append(SUtils.getStringRS(R.string.k_getParamD)).append("=").append(str11).append("&sign=").append(str13);
        String stringBuilder = append.toString();
        // -100 marks the code as not yet set. If the loop ends through the finished branch below,
        // the code stays -100 and becomes the reported error.
        xPlayer.responseCode = -100;
        xPlayer.requestStartTime = System.currentTimeMillis();
        xPlayer.httpRequest.execute(str, stringBuilder);
        String[] strArr = null;
        // Poll the request until it has finished and its response is parsed
        while (true) {
            HttpRequest request = xPlayer.httpRequest;
            parse: {
                // A null strArr means there is no result yet, so the loop sleeps and polls again.
                if (request.busy) {
                    strArr = null;
                } else if (request.finished) {
                    strArr = new String[]{"error"};
                } else {
                    String response = request.response;
                    if (response != null && response != "") {
                        // Field 0 of the response is the status; on FAILURE, field 1 holds the
                        // error code.
                        String status = XPlayer.getValue(response, 0);
                        try {
                            if (status.equals("FAILURE")) {
                                xPlayer.responseCode = Integer.parseInt(XPlayer.getValue(xPlayer.httpRequest.response, 1));
                                strArr = new String[]{XPlayer.getValue(xPlayer.httpRequest.response, 0), XPlayer.getValue(xPlayer.httpRequest.response, 1)};
                                break parse;
                            }
                        } catch (NumberFormatException e) {
                            // Non-numeric failure code, possibly of the form "PB<code>"
                            xPlayer.responseCode = 40;
                            String value = XPlayer.getValue(xPlayer.httpRequest.response, 1);
                            strArr = new String[]{XPlayer.getValue(xPlayer.httpRequest.response, 0), XPlayer.getValue(xPlayer.httpRequest.response, 1)};
                            // For example, a code of "PB12" becomes 12, while "PBx" or a value
                            // without "PB" keeps 40.
                            if (value.indexOf("PB") != -1) {
                                try {
                                    xPlayer.responseCode = Integer.parseInt(value.substring(2, value.length()));
                                } catch (NumberFormatException e2) {
                                }
                            }
                            break parse;
                        }
                        // A SUCCESS response yields four fields, used below as the transaction id
                        // and the first and second SMS texts.
                        if (status.equals("SUCCESS")) {
                            xPlayer.responseCode = 0;
                            strArr = new String[]{XPlayer.getValue(xPlayer.httpRequest.response, 0), XPlayer.getValue(xPlayer.httpRequest.response, 1), XPlayer.getValue(xPlayer.httpRequest.response, 2), XPlayer.getValue(xPlayer.httpRequest.response, 3)};
                        } else {
                            // Any other status is treated as error 40.
                            xPlayer.responseCode = 40;
                            strArr = new String[]{"error"};
                        }
                    } else {
                        xPlayer.responseCode = 40;
                        strArr = new String[]{"error"};
                    }
                }
            }
            if (strArr != null) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        if (xPlayer.responseCode != 0) {
            IAPLib.setResult(3);
            IAPLib.setError(xPlayer.responseCode);
        } else {
            // The transaction id is saved to RMS as a pending result before the SMS texts are set
            // and the confirm dialog opens.
            this.billing.transactionId = strArr[1];
            RMS.savePendingTransactionResult(this.billing.transactionId);
            this.billing.firstSmsText = strArr[2];
            this.billing.secondSmsText = strArr[3];
            // The dialog is shown through the activity's UI thread because this method runs on a
            // worker thread.
            this.billing.activity.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    TransactionVerifier.this.billing.confirmDialog.show();
                }
            });
        }
    }
}
