package app.iap.billing.core.ui;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.MyWebView;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;

/**
 * Runs on the UI thread after a payment page has loaded. A page whose address carries
 * "&error=...&message=" ends the purchase: error 0 keeps the purchase id ("&id=") and the
 * transaction id ("&trxid=") and finishes it, any other value fails it with that error.
 * Other pages are part of the payment flow and leave the view open.
 */
public class UiUpdateTask implements Runnable {
	public final MyWebView activity;

	public UiUpdateTask(MyWebView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String url = activity.webView.getUrl();
		if (url == null || !url.contains("&error=") || !url.contains("&message="))
			return;
		int error = SUtils.parseIntNumber(activity.getUrlError());
		activity.purchaseFinished = true;
		if (error == 0) {
			if (url.contains("&id=") && url.contains("&trxid=")) {
				RMS.saveWAPPurchaseID(activity.getUrlId());
				RMS.saveOrderID(activity.getUrlTransactionId());
			}
			MyWebView.billingListener.finishPurchase();
		} else {
			IAPLib.setResult(3);
			IAPLib.setError(error);
		}
		activity.closeWebView();
	}
}
