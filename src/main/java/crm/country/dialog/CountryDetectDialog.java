/*
 * Builds the country and operator selection dialog into the shared CRMStoreInfo, filling the
 * country spinner from its country list and the operator spinner from the stores of the selected
 * country. run only builds and wires the dialog; CountryDialogShower shows it by reading the same
 * storeInfo.dialog. Changing the country refills the operator list. OK loads the chosen store's
 * config and product feed on a background thread before resuming the IAP flow. Cancel and the Back
 * key both close the dialog and report the same result and error codes.
 */
package crm.country.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.iap.crm.StoreFeedLoader;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreConfig;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;
import com.solsatra.android2d.iap.utils.SUtils;

import org.json.JSONObject;

public class CountryDetectDialog extends Thread {
    /**
     * Shared holder of the dialog, both spinners, the country list and the selected store; every
     * listener reads and writes it through the outer instance.
     */
    public final CRMStoreInfo storeInfo;

    class OkClickListener implements Button.OnClickListener {
        OkClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed, dialogShowing cleared and result 9 set before the feed reload
            // starts on its own thread.
            CountryDetectDialog.this.storeInfo.dialog.dismiss();
            CountryDetectDialog.this.storeInfo.dialogShowing = false;
            IAPLib.setResult(9);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The store name is read from the operator spinner at this point. selectStore
                    // sets selectedStoreKey, which the next line reads, so this call must come
                    // first.
                    CountryDetectDialog.this.storeInfo.selectStore(CountryDetectDialog.this.storeInfo.storeSpinner.getSelectedItem().toString(), false);
                    String selectedStoreKey = CountryDetectDialog.this.storeInfo.selectedStoreKey;
                    CRMStoreConfig.getInstance().loadConfig(selectedStoreKey);
                    JSONObject jSONObject = CRMStoreConfig.getInstance().config;
                    StoreFeedLoader serverInfo = IAPLib.getServerInfo();
                    // A parse failure is swallowed, which leaves shopProfile as it was, and the
                    // flow still goes on to profile setup and resume.
                    try {
                        serverInfo.feedParser.parseProducts(jSONObject);
                        serverInfo.shopProfile = serverInfo.feedParser.profile;
                    } catch (Exception e) {
                    }
                    // Items and price points are set up only when the profile is not yet
                    // initialized, with the cash and coin labels lower-cased before being passed.
                    if (!IAPLib.getShopProfile().isInitialized()) {
                        IAPLib.getShopProfile().initItems();
                        IAPLib.getShopProfile().initPricePoints(SUtils.getStringRS(R.string.k_ItemCash).toLowerCase(), SUtils.getStringRS(R.string.k_ItemCoin).toLowerCase());
                    }
                    IAPLib.resumeLastModuleStateAfterRefreshFeed();
                }
            }).start();
        }
    }

    class CancelClickListener implements Button.OnClickListener {
        CancelClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Same outcome as the Back key: result 11 with error -13, and no store is selected.
            CountryDetectDialog.this.storeInfo.dialog.dismiss();
            CountryDetectDialog.this.storeInfo.dialogShowing = false;
            IAPLib.setResult(11);
            IAPLib.setError(-13);
        }
    }

    class BackKeyListener implements DialogInterface.OnKeyListener {
        BackKeyListener() {
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back key released
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                CountryDetectDialog.this.storeInfo.dialog.dismiss();
                CountryDetectDialog.this.storeInfo.dialogShowing = false;
                IAPLib.setResult(11);
                IAPLib.setError(-13);
            }
            // Returns true for every key, so all key events are consumed; only a released Back key
            // closes the dialog.
            return true;
        }
    }

    class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
        CountrySelectedListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {
            // run attaches this listener before it assigns storeSpinner, so the check skips a
            // selection event that arrives while the spinner is still unset.
            if (CountryDetectDialog.this.storeInfo.storeSpinner != null) {
                CRMStoreInfo info = CountryDetectDialog.this.storeInfo;
                info.setSpinnerItems(CountryDetectDialog.this.storeInfo.storeSpinner, CountryDetectDialog.this.storeInfo.getStoreNames(CountryDetectDialog.this.storeInfo.countrySpinner.getSelectedItem().toString()));
                // Resets the operator choice to the first store of the newly chosen country.
                CountryDetectDialog.this.storeInfo.storeSpinner.setSelection(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {
        OperatorSelectedListener() {
        }

        /**
         * The operator choice is read only when OK is pressed, so a selection needs no action
         * here.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    public CountryDetectDialog(CRMStoreInfo cRMStoreInfo) {
        this.storeInfo = cRMStoreInfo;
    }

    @Override
    public void run() {
        this.storeInfo.dialog = new Dialog(IAPLib.getMainActivity());
        this.storeInfo.dialog.setContentView(R.layout.iap_layout_autodetect_country);
        this.storeInfo.dialog.setTitle(SUtils.getLocalizedString(R.string.cs_title));
        // With cancel and outside touches disabled, the dialog closes only through the OK and
        // Cancel buttons or the key listener set at the end of run.
        this.storeInfo.dialog.setCancelable(false);
        this.storeInfo.dialog.setCanceledOnTouchOutside(false);
        ((TextView) this.storeInfo.dialog.findViewById(R.id.tvCountry)).setText(SUtils.getLocalizedString(R.string.cs_label_country));
        ((TextView) this.storeInfo.dialog.findViewById(R.id.tvOperator)).setText(SUtils.getLocalizedString(R.string.cs_label_operator));
        this.storeInfo.countrySpinner = (Spinner) this.storeInfo.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_country);
        CRMStoreInfo cRMStoreInfo = this.storeInfo;
        cRMStoreInfo.setSpinnerItems(this.storeInfo.countrySpinner, this.storeInfo.countries);
        this.storeInfo.countrySpinner.setSelection(0);
        this.storeInfo.countrySpinner.setOnItemSelectedListener(new CountrySelectedListener());
        this.storeInfo.storeSpinner = (Spinner) this.storeInfo.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator);
        cRMStoreInfo = this.storeInfo;
        // Fills the operator spinner with the stores of the country selected just above, which is
        // the first entry of countries.
        cRMStoreInfo.setSpinnerItems(this.storeInfo.storeSpinner, this.storeInfo.getStoreNames(this.storeInfo.countrySpinner.getSelectedItem().toString()));
        this.storeInfo.storeSpinner.setOnItemSelectedListener(new OperatorSelectedListener());
        Button button = (Button) this.storeInfo.dialog.findViewById(R.id.cs_btn_autodetect_country_ok);
        button.setText(SUtils.getLocalizedString(R.string.cs_btn_ok));
        button.setOnClickListener(new OkClickListener());
        button = (Button) this.storeInfo.dialog.findViewById(R.id.cs_btn_autodetect_country_cancel);
        button.setText(SUtils.getLocalizedString(R.string.cs_btn_cancel));
        button.setOnClickListener(new CancelClickListener());
        this.storeInfo.dialog.setOnKeyListener(new BackKeyListener());
    }
}
