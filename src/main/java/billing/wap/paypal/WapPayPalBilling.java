/*
 * Runs a WAP purchase flow against a CRM server: validateLimits asks the server whether a purchase
 * is allowed, purchase opens a signed purchase page in a web view, and checkPurchase or
 * verifyPurchase (through sendTransaction) confirm the outcome afterwards. Each network step
 * builds an '&'-joined argument string from resource keys, fires it through an XPlayer request and
 * blocks the calling thread, polling every 50 ms until the request completes. Outcomes are
 * reported through IAPLib's result and error setters. State that must survive between steps, such
 * as the purchase id, pending result, shop ids and transaction ids, is kept in numbered RMS slots.
 * isPurchaseVerified reads back the pending result that sendTransaction or checkPurchase stored.
 */
package billing.wap.paypal;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import app.iap.billing.core.model.BaseBilling;
import app.iap.crm.ProductCatalog;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.billings.google.util.Base64;
import com.solsatra.android2d.iap.utils.CRMUtils;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.MEncoder;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the billingUrl, billingType and billingId fields inherited from BaseBilling; every network
 * call here waits for its answer on the calling thread except the end-transaction request and the
 * web view launch.
 */
public class WapPayPalBilling extends BaseBilling
{
    /**
     * Set by purchase just before the web view is launched and read by the UI runnable when it
     * runs, so it holds the last instance that started a purchase; being static, it is shared by
     * all instances.
     */
    public static WapPayPalBilling instance;    

    public WapPayPalBilling()
    {
        super();
        // Both fields get the same resource string, so this billing is identified the same way
        // under either name.
        billingType = billingId = SUtils.getStringRS(R.string.k_WAPPayPalBilling);
    }
    
