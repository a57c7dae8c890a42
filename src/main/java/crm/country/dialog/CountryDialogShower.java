/*
 * Shows the dialog held in storeInfo.dialog on the main activity's UI thread; the dialog must
 * already have been built, as CountryDetectDialog.run does.
 */
package crm.country.dialog;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;

public class CountryDialogShower extends Thread {
    public final CRMStoreInfo storeInfo;

    public CountryDialogShower(CRMStoreInfo cRMStoreInfo) {
        this.storeInfo = cRMStoreInfo;
    }

    @Override
    public void run() {
        IAPLib.getMainActivity().runOnUiThread(new Thread() {
            @Override
            public void run() {
                CountryDialogShower.this.storeInfo.dialog.show();
            }
        });
    }
}
