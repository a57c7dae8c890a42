/*
 * Exposes static getters for native session and account data such as the feed, ids, credentials,
 * CRM URL, datacenter, response timestamp and offline state. Most return the native value
 * unchanged. IAP_GetCRMFeed parses the feed into JSON, IAP_GetAccessToken checks IAPLib before
 * falling back to native code, and IAP_GetUserName reads only from IAPLib.
 */
package com.solsatra.android2d.iap;

import org.json.JSONObject;

public class Links {

	public static native String NIAP_GetCRMFeed();

	public static native boolean NIAP_FederationIsInitialized();

	public static native String NIAP_GetDeviceId();

	public static native String NIAP_GetClientId();

	public static native String NIAP_GetUserCredential();

	public static native String NIAP_GetAnonymousCredential();

	public static native String NIAP_GetCRMUrl();

	public static native String NIAP_GetAccessToken();

	public static native String NIAP_GetDatacenter();	
	
	public static native String NIAP_GetLastResponseTimestamp();
	
	public static native boolean NIAP_IsFederationOffline();

	
	/**
	 * Builds a JSONObject from the native feed string. Any exception while parsing, such as
	 * malformed text, is swallowed and null is returned, so callers must check for null.
	 */
	public static JSONObject IAP_GetCRMFeed() {
		JSONObject jo = null;
		try {
			jo = new JSONObject(NIAP_GetCRMFeed());
		} catch (Exception e) {
		}
		return jo;
	}

	public static boolean IAP_FederationIsInitialized() {
		return NIAP_FederationIsInitialized();
	}

	public static String IAP_GetDeviceId() {
		return NIAP_GetDeviceId();
	}

	public static String IAP_GetClientId() {
		return NIAP_GetClientId();
	}

	public static String IAP_GetUserCredential() {
		return NIAP_GetUserCredential();
	}

	public static String IAP_GetAnonymousCredential() {
		return NIAP_GetAnonymousCredential();
	}

	public static String IAP_GetCRMUrl() {
		return NIAP_GetCRMUrl();
	}

	public static String IAP_GetDatacenter() {
		return NIAP_GetDatacenter();
	}

	/**
	 * A non-null, non-empty token held by IAPLib takes priority. The native token is consulted
	 * only when IAPLib has none, so the native call is skipped whenever IAPLib has a token.
	 */
	public static String IAP_GetAccessToken() {
		String accessToken = IAPLib.getAccessToken();
		if(accessToken != null && !accessToken.equals("")) {
			return accessToken;
		}else {
			return NIAP_GetAccessToken();
		}
	}
	
	public static String IAP_GetLastResponseTimestamp() {
		return NIAP_GetLastResponseTimestamp();
	}
	
	public static boolean IAP_IsFederationOffline()
	{
		return NIAP_IsFederationOffline();
	}
	
	public static String IAP_GetUserName()
	{
		return IAPLib.getUserName();
	}
	
	public static String IAP_GetImageUrl(String image) {
		return null;
	}
	
	public static String IAP_GetProjectId() {
		return null;
	}
	
}
