/*
 * Runs an HTTP-based purchase flow against a CRM server and a billing URL. validateLimits sends a
 * pre-transaction request, waits for it and checks the response hash. It then stores the returned
 * IDs, reports rate-limit details or records an error. purchase checks its inputs and starts a
 * background thread that turns Wi-Fi off when it is on, waits for mobile data, posts a
 * pipe-delimited purchase string and restores Wi-Fi; on a verified success it calls verifyPurchase
 * with four retries. verifyPurchase calls sendTransaction, which posts a transaction request and,
 * outside recovery, a follow-up end-transaction request, retrying failures after three seconds
 * until retriesLeft runs out.
 */
package com.solsatra.android2d.iap.billings.http;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.iap.billing.core.model.BaseBilling;
import app.iap.crm.HttpRequest;
import app.iap.crm.ProductCatalog;
import app.log.TextHelper;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.billings.google.util.Base64;
import com.solsatra.android2d.iap.utils.CRMUtils;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifiToggleTime, networkTimedOut and wifiEnabledByApp carry state between the steps of the
 * purchase thread. retriesLeft is static, so every instance shares it, and so do purchase and the
 * retry threads that sendTransaction starts.
 */
public class HTTPBilling extends BaseBilling {
    /**
     * Time in milliseconds, from System.currentTimeMillis, of the last Wi-Fi toggle; the wait for
     * mobile data in purchase measures its limit from this moment.
     */
    public long      wifiToggleTime    = 0;
    /**
     * Longest time in milliseconds purchase waits for the mobile network after turning Wi-Fi off;
     * 25_000 is 25 seconds.
     */
    public long      networkWaitTimeout = 25_000;
    /**
     * Set to true once the mobile-network wait passes networkWaitTimeout; purchase then skips the
     * request and reports error -1.
     */
    public boolean   networkTimedOut = false;
    /**
     * Automatic retries left for sendTransaction after a non-zero response; purchase sets it to 4
     * before the first verifyPurchase, and each retry lowers it by one.
     */
    public static int retriesLeft;
    /**
     * True while purchase has turned Wi-Fi off, so the end of the purchase thread knows to turn it
     * back on.
     */
    public boolean wifiEnabledByApp = false;

    public HTTPBilling () {
        // The same resource string is used for both billingType and billingId.
        billingType = billingId = SUtils.getStringRS(R.string.k_HTTPBilling);
    }

    @Override
    public int validateLimits(ProductCatalog shopItem) {
        // With no connectivity this returns 0, the same value as success, so no request is made
        // and nothing is stored.
        if (!Device.hasConnectivity()) return 0;

        String url = Links.IAP_GetCRMUrl();

        // An empty or null URL from Links falls back to IAPLib.GetCRMUrl.
        if (url == null || url.equals(""))
            url = IAPLib.GetCRMUrl();

        String cinfo = "";
        // Java platforms must support UTF-8, so the empty catch is not expected to run and cinfo
        // normally holds the Base64 of the product's CInfo.
        try {
            cinfo = Base64.encode(shopItem.getCInfo().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {}

        BaseBilling profile = shopItem.getBilling();
        // The request goes through the proxy set on the product's own billing profile.
        XPlayer xplayer = new XPlayer(new Device(profile.proxyServer, profile.proxyPort), false);

        // The query starts with the pre-transaction action, followed by key=value pairs joined
        // with &. Token, client ID, credentials and device strings are RFC 3986 encoded, a null
        // datacenter becomes empty, and the offline flag is 0 when federation is initialized and 1
        // otherwise.
        String params = SUtils.getStringRS(R.string.k_getParamActionPreTransaction) + "&" +
                        SUtils.getStringRS(R.string.k_getParamShop) + "=" + profile.getShopName() + "&" +
                        SUtils.getStringRS(R.string.k_getParamToken) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken()) + "&" +
                        SUtils.getStringRS(R.string.k_getParamCInfo) + "=" + cinfo + "&" +
                        SUtils.getStringRS(R.string.k_getParamFCId) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId()) + "&" +
                        SUtils.getStringRS(R.string.k_getParamFederationDC) + "=" + ((Links.IAP_GetDatacenter() == null) ? "" : Links.IAP_GetDatacenter())  + "&" +
                        SUtils.getStringRS(R.string.k_getParamFederationOffline) + "=" + (Links.IAP_FederationIsInitialized() ? "0" : "1") + "&" +
                        SUtils.getStringRS(R.string.k_getParamFederationCredentials) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())  + "&" +
                        SUtils.getStringRS(R.string.k_getParamAnonCredentials) + "=" + CRMUtils.EncodeUrlRFC3986((Links.IAP_GetAnonymousCredential()))  + "&" +
                        SUtils.getStringRS(R.string.k_getParamDeviceId) + "=" + Links.IAP_GetDeviceId() + "&" +
                        SUtils.getStringRS(R.string.k_getParamAndroidDevice) + "=" + CRMUtils.EncodeUrlRFC3986(Build.DEVICE) + "&" +
                        SUtils.getStringRS(R.string.k_getParamAndroidModel) + "=" + CRMUtils.EncodeUrlRFC3986(Build.MODEL);

