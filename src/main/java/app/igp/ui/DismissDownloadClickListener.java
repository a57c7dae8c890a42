/*
 * Cancels its dialog and clears DownloadTask's static pause flag, so that a paused download starts
 * writing again.
 */
package app.igp.ui;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

public class DismissDownloadClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDownloadClickListener(IGPDownloadFreemium host, Dialog d) {
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        this.dialog.cancel();
        // While skipDownloads is true, DownloadTask's read loop spins without writing; false lets
        // it go on.
        DownloadTask.skipDownloads = false;
    }
}
