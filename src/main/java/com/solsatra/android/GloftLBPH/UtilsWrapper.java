/*
 * Static helpers that a game's Android layer calls for build properties, device identity, locale,
 * permissions, stored user gates and legal links. Configuration comes from two raw resources. The
 * hdv resource is decrypted into "key: value" lines that LoadServices parses into jadProperties,
 * and getAppProperty reads from that table, or from string resources when useJadProperties is
 * false. The nih resource is cached in a per-game preference file and supplies the dynamic codes
 * through SetValuesNIH. appContext, set through setContext, and the SUtils context and activity
 * must be in place before most calls. Permission requests are handed to the GamePermission
 * activity, and the caller blocks on permissionRequestPending; age, gender, country and the HDIDFV
 * id are stored encrypted with AESEncrypter.
 */
package com.solsatra.android.GloftLBPH;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsatra.android.GloftLBPH.GLUtils.DefReader;
import com.solsatra.android.GloftLBPH.GLUtils.Device;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android2d.iap.wrapper.AESEncrypter;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * All members are static and share mutable state. Only the gate, country, device id and HDIDFV
 * methods are synchronized. In checkAndRequestPermission and updateStatusListPermission, the
 * newer-API calls such as checkSelfPermission run only behind an SDK version check.
 */
@SuppressLint("NewApi")
public class UtilsWrapper  {
    public static boolean useJadProperties = true; // true: read props from the decrypted jad content, false: from string resources
	
    /**
     * Key-to-value table that LoadServices fills once from the decrypted hdv lines. Keys and
     * values are trimmed, and a later line with the same key replaces the earlier one. It uses the
     * raw type, so readers cast values to String.
     */
    public static Hashtable jadProperties = new Hashtable();

	/**
	 * Set through setContext. The locale and SIM lookups read it and fall back, or return empty,
	 * when it is null. CheckInjectedValues and getAppProperty(String) need it to be an Activity,
	 * and setGameLanguage dereferences it directly.
	 */
	public static Context appContext = null;
	
	/**
	 * These four are filled by SetValuesNIH from the decrypted nih values. Null means not loaded
	 * yet, so the matching getters call SetValuesNIH first.
	 */
	public static String dynamicIGPCode;
	public static String dynamicGGICode;
	public static String dynamicProductID;
	public static String dynamicPlatformID;
	
	/**
	 * Key passed to DefReader.decrypt for the injected nih text.
	 */
	public static String nihKeyName = "AGMP";
	/**
	 * Cached id; empty means getHDIDFV must load it from DataSharing or create it. The version
	 * string that goes with it is kept in hdidfvVersion.
	 */
	public static String hdidfv = "";
	public static String hdidfvVersion="";
	
	/**
	 * Kept as text. "-1" means unknown and makes the link builders leave out the user_age and
	 * gender parameters. setUserAge stores "0" for any age under 13.
	 */
	public static String userAge = "-1"; 
	public static String userGender = "";
	
	/**
	 * Overwritten on every getAgeGate or getGenderGate call. They hold decrypted text only after a
	 * successful read, and empty after a failed decrypt.
	 */
	public static String ageGateValue = ""; 
	public static String genderGateValue = "";
	
	/**
	 * Base URL that replaces everything before "/redir" in generated links. Empty leaves links
	 * unchanged; SetMarketingSite also persists it.
	 */
	public static String marketingSite = "";
	/**
	 * Holds the last value read by getCountryOfFirstLaunch, already decrypted.
	 */
	public static String countryOfFirstLaunch = "";
	/**
	 * Key passed to DefReader.decrypt for the hdv content.
	 */
	public static String decryptionKey = "19GmLfT99";
	/**
	 * Decrypted hdv content split into lines. It stays null until DecryptValuesContent runs, which
	 * getAllValuesContentFile triggers on first use. getValueOfParameterContentFile reads it
	 * without that check, so it must be filled first.
	 */
	public static String[] valuesContentLines;
	/**
	 * Language codes used by the game. gameLanguageIndex points into this array, so entries must
	 * keep their order. setGameLanguage maps "es" to "SP", while GenerateLink separately turns
	 * "ES_LATAM" into "ES".
	 */
	public static final String[] gameLanguages = new String[]
		    {
		        "EN", "DE", "FR", "IT", "SP",
		        "BR", "PT", "JP", "CN", "KR",
		        "RU", "TR", "PL", "CZ", "NL",
		        "TH", "VI", "AR", "ID", "ZT",
		        "SC", "ZH", "ES_LATAM"
		    };
	/**
	 * Index into gameLanguages. It is 0 (EN) by default and after setGameLanguage gets an
	 * unmatched code.
	 */
	public static int gameLanguageIndex = 0;
	/**
	 * Grant flags for the nine handled permissions. Below API 23, checkAndRequestPermission sets
	 * them all true. updateStatusListPermission recomputes them, and getListPermissionRealRequest
	 * clears each one it adds to a request.
	 */
	public static boolean hasPhonePermission = false;
	public static boolean hasLocationPermission = false;
	public static boolean hasWriteStoragePermission = false;
	public static boolean hasReadStoragePermission = false;
	public static boolean hasSendSmsPermission = false;
	public static boolean hasReadSmsPermission = false;
	public static boolean hasReceiveSmsPermission = false;
	public static boolean hasAccountsPermission = false;
	public static boolean hasCameraPermission = false;
	/**
	 * Set by the game. GamePermission keeps a refused permission pending
	 * while its flag is above the round: above 0 it is asked again, above 1 it stays required in the
	 * settings dialog (Setting then ends the game). A non-zero flag exempts that permission from the
	 * denied-before check in canRequestPermissionContinue.
	 */
	public static int phonePermissionFlag = 0;
	public static int writeStoragePermissionFlag = 0;
	public static int readStoragePermissionFlag = 0;
	public static int sendSmsPermissionFlag = 0;
	public static int readSmsPermissionFlag = 0;
	public static int receiveSmsPermissionFlag = 0;
	public static int locationPermissionFlag = 0;
	public static int accountsPermissionFlag = 0;
	public static int cameraPermissionFlag = 0;
	
	/**
	 * True from the moment checkAndRequestPermission launches GamePermission until another thread
	 * clears it. It is volatile so the polling loop sees that change. While it is true, no new
	 * request is started.
	 */
	public static volatile boolean permissionRequestPending = false;
	
	/**
	 * Records whether the last request listed both phone state and SMS sending, or whether the
	 * caller declared both as already requested.
	 */
	public static boolean smsAndPhoneRequested = false;

	/** Build settings that DemoUnlock.Init sets. */
	public static int wrapperMode = 0;
	public static int uiMode = 0;
	public static int buildType = 0;
	
	/**
	 * Negative means unset. Only 0 counts as not opted out when the value is reported in links.
	 */
	public static int googleAdIdOptOut = -1;
	
	/**
	 * Returns the raw nih text, preferring the copy cached in the preference file named
	 * "injectedValues" plus the game name. If no cached copy exists and the retry count allows, it
	 * reads the raw resource. If that is empty, it scans /system/app for an APK with this package
	 * name and loads res/raw/nih.bin from it. A non-empty result is cached. Each lookup attempt,
	 * including one that throws, bumps the retry count, and any exception returns an empty string.
	 */
	public static String CheckInjectedValues(){
		try{
			String nihValues = getPreferenceString("injectedValues", "", "injectedValues"+getGameName());

			// if not stored yet, read nih.bin from resources or from a system app copy of this game
			if (TextUtils.isEmpty(nihValues)  && canCheckInjectedValues())
			{
				nihValues = readNIH();
				if (TextUtils.isEmpty(nihValues))
				{
					// check in apk, get a list of packages of this game and try to find in system folder
					File systemApp = new File("/system/app");
					// list() gives null for an unreadable directory. The loop then throws, and the
					// catch returns empty.
					String[] packages = systemApp.list();
					for (int i = 0; i < packages.length; i++) {
						if (packages[i].endsWith(".apk")) {
							String path = "/system/app/"+packages[i];
							// Casts appContext to Activity, so setContext must have received an
							// Activity. getPackageArchiveInfo gives null for an archive it cannot
							// parse, which also ends in the catch.
							PackageInfo packageInfo = ((Activity)appContext).getPackageManager().getPackageArchiveInfo(path, 0);
							if (packageInfo.packageName.equals(((Activity)appContext).getPackageName())) {

								String apkPath = path;

								// Loads the resource straight from the other APK's path, not
								// through this app's own resources.
								PathClassLoader classLoader = new PathClassLoader(apkPath, null, PathClassLoader.getSystemClassLoader());
								InputStream stream = classLoader.getResourceAsStream("res/raw/nih.bin");
								nihValues = inputStreamToString(stream, "UTF-8");
								stream.close();
								break;
							}
						}
					}
				}  
				// Only a non-empty value is cached, so an empty result is looked up again on the
				// next call while retries remain.
				if (!TextUtils.isEmpty(nihValues)) { 
					setPreference("injectedValues", nihValues, "injectedValues"+getGameName()); 
				}
				if (TextUtils.isEmpty(nihValues))
				{
					nihValues = "";
				}
				increaseRetryCountValues();
			}
			return nihValues;
		}
		catch(Exception ex){
			increaseRetryCountValues();
			return "";
		}
	}
	
