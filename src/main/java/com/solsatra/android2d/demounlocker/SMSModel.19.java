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
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.sms.DemoEndedTask;
import app.sms.FeatureFlags;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.Timer;

public class SMSModel {

	public static ProductInfo selectedCountry;

	public static boolean buyDialogShowing;

	public static boolean countrySelectionRequested;
	public static boolean carrierPopupShown;

	public static SMSScreenTimerTask screenTimerTask;
	public static CountDownTimer countDownTimer;

	public static String ageEventPending = "";

	public static boolean adsPending;
	public static boolean unlockPending;

	public static SMSProfileManager profileManager;

	public static SMSLocaleManager localeManager;

	/**
	 * Both IDs start at -1 until a layout is chosen. updateLayout resets both to the operator
	 * layout, and updateBackInLayout reads lastLayoutId to return to country or carrier selection.
	 */
	public static int currentLayoutId = -1;
	public static int lastLayoutId = -1;

	public static boolean acceptanceShown;
	public static boolean carrierSelectionShown;

	public static String packageName;
	public static String activityClassName;

	public static String currentNetworkName;

	public static String countryCode2;

	public static int retryCount;

	public static long lastReceiveTime;
	public static Bundle pushBundle;

	public static long demoBaseTime;

	public static ArrayList<SMSProfile> carrierProfiles;
	public static ArrayList<SMSProfile> allProfiles;

	public static boolean dialogRequested = false;
	public static boolean billingStarted = false;
	public static boolean demoTimerRunning = false;

	public static String countryCode = "";

	public static String cacheSuffix = "";

	// countdown of the SMS reply wait, in milliseconds
	public static int carrierIndex = -1;

	public static boolean buyMenuShown = false;

	public static boolean actionInProgress = false;

	public static boolean deliveryReportEnabled = false;

	public static boolean keepWindowBackground = true;

	/** TnB+Ads availability */
	public static boolean dialogShown = false;

	/** the drawable is used to restore the background */
	public static InsetDrawable backgroundDrawable = null;

	/**
	 * Stays -1 until updateLayout parses a PromoTime config value. The raw value is stored here,
	 * and that value times 60 goes into the full-price-period preference.
	 */
	public static long lastOrderTime = -1L;

	public static boolean codeEntryMode = false;

	public static boolean demoFinished = false;

	public static boolean actionProfilesEnabled = false;

	public static boolean isPromoState = false;
	public static boolean gameUnlockedFlag = false;
	public static boolean ageCheckEnabled = false;
	public static boolean acceptanceRequired = true;
	public static boolean ageGateRetry = false;
	public static boolean adsMatched = false;
	public static boolean isSpecialFlowPending = false;
	public static boolean wrapperRestartSkipped = false;
	public static boolean walletFlowEnabled = false;
	public static boolean adsDismissed = false;
	public static boolean countrySelectionDone = false;
	public static boolean debugLogging = false;

	public static int ageGateAttempts = 0;

	public static int cachedSlotCount = 0;

	public static boolean isProfileInited = false;

	public static boolean fullGameStarted = false;
	public static boolean demoEnded = false;

	// Used for cancel screen time
	public static Timer scheduler = null;
	/**
	 * These record the arguments of the last startScreenTimer call. screenTimerCancelled becomes
	 * true only when cancelScreenTimer actually cancels the scheduler.
	 */
	public static long lastTaskTime = 0L;
	public static int screenTimerLayoutId = 0;
	public static boolean screenTimerCancelled = false;

	/**
	 * getButtons returns this same list reference, so callers that change it change this
	 * instance's list.
	 */
	public ArrayList<Button> buttonList;
	public boolean active = true;
	public Dialog dialog = null;

	/**
	 * Checks run in a fixed priority and stop at the first match: age reset, age gate, pending age
	 * gate, wallet step, code entry, unlocked game, then the wrapper, ads or unlock flows. Both
	 * layout IDs are reset before any branch so that every return leaves them on the operator
	 * layout unless setLayout changes them.
	 */
	public void updateLayout() {
		loadIntentExtras();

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
	 * any push and language extras, finishes Start.instance, and sets demoFinished and
	 * fullGameStarted.
	 */
	public void startFullGame() {
		SMSUtils.log("SMSModel: ***** startFullGame() ***** ");

		SMSUtils.log("SMSModel: TnB+Ads is avalable = " + dialogShown);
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

		Start.instance.finish();
		demoFinished = true;
		fullGameStarted = true;

	}

	/**
	 * Builds the same intent as startFullGame without IS_FULL, adds demo handling when the TnB+Ads
	 * dialog was not shown, then finishes Start.instance.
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
		if (!dialogShown) {
			if (!SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED", false)) {
				intent.putExtra("IS_DEMO", "demo");
			}

			comeBackFullGame();
		}

		demoFinished = true;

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
		// any action other than 4 goes to resolveLayout().
		if (action != 1 && action != 2) {
			if (action == 3) {
				setLayout(R.layout.layout_carrier_selection);
				return;
			}
			if (action != 4) {
				int layoutID = resolveLayout();
				setLayout(layoutID);
				return;
			}
			// For action 4, the game exits when a wrapper launch is pending with matched ads, or
			// when an unlock is pending with ads enabled and the two-click TnB+Ads resource is
			// set.
			if (SMS.wrapperLaunchPending && adsMatched
			                || unlockPending && SMSUnlockGLAds.adsEnabled
			                && Start.instance.getResources().getBoolean(
			                                R.integer.is_use_two_click_flow_for_TnB_Ads)) {
				Start.instance.exitGame();
				return;
			}
			// Next, it returns to a country or carrier selection screen that was last shown, then
			// to carrier selection if a country choice was requested, then to resolveLayout() if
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
				int layoutID = resolveLayout();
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
								xplayer.sendProfileRequest("https://secure.unlock.example/android/unlock/android_2d.php", true);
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

								if (unlockPending && dialogShown) {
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
