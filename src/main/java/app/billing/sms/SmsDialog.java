/*
 * Builds the dialog where the user picks how the purchase SMS is sent, stores it in billing.dialog
 * and wires its controls. run chooses an Arabic or default layout, and a right-to-left or
 * left-to-right direction, from the IAPLib language. It then fills every label from localized
 * strings and shows the message as selectable text. It only builds the dialog; SmsDialogShower
 * shows it later, reading billing.dialog. OK starts one of three send paths; Cancel and Back both
 * close the dialog, clear billing.dialogPending and report a result.
 */
package app.billing.sms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.config.AppConfig;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

public class SmsDialog extends Thread {
    public final SMSBilling billing;
    /**
     * The SMS text shown to the user, passed on as-is for the prefilled option.
     */
    public final String message;

    public SmsDialog(SMSBilling billing, String message) {
        this.billing = billing;
        this.message = message;
    }


    public void run() {
        int resLayout;
        // The language code is compared case-insensitively, so "ar" also selects the Arabic
        // layout.
        if (IAPLib.getLanguage().equalsIgnoreCase("AR")) {
            resLayout = R.layout.iap_layout_osselection_sms_method_ar;
        } else {
            resLayout = R.layout.iap_layout_osselection_sms_method;
        }


        this.billing.dialog = new Dialog(IAPLib.getMainActivity());
        this.billing.dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.billing.dialog.setContentView(resLayout);
        // Touches outside and default cancel are disabled; Back is handled by the key listener
        // below instead.
        this.billing.dialog.setCancelable(false);
        this.billing.dialog.setCanceledOnTouchOutside(false);

        Window window = this.billing.dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        WindowManager wm = (WindowManager) SUtils.getContext().getSystemService(Context.WINDOW_SERVICE);

        // 1 and 0 match Android's LAYOUT_DIRECTION_RTL and LAYOUT_DIRECTION_LTR.
        int direccio = IAPLib.getLanguage().equalsIgnoreCase("AR") ? 1 : 0;

        View view = window.getDecorView();
        view.setLayoutDirection(direccio);

        int width = wm.getDefaultDisplay().getWidth();

        // Clears the dim flag so the content behind the dialog stays undimmed.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        // Orientation 2 is landscape; on a 1280 px wide landscape display the width becomes 1280 ×
        // 90 / 100 = 1152.
        if (width > 700 && SUtils.getContext().getResources().getConfiguration().orientation == 2) {
            params.width = (width * 90 / 100);
        }
        String sDescription = SUtils.getLocalizedString(
                R.string.sms_description_text
        );
        String sOk = SUtils.getLocalizedString(
                R.string.btn_ok
        );
        String sCancel = SUtils.getLocalizedString(
                R.string.btn_canel
        );
        String sOpt1 = SUtils.getLocalizedString(
                R.string.sms_opt1_autosend
        );
        String sOpt2 = SUtils.getLocalizedString(
                R.string.sms_opt2_prefill
        );
        String sOpt3 = SUtils.getLocalizedString(
                R.string.sms_opt3_manual
        );


        TextView text = (TextView) this.billing.dialog.findViewById(R.id.sms_description_text);
        // The "%s0" token in the description is replaced by the shortcode.
        text.setText(sDescription.replace("%s0", this.billing.shortcode));

        TextView msgSms = (TextView) this.billing.dialog.findViewById(R.id.sms_message_text);
        msgSms.setText(this.message);
        msgSms.setTextIsSelectable(true);

        final RadioGroup radioGroup = ((RadioGroup) this.billing.dialog.findViewById(R.id.sms_RadioGroup1));

        final RadioButton appSendButton = ((RadioButton) this.billing.dialog.findViewById(R.id.sms_btn_app_send));
        appSendButton.setText(sOpt1);
        // Automatic sending is the preselected choice.
        appSendButton.setChecked(true);

        final RadioButton prefilledButton = ((RadioButton) this.billing.dialog.findViewById(R.id.sms_btn_prefilled));
        prefilledButton.setText(sOpt2);

        final RadioButton manualButton = ((RadioButton) this.billing.dialog.findViewById(R.id.sms_btn_manual));
        manualButton.setText(sOpt3);

        Button button = (Button) this.billing.dialog.findViewById(R.id.sms_btn_ok);
        button.setText(sOk);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In a RadioGroup at most one button is checked, so only one of these calls runs;
                // mode 1 gets the message to prefill, mode 2 gets an empty string.
                if(appSendButton.isChecked()){
                    SMSBilling.startSmsSender(billing);
                }

                if(prefilledButton.isChecked()){
                    SMSBilling.startSmsStatusThread(billing, 1, message);
                }

                if(manualButton.isChecked()){
                    SMSBilling.startSmsStatusThread(billing, 2, "" );
                }

                // The dialog closes and the pending flag is cleared after the chosen path has been
                // started.
                SmsDialog.this.billing.dialog.dismiss();
                SmsDialog.this.billing.dialogPending = false;
            }
        });

        Button cancelButton = (Button) this.billing.dialog.findViewById(R.id.sms_btn_Cancel);
        cancelButton.setText(sCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmsDialog.this.billing.dialog.dismiss();
                SmsDialog.this.billing.dialogPending = false;
                // Without redeem unlocked, "0" is saved under the first RMS key and result 3 with
                // error -24 is reported; otherwise result 2.
                if (!RMS.isRedeemUnlocked()) {
                    RMS.rmsSave(AppConfig.rmsKeys[0], "0");
                    IAPLib.setResult(3);
                    IAPLib.setError(-24);
                } else {
                    IAPLib.setResult(2);
                }
            }
        });

        this.billing.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back acts only on key release, running the same steps as Cancel.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    SmsDialog.this.billing.dialog.dismiss();
                    SmsDialog.this.billing.dialogPending = false;
                    if (!RMS.isRedeemUnlocked()) {
                        RMS.rmsSave(AppConfig.rmsKeys[0], "0");
                        IAPLib.setResult(3);
                        IAPLib.setError(-24);
                    } else {
                        IAPLib.setResult(2);
                    }
                }
                // Returning true for every key consumes all key events, including the Back press
                // itself.
                return true;
            }
        });
        return;
    }
}