	/**
	 * Reads the hdv raw resource and decrypts it with decryptionKey. It splits the result on runs
	 * of line breaks, so blank lines vanish, and the replace calls strip any stray CR or LF. For
	 * example "A: 1\r\n\r\nB: 2" becomes ["A: 1", "B: 2"]. Text that starts with a line break
	 * still yields one empty first element.
	 */
	public static void DecryptValuesContent(){
		String hdv = readContentFile();
		
		hdv = DefReader.getInstance().decrypt(hdv, decryptionKey);
		valuesContentLines = hdv.split("(\\r?\\n|\\r)+");
		for (int t=0;t<valuesContentLines.length;t++){
			valuesContentLines[t] = valuesContentLines[t].replace("\n", "");
			valuesContentLines[t] = valuesContentLines[t].replace("\r", "");
		}
	}

	/**
	 * Returns the text after the first ": " in the first line that contains parameter anywhere, or
	 * null when no line does. The test is a substring match, so "ID" also matches "GAME-ID: 5".
	 * For that line, indexOf(": ") is 7, plus 2 gives 9, and the result is "5". A line with no ":
	 * " gives index -1 + 2, so its value starts at the second character.
	 */
	public static String getValueOfParameterContentFile(String parameter){
		for (int t=0;t<valuesContentLines.length;t++){
			if (valuesContentLines[t].contains(parameter)){
				return valuesContentLines[t].substring(valuesContentLines[t].indexOf(": ") + 2, valuesContentLines[t].length());
			}
		}
		return null;
	}

	public static void setContext (Context context) {
		appContext = context;
	}
	
	/**
	 * Allows the injected-values lookup while the stored retry count is at most 100. A missing
	 * count reads as 0.
	 */
	public static boolean canCheckInjectedValues(){
		
		int count = getPreferenceInt("retryNumValues", 0, "injectedValues"+getGameName());
		
		return count<=100;
	}
	
	/**
	 * Adds one to the stored count but writes it only while the new value is below 3, so the
	 * stored count stays at most 2.
	 */
	public static void increaseRetryCountValues(){
		int count = getPreferenceInt("retryNumValues", 0, "injectedValues"+getGameName())+1;
		
		if (count<3)
			setPreference("retryNumValues", count, "injectedValues"+getGameName());
	}
	
	/**
	 * Decodes the whole stream with the named charset. An unknown charset name throws
	 * UnsupportedEncodingException, which is an IOException.
	 */
	public static String inputStreamToString(InputStream inputStream, String encoding) throws IOException
    {
        return new String(inputStreamToString(inputStream), encoding);
    }
	
	/**
	 * Reads to end of stream in 1 KB chunks and returns all bytes; despite the name, the result is
	 * a byte array. The stream is left open for the caller to close.
	 */
	public static byte[] inputStreamToString(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        
        while ((readBytes = inputStream.read(buffer)) != -1)
        	byteStream.write(buffer, 0, readBytes);
        
        return byteStream.toByteArray();
    }

	
	/* dynamic IGP Code */
	
	public static String getDynamicIGPCODE() {
		// Loads the code through SetValuesNIH on first use. It stays null when SetValuesNIH finds
		// no values or fails, so each later call tries again.
		if (dynamicIGPCode != null) {
			return dynamicIGPCode;
		} else {
			SetValuesNIH();
			return dynamicIGPCode;
		}
	}

	public static String getDynamicGGICode() {
		if (dynamicGGICode != null) {
			return dynamicGGICode;
		} else {
			SetValuesNIH();
			return dynamicGGICode;
		}
	}
	
	public static String getDynamicProdictID() {
		// Unlike the other dynamic getters, this one never calls SetValuesNIH. When no product id
		// is loaded, it reads the GAME-PRODUCT-ID property on every call.
		if (dynamicProductID != null) 	{
			return dynamicProductID;
		} else {
			return getAppProperty(getActivity(), "GAME-PRODUCT-ID");
		}
	}
	
	public static String getDynamicPlatformID() 	{
		if (dynamicPlatformID != null) 	{
			return dynamicPlatformID;
		} else {
			SetValuesNIH();
			return dynamicPlatformID;
		}
	}
	 
	/* get version */

	public static String getVersionGame() {
		// Uses the installed package's versionName. If the package lookup throws, it falls back to
		// the Version-Push property. A null or empty result becomes an empty string.
		String ver = "";
		try {
			PackageInfo pInfo = MainActivity.getActivityContext().getPackageManager().getPackageInfo(
					MainActivity.getActivityContext().getPackageName(), 0);
			ver = pInfo.versionName;
		} catch (Exception e) {
			ver = getAppProperty(MainActivity.getActivityContext(), "Version-Push");
		}
		if (ver != null && ver.length() > 0) {
			return ver;
		}
		return "";
	}
	
	public static String GetMarketingSite()
	{
		return marketingSite;
	}

	public static void SetMarketingSite(String site)
	{
		marketingSite = site;
		// Persists at once, so the value survives a restart; the field is the only copy read by
		// the link builders.
		SaveMarketingSite();
	}

	public static void SaveMarketingSite()
	{
		// getPreferences uses a file private to the current activity, unlike the named files that
		// setPreference writes.
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString("IGP_MARKETING_SITE", marketingSite);
		preferencesEditor.commit();
	}

	public static String GetMarketingRedirectionSite(String url)
	{
		return GetMarketingRedirectionSite(marketingSite, url);
	}

	/**
	 * Replaces the part of url before the first "/redir" with marketingSite. For example, site "S"
	 * and url "H/redir/?from=1" give "S/redir/?from=1". A null or empty site, or a url without
	 * "/redir", returns url unchanged.
	 */
	public static String GetMarketingRedirectionSite(String marketingSite, String url)
	{
		// if marketing site is not empty, replace base url with marketing site
		if (marketingSite != null && !marketingSite.equals("") && url.indexOf("/redir") != -1)
		{
			return marketingSite + url.substring(url.indexOf("/redir"));
		}

		return url;
	}

	/**
	 * Comes from SUtils, not from appContext, so the two can differ.
	 */
	public static Context getContext() {
		return SUtils.getApplicationContext();
	}

	public static Activity getActivity() {
		return SUtils.getActivity();
	}

	/* return device language i.e EN - DE */
	public static String getDeviceLanguage() {
		// Tries the configured locale of appContext, then the default locale, and returns the
		// first non-empty language code. It returns "XX" when both are empty or fail.
		if (appContext != null) {
			try {
				String s = appContext.getResources().getConfiguration().locale
						.getLanguage();
				if ((s != null) && (s.length() != 0))
					return s;
			} catch (Exception localException1) {
			}
		}
		try {
			String lang = Locale.getDefault().getLanguage();
			if ((lang != null) && (lang.length() != 0)) {
				return lang;
			}
		} catch (Exception e) {
		}
		return "XX";
	}

	/**
	 * Same fallback order as getDeviceLanguage, but returns the full locale text, for example
	 * "en_US" rather than "en".
	 */
	public static String getDeviceLocale() {
		if (appContext != null) {
			try {
				String lang = appContext.getResources().getConfiguration().locale
						.toString();
				if ((lang != null) && (lang.length() != 0)) {
					return lang;
				}
			} catch (Exception localException1) {
			}
		}
		try {
			String lang = Locale.getDefault().toString();
			if ((lang != null) && (lang.length() != 0)) {
				return lang;
			}
		} catch (Exception localException2) {
		}
		return "XX";
	}

	/* return device country i.e DE - JP */	
	public static String getDeviceCountry() {
		// The default-locale step is outside any try. An exception there propagates, while empty
		// results give "XX".
		if (appContext != null) {
			try {
				String country = appContext.getResources()
						.getConfiguration().locale.getCountry();
				if ((country != null) && (country.length() != 0)) {
					return country;
				}
			} catch (Exception localException1) {
			}
		}
		String country = Locale.getDefault().getCountry();
		if ((country != null) && (country.length() != 0)) {
			return country;
		}
		return "XX";
	}
	
