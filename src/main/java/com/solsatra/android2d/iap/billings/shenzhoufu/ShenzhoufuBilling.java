package com.solsatra.android2d.iap.billings.shenzhoufu;

import java.util.Timer;
import java.util.TimerTask;

import app.billing.shenzhoufu.PaymentSubmitter;
import app.billing.shenzhoufu.PaymentVerifier;
import app.config.AppConfig;
import app.iap.billing.core.model.BaseBilling;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

/**
 * Prepaid-card billing: the card set by the game is posted to the submit URL, then the payment is
 * checked on the verify URL until it goes through (both URLs come with the feed's billing method).
 */
public class ShenzhoufuBilling extends BaseBilling {
	public static String cardNumber, cardPassword, cardMoney, cardType;
	public String deviceInfo, deviceExtras, submitUrl, verifyUrl, notifyUrl, paramD, game, content, ggi, gliveId, imei, transactionId;

	public ShenzhoufuBilling() {
		billingType = billingId = SUtils.getStringRS(R.string.k_ShenzhoufuBilling);
	}

	public void setCardInfo(String number, String password, int amount, int type) {
		cardNumber = number;
		cardPassword = password;
		cardMoney = String.valueOf(amount);
		cardType = String.valueOf(type);
	}

	@Override
	public void purchase(String contentId) {
		deviceInfo = proxyServer;
		deviceExtras = proxyPort;
		submitUrl = billingUrl;
		verifyUrl = getValue("verify_url");
		notifyUrl = getValue("notify_url");
		game = IAPLib.getDemoCode();
		content = contentId;
		money = String.valueOf(RMS.getLastVirtualCurrency());
		ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
		gliveId = Links.IAP_GetUserName() != null ? Links.IAP_GetUserName() : "0";
		imei = XPlayer.getDevice().getImei();
		paramD = SUtils.GetSerialKey();
		if (!isValid(submitUrl) || !isValid(verifyUrl) || !isValid(content) || !isValid(cardNumber) || !isValid(cardPassword)) {
			IAPLib.setResult(3);
			IAPLib.setError(-5);
			return;
		}
		IAPLib.setResult(1);
		String timestamp = Long.toString(System.currentTimeMillis());
		new PaymentSubmitter(this, timestamp, SUtils.getMD5String(content + "_" + imei + "_" + timestamp + "_SIGN_SALT_PLACEHOLDER")).start();
	}

	/** The card has been posted: the purchase is marked sent, as the SMS and web billings do. */
	public void onRequestSent() {
		RMS.rmsSave(AppConfig.rmsKeys[0], "1");
		RMS.rmsSave(AppConfig.rmsKeys[1], IAPLib.getUnlockCode());
		RMS.rmsSave(AppConfig.rmsKeys[2], String.valueOf(IAPLib.GetPackageIDPurchased()));
		RMS.rmsSave(AppConfig.rmsKeys[6], IAPLib.GetPackageTypePurchased());
	}

	/** Checks the payment again after a delay in seconds. */
	public static class AwaitBillingTimer extends TimerTask {
		public final int retry;
		public final ShenzhoufuBilling billing;

		AwaitBillingTimer(int retry, ShenzhoufuBilling billing) {
			this.retry = retry;
			this.billing = billing;
		}

		public static void start(long delay, int retry, ShenzhoufuBilling billing) {
			new Timer().schedule(new AwaitBillingTimer(retry, billing), delay * 1000);
		}

		@Override
		public void run() {
			new PaymentVerifier(billing, retry).start();
		}
	}
}
