/*
 * Holds the whole shared state of the SMS demo-unlock flow as public static fields, so every
 * object in the process reads and writes the same values. It covers the loaded country and profile
 * lists, the selected country, SIM slot and profile, and the progress of a purchase: sending,
 * sent, balance, retries and unlock result. It also tracks the demo's timing, the screen and
 * layout in use, and consent and age-check flags. No field is guarded or reset here, so the order
 * in which other code sets these values defines the flow. Only the two fields at the end belong to
 * each instance.
 */
package com.solsatra.android2d.demounlocker;
import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import app.sms.SmsOffer;
import app.sms.SmsSession;
import app.sms.UnlockPurchaseThread;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMSFlags;
import shared.sms.billing.core.BillingProfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

public class SMSModel {
    /**
     * Null until assigned, as are offerMap, carrierProfiles and allProfiles below, so code reading
     * these collections must handle null as well as empty.
     */
    public static ArrayList<ProductInfo> profileList;
    public static ProductInfo selectedCountry;
    /**
     * Starts as an empty string rather than null, like the other string fields given initializers
     * here, so it can be compared or concatenated before any value is set. Fields without an
     * initializer, such as packageName, start null.
     */
    public static String cachedProfileText = "";
    public static boolean profileListLoaded;
    public static boolean profileListForDigpLoaded;
    public static boolean smsSending;
    public static boolean smsSent;
    public static boolean timerScheduled;
    public static SMSScreenTimerTask screenTimerTask;
    /**
     * -1 marks "nothing yet". The same marker is used by clickedViewId, currentLayoutId,
     * selectedProfileIndex and defaultSlot, which leaves 0 free as a real id or index.
     */
    public static int lastAction = -1;
    public static int clickedViewId = -1;
    public static int buttonState;
    public static boolean balanceSufficient;
    public static int retryCount;
    /**
     * Null until a timer is created. The remaining time is kept separately in countdownStartTime
     * as a plain long that starts at 0.
     */
    public static CountDownTimer countDownTimer;
    public static String carrierName = "";
    public static long countdownStartTime;
    public static String currentLanguage = "";
    public static boolean screenShown;
    public static boolean demoTimerRunning;
    public static boolean demoPaused;
    public static boolean initialized;
    /**
     * Null until assigned, so posting work to it before then throws a NullPointerException.
     */
    public static Handler uiHandler;
    public static SMSProfileManager profileManager;
    public static SMSLocaleManager localeManager;
    public static int currentLayoutId = -1;
    public static int selectedProfileIndex = -1;
    public static boolean ageInvalid;
    public static boolean ageCheckDone;
    public static String packageName;
    public static String activityClassName;
    public static String currentNetworkName;
    public static String countryCode2;
    public static String simOperator;
    public static int defaultDemoAttempts;
    public static int gender;
    /**
     * demoStartTime and demoBaseTime default to 0, so 0 here cannot be told apart from a real
     * stored time.
     */
    public static long demoStartTime;
    public static long demoBaseTime;
    public static int errorRetryDelay;
    public static Bundle savedState;
    public static long lastReceiveTime;
    /**
     * Keyed by string, so a second offer put under an existing key replaces the first rather than
     * adding to it.
     */
    public static HashMap<String, SmsOffer> offerMap;
    public static ArrayList<SMSProfile> carrierProfiles;
    public static ArrayList<SMSProfile> allProfiles;
    /**
     * Parsed once during class initialization and final, so every reader shares the same Uri
     * instance.
     */
    public static final Uri magicBoxUri = Uri.parse("content://com.solsatra.android.magicbox");
    public static boolean countrySelectionRequested = false;
    public static boolean privacyPolicyShown = false;
    public static boolean acceptanceShown = false;
    public static String currentMcc = "";
    public static String currentMnc = "";
    // Mobile country codes of Latin American countries
    public static String[] latinAmericaMccs = {"750", "702", "704", "706", "708", "710", "712", "714", "372", "716", "334", "368",
            "722", "724", "730", "732", "734", "736", "738", "740", "340", "744", "746", "748", "362", "330"};
    public static String specialMccMnc = "73003";
    public static String defaultColorSpec = "255,0";
    public static boolean glClubEnabled = false;
    public static boolean balanceLow = false;
    public static String unlockCode = "";
    public static String orderId = "";
    public static String productName = "";
    public static String priceText = "";
    public static boolean itemSelected = false;
    public static boolean itemSynced = false;
    public static boolean itemRefunded = false;
    public static boolean itemExpired = false;
    public static boolean itemRenewed = false;
    public static int payInside = 0;
    public static boolean smsEnabled = true;
    public static boolean hasGLClub = false;
    public static boolean isGLClubDisplay = false;
    public static boolean blueDesignEnabled = false;
    public static InsetDrawable backgroundDrawable = null;
    public static String uniqueString = "";
    public static String defaultShortCode = "11111";
    public static String orderPrefix = "order #";
    public static String errorCodePrefix = "[#E-";
    public static boolean adsPending = false;
    public static boolean adsMatched = false;
    /**
     * Uses -1L as its unset marker, unlike the demo start and base times above, which rely on the
     * default 0.
     */
    public static long demoEndTime = -1L;
    public static boolean adsDismissed = false;
    public static boolean countrySelectionDone = false;
    public static boolean buyMenuDismissed = false;
    public static boolean hasRemainTime = false;
    public static boolean popupBuyConfirmed = false;
    public static boolean actionInProgress = false;
    public static boolean gameUnlocked = false;
    public static boolean demoFinished = false;
    public static boolean demoEnded = false;
    public static boolean gameOpenTimeBlock = false;
    public static boolean itemCancelled = false;
    public static boolean compactLayout = false;
    public static boolean ageCheckEnabled = false;
    public static boolean acceptanceRequired = false;
    public static boolean ageGateRetry = false;
    public static boolean specialFlowPending = false;
    public static boolean htFlow = false;
    public static boolean balanceChecked = false;
    public static boolean animConfig = false;
    public static boolean phoneFlag = false;
    public static boolean sentData = false;
    public static boolean sendContact = false;
    public static boolean alfaChannel = false;
    public static boolean nativeDigp = false;
    /**
     * One of the few flags that start true, along with smsEnabled and the instance field enabled.
     * Every other boolean here starts false, including those with no initializer.
     */
    public static boolean firstLaunch = true;
    public static boolean needHelpDigp = false;
    public static boolean regetProfile = false;
    public static boolean privacyClicked = false;
    public static boolean cnLocalized = false;
    public static boolean mixedSubscription = false;
    public static boolean skipPanel = false;
    public static boolean dynamicProfile = false;
    public static boolean rDefined = false;
    public static boolean statSdkReady = false;
    public static boolean smsConfirmed = false;
    public static boolean unlockRequested = false;
    /**
     * Starts at 0 along with unlockCallIndex. Both are ints, so counting past Integer.MAX_VALUE
     * wraps to a negative value.
     */
    public static int unlockNonce = 0;
    public static boolean resultReceived = false;
    public static int unlockCallIndex = 0;
    public static boolean dialogShowing = false;
    public static int smartClickedViewId = 0;
    public static boolean retryPending = false;
    public static boolean sendFailed = false;
    public static int rewardIndex = 0;
    public static int leftTime = 0;
    public static int clickCount = 0;
    public static int netMode = 0;
    public static int glChannel = 0;
    public static String[] carrierNames = null;
    public static String[] countryIsoCodes = null;
    public static boolean networkAvailable = false;
    public static boolean simReady = false;
    public static boolean permissionGranted = false;
    public static boolean demoExpired = false;
    /**
     * Created eagerly at class load, so it is never null unless reassigned. The unlockTimer below
     * starts null and must be created before use.
     */
    public static StatusRunnable statusRunnable = new StatusRunnable();
    public static boolean timerStarted = false;
    public static Timer unlockTimer = null;
    public static long timerStartTime = 0L;
    public static int timerTickCount = 0;
    public static boolean timerCancelled = false;
    public static boolean unlockCompleted = false;
    /**
     * The only instance fields: each SMSModel object has its own button list, null until set, and
     * its own enabled flag, while every static field above is shared by all objects.
     */
    public ArrayList<Button> buttons;
    public boolean enabled = true;

