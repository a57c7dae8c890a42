/*
 * Checks a remote server for a newer build of the app and can then download and install it.
 * CheckVersionUpdateStatus prepares a download folder and rewrites query values in the update URL
 * with the API level, a configured code, the installed version and telephony details. It then
 * sends a POST on a background thread, and the reply sets updateStatus, downloadLink and the
 * launch counter. versionCheckDone is raised on every exit path, so callers can poll
 * GetCheckVersionUpdateStatus. StartUpdateGame later takes that link, or the one saved under the
 * installed version, and hands it to a DownloadTask. State is shared through static fields and the
 * "AUTOUPDATE" preference group.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.log.TextHelper;
import app.update.DownloadPaths;
import app.update.DownloadTask;
import app.update.TextStyle;
import app.update.UpdateFailureDialog;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.MainActivity;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Apart from the constructor every member is static, so all callers share one set of update state.
 */
public class AutoUpdate {

    /**
     * Serves only as a nesting for the callback interface and has no members of its own.
     */
    public static class UpdateTask {
        public interface UpdateCallback {
            void onDialogClosed();
        }
    }

    public static Context context;
    public static Activity activity;

    /**
     * Starts at -6 until a check reaches the reply step, which sets 0 for no update, 1 when a link
     * was found and -1 for any other reply.
     */
    public static int updateStatus = -6;
    /**
     * Mirrors PREFERENCE_KEY_GAME_LAUNCHES as read at the start of each check.
     */
    public static int gameLaunches = 0;
    public static String downloadLink = "";
    /**
     * Time in milliseconds of the last check that went to the network, used for the 20-second
     * throttle.
     */
    public static long lastCheckTime = 0;
    /**
     * Cleared by the install callback when a download completes and reported by isDownloading.
     */
    public static boolean downloading = false;

    /**
     * Telephony values are cached, because InitDeviceValues only queries TelephonyManager for
     * fields that are still null.
     */
    public static String networkOperator = null;
    public static String networkOperatorName = null;
    public static String simOperator = null;
    public static String simOperatorName = null;
    public static String networkCountryIso = null;
    public static String simCountryIso = null;
    public static boolean networkRoaming = false;
    /**
     * Volatile because the background check thread writes it while other threads poll it.
     */
    public static volatile boolean versionCheckDone = false;

    public static boolean isDownloading() {
        return downloading;
    }

    /**
     * Fills UtilsWrapper's context only when it has none, so setContext must run before
     * construction for the static context to be used here.
     */
    public AutoUpdate() {
        if (UtilsWrapper.getContext() == null) {
            UtilsWrapper.setContext(context);
        }
    }

    public static void CheckVersionUpdateStatus() {
        CheckVersionUpdateStatus(UtilsWrapper.getAppProperty("URL-UPDATE"));
    }

