/*
 * Holds the shared state and screen routing for an SMS-based demo-unlock purchase flow, and
 * helpers for caching carrier profiles and filling price text templates. Almost everything is
 * static, so the SIM map, selected slot, feature switches and flow flags are set in one place and
 * read by every screen. The per-slot lookups go through s_currentSimSlot into simProfilesMap,
 * whose entries must be filled before loadTnBProfile or loadDIGPProfileInPromoBuild run. The
 * start*Layout methods and getStartLayout pick a layout from preferences and state, and then hand
 * control to the Start.model instance through showLayout, getTheGame or startExternalPurchase.
 * Cached profiles are stored as preference strings under a fixed prefix joined to a caller-given
 * key.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Button;

import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import app.sms.SmsSession;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SMSModel {
    public static final Uri magicBoxUri = Uri.parse("content://com.solsatra.android.magicbox");
    public static String packageName;
    public static String cachedProfileText = "";
    public static String currentLanguage = "";
    public static String languageCode = "";
    /**
     * Keyed by the SIM slot index written as a decimal string, such as "0" or "1". The slot loops
     * parse each key back with Integer.parseInt, so any other key would throw
     * NumberFormatException.
     */
    public static HashMap<String, SmsSession> simProfilesMap;
    public static ProductInfo selectedCountry;
    public static boolean simChecked;
    public static boolean profileParsed;
    /**
     * Set back to -1 by startAdsLayout and startUnlockLayout just before they call
     * getTheGame(getAction()).
     */
    public static int selectedAction = -1;
    public static String carrierName = "";
    public static boolean showLanguageSelection;
    public static boolean preferGLClub;
    public static boolean showBuyMenu;
    public static SMSProfileManager profileManager;
    public static SMSLocaleManager localeManager;
    public static int currentLayout = -1;
    /**
     * startAdsLayout and startUnlockLayout set this to the main menu layout before they route the
     * user.
     */
    public static int returnLayout = -1;
    public static boolean skipToMainMenu;
    public static String gameCode;
    public static boolean restartRequired = false;
    public static boolean startedFromPush = false;
    public static String profileCacheKey = "";
    // Comma separated codes for which the double confirmation is skipped
    public static String removeDoubleConfirmCodes = "255,0";
    public static boolean keepWindowBackground = true;
    public static InsetDrawable backgroundDrawable = null;
    public static boolean needsInputCode = false;
    public static boolean replaceThaiCurrency = false;
    public static boolean useExternalPurchase = false;
    public static boolean ageGateEnabled = false;
    public static boolean showAskAge = false;
    public static boolean ageGateDeferred = false;
    public static boolean alwaysShowProposal = false;
    public static boolean errorShown = false;
    public static boolean helpShown = false;
    public static boolean inputCodeShown = false;
    public static int ageGateSkipCount = 0;
    public static int retryCount = 0;
    /**
     * The default slot for every *FormCurrentSlot helper, so changing it switches which SIM's
     * profiles and prices all later calls read.
     */
    public static int s_currentSimSlot = 0;
    public ArrayList<Button> buttons;
    public boolean firstShow = true;
    public Dialog dialog = null;

    public static SMSProfileManager getSMSProfileManagerFormCurrentSlot() {
        TextHelper.appendIntAndLog(TextHelper.newBuilderWith("getSMSProfileManagerFormCurrentSlot s_currentSimSlot =  "), s_currentSimSlot);
        return getSMSProfileManagerFormSlot(s_currentSimSlot);
    }

    public static SMSDevice getSimDeviceInfoFormCurrentSlot() {
        return getSimDeviceInfoFormSlot(s_currentSimSlot);
    }


    public static SmsSession getSMSProfileListFormCurrentSlot() {
        return getSMSProfileListFormSlot(s_currentSimSlot);
    }

    /**
     * Returns null when the map is null or empty, or when slotIndex is greater than the map size.
     * Otherwise it looks the slot up by its string key, which can also give null if that key is
     * absent. For example, with two entries, slotIndex 1 is looked up as "1", and 3 is refused.
     */
    public static SmsSession getSMSProfileListFormSlot(int slotIndex) {
        TextHelper.logWithInt("getSMSProfileListFormSlot slotIndex =  ", slotIndex);
        SmsSession profileListInfo = null;
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            SMSUtils.log("getProfileListInfoFormSlot --- mapSimProfilesMap is null ");
            return profileListInfo;
        }
        if (slotIndex <= simProfilesMap.size()) {
            profileListInfo = simProfilesMap.get("" + slotIndex);
        } else {
            SMSUtils.log("getProfileListInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
        }
        return profileListInfo;
    }

    /**
     * Loads the profile of every slot in the map, one after another, through the int overload. It
     * does nothing if the SIM map has not been built yet.
     */
    public static void loadTnBProfile() {
        if (null == simProfilesMap) {
            SMSUtils.log("loadTnBProfile(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }

        int slotID;
        for (String key : simProfilesMap.keySet()) {
            slotID = Integer.parseInt(key);
            SMSUtils.log("loadTnBProfile slotID= " + slotID);
            loadTnBProfile(slotID);
            try {
                // Waits 10 ms between slots. An interruption is only printed, and the loop moves
                // on to the next slot.
                Thread.sleep(10);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void loadDIGPProfileInPromoBuild() {
        if (null == simProfilesMap) {
            SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }

        int slotID;
        for (String key : simProfilesMap.keySet()) {
            slotID = Integer.parseInt(key);
            SMSUtils.log("loadDIGPProfileInPromoBuild slotID= " + slotID);
            loadDIGPProfileInPromoBuild(slotID);
        }
    }


    /**
     * Needs all three conditions: the phone permission flag, more than one SIM, and at least one
     * purchasable SIM. If any one fails, it returns false.
     */
    public static boolean isMultiSim() {
        if (!UtilsWrapper.hasPhonePermission || SimUtil.totalSimAvailable() <= 1 || SimUtil.GetPurchasableSims() < 1) {
            return false;
        }

        return true;
    }

    /**
     * langCode must not be null, because equalsIgnoreCase is called on it before the empty check.
     * An empty code uses the device default locale. Matching is case-insensitive, so "sp" also
     * becomes "es".
     */
    public static Resources getResourceLocalize(String langCode) {
        if (langCode.equalsIgnoreCase("SP")) {
            langCode = "es";
        } else if (langCode.equalsIgnoreCase("BZ")) {
            langCode = "br";
        } else if (langCode.equalsIgnoreCase("ZH-TW")) { //Taiwan
            langCode = "zt";
        } else if (langCode.equalsIgnoreCase("ZH-SC")) { //China
            langCode = "zh";
        } else if (langCode.equalsIgnoreCase("ES_LATAM")) {
            langCode = "ec";
        }
        Resources res;
        // This is the context's own Configuration object and not a copy. Its locale is changed
        // only long enough to build a separate Resources instance, and then it is put back.
        Configuration localeConfig = SMSUtils.getContext().getResources().getConfiguration();
        Locale old = localeConfig.locale;
        if (!TextUtils.isEmpty(langCode)) {
            localeConfig.locale = new Locale(langCode);
        } else {
            localeConfig.locale = Locale.getDefault();
        }

        res = new Resources(SMSUtils.getContext().getAssets(), SMSUtils.getContext().getResources().getDisplayMetrics(), localeConfig);

        // Restore the shared configuration after building the localized resources
        localeConfig.locale = old;
        return res;
    }

    /**
     * Returns an empty string unless the model, the current-slot manager and its current profile
     * all exist, a default SMS SIM can be detected, and the profile is not a WAP profile. Each
     * getSMSProfileManagerFormCurrentSlot call here writes its own log line.
     */
    public static String getPriceTextWithoutTaxes() {
        SMSUtils.log("******************** getPriceTextWithoutTaxes() *******************");
        String str = "";
        if (Start.model == null || SMSModel.getSMSProfileManagerFormCurrentSlot() == null || SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return str;
        }

        if(SMSModel.isDetectableDefaultSMSSim() && !SMSModel.checkWapProfile(getSMSProfileManagerFormCurrentSlot().getCurrentProfile())) {
            String priceLine = getCurrentProfileProperty(4);
            return (String) replaceText("(PRICE)", getCurrentProfileProperty(10), priceLine);

        } else {
            return str;
        }
    }

    public static String getStandardPriceTextForPromo() {
        SMSUtils.log("******************** getStandardPriceTextForPromo() *******************");
        String str = "";

        // This local shadows the static profileManager field. The value comes from the current
        // slot, not from that field.
        SMSProfileManager profileManager = getSMSProfileManagerFormCurrentSlot();

        SMSProfile standardProfile = profileManager.getStandardProfile();
        if (standardProfile == null) {
            SMSUtils.log("getStandardProfile() == null");
            return str;
        }

        // WAP profiles get no price line, so the result is empty just as when there is no standard
        // profile.
        if(SMSModel.checkWapProfile(standardProfile)) {
            return str;
        } else {
            String priceLine = standardProfile.getProperty(4);
            return (String) replaceText("(PRICE)", standardProfile.getProperty(10), priceLine);
        }
    }

    /**
     * Uses the same code mapping as getResourceLocalize, so "SP" reads the string from the "es"
     * resources.
     */
    public static String getTextBuyTheGame(String languageCode) {
        Resources localizeResource = getResourceLocalize(languageCode);
        return localizeResource.getString(R.string.MENUITEM_BUY_FULL_VERSION);
    }

    /**
     * From Android Q on, when READ_PHONE_STATE is not granted (checkSelfPermission is not 0), only
     * connection types 1 and 11 count. In every other case, types 1, 7 and 8 count.
     */
    public static boolean hasFastConnection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (SMSUtils.getContext().checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                int connType = SMSUtils.CheckConnectionType();
                if (connType == 1 || connType == 11)
                    return true;
                return false;
            }
        }

        int connType = SMSUtils.CheckConnectionType();

        if (connType == 1 || connType == 7 || connType == 8)
            return true;
        return false;
    }




    public static Bundle pushBundle;


    /**
     * Any exception, such as a null manager for the current slot, is treated as having one
     * language or none, so the result is false.
     */
    public static boolean haveMoreThanOneLanguage() {
        boolean bRet = false;
        ArrayList<String> _tmp_langList;
        try {
            _tmp_langList = SMSLocaleManager.getLanguageList(SMSModel.getSMSProfileManagerFormCurrentSlot().getProfilesList2());
            if (_tmp_langList.size() > 1) {
                bRet = true;
            } else {
                bRet = false;
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting defaults to 0, which reads as airplane mode off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean useCachedDigpProfile = false;

    public static int totalAvailableSim() {
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            SMSUtils.log("getProfileListInfoFormSlot --- mapSimProfilesMap is null ");
            return 0;
        }

        return simProfilesMap.size();
    }

    /**
     * Besides answering, a hit sets useCachedDigpProfile to true. Nothing in this method ever sets
     * it back to false.
     */
    public static boolean isDIGPProfileCachedForPromoBuild(String key) {
        String cachedProfile = SMSUtils.getPreferenceString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + key);
        if (cachedProfile != null && cachedProfile.length() != 0) {
            useCachedDigpProfile = true;
            SMSUtils.log("SMSModel.isUseCacheDIGPProfileForPromoBuild true ");
            return true;
        }
        SMSUtils.log(" isDIGPProfileCachedForPromoBuild fasle ");
        return false;
    }

    /**
     * The code must match a whole entry, with case ignored. With the default "255,0", the code "0"
     * matches but "25" does not. An empty list never matches.
     */
    public static boolean isFlowRemoveDoubleConfirm(String code) {
        String codes = removeDoubleConfirmCodes;
        if (codes != null && (codes == null || !codes.isEmpty())) {
            String[] codeList = removeDoubleConfirmCodes.split(",");
            for (int index = 0; index < codeList.length; index++) {
                if (code.equalsIgnoreCase(codeList[index])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A non-empty cached string also turns on cacheEnabled in the current slot's manager, if one
     * exists.
     */
    public static boolean isProfileCached(String key) {
        String cachedProfile = SMSUtils.getPreferenceString("PREFERENCES_CACHED_PROFILE" + key);
        if (cachedProfile != null && cachedProfile.length() != 0) {
            if (getSMSProfileManagerFormCurrentSlot() != null) {
                getSMSProfileManagerFormCurrentSlot().cacheEnabled = true;
            }
            SMSUtils.log("isProfileCached true ");
            return true;
        }
        SMSUtils.log("isProfileCached fasle ");
        return false;
    }

    public static boolean isShowAskAge() {
        return showAskAge;
    }

    public static String loadCacheDIGPProfileForPromoBuild(String key) {
        return SMSUtils.getPreferenceString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + key);
    }

    /**
     * Reads from the same key prefix that saveCacheProfile writes to, so a profile saved under key
     * K comes back here only with the same K.
     */
    public static String loadCacheProfile(String key) {
        String cachedProfile = SMSUtils.getPreferenceString("PREFERENCES_CACHED_PROFILE" + key);
        // Thai currency name is replaced by its code when requested
        return languageCode.equalsIgnoreCase("TH") && replaceThaiCurrency ? cachedProfile.replaceAll("\u0e1a\u0e32\u0e17", "THB")
                : cachedProfile;
    }

    /**
     * Replaces only the first occurrence of token, and counter tokens get colour markup. The
     * result is the same text when the token is absent.
     */
    public static String replace(String text, String token, String value) {
        return replace(text, token, value, false);
    }

    public static String replace(String text, String token, String value, boolean plain) {
        int index = text.indexOf(token);
        if (index != -1) {
            StringBuilder builder = new StringBuilder();
            builder.append(text.substring(0, index));
            if (!plain && (token.equalsIgnoreCase("(TRIALS)") || token.equalsIgnoreCase("(SECOND)"))) {
                // Counters are highlighted
                builder.append("<font color='#a2ff00'>");
                builder.append(value);
                builder.append("</font>");
            } else {
                builder.append(value);
            }
            // Joins the prefix, the value and the rest after the token. For example, "Pay (PRICE)
            // now" with token "(PRICE)" and value "1$" gives "Pay 1$ now".
            text = builder.append(text.substring(token.length() + index, text.length())).toString();
        }
        return text;
    }

    /**
     * Replaces every occurrence in place. For example, "a$b$" with token "$" and value "XY" gives
     * "aXYbXY": the first match is at 1, the next search starts from 2 and finds the second "$" at
     * 4, and then the search finds nothing more.
     */
    public static void replaceAll(StringBuffer buffer, String token, String value) {
        int index = buffer.indexOf(token);
        int length = token.length();
        while (index != -1) {
            buffer.delete(index, index + length);
            buffer.insert(index, value);
            index++;
            index = buffer.indexOf(token, index);
        }
    }

    /**
     * Uses String.replace, so every "$" is replaced literally and not only the first one.
     */
    public static CharSequence replaceText(String text, String value) {
        return text.replace("$", value);
    }

    public static CharSequence replaceText(String text, String price, String priceLine) {
        return replace(text, "(PRICE)", priceLine);
    }

    /**
     * Writes under the shared profileCacheKey, the same key a later
     * isDIGPProfileCachedForPromoBuild or loadCacheDIGPProfileForPromoBuild call must be given.
     */
    public static void saveCacheDIGPProfileForPromoBuild(String profile) {
        saveCacheDIGPProfileForPromoBuild(profile, profileCacheKey);
    }

    public static void saveCacheDIGPProfileForPromoBuild(String profile, String key) {
        SMSUtils.setPreference("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + key, profile);
    }

    public static void saveCacheProfile(String profile, String key) {
        SMSUtils.setPreference("PREFERENCES_CACHED_PROFILE" + key, profile);
    }

    /**
     * Stops the demo timer and clears the running flag before it launches the wrapper activity,
     * whose class name comes from a string resource. It then sets the result code on the Start
     * instance.
     */
    public static void setSamsungEndDemo() {
        DemoUnlock.stopDemoTimer();
        Start.demoRunning = false;
        ComponentName name = new ComponentName(packageName,
                Start.instance.getResources().getString(R.string.config_wrapper_activity));
        Intent intent = new Intent();
        intent.setComponent(name);
        intent.addFlags(537001984);
        SMSUtils.getGameInstance().startActivity(intent);
        SMSUtils.log(" DEMO_ENDED_ID setDemoEnded ");
        Start.instance.setResult(274);
    }

    /**
     * When an SMS was already sent, it shows the input code screen or the main menu. Otherwise it
     * starts either the external purchase or the normal purchase flow.
     */
    public static void startAdsLayout() {
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        returnLayout = R.layout.layout_main_menu;
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            if (needsInputCode) {
                Start.model.showLayout(R.layout.layout_input_code);
            } else {
                Start.model.showLayout(R.layout.layout_main_menu);
            }
        } else {
            if (useExternalPurchase) {
                Start.model.startExternalPurchase();
                // This early return skips the keepWindowBackground update at the end.
                return;
            }
            selectedAction = -1;
            Start.model.getTheGame(getAction());
        }
        keepWindowBackground = FeatureFlags.keepWindowBackground;
    }

    public static void startAgeGateLayout() {
        SMSUtils.log(" startAgeGateLayout ");
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        Start.model.showLayout(R.layout.layout_age_gate);
    }

    /**
     * State 3 shows the legal screen. State 4 with a bought IGP game shows a recovery screen. Any
     * other case shows a transparent layout and starts the purchase flow over it.
     */
    public static void startDIGPLayout() {
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        int state = SMS.state;
        if (state == 3) {
            Start.model.showLayout(R.layout.layout_legal);
        } else if (state != 4 || !SMS.isIGPGameBought()) {
            Start.model.showLayout(R.layout.layout_transparent);
            Start.model.getTheGame(getAction());
        } else {
            // A bought IGP game is recovered according to its bill type
            if (SMS.isIGPGameBillType().equalsIgnoreCase("MO")) {
                Start.model.showLayout(R.layout.layout_recover_igp_mo);
            } else {
                Start.model.showLayout(R.layout.layout_recover_igp);
            }
        }
        // Unlike the other start methods, this one always clears keepWindowBackground instead of
        // copying the feature flag.
        keepWindowBackground = false;
    }

    public static void startResetAgeLayout() {
        SMSUtils.log(" startResetAgeLayout ");
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        Start.model.showLayout(R.layout.layout_confirm_resetage);
    }

    /**
     * The order of checks decides which screen wins. Legal and help states come first, then
     * profile parsing, then an already unlocked game, then a purchase not yet sent, and finally
     * code input after an SMS was sent.
     */
    public static void startUnlockLayout() {
        SMSUtils.log(" startUnlockLayout ");
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        returnLayout = R.layout.layout_main_menu;
        int state = DemoUnlock.state;
        if (state == 3) {
            Start.model.showLayout(R.layout.layout_legal);
        } else if (state == 5) {
            Start.model.showLayout(R.layout.layout_help);
        } else if (DemoUnlock.isParsingProfile()) {
            Start.model.showLayout(R.layout.layout_loading);
        } else if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
            Start.model.showUnlockedScreen();
        } else if (!SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            if (useExternalPurchase) {
                Start.model.startExternalPurchase();
                return;
            }
            selectedAction = -1;
            Start.model.getTheGame(getAction());
        } else {
            Start.model.showLayout(R.layout.layout_input_code);
        }
        keepWindowBackground = FeatureFlags.keepWindowBackground;
    }

    /**
     * Checks in a fixed order: language selection, skip to main menu, demo end preference, then
     * the age gate. The demo-ended layout is returned whenever the
     * PREFERENCES_DEMO_APPLICATION_END preference is not true.
     */
    public int getStartLayout() {
        if (showLanguageSelection) {
            return R.layout.layout_language_selection;
        }
        if (skipToMainMenu) {
            return R.layout.layout_main_menu;
        }
        if (!SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
            return R.layout.layout_demo_ended;
        }
        if (ageGateEnabled) {
            int userAge = DemoUnlock.getUserAge();
            if (userAge < 0) {
                // A negative age means no age is stored. The gate is shown unless it was deferred
                // and skipped at most twice. For example, a deferred gate with a skip count of 2
                // falls through to the main menu, and with 3 it shows the gate again.
                if (!ageGateDeferred || ageGateSkipCount > 2) {
                    return R.layout.layout_age_gate;
                }
            } else {
                // Age 0 asks the user to confirm an age reset instead of showing the gate.
                if (userAge == 0) {
                    return R.layout.layout_confirm_resetage;
                }
                // The age event is sent only once
                if (!SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
                    SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
                    SMSGLOT3.sendAgeEvent(userAge, UtilsWrapper.getGenderGate());
                }
            }
        }
        return R.layout.layout_main_menu;
    }

    /**
     * Action 0 starts the purchase, or unlocks the game at once when free unlock is on. Actions 1
     * to 3 open country and carrier selection. Action 4 runs the SMS buy flow. Any other action
     * does nothing.
     */
    public void getTheGame(int action) {
        TextHelper.logWithInt("********* SMSModel: getTheGame: action: ", action);
        int layoutId;
        if (action != 0) {
            if (action == 1 || action == 2 || action == 3) {
                showLayout(R.layout.layout_country_carrier_selection);
                return;
            }
            if (action != 4) {
                return;
            }
            // A preferred and available GL club takes the user to the buy menu before any SMS
            // logic runs.
            if (preferGLClub && isGLClubAvailable()) {
                showLayout(R.layout.layout_sms_buy_menu);
                return;
            }
            boolean flowActive = SMS.smsFlowActive;
            boolean proposal;
            // When the SMS flow is inactive or a proposal is forced, the user sees the proposal
            // popup. If external purchase is on and no club is available, the external purchase
            // starts instead.
            if (!flowActive || (proposal = SMSModel.alwaysShowProposal)) {
                if (useExternalPurchase && !isGLClubAvailable()) {
                    startExternalPurchase();
                    return;
                }
                showPopup(R.layout.layout_confirm_popup_proposal);
                return;
            }
            // Reached only with the flow active and no forced proposal. The sending popup is shown
            // before Start.instance.sendSms is called.
            if (!proposal) {
                showPopup(R.layout.layout_popup_sms_sending);
                Start.instance.sendSms();
                return;
            }
            if (flowActive && SMS.state == 3) {
                layoutId = R.layout.layout_legal;
            } else {
                if (!SMS.smsFlowActive || SMS.state != 4 || SMSModel.alwaysShowProposal || SMS.showBuyMenu) {
                    showLayout(R.layout.layout_sms_buy_menu);
                    return;
                }
                // These countries, and profiles that pass SMS.CheckProfileSFR, go through the buy
                // menu instead of sending directly. The United Kingdom gets a separate confirm
                // screen, and any other country sends at once.
                if (getCurrentProfileProperty(2).equalsIgnoreCase("Germany")
                        || getCurrentProfileProperty(2).equalsIgnoreCase("Austria")
                        || getCurrentProfileProperty(2).equalsIgnoreCase("Turkey")
                        || getCurrentProfileProperty(2).equalsIgnoreCase("Denmark") || SMS.CheckProfileSFR()) {
                    showLayout(R.layout.layout_sms_buy_menu);
                    return;
                }
                if (!getCurrentProfileProperty(2).equalsIgnoreCase("United Kingdom")) {
                    showLayout(R.layout.layout_sms_sending);
                    Start.instance.sendSms();
                    return;
                }
                layoutId = R.layout.layout_sms_confirm;
            }
        } else {
            // Free unlock writes the buy time, the sent flag, the bill type and the unlocked flag
            // before it shows the unlocked screen. Later startUnlockLayout calls then go straight
            // to the unlocked screen.
            if (FeatureFlags.freeUnlock) {
                SMSUtils.setPreference("PREFERENCES_BUY_TIME", Long.valueOf(System.currentTimeMillis()));
                SMSUtils.setPreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
                SMSUtils.setPreference("PREFERENCES_BILL_TYPE", getCurrentProfileProperty(7));
                SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
                showLayout(R.layout.layout_unlocked);
                return;
            }
            // The wallet chooser is used only when there are several wallets and wallet selection
            // is enabled. Otherwise the purchase starts directly.
            if (!hasMultipleWallets() || !DemoUnlock.walletSelectionEnabled) {
                startPurchase();
                return;
            }
            layoutId = R.layout.layout_sms_choose_wallet;
        }
        showLayout(layoutId);
    }

    public void loadPushBundle() {
        // Android's getExtras returns null when the launching intent carries no extras, so
        // pushBundle can be null after this call.
        pushBundle = Start.instance.getIntent().getExtras();
    }
}
