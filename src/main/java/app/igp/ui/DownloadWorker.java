/*
 * Prepares a game download for IGPDownloadFreemium: it sleeps and does network work, and puts its
 * dialog on screen through runOnUiThread. It polls getDownloadLinkResult up to six times, then
 * reads the file's content length into the host's startTime, which DownloadTask and the size text
 * use later. On Wi-Fi it starts a DownloadTask itself. On other networks it shows a confirmation
 * dialog whose buttons hand off to DownloadConfirmClickListener and CancelDialogClickListener. No
 * link, or any failure, finishes the host with result 102.
 */
package app.igp.ui;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;
import com.solsatra.android2d.igp.IGPUtils;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class DownloadWorker implements Runnable {
    public final IGPDownloadFreemium freemium;

    public DownloadWorker(IGPDownloadFreemium host) {
        freemium = host;
    }

    @Override
    public void run() {
        int tries = 0;
        // Cleared first and set only when getDownloadLinkResult reports true, so afterwards it
        // holds the poll's outcome.
        IGPDownloadFreemium.dialogShown = false;
        // At most 6 tries, with a 4-second sleep before each check, so about 24 seconds pass
        // before giving up.
        while (tries < 6) {
            tries++;
            try {
                Thread.sleep(4000L);
            } catch (InterruptedException e) {
            }
            if (IGPDownloadFreemium.getDownloadLinkResult()) {
                IGPDownloadFreemium.dialogShown = true;
                break;
            }
        }
        // No link after all tries: the host closes with result 102.
        if (!IGPDownloadFreemium.dialogShown) {
            freemium.setResult(102);
            freemium.finish();
            return;
        }
        // The host's aborted flag is checked here and again just before the task starts.
        if (freemium.aborted) {
            return;
        }
        try {
            URL url = new URL(IGPDownloadFreemium.downloadUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Longer than DownloadTask's 10-second limits: 60 s to connect and 180 s to read.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(180000);
            conn.setDoOutput(true);
            conn.connect();
            // getContentLength gives -1 when the length is unknown; that, or 0, is thrown below
            // and ends in result 102.
            freemium.startTime = conn.getContentLength();
            conn.disconnect();
            if (freemium.startTime <= 0) {
                throw new Exception();
            }
            if (!IGPUtils.IsWifiAlive(IGPDownloadFreemium.currentActivity)) {
                // not on Wi-Fi: ask before downloading over the mobile network
                IGPDownloadFreemium.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inside this anonymous Runnable, the worker's host is reached through
                        // DownloadWorker.this.
                        IGPDownloadFreemium host = DownloadWorker.this.freemium;
                        View view = IGPDownloadFreemium.currentActivity.getLayoutInflater()
                                .inflate(R.layout.wdigp_popup_confirm_using_3g_to_download, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(IGPDownloadFreemium.currentActivity);
                        TextView gameNameView = (TextView) view.findViewById(R.id.text_view_dialog3G_game_name);
                        TextView sizeView = (TextView) view.findViewById(R.id.text_view_dialog3G_content_size);
                        TextView priceView = (TextView) view.findViewById(R.id.text_view_dialog3G_content_price);
                        TextView noteView = (TextView) view.findViewById(R.id.text_view_dialog3G_content1);
                        Button downloadButton = (Button) view.findViewById(R.id.btn_dialog3G_DownloadNow);
                        Button cancelButton = (Button) view.findViewById(R.id.btn_dialog3G_cancel);
                        // For Arabic, the Arabic font is applied when IsSupportAR() is false and a
                        // font exists, and all six views get gravity 5 (Gravity.RIGHT).
                        if (IGP.IsLanguage("AR")) {
                            if (!IGP.IsSupportAR()) {
                                Typeface arabicFont = IGP.getArabicFont();
                                if (arabicFont != null) {
                                    gameNameView.setTypeface(arabicFont);
                                    sizeView.setTypeface(arabicFont);
                                    priceView.setTypeface(arabicFont);
                                    noteView.setTypeface(arabicFont);
                                    downloadButton.setTypeface(arabicFont);
                                    cancelButton.setTypeface(arabicFont);
                                }
                            }
                            gameNameView.setGravity(5);
                            sizeView.setGravity(5);
                            priceView.setGravity(5);
                            noteView.setGravity(5);
                            downloadButton.setGravity(5);
                            cancelButton.setGravity(5);
                        }
                        // The game name is extraValue when non-empty, otherwise the IGP string at
                        // gameNameStrId offset by gameIndex.
                        String igpString = IGP.getIGPString(IGP.gameNameStrId + IGPDownloadFreemium.gameIndex);
                        gameNameView.setText(Html.fromHtml(!IGPDownloadFreemium.extraValue.equals("")
                                ? IGPDownloadFreemium.extraValue : igpString));
                        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));
                        df.applyPattern("0.00");
                        // Size in MB with two decimals; for example, a startTime of 52,428,800
                        // gives 50.00 MB.
                        double size = host.startTime;
                        String sizeText = df.format(size / 1024.0d / 1024.0d) + " MB";
                        sizeView.setText(Html.fromHtml(IGP.getIGPString(IGP.sizeStrId) + " " + sizeText));
                        priceView.setText(Html.fromHtml("<b>" + IGP.getIGPString(IGP.priceLabelStrId) + " "
                                + IGP.getIGPString(IGP.priceValueStrId) + " *</br>"));
                        noteView.setText(Html.fromHtml("<b>* " + IGP.getIGPString(IGP.noteTitleStrId) + "</b> "
                                + IGP.getIGPString(IGP.noteTextStrId)));
                        cancelButton.setText(Html.fromHtml(IGP.getIGPString(IGP.cancelStrId)));
                        downloadButton.setText(Html.fromHtml(IGP.getIGPString(IGP.downloadNowStrId)));
                        // Gravity 17 (Gravity.CENTER) re-centres the name and both buttons,
                        // overriding the Arabic right alignment for these three.
                        gameNameView.setGravity(17);
                        downloadButton.setGravity(17);
                        cancelButton.setGravity(17);
                        // The dialog is created before the listeners, so each listener can hold
                        // it.
                        AlertDialog dialog = builder.create();
                        downloadButton.setOnClickListener(new DownloadConfirmClickListener(host, dialog));
                        cancelButton.setOnClickListener(new CancelDialogClickListener(host, dialog));
                        // Finishes the host on any cancel of the dialog, not just the Cancel
                        // button.
                        dialog.setOnCancelListener(new CancelDownloadDialogListener(host));
                        // Zero spacing, so the inflated layout fills the dialog.
                        dialog.setView(view, 0, 0, 0, 0);
                        dialog.show();
                    }
                });
                // The worker ends here; the download starts only if the user confirms in the
                // dialog.
                return;
            }
            // Wi-Fi path: the same setup as DownloadConfirmClickListener, without the landscape
            // width.
            IGPDownloadFreemium.loadingBar = (ProgressBar) freemium.findViewById(R.id.progressBar1);
            IGPDownloadFreemium.progressBar = (ProgressBar) freemium.findViewById(R.id.progress_bar_downloading);
            IGPDownloadFreemium.progressText = (TextView) freemium.findViewById(R.id.text_view_download_caption);
            String fullUrl = IGPDownloadFreemium.downloadUrl;
            IGPDownloadFreemium.pendingValue = null;
            IGPDownloadFreemium.storagePath = freemium.getTempPath();
            // 47 is '/'; the name after the last slash becomes pendingValue, which otherwise stays
            // null.
            int pos = fullUrl.lastIndexOf(47);
            if (pos != -1) {
                int len = fullUrl.length();
                IGPDownloadFreemium.pendingValue = fullUrl.substring(pos + 1, len);
            }
            if (freemium.aborted) {
                return;
            }
            // Kept in the static downloadTask, so CancelDownloadClickListener can cancel it.
            IGPDownloadFreemium.downloadTask = new DownloadTask(IGPDownloadFreemium.storagePath, IGPDownloadFreemium.pendingValue, freemium);
            IGPDownloadFreemium.downloadTask.execute(fullUrl);
        } catch (Exception e2) {
            freemium.setResult(102);
            freemium.finish();
        }
    }
}