    /*
     * Holds the shared state of the demo-unlock purchase screens in static fields and sends every
     * button click through one listener. The listener drops clicks while a send or load is running and
     * stores the clicked view's id in s_clickedButtonId. It then either switches layout, starts a
     * purchase or wallet payment, or defers to a network-checked action or a SIM choice. Ids not
     * handled there go on to three generated ranges: country buttons, carrier buttons and language
     * buttons. Because most fields are static, every instance and other classes read and write the
     * same flags. The listener depends on currentLayoutId, codeEntryMode and demoEnded having
     * been set by the screens shown earlier.
     */
    /**
     * Static fields carry the flow state across screens; only the button list, the first-setup flag,
     * the dialog and the click listener belong to each instance.
     */
	public static ArrayList<ProductInfo> countries;
	public static boolean s_countrySelectionOpened;
	public static boolean recoveryNoteShown;
	/**
	 * -1 means no pending action; choosing a SIM in the radio group resets it to -1 before
	 * checkingSpecialFlow runs.
	 */
	public static int s_pendingAction = -1;
	public static int s_clickedButtonId = -1;
	public static String m_currentCountrySelected = "";
	public static boolean s_languageSelectionPending;
	public static boolean isUseFullGame;
	public static int lastLayoutId = -1;
	public static boolean s_returnToDemo;
	public static boolean s_fullGameChosen;
	public static String m_mccAndmnc;
	public static String m_operatorName;
	public static String m_countryName;
	public static int countBuildbutton;
	public static final Uri MAGIC_BOX_URI = Uri.parse("content://com.solsatra.android.magicbox");
	public static boolean wrapperListenerCalledBack = false;
	public static boolean isProfileReady = false;
	public static boolean simCardAbsent = false;
	public static String cacheSuffix = "";
	/**
	 * Together with s_isLoading, this makes the listener ignore every click while either is true.
	 */
	public static boolean s_isSending = false;
	public static boolean s_isLoading = false;
	public static boolean isDemoOver = false;
	public static boolean s_buyConfirmed = false;
	/**
	 * Changes what the back key, the main-menu button and the code-confirm button do.
	 */
	public static boolean codeEntryMode = false;
	public static boolean actionProfilesEnabled = false;
	/**
	 * Makes exit one-shot: after the first exit click, later exit clicks return at once.
	 */
	public static boolean s_exitRequested = false;
	public static boolean s_fullVersion = false;
	public static boolean s_directPurchase = false;
	public static boolean s_billingStarted = false;
	public static boolean s_billingFinished = false;
	public static boolean s_billingFailed = false;
	public static boolean s_returnToGame = false;
	public static boolean s_waitingForResult = false;
	public static int s_retryCount = 0;
	public static boolean s_indiaFlow = false;
	public static int s_sentCount = 0;
	public static int defaultSlot = 0;
	public boolean isFirstSetup = true;
	public Dialog dialog = null;
	/**
	 * A single listener serves every button, so all routing depends only on the view id, plus the
	 * view tag for generated country and carrier buttons.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (SMSModel.s_isSending || SMSModel.s_isLoading) {
				return;
			}
			// A view that is not a Button throws ClassCastException here and is read again as an
			// ImageButton; any other view type throws from the catch block.
			try {
				SMSModel.s_clickedButtonId = ((Button) view).getId();
			} catch (Exception e) {
				SMSModel.s_clickedButtonId = ((ImageButton) view).getId();
			}
			int buttonId = SMSModel.s_clickedButtonId;
			// -3 is the back key
			if (buttonId == -3) {
				// Back key outside code mode goes to the main menu while the demo has not ended.
				// In code mode it returns to the full game unless the demo has ended and
				// s_returnToGame is false. Every other case shows the demo-ended layout; for
				// example, code mode on, demo ended and no return to game leads there.
				if (!SMSModel.codeEntryMode) {
					if (!SMSModel.demoEnded) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
						return;
					}
				} else if (!SMSModel.demoEnded || SMSModel.s_returnToGame) {
					SMSModel.comeBackFullGame();
					return;
				}
				SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_demo_ended);
				return;
			}

			// These flags defer the work for their ids until after the switch, so the network
			// check and the SIM-choice logic are each written once.
			boolean runAction = false;
			boolean selectSim = false;
			switch (buttonId) {
				case -2:
					runAction = true;
					break;
				case -1:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
					return;
				// This break, like the default, leads into the profile-list code after the switch;
				// with id 222 it only logs, because 222 is below every generated id range.
				case 222:
					SMSModel.s_countrySelectionOpened = true;
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_country_selection);
					break;
				case 333:
				case 444:
					SMSModel.this.showOtherCountries();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_buy_now_confirm:
					SMSModel.this.startPurchase();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_join_glclub:
					SMSModel.this.joinGLClub();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_note_recovery:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_country_carrier_selection);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_select_sim:
				case com.solsatra.android.GloftLBPH.R.id.button_ok_change_sim:
					selectSim = true;
					break;
				case com.solsatra.android.GloftLBPH.R.id.button_wrong_age:
				case com.solsatra.android.GloftLBPH.R.id.button_reset_age:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_age_gate);
					return;
				case com.solsatra.android.GloftLBPH.R.id.sk_back_button:
					SMSModel.this.onKeyBackPressed();
					return;
				// Runs Init first, then either shows the age question or records the age event as
				// sent with age 20. The user then goes to the main menu unless the game is the
				// full version or already unlocked, in which case the full game starts.
				case com.solsatra.android.GloftLBPH.R.id.button_accept:
					DemoUnlock.Init();
					if (SMSModel.isShowAskAge()) {
						SMSModel.submitAgeGate(SMSModel.this);
					} else {
						SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
						DemoUnlock.setUserAge(20);
						if (!SMSModel.s_fullVersion && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
							SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
						} else {
							SMSModel.this.startFullGame();
						}
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_acceptance_link:
					SMSModel.s_fullGameChosen = true;
					SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
					SMSModel.this.startFullGame();
					return;
				// On the wrong-code layout in code mode this button returns to code entry; in
				// every other case it checks the entered code.
				case com.solsatra.android.GloftLBPH.R.id.button_confirm_code:
					if (SMSModel.codeEntryMode
							&& SMSModel.currentLayoutId == com.solsatra.android.GloftLBPH.R.layout.layout_input_wrong_code) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
					} else {
						SMSModel.checkUnlockCode(SMSModel.this);
					}
					return;
				// Direct purchase skips the proposal popup only when the GL club is not available.
				case com.solsatra.android.GloftLBPH.R.id.button_confirm_profile:
					if (SMSModel.s_directPurchase && !SMSModel.isGLClubAvailable()) {
						SMSModel.this.startPurchase();
						return;
					}
					SMSModel.this.showPopup(com.solsatra.android.GloftLBPH.R.layout.layout_confirm_popup_proposal);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_exit:
					if (SMSModel.s_exitRequested) {
						return;
					}
					SMSModel.s_exitRequested = true;
					Start.instance.exitApplication();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_frecharge:
					Wallet.startWalletPayment(Start.instance);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_full_tyc:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_glclub_more_tyc);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_get_new_unlock_code:
					if (SMSModel.glClubEnabled && SMSModel.isGLClubAvailable()) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
					} else {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_note_recovery);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_get_the_game:
				case com.solsatra.android.GloftLBPH.R.id.button_get_the_game_2:
				case com.solsatra.android.GloftLBPH.R.id.button_get_the_game_ads:
				case com.solsatra.android.GloftLBPH.R.id.button_recover_IGP:
					runAction = true;
					break;
				case com.solsatra.android.GloftLBPH.R.id.button_get_the_game_confirmed:
				case com.solsatra.android.GloftLBPH.R.id.button_get_the_game_confirmed_2:
					// Profiles whose property 2 is United Kingdom, Germany or Austria get an extra
					// SMS confirmation layout before purchase, unless actionProfilesEnabled is set.
					if (!SMSModel.actionProfilesEnabled
							&& (SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("United Kingdom")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Germany")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Austria"))) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_confirm);
					} else {
						SMSModel.this.startPurchase();
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_glclub_buy:
				case com.solsatra.android.GloftLBPH.R.id.button_glclub_buy_new_blue_design:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_join_glclub);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_help:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_help);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_insert_code:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal:
					if (SMSModel.glClubEnabled && SMSModel.isGLClubAvailable()) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_legal_glclub);
					} else {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_legal);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal_glclub_direct_buy:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_legal);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal_glclub_free_game:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_glclub_tyc);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal_join_glclub:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_glclub_tyc);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_main_menu:
					if (SMSModel.codeEntryMode) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
					} else {
						if (!SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
							SMSModel.s_returnToDemo = true;
						}
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_main_menu_IGP:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_other_countries:
					SMSModel.this.showOtherCountries();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_paytm:
					Wallet.StartPayTMPayment(Start.instance);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_play_demo:
				case com.solsatra.android.GloftLBPH.R.id.button_play_demo_now:
					// When the full game is in use, the demo is over and ads are enabled, this
					// returns to the full game instead of starting the demo again.
					if (SMSModel.isUseFullGame && SMSModel.isDemoOver && SMSUnlockGLAds.adsEnabled) {
						SMSModel.comeBackFullGame();
						return;
					}
					SMSModel.startDemo();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_play_full_game:
					SMSModel.s_fullGameChosen = true;
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_acceptance_link);
					// receiverRegistered is cleared only when unregistering succeeds; a failure,
					// for example a receiver that was never registered, is logged and the layout
					// stays shown.
					try {
						Start.instance.unregisterReceiver(Start.smsReceiver);
						Start.isReceiverRegistered = false;
					} catch (Exception e) {
						SMSUtils.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_popup_confirm_buy:
					SMSModel.s_buyConfirmed = true;
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_popup_confirm_later:
					SMSModel.this.postponePurchase();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_recover_IGP_MO:
					SMSModel.this.showOtherCountries();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_sms_change_sim:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_change_sim);
					return;
				// Checks run in order: promo flow for the listed countries or the SFR profile goes
				// back to the buy menu. Without SMS permission, the sending layout is shown while
				// the permission check starts. On a device with more than one SIM and no
				// phone-state permission, that permission is requested. Only when all checks pass
				// does the purchase start.
				case com.solsatra.android.GloftLBPH.R.id.button_sms_try_again:
					if (SMS.isPromoFlow
							&& (SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Germany")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Austria")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Denmark")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Turkey")
							|| SMS.CheckProfileSFR())) {
						SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
					} else if (!DemoUnlock.hasPermissionSMS()) {
						Start.model.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_sending);
						DemoUnlock.StartCheckingPermissionSMS();
					} else if (SimUtil.getSimCount() > 1 && !DemoUnlock.hasPermissionReadPhoneState()) {
						// The list always holds one entry, so the permission array is never null
						// here; the request is made with request code 0.
						ArrayList<String> list = new ArrayList<>();
						list.add("android.permission.READ_PHONE_STATE");
						String[] permissions = null;
						if (list.size() > 0) {
							permissions = list.toArray(new String[list.size()]);
						}
						if (permissions != null) {
							Start.instance.requestPermissions(permissions, 0);
						}
					} else {
						SMSModel.this.startPurchase();
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_subcribe:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_join_glclub);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_support:
					SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_help);
					return;
				default:
					break;
			}

			if (runAction) {
				// SIM state 1 is TelephonyManager.SIM_STATE_ABSENT and 0 is SIM_STATE_UNKNOWN;
				// either one shows the network toast and stops the action, but only when both
				// checkSimNetwork and requireNetwork are true.
				if (Start.checkSimNetwork && FeatureFlags.requireNetwork) {
					if (SMSModel.getSimDeviceInfoFormCurrentSlot().getSimState2() == 1) {
						SMSUtils.ShowToast(Start.instance.getString(com.solsatra.android.GloftLBPH.R.string.NETWORK_NOT_AVAILABLE));
						return;
					}
					if (SMSModel.getSimDeviceInfoFormCurrentSlot().getSimState2() == 0) {
						SMSUtils.ShowToast(Start.instance.getString(com.solsatra.android.GloftLBPH.R.string.NETWORK_NOT_AVAILABLE));
						return;
					}
				}
				SMSModel.this.getTheGame(SMSModel.getAction());
				return;
			}

			if (selectSim) {
				// getCheckedRadioButtonId returns -1 when nothing is checked, and that value would
				// then be stored as the SIM slot.
				int checkedRadioButtonId = ((RadioGroup) Start.instance.findViewById(com.solsatra.android.GloftLBPH.R.id.group_radio))
						.getCheckedRadioButtonId();
				TextHelper.logWithInt("button_select_sim click button index = ", checkedRadioButtonId);
				// 123456 and 654321 are the wallet and PayTM entries of the radio group
				if (checkedRadioButtonId == 123456) {
					Wallet.startWalletPayment(Start.instance);
				} else if (checkedRadioButtonId == 654321) {
					Wallet.StartPayTMPayment(Start.instance);
				} else {
					// The checked radio id is used directly as the SIM slot number and saved, so
					// the choice is kept in preferences for later sessions.
					SMSModel.defaultSlot = checkedRadioButtonId;
					SMSUtils.setPreference("PREFERENCES_CURRENT_SIM_SLOT", Integer.valueOf(checkedRadioButtonId));
					SMSModel.s_pendingAction = -1;
					SMSModel.checkingSpecialFlow();
					// The two SIM buttons share the code above. Select-SIM then launches an
					// unlocked game outside promo flow, resumes code input, or shows the start
					// layout. Change-SIM retries the India purchase from its failure layout or
					// reruns the current action.
					if (SMSModel.s_clickedButtonId == com.solsatra.android.GloftLBPH.R.id.button_select_sim) {
						if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.isPromoFlow) {
							SMSModel.this.startFullGame();
							return;
						}
						if (SMSModel.codeEntryMode) {
							SMSModel.this.setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
							return;
						}
						SMSModel model = SMSModel.this;
						model.setLayout(model.getStartLayout());
					} else {
						if (SMSModel.s_indiaFlow
								&& SMSModel.currentLayoutId == com.solsatra.android.GloftLBPH.R.layout.layout_sms_sent_failed_india) {
							SMSModel.this.startPurchase();
							return;
						}
						SMSModel.this.getTheGame(SMSModel.getAction());
					}
				}
				return;
			}

			// Only the number of profile names matters below: it sets how many country and carrier
			// ids are checked. A null result means zero.
			SMSProfileManager profileManager = SMSModel.getSMSProfileManagerFormCurrentSlot();
			String[] profileNames;
			if (profileManager.mapProfiles == null) {
				SMSUtils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
				profileNames = null;
			} else {
				SMSUtils.log(TextHelper.newBuilderWith(" m_device.getSIMState() ")
						.append(profileManager.m_device.getSimState2())
						.append(" m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT ")
						.append(profileManager.m_device.getSimState2() == 1).toString());
				TextHelper.appendBoolAndLog(new StringBuilder().append(" m_device.getSIMState() ")
						.append(profileManager.m_device.getSimState2())
						.append(" m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN "),
						profileManager.m_device.getSimState2() == 0);
				String mccMnc = profileManager.m_device.simOperator;
				SMSUtils.log(new StringBuilder().append("3 mccmnc: ").append(mccMnc)
						.append(" mccmnc != null: ").append(mccMnc != null)
						.append(" mccmnc.equalsIgnoreCase() ").append(mccMnc.equalsIgnoreCase(""))
						.toString());
				// && binds tighter than ||, so a shown recovery note alone is enough. Otherwise
				// the SIM must be neither absent (1) nor unknown (0), and the MCC/MNC must be
				// neither empty nor "00000".
				if (SMSModel.recoveryNoteShown || profileManager.m_device.getSimState2() != 1
						&& profileManager.m_device.getSimState2() != 0 && !mccMnc.equalsIgnoreCase("")
						&& !mccMnc.equalsIgnoreCase("00000")) {
					Iterator<String> iterator = profileManager.mapProfiles.keySet().iterator();
					Vector vector = new Vector<>();
					while (iterator.hasNext()) {
						String key = iterator.next();
						// Property 2 of each profile is read in the key iteration order of
						// mapProfiles.
						vector.add(profileManager.mapProfiles.get(key).readProperty(2, 2));
					}
					profileNames = new String[vector.size()];
					vector.copyInto(profileNames);
				} else {
					SMSUtils.log("1 getProfilesList No sim card insert or Sim card is no service ");
					profileNames = null;
				}
			}

			// Country buttons have ids from 5445, carrier buttons from 2245
			int length = profileNames == null ? 0 : profileNames.length;
			for (int index = 0; index < length; index++) {
				// A country button, first backing up the current profile (and the standard one
				// under country selection) while the recovery note is shown, and only if no backup
				// exists yet.
				if (SMSModel.s_clickedButtonId == index + 5445) {
					if (SMSModel.recoveryNoteShown) {
						if (SMSModel.getSMSProfileManagerFormCurrentSlot().getBackupProfile() == null) {
							if (SMSModel.actionProfilesEnabled) {
								SMSModel.getSMSProfileManagerFormCurrentSlot().setSecondBackupProfile(
										SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile());
							}
							SMSModel.getSMSProfileManagerFormCurrentSlot().setBackupProfile(
									SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile());
						}
					}
					// Clicking the already selected country does nothing; equality is decided by
					// ProductInfo.equals on the button's tag.
					if (SMSModel.selectedCountry != null && SMSModel.selectedCountry.equals((ProductInfo) view.getTag())) {
						return;
					}
					SMSModel.selectedCountry = (ProductInfo) view.getTag();
					ArrayList<SMSProfile> profiles = SMSModel.getSMSProfileManagerFormCurrentSlot().getProfilesList2();
					SMSModel.carrierProfiles = new ArrayList<>();
					SMSModel.allProfiles = new ArrayList<>();
					SMSModel.carrierProfiles.clear();
					// Without country selection, profiles are filtered by ProductInfo equality.
					// With it, two lists are fetched by country name, one with the current profile
					// type and one with type 0, and these act as the parallel lists used in the
					// carrier branch.
					if (!SMSModel.actionProfilesEnabled) {
						for (SMSProfile profile : profiles) {
							if (profile.getCurrentService().equals(SMSModel.selectedCountry)) {
								SMSModel.carrierProfiles.add(profile);
							}
						}
					} else {
						SMSModel.carrierProfiles = SMSModel.getSMSProfileManagerFormCurrentSlot()
								.getPromoProfilesFromCountry(SMSModel.selectedCountry.currency, SMSProfileManager.getProfileType());
						SMSModel.allProfiles = SMSModel.getSMSProfileManagerFormCurrentSlot()
								.getPromoProfilesFromCountry(SMSModel.selectedCountry.currency, 0);
						SMSUtils.log("Select Operator CurrentProfile In List");
						for (SMSProfile profile : SMSModel.carrierProfiles) {
							SMSUtils.log(TextHelper.newBuilderWith("p ID =").append(profile.getProperty(0)).toString());
						}
					}
					// The carrier buttons are rebuilt before the carriers of the newly selected
					// country are shown.
					SMSModel.this.buildCountryMenu();
					SMSModel.this.fixCarrierButtons(SMSModel.selectedCountry, true);
				}
				// A carrier button: a repeat click on the carrier whose text is already selected
				// returns early. Otherwise the button text becomes the selected carrier and the
				// tagged profile becomes current.
				if (SMSModel.s_clickedButtonId == index + 2245) {
					Button button = (Button) view;
					if (SMSModel.cachedProfileText.equals(button.getText().toString())) {
						return;
					}
					SMSModel.cachedProfileText = button.getText().toString();
					SMSModel.this.fixCarrierButtons(SMSModel.selectedCountry, false);
					SMSProfile tag = (SMSProfile) view.getTag();
					if (SMSModel.recoveryNoteShown) {
						if (SMSModel.getSMSProfileManagerFormCurrentSlot().getBackupProfile() == null) {
							if (SMSModel.actionProfilesEnabled) {
								SMSModel.getSMSProfileManagerFormCurrentSlot().setSecondBackupProfile(
										SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile());
							}
							SMSModel.getSMSProfileManagerFormCurrentSlot().setBackupProfile(
									SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile());
						}
					}
					SMSUtils.log(" setCurrentProfile 4444444444444444444444444444444444444444444444444444444 ");
					SMSModel.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(tag);
					// With no SIM MCC/MNC, in promo flow under country selection, property 3 is
					// treated as a carrier list. A leading '*' is removed and the rest is split.
					// The first entry that contains the button text has its bracketed code logged,
					// for example "Name[12345]" gives 12345, and then the SIM info is refreshed.
					if ((SMSModel.cacheSuffix == null || SMSModel.cacheSuffix.equalsIgnoreCase("")) && SMS.isPromoFlow
							&& SMSModel.actionProfilesEnabled) {
						String profileCarrier = tag.getProperty(3);
						String carrierName = ((Button) view).getText().toString();
						SMSUtils.log("profilecarrierprofilecarrierprofilecarrier" + profileCarrier);
						SMSUtils.log("carriernamecarriernamecarriernamecarriername" + carrierName);
						String[] carriers = SMSModel.getArraysFromString(profileCarrier.charAt(0) == '*'
								? profileCarrier.substring(1, profileCarrier.length()) : profileCarrier);
						for (int carrierIndex = 0; carrierIndex < carriers.length; carrierIndex++) {
							if (carriers[carrierIndex].contains(carrierName)) {
								// The MCC/MNC of a carrier is written between square brackets
								TextHelper.logConcat("MCCMNCMCCMNCMCCMNC",
										carriers[carrierIndex].substring(carriers[carrierIndex].indexOf('[') + 1,
												carriers[carrierIndex].indexOf(']')));
								SMSModel.getSMSProfileManagerFormCurrentSlot().refreshSimInfo();
								break;
							}
						}
					}
					// The standard profile is taken at the same index as the tagged profile in
					// carrierProfiles; when the two list sizes differ, the standard profile is
					// left unchanged.
					if (SMSModel.allProfiles != null
							&& SMSModel.allProfiles.size() == SMSModel.carrierProfiles.size()) {
						SMSProfile standardProfile = SMSModel.allProfiles.get(SMSModel.carrierProfiles.indexOf(tag));
						SMSModel.getSMSProfileManagerFormCurrentSlot().setStandardProfile(standardProfile);
					}
					// Property 14 of the new current profile becomes currentLanguage, and it is used
					// to restore the wrapper's localization when that flag is on.
					SMSModel.currentLanguage = SMSModel.getCurrentProfileProperty(14, 0);
					if (FeatureFlags.restoreLocalization) {
						SMSLocaleManager.restoreWrapperLocalization(SMSModel.currentLanguage);
					}
					return;
				}
			}

			// Language buttons have ids from 912873
			int clickedId = SMSModel.s_clickedButtonId;
			boolean languageSelected = false;
			// The range check is only a quick filter, inclusive up to 912873 plus the button
			// count; for example, 3 buttons accept ids 912873 to 912876. The exact match is then
			// found by comparing each language button's id.
			if (clickedId >= 912873 && clickedId <= SMSLocaleManager.buttons.size() + 912873) {
				Iterator<Button> iterator = SMSLocaleManager.buttons.iterator();
				while (iterator.hasNext()) {
					Button languageButton = iterator.next();
					if (languageButton.getId() == clickedId) {
						// The button tag is used as the language code for the new Locale. The
						// locale is applied to the system and its lowercased language is saved as
						// the selected language.
						SMSLocaleManager.currentLocale = new Locale(languageButton.getTag().toString());
						new Locale(languageButton.getTag().toString());
						SMSLocaleManager.setLocaleToSystem(SMSLocaleManager.currentLocale);
						SMSUtils.log("Save wrapper language in setLocal: "
								+ SMSLocaleManager.currentLocale.getLanguage().toLowerCase());
						SMSUtils.setPreference("PREFERENCES_SELECTED_LANGUAGE",
								SMSLocaleManager.currentLocale.getLanguage().toLowerCase());
						languageSelected = true;
						break;
					}
				}
			}
			// After a language is picked, the pending-language flag is cleared and the start
			// layout is shown again so it appears in the new locale.
			if (languageSelected) {
				SMSModel.s_languageSelectionPending = false;
				SMSModel model = SMSModel.this;
				model.setLayout(model.getStartLayout());
			}
		}
	};

	/**
	 * Starts the purchase of the current profile: the buy confirmation dialog when the config asks
	 * for one (use_popup_confirm_when_buy_game), else the unlock SMS.
	 */
	public void startPurchase() {
		if (usePopupConfirmWhenBuy) {
			createBuyConfirmationDialog().show();
		} else {
			onSmsSendResult();
		}
	}