    public static void CheckVersionUpdateStatus(final String url) {

        // Spaces are removed first, then any character other than a letter, digit, dot or dash
        // becomes an underscore; for example "My Game!" becomes "MyGame_.apk".
        final String outDownloadName = (getActivity().getString(R.string.app_name).replaceAll(" ", "") + ".apk").replaceAll("[^a-zA-Z0-9.-]", "_");
        String GAME_PACKAGE_NAME = outDownloadName.replaceAll(".apk", ".bin");
        // Falls back to "/storage/sdcard0" when the storage map has no "sdCard" entry.
        File appDir = ExternalStorage.getAllStorageLocations().get("sdCard");

        DownloadPaths.downloadDir = appDir != null ? appDir.getPath() : "/storage/sdcard0";
        DownloadPaths.downloadDir = DownloadPaths.downloadDir + "/Android/data/" + SUtils.getApplicationContext().getPackageName() + "/files/download/";

        // Above API 22 the app-specific external files directory replaces the path built from the
        // storage map.
        if (Build.VERSION.SDK_INT > 22) {
            DownloadPaths.downloadDir = TextHelper.concatPair(UtilsWrapper.getContext().getExternalFilesDir(null) + "", "/download/");
        }

        File file = new File(TextHelper.appendTwo(new StringBuilder(), DownloadPaths.downloadDir, GAME_PACKAGE_NAME));

        if (file.exists()) {
            file.delete();
        }

        gameLaunches = UtilsWrapper.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");

        // Avoid running this check twice or more within 20 seconds
        if ((System.currentTimeMillis() - lastCheckTime) < 20000) {
            // Returning early still raises versionCheckDone so pollers stop waiting, but it leaves
            // updateStatus and the launch counter untouched.
            versionCheckDone = true;
            return;
        }

        if (!UtilsWrapper.hasConnectivity()) {
            // When offline this launch is counted, and lastCheckTime is not stamped, so a later
            // online call is not throttled.
            updateLaunchCounter(gameLaunches);
            versionCheckDone = true;
            return;
        }

        // The time is stamped before the thread starts, so a second call within 20 s returns early
        // even while this request is still running.
        lastCheckTime = System.currentTimeMillis();

        new Thread(new Runnable() {

            @Override
            public void run() {
                String xmlContent = "";
                HttpURLConnection connection = null;
                try {

                    // Each split replaces a parameter's value up to the next "&"; for example
                    // "...&lvl=X&igpcode=..." on API 30 becomes "...&lvl=30&igpcode=...". Each
                    // marker must be present and followed by another "&", otherwise indexing or
                    // substring throws, and the catch ends the check with the state unchanged.
                    String[] array = url.trim().split("&lvl=");
                    array[1] = Build.VERSION.SDK_INT + array[1].substring(array[1].indexOf("&"), array[1].length());
                    String fixedUrl = array[0] + "&lvl=" + array[1];

                    array = fixedUrl.split("igpcode=");
                    array[1] = UtilsWrapper.getAppProperty("GAME-IGP-CODE") + array[1].substring(array[1].indexOf("&"), array[1].length());

                    fixedUrl = array[0] + "igpcode=" + array[1];

                    array = fixedUrl.split("&ver=");
                    array[1] = SUtils.getVersionInstalled() + array[1].substring(array[1].indexOf("&"), array[1].length());

                    fixedUrl = array[0] + "&ver=" + array[1];

                    URL url_ = null;
                    // This must run before the replacements below, which need the cached telephony
                    // fields filled in.
                    InitDeviceValues();

                    // NETWORK_OPERATOR_NAME is replaced before NETWORK_OPERATOR, and
                    // SIM_OPERATOR_NAME before SIM_OPERATOR, because the shorter token is a prefix
                    // of the longer one and would otherwise eat it. Spaces in operator names are
                    // then encoded as %20.
                    fixedUrl = fixedUrl.replace("NETWORK_COUNTRY_ISO", networkCountryIso)
                            .replace("NETWORK_OPERATOR_NAME", networkOperatorName)
                            .replace("NETWORK_OPERATOR", networkOperator)
                            .replace("SIM_COUNTRY_ISO", simCountryIso)
                            .replace("SIM_OPERATOR_NAME", simOperatorName)
                            .replace("SIM_OPERATOR", simOperator)
                            .replace("IS_NETWORK_ROAMING", networkRoaming + "")
                            .replaceAll(" ", "%20");

                    url_ = new URL(fixedUrl);
                    // The connection is kept in the outer variable so the finally block can
                    // disconnect it.
                    final HttpURLConnection c = connection = (HttpURLConnection) url_.openConnection();

                    // The POST carries no body, since every parameter travels in the query string.
                    c.setRequestMethod("POST");
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    c.setDoInput(true);
                    c.setUseCaches(false);
                    c.setRequestProperty("Charset", "UTF-8");
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    c.connect();

                    int responseCode = connection.getResponseCode();

                    // Any non-200 code leaves xmlContent empty, which falls into the unrecognised
                    // branch and sets status -1.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        xmlContent = convertStreamToString(c.getInputStream());
                        c.getHeaderField("X-Mandatory");
                    }

                    if (xmlContent.equals("0")) {
                        // No Update Is Present
                        updateStatus = 0;
                        downloadLink = "";
                        updateLaunchCounter(gameLaunches);
                    } else if (xmlContent.indexOf("http") >= 0) {
                        downloadLink = xmlContent.substring(xmlContent.indexOf("http"));
                        updateStatus = 1;
                        gameLaunches = 0;
                        UtilsWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
                    } else {
                        // Unrecognised response
                        updateStatus = -1;
                        downloadLink = "";
                        updateLaunchCounter(gameLaunches);
                    }
                    AutoUpdate.setStatusUpdate(updateStatus);
                    versionCheckDone = true;
                    // When there is no update the empty link is stored, replacing any older link
                    // saved for this version.
                    saveDownloadLink(downloadLink);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    versionCheckDone = true;
                }
            }
        }).start();

    }

    /**
     * The SIM state is read first as fallback text, so an empty operator value becomes a label
     * such as "SIM_ABSENT". The country ISO fields keep empty values as they are. UtilsWrapper
     * must already hold a context.
     */
    public static void InitDeviceValues() {
        TelephonyManager telephonyManager = (TelephonyManager) UtilsWrapper.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        String simState;
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simState = "SIM_ABSENT";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simState = "SIM_PUK_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simState = "SIM_PIN_REQUIRED";
                break;
            default:
                simState = "SIM_ERROR_UNKNOWN";
                break;
        }

        if (networkOperator == null) {
            networkOperator = telephonyManager.getNetworkOperator();
        }
        // For example, with no SIM getNetworkOperator gives "", so networkOperator becomes
        // "SIM_ABSENT" and stays cached for later calls.
        if (networkOperator.trim().length() == 0) {
            networkOperator = simState;
        }
        if (networkOperatorName == null) {
            networkOperatorName = telephonyManager.getNetworkOperatorName();
        }
        if (networkOperatorName.trim().length() == 0) {
            networkOperatorName = simState;
        }
        if (simOperator == null) {
            simOperator = telephonyManager.getSimOperator();
        }
        if (simOperator.trim().length() == 0) {
            simOperator = simState;
        }
        if (simOperatorName == null) {
            simOperatorName = telephonyManager.getSimOperatorName();
        }
        if (simOperatorName.trim().length() == 0) {
            simOperatorName = simState;
        }
        if (networkCountryIso == null) {
            networkCountryIso = telephonyManager.getNetworkCountryIso();
        }
        if (simCountryIso == null) {
            simCountryIso = telephonyManager.getSimCountryIso();
        }
        // Roaming is re-read on every call, unlike the cached strings.
        networkRoaming = telephonyManager.isNetworkRoaming();
    }

    /**
     * readLine strips line terminators and lines are joined directly, so "a\nb" becomes "ab". A
     * null stream yields "", and the stream is always closed.
     */
    public static String convertStreamToString(final InputStream stream) throws IOException {
        if (stream != null) {
            final StringBuilder sb = new StringBuilder();
            String line;

            try {
                final BufferedReader reader =
                        new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            } finally {
                stream.close();
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static void setStatusUpdate(int sts) {
    }

    /**
     * Stores count + 1, so the preference counts launches that found no update, while the static
     * gameLaunches is left as it was.
     */
    public static void updateLaunchCounter(int count) {
        UtilsWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", count + 1, "AUTOUPDATE");
    }

    public static boolean GetCheckVersionUpdateStatus() {
        return versionCheckDone;
    }
    
    /**
     * Reads the status stored under the installed version code, which defaults to 0 when it was
     * never set.
     */
    public static int GetStatus() {
        String version_code = SUtils.getVersionInstalled();
        if (UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + version_code, 0, "AUTOUPDATE") == 3) {
            return 3;
        } else {
            int preferenceInt = UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + version_code, 0, "AUTOUPDATE");
            UtilsWrapper.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
            return preferenceInt;
        }
    }

    /**
     * Makes sure UtilsWrapper has a context before writing, using the application context if
     * needed. The key matches the one GetStatus reads.
     */
    public static void SetStatus(int i) {
        if (UtilsWrapper.getContext() == null) {
            UtilsWrapper.setContext(SUtils.getApplicationContext());
        }
        String version_code = SUtils.getVersionInstalled();
        UtilsWrapper.setPreference(TextHelper.concatPair("PREFERENCE_UPATE_STATUS_", version_code), i, "AUTOUPDATE");
    }

    /**
     * "CN" maps to "ZH" and "ES_LATAM" to "EC", ignoring case; other codes pass through unchanged,
     * and a null argument throws.
     */
    public static void SetGameLanguage(String str) {

        if (str.equalsIgnoreCase("CN")) {
            str = "ZH";
        } else if (str.equalsIgnoreCase("ES_LATAM")) {
            str = "EC";
        }

        ApkInstaller.language = str;
    }

    /**
     * Runs on its own thread and falls back to the saved link when the given one is blank or
     * "null".
     */
    public static void StartUpdateGame(final String link) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ApkInstaller apkInstaller = new ApkInstaller(getActivity(), true);

                String url = link;
                if (isInfoInvalid(url)) {
                    url = LoadDownloadLink();
                }

                // When there is no "http", indexOf gives -1 and Math.max turns it into 0, so the
                // whole string is kept.
                url = url.substring(Math.max(0, url.indexOf("http")));
                // With stored status 2, 3 or 5, completion exits the process, and an error ends
                // the app (on API 28+ by finishing MainActivity rather than exiting). For other
                // statuses an error only finishes the current activity.
                ApkInstaller.InstallCallback installCallback = new ApkInstaller.InstallCallback() {
                    @Override
                    public void onComplete() {
                        downloading = false;
                        if (GetStatus() == 2
                                || GetStatus() == 3
                                || GetStatus() == 5) {
                            System.exit(0);
                        }
                    }

                    @Override
                    public void onError(String failureType) {
                        if (GetStatus() == 2
                                || GetStatus() == 3
                                || GetStatus() == 5) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                MainActivity.getActivityContext().finish();
                            } else {
                                System.exit(0);
                            }
                        } else {
                            getActivity().finish();
                        }
                    }
                };

                if (!UtilsWrapper.hasConnectivity()) {
                    // When offline the failure dialog is shown on the UI thread with the same
                    // callback.
                    ApkInstaller.activity.runOnUiThread(new UpdateFailureDialog(apkInstaller, installCallback));
                } else {
                    apkInstaller.packageUrl = url.replaceAll("\n", "");
                    DownloadTask downloadTask = new DownloadTask(apkInstaller, installCallback);
                    Thread thread = new Thread(downloadTask);
                    // The download thread runs two steps above normal priority.
                    thread.setPriority(Thread.NORM_PRIORITY + 2);
                    thread.start();
                }
            }
        }).start();
    }

    public static void saveDownloadLink(String xml) {
        UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_LINK" + SUtils.getVersionInstalled(), xml, "AUTOUPDATE");
    }

    /**
     * Makes a blocking network call, so it must not run on Android's main thread. It stores -1
     * when the request fails, or whatever getContentLength reports, which is also -1 when the
     * length is unknown.
     */
    public static void saveDownloadSize(final String url) {
        int downloadSize = -1;
        try {
            URL url_ = new URL(url);
            final HttpURLConnection c = (HttpURLConnection) url_.openConnection();

            c.setRequestMethod("POST");
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setDoInput(true);
            c.setUseCaches(false);
            c.setRequestProperty("Charset", "UTF-8");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            c.connect();
            downloadSize = c.getContentLength();
            c.disconnect();
        } catch (IOException e) {
        }
        UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_SIZE", downloadSize, "AUTOUPDATE");
    }

    public static String LoadDownloadLink() {
        // A missing value becomes "", so callers can use string methods on the result without a
        // null check.
        String downloadLink = UtilsWrapper.getPreferenceString("PREFERENCE_DOWNLOAD_LINK" + SUtils.getVersionInstalled(), null, "AUTOUPDATE");
        if (downloadLink == null) {
            downloadLink = "";
        }
        return downloadLink;
    }

    public static int loadDownloadSize() {
        // Gives 0 when nothing was ever saved, which differs from the -1 stored after a failed
        // size request.
        return UtilsWrapper.getPreferenceInt("PREFERENCE_DOWNLOAD_SIZE", 0, "AUTOUPDATE");
    }

    public static boolean isInfoInvalid(String info) {
        // Null, empty, whitespace-only or the literal text "null" all count as invalid.
        return info == null || info.length() == 0 || info.equals("null") || info.trim().length() == 0 ? true : false;
    }

    public static void log(Object e) {
        if (e == null) {
            return;
        }
        final boolean isException = e instanceof Exception;
        e.toString();
        if (isException) {
            Exception exception = (Exception) e;
        }
    }

    public static Activity getActivity() {
        // The activity is taken lazily from SUtils and cached, and setActivity overrides it.
        if (activity != null) {
            return activity;
        }
        activity = SUtils.getActivity();
        return activity;
    }

    public static void setActivity(Activity theActivity) {
        activity = theActivity;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context theContext) {
        context = theContext;
    }

    public static void Init() {
    }

    public static void ResetCheckVersionUpdateStatus() {
        versionCheckDone = false;
    }

    /**
     * Uses the static context rather than UtilsWrapper's. Any exception, such as a null context,
     * yields false.
     */
    public static boolean IsConnectedWifi() {
        ConnectivityManager connMgr;
        NetworkInfo networkInfo;
        try {
            connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }
            networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            return networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDemoGame() {
        // Only the presence of the "IS_DEMO" extra matters, not its value.
        return getActivity().getIntent().hasExtra("IS_DEMO");
    }

    public static void setDownloadDialogTitleFontSize(float size) {
        // Sets the title size shared by every download dialog that reads TextStyle.
        TextStyle.titleTextSize = size;
    }
}
