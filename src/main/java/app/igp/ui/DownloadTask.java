/*
 * Downloads each given HTTPS URL into a file on a background thread, appending to the file and
 * reporting progress as it goes. When done, it installs the file or sends the user to the
 * install-permission settings. The expected total size is host.startTime, which DownloadWorker
 * sets from the response's content length. Percent and MB text go through
 * IGPDownloadFreemium.updateProgressBar. The static skipDownloads flag pauses writing. resultCode
 * decides in onPostExecute whether to install, or to close the host with result 102.
 */
package app.igp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPDownloadFreemium;
import com.solsatra.android2d.igp.IGPScreenshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<String, String, Long> {
    public IGPDownloadFreemium host;
    public File targetDir;
    public String fileName;
    /**
     * Outcome read by onPostExecute: 0 means finished, 1 means the storage check failed, and 2
     * means an exception; any value but 0 closes the host with result 102.
     */
    public int resultCode = 0;
    /**
     * Static; reset in the constructor and set after each chunk is written.
     */
    public static boolean hasProgress;
    /**
     * Static pause switch: while true, the read loop holds the last chunk and spins until the flag
     * is cleared or the task is cancelled. The constructor and DismissDownloadClickListener clear
     * it.
     */
    public static boolean skipDownloads;
    /**
     * Holds the same object as host; onPostExecute casts it back to IGPDownloadFreemium.
     */
    public DownloadListener listener;

    @Override
    public Long doInBackground(String... strArr) {
        // Each URL is handled in turn into the same target file. The return value is always 0; the
        // real outcome is in resultCode.
        for (String urlStr : strArr) {
            HttpsURLConnection conn = null;
            FileOutputStream output = null;
            try {
                // Data is read in chunks of up to 5000 bytes.
                byte[] buffer = new byte[5000];
                // A double, so the percent and MB sums below avoid integer division.
                double totalLength = 0.0;
                URL url = new URL(urlStr);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.connect();
                conn.getHeaderField("Content-Disposition");
                // Checks storage against the expected size (host.startTime) before any file is
                // opened; on failure, resultCode is 1 and nothing is written.
                if (!IGPDownloadFreemium.checkSDSpaceAvailable(this.host.startTime)) {
                    this.resultCode = 1;
                } else {
                    // Append mode: new bytes are added after any file already at that path.
                    output = new FileOutputStream(new File(this.targetDir, this.fileName), true);
                    InputStream input = conn.getInputStream();
                    readLoop:
                    while (true) {
                        // read returns -1 at end of stream, which fails the bytesRead > 0 test
                        // below.
                        int bytesRead = input.read(buffer);
                        while (true) {
                            // A chunk is written, and the outer loop goes on, only when data
                            // arrived and the task is not cancelled. End of stream or cancel
                            // closes the file and sets resultCode to 0.
                            if (bytesRead > 0 && !isCancelled()) {
                                if (!skipDownloads) {
                                    output.write(buffer, 0, bytesRead);
                                    break;
                                }
                                // paused: wait until resumed or cancelled
                                continue;
                            }
                            output.close();
                            this.resultCode = 0;
                            break readLoop;
                        }
                        totalLength += bytesRead;
                        // For example, 2,500,000 of 10,000,000 bytes gives 25.
                        int percent = (int) ((totalLength / this.host.startTime) * 100.0d);
                        // An English locale with the pattern 0.00 keeps a dot as the decimal
                        // separator; for example, 2,621,440 bytes shows as 2.50MB.
                        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));
                        df.applyPattern("0.00");
                        double downloadedMB = (totalLength / 1024.0d) / 1024.0d;
                        double totalSizeMB = ((this.host.startTime / 1024.0d) / 1024.0d);
                        String progressText = df.format(downloadedMB) + "MB / " + df.format(totalSizeMB) + "MB";
                        hasProgress = true;
                        IGPDownloadFreemium.updateProgressBar(percent, progressText);
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                // Any failure (bad URL, connect, timeout, read or write) sets resultCode to 2; the
                // stream and the connection are closed if they were opened.
                this.resultCode = 2;
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // A cancelled task stops before the next URL.
            if (isCancelled()) {
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public void onPostExecute(Long res) {
        // Runs on the UI thread after doInBackground, and reads only resultCode and the static
        // IGPDownloadFreemium fields.
        IGPDownloadFreemium freemium = (IGPDownloadFreemium) this.listener;
        if (this.resultCode == 0) {
            String apkName = IGPDownloadFreemium.pendingValue;
            // The file is looked up at storagePath/pendingValue; with a null or empty name this
            // branch does nothing and the host stays open.
            if (apkName != null && !apkName.equals("")) {
                try {
                    File file = new File(IGPDownloadFreemium.storagePath + "/" + IGPDownloadFreemium.pendingValue);
                    if (file.exists()) {
                        int modeValue = IGPDownloadFreemium.gameList == 0 ? 234551 : 234552;
                        // Tracking call for the completed download, with the game code and the
                        // 1-based game index.
                        IGP.trackEvent(51909, IGP.useDefaultMix ? 234550 : 234549, IGP.trackLabel,
                                IGPDownloadFreemium.gameCode, modeValue, IGPDownloadFreemium.gameIndex + 1, 216527, 238557);
                        // Android 11+ without install permission: remember the APK and open the permission settings
                        if (Build.VERSION.SDK_INT >= 30 && !freemium.getPackageManager().canRequestPackageInstalls()) {
                            // Keeps the pending install in IGPScreenshot's statics instead of
                            // installing now.
                            IGPScreenshot.needInstallGame = true;
                            IGPScreenshot.newApkPath = IGPDownloadFreemium.storagePath;
                            IGPScreenshot.apkName = IGPDownloadFreemium.pendingValue;
                            // IGPScreenshot may have saved its state already: keep the pending install in the prefs too.
                            UtilsWrapper.getActivity().getPreferences(0).edit().putBoolean("isNeedInstallGame", true).putString("newAPKPath", IGPScreenshot.newApkPath).putString("apkName", IGPScreenshot.apkName).commit();
                            // The package: URI opens the unknown-sources setting for this app
                            // only.
                            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                            intent.setData(Uri.parse("package:" + freemium.getPackageName()));
                            freemium.startActivity(intent);
                        } else {
                            // When permission is present, or on Android below 11, the APK is
                            // installed straight away.
                            IGPDownloadFreemium.installApk(freemium, file);
                        }
                        // The host closes after either path.
                        freemium.finish();
                    }
                } catch (Exception e) {
                    // Any exception while handling the file ends the same way as a failed
                    // download, with result 102.
                    freemium.setResult(102);
                    freemium.finish();
                }
            }
        } else {
            freemium.setResult(102);
            freemium.finish();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    /**
     * path becomes the target directory, and a null name falls back to provisional_name.apk.
     */
    public DownloadTask(String path, String name, IGPDownloadFreemium ctxt) {
        this.host = ctxt;
        this.listener = ctxt;
        this.targetDir = new File(path);
        if (name == null) {
            this.fileName = "provisional_name.apk";
        } else {
            this.fileName = name;
        }
        // Both static flags are reset here, so a new task never starts paused.
        hasProgress = false;
        skipDownloads = false;
    }

    /**
     * Has no methods; IGPDownloadFreemium implements it, since the constructor stores the host in
     * a field of this type.
     */
    public interface DownloadListener {
    }
}
