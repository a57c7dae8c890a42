/*
 * Holds shared SMS unlock state in static fields and builds a map of SmsSession objects, one per
 * SIM slot, each wrapping an SMSDevice that carries mcc, mnc, operator and country values.
 * initSimCardValues has to run before anything reads slot data: it fills simProfilesMap once and
 * then picks and saves currentSlot. It reads SubscriptionInfo on API 22+ devices with more than
 * one SIM and phone-state permission; otherwise it uses blank devices plus the optional fallback
 * arrays. The other methods read that slot data, pass the slot's operator string to the
 * cache-check overloads, and ask the per-slot profile managers reached through Start.model whether
 * the default SMS SIM has a usable profile that is not a wap profile.
 */
package com.solsatra.android2d.demounlocker;
import android.app.Dialog;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.widget.Button;

import app.log.TextHelper;
import app.sms.SMSProfile;
import app.sms.SmsSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSModel {
	public static String currentLanguage = "";
	public static boolean isUnlockingGL;
	public static SMSProfileManager profileManager;
	public static SMSLocaleManager localeManager;
	public static int currentLayout = -1;
	public static int oldLayout = -1;
	public static boolean displayingAds;
	public static boolean isReady;
	public static int ageGate;
	/**
	 * Keyed by the slot index written as a decimal string ("0", "1", ...). It stays null until
	 * initSimCardValues builds it, and that method returns at once on every later call.
	 */
	public static HashMap<String, SmsSession> simProfilesMap;
	public static String promoImageId = "";
	public static String languageCode = "";
	public static boolean actionProfilesEnabled = false;
	public static boolean showAcceptanceScreen = false;
	public static boolean demoEnded = false;
	public static boolean isDigpLoading = false;
	public static boolean shouldContinue = false;
	public static boolean adReady = false;
	public static boolean checkingBalance = false;
	public static int adTryCount = 0;
	public static int simCount = 0;
	/**
	 * Index of the slot used for SMS. initSimCardValues sets it and also stores it under
	 * PREFERENCES_CURRENT_SIM_SLOT.
	 */
	public static int currentSlot = 0;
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
	public ArrayList<Button> buttonList;
	public boolean enabled = true;
	public Dialog dialog = null;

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
							currentSlot = subscriptionInfo.getSimSlotIndex();

							SmsSession profileFromSlot = simProfilesMap.get(currentSlot + "");
							// The default SMS slot is dropped in favour of
							// getFirstAvailableSlotIndex when the map has no session for it or its
							// device operator equals "00000", ignoring case.
							if (profileFromSlot == null || getSMSProfileListFormSlot(currentSlot).device.simOperator.equalsIgnoreCase("00000")) {
								SMSUtils.log("Can't get profile from default slot =  " + currentSlot);
								currentSlot = getFirstAvailableSlotIndex();
								TextHelper.appendIntAndLog(new StringBuilder().append("use s_currentSimSlot = "), currentSlot);
							}
						} else {
							SMSUtils.log("Can't get default sim card info of dual sim slot. So we use other slot for default sim info.");
							currentSlot = getFirstAvailableSlotIndex();
							TextHelper.appendIntAndLog(new StringBuilder().append("use s_currentSimSlot = "), currentSlot);
						}

						SMSUtils.setPreference("PREFERENCES_CURRENT_SIM_SLOT", currentSlot);
						getSimDeviceInfoFormSlot(currentSlot);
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
				currentSlot = SimUtil.getSimCount() > 1 ? SimUtil.getFirstInsertSimSlot() : 0;
				SMSUtils.setPreference("PREFERENCES_CURRENT_SIM_SLOT", currentSlot);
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
										Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(p);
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
						Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(tempProfile);
					}
				}
			}
			/**Check sim primary is ready*/
			int state = SimUtil.getSimStateFromSlotIndex(currentSlot);
			if (state != 5) {
				SMSUtils.log("******State of primary sim is not ready. state = " + state);
				return false;
			}
			if (Start.model.getSMSProfileListFormSlot(currentSlot) == null) {
				SMSUtils.log("****** Profile of primary sim is null");
				return false;
			}
			if (!Start.model.getSMSProfileListFormSlot(currentSlot).isNetworkReady()) {
				SMSUtils.log("****** Profile of primary sim is not available");
				return false;
			}
			SMSProfile profile = null;
			// In action mode the DIGP profile is the one tested; otherwise the slot's current
			// profile is.
			if (actionProfilesEnabled) {
				profile = Start.model.getSMSProfileManagerFormSlot(currentSlot).digpProfile;
			} else {
				profile = Start.model.getSMSProfileManagerFormSlot(currentSlot).getCurrentProfile();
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
		SMSDevice simDeviceInfoFormSlot = getSimDeviceInfoFormSlot(currentSlot);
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
		SMSDevice simDeviceInfoFormSlot = getSimDeviceInfoFormSlot(currentSlot);
		String simOperator = simDeviceInfoFormSlot.simOperator;
		return loadCacheDIGPProfileForPromoBuild(simOperator);
	}
}
