/*
 * Acts as the static entry point the game calls into for the demo and unlock module; most of its
 * state lives in public static fields here and in SMSModel. It reads the demo state from
 * preferences and computes the demo time left. It requests runtime permissions on worker threads
 * and then starts a wallet payment or the unlock SMS. It brings up the Start activity, or an
 * activity named by SMSModel.packageName and SMSModel.currentNetworkName, then posts a layout
 * start to the main looper. It also maps language codes and reloads SIM profiles.
 * setLanguageForSMSModule must run before setLanguageForWrapper because it sets the one-shot
 * requestReInitProfile flag that the latter reads, and isParsingProfile expects
 * SMSModel.simProfilesMap to be filled first.
 */
package com.solsatra.android2d.demounlocker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.widget.Toast;

import app.log.TextHelper;
import app.sms.FeatureFlags;

import com.solsatra.android.GloftLBPH.DemoUnlockReceiver;
import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPPocketHD;

import java.util.Iterator;
import java.util.Locale;

/**
 * Handle all interactions to the game.
 */
public class DemoUnlock {

    /**
     * Set to true by showTnCScreen, showSupportScreen and getTheGame, and never reset in this
     * class.
     */
    public static boolean unlockScreenShown = false;
    /**
     * Records the last screen opened here: 3 for terms, 4 for getTheGame, 5 for support. It stays
     * -1 until one of those runs.
     */
    public static int lastScreenType = -1;
    /**
     * One-shot request: setLanguageForSMSModule sets it, and setLanguageForWrapper reads it and
     * clears it again.
     */
    public static boolean requestReInitProfile;
    // Delay in seconds before the promo alarm fires
    public static int promoTimeSeconds = 43200;

    /** The game asked for the wallet choice screen. */
    public static boolean walletSelectionEnabled = false;
    /**
     * Set by resetAgeGate and never cleared in this class.
     */
    public static boolean ageGateReset = false;
    /**
     * Set by showAgeGate and never cleared in this class.
     */
    public static boolean ageGateShown = false;
    /**
     * Cached by getTheGame from the current SIM slot. When the slot has no device, an empty
     * SMSDevice is created and attached to that slot's profile list.
     */
    public static SMSDevice simDevice;

    /**
     * Does nothing when Start.instance is null, for example before the Start activity has been
     * created.
     */
    public static void ExitApplication() {
        Start activity = Start.instance;

        if (activity != null) {
            activity.finish();
        }
    }

