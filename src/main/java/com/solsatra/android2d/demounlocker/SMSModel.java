/*
 * Holds the whole shared state of the SMS demo-unlock flow as public static fields, so every
 * object in the process reads and writes the same values. It covers the loaded country and profile
 * lists, the selected country, SIM slot and profile, and the progress of a purchase: sending,
 * sent, balance, retries and unlock result. It also tracks the demo's timing, the screen and
 * layout in use, and consent and age-check flags. No field is guarded or reset here, so the order
 * in which other code sets these values defines the flow. The sections after these fields drive
 * the unlock screens: buttons, popups, profiles, the demo timer and the routing between layouts.
 */
package com.solsatra.android2d.demounlocker;
import app.log.TextHelper;
import app.sms.AcceptanceLinkThread;
import app.sms.CookiePolicyButtonListener;
import app.sms.CookiePolicyLinkClickListener;
import app.sms.CookiesPolicySpan;
import app.sms.DemoEndedTask;
import app.sms.EulaButtonListener;
import app.sms.EulaLinkClickListener;
import app.sms.EulaSpan;
import app.sms.FeatureFlags;
import app.sms.ImmersiveTouchListener;
import app.sms.LanguageTexts;
import app.sms.NegativeClickListener;
import app.sms.PositiveClickListener;
import app.sms.PrivacyPolicyButtonListener;
import app.sms.PrivacyPolicyLinkClickListener;
import app.sms.PrivacyPolicySpan;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import app.sms.SmsOffer;
import app.sms.SmsReceipt;
import app.sms.SmsSession;
import app.sms.SpanTouchHandler;
import app.sms.TermsOfUseButtonListener;
import app.sms.TermsOfUseLinkClickListener;
import app.sms.TermsOfUseSpan;
import app.sms.UnlockPurchaseThread;
import app.sms.billing.core.DeviceInfo;
import app.text.span.HighlightSpan;
import com.solsatra.android.GloftLBPH.DemoUnlockReceiver;
import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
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
     * -1 marks "nothing yet". The same marker is used by s_clickedButtonId, currentLayoutId and
     * selectedProfileIndex, which leaves 0 free as a real id or index.
     */
    public static int lastAction = -1;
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
    /** Read by DemoUnlock, SMS, SMSDevice and SMSGLOT3; nothing here sets them, so they keep these defaults. */
    public static boolean profileLoaded;
    public static boolean glotEnabled;
    public static int privacyMode;
    public static String confirmationCode = "";
    /**
     * Instance fields: each SMSModel object has its own button list, null until set, and its own
     * enabled flag, while every static field above is shared by all objects.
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
					if (SMSModel.isFullGame && SMSModel.isDemoOver && SMSUnlockGLAds.adsEnabled) {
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
								.getPromoProfilesFromCountry(SMSModel.selectedCountry.mccList, SMSProfileManager.getProfileType());
						SMSModel.allProfiles = SMSModel.getSMSProfileManagerFormCurrentSlot()
								.getPromoProfilesFromCountry(SMSModel.selectedCountry.mccList, 0);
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
	 * for one (use_popup_confirm_when_buy_game), else the unlock SMS; without a current profile the
	 * operator is chosen first.
	 */
	public void startPurchase() {
		if (getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
			selectOperator();
		} else if (usePopupConfirmWhenBuy) {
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
		if(getSMSProfileListFormSlot(slotId).activePlayer != null && getSMSProfileListFormSlot(slotId).activePlayer.connection.connected)
			getSMSProfileListFormSlot(slotId).activePlayer.cancelProgress();

		if(getSMSProfileListFormSlot(slotId).pollThread !=null)
		{
			if(getSMSProfileListFormSlot(slotId).pollThread !=null)
			{
				try
				{
					getSMSProfileListFormSlot(slotId).pollThread.join();
				}
				catch(Exception ex){}
			}
		}
		
		getSMSProfileListFormSlot(slotId).pollThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					getSMSProfileListFormSlot(slotId).createPlayer();
					
				    getSMSProfileManagerFormSlot(slotId).loadDynamicProfilesSilently(getSMSProfileListFormSlot(slotId).activePlayer);
				} 
				catch (Exception ex)
				{
					SMSUtils.log("3 *********** loadTnBProfile() Exception: "+ex);
				}
			}
		});
		getSMSProfileListFormSlot(slotId).pollThread.start();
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
				// Recorded as the terms screen (type 3), as DemoUnlock.showTnCScreen does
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
    public static int wapProfileCount;
    public static String operatorName;
    /**
     * Keyed by the slot number as a string, such as "0" or "1". Each session carries that slot's
     * profileManager and device, which the two FormSlot getters return.
     */
    public static HashMap<String, SmsSession> simProfilesMap;
    public static boolean wrapperShown = false;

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
                        + country.mccList);

                String mcc_codes = country.mccList;
                if (mcc_codes == null) {
                    continue;
                }
                // An mccList value such as "208|209" splits into "208" and "209", and the SIM's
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

                SMSUtils.log(" country.getCountryCodeISO2() " + country.countryCode);

                String ctyCodeISO2 = country.countryCode;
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
            // mccList value and type 0.
            if (carrierProfiles.size() > 1) {

                if (actionProfilesEnabled) {
                    allProfiles = Start.model.getSMSProfileManagerFormSlot(slot).getPromoProfilesFromCountry(simCountrySimProfiles.mccList, 0);
                }

                lastAction = 3;
                return 3;
            } else if (carrierProfiles.size() == 1) {

                String profileCarrier = carrierProfiles.get(0).getProperty(3);
                SMSUtils.log(" getAction profileCarrier " + profileCarrier);

                // A single profile is selected automatically when wapProfileCount is 0 or
                // less, its carrier is null, or the carrier starts with "*". Otherwise action 3 is
                // returned. For example, wapProfileCount 2 with carrier "XYZ" gives 3, while
                // carrier "*XYZ" selects the profile.
                if (wapProfileCount <= 0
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
            return Start.model.getSMSProfileManagerFormCurrentSlot().digpProfile.readProperty(index, 0);
        }
        if (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }
        return Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(index, 0);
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
			// When no time remains, the game gets the intent above; control then goes back to the
			// full game only if a game instance exists and debugLogging is set, otherwise the Start
			// activity finishes. demoEndedFlag is set in both cases.
			if(!SMSModel.hasRemainTime) {
				Start.instance.startActivity(intent);
				if(SMSUtils.getGameInstance() != null && SMSModel.debugLogging)
					SMSModel.comeBackFullGame();
				else
					Start.instance.finish();
				SMSModel.demoEndedFlag = true;
			}
		}
	}

	// Current service of the first profile whose country code matches countryCode
	public final ProductInfo findProfileByName() {
		ArrayList<SMSProfile> profiles = getSMSProfileManagerFormCurrentSlot().getProfilesList2();
		// The profiles are fetched before this check, yet a null countryCode still returns null.
		if(countryCode == null)
			return null;
		for(SMSProfile smsprofile : profiles) {
			ProductInfo country = smsprofile.getCurrentService();
			String code = country.countryCode;
			// The match ignores case and the first match wins. Services whose country code is
			// null are skipped.
			if(code != null && code.equalsIgnoreCase(countryCode))
				return country;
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

    /*
     * Sets up the demo-unlock SMS purchase module at game start. onCreate2 copies many boolean,
     * integer and string resources into static fields of this class and of Start, FeatureFlags and
     * SMSUtils. It then reads SIM data from TelephonyManager, loads the demo time and trial limits
     * from the SMS config, and prepares the profiles, locale and price text. Most of this state is
     * static and is read later by other classes, so the order matters: flags are set before
     * DemoUnlock.Init, the piracy check, profile setup and the price lookup. The method ends on one of
     * three screens: the demo-ended layout, a disclaimer agreement dialog, or the main menu.
     */
	public static boolean						reservedFlag;
	public static boolean						isNetworkReady;
	/**
	 * Stays null unless the "CountryCode" config field is non-empty; it then holds that field
	 * split on commas, so "a,b" becomes {"a","b"}.
	 */
	public static String[]						fallbackPackages                = null;
	public static String						carrierName2;
	public static int							operatorLogoId;
	public static int							m_iSolsatra_Logo_Id;
	public static boolean						autoRetryEnabled                = false;
	public static boolean						debugLogging2                   = false;
	public static int							hdidfvUpdate                    = 0;
	/**
	 * Starts true; onCreate2 clears it when the PREFERENCES_GAME_UNLOCKED preference is true.
	 */
	public static boolean						gameLocked                      = true;
	public static boolean						usePopupConfirmWhenBuy          = false;
	public static boolean						useLatamWhenNoSim               = false;
	public static boolean						followLatamFlow                 = false;
	public static boolean						useLocalizedTnc                 = false;
	public static boolean						exitRequested                   = false;
	public static boolean						isFullGame                      = false;
	public static boolean						useDisclaimerPopup              = false;
	public static boolean						useEncryptedContent             = false;
	public static boolean						disableDemoTimeAndTrials        = false;
	public static boolean						isEnUnconnected                 = false;
	public static boolean						showGateOnThirdLaunch           = false;
	public static boolean						removeOneClickFlowForDigp       = false;
	public static boolean						useReadPhoneStatePermission     = false;
	public static boolean						useCustomEndDemo                = false;
	public static boolean						isProfileLoading                = false;
	/**
	 * Read from camera_spacing_left. It is used as the left inset of the background, and a nonzero
	 * value forces the orientation change.
	 */
	public static int							activeSlot                      = 0;
	public static int							screenHeight                    = 0;
	/**
	 * Read from camera_spacing_top and used as the top inset of the background.
	 */
	public static int							screenOrientation               = 0;
	public static int							screenDensity                   = 0;
	public static boolean						isResumeFromBackground          = false;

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
		SMSModel.codeEntryMode = res.getBoolean(R.bool.use_game_ui_tnb);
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
			SMSModel.adsEnabled = true;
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
		SMSModel.operatorLogoId = res.getIdentifier("operator_logo", "drawable", SMSModel.countryCode2);
		SMSModel.m_iSolsatra_Logo_Id = res.getIdentifier("solsatra_logo", "drawable", SMSModel.countryCode2);

		SMSUtils.log(TextHelper.newBuilderWith("SMSModel: ***** m_strPackageName: ").append(SMSModel.countryCode2).toString());
		SMSUtils.log( "SMSModel: ***** m_iOperator_Logo_Id: " + SMSModel.operatorLogoId);
		TextHelper.appendIntAndLog(new StringBuilder().append("SMSModel: ***** m_iSolsatra_Logo_Id: "), SMSModel.m_iSolsatra_Logo_Id);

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
		SMSUtils.log(" isUse_Game_UI_TnB : " + SMSModel.codeEntryMode);
		SMSUtils.log(" useTnBPromo : " + SMSModel.actionProfilesEnabled);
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
					SMSModel.defaultDemoAttempts = Integer.parseInt(value);
				}

			} else {
				value = SMSUtils.getSMSConfigField("SMSDemoTime");
				if (value != null && value.length() > 0) {
					SMSModel.demoStartTime = Integer.parseInt(value);
				}
				value = SMSUtils.getSMSConfigField("SMSDemoTrials");
				if (value != null && value.length() > 0) {
					SMSModel.defaultDemoAttempts = Integer.parseInt(value);
				}
			}
			TextHelper.appendIntAndLog(TextHelper.newBuilderWith(" Demo Time = ").append(SMSModel.demoStartTime).append(" Trails= "), SMSModel.defaultDemoAttempts);

			// The demo time must lie between 10000 and 500000 inclusive, or exitGame is called.
			// For example, 5000, 600000, or a missing field that leaves 0 all exit. The check has
			// to run before encoding, because the encoded value is not compared.
			if (SMSModel.demoStartTime > 500000 || SMSModel.demoStartTime < 10000) {
				Start.instance.exitGame();
			}
			SMSModel.demoStartTime = SMSUtils.encodeLong(SMSModel.demoStartTime);

			// A trial count of -1 exits the game unless the unlimited-trial resource is set; the
			// count is then stored in encoded form.
			if (SMSModel.defaultDemoAttempts == -1 && !flag) {
				Start.instance.exitGame();
			}
			SMSModel.defaultDemoAttempts = SMSUtils.encodeInt(SMSModel.defaultDemoAttempts);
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
		if (SMSModel.actionProfilesEnabled) {
			SMSModel.isPromoState = SMSUtils.getPreferenceBoolean("PREFERENCES_PROMO_STATE", false);
			TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" isPromoState = "), SMSModel.isPromoState);

			SMSUtils.setPreference("PREFERENCES_MIDLET_NAME", Start.instance.getResources().getString(R.string.app_name));
		} else {
			SMSProfile.PROFILE_MAX = 17;
		}

		// The locale manager is created once. The module language follows the device locale only
		// for the demo UI, which means neither the game UI nor the full game, and only when no
		// languageCode is set yet.
		if (SMSModel.localeManager == null) {
			SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
			if (!SMSModel.codeEntryMode && !SMSModel.isFullGame && (SMSModel.languageCode == null || (SMSModel.languageCode != null && SMSModel.languageCode.equalsIgnoreCase("")))) {
				DemoUnlock.setLanguageForSMSModule(SMSLocaleManager.currentLocale.getLanguage(), false);
			}
		}
		if (SMSModel.codeEntryMode) {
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
					SMSUtils.log(TextHelper.newBuilderWith(" Utils.getDeviceLanguage() ").append(SMSLocaleManager.currentLocale.getLanguage()).toString());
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
							Start.model.setLayout(Start.model.getStartLayout());
							dialog.cancel();
							UtilsWrapper.setPreference("KEY_ENTER_CONFIRMED", SMSModel.this.enabled, Start.instance.getPackageName());
							Start.instance.runOnUiThread(new Thread() {
								public void run() {
									if (!codeEntryMode && !isFullGame) {
										Start.model.initUserAgent();
										SMSModel.isResumeFromBackground = true;
										Start.model.onResumeDemo();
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
			// Skips the start layout here; the agree button shows it instead.
			return;
		}

		// Reached only when no piracy failure, demo end or pending disclaimer stopped the method
		// earlier.
		setLayout(getStartLayout());
	}

    /*
     * Decides which purchase screen to show for the current SIM slot (country selection, carrier
     * selection, the SMS buy menu or the WAP store) and keeps the flow's state in static fields that
     * every instance shares. The country list is loaded lazily on the first selectOperator call and
     * reused after that. selectOperator settles on a country, narrows the slot's profiles to that
     * country, and then sets a current profile automatically or leaves the choice to the user.
     */
    /**
     * Only active and dialog belong to each instance; every other field is static, so a value written
     * during one call is seen by every later call and by every object.
     */
    public static boolean buyMenuShown = false;
    public static boolean profileSelected = false;
    public static int cachedSlotCount = 0;
    public boolean active = true;

    public final void selectOperator() {
        // The country list is fetched only once; if the fetch returns null, the next call fetches
        // again.
        if (countries == null) {
            countries = getAvaiableCountries();
        }
        ArrayList<ProductInfo> list = countries;
        // With no countries available at all, the flow goes straight to the WAP store.
        if (list == null || list.isEmpty()) {
            openWapStore();
            return;
        }
        // Two or more countries need a user choice; with exactly one, it is taken without asking.
        if (list.size() > 1) {
            setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_country_selection);
        } else {
            selectedCountry = countries.get(0);
            ProductInfo productInfo = countries.get(0);
            // A country with null profiles ends at openWapStore below.
            if (productInfo.mccList != null) {
                // Cleared before profiles are re-evaluated, so it is true only when this call
                // shows the buy menu.
                buyMenuShown = false;
                ArrayList<SMSProfile> profilesList = Start.model.getSMSProfileManagerFormCurrentSlot().getProfilesList2();
                carrierProfiles = new ArrayList<>();
                allProfiles = new ArrayList<>();
                carrierProfiles.clear();
                // Without action profiles, allProfiles stays empty, so the setStandardProfile step
                // further down is skipped. With them, both lists come from the country code: one
                // uses the manager's profile type, the other uses type 0.
                if (!actionProfilesEnabled) {
                    for (SMSProfile sMSProfile : profilesList) {
                        if (sMSProfile.getCurrentService().equals(productInfo)) {
                            carrierProfiles.add(sMSProfile);
                        }
                    }
                } else {
                    carrierProfiles = Start.model.getSMSProfileManagerFormCurrentSlot().getPromoProfilesFromCountry(productInfo.mccList, SMSProfileManager.getProfileType());
                    allProfiles = Start.model.getSMSProfileManagerFormCurrentSlot().getPromoProfilesFromCountry(productInfo.mccList, 0);
                    SMSUtils.log("Select Operator CurrentProfile In List");
                    for (SMSProfile sMSProfile : carrierProfiles) {
                        SMSUtils.log(TextHelper.newBuilderWith("p ID =").append(sMSProfile.getProperty(0)).toString());
                    }
                }
                // take the first profile whose MNC matches the SIM
                Iterator<SMSProfile> iterator = carrierProfiles.iterator();
                // Takes the first profile whose property 3 passes checkMNC, but never while
                // buyDialogRequired is set. Example: with profiles A (fails checkMNC) and B
                // (passes) and the flag false, B becomes current and the buy menu opens.
                boolean found;
                while (true) {
                    if (!iterator.hasNext()) {
                        found = false;
                        break;
                    }
                    SMSProfile sMSProfile = iterator.next();
                    if (!checkMNC(sMSProfile.getProperty(3)) || buyDialogRequired) {
                        continue;
                    }
                    SMSUtils.log(" setCurrentProfile at selectOperator 1 ");
                    Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(sMSProfile);
                    currentLanguage = getCurrentProfileProperty(14, 0);
                    // The wrapper localization is restored from the chosen profile's language only
                    // when the feature flag is on.
                    if (FeatureFlags.useWrapperLocalization) {
                        SMSLocaleManager.restoreWrapperLocalization(currentLanguage);
                    }
                    setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
                    buyMenuShown = true;
                    found = true;
                    break;
                }
                if (!found) {
                    boolean managerEnabled = Start.model.getSMSProfileManagerFormCurrentSlot().enabled;
                    // No automatic match among several candidates: the user picks a carrier, and
                    // the method returns unless buyDialogRequired is set.
                    if (carrierProfiles.size() > 1) {
                        setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_carrier_selection);
                        fixCarrierButtons(productInfo, false);
                        if (!buyDialogRequired) {
                            return;
                        }
                    } else {
                        String str = carrierProfiles.get(0).getProperty(3);
                        String mnc = getSimDeviceInfoFormCurrentSlot().mnc;
                        // A lone candidate is chosen automatically when the SIM reports a
                        // non-empty mnc and either wapProfileCount is at most 0 or property 3
                        // is null or starts with "*". Example: with a count of 2, property "*10" and
                        // mnc "01" it is chosen; with a count of 2 and property "410" the carrier
                        // screen opens.
                        if ((wapProfileCount <= 0 || str == null || str.startsWith("*"))
                                && mnc != null
                                && !mnc.equalsIgnoreCase("")) {
                            SMSUtils.log(" setCurrentProfile at selectOperator 2 ");
                            Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(carrierProfiles.get(0));
                            currentLanguage = getCurrentProfileProperty(14, 0);
                            // A WAP profile stays current but opens the store instead of the SMS
                            // buy menu.
                            if (checkWapProfile(carrierProfiles.get(0))) {
                                openWapStore();
                            } else {
                                SMSUtils.log(" setCurrentProfile at selectOperator 3 ");
                                Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(carrierProfiles.get(0));
                                ArrayList<SMSProfile> standardProfiles = allProfiles;
                                if (standardProfiles != null && standardProfiles.size() > 0) {
                                    // The standard profile is set only in action-profile mode, the
                                    // only mode that fills allProfiles.
                                    Start.model.getSMSProfileManagerFormCurrentSlot().setStandardProfile(allProfiles.get(0));
                                }
                                currentLanguage = getCurrentProfileProperty(14, 0);
                                setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
                                buyMenuShown = true;
                            }
                            if (FeatureFlags.useWrapperLocalization) {
                                SMSLocaleManager.restoreWrapperLocalization(currentLanguage);
                            }
                            return;
                        }
                        setLayout(com.solsatra.android.GloftLBPH.R.layout.layout_carrier_selection);
                        fixCarrierButtons(productInfo, false);
                        if (!buyDialogRequired) {
                            return;
                        }
                    }
                    // Reached only after a carrier-selection screen has been shown while
                    // buyDialogRequired is true.
                    billingStarted = true;
                }
                return;
            }
            openWapStore();
        }
    }

    /*
     * Drives the SMS unlock screens and holds the static state that the other unlock classes read and
     * change. setLayout takes a requested layout id and may swap it first: back to the full game, to a
     * confirm popup, to the combined country/carrier screen, or to a failure popup. It then records
     * the previous and current layout, saves the current one as a preference, and posts setContentView
     * to the UI thread. Each switch case wires that screen's views and collects its buttons. A final
     * loop gives every collected button the shared clickListener and, in demo flow, relabels the exit
     * button. Because the static flags are shared, the order in which callers set them before calling
     * setLayout changes which screen appears.
     */
    /**
     * The fields are static, so one copy of the unlock state is shared by every instance and by the
     * other unlock classes. buttonList and dialog belong to each instance.
     */
	public static ProductInfo currentProfile;
	public static boolean s_IsLayoutChangeSim;
	public static boolean isAgeRetry;
	/**
	 * If this is not empty, the age gate puts it back into the age field when the screen is
	 * rebuilt.
	 */
	public static String ageInputText = "";
	public static boolean s_isSimSelectionPending;
	public static boolean isReturnBackDemo;
 // layout previous

	public static boolean isRunDemo;
	public static boolean s_IsRestore;
	public static String simCarrierName;
	public static String s_BuyPriceText;
	public static String buyTstamp;
	public static String gameCode;
	public static int mainMenuLayoutID;
	public static long m_timeLastestUserClickWalletBuy;
	public static long m_timeLastestUnlockedByUnlockCode;
	public static int m_iTimeRetryWallet;
	public static long m_iTimeLastestUserClickSMSToBuy;
	public static boolean s_iIs_Do_Pause = false;
	public static boolean s_iIs_Sms_Was_Sent = false;
	public static String s_languageAlert = "";
	/**
	 * When false, the unlocked screens leave countDownTimer and scheduler running.
	 */
	public static boolean timersEnabled = true;
	public static boolean s_IsEnableAdsPromo = false;
	public static InsetDrawable s_backgroundDra = null;
	public static boolean s_isNeedShowBuyMenu = false;
	public static boolean walletShown = false;
	/**
	 * One-shot flag that stops the buy menu from being turned into the confirm popup. setLayout
	 * clears it on the next call.
	 */
	public static boolean s_isChangeLayout = false;
	public static boolean isDemoFlow = false;
	public static boolean s_IsUnlockGame = false;
	public static boolean s_IsPlayDemo = false;
	public static boolean isAgeConfirmed = false;
	public static boolean connectivityFallback = false;
	public static boolean legalJoinShown = false;
	public static boolean isShowLayoutGL = false;
	public static boolean s_isGoBackIGP = false;
	public static boolean isWalletFlow = false;
	public static boolean s_isGLClubAvaiable = false;
	public static boolean walletReady = false;
	public static boolean walletEnabled = false;
	public static int currentSlotIdxUnlock = 0;
	public static boolean isReadPhoneState = false;
	public static int m_iCounter = 0;
	/**
	 * Set to true by the background thread in the loading case, only after initProfile returns.
	 * The logo and loading cases branch on it.
	 */
	public static boolean is_inited_profile = false;
	public static boolean smsPermissionDenied = false;
	/**
	 * Cancelled and set back to null when an unlocked screen is shown, so a later check against
	 * null shows that no timer is active.
	 */
	public static Timer scheduler = null;

    /**
     * Shows a layout and wires it. Some requests end early: they return to the full game, show the
     * failure popup, do nothing for the sending screen, or hand off to a recursive setLayout call.
     * Those early returns skip the button wiring at the end.
     */
    public void setLayout(int layout)
    {
    	TextHelper.logWithInt("setLayout : ", layout);

        // -1 is the "no layout" value, and nothing changes for it.
        if (layout == -1)
            return;//not do anything	
        
      // A main-menu request while a wrapper launch is pending, or an unlocked game in MODE_GAME 0
      // whose wrapper has not started, returns to the full game instead of showing any screen.
      if((SMS.wrapperLaunchPending && layout == R.layout.layout_main_menu) ||
    		  (SMS.gameUnlockedFlag && SMS.MODE_GAME == 0 && !SMS.wrapperStarted && !isShowLayoutGL))
      {
    	  comeBackFullGame();
    	  return;
      }
      
      // With ads and ads promo both on, going from the legal screen to the main menu returns to
      // the full game.
      if(adsEnabled && s_IsEnableAdsPromo && 
      SMSUnlockGLAds.adsEnabled && layout == R.layout.layout_main_menu && lastLayoutId == R.layout.layout_legal)
      {
    	  comeBackFullGame();
    	  return;  
      }
      
      // In demo flow, a main-menu request returns to the game in any of three cases: after the
      // unlock screen was shown, when ads promo is active, or when a wallet has been chosen.
      if ( isDemoFlow && (((DemoUnlock.unlockScreenShown) && (layout == R.layout.layout_main_menu)) || (adsEnabled && s_IsEnableAdsPromo && SMSUnlockGLAds.adsEnabled && layout == R.layout.layout_main_menu)                
              || walletEnabled && (Wallet.currentWalletIndex != -1) && layout == R.layout.layout_main_menu))
      	{
    	  	  comeBackFullGame(); 
              return;
      	}

      // The first buy-menu request from another screen shows the confirm popup instead. It is
      // skipped from the legal screen, while a wrapper launch is pending, or when s_isChangeLayout
      // asked for the buy menu itself.
      if (s_isNeedShowBuyMenu && (layout == R.layout.layout_sms_buy_menu) && (currentLayoutId != R.layout.layout_sms_buy_menu) && !s_isChangeLayout && currentLayoutId != R.layout.layout_legal && !SMS.wrapperLaunchPending)
      {
    	  layout =  R.layout.layout_confirm_popup;
      }
    	
      // Cleared here so that the flag only affects this one call.
      if (s_isChangeLayout)
          s_isChangeLayout = false;   //reset

      SMSGLOT3.isCheckingVistedScreen(layout);

      /** set value for previous layout **/
      if(isLayoutNeedBackButton(layout) && layout != currentLayoutId)
          lastLayoutId = currentLayoutId;

      //----case layout sending, we do nothing
      if(layout == R.layout.layout_sms_sending)
      {
          return;
      }
      
      // Both selection screens are shown through the single combined layout.
      if (layout == R.layout.layout_country_selection || layout == R.layout.layout_carrier_selection)
      {
          layout = R.layout.layout_country_carrier_selection;
      }

      // The failure message opens as a popup, and currentLayoutId is left as it was, so the screen
      // underneath stays current.
      if (layout == R.layout.layout_sms_sent_failed)
      {
          showPopup(R.layout.layout_popup_sent_failed);

          return;
      }

      //---- dismiss dialog when show layout_unlocked, layout_sms_sent_sucess       
      if ((layout == R.layout.layout_unlocked) || (layout == R.layout.layout_sms_sent_sucess) ||
    		  layout == R.layout.layout_unlocked_silent ||
    		  layout == R.layout.layout_sms_sent_sucess_igp)
      {
          if (dialog != null)
              dialog.dismiss();
      }

      if ((layout == R.layout.layout_sms_sent_failed) && isReadPhoneState && DemoUnlock.hasPermissionReadPhoneState()
    		  && !SMSModel.isDemoFlow 
    		  && (!SMS.wrapperLaunchPending  || isMultiSim()))
          layout = R.layout.layout_sms_sent_failed_india;
      
      // Set before the switch, so the switch and the back-button check see the layout after all
      // the swaps above.
      currentLayoutId = layout;
      
      // Save layout to restore it later
      if(
       (layout != R.layout.layout_wait_to_copy)  &&
    		  layout != R.layout.layout_sms_sending 
      	)
      {
    	  SMSUtils.setPreference("PREFERENCES_CURRENT_LAYOUT", Integer.valueOf(layout));
      }
      // If the game was unlocked in an earlier session and the SIM choice does not matter (the
      // default SMS SIM can be detected, or there is no SIM), the full game is launched and the
      // SIM screen is skipped.
      if (currentLayoutId == R.layout.layout_sms_start_choose_sim
    		  && SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SMSModel.s_IsUnlockGame
    		  && (isDetectableDefaultSMSSim() ||!SimUtil.isSimCardAvailable()))
      {
    	  startFullGame();
    	  return;
      }

      // The start-choose-SIM layout does not get setContentView here.
      if (currentLayoutId != R.layout.layout_sms_start_choose_sim)
      {
      // A Thread object is passed only as a Runnable, so no new thread starts. When setLayout runs
      // on the UI thread, Activity.runOnUiThread runs the Runnable at once, so the findViewById
      // lookups below see the new views. From any other thread the call is queued instead.
      Start.instance.runOnUiThread(new Thread()
      {
          @Override
          public void run()
          {
              /**
               * When the game is already unlocked, do not show the
               * loading screen, show the first loading screen
               */
              int currentSlotID = ((currentLayoutId == R.layout.layout_loading
                              && (SMSModel.isDemoFlow || 
                            		  SMSUtils.getPreferenceBoolean(
                            				  "PREFERENCES_GAME_UNLOCKED")))) ? R.layout.layout_first_loading
                              : currentLayoutId;
              Start.instance.setContentView(currentSlotID);
              TextHelper.appendIntAndLog(new StringBuilder().append("setContentView : "), currentLayoutId);
          }
      });
      }
    	
        // Initialize the buttons on the current layout.
        buttonList = new ArrayList<Button>();
        
        // Each case finds views in the layout just set and adds the buttons that need
        // clickListener to the button list.
        switch (currentLayoutId)
        {          
        	case R.layout.layout_gameloftlogo:
            {
            	TextHelper.appendIntAndLog(TextHelper.newBuilderWith(" m_iSolsatra_Logo_Id "), m_iSolsatra_Logo_Id);
            	// In GL3 mode while a profile is still being parsed, this goes to the loading
            	// screen, or does nothing if profiles are already set up. Otherwise it goes to
            	// getStartLayout's screen. Every path returns, so the logo screen itself never gets
            	// its buttons wired.
            	if(FeatureFlags.IS_FOR_GL3 && SMS.isParsingProfile())
            	{
            		if(is_inited_profile)
            			return;
            		setLayout(R.layout.layout_loading);
            	}
            	else
            		setLayout(getStartLayout());
            	return;
            }

        	case R.layout.layout_input_wrong_code:
        	{
        		//Wrong unlock code layout
        		TextView descriptionText;
        		// Reuses the code-entry screen, shows the failure text and turns the confirm
        		// button into a retry button.
        		descriptionText = (TextView) Start.instance.findViewById(R.id.textView_wrong_code); 
        		descriptionText.setText(R.string.MAINTEXT_UNLOCK_FAILED);
        		descriptionText.setVisibility(View.VISIBLE);
        	 
        		buttonList.add((Button)Start.instance.findViewById(R.id.button_confirm_code));
        		(( Button)Start.instance.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);   		
            break;
        	}
        	
        	case R.layout.layout_input_code:
            {
            	setupCodeInput();
                break;
            }
        	// The recovery text depends on how long ago the last purchase was recorded.
        	case R.layout.layout_note_recovery:
        		recoveryNoteShown = true;
        		
        		//just show the recovery text when the last buy is less than ten minutes old
        		long iTimeSinceLastBuy = SMSUtils.getPreferenceLong("PREFERENCES_BUY_TIME", 0L) ;
        		String notice = "";
        		// The window is 600000 ms, which is ten minutes. Bought 240000 ms ago: the button
        		// is hidden and the recovery text is shown. Bought 900000 ms ago: the button stays
        		// and the over-ten-minutes text is shown. No saved time, or a time later than now,
        		// also takes the else branch.
        		if (iTimeSinceLastBuy > 0 && (System.currentTimeMillis() - iTimeSinceLastBuy <= 600000L) 
        	    		&& (System.currentTimeMillis() - iTimeSinceLastBuy) > 0 )
        		{
        			hideView(R.id.button_note_recovery);
        			notice = Start.instance.getResources().getString(R.string.MAINTEXT_RECOVERY);
        		}
        		else
        		{
                    getButtons().add((Button)Start.instance.findViewById(R.id.button_note_recovery));
                    notice = Start.instance.getResources().getString(R.string.MAINTEXT_RECOVERY_OVER_TEN_MINUTE);
        		}
        		((TextView) Start.instance.findViewById(R.id.textView_note_recovery)).setText(notice);        		

        		break;

            case R.layout.layout_loading:
            {
				// The saved background drawable is applied unless this is the demo flow with the
				// game still locked.
				if(!SMSModel.isDemoFlow || SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
					Start.instance.getWindow().setBackgroundDrawable(s_backgroundDra);
				
				 // Profiles are not set up and no parse is running, so one is started on a
				 // background thread and the screen timer is started for the SIM screen.
				 if(!is_inited_profile && !DemoUnlock.isParsingProfile())
	            {
					//timer to check the profile parsing
					startScreenTimer(R.layout.layout_sms_start_choose_sim, 1000L, 1000L);
					
					// to avoid freezing the loading  screen 
	            	new Thread (new Runnable(){
	            		@Override
	            		public void run()
	            		{
	            			try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
							}
	            			SMSUtils.log(" initprofile in layout_loading "); 
	            			SMSModel.initProfile();
	            			TextHelper.appendBoolAndLog(new StringBuilder().append("333333********** is_inited_profile "), SMSModel.is_inited_profile);
	            			SMSModel.is_inited_profile = true;
	            			SMSModel.checkingSpecialFlow();
	            		}  //run
	            	  }).start();
	            } 
				else if(!is_inited_profile && DemoUnlock.isParsingProfile())
					startScreenTimer(R.layout.layout_sms_start_choose_sim, 1000L, 1000L);
				else if(is_inited_profile && !DemoUnlock.isParsingProfile())
				{
					setLayout(R.layout.layout_sms_start_choose_sim);
				}
				 
	            break;
            }

            case R.layout.layout_age_gate:
            {
				// With no connection and the fallback enabled, the screen is rebuilt once with
				// English as the language. isAgeRetry stops the recursive call from doing this
				// again, and the line after this block resets it.
				if(!UtilsWrapper.hasConnectivity() && connectivityFallback && !isAgeRetry)
				{
					//set default language EN---------------------
					isAgeRetry = true;
					languageCode = "EN";
					SMSLocaleManager.setWrapperLanguage(languageCode);
					setLayout(R.layout.layout_age_gate);
					break;
				}

				isAgeRetry = false;
				// Once the age event has been sent, the gate is skipped. The user goes to the main
				// menu if age was not confirmed and the game is locked, and to the full game
				// otherwise.
				if(SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"))
				{
					if(!isAgeConfirmed && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
					{							
						setLayout(R.layout.layout_main_menu);
						break;
					}
					startFullGame();
					break;
				}

		        LinearLayout ll = (LinearLayout)Start.instance.findViewById(R.id.linear_ask_age);
		        LinearLayout LLtop = (LinearLayout)Start.instance.findViewById(R.id.linear_top);
		                
		        // Either the age question block or the top block is hidden. When the age block is
		        // missing from the layout, the top block is hidden.
		        if (!isShowAskAge() && ll != null)
		        {
		        	ll.setVisibility(View.GONE);
		        } else {
		        	LLtop.setVisibility(View.GONE);
		        }
				EditText editText = (EditText) Start.instance.findViewById(R.id.editText_Age);
						
				editText.setOnTouchListener(new ImmersiveTouchListener(this));
						
				if(ageInputText != "")
				{
					editText.setText(ageInputText);
				}

			    ((TextView)Start.instance.findViewById(R.id.txt_Privacy_Policy)).setOnClickListener(new PrivacyPolicyButtonListener(this));
			    TextView cookiePolicyText = (TextView)Start.instance.findViewById(R.id.txt_Cookies_Policy);
			    // OR-ing in the underline flag keeps the paint flags already set on the view.
			    cookiePolicyText.setPaintFlags(cookiePolicyText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			    cookiePolicyText.setOnClickListener(new CookiePolicyButtonListener(this));
				((TextView)Start.instance.findViewById(R.id.txt_Term)).setOnClickListener(new TermsOfUseButtonListener(this));
				((TextView)Start.instance.findViewById(R.id.txt_License)).setOnClickListener(new EulaButtonListener(this));
				TextView textViewLinkLic = (TextView)Start.instance.findViewById(R.id.txt_to_play_this_game);
				UtilsWrapper.getUserCountryInfo();
				String gameType = SMSUtils.getGameType();
				TextHelper.logConcat("gameType ", gameType);
				textViewLinkLic.setText(Start.instance.getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK));
							
				// Only the accept button gets the shared clickListener. The policy links have
				// their own listeners.
				buttonList.add((Button)Start.instance.findViewById(R.id.button_accept));
	
                break;
            }

            case R.layout.layout_operator:
            {
                // Resumes the previous screen and returns, so the wiring at the end is skipped.
                resumeLayout();
                return;
            }
            case R.layout.layout_legal:
            {
                //Display the legal text...
            	fixLegalText();

                break;
            }
            case R.layout.layout_acceptance_link:
            {

            	// AcceptanceLinkThread is run through runOnUiThread, like setContentView above.
            	Start.instance.runOnUiThread(new AcceptanceLinkThread(this));
	  			((TextView)Start.instance.findViewById(R.id.txt_Privacy_Policy)).setOnClickListener(new PrivacyPolicyLinkClickListener(this));
	  			((TextView)Start.instance.findViewById(R.id.txt_Term)).setOnClickListener(new TermsOfUseLinkClickListener(this));
	  			TextView textViewCooki= (TextView)Start.instance.findViewById(R.id.txt_Cookies_Policy);
	  			textViewCooki.setPaintFlags(textViewCooki.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	  			textViewCooki.setOnClickListener(new CookiePolicyLinkClickListener(this));
	  			((TextView)Start.instance.findViewById(R.id.txt_License)).setOnClickListener(new EulaLinkClickListener(this));
				TextView textViewLinkLic = (TextView)Start.instance.findViewById(R.id.txt_to_play_this_game);
				
				String gameType = SMSUtils.getGameType();
				
				SMSUtils.log("fixAcceptancelink gameType " + gameType);
				
				// The two license strings are joined with a newline and parsed as HTML.
				StringBuilder linkLicense = new StringBuilder();
				linkLicense.append(Start.instance.getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK));
				linkLicense.append("\n" + Start.instance.getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK_EXTEND));
				textViewLinkLic.setText(Html.fromHtml(linkLicense.toString())); 
					
				buttonList.add((Button)Start.instance.findViewById(R.id.button_acceptance_link));
            	break;
            }

            case R.layout.layout_glclub_tyc:
            {
                // Fills the legal text view using index 5. The join screen below uses index 4.
                fillLegalTextView(R.id.textView_tyc_glclub_text, 5);
                buttonList.add((Button)Start.instance.findViewById(R.id.button_full_tyc));
                buttonList.add((Button)Start.instance.findViewById(R.id.button_join_glclub));

                String glClubMoreTyc = "";
 
                try
                {
                    // Reads the current profile's GLClub text file, named after property 0, split
                    // on the glclub_more_legal marker, and takes part 1. Any failure, such as a
                    // missing file, a missing part or a null profile, leaves the text empty.
                    glClubMoreTyc = SMSUtils.readTextFile((getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(0) + "_GLClubText"), "iso-8859-1", "<glclub_more_legal>")[1];
                }
                catch(Exception e){}

                // hide the full terms button when there is no more text to show
                if((glClubMoreTyc == null) || (glClubMoreTyc.equals("")) || (glClubMoreTyc.equals("null")))
                	hideView(R.id.button_full_tyc);
                break;
            }

            case R.layout.layout_join_glclub:
            {
                fillLegalTextView(R.id.textView_join_glclub_text, 4);
                buttonList.add((Button)Start.instance.findViewById(R.id.button_join_glclub));

        		this.getButtons().add((Button)Start.instance.findViewById(R.id.button_legal_join_glclub));
        		
        		 // After the legal join screen has been shown once, its button is hidden here.
        		 if (legalJoinShown)
        		 	hideView(R.id.button_legal_join_glclub); 

                break;
                }
            case R.layout.layout_legal_glclub:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_legal_glclub_direct_buy));
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_legal_glclub_free_game));
                break;
            }
            case R.layout.layout_language_selection:
            {
               buildLanguageMenu();
               break;
            }
            case R.layout.layout_country_selection:
        	{
             buildCountryMenu();
                 break;
             }
            	
            case R.layout.layout_country_carrier_selection:
            {
            	 buildCountryMenu();
                
            	 // Falls back to the first profile. profileList.get(0) throws if the list is
            	 // empty.
            	 if ((currentProfile == null) && (profileList != null)){

            		 currentProfile = profileList.get(0);
            	 }

            	 fixCarrierButtons(currentProfile, true);
                
            	 buttonList.add((Button)Start.instance.findViewById(R.id.button_confirm_profile));
            	 buttonList.add((Button)Start.instance.findViewById(R.id.button_support));
                break;
       		}
       		
            case R.layout.layout_carrier_selection:
            {
       	 		fixCarrierButtons(currentProfile, true);
                break;
            }
            case R.layout.layout_main_menu:
            { 
            setupMainMenuButtons();
            break;
            }
            case R.layout.layout_unlocked:
            case R.layout.layout_unlocked_silent:
            {
                //cancel timer
                if(timersEnabled)
                {
                    // Both timers are cancelled only when timersEnabled is true.
                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                    }
                }
                if (timersEnabled)
                {
                	if (scheduler != null)
                	{
                		scheduler.cancel();
                		scheduler = null;
                	}
                }
            	TextView tv = (TextView) Start.instance.findViewById(R.id.textView_unlock_susess);
            	// The layout's text is rewritten by fixTextGenericUI and then set again as parsed
            	// HTML.
            	String textMainText = fixTextGenericUI(tv.getText().toString()); 

				tv.setText(Html.fromHtml(textMainText), TextView.BufferType.SPANNABLE);
				
				getButtons().add((Button)Start.instance.findViewById(R.id.button_play_full_game));
				getButtons().add((Button)Start.instance.findViewById(R.id.button_exit));

                break;
            }
            case R.layout.layout_sms_buy_menu:
            {
            	setupButtons();

                // Replace text place holders with their values
                updateCostWarning();

                break;
            }
            case R.layout.layout_help:
            {
                updateHelpText();
                fixLegalText();
                break;
            }
            case R.layout.layout_sms_change_sim:
            {
                fixLayoutChangeSim();
                break;
            }
            case R.layout.layout_sms_confirm:
            {
                // Properties of the selected profile
                String number = getCurrentProfileProperty(10);
                String price = getCurrentProfileProperty(4);
                String smsConfirmText = (String) replaceText(Start.instance.getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM), number, price);

                TextView textViewCostWarning = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);

                textViewCostWarning.setText(Html.fromHtml(smsConfirmText));

                Button exceOrder = (Button) Start.instance.findViewById(R.id.button_buy_now_confirm);

                // In promo mode, a confirm ID in property 18 selects the profile texts
                // "unlock_buy_screen" and "ok" in the current language. When the ID is missing,
                // empty or "null", property 14 fields 2 and 8 are used instead.
                if(actionProfilesEnabled)
                {
                    // A missing standard profile is only logged, and the promo texts are still
                    // read.
                    if(getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null)
                    {
                    	SMSUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                    }     

                    // text id of the confirm button
					String confirm_ID = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
					String buttonText;
					if(  confirm_ID != null 
							&& !confirm_ID.equalsIgnoreCase("null")
							&& !confirm_ID.equalsIgnoreCase("") )					
					{
						String languageCode = SMSModel.languageCode;

						String text_buy_screen = getSMSProfileManagerFormCurrentSlot().getProfileText(
									confirm_ID,
									"unlock_buy_screen", 
									"any", 
									languageCode);

						textViewCostWarning.setText(Html.fromHtml(text_buy_screen));

						SMSUtils.log(" unlock_buy_screen = " + text_buy_screen);	
						
						// get button text---------
						buttonText = getSMSProfileManagerFormCurrentSlot().getProfileText(
								confirm_ID,
								"ok", 
								"any", 
								languageCode);
						
						TextHelper.logConcat(" ok = ", buttonText);
					}	
					else
					{
						textViewCostWarning.setText(Html.fromHtml(getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 2)));
						buttonText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 8);
					}
					
					exceOrder.setText(buttonText);						
					
                }

                /* set button color for German */
            	if(getCurrentProfileProperty(2).equalsIgnoreCase("Germany") ||
            			getCurrentProfileProperty(2).equalsIgnoreCase("Austria"))
            	{
            		exceOrder.setBackgroundResource(R.drawable.button_normal_german);
            	}
            	
        		getButtons().add(exceOrder);
            	
                break;
            }
            case R.layout.layout_sms_choose_wallet:
            {
            	// Only the first wallet button is wired, and the other wallet button is hidden.
            	this.getButtons().add((Button)Start.instance.findViewById(R.id.button_paytm));
            	hideView(R.id.button_frecharge);
            	break;
            }

            case R.layout.layout_sms_game_not_available:
            {
                getButtons().add((Button)Start.instance.findViewById(R.id.button_exit));
                break;
            }
            case R.layout.layout_sms_sending:
            {
            	startSendingSms();
                break;
            }
        	case R.layout.layout_sms_sent_failed_india:
        	{
        		buildSimSlotButtons();
        		break;
        	}
        	case R.layout.layout_wrong_age:
            {
                showWrongAge();
                break;
            }
            case R.layout.layout_sms_sent_failed:
            {
            
                getButtons().add((Button)Start.instance.findViewById(R.id.button_sms_try_again));
                getButtons().add((Button)Start.instance.findViewById(R.id.button_sms_change_sim));
                getButtons().add((Button)Start.instance.findViewById(R.id.button_exit));
                
                TextView sentFailText= (TextView) Start.instance.findViewById(R.id.txt_send_fail_message);
                String permissionSMSDeny = Start.instance.getString(R.string.MAINTEXT_SMS_IS_DENY);
	        	// With no SMS permission or fewer than two SIMs, the generic failure text is
	        	// shown. Otherwise the permission-denied text is shown.
	        	if(!DemoUnlock.hasPermissionSMS() || SimUtil.getSimCount() < 2 )
	        		sentFailText.setText(Start.instance.getString(R.string.MAINTEXT_SMS_FAILED));
	        	else
	        		sentFailText.setText(permissionSMSDeny);

	        	if(legalJoinShown)
                {
                	this.getButtons().add((Button)Start.instance.findViewById(-1));
                	if(!smsPermissionDenied && !SMS.wrapperLaunchPending)
                		hideView(R.id.button_exit);
                	else
                		hideView(-1);
                }
                
                    // The change-SIM button is hidden when there is only one SIM and no wallet to
                    // switch to.
                    if(!isMultiSim() && !isWalletAvailable())
                    {
                    	hideView(R.id.button_sms_change_sim);
                    }               	                	

                break;
            }
            case -1:
            {
                buttonList.add((Button)Start.instance.findViewById(-2));
                buttonList.add((Button)Start.instance.findViewById(-3));
                buttonList.add((Button)Start.instance.findViewById(R.id.button_exit));
                break;
            }
            case R.layout.layout_sms_sent_sucess:
            case R.layout.layout_sms_wait_unlock:
            {
            	// The success and wait-for-unlock screens are built the same way.
            	showSmsSentSuccess();
        		
                break;
            }
            case R.layout.layout_demo_ended://for popup demo end

            	// Once an SMS has been sent, the screen offers code entry instead of buying the
            	// game.
            	if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
            	{
            		buttonList.add((Button)Start.instance.findViewById(R.id.button_insert_code));
            		hideView(R.id.button_get_the_game);
            		if(adsEnabled)
               		 hideView(R.id.button_get_the_game_ads);
            	}
            	else
            	{
            		buttonList.add((Button)Start.instance.findViewById(R.id.button_get_the_game));
            		hideView(R.id.button_insert_code);	
            	}
            	
            	hideView(R.id.button_support);//button_support 
            	hideView(R.id.button_get_the_game_ads);

            	SMSProfile profile = null;
            	// In promo mode with a wrapper launch pending, the digp profile is priced.
            	// Otherwise the current profile is used.
            	if(actionProfilesEnabled && SMS.wrapperLaunchPending)
            		profile = getSMSProfileManagerFormCurrentSlot().digpProfile;
            	else
            		profile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
           
            	String sms_cost_text = "";
            	String addCostText = "";
            	String s_buyButtonText = Start.instance.getString(R.string.MENUITEM_BUY_GAME);
                // standard and promo prices, shown together in promo mode
            	String s_originalPrice = "";
            	String s_promoPrice = "";

            	// Promo mode shows both the standard profile's property 4 and the promo profile's
            	// property 4. If either profile is null, both stay empty.
            	if( actionProfilesEnabled )
            	{
            		SMSProfile standardProfile = getSMSProfileManagerFormCurrentSlot().getStandardProfile();  
            		if( standardProfile != null && profile != null)
            		{
            			s_originalPrice = standardProfile.getProperty(4);
            			s_promoPrice = profile.getProperty(4);
            		}
            	}

            	if( profile != null)
            	{
            		SMSUtils.log(" ID " + profile.getProperty(0));

            		// WAP profiles show no cost text. For other profiles, the cost is built by
            		// replaceText from the "(PRICE)" template, property 10 and the price.
            		if (!checkWapProfile(profile))
            		{
            			String cost = "";
            			String lamguage = "";

            			cost = profile.getProperty(4);
            			cost = (String) replaceText("(PRICE)", profile.getProperty(10), cost);

            			// The extra cost text uses the chosen language code, or the original
            			// locale's language when no code is set.
            			if(languageCode != null && !languageCode.equalsIgnoreCase(""))
            				lamguage = languageCode;
            				else
            				lamguage = SMSLocaleManager.originalLocale.getLanguage();

            			addCostText = getPlusSMSCostText(lamguage);
            			// When the extra text is null or "null", only the cost is shown.
            			if( addCostText == null || addCostText.equalsIgnoreCase("null"))
            				sms_cost_text = cost;
            			else
            				sms_cost_text = cost + "\n" + addCostText;
            		}
            		else
            			sms_cost_text = "";
            	}
            	else
            	{
            		SMSUtils.log("profile is null ");
            		sms_cost_text = "";
            	}
            	buttonList.add((Button)Start.instance.findViewById(R.id.button_exit));
                Button buttonTV = (Button)Start.instance.findViewById(R.id.button_get_the_game);
                
                // If there is cost text, the buy button gets a promo background with an empty
                // label, and the text goes into the separate title and price views. Otherwise the
                // plain button label is used.
                if(!sms_cost_text.equalsIgnoreCase(""))
                {
                	
                	buttonTV.setText("");
                	buttonTV.setBackgroundResource(R.drawable.button_background_promo);
                    TextView promoText = (TextView)Start.instance.findViewById(R.id.txt_promoprice); 
                    TextView buyString = (TextView)Start.instance.findViewById(R.id.txt_getthegame);
                    buyString.setText(s_buyButtonText);
                    
                    
                    if( actionProfilesEnabled && s_IsPlayDemo) // show promo price
                    {
                    	// Promo text is the original price, then the promo price, then the extra
                    	// text on its own line. Portrait puts a newline between the two prices and
                    	// landscape a space. Example, portrait: "2$", "1$" and "+tax" give
                    	// "2$\n1$\n+tax".
                    	sms_cost_text =  (Start.usePortrait? ( new StringBuilder().append(s_originalPrice).append("\n") )
                    			:( new StringBuilder().append(s_originalPrice).append(" ") ) )
                    			.append(s_promoPrice).append("\n").append(addCostText).toString();
                    }
                    
                    Spannable sb = new SpannableString(sms_cost_text);
                    
                    if( actionProfilesEnabled && s_IsPlayDemo) // show promo price
                    {
	                    // The original price is greyed from index 0. The promo price, found with
	                    // indexOf, becomes black, bold and 1.2 times larger, and the extra text
	                    // becomes black.
	                    sb.setSpan(new HighlightSpan(0xFF888888), 
	                    						   0, // start
	                    		                        s_originalPrice.length(), // end
	                    		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    
	                    sb.setSpan(new ForegroundColorSpan(0xFF000000), 
				  						   sms_cost_text.indexOf(s_promoPrice), // start
				  						   sms_cost_text.indexOf(s_promoPrice) + s_promoPrice.length(), // end
				 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 
		  						   sms_cost_text.indexOf(s_promoPrice), // start
		  						   sms_cost_text.indexOf(s_promoPrice) + s_promoPrice.length(), // end
		 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    sb.setSpan(new RelativeSizeSpan(1.2f), 
		  						   sms_cost_text.indexOf(s_promoPrice), // start
		  						   sms_cost_text.indexOf(s_promoPrice) + s_promoPrice.length(), // end
		 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    sb.setSpan(new ForegroundColorSpan(0xFF000000), 
	  						   sms_cost_text.indexOf(addCostText), // start
	  						   sms_cost_text.indexOf(addCostText) + addCostText.length(), // end
	 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else
                    {
                        // Without promo, all the text is black and the price is doubled in size.
                        // With extra text, the size span ends before the newline. Example:
                        // "1$\n+tax" has indexOf("+tax") = 3, and 3 - 1 = 2, so only "1$" is
                        // enlarged.
                        sb.setSpan(new ForegroundColorSpan(0xFF000000), 
	  						   0,// start
	  		                        sms_cost_text.length(), // end
	 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	
		                    if (addCostText == null || addCostText.equalsIgnoreCase(""))
		                    	sb.setSpan(new RelativeSizeSpan(2f), 0,  sms_cost_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		                    else
		                    	sb.setSpan(new RelativeSizeSpan(2f), 0,  sms_cost_text.indexOf(addCostText) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
	                			
                    }
	                    
                    promoText.setText(sb,  TextView.BufferType.SPANNABLE);
                }
                else
                {
                	buttonTV.setText(s_buyButtonText);	
            		hideView(R.id.txt_getthegame);	
            		hideView(R.id.txt_promoprice);
            		hideView(R.id.btn_promo_top_right);
                }
                
	            // The top-right promo badge only stays while the demo is being played, and the
	            // second badge is always hidden.
	            if(!s_IsPlayDemo)
					hideView(R.id.btn_promo_top_right);
	            
        		hideView(R.id.btn_promo_top_right_2);
        		
        		// After an SMS has been sent, all buy, price and support views are hidden. Only
        		// code entry and exit remain.
        		if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false ))
               	{
            		hideView(R.id.button_get_the_game_wallet);
                	hideView(R.id.txt_getfullgamenow);
                	hideView(R.id.button_support);
                	hideView(R.id.txt_getthegame);
                	hideView(R.id.txt_promoprice);
                	hideView(R.id.btn_promo_top_right);
    				hideView(R.id.rel_button_get_the_game);
               	}
            	// A wallet button is shown only when a wallet is available, no SMS has been sent
            	// and there is no cost text. It then takes the place of the normal buy block.
            	if(this.isWalletAvailable() && !SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false ) && sms_cost_text.equalsIgnoreCase(""))
                {
                	String walletText = Start.instance.getString(R.string.TEXT_WALLET_BUTTON);
                	Button button_wallet = ((Button)Start.instance.findViewById(R.id.button_get_the_game_wallet));
                	
                	SpannableString span = new SpannableString(new StringBuilder().append(s_buyButtonText).append("\n").append(walletText));
                	// The span starts at the buy text's length, which is the index of the newline.
                	// Example: "Buy" (length 3) makes "\nWallet", from index 3 to the end, 0.75
                	// times as large.
                	span.setSpan(new RelativeSizeSpan(0.75f),
                    		s_buyButtonText.length(), span.length(),
        	                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                	button_wallet.setText(span);

                	hideView(R.id.rel_button_get_the_game);

                }
                else
                {
                	hideView(R.id.button_get_the_game_wallet);
                }
	            break;
            case R.layout.layout_sms_start_choose_sim:
            {
            	fixLayoutStartChooseSim();
                break;
            }
            case R.layout.layout_recover_igp:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_recover_IGP));
            	break;
            }
            case R.layout.layout_recover_igp_mo:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_recover_IGP_MO));
            	break;
            }
            case R.layout.layout_sms_sent_sucess_igp:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_main_menu_IGP));
            	break;
            }
            case R.layout.layout_will_play_demo:
            {
            	setupPlayDemo();
            	break;
            }
            case R.layout.layout_glclub_more_tyc:
            {
                // Link to GLClub Terms of Service
            	showGlclubTerms();
                break;
            }
            case R.layout.layout_confirm_popup:
            {
            	buttonList.add((Button)Start.instance.findViewById(R.id.button_popup_confirm_later));
            	buttonList.add((Button)Start.instance.findViewById(R.id.button_popup_confirm_buy));
            	break;
            }
            case R.layout.layout_confirm_resetage:
            {     
            	buttonList.add((Button)(Start.instance.findViewById(R.id.button_reset_age)));
            	break;
            }
            default: 
            {
            	break;
            }
	    }
	    // The logo header is turned off while a profile is still loading, whatever the screen.
	    if(SMSModel.isProfileLoading)
	    	DemoUnlock.disableSolsatraLogoHeader();
    	
    	// The back button uses the same listener as every other button and is skipped when the
    	// layout has none.
    	if(isLayoutNeedBackButton(layout))
        {
			Button skBackBtn = (Button) Start.instance.findViewById(R.id.sk_back_button);
			if(skBackBtn != null)
				skBackBtn.setOnClickListener(clickListener);
        }
        
        try 
        { 
		        // findViewById returns null for ids that are not in the current layout, so null
		        // entries are skipped. An exception is logged, and the buttons after it are left
		        // unwired.
		        for(Button btn : getButtons())
		        {
		            if(btn != null )
		            {
		            	btn.setOnClickListener(clickListener);
		            	// In demo flow, the exit button reads "exit" in three cases: the unlock
		            	// screen was not shown and no wallet is active, the wallet is ready and
		            	// shown, or gameCode matches. Otherwise it reads "back to game". gameCode
		            	// is only read when the first two cases fail.
		            	if(SMSModel.isDemoFlow && btn.getId() == R.id.button_exit)
		            	{
		            		// exit the app, or go back to the game when it can be resumed
		            		if((!DemoUnlock.unlockScreenShown && (!SMSModel.walletEnabled || Wallet.currentWalletIndex == -1)
		            				|| (walletReady && walletShown)) || gameCode.equalsIgnoreCase("GloftDBMP"))
		            		{
		            			btn.setText(R.string.MENUITEM_EXIT);
		            		}
		            		else
		            			btn.setText(R.string.MENU_ITEM_BACK_TO_GAME);
		            	}
		            }
		        }
        } catch (Exception e) {
        	SMSUtils.log(e);}

    }

    /*
     * Builds and refreshes the SMS purchase screens of the demo-unlock flow: modal popups for the buy
     * confirmation, the failed send and the send in progress, the row of carrier buttons, and the cost
     * warning and price label on the get-the-game button. Most state lives in static fields shared
     * across the flow, such as cachedProfileText for highlighting, carrierProfiles and the
     * buyDialogShowing flag that the popup key listeners toggle. Carrier buttons all go to
     * clickListener and carry their SMSProfile as a tag; the "Other operators" button is known
     * by id 333. updateCostWarning needs a current profile on the current SIM slot and falls back to
     * selectOperator when there is none.
     */
	public static boolean featureFlag;
	public static String pendingText = "";
	public static String statusText = "";
	public static boolean initFlag;
	public static boolean loadFlag;
	public static int currentIndex = -1;
	public static int previousIndex = -1;
	public static boolean pendingFlag;
	public static String operatorText;
	public static int stateCode;
	public static boolean readyFlag = false;
	public static boolean shownFlag = false;
	public static boolean sendingFlag = false;
	public static boolean sentFlag = false;
	public static boolean confirmFlag = false;
	public static int counter = 0;
	public boolean requestFocusToView = true;

	public final void showPopup(int layoutId)
	{
		// Dismissing the old dialog first keeps a single popup on screen instead of stacking them.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(Start.instance);
		buyDialogShowing = true;
		/* No dialog title */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.setTitle(null);
		// With cancel turned off, back and outside touches do not close the dialog by themselves;
		// the key listeners and buttons below handle closing.
		dialog.setCancelable(false);

		switch (layoutId) {
		case R.layout.layout_confirm_popup_proposal:

			SMSGLOT3.isCheckingVistedScreen(R.layout.layout_sms_buy_menu);

			// Colour 0 is fully transparent, so only the layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			/* Later button */
			Button btnEditCancel = (Button) dialog.findViewById(R.id.button_popup_confirm_later);
			btnEditCancel.setOnClickListener(clickListener);
			/* Buy Now */
			Button btnEditBuyNow = (Button) dialog.findViewById(R.id.button_popup_confirm_buy);
			// When property 15 of the current profile equals "14", the buy button gets the confirm
			// wording in place of the layout's default.
			if (getCurrentProfileProperty(15).equals("14")) {
				btnEditBuyNow.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
			}
			btnEditBuyNow.setOnClickListener(clickListener);

			/** Set text - Buy Full Version */
			String menuitemBuyFullVersion = getUnlockBuyText();

			/** Text  */
			TextView txtEditBuyFullVersion = (TextView) dialog.findViewById(R.id.txt_popup_confirm);
			// The buy text is HTML, so its tags render as formatting.
			txtEditBuyFullVersion.setText(Html.fromHtml(menuitemBuyFullVersion));
			
			/* Add OnKeyListener to dialog */
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent)
				{
					// Because buyDialogShowing was raised on opening, the first key event only
					// lowers it and the next one dismisses; returning false leaves the event
					// unconsumed. comeBackFullGame runs after dismissal only while a wrapper
					// launch is pending.
					if (!buyDialogShowing) {
						/* Dismiss Dialog */
						arg0.dismiss();

						/* Check is Wapper Sms pending */
						if (SMS.wrapperLaunchPending) {
							comeBackFullGame();
						}
					} else {
						buyDialogShowing = false;
					}
					return false;
				}
			});
			break;

		case R.layout.layout_popup_sent_failed:

			/* Cancel button */
			Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel_popup);

			/* Try again button */
			Button btnTryAgain = (Button) dialog.findViewById(R.id.button_sms_try_again);

			/* Change billing method button */
			Button btnChangeBilling = (Button) dialog.findViewById(R.id.button_sms_change_billing);
			
			/* Send SMS Failed text */
			TextView txtSendFailed = (TextView) dialog.findViewById(R.id.txt_popup_send_failed);

			String front_string_n = Start.instance.getString(R.string.MAINTEXT_SMS_FAILED);

			// Without SMS permission the message says sending is denied rather than that it
			// failed.
			if (!DemoUnlock.hasPermissionSMS()) {
				txtSendFailed.setText(Start.instance.getString(R.string.MAINTEXT_SMS_IS_DENY));
			} else {
				txtSendFailed.setText(front_string_n);
			}

			/* Set onClickListener for button: the popup listener handles cancel and change billing */
			btnCancel.setOnClickListener(popupClickListener);
			btnTryAgain.setOnClickListener(popupClickListener);

			// Starts true, and on a single-SIM device the loop never runs, so there the choice
			// below rests only on wallet availability.
			boolean allSimSendFail = true;

			/* If some SIM can still be used -> keep "Change Billing" */
			if (isMultiSim() && SimUtil.isSimCardAvailable()) {
				Set<?> keySet = simProfilesMap.keySet();

				for (Iterator<?> k = keySet.iterator(); k.hasNext();) {
					Object key = k.next();
					/* Get slot index */
					int slotIndex = Integer.parseInt(key.toString());

					// Example: slots "0" and "1", slot 0 failed and slot 1 active and not failed,
					// gives allSimSendFail false, so Change Billing stays usable.
					if (getSMSProfileListFormSlot(slotIndex).isActive() && !getSMSProfileListFormSlot(slotIndex).isSendFailed()) {
						allSimSendFail = false;
						break;
					}
				}
				SMSUtils.log(allSimSendFail == true ? " isAllSimFailed(): true" : " isAllSimFailed(): false");
			}

			// Some SIM left: Change Billing works. All failed and no wallet: it is hidden, and
			// unless a wrapper launch is pending Cancel turns into Exit, tagged "exit" so the
			// click handler can tell it apart. All failed with a wallet: Change Billing works.
			if (allSimSendFail == false) {
				btnChangeBilling.setOnClickListener(popupClickListener);
			} else if (!isWalletAvailable()) {
				/* Not display "Change Billing" */
				btnChangeBilling.setVisibility(View.GONE);
				if (!SMS.wrapperLaunchPending) {
					/* Cancel button becomes an exit button */
					btnCancel.setText(Start.instance.getResources().getString(R.string.COMMAND_EXIT));
					btnCancel.requestLayout();
					btnCancel.setTag("exit");
				}
			} else {
				btnChangeBilling.setOnClickListener(popupClickListener);
			}
			
			/* Add OnKeyListener to dialog */
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2)
				{
					if (!buyDialogShowing) {
						/* Dismiss Dialog */
						arg0.dismiss();

						/* Check is Wapper Sms pending */
						if (SMS.wrapperLaunchPending) {
							comeBackFullGame();
						}
					} else {
						buyDialogShowing = false;
					}
					return false;
				}
			});
			break;

		case R.layout.layout_popup_sms_sending:

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Back while sending only shows a toast; the dialog is not cancelable, so back
					// does not close it, and a repeat count of 0 skips auto-repeated presses.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						SMSUtils.ShowToast(Start.instance.getString(R.string.CANNOT_BACK));
					}
					return false;
				}
			});
			break;
		default:
			break;
		}

		dialog.show();
	}
	
	/**
	 * When isSelectedCarrier is true, the first carrier button built is highlighted and its
	 * profile becomes the current one; the flag then turns false, so every later button falls back
	 * to comparing against cachedProfileText.
	 */
	public final void fixCarrierButtons(ProductInfo productInfo, boolean isSelectedCarrier) {
		SMSUtils.log(" fixCarrierButtons ");

		if (isSelectedCarrier) {
			cachedProfileText = "";
		}

		// In action mode this list is not used; carrier names come from getCarrierNamesInCountry instead.
		if (carrierProfiles == null && !actionProfilesEnabled) {
			carrierProfiles = new ArrayList<SMSProfile>();
			for (SMSProfile p : Start.model.getSMSProfileManagerFormCurrentSlot().getProfilesList2()) {
				if (p.getCurrentService().equals(productInfo)) {
					carrierProfiles.add(p);
				}
			}
		}

		LinearLayout carrier = (LinearLayout) Start.instance.findViewById(R.id.menu_carrier_selection);
		// Old buttons are removed so that repeated calls rebuild the row rather than append to it.
		carrier.removeAllViews();

		ArrayList<Button> buttonList = new ArrayList<Button>();

		if (!actionProfilesEnabled)
		{
			int idCounter = 0;
			for (SMSProfile profile : carrierProfiles) {
				Button b = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);
				// Property 3 is the button label; in the plain form everything from the first '<'
				// on is dropped.
				String buttonText = profile.getProperty(3);
				if (isSelectedCarrier) {
					Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(profile);
				}
				TextHelper.logConcat(" carrier ", buttonText);
				// Star form: every '*' or '~' starts a name that runs up to the next '<', so each
				// marker must have a later '<' or charAt runs past the end. Example "*A<x~B<y"
				// gives buttons "A" and "B", both tagged with this profile.
				if (buttonText != null && buttonText.startsWith("*")) {
					/* Every '~' or '*' starts an operator name that ends at the next '<' */
					for (int i = 0; i < buttonText.length(); i++) {
						if (buttonText.charAt(i) == '~' || buttonText.charAt(i) == '*') {
							Button b1 = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);

							int j = i;
							while (buttonText.charAt(j) != '<') {
								j++;
							}
							String s = buttonText.substring(i + 1, j);
							// A name already on a button, ignoring case, adds no new button, so
							// the first profile with that name keeps it.
							boolean daTonTai = false;
							for (Button button : buttonList) {
								if (((String) button.getText()).equalsIgnoreCase(s)) {
									daTonTai = true;
									break;
								}
							}
							if (!daTonTai) {
								if (!s.equalsIgnoreCase(cachedProfileText) && !isSelectedCarrier) {
									b1.setBackgroundResource(R.drawable.textview_normal);
								} else {
									b1.setBackgroundResource(R.drawable.textview_highlight);
									isSelectedCarrier = false;

								}
								b1.setText(s);

								// Ids start at 2245 and count only the buttons actually added, so
								// they stay consecutive and never reach 333.
								b1.setId(idCounter + 2245);
								b1.setTag(profile);
								b1.setOnClickListener(clickListener);
								buttonList.add(b1);

								idCounter++;

							}
						}
					}
					// Skips the plain-label handling below for star-form labels.
					continue;
				}
				if (buttonText != null) {
					// Example: "Orange<x" becomes "Orange"; a label without '<' stays whole.
					int index = buttonText.indexOf('<');
					if (index != -1) {
						buttonText = buttonText.substring(0, index);
					}
					// The highlight is chosen before the duplicate check, so a duplicate can use
					// up isSelectedCarrier without adding a button.
					if (!buttonText.equalsIgnoreCase(cachedProfileText) && !isSelectedCarrier) {
						b.setBackgroundResource(R.drawable.textview_normal);
					} else {
						b.setBackgroundResource(R.drawable.textview_highlight);
						isSelectedCarrier = false;

					}
					boolean daTonTai = false;
					for (Button button2 : buttonList) {
						if (((String) button2.getText()).equalsIgnoreCase(buttonText)) {
							daTonTai = true;
							break;
						}
					}
					if (!daTonTai) {
						b.setText(buttonText);
						b.setId(idCounter + 2245);
						b.setTag(profile);
						b.setOnClickListener(clickListener);
						buttonList.add(b);
						idCounter++;
					}
				}
			}
		} else
		{
			/* Set content and properties for Carriers Buttons */
			ArrayList<String> names;
			// The carrier list is keyed by the product's mccList, else by the current profile's
			// mccList, else by the SIM's mcc.
			if (productInfo != null) {
				names = Start.model.getSMSProfileManagerFormCurrentSlot().getCarrierNamesInCountry(productInfo.mccList, SMSProfileManager.getProfileType());
			} else {
				names = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null ? Start.model.getSMSProfileManagerFormCurrentSlot().getCarrierNamesInCountry(Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getCurrentService().mccList, SMSProfileManager.getProfileType()) : Start.model.getSMSProfileManagerFormCurrentSlot().getCarrierNamesInCountry(getSimDeviceInfoFormCurrentSlot().mcc, SMSProfileManager.getProfileType());
			}

			int idCounter = 0;
			for (String n : names) {
				Button b = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);
				SMSUtils.log(" carrier name and ID " + n);

				// Each entry has the form "name|id"; an entry without '|' would make index 1
				// throw.
				String carrierName = n.split("\\|")[0];
				String id = n.split("\\|")[1];

				SMSUtils.log(" carrier name= " + carrierName + " ID= " + id);
				// While the flag holds, the profile looked up by id becomes current; the flag
				// drops once the first button is highlighted.
				if (isSelectedCarrier) {
					SMSProfile p = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileById(id);
					Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(p);
				}

				if (!carrierName.equalsIgnoreCase(cachedProfileText) && !isSelectedCarrier) {
					b.setBackgroundResource(R.drawable.textview_normal);
				} else {
					b.setBackgroundResource(R.drawable.textview_highlight);
					isSelectedCarrier = false;

				}
				boolean daTonTai = false;
				for (Button button2 : buttonList) {
					if (((String) button2.getText()).equalsIgnoreCase(carrierName)) {
						daTonTai = true;
						break;
					}
				}
				if (!daTonTai) {
					b.setText(carrierName);
					b.setId(idCounter + 2245);
					b.setTag(Start.model.getSMSProfileManagerFormCurrentSlot().getProfileById(id));
					b.setOnClickListener(clickListener);

					buttonList.add(b);
					idCounter++;
				}

			}
		}

		/* Get view id resource */
		Button otherOperators = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);

		/* Set text for other carrier button */
		otherOperators.setText(Start.instance.getString(R.string.MENUITEM_OTHER_OPERATORS));

		/* Set Other Operators button ID */
		otherOperators.setId(333);

		/* Set event handle for other Carriers button */
		otherOperators.setOnClickListener(clickListener);

		buttonList.add(otherOperators);

		/* Move the "Other operators" button to the end */
		int btSize = buttonList.size();
		// Finds the first button whose text equals the Other Operators label and swaps it with the
		// last; since that button was just appended, the order changes only when a carrier button
		// has the same label.
		for (int i = 0; i < btSize; i++) {
			Button sbc = buttonList.get(i);
			String namePre = (String) (sbc.getText());
			if (namePre.equals(Start.instance.getResources().getString(R.string.MENUITEM_OTHER_OPERATORS))) {
				Button swapBt = buttonList.get(i);
				buttonList.set(i, buttonList.get(btSize - 1));
				buttonList.set(btSize - 1, swapBt);
				break;
			}
		}

		int x = 0;
		for (Button b : buttonList) {
			// Buttons are added in list order, so the row follows profile order with Other
			// Operators last.
			b.setOnClickListener(clickListener);
			carrier.addView(b, x++);
		}
	}
	
	public final void updateCostWarning()
	{
		TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" useTnBPromo ").append(actionProfilesEnabled).append("  isPromoState "), isPromoState);
		
		// Nothing below can be priced without a current profile, so the user is sent to choose an
		// operator.
		if (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
			selectOperator();
		    return;
		}
		
		TextView tvWarning = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);
		TextView tvWarningIndia = (TextView) Start.instance.findViewById(R.id.textView_cost_warning_India_region);
		
		String layoutWarningText = getUnlockBuyText();
		 
		// Because && binds tighter than ||, the null check on the text applies only in action
		// mode.
		if (!actionProfilesEnabled || (actionProfilesEnabled && (getCurrentProfileProperty(2).equalsIgnoreCase("Denmark") || 
				                                                 getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka"))) && 
				    (layoutWarningText != null)) {

		    tvWarning.setText(Html.fromHtml(layoutWarningText));
		} else 
		{
			tvWarning.setVisibility(View.GONE);
		}

		String operatorId = getCurrentProfileProperty(15);
		if (blueDesignEnabled && operatorId.equals("45")) {
		    tvWarning.setVisibility(View.GONE);
		}

		// On every path past the null-profile check the warning gets its text and is made visible,
		// and the India-region variant is hidden.
		tvWarning.setText(Html.fromHtml(layoutWarningText));
		tvWarning.setVisibility(View.VISIBLE);
		tvWarningIndia.setVisibility(View.GONE);

		if (actionProfilesEnabled) {
		    // With no standard profile there is no base price to compare, so the WAP store opens
		    // instead.
		    if (Start.model.getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null) {
		        SMSUtils.log("Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null");	            
		        openWapStore();
		    } else {
		        Button buttonGetGame = (Button)Start.instance.findViewById(R.id.button_get_the_game_confirmed);
		        String stringFullVersion = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
		        // Property 4 is the formatted price; the label reads the full-version text, a
		        // newline, then the standard price.
		        String formattedPriceStandard = Start.model.getSMSProfileManagerFormCurrentSlot().getStandardProfile().getProperty(4);
		        stringFullVersion = TextHelper.concatThree(stringFullVersion, "\n", formattedPriceStandard);
		        boolean flag = true;
		        String formattedPricePromo = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
		        SMSUtils.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
		        // With a wrapper launch pending the digp profile is checked, otherwise the current
		        // one; a WAP profile or code-entry mode leaves the button text untouched.
		        SMSProfile digPProfile = SMS.wrapperLaunchPending ? Start.model.getSMSProfileManagerFormCurrentSlot().digpProfile : Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
		        if (SMSModel.checkWapProfile(digPProfile) || codeEntryMode) {
		            flag = false;
		        }
		        if (flag) {
		            SMSUtils.log("setPromoPriceForTextView - text: " + stringFullVersion + "; standardPrice: " + formattedPriceStandard + "; promoPrice: " + formattedPricePromo);
		            // In the India region, except for Sri Lanka, the label gets a trailing " *".
		            if (CheckIndiaRegion() && !getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka") && (buttonGetGame.getId() == R.id.button_get_the_game_confirmed)) {
		                stringFullVersion = TextHelper.concatPair(stringFullVersion, " *");
		            }

		            // Same standard and promo price: plain label with no spans, and with the blue
		            // design the button keeps the text it has.
		            if (formattedPriceStandard.equals(formattedPricePromo)) {
		                if (!blueDesignEnabled) {
		                    buttonGetGame.setText(stringFullVersion, TextView.BufferType.SPANNABLE);
		                }
		            } else 
		            {
		                String jad_after_promo = "";
		                // The blue design reworks the text already on the button; the built label
		                // is kept in jad_after_promo as a fallback.
		                if (blueDesignEnabled) {
		                    jad_after_promo = stringFullVersion;
		                    // keep only the text currently on the button
		                    stringFullVersion = buttonGetGame.getText().toString();
		                    TextHelper.logConcat("button.getText().toString() - text: ", stringFullVersion);
		                }
		                // If the standard price is missing from the text, the promo price is
		                // swapped for it; if it is still missing, the fallback label is used and
		                // the position is searched again.
		                int priceStart = stringFullVersion.indexOf(formattedPriceStandard);
		                if (priceStart < 0) {
		                    stringFullVersion = stringFullVersion.replace(formattedPricePromo, formattedPriceStandard);
		                    if (stringFullVersion.indexOf(formattedPriceStandard) == -1) {
		                        stringFullVersion = jad_after_promo;
		                    }
		                    priceStart = stringFullVersion.indexOf(formattedPriceStandard);
		                }
		                // Example: "Buy\n$5", standard "$5", promo "$2". Under the promo rule this
		                // gives "Buy\n$5 $2", with a standard span over 4..6 and a promo span over
		                // 7..9; otherwise it gives "Buy\n$2", with red over 4..6.
		                if (DemoUnlockReceiver.CheckRuleforPromo(SMSUtils.getContext())) {
		                    stringFullVersion = stringFullVersion.replace(formattedPriceStandard, formattedPriceStandard + " " + formattedPricePromo);
		                } else {
		                    stringFullVersion = stringFullVersion.replace(formattedPriceStandard, formattedPricePromo);
		                }
		                int formattedPriceStandardStart = priceStart;
		                int formattedPriceStandardEnd  = formattedPriceStandardStart + formattedPriceStandard.length();
		                // The +1 skips the space placed between the two prices above.
		                int formattedPricePromoStart = formattedPriceStandardEnd + 1;
		                int formattedPricePromoEnd = formattedPricePromoStart + formattedPricePromo.length();
		                int promoPriceStart;
		                int promoPriceEnd;
		                Spannable sb = new SpannableString(stringFullVersion);
		                if (DemoUnlockReceiver.CheckRuleforPromo(SMSUtils.getContext())) {
		                    sb.setSpan(new HighlightSpan(Color.RED), formattedPriceStandardStart, formattedPriceStandardEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                    sb.setSpan(new ForegroundColorSpan(Color.RED), formattedPricePromoStart, formattedPricePromoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                } else {
		                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		                    // indexOf takes the first occurrence, so promo text that also appears
		                    // earlier in the label would be coloured there.
		                    promoPriceStart = stringFullVersion.indexOf(formattedPricePromo);
		                    promoPriceEnd = stringFullVersion.indexOf(formattedPricePromo) + formattedPricePromo.length();
		                    sb.setSpan(fcs, promoPriceStart, promoPriceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                }

		                buttonGetGame.setText(sb, TextView.BufferType.SPANNABLE);
		                if (blueDesignEnabled) {
		                    Spannable spannable = (Spannable) buttonGetGame.getText();
		                    // Blue design: the text before the price, minus the character just
		                    // before it, is shown at double size, and the price through the end at
		                    // three quarters size.
		                    spannable.setSpan(new RelativeSizeSpan(2.0f), 0, formattedPriceStandardStart - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                    spannable.setSpan(new RelativeSizeSpan(0.75f), formattedPriceStandardStart, stringFullVersion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                }
		            }
		        }
		    }
		}
	}

    /*
     * Builds the dynamic parts of the demo-unlock screens: the country and language pickers, the SIM
     * and wallet chooser, the code-entry form, and the demo and help texts. The static fields hold
     * state shared across screens, such as the chosen country, the default SIM slot, the per-slot SIM
     * profiles, and which view was clicked or which layout came before. Each fix or setup method
     * expects its layout to already be on Start.instance, because it looks views up by id. It then
     * either adds generated buttons with clickListener or puts the screen's fixed buttons into
     * buttonList.
     */
    /**
     * Most state is static, so it is shared by every instance and lasts across screen changes; only
     * enabled, dialog and buttonList belong to an instance.
     */
    public static boolean demoStarted = false;
    public static boolean popupVisible = false;
    public static boolean layoutInitialized;
    public static boolean hideUnavailableSims = false;
    public static boolean carrierPopupShown;

    /**
     * Rebuilds the country list from scratch each call, because removeAllViews drops the earlier
     * buttons first.
     */
    public final void buildCountryMenu() {
        carrierPopupShown = true;
        LinearLayout lispinner_country_menu = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);
        lispinner_country_menu.removeAllViews();

        ProductInfo detectedProfile = null;
        // A detected country is looked up only when the resource flag is on and the launch mode is
        // not 4; otherwise every country is listed.
        if (Start.instance.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected) && SMS.igpLaunchMode != 4) {
            detectedProfile = findProfileByName();
        }

        countries = getAvaiableCountries();
        // In-place exchange sort by displayName. The comparison is case-sensitive, so uppercase
        // names sort before lowercase ones. It takes quadratic time, which is fine for short
        // lists.
        for (int i = 0, j = countries.size(); i < j - 1; i++) {
            for (int k = i + 1; k < j; k++) {
                if (countries.get(i).displayName.compareTo(countries.get(k).displayName) > 0) {
                    ProductInfo c = countries.get(i);
                    countries.set(i, countries.get(k));
                    countries.set(k, c);
                }
            }
        }

        if (selectedCountry == null)
            selectedCountry = findProfileByName();
        // When no profile matches by name, the first country in sorted order is used. This needs a
        // non-empty list, since get(0) on an empty one throws.
        if (selectedCountry == null)
            selectedCountry = countries.get(0);

        int countriescount = 0;
        for (ProductInfo country : countries) {
            if (country.displayName.equalsIgnoreCase("International"))
                continue;
            TextHelper.appendAndLog(TextHelper.newBuilderWith(" country.getCountryName() = "), country.displayName);
            Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, lispinner_country_menu, false);
            button.setText(country.displayName);
            // The id is the count of views added so far, so ids stay in step with menu positions.
            // For example, when A, B and C are all shown, A is 5445, B is 5446 and C is 5447.
            button.setId(5445 + countriescount);
            // The tag carries the ProductInfo so clickListener can tell which country was pressed.
            button.setTag(country);
            button.setOnClickListener(clickListener);
            // Matching is by name and ignores case, so a different ProductInfo with the same name
            // is highlighted too.
            button.setBackgroundResource(country.displayName.equalsIgnoreCase(selectedCountry.displayName)
                ? R.drawable.textview_highlight
                : R.drawable.textview_normal);

            // With a detected country: show only it (plus "Others"), or, once requested, all the other countries
            if (detectedProfile != null) {
                // Before the user asks for more, only the detected country and an others button
                // (id 222) get into the menu; every other country is made and dropped. With A, B
                // and C and B detected, the menu reads B, Others, Other countries.
                if (!countrySelectionRequested) {
                    if (country.equals(detectedProfile)) {
                        lispinner_country_menu.addView(button, countriescount);
                        countriescount++;

                        Button button_other = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, lispinner_country_menu, false);
                        button_other.setText(Start.instance.getString(R.string.MENUITEM_OTHERS));
                        button_other.setId(222);
                        button_other.setOnClickListener(clickListener);
                        lispinner_country_menu.addView(button_other, countriescount);
                        countriescount++;
                    }
                    continue;
                }
                // Once more countries are requested, the detected one is left out, so the same
                // example shows A, C, Other countries.
                if (country.equals(detectedProfile))
                    continue;
            }

            lispinner_country_menu.addView(button, countriescount);
            countriescount++;
        }
        // This button is added after the loop in every case, so it always ends the menu.
        Button button_other_country = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, lispinner_country_menu, false);
        button_other_country.setText(Start.instance.getString(R.string.MENUITEM_OTHER_COUNTRIES));
        button_other_country.setId(444);
        button_other_country.setOnClickListener(clickListener);
        lispinner_country_menu.addView(button_other_country, countriescount);
    }

    public final void setupPlayDemo() {
        TextView textView_play_demo = (TextView) Start.instance.findViewById(R.id.textView_play_demo);
        // The demo length is shown in whole seconds. Integer division truncates, so a decoded
        // 45999 gives 45 followed by the seconds string.
        textView_play_demo.setText(replaceText(Start.instance.getString(R.string.MAINTEXT_PLAY_GAME), SMSUtils.decodeLong(demoStartTime) / 1000 + Start.instance.getString(R.string.MAINTEXT_SECOND)));

        Button button_play_demo_now = (Button) Start.instance.findViewById(R.id.button_play_demo_now);
        buttonList.add(button_play_demo_now);
    }

    public final void updateHelpText() {
        TextView text = (TextView) Start.instance.findViewById(R.id.text_view_help);
        SMSUtils.log("text = " + text);

        // Because the last clause is true for any click other than help, the support text is set
        // whenever help was not the view clicked. For a help click it is set only in compact
        // layout, after the legal screen or while unlock screen type 5 is up.
        if (s_clickedButtonId == R.id.button_support
            || (compactLayout &&
                (lastLayoutId == R.layout.layout_legal
                || (DemoUnlock.unlockScreenShown && DemoUnlock.lastScreenType == 5)))
            || s_clickedButtonId != R.id.button_help) {
            text.setText(Start.instance.getString(R.string.MAINTEXT_SUPPORT));
        }

        // Same shape as above. After a help click, the terms lookup runs only if the previous
        // layout was the legal screen.
        if (s_clickedButtonId == R.id.button_support
            || s_clickedButtonId == R.id.sk_back_button
            || lastLayoutId == R.layout.layout_legal
            || s_clickedButtonId != R.id.button_help) {
            if (hasValidSim() && !checkWapProfile(getSMSProfileManagerFormCurrentSlot().getCurrentProfile())) {
                String tncURL = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
                String tncText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 10);
                // The terms text is fetched by URL only when the inline text is missing, empty,
                // the literal string null, or there is no connectivity, and the URL itself is
                // usable.
                if ((tncText == null || tncText.equalsIgnoreCase("null") || tncText.equalsIgnoreCase("") || !UtilsWrapper.hasConnectivity()) && tncURL != null && !tncURL.equalsIgnoreCase("null") && !tncURL.equalsIgnoreCase("")) {
                    String language = languageCode;
                    // An empty language code falls back to the language of the base locale.
                    if (TextUtils.isEmpty(language)) {
                        language = SMSLocaleManager.originalLocale.getLanguage();
                    }
                    tncText = getSMSProfileManagerFormCurrentSlot().getProfileText(tncURL, "tnc_title", "any", language);
                }

                if (tncText != null && !tncText.equalsIgnoreCase("")) {
                    tncText.replace("<br>", "");
                }
            }
        }
    }

    public final void setupCodeInput() {
        // In code-entry mode the prompt label switches to the virtual-keypad text.
        if (codeEntryMode) {
            TextView label_code_require = (TextView) Start.instance.findViewById(R.id.text_view_trials_messasge);
            label_code_require.setText(R.string.MAINTEXT_UNLOCK_VIRTUAL_KEYPAD);
        }

        Button button_confirm_code = (Button) Start.instance.findViewById(R.id.button_confirm_code);
        buttonList.add(button_confirm_code);

        if (codeEntryMode) {
            // Exit and back are hidden in code-entry mode, so the user stays on this screen.
            hideView(R.id.button_exit);
            hideView(R.id.sk_back_button);

            // Help and request-new-code are offered only once a sent SMS is on record in
            // preferences; otherwise both are hidden.
            if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
                buttonList.add((Button) Start.instance.findViewById(R.id.button_help));
                buttonList.add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));
            } else {
                hideView(R.id.button_get_new_unlock_code);
                hideView(R.id.button_help);
            }
        }

        EditText editText_input_code = (EditText) Start.instance.findViewById(R.id.editText_input_code);
        editText_input_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The three-dot placeholder is cleared on the first touch so the user types into
                // an empty field. Returning false lets the EditText handle the touch as usual.
                if (editText_input_code.getText().toString().equals("...")) {
                    editText_input_code.setText("");

                }

                // Immersive mode is turned back on with each touch of the field.
                LowProfileListener.ActivateImmersiveMode(Start.instance);

                return false;
            }
        });

        // A stored carrier name is put back into the input field.
        if (enteredUnlockCode != "") {
            editText_input_code.setText(enteredUnlockCode);
        }
    }

    /**
     * Fills the shared country menu container with one button per language found in the current
     * slot's profiles, and keeps the buttons in SMSLocaleManager.buttons.
     */
    public final void buildLanguageMenu() {
        LinearLayout lispinner_country_menu = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);

        ArrayList<String> languages = SMSLocaleManager.getLanguageList(getSMSProfileManagerFormCurrentSlot().getProfilesList2());
        SMSLocaleManager.buttons = new ArrayList<>();
        int j = 0;
        for (String language : languages) {
            if (language == null) {
                continue;
            }

            Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, lispinner_country_menu, false);
            // j only counts buttons that are kept, so the ids stay contiguous. A language with no
            // string resource is skipped before j moves on.
            button.setId(912873 + j);

            // Each language entry is used as the name of a string resource; getIdentifier returns
            // 0 when that resource does not exist.
            int languageNameResId = SMSLocaleManager.activity.getResources().getIdentifier(language, "string", SMSLocaleManager.activity.getPackageName());
            if (languageNameResId != 0) {
                button.setText(SMSLocaleManager.activity.getString(languageNameResId));
            } else {
                TextHelper.logConcat("Start: Language name not found: ", language);
                continue;
            }

            button.setTag(language);
            SMSLocaleManager.buttons.add(button);
            j++;
        }

        for (int i = 0, k = SMSLocaleManager.buttons.size(); i < k - 1; i++) {
            for (int l = i + 1; l < k; l++) {
                Button b1 = SMSLocaleManager.buttons.get(i);
                Button b2 = SMSLocaleManager.buttons.get(l);
                // Sorted by the shown text, ignoring case. The cast expects getText to return a
                // plain String.
                if (((String) b1.getText()).compareToIgnoreCase((String) b2.getText()) > 0) {
                    Button b = SMSLocaleManager.buttons.get(i);
                    SMSLocaleManager.buttons.set(i, SMSLocaleManager.buttons.get(l));
                    SMSLocaleManager.buttons.set(l, b);
                }
            }
        }

        // The listener is attached and the button added only after sorting, so the menu shows the
        // sorted order.
        for (Button tmpButton : SMSLocaleManager.buttons) {
            tmpButton.setOnClickListener(clickListener);
            lispinner_country_menu.addView(tmpButton);
        }

        // When no language has been chosen yet, the back bar is hidden so a choice must be made. A
        // missing view makes findViewById return null, and the exception that follows is logged.
        if (SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") == "") {
            try {
                Start.instance.findViewById(R.id.relativeLayout_sk_back).setVisibility(View.GONE);
            } catch (Exception e) {
                SMSUtils.log(e);
            }
        }
    }

    public void fixLayoutChangeSim() {
        RadioGroup group_radio = (RadioGroup) Start.instance.findViewById(R.id.group_radio);

        if (SMSModel.simProfilesMap == null || SMSModel.simProfilesMap.size() == 0) {
            SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }
        Iterator<String> keyset = SMSModel.simProfilesMap.keySet().iterator();

        // When the current slot lacks balance, the default moves to another slot taken from the
        // map's key order. With keys 0 and 1 and default 0, the loop steps past 0 and picks 1.
        // With default 1, the first key 0 already differs, so the fallback also picks 0.
        if (!getSMSProfileListFormCurrentSlot().getBalanceStatus()) {
            int index = SMSModel.defaultSlot;
            if (SMSModel.simProfilesMap == null || SMSModel.simProfilesMap.size() == 0) {
                SMSUtils.log("getOtherAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
                index = -1;
            } else {
                boolean isFound = false;
                Iterator<String> keyset2 = SMSModel.simProfilesMap.keySet().iterator();
                int mapSize = Integer.parseInt(keyset2.next());
                SMSUtils.log("getOtherAvailableSlotIndex(): index: " + mapSize + " available: " + getSMSProfileListFormSlot(mapSize).isNetworkReady());
                while (mapSize == index) {
                    SMSUtils.log("getOtherAvailableSlotIndex(): index: " + mapSize + " currentSlot " + index);
                    mapSize = Integer.parseInt(keyset2.next());
                    isFound = mapSize != index;
                }
                SMSUtils.log("getOtherAvailableSlotIndex(): is found: " + isFound);
                if (isFound) {
                    index = mapSize;
                } else {
                    index = 0;
                }
            }
            SMSModel.defaultSlot = index;
        }


        RadioButton radio = null;
        while (keyset.hasNext()) {
            int slotIndex = 0;
            // The radio id is the slot index, so the checked id tells the caller which slot was
            // chosen.
            slotIndex = Integer.parseInt(keyset.next());
            SMSUtils.log("fixLayoutChangeSim slotID= " + slotIndex);
            radio = new RadioButton(Start.instance);
            radio.setId(slotIndex);

            // A slot is listed only when its network is ready and its mcc is not "000"; any other
            // slot is just logged as not available.
            if (getSMSProfileListFormSlot(slotIndex).isNetworkReady() && !getSimDeviceInfoFormSlot(slotIndex).mcc.equalsIgnoreCase("000")) {
                SMSUtils.log("fixLayoutChangeSim slotID= " + slotIndex + " isAvailable ");

                // Slots short on balance or with a generic error are left out, unless a wrapper
                // launch is pending.
                if (!SMS.wrapperLaunchPending && (!getSMSProfileListFormSlot(slotIndex).getBalanceStatus() || getSMSProfileListFormSlot(slotIndex).hasGenericError())) {
                    TextHelper.appendAndLog(new StringBuilder().append("fixLayoutChangeSim slotID= ").append(slotIndex), " not enough balane");
                    continue;
                }

                SMSDevice simDevice = getSimDeviceInfoFormSlot(slotIndex);
                // The label numbers slots from 1, so slot 0 shows as Sim 1.
                radio.setText(TextHelper.newBuilderWith("Sim ").append(slotIndex + 1).append(" (")
                        .append(simDevice != null ? getSimDeviceInfoFormSlot(slotIndex).operator : "Sim is not available!")
                        .append(")").toString());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(15, 5, 15, 5);
                radio.setLayoutParams(params);

                // The default slot's radio is checked, and defaultSlot is reset to the first
                // available slot index at this point.
                if (slotIndex == SMSModel.defaultSlot) {
                    defaultSlot = getFirstAvailableSlotIndex();
                    radio.setChecked(true);
                    group_radio.addView(radio);
                    continue;
                }

                // Select last sim available
                if (slotIndex == SimUtil.getSimCount() - 1 && group_radio.getCheckedRadioButtonId() == -1)
                    radio.setChecked(true);

                group_radio.addView(radio);
                continue;
            }

            TextHelper.appendAndLog(new StringBuilder().append("fixLayoutChangeSim slotID= ").append(slotIndex), "(not available)");
        }

        // A wallet radio is appended when a wallet is available and no wrapper launch is pending.
        // It starts checked only if no SIM radio made it into the group.
        if (isWalletAvailable() && !SMS.wrapperLaunchPending) {
            int slotCount = group_radio.getChildCount();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            RadioButton fakeRadio1 = new RadioButton(Start.instance);
            fakeRadio1.setId(654321);
            fakeRadio1.setText("PayTM");
            fakeRadio1.setLayoutParams(params);
            if (slotCount < 1) {
                fakeRadio1.setChecked(true);
            }
            RadioButton fakeRadio2 = new RadioButton(Start.instance);
            fakeRadio2.setId(123456);
            fakeRadio2.setText("Freecharge");
            params.setMargins(15, 5, 15, 5);
            fakeRadio2.setLayoutParams(params);
            group_radio.addView(fakeRadio1);
        }
        Button button_ok_change_sim = (Button) Start.instance.findViewById(R.id.button_ok_change_sim);
        buttonList.add(button_ok_change_sim);
    }

    /**
     * Decides whether a SIM chooser is needed at all; when it is, builds it with a radio for each
     * slot and an optional wallet option.
     */
    public void fixLayoutStartChooseSim() {
        if (SMSModel.simProfilesMap == null || SMSModel.simProfilesMap.size() == 0) {
            SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return;
        }
        // With a detectable default SMS SIM, or no SIM at all, no chooser is shown. The code goes
        // to the full game, to the code-entry game, or to the layout from getStartLayout, in that
        // order of priority.
        if (isDetectableDefaultSMSSim() || !SimUtil.isSimCardAvailable()) {
            if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !demoFinished) {
                startFullGame();
            } else if (codeEntryMode && !demoFinished) {
                startGame2();
            } else {
                setLayout(getStartLayout());
            }
        } else {
            // runOnUiThread only runs the layout change at once when called on the UI thread. The
            // findViewById calls below see the new layout only in that case.
            Start.instance.runOnUiThread(new Thread() {
                @Override
                public void run() {
                    Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
                    Start.instance.setContentView(R.layout.layout_sms_start_choose_sim);
                    SMSUtils.log("fixLayoutStartChooseSim setContentView : 2131230795");
                }
            });
            RadioButton fakeRadio1;
            RadioButton fakeRadio2;
            LinearLayout.LayoutParams params;
            RadioGroup group_radio = (RadioGroup) Start.instance.findViewById(R.id.group_radio);
            if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
                Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
            }
            int index = 0;
            // Slot 1 is checked first when its network is ready; otherwise the first available
            // slot is.
            if (getSMSProfileListFormSlot(1).isNetworkReady()) {
                index = 1;
            } else {
                index = getFirstAvailableSlotIndex();
            }
            Iterator<String> keyset = SMSModel.simProfilesMap.keySet().iterator();
            RadioButton radio = null;
            while (keyset.hasNext()) {
                int slotIndex = 0;
                slotIndex = Integer.parseInt(keyset.next());
                SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex);
                radio = new RadioButton(Start.instance);
                radio.setId(slotIndex);
                // Slots that are not ready are dropped when hideUnavailableSims is set, and shown
                // disabled otherwise.
                if (getSMSProfileListFormSlot(slotIndex).isNetworkReady()) {
                    SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex + " isAvailable ");
                } else if (hideUnavailableSims) {
                    SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex + " not isAvailable ");
                    continue;
                } else {
                    SMSUtils.log("fixLayoutStartChooseSim slotID= " + slotIndex + " not isAvailable ");
                    radio.setEnabled(false);
                }
                SMSDevice simDevice = getSimDeviceInfoFormSlot(slotIndex);
                radio.setText(TextHelper.newBuilderWith("Sim ").append(slotIndex + 1).append(" (")
                        .append(simDevice != null ? getSimDeviceInfoFormSlot(slotIndex).operator : "Sim is not available!")
                        .append(")").toString());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params2.setMargins(15, 5, 15, 5);
                radio.setLayoutParams(params2);
                if (slotIndex == index) {
                    radio.setChecked(true);
                }
                group_radio.addView(radio);
            }
            // The wallet option is added only while the game is still locked and the demo is not
            // paused. The caption changes to the wallet prompt, and the option starts checked when
            // there is no SIM card.
            if (isWalletAvailable() && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.demoPaused) {
                TextView text = (TextView) Start.instance.findViewById(R.id.txt_change_sim);
                text.setText(Start.instance.getString(R.string.MAINTEXT_SELECT_WALLET));
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                fakeRadio1 = new RadioButton(Start.instance);
                fakeRadio1.setId(654321);
                fakeRadio1.setText("PayTM");
                fakeRadio1.setLayoutParams(params);
                if (!SimUtil.isSimCardAvailable()) {
                    fakeRadio1.setChecked(true);
                }
                fakeRadio2 = new RadioButton(Start.instance);
                fakeRadio2.setId(123456);
                fakeRadio2.setText("Freecharge");
                params.setMargins(15, 5, 15, 5);
                fakeRadio2.setLayoutParams(params);

                group_radio.addView(fakeRadio1);
            }
            // The back button is hidden, so a choice has to be confirmed with the select button.
            hideView(R.id.sk_back_button);
            Button button_ok_change_sim = (Button) Start.instance.findViewById(R.id.button_select_sim);
            buttonList.add(button_ok_change_sim);
        }
    }

    /*
     * Holds the static state of a demo-unlock purchase screen and fills that screen's views with legal
     * text, button labels and result messages. The text comes from the current slot's SMS profile,
     * from promo texts or from app string resources. Shared static flags (actionProfilesEnabled,
     * isNetworkReady, blueDesignEnabled, glClubEnabled, languageCode) decide which source wins and
     * which buttons are shown. Every view is found through Start.instance, so the matching layout must
     * already be set before a method runs. Buttons that are found go into buttonList, which must be
     * assigned before setupButtons or the show methods are called.
     */
    /**
     * Most state is static and shared by every instance; only buttonList, enabled and dialog belong to
     * a single instance.
     */
	public static String message = "";
	public static boolean isDemoActive = false;
	public static boolean unlockFlag = false;
	public static int buyRetries = 0;

	/**
	 * MCC-MNC code of Claro Chile.
	 */
	public static String claroMccMnc = "73003";
	/**
	 * Recomputed in the blue design path of setupButtons as whether the current price differs from
	 * the standard profile's price.
	 */
	public static boolean itemHighlighted = false;
	/**
	 * fixLegalText reloads text from the text list only when this flag and isLegalTextEnabled are
	 * both true.
	 */
	public static boolean isProfileTextEnabled = false;
	public static boolean isLegalTextEnabled = false;
	public static boolean auxiliaryFlag = false;
	
	/**
	 * Puts the legal text into textView_legal_text. It starts from property 14 slot 1 of the
	 * current profile. Under action profiles, an invalid value is replaced by the "unlock_tnc"
	 * promo text. When profile and legal texts are both enabled, it may then be replaced again by
	 * the text-list entry for property 0. The result is finally rendered as HTML.
	 */
	public final void fixLegalText() {
		SMSUtils.log(" fixLegalText ");

        // Without a current profile, the screen goes back to operator selection and no view is
        // touched, so the code below can dereference the profile.
        if(getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
                selectOperator();
                return;
        }
                
		TextView infoText = (TextView) Start.instance.findViewById(R.id.textView_legal_text);
		String text = SMSModel.getCurrentProfileProperty(14, 1);
		TextHelper.appendBoolAndLog(new StringBuilder().append("Get Legal buy Property ").append(text)
				.append(" s_SMSProfileManager.isInfoInvalid(text) ")
				.append(getSMSProfileManagerFormCurrentSlot().isInfoInvalid(text)).append(" useTnBPromo "),
				actionProfilesEnabled);
		// The promo fallback runs only when the profile's own legal text is rejected by
		// isInfoInvalid.
		if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(text)
				&& actionProfilesEnabled) {
			String promoId = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
			String lang = SMSModel.languageCode;
			// An empty languageCode means the device's original locale language is used.
			if (TextUtils.isEmpty(lang))
				lang = SMSLocaleManager.originalLocale.getLanguage();
			
			text = getSMSProfileManagerFormCurrentSlot().getProfileText(promoId, "unlock_tnc", "any", lang);
			TextHelper.logConcat("Get Legal in text list ", text);
			String formattedPrice = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
			String shortCode = SMSModel.getCurrentProfileProperty(12);
			
			// Each placeholder is replaced only when its value is non-empty, so an empty price
			// leaves "<formatted_price>" in the text.
			if (formattedPrice != null && !formattedPrice.equalsIgnoreCase(""))
				text = text.replace("<formatted_price>", formattedPrice);
			if(shortCode != null && !shortCode.equalsIgnoreCase(""))
				text = text.replace("<shortcode>", shortCode);
		}
		// Runs when action profiles are off, or when they are on but a wrapper launch is pending.
		if (SMSModel.isProfileTextEnabled && SMSModel.isLegalTextEnabled
				&& (!actionProfilesEnabled || SMS.wrapperLaunchPending)) {
			String lang = SMSModel.languageCode;
			if (TextUtils.isEmpty(lang))
				lang = SMSLocaleManager.originalLocale.getLanguage();
			
			String cachedTextId = "";
			String cachedLanguageTextId = "";
			SMSProfile parseXmlProfile;
			// For profile type "2", the cached text id (property 0) and language are read from a
			// parsed cached profile. That is the slot profile without action profiles, and the
			// DIGP promo cache when a wrapper launch is pending.
			if (Start.getProfileType().equalsIgnoreCase("2")) {
				if (!actionProfilesEnabled) {
					parseXmlProfile = SMSUtils
							.parseXmlProfile(Start.model.getSlotProfileName());
					cachedTextId = parseXmlProfile
							.getProperty(0);
					cachedLanguageTextId = parseXmlProfile.readProperty(
							14,
							0);
				}

				else if (SMS.wrapperLaunchPending) {
					parseXmlProfile = SMSUtils
							.parseXmlDIGPProfile(loadCacheDIGPProfileForPromoBuild());
					cachedTextId = parseXmlProfile
							.getProperty(0);
					cachedLanguageTextId = parseXmlProfile.readProperty(
							14,
							0);
				} else {
					cachedTextId = "";
					cachedLanguageTextId = "";
				}
			}
			// The && binds tighter than ||. Type "0" reloads only after the SMS-sent preference is
			// set, type "1" always reloads, and type "2" reloads when the text id or language
			// changed. Example: cached id "A" in "en", current id "A" with lang "fr" reloads.
			if (Start.getProfileType().equalsIgnoreCase("0")
					&& SMSUtils.getPreferenceBoolean(
							"PREFERENCES_SMS_WAS_SENT", false)
					|| (Start.getProfileType().equalsIgnoreCase("1"))
					|| (Start.getProfileType().equalsIgnoreCase("2")
							&& (!getCurrentProfileProperty(0).equalsIgnoreCase(
							cachedTextId) || ((getCurrentProfileProperty(0)).equalsIgnoreCase(
							cachedTextId) && !lang
							.equalsIgnoreCase(cachedLanguageTextId))))) {
				String textId = getCurrentProfileProperty(0);
				lang = SMSModel.languageCode;
				if (TextUtils.isEmpty(lang))
					lang = SMSLocaleManager.originalLocale.getLanguage();
				// This overwrites any text chosen earlier, including the promo fallback.
				text = getSMSProfileManagerFormCurrentSlot().getTncText(textId, lang);
				
				SMSUtils.log("Get Legal in text list " + text);
				text = text.replace("<formatted_price>",
						getCurrentProfileProperty(4));
			}
		}
		// The "(BULLET)" marker is checked before fixTextToDraw runs, and its presence left-aligns
		// the view.
		int indexOfBullet = text.indexOf("(BULLET)");
		if (indexOfBullet != -1)
			infoText.setGravity(Gravity.LEFT);
		text = fixTextToDraw(text);
		// HTML parsing treats raw newlines as spaces, so they are turned into <BR> to keep line
		// breaks.
		text = text.replaceAll("\n", "<BR>");
		infoText.setText(Html.fromHtml(text));
	}
	
	/**
	 * Fills the TextView with the given id with legal text for a purchase location. Location 4
	 * gets a bullet-prefixed GL club header in front. With action profiles, text comes from the
	 * promo profile; otherwise property 14 of the current profile at that location index is
	 * appended.
	 */
	public final void fillLegalTextView(int layoutId, int legalPurchaseLocation) {
        if(getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
        	selectOperator();
        	return;
        }
        
        TextView infoText = (TextView) Start.instance.findViewById(layoutId);
        String text = "";

        // The "^(BULLET)" prefix is kept as literal text here; fixTextToDraw receives it along
        // with the rest.
        if(legalPurchaseLocation == 4) {
                StringBuilder stringBuilder = TextHelper.newBuilderWith("^(BULLET)");
                stringBuilder.append(Start.instance.getString(R.string.MAINTEXT_TYC_GLCLUB_HEADER));
                text = stringBuilder.toString();
        }
        
        if (actionProfilesEnabled) {
                String textId = null;
                if (getSMSProfileManagerFormCurrentSlot().promoProfile != null)
                        textId = getSMSProfileManagerFormCurrentSlot().promoProfile.getProperty(18);
                // Without a usable promo text id, nothing is appended and only the header (or an
                // empty string) remains.
                if (textId == null || textId.equalsIgnoreCase("null") || textId.equalsIgnoreCase("")) {}
                else {
                        String locType = "";
                        // Location 4 selects "unlock_glclub_buy_screen" and 5 selects
                        // "unlock_glclub_legal"; any other location queries with an empty type.
                        if (legalPurchaseLocation == 4) {
                                locType = "unlock_glclub_buy_screen";
                        } else if (legalPurchaseLocation == 5) {
                                locType = "unlock_glclub_legal";
                        }
                        String lang = languageCode;
                        String text2 = getSMSProfileManagerFormCurrentSlot().getProfileText(textId, locType, "any", lang);
                        String text3 = getSMSProfileManagerFormCurrentSlot().promoProfile.readProperty(14, legalPurchaseLocation);
                        // Text stored in the promo profile for this location wins over the
                        // promo-text lookup; an empty or "null" value falls back to the lookup.
                        if(text3 == null || text3.equals("") || text3.equals("null"))
                                text = TextHelper.concatPair(text, text2);
                        else
                                text = TextHelper.concatPair(text, text3);
                }
                // Placeholders are filled from the promo profile's property 12 (shortcode) and
                // property 4 (subscription price).
                text = replace(text, "<shortcode>", getSMSProfileManagerFormCurrentSlot().promoProfile.getProperty(12));
                text = replace(text, "<formatted_price_sub>", getSMSProfileManagerFormCurrentSlot().promoProfile.getProperty(4));
        } //append sps text
        else {
                StringBuilder stringBuilder = TextHelper.newBuilderWith(text);
                text = stringBuilder.append(getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, legalPurchaseLocation)).toString();
                // The plain profile text uses the "(SERVER_NUMBER)" token, filled from the current
                // profile's property 12.
                text = replace(text, "(SERVER_NUMBER)", getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(12));
        }
        // Unlike fixLegalText, newlines are not converted to <BR> before HTML parsing.
        text = fixTextToDraw(text);
        infoText.setText(Html.fromHtml(text));
    }

	/**
	 * Finds, labels and hides the screen's buttons. isNetworkReady picks between two button sets,
	 * then GL club visibility and carrier labels are applied. The blue design builds a two-size
	 * price label on the buy button. The subscription button is set up last. Found buttons are
	 * appended to buttonList.
	 */
	public final void setupButtons() {
		TextHelper.appendBoolAndLog(TextHelper.newBuilderWith("s_isTurkeys_isTurkeys_isTurkeys_isTurkey"), SMSModel.isNetworkReady);
		// Not ready uses the first confirm button plus the GL club, legal and exit buttons; ready
		// uses confirm_2 and legal only.
		if (!SMSModel.isNetworkReady) {
			buttonList.add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_glclub_buy));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_glclub_buy_new_blue_design));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_legal));
			hideView(R.id.button_get_the_game_confirmed_2);
			buttonList.add((Button) Start.instance.findViewById(R.id.button_exit));
			hideView(R.id.button_exit);
			
			String profileOptions = SMSModel.getCurrentProfileProperty(15);
			
			Button button_Pos = (Button) Start.instance.findViewById(R.id.sk_back_button);
			Button purchaseBtn = (Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed);
			// Profile option "14" selects the confirm label. The GL club check comes after it, so
			// the GL club label wins when both apply.
			if (profileOptions.equals("14"))
				purchaseBtn.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
				
			if(SMSModel.glClubEnabled && SMSModel.isGLClubAvailable())
				purchaseBtn.setText(R.string.MENUITEM_BUY_NOW_LATAM);

			// Action-profile labels come from the current profile's property 14 slots 10 (legal),
			// 8 (ok) and 9 (later). Each falls back to promo texts when it is empty. For ok and
			// later, forceLocalTexts makes the promo text win even when the profile has one.
			// "<br>" is stripped so the label fits on one line.
			if (actionProfilesEnabled) {
				if (getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null)
					SMSUtils.log("s_SMSProfileManager.getStandardProfile() == null");
				String languageCode = SMSModel.languageCode;
				if (TextUtils.isEmpty(languageCode))
					languageCode = SMSLocaleManager.originalLocale.getLanguage();
				Button button_legal_text = (Button) Start.instance.findViewById(R.id.button_legal);
				String textID = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
				if (textID == null || textID.equalsIgnoreCase("null") || textID.equalsIgnoreCase("")) {
				} else {
					String legalText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 10);
					// The legal title also switches to the promo text when there is no
					// connectivity.
					if (legalText == null || legalText.equalsIgnoreCase("null") || legalText.equalsIgnoreCase("") || !UtilsWrapper.hasConnectivity())
						legalText = getSMSProfileManagerFormCurrentSlot().getProfileText(textID, "tnc_title", "any", languageCode);
					if (legalText != null)
						button_legal_text.setText(Html.fromHtml(legalText.replace("<br>", "")));
					String ok_text = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 8);
					if (ok_text == null || ok_text.equalsIgnoreCase("")) {
						ok_text = getSMSProfileManagerFormCurrentSlot().getProfileText(textID, "ok", "any", languageCode).replace("<br>", "");
					} else if(getSMSProfileManagerFormCurrentSlot().forceLocalTexts)
						ok_text = getSMSProfileManagerFormCurrentSlot().getProfileText(textID, "ok", "any", languageCode).replace("<br>", "");
					purchaseBtn.setText(Html.fromHtml(ok_text));
					String later = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 9);
					if (later == null || later.equalsIgnoreCase(""))
						later = getSMSProfileManagerFormCurrentSlot().getProfileText(textID, "later", "any", languageCode).replace("<br>", "");
					else if(getSMSProfileManagerFormCurrentSlot().forceLocalTexts)
						later = getSMSProfileManagerFormCurrentSlot().getProfileText(textID, "later", "any", languageCode).replace("<br>", "");
					// The back/later button may be absent from the layout, so it is labelled only
					// when found.
					if (button_Pos != null)
						button_Pos.setText(Html.fromHtml(later));
				}
			}
			
			if(codeEntryMode) {
				if(SMSGLOT3.purchaseLocation == 159741)
					hideView(R.id.button_exit);
			}
		} else {
			hideView(R.id.button_get_the_game_confirmed);
			buttonList.add((Button) Start.instance.findViewById(R.id.button_legal));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed_2));
			hideView(R.id.button_exit);
		}
		
		// GL club buttons stay visible only when the club is enabled and isGLClubAvailable reports
		// it available.
		if (!glClubEnabled || 
				(glClubEnabled && !SMSModel.isGLClubAvailable())) {
			hideView(R.id.button_glclub_buy);
			hideView(R.id.button_glclub_buy_new_blue_design);
		}

		if (glClubEnabled
				|| SMSModel.isGLClubAvailable()) {
			Button button_gl_club = (Button) Start.instance.findViewById(blueDesignEnabled ? R.id.button_glclub_buy_new_blue_design : R.id.button_glclub_buy);
			// The carrier label applies when the SIM MCC and MNC of the current slot equal
			// claroMccMnc; otherwise is_MCC_MNC_Chile_Entel is checked.
			if (claroMccMnc.equals(getSimDeviceInfoFormCurrentSlot().mcc
					+ getSimDeviceInfoFormCurrentSlot().mnc)) {
				button_gl_club
				.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
			} else if (SMSModel.is_MCC_MNC_Chile_Entel()) {
				button_gl_club
				.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
			}
		}
		
		if(blueDesignEnabled) {
			hideView(R.id.button_glclub_buy);
			Button button_buy = (Button) Start.instance
					.findViewById(R.id.button_get_the_game_confirmed);
			// When the network is ready, the price label goes on the second confirm button, the
			// one shown in that mode.
			if(isNetworkReady)
				button_buy = (Button) Start.instance.
				findViewById(R.id.button_get_the_game_confirmed_2);
			
			SMSProfile profile;
			// A pending wrapper launch under action profiles prices from the cached promo profile
			// instead of the current one.
			if(this.actionProfilesEnabled && SMS.wrapperLaunchPending) {
				profile = getSMSProfileManagerFormCurrentSlot().digpProfile;
			} else {
				profile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
			}
			String textDrawable = "";
			// A null or WAP profile returns at once, which also skips hiding the legal button and
			// the subscription setup below.
			if (profile == null) {
				SMSUtils.log("getPriceText() profile is null ");
				return;
			} else if(checkWapProfile(profile)) {
				return;
			} else {
				// The price line is produced by replaceText from the "(PRICE)" token, profile
				// property 10 and the formatted price in property 4.
				String priceFormatted = profile.getProperty(4);
				textDrawable = (String)replaceText("(PRICE)", profile.getProperty(10), priceFormatted);
				
				String language = SMSModel.languageCode;
				if(language == null || language.equalsIgnoreCase(""))
					language = SMSLocaleManager.originalLocale.getLanguage();
				
				String extraCost = getPlusSMSCostText(language);
				// The extra SMS cost is appended unless it is null or the literal "null".
				if(extraCost != null && !extraCost.equalsIgnoreCase("null"))
					textDrawable = TextHelper.concatPair(textDrawable, extraCost);
				
				// In the India region, " *" is appended, except for "Sri Lanka" profiles, and only
				// on the first confirm button.
				if (CheckIndiaRegion() && !getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka") &&
						button_buy.getId() == R.id.button_get_the_game_confirmed) {
					String actualText = textDrawable;
					textDrawable = TextHelper.concatPair(actualText, " *");
				}
					

				String mainText = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
				// For option "45", the whole label comes from getUnlockBuyText, and its part
				// before the first "<br>" is the title. Example: "Buy<br>$1" gives "Buy\n$1" with
				// 2x size on [0,3) and 0.75x on [3,7).
				if (getCurrentProfileProperty(15).equals("45"))
				{
					String text = getUnlockBuyText();
					mainText = text.substring(0, text.indexOf("<br>"));
					textDrawable = text.replace("<br>", "\n");
		            Spannable spanRichText = new SpannableString(textDrawable);
		            spanRichText.setSpan(new RelativeSizeSpan(2f), 0, mainText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		            spanRichText.setSpan(new RelativeSizeSpan(0.75f), mainText.length(), spanRichText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					button_buy.setText(spanRichText);
				}
				else
				{
					if(textDrawable == null || textDrawable.equalsIgnoreCase(""))
						button_buy.setText(mainText);
					else {
			            // Title, newline, then price. Example: "Buy" and "$1" give "Buy\n$1", with
			            // 2x on [0,3) and 0.75x on [3,6), so the newline falls in the small span.
			            Spannable spanRichText = new SpannableString(TextHelper.concatThree(mainText, "\n", textDrawable));
			            
			            spanRichText.setSpan(new RelativeSizeSpan(2f), 0, mainText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			            spanRichText.setSpan(new RelativeSizeSpan(0.75f), mainText.length(), spanRichText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			            button_buy.setText(spanRichText);
					}
				}
			}
			hideView(R.id.button_legal);
			
			if(this.actionProfilesEnabled) {
				String originalPrice = getSMSProfileManagerFormCurrentSlot().getStandardProfile().getProperty(4);
				String actualPrice = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
				// The comparison ignores case and assumes both the standard and the current
				// profile have property 4.
				itemHighlighted = !actualPrice.equalsIgnoreCase(originalPrice);
			}
			
			if(!this.actionProfilesEnabled || 
					!this.isPromoState ||
					!button_buy.isEnabled() ||
					!DemoUnlockReceiver.CheckRuleforPromo(SMSUtils.getContext()) ||
					!itemHighlighted)
				hideView(-1);
			hideView(-1);
		} else {
			hideView(R.id.button_glclub_buy_new_blue_design);
		}
		
			// Reached on every path except the early returns of the blue design branch.
			hideView(R.id.btn_promo_top_right);
			hideView(R.id.btn_promo_top_right_2);
			hideView(R.id.button_glclub_buy);
			Button button_subcribe = (Button) Start.instance
					.findViewById(R.id.button_subcribe);
			if (claroMccMnc.equals(getSimDeviceInfoFormCurrentSlot().mcc
					+ getSimDeviceInfoFormCurrentSlot().mnc)) {
				button_subcribe
						.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
			} else if (SMSModel.is_MCC_MNC_Chile_Entel()) {
				button_subcribe
						.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
			}
			// The subscription button is always added last, after any carrier label has been set.
			buttonList.add((Button) Start.instance.findViewById(R.id.button_subcribe));
			hideView(R.id.button_legal);
	}

	/** Show the SMS success message feedback when you accept to buy the game */
	public final void showSmsSentSuccess() {
		// The timer is cancelled only while keepWindowBackground is set, so the success screen is
		// not changed later by its countdown.
		if (SMSModel.keepWindowBackground && 
				countDownTimer != null)
			countDownTimer.cancel();
		buttonList.add((Button) Start.instance.findViewById(R.id.button_main_menu));
		TextView text_success = (TextView) Start.instance
				.findViewById(R.id.text_sms_sent_success);
		final String stringToParse = Start.instance.getString(R.string.MAINTEXT_SMS_SUCCESS_NEW);
		// The resource text goes through fixTextGenericUI before HTML parsing. The SPANNABLE
		// buffer type allows spans to be changed on the view later.
		text_success.setText(Html.fromHtml(fixTextGenericUI(stringToParse)), TextView.BufferType.SPANNABLE);
	}

	/** Show the screen where the user say it's wrong age for this game */
	public final void showWrongAge() {
		// The Thread object is only used as a Runnable; runOnUiThread runs it on the UI thread and
		// no new thread is started.
		Start.instance.runOnUiThread(
		new Thread() {
			@Override
			public void run() {
					Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
				Start.instance.setContentView(R.layout.layout_wrong_age);
				SMSUtils.log("fixWrongAge setContentView : "
						+ R.layout.layout_wrong_age);
			}
		});
		TextView value = (TextView) Start.instance
				.findViewById(R.id.txt_wrong_age);
		
		buttonList.add((Button) Start.instance.findViewById(R.id.button_wrong_age));
		
		// An invalid age takes priority over a missing gender; when neither applies, the text is
		// left unchanged.
		if (ageInvalid) {
			value.setText(R.string.TEXT_AGE_INVALID);
		} else if(!genderSelected) {
			value.setText(R.string.TEXT_SELECT_GENDER);
		}
	}

    /*
     * Builds the unlock screens. One method fills a radio group with one choice per SIM slot that can
     * pay, plus an optional wallet choice. The other sets up the main menu: its buttons, price text,
     * demo-trial message and a line of clickable legal links. Both methods share a large set of static
     * flags that other code sets. They read those flags rather than take parameters, so the flags must
     * hold their final values before either method is called. Buttons each method wants tracked are
     * appended to buttonList, which must already exist because this class never creates it.
     */

	public static boolean		isLoading			= false;

	public static int			carrierIndex		= -1;

	/**
	 * Compared against SMSUtils.adsMatchKeys, so it must be non-null whenever
	 * adsEnabled and adsMatchMode are both true.
	 */
	public static String		adsMatchKey;
	public static int		ageGateAttempts		= 0;
	
	public static boolean isLegalTextShown = false;
	/**
	 * Height in dp for the get-new-code button, converted to pixels with the display density. For
	 * example, 48 at density 2.0 gives 96 px.
	 */
	public static int buttonHeightDp = 0;
	
	
	/**
	 * Adds one radio button per usable SIM slot to group_radio and then queues the OK and exit
	 * buttons. If the map is null or empty, it logs and returns before adding anything, including
	 * those two buttons.
	 */
	public final void buildSimSlotButtons() {
		RadioGroup radioSIMGroup = (RadioGroup) Start.instance.findViewById(R.id.group_radio);
		
		if ((simProfilesMap == null) || (simProfilesMap.size() == 0) )
		{
			SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
			return;
		}
		
		Iterator keys = simProfilesMap.keySet().iterator();
		
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// The parsed slot number also becomes the radio button's view id.
			int slotID = Integer.parseInt(key);
			
			SMSUtils.log("fixLayoutChangeSim slotID= " + slotID);
			
			RadioButton rb = new RadioButton(Start.instance);
			rb.setId(slotID);
			
			// A slot with no network-ready profile, or whose device reports mcc "000", is logged
			// and gets no button.
			if (getSMSProfileListFormSlot(slotID).isNetworkReady()
					&& !getSimDeviceInfoFormSlot(slotID).mcc
							.equalsIgnoreCase("000"))
			{
				SMSUtils.log("fixlayoutSentfailIndia slotID= " + slotID
						+ " isAvailable ");
				// Unless a wrapper launch is pending, a slot is skipped when its balance status is
				// false or it has a generic error. For example, pending=false, balance=true,
				// error=false keeps the slot, but balance=false skips it.
				if (!(SMS.wrapperLaunchPending || getSMSProfileListFormSlot(slotID).getBalanceStatus() && !getSMSProfileListFormSlot(slotID).hasGenericError()))
				{

					SMSUtils.log("fixlayoutSentfailIndia slotID= " + slotID
							+ " not enough balane");
					continue;
				}

				SMSDevice device = getSimDeviceInfoFormSlot(slotID);

				// With more than one SIM the label uses operator, otherwise operatorName. Slots
				// are shown 1-based, so slot 0 reads "Sim 1 (...)".
				if (SimUtil.totalSimAvailable() > 1)
				{
					rb.setText("Sim " + (slotID + 1) + " ("
							+ (device == null ?  "Sim is not available!" : getSimDeviceInfoFormSlot(slotID).operator) + ")");
				} else
				{
					rb.setText("Sim " + (slotID + 1) + " ("
							+ (device == null ?  "Sim is not available!" : getSimDeviceInfoFormSlot(slotID).operatorName )+ ")");
				}

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params2.setMargins(15, 5, 15, 5);
				rb.setLayoutParams(params2);

				// Every added slot is marked checked, and a RadioGroup keeps only the most
				// recently added checked child selected, so the last usable slot starts selected.
				rb.setChecked(true);

				radioSIMGroup.addView(rb);

			}else{
				SMSUtils.log("fixlayoutSentfailIndia slotID= " + slotID
						+ "(not available)");
			}

		}
		if (isWalletAvailable()) {
			LinearLayout.LayoutParams rbParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			RadioButton rbPayTM = new RadioButton(Start.instance);
			rbPayTM.setId(654321);
			rbPayTM.setText("PayTM");

			rbPayTM.setLayoutParams(rbParam);
			
			// The wallet option starts checked only when no SIM button was added before it.
			if (radioSIMGroup.getChildCount() < 1) {
				rbPayTM.setChecked(true);

			}
			RadioButton rbFreeCharge = new RadioButton(Start.instance);
			rbFreeCharge.setId(123456);
			rbFreeCharge.setText("Freecharge");
			rbParam.setMargins(15, 5, 15, 5);
			rbFreeCharge.setLayoutParams(rbParam);

			radioSIMGroup.addView(rbPayTM);

		}

		buttonList.add((Button) Start.instance
				.findViewById(R.id.button_ok_change_sim));
		buttonList.add((Button) Start.instance
				.findViewById(R.id.button_exit));
	}
	
	/**
	 * Rebuilds the main menu from the static flags and stored preferences. It picks buttons based
	 * on whether an unlock SMS was already sent, formats promo or plain price text, writes the
	 * demo-trial message and attaches clickable legal-link spans. checkingSpecialFlow runs first,
	 * before any of this.
	 */
	public final void setupMainMenuButtons() {
		buyDialogRequired = false;
		checkingSpecialFlow();
				
		// Offline with the flag set, it shows the English main-menu layout and skips all remaining
		// setup.
		if(!UtilsWrapper.hasConnectivity() && isEnUnconnected && !isDemoActive)
		{
			isDemoActive = true;
			this.languageCode = "EN";
			SMSLocaleManager.setWrapperLanguage("EN");
			
			setLayout(R.layout.layout_main_menu);
			
			return;
		}
		else
		{
			isDemoActive = false;
		}
  
		// Once an SMS was sent, the menu offers code entry, help and a new code, and both
		// get-the-game buttons are hidden.
		if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {

			buttonList.add((Button) Start.instance
					.findViewById(R.id.button_insert_code));

			buttonList
					.add((Button) Start.instance.findViewById(R.id.button_help));

			((Button) Start.instance.findViewById(R.id.button_get_the_game)).setVisibility(View.GONE);
			((Button) Start.instance.findViewById(R.id.button_get_the_game_2)).setVisibility(View.GONE);

			buttonList
					.add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));

			// The height change applies only when legal text is shown and the language is it, de
			// or br.
			if (isLegalTextShown && (languageCode.equalsIgnoreCase("it")
					|| languageCode.equalsIgnoreCase("de")
					|| languageCode.equalsIgnoreCase("br"))) {

				Button btnGetNew = (Button) Start.instance
						.findViewById(R.id.button_get_new_unlock_code);
				btnGetNew.getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								buttonHeightDp, Start.instance
										.getResources().getDisplayMetrics());
				btnGetNew.requestLayout();
			}
			
			if (adsEnabled) {
				hideView(R.id.button_get_the_game_ads);
			}

		}

		else {
			hideView(R.id.button_insert_code);
			hideView(R.id.button_get_new_unlock_code);

			hideView(R.id.button_help);
			// Before an SMS is sent, exactly one of the two get-the-game buttons is tracked,
			// chosen by isNetworkReady, and the other is hidden.
			if (!isNetworkReady) {
				buttonList.add((Button) Start.instance
						.findViewById(R.id.button_get_the_game));
				hideView(R.id.button_get_the_game_2);
			} else {
				hideView(R.id.button_get_the_game);
				buttonList.add((Button) Start.instance
						.findViewById(R.id.button_get_the_game_2));
			}

		}

		String priceText = "";
		String price_str4 = "";
		String newNumericalPrice = "", oldNumericalPrice = "";

		SMSProfile digpProfile;
		// A pending wrapper launch with action profiles uses the action profile. Otherwise the
		// slot's current profile is used.
		if (actionProfilesEnabled && SMS.wrapperLaunchPending)
		{
			digpProfile = getSMSProfileManagerFormCurrentSlot().digpProfile;
		}
		else
		{
			digpProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
		}

		String getTheGame = Start.instance.getString(R.string.MENUITEM_BUY_GAME);

		if (actionProfilesEnabled)
		{
			SMSProfile std_profile = getSMSProfileManagerFormCurrentSlot().getStandardProfile();
			if ((std_profile != null) && (digpProfile != null))
			{
				oldNumericalPrice = std_profile.getProperty(4);
				newNumericalPrice = digpProfile.getProperty(4);				
			}
		}

		if (digpProfile != null) {

			SMSUtils.log(" ID "  + digpProfile.getProperty(0));

			if (!checkWapProfile(digpProfile)) {

				String price_str1 = digpProfile
						.getProperty(4);
				priceText = (String) replaceText("(PRICE)",
						digpProfile.getProperty(10), price_str1);

				// An empty languageCode falls back to the current locale's language for the extra
				// cost line.
				if (languageCode != null && !languageCode.equalsIgnoreCase("") )
				{
					price_str4 = getPlusSMSCostText(languageCode);
				}
				else
				{
					price_str4 = getPlusSMSCostText(SMSLocaleManager.currentLocale.getLanguage());					
				}

				// The extra cost line is appended only when it is non-null and not the literal
				// text "null".
				if (price_str4 != null && !price_str4.equalsIgnoreCase("null")) {
					priceText = priceText + "\n" + price_str4;
				}
			}

		} else {
			SMSUtils.log("profile is null ");
		}

		Button button3 = (Button) Start.instance
				.findViewById(R.id.button_get_the_game);

		hideView(-1);

		if (!priceText.equalsIgnoreCase("") ) {
			button3.setText("");
			
			SMSUtils.log("profile is null ");
			button3.setBackgroundResource(R.drawable.button_background_promo);
			TextView pText = (TextView) Start.instance
					.findViewById(R.id.txt_promoprice);
			TextView pText2 = (TextView) Start.instance
					.findViewById(R.id.txt_getthegame);
			
			pText2.setText(getTheGame);
			
			String priceString= priceText;
			
			// Promo layout is old price, new price and cost text. Portrait stacks all three on
			// separate lines, and landscape keeps both prices on one line separated by a space.
			if (actionProfilesEnabled && isPromoState)
			{
				if(Start.usePortrait){
					priceString = oldNumericalPrice + "\n" + newNumericalPrice + "\n" + price_str4  ;
				}else{
					priceString = oldNumericalPrice + " " + newNumericalPrice + "\n" + price_str4  ;					
				}
			}
			
			SpannableString sStr = new SpannableString(priceString);
			
			if (actionProfilesEnabled && isPromoState)
			{
				HighlightSpan spanOld = new HighlightSpan(Color.GRAY);
				// The old price always starts at index 0, so the gray highlight covers exactly its
				// length.
				sStr.setSpan(spanOld, 0,oldNumericalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ForegroundColorSpan span5 = new ForegroundColorSpan(
						Color.BLACK);
				// Each span is placed at the first occurrence of its text found by indexOf.
				sStr.setSpan(span5, priceString.indexOf(newNumericalPrice),
						 priceString.indexOf(newNumericalPrice) + newNumericalPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				StyleSpan span = new StyleSpan(Typeface.BOLD);
				sStr.setSpan(span, priceString.indexOf(newNumericalPrice),
						 priceString.indexOf(newNumericalPrice) + newNumericalPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				RelativeSizeSpan rez = new RelativeSizeSpan(1.2f);
				sStr.setSpan(rez, priceString.indexOf(newNumericalPrice),
						 priceString.indexOf(newNumericalPrice) + newNumericalPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				span5 = new ForegroundColorSpan(Color.BLACK);
				sStr.setSpan(span5, priceString.indexOf(price_str4),
						 priceString.indexOf(price_str4) + price_str4.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				ForegroundColorSpan span5 = new ForegroundColorSpan(Color.BLACK);
				sStr.setSpan(span5, 0,
						priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if ((price_str4 != null) && (!price_str4.equalsIgnoreCase(""))) {
					RelativeSizeSpan span54 = new RelativeSizeSpan(2.0f);
					// The end index is one before the cost text, which excludes the newline before
					// it. For "5\n+tax", indexOf gives 2, so the double-size span covers only "5".
					sStr.setSpan(span54, 0, priceString.indexOf(price_str4) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					RelativeSizeSpan span54 = new RelativeSizeSpan(2.0f);
					sStr.setSpan(span54, 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}

			pText.setText(sStr, TextView.BufferType.SPANNABLE);

		} else {
			button3.setText(getTheGame);

			hideView(R.id.txt_getthegame);
			hideView(R.id.txt_promoprice);
			hideView(R.id.btn_promo_top_right);
		}

		// The sticky promo icon stays only in promo state, while the second icon is always hidden.
		if (!isPromoState) // hide sticky icon UI only
			hideView(R.id.btn_promo_top_right);
		hideView(R.id.btn_promo_top_right_2);

		if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
		{

			hideView(R.id.button_get_the_game_wallet);
			hideView(R.id.txt_getfullgamenow);

			hideView(R.id.button_support);

			hideView(R.id.txt_getthegame);
			hideView(R.id.txt_promoprice);
			hideView(R.id.btn_promo_top_right);
		}

		// The wallet button appears only when a wallet is available, no SMS was sent and there is
		// no price text. It then replaces the regular get-the-game container.
		if (isWalletAvailable() && !SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) && priceText.equalsIgnoreCase("")) {

			String walletText = Start.instance.getString(R.string.TEXT_WALLET_BUTTON);

			Button walletBtn = (Button) Start.instance
					.findViewById(R.id.button_get_the_game_wallet);

			String priceString2 = getTheGame + "\n" + walletText;

			SpannableString sStr2 = new SpannableString(priceString2);

			RelativeSizeSpan span54 = new RelativeSizeSpan(0.75f);
			// The smaller span starts at the newline after getTheGame, so only the wallet line
			// shrinks to 0.75x.
			sStr2.setSpan(span54, getTheGame.length(), sStr2.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			walletBtn.setText(sStr2);

			hideView(R.id.rel_button_get_the_game);

		}

		else {
			hideView(R.id.button_get_the_game_wallet);
		}

		// The stored value is encoded. defaultDemoAttempts serves as the default before decoding.
		int attempts = SMSUtils.decodeInt(SMSUtils.getPreferenceInt(
				"PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts));

		TextView textView = (TextView) Start.instance
				.findViewById(R.id.text_view_trials_messasge);
		String s;
		// With no attempts left, the play button is hidden and the help button's top margin is set
		// to 0. The cast requires the help button to sit in a LinearLayout.
		if (attempts == 0 && (adsMatchMode == false || adsTrialLimit)) {

			hideView(R.id.button_play_demo);

			Button buttonHelp = (Button) Start.instance
					.findViewById(R.id.button_help);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonHelp
					.getLayoutParams();

			layoutParams.topMargin = 0;
			buttonHelp.setLayoutParams(layoutParams);

			s = Start.instance
					.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
		} else {
			// The play-demo button is kept only after the demo application has ended. Otherwise
			// the play button, trials message and get-the-game container are hidden.
			if (SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false))
				buttonList.add((Button) Start.instance
						.findViewById(R.id.button_play_demo));
			else {
				hideView(R.id.button_play_demo);
				hideView(R.id.text_view_trials_messasge);
				hideView(R.id.rel_button_get_the_game);
			}

			String timez;
			String time = Start.instance
					.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);

			if (adsEnabled && adsMatchMode)
			{
				timez = Start.instance
						.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH);
				// Country-specific text replaces the default ads-match text
				for (int i = 0; i < SMSUtils.adsMatchKeys.length; i++) {
					if (adsMatchKey.equalsIgnoreCase(SMSUtils.adsMatchKeys[i])) {
						timez = Start.instance
								.getString(SMSUtils.adsMatchTextIds[i]);
					}
				}
			} else
			{
				
				Start.instance
						.getString(R.string.MAINTEXT_MINUTE);
				Start.instance.getString(R.string.MAINTEXT_SECOND);
				
				long time1 = demoStartTime;

				// The stored start time is encoded milliseconds. After decoding it is turned into
				// whole seconds, and the text shows the total as seconds, so 90000 ms reads as 90.
				time1 = SMSUtils.decodeLong(time1) / 1000;

				long minute = time1 / 60;
				long second = time1 % 60;

				timez = replace(
								time,
								"(TIME)",
								String.valueOf(replace(Start.instance
										.getString(R.string.MAINTEXT_SECOND),
										"(SECOND)", String.valueOf(time1))));
			}

			if (attempts > 0) {

				// Shows counted trials, unless adsEnabled with a shown dialog switches to
				// unlimited wording, which counting mode overrides back.
				if (!(adsEnabled && adsMatchMode) || adsTrialLimit) {
					s = timez
							+ " "
							+ replace(
											Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS),
											"(TRIALS)", String.valueOf(attempts));
				} else {
					s = timez
							+ " "
							+ Start.instance
									.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS);
				}
			}
			else if (adsEnabled && adsMatchMode)
			{
		
				s = timez + " " + Start.instance
						.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS);
			}else{
				s = timez ;
			}

			// Any "$" left in the composed text becomes the attempt count.
			s = replace(s, "$", String.valueOf(attempts));

			// A started wrapper replaces the whole message with the demo-ended text.
			if (SMS.wrapperStarted) {
				s = Start.instance.getString(R.string.MAINTEXT_DEMO_ENDED);
			}
		}

		// The message is parsed as HTML, so markup in the string resources is rendered.
		textView.setText(Html.fromHtml(s));

		if (SMS.wrapperStarted) {
			hideView(R.id.button_play_demo);
		}

		hideView(R.id.button_get_the_game_ads);

		if (compactLayout == true) {
			TextView buySection = (TextView) Start.instance
					.findViewById(R.id.txt_getfullgamenow);

			float density = Start.instance.getResources().getDisplayMetrics().density;

			if (density < 2) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				buySection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}
		if (!Start.usePortrait)
		{
			Start.instance
					.getString(R.string.MENUITEM_SUPPORT_AIRTEL).replaceAll("\n", "/"); 
		}

		// The exit button is always tracked last.
		buttonList.add((Button) Start.instance.findViewById(R.id.button_exit));

		TextView policyTxt = (TextView)  Start.instance
				.findViewById(R.id.support);

		String linksText = Start.instance
				.getString(R.string.MAINTEXT_POLICY_UNLOCK)
				+ " ";
		
		SMSProfile unlockProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();

		// Each link's end offset subtracts 2 to leave out the trailing ", ". For example, prefix
		// "See " and a link "Terms" give "See Terms, ", with start 4 and end 9.
		int receiptStart = linksText.length();

		// The purchase-terms link, and its receipt span, appear only when a current profile
		// exists.
		if (unlockProfile != null) {
			linksText += Start.instance
					.getString(R.string.PURCHASE_TERMS_AND_CONDITIONS) + ", ";
		}
		
		int receiptEnd = linksText.length() - 2;
		int privacyStart = linksText.length();

		linksText += Start.instance.getString(
				R.string.MENUITEM_PRIVACY_POLICY) + ", ";

		int privacyEnd = linksText.length() - 2;
		int cookiesStart = linksText.length();

		linksText += Start.instance.getString(
				R.string.MAINTEXT_SMS_COOKIES_POLICY) + ", ";

		int cookiesEnd = linksText.length() - 2;
		int termsStart = linksText.length();

		linksText += Start.instance
				.getString(R.string.TERMS_OF_USE) + ", ";

		int termsEnd = linksText.length() - 2;
		int eulaStart = linksText.length();

		linksText += Start.instance.getString(
				R.string.END_USER_LICENSE_AGREEMENT);

		// The EULA link is last and has no separator, so its end is the full text length.
		int eulaEnd = linksText.length();

		SpannableString text = new SpannableString(linksText);

		PrivacyPolicySpan privacyPolicy = new PrivacyPolicySpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		CookiesPolicySpan cookies = new CookiesPolicySpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		TermsOfUseSpan termsOfUse = new TermsOfUseSpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		EulaSpan eula = new EulaSpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);


		SmsReceipt receipt = new SmsReceipt(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		text.setSpan(privacyPolicy, privacyStart, privacyEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(cookies, cookiesStart, cookiesEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(termsOfUse, termsStart, termsEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(eula, eulaStart, eulaEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (unlockProfile != null)
		{
			text.setSpan(receipt, receiptStart, receiptEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// A transparent highlight keeps tapped links from flashing a highlight color. The movement
		// method is set after the text so the spans receive touches.
		policyTxt.setHighlightColor(Color.TRANSPARENT);
		policyTxt.setText(text);
		policyTxt.setMovementMethod(new SpanTouchHandler());

		countrySelectionRequested = false;
	}

    /*
     * Keeps the static state of an SMS unlock flow for a time-limited demo and builds the texts shown
     * on its buy screen. Profile data is read by numeric section and index through the current slot's
     * profile manager; when the promo flag is on, the DIGP profile is used instead. PauseDemo and
     * ResumeDemo must alternate: pause saves the remaining demo time and cancels the timeout task, and
     * resume reposts the task and rebases the clock. The ad availability check runs on its own thread
     * and writes flags that both timer methods read. Carrier and MCC/MNC matching parse the carrier
     * list held in profile property 3.
     */
    public static ProductInfo s_productInfo;
    public static String s_savedText = "";
    public static boolean s_isInitialized;
    public static int s_currentState;
    public static boolean s_isActive;
    public static int s_selectedIndex = -1;
    public static String s_currentNetworkName;
    public static String s_packageName;
    public static int s_counter;
    public static ArrayList<SMSProfile> s_profileList;
    public static ArrayList<SMSProfile> s_embeddedProfileList;
    public static boolean s_isReady = false;
    public static String countryCode = "";
    public static boolean s_isSMSLiving = false;
    public static boolean s_buttonPressed = false;
    public static boolean s_isSMSFreezing = false;
    public static boolean s_enUnconnected = false;
    public static boolean s_isChecked = false;
    public static boolean s_isPending = false;
    public static int s_stepIndex = 0;

    public SMSModel() {
        SMSUtils.log("********** SMSModel: Contructor() **********");
    }

    // Check India, Pakistan, Bangladesh or Sri Lanka
    public static boolean CheckIndiaRegion()
    {
        // Reads property 2 of the current profile again for each comparison, ignoring case, and
        // returns true as soon as any one of the four names matches.
        if(!getCurrentProfileProperty(2).equalsIgnoreCase("India") &&
                !getCurrentProfileProperty(2).equalsIgnoreCase("Pakistan") &&
                !getCurrentProfileProperty(2).equalsIgnoreCase("Bangladesh") &&
                !getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka"))
            return false; 
        else
            return true;      
    }
    
    
    /**
     * Compares the code exactly, with case, and only ever sets the flag to true; nothing here
     * clears it again.
     */
    public static void checkTurkey () {
        if ( countryCode.equals("TR") )
            isNetworkReady = true;
    }
    
    public static boolean IsSMSLiving() {
        return s_isSMSLiving;
    }
    
    public static void PauseDemo() {
        SMSUtils.log("1 SMSModel: PauseDemo remainTime: " + hasRemainTime + " s_isDemo " + deliveryReportEnabled);
        // When SMS is frozen and there is no remaining time, the timer is left untouched;
        // ResumeDemo uses the same guard.
        if (s_isSMSFreezing && !hasRemainTime)
            return;
        
	    // Pauses only when the ad path is not both enabled and available, a handler exists, the
	    // demo is running and not already paused, and the demo-end preference is set; the paused
	    // flag stops a second pause from recomputing the remaining time.
	    if( (!adsEnabled || !adsMatchMode) && demoHandler != null && !demoPaused && deliveryReportEnabled
	        && SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {

	        // Remaining time is the total minus the time since the base; for example, a decoded
	        // total of 600000 with the base 100000 ms ago leaves 500000.
	        countdownStartTime = SMSUtils.decodeLong(demoStartTime) - (SystemClock.elapsedRealtime() - demoBaseTime);

            SMSUtils.log("SMSModel: PauseDemo remainTime: " + countdownStartTime);

	        // Without this the timeout task would still fire and end the demo while it is paused.
	        demoHandler.removeCallbacks(demoTimeoutTask);
	        
	        demoPaused = true;	        	        	        
	    }
	}

	public static void ResumeDemo() {
        SMSUtils.log("1 SMSModel: ResumeDemo remainTime: " + hasRemainTime + " TnB+Ads is avalable =  " + adsMatchMode + " s_isDemo " + deliveryReportEnabled);
	    if (s_isSMSFreezing && !hasRemainTime) {
	        return;
	    }
	    
        // Unlike PauseDemo, this does not check the demo-end preference, so it relies on the
        // paused flag that only PauseDemo sets.
        if( (!adsEnabled || !adsMatchMode) &&
            demoHandler != null &&
            demoPaused &&
            deliveryReportEnabled ) {
            
            SMSUtils.log("2 SMSModel: ResumeDemo remainTime: " + countdownStartTime);
            
            // With more than one second left, the task is posted for the exact remainder; shorter
            // remainders are rounded up to a fixed one-second delay.
            if(countdownStartTime > 1000) {
                demoHandler.postDelayed(demoTimeoutTask,
                                      countdownStartTime);
                // Moves the base back so that total minus elapsed equals the remainder again: with
                // a total of 600000, a remainder of 500000 and now at 2000000, the base becomes
                // 1900000, and a pause 10000 ms later computes 490000.
                demoBaseTime = SystemClock.elapsedRealtime() - (SMSUtils.decodeLong(demoStartTime) - countdownStartTime);
            }
            else {
                // In this branch the base is not moved, so the delay is a fixed one second.
                demoHandler.postDelayed(demoTimeoutTask, 1000);
            }

            countdownStartTime = 0;
            
            demoPaused = false;
        }       
    }
	
	public static boolean checkWapProfile(SMSProfile p) {
	    // A null profile counts as WAP only after is_inited_profile is set; before that, the check
	    // is skipped by returning false.
	    if (p == null) {
	        SMSUtils.log("checkWapProfile: is_inited_profile = " + is_inited_profile);
	        if (is_inited_profile == true) {
	            SMSUtils.log("checkWapProfile: Profile is null ");
	            return true;
	        } else {
	            SMSUtils.log("checkWapProfile: is_inited_profile doesn't init yet. So ignore checking wap profile");
	            return false;
	        }
        }
        // Matches only the exact, case-sensitive type "WAP" in property 6.
        String type = p.getProperty(6);
        if (type != null && type.equals("WAP"))
            return true;
        return false;
    }

    public static String getCurrentProfileProperty(int section, int index) {
        // Reads from the DIGP profile only when both the promo flag and SMS.s_useDigpProfile are
        // set; otherwise it reads the current profile. Either way, a missing profile gives an
        // empty string.
        if (actionProfilesEnabled && SMS.wrapperLaunchPending) {
            if (getSMSProfileManagerFormCurrentSlot().digpProfile == null) {
                return "";
            }
            return getSMSProfileManagerFormCurrentSlot().digpProfile.readProperty(section, index);
        }
        if (getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }
        return getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(section, index);
    }

    public String getBuyText2() {
        // Going offline with s_enUnconnected set forces English, and the change persists in the
        // static field for later calls.
        if (!UtilsWrapper.hasConnectivity() && s_enUnconnected) {
            languageCode = "EN";
        }

        SMSUtils.log("******************** getBuyText() ******************* s_currentGameLanguage "
                + languageCode + " useTnBPromo " + actionProfilesEnabled);

        // Here the promo flag alone selects the DIGP profile, without checking
        // SMS.s_useDigpProfile.
        SMSProfile buyProfile = actionProfilesEnabled ? getSMSProfileManagerFormCurrentSlot().digpProfile : getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (buyProfile == null) {
            SMSUtils.log("getBuyText() profile is null ");
            return "";
        }
        if (checkWapProfile(buyProfile))
            return "";
        // Property 3 must be at least three characters long, or substring throws; profiles whose
        // carrier list starts with SFR get no buy text.
        String token = buyProfile.getProperty(3);
        token = token.substring(0, 3);
        if(token != null && token.equalsIgnoreCase("SFR"))
            return ""; 
        
        String resultText = null;

        Resources res = Start.instance.getResources();
        
        // Defaults to the app's resources and switches to resources localized for the game
        // language when one is set.
        if (!TextUtils.isEmpty(languageCode)) {
            res = getResourceLocalize(languageCode);
        }
                
        // resultText stays null unless an SMS was already sent; isInfoInvalid then decides whether
        // to fall back to section 14, index 2.
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            resultText = buyProfile.readProperty(14, 3);
        }
                
        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText)) {
            resultText = buyProfile.readProperty(14, 2);
            
            if (isProfileTextEnabled && isLegalTextEnabled) {
                String language_code = languageCode;
                // Without a game language, the original locale's language is used; a null locale
                // manager raises NullPointerException before that static is read.
                if (TextUtils.isEmpty(language_code)) {
                    if (localeManager == null) {
                        throw new NullPointerException();
                    }
                    language_code = SMSLocaleManager.originalLocale.getLanguage();
                }

                String keyProfile = "";
                String keyLang = "";
                // For profile type "2", the cached XML profile (the slot profile, or the DIGP
                // cache when promo is on) gives a key name (property 0) and key language (section
                // 14, index 0) to compare against.
                if (Start.getProfileType().equalsIgnoreCase("2")) {
                    SMSProfile profile;
                    if (!actionProfilesEnabled) {
                        profile = SMSUtils.parseXmlProfile(Start.model.getSlotProfileName());
                    } else {
                        profile = SMSUtils.parseXmlDIGPProfile(loadCacheDIGPProfileForPromoBuild());
                    }
                    
                    keyProfile = profile.getProperty(0);
                    keyLang = profile.readProperty(14, 0);
                }
                
                // Because && binds tighter than ||, type "1" always takes the text-list branch,
                // while type "2" takes it only when the profile name differs from the key, or the
                // name matches but the language differs; type "0" never does.
                if (Start.getProfileType().equalsIgnoreCase("1")
                        || Start.getProfileType().equalsIgnoreCase("2")
                        && (!buyProfile.getProperty(0).equalsIgnoreCase(keyProfile)
                        || (buyProfile.getProperty(0).equalsIgnoreCase(keyProfile) && !language_code
                                .equalsIgnoreCase(keyLang)))) {
                    String s_currentProfileName = buyProfile.getProperty(0);
                    resultText = getSMSProfileManagerFormCurrentSlot().getBuyScreenText(s_currentProfileName, language_code);
                    resultText = resultText.replace("<formatted_price>", buyProfile.getProperty(4));
                }
            }
        }

        resultText = fixTextToDraw(resultText);

        // The generic resource text replaces an invalid text, and Denmark profiles always get it,
        // but only when profile text is disabled; taxes are appended when property 5 is "1", and
        // replaceText fills in properties 10 and 4.
        if ( getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText) 
            || buyProfile.getProperty(2).equalsIgnoreCase("Denmark")) {
            if (!isProfileTextEnabled) {
                resultText = res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION);
                if (buyProfile.getProperty(5) != null && buyProfile.getProperty(5).equalsIgnoreCase("1"))
                    resultText += " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                resultText = (String) replaceText(resultText, buyProfile.getProperty(10), buyProfile
                        .getProperty(4));
            }
        }

        // Append a dot at the end
        if (resultText.charAt(resultText.length() - 1) != '.')
            resultText += '.';

        if (!languageCode.equals("") && languageCode != null) {
            res = getResourceLocalize(languageCode);
        }

        // touch text
        if ( buyProfile.getProperty(2).equalsIgnoreCase("Germany") 
                || buyProfile.getProperty(2).equalsIgnoreCase("Austria")
                || buyProfile.getProperty(2).equalsIgnoreCase("Denmark")
                || SMS.CheckProfileSFR()) {
            if (SMS.CheckProfileSFR()) {
                String price = buyProfile.getProperty(4);   
                resultText = res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_BUY_TOUCH);
                // Drops the last three characters of the price; for example, "10.00" becomes "10"
                // before the taxes text is appended.
                SMS.legalTouchText = (res.getString(com.solsatra.android.GloftLBPH.R.string.MENUITEM_BUY_NOW_CONFIRM) + " " + buyProfile.getProperty(10)+" "+price.substring(0, price.length()-3)+res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES));
            } else {
                resultText += " | " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_BUY_TOUCH);
                SMS.legalTouchText = res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
            }
        } else {         
            resultText += " | " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
        }
                
        return resultText;
    }

    public String getUnlockBuyText() {
        String resultText = null;

        Resources res = Start.instance.getResources();

        if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            // Unlike getBuyText2, this reads through getCurrentProfileProperty, so the DIGP
            // profile is used only when SMS.s_useDigpProfile is also set.
            resultText = getCurrentProfileProperty(14, 3);
        }
        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText)) {
            resultText = getCurrentProfileProperty(14, 2);
        }
        // For promo builds, a missing text or no connectivity falls back to the
        // "unlock_buy_screen" profile text, keyed by property 18 of the current profile, in the
        // game language or else the stored selected language.
        if ((getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText) || !UtilsWrapper.hasConnectivity()) && actionProfilesEnabled) {
            SMSUtils.log("profile not have unlock_buy_screen text");
            
            String pr = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
            String gl = SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE");
            String gl2 = languageCode;
            if (gl2 == null || gl2.equalsIgnoreCase("")) {
                gl2 = gl;
            }
            resultText = getSMSProfileManagerFormCurrentSlot().getProfileText(pr, "unlock_buy_screen", "any", gl2);
        }
        
        // Legal text from the text list is skipped for promo builds; in this method, type "0" also
        // qualifies once an SMS was sent.
        if (isProfileTextEnabled && isLegalTextEnabled && !actionProfilesEnabled) {
            String language_code = languageCode;
            if (TextUtils.isEmpty(language_code)) {
                if (localeManager == null) {
                    throw new NullPointerException();
                }
                language_code = SMSLocaleManager.originalLocale.getLanguage();
            }
            String keyProfile = "";
            String keyLang = "";
            if (Start.getProfileType().equalsIgnoreCase("2") && !actionProfilesEnabled) {
                SMSProfile profile = SMSUtils.parseXmlProfile(Start.model.getSlotProfileName());
                keyProfile = profile.getProperty(0);
                keyLang = profile.readProperty(14, 0);
            }
            
            if (Start.getProfileType().equalsIgnoreCase("0") && SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)
                    || Start.getProfileType().equalsIgnoreCase("1")
                    || Start.getProfileType().equalsIgnoreCase("2")
                    && (!getCurrentProfileProperty(0).equalsIgnoreCase(keyProfile) || (getCurrentProfileProperty(
                            0).equalsIgnoreCase(keyProfile) && !language_code.equalsIgnoreCase(keyLang)))) {
                String s_currentProfileName = getCurrentProfileProperty(0);
                resultText = getSMSProfileManagerFormCurrentSlot().getBuyScreenText(s_currentProfileName, language_code);
                SMSUtils.log("Get Legal in text list " + resultText);
                resultText = resultText.replace("<formatted_price>", getCurrentProfileProperty(4));
            }
        }
        
        String priceBuffer = getCurrentProfileProperty(4);
        if (priceBuffer != null && !priceBuffer.equalsIgnoreCase("")) {
            // resultText must be non-null by now, or replace throws; an empty price leaves the
            // placeholder in place.
            resultText = resultText.replace("<formatted_price>", priceBuffer);
        }

        resultText = fixTextToDraw(resultText);

        // SFR profiles fall back to the bare resource text, without taxes and without replaceText.
        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText)) {
            resultText = res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION);
            if (!SMS.CheckProfileSFR()) {
                if (getCurrentProfileProperty(5).equalsIgnoreCase(
                        "1")) {
                    resultText += " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                }
                resultText = (String) replaceText(resultText, getCurrentProfileProperty(10),
                        getCurrentProfileProperty(4));
            }
        }

        // The placeholder is always filled with the app_name resource from the default resources,
        // not the localized ones.
        resultText = resultText.replace("<product_name>",
                Start.instance.getResources().getString(com.solsatra.android.GloftLBPH.R.string.app_name));

        return resultText;
    }

    public static String getPriceText(String language) {
        String resultText;

        SMSUtils.log("******************** getPriceText() *******************");

        // Uses the same profile choice and WAP and SFR guards as getBuyText2, so those profiles
        // get an empty price.
        SMSProfile buyProfile = actionProfilesEnabled ? getSMSProfileManagerFormCurrentSlot().digpProfile : getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (buyProfile == null)
        {
            SMSUtils.log("getPriceText(String language) profile is null ");
            return "";
        }
        if (checkWapProfile(buyProfile))
            return "";
        String token = buyProfile.getProperty(3);
        token = token.substring(0, 3);
        if(token != null && token.equalsIgnoreCase("SFR"))
            return ""; 
        String price = buyProfile.getProperty(4);

        // The "(PRICE)" template is filled by replaceText with property 10 and the price from
        // property 4.
        resultText = (String) replaceText("(PRICE)", buyProfile.getProperty(10), price);

        // The country is read through getCurrentProfileProperty(2), not from buyProfile;
        // Bangladesh gets a fixed English suffix instead of the localized taxes text.
        if( getCurrentProfileProperty(2).equalsIgnoreCase("Bangladesh") )
            resultText = resultText + " +(VAT,SD & SC)";
        else if (buyProfile.getProperty(5) != null
                && buyProfile.getProperty(5).equalsIgnoreCase("1")) {
            Resources res = getResourceLocalize(language);
            resultText += " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }

        return resultText;
    }
	
	public static void CheckShowAgeGate() {
	    // Returns early when the age check is already off or the age event was already sent.
	    if (!ageCheckEnabled) {
	        return;
	    }
        boolean isSentEventAge = SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE");
        if (isSentEventAge) {
            return;
        }

        String sCountryInfo = UtilsWrapper.getUserCountryInfo();
        String sGameType = SMSUtils.getGameType();
        SMSUtils.log("country " + sCountryInfo);
        SMSUtils.log("gameType " + sGameType);
        // Adult, kids and mixed games (isMixedGame at least 0) turn the age check off and require
        // acceptance; the country value is only logged.
        if ( sGameType.equalsIgnoreCase("ADULT") || SMSUtils.isMixedGame() >= 0 || sGameType.equalsIgnoreCase("KIDS") )
        {
            ageCheckEnabled = false;
            acceptanceRequired = true;
        }
    }
	
	
	public static SMSProfile ProfileFollowCarrierName(String curCarrierName, boolean checkMCCMNC) {
        // Falls back to the embedded list when no current profile is set, and returns that same
        // profile object on a match, not a copy.
        SMSProfile profile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (profile == null) {
            profile = getSMSProfileManagerFormCurrentSlot().loadProfileFromEmbeddedList();
            if (profile == null) {
                return null;
            }
	    }
	    
	    SMSUtils.log("ProfileFollowCarrierName = " + curCarrierName);

        String allCarrierName = profile.getProperty(3);
        
		if (allCarrierName == null) {
			return null;
		}
		
		// A quick substring test on the whole list rejects carriers that appear nowhere before any
		// split.
		if (allCarrierName.indexOf(curCarrierName) == -1) {
			return null;
		}
	
		// a leading '*' is not part of the carrier list
		String[] allCarriersNameArray = getArraysFromString(allCarrierName.charAt(0) == '*'
		        ? allCarrierName.substring(1, allCarrierName.length()) : allCarrierName);
	
		for (int i = 0; i < allCarriersNameArray.length; i++) {
			SMSUtils.log("allCarriersNameArray = " + allCarriersNameArray[i]);
			// Entries match by substring, so "Bharti Airtel" matches an entry such as "Bharti
			// Airtel<10>"; if the MCC/MNC test fails for one entry, later entries are still tried.
			if (allCarriersNameArray[i].indexOf(curCarrierName) != -1) {
				// just check the carrier name
				if (!checkMCCMNC) {
					return profile;
				}
				if (checkMCCMNC(allCarriersNameArray[i])) {
				    return profile;
				}
			}
		}
		return null;
	}

	// Looks for the mnc (in <...|...>) or mcc+mnc (in [...|...]) among the entries of a carrier list
	public static boolean checkMCCMNC(String carrierList, String mcc, String mnc) {
	    SMSUtils.log(" checkMCCMNC mcc= " + mcc + " mnc " + mnc);
	    // A null or empty list, or an empty mnc, gives false.
	    if (carrierList != null && carrierList.length() > 0 && mnc != null && mnc.length() > 0) {
	        String[] entries = getArraysFromString(carrierList.charAt(0) == '*'
	                ? carrierList.substring(1, carrierList.length()) : carrierList);
	        for (int i = 0; i < entries.length; i++) {
	            String entry = entries[i];
	            if (entry != null) {
	                int start = entry.indexOf('<');
	                int bracketStart = entry.indexOf('[');
	                int endChar = '>';
	                String code;
	                // Entries with '[' are matched on mcc+mnc up to ']', and all others on mnc
	                // alone up to '>'; for example, "X[40410|40445]" with mcc "404" and mnc "45"
	                // matches "40445".
	                if (bracketStart == -1) {
	                    code = mnc;
	                } else {
	                    code = mcc + mnc;
	                    endChar = ']';
	                    start = bracketStart;
	                }
	                // An entry with neither '<' nor '[' makes the method return false at once,
	                // without looking at the remaining entries.
	                if (start == -1) {
	                    return false;
	                }
	                // Walks the codes between separators: with "C<10|20>" and mnc "20", the first
	                // pass compares "10", then start moves to the '|' and the second pass compares
	                // "20", which matches.
	                while (true) {
	                    int from = start + 1;
	                    int end = entry.indexOf('|', from);
	                    if (end == -1) {
	                        end = entry.indexOf(endChar, from);
	                    }
	                    if (end == -1) {
	                        break;
	                    }
	                    if (code.equals(entry.substring(from, end))) {
	                        SMSUtils.log(" check MCCMNC = true");
	                        return true;
	                    }
	                    start = end;
	                }
	            }
	        }
	    }
	    return false;
	}
	
	public static boolean checkMCCMNCforIndiaAirtelflow() {	
		SMSProfile profile = ProfileFollowCarrierName("Bharti Airtel", true);
		if (profile != null) {
		    SMSUtils.log("Set current profile in checkMCCMNCforIndiaAirtelflow methode ");
			// When there was no current profile, the embedded-list profile returned by the match
			// becomes the current one.
			getSMSProfileManagerFormCurrentSlot().setCurrentProfile(profile);
			return true;
		} else {
			return false;
		}
	}

    public static boolean checkRegion(String[] profileRegions, String myCountry)
    {
        // A null region list means no restriction, while a missing or empty country never matches
        // a non-null list.
        if (profileRegions == null) {
            return true;
        }

        if ( myCountry == null || myCountry.equalsIgnoreCase("") )
            return false;
        for (int i = 0; i < profileRegions.length; i++) {
            if (myCountry.equalsIgnoreCase(profileRegions[i]))
                return true;
        }
        return false;
    }

    public static void checkingAvailableTnBAds()
    {
        if (adsEnabled && !adsMatchMode) {
            // split drops trailing empty strings, so a value made only of commas gives zero
            // locations and no thread is started.
            String[] locations = Start.adsLocation.split(",");
            SMSUtils.log(" Start.s_instStart.AdsLocation = " + Start.adsLocation);
            if (locations.length > 0) {
                final String[] adsLocations = locations;
                new Thread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < adsLocations.length; i++) {
                            SMSUtils.log("i = " + i + " locations[i] = " + adsLocations[i]);
                            SMSUnlockGLAds.checkAdAvailable(adsLocations[i]);
                            // Polls every 100 ms until the shared status stops being -1;
                            // interrupts are ignored, so the loop keeps waiting.
                            while (SMSUnlockGLAds.isAdsLocationAvailable() == -1) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                            }

                            // Status 2 means available. The first location sets adsMatchMode,
                            // with offline full-screen ads as a fallback; the second sets
                            // s_buttonPressed and can only add to availability. Locations after
                            // the second are checked, but their results are not used.
                            if (i == 0) {
                                adsMatchMode = SMSUnlockGLAds.isAdsLocationAvailable() == 2;
                                if(!adsMatchMode) {
                                    if (SMSUnlockGLAds.isOfflineFullScreenAdsAvailable()) {
                                        adsMatchMode =  true;
                                    }
                                }
                                SMSUtils.log(" SMSModel: TnB+Ads is avalable =  " + adsMatchMode);
                            } else if (i == 1) {
                                s_buttonPressed = SMSUnlockGLAds.isAdsLocationAvailable() == 2;
                                // These flags are written on this thread, and once availability is
                                // true, PauseDemo and ResumeDemo skip all timer handling.
                                adsMatchMode = adsMatchMode || s_buttonPressed;
                            }

                            // The status is reset after each location because one shared status
                            // serves every location.
                            SMSUnlockGLAds.reset_AdsLocationAvailable();
                        }
                    }
                }).start();
            }
        }
    }

    /*
     * Holds the shared static state and helper logic for an SMS purchase and demo-unlock flow, all
     * read from the payment profile chosen for the current SIM slot. Almost every method reaches that
     * profile through getSMSProfileManagerFormCurrentSlot() and getCurrentProfileProperty(), so
     * defaultSlot decides which profile every text, price and layout comes from.
     * checkingSpecialFlow() should run before layouts and texts are built, because it sets
     * compactLayout, isEnUnconnected and the module language. The text builders turn profile strings
     * with placeholder markers into HTML for Html.fromHtml. comeBackFullGame() ends the flow: it
     * finishes the activity, resets the shared flags and can restore a backup profile.
     */
    public static boolean demoCheckDone;
    public static boolean isSpecialFlowPending = false;

    /**
     * Uses the slot chosen for payment, so changing defaultSlot changes the result with no
     * other call.
     */
    public static int getAction() {
        return getAction(defaultSlot);
    }

    /**
     * Splits on every '~' and keeps empty pieces, unlike String.split, which drops trailing ones.
     * For example "a~~b" gives ["a","","b"], "abc~" gives ["abc",""] and a string with no '~'
     * gives a one-element array. A null input returns null.
     */
    public static String[] getArraysFromString(String in) {
        if (in == null)
            return null;


        String tmp = new String(in);
        String[] sArray;
        Vector<String> v = new Vector<String>();

        int i;
        do {
            i = tmp.indexOf('~');
            if (i != -1) {
                v.addElement(tmp.substring(0, i));
                tmp = tmp.substring(i + 1, tmp.length());
            } else
                v.addElement(tmp);
        } while (i != -1);

        sArray = new String[v.size()];
        v.copyInto(sArray);
        return sArray;
    }

    public static String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Only does anything when the current slot has a profile. With demoEndedFlag set, it reads a
     * two-line file: a match against the first line's list turns compactLayout on, and a match of
     * cacheSuffix against the second line's list turns it off again. The flow check at the end can
     * still turn it on whatever the file said.
     */
    public static void checkingRemoveDoubleConfirm() {
        String szFlow;
        int i;
        if (getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null) {

            if (demoEndedFlag) {
                compactLayout = false;

                // line 1 lists the countries to match, line 2 the flows to exclude
                String smsInfoRemoveDoubleConfirmStr[] = SMSUtils.readTextFile("smsInfoRemoveDoubleConfirm", "UTF-8", "\n");
                // Lines are split on "\n", so a trailing "\r" from CRLF files is stripped here, or
                // the last list entry would never match.
                smsInfoRemoveDoubleConfirmStr[0] = smsInfoRemoveDoubleConfirmStr[0].replace("\n", "").replace("\r", "");
                smsInfoRemoveDoubleConfirmStr[1] = smsInfoRemoveDoubleConfirmStr[1].replace("\n", "").replace("\r", "");

                // Only the text after the first ':' is the list. For example "key:Germany,Austria"
                // becomes "Germany,Austria" and then the entries Germany and Austria. A line with
                // no ':' is used whole, because indexOf returns -1.
                szFlow = smsInfoRemoveDoubleConfirmStr[0].substring(smsInfoRemoveDoubleConfirmStr[0].indexOf(":") + 1, smsInfoRemoveDoubleConfirmStr[0].length());
                String[] szTempArray = szFlow.split(",");
                for (i = 0; i < szTempArray.length; i++) {
                    // Property 2 is the value compared with country names elsewhere in this class.
                    // The match ignores case but not spaces, so "Germany, Austria" would not match
                    // "Austria".
                    if (getCurrentProfileProperty(2).equalsIgnoreCase(szTempArray[i])) {
                        compactLayout = true;
                        break;
                    }
                }

                szFlow = smsInfoRemoveDoubleConfirmStr[1].substring(smsInfoRemoveDoubleConfirmStr[1].indexOf(":") + 1, smsInfoRemoveDoubleConfirmStr[1].length());
                String[] szTempArray2 = szFlow.split(",");

                for (i = 0; i < szTempArray2.length; i++) {
                    if (cacheSuffix.equalsIgnoreCase(szTempArray2[i])) {
                        compactLayout = false;
                        break;
                    }
                }

            }


            String SMSFlow = getCurrentProfileProperty(15);
            if (actionProfilesEnabled) {
                SMSFlow = getCurrentProfileProperty(15);
            }

            // Runs whether or not demoEndedFlag is set, so the profile's own flow can force
            // compactLayout on even after the file lists cleared it.
            if (SMSFlow != null && isFlowRemoveDoubleConfirm(SMSFlow)) {
                compactLayout = true;
            }

        }
    }

    /*!
        \brief function call checking special flow
    */
    public static void checkingSpecialFlow() {
        // The order matters: isEnUnconnected and compactLayout are both set before the
        // compact-layout branch below reads them.
        checkTurkey();

        isEnUnconnected = checkMCCMNCforIndiaAirtelflow();

        checkingRemoveDoubleConfirm();

        // In compact mode any pending special flow is cancelled, and the SMS module switches to
        // English unless action profiles are on or the demo has ended.
        if (compactLayout) {
            isSpecialFlowPending = false;
            if (!actionProfilesEnabled && !demoEnded)
                DemoUnlock.setLanguageForSMSModule("EN", false);
        }

    }


    /**
     * Tears down the purchase screen and returns to the game. Default localization is restored
     * first, so strings built afterwards use the game's own language.
     */
    public static void comeBackFullGame() {

        SMSUtils.log("SMSModel: ***** comeBackFullGame() *****  SMS.DIGP= " + SMS.wrapperLaunchPending);
        if (Start.instance != null) {

            if (localeManager == null)
                localeManager = SMSLocaleManager.getInstance(Start.instance);
            localeManager.restoreLocalizationDefault();
        }
        demoFinished = true;

        // The finish is posted to the main looper rather than called directly, so it also works
        // off the UI thread. When called on the UI thread, the flag resets below run before the
        // activity finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Start.instance.finish();
            }
        });
        SMS.wrapperLaunchPending = false;
        SMS.igpLaunchMode = 0;
        DemoUnlock.unlockScreenShown = false;
        DemoUnlock.lastScreenType = 0;
        // Restores the backup profile only after a recovery note was shown. With action profiles
        // on, the standard profile is restored from the second backup before the current profile
        // is replaced.
        if (SMSModel.recoveryNoteShown && getSMSProfileManagerFormCurrentSlot().getBackupProfile() != null) {

            if (actionProfilesEnabled)
                getSMSProfileManagerFormCurrentSlot().setStandardProfile(getSMSProfileManagerFormCurrentSlot().getSecondBackupProfile());

            getSMSProfileManagerFormCurrentSlot().setCurrentProfile(getSMSProfileManagerFormCurrentSlot().getBackupProfile());
        }

        recoveryNoteShown = false;
        Wallet.m_flowId = -1;
    }

    /**
     * Returns the text shown after the price: "" when there is no profile, the MCC is Latin
     * American, the default SMS SIM can't be detected, or the profile is a WAP one. Otherwise the
     * text comes, in order, from the profile postfix, the profile text "price_postfix", a fixed
     * Bangladesh string, or localized tax text. Under action profiles the result can be null, so
     * callers must handle null as well as "".
     */
    public static String getPlusSMSCostText(String currentLanguageAPXT) {
        String plusText = "";
        SMSProfile sp = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (null == sp || CheckMCCLatam() || !SMSModel.isDetectableDefaultSMSSim()) {
            return "";
        }

        if (checkWapProfile(getSMSProfileManagerFormCurrentSlot().getCurrentProfile()))
            return "";
        String smsText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);

        // The literal string "null" counts as missing here, as well as a real null or "".
        String smsPromoterLevel = getCurrentProfileProperty(14, 13);

        // without a postfix in the profile, look it up in the profile texts
        if ((smsPromoterLevel == null || smsPromoterLevel.equalsIgnoreCase("null") || smsPromoterLevel.equalsIgnoreCase(""))
                && ((null != smsText) && (!smsText.equalsIgnoreCase("null")) && (!smsText.equalsIgnoreCase("")))) {
            smsPromoterLevel = getSMSProfileManagerFormCurrentSlot().getProfileText(smsText, "price_postfix", "any", languageCode);
        }

        if (smsPromoterLevel != null && !smsPromoterLevel.equalsIgnoreCase("null")
                && !smsPromoterLevel.equalsIgnoreCase("")) {
            // A postfix that already has a '(' is only prefixed with a space. Otherwise it is
            // wrapped, so "VAT" becomes " (VAT)".
            if (smsPromoterLevel.indexOf('(') > -1) {
                plusText = "" + " " + smsPromoterLevel;
            } else {
                plusText = "" + " (" + smsPromoterLevel + ")";
            }
        } else if ((getCurrentProfileProperty(2)).equalsIgnoreCase("Bangladesh")) {
            plusText = " +(VAT,SD & SC)";
        } else {
            // Localized text is used only when property 5 is exactly "1". In code-entry mode
            // outside the India region it is the plus-SMS-cost string; otherwise it is the taxes
            // string.
            if (getCurrentProfileProperty(5) != null && getCurrentProfileProperty(5).equalsIgnoreCase("1")) {
                Resources res = getResourceLocalize(currentLanguageAPXT);
                if (codeEntryMode && !CheckIndiaRegion()) {
                    plusText = " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_PLUS_SMS_COST);
                } else {
                    plusText = "" + " " + res.getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                }
            }

            if (actionProfilesEnabled) {
                if (!getSMSProfileManagerFormCurrentSlot().isProfileHaveDeliveryType(getSMSProfileManagerFormCurrentSlot().getCurrentProfile())) {
                    plusText = null;
                }
            }
        }
        return plusText;
    }

    // set buy confirmation screen interface
    public static int getBuyConfirmationLayout() {
        int flowId;


        SMSUtils.log(" *********** getBuyConfirmationLayout *********** ");
        // check flow id
        flowId = Integer.parseInt(getCurrentProfileProperty(15));

        SMSUtils.log(" *********** getBuyConfirmationLayout *********** flow id = " + flowId);

        switch (flowId) {
            // germany dialog
            case 2:
            case 5: {
                return com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation_german;
            }

            case 17:
                return com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation_sp;

            default: {
                return com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation;
            }

        }
    }


    /**
     * Builds a confirmation dialog that can't be cancelled, with its body taken from profile text
     * (14, 7) rendered as HTML and made scrollable. OK dismisses and then calls
     * Start.instance.onBuyConfirmed(); the later button only dismisses.
     */
    public static Dialog createTurkeyConfirmationDialog() {
        buyDialogShowing = true;
        final Dialog dialog = new Dialog(Start.instance);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.solsatra.android.GloftLBPH.R.layout.layout_buy_confirmation_turkey);
        dialog.setCancelable(false);
        dialog.setTitle(null);


        Button laterButton = (Button) dialog.findViewById(com.solsatra.android.GloftLBPH.R.id.button_later);
        laterButton.setText(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_POPUP_CANCEL);

        Button btnOk = (Button) dialog.findViewById(com.solsatra.android.GloftLBPH.R.id.button_ok);
        btnOk.setText(com.solsatra.android.GloftLBPH.R.string.COMMAND_OK);

        TextView textView = (TextView) dialog.findViewById(com.solsatra.android.GloftLBPH.R.id.textView1);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(Html.fromHtml(getCurrentProfileProperty(14, 7)));

        btnOk.setOnClickListener(new View.OnClickListener() {
            /**
             * Respond to the user clicking on the Ok button.
             * @param v The view clicked
             */
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Start.instance.onBuyConfirmed();
            }
        });


        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The repeat-count check ignores auto-repeat from a held key. Returning false
                // leaves the key to the dialog, but because setCancelable(false) was called, back
                // never dismisses it by itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (!buyDialogShowing) {
                        dialog.dismiss();
                    } else {
                        buyDialogShowing = false;
                    }
                }
                return false;
            }
        });


        return dialog;
    }

    /**
     * Turns the generic UI markers into HTML. #GAME_NAME# becomes the app name inside <big>, so
     * the result is meant for Html.fromHtml.
     */
    public static String fixTextGenericUI(String original) {
        StringBuffer sb = new StringBuffer(original);
        replaceAll(sb, "#C_GREEN_BEGIN#", "<font color='green'>");
        replaceAll(sb, "#C_GREEN_END#", "</font>");
        replaceAll(sb, "#GAME_NAME#",
                "<big>" + Start.instance.getString(com.solsatra.android.GloftLBPH.R.string.app_name) + "</big>");

        return sb.toString();
    }

    /**
     * Turns profile text markers into HTML: '^' becomes a line break, (BULLET) becomes '*', and
     * the red-font markers become a font tag.
     */
    public static String fixTextToDraw(String original) {
        StringBuffer sb = new StringBuffer(original);
        replaceAll(sb, "^", "<BR>");
        replaceAll(sb, "(BULLET)", "*");
        replaceAll(sb, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
        replaceAll(sb, "(FONT_RED_END)", "</font>");

        return sb.toString();
    }

    /**
     * Builds the buy text used when an error occurs. It prefers profile text (14, 3) if an SMS was
     * already sent, then (14, 2), then a localized fallback with price and currency. A " | "
     * separated second part is then added. Returns "" when there is no activity, manager or
     * profile.
     */
    public static String getBuyTextWhenError() {
        SMSUtils.log("******************** getBuyTextWhenError() *******************");
        if (SMSUtils.getActivity() == null ||
                getSMSProfileManagerFormCurrentSlot() == null || getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }

        String buyText = null;
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            buyText = getCurrentProfileProperty(14, 3);
        }

        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(buyText)) {
            buyText = getCurrentProfileProperty(14, 2);
        }
        buyText = fixTextToDraw(buyText);

        // Denmark always uses the localized fallback, even when the profile supplies valid text.
        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(buyText) || (getCurrentProfileProperty(2)).equalsIgnoreCase("Denmark")) {
            buyText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION);

            if (getCurrentProfileProperty(5).equalsIgnoreCase("1")) {
                buyText += " " + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
            }
            buyText = (String) replaceText(buyText, getCurrentProfileProperty(10), getCurrentProfileProperty(4));
        }
        // Germany, Austria, Denmark and SFR profiles also set SMS.legalTouchText as a side effect.
        // All other profiles only get the legal-touch label added to buyText.
        if (getCurrentProfileProperty(2).equalsIgnoreCase("Germany") || getCurrentProfileProperty(2).equalsIgnoreCase("Austria") || getCurrentProfileProperty(2).equalsIgnoreCase("Denmark") || SMS.CheckProfileSFR()) {

            if (!SMS.CheckProfileSFR()) {
                buyText += " | " + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_BUY_TOUCH);

                SMS.legalTouchText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
            } else    // SFR
            {
                String priceFullTxt = getCurrentProfileProperty(4);

                buyText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_BUY_TOUCH);

                // For SFR the whole buy text is replaced. The legal text drops the last three
                // characters of property 4, so that property must be at least three characters
                // long.
                SMS.legalTouchText = SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MENUITEM_BUY_NOW_CONFIRM) + " " + getCurrentProfileProperty(10)
                        + " " + priceFullTxt.substring(0, priceFullTxt.length() - 3) + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);

            }
        } else {

            buyText += " | " + SMSUtils.getActivity().getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
        }

        return buyText;
    }

    /**
     * Fills the "(PRICE)" template with the price (property 10) and the currency (property 4), and
     * adds the taxes string when property 5 is "1". Returns "" under the same conditions as
     * getBuyTextWhenError().
     */
    public static String getPriceTextWhenError() {
        SMSUtils.log("******************** getPriceTextWhenError() *******************");
        if (SMSUtils.getActivity() == null ||
                getSMSProfileManagerFormCurrentSlot() == null || getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
            return "";
        }

        String currency = getCurrentProfileProperty(4);

        String priceTxt = getCurrentProfileProperty(10);

        String buyText = (String) replaceText("(PRICE)", priceTxt, currency);

        if (getCurrentProfileProperty(5).equalsIgnoreCase("1")) {
            buyText += " " + Start.instance.getResources().getString(com.solsatra.android.GloftLBPH.R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }

        return buyText;
    }

    /**
     * A stored value from -1 to 200 is read as it is, for example the plain defaultDemoAttempts default. Any
     * other value is decoded first. The result is then stored encoded, so later reads take the
     * decoding path.
     */
    public static void decreaseDemoTrails() {
        int attemptRemaning = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS",
                defaultDemoAttempts);
        SMSUtils.log("SMSModel: ***** attemptRemaning: "
                + attemptRemaning);
        // values outside -1...200 are stored encoded
        if (attemptRemaning < -1
                || attemptRemaning > 200) {
            attemptRemaning = SMSUtils
                    .decodeInt(attemptRemaning);
            SMSUtils.log("SMSModel: ***** attemptRemaning: "
                    + attemptRemaning);
        }

        // -1 is the lowest value that gets stored
        if (attemptRemaning >= 0) {
            SMSUtils.setPreference("PREFERENCES_DEMO_ATTEMPTS",
                    Integer.valueOf(SMSUtils.encodeInt(attemptRemaning - 1)));
        }
    }

    /**
     * Returns -1 when no SIM map exists, meaning the SIM initialization has not run. Otherwise it
     * walks the slot keys in HashMap order, which is not numeric order, and stops at the first
     * slot whose network is ready.
     */
    public static int getFirstAvailableSlotIndex() {
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            SMSUtils.log("getFirstAvailableSlotIndex(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return -1;
        }
        boolean foundReadySlot = false;
        Iterator<String> itr = simProfilesMap.keySet().iterator();
        int index = Integer.parseInt(itr.next());

        SMSUtils.log("getFirstAvailableSlotIndex(): index: " + index + " available: " + getSMSProfileListFormSlot(index).isNetworkReady());

        while (itr.hasNext() && !getSMSProfileListFormSlot(index).isNetworkReady()) {
            index = Integer.parseInt(itr.next());
            if (getSMSProfileListFormSlot(index).isNetworkReady())
                foundReadySlot = true;
        }
        if (foundReadySlot) {
            return index;
        } else {
            return 0;
        }
    }


    public static String getGGI() {
        String ggi = UtilsWrapper.getAppProperty(Start.instance, "GAME-GGI");
        return ggi;
    }


    /**
     * Joins five app properties with ':' as product:ggi:version:platform:shop. A missing property
     * shows up as "null" in its position, because of string concatenation.
     */
    public static String getClientID() {
        // Constructing Client ID
        String clientID = "";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "GAME-PRODUCT-ID") + ":";
        clientID += UtilsWrapper.getAppProperty("GAME-GGI") + ":";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "MIDlet-Version") + ":";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "GAME-PLATFORM") + ":";
        clientID += UtilsWrapper.getAppProperty(Start.instance, "GAME-SHOP");

        return clientID;
    }

    /**
     * When Start.instance is an Activity, the code comes only from the app property and the stored
     * preference is not read. Whatever value is found is written back to PREFERENCES_IGP_CODE, so
     * calls in the non-Activity branch can reuse it.
     */
    public static String getIGPCode() {
        String igp_code = null;
        if (Start.instance instanceof Activity) {
            igp_code = UtilsWrapper.getAppProperty(Start.instance, "GAME-IGP-CODE");

        } else {
            String from_preference = SMSUtils.getPreferenceString("PREFERENCES_IGP_CODE", null);
            if ((from_preference != null) && (!from_preference.equalsIgnoreCase(""))) {
                igp_code = from_preference;
            }
        }

        if (igp_code != null) {
            SMSUtils.setPreference("PREFERENCES_IGP_CODE", igp_code);
        }


        SMSUtils.log(" Get IGP code from GAME-IGP-CODE = " + igp_code);


        return igp_code;
    }

    /**
     * Returns 0.0f when there is no profile or the price text does not parse as a float.
     */
    public static float getGamePrice() {
        SMSProfile currentProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (currentProfile == null)
            return 0.0f;


        String priceText = getCurrentProfileProperty(10);


        try {

            //Its needed to change , to . if the number have a , as separator, like 001,99
            priceText = priceText.replaceAll(",", ".").trim();

            float price = Float.valueOf(priceText).floatValue();
            SMSUtils.log("float f = " + price);
            return price;
        } catch (NumberFormatException e) {
            SMSUtils.log("NumberFormatException: " + e.getMessage());
        }

        return 0.0f;
    }

    /**
     * Chooses the first usable source: SMSUtils.SMS_PLATFORMID, then the DIGP phone model if a
     * wrapper launch is pending, then the PHONE-MODEL app property. "" and "0" count as unset in
     * the first two sources.
     */
    public static String getPhoneModel() {
        String phone_model = null;

        if ((SMSUtils.SMS_PLATFORMID != null) && !(SMSUtils.SMS_PLATFORMID.equalsIgnoreCase("")) && !(SMSUtils.SMS_PLATFORMID.equalsIgnoreCase("0"))) {
            phone_model = SMSUtils.SMS_PLATFORMID;
            SMSUtils.log("1 Platform ID from SMSUtils.SMS_PLATFORMID = " + phone_model);
        } else if (SMS.wrapperLaunchPending && SMS.DIGPPhoneModel != null && !(SMS.DIGPPhoneModel.equalsIgnoreCase("")) && !(SMS.DIGPPhoneModel.equalsIgnoreCase("0"))) {
            phone_model = SMS.DIGPPhoneModel;
            SMSUtils.log("2 Platform ID from SMS.DIGPPhoneModel = " + phone_model);
        } else {

            phone_model = UtilsWrapper.getAppProperty(Start.instance, "PHONE-MODEL");
            SMSUtils.log("3 Platform ID from PHONE-MODEL = " + phone_model);
        }

        return phone_model;
    }

    /**
     * Unlike decreaseDemoTrails(), this always decodes the stored value, including the raw
     * defaultDemoAttempts default.
     */
    public static int getDemoTrials() {
        int encodedTrials = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", defaultDemoAttempts);
        SMSUtils.log("SMSModel: ***** attemptRemaning: " + encodedTrials);
        return SMSUtils.decodeInt(encodedTrials);
    }

    /**
     * Divides the decoded value by 1000 and truncates it to int, so 90500 gives 90.
     */
    public static int getDemoTime() {
        return (int) (SMSUtils.decodeLong(demoStartTime) / 1000);
    }

    public static String getPackageName() {
        // carrierName2 sits between a fixed prefix and suffix. When it is null, the name contains
        // the text "null".
        return ("com.solsatra." + carrierName2 + "." + ("Android_Unlock2D"));
    }

    /**
     * Returns "" when the slot has no current profile, so callers never get a null from the
     * missing-profile case.
     */
    public static String getCurrencyCode() {

        SMSProfile currentProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
        if (currentProfile == null)
            return "";

        return getCurrentProfileProperty(4);
    }

    public static String getPackageNameForDigp() {
        return ("com.solsatra." + carrierName2 + "." + ("Android_WDIGP"));
    }

    /*
     * Holds the shared state and screen routing for an SMS-based demo-unlock purchase flow, and
     * helpers for caching carrier profiles and filling price text templates. Almost everything is
     * static, so the SIM map, selected slot, feature switches and flow flags are set in one place and
     * read by every screen. The per-slot lookups go through defaultSlot into simProfilesMap,
     * whose entries must be filled before loadTnBProfile or loadDIGPProfileInPromoBuild run. The
     * start*Layout methods and getStartLayout pick a layout from preferences and state, and then hand
     * control to the Start.model instance through setLayout, getTheGame or startExternalPurchase.
     * Cached profiles are stored as preference strings under a fixed prefix joined to a caller-given
     * key.
     */
    public static boolean simChecked;
    public static boolean profileParsed;
    /**
     * Set back to -1 by startAdsLayout and startUnlockLayout just before they call
     * getTheGame(getAction()).
     */
    public static int selectedAction = -1;
    public static boolean preferGLClub;
    public static boolean showBuyMenu;
    /**
     * startAdsLayout and startUnlockLayout set this to the main menu layout before they route the
     * user.
     */
    public static int returnLayout = -1;
    public static boolean skipToMainMenu;
    public static boolean restartRequired = false;
    public static boolean startedFromPush = false;
    public static String profileCacheKey = "";
    // Comma separated codes for which the double confirmation is skipped
    public static String removeDoubleConfirmCodes = "255,0";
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

    public static SMSProfileManager getSMSProfileManagerFormCurrentSlot() {
        TextHelper.appendIntAndLog(TextHelper.newBuilderWith("getSMSProfileManagerFormCurrentSlot s_currentSimSlot =  "), defaultSlot);
        return getSMSProfileManagerFormSlot(defaultSlot);
    }

    public static SMSDevice getSimDeviceInfoFormCurrentSlot() {
        return getSimDeviceInfoFormSlot(defaultSlot);
    }


    public static SmsSession getSMSProfileListFormCurrentSlot() {
        return getSMSProfileListFormSlot(defaultSlot);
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

    public static boolean digpLoadedFromCache = false;

    public static int totalAvailableSim() {
        if (simProfilesMap == null || simProfilesMap.size() == 0) {
            SMSUtils.log("getProfileListInfoFormSlot --- mapSimProfilesMap is null ");
            return 0;
        }

        return simProfilesMap.size();
    }

    /**
     * Besides answering, a hit sets digpLoadedFromCache to true. Nothing in this method ever sets
     * it back to false.
     */
    public static boolean isDIGPProfileCachedForPromoBuild(String key) {
        String cachedProfile = SMSUtils.getPreferenceString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + key);
        if (cachedProfile != null && cachedProfile.length() != 0) {
            digpLoadedFromCache = true;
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
                Start.model.setLayout(R.layout.layout_input_code);
            } else {
                Start.model.setLayout(R.layout.layout_main_menu);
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
        Start.model.setLayout(R.layout.layout_age_gate);
    }

    /**
     * State 3 shows the legal screen. State 4 with a bought IGP game shows a recovery screen. Any
     * other case shows a transparent layout and starts the purchase flow over it.
     */
    public static void startDIGPLayout() {
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        int state = SMS.igpLaunchMode;
        if (state == 3) {
            Start.model.setLayout(R.layout.layout_legal);
        } else if (state != 4 || !SMS.isIGPGameBought()) {
            Start.model.setLayout(R.layout.layout_transparent);
            Start.model.getTheGame(getAction());
        } else {
            // A bought IGP game is recovered according to its bill type
            if (SMS.isIGPGameBillType().equalsIgnoreCase("MO")) {
                Start.model.setLayout(R.layout.layout_recover_igp_mo);
            } else {
                Start.model.setLayout(R.layout.layout_recover_igp);
            }
        }
        // Unlike the other start methods, this one always clears keepWindowBackground instead of
        // copying the feature flag.
        keepWindowBackground = false;
    }

    public static void startResetAgeLayout() {
        SMSUtils.log(" startResetAgeLayout ");
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
        Start.model.setLayout(R.layout.layout_confirm_resetage);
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
        int state = DemoUnlock.lastScreenType;
        if (state == 3) {
            Start.model.setLayout(R.layout.layout_legal);
        } else if (state == 5) {
            Start.model.setLayout(R.layout.layout_help);
        } else if (DemoUnlock.isParsingProfile()) {
            Start.model.setLayout(R.layout.layout_loading);
        } else if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
            Start.model.setLayout(R.layout.layout_unlocked);
        } else if (!SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            if (useExternalPurchase) {
                Start.model.startExternalPurchase();
                return;
            }
            selectedAction = -1;
            Start.model.getTheGame(getAction());
        } else {
            Start.model.setLayout(R.layout.layout_input_code);
        }
        keepWindowBackground = FeatureFlags.keepWindowBackground;
    }

    /**
     * Checks in a fixed order: language selection, skip to main menu, demo end preference, then
     * the age gate. The demo-ended layout is returned whenever the
     * PREFERENCES_DEMO_APPLICATION_END preference is not true.
     */
    public int getStartLayout() {
        if (s_languageSelectionPending) {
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
                setLayout(R.layout.layout_country_carrier_selection);
                return;
            }
            if (action != 4) {
                return;
            }
            // A preferred and available GL club takes the user to the buy menu before any SMS
            // logic runs.
            if (preferGLClub && isGLClubAvailable()) {
                setLayout(R.layout.layout_sms_buy_menu);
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
            if (flowActive && SMS.igpLaunchMode == 3) {
                layoutId = R.layout.layout_legal;
            } else {
                if (!SMS.smsFlowActive || SMS.igpLaunchMode != 4 || SMSModel.alwaysShowProposal || showBuyMenu) {
                    setLayout(R.layout.layout_sms_buy_menu);
                    return;
                }
                // These countries, and profiles that pass SMS.CheckProfileSFR, go through the buy
                // menu instead of sending directly. The United Kingdom gets a separate confirm
                // screen, and any other country sends at once.
                if (getCurrentProfileProperty(2).equalsIgnoreCase("Germany")
                        || getCurrentProfileProperty(2).equalsIgnoreCase("Austria")
                        || getCurrentProfileProperty(2).equalsIgnoreCase("Turkey")
                        || getCurrentProfileProperty(2).equalsIgnoreCase("Denmark") || SMS.CheckProfileSFR()) {
                    setLayout(R.layout.layout_sms_buy_menu);
                    return;
                }
                if (!getCurrentProfileProperty(2).equalsIgnoreCase("United Kingdom")) {
                    setLayout(R.layout.layout_sms_sending);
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
                setLayout(R.layout.layout_unlocked);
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
        setLayout(layoutId);
    }

    public void loadPushBundle() {
        // Android's getExtras returns null when the launching intent carries no extras, so
        // pushBundle can be null after this call.
        pushBundle = Start.instance.getIntent().getExtras();
    }

    /*
     * Keeps the shared, mostly static state of the SMS demo-unlock flow and decides which screen
     * follows a back press, a resume or a purchase. The static flags (codeEntryMode,
     * buyDialogRequired, demoEnded, SMS.wrapperLaunchPending and others) are read by onKeyBackPressed,
     * isLayoutNeedBackButton, isWalletAvailable and onResumeDemo, so they must be set before those
     * events arrive. currentLayoutId and lastLayoutId record the shown and previous screens, with -1
     * meaning none yet. A purchase ends either by writing the unlock preferences directly or by
     * showing a sending popup and sending the unlock SMS, and openWapStore rewrites a store URL before
     * opening it.
     */
  public static int selectedCards = -1;
  public static int turkeyProfileCount;
  public static int currentProfile4;
  public static boolean isOriginalSMSWasSent;
  public static boolean exitOnBack = false;
  public static boolean carrierChecked = false;
  public static boolean isBuyMenuDismissed = false;
  /**
   * Defaults to true, so back from an unlocked screen shows the acceptance link before the full
   * game is launched.
   */
  public static boolean acceptanceRequired = true;
  public static boolean inputCodeBackAllowed = false;
  public static boolean isResumeRestore = false;

  /**
   * Returns true for the listed screens and false for every other layout. The input-code screen is
   * the only conditional one: outside code-entry mode it gets a back button, and in code-entry
   * mode it does only when inputCodeBackAllowed is set or the purchase location is 159741.
   * Example: codeEntryMode true, inputCodeBackAllowed false, location 0 gives false.
   */
  public boolean isLayoutNeedBackButton(int layoutId) {
      switch (layoutId) {
          case R.layout.layout_carrier_selection:
          case R.layout.layout_country_carrier_selection:
          case R.layout.layout_country_selection:
          case R.layout.layout_glclub_more_tyc:
          case R.layout.layout_glclub_tyc:
          case R.layout.layout_help:
          case R.layout.layout_input_wrong_code:
          case R.layout.layout_join_glclub:
          case R.layout.layout_legal:
          case R.layout.layout_legal_glclub:
          case R.layout.layout_note_recovery:
          case R.layout.layout_sms_buy_menu:
          case R.layout.layout_sms_change_sim:
          case R.layout.layout_sms_choose_wallet:
          case R.layout.layout_sms_confirm:
          case R.layout.layout_will_play_demo:
              // Breaking here reaches the shared return true at the end of the method.
              break;
          case R.layout.layout_input_code:
              if (codeEntryMode) {
                  TextHelper.appendIntAndLog(TextHelper.newBuilderWith("isLayoutNeedBackButton SMSGLOT3.m_iPurchase_Location= "), SMSGLOT3.purchaseLocation);
                  // Both conditions must fail to hide the button, so either the flag or that one
                  // purchase location is enough to keep back available.
                  if (!inputCodeBackAllowed && SMSGLOT3.purchaseLocation != 159741) {
                      return false;
                  }
              }
              break;
          default:
              return false;
      }
      return true;
  }

  /**
   * Nothing is available unless walletEnabled is set. The checks then run in a fixed order and the
   * first that applies decides: hidden SIMs defer to SMS.wrapperLaunchPending alone, India-region
   * countries always qualify, no connectivity never qualifies, and otherwise the SIM state
   * decides.
   */
  public boolean isWalletAvailable() {
      boolean available = false;

      if(walletEnabled) {
          if (hideUnavailableSims) {
              available = !SMS.wrapperLaunchPending;
          } else {
              if(SMSUtils.isIndiaRegionCountry()) {
                  available = true;
              } else {
                  if (!UtilsWrapper.hasConnectivity()) {
                      available = false;
                  } else {
                      // When the SIM check fails but more than one SIM is counted, the wallet is
                      // offered without looking at per-slot prices.
                      if (!SimUtil.isSimCardAvailable() && SimUtil.totalSimAvailable() > 1) {
                          available = true;
                      } else {
                          // a wallet is available if any ready SIM has a wallet price
                          for (int i = 0; i < SimUtil.getSimCount(); i++) {
                              // The loop does not stop at the first match, so every qualifying
                              // slot is logged; the result is true if at least one slot is ready
                              // and has a non-empty wallet price.
                              if (SimUtil.getSimStateFromSlotIndex(i) == TelephonyManager.SIM_STATE_READY &&
                                      !DemoUnlock.getPriceTextFreechargeWallet(i).equals("")) {
                                  TextHelper.logWithInt("isWalletAvailable in slot: ", i);
                                  available = true;
                              }
                          }
                      }
                  }
              }
          }
      }

      return available;
  }

  /**
   * Clears the pending exit, stores that the demo is no longer started, and switches auto retry
   * off only when delivery reports are on and no dialog is showing.
   */
  public void onDestroyDemo()
  {
    SMSUtils.log("******************** SMSModel ondestroy ********************");

    SMSModel.exitRequested = false;

    SMSUtils.setPreference("PREFERENCES_DEMO_STARTED", Boolean.FALSE);
    if ((SMSModel.deliveryReportEnabled) && (!adsMatchMode))
    {
      SMSModel.autoRetryEnabled = false;
    }
  }

  // callback from back key pressed event; always returns false
  public final boolean onKeyBackPressed()
  {
    TextHelper.appendIntAndLog(TextHelper.newBuilderWith("********** StartSMSDemo: onKeyBack() ********** currentLayoutID = "), currentLayoutId);

      // With no screen recorded yet, back goes straight to the full game in code-entry mode,
      // otherwise to the demo-ended or main menu screen depending on demoEnded.
      if (currentLayoutId == -1) {
          if (codeEntryMode) {
              comeBackFullGame();
          } else {
              if (demoEnded)
                  setLayout(R.layout.layout_demo_ended);
              else
                  setLayout(R.layout.layout_main_menu);
          }
      } else {
          switch (currentLayoutId) {
              case R.layout.layout_acceptance_link:
              case R.layout.layout_age_gate:
                  // Acceptance and age-gate screens cannot be left with back; only a toast is
                  // shown and the layout stays.
                  SMSUtils.ShowToast(Start.instance.getString(R.string.CANNOT_BACK));
                  break;

              case R.layout.layout_wrong_age:
                  setLayout(R.layout.layout_age_gate);
                  break;

              case R.layout.layout_carrier_selection: {
                  // When getAction() returns 3 the screen from getStartLayout() is shown and the
                  // inner break skips the fall back to country selection.
                  if (getAction() == 3) {
                      int layoutID = getStartLayout();
                      setLayout(layoutID);
                      break;
                  }
                  setLayout(R.layout.layout_country_selection);
                  // Clearing carrierSelectionShown while the buy dialog is still required lets the
                  // carrier screen be shown again on the next pass.
                  if (buyDialogRequired) carrierSelectionShown = false;
                  break;
              }
              case R.layout.layout_country_selection: {
                  carrierPopupShown = false;
                  // A requested country selection is redisplayed once and the flag is cleared, so
                  // a second back press reaches the other branches.
                  if (countrySelectionRequested) {
                      countrySelectionRequested = false;
                      setLayout(R.layout.layout_country_selection);
                  } else if (buyDialogRequired) {
                      // If a backup profile exists, the current profile is restored from it, and
                      // with action profiles enabled the standard profile is reset to the second
                      // backup, before the recovery note is shown. buyDialogRequired is cleared so
                      // this restore does not repeat.
                      if (Start.model.getSMSProfileManagerFormCurrentSlot().getBackupProfile() != null) {
                          if (actionProfilesEnabled)
                              Start.model.getSMSProfileManagerFormCurrentSlot().setStandardProfile(Start.model.getSMSProfileManagerFormCurrentSlot().getSecondBackupProfile());
                          Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(Start.model.getSMSProfileManagerFormCurrentSlot().getBackupProfile());
                      }
                      buyDialogRequired = false;
                      setLayout(R.layout.layout_note_recovery);
                  } else if (codeEntryMode) {
                      Start.instance.exitGame();
                  } else {
                      int layoutID = getStartLayout();
                      setLayout(layoutID);
                  }
                  break;
              }
              case R.layout.layout_country_carrier_selection: {
                  if (buyDialogRequired)
                      setLayout(R.layout.layout_note_recovery);
                  else
                      setLayout(R.layout.layout_main_menu);
                  break;
              }
              case R.layout.layout_sms_confirm: {
                  // Property 2 of the current profile is compared to "United Kingdom" ignoring
                  // case; only that country, with a pending wrapper launch or ads enabled, returns
                  // to the full game instead of the buy menu.
                  if ((SMS.wrapperLaunchPending || SMSUnlockGLAds.adsEnabled)
                          && getCurrentProfileProperty(2).equalsIgnoreCase("United Kingdom")) {
                      comeBackFullGame();
                  } else {
                      setLayout(R.layout.layout_sms_buy_menu);
                  }
                  break;
              }
              case R.layout.layout_sms_buy_menu: {
                  // Once the buy menu has been dismissed, back asks for confirmation in a popup;
                  // otherwise updateBackInLayout decides.
                  if (isBuyMenuDismissed) {
                      setLayout(R.layout.layout_confirm_popup);
                  } else {
                      updateBackInLayout();
                  }
                  break;
              }
              case R.layout.layout_confirm_popup: {
                  updateBackInLayout();
                  break;
              }
              case R.layout.layout_confirm_resetage: {
                  SMSUtils.ShowToast(Start.instance.getString(R.string.CANNOT_BACK));
                  break;
              }
              case R.layout.layout_sms_game_not_available:
              case R.layout.layout_sms_wait_unlock:
              case R.layout.layout_sms_sent_sucess:
              case R.layout.layout_install:
              // These screens end the flow: code-entry mode exits the game, otherwise exitOnBack
              // is set before the application exits.
              case R.layout.layout_main_menu: {
                  if (codeEntryMode) {
                      Start.instance.exitGame();
                  } else {
                      exitOnBack = true;
                      Start.instance.exitApplication();
                  }
                  break;
              }
              case R.layout.layout_operator:
                  // Only code-entry mode exits here; otherwise control falls into the home-intent
                  // case below.
                  if (codeEntryMode) {
                      Start.instance.exitGame();
                      break;
                  }
                  // falls through
              case R.layout.layout_gameloftlogo:
              case R.layout.layout_language_selection: {
                  // Sending the home intent puts the app in the background rather than finishing
                  // it, so the logo, language and operator screens are never left through back to
                  // an earlier screen.
                  Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
                  Start.instance.startActivity(intent);
                  break;
              }
              case R.layout.layout_will_play_demo: {
                  int layoutID = getStartLayout();
                  setLayout(layoutID);
                  break;
              }
              case R.layout.layout_sms_sending:
              case R.layout.layout_sms_start_choose_sim:
                  SMSUtils.ShowToast(Start.instance.getString(R.string.CANNOT_BACK));
                  break;
              case R.layout.layout_sms_sent_failed:
              case R.layout.layout_sms_sent_failed_india:
              case R.layout.layout_sms_sent_sucess_igp: {
                  // A pending wrapper launch is handled like code-entry mode here and exits the
                  // game instead of closing the demo.
                  if (SMS.wrapperLaunchPending || codeEntryMode) {
                      Start.instance.exitGame();
                  } else {
                      exitOnBack = true;
                      Start.instance.exitApplication();
                  }
                  break;
              }
              case R.layout.layout_sms_change_sim: {
                  setLayout(R.layout.layout_sms_sent_failed);
                  break;
              }
              case R.layout.layout_note_recovery: {
                  if (!codeEntryMode)
                      setLayout(R.layout.layout_main_menu);
                  else
                      setLayout(R.layout.layout_input_code);
                  break;
              }
              case R.layout.layout_input_code: {
                  enteredUnlockCode = "";
                  int layoutID = getStartLayout();
                  setLayout(layoutID);
                  break;
              }
              case R.layout.layout_input_wrong_code: {
                  setLayout(R.layout.layout_input_code);
                  break;
              }
              case R.layout.layout_unlocked:
              case R.layout.layout_unlocked_silent: {
                  // The acceptance link is shown first when still required; the full game is
                  // launched directly only when it is not.
                  if (acceptanceRequired) {
                      setLayout(R.layout.layout_acceptance_link);
                  } else {
                      startFullGame();
                  }

                  // Android's unregisterReceiver throws if the receiver is not registered, so the
                  // exception is logged and Start.isReceiverRegistered is cleared only when the
                  // call succeeds.
                  try {
                      Start.instance.unregisterReceiver(Start.smsReceiver);
                      Start.isReceiverRegistered = false;
                  } catch (Exception e) {
                      SMSUtils.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
                  }
                  break;
              }
              case R.layout.layout_sms_choose_wallet: {

                  if (codeEntryMode) {
                      comeBackFullGame();
                  } else {
                      if (demoEnded) {
                          setLayout(R.layout.layout_demo_ended);
                      } else {
                          setLayout(R.layout.layout_main_menu);
                      }
                  }
                  break;
              }

              case R.layout.layout_help: {
                  TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" DemoUnlock.isGetUnlockGame  "), DemoUnlock.unlockScreenShown);

                  if (codeEntryMode) {
                      // In code-entry mode back returns to the full game only when an unlock was
                      // requested, the unlock screen was shown and its last screen type is 5;
                      // otherwise it returns to input code if that was the previous screen.
                      if (SMSModel.unlockRequested && DemoUnlock.unlockScreenShown && DemoUnlock.lastScreenType == 5) {
                          comeBackFullGame();
                          break;
                      }
                      if (lastLayoutId == R.layout.layout_input_code) {
                          setLayout(R.layout.layout_input_code);
                          break;
                      }
                  }
                  // Without those code-entry cases, back goes to the country and carrier screen
                  // while the buy dialog is still required, and to the main menu otherwise.
                  if (buyDialogRequired)
                      setLayout(R.layout.layout_country_carrier_selection);
                  else
                      setLayout(R.layout.layout_main_menu);
                  break;
              }
              case R.layout.layout_legal: {
                  if (SMS.wrapperLaunchPending)
                      comeBackFullGame();
                  else
                      setLayout(R.layout.layout_help);
                  break;
              }
              case R.layout.layout_legal_glclub: {
                  setLayout(blueDesignEnabled ? R.layout.layout_help : R.layout.layout_sms_buy_menu);
                  break;
              }
              case R.layout.layout_demo_ended: {
                  exitOnBack = true;
                  Start.instance.exitApplication();
                  break;
              }
              case R.layout.layout_recover_igp_mo:
              case R.layout.layout_recover_igp: {
                  setLayout(R.layout.layout_main_menu);
                  break;
              }
              case R.layout.layout_glclub_tyc:
              case R.layout.layout_join_glclub: {
                  setLayout(R.layout.layout_sms_buy_menu);
                  break;
              }
              case R.layout.layout_glclub_more_tyc: {
                  setLayout(R.layout.layout_glclub_tyc);
                  break;
              }

              default:
                  // Unlisted layouts return to the previous screen; with no previous screen, or on
                  // the loading screen, back changes nothing.
                  if (lastLayoutId != -1 && currentLayoutId != R.layout.layout_gameloftlogo
                          && currentLayoutId != R.layout.layout_operator && currentLayoutId != R.layout.layout_loading) {
                      setLayout(lastLayoutId);
                  }
                  break;
          }
      }
    return false;
  }


  public void onResumeDemo()
  {
    // When the window was already resumed and the piracy check returns false, the method stops
    // here and leaves the layout and flags untouched.
    if((Start.isWindowResumed && !(SMSAntiPiracy.CheckPiracy()))){
      return;
    }
    TextHelper.appendAndLog(TextHelper.newBuilderWith(" ************************** SMSModel onReume  ************************** s_currentGameLanguage "), languageCode);

    carrierChecked = false;

    // Copied before the layout check so a resume from the background rebuilds whatever screen is
    // current.
    isResumeRestore = isResumeFromBackground;
    // Only the wrapper language call depends on this test; the layout and orientation steps below
    // always run.
    if ((languageCode != null) && (!(languageCode.equalsIgnoreCase(""))))
      SMSLocaleManager.setWrapperLanguage(SMSModel.languageCode);
      // Re-applying currentLayoutId rebuilds the screen for a background restore and for the
      // failed-send, operator, logo and wallet screens. Example: resuming on the main menu without
      // a background restore keeps the current views.
      if (isResumeRestore || (currentLayoutId == R.layout.layout_sms_sent_failed) || (currentLayoutId == R.layout.layout_operator) || (currentLayoutId == R.layout.layout_gameloftlogo) || (currentLayoutId == R.layout.layout_sms_choose_wallet))
      {
        setLayout(currentLayoutId);
      }
      if(cachedSlotCount != 0)
          Start.instance.setRequestedOrientation(0);
  }

  /**
   * Fills DeviceInfo.userAgent only while it is null or empty; if SMSUtils.getUserAgent throws, a
   * fixed fallback string is stored instead, so later calls skip the lookup.
   */
  public void initUserAgent()
  {
    // try to get the user agent...
    if (DeviceInfo.userAgent == null || DeviceInfo.userAgent.length() == 0) {
        try
        {
            DeviceInfo.userAgent = SMSUtils.getUserAgent();
        }
        catch (Exception e2)
        {
            DeviceInfo.userAgent = "resolution|320240 chipset|MT6253 touch|1";
        }
    }
  }

  public final void openWapStore()
  {
    SMSUtils.log(" Open Wap store ");

    String igpURL;

    // With a wrapper launch pending, the visit is recorded, the full game is resumed unless
    // SMS.oneTimeFlag is set, and the stored game URL has "ingameads" replaced by "201205igp".
    if (SMS.wrapperLaunchPending) {
        SMSGLOT3.isCheckingVistedScreen(555555);

        if(!SMS.oneTimeFlag)
            comeBackFullGame();

        igpURL = SMS.gameURL.replace("ingameads","201205igp");
        SMS.gameURL = igpURL;

    } else {

        // An empty billingCode is first loaded from the config_wap_site string resource.
        if (billingCode.equalsIgnoreCase("")) {
            billingCode = Start.instance.getResources().getString(R.string.config_wap_site);
        }

        billingCode = billingCode.replace("ingameads", "201205igp");
        // The text after "from=" up to its first "&" is replaced by getIGPCode(). Example:
        // "x?from=ABC&y=1" with code Q becomes "x?from=Q&y=1". The URL must contain "from="
        // followed later by an "&", or the index or substring call throws.
        String[] billingCodeSplitted = billingCode.split("from=");
        billingCodeSplitted[1] = "" + getIGPCode() + billingCodeSplitted[1].substring(
                billingCodeSplitted[1].indexOf("&"), billingCodeSplitted[1].length());
        igpURL = billingCodeSplitted[0] + "from=" + billingCodeSplitted[1];
        // The rewritten URL is kept in billingCode, so later calls rewrite that result rather than
        // the config resource.
        billingCode = igpURL;
    }

      openBrowser(igpURL);
  }


  /**
   * With FeatureFlags.unlockWithoutSms set, the buy time, sent flag, bill type (profile property
   * 7) and unlocked flag are written and the unlocked screen is shown with no SMS sent; otherwise
   * the sending popup is shown before the unlock SMS is sent.
   */
  public void onSmsSendResult() {

    if (FeatureFlags.unlockWithoutSms) {
        SMSUtils.setPreference("PREFERENCES_BUY_TIME", Long.valueOf(System.currentTimeMillis()));
        SMSUtils.setPreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
        SMSUtils.setPreference("PREFERENCES_BILL_TYPE", getCurrentProfileProperty(7));
        SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
        setLayout(R.layout.layout_unlocked);
    } else {
        showPopup(R.layout.layout_popup_sms_sending);
        Start.instance.sendUnlockSms();
    }
  }

    /*
     * Holds the shared state of the demo-unlock SMS flow in static fields and decides which layout the
     * unlock activity shows next. updateLayout and updateBackInLayout read preferences and flags kept
     * by DemoUnlock, SMS, SMSUnlockGLAds and Wallet, then route to a layout through setLayout or one
     * of the start helpers. startScreenTimer and cancelScreenTimer manage a delayed layout switch on
     * one shared Timer. startSendingSms runs a one-second countdown while an SMS reply is awaited.
     * startFullGame, startGame2 and DemoEndTask build intents toward the game or wrapper activity and
     * end Start.instance. Because almost every field is static, all SMSModel instances see the same
     * flags; only buttonList, active and dialog belong to one instance.
     */

	public static boolean dialogRequested = false;

	/**
	 * Stays -1 until updateLayout parses a PromoTime config value. The raw value is stored here,
	 * and that value times 60 goes into the full-price-period preference.
	 */
	public static long lastOrderTime = -1L;
	public static boolean wrapperRestartSkipped = false;
	public static boolean walletFlowEnabled = false;

	public static boolean fullGameStarted = false;
	/**
	 * These record the arguments of the last startScreenTimer call. screenTimerCancelled becomes
	 * true only when cancelScreenTimer actually cancels the scheduler.
	 */
	public static long lastTaskTime = 0L;
	public static int screenTimerLayoutId = 0;
	public static boolean screenTimerCancelled = false;

	/**
	 * Checks run in a fixed priority and stop at the first match: age reset, age gate, pending age
	 * gate, wallet step, code entry, unlocked game, then the wrapper, ads or unlock flows. Both
	 * layout IDs are reset before any branch so that every return leaves them on the operator
	 * layout unless setLayout changes them.
	 */
	public void updateLayout() {
		loadPushBundle();

		currentLayoutId = R.layout.layout_operator;
		lastLayoutId = R.layout.layout_operator;

		if (DemoUnlock.ageGateReset) {
			startResetAgeLayout();
			return;
		}

		if (DemoUnlock.ageGateShown) {
			startAgeGateLayout();
			return;
		}

		final int age = DemoUnlock.getUserAge();

		// The age gate applies only when age checking is on, the game is unlocked by flag or
		// preference, no age is known (age <= 0), no wrapper launch is pending and no age event
		// was sent. On a retry it is shown again only after more than two attempts:
		// ageGateAttempts 3 shows it, while 2 falls through to the later checks.
		if (ageCheckEnabled && (gameUnlockedFlag || SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
		    && age <= 0 && SMS.wrapperLaunchPending == false
		    && !SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
			if (ageGateRetry == false || ageGateAttempts > 2) {
				setLayout(R.layout.layout_age_gate);
				return;
			}
		} else if (ageCheckEnabled && gameUnlockedFlag
		           && age > 0 && SMS.wrapperLaunchPending == false
		           && !SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
			//only send ageEvent if the game was unlocked
			if (age > -1) {
				SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
				SMSGLOT3.sendAgeEvent(age, UtilsWrapper.getGenderGate());
			}
		}

		// A Wallet.nextLayoutId of -1 means no wallet step is queued.
		if (walletFlowEnabled && Wallet.nextLayoutId != -1) {
			setLayout(Wallet.nextLayoutId);
			return;
		}

		SMSUtils.log(" DemoUnlock.isGetUnlockGame =  " + DemoUnlock.unlockScreenShown);
		SMSUtils.log(" SMSUnlockGLAds.Ads =  " + SMSUnlockGLAds.adsEnabled);
		SMSUtils.log(" SMS.DIGP =  " + SMS.wrapperLaunchPending);
		SMSUtils.log(" SMSUtils.getPreferenceBoolean(SMSUtils.PREFERENCES_GAME_UNLOCKED) =  "
		             + SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"));

		// Promo and code-entry handling applies only while the demo is still locked and no unlock,
		// ads or wrapper flow is active.
		if (!DemoUnlock.unlockScreenShown && !SMSUnlockGLAds.adsEnabled && !SMS.wrapperLaunchPending
		    && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
			if (actionProfilesEnabled) {
				// cheat: the promo time may be overridden from the SMS config
				final String promoTime = SMSUtils.getSMSConfigField("PromoTime");
				SMSUtils.log(" Cheat Promo Time =  " + promoTime);
				// For example, PromoTime "5" sets lastOrderTime to 5, stores 300 in the
				// full-price-period preference and sets the cheat flag. A non-numeric value makes
				// Integer.parseInt throw NumberFormatException out of updateLayout.
				if (promoTime != null && promoTime.equalsIgnoreCase("") == false) {
					int limit = Integer.parseInt(promoTime);
					SMSUtils.setPreference("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY",
					                       Long.valueOf((lastOrderTime = limit) * 60L));
					SMSUtils.setPreference("PREFERENCES_CHEAT_PROMO_TIME", Boolean.TRUE);
				}
				// end cheat
				if (!isPromoState) {
					DemoUnlock.CalculatePromoTime();
				}
			}
			if (codeEntryMode) {
				if (FeatureFlags.UseAcceleratedFlow) {
					setLayout(R.layout.layout_loading);
				} else {
					setLayout(R.layout.layout_sms_start_choose_sim);
				}
				return;
			}
		}
		// An unlocked game skips all later routing. The acceptance link comes first if it is
		// required and no age event was sent; otherwise loading or SIM choice is picked by the
		// accelerated-flow flag.
		if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") == true
		    && SMS.wrapperLaunchPending == false) {
			if (acceptanceRequired && !SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE")) {
				setLayout(R.layout.layout_acceptance_link);
			} else if (FeatureFlags.UseAcceleratedFlow) {
				setLayout(R.layout.layout_loading);
			} else {
				setLayout(R.layout.layout_sms_start_choose_sim);
			}
			return;
		}

		// This is copied into SMS so that the check below sees an unlock recorded by this model.
		if (gameUnlockedFlag) {
			SMS.gameUnlockedFlag = true;
		}

		if (!SMS.wrapperLaunchPending && !SMSUnlockGLAds.adsEnabled
		    && !DemoUnlock.unlockScreenShown) {
			currentLayoutId = R.layout.layout_operator;
			lastLayoutId = R.layout.layout_operator;

			// The two checks are exclusive on wrapperStarted: a started wrapper goes to the main
			// menu, and an unlocked game without it goes to SIM choice. If neither holds, the
			// layout stays as it is.
			if (SMS.wrapperStarted) {
				setLayout(R.layout.layout_main_menu);
			}

			if (SMS.gameUnlockedFlag && !SMS.wrapperStarted) {
				setLayout(R.layout.layout_sms_start_choose_sim);
			}

			keepWindowBackground = FeatureFlags.UseBackgroundRestore;
		}
		// skip showing the unlock dialog if we are going to the DIGP or the ads flow
		else if (SMS.wrapperLaunchPending == true) {
			startDIGPLayout();
			return;

		} else if (SMSUnlockGLAds.adsEnabled == true) {
			startAdsLayout();
			return;
		} else if (DemoUnlock.unlockScreenShown == true) {
			startUnlockLayout();
		}
	}

	/**
	 * Marks TnB as unlocked for GLOT, restores the default localization and records that the DIGP
	 * started. It then assembles an intent to packageName/activityClassName carrying IS_FULL plus
	 * any push and language extras, starts it, finishes Start.instance, and sets demoFinished and
	 * fullGameStarted.
	 */
	public void startFullGame() {
		SMSUtils.log("SMSModel: ***** startFullGame() ***** ");

		SMSUtils.log("SMSModel: TnB+Ads is avalable = " + adsMatchMode);
		SMSGLOT3.SetUnlockedTnBForGLOT(true);

		deliveryReportEnabled = false;

		demoEnded = false;

		// Created lazily because the static manager may still be null on the first entry.
		if (localeManager == null) {
			localeManager = SMSLocaleManager.getInstance(Start.instance);
		}

		localeManager.restoreLocalizationDefault();

		ComponentName compName = new ComponentName(packageName, activityClassName);
		SMSUtils.setPreference("PREFERENCES_DIGP_STARTED", Boolean.TRUE);

		final Intent intent = new Intent();
		intent.setComponent(compName);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// Include full-version
		intent.putExtra("IS_FULL", "full");

		Start.instance.getIntent();
		// Push extras are copied only when the saved bundle holds a nested pn_data_bundle, and
		// pn_title only when it is non-null. Bundle.getBoolean yields false if discount_price is
		// absent.
		if (pushBundle != null) {
			Bundle pnDataBundle = pushBundle.getBundle("pn_data_bundle");
			if (pnDataBundle != null) {
				SMSUtils.log(" infopush: " + pnDataBundle.getString("infopush"));
				intent.putExtra("pn_data_bundle", pnDataBundle);
				intent.putExtra("START_FROM_PUSH", true);
				intent.putExtra("discount_price", pushBundle.getBoolean("discount_price"));
				if (pushBundle.getString("pn_title") != null) {
					intent.putExtra("pn_title", pushBundle.getString("pn_title"));
				}
				intent.putExtra("pn_online", pushBundle.getString("pn_online"));

			}

		}

		if (FeatureFlags.UseLanguage && SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "") {
			intent.putExtra("LANGUAGE", SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
		}

		Start.instance.startActivity(intent);
		Start.instance.finish();
		demoFinished = true;
		fullGameStarted = true;

	}

	/**
	 * Builds the same intent as startFullGame without IS_FULL, adds demo handling when the TnB+Ads
	 * dialog was not shown, then starts it and finishes Start.instance.
	 */
	public void startGame2() {
		SMSUtils.log("SMSModel: ***** startGame() ***** ");
		deliveryReportEnabled = false;
		if (localeManager == null) {
			localeManager = SMSLocaleManager.getInstance(Start.instance);
		}
		localeManager.restoreLocalizationDefault();

		ComponentName compName = new ComponentName(packageName, activityClassName);

		SMSUtils.setPreference("PREFERENCES_DIGP_STARTED", Boolean.TRUE);

		final Intent intent = new Intent();
		intent.setComponent(compName);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		if (pushBundle != null) {
			Bundle pnDataBundle = pushBundle.getBundle("pn_data_bundle");
			if (pnDataBundle != null) {
				intent.putExtra("pn_data_bundle", pnDataBundle);
				intent.putExtra("START_FROM_PUSH", true);
				intent.putExtra("discount_price", pushBundle.getBoolean("discount_price"));
				if (pushBundle.getString("pn_title") != null) {
					intent.putExtra("pn_title", pushBundle.getString("pn_title"));
				}
				intent.putExtra("pn_online", pushBundle.getString("pn_online"));
			}

		}

		if (FeatureFlags.UseLanguage) {
			SMSUtils.log(
			        " SMSUtils.getPreferenceString(SMSUtils.PREFERENCES_SELECTED_LANGUAGE) "
			        + SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
			if (SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE") != "") {
				intent.putExtra("LANGUAGE", SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE"));
			}
		}

		// When the dialog was not shown, IS_DEMO marks a game that is still locked (the preference
		// defaults to false), and comeBackFullGame runs before the activity finishes.
		if (!adsMatchMode) {
			if (!SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED", false)) {
				intent.putExtra("IS_DEMO", "demo");
			}

			comeBackFullGame();
		}

		demoFinished = true;

		Start.instance.startActivity(intent);
		Start.instance.finish();
	}

	/**
	 * Schedules an SMSScreenTimerTask that switches to nextLayoutId after m_workTime ms. When
	 * m_time is 0 it runs once; otherwise it repeats every m_time ms, following java.util.Timer
	 * schedule rules. A previous task is cancelled first so that only one is pending.
	 */
	public void startScreenTimer(final int nextLayoutId, long m_workTime, long m_time) {

		lastTaskTime = m_workTime;
		screenTimerLayoutId = nextLayoutId;
		screenTimerCancelled = false;

		if (screenTimerTask != null) {
			SMSUtils.log("startScreenTimer  cancel timerTask");
			screenTimerTask.cancel();
			screenTimerTask = null;
		}

		screenTimerTask = new SMSScreenTimerTask(this, nextLayoutId);

		// cancelScreenTimer may cancel and null the shared Timer, depending on the stored current
		// layout. A cancelled Timer rejects new tasks, so the null check below creates a fresh one
		// before the new task is scheduled.
		cancelScreenTimer();

		if (scheduler == null) {
			scheduler = new Timer();
		}
		SMSUtils.log("startScreenTimer nextLayoutId: " + nextLayoutId + " delay: " + m_workTime
		             + " m_time: " + m_time);

		if (m_time == 0) {
			scheduler.schedule(screenTimerTask, m_workTime);
		} else {
			scheduler.schedule(screenTimerTask, m_workTime, m_time);
		}
	}

	/**
	 * Maps getAction() to the screen reached by Back.
	 */
	public final void updateBackInLayout() {

		SMSUtils.log("update_back_in_layout_sms_buy_menu " + getAction());
		int action = getAction();
		// Actions 1 and 2 go to the else branch. Action 3 always returns to carrier selection, and
		// any action other than 4 goes to getStartLayout().
		if (action != 1 && action != 2) {
			if (action == 3) {
				setLayout(R.layout.layout_carrier_selection);
				return;
			}
			if (action != 4) {
				int layoutID = getStartLayout();
				setLayout(layoutID);
				return;
			}
			// For action 4, the game exits when a wrapper launch is pending with matched ads, or
			// when an unlock is pending with ads enabled and the two-click TnB+Ads resource is
			// set.
			if (SMS.wrapperLaunchPending && adsMatched
			                || adsEnabled && SMSUnlockGLAds.adsEnabled
			                && Start.instance.getResources().getBoolean(
			                                R.integer.is_use_two_click_flow_for_TnB_Ads)) {
				Start.instance.exitGame();
				return;
			}
			// Next, it returns to a country or carrier selection screen that was last shown, then
			// to carrier selection if a country choice was requested, then to getStartLayout() if
			// the carrier popup was not shown.
			if (lastLayoutId == R.layout.layout_country_selection
			                || lastLayoutId == R.layout.layout_carrier_selection) {
				setLayout(lastLayoutId);
				return;
			}
			if (countrySelectionRequested) {
				setLayout(R.layout.layout_carrier_selection);
				return;
			}
			if (!carrierPopupShown) {
				int layoutID = getStartLayout();
				setLayout(layoutID);
				return;
			}
		} else if (carrierProfiles.size() > 1 && !buyMenuShown || !buyMenuShown) {
			setLayout(R.layout.layout_carrier_selection);
			return;
		}
		// Reached for action 4 once the carrier popup was shown, or for actions 1 and 2 once the
		// buy menu was shown.
		setLayout(R.layout.layout_country_selection);
	}

	/**
	 * dialogRequested acts as a latch and nothing in this class clears it, so dialog 0 is
	 * requested at most once from here.
	 */
	public final void showDialogOnce() {
		if (dialogRequested == false) {
			dialogRequested = true;
			Start.instance.showDialog(0);
		}
	}

	/**
	 * Reads the stored current layout (default 0) and stops the shared Timer only on the logo,
	 * operator, SIM-choice or loading layouts. On any other layout the timer keeps running and
	 * screenTimerCancelled is cleared.
	 */
	public void cancelScreenTimer() {

		int curLayoutId = SMSUtils.getPreferenceInt("PREFERENCES_CURRENT_LAYOUT", 0);
		SMSUtils.log("cancelScreenTimer cur_layout= " + curLayoutId);
		if (curLayoutId == R.layout.layout_gameloftlogo || curLayoutId == R.layout.layout_operator
		                || curLayoutId == R.layout.layout_sms_start_choose_sim
		                || curLayoutId == R.layout.layout_loading) {
			SMSUtils.log("cancelScreenTimer ");
			if (scheduler != null) {
				screenTimerCancelled = true;
				scheduler.cancel();
				scheduler = null;
			}
		} else {
			screenTimerCancelled = false;
		}

	}

	/**
	 * Negative IDs and views not found are ignored. GONE also removes the view from layout
	 * measuring.
	 */
	public void hideView(int id) {
		if (id < 0) {
			return;
		}

		View v = Start.instance.findViewById(id);

		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Without a current profile on the current slot, it falls back to selectOperator. Otherwise it
	 * reads the file named by profile property 0 plus "_GLClubText" as ISO-8859-1, takes element 1
	 * of the result for the given tag, and renders it as HTML after fixTextToDraw.
	 */
	public final void showGlclubTerms() {
		if (getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
			selectOperator();
			return;
		}

		String glclubText = SMSUtils.readTextFile(
		                        getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(0)
		                        + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];

		TextView termsTextView = (TextView) Start.instance
		                         .findViewById(R.id.textView_more_tyc_glclub_text);
		termsTextView.setText(Html.fromHtml(fixTextToDraw(glclubText)));
	}

	/**
	 * A lastReceiveTime that is not positive goes straight to loading or SIM choice. Otherwise
	 * loading is shown while profiles are not initialised, or while they are still being parsed
	 * under the accelerated flow.
	 */
	public final void resumeLayout() {
		//    this is used to restore the old background
		Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);

		if (lastReceiveTime <= 0) {
			if (FeatureFlags.UseAcceleratedFlow) {
				setLayout(R.layout.layout_loading);
			} else {
				setLayout(R.layout.layout_sms_start_choose_sim);
			}
			return;
		}

		if (isProfileInited == false || (FeatureFlags.UseAcceleratedFlow && DemoUnlock.isParsingProfile())) {
			setLayout(R.layout.layout_loading);
		} else {
			setLayout(R.layout.layout_sms_start_choose_sim);
		}
	}

	/**
	 * Acts only when carrierIndex equals Start.replyTimeout, meaning the countdown is at its
	 * starting value.
	 */
	public final void startSendingSms() {
		if (carrierIndex == Start.replyTimeout) {
			// With a wrapper launch pending, connectivity present, airplane mode off and a
			// non-empty cacheSuffix, a profile request is sent before the countdown starts.
			if (SMS.wrapperLaunchPending) {
				ConnectivityManager mgr = (ConnectivityManager) Start.instance
				                          .getSystemService(Context.CONNECTIVITY_SERVICE);
				mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (UtilsWrapper.hasConnectivity()) {
					if (!isAirplaneModeOn(Start.instance.getApplicationContext())) {

						// no profile request while the SIM state is 1 or 0
						if (!((getSimDeviceInfoFormCurrentSlot() != null
						                && getSimDeviceInfoFormCurrentSlot().getSimState2() == 1)
						                || (getSimDeviceInfoFormCurrentSlot() != null
						                    && getSimDeviceInfoFormCurrentSlot().getSimState2() == 0))) {
							if (cacheSuffix != null && cacheSuffix.equalsIgnoreCase("") == false) {
								SMSXPlayer xplayer = new SMSXPlayer(
								        getSimDeviceInfoFormCurrentSlot());
								SMSUtils.log("********* SMSProfileManager: loadProfiles: send profile request");
								xplayer.sendProfileRequest(SMSXPlayer.getProfileServer(), true);
								SMSUtils.log("********* SMSProfileManager: loadProfiles: Profile request sent");

							}
						}

					}
				}
			}

			// The previous countdown is cancelled so that two timers never both decrement
			// carrierIndex.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}

			// Ticks every 1000 ms for Start.replyTimeout ms in total.
			countDownTimer = new CountDownTimer(Start.replyTimeout, 1000L) {

				@Override
				public void onFinish() {

					// unregister broadcast receiver if sms is not received within this interval
					if (Start.isReceiverRegistered) {
						try {
							Start.instance.unregisterReceiver(Start.smsReceiver);
							Start.isReceiverRegistered = false;
						} catch (Exception ex) {
							SMSUtils.log("Cannot unregisterReceiver: Exception: " + ex);
						}
					}

					carrierIndex = -1;

				}

				@Override
				public void onTick(long millisUntilFinished) {

					// Each tick subtracts 1000. With a replyTimeout of 30000, the caption shows
					// 29, then 28, and so on. A missing or non-TextView caption view is silently
					// ignored.
					carrierIndex -= 1000;

					try {
						// feedback information
						((TextView) Start.instance
						 .findViewById(R.id.text_view_country_selection_caption)).setText(Start.instance
						                 .getString(R.string.MAINTEXT_SENDING_SMS)
						                 + "\n" + (carrierIndex / 1000));
					} catch (Exception e) {
						// Ignore
					}
				}

			}.start();

		}
	}

	public ArrayList<Button> getButtons() {
		return buttonList;
	}

	/**
	 * owner must be set before run, because the demo-end path calls owner.setLayout or hands owner
	 * to DemoEndedTask. When adsShown is true, run only logs.
	 */
	public static final class DemoEndTask implements Runnable {
		public SMSModel owner;
		public boolean adsShown = false;

		@Override
		public void run() {
			SMSUtils.log(" End ads time ");
			if (true == adsShown) {
				SMSUtils.log(" Start Show add ");

			} else {
				SMSUtils.log(" Set Demo End");
				// A Thread object is passed only as a Runnable. runOnUiThread calls its run method
				// on the UI thread and never starts a new thread.
				Start.instance.runOnUiThread(new Thread() {

					@Override
					public void run() {
						SMSUtils.log("runOnUiThread(): run()");
						if (debugLogging == false) {
							int gloftID;

							// gloftID takes one of two fixed IDs, depending on GLAds availability,
							// and becomes SMSGLOT3.demoEndedId.
							if (SMSUnlockGLAds.GLAds_isAvailable() == true) {
								gloftID = 193705;
							} else {
								gloftID = 159741;
							}

							keepWindowBackground = FeatureFlags.UseBackgroundRestore;

							// Clears the wrapper and ads flags so that a later updateLayout does
							// not route back into those flows.
							SMS.wrapperLaunchPending = false;
							SMSUnlockGLAds.adsEnabled = false;

							if (localeManager == null) {
								localeManager = SMSLocaleManager.getInstance(Start.instance);
							}

							SMSUtils.log("SMSModel: ***** setDemoEnded() *****");
							SMSGLOT3.demoEndedId = gloftID;
							SMSUtils.setPreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.FALSE);

							// Unless restarting is skipped, the wrapper activity named by the
							// config resource is started from the game instance and result 274 is
							// set on Start.instance. The demo-ended step is then posted as
							// DemoEndedTask when an unlock is pending and the dialog was shown, or
							// applied directly as the demo-ended layout otherwise.
							if (!wrapperRestartSkipped) {
								ComponentName compName = new ComponentName(packageName,
								                Start.instance.getResources().getString(
								                                R.string.config_wrapper_activity));
								final Intent intent = new Intent();

								intent.setComponent(compName);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								SMSUtils.getGameInstance().startActivity(intent);

								SMSUtils.log(" DEMO_ENDED_ID setDemoEnded ");

								Start.instance.setResult(274);

								if (adsEnabled && adsMatchMode) {
									new Handler(Looper.getMainLooper()).post(new DemoEndedTask(owner));
								} else {
									owner.setLayout(R.layout.layout_demo_ended);
								}
							}

							// These are set whether or not the wrapper was restarted.
							demoEnded = true;
							actionInProgress = false;

						} else {
							SMSModel.setSamsungEndDemo();
						}

					}

				});

			}

		}
	}
}
