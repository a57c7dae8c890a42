/*
 * Builds and sends the profile request for the SMS unlock flow and splits '|'-separated replies.
 * The error code and request time live in static fields shared by all players. Each instance wraps
 * one PurchaseRequest built from its device. sendProfileRequest prepares that request, encodes
 * device, operator, SIM, build, language and purchase-type data into a query, sets the error code
 * to -100, stamps the time and sends. cancelProgress closes and clears the same connection.
 */
package com.solsatra.android2d.demounlocker;

import android.os.Build;

import app.log.TextHelper;
import app.sms.PurchaseRequest;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

public final class SMSXPlayer
{
	public String label;

	public SMSDevice device;
	public PurchaseRequest connection;

	public static long lastRequestTime;
	public static int lastErrorCode;
	public static String lastMessage;

	public SMSXPlayer(SMSDevice device)
	{
		this.device = device;
		// Every new player resets the shared lastMessage to an empty string.
		lastMessage = null;

		if ((label != null) && (label.length() != 0))
			label = label.trim();

		connection = new PurchaseRequest(this.device);

		lastMessage = (lastMessage == null) ? "" : lastMessage.trim();
	}

	/** Profile server addresses; null takes the settings R.string.config_profile_server_url / _promo_url. */
	public static String profileServerUrl;
	public static String promoProfileServerUrl;

	public static String getProfileServer()
	{
		return profileServerUrl != null ? profileServerUrl : SMSUtils.getContext().getString(com.solsatra.android.GloftLBPH.R.string.config_profile_server_url);
	}

	public static String getPromoProfileServer()
	{
		return promoProfileServerUrl != null ? promoProfileServerUrl : SMSUtils.getContext().getString(com.solsatra.android.GloftLBPH.R.string.config_profile_server_promo_url);
	}

	public static int getLastErrorCode()
	{
		return lastErrorCode;
	}

	public static String getLastErrorCodeString()
	{
		return "ERROR";
	}

	// Returns the given '|'-separated field of the payload, or null when it is missing.
	public String getField(String payload, int field)
	{
		// Field 0 ends at the first '|' found from index 1 on, so a leading '|' is not a
		// separator. Each loop step moves to the next separator, and the separator itself is
		// skipped. For "a|b|c", field 1 gives b, field 2 gives c, and field 3 gives null; "a||c"
		// field 1 gives "".
		int limit = payload.indexOf('|', 1);
		int offset = 0;
		for (int remaining = field; remaining > 0; remaining--)
		{
			if (offset == -1)
				return null;
			offset = limit;
			limit = payload.indexOf('|', limit + 1);
		}
		if (offset == -1)
			return null;
		if (limit == -1)
			limit = payload.length();
		if (field > 0)
			offset += 1;
		if (offset == limit)
			return "";
		if (offset > limit)
			return null;
		try
		{
			final char[] buffer = new char[limit - offset];
			payload.getChars(offset, limit, buffer, 0);
			return new String(buffer);
		} catch (final IndexOutOfBoundsException e)
		{
			return null;
		}

	}

	public void cancelProgress()
	{
		lastRequestTime = 0;
		SMSUtils.log(" Cancel Progress ");
		final HttpURLConnection httpConnection = connection.httpConnection;
		if (httpConnection != null)
		{
			// Closing the stream and disconnecting each have their own try, so a failure in one
			// still lets the other run; the fields are cleared either way.
			try
			{
				synchronized (httpConnection)
				{
					connection.responseStream.close();
				}
			} catch (Exception e)
			{
			}
			try
			{
				synchronized (connection.httpConnection)
				{
					connection.httpConnection.disconnect();
				}
			} catch (Exception e)
			{
			}
		}
		connection.responseStream = null;
		connection.httpConnection = null;
		connection.result = null;
		connection.inProgress = false;
		SMSUtils.log(" Progress canceled");
	}

	public static int getLastErrorMessageId()
	{
		// Linear scan for the first matching code; no match gives -1, as does any lookup while the
		// table is empty.
		for (int i = 0; i < errorTable.length; ++i)
			if (lastErrorCode == errorTable[i].code)
				return errorTable[i].messageId;

		return -1;
	}

	public void sendProfileRequest(String p_server, boolean p_digp)
	{
		connection.prepare();
		final Locale locale = Locale.getDefault();

		// The version is version=1.1 only for a promo build with local profile maps and a server
		// address containing android_2d_pp. Otherwise it is v=1.7 for country TR and v=1.4 for all
		// others.
		String device =
		"game="
			+ SMSModel.getIGPCode()
			+ "&network_country_ISO="
			+ encodeString(this.device.networkCountryIso)
			+ "&network_operator="
			+ encodeString(this.device.operator)
			+ "&network_operator_name="
			+ encodeString(this.device.operatorName)
			+ "&sim_country_iso="
			+ encodeString(this.device.simCountryIso)
			+ "&sim_operator="
			+ encodeString(this.device.simOperator)
			+ "&sim_operator_name="
			+ encodeString(this.device.simOperatorName)
			+ "&is_network_roaming="
			+ this.device.roaming
			+ "&android_build_device="
			+ encodeString(Build.DEVICE)
			+ "&android_build_model="
			+ encodeString(Build.MODEL)
			+
			((SMSModel.isPromoBuild && SMSModel.useLocalProfilesMap && p_server.contains("android_2d_pp")) ? "&version=1.1" :
				(SMSModel.countryCode.equals("TR") ? "&v=1.7" : "&v=1.4"));

		if (SMSModel.walletEnabled)
		{
			device = TextHelper.concatPair(device, "&supports_wallet=1");
			device = TextHelper.concatPair(device, "&supports_paytm=1");
		}

		final int version = SMSModel.errorRetryDelay;

		// simOperator needs at least three characters, or substring throws before anything is
		// sent.
		final String simOperator = this.device.simOperator.substring(0, 3);
		

		// Falls back to the default locale's language, lowercases it, then sends ec as le and in
		// as id.
		String language = SMSModel.languageCode;
		if (language == null || language.equalsIgnoreCase(""))
		{
			language = locale.getLanguage();
		}
		language = language.toLowerCase();

		if (language.equalsIgnoreCase("ec"))
		{
			language = "le";
		}

		if (language.equalsIgnoreCase("in"))
		{
			language = "id";
		}

		device = TextHelper.concatPair(device, "&lang=").concat(encodeString(language));
		if (p_digp)
			device = device.concat("&ptype=digp");
		else
			device = device.concat("&ptype=unlock");

		lastErrorCode = -100;
		lastRequestTime = System.currentTimeMillis();
		SMSUtils.log("ProfileManager", device);
		connection.sendRequest(p_server, device);
		
	}

	public static String encodeString(String s)
	{
		try
		{
			// If encoding throws, the input comes back unencoded.
			s = URLEncoder.encode(s, "UTF-8");
		} catch (Exception e)
		{
		}
		return s;
	}

	public static class Error
	{
		public int	code;
		public int	messageId;
	}

	public static Error errorTable[] = new Error[0];

	public static void setLastErrorMessage(int code)
	{
		lastErrorCode = code;
	}
}
