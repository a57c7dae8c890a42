/*
 * Holds the shared state of the demo-unlock purchase screens in static fields and sends every
 * button click through one listener. The listener drops clicks while a send or load is running and
 * stores the clicked view's id in s_clickedButtonId. It then either switches layout, starts a
 * purchase or wallet payment, or defers to a network-checked action or a SIM choice. Ids not
 * handled there go on to three generated ranges: country buttons, carrier buttons and language
 * buttons. Because most fields are static, every instance and other classes read and write the
 * same flags. The listener depends on s_currentLayout, s_unlockCodeMode and s_demoEnded having
 * been set by the screens shown earlier.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import app.sms.billing.data.CountryInfo;
import app.sms.FeatureFlags;
import app.sms.SMSProfile;
import app.log.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Static fields carry the flow state across screens; only the button list, the first-setup flag,
 * the dialog and the click listener belong to each instance.
 */
public class SMSModel {
	public static ArrayList<CountryInfo> s_countries;
	public static CountryInfo s_selectedCountry;
	/**
	 * Starts empty, so on the first carrier click any button with non-empty text passes the repeat
	 * check in the carrier branch.
	 */
	public static String selectedCarrierName = "";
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
	public static boolean glClubEnabled;
	public static boolean isUseFullGame;
	public static SMSProfileManager m_profiles;
	public static SMSLocaleManager localeManager;
	/**
	 * Stays -1 until a layout is shown; the listener compares it with the wrong-code and India
	 * failure layouts to choose the next screen.
	 */
	public static int s_currentLayout = -1;
	public static int s_prevLayout = -1;
	public static boolean s_returnToDemo;
	public static boolean s_fullGameChosen;
	public static String m_mccAndmnc;
	public static String m_operatorName;
	public static String m_countryName;
	public static int countBuildbutton;
	/**
	 * Used as a parallel list with s_standardCountryProfiles: a carrier's index in this list picks
	 * its standard profile, but only when both lists have the same size.
	 */
	public static ArrayList<SMSProfile> s_countryProfiles;
	public static ArrayList<SMSProfile> s_standardCountryProfiles;
	public static final Uri MAGIC_BOX_URI = Uri.parse("content://com.solsatra.android.magicbox");
	public static boolean wrapperListenerCalledBack = false;
	public static boolean isProfileReady = false;
	public static boolean simCardAbsent = false;
	public static String s_simMccMnc = "";
	public static String countryCode = "";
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
	public static boolean s_unlockCodeMode = false;
	public static boolean countrySelectionFlag = false;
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
	public static int s_currentSimSlot = 0;
	public static boolean s_demoEnded = false;
	public ArrayList<Button> buttons;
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
				if (!SMSModel.s_unlockCodeMode) {
					if (!SMSModel.s_demoEnded) {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
						return;
					}
				} else if (!SMSModel.s_demoEnded || SMSModel.s_returnToGame) {
					SMSModel.comeBackFullGame();
					return;
				}
				SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_demo_ended);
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
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
					return;
				// This break, like the default, leads into the profile-list code after the switch;
				// with id 222 it only logs, because 222 is below every generated id range.
				case 222:
					SMSModel.s_countrySelectionOpened = true;
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_country_selection);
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
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_country_carrier_selection);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_select_sim:
				case com.solsatra.android.GloftLBPH.R.id.button_ok_change_sim:
					selectSim = true;
					break;
				case com.solsatra.android.GloftLBPH.R.id.button_wrong_age:
				case com.solsatra.android.GloftLBPH.R.id.button_reset_age:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_age_gate);
					return;
				case com.solsatra.android.GloftLBPH.R.id.sk_back_button:
					SMSModel.this.goBack();
					return;
				// Runs Init first, then either shows the age question or records the age event as
				// sent with age 20. The user then goes to the main menu unless the game is the
				// full version or already unlocked, in which case the full game starts.
				case com.solsatra.android.GloftLBPH.R.id.button_accept:
					DemoUnlock.Init();
					if (SMSModel.isShowAskAge()) {
						SMSModel.this.showAskAge();
					} else {
						SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
						DemoUnlock.setUserAge(20);
						if (!SMSModel.s_fullVersion && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED")) {
							SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
						} else {
							SMSModel.this.launchFullGame();
						}
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_acceptance_link:
					SMSModel.s_fullGameChosen = true;
					SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
					SMSModel.this.launchFullGame();
					return;
				// On the wrong-code layout in code mode this button returns to code entry; in
				// every other case it checks the entered code.
				case com.solsatra.android.GloftLBPH.R.id.button_confirm_code:
					if (SMSModel.s_unlockCodeMode
							&& SMSModel.s_currentLayout == com.solsatra.android.GloftLBPH.R.layout.layout_input_wrong_code) {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
					} else {
						SMSModel.this.checkUnlockCode();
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
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_glclub_more_tyc);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_get_new_unlock_code:
					if (SMSModel.glClubEnabled && SMSModel.isGLClubAvailable()) {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
					} else {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_note_recovery);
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
					// SMS confirmation layout before purchase, unless countrySelectionFlag is set.
					if (!SMSModel.countrySelectionFlag
							&& (SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("United Kingdom")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Germany")
							|| SMSModel.getCurrentProfileProperty(2).equalsIgnoreCase("Austria"))) {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_confirm);
					} else {
						SMSModel.this.startPurchase();
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_glclub_buy:
				case com.solsatra.android.GloftLBPH.R.id.button_glclub_buy_new_blue_design:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_join_glclub);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_help:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_help);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_insert_code:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal:
					if (SMSModel.glClubEnabled && SMSModel.isGLClubAvailable()) {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_legal_glclub);
					} else {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_legal);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal_glclub_direct_buy:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_legal);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal_glclub_free_game:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_glclub_tyc);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_legal_join_glclub:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_glclub_tyc);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_main_menu:
					if (SMSModel.s_unlockCodeMode) {
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_input_code);
					} else {
						if (!SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
							SMSModel.s_returnToDemo = true;
						}
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_main_menu_IGP:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_main_menu);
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
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_acceptance_link);
					// receiverRegistered is cleared only when unregistering succeeds; a failure,
					// for example a receiver that was never registered, is logged and the layout
					// stays shown.
					try {
						Start.instance.unregisterReceiver(Start.smsReceiver);
						Start.receiverRegistered = false;
					} catch (Exception e) {
						SMSUtils.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
					}
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_popup_confirm_buy:
					SMSModel.s_buyConfirmed = true;
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_popup_confirm_later:
					SMSModel.this.postponePurchase();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_recover_IGP_MO:
					SMSModel.this.showOtherCountries();
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_sms_change_sim:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_change_sim);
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
						SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_buy_menu);
					} else if (!DemoUnlock.hasPermissionSMS()) {
						Start.smsModel.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_sms_sending);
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
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_join_glclub);
					return;
				case com.solsatra.android.GloftLBPH.R.id.button_support:
					SMSModel.this.showLayout(com.solsatra.android.GloftLBPH.R.layout.layout_help);
					return;
				default:
					break;
			}

			if (runAction) {
				// SIM state 1 is TelephonyManager.SIM_STATE_ABSENT and 0 is SIM_STATE_UNKNOWN;
				// either one shows the network toast and stops the action, but only when both
				// checkSimNetwork and requireNetwork are true.
				if (Start.checkSimNetwork && FeatureFlags.requireNetwork) {
					if (SMSModel.getSimDeviceInfoFormCurrentSlot().getSimState() == 1) {
						SMSUtils.ShowToast(Start.instance.getString(com.solsatra.android.GloftLBPH.R.string.NETWORK_NOT_AVAILABLE));
						return;
					}
					if (SMSModel.getSimDeviceInfoFormCurrentSlot().getSimState() == 0) {
						SMSUtils.ShowToast(Start.instance.getString(com.solsatra.android.GloftLBPH.R.string.NETWORK_NOT_AVAILABLE));
						return;
					}
				}
				SMSModel.this.performAction(SMSModel.getAction());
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
					SMSModel.s_currentSimSlot = checkedRadioButtonId;
					SMSUtils.setPreference("PREFERENCES_CURRENT_SIM_SLOT", Integer.valueOf(checkedRadioButtonId));
					SMSModel.s_pendingAction = -1;
					SMSModel.checkingSpecialFlow();
					// The two SIM buttons share the code above. Select-SIM then launches an
					// unlocked game outside promo flow, resumes code input, or shows the start
					// layout. Change-SIM retries the India purchase from its failure layout or
					// reruns the current action.
					if (SMSModel.s_clickedButtonId == com.solsatra.android.GloftLBPH.R.id.button_select_sim) {
						if (SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.isPromoFlow) {
							SMSModel.this.launchFullGame();
							return;
						}
						if (SMSModel.s_unlockCodeMode) {
							SMSModel.this.resumeCodeInput();
							return;
						}
						SMSModel model = SMSModel.this;
						model.showLayout(model.getStartLayout());
					} else {
						if (SMSModel.s_indiaFlow
								&& SMSModel.s_currentLayout == com.solsatra.android.GloftLBPH.R.layout.layout_sms_sent_failed_india) {
							SMSModel.this.startPurchase();
							return;
						}
						SMSModel.this.performAction(SMSModel.getAction());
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
				SMSUtils.log(TextHelper.newBuilder(" m_device.getSIMState() ")
						.append(profileManager.device.getSimState())
						.append(" m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT ")
						.append(profileManager.device.getSimState() == 1).toString());
				TextHelper.logWithBoolean(new StringBuilder().append(" m_device.getSIMState() ")
						.append(profileManager.device.getSimState())
						.append(" m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN "),
						profileManager.device.getSimState() == 0);
				String mccMnc = profileManager.device.mccMnc;
				SMSUtils.log(new StringBuilder().append("3 mccmnc: ").append(mccMnc)
						.append(" mccmnc != null: ").append(mccMnc != null)
						.append(" mccmnc.equalsIgnoreCase() ").append(mccMnc.equalsIgnoreCase(""))
						.toString());
				// && binds tighter than ||, so a shown recovery note alone is enough. Otherwise
				// the SIM must be neither absent (1) nor unknown (0), and the MCC/MNC must be
				// neither empty nor "00000".
				if (SMSModel.recoveryNoteShown || profileManager.device.getSimState() != 1
						&& profileManager.device.getSimState() != 0 && !mccMnc.equalsIgnoreCase("")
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
							if (SMSModel.countrySelectionFlag) {
								SMSModel.getSMSProfileManagerFormCurrentSlot().setSecondBackupProfile(
										SMSModel.getSMSProfileManagerFormCurrentSlot().getStandartProfile());
							}
							SMSModel.getSMSProfileManagerFormCurrentSlot().setBackupProfile(
									SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile());
						}
					}
					// Clicking the already selected country does nothing; equality is decided by
					// CountryInfo.equals on the button's tag.
					if (SMSModel.s_selectedCountry != null && SMSModel.s_selectedCountry.equals((CountryInfo) view.getTag())) {
						return;
					}
					SMSModel.s_selectedCountry = (CountryInfo) view.getTag();
					ArrayList<SMSProfile> profiles = SMSModel.getSMSProfileManagerFormCurrentSlot().getProfiles();
					SMSModel.s_countryProfiles = new ArrayList<>();
					SMSModel.s_standardCountryProfiles = new ArrayList<>();
					SMSModel.s_countryProfiles.clear();
					// Without country selection, profiles are filtered by CountryInfo equality.
					// With it, two lists are fetched by country name, one with the current profile
					// type and one with type 0, and these act as the parallel lists used in the
					// carrier branch.
					if (!SMSModel.countrySelectionFlag) {
						for (SMSProfile profile : profiles) {
							if (profile.getCountry().equals(SMSModel.s_selectedCountry)) {
								SMSModel.s_countryProfiles.add(profile);
							}
						}
					} else {
						SMSModel.s_countryProfiles = SMSModel.getSMSProfileManagerFormCurrentSlot()
								.getProfilesForCountry(SMSModel.s_selectedCountry.countryName, SMSProfileManager.getProfileType());
						SMSModel.s_standardCountryProfiles = SMSModel.getSMSProfileManagerFormCurrentSlot()
								.getProfilesForCountry(SMSModel.s_selectedCountry.countryName, 0);
						SMSUtils.log("Select Operator CurrentProfile In List");
						for (SMSProfile profile : SMSModel.s_countryProfiles) {
							SMSUtils.log(TextHelper.newBuilder("p ID =").append(profile.getProperty(0)).toString());
						}
					}
					// The carrier buttons are rebuilt before the carriers of the newly selected
					// country are shown.
					SMSModel.this.updateCarrierButtons();
					SMSModel.this.showCountryCarriers(SMSModel.s_selectedCountry, true);
				}
				// A carrier button: a repeat click on the carrier whose text is already selected
				// returns early. Otherwise the button text becomes the selected carrier and the
				// tagged profile becomes current.
				if (SMSModel.s_clickedButtonId == index + 2245) {
					Button button = (Button) view;
					if (SMSModel.selectedCarrierName.equals(button.getText().toString())) {
						return;
					}
					SMSModel.selectedCarrierName = button.getText().toString();
					SMSModel.this.updateCountryButtons(SMSModel.s_selectedCountry);
					SMSProfile tag = (SMSProfile) view.getTag();
					if (SMSModel.recoveryNoteShown) {
						if (SMSModel.getSMSProfileManagerFormCurrentSlot().getBackupProfile() == null) {
							if (SMSModel.countrySelectionFlag) {
								SMSModel.getSMSProfileManagerFormCurrentSlot().setSecondBackupProfile(
										SMSModel.getSMSProfileManagerFormCurrentSlot().getStandartProfile());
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
					if ((SMSModel.s_simMccMnc == null || SMSModel.s_simMccMnc.equalsIgnoreCase("")) && SMS.isPromoFlow
							&& SMSModel.countrySelectionFlag) {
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
					// s_countryProfiles; when the two list sizes differ, the standard profile is
					// left unchanged.
					if (SMSModel.s_standardCountryProfiles != null
							&& SMSModel.s_standardCountryProfiles.size() == SMSModel.s_countryProfiles.size()) {
						SMSProfile standardProfile = SMSModel.s_standardCountryProfiles.get(SMSModel.s_countryProfiles.indexOf(tag));
						SMSModel.getSMSProfileManagerFormCurrentSlot().setStandartProfile(standardProfile);
					}
					// Property 14 of the new current profile becomes countryCode, and it is used
					// to restore the wrapper's localization when that flag is on.
					SMSModel.countryCode = SMSModel.getCurrentProfileProperty(14, 0);
					if (FeatureFlags.restoreLocalization) {
						SMSLocaleManager.restoreWrapperLocalization(SMSModel.countryCode);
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
			if (clickedId >= 912873 && clickedId <= SMSLocaleManager.languageButtons.size() + 912873) {
				Iterator<Button> iterator = SMSLocaleManager.languageButtons.iterator();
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
				model.showLayout(model.getStartLayout());
			}
		}
	};
}
