package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

/**
 * SIM, network and device identity values sent with IAP requests, plus the carrier proxy
 * (host and port) the request should go through on mobile data.
 */
public class Device {

	public static WifiManager wifiManager;
	public static ConnectivityManager connectivityManager;
	public static String userAgent = "";

	public final String DEVICE = Build.DEVICE;
	public final String MODEL = Build.MODEL;
	public String hdidfv;
	public String secondaryId;
	public String proxyHost;
	public String proxyPort;

	public Device() {
		this(null, null);
	}

	public Device(String proxyHost, String proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		if (connectivityManager == null)
			InitDeviceValues();
		hdidfv = getDeviceId("HDIDFV");
		secondaryId = getDeviceId();
	}

	public static void InitDeviceValues() {
		Context c = SUtils.getContext();
		wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			userAgent = WebSettings.getDefaultUserAgent(c);
		} catch (Exception e) {
			userAgent = System.getProperty("http.agent", "");
		}
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean hasConnectivity() {
		try {
			NetworkInfo info = ((ConnectivityManager) SUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean IsWifiEnable() {
		wifiManager = (WifiManager) SUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/** The IMEI, or null when READ_PHONE_STATE is not granted. */
	public static String getDeviceId() {
		return getDeviceId("IMEI");
	}

	/** "IMEI": the telephony device id (null without permission); "HDIDFV": the Android id. */
	public static String getDeviceId(String type) {
		try {
			if ("HDIDFV".equals(type))
				return Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			return telephony().getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** MCC+MNC of the SIM ("" when none). */
	public static String getSimOperator1() {
		try {
			return telephony().getSimOperator();
		} catch (Exception e) {
			return "";
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getLineNumber() {
		try {
			String n = telephony().getLine1Number();
			return n == null ? "" : n;
		} catch (Exception e) {
			return "";
		}
	}

	public String getImei() {
		String id = getDeviceId();
		return id == null ? "" : id;
	}

	public String getHdidfv() {
		return hdidfv == null ? "" : hdidfv;
	}

	public String getSimOperator() {
		return getSimOperator1();
	}

	public String getSimOperatorName() {
		return telephony().getSimOperatorName();
	}

	public String getSimCountryIso() {
		return telephony().getSimCountryIso();
	}

	public String getNetworkOperator() {
		return telephony().getNetworkOperator();
	}

	public String getNetworkOperatorName() {
		return telephony().getNetworkOperatorName();
	}

	public String getNetworkCountryIso() {
		return telephony().getNetworkCountryIso();
	}

	public boolean getNetworkRoaming() {
		return telephony().isNetworkRoaming();
	}
}
