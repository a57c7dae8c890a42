/*
 * Decides which purchase flow the demo-unlock screens take for a SIM slot, and supplies the
 * profile data those screens display. getAction matches the SIM's MCC or ISO country against the
 * countries built by getAvaiableCountries. It then picks a current SMS profile on the slot's
 * profile manager, restores the wrapper locale from that profile and caches the resulting action
 * code in lastAction. The price getters read properties of the profile getAction chose, so they
 * depend on it having run first. All state lives in public static fields, and initProfile loads
 * the profiles, waits for parsing to finish and then runs the action and price logic.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Button;

import app.sms.FeatureFlags;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import app.sms.SmsSession;

import java.util.ArrayList;
import java.util.HashMap;

///////////////////////////////////////////////
// SMS GETTERS SETTERS AND DATA REQUESTS
///////////////////////////////////////////////
public class SMSModel {
    /**
     * Filled by getAction from getAvaiableCountries. The matching loops read each entry's currency
     * field as pipe-separated MCC codes and its sku field as a two-letter ISO country code.
     */
    public static ArrayList<ProductInfo> profileList; // countries of the available profiles
    public static String packageName = "";
    /**
     * Cached result of getAction, where -1 means not computed yet. Otherwise it is 0, 1, 2, 3 or
     * 4, set by the branch that ended the last full run. Only calls for defaultSlot reuse it, but
     * every full run overwrites it for whatever slot it was asked about.
     */
    public static int lastAction = -1; // is called many times --> use cached value
    public static int defaultProfileIndex;
    public static boolean acceptanceShown;
    public static boolean countrySelectionDone;
    public static SMSProfileManager profileManager;
    public static SMSLocaleManager localeManager;
    public static int currentLayoutId = -1;
    public static int lastLayoutId = -1;
    public static boolean glClubEnabled;
    public static boolean unlockPending;
    public static String currentNetworkName;
    public static String operatorName;
    public static String carrierName;
    /**
     * Keyed by the slot number as a string, such as "0" or "1". Each session carries that slot's
     * profileManager and device, which the two FormSlot getters return.
     */
    public static HashMap<String, SmsSession> simProfilesMap;
    public static ArrayList<SMSProfile> carrierProfiles;
    public static ArrayList<SMSProfile> allProfiles;
    public static boolean wrapperShown = false;
    public static String countryCode = "";

    // profile locale
    public static String currentLanguage = "";

    public static boolean promoBuildEnabled = false;
    /**
     * When set, getAction uses promo or DIGP profiles instead of filtering by country, and
     * getAvaiableCountries puts an International entry first.
     */
    public static boolean actionProfilesEnabled = false;
    public static boolean isInitProfileListForTnB = false;
    public static boolean isInitProfileListForDIGP = false;
    public static boolean balanceChecked = false;
    public static boolean debugLogging = false;
    public static boolean demoEndedFlag = false;
    public static boolean adsPending = false;
    public static int mainMenuId = 0;
    /**
     * Only getAction calls for this slot may be answered from lastAction.
     */
    public static int defaultSlot = 0;
    /**
     * Set by initProfile once profile parsing has finished or its wait was cut short.
     */
    public static boolean isProfileInited = false;
    public ArrayList<Button> buttonList;
    public boolean firstShow = true;
    public Dialog dialog = null;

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
            Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(theOne);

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
                    Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(carrierProfiles.get(0));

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
                    Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(p);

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

                Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(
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

                    Start.model.getSMSProfileManagerFormSlot(slot).setCurrentProfile2(carrierProfiles.get(0));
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
        if (actionProfilesEnabled && promoBuildEnabled) {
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

        String priceWithoutTaxes = SMS.priceTextWithoutTaxes;
        // Price texts are computed only while the tax-free text is still null or empty, so later
        // calls keep the first result.
        if (priceWithoutTaxes == null || priceWithoutTaxes.equalsIgnoreCase("")) {
            // Only actions 4 and 2 produce a price text; any other action clears both texts.
            if (getAction() != 4 && getAction() != 2) {
                SMS.priceTextWithoutTaxes = "";
                SMS.priceText = "";
            } else {
                // An SFR profile flagged during action detection clears the texts instead of
                // showing a price. getPriceTextWithoutTaxes runs in either case.
                if (!SMS.sfrProfileFlag) {
                    SMS.priceText = getPriceText();
                } else {
                    SMS.priceTextWithoutTaxes = "";
                    SMS.priceText = "";
                }
                getPriceTextWithoutTaxes();
            }
        }
    }
}
