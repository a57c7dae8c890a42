/*
 * Runs an SMS-based purchase against a CRM server and a reply SMS. validateLimits posts a
 * pre-transaction and stores the shop user id, SMS transaction id and platform id in RMS. purchase
 * then packs order and device fields into a tagged bit string, encrypts it with XXTEA and renders
 * it as base32 text, which it sends directly or offers in a prefilled dialog. SmsSentReceiver
 * confirms the send, registers SmsUnlockReceiver and starts a 30-second AwaitResponseTimer. The
 * unlock receiver reads the reply for an unlock or error code and, on success, runs checkPurchase
 * or verifyPurchase on a background thread. Progress is shared through IAPLib result codes and RMS
 * slots, and every network method blocks while polling, so none may run on the UI thread.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import app.config.AppConfig;
import app.iap.billing.core.model.BaseBilling;
import app.billing.sms.SmsDialog;
import app.billing.sms.SmsDialogShower;
import app.billing.sms.SmsSender;
import app.billing.sms.SmsLauncher;
import app.iap.crm.ProductCatalog;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.billings.google.util.Base64;
import com.solsatra.android2d.iap.utils.CRMUtils;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SMSUtils;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.android2d.iap.utils.XXTEA;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SMSBilling extends BaseBilling {
	/**
	 * Reset to "" at the start of each purchase, filled by appendMessage and then trimmed, so it
	 * holds only the latest order text.
	 */
	public String smsMessage;
	/**
	 * Static, so one counter is shared by every instance; purchase sets it to 0 before each send.
	 */
	public static int attemptCount;
	/**
	 * Created by the first constructor only. Because SmsUnlockReceiver is an inner class, its
	 * checkPurchase and verifyPurchase calls run on the instance that created it. It is registered
	 * after a successful send and unregistered by the timer or by itself.
	 */
	public static SmsUnlockReceiver smsReceiver;
	public Dialog dialog;
	/**
	 * Guards against stacking dialogs: purchase posts a new SmsDialog only when no dialog is
	 * showing and this flag is false, and it sets the flag before posting.
	 */
	public boolean dialogPending = false;
	/**
	 * Set from the pre-transaction response; when it is not valid, purchase falls back to RMS slot
	 * 46.
	 */
	public String platformId;

	/**
	 * Constructor.
	 */
	public SMSBilling() {
		// Initialize the ID for this Billing method
		billingType = billingId = SUtils.getStringRS(R.string.k_SMSBilling);
		// Initial value from the JAD property; loadSavedState replaces it with the value saved in
		// slot 32.
		productId = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId));
		
		// Create SMS Broadcast Receiver
		if (smsReceiver == null) smsReceiver = new SmsUnlockReceiver();
	}

	/**
	 * Starts the thread that sends the SMS.
	 *
	 * @param billing the billing that owns the SMS
	 */
	public static void startSmsSender(SMSBilling billing) {
		new SmsSender(billing).start();
	}

	/**
	 * Starts the SMS status thread.
	 *
	 * @param billing the billing that owns the SMS
	 * @param code the status code
	 * @param message the status message
	 */
	public static void startSmsStatusThread(SMSBilling billing, int code, String message) {
		new SmsLauncher(billing, code, message).start();
	}

	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#verifyPurchase(boolean)
	 */
	@Override
	public void verifyPurchase(final boolean restore) {
		// With restore false, sendTransaction ignores these empty arguments and reads shop,
		// content id and transaction id from RMS and IAPLib instead.
		sendTransaction("", "", "", "", restore);
	}

	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#checkPurchase()
	 */
	@Override
	public void checkPurchase() {
		// A profile counts as present only if the status string contains a "0" character;
		// otherwise the result is set to 7 and the status is cleared without any network call.
		boolean hasProfile = IAPLib.GetProfilesStatus().indexOf("0") != -1;
		
		if (!hasProfile) {
			IAPLib.setResult(7);
			IAPLib.cleanStatus();
			return;
		}

		// Uses the proxy saved by the last request, not the shop's own proxy.
		XPlayer xplayer = new XPlayer(
				new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()),
				false);

		// Posts the SMS transaction id stored in slot 55 with request type 0 and no nonce.
		xplayer.sendRequest(SUtils.getStringRS(R.string.k_PostTransactionUrl), SUtils
				.getStringRS(R.string.k_getParamActionPostTransaction)
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamCRMPHDSystem)
				+ "&"
				+ SUtils.getStringRS(R.string.k_SMSTransactionId)
				+ "="
				+ RMS.rms_LoadInfo(55), 0);
		
		// Polls every 50 ms and ends only when isRequestDone reports this action finished, so the
		// calling thread blocks for the whole request.
		while (!xplayer.isRequestDone(SUtils
				.getStringRS(R.string.k_getParamActionPostTransaction))) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
				;
			}
		}
		// A responseCode of 0 is the success case. A missing or unparsable tracking_id leaves
		// transactionId empty, and that empty value is still written to slot 39.
		if (xplayer.responseCode == 0) {
			// Parse transaction id from response
			String jsonData = xplayer.httpRequest.response;
			String transactionId = "";
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				transactionId = jsonObject.getString("tracking_id");
			} catch (JSONException e1) {
				;
			}
			
			RMS.rms_SaveInfo(transactionId, 39);
			
			// verifyPurchase blocks on its own request, so it runs on a new thread and
			// checkPurchase returns at once.
			new Thread(new Runnable() {

				@Override
				public void run() {
					verifyPurchase(false);
				}
			}).start();

		} else {
			// Any non-zero response code sets result 2, and verification is not attempted.
			IAPLib.setResult(2);
		}
	}

	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#validateLimits(app.iap.crm.ProductCatalog)
	 */
	@Override
	public int validateLimits(ProductCatalog shopSelected) {
		// Returns 0 when the purchase may proceed, 403 or 429 when a limit applies, and -1000 on
		// any other failure. Without connectivity it clears slot 55 and returns 0, so purchase
		// later omits the sms_trx_id field because that slot is empty.
		if (!Device.hasConnectivity()) {
			RMS.rms_SaveInfo("", 55);
			return 0;
		}

		// CRM pre-transaction
		String urlServer = Links.IAP_GetCRMUrl();
		// An empty or null CRM URL from Links falls back to IAPLib's URL; sendTransaction uses the
		// same rule.
		if (urlServer == null || urlServer.equals("")) {
			urlServer = IAPLib.GetCRMUrl();
		}

		String cInfoBase64 = "";
		try {
			// cInfo is sent as Base64 of its UTF-8 bytes; if encoding fails, the parameter is sent
			// empty.
			cInfoBase64 = Base64.encode(shopSelected.getCInfo().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			;
		}

		// This request goes through the selected shop's proxy settings, whereas the other requests
		// use the last saved proxy.
		BaseBilling shopCSelected = shopSelected.getBilling();
		XPlayer xplayer = new XPlayer(new Device(shopCSelected.proxyServer,
				shopCSelected.proxyPort), false);

		// The nonce is kept on the XPlayer so the response hash can be checked against it below.
		String nonce = CRMUtils.NounceGenerator();
		// Credentials, client id and device strings are RFC 3986 encoded, but the shop name, cInfo
		// and device id are not. A null datacenter is sent as empty, and the offline flag is "1"
		// when federation is not initialized.
		String credentialHeaders = SUtils
				.getStringRS(R.string.k_getParamActionPreTransaction)
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamShop)
				+ "="
				+ shopCSelected.getShopName()
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamToken)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamCInfo)
				+ "="
				+ cInfoBase64
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFCId)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFederationDC)
				+ "="
				+ (Links.IAP_GetDatacenter() == null ? "" : Links
						.IAP_GetDatacenter())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFederationOffline)
				+ "="
				+ (Links.IAP_FederationIsInitialized() ? "0" : "1")
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFederationCredentials)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamAnonCredentials)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAnonymousCredential())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamDeviceId)
				+ "="
				+ Links.IAP_GetDeviceId()
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamAndroidDevice)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().DEVICE)
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamAndroidModel)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().MODEL);

		xplayer.nonce = nonce;
		xplayer.sendRequest(urlServer, credentialHeaders, 1);

		while (!xplayer.isRequestDone(SUtils
				.getStringRS(R.string.k_getParamActionPreTransaction))) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
				;
			}
		}
		int responseCode = xplayer.responseCode;
		if (responseCode == 0) {
			String jSonData = xplayer.httpRequest.response;
			// The raw response is accepted only if its MD5 hash, made with the nonce and the CRM
			// key, matches responseHash; a mismatch sets result 3, error -5 and falls through to
			// return -1000.
			boolean hash = CRMUtils.CheckMD5Hash(jSonData, xplayer.nonce,
					xplayer.responseHash, IAPLib.getIAPCRMKey());
			if (hash) {
				// optString turns missing keys into "", so each slot below is overwritten even
				// when the server omits a field.
				JSONObject data = xplayer.responseJson;
				String shopUserId = "";
				if (data != null) {
					shopUserId = data.optString("shop_user_id");
				}
				RMS.rms_SaveInfo(shopUserId, 48);

				data = xplayer.responseJson;
				String smsTransId = "";
				if (data != null) {
					smsTransId = data.optString("sms_trx_id");
				}

				RMS.rms_SaveInfo(smsTransId, 55);
				data = xplayer.responseJson;
				platformId = "";
				if (data != null) {
					platformId = data.optString("platform_id");
				}
				// Only a non-empty platform id goes to the named RMS key. Slot 46 and the shop
				// profile are written afterwards in every case, so an empty id also overwrites
				// them.
				if (SUtils.isValidString(platformId)) {
					RMS.rmsSave(
							SUtils.getStringRS(R.string.k_IAPSaveUpdatePlatformIdRMSName),
							platformId);
					IAPLib.getShopProfile().platformIdUpdated = platformId;
				}
				RMS.rms_SaveInfo(platformId, 46);
				IAPLib.getShopProfile().platformIdUpdated = platformId;

				return 0;
			} else {
				IAPLib.setResult(3);
				IAPLib.setError(-5);
			}
		} else {

			// For 403 and 429, the server's code, message, next transaction time and remaining
			// seconds are handed to IAPLib. The HTTP code is returned without setting a result, so
			// the caller decides what the user sees.
			if (responseCode == 403 || responseCode == 429) {

				JSONObject data = xplayer.responseJson;
				IAP_CallBack
						.IAP_OnLimitRequestCallback(data == null ? "" : data
								.optString("code"));
				IAPLib.SetLimitationMessage(data == null ? "" : data
						.optString("message"));
				IAPLib.SetLimitationNextTransactionTime(data == null ? ""
						: data.optString("next_transaction_time"));
				IAPLib.SetLimitationSecondsBeforeNextTransaction(data == null ? ""
						: data.optString("seconds_before_next_transaction"));

				return responseCode;
			}
			// Other failures set result 3 and an error combining the HTTP code with the server's
			// "code" field.
			IAPLib.setResult(3);

			IAPLib.setError(SUtils.MixIAPErrorCode(String
					.valueOf(responseCode),
					xplayer.responseJson == null ? "" : xplayer.responseJson
							.optString("code")));
		}

		return -1000;
	}

	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#sendTransaction(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void sendTransaction(String contentId, String rData, String shop,
			String timestamp, boolean restore) {
		// Validation for profile.
		if (!restore) {
			// Restores skip the profile check, so a restore can run without a ready profile.
			boolean hasProfile = IAPLib.GetProfilesStatus().indexOf("0") != -1;

			if (!hasProfile) {
				IAPLib.setResult(7);
				IAPLib.cleanStatus();
				return;
			}
		}
		// Result 1 is set before the request starts, so observers see a pending state while the
		// call blocks.
		IAPLib.setResult(1);

		XPlayer xplayer = new XPlayer(
				new Device(RMS.getLastProxyServer(), RMS.getLastProxyPort()),
				false);

		// CRM transaction
		String urlServer = Links.IAP_GetCRMUrl();
		if (urlServer == null || urlServer.equals("")) {
			urlServer = IAPLib.GetCRMUrl();
		}

		String nonce = CRMUtils.NounceGenerator();
		// On restore, the caller's shop, content id and rData are sent; otherwise they come from
		// slot 52, the last purchased content id and IAPLib's transaction id. The restore flag is
		// sent as 1 or 0.
		String credentialHeaders = SUtils
				.getStringRS(R.string.k_getParamActionTransaction)
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamShop)
				+ "="
				+ (restore ? shop : RMS.rms_LoadInfo(52))
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamToken)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFCId)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamCId)
				+ "="
				+ (restore ? contentId : IAPLib.GetLastContentIdPurchased())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamRData)
				+ "="
				+ (restore ? rData : IAPLib.GetTransactionID())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFederationDC)
				+ "="
				+ (Links.IAP_GetDatacenter() == null ? "" : Links
						.IAP_GetDatacenter())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFederationOffline)
				+ "="
				+ (Links.IAP_FederationIsInitialized() ? "0" : "1")
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamFederationCredentials)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetUserCredential())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamAnonCredentials)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAnonymousCredential())
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamDeviceId)
				+ "="
				+ Links.IAP_GetDeviceId()
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamRestore)
				+ "="
				+ (restore ? 1 : 0)
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamAndroidDevice)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().DEVICE)
				+ "&"
				+ SUtils.getStringRS(R.string.k_getParamAndroidModel)
				+ "="
				+ CRMUtils.EncodeUrlRFC3986(XPlayer.getDevice().MODEL);

		xplayer.nonce = nonce;
		xplayer.sendRequest(urlServer, credentialHeaders, 1);

		while (!xplayer.isRequestDone(SUtils
				.getStringRS(R.string.k_getParamActionTransaction))) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
				;
			}
		}
		// Only a zero response code followed by a matching hash leads to recording the purchase.
		if (xplayer.responseCode == 0) {
			String jSonData = xplayer.httpRequest.response;
			boolean hash = CRMUtils.CheckMD5Hash(jSonData, xplayer.nonce,
					xplayer.responseHash, IAPLib.getIAPCRMKey());
			if (hash) {
				// If transaction_id is missing or the JSON is invalid, cni stays "" and that empty
				// value is still stored below.
				String cni = "";
				try {
					JSONObject jsonObject = new JSONObject(jSonData);
					cni = jsonObject.getString("transaction_id");
				} catch (JSONException e1) {
					;
				}
				// The restore path maps contentId to cni inside a JSON object kept in slot 60.
				// Invalid stored JSON starts a fresh object. For example, {"a":"x"} with contentId
				// "b" and cni "y" becomes {"a":"x","b":"y"}.
				if (restore) {
					IAPLib.crmRestoreInfoNCI(contentId, jSonData);

					// Restore CNI with cid
					IAPLib.crmRestoreNCI(jSonData);
					try {
						String cid2CniString = RMS
								.rms_LoadInfo(60);
						JSONObject cid2Cni = SUtils
								.isJSONValid(cid2CniString) ? new JSONObject(
								cid2CniString) : new JSONObject();
						cid2Cni.put(contentId, cni);

						RMS.rms_SaveInfo(cid2Cni.toString(),
								60);
					} catch (JSONException e1) {
						;
					}
				} else {
					// Use NCI for this transaction
					RMS.rms_SaveInfo(cni, 39);

					IAPLib.setResult(7);
					IAPLib.cleanStatus();

					RMS.savePendingTransactionResult(IAPLib.getResult()
							+ "");

					// The end-transaction request reuses the last saved proxy and the same CRM URL
					// fallback.
					xplayer = new XPlayer(new Device(
							RMS.getLastProxyServer(),
							RMS.getLastProxyPort()), false);

					urlServer = Links.IAP_GetCRMUrl();

					if (urlServer == null || urlServer.equals("")) {
						urlServer = IAPLib.GetCRMUrl();
					}

					// Unlike the transaction request, this one omits anonymous credentials and the
					// Android device and model.
					credentialHeaders = SUtils
							.getStringRS(R.string.k_getParamActionEndTransaction)
							+ "&"
							+ SUtils.getStringRS(R.string.k_getParamShop)
							+ "="
							+ RMS.rms_LoadInfo(52)
							+ "&"
							+ SUtils.getStringRS(R.string.k_getParamToken)
							+ "="
							+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetAccessToken())
							+ "&"
							+ SUtils.getStringRS(R.string.k_getParamFCId)
							+ "="
							+ CRMUtils.EncodeUrlRFC3986(Links.IAP_GetClientId())
							+ "&"
							+ SUtils
									.getStringRS(R.string.k_getParamContent_Id)
							+ "="
							+ IAPLib.GetLastContentIdPurchased()
							+ "&"
							+ SUtils.getStringRS(R.string.k_getParamRData)
							+ "="
							+ IAPLib.GetTransactionID()
							+ "&"
							+ SUtils
									.getStringRS(R.string.k_getParamFederationDC)
							+ "="
							+ (Links.IAP_GetDatacenter() != null ? Links
									.IAP_GetDatacenter() : "")
							+ "&"
							+ SUtils
									.getStringRS(R.string.k_getParamFederationOffline)
							+ "="
							+ (Links.IAP_FederationIsInitialized() ? "0"
									: "1")
							+ "&"
							+ SUtils
									.getStringRS(R.string.k_getParamFederationCredentials)
							+ "="
							+ CRMUtils.EncodeUrlRFC3986(Links
									.IAP_GetUserCredential())
							+ "&"
							+ SUtils.getStringRS(R.string.k_getParamDeviceId)
							+ "=" + Links.IAP_GetDeviceId();

					// The new nonce is never checked, and the method returns without waiting for
					// or reading this response.
					xplayer.nonce = CRMUtils.NounceGenerator();
					xplayer.sendRequest(urlServer, credentialHeaders, 1);
				}
			} else {
				// A hash mismatch reports an error only for normal purchases; restores leave the
				// result at 1.
				if (!restore) {
					IAPLib.setResult(3);
					IAPLib.setError(-5);
				}
			}
		} else {
			// A non-zero response code likewise sets result 2 only for normal purchases.
			if (!restore) {
				IAPLib.setResult(2);
			}
		}
	}

	/**
	 * Long to binary.
	 *
	 * @param val the value
	 *
	 * @return the string
	 */
	public static String LongToBinary(long val) {
		// Collects bits least significant first with mod 2, then reverses them. For example, 6
		// gives "011", which reverses to "110"; 0 or any negative value returns "".
		long remainder = 2L;
		String strResult = "";
		do {
			if (val <= 0L) {
				break;
			}
			long bit = val % remainder;
			strResult = strResult + (bit == 0L ? "0" : "1");
			val /= remainder;
		} while (true);

		return new StringBuilder(strResult).reverse().toString();
	}

	/**
	 * Turns '.' and ':' into spaces, then accepts each space-separated token of exactly 7
	 * characters wrapped in parentheses. It returns the first inner 5-character code that
	 * validates against the stored unlock code. Otherwise it returns the last candidate seen, or
	 * "" if there was none; with no stored code, no candidate is validated. For example, "Code:
	 * (AB12C)." yields "AB12C".
	 */
	public static String parseUnlockCode(String pattern) {
		String s = "";
		pattern = pattern.replace('.', ' ');
		pattern = pattern.replace(':', ' ');
		String[] s2 = pattern.split(" ");
		String s3 = RMS.getUnlockCodeStored();
		for (int i = 0; i < s2.length; i++) {
			if (s2[i].startsWith("(") && s2[i].endsWith(")")
					&& s2[i].length() == 7) {
				s = s2[i].substring(1, s2[i].length() - 1);
				if (s3 != null && s3.length() > 0) {
					if (SUtils.isValidUnlockCode(s, s3)) {
						return s;
					}
				}
			}
		}
		return s;
	}
	
	/**
	 * Timer that waits for the unlock SMS.
	 */
	public static class AwaitResponseTimer extends TimerTask {
		/**
		 * Static and replaced on every start, so stop cancels only the most recent timer.
		 */
		public static Timer timer;

		/**
		 * Start.
		 * 
		 * @param timeInMilis
		 *            delay in millis
		 */
		public static void start(long timeInMilis) {
			timer = new Timer();
			timer.schedule(new AwaitResponseTimer(), timeInMilis);
		}

		/**
		 * Stop.
		 */
		public static void stop() {
			timer.cancel();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			// Stop listening for the unlock SMS
			try {
				// Fires once, 30 seconds after a successful send, and stops listening; the
				// exception is ignored when the receiver was never registered.
				SUtils.getContext().unregisterReceiver(smsReceiver);
			} catch (Exception e) {
			}

			// m_receiverRegistered is reset to false by purchase. When it is true, the inbox is
			// searched for the code; when it is false or the search fails, the result becomes 2.
			boolean unlocked = IAPLib.m_receiverRegistered;

			if (unlocked) {
				unlocked = SUtils.searchForCodeFromInbox();
			}
			if (!unlocked) {
				IAPLib.setResult(2);
			}
			IAPLib.getResult();
		}
	}

	/**
	 * Receives the result of sending the SMS.
	 */
	public class SmsSentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts that arrive before purchase has marked the send as started are ignored.
			if (!IAPLib.isSendSMSStarted()) {
				return;
			}
			String attempts = "";
			switch (getResultCode()) {
			// Result 12 is the state SmsUnlockReceiver requires before it parses replies. The
			// receiver is registered only when the app is not paused, and the order data is
			// persisted under the rmsKeys entries.
			case Activity.RESULT_OK:
				IAPLib.setSMSSent(true);
				IAPLib.setResult(12);
				if (!IAPLib.m_paused) {
					SUtils.getContext().registerReceiver(smsReceiver,
						new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
				}
				AwaitResponseTimer.start(30 * 1000);
				RMS.increaseSMSCounter();
				RMS.rmsSave(AppConfig.rmsKeys[0], "1");
				RMS.rmsSave(AppConfig.rmsKeys[1], IAPLib.getUnlockCode());
				RMS.rmsSave(AppConfig.rmsKeys[2], String.valueOf(IAPLib.GetPackageIDPurchased()));
				RMS.rmsSave(AppConfig.rmsKeys[6], IAPLib.GetPackageTypePurchased());
				break;
			// Result code 5 shares the generic-failure path: error -9 and a "0" flag in
			// rmsKeys[0].
			case 5:
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				IAPLib.setSMSSent(false);
				IAPLib.setResult(3);
				IAPLib.setError(-9);
				attempts = AppConfig.rmsKeys[0];
				RMS.rmsSave(attempts, "0");
				break;
			// Radio off reports error -1; any other unknown code reports -9, as in the generic
			// case.
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				IAPLib.setSMSSent(false);
				IAPLib.setResult(3);
				IAPLib.setError(-1);
				attempts = AppConfig.rmsKeys[0];
				RMS.rmsSave(attempts, "0");
				break;
			default:
				IAPLib.setSMSSent(false);
				IAPLib.setResult(3);
				IAPLib.setError(-9);
				attempts = AppConfig.rmsKeys[0];
				RMS.rmsSave(attempts, "0");
				break;
			}
			// Unregisters after any outcome, so each registration handles one send result.
			SUtils.getContext().unregisterReceiver(this);
		}
	}

	public class SmsUnlockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Supplies the broadcast's context when SUtils has none, because later steps call
				// SUtils.getContext().
				if (SUtils.getContext() == null) {
					SUtils.setContext(context);
				}
				IAPLib.getResult();
				// A reply is handled only while a payment is pending: the SMS was sent, the item
				// is not yet unlocked and the result is still 12.
				if (!RMS.isSMSSent() || RMS.itemUnlocked()
						|| IAPLib.getResult() != 12) {
					// - Payment is not pending
					return;
				}
				String message;
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					return;
				}
				// The bodies of all PDUs are concatenated, so a multipart reply is parsed as one
				// string.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] msgs = new SmsMessage[pdus.length];
				message = "";
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

					message = message + msgs[i].getMessageBody();
				}

				String verificationCode = parseUnlockCode(message);

				// The unlock flag in rmsKeys[5] and the parsed transaction id are saved before the
				// timer stops, so the unlock survives even if the later network step fails.
				if (!verificationCode.equals("")
						&& IAPLib.verifyRequest(verificationCode)) {
					// Save item unlocked in rms before confirm unlocking
					RMS.rmsSave(AppConfig.rmsKeys[5], "1");
					RMS.rms_SaveInfo(SUtils.parseTransactionID(message), 39);

					AwaitResponseTimer.stop();
					// Stop listening incoming messages
					try {
						SUtils.getContext().unregisterReceiver(this);
					} catch (Exception e) {
						;
					}
					// Without connectivity the purchase ends with result 7. Otherwise a background
					// thread uses checkPurchase when no transaction id is known, which looks one
					// up from slot 55, and verifyPurchase when one is known.
					if (!Device.hasConnectivity()) {
						IAPLib.setResult(7);
						IAPLib.cleanStatus();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (TextUtils.isEmpty(IAPLib.GetTransactionID())) {
									checkPurchase();
								} else {
									verifyPurchase(false);
								}
							}
						}).start();
					}
				}

				// Error parsing runs even after the success branch; parseErrorCode returns 0
				// unless the reply carries the current unlock code.
				int errorCode = parseErrorCode(message);

				if (errorCode != 0) {
					boolean isValidErrorCode = false;
					// Only codes listed in AppConfig.errorCodes end the purchase, with result 3
					// and error -14; any other code is ignored and the timer keeps waiting.
					int[] errorCodes = AppConfig.errorCodes;
					for (int errorCodeTmp : errorCodes) {
						if (errorCodeTmp == errorCode) {
							isValidErrorCode = true;
							break;
						}
					}
					if (isValidErrorCode) {
						IAPLib.setSMSSent(false);
						IAPLib.setResult(3);
						IAPLib.setError(-14);
						RMS.rmsSave(AppConfig.rmsKeys[0], "0");

						AwaitResponseTimer.stop();

						SUtils.getContext().unregisterReceiver(this);
					}
				}
			} catch (Exception e) {
				return;
			}
		}

		/**
		 * Reads the 10 characters from the last "#E-". The error is the dash plus one digit, and
		 * the five characters after the last dash are reversed and compared with the unlock code.
		 * For example, "#E-7-EDCBA" with unlock code "ABCDE" gives -7. When the marker is absent,
		 * the substring call throws and 0 is returned.
		 */
		public int parseErrorCode(String message) {
			int posE_ = message.lastIndexOf("#E-");
			int errorCode = 0;
			if (message.length() >= posE_ + 10) {
				try {
					String sub = message.substring(posE_, posE_ + 10);
					int firstMinusPos = sub.indexOf("-");
					int lastMinusPos = sub.lastIndexOf("-");
					int errorLen = 2;
					int unlockCodeLen = 5;
					if (firstMinusPos < lastMinusPos) {
						String errorStr = sub.substring(firstMinusPos,
								firstMinusPos + errorLen);
						String unlockCode = sub.substring(lastMinusPos + 1,
								lastMinusPos + 1 + unlockCodeLen);

						// The unlock code comes reversed
						unlockCode = "" + unlockCode.charAt(4)
								+ unlockCode.charAt(3) + unlockCode.charAt(2)
								+ unlockCode.charAt(1) + unlockCode.charAt(0);
						if (unlockCode.equalsIgnoreCase(IAPLib.getUnlockCode())) {
							errorCode = Integer.parseInt(errorStr);
						}
					}
				} catch (Exception e) {
					;
				}
			}
			return errorCode;
		}
	}
	
	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#purchase(java.lang.String)
	 */
	@Override
	public void purchase(String contentIdSMS) {

		// Cleared here so AwaitResponseTimer only searches the inbox if something sets this flag
		// later in the flow.
		IAPLib.m_receiverRegistered = false;
		
		// After requesting SEND_SMS, the code waits 50 ms and re-reads the permission state once;
		// if it is still missing, the purchase fails with error -16.
		UtilsWrapper.checkAndRequestPermission(new String[] { "android.permission.SEND_SMS" });

		if (!UtilsWrapper.hasSendSmsPermission) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				; 
			}

			UtilsWrapper.updateStatusListPermission();
		}
		if (!UtilsWrapper.hasSendSmsPermission) {
			IAPLib.setSMSSent(false);
			IAPLib.setResult(3);
			IAPLib.setError(-16);
			RMS.rmsSave(AppConfig.rmsKeys[0], "0");
			return;
		}

		// With WP IAP in use, the method returns before any SMS state is touched or any result is
		// set.
		if (IAPLib.IsUseWPIAP()) {
			return;
		}

		// Marks the send as started so SmsSentReceiver will accept the coming broadcast.
		IAPLib.setSendSMSStarted(true);
		IAPLib.setSMSSent(false);
		RMS.rmsSave(AppConfig.rmsKeys[0], "0");

		smsMessage = "";
		if (!isValid(platformId)) {
			// Load the last saved platform id
			platformId = RMS.rms_LoadInfo(46);
		}

		// smsKeyword becomes the first word of the SMS.
		String platformidAsString = smsKeyword;
		String demoCode = IAPLib.getDemoCode();
		String unlockCode = IAPLib.getUnlockCode();
		String platformIdURL = platformId;
		String productId = this.productId;
		String language = IAPLib.getLanguage().toUpperCase(Locale.US);
		// The customer id field is appended only when a download code replaces this "0" default.
		String customerId = "0";
		if (IAPLib.getDownloadCode() != null
				&& !IAPLib.getDownloadCode().equals("")) {
			customerId = IAPLib.getDownloadCode();
		}
		String hdidfv = Device.getDeviceId();
		String imeiNonce = XPlayer.getDevice().secondaryId;
		String playerBalance = String.valueOf(RMS.getLastVirtualCurrency());
		int sms_ctr = RMS.getSMSCounter();
		// An empty or missing sequence number in slot 44 is sent as "0".
		String sms_seq_nr = RMS.rms_LoadInfo(44);
		if (sms_seq_nr == null || sms_seq_nr.equals("")) {
			sms_seq_nr = "0";
		}
		String shopuser_id = RMS.rms_LoadInfo(48);
		String sms_trx_id = RMS.rms_LoadInfo(55);

		if (language == null || language.equals("")) {
			language = Locale.getDefault().getLanguage()
					.toUpperCase(Locale.US);
		}

		// A missing demo code, unlock code, platform id or product id fails with error -5, and an
		// invalid content id fails with error -2, before anything is sent.
		if (!isValid(demoCode)
				|| !isValid(unlockCode) || !isValid(platformIdURL)
				|| !isValid(productId)) {
			IAPLib.setResult(3);
			IAPLib.setError(-5);
			return;
		}

		if (!isValid(contentIdSMS)) {
			// It is not valid
			IAPLib.setResult(3);
			IAPLib.setError(-2);
			return;
		}

		// The 8-bit header is "10000001", or "10000000" when billingType is "7".
		String id2 = "10000001";
		if (billingType.equals("7")) {
			id2 = "10000000";
		}

		// ID flag
		String binMessage = id2;

		// Append demo code
		binMessage += SMSUtils.generateBinaryString(
				demoCode.length() < 5 ? "000000" : "100011", demoCode);

		binMessage += SMSUtils.generateBinaryString("011011", unlockCode);
		binMessage += SMSUtils.generateBinaryString("000011", productId);
		binMessage += SMSUtils.generateBinaryString("000100", language);
		binMessage += SMSUtils.generateBinaryString("000101", "32");
		binMessage += SMSUtils.generateBinaryString("010000", contentIdSMS);

		if (!customerId.equals("0")) {
			binMessage += SMSUtils.generateBinaryString("000111", customerId);
		}

		// Unless the HDIDFV update value is 2, the device id is sent under its detected type,
		// falling back to "111111", and imeiNonce is used only when there is no device id. When
		// the value is 2, only imeiNonce is sent.
		if (IAPLib.Get_HDIDFV_Update() != 2) {
			if (hdidfv != null && !hdidfv.equals("null")) {
				String hdidfvType = SMSUtils.getIMEIType(hdidfv);
				if (hdidfvType == null) {
					hdidfvType = "111111";
				}
				binMessage += SMSUtils.generateBinaryString(hdidfvType, hdidfv);
			} else if (imeiNonce != null && !imeiNonce.equals("null")) {
				binMessage += SMSUtils.generateBinaryString("011001", imeiNonce);
			}
		}

		if (imeiNonce != null && !imeiNonce.equals("null")
				&& IAPLib.Get_HDIDFV_Update() == 2) {
			binMessage += SMSUtils.generateBinaryString("011001", imeiNonce);
		}

		binMessage += SMSUtils.generateBinaryString("001110", playerBalance);
		binMessage += SMSUtils.generateBinaryString("001111", String.valueOf(sms_ctr));

		// Sequence nr
		binMessage += SMSUtils.generateBinaryString("010110", sms_seq_nr);

		// The shop user id and SMS transaction id from validateLimits are appended only when their
		// slots are non-empty.
		if (shopuser_id != null && !shopuser_id.equals("")) {
			// Append shop user id
			binMessage += SMSUtils.generateBinaryString("011000", shopuser_id);
		}

		if (sms_trx_id != null && !sms_trx_id.equals("")) {
			binMessage += SMSUtils.generateBinaryString("011101", sms_trx_id);
		}

		binMessage += SMSUtils.generateBinaryString("100000", platformIdURL);

		// Pad with zeros to a whole number of bytes
		int binLen = binMessage.length();
		int extraZeros = binLen % 8;
		if (extraZeros != 0) {
			while (true) {
				binMessage += "0";
				binLen = binMessage.length();
				extraZeros = binLen % 8;
				if (extraZeros == 0) {
					break;
				}
			}
		}

		// The key is looked up by name and converted from hex to the byte array that XXTEA uses.
		String strKey = IAPLib.GetIAPKey(SUtils
				.getStringRS(R.string.k_kSMS));

		byte[] key = XXTEA.GetByteArrayFromHexString(strKey);

		// Split the string to array of bytes
		byte[] v = SMSUtils.BinaryStringToByteArray(binMessage);
		byte[] encry = XXTEA.XXTEA_Encrypt(v, key);

		// Base32 alphabet
		char[] characters = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();

		StringBuilder sb = new StringBuilder("");

		// Since 1 letter contains 5 bits
		int input_length = encry.length;
		// Each 5 bytes (40 bits) become 8 characters of 5 bits each. For example, 16 bytes give
		// (16+4)/5 = 4 groups, or 32 characters.
		int numberOfGroups = (input_length + 4) / 5;

		char[] arr = new char[numberOfGroups * 8];
		int j = 0;
		int i = 0;
		for (; i + 4 < input_length; i += 5) {
			// Packs 5 bytes big-endian into the low 40 bits; the shift of 35 takes the highest 5
			// bits, which are written to j+0.
			long bin = (long) (encry[i + 0] & 0xFF) << 32
					| (long) (encry[i + 1] & 0xFF) << 24
					| (long) (encry[i + 2] & 0xFF) << 16
					| (long) (encry[i + 3] & 0xFF) << 8
					| (long) (encry[i + 4] & 0xFF);

			// Get the 5 bits
			arr[j + 7] = characters[(byte) ((bin >> 0) & 0x1F)];
			arr[j + 6] = characters[(byte) ((bin >> 5) & 0x1F)];
			arr[j + 5] = characters[(byte) ((bin >> 10) & 0x1F)];
			arr[j + 4] = characters[(byte) ((bin >> 15) & 0x1F)];
			arr[j + 3] = characters[(byte) ((bin >> 20) & 0x1F)];
			arr[j + 2] = characters[(byte) ((bin >> 25) & 0x1F)];
			arr[j + 1] = characters[(byte) ((bin >> 30) & 0x1F)];
			arr[j + 0] = characters[(byte) ((bin >> 35) & 0x1F)];

			j += 8;
		}
		// A final partial group treats the missing bytes as zero bits and emits 7, 5, 4 or 2
		// characters for 4, 3, 2 or 1 leftover bytes, then fills the group with spaces.
		if (i + 4 == input_length) {
			long bin = (long) (encry[i + 0] & 0xFF) << 32
					| (long) (encry[i + 1] & 0xFF) << 24
					| (long) (encry[i + 2] & 0xFF) << 16
					| (long) (encry[i + 3] & 0xFF) << 8;

			// Get the 5 bits, pad the rest of the group with spaces
			arr[j + 0] = characters[(byte) ((bin >> 35) & 0x1F)];
			arr[j + 1] = characters[(byte) ((bin >> 30) & 0x1F)];
			arr[j + 2] = characters[(byte) ((bin >> 25) & 0x1F)];
			arr[j + 3] = characters[(byte) ((bin >> 20) & 0x1F)];
			arr[j + 4] = characters[(byte) ((bin >> 15) & 0x1F)];
			arr[j + 5] = characters[(byte) ((bin >> 10) & 0x1F)];
			arr[j + 6] = characters[(byte) ((bin >> 5) & 0x1F)];
			arr[j + 7] = ' ';
		} else if (i + 3 == input_length) {
			long bin = (long) (encry[i + 0] & 0xFF) << 32
					| (long) (encry[i + 1] & 0xFF) << 24
					| (long) (encry[i + 2] & 0xFF) << 16;

			// Get the 5 bits, pad the rest of the group with spaces
			arr[j + 0] = characters[(byte) ((bin >> 35) & 0x1F)];
			arr[j + 1] = characters[(byte) ((bin >> 30) & 0x1F)];
			arr[j + 2] = characters[(byte) ((bin >> 25) & 0x1F)];
			arr[j + 3] = characters[(byte) ((bin >> 20) & 0x1F)];
			arr[j + 4] = characters[(byte) ((bin >> 15) & 0x1F)];
			arr[j + 5] = ' ';
			arr[j + 6] = ' ';
			arr[j + 7] = ' ';
		} else if (i + 2 == input_length) {
			long bin = (long) (encry[i + 0] & 0xFF) << 32
					| (long) (encry[i + 1] & 0xFF) << 24;

			// Get the 5 bits, pad the rest of the group with spaces
			arr[j + 0] = characters[(byte) ((bin >> 35) & 0x1F)];
			arr[j + 1] = characters[(byte) ((bin >> 30) & 0x1F)];
			arr[j + 2] = characters[(byte) ((bin >> 25) & 0x1F)];
			arr[j + 3] = characters[(byte) ((bin >> 20) & 0x1F)];
			arr[j + 4] = ' ';
			arr[j + 5] = ' ';
			arr[j + 6] = ' ';
			arr[j + 7] = ' ';
		} else if (i + 1 == input_length) {
			long bin = (long) (encry[i + 0] & 0xFF) << 32;

			// Get the 5 bits, pad the rest of the group with spaces
			arr[j + 0] = characters[(byte) ((bin >> 35) & 0x1F)];
			arr[j + 1] = characters[(byte) ((bin >> 30) & 0x1F)];
			arr[j + 2] = ' ';
			arr[j + 3] = ' ';
			arr[j + 4] = ' ';
			arr[j + 5] = ' ';
			arr[j + 6] = ' ';
			arr[j + 7] = ' ';
		}
		// Padding spaces can only occur at the end, since the partial group is last; the trim at
		// the end of the message removes them.
		sb.append(new String(arr));
		String smsMsg = sb.toString();

		// Produces "<keyword> GLOrder <code>". appendMessage skips null values, so a null keyword
		// drops the first word.
		appendMessage(platformidAsString);
		appendMessage("GLOrder");
		appendMessage(smsMsg);
		smsMessage = smsMessage.trim();

		IAPLib.setSMSBeingSent(true);
		IAPLib.setResult(1);
		attemptCount = 0;

		// The prefilled-SMS dialog is used when flowType is 45 or the JAD property is "1";
		// otherwise the SMS is sent directly by SmsSender.
		boolean itemFlag = flowType == 45;
		if (itemFlag || SUtils.getJADProperty(
			SUtils.getStringRS(R.string.k_getJADEnableFlowPrefilledSMS)) != null
			&& SUtils.getJADProperty(
				SUtils.getStringRS(R.string.k_getJADEnableFlowPrefilledSMS)).equals("1")) {
			final String smsMessageFinal = smsMessage;
			if (dialog == null || !dialog.isShowing()) {
				if (!dialogPending) {
					// Pending to create new dialog
					dialogPending = true;
					try {
						// The dialog is built on the UI thread and SmsDialogShower runs on its own
						// thread; any exception here is swallowed and nothing is sent.
						IAPLib.getMainActivity().runOnUiThread(new SmsDialog(SMSBilling.this, smsMessageFinal));
						new SmsDialogShower(SMSBilling.this).start();
					} catch (Exception ex) {
					}
				}
			}
		} else {
			new SmsSender(this).start();
		}
	}

	/**
	 * Append message.
	 *
	 * @param newMessage the new message
	 */
	public final void appendMessage(String newMessage) {
		// Each value is followed by a space as a separator, so callers trim the final message.
		if (newMessage != null) {
			// Add an exit value between different value types
			smsMessage += newMessage + " ";
		}
	}

	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#loadSavedState()
	 */
	@Override
	public String loadSavedState() {
		// Mirrors saveState: slots 30 to 33 restore the billing fields, and slot 28 returns the
		// saved billing state.
		smsKeyword = RMS.rms_LoadInfo(30);
		billingData = RMS.rms_LoadInfo(31);
		productId = RMS.rms_LoadInfo(32);
		billingType = RMS.rms_LoadInfo(33);

		return RMS.rms_LoadInfo(28);
	}

	/* (non-Javadoc)
	 * @see app.iap.billing.core.model.BaseBilling#saveState(java.lang.String)
	 */
	@Override
	public void saveState(String billingState) {
		RMS.rms_SaveInfo(billingState, 28);
		RMS.rms_SaveInfo(smsKeyword, 30);
		RMS.rms_SaveInfo(billingData, 31);
		RMS.rms_SaveInfo(productId, 32);
		RMS.rms_SaveInfo(billingType, 33);

		// Writes the shop profile's platform id to slot 46, the slot purchase falls back to when
		// platformId is not valid.
		RMS.rms_SaveInfo(IAPLib.getShopProfile()
						.platformIdUpdated, 46);

		if (IAPLib.IsUseWPIAP()) {
			// The WP hint is saved to slot 36 only when WP IAP is in use.
			RMS.rms_SaveInfo(getProperty("hint_wp8"), 36);
		}
	}
}
