/*
 * Builds tracking events for the demo-unlock and purchase flow and hands each one to a native
 * tracker as an event id plus a JSON parameter string. Screen changes come in through
 * isCheckingVistedScreen, which turns layout ids into tracking screen ids using the pairs in
 * UnlockCodes.codes, remembers the last listed layout in currentScreenId and sends a visit event
 * for selected target screens. The send methods fill a PurchaseEvent from preferences, the current
 * SMS profile, Wallet and SMS state, and each one ends in trackEvent, which serializes the
 * parameters according to the event id. promoSuffix, promoPercentage and purchaseLocation are
 * static state shared across calls; sendBuyEvent can rewrite promoPercentage, and the wallet
 * senders then reuse that value.
 */
package com.solsatra.android2d.demounlocker;

import app.sms.PurchaseEvent;
import app.sms.UnlockCodes;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSGLOT3
{
    /**
     * Starts at -1, so the first check finds no previous screen (unless -1 is itself a listed
     * layout id) and sends no visit event.
     */
    public static int currentScreenId;
    /**
     * When non-null it is appended after a hyphen to the pack name in sendBuyEvent,
     * sendBuyWalletEvent and sendBuyPayTMEvent, and it takes priority over the promo-state suffix
     * "1".
     */
    public static String promoSuffix;
    /**
     * Sent as price_promo_percentage; sendBuyEvent recomputes it when local profiles are used, and
     * the two wallet senders reuse the last value.
     */
    public static int promoPercentage;
    /**
     * Purchase location used by the same three senders; the digp event sets its own fixed value.
     */
    public static int purchaseLocation;
    /** Tracking id of the demo-ended screen (with or without ads). */
    public static int demoEndedId;
    
    static {
        SMSGLOT3.currentScreenId = -1;
        SMSGLOT3.purchaseLocation = 193703;
    }
    
    /**
     * UnlockCodes.codes holds flat pairs: each even index is a layout id and the next odd index is
     * its tracking screen id. Only even indices are compared, so for codes {10, 500, 20, 600} the
     * value 20 is found but 500 is not.
     */
    public static boolean CheckScreenIDInList(final int n) {
        boolean b2;
        final boolean b = b2 = false;
        int n2 = 0;
        while (true) {
            b2 = b;
            if (n2 >= UnlockCodes.codes.length) {
                break;
            }
            if (UnlockCodes.codes[n2] == n) {
                b2 = true;
                break;
            }
            n2 += 2;
        }
        return b2;
    }
    
    /**
     * Returns the id stored right after the matching layout id, or -1 if there is none; with the
     * same codes, 20 gives 600 and 30 gives -1.
     */
    public static int GetScreenID(final int n) {
        int n2 = 0;
        int n3;
        while (true) {
            n3 = -1;
            if (n2 >= UnlockCodes.codes.length) {
                break;
            }
            if (UnlockCodes.codes[n2] == n) {
                n3 = UnlockCodes.codes[n2 + 1];
                break;
            }
            n2 += 2;
        }
        return n3;
    }
    
    /**
     * Maps a profile type of "0", "1" or "2" from Start to one of three tracking constants and
     * anything else to -1; the wallet variant below applies the same mapping to the wallet profile
     * type.
     */
    public static int getProfileTypeForTracking() {
        if (Start.getProfileType().equalsIgnoreCase("0")) {
            return 218642;
        }
        if (Start.getProfileType().equalsIgnoreCase("1")) {
            return 218643;
        }
        if (Start.getProfileType().equalsIgnoreCase("2")) {
            return 218644;
        }
        return -1;
    }
    
    public static int getProfileTypeForTrackingWallet() {
        if (Start.getProfileTypeWalllet().equalsIgnoreCase("0")) {
            return 218642;
        }
        if (Start.getProfileTypeWalllet().equalsIgnoreCase("1")) {
            return 218643;
        }
        if (Start.getProfileTypeWalllet().equalsIgnoreCase("2")) {
            return 218644;
        }
        return -1;
    }
    
    public static void initGLOT() {
    	SMSUtils.log("SMSGLOT3", " Federation.CreateAnonymousName() SMSGLOT3 = "
				+ SMSModel.titleText);
        // Passes on the unlock flag stored in preferences, read as a boolean.
        SetUnlockedTnBForGLOT(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));
    }
    
    /**
     * Converts both the target layout and the stored one into tracking ids, decides whether a
     * visit event is due, then records the target as the current screen.
     */
    public static void isCheckingVistedScreen(final int n) {
        final int generalID = GetScreenID(n);
        final int generalID2 = GetScreenID(SMSGLOT3.currentScreenId);
        // The from-screen id has already been taken, so this value only affects later calls, and
        // SaveCurrentScreenID overwrites it again whenever n is a listed layout.
        if (SMSModel.codeEntryMode && n == R.layout.layout_input_code && SMSGLOT3.currentScreenId == R.layout.layout_note_recovery) {
            SMSGLOT3.currentScreenId = 111111;
        }
        SMSUtils.log("SMSGLOT3", "isCheckingVistedScreen: screen_to = " + generalID + " screen_form " + generalID2);
        // An event goes out only when the screen changes, the target is one of the listed tracking
        // ids (216528 only while a wrapper launch is pending) and both ids were found; for
        // example, moving from tracking id 600 to 205774 sends (600, 205774).
        if (generalID != generalID2 && (generalID == 205774 || generalID == 205775 || generalID == 205777 || generalID == 209745 || generalID == 241225 || (SMS.wrapperLaunchPending && generalID == 216528)) && generalID2 != -1 && generalID != -1) {
            sendVisitScreenEvent(generalID2, generalID);
        }
        // Saved after the check, so the next call compares against this screen; an unlisted layout
        // leaves currentScreenId as it was.
        SaveCurrentScreenID(n);
    }
    
    /**
     * Provided by a native library; trackEvent catches UnsatisfiedLinkError when that library is
     * not loaded.
     */
    native public static void nativeTrackEvent(final int eventId, final String params);
    
    public static void SaveCurrentScreenID(final int n) {
        if (CheckScreenIDInList(n)) {
            SMSGLOT3.currentScreenId = n;
        }
    }
    
    public static void SetUnlockedTnBForGLOT(final boolean b) {
    }
    
    public static void sendAgeEvent(int age, int gender) {
        SMSUtils.log("Age gate", "sendAgeEvent");
        PurchaseEvent event = new PurchaseEvent();
        event.eventId = 187101;
        // Age is sent as 0 when age tracking is unavailable.
        if (!SMSUtils.isTrackingAgeAvailable()) {
            age = 0;
        }
        event.age = age;
        // Gender 0, 1 and 2 map to tracking constants. The checks run in sequence on the updated
        // value, but every constant is above 2, so a mapped value is not mapped again and any
        // other value is sent unchanged.
        if (gender == 0) {
            gender = 214607;
        }
        if (gender == 1) {
            gender = 212301;
        }
        if (gender == 2) {
            gender = 212302;
        }
        event.gender = gender;
        trackEvent(event);
    }
    
    /**
     * Records a purchase through the digp profile with a fixed purchase location, zero promo
     * percentages and the promoted game copied from SMS.
     */
    public static void sendBuyDigpEvent() {
        SMSUtils.log("SMSGLOT3", "sendBuyDigpEvent");
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 51806;
        purchaseEvent.billingType = 167564;
        purchaseEvent.countryCode = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
        purchaseEvent.currencyCode = SMSModel.getCurrentProfileProperty(16);
        purchaseEvent.iapAction = 234667;
        try {
            String s;
            // With local profiles the price comes from the digp profile of the current slot;
            // otherwise it comes from the current profile.
            if (SMSModel.useLocalProfilesMap) {
                s = Start.model.getSMSProfileManagerFormCurrentSlot().digpProfile.getProperty(10);
            }
            else {
                s = SMSModel.getCurrentProfileProperty(10);
            }
            // Commas become dots, so "4,99" parses as 4.99; an unparsable price is logged and
            // pricePaid keeps its earlier value.
            purchaseEvent.pricePaid = Float.valueOf(s.replaceAll(",", ".").trim());
        }
        catch (NumberFormatException ex) {
            SMSUtils.log("NumberFormatException: " + ex.getMessage());
        }
        purchaseEvent.storeCertificate = "0";
        purchaseEvent.transactionId = SMSModel.confirmationCode;
        purchaseEvent.packName = SMSModel.getPackageNameForDigp();
        purchaseEvent.extraData = purchaseEvent.packName;
        purchaseEvent.purchaseLocation = 216526;
        purchaseEvent.pricePromoPercentage = 0;
        purchaseEvent.quantityPromoPercentage = 0;
        purchaseEvent.promotedGame = SMS.gameCodeCopy;
        purchaseEvent.profileType = getProfileTypeForTracking();
        trackEvent(purchaseEvent);
    }
    
    /**
     * Records a standard game purchase; currency and price come from stored preferences when the
     * current slot has no profile, and from that profile otherwise.
     */
    public static void sendBuyEvent() {
        SMSUtils.log("SMSGLOT3", "SendBuyEvent");
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 51806;
        purchaseEvent.billingType = 167564;
        purchaseEvent.countryCode = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
        float gamePrice;
        if (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            purchaseEvent.currencyCode = SMSUtils.getPreferenceString("PREFERENCES_PROFILE_CURRENCY");
            gamePrice = Float.parseFloat(SMSUtils.getPreferenceString("PREFERENCES_PROFILE_PRICE"));
        }
        else {
            purchaseEvent.currencyCode = SMSModel.getCurrentProfileProperty(16);
            gamePrice = SMSModel.getGamePrice();
        }
        purchaseEvent.pricePaid = gamePrice;
        purchaseEvent.iapAction = 204320;
        purchaseEvent.pricePaid = SMSModel.getGamePrice();
        purchaseEvent.storeCertificate = "0";
        purchaseEvent.transactionId = SMSModel.confirmationCode;
        purchaseEvent.packName = SMSModel.getPackageName();
        purchaseEvent.extraData = purchaseEvent.packName;
        // A promo suffix, or failing that the promo state, extends only extraData, so content_id
        // becomes for example "pack-1" while pack_name stays plain.
        if (SMSGLOT3.promoSuffix != null) {
            purchaseEvent.extraData = purchaseEvent.packName + "-" + SMSGLOT3.promoSuffix;
        }
        else if (DemoUnlock.isPromoState()) {
            purchaseEvent.extraData = purchaseEvent.packName + "-" + "1";
        }
        purchaseEvent.purchaseLocation = SMSGLOT3.purchaseLocation;
        // promoPercentage is recomputed only with local profiles; otherwise the last stored value
        // is sent.
        if (SMSModel.useLocalProfilesMap) {
            String s;
            String s2;
            if (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
                s = SMSUtils.getPreferenceString("PREFERENCES_PROFILE_PRICE_STANDARD");
                s2 = SMSUtils.getPreferenceString("PREFERENCES_PROFILE_PRICE");
            }
            else {
                s = Start.model.getSMSProfileManagerFormCurrentSlot().getStandardProfile().getProperty(10);
                s2 = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(10);
            }
            final String replace = s.replace(",", ".");
            final String replace2 = s2.replace(",", ".");
            SMSUtils.log(" formattedPriceStandard = " + replace + "  formattedPricePromo " + replace2);
            if (replace2 != null) {
                // Discount of the promo price against the standard price, truncated to an int:
                // standard "10,00" and promo "7,50" give 100 - 75 = 25, and 4.99 against 6.99
                // gives 28.
                SMSGLOT3.promoPercentage = (int)(100.0f - 100.0f * Float.parseFloat(replace2) / Float.parseFloat(replace));
            }
            SMSUtils.log(" m_Price_Promo_Percentage = " + SMSGLOT3.promoPercentage);
        }
        purchaseEvent.pricePromoPercentage = SMSGLOT3.promoPercentage;
        purchaseEvent.quantityPromoPercentage = 0;
        purchaseEvent.profileType = getProfileTypeForTracking();
        trackEvent(purchaseEvent);
    }
    
    /**
     * Wallet-style purchase whose price and transaction id come from the payTm fields of Wallet;
     * the country code falls back to UtilsWrapper when the stored one is null or empty.
     */
    public static void sendBuyPayTMEvent() {
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 51806;
        purchaseEvent.billingType = 339377;
        final String preferenceString = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
        if (preferenceString == null || preferenceString.equalsIgnoreCase("")) {
            purchaseEvent.countryCode = UtilsWrapper.getUserCountryInfo();
        }
        else {
            purchaseEvent.countryCode = preferenceString;
        }
        purchaseEvent.currencyCode = Wallet.currencyCode;
        purchaseEvent.currencyCode = "INR";
        purchaseEvent.iapAction = 204320;
        // A null or non-numeric price throws here because nothing catches it, and no event is
        // sent.
        purchaseEvent.pricePaid = Float.valueOf(Wallet.payTmPrice.trim());
        purchaseEvent.storeCertificate = "0";
        purchaseEvent.transactionId = Wallet.payTmTransactionId;
        purchaseEvent.packName = SMSModel.getPackageName();
        purchaseEvent.extraData = purchaseEvent.packName;
        // A promo suffix goes into both packName and extraData, while promo state adds "-1" to
        // extraData only.
        if (SMSGLOT3.promoSuffix != null) {
            purchaseEvent.packName = SMSModel.getPackageName() + "-" + SMSGLOT3.promoSuffix;
            purchaseEvent.extraData = purchaseEvent.packName;
        }
        else if (DemoUnlock.isPromoState()) {
            purchaseEvent.extraData = purchaseEvent.packName + "-1";
        }
        purchaseEvent.purchaseLocation = SMSGLOT3.purchaseLocation;
        purchaseEvent.pricePromoPercentage = SMSGLOT3.promoPercentage;
        purchaseEvent.quantityPromoPercentage = 0;
        purchaseEvent.profileType = getProfileTypeForTrackingWallet();
        trackEvent(purchaseEvent);
    }
    
    /**
     * Same flow as sendBuyPayTMEvent, but with the wallet billing type, Wallet.walletPrice and
     * Wallet.walletTransactionId; a null or non-numeric price throws the same way.
     */
    public static void sendBuyWalletEvent() {
        SMSUtils.log("SMSGLOT3", "sendBuyWalletEvent");
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 51806;
        purchaseEvent.billingType = 277089;
        final String preferenceString = SMSUtils.getPreferenceString("PREFERENCES_COUNTRY_CODE");
        if (preferenceString == null || preferenceString.equalsIgnoreCase("")) {
            purchaseEvent.countryCode = UtilsWrapper.getUserCountryInfo();
        }
        else {
            purchaseEvent.countryCode = preferenceString;
        }
        purchaseEvent.currencyCode = Wallet.currencyCode;
        purchaseEvent.currencyCode = "INR";
        purchaseEvent.iapAction = 204320;
        purchaseEvent.pricePaid = Float.valueOf(Wallet.walletPrice.trim());
        purchaseEvent.storeCertificate = "0";
        purchaseEvent.transactionId = Wallet.walletTransactionId;
        purchaseEvent.packName = SMSModel.getPackageName();
        purchaseEvent.extraData = purchaseEvent.packName;
        if (SMSGLOT3.promoSuffix != null) {
            purchaseEvent.packName = SMSModel.getPackageName() + "-" + SMSGLOT3.promoSuffix;
            purchaseEvent.extraData = purchaseEvent.packName;
        }
        else if (DemoUnlock.isPromoState()) {
            // Unlike sendBuyPayTMEvent, promo state appends "-1" to both packName and extraData.
            purchaseEvent.packName += "-1";
            purchaseEvent.extraData = SMSModel.getPackageName() + "-" + "1";
        }
        purchaseEvent.purchaseLocation = SMSGLOT3.purchaseLocation;
        purchaseEvent.pricePromoPercentage = SMSGLOT3.promoPercentage;
        purchaseEvent.quantityPromoPercentage = 0;
        purchaseEvent.profileType = getProfileTypeForTrackingWallet();
        trackEvent(purchaseEvent);
    }
    
    public static void sendPromoPushNotifyEvent(final boolean b) {
        SMSUtils.log("SMSGLOT3", "Send Push Notify Event");
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 51917;
        purchaseEvent.pnType = 216501;
        trackEvent(purchaseEvent);
    }
    
    public static void sendTrialsEvent(final int trialsNumber) {
        SMSUtils.log("SMSGLOT3", "Send Trial Event");
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 205737;
        purchaseEvent.trialsNumber = trialsNumber;
        trackEvent(purchaseEvent);
    }
    
    /**
     * Called by isCheckingVistedScreen with tracking screen ids, not layout ids.
     */
    public static void sendVisitScreenEvent(final int screenFrom, final int screenTo) {
        SMSUtils.log("SMSGLOT3", "send Visit Screen Event ");
        final PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.eventId = 51909;
        purchaseEvent.screenFrom = screenFrom;
        purchaseEvent.screenTo = screenTo;
        trackEvent(purchaseEvent);
    }
    
    /**
     * Only purchase (51806), trials (205737), age (187101), push-notification (51917) and
     * screen-visit (51909) events are serialized. Any other id returns without reaching the native
     * tracker.
     */
    public static void trackEvent(final PurchaseEvent purchaseEvent) {
        SMSUtils.log("SMSGLOT3", " Add tracking event " + purchaseEvent.eventId);
        // stays empty when building the parameters fails
        String s = "";
        // Serializes every purchase field; content_currency_code repeats currency_code,
        // original_content_id repeats pack_name, and the balance, count, progress and redirection
        // keys are fixed at 0.
        if (purchaseEvent.eventId == 51806) {
            SMSUtils.log("Buy Event Params: " + purchaseEvent.toString());
            try {
                final JSONObject json = new JSONObject();
                json.put("billing_type", purchaseEvent.billingType);
                json.put("country_code", purchaseEvent.countryCode);
                json.put("currency_code", purchaseEvent.currencyCode);
                json.put("content_currency_code", purchaseEvent.currencyCode);
                json.put("content_id", purchaseEvent.extraData);
                json.put("hard_currency_balance", 0);
                json.put("hard_currency_earned", 0);
                json.put("iap_action", purchaseEvent.iapAction);
                json.put("pack_name", purchaseEvent.packName);
                json.put("original_content_id", purchaseEvent.packName);
                json.put("price_paid", purchaseEvent.pricePaid);
                json.put("price_promo_percentage", purchaseEvent.pricePromoPercentage);
                json.put("purchase_location", purchaseEvent.purchaseLocation);
                json.put("progress_index", 0);
                json.put("purchase_count", 0);
                json.put("redirection", 0);
                json.put("quantity_promo_percentage", purchaseEvent.quantityPromoPercentage);
                json.put("store_certificate", purchaseEvent.storeCertificate);
                json.put("transaction_id", purchaseEvent.transactionId);
                json.put("offline_profile", purchaseEvent.profileType);
                json.put("promoted_game", purchaseEvent.promotedGame);
                s = json.toString();
            }
            catch (JSONException ex) {}
        }
        else {
            try {
                if (purchaseEvent.eventId == 205737) {
                    final JSONObject json = new JSONObject();
                    json.put("trials_number", purchaseEvent.trialsNumber);
                    s = json.toString();
                }
                else if (purchaseEvent.eventId == 187101) {
                    final JSONObject json = new JSONObject();
                    json.put("age", purchaseEvent.age);
                    json.put("gender", purchaseEvent.gender);
                    s = json.toString();
                }
                else if (purchaseEvent.eventId == 51917) {
                    final JSONObject json = new JSONObject();
                    json.put("pn_type", purchaseEvent.pnType);
                    s = json.toString();
                }
                else {
                    if (purchaseEvent.eventId != 51909) {
                        return;
                    }
                    final JSONObject json = new JSONObject();
                    // A missing SMS tag is sent as "N/A".
                    if (SMS.digpPageTag != null) {
                        json.put("igp_type", SMS.digpPageTag);
                    }
                    else {
                        json.put("igp_type", "N/A");
                    }
                    if (SMS.gameCodeCopy != null) {
                        json.put("promoted_game", SMS.gameCodeCopy);
                    }
                    else {
                        json.put("promoted_game", "N/A");
                    }
                    json.put("screen_from", purchaseEvent.screenFrom);
                    json.put("screen_to", purchaseEvent.screenTo);
                    // Tier values are sent only while a wrapper launch is pending; otherwise they
                    // are zeroed and, because put replaces an existing key, promoted_game and
                    // igp_type become "N/A" even if they were set above.
                    if (SMS.wrapperLaunchPending) {
                        json.put("feed_type", SMS.igpTierC);
                        json.put("promoted_list", SMS.igpTierB);
                        json.put("promoted_position", SMS.igpTierA);
                    }
                    else {
                        json.put("feed_type", 0);
                        json.put("promoted_list", 0);
                        json.put("promoted_position", 0);
                        json.put("promoted_game", "N/A");
                        json.put("igp_type", "N/A");
                    }
                    s = json.toString();
                }
            }
            catch (JSONException ex2) {}
        }
        // Reached for every handled event id, including one whose parameters failed to build, in
        // which case an empty string is passed.
        try {
            nativeTrackEvent(purchaseEvent.eventId, s);
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            SMSUtils.log("VAD", "SMSGLOT3 trackEvent ---> UnsatisfiedLinkError.");
        }
        catch (Exception ex4) {
            SMSUtils.log("VAD", "SMSGLOT3 trackEvent ---> Exception.");
        }
    }
}