	/** Buys the club subscription: its profile becomes the current one, then the purchase starts. */
	public void joinGLClub() {
		getSMSProfileManagerFormCurrentSlot().setCurrentProfile(getSMSProfileManagerFormCurrentSlot().glclubProfile);
		startPurchase();
	}

	/** "Later" on the buy proposal: closes the popup, and returns to the full game while a wrapper launch is pending. */
	public void postponePurchase() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (SMS.wrapperLaunchPending) {
			comeBackFullGame();
		}
	}

	/** Lists every country, not only the detected one. */
	public void showOtherCountries() {
		countrySelectionRequested = true;
		setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_country_selection);
	}

	/** Pays through the wallet checkout instead of an SMS. */
	public void startExternalPurchase() {
		Wallet.startWalletPayment(Start.instance);
	}

	/** Both wallet offers came with the profile: the wallet profile's price and the PayTM price. */
	public boolean hasMultipleWallets() {
		return isWalletAvailable() && !TextUtils.isEmpty(Wallet.price) && !TextUtils.isEmpty(Wallet.payTmPrice);
	}


	public static boolean buyDialogRequired;
	public static boolean carrierSelectionShown;
	public static String enteredUnlockCode = "";
	public static String ageEventPending = "";
	public static boolean adsEnabled;
	public static boolean genderAdsEnabled;
	public static boolean magicBoxConnected = false;
	public static boolean buyDialogShowing = false;
	public static String []latamMccList = new String [] {"750","702","704","706","708","710","712","714","372","716","334","368","722","724","730","732","734","736","738","740","340","744","746","748","362","330"};
	
	//SMS
	public static String languageCode = "";
