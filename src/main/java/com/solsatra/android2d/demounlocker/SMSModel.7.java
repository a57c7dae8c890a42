/*
 * Holds the demo and trial state in static fields and starts a timed demo of the game. startDemo
 * runs only when allowed by a stored flag or two mode flags. It then lowers a stored, encoded
 * attempt counter and, outside the ads flow, schedules demoTimeoutTask on demoHandler. Next it
 * counts the trial, builds an explicit intent that carries any push data, and marks the demo as
 * started. The instance methods read the SIM and profile data of the current slot. demoHandler,
 * localeManager or Start.instance, and the package and activity names must be set before startDemo
 * reaches them.
 */
package com.solsatra.android2d.demounlocker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import app.sms.ProductInfo;
import com.solsatra.android2d.demounlocker.SMSFlags;
import app.sms.SMSProfile;

import java.util.ArrayList;

public class SMSModel {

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
					SMSModel.dialogShown).toString());
			SMSUtils.log("SMSWrapperConfig.fixRestartBugWhenExitGameInSomeCase false");
			if(!SMSModel.hasRemainTime) {
				if(SMSModel.localeManager ==	 null)
					SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
				SMSModel.localeManager.restoreLocalizationDefault();
			}
			SMSUtils.log((new StringBuilder()).append("1 SMSModel: ***** s_iDemoAttempts: ").append(
					SMSModel.ageState).toString());
			// ageState is only the default when no value is stored, and it goes through decodeInt
			// just like a stored value.
			int j = SMSUtils.getPreferenceInt("PREFERENCES_DEMO_ATTEMPTS", SMSModel.ageState);
			SMSUtils.log((new StringBuilder()).append("1 SMSModel: ***** attemptRemaning: ").append(
					j).toString());
			// The ads path lowers the counter only while attempt counting is on, and it never
			// schedules a timeout.
			if(SMSModel.adsEnabled && SMSModel.dialogShown) {
				if(SMSModel.isAttemptCountingEnabled) {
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
	 * Looks up the operator of the SIM in slot currentSimSlot and returns whatever
	 * loadCacheProfile gives for it.
	 */
	public String getSlotProfileName()
	{		
		return loadCacheProfile(getSimDeviceInfoFormSlot(currentSimSlot).simOperator);
	}

	public static boolean actionInProgress = false;
	public static boolean deliveryReportEnabled = false;
	public static boolean dialogShown = false;
	public static boolean hasRemainTime = false;
	public static boolean codeEntryMode = false;

	public static Bundle pushBundle;
	public static boolean isAttemptCountingEnabled = false;	
	public static boolean demoFinished;

	public static SMSProfileManager profileManager;
	public static String countryCode = "";

	public static long countdownStartTime;
	public static boolean demoEndedFlag = false;	

	// Handler for demo feature
	public static Handler demoHandler;

	public static boolean unlockPending;
	public static boolean adsEnabled;
	public static boolean billingStarted;

	public static boolean debugLogging = false;
	public static int ageState;
	public static int currentSimSlot = 0;
	public static SMSLocaleManager localeManager;
	public static String packageName;
	public static String activityClassName;
	/**
	 * Set to elapsedRealtime at the moment the demo timeout is scheduled.
	 */
	public static long demoBaseTime;
	public static String[] adsLocations = null;

	public static ArrayList<ProductInfo> countries;
	public static ArrayList<SMSProfile> allProfiles;

	/**
	 * A single shared task. startDemo resets its owner and adsShown before each scheduling.
	 */
	public static DemoEndTask demoTimeoutTask = new DemoEndTask();

	/**
	 * Kept in encoded form and passed through decodeLong before it is used as the delay.
	 */
	public static long demoStartTime;

	public static int currentLayoutId = -1;

	public static boolean useCustomTextColor = false;

	public boolean initialFlag = true;

}