    @Override
    public int validateLimits(ProductCatalog item)
    {
         // Reaches the final return only as 0; every failure path returns directly with its own
         // value.
         int status;

         // Prefer the URL from Links; a null or empty one falls back to IAPLib's. The same
         // fallback is repeated in sendTransaction and for the end-transaction request.
         String crmUrl = Links.IAP_GetCRMUrl();

         if(crmUrl == null || crmUrl.equals("")){
             crmUrl = IAPLib.GetCRMUrl();
         }
         String cinfo = null;
         String nativeText = item.getCInfo();
         try{
             // cinfo is the Base64 of the item's UTF-8 bytes and is sent without the RFC 3986
             // encoding other values get; a null getCInfo throws here and is not caught.
             cinfo = Base64.encode(nativeText.getBytes("utf-8"));
         }catch (UnsupportedEncodingException e) {
              cinfo = "";
         }

         BaseBilling billObj = item.getBilling();

         // The proxy comes from the item's own billing object, unlike the other requests here,
         // which use the last proxy stored in RMS.
         XPlayer myRequest = new XPlayer(new Device(billObj.proxyServer, billObj.proxyPort), false);


         StringBuilder store = new StringBuilder();
         // Action key first, then key=value pairs. Token, client id, credentials and device
         // strings are URL-encoded; a null datacenter becomes empty, and the offline flag is "0"
         // when the federation is initialized and "1" otherwise.
         store.append(SUtils.getStringRS(R.string.k_getParamActionPreTransaction))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamShop)).append("=").append(billObj.getShopName())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamToken)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamCInfo)).append("=").append(cinfo)
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFCId)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationDC))
                     .append("=").append(Links.IAP_GetDatacenter() == null ? "" : Links.IAP_GetDatacenter())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationOffline))
                     .append("=").append(Links.IAP_FederationIsInitialized()?"0":"1")
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationCredentials)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamAnonCredentials)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAnonymousCredential()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamDeviceId)).append("=").append(Links.IAP_GetDeviceId())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamAndroidDevice)).append("=").append(CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().DEVICE))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamAndroidModel)).append("=").append(CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().MODEL));
         String out = store.toString();
         // The nonce is set before sending and later passed to CheckMD5Hash with the response body
         // and hash, so it must stay unchanged between the two.
         myRequest.nonce = CRMUtils.NounceGenerator();
         myRequest.sendRequest(crmUrl, out, 1);

         // No timeout: the loop ends only when XPlayer reports this action as done.
         while(!myRequest.isRequestDone(SUtils.getStringRS(R.string.k_getParamActionPreTransaction)))
         {
             //Force thread sleep to avoid bussy waiting
             try{Thread.sleep(50);}catch(Exception ex){}
         }

         String shopUserId = "";
         String shopPlatformId = "";

         // Code 0 means the server answered; the body is used only after the hash check passes.
         if(myRequest.responseCode == 0){
             if(CRMUtils.CheckMD5Hash(myRequest.httpRequest.response, myRequest.nonce, myRequest.responseHash, IAPLib.getIAPCRMKey()))
              {
                  if(myRequest.responseJson != null) {
                      // optString gives an empty string for a missing key, and a null JSON keeps
                      // the empty default, so slots 48 and 46 are always written, possibly with
                      // empty values.
                      shopUserId = myRequest.responseJson.optString("shop_user_id");
                  }
                  RMS.rms_SaveInfo(shopUserId, 48);

                  if(myRequest.responseJson != null) {
                      shopPlatformId = myRequest.responseJson.optString("platform_id");
                  }
                  RMS.rms_SaveInfo(shopPlatformId, 46);

                  status=0;
              }else{
                  // A failed hash check sets result 3 and error -5 but returns -1000, the same
                  // value as a generic server error, so callers can tell them apart only through
                  // IAPLib's error.
                  IAPLib.setResult(3);
                  status = -5;
                  IAPLib.setError(status);
                  return -1000;
              }
         }else if(myRequest.responseCode == 403 || myRequest.responseCode == 429) {
             String code = "";
             String message = "";
             String transactionNextTime = "";
             String transactionNextSeconds = "";
             if (myRequest.responseJson != null) {
                 code = myRequest.responseJson.optString("code");
             }
             // The callback runs before message, next time and seconds are stored, so during the
             // call IAPLib still holds the previous limit values.
             IAP_CallBack.IAP_OnLimitRequestCallback(code);
             if(myRequest.responseJson != null){
                 message = myRequest.responseJson.optString("message");
             }
             IAPLib.SetLimitationMessage(message);
             if(myRequest.responseJson != null){
                 transactionNextTime = myRequest.responseJson.optString("next_transaction_time");
             }
             IAPLib.SetLimitationNextTransactionTime(transactionNextTime);
             if(myRequest.responseJson != null){
                 transactionNextSeconds = myRequest.responseJson.optString("seconds_before_next_transaction");
             }
             IAPLib.SetLimitationSecondsBeforeNextTransaction(transactionNextSeconds);
             return myRequest.responseCode;
         }else
         {
             IAPLib.setResult(3);
             String status1 = String.valueOf(myRequest.responseCode);
             String status2 = "";
             if (myRequest.responseJson != null) {
                 status2 = myRequest.responseJson.optString("code");
             }

             // Any other status is merged with the server's "code" field into one error number;
             // for example, a 500 reply whose code is "x" passes "500" and "x" to MixIAPErrorCode.
             status=SUtils.MixIAPErrorCode(status1, status2);
             IAPLib.setError(status);
             return -1000;
         }

         return status;
    }  
    
    /**
     * Reports a purchase to the CRM and, on success outside restore, records it and sends an
     * end-transaction request. With isRestore true, shop, content id and data come from the
     * arguments; otherwise they come from slot 52, the last purchased content id and the current
     * transaction id, and the arguments are ignored. Restore failures return without touching
     * result or error, leaving the result at the 1 set at the top.
     */
    @Override
    public void sendTransaction(String cgshop, String rdata, String shop, String ProxHost, boolean isRestore)
    {
         IAPLib.setResult(1);
         int errorCode=0;

         XPlayer myRequest = new XPlayer(new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()), false);
         String crmUrl = Links.IAP_GetCRMUrl();
         if(crmUrl == null || crmUrl.equals("")){
             crmUrl = IAPLib.GetCRMUrl();
         }

         StringBuilder argsBuilder = new StringBuilder();
         String args;

         // Same scheme as validateLimits plus content id, data and a restore flag sent as 1 or 0.
         argsBuilder.append(SUtils.getStringRS(R.string.k_getParamActionTransaction))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamShop)).append("=").append(isRestore?shop:RMS.rms_LoadInfo(52))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamToken)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFCId)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamCId)).append("=").append(isRestore?cgshop:IAPLib.GetLastContentIdPurchased())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamRData)).append("=").append(isRestore?rdata:IAPLib.GetTransactionID())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationDC))
                     .append("=").append(Links.IAP_GetDatacenter() == null ? "" : Links.IAP_GetDatacenter())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationOffline))
                     .append("=").append(Links.IAP_FederationIsInitialized()?"0":"1")
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationCredentials)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamAnonCredentials)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAnonymousCredential()))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamDeviceId)).append("=").append(Links.IAP_GetDeviceId())
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamRestore)).append("=").append(isRestore?1:0)
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamAndroidDevice)).append("=").append(CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().DEVICE))
                 .append("&").append(SUtils.getStringRS(R.string.k_getParamAndroidModel)).append("=").append(CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().MODEL));
         args = argsBuilder.toString();

         myRequest.nonce = CRMUtils.NounceGenerator();
         myRequest.sendRequest(crmUrl, args, 1);

         while(!myRequest.isRequestDone(SUtils.getStringRS(R.string.k_getParamActionTransaction)))
         {
             //Force thread sleep to avoid bussy waiting
             try{Thread.sleep(50);}catch(Exception ex){}
         }

         if(myRequest.responseCode == 0)
         {
             if(CRMUtils.CheckMD5Hash(myRequest.httpRequest.response, myRequest.nonce, myRequest.responseHash, IAPLib.getIAPCRMKey()))
             {
                 String transactionID="";

                 // transaction_id comes from a fresh parse of the body; a parse failure or missing
                 // key leaves it empty, and the empty id is still stored below.
                 try {
                     JSONObject finalURLRespone = new JSONObject(myRequest.httpRequest.response);
                     transactionID = finalURLRespone.getString("transaction_id");
                 } catch (JSONException e) {}
                 if(isRestore){
                     // Restore passes the raw body to IAPLib, then adds cgshop mapped to
                     // transactionID to the JSON map in slot 60. Existing entries are kept, a
                     // repeated cgshop overwrites its value, and slot text that is not valid JSON
                     // is replaced by a new map; e.g. {"a":"1"} plus cgshop "b" with id "2"
                     // becomes {"a":"1","b":"2"}.
                     IAPLib.crmRestoreInfoNCI(cgshop, myRequest.httpRequest.response);
                     IAPLib.crmRestoreNCI(myRequest.httpRequest.response);
                     JSONObject JSONObj = null;

                     try{
                         String TIDs = RMS.rms_LoadInfo(60);

                         if (SUtils.isJSONValid(TIDs)) {
                             JSONObj = new JSONObject(TIDs);
                         }else{
                             JSONObj = new JSONObject();
                         }

                         JSONObj.put(cgshop, transactionID);
                         RMS.rms_SaveInfo(JSONObj.toString(), 60);
                     }catch(JSONException exc){return;}
                     return;
                 }
                 // Order matters: the id is saved, the result set to 7, the status cleaned, and
                 // only then is the result read back and persisted as the pending value
                 // isPurchaseVerified looks for.
                 RMS.rms_SaveInfo(transactionID, 39);
                 IAPLib.setResult(7);
                 IAPLib.cleanStatus();
                 RMS.savePendingTransactionResult(""+IAPLib.getResult());
                 // This request is sent but never polled or checked, so its outcome has no effect
                 // on the result.
                 XPlayer myRequestEnd = new XPlayer(new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()), false);
                 String mEndUrl = Links.IAP_GetCRMUrl();
                 if(mEndUrl == null || mEndUrl.equals("")){
                     mEndUrl = IAPLib.GetCRMUrl();
                 }
                 StringBuilder argsEndBuilder = new StringBuilder();
                 String mEndArgs;
                 // Reached only when isRestore is false, so it always uses the stored shop and
                 // current ids; unlike the earlier requests it sends no anonymous credentials or
                 // device strings.
                 argsEndBuilder.append(SUtils.getStringRS(R.string.k_getParamActionEndTransaction))
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamShop)).append("=").append(RMS.rms_LoadInfo(52))
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamToken)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken()))
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamFCId)).append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId()))
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamContent_Id)).append("=").append(IAPLib.GetLastContentIdPurchased())
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamRData)).append("=").append(IAPLib.GetTransactionID())
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationDC))
                            .append("=").append(Links.IAP_GetDatacenter() == null ? "" : Links.IAP_GetDatacenter())
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationOffline))
                            .append("=").append(Links.IAP_FederationIsInitialized()?"0":"1")
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamFederationCredentials))
                            .append("=").append(CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential()))
                         .append("&").append(SUtils.getStringRS(R.string.k_getParamDeviceId)).append("=").append(Links.IAP_GetDeviceId());
                 mEndArgs = argsEndBuilder.toString();
                 myRequestEnd.nonce = CRMUtils.NounceGenerator();
                 myRequestEnd.sendRequest(mEndUrl, mEndArgs, 1);
             }else{
                 if(isRestore){return;}
                 IAPLib.setResult(3);
                 errorCode = -5;
                 IAPLib.setError(errorCode);
                 return;
             }
         }else{
             // During restore a failed reply is dropped silently; otherwise result 3 and an error
             // merged from the status and the "code" field.
             if(isRestore){return;}
             IAPLib.setResult(3);
             String iap_errorcode1 = String.valueOf(myRequest.responseCode);
             String iap_errorcode2 = "";

             if (myRequest.responseJson != null) {
                 iap_errorcode2 = myRequest.responseJson.optString("code");
             }

             errorCode = SUtils.MixIAPErrorCode(iap_errorcode1, iap_errorcode2);
             IAPLib.setError(errorCode);
        }
    }

    /**
     * Asks the verification URL about the stored WAP purchase id and maps the first value of the
     * reply: SUCCESS gives code 0, FAILURE gives -1000, anything else or an empty body gives 40.
     * On 0 the result becomes 7 and is persisted as pending. Otherwise the result is 3; the error
     * is the response code only for -1000 or when the device is offline, and then the stored
     * purchase id and pending result are cleared. Every other failure reports error -1 and keeps
     * them for a later check.
     */
    @Override
    public void checkPurchase()
    {
        int errorCode = -1;
        String prox = RMS.getLastProxyServer();
        String prox_port = RMS.getLastProxyPort();
        
        String URLCheckPayPalPayment = SUtils.getStringRS(R.string.k_verificationCCBillingURL);
        String wapPurchaseParam = SUtils.getStringRS(R.string.k_getParamPurchase_Id) + "=" +RMS.getWAPPurchaseID();
        
        IAPLib.setResult(1);
        XPlayer myRequest = new XPlayer(new Device(prox, prox_port), true);

        // check payment status
        myRequest.httpRequest.reset();
        String urlParams = "b=contentpurchase"+wapPurchaseParam;
        if (URLCheckPayPalPayment.equals(SUtils.getStringRS(R.string.k_verificationCCBillingURL)))
            urlParams = wapPurchaseParam;

        // -100 stands for no answer yet; when the request ends with finished true nothing below
        // overwrites it, so the check fails with error -1, or -100 when offline.
        myRequest.responseCode = -100;
        myRequest.requestStartTime = System.currentTimeMillis();
        myRequest.httpRequest.execute(URLCheckPayPalPayment, urlParams);

        // Polls busy every 50 ms with no timeout.
        while(myRequest.httpRequest.busy)
        { 
            try{Thread.sleep(50);}catch(Exception ex){}
        }

        if(myRequest.httpRequest.finished == false)
        {
            if ((myRequest.httpRequest.response == null) || (myRequest.httpRequest.response == ""))
            {
                myRequest.responseCode = 40;
            } else
            {
                String cont;
                cont=XPlayer.getValue(myRequest.httpRequest.response,0);
                try
                {
                    if(cont.equals("FAILURE"))
                    {
                        myRequest.responseCode = -1000;
                    }   
                    else if(cont.equals("SUCCESS"))
                    {
                        myRequest.responseCode = 0;
                    }  
                    else
                    {
                        myRequest.responseCode = 40;
                    }
                } catch(NumberFormatException nfe)
                {
                    // The fallback reads the second value and, if it contains "PB", parses
                    // everything after its first two characters; e.g. "PB12" gives 12, while
                    // unparsable text keeps 40.
                    myRequest.responseCode = 40;
                    cont=XPlayer.getValue(myRequest.httpRequest.response,1);
                    if(cont.indexOf("PB")!=-1)
                    {
                        try
                        {
                            String errorCodeStr = cont.substring(2,cont.length());
                            myRequest.responseCode = Integer.parseInt(errorCodeStr);
                        }
                        catch(NumberFormatException e)
                        {
                        }
                    }
                }
            }
        }

        if (myRequest.responseCode != 0)
        {
            IAPLib.setResult(3);
            if(myRequest.responseCode == -1000 || !Device.hasConnectivity()) {
                IAPLib.setError(myRequest.responseCode);
                // failed transactions should clear the pending status for restore too
                RMS.saveWAPPurchaseID("");
                RMS.savePendingTransactionResult("");
            } else{
                IAPLib.setError(errorCode);
            }
        }  
        else
        {
            IAPLib.setResult(7);
            RMS.savePendingTransactionResult(""+IAPLib.getResult());
        }
    } 
    
    /**
     * Fetches a session string from billingUrl, derives a verification id and an encrypted device
     * token, then opens the purchase page in a web view on the UI thread with those values in the
     * query and headers. The fetch blocks the calling thread. Only a null reply reports result 3
     * with error -1; any exception, including one from a reply shorter than four characters, is
     * swallowed and leaves no result or error set.
     */
    @Override
    public void purchase(String cId)
    {
        try
        {
            instance = this;

            // Both the current amount and the one stored in slot 54 are sent as headers.
            String vc = String.valueOf(RMS.getLastVirtualCurrency());
            String oldVc = String.valueOf(RMS.rms_LoadInfo(54));

            // url is never reassigned, so the UI runnable captures it and appends more parameters
            // to the same base.
            String url = billingUrl + "crmdriven=1&pockethd=1&lang_id=" + IAPLib.getLanguage() +  "&country_id=" + SUtils.getCountryId();
            String si = requestCrm(url);

            if(si==null){
                IAPLib.setResult(3);
                IAPLib.setError(-1);
                return;
            }

            // drop the two wrapping characters at each end of the response
            si = si.substring(2, si.length() - 2);

            final String IMEI = XPlayer.getDevice().getImei();
            final String HDIDFV = XPlayer.getDevice().hdidfv;

            String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
            // A missing property becomes "0", as does a missing user name below.
            if(ggi  == null){ggi = "0";}

            final String gLiveId;

            String demoCode = IAPLib.getDemoCode();

            if(Links.IAP_GetUserName() != null){
                gLiveId = Links.IAP_GetUserName();
            }
            else{
                gLiveId = "0";
            }


            String datacenter = Links.IAP_GetDatacenter() == null ? "" : Links.IAP_GetDatacenter();

            // Joins game id, user id, content id, a device id and a resource constant with '_',
            // then hashes it; e.g. ggi "0", no user, cId "c1" gives "0_0_c1_<device>_<constant>"
            // before hashing. The device part is HDIDFV when Get_HDIDFV_Update() is 2 and IMEI
            // otherwise.
            String verifyId = ggi + "_" + gLiveId + "_" + cId + "_" + (IAPLib.Get_HDIDFV_Update() == 2 ? HDIDFV : IMEI) + "_" + SUtils.getStringRS(R.string.k_CCWVSolsatra1);
            verifyId = SUtils.getMD5String(verifyId);
            // MEncoder is built from the first 16 characters of a second MD5 of verifyId and from
            // verifyId minus its first six characters followed by si; it encrypts a resource
            // prefix plus ANDROID_ID, hex-encoded, so the token changes with si or the device.
            String uAndroid = MEncoder.bytesToHex(new MEncoder(SUtils.getMD5String(verifyId).substring(0, 16), verifyId.substring(6, verifyId.length())+si).encrypt(SUtils.getStringRS(R.string.k_CCWVSolsatra2) + Settings.Secure.getString(SUtils.getContext().getContentResolver(),Settings.Secure.ANDROID_ID)));

            // Copies the runnable can capture.
            final String verify = verifyId;
            final String GGI = ggi;

            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(SUtils.getStringRS(R.string.k_headerGGI), GGI);
            headers.put(SUtils.getStringRS(R.string.k_headerGLAcnum), gLiveId);
            headers.put(SUtils.getStringRS(R.string.k_headerUAndroid), uAndroid);
            headers.put(SUtils.getStringRS(R.string.k_headerGLAnonCredentials), Links.IAP_GetAnonymousCredential());
            headers.put(SUtils.getStringRS(R.string.k_headerCredential), Links.IAP_GetUserCredential());
            headers.put(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
            headers.put(SUtils.getStringRS(R.string.k_headerFederationDC), datacenter);

            // Get_HDIDFV_Update picks device headers: 0 sends only IMEI, 2 only HDIDFV, any other
            // value both.
            if (IAPLib.Get_HDIDFV_Update() != 2) {
                headers.put(SUtils.getStringRS(R.string.k_headerIMEI), IMEI);
            }

            if (IAPLib.Get_HDIDFV_Update() != 0) {
                headers.put(SUtils.getStringRS(R.string.k_headerHDIDFV), HDIDFV);
            }

            headers.put(SUtils.getStringRS(R.string.k_headerAmount), vc);
            headers.put(SUtils.getStringRS(R.string.k_headerOldAmount), oldVc);        

            ((Activity) SUtils.getContext()).runOnUiThread(new Thread()
            {
                // Runs on the UI thread; the Thread object serves only as a Runnable, so no new
                // thread starts.
                @Override
                public void run()
                {
                    // Appends game id, user id, content id, verify, demo code, serial key and a
                    // fixed v=1.3 to the base URL by plain concatenation.
                    MyWebView.startWebView(instance, url + "&"
                                             + SUtils.getStringRS(R.string.k_getParamGGI) + "=" + GGI + "&"
                                             + SUtils.getStringRS(R.string.k_getParamGLiveId) + "=" + gLiveId + "&"
                                             + SUtils.getStringRS(R.string.k_getParamContentId) + "=" + cId + "&"
                                             + SUtils.getStringRS(R.string.k_getParamVerify) + "=" + verify + "&"
                                             + SUtils.getStringRS(R.string.k_getParamGame) + "=" + demoCode + "&"
                                             + SUtils.getStringRS(R.string.k_getParamD) + "=" + SUtils.GetSerialKey() + "&v=1.3", headers);
                }
            });
        } catch(Exception e)
        {
        } 
    }   

    /**
     * Returns the body when the request ends with finished false and a non-empty body, and null
     * otherwise, including when finished is true, since the code then stays -100. Blocks the
     * caller while polling.
     */
    public String requestCrm(String url)
    {
        String prox = RMS.getLastProxyServer();
        String prox_port = RMS.getLastProxyPort();
        XPlayer myRequest = new XPlayer(new Device(prox, prox_port), true);

        myRequest.httpRequest.reset();
        myRequest.responseCode = -100;
        myRequest.requestStartTime = System.currentTimeMillis();
        myRequest.httpRequest.execute(url, "");

        while(myRequest.httpRequest.busy)
        {
            try{Thread.sleep(50);}catch(Exception ex){}
        }

        if(myRequest.httpRequest.finished == false)
        {
            if (myRequest.httpRequest.response != null && myRequest.httpRequest.response != "")
            {
                myRequest.responseCode = 0;
            }
            else
            {
                myRequest.responseCode = 40;
            }
        }

        return myRequest.responseCode != 0 ? null : myRequest.httpRequest.response;
    }

    /**
     * Always passes empty cgshop, rdata and shop, so with isRestore true the request sends them
     * empty and the restore map gets an entry under the empty key.
     */
    @Override
    public void verifyPurchase(boolean isRestore)
    {
        sendTransaction("", "", "", "", isRestore);
    }

    /**
     * Consumes the pending result: only "7" counts, and then it becomes the current result and is
     * cleared, so a second call returns false until another step stores "7" again. Any other
     * stored value is left in place.
     */
    @Override
    public boolean isPurchaseVerified()
    {
        String iap_result = RMS.getPendingTransactionResult();
        if (iap_result!=null && iap_result.equals("7")) {
            IAPLib.setResult(SUtils.parseIntNumber(iap_result));
            RMS.savePendingTransactionResult("");//Clean accessed variable
            return true;
        }
        return false;
    }

    /**
     * Pending means a non-null, non-empty purchase id; only checkPurchase's failure branch clears
     * it here, and no method in this class clears it on success.
     */
    @Override
    public boolean hasPendingPurchase() {
        String id = RMS.getWAPPurchaseID();
        return id != null && !"".equals(id);
    }    

}
