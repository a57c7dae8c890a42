/*
 * Sets up the demo-unlock SMS purchase module at game start. onCreate2 copies many boolean,
 * integer and string resources into static fields of this class and of Start, FeatureFlags and
 * SMSUtils. It then reads SIM data from TelephonyManager, loads the demo time and trial limits
 * from the SMS config, and prepares the profiles, locale and price text. Most of this state is
 * static and is read later by other classes, so the order matters: flags are set before
 * DemoUnlock.Init, the piracy check, profile setup and the price lookup. The method ends on one of
 * three screens: the demo-ended layout, a disclaimer agreement dialog, or the main menu.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.LanguageTexts;
import app.sms.NegativeClickListener;
import app.sms.PositiveClickListener;
import app.sms.SMSProfile;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class SMSModel {
	/**
	 * Tells whether the disclaimer popup still has to be shown. onCreate2 loads it from the
	 * KEY_ENTER_CONFIRMED preference, which defaults to true. The agree button sets it to false
	 * and stores that value back.
	 */
	public boolean enabled = true;
	public Dialog dialog = null;
	public static int							lastAction                      = -1;
	public static boolean						reservedFlag;
	public static boolean						isNetworkReady;
	public static int							defaultProfileIndex;
	public static boolean						carrierSelectionShown;
	public static SMSProfileManager				profileManager;
	public static SMSLocaleManager				localeManager;
	/**
	 * Stays null unless the "CountryCode" config field is non-empty; it then holds that field
	 * split on commas, so "a,b" becomes {"a","b"}.
	 */
	public static String[]						fallbackPackages                = null;
	public static int							currentLayoutId                 = -1;
	public static int							lastLayoutId                    = -1;
	public static String						packageName;
	public static String						activityClassName;
	public static String						currentNetworkName;
	public static String						countryCode2;
	public static String						carrierName2;
	public static int							retryCount;
	public static int							buttonState;
	public static boolean						adsPending                      = false;
	/**
	 * Holds the trimmed SIM country ISO, unless FeatureFlags.countryOverride is non-null, in which
	 * case the override replaces it.
	 */
	public static String						countryCode                     = "";
	/**
	 * Holds the string from TelephonyManager.getSimOperator().
	 */
	public static String						cacheSuffix                     = "";
	public static String						languageCode                    = "";
	public static String						billingCode                     = "";
	public static String						ageGateCode                     = "";
	/**
	 * Holds the trial count from the SMS config, and after onCreate2 the SMSUtils.encodeInt form
	 * of it, not the raw number.
	 */
	public static int							ageState;
	public static boolean						actionInProgress                = false;
	public static boolean						autoRetryEnabled                = false;
	public static boolean						debugLogging2                   = false;
	public static int							hdidfvUpdate                    = 0;
	/**
	 * Starts true; onCreate2 clears it when the PREFERENCES_GAME_UNLOCKED preference is true.
	 */
	public static boolean						gameLocked                      = true;
	/**
	 * Built only while null, so it is created once and reused by later onCreate2 calls in the same
	 * process.
	 */
	public static InsetDrawable					backgroundDrawable              = null;
	public static boolean						usePopupConfirmWhenBuy          = false;
	public static boolean						useGameUiTnB                    = false;
	public static boolean						useLatamWhenNoSim               = false;
	public static boolean						followLatamFlow                 = false;
	public static boolean						useTnBPromo                     = false;
	public static boolean						isPromoState                    = false;
	public static boolean						useLocalizedTnc                 = false;
	public static boolean						exitRequested                   = false;
	public static ArrayList<SMSProfile>			carrierProfiles;
	public static ArrayList<SMSProfile>			allProfiles;
	public static boolean						isFullGame                      = false;
	public static boolean						useDisclaimerPopup              = false;
	public static boolean						useEncryptedContent             = false;
	public static boolean						disableDemoTimeAndTrials        = false;
	public static boolean						isEnUnconnected                 = false;
	public static boolean						blueDesignEnabled               = false;
	public static boolean						showGateOnThirdLaunch           = false;
	public static boolean						removeOneClickFlowForDigp       = false;
	public static boolean						demoEndedFlag                   = false;
	public static boolean						balanceChecked                  = false;
	public static boolean						isDigpLoading                   = false;
	public static boolean						useReadPhoneStatePermission     = false;
	public static boolean						useCustomEndDemo                = false;
	public static boolean						isProfileLoading                = false;
	public static boolean						countrySelectionDone            = false;
	public static boolean						glClubEnabled;
	public static boolean						unlockPending;
	/**
	 * Holds the launch counter once it is loaded; 0 means it has not been loaded yet in this
	 * process.
	 */
	public static int							mainMenuId                      = 0;
	/**
	 * Read from camera_spacing_left. It is used as the left inset of the background, and a nonzero
	 * value forces the orientation change.
	 */
	public static int							activeSlot                      = 0;
	/**
	 * Holds the demo time from config, then its SMSUtils.encodeLong form, so readers get the
	 * encoded value.
	 */
	public static long							demoStartTime;
	public static int							screenHeight                    = 0;
	/**
	 * Read from camera_spacing_top and used as the top inset of the background.
	 */
	public static int							screenOrientation               = 0;
	public static int							screenDensity                   = 0;
	/**
	 * Ensures initProfile runs at most once per process, even when onCreate2 runs again.
	 */
	public static boolean						isProfileInited                 = false;
	public static boolean						isResumeFromBackground          = false;
	public static boolean						demoEnded                       = false;
	public static long							demoBaseTime;
	public static long							lastReceiveTime;
	public static boolean						billingStarted;
	public ArrayList<Button>					buttonList;

	/**
	 * Runs the whole module setup in a fixed order: flags, launch counter, DemoUnlock.Init, piracy
	 * check, SIM and config values, demo limits, locale, profiles, unique code and price text. It
	 * then picks the first screen. Several steps exit the game or return early, so later steps
	 * only run when earlier ones pass.
	 */
	public void onCreate2() {
		SMSUtils.log("********** SMSModel: onCreate() **********");

		// Resets the per-run action state so a second onCreate2 does not inherit an exit request
		// or an action in progress.
		SMSModel.exitRequested = false;
		SMSModel.autoRetryEnabled = true;
		SMSModel.actionInProgress = false;

		Resources res = Start.instance.getResources();
		SMSUtils.useTxtFileContentForSmsConfigs = res.getBoolean(R.integer.use_txt_file_content_for_sms_configs);
		Start.isBackKeyHandled = res.getBoolean(R.integer.is_use_SFR_flow);

		Start.isWindowResumed = res.getBoolean(R.integer.is_use_piracy);

		Start.pendingMessage = res.getString(R.string.config_hep_supported_model);
		Start.pendingSender = res.getString(R.string.config_hep_supported_manufacture);
		Start.isPendingFlag = res.getBoolean(R.integer.is_check_needed_game);
		Start.lastSmsText = res.getString(R.string.config_hep_supported_package_name);
		Start.lastSmsNumber = res.getString(R.string.config_hep_supported_game_name);

		Start.isAppVisible = res.getBoolean(R.integer.is_use_demo_Latam);
		SMSModel.removeOneClickFlowForDigp = res.getBoolean(R.integer.is_use_remove_one_click_flow_for_digp);
		SMSModel.blueDesignEnabled = res.getBoolean(R.bool.use_blue_design);
		SMSModel.showGateOnThirdLaunch = res.getBoolean(R.bool.use_show_gate_third_launch);
		SMSModel.demoEndedFlag = res.getBoolean(R.bool.use_remove_double_confirm_in_config);

		// Runs only after the gate-related flags above have been loaded.
		CheckShowAgeGate();

		SMSModel.useLocalizedTnc = res.getBoolean(R.integer.use_tnb_localized_tnc);
		SMSModel.isFullGame = res.getBoolean(R.integer.isFullGame);
		SMSModel.usePopupConfirmWhenBuy = res.getBoolean(R.integer.use_popup_confirm_when_buy_game);
		res.getBoolean(R.integer.use_igp_code_from_file);
		SMSModel.useGameUiTnB = res.getBoolean(R.bool.use_game_ui_tnb);
		SMSModel.useLatamWhenNoSim = res.getBoolean(R.bool.use_latam_requirement_when_no_sim_card);
		SMSModel.followLatamFlow = res.getBoolean(R.bool.use_demounlock_follow_latam_flow);
		SMSModel.hdidfvUpdate = res.getInteger(R.integer.hdidfv_update);
		SMSModel.useDisclaimerPopup = res.getBoolean(R.bool.use_show_popup_disclaimer_agreement);
		SMSModel.useEncryptedContent = res.getBoolean(R.bool.use_encrypted_content);
		SMSModel.disableDemoTimeAndTrials = res.getBoolean(R.bool.use_disable_demo_time_and_trials);
		SMSModel.isDigpLoading = false;
		SMSModel.useReadPhoneStatePermission = res.getBoolean(R.integer.use_read_phone_state_permission_to_send_sms);
		SMSModel.useCustomEndDemo = res.getBoolean(R.integer.use_custom_end_demo_in_gamesource);
		SMSModel.isProfileLoading = res.getBoolean(R.bool.use_disable_solsatra_logo_header);

		// When silent download of dynamic profiles is configured, dynamic profiles are turned off.
		// This makes onCreate2 take the static profile branch and do the price lookup below.
		SMSModel.countrySelectionDone = res.getBoolean(R.bool.use_silent_download_dynamic_profiles);
		if (countrySelectionDone) {
			FeatureFlags.dynamicProfilesEnabled = false;
		}

		res.getString(R.string.list_country_ask_age);
		SMSModel.activeSlot = res.getInteger(R.integer.camera_spacing_left);
		SMSModel.screenOrientation = res.getInteger(R.integer.camera_spacing_top);
		// A nonzero left spacing requests orientation 0, which is Android's
		// SCREEN_ORIENTATION_LANDSCAPE.
		if (SMSModel.activeSlot != 0) {
			Start.instance.setRequestedOrientation(0);
		}

		if(res.getBoolean(R.integer.use_disable_demounlock_silent_billing)){
			FeatureFlags.silentBillingEnabled = false;
		}
		if(res.getBoolean(R.integer.remove_read_sms_permission)){
			FeatureFlags.readSmsPermissionEnabled = false;
		}

		// An unlimited-trial setting; it only decides whether a trial count of -1 exits the game.
		boolean flag = res.getBoolean(R.integer.is_unlimit_trial_time);

		SMSModel.debugLogging2 = res.getBoolean(R.integer.use_igp_PHD);
		if (res.getBoolean(R.integer.is_debug_mode)) {
			SMSUtils.debugMode = true;
		}
		if (res.getBoolean(R.integer.use_glclub)) {
			SMSModel.glClubEnabled = true;
		}
		if (res.getBoolean(R.integer.use_ads_in_demotime)) {
			SMSModel.unlockPending = true;
		}

		// Increments the stored launch counter once per process and writes it back. For example, a
		// stored 2 gives mainMenuId 3. Later calls see a nonzero value and skip this.
		if (SMSModel.mainMenuId == 0) {
			SMSUtils.setPreference("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER",
					Integer.valueOf(SMSModel.mainMenuId = SMSUtils.getPreferenceInt("PREFERENCES_DEMOUNLOCK_LAUNCH_COUNTER", 0) + 1));
			TextHelper.appendIntAndLog(new StringBuilder().append("DemoUnlock_launch_couter "), SMSModel.mainMenuId);
		}
		DemoUnlock.Init();

		// When the piracy check is enabled and CheckPiracy returns false, onCreate2 stops here.
		// None of the later setup runs and no screen is chosen.
		if (Start.isWindowResumed && !SMSAntiPiracy.CheckPiracy())
			return;

		SMSModel.packageName = res.getString(R.string.config_game_package);
		try {
			// If getActivity or getPackageName throws, the exception is ignored and
			// activityClassName keeps its previous value.
			SMSModel.activityClassName = SUtils.getActivity().getPackageName()+".MainActivity";
		} catch (Exception ex) {
		}
		SMSModel.currentNetworkName = res.getString(R.string.config_wrapper_activity);
		SMSModel.carrierName2 = res.getString(R.string.config_main_class);
		// billingCode keeps its empty default unless the MIDLET-FULLVERSION-URL property exists.
		if (UtilsWrapper.getAppProperty (Start.instance, "MIDLET-FULLVERSION-URL") != null)
			SMSModel.billingCode = UtilsWrapper.getAppProperty(Start.instance, "MIDLET-FULLVERSION-URL");

		if (SMSModel.backgroundDrawable == null) {
			Drawable drawable = res.getDrawable(R.drawable.background_sms);
			// With both left and top spacing at 0, the drawable gets no insets at all, even if
			// screenHeight or screenDensity is nonzero. With left 20 and top 0, the insets are
			// (20, 0, screenHeight, screenDensity).
			if (SMSModel.activeSlot == 0 && SMSModel.screenOrientation == 0) {
				SMSModel.backgroundDrawable = new InsetDrawable(drawable, 0, 0, 0, 0);
			} else {
				SMSModel.backgroundDrawable = new InsetDrawable(drawable, SMSModel.activeSlot, SMSModel.screenOrientation,
						SMSModel.screenHeight, SMSModel.screenDensity);
			}
		}

		if (useDisclaimerPopup) {
			// Only consulted when the disclaimer popup is configured; the default of true means a
			// first launch shows the popup.
			enabled = UtilsWrapper.getPreferenceBoolean("KEY_ENTER_CONFIRMED", true, Start.instance.getPackageName());
		}
		// Takes the package that owns the wrapper background resource and looks up the logo
		// drawables by name in it. getIdentifier returns 0 when a name is not found.
		SMSModel.countryCode2 = res.getResourcePackageName(R.drawable.wrapper_background);
		SMSModel.retryCount = res.getIdentifier("operator_logo", "drawable", SMSModel.countryCode2);
		SMSModel.buttonState = res.getIdentifier("solsatra_logo", "drawable", SMSModel.countryCode2);

		SMSUtils.log(TextHelper.newBuilder("SMSModel: ***** m_strPackageName: ").append(SMSModel.countryCode2).toString());
		SMSUtils.log( "SMSModel: ***** m_iOperator_Logo_Id: " + SMSModel.retryCount);
		TextHelper.appendIntAndLog(new StringBuilder().append("SMSModel: ***** m_iSolsatra_Logo_Id: "), SMSModel.buttonState);

		TelephonyManager phonyMgr = (TelephonyManager) Start.instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		SMSModel.countryCode = phonyMgr.getSimCountryIso().trim();
		String value = FeatureFlags.countryOverride;
		if (value != null) {
			SMSModel.countryCode = value;
		}
		SMSModel.cacheSuffix = phonyMgr.getSimOperator();
		if (SMSModel.cacheSuffix != null) {
			SMSModel.cacheSuffix.length();
		}

		// A non-empty "CountryCode" config field replaces fallbackPackages with its
		// comma-separated values. An empty or missing field leaves the earlier value in place.
		String cheatCode = SMSUtils.getSMSConfigField("CountryCode");
		TextHelper.logConcat("CheatMCCMNCCode= ", cheatCode);
		if (cheatCode != null && cheatCode.length() >= 1) {
			SMSModel.fallbackPackages = cheatCode.split(",");
		}
		SMSUtils.log("SMSModel: " + "onCreate()" + ": " + "Infomation of Sim card ");
		SMSUtils.log("Infomation of Sim card : " + "SimCountryIso" + " : " + phonyMgr.getSimCountryIso());
		SMSUtils.log("Infomation of Sim card : " + "NetworkCountryIso" + " : " + phonyMgr.getNetworkCountryIso());
		SMSUtils.log("Infomation of Sim card : " + "SimOperator" + " : " + phonyMgr.getSimOperator());
		SMSUtils.log("Infomation of Sim card : " + "SimOperatorName" + " : " + phonyMgr.getSimOperatorName());

		SMSUtils.log(" isFullGame : " + SMSModel.isFullGame);
		SMSUtils.log(" isUse_Game_UI_TnB : " + SMSModel.useGameUiTnB);
		SMSUtils.log(" useTnBPromo : " + SMSModel.useTnBPromo);
		SMSUtils.log(" use_encrypted_content : " + SMSModel.useEncryptedContent);

		// Copies the age-sharing config field into a preference on every launch, so the preference
		// follows the current config.
		SMSModel.ageGateCode = SMSUtils.getSMSConfigField("SMSListGameShareAge");
		SMSUtils.setPreference("PREFERENCES_LIST_GAME_SHARE_AGE", SMSModel.ageGateCode);

		// Runs after countryCode and cacheSuffix are set from the SIM.
		initSimCardValues();

		if (!SMSModel.disableDemoTimeAndTrials) {
			// The Latam config fields are used only when the Latam demo resource is on and either
			// CheckMCCLatam is true or there is no valid SIM while useLatamWhenNoSim is set. Every
			// other case reads the default fields. A missing or empty field leaves the previous
			// value, and a non-numeric one makes Integer.parseInt throw NumberFormatException.
			if (Start.isAppVisible && (CheckMCCLatam() || (useLatamWhenNoSim && !hasValidSim())))
			{
				value = SMSUtils.getSMSConfigField("SMSDemoTimeLatam");
				if (value != null && value.length() > 0) {
					SMSModel.demoStartTime = Integer.parseInt(value);
				}
				value = SMSUtils.getSMSConfigField("SMSDemoTrialsLatam");
				if (value != null && value.length() > 0) {
					SMSModel.ageState = Integer.parseInt(value);
				}

			} else {
				value = SMSUtils.getSMSConfigField("SMSDemoTime");
				if (value != null && value.length() > 0) {
					SMSModel.demoStartTime = Integer.parseInt(value);
				}
				value = SMSUtils.getSMSConfigField("SMSDemoTrials");
				if (value != null && value.length() > 0) {
					SMSModel.ageState = Integer.parseInt(value);
				}
			}
			TextHelper.appendIntAndLog(TextHelper.newBuilder(" Demo Time = ").append(SMSModel.demoStartTime).append(" Trails= "), SMSModel.ageState);

			// The demo time must lie between 10000 and 500000 inclusive, or exitGame is called.
			// For example, 5000, 600000, or a missing field that leaves 0 all exit. The check has
			// to run before encoding, because the encoded value is not compared.
			if (SMSModel.demoStartTime > 500000 || SMSModel.demoStartTime < 10000) {
				Start.instance.exitGame();
			}
			SMSModel.demoStartTime = SMSUtils.encodeLong(SMSModel.demoStartTime);

			// A trial count of -1 exits the game unless the unlimited-trial resource is set; the
			// count is then stored in encoded form.
			if (SMSModel.ageState == -1 && !flag) {
				Start.instance.exitGame();
			}
			SMSModel.ageState = SMSUtils.encodeInt(SMSModel.ageState);
		}

		// These flags are set even when demo time and trials are disabled.
		if (SMSModel.useLatamWhenNoSim && !hasValidSim()) {
			FeatureFlags.latamRequirementNeeded = true;
		}
		if (CheckMCCLatam()) {
			FeatureFlags.latamDemoEnabled = true;
		}

		// With the promo mode on, the saved promo state and the app name are read into
		// preferences; otherwise the profile limit is set instead.
		if (SMSModel.useTnBPromo) {
			SMSModel.isPromoState = SMSUtils.getPreferenceBoolean("PREFERENCES_PROMO_STATE", false);
			TextHelper.appendBoolAndLog(TextHelper.newBuilder(" isPromoState = "), SMSModel.isPromoState);

			SMSUtils.setPreference("PREFERENCES_MIDLET_NAME", Start.instance.getResources().getString(R.string.app_name));
		} else {
			SMSProfile.PROFILE_MAX = 17;
		}

		// The locale manager is created once. The module language follows the device locale only
		// for the demo UI, which means neither the game UI nor the full game, and only when no
		// languageCode is set yet.
		if (SMSModel.localeManager == null) {
			SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
			if (!SMSModel.useGameUiTnB && !SMSModel.isFullGame && (SMSModel.languageCode == null || (SMSModel.languageCode != null && SMSModel.languageCode.equalsIgnoreCase("")))) {
				DemoUnlock.setLanguageForSMSModule(SMSLocaleManager.currentLocale.getLanguage(), false);
			}
		}
		if (SMSModel.useGameUiTnB) {
			// With the game UI, no connectivity and isEnUnconnected set, the language is forced to
			// "EN"; otherwise a non-empty languageCode is applied.
			if (!UtilsWrapper.hasConnectivity() && SMSModel.isEnUnconnected)
			{
				SMSModel.languageCode = "EN";
				SMSLocaleManager.setWrapperLanguage(SMSModel.languageCode);
			} else if (SMSModel.languageCode != null && !SMSModel.languageCode.equalsIgnoreCase("")) {
				SMSLocaleManager.setWrapperLanguage(SMSModel.languageCode);
			}
		}

		// For static profiles, the manager and initProfile are set up once and the localization is
		// restored on every call. For dynamic profiles, localization is only restored once
		// profiles have already been inited.
		if(!FeatureFlags.dynamicProfilesEnabled){
			if(profileManager == null){
				profileManager = new SMSProfileManager();
			}
			if(!isProfileInited){
				initProfile();
				isProfileInited = true;
			}
			SMSLocaleManager.restoreWrapperLocalization();
		}
		else{
			if(isProfileInited){
				if(SMSModel.localeManager == null){
					SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
				}
				SMSLocaleManager.restoreWrapperLocalization();
			}
		}

		// A token is generated on every call but stored only when no code is saved yet, so the
		// first one generated stays.
		String uniqueNumber = SMSUtils.TokenGenerator();
		SMSUtils.log("SMSModel: ***** unique_number: " + uniqueNumber);

		String savedCode = SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE");
		if (savedCode == null || savedCode.equalsIgnoreCase("")) {
			SMSUtils.setPreference("PREFERENCES_UNIQUE_CODE", uniqueNumber);
		}

		long buyTime = SMSUtils.getPreferenceLong("PREFERENCES_BUY_TIME", 0L);
		if (buyTime > 0L && System.currentTimeMillis() - buyTime <= 0L) {
			System.currentTimeMillis();
		}
		// Marks the demo as not yet started and the application end flag as true; the demo-ended
		// path below sets the end flag back to false.
		SMSUtils.setPreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(true));
		SMSUtils.setPreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));

		if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
			SMSModel.gameLocked = false;
		}

		if(!FeatureFlags.dynamicProfilesEnabled){
			// Price text is computed only when it is still empty and only for static profiles.
			// getAction values 4 or 2 fetch it, unless sfrProfileFlag blanks both texts. Any other
			// action also blanks both.
			if (SMS.priceText == null || SMS.priceText.equalsIgnoreCase("")) {
				if (getAction() == 4 || getAction() == 2) {
					if (!SMS.sfrProfileFlag) {
						SMS.priceTextCache = getPriceText();
					} else {
						SMS.priceText = "";
						SMS.priceTextCache = "";
					}
					getPriceTextWithoutTaxes();
				} else {
					SMS.priceText = "";
					SMS.priceTextCache = "";
				}
			}

			checkingSpecialFlow();
		}
		// A finished demo without a game-side custom end shows the demo-ended layout over the
		// background drawable and returns before the disclaimer or main menu.
		if (SMSModel.demoEnded && !SMSModel.useCustomEndDemo) {
			SMSUtils.setPreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
			Start.instance.getWindow().setBackgroundDrawable(SMSModel.backgroundDrawable);
			setLayout(R.layout.layout_demo_ended);
			return;
		}

		// Disclaimer agreement popup, shown until the user accepts it
		if (useDisclaimerPopup && enabled) {
			// The dialog is built inside a runnable posted to the UI thread; onCreate2 returns
			// right after posting it, and the main menu is shown only from the agree button.
			Start.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SMSUtils.log(TextHelper.newBuilder(" Utils.getDeviceLanguage() ").append(SMSLocaleManager.currentLocale.getLanguage()).toString());
					String currentLanguage = UtilsWrapper.getDeviceLanguage();
					String currentCountry = UtilsWrapper.getDeviceLocale();
					// Picks the index of the device language in languageCodes. The last match
					// wins, and 0 is used when nothing matches; for example, a device language
					// found at index 3 gives 3.
					int i = 0;
					int iCurrentLang = 0;
					while (i < LanguageTexts.languageCodes.length) {
						if (currentLanguage.equals(LanguageTexts.languageCodes[i])) {
							iCurrentLang = i;
						}
						i++;
					}
					// Any Chinese language with a TW or HK country maps to "zt", and all other
					// Chinese to "zh". indexOf returns -1 when that code is absent from the array.
					if (currentLanguage.contains("ZH") || currentLanguage.contains("zh")) {
						if (currentCountry.contains("TW") || currentCountry.contains("tw") || currentCountry.contains("HK") || currentCountry.contains("hk")) {
							iCurrentLang = Arrays.asList(LanguageTexts.languageCodes).indexOf("zt");
						} else {
							iCurrentLang = Arrays.asList(LanguageTexts.languageCodes).indexOf("zh");
						}
					}

					SMSUtils.log(" currentLang " + iCurrentLang);
					SMSUtils.log(" Start.s_instStart.getResources().getString(R.string.app_name) " + Start.instance.getResources().getString(R.string.app_name));

					SMSUtils.log(" Popup_dusclaimer_agreement_Config.MAIN_CONTENT[currentLang]) " + LanguageTexts.mainContentIds[iCurrentLang]);
					SMSUtils.log(" Popup_dusclaimer_agreement_Config.AGREE[currentLang] " + LanguageTexts.agreeIds[iCurrentLang]);
					SMSUtils.log(" Popup_dusclaimer_agreement_Config.DISAGREE[currentLang] " + LanguageTexts.disagreeIds[iCurrentLang]);
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(Start.instance);
					builder.title = Start.instance.getResources().getString(R.string.app_name);
					builder.message = Start.instance.getResources().getString(LanguageTexts.mainContentIds[iCurrentLang]);

					String strPositiveBtn = Start.instance.getResources().getString(LanguageTexts.agreeIds[iCurrentLang]);
					// Accepting hides the popup for good: it clears enabled, shows the main menu,
					// closes the dialog and stores false under KEY_ENTER_CONFIRMED. For the demo
					// UI it then inits the user agent and resumes the demo. isResumeFromBackground
					// is true only for the duration of that call.
					builder.positiveListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SMSModel.this.enabled = false;
							Start.smsModel.showMainMenu();
							dialog.cancel();
							UtilsWrapper.setPreference("KEY_ENTER_CONFIRMED", SMSModel.this.enabled, Start.instance.getPackageName());
							Start.instance.runOnUiThread(new Thread() {
								public void run() {
									if (!useGameUiTnB && !isFullGame) {
										Start.smsModel.initUserAgent();
										SMSModel.isResumeFromBackground = true;
										Start.smsModel.onResumeDemo();
										SMSModel.isResumeFromBackground = false;
									}
								}
							});
						}
					};
					builder.positiveText = strPositiveBtn;
					String strNegativeBtn = Start.instance.getResources().getString(LanguageTexts.disagreeIds[iCurrentLang]);
					// Declining exits the game; there is no path into the game without agreeing.
					builder.negativeListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Start.instance.exitGame();
						}
					};
					builder.negativeText = strNegativeBtn;
					builder.keyListener = new DialogInterface.OnKeyListener() {
						// Exits when Back (KEYCODE_BACK, 4) is released (ACTION_UP, 1). Returning
						// true consumes every key, so no key press can dismiss the dialog.
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == 4 && event.getAction() == 1) {
								Start.instance.exitGame();
							}
							return true;
						}
					};
					LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The dialog is assembled by hand from the builder's fields rather than by the
					// builder itself.
					final CustomAlertDialog dialog = new CustomAlertDialog(builder.context, R.style.Theme_Dialog);

					View view = inflater.inflate(R.layout.custom_alert_dialog, null);
					dialog.addContentView(view, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					// Runs the dialog window fullscreen to match the game.
					dialog.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (builder.title != null) {
						// For Arabic, gravity 5 (Gravity.RIGHT) and text direction 2
						// (TEXT_DIRECTION_ANY_RTL) right-align the title.
						if (UtilsWrapper.getDeviceLanguage().equals("ar")) {
							((TextView) view.findViewById(R.id.title_dialog)).setGravity(5);
							((TextView) view.findViewById(R.id.title_dialog)).setTextDirection(2);
						}
						((TextView) view.findViewById(R.id.title_dialog)).setText(builder.title);
					} else {
						view.findViewById(R.id.dialog_layout_title).setVisibility(View.GONE);
					}
					// The message is split into plain text and the trailing link part
					int start = builder.message.indexOf("<a href=");
					// Text before the first "<a href=" goes to the plain view. The rest, minus the
					// message's last character, goes to the link view. For example, "Read <a
					// href='x'>terms</a>." gives "Read " and "<a href='x'>terms</a>".
					String content1 = builder.message
							.substring(0, start);
					String contentLink = builder.message
							.substring(
									start,
									builder.message.length() - 1);
					// Newlines become <br> because Html.fromHtml ignores raw newlines.
					// LinkMovementMethod makes the anchor in the link view clickable.
					if (builder.message != null) {
						if (UtilsWrapper.getDeviceLanguage().equals("ar")) {
							((TextView) view.findViewById(R.id.tv_dialog_message_content)).setGravity(5);
							((TextView) view.findViewById(R.id.tv_dialog_message_content)).setTextDirection(2);

							((TextView) view.findViewById(R.id.tv_dialog_message_content_link)).setGravity(5);
							((TextView) view.findViewById(R.id.tv_dialog_message_content_link)).setTextDirection(2);
						}
						((TextView) view.findViewById(R.id.tv_dialog_message_content)).setText(Html.fromHtml(content1.replace("\n",
								"<br>")));
						((TextView) view.findViewById(R.id.tv_dialog_message_content_link)).setText(Html.fromHtml(contentLink.replace(
								"\n",
								"<br>")));

						((TextView) view.findViewById(R.id.tv_dialog_message_content_link)).setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						view.findViewById(R.id.tv_dialog_message_content).setVisibility(View.GONE);
						view.findViewById(R.id.tv_dialog_message_content_link).setVisibility(View.GONE);
					}
					// Each button is shown only when it has text. The click is routed through
					// PositiveClickListener or NegativeClickListener with the builder and dialog.
					if (builder.positiveText != null) {
						((Button) view.findViewById(R.id.btn_dialog_positive)).setText(builder.positiveText);
						if (builder.positiveListener != null) {
							((Button) view.findViewById(R.id.btn_dialog_positive)).setOnClickListener(new PositiveClickListener(builder, dialog));
						}
						view.findViewById(R.id.btn_dialog_positive).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.btn_dialog_positive).setVisibility(View.GONE);
					}
					if (builder.negativeText != null) {

						((Button) view.findViewById(R.id.btn_dialog_negative)).setText(builder.negativeText);
						if (builder.negativeListener != null) {
							((Button) view.findViewById(R.id.btn_dialog_negative)).setOnClickListener(new NegativeClickListener(builder, dialog));
						}
						view.findViewById(R.id.btn_dialog_negative).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.btn_dialog_negative).setVisibility(View.GONE);
					}
					// The icon is always hidden for this popup.
					view.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
					dialog.cancelable = builder.cancelable;
					if (builder.keyListener != null) {
						dialog.keyListener = builder.keyListener;
					}
					dialog.setContentView(view);
					dialog.show();
				}
			});
			// Skips showMainMenu; the agree button shows it instead.
			return;
		}

		// Reached only when no piracy failure, demo end or pending disclaimer stopped the method
		// earlier.
		showMainMenu();
	}
}
