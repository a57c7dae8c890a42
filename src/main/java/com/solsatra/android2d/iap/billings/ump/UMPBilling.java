package com.solsatra.android2d.iap.billings.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import app.iap.billing.core.model.BaseBilling;
import ump.billing.tasks.FirstSmsSender;
import ump.billing.tasks.PaymentStatusPoller;
import ump.billing.tasks.SecondSmsSender;
import ump.billing.tasks.TransactionVerifier;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

/**
 * Two-SMS billing: the purchase URL gives a transaction and the texts of two SMS; once the player
 * confirms, both are sent in turn, then the status URL is asked until the payment went through.
 */
public class UMPBilling extends BaseBilling {
	public String deviceContext, deviceConfig, purchaseUrl, statusUrl, gameCode, content, ggi, gliveId, imei, umpVersion, paramD, extraParam, transactionId;
	public String firstSmsNumber, firstSmsText, secondSmsNumber, secondSmsText;
	public Activity activity;
	public Dialog confirmDialog;

	public UMPBilling() {
		billingType = billingId = SUtils.getStringRS(R.string.k_UMPBilling);
	}

	@Override
	public void purchase(String contentId) {
		deviceContext = proxyServer;
		deviceConfig = proxyPort;
		purchaseUrl = billingUrl;
		statusUrl = getValue("status_url");
		umpVersion = getValue("ump_version");
		extraParam = getValue("extra_param");
		firstSmsNumber = shortcode;
		secondSmsNumber = getValue("second_shortcode");
		gameCode = IAPLib.getDemoCode();
		content = contentId;
		money = String.valueOf(RMS.getLastVirtualCurrency());
		ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
		gliveId = Links.IAP_GetUserName() != null ? Links.IAP_GetUserName() : "0";
		imei = XPlayer.getDevice().getImei();
		paramD = SUtils.GetSerialKey();
		activity = IAPLib.getMainActivity();
		if (!isValid(purchaseUrl) || !isValid(statusUrl) || !isValid(content)) {
			IAPLib.setResult(3);
			IAPLib.setError(-5);
			return;
		}
		IAPLib.setResult(1);
		final String timestamp = Long.toString(System.currentTimeMillis());
		final String sign = SUtils.getMD5String(content + "_" + imei + "_" + timestamp + "_UMP_SALT_PLACEHOLDER");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String text = getText("purchase_confirm");
				confirmDialog = new AlertDialog.Builder(activity).setCancelable(false)
						.setMessage(text != null ? text : formattedPrice)
						.setPositiveButton(SUtils.getLocalizedString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								IAPLib.setSMSBeingSent(true);
								new FirstSmsSender(UMPBilling.this).start();
							}
						})
						.setNegativeButton(SUtils.getLocalizedString(R.string.btn_canel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								IAPLib.setResult(3);
								IAPLib.setError(-100);
							}
						}).create();
				new TransactionVerifier(UMPBilling.this, timestamp, sign).start();
			}
		});
	}

	/** Result of sending the first SMS (then the second is sent) or the second (then the payment is checked). */
	public class SmsSentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SUtils.getContext().unregisterReceiver(this);
			if (getResultCode() != Activity.RESULT_OK) {
				IAPLib.setSMSSent(false);
				IAPLib.setResult(3);
				IAPLib.setError(-9);
			} else if ("MO1_SENT".equals(intent.getAction())) {
				new SecondSmsSender(UMPBilling.this).start();
			} else {
				IAPLib.setSMSSent(true);
				new PaymentStatusPoller(UMPBilling.this, 0).start();
			}
		}
	}

	/** Asks the status URL again after a delay in seconds. */
	public static class AwaitBillingTimer extends TimerTask {
		public final int attempt;
		public final UMPBilling billing;

		AwaitBillingTimer(int attempt, UMPBilling billing) {
			this.attempt = attempt;
			this.billing = billing;
		}

		public static void start(long delay, int attempt, UMPBilling billing) {
			new Timer().schedule(new AwaitBillingTimer(attempt, billing), delay * 1000);
		}

		@Override
		public void run() {
			new PaymentStatusPoller(billing, attempt).start();
		}
	}
}