        // A fresh nonce is set before sending and later passed to CheckMD5Hash along with the
        // response, the response hash and the CRM key.
        xplayer.nonce = CRMUtils.NounceGenerator();
        xplayer.sendRequest(url, params, 1);

        // Blocks the calling thread, polling every 50 ms, until the pre-transaction request is
        // done; this wait has no time limit.
        while(!xplayer.isRequestDone(SUtils.getStringRS(R.string.k_getParamActionPreTransaction))) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {}
        }

        // responseCode 0 is success, 403 and 429 carry rate-limit details, and any other code is
        // treated as an error.
        int ret = xplayer.responseCode;
        if(ret == 0) {
            // A verified response stores shop_user_id under key 46's neighbour key 48 and
            // platform_id under key 46, which purchase later reads as the phone ID; each is stored
            // as an empty string when no JSON was parsed.
            if(CRMUtils.CheckMD5Hash(xplayer.httpRequest.response, xplayer.nonce, xplayer.responseHash, IAPLib.getIAPCRMKey())) {
                JSONObject json = xplayer.responseJson;
                RMS.rms_SaveInfo(json != null ? json.optString("shop_user_id") : "", 48);
                JSONObject jsonPlayform = xplayer.responseJson;
                RMS.rms_SaveInfo(jsonPlayform != null ? jsonPlayform.optString("platform_id") : "", 46);
            } else {
                // A hash mismatch is reported as result 3 with error -5, and the method returns
                // -1000.
                IAPLib.setResult(3);
                IAPLib.setError(-5);
                return -1000;
            }
        } else if (ret == 403 || ret == 429) {
            // Passes the code to the limit callback and stores the message, next transaction time
            // and seconds before the next transaction in IAPLib. A missing field or missing JSON
            // becomes an empty string, and the method returns the status itself, 403 or 429.
            JSONObject limitCode = xplayer.responseJson;
            IAP_CallBack.IAP_OnLimitRequestCallback(limitCode != null ? limitCode.optString("code") : "");
            JSONObject limitMsg = xplayer.responseJson;
            IAPLib.SetLimitationMessage(limitMsg != null ? limitMsg.optString("message") : "");
            JSONObject nxtTime = xplayer.responseJson;
            IAPLib.SetLimitationNextTransactionTime(nxtTime != null ? nxtTime.optString("next_transaction_time") : "");
            JSONObject secBeforeNextTransaction = xplayer.responseJson;
            IAPLib.SetLimitationSecondsBeforeNextTransaction(secBeforeNextTransaction != null ? secBeforeNextTransaction.optString("seconds_before_next_transaction") : "");
            return xplayer.responseCode;
        } else {
            IAPLib.setResult(3);
            JSONObject errorValue = xplayer.responseJson;
            // MixIAPErrorCode merges the numeric status and the server's code string into a single
            // error value.
            IAPLib.setError(SUtils.MixIAPErrorCode(String.valueOf(xplayer.responseCode), (errorValue != null? errorValue.optString("code") : "")));
            return -1000;
        }

        // Reached only after a verified success.
        return 0;
    }

    @Override
    public void sendTransaction(final String contentID, final String serverTransactionID, String shopID, String checkSum, final boolean bRecovery) {
        // Sets result 1 before any network call, as purchase does before starting its thread.
        IAPLib.setResult(1);

        // Uses the last proxy stored in RMS rather than a product's billing profile.
        final XPlayer xplayer = new XPlayer(new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()), false);

        final String crmUrl = Links.IAP_GetCRMUrl();
        final String url = (crmUrl == null || crmUrl.equals("")) ? IAPLib.GetCRMUrl() : crmUrl;

        // In recovery the shop, content ID and transaction data come from the arguments. Otherwise
        // they come from RMS key 52, the last purchased content ID and IAPLib's transaction ID,
        // which is why verifyPurchase can pass empty strings. The restore flag is 1 in recovery
        // and 0 otherwise.
        final String params =   SUtils.getStringRS(R.string.k_getParamActionTransaction) + "&" +
                                SUtils.getStringRS(R.string.k_getParamShop) + "=" + (bRecovery ? shopID : RMS.rms_LoadInfo(52)) + "&" +
                                SUtils.getStringRS(R.string.k_getParamToken) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken()) + "&" +
                                SUtils.getStringRS(R.string.k_getParamFCId) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId()) + "&" +
                                SUtils.getStringRS(R.string.k_getParamCId) + "=" + (bRecovery ? contentID : IAPLib.GetLastContentIdPurchased()) + "&" +
                                SUtils.getStringRS(R.string.k_getParamRData) + "=" + (bRecovery ? serverTransactionID : IAPLib.GetTransactionID()) + "&" +
                                SUtils.getStringRS(R.string.k_getParamFederationDC) + "=" + ((Links.IAP_GetDatacenter() == null) ? "" : Links.IAP_GetDatacenter())  + "&" +
                                SUtils.getStringRS(R.string.k_getParamFederationOffline) + "=" + (Links.IAP_FederationIsInitialized() ? "0" : "1") + "&" +
                                SUtils.getStringRS(R.string.k_getParamFederationCredentials) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())  + "&" +
                                SUtils.getStringRS(R.string.k_getParamAnonCredentials) + "=" + CRMUtils.EncodeUrlRFC3986((Links.IAP_GetAnonymousCredential()))  + "&" +
                                SUtils.getStringRS(R.string.k_getParamDeviceId) + "=" + Links.IAP_GetDeviceId() + "&" +
                                SUtils.getStringRS(R.string.k_getParamRestore) + "=" + (bRecovery ? 1 : 0) + "&" +
                                SUtils.getStringRS(R.string.k_getParamAndroidDevice) + "=" + CRMUtils.EncodeUrlRFC3986(Build.DEVICE) + "&" +
                                SUtils.getStringRS(R.string.k_getParamAndroidModel) + "=" + CRMUtils.EncodeUrlRFC3986(Build.MODEL);


        xplayer.nonce = CRMUtils.NounceGenerator();
        xplayer.sendRequest(url, params, 1);

        // Polls every 50 ms with no time limit; when reached from purchase, this runs on a
        // background thread.
        while(!xplayer.isRequestDone(SUtils.getStringRS(R.string.k_getParamActionTransaction)))
        {
            try {
                Thread.sleep(50);
            } catch (Exception e) {}
        }

        if(xplayer.responseCode == 0) {
            if(CRMUtils.CheckMD5Hash(xplayer.httpRequest.response, xplayer.nonce, xplayer.responseHash, IAPLib.getIAPCRMKey())) {
                String transactionID = "";
                try {
                    // transaction_id stays empty if the response is not JSON or lacks the key.
                    transactionID = new JSONObject(xplayer.httpRequest.response).getString("transaction_id");
                } catch (JSONException e) {
                }
                // Recovery hands the response to both IAPLib restore calls and records contentID
                // mapped to transactionID in the JSON object at key 60, starting a new object when
                // the stored text is not valid JSON; the result is left unchanged.
                if(bRecovery) {
                    IAPLib.crmRestoreInfoNCI(contentID, xplayer.httpRequest.response);
                    IAPLib.crmRestoreNCI(xplayer.httpRequest.response);
                    try {
                        String transactionsInfoStiched = RMS.rms_LoadInfo(60);
                        JSONObject jsonInfo = SUtils.isJSONValid(transactionsInfoStiched) ? new JSONObject(transactionsInfoStiched) : new JSONObject();
                        jsonInfo.put(contentID, transactionID);
                        RMS.rms_SaveInfo(jsonInfo.toString(), 60);
                    } catch (JSONException e) {
                    }
                } else {
                    // Outside recovery, stores the transaction ID at key 39, replacing the server
                    // transaction ID purchase saved there. It then sets result 7, clears the
                    // status and saves the result as the pending transaction result.
                    RMS.rms_SaveInfo(transactionID, 39);

                    IAPLib.setResult(7);
                    IAPLib.cleanStatus();

                    RMS.savePendingTransactionResult(IAPLib.getResult()+"");

                    //Send the second request
                    final XPlayer xplayer2 = new XPlayer(new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()), false);

                    final String crmUrl2 = Links.IAP_GetCRMUrl();
                    final String url2 = (crmUrl2 == null || crmUrl2.equals("")) ? IAPLib.GetCRMUrl() : crmUrl2;

                    // The end-transaction request repeats the identifying fields but leaves out
                    // the anonymous credentials, restore flag and device strings.
                    final String parameters = SUtils.getStringRS(R.string.k_getParamActionEndTransaction) + "&" +
                            SUtils.getStringRS(R.string.k_getParamShop) + "=" + RMS.rms_LoadInfo(52) + "&" +
                            SUtils.getStringRS(R.string.k_getParamToken) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken()) + "&" +
                            SUtils.getStringRS(R.string.k_getParamFCId) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId()) + "&" +
                            SUtils.getStringRS(R.string.k_getParamContent_Id) + "=" + IAPLib.GetLastContentIdPurchased() + "&" +
                            SUtils.getStringRS(R.string.k_getParamRData) + "=" + IAPLib.GetTransactionID() + "&" +
                            SUtils.getStringRS(R.string.k_getParamFederationDC) + "=" + ((Links.IAP_GetDatacenter() != null) ? Links.IAP_GetDatacenter() : "")  + "&" +
                            SUtils.getStringRS(R.string.k_getParamFederationOffline) + "=" + (Links.IAP_FederationIsInitialized() ? "0" : "1") + "&" +
                            SUtils.getStringRS(R.string.k_getParamFederationCredentials) + "=" + CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())  + "&" +
                            SUtils.getStringRS(R.string.k_getParamDeviceId) + "=" + Links.IAP_GetDeviceId();

                    xplayer2.nonce = CRMUtils.NounceGenerator();
                    // Sent without waiting for completion or reading its response; the method
                    // returns right after.
                    xplayer2.sendRequest(url2, parameters, 1);
                }
            } else if(!bRecovery) {
                // A hash mismatch outside recovery gives error -5 and clears the pending result;
                // in recovery, failures leave the result and error untouched.
                IAPLib.setResult(3);
                IAPLib.setError(-5);

                RMS.savePendingTransactionResult("");
            }
        } else if(!bRecovery) {
            // For a non-zero response outside recovery, the error is reported and the pending
            // result cleared once no retries are left. Otherwise a new thread waits 3 seconds and
            // calls verifyPurchase, which comes back here. Starting from 4, this allows one first
            // attempt plus four retries, five in all.
            if(retriesLeft <= 0) {
                IAPLib.setResult(3);
                JSONObject errorValue = xplayer.responseJson;
                IAPLib.setError(SUtils.MixIAPErrorCode(String.valueOf(xplayer.responseCode), (errorValue != null? errorValue.optString("code") : "")));

                RMS.savePendingTransactionResult("");
            } else {
                // Lowered before the thread starts, so the next attempt already sees the smaller
                // count.
                retriesLeft--;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {}
                        HTTPBilling.this.verifyPurchase(false);
                    }
                }).start();
            }
        }
    }

    @Override
    public void purchase(final String contentID)
    {

        // Copies fields and lookups into finals for the worker thread. accountId is used as the
        // user when isValid accepts it, otherwise the user credential from Links. machineID is RMS
        // key 46, saved from platform_id by validateLimits.
        final String p         = proxyPort;
        final String h         = proxyServer;
        final String user      = isValid(accountId) ? accountId : Links.IAP_GetUserCredential();
        final String demo      = IAPLib.getDemoCode();
        final String auth      = IAPLib.getUnlockCode();
        final String downloads = IAPLib.getDownloadCode();
        final String machineID = RMS.rms_LoadInfo(46);
        final String url       = billingUrl;
        final String value     = String.valueOf(RMS.getLastVirtualCurrency());

        // A missing URL, user, demo or unlock code gives error -5, and an invalid content ID gives
        // -2. Both return before result 1 is set and before any thread starts.
        if (!isValid(url) || !isValid(user) || !isValid(demo) || !isValid(auth)) {
            IAPLib.setResult(3);
            IAPLib.setError(-5);
            return;
        }

        if (!isValid(contentID)){
            IAPLib.setResult(3);
            IAPLib.setError(-2);
            return;
        }

        IAPLib.setResult(1);

        new Thread()
        {
            public void run()
            {
                XPlayer xplayer2 = new XPlayer(new Device(h,p), true);
                // If Wi-Fi is on, it is turned off and the time recorded, and the thread then
                // waits for mobile data; wifiEnabledByApp tells the end of the thread to turn
                // Wi-Fi back on.
                if(Device.IsWifiEnable()) {
                    Device.wifiManager.setWifiEnabled(false);
                    wifiToggleTime = System.currentTimeMillis();
                    wifiEnabledByApp = true;
                } else wifiEnabledByApp = false;
                if(wifiEnabledByApp) {
                    // Busy-wait while wifi is still being disabled
                    while (Device.wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
                    }
                    // Above API level 28, setWifiEnabled does not switch Wi-Fi off for ordinary
                    // apps. If Wi-Fi is still on after disabling ends, the thread stops with error
                    // -27 and sends nothing.
                    if (Build.VERSION.SDK_INT > 28 && Device.IsWifiEnable()) {
                        IAPLib.setResult(3);
                        IAPLib.setError(-27);
                        return;
                    }
                    // Spins without sleeping until the mobile network is CONNECTED or
                    // networkWaitTimeout has passed since the toggle. For example, still
                    // disconnected 25001 ms after the toggle sets networkTimedOut.
                    while(Device.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED && !networkTimedOut) {
                        long current_time = System.currentTimeMillis();
                        if(current_time - wifiToggleTime > networkWaitTimeout) {
                            networkTimedOut = true;
                        }
                    }
                    // Gives a newly connected mobile network 500 ms before sending.
                    if(!networkTimedOut) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                }

                boolean timeout = false;

                // No connectivity, or a timed-out network wait, skips the request and leads to
                // error -1 further down.
                if( (!Device.hasConnectivity()) || (networkTimedOut)) {
                    timeout = true;
                } else {
                    xplayer2.httpRequest.closeConnection();

                    // The body is the purchase key followed by demo, content ID and user, each
                    // ended by |, with the unlock code joined through TextHelper.concatPair.
                    String params = SUtils.getStringRS(R.string.k_getParamContentPurchase) + "|";

                    params = TextHelper.concatPair(params + demo + "|" + contentID + "|" + user + "|", auth);

                    // The downloads pair is added only when a download code exists.
                    if(downloads!=null && !downloads.equals("")) {
                        params = (TextHelper.newBuilderWithPair(params,"&")).append(SUtils.getStringRS(R.string.k_getParamD)).append("=").append(downloads).toString();
                    }

                    params = (TextHelper.newBuilderWithPair(params,"&")).append(SUtils.getStringRS(R.string.k_getParamPhoneId)).append("=").append(machineID).toString();

                    String offlineID = RMS.rms_LoadInfo(44);
                    // A missing offline profile ID is sent as 0. The fixed v=1.2 pair, the virtual
                    // currency amount and the fixed crm=1 pair follow it.
                    if(offlineID==null || offlineID.equals("")) {
                        offlineID = "0";
                    }

                    params = TextHelper.concatPair(TextHelper.newBuilderWithPair(params,"&").append(SUtils.getStringRS(R.string.k_getParamOfflineProfile)).append("=").append(offlineID).toString(), "&v=1.2");

                    params = (TextHelper.concatPair(TextHelper.newBuilderWithPair(params,"&").append(SUtils.getStringRS(R.string.k_getParamAmount)).append("=").append(value).toString(), "&crm=1"));

                    // -100 stands until a status is derived, and the start time is recorded before
                    // the request runs.
                    xplayer2.responseCode = -100;
                    xplayer2.requestStartTime = System.currentTimeMillis();
                    xplayer2.httpRequest.execute(url, params);

                    boolean skipSleep = false;

                    // Poll the request until it is no longer busy, then derive the status from the response
                    while(true) {
                        HttpRequest req = xplayer2.httpRequest;

                        // While the request is busy the loop sleeps 50 ms and polls again; once it
                        // is not busy, the loop derives the status if needed and exits.
                        if(req.busy) {
                            skipSleep = false;
                        } else {
                            skipSleep = true;
                            if(!req.finished) {
                                // A null or empty response maps to code 40.
                                if(req.response == null || req.response == "") {
                                    xplayer2.responseCode = 40;
                                } else {
                                    // Field 0 of the response is the status. FAILURE takes the
                                    // numeric code from field 1, SUCCESS gives 0, and anything
                                    // else gives 40.
                                    String stat = XPlayer.getValue(xplayer2.httpRequest.response, 0);

                                    try {
                                        if(stat.equals("FAILURE")) {
                                            xplayer2.responseCode = Integer.parseInt(XPlayer.getValue(xplayer2.httpRequest.response, 1));
                                        } else {
                                            if(stat.equals("SUCCESS")) {
                                                xplayer2.responseCode = 0;
                                            } else {
                                                xplayer2.responseCode = 40;
                                            }
                                        }
                                    } catch (NumberFormatException ex) {
                                        // If field 1 is not a number, 40 stays unless the field
                                        // contains PB; then everything after its first two
                                        // characters is parsed. For example, "PB12" yields 12,
                                        // while a non-numeric tail keeps 40.
                                        xplayer2.responseCode = 40;

                                        String errcode = XPlayer.getValue(xplayer2.httpRequest.response, 1);

                                        if(errcode.indexOf("PB") != -1) {
                                            try {
                                                xplayer2.responseCode = Integer.parseInt(errcode.substring(2, errcode.length()));
                                            } catch (NumberFormatException exx) {}
                                        }
                                    }
                                }
                            }
                        }

                        if(skipSleep) break;

                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                    }
                }

                // Turns Wi-Fi back on if this thread turned it off, then waits with no time limit
                // for connectivity plus 500 ms before reporting the result.
                if(wifiEnabledByApp) {
                    Device.wifiManager.setWifiEnabled(true);
                    wifiEnabledByApp = false;
                    wifiToggleTime = System.currentTimeMillis();
                    while(!Device.hasConnectivity()) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {}
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {}
                }

                if(timeout) {
                    IAPLib.setResult(3);
                    IAPLib.setError(-1);
                } else if (xplayer2.responseCode != 0) {
                    IAPLib.setResult(3);

                    int errorcode =  xplayer2.responseCode;

                    // -2 is reported as -1, and code 8 becomes -23 when transactionType is 39.
                    // Other codes pass through unchanged, and the pending result is cleared.
                    if(errorcode == -2) {
                        errorcode = -1;
                    } else if(transactionType == 39 && errorcode == 8) {
                        errorcode = -23;
                    }
                    IAPLib.setError(errorcode);
                    RMS.savePendingTransactionResult("");
                } else {
                    try {
                        // Field 2 of the response is the checksum checked by IAPLib.verifyRequest;
                        // a failed check is error -5.
                        String checkSum            = xplayer2.httpRequest.response!=null && xplayer2.httpRequest.response != "" ? XPlayer.getValue(xplayer2.httpRequest.response, 2) : "0";

                        if(!IAPLib.verifyRequest(checkSum)) {
                            IAPLib.setResult(3);
                            IAPLib.setError(-5);
                        } else {
                            // Field 3 is the server transaction ID, stored at key 39. A new thread
                            // then resets retriesLeft to 4 and runs verifyPurchase, so the CRM
                            // transaction starts with a full retry budget.
                            String serverTransactionID = xplayer2.httpRequest.response!=null && xplayer2.httpRequest.response != "" ? XPlayer.getValue(xplayer2.httpRequest.response, 3) : "0";
                            RMS.rms_SaveInfo(serverTransactionID, 39);

                            new Thread(new Runnable() {
                                public void run() {
                                    retriesLeft = 4;
                                    verifyPurchase(false);
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        // Any exception while reading fields or verifying is reported as error -5.
                        IAPLib.setResult(3);
                        IAPLib.setError(-5);
                    }
                }
            }
        }.start();
    }

    @Override
    public void verifyPurchase(boolean recovery) {
        // A non-recovery call ignores these empty arguments, since sendTransaction then reads
        // shop, content and transaction data from RMS and IAPLib; a recovery call would send them
        // empty.
        sendTransaction("", "", "", "", recovery);
    }
}
