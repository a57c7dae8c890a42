/*
 * Decides which purchase screen to show for the current SIM slot (country selection, carrier
 * selection, the SMS buy menu or the WAP store) and keeps the flow's state in static fields that
 * every instance shares. The country list is loaded lazily on the first selectOperator call and
 * reused after that. selectOperator settles on a country, narrows the slot's profiles to that
 * country, and then sets a current profile automatically or leaves the choice to the user.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;

import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.ProductInfo;
import app.sms.SMSProfile;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Only active and dialog belong to each instance; every other field is static, so a value written
 * during one call is seen by every later call and by every object.
 */
public class SMSModel {
    public static ArrayList<ProductInfo> countries;
    public static ProductInfo selectedCountry;
    public static String cachedProfileText = "";
    public static boolean buyDialogRequired;
    public static boolean billingStarted;
    public static int defaultProfileIndex;
    public static String packageName = "";
    public static String carrierName = "";
    public static boolean acceptanceShown;
    public static boolean adsPending;
    public static SMSProfileManager profileManager;
    public static int currentLayoutId = -1;
    public static boolean unlockPending;
    public static boolean carrierSelectionShown;
    public static String operatorName;
    public static ArrayList<SMSProfile> carrierProfiles;
    public static ArrayList<SMSProfile> allProfiles;
    public static boolean demoEnded = false;
    public static boolean buyMenuShown = false;
    public static String currentLanguage = "";
    public static boolean actionProfilesEnabled = false;
    public static boolean adsDismissed = false;
    public static boolean countrySelectionDone = false;
    public static boolean profileSelected = false;
    public static int cachedSlotCount = 0;
    public boolean active = true;
    public Dialog dialog = null;

    public final void selectOperator() {
        // The country list is fetched only once; if the fetch returns null, the next call fetches
        // again.
        if (countries == null) {
            countries = getAvaiableCountries();
        }
        ArrayList<ProductInfo> list = countries;
        // With no countries available at all, the flow goes straight to the WAP store.
        if (list == null) {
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
            if (productInfo.profiles != null) {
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
                    carrierProfiles = Start.model.getSMSProfileManagerFormCurrentSlot().getPromoProfilesFromCountry(productInfo.countryCode, SMSProfileManager.getProfileType());
                    allProfiles = Start.model.getSMSProfileManagerFormCurrentSlot().getPromoProfilesFromCountry(productInfo.countryCode, 0);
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
                    Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile2(sMSProfile);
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
                        // non-empty mnc and either defaultProfileIndex is at most 0 or property 3
                        // is null or starts with "*". Example: with index 2, property "*10" and
                        // mnc "01" it is chosen; with index 2 and property "410" the carrier
                        // screen opens.
                        if ((defaultProfileIndex <= 0 || str == null || str.startsWith("*"))
                                && mnc != null
                                && !mnc.equalsIgnoreCase("")) {
                            SMSUtils.log(" setCurrentProfile at selectOperator 2 ");
                            Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile2(carrierProfiles.get(0));
                            currentLanguage = getCurrentProfileProperty(14, 0);
                            // A WAP profile stays current but opens the store instead of the SMS
                            // buy menu.
                            if (checkWapProfile(carrierProfiles.get(0))) {
                                openWapStore();
                            } else {
                                SMSUtils.log(" setCurrentProfile at selectOperator 3 ");
                                Start.model.getSMSProfileManagerFormCurrentSlot().setCurrentProfile2(carrierProfiles.get(0));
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
}
