/*
 * Touches the UI only through runOnUiThread, posting the dialog starter before any progress or
 * dismissal. Pause and cancel come from ApkInstaller's static flags, read after each chunk. The
 * callback gets onComplete after install, or onError with the exception text; a cancel ends with
 * neither.
 */
package app.update;

import android.app.Activity;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.AutoUpdate.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package into DownloadPaths.downloadDir as "<AppName>.bin" with the progress
 * dialog showing, waits while paused, stops on cancel, then renames it to ".apk" and installs it.
 */
public class DownloadTask implements Runnable {
    public final ApkInstaller installer;
    public final ApkInstaller.InstallCallback callback;
    /**
     * Last percent posted; starting at -1 makes the first update always go out.
     */
    int shownPercent = -1;

    public DownloadTask(ApkInstaller installer, ApkInstaller.InstallCallback callback) {
        this.installer = installer;
        this.callback = callback;
    }

    @Override
    public void run() {
        Activity activity = ApkInstaller.activity;
        activity.runOnUiThread(new DownloadDialogStarter(installer));
        // Spaces are removed, and any character other than a letter, digit, dot or hyphen becomes
        // '_'; for example the app name "My Game!" gives "MyGame_.apk".
        String name = (activity.getString(R.string.app_name).replaceAll(" ", "") + ".apk").replaceAll("[^a-zA-Z0-9.-]", "_");
        File dir = DownloadPaths.downloadDir != null ? new File(DownloadPaths.downloadDir) : activity.getExternalFilesDir("download");
        // The download is written under a .bin name, MyGame_.bin in that example, and renamed to
        // .apk only once the copy is done.
        File part = new File(dir, name.replaceAll(".apk", ".bin"));
        try {
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(installer.packageUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (ApkInstaller.userAgent != null) {
                connection.setRequestProperty("User-Agent", ApkInstaller.userAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and progress is then never shown.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    // While paused, the loop sleeps in 100 ms steps, holding the chunk already
                    // read; a cancel ends both the wait and the copy.
                    while (ApkInstaller.paused && !ApkInstaller.cancelRequested) {
                        Thread.sleep(100);
                    }
                    if (ApkInstaller.cancelRequested) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // For example, 4,096,000 of 8,192,000 bytes gives 50; the product is taken
                        // as a long.
                        showProgress((int) (done * 100 / total));
                    }
                }
            }
            // A cancel deletes the partial file and ends without calling either callback method.
            if (ApkInstaller.cancelRequested) {
                part.delete();
                return;
            }
            File apk = new File(dir, name);
            part.renameTo(apk);
            closeDialog();
            installer.install(apk);
            callback.onComplete();
        } catch (Exception e) {
            // A non-200 reply, a network error or a file error deletes the partial file, dismisses
            // the dialog and reports the exception text.
            part.delete();
            closeDialog();
            callback.onError(e.toString());
        }
    }

    void showProgress(final int percent) {
        if (percent == shownPercent) {
            return;
        }
        shownPercent = percent;
        // Runs after DownloadDialogStarter, which was posted first.
        ApkInstaller.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadingDialog dialog = installer.downloadDialog;
                // An update that arrives before the dialog and its bar exist is dropped.
                if (dialog != null && dialog.progressBar != null) {
                    dialog.progress = percent;
                    dialog.progressBar.setProgress(percent);
                    dialog.progressText.setText(percent + "%");
                }
            }
        });
    }

    void closeDialog() {
        ApkInstaller.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (installer.downloadDialog != null && installer.downloadDialog.isShowing()) {
                    installer.downloadDialog.dismiss();
                }
            }
        });
    }
}