    // Returns the current demo state
    public static int getDemoState() {
        // 0 for user already bought the game
        // 1 for user start a new demo state
        // 2 for user already send SMS

        int demoState = 1;
        // The unlocked preference is checked first, so when both preferences are true the result
        // is 0, not 2.
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
            demoState = 0;
        } else if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            demoState = 2;
        }

        // The value is logged before it is returned.
        TextHelper.logWithInt(" getDemoState = ", demoState);
        return demoState;
    }

    /**
     * On API 22 and below, permissions are granted at install, so this returns true without
     * checking. On newer versions Start.instance must be non-null.
     */
    public static boolean hasPermissionSMS() {
        int sdk = Build.VERSION.SDK_INT;
        boolean hasPermission = sdk <= 22 || Start.instance.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    public static boolean hasPermissionReadPhoneState() {
        int sdk = Build.VERSION.SDK_INT;
        // Checks against SMSUtils.getContext() rather than Start.instance, so it does not need the
        // Start activity to exist.
        boolean hasPermission = sdk <= 22 || SMSUtils.getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    /**
     * Returns 1 when SMSModel.compactLayout is set and 0 otherwise, the integer form of
     * isAirtelFlow.
     */
    public static int checkSpecialFlow() {
        int needSpecialFlow = 0;
        if (SMSModel.compactLayout) {
            //aritel SMS flow
            needSpecialFlow = 1;
        }
        return needSpecialFlow;
    }

    public static boolean isAirtelFlow() {
        //aritel SMS flow
        return SMSModel.compactLayout;
    }

    /**
     * Starts no payment itself. It records a visited-screen id for purchase types 1 to 3, and only
     * types 1 and 3 also set purchaseLocation. Any other value leaves everything unchanged.
     */
    public static void StartWalletPayment(int purchaseType) {
        if (purchaseType == 1) {
            SMSGLOT3.isCheckingVistedScreen(111111);
            SMSGLOT3.purchaseLocation = 193703;
        } else if (purchaseType == 2) {
            SMSGLOT3.isCheckingVistedScreen(222222);
        } else if (purchaseType == 3) {
            SMSGLOT3.isCheckingVistedScreen(R.layout.layout_demo_ended);
            SMSGLOT3.purchaseLocation = 159741;
        }

    }

    /**
     * Sets the UtilsWrapper flags to true for permissions that are already granted, so the check
     * on the worker thread sees them. Nothing here ever sets the flags back to false.
     */
    public static void StartCheckingPermissionForFreeCharge() {
        if (hasPermissionSMS()) UtilsWrapper.hasSendSmsPermission = true;
        if (hasPermissionReadPhoneState()) UtilsWrapper.hasPhonePermission = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits about two seconds before requesting. An interruption is swallowed and
                    // the request goes ahead anyway.
                    Thread.sleep(2000);
                } catch (Exception e) {

                }

                String[] listPermissionRequest = new String[3];
                listPermissionRequest[0] = Manifest.permission.SEND_SMS;
                listPermissionRequest[1] = Manifest.permission.READ_PHONE_STATE;
                listPermissionRequest[2] = Manifest.permission.RECEIVE_SMS;


                // The flags are read right after this call returns, so the outcome depends on the
                // call having updated them by then.
                UtilsWrapper.checkAndRequestPermission(listPermissionRequest, Start.instance);
                // RECEIVE_SMS is requested but not required. The wallet payment starts, on this
                // worker thread, only when both the send-SMS and phone-state flags are true.
                if (UtilsWrapper.hasSendSmsPermission && UtilsWrapper.hasPhonePermission) {
                    SMSUtils.log("Have permission SMS");
                    SMSUtils.log("Have permission Phone");
                    Wallet.startWalletPayment(null);
                } else {
                    SMSUtils.log(" Dont have enough permission to send sms");
                }
            }
        }).start();
    }

    /**
     * Requests only READ_PHONE_STATE on a worker thread and just logs the result.
     */
    public static void StartCheckingPermissionReadPhoneState() {
        SMSUtils.log(" StartCheckingPermissionReadPhoneState ");
        new Thread(new Runnable() {

            @Override
            public void run() {
                UtilsWrapper.checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE);
                if (UtilsWrapper.hasPhonePermission) {
                    SMSUtils.log("Have permission Phone");
                } else {
                    SMSUtils.log(" Dont Have permission Phone");
                }
            }
        }).start();
    }

    public static void StartCheckingPermissionSMS() {
        SMSUtils.log(" StartCheckingPermissionSMS ");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Set before the request and regardless of its outcome.
                Start.sentFailedPending = true;
                UtilsWrapper.checkAndRequestPermission(new String[] {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, Start.instance, false);
                if (UtilsWrapper.hasSendSmsPermission) {
                    SMSUtils.log("Have permission SMS");
                    // Unlike StartCheckingPermissionForMicroMax, this calls sendUnlockSms directly
                    // on the worker thread.
                    Start.instance.sendUnlockSms();
                } else {
                    SMSUtils.log(" Dont Have permission SMS");
                }
            }
        }).start();
    }

    public static void StartCheckingPermissionForMicroMax() {
        SMSUtils.log(" StartCheckingPermissionForMicroMax ");

        // These log calls check the permissions once, and the next two lines check them again to
        // set the flags.
        SMSUtils.log(" DemoUnlock.hasPermissionSMS() " + DemoUnlock.hasPermissionSMS());
        SMSUtils.log(" DemoUnlock.hasPermissionReadPhoneState() " + DemoUnlock.hasPermissionReadPhoneState());
        if (hasPermissionSMS()) UtilsWrapper.hasSendSmsPermission = true;
        if (hasPermissionReadPhoneState()) UtilsWrapper.hasPhonePermission = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Set before the request and regardless of its outcome.
                Start.sentFailedPending = true;
                String[] listPermissionRequest = new String[3];
                listPermissionRequest[0] = Manifest.permission.SEND_SMS;
                listPermissionRequest[1] = Manifest.permission.READ_PHONE_STATE;
                listPermissionRequest[2] = Manifest.permission.RECEIVE_SMS;
                UtilsWrapper.checkAndRequestPermission(listPermissionRequest, Start.instance);
                if (UtilsWrapper.hasSendSmsPermission && UtilsWrapper.hasPhonePermission) {
                    SMSUtils.log("Have permission SMS");
                    SMSUtils.log("Have permission Phone");
                    // Blocks this worker thread until the SIM profiles have been rebuilt, so the
                    // SMS below uses profiles loaded after the permissions were granted.
                    reInitSimcardProfile();
                    // The Thread object is used only as a Runnable. runOnUiThread runs its run
                    // method on the main thread and starts no new thread.
                    Start.instance.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            Start.instance.sendUnlockSms();
                        }
                    });
                } else {
                    SMSUtils.log(" Dont have enough permission to send sms");
                }
            }
        }).start();
    }

    /**
     * Returns SMSModel.codeEntryMode.
     */
    public static boolean IsGameUITnB() {
        return SMSModel.codeEntryMode;
    }

    /**
     * Launches Start from the stored game activity only while Start.model is still null.
     */
    public static void InitDemoUnlock() {
        SMSUtils.log(" ******* InitDemoUnlock ");
        if (Start.model == null) {
            LaunchDemoUnlock(SMSUtils.getGameInstance());
        }
    }

    /**
     * Reads resources from Start.instance, so it must run after the Start activity exists.
     */
    public static void Init() {
        Resources resources = Start.instance.getResources();
        UtilsWrapper.wrapperMode = 1;
        UtilsWrapper.uiMode = 1;
        UtilsWrapper.buildType = 2;
        // The title text is passed to IGPPocketHD only when IGP reports no credential yet. An
        // existing credential is left alone.
        setAnonymousCredentialForDIGP(SMSModel.titleText);
        // Initializes tracking when either the game is not flagged unlocked and not in code entry
        // mode, or it is flagged unlocked with GLOT enabled, and the unlocked preference is still
        // false. Example: gameUnlockedFlag false and codeEntryMode true make both branches false,
        // so it is skipped.
        if ((!SMSModel.gameUnlockedFlag && !SMSModel.codeEntryMode || SMSModel.gameUnlockedFlag && SMSModel.glotEnabled)
                && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
            SMSGLOT3.initGLOT();
        }
        // The ads location is read whenever ads are on and match mode is off, but ads are
        // initialized only outside code entry mode.
        if (SMSModel.adsEnabled && !SMSModel.adsMatchMode) {
            Start.adsLocation = resources.getString(R.string.ads_location);
            if (!SMSModel.codeEntryMode) {
                SMSUtils.log("GLAds", "SMSModel - initGLAds ");
                SMSUnlockGLAds.initGLAds();
            }
        }
    }

    /**
     * @return true if current Activity DemoUnlock is Initialised
     */
    public static boolean IsTnBActivityInited() {
        // When debugLogging is set, the first demo launch with auto retry also counts as
        // initialized, even before any profile has loaded.
        if (SMSModel.debugLogging) {
            return (Start.model != null && SMSModel.isProfileInited) || (Start.isFirstDemoLaunch && SMSModel.autoRetryEnabled);
        } else
            return (Start.model != null && SMSModel.isProfileInited);
    }

    /**
     * @return true if current Activity DemoUnlock is running
     */
    public static boolean isBlueUIRuning() {
        // Mirrors Start.isActivityCreated.
        return Start.isActivityCreated;
    }

    /**
     * Check Is first Demo launch
     *
     * @return true if first Demo launch
     */
    public static boolean isFirstDemoLaunch() {
        // Always false unless debugLogging is set.
        if (SMSModel.debugLogging) {
            return Start.isFirstDemoLaunch;
        } else
            return false;
    }

    /**
     * Check whether is Promo state
     *
     * @return true if is Promo state
     */
    public static boolean isPromoState() {
        // Both the action-profiles switch and the promo state must be true.
        if (SMSModel.actionProfilesEnabled && SMSModel.isPromoState) {
            return true;
        } else
            return false;
    }

    /**
     * @return the time in millisecond left to play the game
     */
    public static long getRemainDemoTimeInMillisecond() {
        // The decoded demoStartTime is used as the total demo length in milliseconds, and the time
        // since demoBaseTime is subtracted from it. Example: a total of 600000, base 1000000 and
        // now 1120000 give 480000. The result goes negative once the time runs out, and
        // elapsedRealtime ignores wall-clock changes.
        return SMSUtils.decodeLong(SMSModel.demoStartTime) - (SystemClock.elapsedRealtime() - SMSModel.demoBaseTime);
    }

    /**
     * @return the time in second left to play the game
     */
    public static long getRemainDemoTimeInSecond() {

        // Integer division truncates toward zero, so 480999 ms gives 480 s.
        return getRemainDemoTimeInMillisecond() / 1000;
    }

    /**
     * @return the time in minute left to play the game
     */
    public static long getRemainDemoTimeInMinute() {
        // 480 s gives 8 minutes, and 59 s gives 0.
        return getRemainDemoTimeInSecond() / 60;
    }


    /**
     * Starts from the device language. It switches to the original locale's language only on the
     * call that creates localeManager, outside code entry and unlocked mode, and only when no
     * language code is stored yet.
     */
    public static void LaunchDemoUnlock() {
        String langCode = Locale.getDefault().getLanguage();
        if (SMSModel.localeManager == null) {
            SMSModel.localeManager = SMSLocaleManager.getInstance(SUtils.getActivity());
            if (!SMSModel.codeEntryMode && !SMSModel.gameUnlockedFlag) {
                if (SMSModel.languageCode == null || (SMSModel.languageCode != null && SMSModel.languageCode.equalsIgnoreCase(""))) {
                    langCode = SMSLocaleManager.originalLocale.getLanguage();
                }
            }
        }
        // The String overload starts Start without using the language it receives.
        LaunchDemoUnlock(langCode);
    }

    public static void LaunchDemoUnlock(String lang) {
        // Stores the current activity as the game instance that later screen launches start from.
        SMSUtils.gameInstance = SUtils.getActivity();
        Intent intent = new Intent(SUtils.getApplicationContext(), Start.class);
        SUtils.getActivity().startActivity(intent);
    }

    /**
     * @param act the parent activity
     */
    public static void LaunchDemoUnlock(Activity act) {
        // act must be non-null. It becomes the game instance used by the screen launchers below.
        SMSUtils.gameInstance = act;
        Intent intent = new Intent(act.getApplicationContext(), Start.class);
        act.startActivity(intent);
    }

    public static int getUserAge() {
        // Caches the preference in SMSModel.ageGateCode. A null value, an empty string or the
        // literal text "null" chooses the getAgeGate(false) variant.
        SMSModel.ageGateCode = SMSUtils.getPreferenceString("PREFERENCES_LIST_GAME_SHARE_AGE");
        if (SMSModel.ageGateCode == null || SMSModel.ageGateCode.equalsIgnoreCase("") || SMSModel.ageGateCode.equalsIgnoreCase("null")) {
            return UtilsWrapper.getAgeGate(false);
        } else
            return UtilsWrapper.getAgeGate();
    }

    public static void setUserAge(int age) {
        // Reads the ageGateCode cached by getUserAge and does not reload the preference, so which
        // variant is chosen depends on an earlier getUserAge call.
        if (SMSModel.ageGateCode == null || SMSModel.ageGateCode.equalsIgnoreCase("") || SMSModel.ageGateCode.equalsIgnoreCase("null")) {
            UtilsWrapper.setAgeGate(age, false);
        } else
            UtilsWrapper.setAgeGate(age);
    }

    public static void InitJWFederation() {
    }

    /**
     * Delegates to SMSModel.isShowAskAge.
     */
    public static boolean isShowAskAge() {
        return SMSModel.isShowAskAge();
    }

    /**
     * Stores sex under the ads gender preference.
     */
    public static void setGenderAds(int sex) {
        SMSUtils.setPreference("PREFERENCES_GLADS_USER_GENDER", sex);
    }


    /**
     * Returns whatever saveUserBirthday last stored.
     */
    public static String LoadUserBirthday() {
        return SMSUtils.getPreferenceString("PREFERENCES_USER_BIRTHDAY");
    }

    /**
     * Builds day/month/year from the current time and subtracts age from the year. Time.month is
     * zero-based, and the digits and slashes pass through format unchanged. Example: monthDay 15,
     * month 2 and age 20 give "15/2/" followed by the current year minus 20.
     */
    public static void saveUserBirthday(int age) {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        String userBirthday = now.format(now.monthDay + "/" + now.month + "/" + (now.year - age));
        SMSUtils.log("save userBirthday " + userBirthday);
        SMSUtils.setPreference("PREFERENCES_USER_BIRTHDAY", userBirthday);
    }

    /**
     * Check Rule based on time and MNC for PromoCode
     */

    public static boolean IsPromoTagAvaiable() {
        // Delegates to DemoUnlockReceiver.CheckRuleforPromo with the application context.
        return DemoUnlockReceiver.CheckRuleforPromo(SUtils.getApplicationContext());
    }

    public static void CalculatePromoTime() {
        SMSUtils.getContext().getPackageName();
        Intent intent = new Intent(SMSUtils.getContext(), DemoUnlockReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the previously set alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SMSUtils.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Context context = SMSUtils.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The cheat preference gives 30 seconds and the specific-time preference gives 1800.
        // Otherwise the current static value is kept, which is 43200 at start or whatever an
        // earlier override left there.
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_CHEAT_PROMO_TIME", false)) {
            promoTimeSeconds = 30;
        } else if (SMSUtils.getPreferenceBoolean("PREFERENCES_CHECKING_SPECIFIC_TIME", false)) {
            promoTimeSeconds = 1800;
        }
        // The clock time is saved only the first time, guarded by the first-launch preference.
        if (!SMSUtils.getPreferenceBoolean("PREFERENCES_FIRST_LAUNCH_TIME", false)) {
            SMSUtils.setPreference("PREFERENCES_FIRST_LAUNCH_TIME", Boolean.TRUE);
            SMSUtils.setPreference("PREFERENCES_LAST_SAVE_CLOCK_TIME", Long.valueOf(SystemClock.elapsedRealtime()));
        }
        // ELAPSED_REALTIME counts from boot and does not wake the device. 43200 * 1000 still fits
        // in an int.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + promoTimeSeconds * 1000, pendingIntent);
    }


    /**
     * Delegates to SMSModel.CheckMCCLatam.
     */
    public static boolean CheckMCCLatam() {
        return SMSModel.CheckMCCLatam();
    }

    /**
     * While the timer is stopped it returns the full demo length. While it runs it returns the
     * time left, as in getRemainDemoTimeInMillisecond.
     */
    public static int GetRemainTimeDemo() {
        long remainTime;
        if (!SMSModel.hasRemainTime)
            remainTime = SMSUtils.decodeLong(SMSModel.demoStartTime);
        else
            remainTime = SMSUtils.decodeLong(SMSModel.demoStartTime) - (SystemClock.elapsedRealtime() - SMSModel.demoBaseTime);
        // The int cast applies to remainTime before the division. Example: 480000 becomes 480.
        return (int) remainTime / 1000;
    }

    /**
     * Returns SMSModel.debugLogging.
     */
    public static boolean isUsingCustomSamsungFlow() {
        return SMSModel.debugLogging;
    }

    /**
     * Returns the stored SMSModel.titleText.
     */
    public static String getAnonymousCredential() {
        return SMSModel.titleText;
    }

    public static void setAnonymousCredential(String titleText) {
        SMSModel.titleText = titleText;
    }

    /**
     * Changes the credential only when IGP reports none, so a credential set earlier wins.
     */
    public static void setAnonymousCredentialForDIGP(String titleText) {
        String currentSetAnonymousCredentialForDIGP = IGP.getAnonymousCredential();
        if (currentSetAnonymousCredentialForDIGP == null) {
            IGPPocketHD.setAnonymousCredential(titleText);
        }
    }

    /**
     * Delegates to SMSModel for the given tag.
     */
    public static String getPlusSMSCostText(String tag) {
        return SMSModel.getPlusSMSCostText(tag);
    }

    public static String getTextBuyTheGame(String lang) {
        return SMSModel.getTextBuyTheGame(lang);
    }

    public static int getDemoTrials() {
        return SMSModel.getDemoTrials();
    }

    /**
     * Uses the stored SMSModel.languageCode.
     */
    public static String getDemoText() {
        return getDemoText(SMSModel.languageCode);
    }

    public static String getDemoText(String lang) {
        Resources resourceLocalize = SMSModel.getResourceLocalize(lang);
        // The stored attempt count is decoded. If the preference is missing,
        // SMSModel.defaultDemoAttempts is used as the stored value.
        int demoAttempts = SMSUtils.decodeInt(SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", SMSModel.defaultDemoAttempts));
        String demoText;
        // With zero attempts the text says there are no more trials, unless match mode is on
        // without a trial limit.
        if (demoAttempts == 0 && (!SMSModel.adsMatchMode || SMSModel.adsTrialLimit)) {
            demoText = resourceLocalize.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
        } else {
            String demoTimeText = resourceLocalize.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
            String text;
            // In ads match mode the generic text is replaced by the text of any key equal to
            // adsMatchKey. If several keys match, the last one wins, and adsMatchKey must be
            // non-null.
            if (SMSModel.adsEnabled && SMSModel.adsMatchMode) {
                text = resourceLocalize.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH);
                for (int i = 0; i < SMSUtils.adsMatchKeys.length; i++) {
                    if (SMSModel.adsMatchKey.equalsIgnoreCase(SMSUtils.adsMatchKeys[i])) {
                        text = resourceLocalize.getString(SMSUtils.adsMatchTextIds[i]);
                    }
                }
            } else {
                resourceLocalize.getString(R.string.MAINTEXT_MINUTE);
                resourceLocalize.getString(R.string.MAINTEXT_SECOND);
                long totalSeconds = SMSUtils.decodeLong(SMSModel.demoStartTime) / 1000L;
                long minutes = totalSeconds / 60L;
                long seconds = totalSeconds % 60L;
                // The total demo seconds go into (SECOND), and that string goes into (TIME).
                // Example: a decoded 300000 ms inserts "300".
                text = SMSModel.replace(demoTimeText, "(TIME)",
                        String.valueOf(SMSModel.replace(resourceLocalize.getString(R.string.MAINTEXT_SECOND),
                        "(SECOND)", String.valueOf(totalSeconds), true)));
            }
            // With attempts left, a trial count is appended. In match mode without a trial limit,
            // the unlimited text is appended instead.
            if (demoAttempts > 0) {
                if (!SMSModel.adsEnabled || !SMSModel.adsMatchMode || SMSModel.adsTrialLimit) {
                    text = TextHelper.newBuilderWithPair(text, " ")
                            .append(SMSModel.replace(resourceLocalize.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS),
                            "(TRIALS)", String.valueOf(demoAttempts), true)).toString();
                } else {
                    text = new StringBuilder().append(text).append(" ")
                            .append(resourceLocalize.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS))
                            .toString();
                }
            } else if (SMSModel.adsEnabled && SMSModel.adsMatchMode) {
                text = new StringBuilder().append(text).append(" ")
                        .append(resourceLocalize.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS))
                        .toString();
            }
            // Any "$" left in the text is replaced by the attempt count.
            demoText = SMSModel.replace(text, "$", String.valueOf(demoAttempts));
        }
        return demoText;
    }

    public static String getSupportText() {
        return getSupportText(SMSModel.languageCode);
    }

    /**
     * Looks up the support string in the resources for lang.
     */
    public static String getSupportText(String lang) {
        return SMSModel.getResourceLocalize(lang).getString(R.string.MAINTEXT_SUPPORT);
    }

    /**
     * @return String value of the promo price
     */
    public static String getPromoPriceTextForPromo() {
        // Always returns an empty string.
        return "";
    }

    /**
     * @return String value of the normal price
     */
    public static String getStandardPriceTextForPromo() {
        // Always returns an empty string.
        return "";
    }

    public static void initPixtelSDK() {
    }

    /**
     * Its body is provided by native code registered for this class.
     */
    public static native void nativePixtelCallBack();

    /**
     * Blocks the calling thread. It clears isProfileInited, rebuilds the profiles on a worker
     * thread, waits 500 ms, then polls every 100 ms until the worker sets the flag back to true.
     */
    public static void reInitSimcardProfile() {
        SMSUtils.log(" reInitSimcardProfile ");
        SMSModel.isProfileInited = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Short pause before rebuilding. An interruption only ends the pause early.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                // Clearing the map makes initSimCardValues build a new one from the current SIM
                // state.
                SMSModel.simProfilesMap = null;
                SMSModel.initSimCardValues();
                SMSUtils.log(" initprofile when send sms ");
                SMSModel.initProfile();
                // Set only after initProfile returns, so the polling loop below sees a fully
                // loaded profile.
                SMSModel.isProfileInited = true;
                SMSModel.checkingSpecialFlow();
            }
        }).start();
        // Wait until the profile thread has finished
        try {
            // An interruption while waiting exits the method before the profile is ready.
            Thread.sleep(500);
            while (true) {
                if (SMSModel.isProfileInited)
                    return;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }

    }

    public static void disableSolsatraLogoHeader() {
    }

    /**
     * Changes nothing and only logs an exception naming the replacement call.
     */
    public static void setWrapperLanguage(String lang) {
        try {
            throw new Exception("Fatal Error: DemoUnlocker.setWrapperLanguage is deprecated, please use Utils.setGameLanguage instead");
        } catch (Exception e) {
            SMSUtils.log(e);
        }
    }

    // Set Language for Wrapper from Module with suggestion Language
    public static void setLanguageForSMSModule(String lang) {
        // Requests a profile reload by default.
        setLanguageForSMSModule(lang, true);
    }

    // Set Language for Wrapper from Module with suggestion Language
    public static void setLanguageForSMSModule(String lang, boolean reInitProfile) {
        TextHelper.logConcat(" setLanguageForSMSModule = ", lang);
        setRequestReInitProfile(reInitProfile);
        // On a first demo launch in debug mode, the reload request is dropped.
        if (Start.isFirstDemoLaunch && SMSModel.debugLogging)
            setRequestReInitProfile(false);
        setLanguageForWrapper(lang);
    }

    // Maps the game language code to the wrapper language and reinitializes the profile if requested
    public static void setLanguageForWrapper(String lang) {

        // Reading the flag and clearing it right away means one request triggers at most one
        // reload.
        boolean reInitProfile = getRequestReInitProfile();

        setRequestReInitProfile(false);

        SMSUtils.log(" setLanguageForWrapper = " + lang + " SMSWrapperConfig.useNewLanguageDetectionRule true reInitProfile " + reInitProfile);

        // Maps codes to wrapper codes: SP to es, LATAM or ES_LATAM to ec, SC to zt, PT to br when
        // the original country is BR, and ES to ec outside ES. Anything else only gets lowercased,
        // so FR becomes fr. lang must be non-null.
        if (lang.equalsIgnoreCase("SP")) {
            lang = "es";
        } else if (lang.equalsIgnoreCase("LATAM")
                || lang.equalsIgnoreCase("ES_LATAM")) {
            lang = "ec";
        } else if (lang.equalsIgnoreCase("SC")) {
            lang = "zt";
        } else if (lang.equalsIgnoreCase("PT")) {
            // The original locale is consulted only once localeManager exists. Otherwise PT stays
            // pt.
            if (SMSModel.localeManager != null && SMSLocaleManager.originalLocale.getCountry().equalsIgnoreCase("BR")) {
                lang = "br";
            }
        } else if (lang.equalsIgnoreCase("ES")) {
            if (SMSModel.localeManager != null && !SMSLocaleManager.originalLocale.getCountry().equalsIgnoreCase("ES")) {
                lang = "ec";
            }
        }
        SMSModel.languageCode = lang.toLowerCase();
        SMSLocaleManager.setWrapperLanguage(SMSModel.languageCode);

        TextHelper.appendAndLog(new StringBuilder().append(" current wrapper language = "), SMSModel.languageCode);
        // Persists the mapped code so it survives restarts.
        SMSUtils.setPreference("PREFERENCES_GAME_LANGUAGE", SMSModel.languageCode);

        // Nothing is reloaded while any SIM slot is still parsing. With no profile yet,
        // initProfile runs on a new thread. Otherwise the profile reloads synchronously on the
        // caller's thread.
        if (reInitProfile && !isParsingProfile()) {
            if (!SMSModel.isProfileInited) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        SMSUtils.log(" initprofile in setLanguageForWrapper ");
                        SMSModel.initProfile();
                        SMSModel.checkingSpecialFlow();
                    }
                });
                thread.start();
            } else {
                // Setting this selects the reload block below, which clears it again.
                SMSModel.itemCancelled = true;
                SMSUtils.log(" Reinitprofile in setLanguageForWrapper 1");
                TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" Reinit Profile ").append(SMSModel.profileLoaded).append(" SMS.DIGP ").append(SMS.wrapperLaunchPending)
                        .append(" is_force_reInitProfile "), SMSModel.itemCancelled);
                if (SMSModel.itemCancelled || !SMSModel.profileLoaded) {
                    SMSModel.profileLoaded = true;
                    SMSModel.itemCancelled = false;
                    // The profile manager is created lazily on first reload.
                    if (SMSModel.profileManager == null) {
                        SMSModel.profileManager = new SMSProfileManager();
                    }
                    // The promo profile loads before the terms profile, and only in promo builds
                    // with action profiles enabled.
                    if (SMSModel.actionProfilesEnabled && SMSModel.isPromoBuild) {
                        SMSModel.loadDIGPProfileInPromoBuild();
                    }
                    SMSModel.loadTnBProfile();
                    SMSModel.isProfileInited = true;
                    TextHelper.appendBoolAndLog(TextHelper.newBuilderWith("11********** is_inited_profile "), SMSModel.isProfileInited);
                }
            }
        }
    }

    public static void setRequestReInitProfile(boolean requestReInitProfile) {
        DemoUnlock.requestReInitProfile = requestReInitProfile;
    }

    public static boolean getRequestReInitProfile() {
        return requestReInitProfile;
    }

    /**
     * Returns true when any slot has its DIGP or TnB parsing flag set. Once bResult is true it
     * stays true, so the loop is an OR across all slots. A null map gives false.
     */
    public static boolean isParsingProfile() {
        if (SMSModel.simProfilesMap == null) {
            SMSUtils.log("isParsingProfile(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
            return false;
        }
        boolean bResult = false;
        Iterator<String> itr = SMSModel.simProfilesMap.keySet().iterator();
        while (itr.hasNext()) {
            // Map keys must be decimal slot numbers, or parseInt throws NumberFormatException.
            int slotID = Integer.parseInt(itr.next());
            SMSUtils.log("isParsingProfile slotID= " + slotID);
            TextHelper.appendBoolAndLog(new StringBuilder().append(" DemoUnlock call isParsingProfile SMSModel.isinitProfileListForDIGP = ").append(SMSModel.getSMSProfileListFormSlot(slotID).initProfileListForDIGP).append(" SMSModel.isinitProfileListForTnB = "), SMSModel.getSMSProfileListFormSlot(slotID).initProfileListForTnB);
            if (bResult || SMSModel.getSMSProfileListFormSlot(slotID).initProfileListForDIGP || SMSModel.getSMSProfileListFormSlot(slotID).initProfileListForTnB) {
                bResult = true;
            } else {
                bResult = false;
                continue;
            }
        }
        return bResult;

    }

    /**
     * Clears both parsing flags on every slot so isParsingProfile returns false. A null map only
     * logs.
     */
    public static void resetParsingProfile() {
        SMSUtils.log(" resetParsingProfile ");
        if (SMSModel.simProfilesMap == null) {
            SMSUtils.log("resetParsingProfile(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
        } else {
            Iterator<String> itr = SMSModel.simProfilesMap.keySet().iterator();
            while (itr.hasNext()) {
                int slotID = Integer.parseInt(itr.next());
                SMSModel.getSMSProfileListFormSlot(slotID).initProfileListForDIGP = false;
                SMSModel.getSMSProfileListFormSlot(slotID).initProfileListForTnB = false;
            }
        }
    }

    public static String getPriceTextWithoutTaxes() {
        return SMSModel.getPriceTextWithoutTaxes();
    }

    /**
     * setUserAge(-1) relies on the ageGateCode cached by an earlier getUserAge.
     */
    public static void resetAgeGate() {
        setUserAge(-1);
        SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", false);
        ageGateReset = true;
        // The target activity class is whatever SMSModel.currentNetworkName names inside
        // SMSModel.packageName. SINGLE_TOP and REORDER_TO_FRONT bring an existing instance forward
        // instead of stacking a new one.
        ComponentName cn = new ComponentName(SMSModel.packageName, SMSModel.currentNetworkName);
        Intent startTnB = new Intent();
        startTnB.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startTnB.setComponent(cn);
        if (SMSUtils.getGameInstance() != null) {
            SMSUtils.log(" Start activity from Game. ");
            SMSUtils.getGameInstance().startActivity(startTnB);
        } else {
            SMSUtils.log(" Start activity from Wrapper. ");
            Start.instance.startActivity(startTnB);
        }

        // The layout start is posted to the main thread, and only when the game intent lacks the
        // IS_FULL extra and the full game has not started.
        if (!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SMSModel.startResetAgeLayout();
                }
            });
        }
        // Cleared at the end of each screen launcher so the game can issue another action.
        SMSModel.actionInProgress = false;
    }

    public static void startDemoTimer() {
        SMSUtils.log(" *************** startDemoTimer **************");
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
            return;
        }
        SMSModel.hasRemainTime = true;
        SMSModel.startDemo();
    }

    public static void stopDemoTimer() {
        SMSUtils.log(" *************** stopDemoTimer **************");
        SMSModel.hasRemainTime = false;
        SMSModel.demoHandler.removeCallbacks(SMSModel.demoTimeoutTask);
    }

    public static void PauseDemoTimer() {
        SMSUtils.log("Game call pause demo time");
        SMSModel.PauseDemo();
    }

    public static void ResumeDemoTimer() {
        SMSUtils.log("Game call resume demo time");
        SMSModel.ResumeDemo();
    }

    /**
     * Always starts from the game instance, with no fallback to Start.instance, so the game
     * instance must be set.
     */
    public static void showTnCScreen() {
        SMSUtils.log("********** SMSUtils: showTnCScreen() **********");
        unlockScreenShown = true;
        lastScreenType = 3;

        ComponentName cn = new ComponentName(SMSModel.packageName, SMSModel.currentNetworkName);
        Intent startTnB = new Intent();
        startTnB.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startTnB.setComponent(cn);
        SMSUtils.getGameInstance().startActivity(startTnB);

        if (!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SMSModel.startUnlockLayout();
                }
            });
        }
        SMSModel.actionInProgress = false;
    }

    /**
     * Records screen type 5 and falls back to Start.instance when no game instance is set.
     */
    public static void showSupportScreen() {
        SMSUtils.log("********** SMSUtils: showSupportScreen() **********");
        unlockScreenShown = true;
        lastScreenType = 5;
        ComponentName cn = new ComponentName(SMSModel.packageName, SMSModel.currentNetworkName);
        Intent startTnB = new Intent();
        startTnB.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startTnB.setComponent(cn);
        if (SMSUtils.getGameInstance() != null) {
            SMSUtils.getGameInstance().startActivity(startTnB);
        } else {
            Start.instance.startActivity(startTnB);
        }

        if (!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SMSModel.startUnlockLayout();
                }
            });
        }
        SMSModel.actionInProgress = false;
    }

    /**
     * Marks the age gate as shown before launching, then posts the age-gate layout under the same
     * IS_FULL and fullGameStarted conditions.
     */
    public static void showAgeGate() {
        ageGateShown = true;
        ComponentName cn = new ComponentName(SMSModel.packageName, SMSModel.currentNetworkName);
        Intent startTnB = new Intent();
        startTnB.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startTnB.setComponent(cn);
        if (SMSUtils.getGameInstance() != null) {
            SMSUtils.log(" Start activity from Game. ");
            SMSUtils.getGameInstance().startActivity(startTnB);
        } else {
            SMSUtils.log(" Start activity from Wrapper. ");
            Start.instance.startActivity(startTnB);
        }

        if (!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SMSModel.startAgeGateLayout();
                }
            });
        }
        SMSModel.actionInProgress = false;
    }

    /**
     * The overloads default state to 1, the purchase location to the current
     * SMSGLOT3.purchaseLocation, and the suffix to null.
     */
    public static void getTheGame() {
        getTheGame(1);
    }

    public static void getTheGame(int state) {
        getTheGame(state, SMSGLOT3.purchaseLocation);
    }

    public static void getTheGame(int state, int procLoc) {
        getTheGame(state, procLoc, null);
    }

    public static void getTheGame(int state, String sfx) {
        getTheGame(state, SMSGLOT3.purchaseLocation, sfx);
    }

    /**
     * States 3, 4 and 5 force a fixed purchase location. States 1 and 2 keep the one passed in.
     */
    public static void getTheGame(int state, int procLoc, String sfx) {
        SMSUtils.log("********** DemoUnlock: stateBuy() **********");
        if (state == 3) procLoc = 159741;
        else if (state == 4) procLoc = 354382;
        else if (state == 5) procLoc = 362543;

        SMSGLOT3.purchaseLocation = procLoc;
        ComponentName cn = new ComponentName(SMSModel.packageName, SMSModel.currentNetworkName);
        Intent startTnB = new Intent();
        startTnB.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startTnB.setComponent(cn);
        if (SMSUtils.getGameInstance() != null) {
            // The SIM check runs only when a game instance exists. Launches from Start.instance
            // skip it.
            simDevice = SMSModel.getSimDeviceInfoFormCurrentSlot();
            if (simDevice == null) {
                simDevice = new SMSDevice();
                SMSModel.getSMSProfileListFormCurrentSlot().setDevice(simDevice);
            }
            // When getSimState2 reports absent or unknown, the app is visible and network checking
            // is on, a toast is shown and the method returns. In that case no screen opens, and
            // unlockScreenShown and actionInProgress are left unchanged.
            if ((simDevice.getSimState2() == TelephonyManager.SIM_STATE_ABSENT
                    || simDevice.getSimState2() == TelephonyManager.SIM_STATE_UNKNOWN)
                    && Start.isAppVisible
                    && FeatureFlags.networkCheckEnabled) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = SMSModel.getResourceLocalize(SMSModel.languageCode).getString(R.string.NETWORK_NOT_AVAILABLE);
                        Toast.makeText(SMSUtils.getContext().getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            SMSUtils.log(" Start activity from Game. ");
            SMSUtils.getGameInstance().startActivity(startTnB);
        } else {
            SMSUtils.log(" Start activity from Wrapper. ");
            Start.instance.startActivity(startTnB);
        }
        unlockScreenShown = true;
        lastScreenType = 4;

        // A compact layout skips posting the unlock layout.
        if (!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted && !SMSModel
                .compactLayout) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SMSModel.startUnlockLayout();
                }
            });
        }
        SMSModel.actionInProgress = false;
        // A null suffix from the shorter overloads overwrites any earlier suffix.
        SMSGLOT3.promoSuffix = sfx;
        // Each state from 1 to 5 records its own visited-screen id, and any other state records
        // none.
        if (state == 1) SMSGLOT3.isCheckingVistedScreen(111111);
        else if (state == 2) SMSGLOT3.isCheckingVistedScreen(222222);
        else if (state == 3) SMSGLOT3.isCheckingVistedScreen(R.layout.layout_demo_ended);
        else if (state == 4) SMSGLOT3.isCheckingVistedScreen(121212);
        else if (state == 5) SMSGLOT3.isCheckingVistedScreen(131313);
    }

    /**
     * Uses the default SIM slot.
     */
    public static String getPriceTextFreechargeWallet() {
        return DemoUnlock.getPriceTextFreechargeWallet(SMSModel.defaultSlot);
    }

    /**
     * A wallet profile's property 4 wins. Otherwise a current profile whose property 2 equals
     * India yields Wallet.indiaPriceText, and anything else yields an empty string.
     */
    public static String getPriceTextFreechargeWallet(int currentSimSlot) {
        String price_Str = "";

        if (SMSModel.getSMSProfileManagerFormSlot(currentSimSlot).walletProfile != null) {
            price_Str = SMSModel.getSMSProfileManagerFormSlot(currentSimSlot).walletProfile.getProperty(4);
        } else if (SMSModel.getSMSProfileManagerFormSlot(currentSimSlot).getCurrentProfile() != null) {
            if (SMSModel.getSMSProfileManagerFormSlot(currentSimSlot).getCurrentProfile().getProperty(2).equalsIgnoreCase("India")) {
                price_Str = Wallet.indiaPriceText;
            }
        }

        return price_Str;

    }

    /**
     * Matches the exact, case-sensitive name against this package's requested permissions. Any
     * exception, such as a missing package, gives false.
     */
    public static boolean hasInManifest(String permission) {
        try {
            PackageInfo info = SMSUtils.getContext().getPackageManager().getPackageInfo(SMSUtils.getContext().getPackageName(), PackageManager.GET_PERMISSIONS);

            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

}
