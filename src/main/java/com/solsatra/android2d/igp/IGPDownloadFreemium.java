/*
 * Requests a free download link for one game from a server and drives the download screen around
 * it. onCreate empties the temporary download folder and reads the game index, page code, product
 * id, game code and list from the intent. It then builds the query into the static requestParams
 * and starts a DownloadWorker thread. getDownloadLinkResult sends that query over HTTPS and, on
 * success, leaves the link in the static downloadUrl. Most state is static, so worker, task and
 * click-listener code can read and update it without a reference to the activity;
 * updateProgressBar posts UI changes through a shared Handler, and installApk hands a finished
 * file to the system installer.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.log.TextHelper;
import app.igp.ui.CancelDownloadClickListener;
import app.igp.ui.DismissDownloadClickListener;
import app.igp.ui.DownloadTask;
import app.igp.ui.DownloadWorker;

import com.solsatra.android.GloftLBPH.GLUtils.Device;
import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class IGPDownloadFreemium extends Activity implements DownloadTask.DownloadListener {
    /**
     * Set in onCreate to the latest instance and used as the context for the back-key dialog.
     */
    public static Activity currentActivity = null;
    /**
     * Free bytes minus the file size from the last checkSDSpaceAvailable call; negative when the
     * file does not fit.
     */
    public static long spaceLeft;
    /**
     * Reset to -1 at the start of each request and stays -1 until a status code has been read.
     */
    public static int responseCode = -1;
    public static String responseBody = "";
    public static String requestParams = "";
    /**
     * Assigned only when getDownloadLinkResult parses a successful response, so it keeps its
     * previous value after a failure.
     */
    public static String downloadUrl = "";
    public static String gameCode = "";
    public static String productId = "";
    public static String extraValue = "";
    public static int gameIndex = 0;
    public static int gameList;
    /**
     * Must be set before checkSDSpaceAvailable runs, because it is passed straight to StatFs.
     */
    public static String storagePath;
    public Thread downloadThread = null;

    // UI objects
    public static ProgressBar loadingBar = null;
    public static ProgressBar progressBar = null;
    public static TextView progressText = null;
    public static Handler handler = new Handler();
    /**
     * Set by finish and by the back key when no download task exists.
     */
    public boolean aborted = false;
    public long startTime = 0;
    public static boolean dialogShown = false;
    public static DownloadTask downloadTask = null;

    public static String pendingValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);        // no screenshots
        IGPDownloadFreemium.currentActivity = this;
        // Set view
        setContentView(IGP.isPortrait ? R.layout.wdigp_downloading_new_portrait : R.layout.wdigp_downloading_new);
		
        boolean sdReadable = false;
        boolean sdWriteable = false;
        String sdState = android.os.Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            sdReadable = true;
            sdWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState)) {
            sdReadable = true;
            sdWriteable = false;
        }

        // Leftover files from an earlier download are deleted only when external storage is
        // mounted writable; a read-only or missing card leaves the folder as it is.
        if(sdWriteable){
            File folder = new File(IGPUtils.GetStorePathDownloadingFreemium() + "/" + IGP.igpCode + "_Tempdownload");
            if(folder.exists() && folder.isDirectory()){
                File[] filelist = folder.listFiles();
                for(File tmpFile : filelist)
                    tmpFile.delete();
            }
        }

        // These statics survive between launches, so they are reset here. productId, gameCode and
        // gameList are overwritten only when their extra is present, so a value from an earlier
        // launch can carry over.
        downloadTask = null;
        aborted = false;
        startTime = 0;

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("GAME_INDEX"))
            gameIndex = intent.getExtras().getInt("GAME_INDEX");

        String pageCode = "";
        if ((intent != null) && intent.hasExtra("PAGE_CODE") && !intent.getExtras().getString("PAGE_CODE").equals(null))
            pageCode = intent.getExtras().getString("PAGE_CODE");

        if ((intent != null) && intent.hasExtra("GAME_PRODUCTID")) {
            productId = intent.getExtras().getString("GAME_PRODUCTID");
        }
        if ((intent != null) && intent.hasExtra("GAME_CODE")) {
            gameCode = intent.getExtras().getString("GAME_CODE");
        }

        if ((intent != null) && intent.hasExtra("GAME_LIST")) {
            gameList = intent.getExtras().getInt("GAME_LIST");
        }

        // Without a page code no request is built and no worker is started; the screen just shows
        // its layout.
        if ((pageCode != null) && !pageCode.equals("")) {
            String gameName = "";
            try {
                // Page codes are 1-based: "3" gives index 2 into IGP.gamePackageIds. A value that
                // is not a number lands in the catch, which calls finish and blanks both values.
                int pageIndex = Integer.parseInt(pageCode) - 1;
                // An explicit product id takes precedence over the page lookup. An index out of
                // range leaves gameName empty.
                if (productId.equals("")) {
                    if (IGP.gamePackageIds == null || IGP.gamePackageIds.length == 0) finish();
                    if (pageIndex >= 0 && pageIndex < IGP.gamePackageIds.length) {
                        gameName = IGP.gamePackageIds[pageIndex];
                    }
                } else {
                    gameName = productId;
                }
            } catch (Exception ex) {
                finish();    // illegal pageCode number
                pageCode = "";
                gameName = "";
            }
            // request
            String builder = "b=getfreedownloadlinkdigp|";
            requestParams = TextHelper.concatPair(builder, gameName);

            String phoneModel = IGP.getAppProperty("PHONE-MODEL");
            // A missing or empty phone model is sent as "0". getDownloadLinkResult applies the
            // same fallback when deciding whether to send a user-agent header.
            if ((phoneModel == null) || phoneModel.equals("")) {
                phoneModel = "0";
            }
            requestParams += ("|" + phoneModel);
            requestParams += "|" + IGPUtils.getIGPDownloadSecurityCode() + "&digp_origin=";
            String igpCode = (IGP.getAppProperty("GAME-IGP-CODE")).trim();

            requestParams = TextHelper.appendTwo(new StringBuilder(), requestParams, igpCode);
            // The value after b= is pipe-separated and ends with the phone model and the security
            // code. The parts after each & are separate query parameters carrying the origin code,
            // download code, page code, version and type.
            requestParams += ("&digp_download=" + IGPUtils.getIGPDownloadCode() + "&digp_screen=" + pageCode + "&digp_version=" + IGP.versionString + "&igp_type=" + IGP.igpType);

            // start download thread to get link
            downloadThread = new Thread(new DownloadWorker(this));
            // The worker runs on its own thread, which keeps the network request off the UI
            // thread.
            downloadThread.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled three ways. If a download is showing progress, further downloads are
        // stopped and the user is asked what to do while the screen stays open. If a task exists
        // without progress, the task is cancelled. With no task, the screen is only marked
        // aborted. The last two cases then finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (downloadTask != null) {
                if (DownloadTask.hasProgress) {
                    DownloadTask.skipDownloads = true;
                    final Dialog dialog = new Dialog(currentActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.wdigp_time_out_popup);

                    TextView txtLabel = (TextView) dialog.findViewById(R.id.txt_time_out);
                    TextView txtTitleTimeOut = (TextView) dialog.findViewById(R.id.txt_title_time_out);
                    txtTitleTimeOut.setVisibility(View.GONE);

                    if (IGP.IsLanguage("AR")) {
                        if (!IGP.IsSupportAR()) {
                            Typeface typeface = IGP.getArabicFont();
                            if (typeface != null)
                                txtLabel.setTypeface(typeface);
                        }
                        txtLabel.setGravity(Gravity.RIGHT);
                    }
                    txtLabel.setText(Html.fromHtml(IGP.getIGPString(IGP.timeOutTextIndex)));
                    txtLabel.setGravity(Gravity.CENTER);
                    txtLabel.setPadding(10, 10, 10, 10);
                    Button btnOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    Button btnSet = (Button) dialog.findViewById(R.id.dialogButtonSettings);
                    btnSet.setOnClickListener(new CancelDownloadClickListener(this));
                    btnOk.setOnClickListener(new DismissDownloadClickListener(this, dialog));
                    // Not cancelable, so the user must pick one of the two buttons. Both listeners
                    // receive this activity, and the OK listener also receives the dialog so it
                    // can close it.
                    dialog.setCancelable(false);
                    btnSet.setText(Html.fromHtml(IGP.getIGPString(IGP.settingsButtonTextIndex)));
                    btnOk.setText(Html.fromHtml(IGP.getIGPString(IGP.okButtonTextIndex)));
                    dialog.show();
                    // Returning here skips finish, leaving the download screen open behind the
                    // dialog.
                    return true;
                } else {
                    downloadTask.cancel(true);
                }
            } else {
                aborted = true;
            }

            finish();    // end digp
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public static boolean checkSDSpaceAvailable(long fileSize) {
        // Get install location and available space
        StatFs stat = new StatFs(storagePath);
        long size = stat.getBlockSize();
        long availableSize = stat.getAvailableBlocks();
        // Free bytes are block size times available blocks. For example, 4096 × 1000 = 4,096,000;
        // a 4,000,000-byte file leaves 96,000, so the result is true. An exact fit leaves 0 and
        // returns false.
        spaceLeft = (size * availableSize - fileSize);
        return spaceLeft > 0;
    }

    /**
     * Blocking call that returns true only for HTTP 200 with the expected code and a link after
     * it. Every failure returns false, including unexpected exceptions caught at the end, and
     * responseCode then holds whatever status was read, or -1.
     */
    public static boolean getDownloadLinkResult() {
        try {
            responseCode = -1;
            responseBody = "";

            URL url;
            String path = UtilsWrapper.getAppProperty("IGP-DOWNLOAD-URL") + "?" + requestParams;
            try {
                url = new URL(path);
            } catch (MalformedURLException e1) {
                return false;
            }

            HttpsURLConnection conn;
            try {
                // The cast means only an HTTPS endpoint works. Any other connection type throws
                // ClassCastException, which the outer catch turns into false.
                conn = (HttpsURLConnection) url.openConnection();
            } catch (IOException e1) {
                return false;
            }

            conn.setRequestProperty("Connection", "Keep-Alive");

            // This limit covers only the connect phase; no read timeout is set here.
            conn.setConnectTimeout(3000);
            try {
                conn.setRequestMethod("GET");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            int sdkVersion = Build.VERSION.SDK_INT;
            conn.setRequestProperty("x-up-gl-hdidfv", Device.getHDIDFV());
            String phoneModel = IGP.getAppProperty("PHONE-MODEL");
            if ((phoneModel == null) || phoneModel.equals("")) {
                phoneModel = "0";
            }
            // The user-agent header is sent only when no phone model is configured.
            if (phoneModel.equals("0")) {
                conn.setRequestProperty("user-agent", IGP.userAgent);
            }
            conn.setRequestProperty("x-up-gl-project", "javafreemiumdigp");
            if (IGP.getAnonymousCredential() != null) {
                conn.setRequestProperty("x-anon-credentials", IGP.getAnonymousCredential());
            }
            conn.setRequestProperty("Accept", "application/com.solsatra.ecomm.gamedownload-v1.1+plain");

            try {
                conn.connect();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e) {
                return false;
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    responseBody = IGPUtils.convertStreamToString(conn.getInputStream());
                    int firstIndex, secondIndex;
                    String downloadCode;
                    // The body is split on pipes. For "a|10003|b|link", firstIndex is 1,
                    // secondIndex is 7 and downloadCode is "10003"; the next pipe at 9 leaves
                    // "link" as downloadUrl. If there is no pipe after the first one, or the body
                    // starts with a pipe, the code is everything after that first pipe.
                    firstIndex = responseBody.indexOf("|");
                    // get downloadCode in responseBody
                    if (firstIndex > 0)
                        secondIndex = responseBody.indexOf("|", (firstIndex + 1));
                    else
                        secondIndex = -1;
                    if (secondIndex > firstIndex)
                        downloadCode = responseBody.substring(firstIndex + 1, secondIndex);
                    else
                        downloadCode = responseBody.substring(firstIndex + 1);

                    // check download code is "Success" or not.
                    if (downloadCode.compareTo("10003") != 0)
                        return false;
                    // get downloadUrl in responseBody
                    int i = responseBody.indexOf("|", secondIndex + 1);
                    // No pipe after the code means there is no link, so the result is false and
                    // downloadUrl keeps its old value.
                    if (i > 0)
                        downloadUrl = responseBody.substring(i + 1);
                    else
                        return false;
                } catch (IOException e) {
                    return false;
                }
                conn.disconnect();

            } else
                return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the same folder that onCreate empties, first creating the download path and the
     * folder itself if needed.
     */
    public String getTempPath() {
        IGPUtils.createdSDPathDownloadingFreemium();
        File folder = new File(IGPUtils.GetStorePathDownloadingFreemium() + "/" + IGP.igpCode + "_Tempdownload");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static void installApk(Activity activity, File toInstall) {
        Intent promptInstall = new Intent("android.intent.action.INSTALL_PACKAGE");

        // NEW_TASK lets the intent start from this context, and combined with CLEAR_TASK any
        // existing task for the installer is cleared first.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Uri toInstallUri = Uri.fromFile(toInstall);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            toInstallUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", toInstall);
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        promptInstall.setDataAndType(toInstallUri, "application/vnd.android.package-archive");
        // Allows installing over an already installed package of the same name and names this app
        // as the installer.
        promptInstall.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
        promptInstall.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME,
                activity.getApplicationInfo().packageName);
        activity.startActivity(promptInstall);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every way out, including the calls in onCreate and onKeyUp,
        // marks the screen aborted and drops the thread reference. The thread object is not
        // stopped here.
        aborted = true;
        downloadThread = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        IGPUtils.setActivityOrientation(this, IGP.isPortrait);
        ImageView imgScreenshot = (ImageView) findViewById(R.id.wigp_img_screenshot);
        // Maps the game index to a screenshot slot. With html5Count 2 and html5ItemIndex 3,
        // gameIndex 5 gives slot 3. gameIndex 2 first gives 0 and then 2 once the count is added
        // back.
        int pos = gameIndex - IGP.html5Count;
        if((IGP.html5Count != 0) && (IGP.html5ItemIndex != -1) && (gameIndex <= IGP.html5ItemIndex))
            pos += IGP.html5Count;
        if((IGP.frameBitmaps != null) && (imgScreenshot != null)){
            // Shows the first bitmap of that slot's list. A slot past the end leaves the image
            // unchanged.
            if(pos < IGP.frameBitmaps.size())
                imgScreenshot.setImageBitmap(IGP.frameBitmaps.get(pos).get(0));
        }
        super.onResume();

        LowProfileListener.ActivateImmersiveMode(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus change, whether focus is gained or lost, and sets the buy button
        // text again each time.
        String buy = IGP.getIGPString(IGP.buyLabelTextIndex);
        String buyString = "<font color=\"#0E69FF\">" + IGP.getIGPString(IGP.buyButtonTextIndex) + "</font>";
        Button buy_item = (Button)findViewById(R.id.buy_item);
        if(buy_item != null)
            buy_item.setText(Html.fromHtml(buyString));

        LinearLayout layoutBuyItem = (LinearLayout)findViewById(R.id.wigp_view_screenshot_buy);
        // The screenshot buy layout is hidden only when both views exist, leaving the standalone
        // button visible in its place.
        if(layoutBuyItem != null && buy_item != null) {
            layoutBuyItem.setVisibility(View.GONE);
            buy_item.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Shows the download progress on the UI thread
     */
    public static void updateProgressBar(final int progress, final String text) {
        // Posted through the shared handler so code on another thread can call it. loadingBar must
        // already be set, because it is hidden without a null check. progressText is shown only
        // when progressBar exists, and any exception from setting the text is ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
                try {
                    if (progressText != null) {
                        progressText.setText(text);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
