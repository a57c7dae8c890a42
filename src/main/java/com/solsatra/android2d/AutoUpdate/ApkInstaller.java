package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.update.DownloadingDialog;

import java.io.File;
import java.util.Locale;

/**
 * One update download (run by app.update.DownloadTask) and the install of the downloaded package.
 * The static flags are shared with the progress dialog.
 */
public class ApkInstaller {
    public static Activity activity;
    public static String language;
    public static WebView webView;
    public static String userAgent;
    // Whether the progress dialog shows the game's name, icon and splash.
    public static boolean dialogMessage;
    public static boolean dialogDismissed;
    public static boolean paused;
    public static boolean cancelRequested;

    public String packageUrl;
    public DownloadingDialog downloadDialog;

    public interface InstallCallback extends AutoUpdate.UpdateTask.UpdateCallback {
        void onComplete();

        void onError(String failureType);

        /** The failure dialog was closed: the update did not happen. */
        default void onDialogClosed() {
            onError("NO_CONNECTION");
        }
    }

    public ApkInstaller(Activity activity, boolean dialogMessage) {
        ApkInstaller.activity = activity;
        ApkInstaller.dialogMessage = dialogMessage;
        dialogDismissed = false;
        paused = false;
        cancelRequested = false;
    }

    /** Applies the game's language (SetGameLanguage) to the resources the dialogs read. */
    public static void setLanguageAutoUpdate() {
        if (language == null || activity == null) {
            return;
        }
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(new Locale(language.toLowerCase(Locale.ROOT)));
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** Hands the downloaded package to the system installer. */
    public void install(File apk) {
        Intent install = new Intent("android.intent.action.INSTALL_PACKAGE");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk) : Uri.fromFile(apk);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(install);
    }
}
