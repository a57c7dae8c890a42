/*
 * Collects static helpers for an in-game promotion screen: copying, renaming and checking files
 * under the app's external files directory, opening the browser, setting orientation, listing
 * installed packages, and reading and writing display settings kept in the current activity's
 * private preferences. The main flow starts with UpdateGetFeed, which stamps the start time.
 * gettingFeedIGP then runs one HTTPS request on a background thread, and that thread sets showIGP
 * or boolInterstitial from the reply. Callers poll isFinishGetFeedIGP, which opens the loading
 * screen once when showIGP is set. GetGLGameInstalled must fill gameInstalledPackages before
 * IsGameInstalled or IsGameAvailable can report true from installed packages.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.igp.ui.GameInfo;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class IGPUtils {
	/**
	 * Stays null until GetGLGameInstalled runs; while null, checkGLPackageInstalled reports false
	 * for every name.
	 */
	public static ArrayList<String> gameInstalledPackages;
	public static Thread feedThread;
	/**
	 * Volatile because the feed thread writes it and the polling thread reads it.
	 */
	public static volatile boolean isFinishGetFeed;
	/**
	 * InitGetFeed sets this to 0, so the elapsed time in isFinishGetFeedIGP is far above 5000 ms
	 * and polling does not wait for the feed.
	 */
	public static long startTimeThread;
	public static int feedModeDisplay;
	public static boolean boolInterstitial;
	public static boolean boolAdsInterstitial;
	public static boolean useLoading;
	public static boolean useParticle;
	public static boolean showIGP;
	public static boolean isLoadingInitialized;
	/**
	 * Counts failed feed requests and is saved under numRunGameOfflineAndTimeOut, so the count
	 * carries over between runs; it goes back to 0 once it reaches 3.
	 */
	public static int offlineAndTimeOutCount;

	public static void IGP_DBG(String tag, String meth) {
	}

	public static void IGP_ERR(String tag, String meth) {
	}

	public static void IGP_DBG_EXCEPTION(Exception ex) {
	}

	public static boolean IsFileExisted(String igpFile) {
		try {
			// Only the part after the last slash is kept, so "a/b/x.png" is looked up as
			// <store>/<igpCode>/x.png; a name with no slash is used whole because lastIndexOf
			// gives -1.
			String fileName = igpFile
					.substring(igpFile.lastIndexOf("/") + 1);
			File f = new File(GetStorePath() + "/" + IGP.igpCode + "/"
					+ fileName);
			return f.exists();
		} catch (Exception ex) {
			return false;
		}
	}

	public static void FORCE_CLOSE_APP() {
		// Screens are finished before the exit call so none of them stays on the back stack.
		CLEAR_IGP_ACTIVITIES();
		SMS.ExitWrapper();
	}

	public static void CLEAR_IGP_ACTIVITIES() {
		if (IGP.mainActivity != null)
			IGP.mainActivity.finish();
		if (IGPLoading.currentActivity != null)
			IGPLoading.currentActivity.finish();
		if (IGPDownloadFreemium.currentActivity != null)
			IGPDownloadFreemium.currentActivity.finish();
		if (IGPNew.currentActivity != null)
			IGPNew.currentActivity.finish();

	}

	public static boolean CopyFile(String from, String to) {
		// Both names are relative to GetStorePath; an existing destination is deleted before the
		// copy.
		File sourceFile = new File(GetStorePath() + "/" + from);
		File destFile = new File(GetStorePath() + "/" + to);
		if (sourceFile.exists()) {
			if (destFile.exists()) {
				destFile.delete();
			}
			InputStream igpInputStream = null;
			OutputStream igpOutStream = null;
			try {
				igpInputStream = new FileInputStream(sourceFile);
				igpOutStream = new FileOutputStream(destFile);
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = igpInputStream.read(buf)) > 0) {
					igpOutStream.write(buf, 0, len);
				}
				igpInputStream.close();
				igpOutStream.close();
				return true;
			} catch (Exception ex) {
				return false;
			} finally {
				try {
					if (igpInputStream != null)
						igpInputStream.close();
				} catch (IOException e) {
				}
				try {
					if (igpOutStream != null)
						igpOutStream.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	public static boolean RenameFile(String from, String to) {
		File fFrom = new File(GetStorePath() + "/" + from);
		File fTo = new File(GetStorePath() + "/" + to);
		if (fFrom.exists()) {
			if (fTo.exists()) {
				fTo.delete();
			}
			// The result depends only on whether the source exists, not on what renameTo returns.
			fFrom.renameTo(fTo);
			return true;
		}
		return false;
	}

	public static void onGotoWapshop(Activity activity, String url) {
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		try {
			launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(launchBrowser);
		} catch (Exception ex) {
			// If the first start throws, a fresh intent with the same URL is tried once more, and
			// a second failure is ignored.
			try {
				launchBrowser = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(launchBrowser);
			} catch (Exception auto_ex) {
			}
		}
	}

	public static void openBrowser(Context activity, String url) {
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		try {
			// The new-task flag lets the browser start from a Context that is not an Activity.
			launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(launchBrowser);
		} catch (Exception ex) {
		}
	}

	/**
	 * 
	 * @param activity
	 *            Activity
	 * @param portrait
	 *            true for portrait, false for landscape
	 */
	public static void setActivityOrientation(Activity activity, boolean portrait) {
		try {
			// USER_LANDSCAPE exists from API 18 and honours the user's rotation lock; older
			// devices get SENSOR_LANDSCAPE instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			else
				activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} catch (Exception ex) {
		}
	}

	public static void createdSDPathDownloadingFreemium() {
		// mkdirs also creates any missing parent directories.
		File file = new File(GetStorePathDownloadingFreemium() + "/" + IGP.igpCode);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public static void createdSDPath() {
		File file = new File(GetStorePath() + "/" + IGP.igpCode);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static boolean IsForceStop() {
		// Always false, so the early return in isFinishGetFeedIGP is never taken.
		return false;
	}

	public static void GetGLGameInstalled(Context context) {
		if (context == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return;
		}
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		if (packages == null) {
			return;
		}
		// A null context, package manager or package list returns before the list is replaced, so
		// a previously filled list stays as it was.
		int length = packages.size();
		gameInstalledPackages = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			try {
				ApplicationInfo packageInfo = packages.get(i);
				String name = packageInfo.packageName;
				// Only package names with this prefix are kept for later lookups.
				if (name.startsWith("com.solsatra.android")) {
					gameInstalledPackages.add(name);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static String GetStorePath() {
		File storePath = UtilsWrapper.getContext()
				.getExternalFilesDir(null);
		if (storePath != null) {
			return storePath.getAbsolutePath();
		} else {
			return UtilsWrapper.getContext().getExternalFilesDir(null)
					.getAbsolutePath();
		}
	}

	public static String GetStorePathDownloadingFreemium() {
		if (UtilsWrapper.getContext() != null) {
			File storePath = UtilsWrapper.getContext()
					.getExternalFilesDir(null);
			if (storePath != null) {
				return storePath.getAbsolutePath();
			} else {
				return UtilsWrapper.getContext().getExternalFilesDir(null)
						.getAbsolutePath();
			}
		}
		// With no context, the result is an empty string.
		return "";
	}
	
	public static String GetMarketingSite() {
		// Gives an empty string when there is no activity or the key was never stored.
		return (UtilsWrapper.getActivity() != null) ? UtilsWrapper.getActivity()
				.getPreferences(Activity.MODE_PRIVATE).getString(
						"IGP_MARKETING_SITE", "") : "";
	}
	

	public static void InitGetFeed() {
		startTimeThread = 0;
	}

	public static void UpdateGetFeed() {
		// Clears the flags from the previous fetch and opens a new 5-second window;
		// isFinishGetFeed is true until gettingFeedIGP clears it.
		showIGP = false;
		boolInterstitial = false;
		isLoadingInitialized = false;
		isFinishGetFeed = true;
		startTimeThread = System.currentTimeMillis();
	}

	public static void gettingFeedIGP(final int mode, final boolean showlogo,
			final boolean showsuspense, final String proc) {
		isFinishGetFeed = false;

		// Stored in statics because isFinishGetFeedIGP passes them to the loading screen later, on
		// the polling thread.
		feedModeDisplay = mode;
		useParticle = showsuspense;
		useLoading = showlogo;

		feedThread = (new Thread(new Runnable() {
			public void run() {
				String link = generateLinkGetValueShowIGP(proc);
				String output = "";

				try {
					URL url = new URL(link);
					HttpsURLConnection httpConn = (HttpsURLConnection) url
							.openConnection();
					httpConn.setRequestMethod("GET");
					// Connect and read each time out after 10 seconds; the exception then follows
					// the failure path below.
					httpConn.setConnectTimeout(10000);
					httpConn.setReadTimeout(10000);
					httpConn.setDoInput(true);
					httpConn.setDoOutput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestProperty("Charset", "UTF-8");
					httpConn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					httpConn.connect();
					int rcGet = httpConn.getResponseCode();
					if (rcGet == HttpsURLConnection.HTTP_OK) {
						InputStream inStream = httpConn.getInputStream();
						output = convertStreamToString(inStream);
					} else {
						// Any non-200 status is handled the same way as a network error.
						throw new Exception();
					}
				} catch (Exception ex) {
					// Each failure increments the counter and saves it at once, so the count
					// survives if the app is closed.
					offlineAndTimeOutCount++;
					if(UtilsWrapper.getActivity() != null)
					{
						SharedPreferences.Editor edit = UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
						edit.putInt("numRunGameOfflineAndTimeOut", offlineAndTimeOutCount);
						edit.commit();
					}
					output = "";
				}

				// An exact reply of "DIGP|" or a third failure shows the promotion; for example, a
				// stored count of 2 plus one more failure gives 3, which sets showIGP and saves
				// the count back as 0.
				if (output.compareTo("DIGP|") == 0 || offlineAndTimeOutCount >= 3) {
					SUtils.sentinelValue = 0;
					showIGP = true;
					if(offlineAndTimeOutCount >= 3)
					{
						offlineAndTimeOutCount = 0;
						Activity activity = UtilsWrapper.getActivity();
						if (activity != null) {
							SharedPreferences.Editor edit = activity.getPreferences(Activity.MODE_PRIVATE).edit();
							edit.putInt("numRunGameOfflineAndTimeOut", offlineAndTimeOutCount);
							edit.commit();
						}
					}
				} else if (output.compareTo("INTERSTITIALS|") == 0) {
					boolInterstitial = true;
				}
				// Set last, after the other flags, so that when the volatile write is seen the
				// poller also sees showIGP and boolInterstitial.
				isFinishGetFeed = true;
			}
		}));

		feedThread.start();
	}

	public static String generateLinkGetValueShowIGP(final String proc) {
		String udidValue = "";
		String gameCode = UtilsWrapper.getAppProperty("GAME-IGP-CODE");
		String gameVersion = UtilsWrapper.getAppProperty("MIDlet-Version");
		// Null system properties are appended as the text "null" by StringBuilder.
		String deviceVersion = System
				.getProperty("microedition.device.version");
		String device = System.getProperty("microedition.device");
		if (device != null) {
			// Spaces become %20, so "My Phone" is sent as "My%20Phone".
			device = device.replaceAll(" ", "%20");
		}
		String udid = "";
		try {
			udid = System.getProperty("IMEI");
		} catch (Exception exception) {
		}
		try {
			// Uses the IMEI property when it is set, and otherwise the Serial property.
			udidValue = (udid != null && udid != "") ? udid : System.getProperty("Serial");
		} catch (Exception exception) {
		}
		StringBuilder link = new StringBuilder();
		link.append(UtilsWrapper.getAppProperty("IGP-FEED-URL") + "?game_code=");
		link.append(gameCode);
		link.append("&udid=");
		link.append(udidValue);
		link.append("&d=");
		link.append(device).append("&f=").append(deviceVersion).append("&lg=");
		// proc goes into the lg parameter, and digp=1 is always added.
		return link.append(proc).append("&digp=1&game_ver=").append(gameVersion).toString();
	}

	public static String convertStreamToString(java.io.InputStream is) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				// Reads UTF-8 text in 16K-char chunks; the stream is closed in finally even when
				// reading throws.
				char[] buffer = new char[16 * 1024];
				for(int len; (len = reader.read(buffer)) != -1;) {
					sb.append(new String(buffer, 0, len));
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static boolean isFinishGetFeedIGP() {
		// For example, if the fetch started at time t and is still running, a poll at t+3000
		// returns false, but a poll at t+6000 goes on.
		long intervalTime = System.currentTimeMillis() - startTimeThread;
		if (!isFinishGetFeed && intervalTime <= 5000) {
			return false;
		}
		// isLoadingInitialized makes sure the loading screen is started only once for each fetch.
		if (showIGP && !isLoadingInitialized) {
			if (IsForceStop()) {
				return true;
			}
			PauseDemoIGP();
			// A negative mode is clamped to 0 before it is passed to the loading screen.
			if (feedModeDisplay < 0) {
				feedModeDisplay = 0;
			}
			IGPLoading.onInitIGPLoading(UtilsWrapper.getActivity(), feedModeDisplay, useLoading, useParticle);
			isLoadingInitialized = true;
		}

		// Only drops the reference; a request still in progress keeps running and may still update
		// the flags.
		feedThread = null;
		return true;
	}

	public static boolean isShowInterstitial() {
		return boolInterstitial;
	}
	
	public static boolean isShowAdsInterstitial() {
		return boolAdsInterstitial;
	}
	
	public static void setShowAdsInterstitial(boolean bool) {
		boolAdsInterstitial = bool;
	}
	
	public static boolean isFinishLoadingIGP() {
		// When the promotion is not shown there is nothing to load, so the answer is true.
		if (showIGP) {
			return IGPLoading.loadingFinished;
		} else {
			return true;
		}
	}

	public static boolean IsWifiAlive(Context context) {

		ConnectivityManager cManager = (ConnectivityManager) (context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		WifiManager WifiService = (WifiManager) (context
				.getSystemService(Context.WIFI_SERVICE));

		boolean wifiIsDead = false;

		// The local variable is true only when the Wi-Fi network info reports connected.
		if (cManager != null
				&& cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifiIsDead = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnected();
		}

		// Needs Wi-Fi to be both enabled and connected.
		return (WifiService.isWifiEnabled() && wifiIsDead);

	}

	public static String getIGPDownloadCode() {
		String key = "1234";
		String tmp = "1234";
		try {
			// Looks up the raw resource named serialkey by name at run time; if it is missing or
			// cannot be read, the exception is swallowed and the fallback stays.
			int resID = UtilsWrapper.getContext().getResources().getIdentifier(
					"serialkey", "raw",
					UtilsWrapper.getContext().getPackageName());
			InputStream inputStream = UtilsWrapper.getContext().getResources()
					.openRawResource(resID);
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			tmp = bReader.readLine();
			inputStream.close();
			bReader.close();
		} catch (Exception e) {
		}
		// An empty resource makes readLine return null, and the fallback is used then too.
		key = (tmp != null) ? tmp : key;
		return key;
	}

	/**
	 * Builds a random four digit code whose first digit is never zero.
	 */
	public static String getIGPDownloadSecurityCode() {
		SecureRandom random = new SecureRandom();
		String code = "";
		for (int i = 0; i < 4; i++) {
			int digit;
			do {
				// nextInt(9) gives 0 to 8; zero is drawn again only for the first position, so
				// draws 0,5,0,3,7 produce "5037".
				digit = random.nextInt(9);
			} while (i == 0 && digit == 0);
			code = code + digit;
		}
		return code;
	}

	public static void ResetNewIGPGameShowed() {
		Activity activity = UtilsWrapper.getActivity();
		if (activity != null) {
			SharedPreferences cache = activity.getPreferences(Activity.MODE_PRIVATE);
			String valNew = cache.getString("IGP_MIX_STATE_NEW", "");
			SharedPreferences.Editor edit = cache.edit();
			// Copying NEW into OLD makes HaveNewIGPGameShowed false until SetNewIGPGameShowed
			// stores a different state.
			edit.putString("IGP_MIX_STATE_OLD", valNew);
			edit.commit();
		}
	}

	public static boolean HaveNewIGPGameShowed() {
		boolean isNewGameShowed = false;
		Activity activity = UtilsWrapper.getActivity();
		if (activity != null) {
			SharedPreferences cache = activity.getPreferences(Activity.MODE_PRIVATE);
			String valNew, valOld;
			valNew = cache.getString("IGP_MIX_STATE_NEW", "");
			valOld = cache.getString("IGP_MIX_STATE_OLD", "");
			// An empty NEW state never counts as new, even when OLD differs.
			isNewGameShowed = (!valNew.equals(valOld)) && !valNew.equals("");
		}
		return isNewGameShowed;
	}

	public static boolean HaveResetNumRunGame() {
		if(UtilsWrapper.getActivity() != null)
		{
			// The flag is set by setWelcomeDisplayFeedValue and cleared by unResetNumRunGame.
			return UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE).getBoolean(
					"IGP_MIX_RESTART_DISPLAY", false);
		}
		else
		{
			return false;
		}
	}

	public static int getWelcomeDisplayFeedValue() {
		int modeValue = -1;
		String valNew = "";
		if(UtilsWrapper.getActivity() != null)
		{
			valNew = UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE).getString("IGP_MIX_WELCOME_DISPLAY", "");
		}
		// A text that is not a number, other than the two keywords, makes parseInt throw
		// NumberFormatException.
		if (valNew != null && !valNew.equals("")) {
			if (valNew.compareTo("embedded") == 0) {
				// welcome igp embedded in the game
				modeValue = -1;
			} else if (valNew.compareTo("disabled") == 0) {
				// welcome igp is disabled
				modeValue = 0;
			} else if (Integer.parseInt(valNew) > 0) {
				modeValue = Integer.parseInt(valNew);
			}
		}
		return modeValue;
	}

	public static int getIntertitialDisplayFeedValue() {
		int modeValue = -1;
		String valNew = "";
		if(UtilsWrapper.getActivity() != null)
		{
			valNew = UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE).getString(
					"IGP_MIX_ADS_INTERSTITIAL_DISPLAY", "");
		}
		if (valNew != null && !valNew.equals("")) {
			// Only positive numbers are accepted, so "0" gives -1.
			if (Integer.parseInt(valNew) > 0) {
				modeValue = Integer.parseInt(valNew);
			}
		}
		return modeValue;
	}

	public static int getBlankDisplayFeedValue() {
		int modeValue = -1;
		String valNew = "";
		if(UtilsWrapper.getActivity() != null)
		{
			valNew = UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE).getString(
					"IGP_MIX_BLANK_DISPLAY", "");
		}
		if (valNew != null && !valNew.equals("")) {
			// Unlike the other two readers, zero is accepted, so "0" gives 0 and "-2" gives -1.
			if (Integer.parseInt(valNew) >= 0) {
				modeValue = Integer.parseInt(valNew);
			}
		}
		return modeValue;
	}

	public static void setWelcomeDisplayFeedValue(String[] changeCapValues) {
		if(UtilsWrapper.getActivity() != null)
		{
			Activity activity = UtilsWrapper.getActivity();
			String valNewWelcome = "";
			String valNewIntertitial = "";
			String valNewBlank = "";
			int intertitialValue = -1;
	
			SharedPreferences cache = activity
					.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = cache.edit();
			valNewWelcome = cache.getString("IGP_MIX_WELCOME_DISPLAY", "");
			valNewIntertitial = cache.getString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", "");
			valNewBlank = cache.getString("IGP_MIX_BLANK_DISPLAY", "");
			// changeCapValues needs at least three entries: welcome, interstitial and blank, in
			// that order.
			intertitialValue = (!changeCapValues[1].equals("")) ? Integer
					.parseInt(changeCapValues[1]) : 0;
	
			// For example, stored ("embedded","2","0") and new ("embedded","3","0") set the
			// restart flag, because an interstitial cap is positive and one value changed; this
			// method never sets the flag back to false.
			if (((!changeCapValues[1].equals("")) && (intertitialValue > 0))
					|| (!valNewIntertitial.equals("") && (Integer
							.parseInt(valNewIntertitial) > 0))) {
				if ((!valNewWelcome.equals(changeCapValues[0]))
						|| (!valNewIntertitial.equals(changeCapValues[1]))
						|| (!valNewBlank.equals(changeCapValues[2]))) {
					edit.putBoolean("IGP_MIX_RESTART_DISPLAY", true);
				}
			}
	
			// The new values are written whether or not the flag was set.
			edit.putString("IGP_MIX_WELCOME_DISPLAY", changeCapValues[0]);
			edit.putString("IGP_MIX_ADS_INTERSTITIAL_DISPLAY", changeCapValues[1]);
			edit.putString("IGP_MIX_BLANK_DISPLAY", changeCapValues[2]);
			edit.commit();
		}
	}

	public static int getFirstTimesShowWelcomeDisplay() {
		int value = -1;
		if(UtilsWrapper.getActivity() != null)
		{
			SharedPreferences cache = UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE);
			value = cache.getInt("USE_IGP_PHD_FIRST_TIMES_WELCOME_DISPLAY", 0);
			// A stored value of zero or below counts as unset; with no activity the result is -1.
			if(value <= 0)
			{
				// no stored value: show the welcome display the first 3 times
				value = 3;
			}
		}
		return value;
	}

	public static void setFirstTimesShowWelcomeDisplay(int val) {
		if(UtilsWrapper.getActivity() != null)
		{
			SharedPreferences cache = UtilsWrapper.getActivity().getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = cache.edit();
			edit.putInt("USE_IGP_PHD_FIRST_TIMES_WELCOME_DISPLAY", val);
			edit.commit();
		}
	}

	public static void SetNewIGPGameShowed(String curState) {
		Activity activity = UtilsWrapper.getActivity();

		if (activity != null) {
			SharedPreferences cache = activity
					.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = cache.edit();

			edit.putString("IGP_MIX_STATE_NEW", curState);

			// OLD is seeded with "default" only when it is empty and the current state is
			// "default", so a first default state is not reported as new.
			if ((cache.getString("IGP_MIX_STATE_OLD", "").equals("")) && (curState.equals("default"))) {
				edit.putString("IGP_MIX_STATE_OLD", "default");
			}
			edit.commit();
		}
	}

	public static void unResetNumRunGame() {
		Activity activity = UtilsWrapper.getActivity();
		if (activity != null) {
			SharedPreferences cache = activity
					.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = cache.edit();
			edit.putBoolean("IGP_MIX_RESTART_DISPLAY", false);
			edit.commit();
		}
	}

	public static void GetRunGameOfflineAndTimeOut(SharedPreferences cache) {
		// Must run before gettingFeedIGP so new failures add to the stored count rather than to 0.
		offlineAndTimeOutCount = cache.getInt("numRunGameOfflineAndTimeOut", 0);
	}
	
	public static void PauseDemoIGP() {
	}

	public static boolean HasConnectivity() {
		// Any positive value from hasConnectivity counts as connected.
		return SUtils.hasConnectivity() > 0 ? true : false;
	}

	public static Resources getLocalizedResources(Context context,
			String mDesiredLocale) {
		// Maps custom codes to locale languages: SP_LATAM becomes SP, BZ becomes BR, ZH-SC becomes
		// zh; any other code is used as the language as it is.
		if (mDesiredLocale.equals("SP_LATAM")) {
			mDesiredLocale = "SP";
		} else if (mDesiredLocale.equals("BZ")) {
			mDesiredLocale = "BR";
		} else if (mDesiredLocale.equals("ZH-SC")) {
			mDesiredLocale = "zh";
		}
		Locale locale = mDesiredLocale.equals("ZH-TW") ? new Locale("zh", "TW")
				: new Locale(mDesiredLocale);
		Configuration conf = context.getResources().getConfiguration();
		// Works on a copy so the caller's context configuration is not changed;
		// createConfigurationContext needs API 17.
		Configuration localConf = new Configuration(conf);
		localConf.setLocale(locale);
		Context localizedContext = context
				.createConfigurationContext(localConf);
		return localizedContext.getResources();
	}

	public static Bitmap ImproveBitmap(Context context, Bitmap currentBitmap,
			int id) {
		// Returns the bitmap passed in, unchanged.
		return currentBitmap;
	}
	
	public static String normalize(String src) {
		// Null and empty input are returned as they are; otherwise the output has the same length
		// as the input.
		if (src != null && !"".equals(src)) {
			char[] tab = src.toCharArray();
			int length = tab.length;
			char[] out = new char[length];
			for (int i = 0; i < length; i++) {
				out[i] = normalizeChar(tab[i]);
			}
			return new String(out);
		} else {
			return src;
		}
	}

	public static char normalizeChar(char src) {
		// Only the listed uppercase accented letters are mapped, so "ÊTRE" becomes "ETRE" while
		// lowercase letters stay as they are.
		switch (src) {
		case 'À':
		case 'Â':
		case 'Ä':
			return 'A';
		case 'È':
		case 'É':
		case 'Ê':
		case 'Ë':
			return 'E';
		case 'Î':
		case 'Ï':
			return 'I';
		case 'Ô':
			return 'O';
		case 'Ù':
		case 'Û':
		case 'Ü':
			return 'U';
		case 'Ÿ':
			return 'Y';
		default:
			return src;
		}
	}

	public static boolean checkGLPackageInstalled(String packageName) {
		int dem = 0;
		if (gameInstalledPackages != null) {
			// Linear search with exact, case-sensitive comparison.
			for (dem = 0; dem < gameInstalledPackages.size(); dem++) {
				if (gameInstalledPackages.get(dem).equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean IsGameInstalled(GameInfo game) {
		if (game != null) {
			int count = game.items.size();

			// True as soon as any of the game's package names is in the installed list.
			for (int i = 0; i < count; i++) {
				String packageName = game.getItem(i);
				if (checkGLPackageInstalled(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean IsGameAvailable(GameInfo game) {
		if (game != null) {
			int count = game.items.size();
			// A bought game counts even when it lists no package names.
			if (SMS.isIGPGameBought(game.name)) {
				return true;
			}

			// If the game was not bought, it counts as available when any of its packages is
			// installed.
			for (int i = 0; i < count; i++) {
				String packageName = game.getItem(i);
				if (checkGLPackageInstalled(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	public static boolean IsLatamSim(){
		// Always false.
		return false;
	}
}
