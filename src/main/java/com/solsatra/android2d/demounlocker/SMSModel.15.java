/*
 * Keeps the static state of an SMS unlock flow for a time-limited demo and builds the texts shown
 * on its buy screen. Profile data is read by numeric section and index through the current slot's
 * profile manager; when the promo flag is on, the DIGP profile is used instead. PauseDemo and
 * ResumeDemo must alternate: pause saves the remaining demo time and cancels the timeout task, and
 * resume reposts the task and rebases the clock. The ad availability check runs on its own thread
 * and writes flags that both timer methods read. Carrier and MCC/MNC matching parse the carrier
 * list held in profile property 3.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Button;

import app.sms.ProductInfo;
import app.sms.SMSProfile;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;

public class SMSModel
{
    public static ProductInfo s_productInfo;
    public static String s_savedText = "";
    public static boolean s_isInitialized;
    public static int s_currentState;
    public static boolean s_dialogShown;
    public static boolean s_isActive;
    public static boolean s_tnbAdsEnabled;
    public static SMSProfileManager s_profileManager;
    public static SMSLocaleManager s_localeManager;
    public static int s_selectedIndex = -1;
    public static String s_currentNetworkName;
    public static String s_packageName;
    public static int s_counter;
    public static ArrayList<SMSProfile> s_profileList;
    public static ArrayList<SMSProfile> s_embeddedProfileList;
    public static boolean s_isReady = false;
    public static String s_countryCode = "";
    public static String s_currentGameLanguage = "";
    public static boolean s_isSMSLiving = false;
    public static boolean s_tnbAdsAvailable = false;
    public static boolean s_buttonPressed = false;
    public static boolean hasRemainTime = false;
    public static boolean s_isSMSFreezing = false;
    public static boolean s_usingTnBPromo = false;
    public static boolean s_isProfileTextEnabled = false;
    public static boolean s_isLegalTextEnabled = false;
    public static boolean s_enUnconnected = false;
    public static boolean s_ageCheckEnabled = false;
    public static boolean s_ageGateAcceptanceRequired = true;
    public static boolean s_isChecked = false;
    public static boolean s_isPending = false;
    public static int s_retryCount = 0;
    public static int s_stepIndex = 0;
    public static String[] s_adsLocations = null;
    public static boolean is_inited_profile = false;

    public ArrayList<Button> buttonList;
    public boolean enabled = true;
    public Dialog dialog = null;

    /**
     * Stored encoded; SMSUtils.decodeLong turns it into the total demo length in milliseconds,
     * which PauseDemo and ResumeDemo measure elapsed time against.
     */
    public static long s_demoStartTime;
    /**
     * Remaining demo milliseconds, captured by PauseDemo and reset to zero by ResumeDemo once the
     * task is reposted.
     */
    public static long s_countdownStartTime;
    public static boolean s_isDemo = false;
    /**
     * SystemClock.elapsedRealtime reference point; the time elapsed in the demo is the current
     * elapsed realtime minus this value.
     */
    public static long s_demoBaseTime;
    /**
     * A single shared instance, so that removeCallbacks in PauseDemo cancels exactly the task
     * posted by ResumeDemo.
     */
    public static DemoEndTask s_demoTimeoutTask = new DemoEndTask();

    public static boolean s_isDemoPaused = false;
    /**
     * While this is null, PauseDemo and ResumeDemo do nothing.
     */
    public static Handler s_demoHandler;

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
        if ( s_countryCode.equals("TR") )
            s_dialogShown = true;
    }
    
    public static boolean IsSMSLiving() {
        return s_isSMSLiving;
    }
    
    public static void PauseDemo() {
        SMSUtils.log("1 SMSModel: PauseDemo remainTime: " + hasRemainTime + " s_isDemo " + s_isDemo);
        // When SMS is frozen and there is no remaining time, the timer is left untouched;
        // ResumeDemo uses the same guard.
        if (s_isSMSFreezing && !hasRemainTime)
            return;
        
	    // Pauses only when the ad path is not both enabled and available, a handler exists, the
	    // demo is running and not already paused, and the demo-end preference is set; the paused
	    // flag stops a second pause from recomputing the remaining time.
	    if( (!s_tnbAdsEnabled || !s_tnbAdsAvailable) && s_demoHandler != null && !s_isDemoPaused && s_isDemo 
	        && SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {

	        // Remaining time is the total minus the time since the base; for example, a decoded
	        // total of 600000 with the base 100000 ms ago leaves 500000.
	        s_countdownStartTime = SMSUtils.decodeLong(s_demoStartTime) - (SystemClock.elapsedRealtime() - s_demoBaseTime);

            SMSUtils.log("SMSModel: PauseDemo remainTime: " + s_countdownStartTime);

	        // Without this the timeout task would still fire and end the demo while it is paused.
	        s_demoHandler.removeCallbacks(s_demoTimeoutTask);
	        
	        s_isDemoPaused = true;	        	        	        
	    }
	}

	public static void ResumeDemo() {
        SMSUtils.log("1 SMSModel: ResumeDemo remainTime: " + hasRemainTime + " TnB+Ads is avalable =  " + s_tnbAdsAvailable + " s_isDemo " + s_isDemo);
	    if (s_isSMSFreezing && !hasRemainTime) {
	        return;
	    }
	    
        // Unlike PauseDemo, this does not check the demo-end preference, so it relies on the
        // paused flag that only PauseDemo sets.
        if( (!s_tnbAdsEnabled || !s_tnbAdsAvailable) &&
            s_demoHandler != null &&
            s_isDemoPaused &&
            s_isDemo ) {
            
            SMSUtils.log("2 SMSModel: ResumeDemo remainTime: " + s_countdownStartTime);
            
            // With more than one second left, the task is posted for the exact remainder; shorter
            // remainders are rounded up to a fixed one-second delay.
            if(s_countdownStartTime > 1000) {
                s_demoHandler.postDelayed(s_demoTimeoutTask,
                                      s_countdownStartTime);
                // Moves the base back so that total minus elapsed equals the remainder again: with
                // a total of 600000, a remainder of 500000 and now at 2000000, the base becomes
                // 1900000, and a pause 10000 ms later computes 490000.
                s_demoBaseTime = SystemClock.elapsedRealtime() - (SMSUtils.decodeLong(s_demoStartTime) - s_countdownStartTime);
            }
            else {
                // In this branch the base is not moved, so the delay is a fixed one second.
                s_demoHandler.postDelayed(s_demoTimeoutTask, 1000);
            }

            s_countdownStartTime = 0;
            
            s_isDemoPaused = false;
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
        if (s_usingTnBPromo && SMS.s_useDigpProfile) {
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
            s_currentGameLanguage = "EN";
        }

        SMSUtils.log("******************** getBuyText() ******************* s_currentGameLanguage "
                + s_currentGameLanguage + " useTnBPromo " + s_usingTnBPromo);

        // Here the promo flag alone selects the DIGP profile, without checking
        // SMS.s_useDigpProfile.
        SMSProfile buyProfile = s_usingTnBPromo ? getSMSProfileManagerFormCurrentSlot().digpProfile : getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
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
        if (!TextUtils.isEmpty(s_currentGameLanguage)) {
            res = getResourceLocalize(s_currentGameLanguage);
        }
                
        // resultText stays null unless an SMS was already sent; isInfoInvalid then decides whether
        // to fall back to section 14, index 2.
        if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
            resultText = buyProfile.readProperty(14, 3);
        }
                
        if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText)) {
            resultText = buyProfile.readProperty(14, 2);
            
            if (s_isProfileTextEnabled && s_isLegalTextEnabled) {
                String language_code = s_currentGameLanguage;
                // Without a game language, the original locale's language is used; a null locale
                // manager raises NullPointerException before that static is read.
                if (TextUtils.isEmpty(language_code)) {
                    if (s_localeManager == null) {
                        throw new NullPointerException();
                    }
                    language_code = SMSLocaleManager.s_originalLocale.getLanguage();
                }

                String keyProfile = "";
                String keyLang = "";
                // For profile type "2", the cached XML profile (the slot profile, or the DIGP
                // cache when promo is on) gives a key name (property 0) and key language (section
                // 14, index 0) to compare against.
                if (Start.getProfileType().equalsIgnoreCase("2")) {
                    SMSProfile profile;
                    if (!s_usingTnBPromo) {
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
            if (!s_isProfileTextEnabled) {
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

        if (!s_currentGameLanguage.equals("") && s_currentGameLanguage != null) {
            res = getResourceLocalize(s_currentGameLanguage);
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
        if ((getSMSProfileManagerFormCurrentSlot().isInfoInvalid(resultText) || !UtilsWrapper.hasConnectivity()) && s_usingTnBPromo) {
            SMSUtils.log("profile not have unlock_buy_screen text");
            
            String pr = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
            String gl = SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE");
            String gl2 = s_currentGameLanguage;
            if (gl2 == null || gl2.equalsIgnoreCase("")) {
                gl2 = gl;
            }
            resultText = getSMSProfileManagerFormCurrentSlot().getProfileText(pr, "unlock_buy_screen", "any", gl2);
        }
        
        // Legal text from the text list is skipped for promo builds; in this method, type "0" also
        // qualifies once an SMS was sent.
        if (s_isProfileTextEnabled && s_isLegalTextEnabled && !s_usingTnBPromo) {
            String language_code = s_currentGameLanguage;
            if (TextUtils.isEmpty(language_code)) {
                if (s_localeManager == null) {
                    throw new NullPointerException();
                }
                language_code = SMSLocaleManager.s_originalLocale.getLanguage();
            }
            String keyProfile = "";
            String keyLang = "";
            if (Start.getProfileType().equalsIgnoreCase("2") && !s_usingTnBPromo) {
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
        SMSProfile buyProfile = s_usingTnBPromo ? getSMSProfileManagerFormCurrentSlot().digpProfile : getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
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
	    if (!s_ageCheckEnabled) {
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
            s_ageCheckEnabled = false;
            s_ageGateAcceptanceRequired = true;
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
        if (s_tnbAdsEnabled && !s_tnbAdsAvailable) {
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

                            // Status 2 means available. The first location sets s_tnbAdsAvailable,
                            // with offline full-screen ads as a fallback; the second sets
                            // s_buttonPressed and can only add to availability. Locations after
                            // the second are checked, but their results are not used.
                            if (i == 0) {
                                s_tnbAdsAvailable = SMSUnlockGLAds.isAdsLocationAvailable() == 2;
                                if(!s_tnbAdsAvailable) {
                                    if (SMSUnlockGLAds.isOfflineFullScreenAdsAvailable()) {
                                        s_tnbAdsAvailable =  true;
                                    }
                                }
                                SMSUtils.log(" SMSModel: TnB+Ads is avalable =  " + s_tnbAdsAvailable);
                            } else if (i == 1) {
                                s_buttonPressed = SMSUnlockGLAds.isAdsLocationAvailable() == 2;
                                // These flags are written on this thread, and once availability is
                                // true, PauseDemo and ResumeDemo skip all timer handling.
                                s_tnbAdsAvailable = s_tnbAdsAvailable || s_buttonPressed;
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
}