	// Get country from the sim, then the phone configuration, then the default locale
	public static String getUserCountryInfo() {
		// Requires MainActivity.instance to be set. Both branches try the same sources in the same
		// order: SIM country ISO, then the configured locale country, then the default locale
		// country. Only the log text differs between them. The SIM code comes back as the
		// telephony service reports it, which getAppProperty upper-cases. Empty means every source
		// failed.
		Context context = MainActivity.instance.getApplicationContext();
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			Log("getRealCountry", "From network GSM");
			try {
				Log("getRealCountry", "First, get from sim");
				String iso = telephonyManager.getSimCountryIso();
				if (iso != null && iso.length() > 0) {
					return iso;
				}
			} catch (Exception ignored) {
			}
			try {
				Log("getRealCountry", "Three, get from configuration of phone");
				String cn = context.getResources().getConfiguration().locale
						.getCountry();
				if (cn != null && cn.length() > 0) {
					return cn;
				}

			} catch (Exception ignored) {
			}
			try {
				Log("getRealCountry", "Four, get from locale of phone");
				String cn = Locale.getDefault().getCountry();
				if (cn != null && cn.length() > 0) {
					return cn;
				}
			} catch (Exception ignored) {
			}
		} else {
			Log("getRealCountry", "From network CDMA");
			try {
				Log("getRealCountry", "First, get from sim");
				String iso = telephonyManager.getSimCountryIso();
				if (iso != null && iso.length() > 0) {
					return iso;
				}
			} catch (Exception ignored) {
			}
			try {
				Log("getRealCountry", "Three, get from configuration of phone");
				String cn = context.getResources().getConfiguration().locale
						.getCountry();
				if (cn != null && cn.length() > 0) {
					return cn;
				}
			} catch (Exception ignored) {
			}
			try {
				Log("getRealCountry", "Four, get from locale of phone");
				String cn = Locale.getDefault().getCountry();
				if (cn != null && cn.length() > 0) {
					return cn;
				}
			} catch (Exception ignored) {
			}
		}
		return "";
	}
	
	public static String getSimCountry()
	{
		try {
			
			// Uses appContext. A null context or a missing service throws inside the try and gives
			// an empty string.
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			String iso = telephonyManager.getSimCountryIso();
			if (iso != null && iso.length() > 0) {
				return iso;
			}
		} catch (Exception ignored) {
		}
		return "";		
	}

	/* get device name  i.e GT-I9003 - LG-E720.... */
	public static String getDeviceName() {
		// Upper-cases the model, so a model reported as "abc-1" gives "ABC-1".
		return Build.MODEL.toUpperCase();
	}

	/* get device firmware 4.3 .. */
	public static String getDevceFirmware() {
		return Build.VERSION.RELEASE.toUpperCase();
	}
	
	/**
	 * Returns empty when there is no context, when the value is null or shorter than 15
	 * characters, or when it equals the one excluded constant.
	 */
	public static String getAndroidId() {
		if (getContext() == null) {
			return "";
		} else {
			String androidId = Settings.Secure.getString(getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			if (androidId != null && !androidId.equals("9774d56d682e549c") && androidId.length() >= 15) {
				return androidId;
			} else {
				return "";
			}
		}
	}
	
	/* serial for log */
	public static String getSerial() {
		// Picks the first usable serial from four sources in order. These are Build.SERIAL read by
		// reflection, ro.serialno through getSerialNo, the Serial line of /proc/cpuinfo, and
		// finally "00". A Build value is rejected when it is null, shorter than 5 characters or
		// "unknown". The result is therefore never empty.
		String serial = "";
		try {
			Class c = Build.class;
			Field field = c.getField("SERIAL");
			Object obj = field.get(null);
			serial = (String) obj;
		} catch (SecurityException e) {
		}
		catch (IllegalArgumentException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}

		if ( (serial == null || serial.length() < 5 || serial.equals("unknown") )) {
			serial = getSerialNo();
		}
		
		if(TextUtils.isEmpty(serial)){
			serial = retrieveCPUSerial();
		}
		
		if (TextUtils.isEmpty(serial)) {
			serial = "00";
		}
		
		return serial;
	}
	
	/**
	 * Calls the hidden SystemProperties.get through reflection. Any failure, or a value that is
	 * null, shorter than 5 characters or "unknown", gives an empty string.
	 */
	public static String getSerialNo() {
		String serial = "";
    	try {
    	    Class<?> c = Class.forName("android.os.SystemProperties");
    	    Method get = c.getMethod("get", String.class);
    	    serial = (String) get.invoke(c, "ro.serialno" );
    	}
    	catch (Exception e) {
    		//ignore; not fatal
    	}
    	if (serial == null || serial.length() < 5 || serial.equals("unknown") ) {
    		serial = "";
    	}
    	return serial;
	}
	
	/**
	 * Scans every line of /proc/cpuinfo that contains "serial" in any case. It keeps the value of
	 * the last such line that splits into exactly two parts at ':' and is not made only of zeros
	 * and spaces. For example, "Serial : 0000000000000000" is skipped, while "Serial :
	 * 00000000a1b2c3d4" gives "00000000a1b2c3d4" after trim. A read error returns empty.
	 */
	public static String retrieveCPUSerial(){
		boolean hasCpuInfo = (new File("/proc/cpuinfo")).exists();
		String serialNo = "";

		if(hasCpuInfo){

			BufferedReader bufReader = null;
			String cpuInfo = null;
			try
			{
				bufReader = new BufferedReader(new FileReader(
						new File("/proc/cpuinfo")));
				while ( (cpuInfo = bufReader.readLine()) != null){
					if(cpuInfo != null && cpuInfo.toLowerCase().contains("serial")){
						String[] _cupinfo = cpuInfo.split(":");
						if(_cupinfo.length == 2 && !_cupinfo[1].replace("0", "").trim().equals("")){
							serialNo = _cupinfo[1];
						}
					}
				}
				bufReader.close();
			}
			catch (final Exception e)
			{
				serialNo = "";
			}
		}
		return serialNo.trim();
	}

	/* serial key from the raw resources */
	public static String getSerialKey() {
		// Reads the raw resource named serialkey into a string with the platform default charset.
		// The buffer is sized by available(). It returns null when the resource is missing or
		// reading fails.
		String results = "";
		int id = getContext().getResources().getIdentifier("serialkey", "raw",
				getContext().getPackageName());
		int size;
		try {
			InputStream input = getContext().getResources().openRawResource(id);
			size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer, 0, size);
			input.close();
			results = new String(buffer);
			return results;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Splits at the first ':' into a trimmed key and value, so "A: b:c" stores A as "b:c". A line
	 * with no colon, or one starting with a colon, is ignored.
	 */
	public static void parseJadProperty(String data) {
		int pos = data.indexOf(":");

		if (pos > 0) {
			jadProperties.put(data.substring(0, pos).trim(), data.substring(
					pos + 1).trim());
		}
	}

	/**
	 * Returns the next row number, or -1 at end of input. Blank lines are skipped but still
	 * advance the count.
	 */
	public static int parseLine(BufferedReader reader, int rowNum) {
		try {
			String s = reader.readLine();
			if (s != null) {
				s = s.trim();
				if (s.length() != 0)
					parseJadProperty(s);
			} else {
				// -1 signals end of input to parse(). A read that fails with IOException also
				// ends it.
				return -1;
			}
		} catch (IOException io) {
			return -1;
		}
		return rowNum + 1;
	}

	/**
	 * Loads properties from UTF-8 text at url, one per line, until parseLine reports -1. A failure
	 * to open is swallowed, and both readers are closed in finally in either case.
	 */
	public static void parse(URL url) {
		int rowNum = 1;
		InputStream input = null;
		BufferedReader bufReader = null;
		try {
			input = url.openStream();
			bufReader = new BufferedReader(new InputStreamReader(input,
					"utf-8"));
			while (true) {
				rowNum = parseLine(bufReader, rowNum);
				if (rowNum < 0)
					break;
			}
			return;
		} catch (IOException ioException) {
		} finally {
			try {
				if (bufReader != null)
					bufReader.close();
				if (input != null)
					input.close();
			} catch (IOException io) {
			}
		}
	}

	/**
	 * Fills jadProperties once from the decrypted hdv lines. If the table already has entries, it
	 * returns at once, so repeated getAppProperty calls do not decrypt again. If decryption
	 * throws, the enumeration stays null. The loop's NullPointerException is then caught and
	 * printed, and the table stays empty, so the next call tries again.
	 */
	public static void LoadServices(Object ob, String fileName) {
		ob.getClass().getClassLoader();
		if (jadProperties.size() > 0)
			return;

		// read the decrypted content
		Enumeration enumeration = null;
		try {
			enumeration = Collections.enumeration(getAllValuesContentFile());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		try {
			while (enumeration.hasMoreElements()) {
				String str = ((String) enumeration.nextElement()).trim();
				parseJadProperty(str);
			}
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}

		Enumeration enumeration_key = jadProperties.keys();
		Iterator iterator_value = jadProperties.values().iterator();
		
		while (enumeration_key.hasMoreElements()) {
			String key = (String) enumeration_key.nextElement();
			String value = (String) iterator_value.next();
		}
	}

	/**
	 * Decrypts on first call and returns a fresh list copy, so callers can change it without
	 * touching valuesContentLines.
	 */
	public static ArrayList<String> getAllValuesContentFile(){
		if(valuesContentLines == null){
			DecryptValuesContent();
		}
		
		return new ArrayList<String>(Arrays.asList(valuesContentLines));
	}
	
	
	/**
	 * Uses appContext when it is an Activity, otherwise MainActivity.instance. With neither, it
	 * returns an empty string rather than null.
	 */
	public static String getAppProperty(String key){
		if (appContext != null && appContext instanceof Activity)
			return getAppProperty(appContext, key);
		else if (MainActivity.instance != null && MainActivity.instance instanceof Activity)
			return getAppProperty(MainActivity.instance, key);
		
		return "";
	}
	
	// get value from the string resources or from the decrypted jad content
	public static String getAppProperty(Object ob, String key) {
		if (key == null || key.trim().length() == 0)
			return null;

		try {
			if (ob instanceof Activity) {
				Activity context = (Activity) ob;
				if (key.compareTo("microedition.locale.usercountry") == 0) {
					return getUserCountryInfo().toUpperCase();
				}

				if (useJadProperties == false) {
					key = key.replace("-", "_");
				}
				
				// get value from the string resources or the jad content
				if (useJadProperties == false) {
					int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
									 
					return id == 0 ? null : context.getResources().getString(id);
				} 
				else {
					String val = null;
					if (useJadProperties) {
						UtilsWrapper.LoadServices(context, "res/raw/hdv.bin");
					}

					if (jadProperties.containsKey(key)) {
						val = (String) jadProperties.get(key);
						if (val != null && val.trim().length() > 0) {
							if (val.contains("XXXX_GAME_IGP_CODE")) {
								// Each placeholder is replaced only when its substitute is
								// non-blank; otherwise the marker stays in the returned value.
								String igpCode = getAppProperty(ob, "GAME-IGP-CODE");
								if (igpCode != null && igpCode.trim().length() > 0)
									val = val.replace("XXXX_GAME_IGP_CODE", igpCode);
							}
							if (val.contains("XXXX_VERSION")) {
								String version = getVersionGame();
								if (version != null && version.trim().length() > 0)
									val = val.replace("XXXX_VERSION", version);
							}
						}
						Log("getAppProperty", key + ": " + val);
						return val;
					}
					return null;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Returns true only for a ready SIM. Absent, PIN-locked or PUK-locked cards, other states, a
	 * missing service or an exception all give false.
	 */
	public static boolean HasSim() {
		String simState = "SIM_ERROR_UNKNOWN";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				return false;
			}

			switch(telephonyManager.getSimState()){
				case TelephonyManager.SIM_STATE_ABSENT: simState = "SIM_ABSENT"; break;
				case TelephonyManager.SIM_STATE_PIN_REQUIRED: simState = "SIM_PIN_REQUIRED"; break;
				case TelephonyManager.SIM_STATE_PUK_REQUIRED: simState = "SIM_PUK_REQUIRED"; break;
				case TelephonyManager.SIM_STATE_READY: simState = "SIM_READY"; break;
			}
		} catch (Exception localException1) {
		}
		if(simState == "SIM_READY"){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static void Log(String message) {
		 Log("", message);
	}

	/**
	 * The body is empty, so every Log call in this class produces no output; only the string
	 * arguments are built.
	 */
	public static void Log(String tag, String message) {
	}

	public static String getUserGender() {
		return userGender;
	}

	public static String getUserAge() {
		return userAge;
	}

	public static String getSDPath() {
		String dataRoot = "";
		String state = Environment.getExternalStorageState();
		// The app files directory is used when external storage is removed, unmounted or was
		// removed badly. Otherwise the .solsatra directory on external storage is created on every
		// call.
		if (android.os.Environment.MEDIA_REMOVED.equals(state) || android.os.Environment.MEDIA_UNMOUNTED.equals(state) ||  android.os.Environment.MEDIA_BAD_REMOVAL.equals(state)) { 
			// The app-private files directory stands in when external storage cannot be used.
			dataRoot = getContext().getFilesDir().getAbsolutePath();
		} else {
			final String dataDir = ".solsatra";
			File sd = Environment.getExternalStorageDirectory();
			File file = new File(sd, dataDir);
			file.mkdirs();
			dataRoot = file.getAbsolutePath();
		}
		return dataRoot;
	}
	
	/**
	 * Get available storage space in MB for the given path
	 * 
	 * returns 0 on error
	 */
	public static long checkAvailableSpace(String path, Context context)
	{
		// A path that contains the package name is cut just before it, so
		// ".../Android/data/pkg/files" measures ".../Android/data/". A missing directory is
		// created before StatFs reads it. The size is block size times available blocks divided by
		// 1 MB, rounded down. For example, 4096-byte blocks with 512,000 free give 2000 MB.
		long size = 0;
        try 
        {
        	File f = null;
        	if (path.contains(context.getPackageName()))
        	{
        		f = new File(path.substring(0, path.indexOf(context.getPackageName())));
        	}
        	else if (path == getSDPath())
        	{
        		f = new File("/sdcard/");
        	}
        	else
        		f = new File(path);

        	
        	if (!f.exists())
        	{
        		f.mkdirs();
        	}
        	StatFs stat = new StatFs(f.getAbsolutePath());
    		long block = stat.getBlockSize();
    		long avail = stat.getAvailableBlocks();
    		size = block * avail / (1024*1024);	//MB
        }
        catch(Exception ex)
        {
        	
        }
        return size;
	}
	
	/**
	 * Applies the same "/redir" rewrite as GetMarketingRedirectionSite, using the current
	 * marketingSite.
	 */
	public static String ReplaceURLWithMarketingSite(String url) {
		String site = GetMarketingSite();

		// if marketing site is not empty, replace base url with marketing site
		if (site != null && !site.equals("") && url.indexOf("/redir") != -1)
		{
			return site + url.substring(url.indexOf("/redir"));
		}

		return url;
	}

	public static synchronized String getDeviceId() {
		// Returns null when SUtils has no context, unlike getAndroidId, which returns empty.
		if(getContext()==null)
			return null;
		return getDeviceId(getContext());
	}

	/**
	 * Tries sources in this order: Build.SERIAL unless it is null or "unknown", then ro.serialno
	 * if non-empty and not "unknown", then ANDROID_ID, which may itself be null. Unlike getSerial,
	 * short serials are accepted and there is no "00" fallback.
	 */
	public static synchronized String getDeviceId(Context context) {
		String serial = null;
		try {
			Field field = Build.class.getField("SERIAL");
			Object obj = field.get(null);
			serial = (String) obj;
		} catch (SecurityException e) {
		}
		catch (IllegalArgumentException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}

		if ((serial != null) && (!serial.equals("unknown"))) {
			return serial;
		} else {
			try {
				@SuppressWarnings("rawtypes")
				Class c = Class.forName("android.os.SystemProperties");
				@SuppressWarnings("unchecked")
				Method get = c.getMethod("get", new Class[] { String.class });
				serial = (String) get.invoke(c, new Object[] { "ro.serialno" });
				if ((serial != null) && (serial.length() > 0)
						&& (!serial.equals("unknown"))) {
					return serial;
				}
			} catch (Exception e) {
			}

			serial = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if ((serial != null) && (serial.length() > 0)) {
				return serial;
			}

			return serial;
		}
	}
	
	public static int GetOrientation()
	{
		// Uses Display.getOrientation, which reports the rotation of the default display of the
		// current activity.
		return getActivity().getWindowManager().getDefaultDisplay().getOrientation();
	}
	
	public static String GenerateLinkTermOfUse(String language)
	{
		return GenerateLinkTermOfUse((Object)getActivity(), language);
	}

	public static String GenerateLinkTermOfUse(Object ob, String language)
	{
		return GenerateLink(ob, "TERMS", language);
	}

	/**
	 * Builds the EULA link in the same shape as GenerateLink, with three differences. It sends the
	 * install serial and Android id in udid and androidid, it puts igp_rev after age and gender,
	 * and it does not remap ES_LATAM. The op code comes from GAME-SHOP: the five names in ggiShop
	 * give FVGL, the ggiGoogle name gives ANMP, one further literal gives AMAZ, and anything else
	 * leaves it empty. GAME-SHOP must be present, since equals is called on it.
	 */
	public static String GenerateLinkEndUserLicenseAgreement(String language) {
		String[] ggiShop = { "shop", "shop_asp", "shop_b2c","hep_oem", "hep_carrier" };
		String[] ggiGoogle = { "googleplay" };

		String igpCodeTmp = getAppProperty(getActivity(), "GAME-IGP-CODE");
		String igpCode = "";
		String shop = "";
		String gameVer = getAppProperty(getActivity(), "MIDlet-Version");
		String country = getDeviceCountry().toUpperCase();
		String deviceName = getDeviceName();

		String version = getDevceFirmware();

		String moduleShop = getAppProperty(getActivity(), "GAME-SHOP");

		boolean isfound = false;
		for (int i = 0; i < ggiShop.length; i++) {
			if (moduleShop.equals(ggiShop[i])) {
				shop = "FVGL";
				isfound = true;
				break;
			}
		}
		if (!isfound) {
			for (String ggiGogle : ggiGoogle) {
				if (moduleShop.equals(ggiGogle)) {
					shop = "ANMP";
					isfound = true;
					break;
				}
			}
		}
		if (!isfound && moduleShop.equals("amazon")) {
			shop = "AMAZ";
			isfound = true;
		}

		String installSerial = getSerial();
		String hdidfv = getHDIDFV();
		String androidId = getAndroidId();
		
		igpCode=igpCodeTmp;
		
		// Only this base part goes through the marketing-site rewrite. The identifiers appended
		// afterwards follow the rewritten base.
		String link = "https://links.example/redir/?from=" + igpCode
				+ "&op=" + shop + "&ctg=EULA" + "&game_ver="+gameVer + "&lg=" + language
				+ "&country=" + country + "&f=" + version + "&d=" + deviceName
				+ "&os=android";
		link = ReplaceURLWithMarketingSite(link);
		link += "&udid=" + installSerial + "&hdidfv=" + hdidfv + "&androidid="+androidId + "&google_optout="+getGoogleAdIdStatus();
		
		// append user age and gender if user age is exist
		if(getUserAge().compareTo("-1") != 0)
		{
			link += "&user_age=" + getUserAge();
			if(getUserGender() != null && getUserGender().trim().length() != 0)
			{
				link += "&gender=" + getUserGender();
			}
		}
		
		link += "&igp_rev=1005";
		
		return link;
	}

	public static String GenerateLinkPrivacyPolicy(String language)
	{
		return GenerateLinkPrivacyPolicy((Object)getActivity(), language);
	}

	public static String GenerateLinkPrivacyPolicy(Object ob, String language)
	{
		return GenerateLink(ob, "PRIVACY", language);
	}
	
	public static String GenerateLinkCookiesPolicy(String language){
		return GenerateLinkCookiesPolicy((Object)getActivity(), language);
	}
	
	public static String GenerateLinkCookiesPolicy(Object ob, String language){
		return GenerateLink(ob, "COOKIE", language);
	}

	/**
	 * Shared builder for the terms, privacy and cookie links; infor becomes the ctg parameter. For
	 * example, GAME-SHOP "shop_b2c", infor "PRIVACY" and language "es_latam" give op=FVGL,
	 * ctg=PRIVACY and lg=ES. udid and androidid are sent empty, and igp_rev comes before the
	 * optional user_age and gender. GAME-SHOP must be present, since equals is called on it.
	 */
	public static String GenerateLink(Object ob, String infor, String language) {
		String[] ggiShop = { "shop", "shop_asp", "shop_b2c","hep_oem", "hep_carrier" };
		String[] ggiGoogle = { "googleplay" };
		String moduleShop = getAppProperty(getActivity(), "GAME-SHOP");
		if (language != null && language.equalsIgnoreCase("ES_LATAM"))
			language = "ES";
		
		boolean isfound = false;
		String shop = "";
		for (int i = 0; i < ggiShop.length; i++) {
			if (moduleShop.equals(ggiShop[i])) {
				shop = "FVGL";
				isfound = true;
				break;
			}
		}
		if (!isfound) {
			for (String ggiGogle : ggiGoogle) {
				if (moduleShop.equals(ggiGogle)) {
					shop = "ANMP";
					isfound = true;
					break;
				}
			}
		}
		if (!isfound && moduleShop.equals("amazon")) {
			shop = "AMAZ";
			isfound = true;
		}
		String igpCode = getAppProperty(getActivity(), "GAME-IGP-CODE");
		String gameVer = getAppProperty(getActivity(), "MIDlet-Version");
		String country = getDeviceCountry().toUpperCase();
		String deviceName = getDeviceName();

		String version = getDevceFirmware();
		String hdidfv = getHDIDFV();
		
		StringBuilder url = new StringBuilder();
		url.append("https://links.example/redir/?from=");
		url.append(igpCode);
		url.append("&op=");
		url.append(shop);
		url.append("&ctg=");
		url.append(infor);
		url.append("&game_ver=");
		url.append(gameVer);
		url.append("&lg=");
		url.append(language);
		url.append("&country=");
		url.append(country);
		url.append("&f=");
		url.append(version);
		url.append("&d=");
		url.append(deviceName);
		url.append("&os=android");
		
		// The rewrite runs before the identifiers are appended, so they follow the marketing base
		// when one is set.
		String link = ReplaceURLWithMarketingSite(url.toString());
		link += "&udid=&hdidfv=" + hdidfv + "&androidid=&google_optout="+getGoogleAdIdStatus();
		
		link += "&igp_rev=1005";
		
		// append user age and gender if user age is exist
		if(getUserAge().compareTo("-1") != 0)
		{
			link += "&user_age=" + getUserAge();
			if(getUserGender() != null && getUserGender().trim().length() != 0)
			{
				link += "&gender=" + getUserGender();
			}
		}
		
		return link.toString();
	}

	public static void checkAndRequestPermission(String[] permissionKey)
	{
		 checkAndRequestPermission(permissionKey, getActivity());
	}
	
	public static void checkAndRequestPermission(String permissionKey)
	{
		 checkAndRequestPermission(new String[]{permissionKey}, getActivity());
	}
	
	public static void checkAndRequestPermission(String permissionKey, Activity activity)
	{
		 checkAndRequestPermission(new String[]{permissionKey}, activity);
	}
	
	/**
	 * Passing true marks the request as covering phone and SMS, whatever the list contains.
	 */
	public static void checkAndRequestPermission(String permissionKey, Activity activity, boolean alreadyRequestPhoneAndSMS)
	{
		 checkAndRequestPermission(new String[]{permissionKey}, activity, alreadyRequestPhoneAndSMS);
	}
	
	/**
	 * Counts entries equal to READ_PHONE_STATE or SEND_SMS and returns true only when the count is
	 * exactly 2. For example, {READ_PHONE_STATE, SEND_SMS, CAMERA} gives true, and {SEND_SMS}
	 * gives false.
	 */
	public static boolean haveSMSAndPhoneInRequest(String[] permissionKey)
	{
		int count = 0;
		
		for(int i=0;i < permissionKey.length; i++)
		{
			if(permissionKey[i].equals(Manifest.permission.READ_PHONE_STATE))
				count++;
			if(permissionKey[i].equals(Manifest.permission.SEND_SMS))
				count++;
		}
		
		if(count == 2)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Returns false when an ungranted permission whose flag is 0 meets two conditions: it was
	 * stored as denied, and the system no longer wants a rationale shown for it. The denial is
	 * stored under key game_permission_denied in a preference file named after the permission.
	 * Permissions with a non-zero flag, and any permission outside the nine listed, never block. A
	 * null list gives true, and an exception returns true.
	 */
	public static boolean canRequestPermissionContinue(String[] permissionKey) {
		boolean canRequest = true;
		
        if (null != permissionKey) {
            try {
            	for (String tmp : permissionKey) {
            	 	
            	 if(getActivity().checkSelfPermission(tmp) != PackageManager.PERMISSION_GRANTED )	
            	 {	 
            		 if( (tmp.equals(Manifest.permission.READ_PHONE_STATE)&& (phonePermissionFlag ==0)) ||
            		 (tmp.equals( Manifest.permission.WRITE_EXTERNAL_STORAGE) && (writeStoragePermissionFlag == 0)) ||
            		 (tmp.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && (readStoragePermissionFlag == 0)) ||
            		 (tmp.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && (locationPermissionFlag == 0)) ||
            		 (tmp.equals( Manifest.permission.SEND_SMS) && (sendSmsPermissionFlag == 0)) ||
            		 (tmp.equals( Manifest.permission.READ_SMS) && (readSmsPermissionFlag == 0)) ||
            		 (tmp.equals(Manifest.permission.RECEIVE_SMS) && (receiveSmsPermissionFlag == 0)) ||
            		 (tmp.equals( Manifest.permission.GET_ACCOUNTS) && (accountsPermissionFlag == 0)) || 
            		 (tmp.equals( Manifest.permission.CAMERA) && (cameraPermissionFlag == 0))
            	   )
            	 {
            		 boolean permission_denied = getPreferenceBoolean("game_permission_denied", false , tmp);
            		 
            		 if (!getActivity().shouldShowRequestPermissionRationale(tmp) && permission_denied)
            		 {
            			 return false;
            		 }             		           		 
            	 }
            	}
            }
            } catch (Exception ex) {
            	return true;
            }
        }
		return canRequest;
	}
	
	
	/**
	 * Keeps only permissions that are not granted, are one of the nine handled ones and are
	 * declared in the manifest. It clears the matching grant flag for each one it keeps. It
	 * returns null when none remain or on an exception, which checkAndRequestPermission treats as
	 * nothing to request. A duplicate in the input stays duplicated.
	 */
	public static String[] getListPermissionRealRequest(String[] permissionKey)
	{
		ArrayList<String> listRequestPermission = new ArrayList<String>();
		
		try
		{
			  for (String tmp : permissionKey) {
				
					if(getActivity().checkSelfPermission(tmp) != PackageManager.PERMISSION_GRANTED )
					{
						if( tmp.equals(Manifest.permission.READ_PHONE_STATE) )
						{
							if(hasInManifest(Manifest.permission.READ_PHONE_STATE))
							{ 
								listRequestPermission.add(Manifest.permission.READ_PHONE_STATE);
								hasPhonePermission = false;
							}
						}
						if( tmp.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							if(hasInManifest(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								listRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								hasWriteStoragePermission = false;
							}
						}
						if(tmp.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
						{
							if(hasInManifest(Manifest.permission.READ_EXTERNAL_STORAGE))
							{
								listRequestPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
								hasReadStoragePermission = false;

							}
						}
						
						if( tmp.equals( Manifest.permission.ACCESS_COARSE_LOCATION) )
						{
							if(hasInManifest(Manifest.permission.ACCESS_COARSE_LOCATION))
							{
								listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
								hasLocationPermission = false;
							}
						}
						if(tmp.equals( Manifest.permission.SEND_SMS) )
						{
							if(hasInManifest(Manifest.permission.SEND_SMS))
							{
								listRequestPermission.add(Manifest.permission.SEND_SMS);
								hasSendSmsPermission = false;
							}
						}
						if( tmp.equals( Manifest.permission.READ_SMS) )
						{
							if(hasInManifest(Manifest.permission.READ_SMS))
							{
								listRequestPermission.add(Manifest.permission.READ_SMS);
								hasReadSmsPermission = false;

							}
						}
						if(tmp.equals( Manifest.permission.RECEIVE_SMS) )
						{
							if(hasInManifest(Manifest.permission.RECEIVE_SMS))
							{
								listRequestPermission.add(Manifest.permission.RECEIVE_SMS);
								hasReceiveSmsPermission = false;
							}
						}
						if(tmp.equals( Manifest.permission.GET_ACCOUNTS))
						{
							if(hasInManifest(Manifest.permission.GET_ACCOUNTS))
							{
								listRequestPermission.add(Manifest.permission.GET_ACCOUNTS);
								hasAccountsPermission = false;
							}
						}

						if(tmp.equals( Manifest.permission.CAMERA))
						{
							if(hasInManifest(Manifest.permission.CAMERA))
							{
								listRequestPermission.add(Manifest.permission.CAMERA);
								hasCameraPermission = false;
							}
						}
					}

			  }

			  if (listRequestPermission.size() > 0)
			  {
				  String[] array = new String[listRequestPermission.size()];
				  return listRequestPermission.toArray(array);
			  }
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
		
		return null;
	}
	
	
	public static void checkAndRequestPermission(String[] permissionKey, Activity activity)
	{
		 checkAndRequestPermission(permissionKey, activity, false);
	}
	
	/**
	 * Below API 23, all permissions count as granted and nothing is shown. Otherwise the list is
	 * narrowed first. A request is launched only if none is pending, the narrowed list is
	 * non-empty and no entry is blocked by an earlier denial. It then starts GamePermission with
	 * request code 60 and polls every 500 ms until permissionRequestPending turns false. The
	 * calling thread is held for the whole dialog, so the flag must be cleared from another
	 * thread.
	 */
	@SuppressWarnings("static-access")
	public static void checkAndRequestPermission(String[] permissionKeys, Activity activity, boolean alreadyRequestPhoneAndSMS)
	{
		if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			// This is set before the pending check, so it changes even when no request is
			// launched.
			if(alreadyRequestPhoneAndSMS)
				smsAndPhoneRequested = true;
			else
				smsAndPhoneRequested = haveSMSAndPhoneInRequest(permissionKeys);
			
			// Get list real request permission
			String[] realRequest = getListPermissionRealRequest(permissionKeys);
			
			if(!permissionRequestPending)
			{
				if(realRequest != null)
				{
					if(canRequestPermissionContinue(realRequest))
					{
						permissionRequestPending = true; // We can only have one potential request pending at a time
						Intent intent = new Intent(activity, GamePermission.class);
						// The extra holds the narrowed list, not the caller's original array.
						intent.putExtra("permission", realRequest);
						activity.startActivityForResult(intent, 60);
						while(permissionRequestPending)
						{
							try
							{
								Thread.sleep(500); // Wait for the response from GamePermission
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
		}
		else
		{
			hasPhonePermission = true;
			hasLocationPermission = true;
			hasWriteStoragePermission = true;
			hasReadStoragePermission = true;
			hasSendSmsPermission = true;
			hasReadSmsPermission = true;
			hasReceiveSmsPermission = true;
			hasAccountsPermission = true;
			hasCameraPermission = true;
		}
	}
	
	/**
	 * Scans the permissions the app declares. It returns false when none are declared or when the
	 * package lookup fails.
	 */
	public static boolean hasInManifest(String permission)
	{
		boolean hasPermission = false;
		
		try
		{
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 
		            PackageManager.GET_PERMISSIONS);
	        // Check if permission is defined in manifest
	        if (info.requestedPermissions != null) {
	            for (String p : info.requestedPermissions) {
	            	if (p.equals(permission)) {
	            		hasPermission = true;
	            		break;
	            	}
	            }
	        }
		}
		catch ( Exception e){ }
		
        return hasPermission;
	}
	
	public static synchronized void setAgeGate(int ageGate)
	{
		setAgeGate(getContext(), ageGate, true);
	}	
	
	public static synchronized void setAgeGate(int ageGate, boolean useDataSharing)
	{
		setAgeGate(getContext(), ageGate, useDataSharing);
	}	
	
	/**
	 * Writes the encrypted decimal text of ageGate, for example 25 as "25". It goes to DataSharing
	 * key AgeGate, or to the per-game preference file when useDataSharing is false. A reader must
	 * pass the same flag to find it.
	 */
	public static synchronized void setAgeGate(Context context, int ageGate, boolean useDataSharing)
	{
		String ageGateValue = Integer.toString(ageGate); 
		if (!TextUtils.isEmpty(ageGateValue))
		{
			if (useDataSharing)
			{
				DataSharing.setSharedValue("AgeGate", AESEncrypter.crypt(ageGateValue));
			}
			else
			{
				setPreference("AgeGate", AESEncrypter.crypt(ageGateValue), getGameName());
			}
		}
	}
	
	public static synchronized int getAgeGate()
	{
		return getAgeGate(getContext(), true);
	}	
	
	public static synchronized int getAgeGate(boolean useDataSharing)
	{
		return getAgeGate(getContext(), useDataSharing);
	}
	
	/**
	 * Reads from the store chosen by useDataSharing, decrypts the value, strips spaces and parses
	 * it. A missing or undecryptable value gives -1. Decrypted text that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public static synchronized int getAgeGate(Context context, boolean useDataSharing)
	{
		//get sharing data
		if(useDataSharing)
			ageGateValue = DataSharing.getSharedValue("AgeGate");
		else 
			ageGateValue =  getPreferenceString("AgeGate", "", getGameName());
		try
		{
			if (!TextUtils.isEmpty(ageGateValue))
			{
				ageGateValue = AESEncrypter.decrypt(ageGateValue).replaceAll(" ", "");
			}
		}
		catch(Exception ex)
		{
			ageGateValue = "";
		}
		if (!TextUtils.isEmpty(ageGateValue)){
			return Integer.parseInt(ageGateValue);
		} else {
			return -1;
		}		
	}	
	
	public static synchronized void setGenderGate(int genderGate)
	{
		setGenderGate(getContext(), genderGate, true);
	}

	public static synchronized void setGenderGate(int genderGate, boolean useDataSharing)
	{
		setGenderGate(getContext(), genderGate, useDataSharing);
	}

	/**
	 * Same storage rule as setAgeGate, under key GenderGate.
	 */
	public static synchronized void setGenderGate(Context context, int genderGate, boolean useDataSharing)
	{
		String genderGateValue = Integer.toString(genderGate); 
		if (!TextUtils.isEmpty(genderGateValue))
		{
			if (useDataSharing)
			{
				DataSharing.setSharedValue("GenderGate", AESEncrypter.crypt(genderGateValue));		
			}
			else
			{
				setPreference("GenderGate", AESEncrypter.crypt(genderGateValue), getGameName());			
			}		
		}
	}
	
	public static synchronized int getGenderGate()
	{
		return getGenderGate(getContext(), true);
	}	
	
	public static synchronized int getGenderGate(boolean useDataSharing)
	{
		return getGenderGate(getContext(), useDataSharing);
	}
	
	/**
	 * Same read path and results as getAgeGate, under key GenderGate, with -1 when the value is
	 * missing or cannot be decrypted.
	 */
	public static synchronized int getGenderGate(Context context, boolean useDataSharing)
	{
		//get sharing data
		if(useDataSharing)
			genderGateValue = DataSharing.getSharedValue("GenderGate");
		else 
			genderGateValue =  getPreferenceString("GenderGate", "", getGameName());
		try
		{
			if (!TextUtils.isEmpty(genderGateValue))
			{
				genderGateValue = AESEncrypter.decrypt(genderGateValue).replaceAll(" ", "");
			}
		}
		catch(Exception ex)
		{
			genderGateValue = "";
		}
		if (!TextUtils.isEmpty(genderGateValue)){
			return Integer.parseInt(genderGateValue);
		}	
		else{
			return -1;
		}
	}	

	public static synchronized String getCountryOfFirstLaunch()
	{
		return getCountryOfFirstLaunch(getContext(), true);
	}
	
	public static synchronized String getCountryOfFirstLaunch(boolean useDataSharing)
	{
		return getCountryOfFirstLaunch(getContext(), useDataSharing);
	}
	
	/**
	 * Reads and decrypts CountryOfFirstLaunch from the per-game preference file. A missing or
	 * undecryptable value gives an empty string.
	 */
	public static synchronized String getCountryOfFirstLaunch(Context context, boolean useDataSharing)
	{
		countryOfFirstLaunch =  getPreferenceString("CountryOfFirstLaunch", "", getGameName());
		try
		{
			if (!TextUtils.isEmpty(countryOfFirstLaunch))
			{
				countryOfFirstLaunch = AESEncrypter.decrypt(countryOfFirstLaunch).replaceAll(" ", "");
			}
		}
		catch(Exception ex)
		{
			countryOfFirstLaunch = "";
		}
		
		
		if (!TextUtils.isEmpty(countryOfFirstLaunch))
			return countryOfFirstLaunch;
		
		return "";
	}	
	
	public static synchronized void setCountryOfFirstLaunch(String country)
	{
		setCountryOfFirstLaunch(getContext(), country, true);			
	}
	
	public static synchronized void setCountryOfFirstLaunch(String country, boolean useDataSharing)
	{
		setCountryOfFirstLaunch(getContext(), country, useDataSharing);		
	}
	
	public static synchronized void setCountryOfFirstLaunch(Context context, String country, boolean useDataSharing)
	{
		String countryValue = country; 
		// An empty or null country is not stored, so any earlier value stays in place.
		if (!TextUtils.isEmpty(countryValue))
		{
			setPreference("CountryOfFirstLaunch", AESEncrypter.crypt(countryValue), getGameName());			
		}
	}
	
	public static String getGameName(){
		try{
			// Returns an empty string when no context is available, since the exception is caught.
			String name = getContext().getPackageName();
			if(name.indexOf("com.solsatra.android.") == -1)
			{
				return name;
			}

			// Strips the 21-character prefix "com.solsatra.android.", so
			// "com.solsatra.android.Foo" gives "Foo". Other package names are returned unchanged.
			// The result names the preference files used for age, gender, country and injected
			// values.
			return name.substring(21);
		}
		catch(Exception ex){
			return "";
		}
	}
	
	/**
	 * Decrypts the injected text with nihKeyName and splits it at ':'. From each of the first
	 * three fields it takes the part after the first '_' as the IGP code, the GGI code and the
	 * platform id. For example, a decrypted "a_1:b_2:c_3" gives 1, 2 and 3. When all three are
	 * non-empty, or when there is no injected text at all, it shows a dialog on the UI thread
	 * whose OK button ends the process. A malformed value throws, is swallowed, and no dialog
	 * appears.
	 */
	public static void SetValuesNIH() 	{	
		boolean bDRMFree = false;
		try {
			String nihValues = CheckInjectedValues();
			if (!TextUtils.isEmpty(nihValues)) {
				
				nihValues = DefReader.getInstance().decrypt(nihValues, nihKeyName);
				String[] separated = nihValues.split(":");

				dynamicIGPCode = separated[0].split("_")[1];
				dynamicGGICode = separated[1].split("_")[1];				
				dynamicPlatformID = separated[2].split("_")[1];
				
				// dynamicProductID is still null here unless it was set earlier, so this reads the
				// GAME-PRODUCT-ID property.
				dynamicProductID = getDynamicProdictID();
				
				String gameVersion = getAppProperty(getActivity(), "MIDlet-Version");
				String correctPlatformID = getAppProperty(getActivity(), "GAME-PLATFORM-ID");
				String correctProductID = getAppProperty(getActivity(), "GAME-SHOP");
				bDRMFree = !( TextUtils.isEmpty(dynamicIGPCode)
						  || TextUtils.isEmpty(dynamicGGICode)
						  || TextUtils.isEmpty(dynamicPlatformID));
			} else {
				bDRMFree = true;
			}
      		
      		if(bDRMFree)  {
				getActivity().runOnUiThread(new Runnable()  			 {
           			@Override  
					public void run() 
          			{  
          		    	// Built with the SUtils application context. The dialog is not cancelable
          		    	// and ignores outside touches, so OK is its only exit.
          		    	AlertDialog alertDialog = new AlertDialog.Builder(getContext())            
          		        .setTitle("title")            
          		        .setMessage("message")           
          		        .setCancelable(false)           
          		        .setPositiveButton("OK", new DialogInterface.OnClickListener()   {    
          		            
          		            public void onClick(DialogInterface dialog, int which) {    
          		            	android.os.Process
				     			.killProcess(android.os.Process
						     			.myPid());
          		                return;    
          		            }    
          		        }).create();
          		    	alertDialog.setCanceledOnTouchOutside(false); 
          		    	alertDialog.show();
          		    }	

				});             
			}
		} catch (Exception e){
			
		}
	}


	/**
	 * Reads the nih raw resource byte by byte and decodes it with the platform default charset. A
	 * missing resource makes openRawResource throw, which CheckInjectedValues catches.
	 */
	public static String readNIH()
	{
		int id = getContext().getResources().getIdentifier("nih", "raw", getContext().getPackageName());
		InputStream in = getContext().getResources().openRawResource(id);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
		int i = in.read();
		while (i != -1)
		{
		  buffer.write(i);
		  i = in.read();
		}
		in.close();
		} catch (IOException e) {

		}
		return buffer.toString();
	}

	/**
	 * Same reading as readNIH, but for the hdv resource. A missing resource throws out through
	 * DecryptValuesContent.
	 */
	public static String readContentFile(){
		int id = getContext().getResources().getIdentifier("hdv", "raw", getContext().getPackageName());
		InputStream in = getContext().getResources().openRawResource(id);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
		int i = in.read();
		while (i != -1)
		{
		  buffer.write(i);
		  i = in.read();
		}
		in.close();
		} catch (IOException e) {

		}
		return buffer.toString();
	}

	public static synchronized String getHDIDFV()
	{
		return getHDIDFV(getContext());
	}

	/**
	 * Returns the cached id if there is one. Otherwise it decrypts the DataSharing HDIDFV value
	 * and loads its version. Failing that, it takes a new id and version from Device and saves
	 * them, the id encrypted. It returns empty when no id could be obtained, and the next call
	 * then tries again.
	 */
	public static synchronized String getHDIDFV(Context context)
	{
		if (hdidfv != null && hdidfv.length() > 0) return hdidfv;

		// load the stored id
		hdidfv = DataSharing.getSharedValue("HDIDFV");
		try
		{
			if (!TextUtils.isEmpty(hdidfv))
			{
				hdidfv = AESEncrypter.decrypt(hdidfv).replaceAll(" ", "");
			}
		}
		catch(Exception ex)
		{
			hdidfv = "";
		}

		// if can load data properly, using the stored id
		if (!TextUtils.isEmpty(hdidfv))
		{
			hdidfvVersion = DataSharing.getSharedValue("HDIDFVVersion");

			return hdidfv;
		}
		else
		{
			// create new hdidfv and save it
			hdidfv = Device.getHDIDFV();
			hdidfvVersion = Device.getHDIDFVVersion();

			if (!TextUtils.isEmpty(hdidfv))
			{
				DataSharing.setSharedValue("HDIDFV", AESEncrypter.crypt(hdidfv));
				DataSharing.setSharedValue("HDIDFVVersion", hdidfvVersion);
			}

			// if a new hdidfv is generated, return it
			if (!TextUtils.isEmpty(hdidfv))
			{
				return hdidfv;
			}
		}

		return "";
	}

	public static String getGameLanguage() 
	{
	    // Returns the code at gameLanguageIndex; for example, index 5 gives "BR".
	    return gameLanguages[gameLanguageIndex];
	}
	
	// Save game language
	public static void setGameLanguage(String gameLang) 
	{
		// Matches against gameLanguages ignoring case, after mapping "es" to "sp", so "es" selects
		// SP at index 4. An unknown code falls back to EN at index 0. The chosen upper-case code
		// is saved as save_game_language in a preference file named after the package.
		if (gameLang.equalsIgnoreCase("es"))
			gameLang = "sp";
		
		String lang = gameLanguages[0];
		gameLanguageIndex = 0;
		for(int i = 0; i < gameLanguages.length; i++)
		{
			if(gameLanguages[i].equalsIgnoreCase(gameLang))
			{
			    gameLanguageIndex = i;
			    lang = gameLanguages[i];
				
				break;
			}
		}
				
	    setPreference("save_game_language", lang, appContext.getPackageName()); 

	}
	
	public static int getGameLanguageIndex() 
	{
	    return gameLanguageIndex;
	}
	
	/**
	 * Writes one value to the named private preference file and commits it synchronously. Types
	 * other than String, Integer, Boolean and Long are not written, though commit still runs.
	 */
	public static void setPreference(String key, Object obj, String namePref) {
		SharedPreferences preferences = getContext().getSharedPreferences(namePref,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor preference = preferences.edit();
		if (obj instanceof String) {
			preference.putString(key, (String) obj);
		} else if (obj instanceof Integer) {
			preference.putInt(key, ((Integer) obj).intValue());
		} else if (obj instanceof Boolean) {
			preference.putBoolean(key, ((Boolean) obj).booleanValue());
		} else if (obj instanceof Long) {
			preference.putLong(key, ((Long) obj).longValue());
		}
		preference.commit();
	}
	
	
	/**
	 * Reads from the named private preference file and returns defaultValue when the key is
	 * absent. A missing context throws to the caller.
	 */
	public static int getPreferenceInt(String key, int defaultValue,
			String namePref) {

		int value = 0;

		SharedPreferences preferences = getContext().getSharedPreferences(namePref,
				Context.MODE_PRIVATE);

		value = preferences.getInt(key, defaultValue);

		return value;
	}
	
	/**
	 * Same lookup as getPreferenceInt, for strings.
	 */
	public static String getPreferenceString(String key, String defaultValue,
			String namePref) {

		String value = "";

		SharedPreferences preferences = getContext().getSharedPreferences(namePref,
				Context.MODE_PRIVATE);

		value = preferences.getString(key, defaultValue);

		return value;
	}
	
	/**
	 * Any exception, such as a missing context or a stored value of another type, returns false
	 * rather than defaultValue.
	 */
	public static boolean getPreferenceBoolean(String key, boolean defaultValue,
			String namePref) {
		try {
		boolean value = false;

		SharedPreferences preferences = getContext().getSharedPreferences(namePref,
				Context.MODE_PRIVATE);

		value = preferences.getBoolean(key, defaultValue);

		return value;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static void setUserGender(String gender)
	{
		UtilsWrapper.userGender = gender;
	}
	
	public static void setUserAge(String age)
	{
		// Ages under 13 are stored as "0", so "12" becomes "0" and "30" stays "30". Non-numeric
		// text throws NumberFormatException.
		UtilsWrapper.userAge = (Integer.parseInt(age) < 13 ? "0" : age);
	}
	
	/**
	 * Returns true only when the active network is connected and is Wi-Fi. A missing service, no
	 * active network or any exception gives false.
	 */
	public static boolean isConnectedWifi()
	{
		boolean isConnect = false;
		try 
		{
			Context context = getContext();
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm == null) 
			{
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) 
			{
				return false;
			}
			if (info.isConnected()) 
			{
				if (info.getType() == ConnectivityManager.TYPE_WIFI)
				{
					isConnect = true;
				}
			}
		} 
		catch (Exception e) 
		{
		}

		return isConnect;
	}
	
	
	// Has connect in general
	public static boolean hasConnectivity() 
	{
		// Like isConnectedWifi, but any connected network type counts.
		boolean isConnect = false;
		try 
		{
			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null )
				return false;
			
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) 
			{
				return false;
			}
			if (info.isConnected()) 
			{
				isConnect = true;
			}
		} 
		catch (Exception e) 
		{
		}
		return isConnect;
	}
	
	/**
	 * Starts from all granted. On API 23 and above, it clears each flag whose permission
	 * checkSelfPermission reports as not granted. Unlike getListPermissionRealRequest, it does not
	 * consult the manifest.
	 */
	public static void updateStatusListPermission()
	{
		int osVersion = Build.VERSION.SDK_INT;
		hasPhonePermission = true;
		hasLocationPermission = true;
		hasWriteStoragePermission = true;
		hasReadStoragePermission = true;
		hasSendSmsPermission = true;
		hasReadSmsPermission = true;
		hasReceiveSmsPermission = true;
		hasAccountsPermission = true;
		hasCameraPermission = true;

		if(osVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			// check permission phone
			if(getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED )
			{
				hasPhonePermission = false;
			}
			// check permission location
			if(getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
			{
				hasLocationPermission = false;
			}
			// check permission get external storage
			if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
			{
				hasWriteStoragePermission = false;
			}

			if(getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
			{
				hasReadStoragePermission = false;
			}

			// check permission send sms
			if(getActivity().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED )
			{
				hasSendSmsPermission = false;
			}
			// Check permission read sms
			if(getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED )
			{
				hasReadSmsPermission = false;
			}
			// Check permission receive sms
			if(getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED )
			{
				hasReceiveSmsPermission = false;
			}
			// Check permission accounts
			if(getActivity().checkSelfPermission( Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED )
			{
				hasAccountsPermission = false;
			}
			// Check permission camera
			if(getActivity().checkSelfPermission( Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED )
			{
				hasCameraPermission = false;
			}

			Log("Permission", "hasPermisionPhone:" + hasPhonePermission);
			Log("Permission", "hasPermisionLocation:" + hasLocationPermission);
			Log("Permission", "hasPermisionStorage:" + hasWriteStoragePermission);
			Log("Permission", "hasPermisionReadStorage:" + hasReadStoragePermission);
			Log("Permission", "hasPermisionSMS:" + hasSendSmsPermission);
			Log("Permission", "hasPermisionReadSMS:" + hasReadSmsPermission);
			Log("Permission", "hasPermisionReceiveSMS:" + hasReceiveSmsPermission);
			Log("Permission", "hasPermisionAccount:" + hasAccountsPermission);
			Log("Permission", "hasPermisionCamera:" + hasCameraPermission);

		}
	}
	
	/**
	 * Maps googleAdIdOptOut to the google_optout link parameter. 0 gives 0, and any other value,
	 * including the initial -1, gives 1.
	 */
	public static int getGoogleAdIdStatus()
	{
		return googleAdIdOptOut != 0 ? 1 : 0;
	}
}
