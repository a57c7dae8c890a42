/*
 * Handles the download button of the mobile-data confirmation dialog. It binds the host's progress
 * views into IGPDownloadFreemium's static fields, takes the file name from the download URL,
 * starts a DownloadTask on that URL and then dismisses the dialog. It repeats the setup that
 * DownloadWorker does on Wi-Fi, with an added landscape width for the bar.
 */
package app.igp.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;

public class DownloadConfirmClickListener implements View.OnClickListener {
    public final IGPDownloadFreemium freemium;
    public final AlertDialog dialog;

    public DownloadConfirmClickListener(IGPDownloadFreemium host, AlertDialog d) {
        freemium = host;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        IGPDownloadFreemium.loadingBar = (ProgressBar) freemium.findViewById(R.id.progressBar1);
        IGPDownloadFreemium.progressBar = (ProgressBar) freemium.findViewById(R.id.progress_bar_downloading);
        if (!IGP.isPortrait) {
            // In landscape the bar spans two thirds of the screen width; for example, 1920 px
            // gives 1280 px.
            IGPDownloadFreemium.progressBar.getLayoutParams().width = (IGP.screenWidth * 2) / 3;
        }
        IGPDownloadFreemium.progressText = (TextView) freemium.findViewById(R.id.text_view_download_caption);
        String fullUrl = IGPDownloadFreemium.downloadUrl;
        IGPDownloadFreemium.pendingValue = null;
        IGPDownloadFreemium.storagePath = freemium.getTempPath();
        // 47 is '/'; the text after the last slash becomes the file name, e.g. .../files/game.apk
        // gives game.apk.
        int pos = fullUrl.lastIndexOf(47);
        // With no slash, pendingValue stays null and DownloadTask uses its default file name.
        if (pos != -1) {
            int len = fullUrl.length();
            IGPDownloadFreemium.pendingValue = fullUrl.substring(pos + 1, len);
        }
        IGPDownloadFreemium.downloadTask = new DownloadTask(IGPDownloadFreemium.storagePath, IGPDownloadFreemium.pendingValue, freemium);
        IGPDownloadFreemium.downloadTask.execute(fullUrl);
        // dismiss rather than cancel, so the dialog's cancel listener does not finish the host
        // while the download runs.
        this.dialog.dismiss();
    }
}
