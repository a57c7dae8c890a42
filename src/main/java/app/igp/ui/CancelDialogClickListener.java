/*
 * Cancels the given alert dialog, then finishes the IGPDownloadFreemium host that the listener was
 * built with.
 */
package app.igp.ui;

import android.app.AlertDialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

public class CancelDialogClickListener implements View.OnClickListener {
    public final IGPDownloadFreemium freemium;
    public final AlertDialog dialog;

    public CancelDialogClickListener(IGPDownloadFreemium host, AlertDialog d) {
        freemium = host;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        // cancel, unlike dismiss, also fires any cancel listener set on the dialog before the host
        // closes.
        this.dialog.cancel();
        freemium.finish();
    }
}
