package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.net.Uri;

import app.sms.SMSProfile;

/**
 * Purchase through one of the two wallet providers (India): hands the order over to the
 * provider's web checkout in the browser. The checkout address is the wallet profile's success/
 * failure pages' server (furl); the game is unlocked only by the unlock code the order brings.
 */
public class Wallet {
    public static String walletId = "";
    public static String price = "";
    public static String merchantId = "";
    public static String merchantKey = "";
    public static String furl = "";
    public static String surl = "";
    public static String currencyCode = "INR";
    public static String payTmPrice = "";
    public static String payTmTransactionId = "";
    public static String walletPrice = "";
    public static String walletTransactionId = "";
    public static String indiaPriceText = "";
    public static int currentWalletIndex = -1;
    public static int nextLayoutId = -1;
    public static int m_flowId = -1;
    /** Checkout of the second provider, from the reply's type 4 profile (property 6). */
    public static String payTmCheckoutUrl = "";
    public static String payTmMerchantId = "";

    /** Opens the first provider's checkout for the wallet profile's price. */
    public static void startWalletPayment(Activity activity) {
        walletTransactionId = newOrderId();
        walletPrice = price;
        currentWalletIndex = 0;
        openCheckout(furl, merchantId, walletTransactionId, price);
    }

    /** Opens the second provider's checkout. */
    public static void StartPayTMPayment(Activity activity) {
        payTmTransactionId = newOrderId();
        currentWalletIndex = 1;
        openCheckout(payTmCheckoutUrl, payTmMerchantId, payTmTransactionId, payTmPrice);
    }

    /** Reads the second provider's profile (type 4) from the profile server's reply. */
    public static void ParseProfilePayTM(String response) {
        SMSProfile profile = SMSUtils.parseXmlProfile(response, 4);
        if (profile != null) {
            payTmPrice = profile.getProperty(5);
            payTmMerchantId = profile.getProperty(9);
            payTmCheckoutUrl = profile.getProperty(6);
        }
    }

    static String newOrderId() {
        return SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE") + "-" + System.currentTimeMillis();
    }

    static void openCheckout(String checkoutUrl, String merchant, String orderId, String amount) {
        if (checkoutUrl == null || checkoutUrl.length() == 0) {
            SMSUtils.log("Wallet: no checkout address");
            return;
        }
        String url = Uri.parse(checkoutUrl).buildUpon()
                .appendQueryParameter("merchant_id", merchant)
                .appendQueryParameter("order_id", orderId)
                .appendQueryParameter("amount", amount)
                .appendQueryParameter("currency", currencyCode)
                .appendQueryParameter("unique_code", SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE"))
                .appendQueryParameter("success_url", surl)
                .build().toString();
        SMSModel.openBrowser(url);
    }
}
