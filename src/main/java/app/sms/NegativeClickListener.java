/*
 * Routes a plain view click to the builder's negative-button callback, passing along the dialog
 * the listener was built for.
 */
package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.CustomAlertDialog;

public class NegativeClickListener implements View.OnClickListener {
public final CustomAlertDialog.Builder builder;
public final CustomAlertDialog dialog;

public NegativeClickListener(final CustomAlertDialog.Builder builder, final CustomAlertDialog dialog) {
    this.builder = builder;
    this.dialog = dialog;
}

@Override
public void onClick(final View view) {
    // -2 matches DialogInterface.BUTTON_NEGATIVE, so the callback gets the same which value a
    // platform dialog would send.
    builder.negativeListener.onClick(this.dialog, -2);
}
}