// en, de, tr, ...
	public static String billingCode = "";
	public static String ageGateCode = "";
	public static boolean keepWindowBackground = true;
	public static boolean isPromoState = false;
	public static boolean gameUnlockedFlag = false;
	public static boolean genderSelected = false;

	public ArrayList<Button> menuButtons;
	public boolean firstShow = true;

	public View.OnClickListener popupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String[] permissions = null;
			int viewId = 0;
			String tag;
			try
			{
				viewId = view.getId();
				tag = (String) view.getTag();
			}
			catch (Exception ex)
			{
				tag = null;
			}
			switch (viewId)
			{
				case R.id.button_cancel_popup:
				case R.id.button_popup_confirm_later:
					dialog.dismiss();
					if (SMS.wrapperLaunchPending)
					{
						comeBackFullGame();
						return;
					}
					if (tag != null && tag.equalsIgnoreCase("exit"))
					{
						Start.instance.exitGame();
					}
					return;
				case R.id.button_popup_confirm_buy:
					dialog.dismiss();
					break;
				case R.id.button_sms_change_billing:
					dialog.dismiss();
					setLayout(R.layout.layout_sms_sent_failed_india);
					return;
				case R.id.button_sms_try_again:
					dialog.dismiss();
					if (!DemoUnlock.hasPermissionSMS())
					{
						Start.model.setLayout(R.layout.layout_sms_sending);
						DemoUnlock.StartCheckingPermissionSMS();
						return;
					}
					// Dual SIM devices need the phone state to pick the slot
					if (SimUtil.getSimCount() > 1 && !DemoUnlock.hasPermissionReadPhoneState())
					{
						ArrayList<String> list = new ArrayList<>();
						list.add("android.permission.READ_PHONE_STATE");
						if (list.size() > 0)
						{
							permissions = list.toArray(new String[list.size()]);
						}
						if (permissions != null)
						{
							Start.instance.requestPermissions(permissions, 0);
						}
						return;
					}
					break;
				default:
					return;
			}
			startPurchase();
		}
	};

	public static boolean CheckMCCLatam() {
		SMSDevice smsDevice = getSimDeviceInfoFormCurrentSlot();
        if (smsDevice != null) {
			for (int i = 0; i < latamMccList.length; ++i) {
				if (latamMccList[i].equalsIgnoreCase(smsDevice.mcc)) {
					return true;
				}
			}
		}
		return false;
	}
	public static void LoadDynamicProfileInSilent(int slotId)
	{
		if(getSMSProfileListFormSlot(slotId).profile != null && getSMSProfileListFormSlot(slotId).profile.state.loaded)
			getSMSProfileListFormSlot(slotId).profile.reset();

		if(getSMSProfileListFormSlot(slotId).loadThread !=null)
		{
			if(getSMSProfileListFormSlot(slotId).loadThread !=null)
			{
				try
				{
					getSMSProfileListFormSlot(slotId).loadThread.join();
				}
				catch(Exception ex){}
			}
		}
		
		getSMSProfileListFormSlot(slotId).loadThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					getSMSProfileListFormSlot(slotId).loadProfiles();
					
				    getSMSProfileManagerFormSlot(slotId).loadDynamicProfilesSilently(getSMSProfileListFormSlot(slotId).profile);
				} 
				catch (Exception ex)
				{
					SMSUtils.log("3 *********** loadTnBProfile() Exception: "+ex);
				}
			}
		});
		getSMSProfileListFormSlot(slotId).loadThread.start();
	}

	public static void applyProfileDefault(SMSModel model, BillingProfile profile)
	{
		model.applyProfile(profile, false);
	}

	public static void checkUnlockCode(SMSModel model)
	{
		String code = ((EditText) Start.instance.findViewById(R.id.editText_input_code)).getText().toString();
		enteredUnlockCode = code;
		if (!SMSUtils.UnlockCodeGenerator(SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE")).equals(enteredUnlockCode))
		{
			if (codeEntryMode)
			{
				model.setLayout(R.layout.layout_input_wrong_code);
			}
			else
			{
				TextView wrongCodeView = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
				wrongCodeView.setText(R.string.MAINTEXT_UNLOCK_FAILED);
				wrongCodeView.setVisibility(View.VISIBLE);
				((Button) Start.instance.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
			}
		}
		else
		{
			enteredUnlockCode = "";
			SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
			model.setLayout(R.layout.layout_unlocked);
			try
			{
				// Scan the inbox for the unlock message once an SMS has been sent
				if (keepWindowBackground && FeatureFlags.readInboxOnUnlock && SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
				{
					SMSUtils.log("********* Read SMS from inbox 3 *********");
					Uri uri = Uri.parse("content://sms/inbox");
					Cursor cursor = Start.instance.getContentResolver().query(uri, null, null, null, null);
					String body;
					do
					{
						if (!cursor.moveToNext())
						{
							break;
						}
						body = cursor.getString(cursor.getColumnIndex("body"));
						SMSUtils.log(" SMS content :" + body);
					}
					while (!SMSUtils.validateUnlockCode(body));
				}
			}
			catch (Exception ex)
			{
				SMSUtils.log("********* Read SMS from inbox : Exception: 3 " + ex);
			}
			SMSGLOT3.sendBuyEvent();
		}
	}

	public static void trySendUnlockSms(SMSModel model)
	{
		if (((TelephonyManager) Start.instance.getSystemService("phone")).getSimCountryIso().equals("") && !FeatureFlags.ignoreSimCheck)
		{
			model.setLayout(R.layout.layout_sms_sent_failed);
		}
		else
		{
			Start.isSmsPermissionRequested = true;
			Start.instance.sendUnlockSms();
		}
	}

	public static void submitAgeGate(SMSModel model)
	{
		EditText ageText = (EditText) Start.instance.findViewById(R.id.editText_Age);
		int checkedRadioButtonId = ((RadioGroup) Start.instance.findViewById(R.id.radiogroup_gender)).getCheckedRadioButtonId();
		if (checkedRadioButtonId == R.id.radio_male)
		{
			gender = 1;
		}
		else if (checkedRadioButtonId == R.id.radio_female)
		{
			gender = 2;
		}
		else
		{
			gender = 0;
		}
		if (!TextUtils.isEmpty(ageText.getText()) && !ageText.getText().toString().equalsIgnoreCase("0")
				&& !ageText.getText().toString().equalsIgnoreCase("00"))
		{
			ageInvalid = false;
		}
		else
		{
			ageInvalid = true;
		}
		if (gender == 0)
		{
			genderSelected = false;
		}
		else
		{
			genderSelected = true;
		}
		int layoutId;
		if (!ageInvalid && genderSelected)
		{
			int age = Integer.parseInt(ageText.getText().toString());
			if (SMSUtils.isBlockAccessGame(age))
			{
				Start.instance.showDialog(8);
				return;
			}
			ageEventPending = "";
			SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
			String ageGate = ageGateCode;
			if (ageGate != null && !ageGate.equalsIgnoreCase(""))
			{
				UtilsWrapper.setAgeGate(age);
			}
			else
			{
				DemoUnlock.setUserAge(age);
			}
			UtilsWrapper.setGenderGate(gender);
			SMSGLOT3.sendAgeEvent(age, gender);
			if (genderAdsEnabled)
			{
				DemoUnlock.setGenderAds(gender);
			}
			if (DemoUnlock.ageGateShown || DemoUnlock.ageGateReset)
			{
				DemoUnlock.ageGateShown = false;
				DemoUnlock.ageGateReset = false;
				if (SMSUtils.getGameInstance() != null)
				{
					comeBackFullGame();
					return;
				}
				model.startGame2();
				return;
			}
			if (gameUnlockedFlag || SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
			{
				model.startGame2();
				return;
			}
			layoutId = R.layout.layout_main_menu;
		}
		else
		{
			layoutId = R.layout.layout_wrong_age;
		}
		model.setLayout(layoutId);
	}

	public static boolean checkMCCMNC(String mccmnc)
	{
		return checkMCCMNC(mccmnc, getSimDeviceInfoFormCurrentSlot().mcc, getSimDeviceInfoFormCurrentSlot().mnc);
	}
	public static boolean checkMNC(String mccmnc)
	{
		if(mccmnc != null && mccmnc.length() > 0)
		{
			boolean matchedOperator = false;
			if(getSimDeviceInfoFormCurrentSlot().mnc != null && getSimDeviceInfoFormCurrentSlot().mnc.length() > 0)
			{
				mccmnc = mccmnc.substring(mccmnc.indexOf("<")+1, mccmnc.indexOf(">"));
				String []tempMccmnc = mccmnc.split("\\|");
				if(tempMccmnc != null)
				{
					for(int i = 0; i < tempMccmnc.length; i++)
					{
						if(tempMccmnc[i].equalsIgnoreCase(getSimDeviceInfoFormCurrentSlot().mnc))
						{
							matchedOperator = true;
							break;
						}
					}
				}
			}
		
			return matchedOperator;
		}
		else
		{
			return false;
		}
 	}
		
	public static Dialog createBuyConfirmationDialog() 
	{
		SMSUtils.log(" *********** createBuyConfirmationDialog ***********");
		
		buyDialogShowing = true;
		
		String profileID = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
		String languageCode = SMSModel.languageCode;
		if(TextUtils.isEmpty(languageCode)){
			languageCode = SMSLocaleManager.originalLocale.getLanguage();
		}
		
		final Dialog confirmDialog = new Dialog(Start.instance);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final int layout = SMSModel.getBuyConfirmationLayout();
		confirmDialog.setContentView(layout);
		confirmDialog.setCancelable(false);
		confirmDialog.setTitle(null);
		
		Button later = (Button)confirmDialog.findViewById(R.id.button_later);		
		Button ok = (Button)confirmDialog.findViewById(R.id.button_ok);
		
		
		TextView tv = (TextView)confirmDialog.findViewById(R.id.textView1);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		String popupText = getCurrentProfileProperty(14,2);
		
		if (popupText == null || popupText.equalsIgnoreCase("null") || popupText.equalsIgnoreCase("") || !UtilsWrapper.hasConnectivity())
		{
			popupText = profileManager.getProfileText(profileID, "unlock_buy_screen", "any", languageCode);
		}
		
		String price = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
		String shortCode = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(12);
		if (price != null && !price.equalsIgnoreCase(""))
		{
			popupText = popupText.replace("<formatted_price>", price);
			popupText = popupText.replace("<formatted price>", price);
			popupText = popupText.replace("<price>", price);
		}
		if (shortCode != null && !shortCode.equalsIgnoreCase(""))
		{
			popupText = popupText.replace("<shortcode>", shortCode);
		}
		popupText = popupText.replace("<product_name>", Start.instance.getResources().getString(R.string.app_name));
		popupText = popupText.replaceAll("\n", "<BR>");
		
		tv.setText(Html.fromHtml(popupText));
		
		String okText = getCurrentProfileProperty(14,8);
		if (okText == null || okText.equalsIgnoreCase("") || Start.model.getSMSProfileManagerFormCurrentSlot().profilesReady)
		{
			okText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "ok", "any", languageCode).replace("<br>", "");
		}
		ok.setText(Html.fromHtml(okText));
		
		String layerText = getCurrentProfileProperty(14,9);
		if (layerText == null || layerText.equalsIgnoreCase("") || Start.model.getSMSProfileManagerFormCurrentSlot().profilesReady)
		{
			layerText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "later", "any", languageCode).replace("<br>", "");
		}
		later.setText(Html.fromHtml(layerText));
		
		if ((currentLayoutId == R.layout.layout_sms_sent_failed) || (buyDialogRequired))
		{
			if (!actionProfilesEnabled || Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null || (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null && getCurrentProfileProperty(15) == null))
			{
				return null;
			}
			if (Integer.parseInt(getCurrentProfileProperty(15)) == 7)
			{
				String resendText = getCurrentProfileProperty(14,11);
				if (resendText == null || resendText.equalsIgnoreCase(""))
				{
					resendText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "resend_confirm", "any", languageCode);
				}
				tv.setText(resendText);
				
				Resources languageResources = getResourceLocalize(SMSModel.languageCode);
				ok.setText(languageResources.getString(R.string.COMMAND_YES));
				later.setText(languageResources.getString(R.string.COMMAND_NO));
			}
		}
		
		if(layout == R.layout.layout_buy_confirmation_german)
		{
			Button btn_tnc = (Button)confirmDialog.findViewById(R.id.button_tnc);
			String tncButtonText = getCurrentProfileProperty(14,10);
			if (tncButtonText == null || tncButtonText.equalsIgnoreCase(""))
			{
				tncButtonText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "tnc_title", "any", languageCode);
			}
			btn_tnc.setText(tncButtonText);
			btn_tnc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				confirmDialog.dismiss();
				DemoUnlock.lastScreenType = 3;
				Start.model.setLayout(R.layout.layout_legal);
			}
			});
		}

		ok.setOnClickListener(new View.OnClickListener() 
		{
				public void onClick(View v) 
				{
					confirmDialog.dismiss();
					Start.isSmsPermissionRequested = false;
					String billingUrl = getCurrentProfileProperty(19);
					if(!TextUtils.isEmpty(billingUrl) && !billingUrl.equalsIgnoreCase("null") && !TextUtils.isEmpty(billingUrl)) {
						// Bill through the server instead of sending an SMS
						Start activity = Start.instance;
						Start.model.setLayout(R.layout.layout_sms_sending);
						Start.igpBillingRequested = true;
						String igpBillingUrl = getCurrentProfileProperty(19);
						String igpCode = getIGPCode();
						String profileId = getCurrentProfileProperty(0);
						String securityCode = SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE");
						String priceMode = isPromoState ? "PROMO" : "STANDARD";
						String profileType = Start.getProfileType();
						String serialKey = Start.getSerialKey();
						SMSUtils.log(" billingUrl " + igpBillingUrl);
						SMSUtils.log(" igpCode " + igpCode);
						SMSUtils.log(" profID " + profileId);
						SMSUtils.log(" security_code " + (securityCode == null ? "null" : "***"));
						SMSUtils.log(" price_mode " + priceMode);
						SMSUtils.log(" offline_profile " + profileType);
						SMSUtils.log(" downloadCode " + serialKey);
						new UnlockPurchaseThread(activity, igpBillingUrl, igpCode, profileId, securityCode, priceMode,
								profileType, serialKey).start();
					}else {
						Start.instance.sendUnlockSms();						
					}
				}
		});
		
		later.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				confirmDialog.dismiss();
			}
		});

		confirmDialog.setOnKeyListener(new Dialog.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
				{
					if(!buyDialogShowing)
					{
						dialog.dismiss();
					}
					else
						buyDialogShowing = false;
				}
				return false;
			}
		});
		return confirmDialog;
	}

	/** Only applyProfileDefault calls this, and nothing in this code makes a BillingProfile, so it only logs. */
	public void applyProfile(BillingProfile profile, boolean save) {
		SMSUtils.log("applyProfile " + profile + " save " + save);
	}

    /*
     * Decides which purchase flow the demo-unlock screens take for a SIM slot, and supplies the
     * profile data those screens display. getAction matches the SIM's MCC or ISO country against the
     * countries built by getAvaiableCountries. It then picks a current SMS profile on the slot's
     * profile manager, restores the wrapper locale from that profile and caches the resulting action
     * code in lastAction. The price getters read properties of the profile getAction chose, so they
     * depend on it having run first. All state lives in public static fields, and initProfile loads
     * the profiles, waits for parsing to finish and then runs the action and price logic.
     */
    ///////////////////////////////////////////////
    // SMS GETTERS SETTERS AND DATA REQUESTS
    ///////////////////////////////////////////////
 // is called many times --> use cached value
    public static int defaultProfileIndex;
    public static String operatorName;
    /**
     * Keyed by the slot number as a string, such as "0" or "1". Each session carries that slot's
     * profileManager and device, which the two FormSlot getters return.
     */
    public static HashMap<String, SmsSession> simProfilesMap;
    public static boolean wrapperShown = false;
    public static String countryCode = "";

    public static boolean isPromoBuild = false;
    public static boolean isInitProfileListForTnB = false;
    public static boolean isInitProfileListForDIGP = false;
    public static boolean debugLogging = false;
    public static boolean demoEndedFlag = false;
    public static int mainMenuId = 0;
    /**
     * Set by initProfile once profile parsing has finished or its wait was cut short.
     */
    public static boolean isProfileInited = false;
    public ArrayList<Button> buttonList;

    ///////////////////////////////////////////////
    // GETACTION
    ///////////////////////////////////////////////

    public static int getAction(int slot) {

        // The cache is used only for the default slot; any other slot reruns the whole detection.
        if (lastAction != -1 && slot == SMSModel.defaultSlot) {
            return lastAction;
        }

        // The country list is rebuilt on every full run, so it always reflects the current slot's
        // manager.
        profileList = getAvaiableCountries();
        if (profileList != null) {
            SMSUtils.log(" countriesAvailables " + profileList.size());
        }

        // MCC and MNC are concatenated, so a SIM reporting mcc "000" and mnc "000" yields
        // "000000", which the next check handles as its own case.
        String mcc_mnc = getSimDeviceInfoFormSlot(slot).mcc
                + getSimDeviceInfoFormSlot(slot).mnc;

        // An all-zero code yields action 1 before any country matching is done.
        if (mcc_mnc.equals("000000")) {
            lastAction = 1;

            return 1;
        }

        // With an empty country code there is nothing to match against, so the result is 0.
        if (countryCode.equals("")) {
            SMSUtils.log(" CountryISO is null ");
            lastAction = 0;

            return 0;
        }

        SMSProfile profileDIGP = null; // dedicated igp
        boolean simCountryIsInProfiles = false; // profileList consists

        // Holds the country that matched first; it stays null when neither loop finds one.
        ProductInfo simCountrySimProfiles = null;

        // MCC matching runs only when the is_use_MCC_MNC_detection resource equals 1. Otherwise
        // the ISO loop below is the only country check.
        if (Start.instance.getResources().getInteger(
                com.solsatra.android.GloftLBPH.R.integer.is_use_MCC_MNC_detection) == 1) {
            for (ProductInfo country : profileList) {

                SMSUtils.log(" country.getCountryCodeMCC() "
                        + country.currency);

                String mcc_codes = country.currency;
                if (mcc_codes == null) {
                    continue;
                }
                // A currency value such as "208|209" splits into "208" and "209", and the SIM's
                // MCC must equal one of them, ignoring case.
                String[] mccList = mcc_codes.split("\\|");
                for (int i = 0; i < mccList.length; i++) {

                    SMSUtils.log(" MCCcodes = " + mccList[i]
                            + " getSimDeviceInfoFormSlot(" + i + ").getMCC()= "
                            + getSimDeviceInfoFormSlot(slot).mcc);

                    if (mccList[i].equalsIgnoreCase(getSimDeviceInfoFormSlot(slot).mcc)) {

                        SMSUtils.log(" country.getCountryName() "
                                + country.displayName);

                        simCountryIsInProfiles = true;
                        simCountrySimProfiles = country;

                        break;

                    }
                }

                // The inner break only leaves the code list; this break stops scanning further
                // countries, so the first match wins.
                if (simCountryIsInProfiles) {
                    break;
                }
            }
        }
        // Fallback that compares each country's sku with the SIM's country ISO; it also runs when
        // MCC detection was enabled but found nothing.
        if (!simCountryIsInProfiles) {
            for (ProductInfo country : profileList) {

                SMSUtils.log(" country.getCountryCodeISO2() " + country.sku);

                String ctyCodeISO2 = country.sku;
                if (ctyCodeISO2 == null) {
                    continue;
                }

                if (ctyCodeISO2.equalsIgnoreCase(getSimDeviceInfoFormSlot(slot).simCountryIso)) {

                    simCountryIsInProfiles = true;
                    simCountrySimProfiles = country;

                    break;

                }
            }
        }


        // A DIGP profile is taken only when action profiles are enabled and a wrapper launch is
        // pending. Otherwise it stays null, which the single-profile checks below rely on.
        if (actionProfilesEnabled && SMS.wrapperLaunchPending) {

            profileDIGP = Start.model.getSMSProfileManagerFormSlot(slot).digpProfile;

        }

        // When no country matched, the result is 0 unless the manager has caching enabled or the
        // SIM operator's profile is already cached.
        if (!simCountryIsInProfiles
                && !Start.model.getSMSProfileManagerFormCurrentSlot().cacheEnabled
                && !Start.model.isProfileCached(getSimDeviceInfoFormSlot(slot).simOperator)) {

            SMSUtils.log(" false == simCountryIsInProfiles ");

            lastAction = 0;

            return 0;
        }

        // With exactly one profile for the slot, that profile is chosen directly and the country
        // filtering below is skipped.
        if (Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2() != null && Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2().size() == 1) {

            SMSProfile theOne = Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2().get(0);

            // A WAP profile ends this path with 0 when there is no DIGP profile. When a DIGP
            // profile exists, its own WAP status decides instead.
            if (checkWapProfile(theOne) && profileDIGP == null) {

                SMSUtils.log(" checkWapProfile(theOne) ");

                lastAction = 0;

                return 0;
            }

            if ((profileDIGP != null) && checkWapProfile(profileDIGP)) {

                SMSUtils.log(" checkWapProfile(profileDIGP) ");

                lastAction = 0;

                return 0;
            }

            SMSUtils.log(" setCurrentProfile getAction() 1 ");

            // The profile must be current before getCurrentProfileProperty can read its carrier
            // below.
            Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(theOne);

            // In this path the language comes from the saved preference, not from the profile.
            currentLanguage = SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE");

            // The first three characters of property 3 are compared with "SFR". An empty value
            // skips the cut and simply fails that test.
            String currentCarrierName = getCurrentProfileProperty(3);

            if (currentCarrierName != null
                    && !currentCarrierName.equalsIgnoreCase("")) {
                currentCarrierName = currentCarrierName.substring(0, 3);
            }

            if (currentCarrierName != null && currentCarrierName.equalsIgnoreCase("SFR")) {

                // sfrProfileFlag is read later by initProfile to blank the price text. During a
                // pending wrapper launch the action becomes 0; otherwise it is 4.
                SMS.sfrProfileFlag = true;

                if (SMS.wrapperLaunchPending) {
                    SMSUtils.log(" SFR sim ");
                    lastAction = 0;
                } else {
                    lastAction = 4;
                }

            } else {
                lastAction = 4;
            }

            // restore wrapper locale
            if (lastAction == 4) {
                SMSLocaleManager.restoreWrapperLocalization(currentLanguage);
            }

            return lastAction;
        }

        SMSUtils.log("GetAction s_currentSimSlot " + SMSModel.defaultSlot);
        SMSUtils.log("GetAction defaultCountry " + simCountrySimProfiles);

        // From here on, the profile list comes from the current slot's manager.
        ArrayList<SMSProfile> profilesFromCountry = Start.model.getSMSProfileManagerFormCurrentSlot().getProfilesList2();


        // A new list on every full run, so profiles from an earlier call never carry over.
        carrierProfiles = new ArrayList<SMSProfile>();

        if (!actionProfilesEnabled) {

            if (profilesFromCountry != null) {
                for (SMSProfile p : profilesFromCountry) {
                    SMSUtils.log("GetAction p.getCurrentCountry() "
                            + p.getCurrentService());

                    // Keeps only the profiles whose service equals the country matched above.
                    if (p.getCurrentService().equals(simCountrySimProfiles)) {
                        carrierProfiles.add(p);
                    }
                }
            }
        } else {
            // IGP/DIGP

            carrierProfiles = Start.model.getSMSProfileManagerFormCurrentSlot()
                    .getPromoProfilesFromCountry(
                            Start.model.getSimDeviceInfoFormCurrentSlot().mcc,
                            Start.model.getSMSProfileManagerFormCurrentSlot()
                                    .getProfileType());

            // In promo mode the list comes from the manager's promo lookup by the current slot's
            // MCC and profile type, and is logged by id.
            SMSUtils.log("Get Action CurrentProfile In List");
            for (SMSProfile p : carrierProfiles) {
                SMSUtils.log("p ID =" + p.getProperty(0));
            }
        }

        // show more country when auto detect MCC / MNC

        if (Start.instance.getResources().getBoolean(
                com.solsatra.android.GloftLBPH.R.integer.showMoreCountriesWhenAutoDetected)
                && SMS.igpLaunchMode != 4) {

            // Applies when showMoreCountriesWhenAutoDetected is on and igpLaunchMode is not 4.
            // More than one available country plus at least one carrier profile gives action 2,
            // with the first carrier profile preselected.
            if (profileList != null && profileList.size() > 1) {

                if (carrierProfiles != null && carrierProfiles.size() >= 1) {

                    lastAction = 2;

                    SMSUtils.log(" setCurrentProfile getAction() 2 ");
                    Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(carrierProfiles.get(0));

                    // Property 14 is read as the profile's language and passed to the wrapper
                    // locale when the wrapper is enabled.
                    currentLanguage = getCurrentProfileProperty(14, 0);

                    if (FeatureFlags.wrapperEnabled) {
                        SMSLocaleManager.restoreWrapperLocalization(currentLanguage);
                    }

                    return lastAction;
                }
            }
        }

        // The first carrier profile whose property 3 passes checkMCCMNC against the SIM's MCC and
        // MNC becomes current. The SFR rule then gives 0 or 4, as in the single-profile case.
        if (!actionProfilesEnabled) {

            for (SMSProfile p : carrierProfiles) {

                if (checkMCCMNC(p.getProperty(3),
                        getSimDeviceInfoFormSlot(slot).mcc,
                        getSimDeviceInfoFormSlot(slot).mnc)) {

                    SMSUtils.log("getAction setCurrentProfile getAction() 3 ");
                    Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(p);

                    currentLanguage = getCurrentProfileProperty(14, 0);

                    if (FeatureFlags.wrapperEnabled) {
                        SMSLocaleManager
                                .restoreWrapperLocalization(currentLanguage);
                    }


                    String currentCarrierName = getCurrentProfileProperty(3).substring(0, 3);
                    if (currentCarrierName != null && currentCarrierName.equalsIgnoreCase("SFR")) {

                        SMS.sfrProfileFlag = true;

                        if (SMS.wrapperLaunchPending) {
                            SMSUtils.log(" SFR sim ");
                            lastAction = 0;
                        } else {
                            lastAction = 4;
                        }

                    } else {
                        lastAction = 4;
                    }

                    return lastAction;
                }
            }

        } else { // actionProfiles enabled (IGP)

            // DIGP MCCMNC --> match in CarrierProfiles

            if (Start.model.getSMSProfileManagerFormSlot(slot).getProfileIdByMccMnc(
                    Start.model.getSimDeviceInfoFormSlot(slot).mcc,
                    Start.model.getSimDeviceInfoFormSlot(slot).mnc,
                    Start.model.getSMSProfileManagerFormSlot(slot).getProfileType()
            ) != null) {

                // The same MCC/MNC lookup is repeated to get the profile id, which getProfileById
                // then resolves to a profile.
                SMSProfile tempProfile = Start.model.getSMSProfileManagerFormSlot(slot).getProfileById(
                        Start.model.getSMSProfileManagerFormSlot(slot).getProfileIdByMccMnc(
                                Start.model.getSimDeviceInfoFormCurrentSlot().mcc,
                                Start.model.getSimDeviceInfoFormSlot(slot).mnc,
                                Start.model.getSMSProfileManagerFormSlot(slot).getProfileType()
                        )
                );
                SMSUtils.log(" setCurrentProfile getAction() 4 ");

                // In this path a WAP profile returns 0 only when no wrapper launch is pending.
                if (checkWapProfile(tempProfile)
                        && !SMS.wrapperLaunchPending) {
                    SMSUtils.log(" checkWapProfile(tempProfile) ");
                    lastAction = 0;
                    return 0;
                }

                Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(
                        tempProfile);

                currentLanguage = getCurrentProfileProperty(14, 0);

                if (FeatureFlags.wrapperEnabled) {
                    SMSLocaleManager
                            .restoreWrapperLocalization(currentLanguage);
                }


                // Same SFR handling as the single-profile path: an empty carrier skips the
                // three-character cut.
                String currentCarrierName = getCurrentProfileProperty(3);

                if (currentCarrierName != null
                        && !currentCarrierName.equalsIgnoreCase("")) {
                    currentCarrierName = currentCarrierName.substring(0, 3);
                }


                if (currentCarrierName != null
                        && currentCarrierName.equalsIgnoreCase("SFR")) {

                    SMS.sfrProfileFlag = true;

                    if (SMS.wrapperLaunchPending) {
                        SMSUtils.log(" SFR sim ");
                        lastAction = 0;
                    } else {
                        lastAction = 4;
                    }

                } else {
                    lastAction = 4;
                }

                return lastAction;

            }

        }

        boolean allowCountrySelection = Start.model
                .getSMSProfileManagerFormCurrentSlot().cacheEnabled;

        if (null != carrierProfiles) {

            SMSUtils.log(" getAction profilesOfTheCountry.size "
                    + carrierProfiles.size());

            // Several carrier profiles give action 3 without choosing one. With action profiles
            // on, allProfiles is also filled with promo profiles for the matched country's
            // currency value and type 0.
            if (carrierProfiles.size() > 1) {

                if (actionProfilesEnabled) {
                    allProfiles = Start.model.getSMSProfileManagerFormSlot(slot).getPromoProfilesFromCountry(simCountrySimProfiles.currency, 0);
                }

                lastAction = 3;
                return 3;
            } else if (carrierProfiles.size() == 1) {

                String profileCarrier = carrierProfiles.get(0).getProperty(3);
                SMSUtils.log(" getAction profileCarrier " + profileCarrier);

                // A single profile is selected automatically when defaultProfileIndex is 0 or
                // less, its carrier is null, or the carrier starts with "*". Otherwise action 3 is
                // returned. For example, defaultProfileIndex 2 with carrier "XYZ" gives 3, while
                // carrier "*XYZ" selects the profile.
                if (defaultProfileIndex <= 0
                        || profileCarrier == null
                        || profileCarrier.startsWith("*")) {
                    SMSUtils.log(" setCurrentProfile getAction() 5 ");

                    Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(carrierProfiles.get(0));
                } else {

                    lastAction = 3;
                    return 3;
                }

            } else if (carrierProfiles.size() == 0) {
                // An empty carrier list means no usable profile, so the result is 0.
                lastAction = 0;
                return 0;
            }

        }

        // Reached after one profile has been selected automatically; its language is restored
        // before returning action 4.
        currentLanguage = getCurrentProfileProperty(14, 0);

        if (FeatureFlags.wrapperEnabled) {
            SMSLocaleManager.restoreWrapperLocalization(currentLanguage);
        }

        lastAction = 4;

        return 4;
    }

    /**
     * Collects the countries of the current slot's profiles; an "International" entry
     * is added first when action profiles are enabled.
     */
    public static ArrayList<ProductInfo> getAvaiableCountries() {
        ArrayList<ProductInfo> avaLiableCountries = new ArrayList<ProductInfo>();

        ArrayList<SMSProfile> profiles = new ArrayList<SMSProfile>();

        if (Start.model.getSMSProfileManagerFormCurrentSlot() != null) {
            profiles = Start.model.getSMSProfileManagerFormCurrentSlot().getProfilesList2();
        }

        // When action profiles are enabled, the International entry comes first and carries only a
        // display name.
        if (actionProfilesEnabled) {
            ProductInfo country = new ProductInfo();
            country.displayName = "International";
            avaLiableCountries.add(country);
        }

        String profileInfoList = "getAvaiableCountries profiles.size is null ";
        if (profiles != null) {
            profileInfoList = "getAvaiableCountries profiles.size = " + profiles.size();
        }

        SMSUtils.log(profileInfoList);

        if (profiles != null && profiles.size() > 0) {
            for (SMSProfile p : profiles) {
                // Duplicates are dropped with contains, which relies on ProductInfo equality.
                // Services with an empty display name are left out.
                if (!avaLiableCountries.contains(p.getCurrentService())) {
                    if (!p.getCurrentService().displayName.equalsIgnoreCase("")) {
                        avaLiableCountries.add(p.getCurrentService());
                    }
                }
            }
        }
        return avaLiableCountries;
    }

    public static String getCurrentProfileProperty(int index) {
        // While a DIGP wrapper launch is pending, the DIGP profile is read instead of the current
        // one. A missing profile yields "" without any property lookup.
        if (actionProfilesEnabled && SMS.wrapperLaunchPending) {
            if (Start.model.getSMSProfileManagerFormCurrentSlot().digpProfile == null) {
                return "";
            }
            return Start.model.getSMSProfileManagerFormCurrentSlot().digpProfile.getProperty(index, 0);
        }
        if (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }
        return Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(index, 0);
    }

    public static String getMCCMNC() {
        String mcc_mnc = "";

        // Uses the slot device's codes when both are known. Otherwise it falls back to
        // TelephonyManager.getSimOperator, which reports the SIM's MCC and MNC as one string.
        if (getSimDeviceInfoFormCurrentSlot().mcc != null && getSimDeviceInfoFormCurrentSlot().mnc != null) {
            mcc_mnc = getSimDeviceInfoFormCurrentSlot().mcc + getSimDeviceInfoFormCurrentSlot().mnc;
        } else {
            TelephonyManager tm = (TelephonyManager) Start.instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            mcc_mnc = tm.getSimOperator();
        }

        return mcc_mnc;
    }

    ///////////////////////////////////////////////
    // GET PROFILE charged for the country
    ///////////////////////////////////////////////

    public static String getPriceText() {

        SMSUtils.log("******************** getPriceText() *******************");


        // With action profiles enabled the DIGP profile is priced; otherwise it is the current
        // profile chosen by getAction.
        SMSProfile standardProfile = null;
        if (actionProfilesEnabled) {
            standardProfile = Start.model.getSMSProfileManagerFormCurrentSlot().digpProfile;
        } else {
            standardProfile = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        }

        if (standardProfile == null) {
            SMSUtils.log("getPriceText() profile is null ");
            return "";
        }

        // WAP profiles show no price text.
        if (checkWapProfile(standardProfile)) {
            return "";
        }

        // Property 4 is the price text. replaceText is called on it with the "(PRICE)" marker and
        // property 10.
        String price = standardProfile.getProperty(4);
        price = (String) replaceText("(PRICE)",
                standardProfile.getProperty(10), price);
        // The country test reads property 2 through getCurrentProfileProperty, not from
        // standardProfile. Bangladesh gets a fixed tax suffix; other profiles whose property 5 is
        // "1" get the localized taxes string appended.
        if (getCurrentProfileProperty(2).equalsIgnoreCase("Bangladesh")) {
            price = price + " +(VAT,SD & SC)";
        } else if (standardProfile.getProperty(5) != null && standardProfile.getProperty(5).equalsIgnoreCase("1")) {
            price += " " + Start.instance.getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }

        return price;
    }

    public static String getPromoPriceTextForPromo() {

        SMSUtils.log("******************** getPromoPriceTextForPromo() *******************");

        SMSProfileManager currentManager = Start.model.getSMSProfileManagerFormCurrentSlot();
        SMSProfile promoProfile;
        // A missing promo profile gives an empty price text, as does a WAP promo profile below.
        if (currentManager.promoProfile == null) {
            promoProfile = null;
        } else {
            SMSUtils.log(" getPromoProfile " + currentManager.promoProfile.getProperty(0));
            promoProfile = currentManager.promoProfile;
        }

        if (promoProfile == null) {
            SMSUtils.log("getStandardProfile() == null");
            return "";
        }

        if (checkWapProfile(promoProfile)) {
            return "";
        }

        // Unlike getPriceText, no tax suffix is ever added to the promo price.
        String price = promoProfile.getProperty(4);

        price = (String) replaceText("(PRICE)",
                promoProfile.getProperty(10), price);

        return price;
    }

    public static SMSProfileManager getSMSProfileManagerFormSlot(int slot) {
        SMSUtils.log("getSMSProfileManagerFormSlot slotIndex =  " + slot);

        // Returns null when no sessions are loaded or when slot is larger than the map's size.
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            SMSUtils.log("getProfileListInfoFormSlot --- mapSimProfilesMap is null ");
            return null;
        }

        if (slot <= simProfilesMap.size()) {
            // The slot number is turned into a string key, so slot 1 reads the entry stored under
            // "1".
            return simProfilesMap.get("" + slot).profileManager;
        }

        SMSUtils.log("getProfileListInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
        return null;
    }

    public static SMSDevice getSimDeviceInfoFormSlot(int slot) {
        SMSUtils.log("getSimDeviceInfoFormSlot slotIndex =  " + slot);

        // Same guards as getSMSProfileManagerFormSlot, but returns the slot's device instead of
        // its manager.
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            SMSUtils.log("getSimDeviceInfoFormSlot --- mapSimProfilesMap is null ");
            return null;
        }

        if (slot <= simProfilesMap.size()) {
            return simProfilesMap.get("" + slot).device;
        }

        SMSUtils.log("getSimDeviceInfoFormSlot -- Get slot index is greater than mapSimProfilesMap size");
        return null;
    }

    public static void initProfile() {
        SMSUtils.log("initProfile SMSModel.isinitProfileListForDIGP = " + isInitProfileListForDIGP
                + " SMSModel.isinitProfileListForTnB = " + isInitProfileListForTnB);

        // The shared manager is created once and reused on later calls.
        if (profileManager == null) {
            profileManager = new SMSProfileManager();
        }

        // The DIGP profile is loaded only for promo builds with action profiles enabled, and
        // before the TnB profiles.
        if (actionProfilesEnabled && isPromoBuild) {
            loadDIGPProfileInPromoBuild();
        }

        loadTnBProfile();

        // wait until the profiles have been parsed
        boolean parsingProfile;
        // Polls every 50 ms until DemoUnlock reports that parsing is done. An exception during the
        // sleep ends the wait early, and isProfileInited is set in either case.
        do {
            try {
                Thread.sleep(50L);
                parsingProfile = DemoUnlock.isParsingProfile();
            } catch (Exception e) {
                break;
            }
        } while (parsingProfile);

        isProfileInited = true;

        // Both branches create the locale manager only once. The default wrapper localization is
        // restored only when caching is disabled.
        if (Start.model.getSMSProfileManagerFormCurrentSlot().cacheEnabled) {
            if (localeManager == null) {
                localeManager = SMSLocaleManager.getInstance(Start.instance);
            }
        } else {
            if (localeManager == null) {
                localeManager = SMSLocaleManager.getInstance(Start.instance);
            }
            SMSLocaleManager.restoreWrapperLocalization();
        }

        String priceWithoutTaxes = SMS.priceText;
        // Price texts are computed only while the tax-free text is still null or empty, so later
        // calls keep the first result.
        if (priceWithoutTaxes == null || priceWithoutTaxes.equalsIgnoreCase("")) {
            // Only actions 4 and 2 produce a price text; any other action clears both texts.
            if (getAction() != 4 && getAction() != 2) {
                SMS.priceText = "";
                SMS.priceTextCache = "";
            } else {
                // An SFR profile flagged during action detection clears the texts instead of
                // showing a price. getPriceTextWithoutTaxes runs in either case.
                if (!SMS.sfrProfileFlag) {
                    SMS.priceTextCache = getPriceText();
                } else {
                    SMS.priceText = "";
                    SMS.priceTextCache = "";
                }
                getPriceTextWithoutTaxes();
            }
        }
    }

    /*
     * Holds shared SMS unlock state in static fields and builds a map of SmsSession objects, one per
     * SIM slot, each wrapping an SMSDevice that carries mcc, mnc, operator and country values.
     * initSimCardValues has to run before anything reads slot data: it fills simProfilesMap once and
     * then picks and saves defaultSlot. It reads SubscriptionInfo on API 22+ devices with more than
     * one SIM and phone-state permission; otherwise it uses blank devices plus the optional fallback
     * arrays. The other methods read that slot data, pass the slot's operator string to the
     * cache-check overloads, and ask the per-slot profile managers reached through Start.model whether
     * the default SMS SIM has a usable profile that is not a wap profile.
     */
	public static boolean isUnlockingGL;
	public static boolean displayingAds;
	public static boolean isReady;
	public static int ageGate;
	public static String promoImageId = "";
	public static boolean showAcceptanceScreen = false;
	public static boolean isDigpLoading = false;
	public static boolean shouldContinue = false;
	public static boolean adReady = false;
	public static boolean checkingBalance = false;
	public static int adTryCount = 0;
	public static int simCount = 0;
	/**
	 * Indexed by slot. An entry longer than three characters is split into a three-character mcc
	 * and the remaining characters as mnc; for example "12345" gives mcc "123" and mnc "45".
	 * Shorter entries and slots past the array's end are ignored.
	 */
	public static String[] fallback_mnc_mcc = null;
	/**
	 * Indexed by slot. Only entries of two or more characters replace the slot's simCountryIso.
	 */
	public static String[] fallback_country_iso = null;

	public static void initSimCardValues() {
		// This one-shot guard means a SIM inserted or swapped after the first call is never picked
		// up, because the map is not rebuilt.
		if (simProfilesMap != null) return;

		SMSUtils.log(" Start initSimCardValues 1 ");

		try {
			// Blocks the calling thread for 500 ms before any SIM query. An interrupt during the
			// sleep is swallowed.
			Thread.sleep(500);
		} catch (Exception ex) {}

		SMSUtils.log(" Start initSimCardValues 2 ");

		if (Build.VERSION.SDK_INT >= 22 && DemoUnlock.hasPermissionReadPhoneState() && SimUtil.totalSimAvailable() > 1) {
			if (simProfilesMap == null) {
				List<SubscriptionInfo> subInfoList = SimUtil.getListSubscriptionInfo();
				// With no subscription list, every slot gets a blank SMSDevice, filled only from
				// the fallback arrays where they have an entry for that index.
				if (subInfoList == null || subInfoList.size() == 0) {
					SMSUtils.log(" List of Sim SubscriptionInfo is null try to load default value ");
					if (simProfilesMap == null) {
						simProfilesMap = new HashMap();

						for (int i = 0; i < SimUtil.getSimCount(); i++) {
							SmsSession smsSession = new SmsSession();
							SMSDevice smsDevice = new SMSDevice();

							if (fallback_mnc_mcc != null && fallback_mnc_mcc.length >= i + 1) {
								if (fallback_mnc_mcc[i].length() > 3) {
									String mcc = fallback_mnc_mcc[i].substring(0, 3);
									String mnc = fallback_mnc_mcc[i].substring(3, fallback_mnc_mcc[i].length());

									smsDevice.mcc = mcc;
									smsDevice.mnc = mnc;
									smsDevice.simOperator = mcc + mnc;
								}
							}
							if (fallback_country_iso != null && fallback_country_iso.length >= i + 1) {
								if (fallback_country_iso[i].length() > 1) {
									smsDevice.simCountryIso = fallback_country_iso[i];
								}
							}

							smsSession.setDevice(smsDevice);
							simProfilesMap.put(i + "", smsSession);
						}
					}
				} else {
					SubscriptionManager subscriptionManager = SubscriptionManager.from(SMSUtils.getContext());
					if (simProfilesMap == null) {
						simProfilesMap = new HashMap();
					}

					// Every slot index from 0 to getSimCount()-1 gets an entry in the map; empty
					// or not-ready slots get a session with no device set.
					for (int i = 0; i < SimUtil.getSimCount(); i++) {
						SmsSession smsSession = new SmsSession();
						int absoluteIndex = i;
						int state = SimUtil.getSimStateFromSlotIndex(absoluteIndex);
						SMSUtils.log("Check sim in slot: " + absoluteIndex + " state: " + state);

						// 1 = no SIM, 6 = SIM not ready
						if (state != 1 && state != 6) {
							SMSUtils.log(" getSimOperatorFromSlotIndex " + SimUtil.getSimOperatorFromSlotIndex(absoluteIndex));

							SubscriptionInfo subscriptionInfo = null;
							// After this loop, subscriptionInfo holds the entry whose slot index
							// matches. If no entry matches, it is left on the last entry of the
							// list.
							for (int j = 0; j < subInfoList.size(); j++) {
								subscriptionInfo = subInfoList.get(j);
								if (subscriptionInfo.getSimSlotIndex() == absoluteIndex) {
									break;
								}
							}

							String networkOperatorName = subscriptionInfo.getCarrierName().toString();
							SMSUtils.log("initSimCardValues networkOperator " + networkOperatorName);
							String simOperatorName = subscriptionInfo.getDisplayName().toString();
							subscriptionInfo.getDisplayName().toString();
							String networkCountryIso = subscriptionInfo.getCountryIso().toString();
							// When the subscription reports no country ISO, the slot-based lookup
							// from SimUtil is used in its place. The same pattern repeats for
							// simCountryIso below.
							if (TextUtils.isEmpty(networkCountryIso)) {
								networkCountryIso = SimUtil.getNetworkCountryIsoFromSlotIndex(absoluteIndex);
								TextHelper.logConcat("initSimCardValues getNetworkCountryIsoFromSlotIndex ", networkCountryIso);
							}
							SMSUtils.log("initSimCardValues networkCountryIso " + networkCountryIso);

							String simCountryIso = subscriptionInfo.getCountryIso().toString();
							if (TextUtils.isEmpty(simCountryIso)) {
								simCountryIso = SimUtil.getSimCountryIsoFromSlotIndex(absoluteIndex);
								TextHelper.logConcat("initSimCardValues getSimCountryIsoFromSlotIndex ", simCountryIso);
							}
							SMSUtils.log("1 initSimCardValues simCountryIso " + simCountryIso);

							boolean isNetworkRoaming = subscriptionManager.isNetworkRoaming(subscriptionInfo.getSubscriptionId());
							String simOperator = SimUtil.getSimOperatorFromSlotIndex(absoluteIndex);
							int mcc;
							int mnc;
							// The slot's operator string wins over the subscription's mcc/mnc when
							// it is non-blank. Integer.parseInt drops leading zeros, so "12305"
							// gives mcc 123 and mnc 5. A non-numeric string throws
							// NumberFormatException, which nothing here catches.
							if (simOperator == null || simOperator.trim().length() == 0) {
								mcc = subscriptionInfo.getMcc();
								mnc = subscriptionInfo.getMnc();
							} else {
								mcc = Integer.parseInt(simOperator.substring(0, 3));
								mnc = Integer.parseInt(simOperator.substring(3));
							}
							if (fallback_mnc_mcc != null) {
								TextHelper.appendIntAndLog(TextHelper.newBuilderWith("initSimCardValues countryCodeList.length: "), fallback_mnc_mcc.length);
							}
							// Fallback values applied here override both the subscription data and
							// the operator string for this slot.
							if (fallback_mnc_mcc != null && fallback_mnc_mcc.length >= i + 1) {
								if (fallback_mnc_mcc[i].length() > 3) {
									mcc = Integer.parseInt(fallback_mnc_mcc[absoluteIndex].substring(0, 3));
									mnc = Integer.parseInt(fallback_mnc_mcc[absoluteIndex].substring(3, fallback_mnc_mcc[absoluteIndex].length()));
								}
							}
							if (fallback_country_iso != null && fallback_country_iso.length >= i + 1) {
								if (fallback_country_iso[i].length() > 1) {
									simCountryIso = fallback_country_iso[absoluteIndex];
								}
							}

							SMSUtils.log("initSimCardValues mcc: " + mcc + " mnc: " + mnc);
							SMSUtils.log("2 initSimCardValues simCountryIso: " + simCountryIso);
							smsSession.setDevice(new SMSDevice(mcc, mnc, networkOperatorName, simOperatorName, "0", networkCountryIso, simCountryIso, isNetworkRoaming));
							SMSUtils.log("initSimCardValues sub.getSimSlotIndex() " + subscriptionInfo.getSimSlotIndex());
							simProfilesMap.put(absoluteIndex + "", smsSession);
						} else {
							simProfilesMap.put(absoluteIndex + "", smsSession);
						}
					}

					// Each pass of the loop above adds one entry, so the map is empty only when
					// getSimCount() returned 0. In that case a single blank device is stored under
					// "0".
					if (simProfilesMap.size() == 0) {
						SmsSession smsSession = new SmsSession();
						smsSession.setDevice(new SMSDevice());
						simProfilesMap.put("0", smsSession);
					} else {

						SubscriptionInfo subscriptionInfo = SimUtil.getSubscriptionInfo(SmsManager.getDefaultSmsSubscriptionId());

						if (subscriptionInfo != null) {
							SMSUtils.log("initSimCardValues: Can get default sim slot =  " + subscriptionInfo.getSimSlotIndex());
							defaultSlot = subscriptionInfo.getSimSlotIndex();

							SmsSession profileFromSlot = simProfilesMap.get(defaultSlot + "");
							// The default SMS slot is dropped in favour of
							// getFirstAvailableSlotIndex when the map has no session for it or its
							// device operator equals "00000", ignoring case.
							if (profileFromSlot == null || getSMSProfileListFormSlot(defaultSlot).device.simOperator.equalsIgnoreCase("00000")) {
								SMSUtils.log("Can't get profile from default slot =  " + defaultSlot);
								defaultSlot = getFirstAvailableSlotIndex();
								TextHelper.appendIntAndLog(new StringBuilder().append("use s_currentSimSlot = "), defaultSlot);
							}
						} else {
							SMSUtils.log("Can't get default sim card info of dual sim slot. So we use other slot for default sim info.");
							defaultSlot = getFirstAvailableSlotIndex();
							TextHelper.appendIntAndLog(new StringBuilder().append("use s_currentSimSlot = "), defaultSlot);
						}

						SMSUtils.setPreference("PREFERENCES_CURRENT_SIM_SLOT", defaultSlot);
						getSimDeviceInfoFormSlot(defaultSlot);
					}
				}
			}
		} else {
			// Reached on API levels below 22, without phone-state permission, or when at most one
			// SIM is available. Devices here are built only from defaults and the fallback arrays.
			if (simProfilesMap == null) {
				simProfilesMap = new HashMap();

				for (int i = 0; i < SimUtil.getSimCount(); i++) {
					SmsSession smsSession = new SmsSession();
					SMSDevice smsDevice = new SMSDevice();
					// While isDigpLoading is set, slots in state 1 or 6 are marked with mcc "000"
					// and mnc "00". Fallback entries applied just after still replace these
					// values.
					if (Build.VERSION.SDK_INT >= 22 && isDigpLoading && DemoUnlock.hasPermissionReadPhoneState()) {
						int state = SimUtil.getSimStateFromSlotIndex(i);
						SMSUtils.log("Check sim in slot: " + i + " state: " + state);
						if (state == 1 || state == 6) {
							smsDevice.mcc = "000";
							smsDevice.mnc = "00";
						}
					}
					if (fallback_mnc_mcc != null && fallback_mnc_mcc.length >= i + 1) {
						if (fallback_mnc_mcc[i].length() > 3) {
							String mccTmp = fallback_mnc_mcc[i].substring(0, 3);
							String mncTmp = fallback_mnc_mcc[i].substring(3, fallback_mnc_mcc[i].length());

							smsDevice.mcc = mccTmp;
							smsDevice.mnc = mncTmp;
							smsDevice.simOperator = mccTmp + mncTmp;
						}
					}
					if (fallback_country_iso != null && fallback_country_iso.length >= i + 1) {
						if (fallback_country_iso[i].length() > 1) {
							smsDevice.simCountryIso = fallback_country_iso[i];
						}
					}

					smsSession.setDevice(smsDevice);
					simProfilesMap.put("" + i, smsSession);
				}

				// With more than one slot, the first slot that holds a SIM becomes current; a
				// single-slot device always uses slot 0.
				defaultSlot = SimUtil.getSimCount() > 1 ? SimUtil.getFirstInsertSimSlot() : 0;
				SMSUtils.setPreference("PREFERENCES_CURRENT_SIM_SLOT", defaultSlot);
			}
		}

	}

	/**
	 * Resolves the given slot's operator string and passes it to the String overload.
	 */
	public static boolean isDIGPProfileCachedForPromoBuild(int slot) {
		SMSDevice simDeviceInfoFormSlot = getSimDeviceInfoFormSlot(slot);
		String simOperator = simDeviceInfoFormSlot.simOperator;
		return isDIGPProfileCachedForPromoBuild(simOperator);
	}

	public static boolean isDetectableDefaultSMSSim() {
		SMSUtils.log("****** Check sim is serviceable? **********");
		// The check is skipped, and the SIM treated as usable, when the device is below API 22,
		// DIGP loading is off, or phone-state permission is missing.
		if (Build.VERSION.SDK_INT < 22 || !isDigpLoading || !DemoUnlock.hasPermissionReadPhoneState()) {
			SMSUtils.log("****** Skip check if phone SDK < android.os.Build.VERSION_CODES.LOLLIPOP_MR1 and permissions aren't granted");
			return true;
		}

		SimUtil.getSimCount();
		if (SimUtil.totalSimAvailable() > 1) {
			for (int slot = 0; slot < SimUtil.getSimCount(); slot++) {
				// 5 = SIM ready
				if (SimUtil.getSimStateFromSlotIndex(slot) == 5) {
					// Only ready slots that have no current profile yet get one assigned here.
					// Slots that already have a profile are left as they are.
					if (Start.model.getSMSProfileManagerFormSlot(slot).getCurrentProfile() == null) {
						SMSProfile profileDIGP = null;
						if (actionProfilesEnabled && SMS.wrapperLaunchPending) {
							profileDIGP = Start.model.getSMSProfileManagerFormSlot(slot).digpProfile;
						}
						SMSProfile tempProfile;
						// When the slot has exactly one profile, it becomes current unless it is a
						// wap profile and there is no DIGP profile, or unless the DIGP profile
						// itself is a wap profile.
						if (Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2() != null && Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2().size() == 1) {
							tempProfile = Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2().get(0);
							if (checkWapProfile(tempProfile) && profileDIGP == null) {
								// the only profile of this slot is a wap profile
								SMSUtils.log("loadProfileForSlot checkWapProfile(theOne) ");
								continue;
							}
							if (profileDIGP != null && checkWapProfile(profileDIGP)) {
								SMSUtils.log("loadProfileForSlot checkWapProfile(profileDIGP) ");
								continue;
							}
							SMSUtils.log("loadProfileForSlot setCurrentProfile getAction() 1 ");
						} else {
							ArrayList<SMSProfile> profilesList1 = Start.model.getSMSProfileManagerFormSlot(slot).getProfilesList2();
							ArrayList<SMSProfile> profilesTmp = new ArrayList<SMSProfile>();
							if (!actionProfilesEnabled) {
								if (profilesList1 != null) {
									for (SMSProfile p : profilesList1) {
										profilesTmp.add(p);
									}
								}
							} else {
								// In action mode, profilesTmp is replaced by the promo profiles
								// for the slot's mcc and is only logged. The selection below uses
								// the mcc/mnc id lookup instead.
								profilesTmp = Start.model.getSMSProfileManagerFormSlot(slot).getPromoProfilesFromCountry(getSimDeviceInfoFormSlot(slot).mcc, SMSProfileManager.getProfileType());
								SMSUtils.log("loadProfileForSlot Get Action CurrentProfile In List");
								for (SMSProfile p : profilesTmp) {
									SMSUtils.log(TextHelper.newBuilderWith("loadProfileForSlot p ID =").append(p.getProperty(0)).toString());
								}
							}

							// Outside action mode, the first profile whose property 3 passes
							// checkMCCMNC against the slot's mcc/mnc becomes current. If none
							// passes, the slot keeps no profile.
							if (!actionProfilesEnabled) {
								for (SMSProfile p : profilesTmp) {
									if (checkMCCMNC(p.getProperty(3), getSimDeviceInfoFormSlot(slot).mcc, getSimDeviceInfoFormSlot(slot).mnc)) {
										SMSUtils.log("loadProfileForSlot setCurrentProfile getAction() 3 ");
										Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(p);
										break;
									}
								}
								continue;
							}

							if (Start.model.getSMSProfileManagerFormSlot(slot).getProfileIdByMccMnc(getSimDeviceInfoFormSlot(slot).mcc, getSimDeviceInfoFormSlot(slot).mnc, Start.model.getSMSProfileManagerFormSlot(slot).getProfileType()) == null) {
								continue;
							}
							tempProfile = Start.model.getSMSProfileManagerFormSlot(slot).getProfileById(Start.model.getSMSProfileManagerFormSlot(slot).getProfileIdByMccMnc(getSimDeviceInfoFormSlot(slot).mcc, getSimDeviceInfoFormSlot(slot).mnc, Start.model.getSMSProfileManagerFormSlot(slot).getProfileType()));
							SMSUtils.log("loadProfileForSlot setCurrentProfile getAction() 4 ");
							// A wap profile found by the id lookup is skipped unless
							// SMS.wrapperLaunchPending is set.
							if (checkWapProfile(tempProfile) && !SMS.wrapperLaunchPending) {
								SMSUtils.log("loadProfileForSlot checkWapProfile(tempProfile) ");
								continue;
							}
						}
						Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile(tempProfile);
					}
				}
			}
			/**Check sim primary is ready*/
			int state = SimUtil.getSimStateFromSlotIndex(defaultSlot);
			if (state != 5) {
				SMSUtils.log("******State of primary sim is not ready. state = " + state);
				return false;
			}
			if (Start.model.getSMSProfileListFormSlot(defaultSlot) == null) {
				SMSUtils.log("****** Profile of primary sim is null");
				return false;
			}
			if (!Start.model.getSMSProfileListFormSlot(defaultSlot).isNetworkReady()) {
				SMSUtils.log("****** Profile of primary sim is not available");
				return false;
			}
			SMSProfile profile = null;
			// In action mode the DIGP profile is the one tested; otherwise the slot's current
			// profile is.
			if (actionProfilesEnabled) {
				profile = Start.model.getSMSProfileManagerFormSlot(defaultSlot).digpProfile;
			} else {
				profile = Start.model.getSMSProfileManagerFormSlot(defaultSlot).getCurrentProfile();
			}
			if (checkWapProfile(profile)) {
				SMSUtils.log("****** Profile of primary sim is wap profile");
				return false;
			} else {
				SMSUtils.log("****** Profile of primary sim detectable");
				return true;
			}
		} else {
			SMSUtils.log("******This is one sim device. Skip");
			return true;
		}
	}

	/**
	 * Returns true only when a non-empty name other than the literal "null" is found. The name is
	 * taken from property 14,4 of the club profile. If that is blank, profile text keyed by the
	 * club profile's property 18 id is appended. When there is no club profile, property 14,4 of
	 * the current profile is used instead.
	 */
	public static boolean isGLClubAvailable() {
		String glclub_name = null;
		if (Start.model.getSMSProfileManagerFormCurrentSlot().glclubProfile != null) {
			glclub_name = Start.model.getSMSProfileManagerFormCurrentSlot().glclubProfile.readProperty(14, 4);
			if (glclub_name == null || glclub_name.equals("") || glclub_name.equals("null")) {
				String glclub_ID = Start.model.getSMSProfileManagerFormCurrentSlot().glclubProfile.getProperty(18);
				if (glclub_ID != null && !glclub_ID.equalsIgnoreCase("null") && !glclub_ID.equalsIgnoreCase("")) {
					glclub_name = TextHelper.newBuilderWith(glclub_name).append(Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(glclub_ID, "unlock_glclub_buy_screen", "any", languageCode)).toString();
				}
			}
		} else if (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null) {
			glclub_name = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 4);
		}
		if (glclub_name == null || glclub_name.equals("") || glclub_name.equals("null")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks the cache for the operator string of the current slot by passing it to the String
	 * overload.
	 */
	public static boolean isProfileCached() {
		SMSDevice simDeviceInfoFormSlot = getSimDeviceInfoFormSlot(defaultSlot);
		String simOperator = simDeviceInfoFormSlot.simOperator;
		return isProfileCached(simOperator);
	}

	public static boolean is_MCC_MNC_Chile_Entel() {
		// Concatenates the current slot's mcc and mnc strings and compares the result with the two
		// fixed codes. For example, mcc "730" with mnc "01" matches.
		return (getSimDeviceInfoFormCurrentSlot().mcc + getSimDeviceInfoFormCurrentSlot().mnc).equals("73001")
				|| (getSimDeviceInfoFormCurrentSlot().mcc + getSimDeviceInfoFormCurrentSlot().mnc).equals("73010");
	}

	/**
	 * Passes the current slot's operator string to the String overload and returns whatever that
	 * overload loads.
	 */
	public static String loadCacheDIGPProfileForPromoBuild() {
		SMSDevice simDeviceInfoFormSlot = getSimDeviceInfoFormSlot(defaultSlot);
		String simOperator = simDeviceInfoFormSlot.simOperator;
		return loadCacheDIGPProfileForPromoBuild(simOperator);
	}

    /*
     * Loads per-SIM-slot SMS profiles and opens links in an external browser. Both loaders pick a
     * source for a slot. When the device looks offline (no connectivity, airplane mode, a SIM state of
     * 0 or 1, an empty subscriber id, or no fast connection), they fall back to cached or bundled
     * data. Otherwise they fetch from the network, silently when s_useSilentLoad is set. Per-slot
     * state lives in the SmsSession and SMSProfileManager that Start.model returns, while the static
     * flags here choose the path. Each background load first cancels the slot's connected player and
     * joins its previous thread, then starts a new one and raises a busy flag until it ends.
     */
    /**
     * Holds shared static state for the SMS flow, so every caller and every loader thread reads and
     * writes the same fields without any locking.
     */
    public static boolean running;
    public static int selectedIndex = -1;
    public static String currentText;
    public static String titleText;
    public static String infoText;
    public static String extraText;
    public static int state;
    public static int count;
    public static long startTime;
    public static int retries;
    public static long lastTime;
    public static ArrayList<SMSProfile> profiles;
    public static ArrayList<SMSProfile> activeProfiles;
    /**
     * A null or empty value makes both loaders take the offline path, even when the network is up.
     */
    public static String subscriberId = "";
    /**
     * Written only by loadDIGPProfileInPromoBuild. It is reset to false before each attempt, so it
     * ends true only when the plain online load reports success.
     */
    public static boolean s_loadDIGPSuccess = false;
    public static String lastMessage = "";
    /**
     * When false, loadDIGPProfileInPromoBuild's thread does nothing but clear sending, and
     * loadTnBProfile skips building the profile map.
     */
    public static boolean useLocalProfilesMap = false;
    public static boolean useLoadingScreen = false;
    /**
     * Set true on the offline and silent paths just before loadTncProfiles runs. It is only
     * touched when useLoadingScreen is set.
     */
    public static boolean showLoadingScreen = false;
    public static boolean shown = false;
    public static boolean confirmed = false;
    public static boolean cancelled = false;
    /**
     * Chooses the silent online load, which is always followed by a cache or offline load. Without
     * it, the online load's result is kept as the outcome.
     */
    public static boolean s_useSilentLoad = false;
    public static String[] messages = null;

    /**
     * Starts a background load for slotID and returns at once. While it runs, the slot's sending
     * flag is true, and callers poll that flag to learn when it is done.
     */
    public static void loadDIGPProfileInPromoBuild(final int slotID) {
        SMSUtils.log("********* loadDIGPProfileInPromoBuild() ********* slotID= " + slotID);
        SMSUtils.log("Current mXPlayerForDIGP = " + Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer);
        // Aborts an earlier download still connected on this slot so the join below does not wait
        // for it to finish on its own.
        if (Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer != null && Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer.connection.connected)
            Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer.cancelProgress();
        // Waits for the previous loader thread, so at most one load per slot writes primaryPlayer
        // and the manager at a time. An interrupt during the wait is ignored.
        if (Start.model.getSMSProfileListFormSlot(slotID).retryThread != null) {
            try {
                if (Start.model.getSMSProfileListFormSlot(slotID).retryThread != null)
                    Start.model.getSMSProfileListFormSlot(slotID).retryThread.join();
            } catch (Exception e) {
            }
        }
        // Raised before the thread starts, so a poll made right after this call already sees the
        // load as busy.
        Start.model.getSMSProfileListFormSlot(slotID).sending = true;

        // Replaces the handle the join above waited on, so the next call joins this thread.
        Start.model.getSMSProfileListFormSlot(slotID).retryThread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (useLocalProfilesMap) {
                        SMSUtils.log("loadDIGPProfileInPromoBuild Creating device instance");
                        SMSUtils.log("loadDIGPProfileInPromoBuild Creating xplayer instance");
                        SmsSession feed = getSMSProfileListFormSlot(slotID);
                        // Gives the slot a fresh player for this load, which the online branches
                        // below pass to the manager.
                        feed.primaryPlayer = new SMSXPlayer(feed.device);
                        ConnectivityManager connman = (ConnectivityManager)Start.instance.getSystemService("connectivity");
                        connman.getNetworkInfo(1);
                        // Cleared here so that both offline branches and any exception leave the
                        // flag false.
                        s_loadDIGPSuccess = false;

                        // Short-circuits from the left. Each SIM-state test first checks that the
                        // slot's sim info is not null, so a missing record alone never forces the
                        // offline path.
                        if (!UtilsWrapper.hasConnectivity() || isAirplaneModeOn(Start.instance.getApplicationContext()) ||
                                (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() == 1)  || (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() == 0) || subscriberId == null || subscriberId.equalsIgnoreCase("") || !hasFastConnection()) {
                            // Prefers a cached profile over the offline feed shipped with the app.
                            if (!isDIGPProfileCachedForPromoBuild(slotID)) {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOfflineFeed();
                            } else {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromCache();
                            }
                        } else if (s_useSilentLoad){

                            // The silent load's result is discarded. The slot is then filled from
                            // the cache when one exists, otherwise from the offline feed.
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOnlineFeedSilently(Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer);
                            if (!isDIGPProfileCachedForPromoBuild(slotID)) {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOfflineFeed();
                            } else {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromCache();
                            }
                        } else {
                            // This is the only branch whose outcome is recorded in
                            // s_loadDIGPSuccess.
                            s_loadDIGPSuccess  = Start.model.getSMSProfileManagerFormSlot(slotID).loadDigpFromOnlineFeed(Start.model.getSMSProfileListFormSlot(slotID).primaryPlayer);
                            SMSUtils.log("loadDIGPProfileInPromoBuild s_loadDIGPProfilesForPromoBuilSuccess " + s_loadDIGPSuccess);
                        }

                    }
                } catch (Exception ex) {
                    SMSUtils.log(" *********** " + "loadDIGPProfileInPromoBuild()" + " Exception: " + ex);
                }

                // Runs after the catch, so sending is cleared even when a load throws.
                Start.model.getSMSProfileListFormSlot(slotID).sending = false;
            }
        });
        // Started only after the handle is stored, so the thread and any later caller see the same
        // reference.
        Start.model.getSMSProfileListFormSlot(slotID).retryThread.start();
    }

    /**
     * Loads the profiles for slotID: asynchronously on the slot's pollThread when
     * FeatureFlags.useLoadingWhenDownloadDynamicProfile is set, otherwise on the calling thread.
     */
    public static void loadTnBProfile(final int slotID) {
        SMSUtils.log("********* loadTnBProfile() ********* for slot " + slotID);
        TextHelper.appendBoolAndLog(new StringBuilder().append("SMSWrapperConfig.isUseLoadingWhenDownloadDynamicProfile = "), FeatureFlags.useLoadingWhenDownloadDynamicProfile);
        // Later steps read simOperator from this record without checking it again, so without sim
        // info nothing is loaded.
        if (Start.model.getSimDeviceInfoFormSlot(slotID) == null)
            return;

        if (useLocalProfilesMap) {
            SMSUtils.log("Init map profile and texts in initProfile");
            SMSProfileManager manager = Start.model.getSMSProfileManagerFormSlot(slotID);
            SMSUtils.log("********* SMSProfileManager: loadProfiles map from data *********");
            // Rebuilt from scratch on every call, so names from an earlier load do not survive.
            manager.countryProfileMap = new HashMap<>();
            // A missing file only logs a message and leaves the map empty. loadProfileTexts still
            // runs afterwards.
            String[] lines = SMSUtils.readTextFile("profilesMap", "UTF-8", "\n");
            if (lines == null) {
                SMSUtils.log("profilesMapis null");
            } else {
                // every '|'-separated name in the second ';' field maps to the whole line
                for (int i = 0; i < lines.length; i++) {
                    // Every line must contain at least one ';'. Without one, split returns a
                    // single element and index 1 throws.
                    String names = lines[i].split(";")[1];
                    int separator;
                    // Peels off one name per pass. For the line "a;X|Y;z", the second field is
                    // "X|Y": the loop stores X, and the line after the loop stores Y, both mapping
                    // to "a;X|Y;z". A name that repeats on a later line is overwritten by that
                    // line.
                    while ((separator = names.indexOf("|")) != -1) {
                        manager.countryProfileMap.put(names.substring(0, separator), lines[i]);
                        names = names.substring(separator + 1);
                    }
                    // Stores the last name, or the only one when the field has no '|'.
                    manager.countryProfileMap.put(names, lines[i]);
                }
            }
            // Runs after the map is built, so the texts load against the fresh map.
            Start.model.getSMSProfileManagerFormSlot(slotID).loadProfileTexts();
        }

        if (FeatureFlags.useLoadingWhenDownloadDynamicProfile) {
            // Same cancel-then-join handshake as the promo loader, but on activePlayer and
            // pollThread.
            if (Start.model.getSMSProfileListFormSlot(slotID).activePlayer != null && Start.model.getSMSProfileListFormSlot(slotID).activePlayer.connection.connected) {
                Start.model.getSMSProfileListFormSlot(slotID).activePlayer.cancelProgress();
            }
            if (Start.model.getSMSProfileListFormSlot(slotID).pollThread != null) {
                try {
                    if (Start.model.getSMSProfileListFormSlot(slotID).pollThread != null) {
                        Start.model.getSMSProfileListFormSlot(slotID).pollThread.join();
                    }
                } catch (Exception e) {
                }
            }

            // Resets the loading-screen flag before the thread starts. Only the offline paths set
            // it true again.
            if (useLoadingScreen) {
                showLoadingScreen = false;
            }
            // ready stays true while the thread runs and is cleared after it, even on an
            // exception.
            Start.model.getSMSProfileListFormSlot(slotID).ready = true;
            Start.model.getSMSProfileListFormSlot(slotID).pollThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        SMSUtils.log("loadTnBProfile Creating device instance in initProfile");
                        SMSUtils.log("loadTnBProfile Creating xplayer instance slotID= " + slotID);
                        Start.model.getSMSProfileListFormSlot(slotID).createPlayer();
                        ConnectivityManager connman = (ConnectivityManager)Start.instance.getSystemService("connectivity");
                        connman.getNetworkInfo(1);
                        SMSUtils.log("1 loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
                            // Pessimistic default. Only a server load below can set it true.
                            Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = false;

                        // Same offline test as the synchronous branch, but it checks
                        // hasFastConnection before airplane mode.
                        if (!UtilsWrapper.hasConnectivity() || !hasFastConnection() || isAirplaneModeOn(Start.instance.getApplicationContext())
                                || (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==1)
                                || (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==0)
                                || subscriberId == null || subscriberId.equalsIgnoreCase("")
                        ) {
                            // On the cache path, loadTncProfiles runs before the cache load. On
                            // the data path it runs after loadProfilesFromData.
                            if (isProfileCached(Start.model.getSimDeviceInfoFormSlot(slotID).simOperator)) {
                                if (useLoadingScreen) {
                                    showLoadingScreen = true;
                                    Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                                }
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromCache();
                            } else {
                                Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromData();
                                if (useLoadingScreen) {
                                    showLoadingScreen = true;
                                    Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                                }
                            }
                        }
                        else {
                            // cacheEnabled keeps the boolean that the server load returns.
                            Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromServer(Start.model.getSMSProfileListFormSlot(slotID).activePlayer);
                            SMSUtils.log("1 loadTnBProfile set s_loadProfilesSuccess 2 " + Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled);
                        }

                    }
                    catch (Exception ex) {
                        SMSUtils.log("1 *********** " + "loadTnBProfile()" + " Exception: " + ex);
                    }
                    // Placed after the catch so that the slot is always marked idle when the
                    // thread ends.
                    Start.model.getSMSProfileListFormSlot(slotID).ready = false;
                }
            });
            Start.model.getSMSProfileListFormSlot(slotID).pollThread.start();
        } else {

            // Synchronous path: it blocks the caller, and exceptions are logged with a stack trace
            // instead of ending a thread.
            try {
                SMSUtils.log("loadTnBProfile Creating device instance in initProfile ");
                ConnectivityManager connman = (ConnectivityManager)Start.instance.getSystemService("connectivity");
                connman.getNetworkInfo(1);
                SMSUtils.log("2 loadTnBProfile set s_loadProfilesSuccess false on initProfile ");
                    Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = false;
                SMSUtils.log("loadTnBProfile Creating xplayer instance in initProfile slotID= " + slotID);
                // Created before the online branch, which passes activePlayer to
                // loadProfilesFromServer.
                Start.model.getSMSProfileListFormSlot(slotID).createPlayer();
                if (!UtilsWrapper.hasConnectivity() || isAirplaneModeOn(Start.instance.getApplicationContext()) ||
                        (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==1)|| (Start.model.getSimDeviceInfoFormSlot(slotID) != null && Start.model.getSimDeviceInfoFormSlot(slotID).getSimState2() ==0) || subscriberId == null || subscriberId.equalsIgnoreCase("") || !hasFastConnection()) {
                    if (isProfileCached(Start.model.getSimDeviceInfoFormSlot(slotID).simOperator)) {
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromCache();
                    } else {
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromData();
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                    }
                } else if(s_useSilentLoad){

                    // Runs the silent dynamic load first. The cache or bundled data is then loaded
                    // whatever its result.
                    LoadDynamicProfileInSilent(slotID);

                    // Repeats the offline fallback, so the cache is used when the silent load has
                    // produced one.
                    if (isProfileCached(Start.model.getSimDeviceInfoFormSlot(slotID).simOperator)) {
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromCache();
                    } else {
                        Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromData();
                        if (useLoadingScreen) {
                            showLoadingScreen = true;
                            Start.model.getSMSProfileManagerFormSlot(slotID).loadTncProfiles();
                        }
                    }

                }
                else {
                    //If on line - load DY
                    Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled = Start.model.getSMSProfileManagerFormSlot(slotID).loadProfilesFromServer(Start.model.getSMSProfileListFormSlot(slotID).activePlayer);
                    SMSUtils.log("2 loadTnBProfile set s_loadProfilesSuccess 2 " + Start.model.getSMSProfileManagerFormSlot(slotID).cacheEnabled);
                }
            } catch (Exception ex) {
                // Any exception leaves cacheEnabled as it was last set, which is false unless the
                // server load already returned true.
                SMSUtils.log("2 *********** " + "loadTnBProfile()" + " Exception: ");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the URL in an external browser. While an unlock or ads screen is shown,
     * the activity is started from the main thread after returning to the game.
     *
     * @param url
     *            the url
     */
    public static void openBrowser(final String url) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // The intent is started from outside any activity transition, so it is marked to open in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With priority on, the first enabled package in browserPairs is used. If none is enabled,
        // the intent stays implicit and the system picks the handler.
        if (Start.openBrowserPriority == true) {
            // browserPairs holds pairs: a package name at an even index, then its flattened
            // component name at the next index. The step of 2 keeps the two aligned.
            for (int i = 0; i < SMSUtils.browserPairs.length; i += 2) {
                final Activity context = Start.instance;
                final String packageName = SMSUtils.browserPairs[i];
                PackageManager pm = context.getPackageManager();
                boolean enabled = false;
                try {
                    // A package that is not installed throws NameNotFoundException. enabled then
                    // stays false, and that entry is skipped.
                    enabled = pm.getApplicationInfo(packageName, 0).enabled;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (enabled) {
                    intent.setComponent(ComponentName.unflattenFromString(SMSUtils.browserPairs[i + 1]));
                    break;
                }
            }
        }
        // While an ads or unlock screen is up, or oneTimeFlag is set, the app first returns to the
        // full game and defers the launch.
        if (SMSUnlockGLAds.adsEnabled == true || DemoUnlock.unlockScreenShown == true || SMS.oneTimeFlag == true) {
            comeBackFullGame();
            // Posting to the main looper runs startActivity on the UI thread after
            // comeBackFullGame has returned, instead of starting it inline.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures, such as no installed handler for the URL, are swallowed, so
                        // the call never throws to its caller.
                        SMSUtils.getGameInstance().startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            // Prefers the game activity and falls back to Start.instance when SMSUtils has no game
            // instance.
            Activity context = SMSUtils.getGameInstance();
            try {
                if (context != null) {
                    context = SMSUtils.getGameInstance();
                } else {
                    context = Start.instance;
                }
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    // caches the profile for the operator of the default SIM slot
    public static void saveCacheProfile(String carrierName) {
        // getSimDeviceInfoFormSlot(defaultSlot) must not be null here, because its simOperator
        // is read without a check.
        saveCacheProfile(carrierName, getSimDeviceInfoFormSlot(defaultSlot).simOperator);
    }

    /*
     * Holds the demo and trial state in static fields and starts a timed demo of the game. startDemo
     * runs only when allowed by a stored flag or two mode flags. It then lowers a stored, encoded
     * attempt counter and, outside the ads flow, schedules demoTimeoutTask on demoHandler. Next it
     * counts the trial, builds an explicit intent that carries any push data, and marks the demo as
     * started. The instance methods read the SIM and profile data of the current slot. demoHandler,
     * localeManager or Start.instance, and the package and activity names must be set before startDemo
     * reaches them.
     */

	public static void startDemo() {
		SMSUtils.log((new StringBuilder()).append("SMSModel: ***** startDemo() ***** ").toString());
		SMSUtils.log((new StringBuilder()).append("SMSModel.isUse_Game_UI_TnB ").append(
				SMSModel.codeEntryMode).toString());
		SMSUtils.log((new StringBuilder()).append("SMSModel.use_samsung_tnb_custom_flow ").append(
				SMSModel.debugLogging).toString());
		SMSUtils.log((new StringBuilder()).append("SMSUtils.getPreferenceBoolean(SMSUtils.PREFERENCES_DEMO_STARTED, false) ").append(
				SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_STARTED", false)).toString());
		// Without the game UI or the custom flow, a demo that was already started is not started again
		if(SMSModel.codeEntryMode || SMSModel.debugLogging || !SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_STARTED", false)) {
			SMSModel.actionInProgress = true;
			SMSModel.deliveryReportEnabled = true;
			SMSUtils.log((new StringBuilder()).append("is_Game_Call_Start_Demo ").append(
					SMSModel.hasRemainTime).toString());
			SMSUtils.log((new StringBuilder()).append("SMSModel: TnB+Ads is avalable =  ").append(
					SMSModel.adsMatchMode).toString());
			SMSUtils.log("SMSWrapperConfig.fixRestartBugWhenExitGameInSomeCase false");
			if(!SMSModel.hasRemainTime) {
				if(SMSModel.localeManager ==	 null)
					SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
				SMSModel.localeManager.restoreLocalizationDefault();
			}
			SMSUtils.log((new StringBuilder()).append("1 SMSModel: ***** s_iDemoAttempts: ").append(
					SMSModel.defaultDemoAttempts).toString());
			// defaultDemoAttempts is only the default when no value is stored, and it goes through decodeInt
			// just like a stored value.
			int j = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", SMSModel.defaultDemoAttempts);
			SMSUtils.log((new StringBuilder()).append("1 SMSModel: ***** attemptRemaning: ").append(
					j).toString());
			// The ads path lowers the counter only while attempt counting is on, and it never
			// schedules a timeout.
			if(SMSModel.adsEnabled && SMSModel.adsMatchMode) {
				if(SMSModel.adsTrialLimit) {
					int i = SMSUtils.decodeInt(j);
					SMSUtils.log((new StringBuilder()).append("SMSModel: ***** attemptRemaning: ").append(
							i).toString());
					// The counter stops at zero. A decoded 1 is saved as encoded 0, and 0 is left
					// unchanged.
					if(i > 0) {
						i--;
						SMSUtils.setPreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(SMSUtils.encodeInt(i)));
					}
				}
			} else {
				int k = SMSUtils.decodeInt(j);
				SMSUtils.log((new StringBuilder()).append("2 SMSModel: ***** attemptRemaning: ").append(
						k).toString());
				if(k > 0) {
					k--;
					SMSUtils.setPreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(SMSUtils.encodeInt(k)));
				}
				SMSModel.demoTimeoutTask.owner = Start.model;
				SMSModel.demoTimeoutTask.adsShown = false;
				// Removing the pending task first means a repeated start leaves a single timeout
				// rather than two.
				SMSModel.demoHandler.removeCallbacks(	 SMSModel.demoTimeoutTask);
				// The delay is the decoded demoStartTime in milliseconds. A decoded 300000 makes
				// demoTimeoutTask run five minutes later.
				SMSModel.demoHandler.postDelayed( SMSModel.demoTimeoutTask, SMSUtils.decodeLong( SMSModel.demoStartTime));
				// The start is taken from elapsedRealtime, so changes to the wall clock do not
				// move the countdown. countdownStartTime keeps the same decoded length.
				SMSModel.demoBaseTime = SystemClock.elapsedRealtime();
				SMSModel.countdownStartTime = SMSUtils.decodeLong( SMSModel.demoStartTime);
			}
			// Every start counts. A stored 2 sends the event with 3 and then stores 3.
			int l = SMSUtils.getPreferenceInt("PREFERENCES_TRIAL_USED", 0);
			SMSGLOT3.sendTrialsEvent(l + 1);
			SMSUtils.setPreference("PREFERENCES_TRIAL_USED", Integer.valueOf(l + 1));
			ComponentName componentname = new ComponentName( SMSModel.packageName,  SMSModel.activityClassName);
			Intent intent = new Intent();
			intent.setComponent(componentname);
			intent.putExtra("IS_DEMO", "demo");
			Bundle bundle = SMSModel.pushBundle;
			// Push data is forwarded only when pushBundle holds a nested pn_data_bundle. The title
			// is added only when it is not null.
			if(bundle != null) {
				Bundle bundle1 = bundle.getBundle("pn_data_bundle");
				if(bundle1 != null) {
					SMSUtils.log((new StringBuilder()).append(" infopush: ").append(
							bundle1.getString("infopush")).toString());
					intent.putExtra("pn_data_bundle", bundle1);
					intent.putExtra("START_FROM_PUSH", true);
					intent.putExtra("discount_price",  SMSModel.pushBundle.getBoolean("discount_price"));
					if( SMSModel.pushBundle.getString("pn_title") != null)
						intent.putExtra("pn_title",  SMSModel.pushBundle.getString("pn_title"));
					intent.putExtra("pn_online",  SMSModel.pushBundle.getString("pn_online"));
				}
			}
			if(SMSFlags.customLanguageEnabled && SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "" && !SMSModel.hasRemainTime)
				intent.putExtra("LANGUAGE", SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
			// This is set after the intent is built, so later calls are skipped unless
			// codeEntryMode or debugLogging is set.
			SMSUtils.setPreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(true));
			// When no time remains, control goes back to the full game only if a game instance
			// exists and debugLogging is set. Otherwise the Start activity finishes. demoEndedFlag
			// is set in both cases.
			if(!SMSModel.hasRemainTime) {
				if(SMSUtils.getGameInstance() != null && SMSModel.debugLogging)
					SMSModel.comeBackFullGame();
				else
					Start.instance.finish();
				SMSModel.demoEndedFlag = true;
			}
		}
	}

	// Current service of the first profile whose sku matches countryCode
	public final ProductInfo findProfileByName() {
		SMSModel smsone = Start.model;
		ArrayList<SMSProfile> profiles = getSMSProfileManagerFormCurrentSlot().getProfilesList2();
		// The profiles are fetched before this check, yet a null countryCode still returns null.
		if(countryCode == null)
			return null;
		for(SMSProfile smsprofile : profiles) {
			ProductInfo smsftone1 = smsprofile.getCurrentService();
			String sku = smsftone1.sku;
			// The match ignores case and the first match wins. Services whose sku is null are
			// skipped.
			if(sku != null && sku.equalsIgnoreCase(countryCode))
				return smsftone1;
		}
		return null;
	}

	/**
	 * Reports whether the SIM in the current slot is present, has a known state and has a
	 * non-empty operator. The checks run in order.
	 */
	public boolean hasValidSim()
	{
		SMSDevice sd = getSimDeviceInfoFormCurrentSlot();
		String simOp = sd.simOperator;
		if (sd.getSimState2() == 1) // SIM_STATE_ABSENT
		{
			return false;
		}
		else if (sd.getSimState2() == 0) // SIM_STATE_UNKNOWN
		{
			return false;
		}
		else if ((simOp != null) && (simOp.equalsIgnoreCase("")))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	/**
	 * Looks up the operator of the SIM in slot defaultSlot and returns whatever
	 * loadCacheProfile gives for it.
	 */
	public String getSlotProfileName()
	{		
		return loadCacheProfile(getSimDeviceInfoFormSlot(defaultSlot).simOperator);
	}
	public static boolean deliveryReportEnabled = false;
	public static boolean adsMatchMode = false;

	public static Bundle pushBundle;
	public static boolean adsTrialLimit = false;
	

	// Handler for demo feature
	public static Handler demoHandler;
	public static boolean billingStarted;
	public static String[] adsLocations = null;

	/**
	 * A single shared task. startDemo resets its owner and adsShown before each scheduling.
	 */
	public static DemoEndTask demoTimeoutTask = new DemoEndTask();

	public static boolean useCustomTextColor = false;

	public boolean initialFlag = true;
}
