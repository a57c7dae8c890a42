/*
 * Copies the static IGPLoading.loadStep into the loading screen's progress bar on a fixed scale of
 * 13, and does nothing when the bar is null.
 */
package app.igp.ui;

import com.solsatra.android2d.igp.IGPLoading;

public class ProgressUpdater implements Runnable {
    public final IGPLoading loading;

    public ProgressUpdater(IGPLoading loading) {
        this.loading = loading;
    }

    public void run() {
        int i = IGPLoading.loadStep;
        if (loading.progressBar != null) {
            loading.progressBar.setMax(13);
            loading.progressBar.setProgress(i);
        }
    }
}
