/*
 * Starts a purchase by building a query url from the saved billing url and values read from
 * IAPLib, then opens that url in a viewing activity on a new thread and records the purchase in
 * RMS. The stamp parameter is an XXTEA-encrypted string of content id, billing key and tier, keyed
 * by the unlock code, then Base64 and url encoded. purchase reads billingUrl, so loadSavedState
 * must fill it first, and saveState writes it back to the same slot. Failures are reported as
 * result 3 plus an error code rather than thrown.
 */
package app.billing.web;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.google.util.Base64;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XXTEA;

import app.iap.billing.core.model.BaseBilling;
import app.config.AppConfig;
import app.log.TextHelper;

public class WebBilling extends BaseBilling {

    public WebBilling() {
        // billingType and billingId start out as the same resource string.
        billingType = billingId		= SUtils.getStringRS(R.string.k_CCBilling);
    }

    @Override
    public void purchase(final String iContentId) {

        // With no connection the purchase stops here with result 3 and error -1, before any url is
        // built.
        if (!Device.hasConnectivity()) {
            IAPLib.setResult(3);
            IAPLib.setError(-1);
            return;
        }
        String url = billingUrl;

        // Upgrade the protocol version in the saved url
        if (url.indexOf("v=1.2") != -1){
            StringBuilder strbld = new StringBuilder();
            // Only the first "v=1.2" is replaced, and the 5 skips its length, so "x?v=1.2&a=b"
            // becomes "x?v=1.3&a=b".
            url=strbld.append(url.substring(0, url.indexOf("v=1.2"))).append("v=1.3").append(url.substring(url.indexOf("v=1.2") + 5)).toString();
        }

        String igpCode	= IAPLib.getDemoCode();

        String pid  = TextHelper.newBuilderWith("").append(IAPLib.GetPackageIDPurchased()).toString();

        // The tier sent to the server is the purchased package id as text.
        String tier = pid;

        String vKey = IAPLib.getUnlockCode();

        // Content id, the key from GetIAPKey and tier are joined, encrypted with the unlock code
        // bytes as the XXTEA key, Base64 encoded, then url-encoded so the stamp can sit in a query
        // string.
        String md5			= TextHelper.newBuilderWith(iContentId).append(IAPLib.GetIAPKey(SUtils.getStringRS(R.string.k_kCCBillingKey))).append(tier).toString();
        String encodedMd5	= Base64.encode(XXTEA.XXTEA_Encrypt(vKey.getBytes(), md5));
        String stamp		= SUtils.GetEncodedUrl(encodedMd5);

        String D    = IAPLib.getDownloadCode();

        // A null or empty download code becomes "0", so D never goes out blank and needs no check
        // below.
        if(D==null || D.equals("")){
            D = "0";
        }

        // Any invalid value ends the purchase with result 3 and error -5, and nothing is opened or
        // saved.
        if (!isValid(url) || !isValid(igpCode) || !isValid(iContentId) || !isValid(tier) || !isValid(vKey)) {
            IAPLib.setResult(3);
            IAPLib.setError(-5);
            return;
        }
        StringBuilder strbld = new StringBuilder();

        // A "?" is added only when the url has no query part yet.
        strbld	.append("")
                .append(url.contains("?") ? "" : "?")
                .append(SUtils.getStringRS(R.string.k_getParamIGPCode))
                .append("=")
                .append(igpCode)
                .append("&")
                .append(SUtils.getStringRS(R.string.k_getParamContent_Id))
                .append("=")
                .append(iContentId)
                .append("&")
                .append(SUtils.getStringRS(R.string.k_getParamTier))
                .append("=")
                .append(tier)
                .append("&")
                .append(SUtils.getStringRS(R.string.k_getParamStamp))
                .append("=")
                .append(stamp)
                .append("&")
                .append(SUtils.getStringRS(R.string.k_getParamD))
                .append("=")
                .append(D);

        final String finalUrl = TextHelper.newBuilderWithPair(url, strbld.toString()).toString();

        // The activity start and RMS writes run off the calling thread, so purchase returns before
        // result 2 is set.
        Thread t = new Thread() {
            @Override
            public void run() {
                Intent __i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                SUtils.getContext().startActivity(__i);

                // Slots 0, 1, 2 and 6 record a "1" flag, the unlock code, the package id and the
                // package type.
                RMS.rmsSave(AppConfig.rmsKeys[0], "1");
                RMS.rmsSave(AppConfig.rmsKeys[1], IAPLib.getUnlockCode());
                RMS.rmsSave(AppConfig.rmsKeys[2], String.valueOf(IAPLib.GetPackageIDPurchased()));
                RMS.rmsSave(AppConfig.rmsKeys[6], IAPLib.GetPackageTypePurchased());

                // Result 2 is set only after all four saves have been made.
                IAPLib.setResult(2);
            }
        };
        t.start();
    }

    // Loads the saved url into billingUrl and returns the other saved info
    @Override
    public String loadSavedState() {
        // Slot 29 holds the url and slot 28 the other info, mirroring saveState.
        billingUrl = RMS.rms_LoadInfo(29);
        return RMS.rms_LoadInfo(28);
    }

    // Saves the given info together with the url in billingUrl
    @Override
    public void saveState(String saveUrl) {
        // Uses slots 28 and 29, matching loadSavedState.
        RMS.rms_SaveInfo(saveUrl, 28);
        // billingUrl is stored as it stands, since the version change in purchase applies only to
        // a local copy.
        RMS.rms_SaveInfo(billingUrl, 29);
    }
}
