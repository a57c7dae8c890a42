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
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import app.sms.SmsOffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class SMSModel {
    /**
     * Null until assigned, as are offerMap, carrierProfiles and allProfiles below, so code reading
     * these collections must handle null as well as empty.
     */
    public static ArrayList<ProductInfo> productInfoList;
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
     * selectedProfileIndex and selectedSimSlot, which leaves 0 free as a real id or index.
     */
    public static int lastAction = -1;
    public static int clickedViewId = -1;
    public static int buttonState;
    public static boolean balanceSufficient;
    public static int retryCount;
    /**
     * Null until a timer is created. The remaining time is kept separately in countDownRemainingMs
     * as a plain long that starts at 0.
     */
    public static CountDownTimer countDownTimer;
    public static String carrierName = "";
    public static long countDownRemainingMs;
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
    public static int ageState;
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
    public static int selectedSimSlot = -1;
    public static boolean keepWindowBackground = false;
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
}
