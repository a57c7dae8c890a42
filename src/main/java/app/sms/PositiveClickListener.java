/*
 * Routes a plain view click to the builder's positive-button callback, passing along the dialog
 * the listener was built for, like its negative-button counterpart.
 */
package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.CustomAlertDialog;

public class PositiveClickListener implements View.OnClickListener {
    public final CustomAlertDialog.Builder builder;
    public final CustomAlertDialog dialog;

    public PositiveClickListener(final CustomAlertDialog.Builder builder, final CustomAlertDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        // -1 matches DialogInterface.BUTTON_POSITIVE, so the callback gets the same which value a
        // platform dialog would send.
        builder.positiveListener.onClick(this.dialog, -1);
    }
}
