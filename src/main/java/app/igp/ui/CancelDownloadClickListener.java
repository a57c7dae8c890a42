/*
 * Stops the shared static download task, if one was started, and then finishes the
 * IGPDownloadFreemium host.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

public class CancelDownloadClickListener implements View.OnClickListener {
    public final IGPDownloadFreemium freemium;

    public CancelDownloadClickListener(IGPDownloadFreemium host) {
        freemium = host;
    }

    @Override
    public void onClick(View v) {
        if (IGPDownloadFreemium.downloadTask != null) {
            // cancel(true) may interrupt the worker thread; DownloadTask's read loop checks
            // isCancelled() and then closes its file.
            IGPDownloadFreemium.downloadTask.cancel(true);
        }
        freemium.finish();
    }
}
