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
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Button;

import app.log.TextHelper;
import app.sms.billing.core.DeviceInfo;
import app.sms.FeatureFlags;
import app.sms.ProductInfo;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;

public class SMSModel
{
  public static ProductInfo selectedCountry;
  public static String cachedProfileText = "";
  public static boolean countrySelectionRequested;
  public static boolean buyDialogRequired;
  public static boolean carrierSelectionShown;
  public static boolean carrierPopupShown;
  public static int selectedCards = -1;
  public static int promoCounter;
  public static boolean unlockPending;
  public static int currentProfile4;
  public static String carrierName = "";
  public static boolean isOriginalSMSWasSent;
  public static boolean isNetworkReady;
  public static SMSProfileManager profileManager;
  public static SMSLocaleManager localeManager;
  /**
   * -1 means no screen has been set, which onKeyBackPressed treats as the entry case rather than
   * as a layout to go back from.
   */
  public static int currentLayoutId = -1;
  /**
   * Target of the default back path and of back from the help screen in code-entry mode; -1 means
   * there is nothing to return to.
   */
  public static int lastLayoutId = -1;
  public static boolean adsPending;
  public static boolean billingStarted;
  public static String currentNetworkName;
  public static String packageName;
  public static long demoStartTime;
  public static final Uri magicBoxUri = Uri.parse("content://com.solsatra.android.magicbox");
  public static boolean demoTimerRunning = false;
  public static boolean exitOnBack = false;
  public static String cacheSuffix = "";
  public static boolean carrierChecked = false;
  public static String languageCode = "";
  public static String billingCode = "";
  public static boolean deliveryReportEnabled = false;
  public static boolean autoRetryEnabled = false;
  public static boolean dialogShown = false;
  public static boolean isBuyMenuDismissed = false;
  public static boolean codeEntryMode = false;
  public static boolean actionProfilesEnabled = false;
  public static boolean exitRequested = false;
  public static boolean unlockRequested = false;
  public static boolean blueDesignEnabled = false;
  /**
   * Defaults to true, so back from an unlocked screen shows the acceptance link before the full
   * game is launched.
   */
  public static boolean acceptanceRequired = true;
  public static boolean balanceLow = false;
  public static boolean inputCodeBackAllowed = false;
  public static boolean walletEnabled = false;
  public static int ageGateAttempts = 0;
  public static boolean hideUnavailableSims = false;
  /**
   * Any nonzero value makes onResumeDemo request orientation 0 (landscape in Android's
   * ActivityInfo constants) on every resume.
   */
  public static int cachedSlotCount = 0;
  public static boolean isResumeFromBackground = false;
  public static boolean isResumeRestore = false;
  public static boolean demoEnded = false;
  public ArrayList<Button> buttonList;
  public boolean enabled = true;
  public Dialog dialog = null;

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
    if ((SMSModel.deliveryReportEnabled) && (!dialogShown))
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
                  // When getAction() returns 3 the screen from resolveLayout() is shown and the
                  // inner break skips the fall back to country selection.
                  if (getAction() == 3) {
                      int layoutID = resolveLayout();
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
                          Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile2(Start.model.getSMSProfileManagerFormCurrentSlot().getBackupProfile());
                      }
                      buyDialogRequired = false;
                      setLayout(R.layout.layout_note_recovery);
                  } else if (codeEntryMode) {
                      Start.instance.exitGame();
                  } else {
                      int layoutID = resolveLayout();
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
              // is set before closeDemo is called.
              case R.layout.layout_main_menu: {
                  if (codeEntryMode) {
                      Start.instance.exitGame();
                  } else {
                      exitOnBack = true;
                      closeDemo();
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
                  int layoutID = resolveLayout();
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
                      closeDemo();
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
                  carrierName = "";
                  int layoutID = resolveLayout();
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
                      launchFullGame();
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
                  closeDemo();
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
}
