package app.iap.billing.core.model;

import java.util.Hashtable;

import app.iap.crm.ProductCatalog;

import com.solsatra.android2d.iap.IAPLib;

/**
 * One billing method of a shop item, as the CRM feed describes it. IAPLib drives every billing
 * through these hooks; each billing overrides the steps it has.
 */
public abstract class BaseBilling {
	/** billingId: the billing's own name (key in the item's billings); billingType starts as that name, a feed may set its own. */
	public String billingId, billingType, price, formattedPrice, currency, priceId, tier;
	public String contentId, itemContentId, trackingUid, profileId, subscriptionId;
	public String itemIndex = "";
	public int flowType;
	public String shortcode, smsKeyword, billingUrl, tnc, billType, money, verifyUrl, billingResultUrl;
	public String proxyServer, proxyPort, simOperator, networkOperator, productId, billingData, accountId;
	public int transactionType;
	public Hashtable<String, String> details = new Hashtable<String, String>();
	public Hashtable<String, String> attributes = new Hashtable<String, String>();

	/** CRM pre-transaction for the item: 0 goes on, 403/429 are purchase limits, -1000 an error. */
	public int validateLimits(ProductCatalog item) {
		return 0;
	}

	/** Starts the payment of the content id. */
	public void purchase(String contentId) {
	}

	/** CRM transaction; restore asks for an item bought before. */
	public void sendTransaction(String contentId, String rData, String shop, String extra, boolean restore) {
	}

	/** Sends the last transaction again. */
	public void verifyPurchase(boolean restore) {
	}

	/**
	 * Checks a payment that has no transaction id yet, once its unlock code was found right. A billing with no
	 * check of its own ends the purchase there, as IAPLib.VerifyProcess does offline.
	 */
	public void checkPurchase() {
		IAPLib.setResult(7);
		IAPLib.cleanStatus();
	}

	public boolean hasPendingPurchase() {
		return false;
	}

	/** True when a finished purchase was waiting and is now reported. */
	public boolean isPurchaseVerified() {
		return false;
	}

	public void addRestoreItem(String contentId, String orderId, String carrier, String extra, boolean restore) {
		sendTransaction(contentId, orderId, carrier, extra, restore);
	}

	/** Takes back what saveState kept of the purchase in progress (a billing rebuilt from RMS); gives back the saved state. */
	public String loadSavedState() {
		return null;
	}

	/** Keeps in RMS what the purchase about to start needs to go on later; IAPLib gives the short code as the state. */
	public void saveState(String state) {
	}

	/** Called when a web page has sent the purchase on its own. */
	public void finishPurchase() {
		IAPLib.setResult(2);
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setDetail(String key, String value) {
		details.put(key, value);
	}

	public String getText(String key) {
		return details.get(key);
	}

	public String getProperty(String key) {
		return details.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getValue(String key) {
		return attributes.get(key);
	}

	public String getPrice() {
		return price;
	}

	public String getDisplayPrice() {
		return formattedPrice;
	}

	public String getExtraFlowText() {
		return getText("build_price_postfix");
	}

	public String getCarrierName() {
		return getText("carrier_name");
	}

	public String getShopName() {
		return getCarrierName();
	}

	public String getPackOrderInfo() {
		return getCarrierName();
	}

	public String getPurchaseContentId() {
		return IAPLib.GetLastContentIdPurchased();
	}

	public boolean isPromoActive() {
		return isValid(getValue("promotion"));
	}

	public boolean isValid(String s) {
		return s != null && s.length() > 0;
	}

	public boolean isValidNumber(String number) {
		return isValid(number) && number.replace("+", "").matches("[0-9]+");
	}
}
