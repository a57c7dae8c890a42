package com.solsatra.android2d.iap.utils;

import app.iap.crm.HttpRequest;
import app.iap.crm.PurchaseResult;

import org.json.JSONObject;

/**
 * Drives one CRM/billing request through an HttpRequest and keeps its outcome:
 * responseCode 0 = success (HTTP 200/201 with a body), 40 = empty or refused reply,
 * -100 = still running, -2 = network error, other values = the HTTP status (403/429 limits...).
 */
public class XPlayer {

	/** "TextHtml"/"TextPlain" ask the server for that reply format; "" for the default. */
	public static String contentFormat = "";

	private static Device device;

	public HttpRequest httpRequest;
	public int responseCode = -100;
	public String nonce = "";
	public String responseHash;
	public JSONObject responseJson;
	public long requestStartTime;
	private boolean pipeReply;

	public XPlayer(Device device, boolean prefixBody) {
		this(device, prefixBody, "");
	}

	public XPlayer(Device device, boolean prefixBody, String acceptEncoding) {
		XPlayer.device = device;
		httpRequest = new HttpRequest(this, prefixBody, acceptEncoding);
	}

	public static Device getDevice() {
		if (device == null)
			device = new Device();
		return device;
	}

	/** The carrier proxy of the current device: ready when a host and a numeric port are known. */
	public static PurchaseResult getCarrier() {
		PurchaseResult r = new PurchaseResult();
		Device d = getDevice();
		if (d.proxyHost != null && d.proxyHost.length() > 0 && SUtils.parseIntNumber(d.proxyPort) > 0) {
			r.ready = true;
			r.message = d.proxyHost;
			r.code = SUtils.parseIntNumber(d.proxyPort);
		}
		return r;
	}

	/** Field n of a '|'-separated reply ("SUCCESS|x|code|trx"), or null when it has fewer fields. */
	public static String getValue(String response, int field) {
		if (response == null)
			return null;
		String[] parts = response.split("\\|", -1);
		return field < parts.length ? parts[field] : null;
	}

	/** method: 0 GET, 1 POST, 2 PUT (HttpRequest.HTTP_METHODS). */
	public void sendRequest(String url, String params, int method) {
		responseCode = -100;
		responseJson = null;
		responseHash = null;
		requestStartTime = System.currentTimeMillis();
		httpRequest.requestMethod = method;
		httpRequest.execute(url, params);
	}

	public void requestUrl(String url) {
		sendRequest(url, "", 0);
	}

	/** GET of a prepaid/UMP transaction status; the reply is "SUCCESS|..." or "FAILURE|...". */
	public void checkTransactionStatus(String url, String transactionId, String time, String imei, String sign) {
		pipeReply = true;
		sendRequest(url, "trx_id=" + transactionId + "&ts=" + time + "&imei=" + imei + "&sign=" + sign, 0);
	}

	/** True once the request named by action has ended; responseCode then holds its outcome. */
	public boolean isRequestDone(String action) {
		return isRequestDone();
	}

	public boolean isRequestDone() {
		if (httpRequest.busy)
			return false;
		if (responseCode == 200 || responseCode == 201) {
			String body = httpRequest.response;
			if (body == null || body.length() == 0 || httpRequest.finished)
				responseCode = 40;
			else if (pipeReply)
				responseCode = "SUCCESS".equals(getValue(body, 0)) ? 0 : 40;
			else
				responseCode = 0;
		} else if (responseCode == -100) {
			responseCode = -2;
		}
		return true;
	}

	public boolean isDone() {
		return isRequestDone();
	}

	public String getNonce() {
		return nonce;
	}

	public void setResponseText(String text) {
		try {
			responseJson = new JSONObject(text);
		} catch (Exception e) {
			responseJson = null;
		}
	}

	public void setInAppHash(String hash) {
		responseHash = hash;
	}

	public String getResponseValue(String key) {
		return responseJson == null ? "" : responseJson.optString(key);
	}

	public void setResponseCode(int code) {
		responseCode = code;
	}
}
