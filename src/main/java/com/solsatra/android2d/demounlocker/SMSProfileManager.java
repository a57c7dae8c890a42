/*
 * Keeps the carrier purchase profiles for one device and slot. It loads them from a server
 * response, from a response cached under the SIM operator, or from embedded text files, chooses a
 * current profile, and serves the localized legal and buy-screen texts that go with it.
 * loadProfilesFromServer sends a request through SMSXPlayer and polls until the connection is
 * idle; on an error or an empty reply it falls back to loadProfilesFromCache or
 * loadProfilesFromData. The server and cache paths rebuild mapProfiles and end in
 * setCurrentProfile, which saves the chosen id, currency and price, and getCurrentProfile later
 * restores the profile lazily from that saved id. Text lookups go through profileTexts and
 * tncByProfileId, filled by loadProfileTexts and loadTncProfiles, and fall back to English and to
 * profile id "0". Much state is shared through static fields of SMSModel, SMS, Start and Wallet,
 * and m_device must be set before the loaders or lookups run.
 */
package com.solsatra.android2d.demounlocker;

import android.telephony.TelephonyManager;

import app.sms.MapPair;
import app.sms.SMSProfile;

import com.solsatra.android.GloftLBPH.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * One manager holds the profile state of one slot. Two steps can still read another instance's
 * profile: getProfileText asks Start.model.getSMSProfileManagerFormCurrentSlot() for the profile
 * that picks the delivery type, and loadProfilesFromCache reads slot 7 of property 14 from the
 * current slot's profile manager.
 */
public class SMSProfileManager
{
    /**
     * Source of the SIM state, simOperator, mcc and mnc that nearly every method here reads. It
     * must be assigned before any of them runs, because only refreshSimInfo checks it for null.
     */
    public SMSDevice m_device;
    /** Language switches: keep the language saved with a sent SMS, follow the game's language, prefer the local promo texts. */
    public boolean restoreSavedLanguage = true;
    public boolean useGameLocalization = false;
    public boolean forceLocalTexts = false;
    /** Lets the carrier list be picked automatically. */
    public boolean enabled = true;

    /** Reads the SIM's operator data again (after a carrier was matched by its MCC/MNC). */
    public void refreshSimInfo()
    {
        if (m_device != null)
            m_device.init();
    }

    /**
     * Maps an MCC to a ';'-separated country record whose third field lists carriers separated by
     * '~', each written as name<mccmnc|mccmnc...>standardId|promoId|clubId. getProfileIdByMccMnc,
     * getPromoProfilesFromCountry and getCarrierNamesInCountry all parse it that way. No method
     * here assigns it, so it must be set from outside before those calls.
     */
    public HashMap<String, String> countryProfileMap;
    /**
     * Profiles keyed by their property 0 id. loadProfilesFromData replaces it with every enabled
     * embedded profile. The server and cache loaders replace it with a map holding only the parsed
     * current profile, and a later loadProfilesFromData on those paths replaces that one-entry map
     * again. It stays null until a loader runs, so getProfileById needs a loader to have run
     * first.
     */
    public HashMap<String, SMSProfile> mapProfiles;
    /**
     * Assigned only through setCurrentProfile, and only when its SIM check passes.
     * getCurrentProfile treats null as not yet chosen and tries to restore the profile from the
     * preferences.
     */
    public SMSProfile currentProfile;
    /**
     * The standard, promo and club slots are filled by the action-profile branches of the loaders:
     * parsed types 0, 1 and 2 of the server or cached response, or ids found with
     * getProfileIdByMccMnc in embedded data. Whenever setCurrentProfile succeeds, it also saves
     * the standard profile's property 10 as the standard price.
     */
    public SMSProfile standardProfile = null;
    public SMSProfile promoProfile = null;
    public SMSProfile glclubProfile = null;
    public SMSProfile digpProfile = null;
    public SMSProfile walletProfile = null;
    public SMSProfile backupProfile = null;
    public SMSProfile secondBackupProfile = null;
    /**
     * Profile id to the whole text line from the profileTexts file, with every '|' removed.
     * getProfileText fills it lazily through loadProfileTexts, and it stays null when that file
     * cannot be read.
     */
    public HashMap<String, String> profileTexts;
    /**
     * Profile id to a MapPair whose first map holds terms texts and whose second map holds
     * buy-screen texts, both keyed by language code, as built by loadTncProfiles. getTncText and
     * getBuyScreenText read the entry "0" without a null check, so the file must define that
     * profile whenever a lookup can miss.
     */
    public HashMap<String, MapPair> tncByProfileId;
    
    public SMSXPlayer xplayer_instance;
    
    public boolean cacheEnabled = false;
    /**
     * Cleared at the start of loadProfilesFromCache and by a successful server load. It is set to
     * true only at the very end of loadProfilesFromCache, so it is true only after the cached path
     * has finished its language check.
     */
    public boolean profilesReady = false;
    
    /**
     * Sets the current SMS profile and stores its id, currency and price in the preferences.
     * @return false if the profile was set, true otherwise
     */
    public boolean setCurrentProfile(SMSProfile profile)
    {
        boolean isSetProfileSuccess = true;
        String message;

        // A null profile is only logged; currentProfile and the preferences are left unchanged.
        if (profile == null)
        {
            message = ("setCurrentProfile(): Not a valid key or SMSProfile");
            SMSUtils.log(message);
            return isSetProfileSuccess;
        }

        SMSUtils.log(" m_device.getSIMState() " + m_device.getSimState2() +  " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (m_device.getSimState2() == TelephonyManager.SIM_STATE_ABSENT) );
        SMSUtils.log( " m_device.getSIMState() " + m_device.getSimState2() +  " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (m_device.getSimState2() == TelephonyManager.SIM_STATE_UNKNOWN));
                
        // The SIM counts as in service only when its state is neither ABSENT nor UNKNOWN and
        // simOperator is non-null, not empty and not "00000". getProfilesList2 uses the same test,
        // and getCurrentProfile returns null in the opposite cases.
        String mccmnc = m_device.simOperator;
        
        SMSUtils.log("1 mccmnc: " + mccmnc + " mccmnc != null: " + (mccmnc != null) + " mccmnc.equalsIgnoreCase() " + mccmnc.equalsIgnoreCase(""));
        
        // without a SIM card in service the profile is only set when the buy dialog is required
        if (
                 SMSModel.buyDialogRequired == true || 
                 ((m_device.getSimState2() != TelephonyManager.SIM_STATE_ABSENT) && (m_device.getSimState2() != TelephonyManager.SIM_STATE_UNKNOWN) && mccmnc != null && !mccmnc.equalsIgnoreCase("") && !mccmnc.equalsIgnoreCase("00000")) )
        {
            
            message = "setCurrentProfile(): profile id: " + profile.getProperty(0);
            SMSUtils.log(message);
            
            if (!SMSModel.actionProfilesEnabled)
            {
                SMSUtils.log("getProperty(SMSProfile.PROFILE_LANGUAGES, SMSLanguage.LANGUAGE_CODE) " + profile.readProperty(14, 0));
            }

            currentProfile = profile;

            // The key adds the device MCC and MNC, so each network keeps its own remembered
            // profile. With mcc "123" and mnc "45" the key is PREFERENCES_SELECTED_PROFILE12345,
            // the same key that getCurrentProfile reads back.
            SMSUtils.setPreference("PREFERENCES_SELECTED_PROFILE" + m_device.mcc + m_device.mnc, currentProfile.getProperty(0));
            SMSUtils.setPreference("PREFERENCES_PROFILE_CURRENCY", currentProfile.getProperty(16));
            SMSUtils.setPreference("PREFERENCES_PROFILE_PRICE", currentProfile.getProperty(10));

            // The standard price is saved next to the current one, so when the current profile is
            // the promo one, both prices are in the preferences.
            if (standardProfile != null)
                SMSUtils.setPreference("PREFERENCES_PROFILE_PRICE_STANDARD", standardProfile.getProperty(10));

            isSetProfileSuccess = false;
        }
        else
        {
            message = " setCurrentProfile No sim card insert or Sim card is no service ";
            SMSUtils.log(message);
            return isSetProfileSuccess;
        }

        return isSetProfileSuccess;
    }

    public SMSProfile getCurrentProfile()
    {
        SMSUtils.log(" getCurrentProfile currentProfile == null? " + (currentProfile == null));

        // Lazy resolution runs only while no profile is set. Once currentProfile is assigned, it
        // is returned without checking the SIM again.
        if (currentProfile == null)
        {
            // In action-profile builds with a wrapper launch pending, a set DIGP profile wins. It
            // is returned without being stored in currentProfile, so the next call goes through
            // this branch again.
            if (SMSModel.actionProfilesEnabled && SMS.wrapperLaunchPending == true)
            {
                if (digpProfile != null)
                {
                    return digpProfile;
                }
            }

            SMSUtils.log(" m_device.getSIMState() " + m_device.getSimState2() +  " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (m_device.getSimState2() == TelephonyManager.SIM_STATE_ABSENT) );
            SMSUtils.log( " m_device.getSIMState() " + m_device.getSimState2() +  " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (m_device.getSimState2() == TelephonyManager.SIM_STATE_UNKNOWN));
            
            String mccmnc = m_device.simOperator;
            
            SMSUtils.log("2 mccmnc: " + mccmnc + " mccmnc != null: " + (mccmnc != null) + " mccmnc.equalsIgnoreCase() " + mccmnc.equalsIgnoreCase(""));
            
             // Unlike setCurrentProfile, buyDialogRequired does not bypass this test, so without a
             // SIM in service the result is null even when the buy dialog is required.
             if (((m_device.getSimState2() == TelephonyManager.SIM_STATE_ABSENT) || (m_device.getSimState2() == TelephonyManager.SIM_STATE_UNKNOWN) || mccmnc.equalsIgnoreCase("") || mccmnc.equalsIgnoreCase("00000")))
             {
                 SMSUtils.log(" getCurrentProfile No sim card insert ");
                 return null;
             }

            // Restores the id that setCurrentProfile stored for this MCC/MNC, and
            // setCurrentProfile then saves it again along with currency and price. If that id is
            // not a key of mapProfiles, setCurrentProfile receives null, logs it, and
            // currentProfile stays null.
            String mMccMnc = SMSUtils.getPreferenceString("PREFERENCES_SELECTED_PROFILE" + m_device.mcc + m_device.mnc);

            if (mapProfiles == null) SMSUtils.log("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
	        else setCurrentProfile(mapProfiles.get( mMccMnc));
        }
		
        // Can still be null: no SIM in service, no map loaded, or no usable remembered id.
        return currentProfile;
    }

    /**
     * Resolves a terms text in this order: the profile's own language, then "es" when the language
     * is "le", then the profile's "en", then profile "0" in the language, then profile "0" in
     * "en". For lang "ec_EC" the code becomes "ec" and then "le", so a profile with only an "es"
     * text returns that text. lang must not be null.
     */
    public String getTncText(String id, String lang)
    {
        // Codes shorter than two characters, including the empty string, fall back to "en". Longer
        // ones such as "en_US" are cut to "en" below.
        if (lang.length() < 2)
            lang = "en";

        if (lang.length() > 2)
            lang = lang.substring(0,2);
        
        String finalTnC = null;
        lang = lang.toLowerCase();
        
        // The code "in" is looked up as "id" and "ec" as "le"; getProfileText applies the same two
        // substitutions.
        if (lang.equalsIgnoreCase("in"))
            lang = "id";
        
        if (lang.equalsIgnoreCase("ec"))
            lang = "le";
        
        MapPair p = tncByProfileId.get(id);
        
        if (p != null && p.first != null)
        {
            finalTnC = p.first.get(lang);
            
            if (finalTnC != null)
            {
                return   finalTnC;
            }
            
            // Only "le" gets a second language before English; every other missing language goes
            // straight to "en".
            if (lang.equalsIgnoreCase("le"))
            {
                finalTnC = p.first.get("es");
                
                if (finalTnC != null)
                {
                    return   finalTnC;
                }
            }
            
            finalTnC = p.first.get("en");
            
            if (finalTnC != null)
            {
                return finalTnC;
            }
        }
        
        // Both global lookups assume tncByProfileId has an entry "0" with a non-null first map.
        // The result is null when that entry has neither the language nor "en".
        finalTnC = tncByProfileId.get("0").first.get(lang);
        
        if (finalTnC == null)
            finalTnC = tncByProfileId.get("0").first.get("en");
        
        return finalTnC;
    }
    
    /**
     * Same language rewriting and fallback chain as getTncText, but over MapPair.second, which
     * holds the texts gathered from the buyscreen: lines of the terms file.
     */
    public String getBuyScreenText(String id, String lang)
    {
        if (lang.length() < 2)
            lang = "en";

        if (lang.length() > 2)
            lang = lang.substring(0,2);
        
        String finalBuyScreenTxt = null;
        lang = lang.toLowerCase();
        
        if (lang.equalsIgnoreCase("in"))
            lang = "id";
        
        if (lang.equalsIgnoreCase("ec"))
            lang = "le";
        
        MapPair p = tncByProfileId.get(id);
        
        if (p != null && p.second != null)
        {
            finalBuyScreenTxt = p.second.get(lang);
            
            if (finalBuyScreenTxt != null)
            {
                return   finalBuyScreenTxt;
            }
            
            if (lang.equalsIgnoreCase("le"))
            {
                finalBuyScreenTxt = p.second.get("es");
                
                if (finalBuyScreenTxt != null)
                {
                    return   finalBuyScreenTxt;
                }
            }
            
            finalBuyScreenTxt = p.second.get("en");
            
            if (finalBuyScreenTxt != null)
            {
                return finalBuyScreenTxt;
            }
        }
        
        finalBuyScreenTxt = tncByProfileId.get("0").second.get(lang);
        
        if (finalBuyScreenTxt == null)
            finalBuyScreenTxt = tncByProfileId.get("0").second.get("en");
        
        return finalBuyScreenTxt;
    }

    /**
     * Parses the embedded profile file line by line. Returns the first enabled profile whose
     * property 3 passes SMSModel.checkMCCMNC for this device's MCC/MNC, or null. Each line is a
     * ';'-separated field list in which every field, the last one included, must end with ';',
     * because each of the PROFILE_MAX fields is cut at the next ';'. Lines read before the match
     * bump the global counters turkeyProfileCount, sfrProfileCount and wapProfileCount, so every call
     * adds to them again.
     */
    public SMSProfile loadProfileFromEmbeddedList()
    {
        // Uses the same DefaultProfiles filter, field 2 breakdown and property 14 split as
        // loadProfilesFromData, with two differences: field 17 is kept under its own index, and
        // the Turkey counter needs an exact match. Instead of storing every profile, it stops at
        // the first line that matches.
        SMSUtils.log("********* SMSProfileManager: load profile follow MCC & MNC from Embeed List *********");

        SMSProfile profile = null;
        // Action-profile builds read profilesPromo and other builds read profiles. Both are split
        // on newlines, so each profile is one line.
        String[] lines = SMSUtils.readTextFile(SMSModel.actionProfilesEnabled ? "profilesPromo" : "profiles", "UTF-8", "\n");
        if (lines == null)
        {
            SMSUtils.log(SMSModel.actionProfilesEnabled ? "profilesPromois null" : "profilesis null");
            return null;
        }

        // DefaultProfiles is split on ';' into the ids that may be parsed. Lines whose leading id
        // is not listed are skipped before any field is read.
        String[] defaultProfilesEnabled = SMSUtils.readTextFile("DefaultProfiles", "UTF-8", ";");
        
        for (int i = 0; i < lines.length; i++)
        {
            boolean profileEnabled = false;
            int propStartIdx = 0, propEndIdx = 0, propID = 0;
            // The id is the text before the first ';'; for "7;x;..." it is "7".
            propEndIdx = lines[i].indexOf(';', propStartIdx);
            String id = lines[i].substring(0, propEndIdx);

            // a single "0" entry enables every profile
            if(defaultProfilesEnabled.length == 1 && defaultProfilesEnabled[0].equals("0"))
                profileEnabled = true;
            else
            for(int p=0; p<defaultProfilesEnabled.length; ++p)
                if(defaultProfilesEnabled[p].equals(id))
                {
                    profileEnabled = true;
                    break;
                }

            if(!profileEnabled)
                continue;

            profile = null;

            // Field n becomes property n, apart from the special cases below. propStartIdx moves
            // just past each ';', so the (n+1)-th ';' ends field n.
            while (propID < SMSProfile.PROFILE_MAX)
            {
                propEndIdx = lines[i].indexOf(';', propStartIdx);

                String s_temp = lines[i].substring(propStartIdx, propEndIdx);

                // Field 0 builds the profile from its id, and every later branch writes into that
                // profile, so the id must be the first field of the line.
                if(propID == 0)
                    profile = new SMSProfile(s_temp);
                else if(propID == 2)
                {
                    String s_mcc = null, s_name = null, s_sivo_link = null, s_country_code = null, s_mcc_list = null;
                    // Field 2 has the form "name(mcc:CC:link:mccList)", and CC is taken as
                    // exactly the two characters after the first ':'. Example:
                    // "Name(123:AB:link:123|124)" gives name "Name", mcc "123", code "AB", link "link"
                    // and mccList "123|124". Without '(' the whole field is the name and the other
                    // four stay null.
                    int mccIndex = s_temp.indexOf('(');

                    if (mccIndex != -1)
                    {
                        int sivoLinkIndex = s_temp.indexOf(':', mccIndex);

                        s_name = s_temp.substring(0, mccIndex);
                        s_mcc = s_temp.substring(mccIndex + 1, sivoLinkIndex);

                        // sivoLinkIndex points at the ':' after the MCC, so the code is the two
                        // characters after it. A longer code is cut to two characters, while the
                        // link search below still finds the next ':' by searching rather than
                        // counting.
                        s_country_code = s_temp.substring(sivoLinkIndex + 1, sivoLinkIndex + 3);

                        // Moves to the character after the second ':'. With a second ':' but no
                        // third, as in "Name(123:AB:link)", sivoLinkEnd is -1 and both the link
                        // and mccList stay null.
                        sivoLinkIndex = s_temp.indexOf(':', sivoLinkIndex + 1) + 1;
                        int sivoLinkEnd = s_temp.indexOf(':', sivoLinkIndex);

                        if(sivoLinkEnd != -1)
                        {
                            s_sivo_link = s_temp.substring(sivoLinkIndex, sivoLinkEnd);

                            sivoLinkEnd ++;
                            int mccListEnd = s_temp.indexOf(')', sivoLinkEnd);

                            s_mcc_list = s_temp.substring(sivoLinkEnd, mccListEnd);
                        }
                    }
                    else
                    {
                        s_name = s_temp;
                    }

                    // The five values are stored as name, mcc, country code, link, mccList, and
                    // readers index property 2 in that order.
                    profile.writeProperty(
                            2,
                            new String[]
                            {
                                    s_name, s_mcc, s_country_code, s_sivo_link, s_mcc_list
                            }
                            );

                    if (s_temp.equals("s_isTurkey(90:TR)"))
                    {
                        SMSModel.turkeyProfileCount++;
                    }
                    
                    if (s_temp.equals("s_isSFR(33:FR)"))
                    {
                        SMS.sfrProfileCount++;
                    }
                    
                }
                else if (propID == 6)
                {
                    if (s_temp.equals("WAP"))
                    {
                        SMSModel.wapProfileCount++;
                    }
                    
                    profile.setProperty(6, s_temp);
                }
                else if (propID == 14)
                {
                    String TextTempString;

                    // Property 14 holds eight strings. Slot 0 is the code inside the first
                    // segment's brackets, slot 1 is the text after the ']', and slots 2 to 7 are
                    // the following "||"-separated segments, left as "" when absent. Example:
                    // "[en]Buy||Yes||No" gives {"en","Buy","Yes","No","","","",""}.
                    TextTempString = lines[i].substring(propStartIdx,propEndIdx);

                    String[] languages =
                    {
                            "", "", "", "", "", "", "", ""
                    };

                    // The field never contains ';', so the loop condition reduces to lastIdx <
                    // length. An empty field skips the loop and leaves all eight slots empty.
                    int lastIdx = 0, commaIdx = 0, slashIdx = 0;

                    // entries are separated by "||", the first one is "[code]iso"
                    while(TextTempString.indexOf(';', lastIdx) != -1 || lastIdx < TextTempString.length())
                    {
                        commaIdx = TextTempString.indexOf("||", lastIdx);
                        String temps;

                        if(commaIdx >= 0)
                            temps = TextTempString.substring(lastIdx, commaIdx);
                        else
                            temps = TextTempString.substring(lastIdx);

                        slashIdx = temps.indexOf('[');
                        // A first segment without '[' leaves slots 0 and 1 empty but still fills
                        // the later slots.
                        if(slashIdx != -1)
                        {
                            int slashIdxEnd = temps.indexOf(']', slashIdx);
                            languages[0] = temps.substring(slashIdx+1, slashIdxEnd);
                            languages[1] = temps.substring(slashIdxEnd+1, temps.length());
                        }

                        // A field with no "||" fills at most slots 0 and 1.
                        if(commaIdx == -1)
                            break;

                        commaIdx += 2;

                        slashIdx = TextTempString.indexOf("||",commaIdx);
                        if(slashIdx < 0)
                        {
                            languages[2] = TextTempString.substring(commaIdx);
                            break;
                        }
                        languages[2] = TextTempString.substring(commaIdx,slashIdx);

                        slashIdx += 2;

                        commaIdx = TextTempString.indexOf("||",slashIdx);
                        if(commaIdx < 0)
                        {
                            languages[3] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[3] = TextTempString.substring(slashIdx,commaIdx);

                        commaIdx += 2;

                        slashIdx = TextTempString.indexOf("||",commaIdx);
                        if(slashIdx < 0)
                        {
                            languages[4] = TextTempString.substring(commaIdx);
                            break;
                        }
                        languages[4] = TextTempString.substring(commaIdx,slashIdx);

                        slashIdx += 2;

                        commaIdx = TextTempString.indexOf("||",slashIdx);
                        if(commaIdx < 0)
                        {
                            languages[5] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[5] = TextTempString.substring(slashIdx, commaIdx);

                        slashIdx = commaIdx + 2;

                        lastIdx = TextTempString.indexOf("||",slashIdx);
                        if(lastIdx < 0)
                        {
                            languages[6] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[6] = TextTempString.substring(slashIdx, lastIdx);

                        lastIdx += 2;

                        commaIdx = TextTempString.indexOf("||", lastIdx);
                        if(commaIdx >= 0)
                        {
                            languages[7] = TextTempString.substring(lastIdx, commaIdx);
                            // When a ninth segment follows, the loop restarts at the start of the
                            // eighth segment. It reads that segment again as a possible "[code]"
                            // segment and writes the ninth segment onward into slot 2 and beyond.
                            continue;
                        }

                        languages[7] = TextTempString.substring(lastIdx);
                        break;
                    }

                    profile.writeProperty(14,languages);
                }
                else
                {
                    profile.setProperty(propID, s_temp);
                }
                propStartIdx = propEndIdx + 1;
                propID++;
            }

            try
            {
                // The match runs only after all fields are read, so a line whose field 3 does not
                // fit the device is fully parsed and then dropped. An exception from the check is
                // logged and the next line is tried.
                String Countrymcc = profile.getProperty(3);
                boolean checkvalid = SMSModel.checkMCCMNC(Countrymcc,m_device.mcc, m_device.mnc);

                if (checkvalid)
                {
                    return profile;
                }
            }
            catch (Exception e)
            {
                SMSUtils.log(e);
            }
        }
        // Null when the file is missing or no enabled line matches.
        return null;
    }

    /**
     * Looks up a text in profileTexts by profile id, text id and language: first the language,
     * then "en", then the same lookup for profile "0", and for profile "0" built-in resources for
     * a few text ids. Once the part up to the first ';' is cut, the entries are split by "##", and
     * each has the form "txtId&delivery!lang:text*lang:text". The passed delivery_type is always
     * replaced before use.
     */
    public String getProfileText(String id, String txtId, String delivery_type, String lang)
    {
        // Only the two unlock texts depend on the delivery channel: "psms" when the current slot's
        // profile has a property 6, "http" otherwise. Every other text id is looked up with "any".
        if (txtId.equalsIgnoreCase("unlock_tnc") || txtId.equalsIgnoreCase("unlock_buy_screen"))
        {
            if (isProfileHaveDeliveryType(Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile()))
            {
                delivery_type = "psms";
            }
            else
            {
                delivery_type = "http";
            }
        }
        else
        {
            delivery_type = "any";
        }
        
        if (lang.equalsIgnoreCase("ec"))
        {
            lang = "le";
        }
        else
        if (lang.equalsIgnoreCase("in"))
        {
            lang = "id";
        }
        
        SMSUtils.log("getProfileText: " + id + " - " + txtId + " - " + delivery_type + " - " + lang);

        String profileLocalizedTextString = null;
        // The string "null" marks a missing text, so a translation whose text is literally "null"
        // also counts as missing.
        String result = "null";

        // Text data is loaded on first use; profileTexts stays null if the file cannot be read.
        if (profileTexts == null)
            loadProfileTexts();

        profileLocalizedTextString = profileTexts.get(id);

        // Lowercased after the "ec" and "in" rewriting, which compared case-insensitively, so "EC"
        // also becomes "le".
        lang = lang.toLowerCase();

        if (profileLocalizedTextString != null && profileLocalizedTextString.length() > 0)
        {
            // remove the delivery type
            profileLocalizedTextString = profileLocalizedTextString.substring(profileLocalizedTextString.indexOf(";") + 1);
            String[] localizations = profileLocalizedTextString.split("##");

            //we look for the text_type && delivery type
            for (String s: localizations)
            {
                // Example: with txtId "ok", delivery "any" and lang "fr", the entry
                // "ok&any!en:OK*fr:Oui" yields "Oui". With lang "de" it yields the English "OK".
                if (s.startsWith(txtId + "&" + delivery_type))
                {
                    // remove the text identifier "text_type!display_text"
                    s = s.substring((txtId + "&" + delivery_type + "!").length());

                    String[] translations = s.split("\\*");
                    String defaultText = null;
                    for (String t: translations)
                    {
                        //check the current language
                        if (t.startsWith(lang + ":"))
                        {
                            result = t.substring((lang + ":").length());
                            break;
                        }
                        // check the default language
                        else if (t.startsWith("en:"))
                        {
                            defaultText = t.substring(3);
                        }
                    }

                    if (result.equals("null") && defaultText != null)
                        result = defaultText;
                    // Only the first entry with a matching prefix is used, even when it has
                    // neither the language nor English.
                    break;
                }
            }
        }

        if (result.equals("null"))
        {
            // The recursion passes id "0" and stops after one level, because the else branch
            // handles "0". The delivery type is worked out again inside that call.
            if (!id.equals("0"))
            {
                /* if the text is missing in the profile use the global profile "0" */
                result = getProfileText("0", txtId, delivery_type, lang);
            }
            else
            {
                /* if we still have missed text, use the embeded ones */
                if (txtId.equalsIgnoreCase("unlock_buy_screen"))
                {
                    // For the buy screen, the fallback is the resource text, with the taxes
                    // resource appended when the current profile's property 5 is "1", then passed
                    // through SMSModel.replaceText with properties 10 and 4. When the check on the
                    // next line is true, result stays "null", as it does for text ids other than
                    // these four.
                    String localBuy = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);

                    if (!SMS.CheckProfileSFR())
                    {
                        result = (String)SMSModel.replaceText(
                                getCurrentProfile().getProperty(5).equalsIgnoreCase("1") ? new StringBuilder().append(localBuy).append(" ").append(Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES)).toString() : localBuy,
                                        getCurrentProfile().getProperty(10),
                                        getCurrentProfile().getProperty(4));
                    }
                }
                else if (txtId.equalsIgnoreCase("later"))
                {
                    result = Start.instance.getResources().getString(R.string.MAINTEXT_POPUP_CANCEL);
                }
                else if (txtId.equalsIgnoreCase("ok"))
                {
                    result = Start.instance.getResources().getString(R.string.COMMAND_OK);
                }
                else if (txtId.equalsIgnoreCase("tnc_title"))
                {
                    result = Start.instance.getResources().getString(R.string.MENUITEM_LEGAL);
                }
            }
        }

        // Callers get the string "null", not a Java null, when nothing was found.
        return result;
    }

    /**
     * Returns the loaded profiles as a new list, or null when mapProfiles is missing or the SIM is
     * not in service. The buyDialogRequired bypass applies here as in setCurrentProfile.
     */
    public ArrayList<SMSProfile> getProfilesList2()
    {
        String message;
        ArrayList<SMSProfile> profilesList;
        
        if(mapProfiles == null)
        {
            message = ("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
            SMSUtils.log(message);
            return null;
        }
        
        SMSUtils.log(" m_device.getSIMState() " + m_device.getSimState2() +  " m_device.getSIMState() == TelephonyManager.SIM_STATE_ABSENT " + (m_device.getSimState2() == TelephonyManager.SIM_STATE_ABSENT) );
        SMSUtils.log( " m_device.getSIMState() " + m_device.getSimState2() +  " m_device.getSIMState() == TelephonyManager.SIM_STATE_UNKNOWN " + (m_device.getSimState2() == TelephonyManager.SIM_STATE_UNKNOWN));
                
        String mccmnc = m_device.simOperator;
        
        SMSUtils.log("5 mccmnc: " + mccmnc + " mccmnc != null: " + (mccmnc != null) + " mccmnc.equalsIgnoreCase() " + mccmnc.equalsIgnoreCase(""));
        
        if (
                SMSModel.buyDialogRequired == true || 
                ((m_device.getSimState2() != TelephonyManager.SIM_STATE_ABSENT) && (m_device.getSimState2() != TelephonyManager.SIM_STATE_UNKNOWN) && mccmnc != null && !mccmnc.equalsIgnoreCase("") && !mccmnc.equalsIgnoreCase("00000")) )
        {
		      profilesList = new ArrayList<SMSProfile>();
		      Set<String> set = mapProfiles.keySet();
		      Object[] array = set.toArray();
		      try
		      {
		          // Copies the profiles in reverse of the key set order. HashMap order is
		          // unspecified, so get(0) names a fixed profile only when the map holds one
		          // entry, as after the server and cache loaders. An exception during the copy is
		          // ignored and the partial list is returned.
		          for (int i = array.length-1; i >= 0; --i)
		          {
		              SMSUtils.log("getProfilesList i " + i);
		              profilesList.add(mapProfiles.get(array[i]));
		          }
		      }
		      catch (Exception e)
		      {
		      }
	    	  return profilesList;
	    }
		else
		{
		  message = "3 getProfilesList No sim card insert or Sim card is no service ";
          SMSUtils.log(message);
          return null;
		}
    }

    /**
     * Direct lookup by property 0 id. mapProfiles must already be loaded, and an unknown id gives
     * null.
     */
    public SMSProfile getProfileById(String profileId)
    {
        return mapProfiles.get(profileId);
    }

    public String getCountryProfileString(String mcc)
    {
        String country_profiles = null;
        // A dual-SIM value such as "123|456" uses only the part before '|', so the first SIM's
        // country record is returned.
        int dualSIM = mcc.indexOf("|");

        if(dualSIM == -1)
        {
            country_profiles = countryProfileMap.get(mcc);
        }
        else
        {
            String mcc2 = mcc.substring(0, dualSIM);
            country_profiles = countryProfileMap.get(mcc2);
        }

        return country_profiles;
    }

    // profileType: 0 = standard, 1 = promo, 2 = games club
    public String getProfileIdByMccMnc(String mcc, String mnc, int profileType)
    {
        // Field 2 of the country record, split on '~', gives carriers such as
        // "Op<12345|12399>7|8|9". A carrier matches when one of its '|'-separated codes equals mcc
        // + mnc, so mcc "123" and mnc "45" match "12345", and types 0, 1 and 2 return "7", "8" and
        // "9". Any parse error, such as a missing '>' or fewer ids than the type needs, is caught
        // and yields null.
        try
        {
            String country_profiles = getCountryProfileString(mcc);

            if (country_profiles == null) return null;

            String[] carrier_profiles = country_profiles.split(";");
    
            carrier_profiles = carrier_profiles[2].split("~");
    
            for (int i = 0; i < carrier_profiles.length; i++)
            {
                String[] mcc_mnc = carrier_profiles[i].substring(carrier_profiles[i].indexOf("<") + 1, carrier_profiles[i].indexOf(">")).split("\\|");
    
                for (int j = 0; j < mcc_mnc.length; j++)
                {
                    if(mcc_mnc[j].equals(mcc + mnc))
                    {
                        // A profileType outside 0 to 2 returns nothing here, so the search
                        // continues and ends in null.
                        switch(profileType)
                        {
                            case 0: // standard
                                return carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[0];
                            case 1: // promo
                                return carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[1];
                            case 2: // games club
                                return carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[2];
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {

        }

        return null;
    }

    /**
     * For each carrier in the country record, collects the standard profile (type 0) or the promo
     * one (type 1), skipping ids not in mapProfiles and duplicates by id. Any other type, or an
     * unknown country, yields an empty list. Unlike getProfileIdByMccMnc, parse errors are not
     * caught here.
     */
    public ArrayList<SMSProfile> getPromoProfilesFromCountry(String mcc, int type)
    {
        SMSUtils.log(" getPromoProfilesListFromCountry mcc = " + mcc   + " type= " + type);

        ArrayList<SMSProfile> profiles = new ArrayList<SMSProfile>();
        String country_profiles = getCountryProfileString(mcc);

        if (country_profiles == null) return profiles;
        SMSUtils.log (" profileMap mcc = " + country_profiles);

        String[] carrier_profiles = country_profiles.split(";");
        carrier_profiles = carrier_profiles[2].split("~");

        for (int i = 0; i < carrier_profiles.length; i++)
        {
            if(type == 0)
            {
	            SMSProfile p = mapProfiles.get(carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[0]);
	            if (!containsProfile(profiles,p) && p!=null)
	            {
	                profiles.add(p);
	            }
            }
            else if (type == 1)
            {
                // For type 1, the standard id is used when the promo id is not a key of
                // mapProfiles, such as the empty middle id in "7||9". A carrier that lists only
                // one id throws at split()[1], because Java's split drops trailing empty strings.
                SMSProfile p =  null;
                if(carrier_profiles[i].indexOf(">") > -1)
                    p = mapProfiles.get(carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[1]);
                if (p == null)
                    p = mapProfiles.get(carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[0]);

	            if (!containsProfile(profiles,p) && p!=null)
	            {
	                profiles.add(p);
	            }
            }
        }

        return profiles;

    }

    /**
     * Returns entries of the form "carrierName|profileId" for carriers whose chosen profile is not
     * rejected by SMSModel.checkWapProfile, unique ignoring case. Returns null, not an empty list,
     * when the country is unknown. The profile for each carrier is chosen as in
     * getPromoProfilesFromCountry.
     */
    public ArrayList<String> getCarrierNamesInCountry(String mcc, int type)
    {
        SMSUtils.log(" getCarriersNameInCountry MCC = " + mcc + " type= " + type);
        ArrayList<String> carrierNames = new ArrayList<String>();
        String country_profiles = getCountryProfileString(mcc);
        
        if (country_profiles == null) 
            return null;

        String[] carrier_profiles = country_profiles.split(";");
        carrier_profiles = carrier_profiles[2].split("~");

        for (int i = 0; i < carrier_profiles.length; i++)
        {
            if (type == 0)
            {
                // Skip wap or error Profile
                SMSProfile p = mapProfiles.get(carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[0]);

                if (SMSModel.checkWapProfile(p)) continue;

                // The name is the text before '<', and the id is the profile's own property 0:
                // "Op<12345>7|8" with type 0 gives "Op|7".
                String temp = carrier_profiles[i].substring(0, carrier_profiles[i].indexOf("<")) + "|" + p.getProperty(0);
                if (!containsIgnoreCase(carrierNames, temp))
                {
                    carrierNames.add(temp);
                }
            }
            else if (type == 1)
            {
                // Skip wap or error Profile
                SMSProfile p = null;

                if(carrier_profiles[i].indexOf(">") > -1)
                    p = mapProfiles.get(carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[1]);
                if (p == null)
                    p = mapProfiles.get(carrier_profiles[i].substring(carrier_profiles[i].indexOf(">") + 1).split("\\|")[0]);
                    
                if (SMSModel.checkWapProfile(p)) continue;
                
                String temp = carrier_profiles[i].substring(0,carrier_profiles[i].indexOf("<")) + "|" + p.getProperty(0);
                if (!containsIgnoreCase(carrierNames, temp))
                {
                    carrierNames.add(temp);
                }
            }
        }

        return carrierNames;
    }

    /**
     * Matches by property 0 ignoring case and skips null list elements. A null profile returns
     * false, while the list itself must not be null.
     */
    public boolean containsProfile(ArrayList<SMSProfile> list,SMSProfile profile)
    {
        SMSUtils.log(" list = null? " +  (list == null));
        if (profile == null)
        {
            SMSUtils.log(" profile = null? " + (profile == null));
            return false;
        }

            for (SMSProfile p : list)
            {
                SMSUtils.log(" p = null? " +  (p == null));
                if (p != null && p.getProperty(0).equalsIgnoreCase(profile.getProperty(0)))
                {
                    return true;
                }
            }
        return false;
    }

    /**
     * Linear, case-insensitive search that keeps carrier entries unique.
     */
    public boolean containsIgnoreCase(ArrayList<String> list,String profile)
    {
        for (String p : list)
        {
            if (p.equalsIgnoreCase(profile))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 1 only when action profiles are on and the game is in promo state, otherwise 0.
     * These values match the standard and promo codes of getProfileIdByMccMnc.
     */
    public static int getProfileType()
    {
        if (SMSModel.actionProfilesEnabled && SMSModel.isPromoState)
        {
            return 1;
        }

        return 0;
    }

    /**
     * True for null, empty, whitespace-only or the text "null"; for example "  " is invalid while
     * " x " is not.
     */
    public static boolean isInfoInvalid(String info)
    {
        return (info == null || info.length() == 0 || info.equals("null") || info.trim().length()==0);
    }

    /**
     * True when property 6 holds anything other than null, "" or "null" (ignoring case).
     * getProfileText uses this to choose "psms" over "http".
     */
    public static boolean isProfileHaveDeliveryType(SMSProfile currentProfile2)
    {
        if (currentProfile2 == null)
        {
            return false;
        }
        else
        {
        	if (currentProfile2.getProperty(6) == null || currentProfile2.getProperty(6).equalsIgnoreCase("") || currentProfile2.getProperty(6).equalsIgnoreCase("null"))
        	return false;
        	
            return true;
        }
    }

    /**
     * Returns true when the file cannot be read, leaving profileTexts as it was, and false after a
     * load. Each line has every '|' removed and is stored under its text before the first ';'. A
     * later line with the same id replaces the earlier one.
     */
    public boolean loadProfileTexts()
    {
        SMSUtils.log("********* loadProfileTexts: load Profile Texts from data *********");

        String[] lines = SMSUtils.readTextFile("profileTexts", "UTF-8", "\n");

        if (lines == null)
        {
            SMSUtils.log("profileTextsis null");
            return true;
        }

        profileTexts = new HashMap<String, String>();
        
        for (int i = 0; i < lines.length; i++)
        {
            lines[i] = lines[i].replace("|", "");
            profileTexts.put(lines[i].split(";")[0], lines[i]);
            
            try
            {
                // Pauses about a millisecond per line on the calling thread, so load time grows
                // with the line count. An interrupt is printed and loading continues.
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }
    
    /**
     * Builds tncByProfileId from profilesTnC. "profile_id:<id>" opens a group, "tnc:<lang>`<text>"
     * and "buyscreen:<lang>`<text>" open an entry, and any other non-empty line continues the open
     * entry after a "<br/>". For the lines "profile_id:5", "tnc:en`Terms", "more",
     * "buyscreen:en`Buy" it stores "5" -> ({en:"Terms<br/>more"}, {en:"Buy"}). Returns false only
     * when the file is missing, and the map has already been cleared by then.
     */
    public boolean loadTncProfiles()
    {
        tncByProfileId = new HashMap<String, MapPair>();
        int groupType = -1;
        HashMap<String, String> profileTnC = new HashMap<String, String>();
        HashMap<String, String> buyScrText = new HashMap<String, String>();
        
        String currentPid = "";
        String currentLang = "";
        String currentTxt = "";
        String line = "";
        
        String[] lines = SMSUtils.readTextFile("profilesTnC", "UTF-8", "\n");
        if (lines == null)
        {
            SMSUtils.log("profilesTnCis null");
            return false;
        }
        
        for (int i = 0; i < lines.length; i++)
        {
            line = lines[i];
            
            // Empty lines are skipped, so they neither end nor extend an entry.
            if (line.equalsIgnoreCase(""))
                continue;
            
            if (line.startsWith("profile_id:"))
            {
                // The open entry is flushed into the group's maps before the group is stored, so
                // the last entry of a group is kept. groupType records which map that entry
                // belongs to.
                if (groupType == 1)
                {
                    if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                    {
                        profileTnC.put(currentLang, currentTxt);
                        currentLang = "";
                        currentTxt = "";
                    }
                }
                else if (groupType == 2)
                {
                    if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                    {
                        buyScrText.put(currentLang, currentTxt);
                        currentLang = "";
                        currentTxt = "";
                    }
                }
                
                // Entries before the first profile_id line are parsed but dropped, because no id
                // is open yet.
                if (!currentPid.equalsIgnoreCase(""))
                {
                    MapPair p = new MapPair(profileTnC, buyScrText);
                    tncByProfileId.put(currentPid, p);
                }
                
                // 11 is the length of "profile_id:", so the rest of the line is the id.
                currentPid = line.substring(11);
                profileTnC = new HashMap<String, String>();
                buyScrText = new HashMap<String, String>();
                groupType = 0;
            }
            else if (line.startsWith("tnc:"))
            {
                if (groupType == 1)
                {
                    if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                        profileTnC.put(currentLang, currentTxt);
                }
                else if (groupType == 2)
                {
                    if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                        buyScrText.put(currentLang, currentTxt);
                }
                
                // 4 skips "tnc:". A tnc line needs a '`', or temp[1] throws. Only tnc texts have
                // '|' removed; buyscreen texts keep it.
                String[] temp = line.substring(4).split("`");
                
                currentLang = temp[0];
                currentTxt = temp[1].replace("|", "");
                groupType = 1;
            }
            else if (line.startsWith("buyscreen:"))
            {
                if (groupType == 1)
                {
                    if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                        profileTnC.put(currentLang, currentTxt);
                }
                else if (groupType == 2)
                {
                    if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                        buyScrText.put(currentLang, currentTxt);
                }
                
                // 10 is the length of "buyscreen:".
                String[] temp = line.substring(10).split("`");
                
                currentLang = temp[0];
                currentTxt = temp[1];
                groupType = 2;
            }
            else
            {
                // Continuation lines are joined with "<br/>", so a multi-line text arrives as one
                // markup string.
                currentTxt = currentTxt + "<br/>" + line;
            }
        }
        
        // The last open entry and group are stored after the loop, since no following header
        // flushes them.
        if (groupType == 1)
        {
            if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                profileTnC.put(currentLang, currentTxt);
        }
        else if (groupType == 2)
        {
            if (!currentLang.equalsIgnoreCase("") && !currentTxt.equalsIgnoreCase(""))
                buyScrText.put(currentLang, currentTxt);
        }
        
        if (!currentPid.equalsIgnoreCase(""))
        {
            MapPair p = new MapPair(profileTnC, buyScrText);
            tncByProfileId.put(currentPid, p);
        }
        
        return true;
    }
    
    /**
     * Loads every enabled profile from the embedded file into a new mapProfiles, then, in
     * action-profile builds, picks the standard, promo and club profiles for the device's MCC/MNC.
     * Returns true only when the file is missing, leaving the map untouched, and false after
     * loading. It does not call setCurrentProfile.
     */
    public boolean loadProfilesFromData()
    {
        SMSUtils.log("********* SMSProfileManager: loadProfiles from data ********* Start.model.useTnBPromo = " + SMSModel.actionProfilesEnabled);

        SMSProfile profile = null;
        String[] lines = SMSUtils.readTextFile(SMSModel.actionProfilesEnabled ? "profilesPromo" : "profiles", "UTF-8", "\n");

        if (lines == null)
        {
            SMSUtils.log(SMSModel.actionProfilesEnabled ? "profilesPromois null" : "profilesis null");
            return true;
        }

        // ids of the profiles to be parsed
        String[] defaultProfilesEnabled = SMSUtils.readTextFile("DefaultProfiles", "UTF-8", ";");

        // The map is replaced before parsing, so profiles from an earlier server or cache load are
        // dropped, while currentProfile still refers to its old object.
        mapProfiles = new HashMap<String, SMSProfile>();
        // Start.profileType records where the profiles came from: "0" here, "1" after a server
        // load, and "2" after the cache path completes.
        Start.profileType = "0";

        for (int i = 0; i < lines.length; i++)
        {
            boolean profileEnabled = false;
            int propStartIdx = 0, propEndIdx = 0, propID = 0;
            propEndIdx = lines[i].indexOf(';', propStartIdx);
            String id = lines[i].substring(0, propEndIdx);

            // a single "0" entry enables every profile
            if(defaultProfilesEnabled.length == 1 && defaultProfilesEnabled[0].equals("0"))
                profileEnabled = true;
            else
            for(int p=0; p<defaultProfilesEnabled.length; ++p)
                if(defaultProfilesEnabled[p].equals(id))
                {
                    profileEnabled = true;
                    break;
                }

            if(!profileEnabled)
                continue;

            profile = null;

            while (propID < SMSProfile.PROFILE_MAX)
            {
                propEndIdx = lines[i].indexOf(';', propStartIdx);

                String s_temp = lines[i].substring(propStartIdx, propEndIdx);

                if(propID == 0)
                    profile = new SMSProfile(s_temp);
                else if(propID == 2)
                {
                    String s_mcc = null, s_name = null, s_sivo_link = null, s_country_code = null, s_mcc_list = null;
                    int mccIndex = s_temp.indexOf('(');

                    if (mccIndex != -1)
                    {
                        int sivoLinkIndex = s_temp.indexOf(':', mccIndex);

                        s_name = s_temp.substring(0, mccIndex);
                        s_mcc = s_temp.substring(mccIndex + 1, sivoLinkIndex);

                        s_country_code = s_temp.substring(sivoLinkIndex + 1, sivoLinkIndex + 3);

                        sivoLinkIndex = s_temp.indexOf(':', sivoLinkIndex + 1) + 1;
                        int sivoLinkEnd = s_temp.indexOf(':', sivoLinkIndex);

                        if(sivoLinkEnd != -1)
                        {
                            s_sivo_link = s_temp.substring(sivoLinkIndex, sivoLinkEnd);

                            sivoLinkEnd ++;
                            int mccListEnd = s_temp.indexOf(')', sivoLinkEnd);

                            s_mcc_list = s_temp.substring(sivoLinkEnd, mccListEnd);
                        }
                    }
                    else
                    {
                        s_name = s_temp;
                    }

                    profile.writeProperty(
                            2,
                            new String[]
                            {
                                    s_name, s_mcc, s_country_code, s_sivo_link, s_mcc_list
                            }
                            );

                    // Unlike the other two parsers, the Turkey counter uses contains on
                    // "Turkey(90:TR". A field with a link or mccList part, or with another prefix,
                    // also counts.
                    if (s_temp.contains("Turkey(90:TR"))
                    {
                        SMSModel.turkeyProfileCount++;
                    }

                    if (s_temp.contains("s_isSFR(33:FR)"))
                    {
                        SMS.sfrProfileCount++;
                    }
                }
                else if (propID == 6)
                {
                    if (s_temp.equals("WAP"))
                    {
                        SMSModel.wapProfileCount++;
                    }
                    profile.setProperty(6, s_temp);
                }
                else if (propID == 14)
                {
                    String TextTempString = lines[i].substring(propStartIdx,propEndIdx);

                    String[] languages =
                    {
                            "", "", "", "", "", "", "", ""
                    };

                    int lastIdx = 0, commaIdx = 0, slashIdx = 0;

                    // entries are separated by "||", the first one is "[code]iso"
                    while(TextTempString.indexOf(';', lastIdx) != -1 || lastIdx < TextTempString.length())
                    {
                        commaIdx = TextTempString.indexOf("||", lastIdx);
                        String temps;

                        if(commaIdx >= 0)
                            temps = TextTempString.substring(lastIdx, commaIdx);
                        else
                            temps = TextTempString.substring(lastIdx);

                        slashIdx = temps.indexOf('[');
                        if(slashIdx != -1)
                        {
                            int slashIdxEnd = temps.indexOf(']', slashIdx);
                            languages[0] = temps.substring(slashIdx+1, slashIdxEnd);
                            languages[1] = temps.substring(slashIdxEnd+1, temps.length());
                        }

                        if(commaIdx == -1)
                            break;

                        commaIdx += 2;

                        slashIdx = TextTempString.indexOf("||",commaIdx);
                        if(slashIdx < 0)
                        {
                            languages[2] = TextTempString.substring(commaIdx);
                            break;
                        }
                        languages[2] = TextTempString.substring(commaIdx,slashIdx);

                        slashIdx += 2;

                        commaIdx = TextTempString.indexOf("||",slashIdx);
                        if(commaIdx < 0)
                        {
                            languages[3] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[3] = TextTempString.substring(slashIdx,commaIdx);

                        commaIdx += 2;
                        slashIdx = TextTempString.indexOf("||",commaIdx);

                        if(slashIdx < 0)
                        {
                            languages[4] = TextTempString.substring(commaIdx);
                            break;
                        }
                        languages[4] = TextTempString.substring(commaIdx,slashIdx);

                        slashIdx += 2;

                        commaIdx = TextTempString.indexOf("||",slashIdx);
                        if(commaIdx < 0)
                        {
                            languages[5] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[5] = TextTempString.substring(slashIdx, commaIdx);

                        slashIdx = commaIdx + 2;

                        lastIdx = TextTempString.indexOf("||",slashIdx);
                        if(lastIdx < 0)
                        {
                            languages[6] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[6] = TextTempString.substring(slashIdx, lastIdx);

                        lastIdx += 2;

                        commaIdx = TextTempString.indexOf("||", lastIdx);
                        if(commaIdx >= 0)
                        {
                            languages[7] = TextTempString.substring(lastIdx, commaIdx);
                            continue;
                        }
                        languages[7] = TextTempString.substring(lastIdx);
                        break;
                    }

                    profile.writeProperty(14,languages);
                }
                else if (propID == 17)
                {
                    // field 17 is stored as property 15
                    profile.setProperty(15, s_temp);
                }
                else
                {
                    profile.setProperty(propID, s_temp);
                }
                propStartIdx = propEndIdx + 1;
                propID++;
            }

            // An exception while storing is logged and the line is skipped. A duplicate id
            // replaces the earlier profile.
            try
            {
                SMSUtils.log(" ADD profile " + profile.getProperty(0));
                mapProfiles.put(profile.getProperty(0), profile);
            }
            catch (Exception e)
            {
                SMSUtils.log(e);
            }
        }
        
        // initTempProfiles
        if (SMSModel.actionProfilesEnabled)
        {
            // getProfileIdByMccMnc needs countryProfileMap. If that map is null, the exception is
            // caught inside it, null comes back, and the three slots keep their previous values.
            String simMcc = m_device.mcc;
            String simMnc = m_device.mnc;
            
            SMSUtils.log("initTempProfiles - MCC: " + simMcc + " MNC: " + simMnc);
            
            if (getProfileIdByMccMnc(simMcc, simMnc, 0) != null)
                standardProfile = mapProfiles.get(getProfileIdByMccMnc(simMcc, simMnc, 0));
            
            if (getProfileIdByMccMnc(simMcc, simMnc, 1) != null)
                promoProfile = mapProfiles.get(getProfileIdByMccMnc(simMcc, simMnc, 1));
            
            if (getProfileIdByMccMnc(simMcc, simMnc, 2) != null)
                glclubProfile = mapProfiles.get(getProfileIdByMccMnc(simMcc, simMnc, 2));
            
            SMSUtils.log("currentProfileStandard == null? " + (standardProfile == null));
            SMSUtils.log("currentProfilePromo == null? " + (promoProfile == null));
        }
        
        return false;
    }

    /**
     * Downloads the profile feed and applies it. Returns true only when a non-empty response was
     * parsed, set as current and cached. On a connection error, an empty response or any
     * exception, it falls back to the cache for this SIM operator or to the embedded data, and
     * returns false.
     */
    public boolean loadProfilesFromServer(SMSXPlayer xplayer)
    {
        SMSProfile currentProfile = null;
        
        // Legal texts are switched off for the load, and the fallback branches switch them back on
        // when profile texts are enabled. A successful online load leaves them off unless the
        // SMS-sent branch reloads them.
        if (SMSModel.isProfileTextEnabled)
        {
            SMSModel.isLegalTextEnabled = false;
        }
        
        try
        {           
            SMSUtils.log("********* SMSProfileManager: loadProfiles from server *********");

            this.xplayer_instance = xplayer;

            SMSUtils.log("********* SMSProfileManager: loadProfiles: send profile request");
            // Action-profile builds query the promo server and other builds the standard one. The
            // second argument is false here and true for the DIGP requests.
            xplayer.sendProfileRequest(SMSModel.actionProfilesEnabled ? 
                    SMSXPlayer.getPromoProfileServer() : 
                        SMSXPlayer.getProfileServer(), false);
            SMSUtils.log("********* SMSProfileManager: loadProfiles: Profile request sent");

            // wait until the request is finished
            while(xplayer.connection.busy)
            {
                // Polls every 10 ms and blocks the calling thread until the connection is no
                // longer busy; the loop has no time limit.
                Thread.sleep(10);
            }

            if (xplayer.connection.hasError)
            {
                SMSUtils.log(" ********* SMSProfileManager: Error when get online feed xplayer = " + xplayer);

                // The cache is checked with the simOperator of xplayer's device, while
                // saveCacheProfile below and loadProfilesFromCache use m_device's, so both must
                // describe the same SIM.
                if (SMSModel.isProfileCached(this.xplayer_instance.device.simOperator))
                {
                    SMSUtils.log(" ********* SMSProfileManager: try to get cache profile");
                    if (SMSModel.isProfileTextEnabled)
                    {
                        SMSModel.isLegalTextEnabled = true;
                        loadTncProfiles();
                    }
                    loadProfilesFromCache();
                    return false;
                }
            
                SMSUtils.log(" ********* SMSProfileManager: Use embeed profile");
                // Without a cache, the embedded data is used. When profile texts are enabled,
                // control falls through to loadTncProfiles after this if; otherwise the method
                // returns false at once.
                loadProfilesFromData();
                if (SMSModel.isProfileTextEnabled)
                    SMSModel.isLegalTextEnabled = true;
                else
                    return false;
            }
            else
            {
                String response = xplayer.connection.response;

                if(response == null || response.length() < 1)
                {
                    SMSUtils.log(" ********* SMSProfileManager: response is null or error");
                    if (SMSModel.isProfileCached(this.xplayer_instance.device.simOperator))
                    {
                        if (SMSModel.isProfileTextEnabled)
                        {
                            SMSModel.isLegalTextEnabled = true;
                            loadTncProfiles();
                        }
                        loadProfilesFromCache();
                        return false;
                    }
                    else
                    {
                        loadProfilesFromData();
                        if (SMSModel.isProfileTextEnabled)
                            SMSModel.isLegalTextEnabled = true;
                        else
                            return false;
                    }
                }
                else
                {
                    SMSUtils.log("1 ********* SMSProfileManager: parse response");

                    if (SMSModel.actionProfilesEnabled)
                    {
                        // Parses the response once per type: 1 for promo, 0 for standard, and 2
                        // for club (only with the club enabled, otherwise glclubProfile keeps its
                        // value). A response without a standard profile makes the log line below
                        // throw, which sends control to the catch block's fallback.
                        promoProfile = SMSUtils.parseXmlProfile(response, 1);
                        if (promoProfile != null)
                            SMSUtils.log("currentProfilePromo: " + promoProfile.getProperty(0));
                        
                        standardProfile = SMSUtils.parseXmlProfile(response, 0);

                        if (SMSModel.glClubEnabled)
                            glclubProfile = SMSUtils.parseXmlProfile(response, 2);
                        
                        if (glclubProfile != null)
                        	SMSUtils.log("currentProfileGlclub: " + glclubProfile.getProperty(0));
                        SMSUtils.log("currentProfileStandard: " + standardProfile.getProperty(0));

                        if (SMSModel.isPromoState && promoProfile != null)
                            currentProfile = promoProfile;
                        else
                            currentProfile = standardProfile;
                    }
                    else
                    {
                        // Non-action builds parse a single profile. With the wallet enabled, the
                        // wallet profile's fields are copied into the static Wallet fields, and
                        // the response is also handed to Wallet's own parser.
                        currentProfile = SMSUtils.parseXmlProfile(response);
                        if(SMSModel.walletEnabled)
                        {
                            walletProfile = SMSUtils.parseXmlProfile(response, 3);
                            if (walletProfile != null)
                            {
                                SMSUtils.log("PROFILE_WALLET_ID " + walletProfile.getProperty(0));
                                SMSUtils.log("PRICE " + walletProfile.getProperty(5));
                                SMSUtils.log("MERCHANTID " + walletProfile.getProperty(9));
                                SMSUtils.log("MERCHANTKEY " + (walletProfile.getProperty(10) == null ? "null" : "***"));
                                SMSUtils.log("FURL " + walletProfile.getProperty(7));
                                SMSUtils.log("SURL " + walletProfile.getProperty(8));
                                Wallet.walletId = walletProfile.getProperty(0);
                                Wallet.price = walletProfile.getProperty(5);
                                Wallet.merchantId = walletProfile.getProperty(9);
                                Wallet.merchantKey = walletProfile.getProperty(10);
                                Wallet.furl = walletProfile.getProperty(7);
                                Wallet.surl = walletProfile.getProperty(8);	
                            }
                            
                            Wallet.ParseProfilePayTM(response);
                        }
                    }

                    // The map is rebuilt with only the downloaded profile, so getProfilesList2
                    // then returns a one-element list.
                    mapProfiles = new HashMap<String, SMSProfile>();
                    SMSUtils.log("Set current online profile id : " + currentProfile.getProperty(0));
                    mapProfiles.put(currentProfile.getProperty(0), currentProfile);

                    // When an SMS was sent but the game is not unlocked, and the club is off or
                    // unavailable, the embedded data is reloaded. This replaces mapProfiles with
                    // the embedded list, but the downloaded profile still becomes current below.
                    if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) &&
                            !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
                    {
                        if(!SMSModel.glClubEnabled || !SMSModel.isGLClubAvailable())
                        {
                            SMSModel.screenShown = true;
                            loadProfilesFromData();
                            if (SMSModel.isProfileTextEnabled)
                            {
                                SMSModel.isLegalTextEnabled = true;
                                loadTncProfiles();
                            }
                        }
                    }

                    // Save language: legal text will use language from wrapper but not from slot setting
                    SMSUtils.log("Save wrapper language in loadProfiles(SMSXPlayer player) 1: " + SMSModel.localeManager.originalLocale.getLanguage());
                    SMSUtils.setPreference("PREFERENCES_SELECTED_LANGUAGE", SMSModel.localeManager.originalLocale.getLanguage());
                    
                    SMSUtils.log(" setCurrentProfile loadProfiles(SMSXPlayer player) online profile ");
                    
                    // The result is not checked. Without a SIM in service and no buy dialog,
                    // currentProfile is left as it was, yet this method still caches the response
                    // and returns true.
                    setCurrentProfile(currentProfile); // set profile from download

                    this.profilesReady  = false;

                    SMSModel.saveCacheProfile(response, m_device.simOperator);
                    Start.profileType = "1";
                    
                    return true;
                }
            }

            // Reached only from the fallback branches that did not return, that is, when embedded
            // data was loaded with profile texts enabled.
            loadTncProfiles();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            SMSUtils.log("2 ********* SMSProfileManager: parse response");

            // Any exception, including a parse failure, ends in the same cache-or-embedded
            // fallback, and both branches load the texts when profile texts are enabled.
            if (SMSModel.isProfileCached(this.xplayer_instance.device.simOperator))
            {
                if (SMSModel.isProfileTextEnabled)
                {
                    SMSModel.isLegalTextEnabled = true;
                    loadTncProfiles();
                }
                loadProfilesFromCache();
            }
            else
            {
                loadProfilesFromData();
                if (SMSModel.isProfileTextEnabled)
                {
                    SMSModel.isLegalTextEnabled = true;
                    loadTncProfiles();
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the profile state from the response cached for m_device's simOperator, the same way
     * a successful server load does, then saves it again. In non-action builds, when the cached
     * profile's language (slot 0 of property 14) differs from the game's, that property is rebuilt
     * from the terms texts or from the embedded profile. profilesReady and Start.profileType "2"
     * are set only when the SIM check in getProfilesList2 passes.
     */
    public void loadProfilesFromCache()
    {
        SMSProfile currentProfile = null;
        profilesReady  = false;
        SMSUtils.log("********* SMSProfileManager: loadProfiles from cached *********");

        // The cached text is parsed without a null check. loadProfilesFromServer calls this method
        // only after SMSModel.isProfileCached has confirmed an entry.
        String response =  SMSModel.loadCacheProfile(m_device.simOperator);

        SMSUtils.log("initDynamicProfile()");

        if (SMSModel.actionProfilesEnabled)
        {
            promoProfile = SMSUtils.parseXmlProfile(response, 1);
            standardProfile = SMSUtils.parseXmlProfile(response, 0);

            if (SMSModel.glClubEnabled)            
                glclubProfile = SMSUtils.parseXmlProfile(response, 2);

            SMSUtils.log("currentProfileStandard == null? " + (standardProfile == null));
            SMSUtils.log("currentProfilePromo == null? " + (promoProfile == null));

            // As in the server path, promo state takes the promo profile only when the response
            // had one.
            if (SMSModel.isPromoState && promoProfile != null)
                currentProfile = promoProfile;
            else
                currentProfile = standardProfile;
        }
        else
        {
            currentProfile = SMSUtils.parseXmlProfile(response);
            if(SMSModel.walletEnabled)
            {
                walletProfile = SMSUtils.parseXmlProfile(response, 3);
                if (walletProfile != null)
                {
                    SMSUtils.log("PROFILE_WALLET_ID " + walletProfile.getProperty(0));
                    SMSUtils.log("PRICE " + walletProfile.getProperty(5));
                    SMSUtils.log("MERCHANTID " + walletProfile.getProperty(9));
                    SMSUtils.log("MERCHANTKEY " + (walletProfile.getProperty(10) == null ? "null" : "***"));
                    SMSUtils.log("FURL " + walletProfile.getProperty(7));
                    SMSUtils.log("SURL " + walletProfile.getProperty(8));
                    Wallet.walletId = walletProfile.getProperty(0);
                    Wallet.price = walletProfile.getProperty(5);
                    Wallet.merchantId = walletProfile.getProperty(9);
                    Wallet.merchantKey = walletProfile.getProperty(10);
                    Wallet.furl = walletProfile.getProperty(7);
                    Wallet.surl = walletProfile.getProperty(8);
                }
                
                Wallet.ParseProfilePayTM(response);
            }
        }

        SMSUtils.log(" is profile == null? " + (currentProfile == null));

        mapProfiles = new HashMap<String, SMSProfile>();
        // The parsed profile must not be null, since its id is the key of the one-entry map.
        mapProfiles.put(currentProfile.getProperty(0), currentProfile);
        
        // As in the server path, a sent but unconfirmed SMS reloads the embedded data and replaces
        // the one-entry map. Here the club state is not consulted.
        if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) &&
                !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
        {
            SMSModel.screenShown = true;
            loadProfilesFromData();
            if (SMSModel.isProfileTextEnabled)
            {
                SMSModel.isLegalTextEnabled = true;
                loadTncProfiles();
            }
        }

        // Save language: legal text will use language from wrapper but not from slot setting
        SMSUtils.log("Save wrapper language in initDynamicProfile 1: " + SMSModel.localeManager.originalLocale.getLanguage());
        SMSUtils.setPreference("PREFERENCES_SELECTED_LANGUAGE", SMSModel.localeManager.originalLocale.getLanguage());

        SMSUtils.log(" setCurrentProfile initDynamicProfile");
        this.setCurrentProfile(currentProfile);
        
        // The same response is written back under the same key.
        SMSModel.saveCacheProfile(response, m_device.simOperator);

        // getProfilesList2 returns null without a SIM in service, and the method then stops with
        // profilesReady still false.
        if (getProfilesList2() == null)
        	return;

        SMSUtils.log(" cache language  " +  getProfilesList2().get(0).readProperty(14, 0));
        SMSUtils.log(" game language  " +  SMSModel.localeManager.originalLocale.getLanguage());

        // the cached profile texts are in another language: rebuild them
        if (!getProfilesList2().get(0).readProperty(14, 0).equalsIgnoreCase(SMSModel.localeManager.originalLocale.getLanguage()) && !SMSModel.actionProfilesEnabled)
        {
            // The embedded profile for this MCC/MNC supplies slot 3 in every case, and slots 0 to
            // 2 when legal texts are off, so the embedded list must contain a matching line.
            SMSProfile profile = loadProfileFromEmbeddedList();
            String[] languages =
            {
                    "", "", "", "", "", "", "", ""
            };

            if (SMSModel.isProfileTextEnabled && SMSModel.isLegalTextEnabled)
            {
                // The chosen language code is preferred; if it is null or empty, the game locale's
                // language is used.
                String lang = SMSModel.languageCode;
                
                if (lang == null || lang.equalsIgnoreCase(""))
                    lang = SMSModel.localeManager.originalLocale.getLanguage();
                
                String profileId = getProfilesList2().get(0).getProperty(0);
                String tnc = getTncText(profileId, lang);
                String buyScrText = getBuyScreenText(profileId, lang);
                String price = getProfilesList2().get(0).getProperty(4);
                
                if (price != null && !price.equalsIgnoreCase(""))
                {
                    // The price is property 4 of the first listed profile, so "Pay
                    // <formatted_price>" with price "1.00" becomes "Pay 1.00". Without a price the
                    // placeholder stays.
                    tnc = tnc.replace("<formatted_price>", price);
                    buyScrText = buyScrText.replace("<formatted_price>", price);
                }
                
                languages[0] = lang;
                languages[1] = tnc;
                languages[2] = buyScrText;
            }
            else
            {
                languages[0] =  profile.readProperty(14, 0);
                languages[1] =  profile.readProperty(14, 1);
                languages[2] =  profile.readProperty(14, 2);
            }
            
            // Slots 4 to 6 come from this manager's current profile, and slot 7 comes from the
            // profile manager of the current slot's list.
            languages[3] =  profile.readProperty(14, 3);
            languages[4] =  getCurrentProfile().readProperty(14, 4);
            languages[5] =  getCurrentProfile().readProperty(14, 5);
            languages[6] =  getCurrentProfile().readProperty(14, 6);
            languages[7] =  SMSModel.getSMSProfileListFormCurrentSlot().profileManager.getCurrentProfile().readProperty(14, 7);
            SMSUtils.log("CachedProfileLanguages leng = " + languages.length);
            
            for (int i = 0; i < languages.length; i++)
                SMSUtils.log("i = " + i + " " + languages[i]);
                            
            // The rebuilt array overwrites property 14 of the first listed profile. That is the
            // cached current profile as long as the map still holds only that one entry.
            getProfilesList2().get(0).writeProperty(14, languages);
        }

        profilesReady = true;
        Start.profileType = "2";
    }

    /**
     * A null argument is logged and ignored, so an earlier DIGP profile stays in place.
     */
    public void setDigpProfile(SMSProfile sourcProfile)
    {
        if(sourcProfile == null)
        {
            SMSUtils.log("DIGP profile is null");
            return;
        }

        SMSUtils.log("set DIGP profile id = " + sourcProfile.getProperty(0));
        digpProfile = sourcProfile;
    }
    
    
    /**
     * The setters below ignore null and keep the previous profile; the getters only add logging to
     * a plain field read.
     */
    public void setBackupProfile(SMSProfile sourcProfile)
    {
        if (sourcProfile == null) return;
        
        SMSUtils.log(" setBackupProfile "+ sourcProfile.getProperty(0));

        backupProfile = sourcProfile;
    }

    public SMSProfile getBackupProfile()
    {
        if (backupProfile == null) return null;

        SMSUtils.log(" getBackupProfile "+ backupProfile.getProperty(0));

        return backupProfile;
    }

    public void setStandardProfile(SMSProfile sourcProfile)
    {
        if (sourcProfile == null) return;

        SMSUtils.log(" setStandardProfile "+ sourcProfile.getProperty(0));

        standardProfile = sourcProfile;
    }

    public SMSProfile getStandardProfile()
    {
        if (standardProfile == null) return null;

        SMSUtils.log(" getStandardProfile "+ standardProfile.getProperty(0));

        return standardProfile;
    }

    public void setSecondBackupProfile(SMSProfile sourcProfile)
    {
        if (sourcProfile == null) return;

        SMSUtils.log(" setBackupProfile "+ sourcProfile.getProperty(0));

        secondBackupProfile = sourcProfile;
    }

    public SMSProfile getSecondBackupProfile()
    {
        if (secondBackupProfile == null) return null;

        SMSUtils.log(" getBackupProfile "+ secondBackupProfile.getProperty(0));

        return secondBackupProfile;
    }

    /**
     * Splits str1 with cut_str as a regular expression (callers pass "\\|") and compares each part
     * with str2, ignoring case: ("123|456", "456", "\\|") gives true. Any null argument gives
     * false.
     */
    public static boolean is_ContainString(String str1, String str2, String cut_str)
    {
        if (str1==null||str2==null||cut_str==null)
        {
            return false;
        }

        String[] str=str1.split(cut_str);

        // An empty array arises when str1 holds only separators, such as "|", and then str1 is
        // compared as a whole.
        if(str==null||str.length==0)
        {
            return str1.equalsIgnoreCase(str2);
        }
        
        for (int i=0;i<str.length;i++)
        {
            if(str[i].equalsIgnoreCase(str2))
            {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Fetches the profile feed and only caches it under m_device's simOperator; it parses nothing
     * and changes no profile. The connection's hasError flag is not consulted, so any non-empty
     * response is saved. Legal texts are switched off when profile texts are enabled and are not
     * switched back on here.
     */
    public boolean loadDynamicProfilesSilently(SMSXPlayer xplayer)
    {
        if (SMSModel.isProfileTextEnabled)
        {
            SMSModel.isLegalTextEnabled = false;
        }

        try
        {
            SMSUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles from server *********");

            this.xplayer_instance = xplayer;

            SMSUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles: send profile request");
            xplayer.sendProfileRequest(SMSModel.actionProfilesEnabled ? 
                    SMSXPlayer.getPromoProfileServer() : 
                        SMSXPlayer.getProfileServer(), false);
            SMSUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles: Profile request sent");

            while(xplayer.connection.busy)
            {
                Thread.sleep(10);
            }
            String response = xplayer.connection.response;

            if(response == null || response.length() < 1)
            {
                SMSUtils.log(" ********* loadDynamicProfilesInSilentMode: response is null or error");
                return false;
            }

            SMSUtils.log("1 ********* loadDynamicProfilesInSilentMode: save reponse");

            SMSModel.saveCacheProfile(response, m_device.simOperator);

            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            SMSUtils.log("2 ********* loadDynamicProfilesInSilentMode: parse response");
            return false;
        }
    }

    /**
     * Requests the DIGP feed from the standard server (second argument true) and saves a non-empty
     * response to the DIGP cache without parsing it. Returns false on an error, an empty response
     * or an exception.
     */
    public boolean loadDigpFromOnlineFeedSilently(SMSXPlayer xplayer)
    {
        try
        {
            SMSUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: from server *********");

            this.xplayer_instance = xplayer;

            SMSUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: send profile request");
            xplayer.sendProfileRequest(SMSXPlayer.getProfileServer(), true);
            SMSUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: Profile request sent");

            while(xplayer.connection.busy)
            {
                Thread.sleep(10);
            }

            if (xplayer.connection.hasError)
            {
                SMSUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: Error when get online feed " + xplayer);
                SMSUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: Use embeed profile");
                return false;
            }
            else
            {
                String response = xplayer.connection.response;

                SMSUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: response = ");

                if(response == null || response.length() < 1)
                {
                    return false;
                }
                else
                {
                    SMSUtils.log("3 ********* loadDIGPFromOnlineFeedForSilentMode: parse response");

                    SMSModel.saveCacheDIGPProfileForPromoBuild(response, m_device.simOperator);

                    return true;
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Marks the DIGP profile as loaded from cache before parsing. If parsing yields null,
     * setDigpProfile keeps the previous DIGP profile.
     */
    public void loadDigpFromCache()
    {
        SMSUtils.log("********* SMSProfileManager: loadDIGPFromCacheProfile from cached *********");
        SMSModel.digpLoadedFromCache = true;
        setDigpProfile(SMSUtils.parseXmlDIGPProfile(SMSModel.loadCacheDIGPProfileForPromoBuild(m_device.simOperator)));
    }

    /**
     * Loads the DIGP profile online, falling back to its cache or to the embedded file on an
     * error, an empty response or an exception. Returns true only when an online response was
     * applied and cached.
     */
    public boolean loadDigpFromOnlineFeed(SMSXPlayer xplayer)
    {
        try
        {
            SMSUtils.log("********* loadDIGPFromOnlineFeed: from server *********");

            this.xplayer_instance = xplayer;

            SMSUtils.log("********* loadDIGPFromOnlineFeed: send profile request");
            xplayer.sendProfileRequest(SMSXPlayer.getProfileServer(), true);
            SMSUtils.log("********* loadDIGPFromOnlineFeed: Profile request sent");

            while(xplayer.connection.busy)
            {
                Thread.sleep(10);
            }

            if (xplayer.connection.hasError)
            {
                SMSUtils.log(" ********* loadDIGPFromOnlineFeed: Error when get online feed " + xplayer);
                SMSUtils.log(" ********* loadDIGPFromOnlineFeed: Use embeed profile");

                if(SMSModel.isDIGPProfileCachedForPromoBuild(m_device.simOperator))
                    loadDigpFromCache();
                else
                    loadDigpFromOfflineFeed();
                return false;
            }
            else
            {
                String response = xplayer.connection.response;

                SMSUtils.log(" ********* loadDIGPFromOnlineFeed: response = ");

                if(response == null || response.length() < 1)
                {
                    if(SMSModel.isDIGPProfileCachedForPromoBuild(m_device.simOperator))
                        loadDigpFromCache();
                    else
                        loadDigpFromOfflineFeed();
                    return false;
                }
                else
                {
                    SMSUtils.log("3 ********* loadDIGPFromOnlineFeed: parse response");

                    SMSProfile digpProfile =  SMSUtils.parseXmlDIGPProfile(response);

                    // With an SMS sent, the game still locked, and the club not both on and
                    // available, the embedded DIGP profile is loaded first. setDigpProfile below
                    // then replaces it with the online one, unless the online one parsed to null.
                    if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) &&
                            !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") &&
                            !(SMSModel.glClubEnabled && SMSModel.isGLClubAvailable()))

                    {
                        SMSModel.screenShown = true;
                        loadDigpFromOfflineFeed();
                    }

                    setDigpProfile(digpProfile);
                    SMSModel.saveCacheDIGPProfileForPromoBuild(response, m_device.simOperator);

                    return true;
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            SMSUtils.log("4 ********* loadDIGPFromOnlineFeed: parse response");
            // On an exception the cache is parsed directly rather than through loadDigpFromCache,
            // so digpLoadedFromCache is not set on this path.
            if(SMSModel.isDIGPProfileCachedForPromoBuild(m_device.simOperator))
            {
                String response = SMSModel.loadCacheDIGPProfileForPromoBuild(m_device.simOperator);
                SMSProfile digpProfile =  SMSUtils.parseXmlDIGPProfile(response);
                setDigpProfile(digpProfile);
            }
            else
                loadDigpFromOfflineFeed();
            return false;
        }
    }

    /**
     * Scans the embedded profiles file, in action builds too, for the first enabled line whose
     * profile fits the device, and sets it as the DIGP profile. Returns true when one is found and
     * also when the file is missing, and false when no line matches.
     */
    public boolean loadDigpFromOfflineFeed()
    {

        String text;

        String mcc = this.m_device.mcc, mnc = this.m_device.mnc;

        SMSUtils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed from data *********");

        String[] lines = SMSUtils.readTextFile("profiles", "UTF-8", "\n");

        if (lines == null)
        {
            SMSUtils.log("profilesis null");
            return true;
        }

        String[] defaultProfilesEnabled = SMSUtils.readTextFile("DefaultProfiles", "UTF-8", ";");
        String id;
        String carrierProfileCheckList;

        for (int i = 0; i < lines.length; i++)
        {
            boolean profileEnabled = false;
            int propStartIdx = 0, propEndIdx = 0, propID = 0;
            propEndIdx = lines[i].indexOf(';', propStartIdx);
            id = lines[i].substring(0, propEndIdx);

            // a single "0" entry enables every profile
            if(defaultProfilesEnabled.length == 1 && defaultProfilesEnabled[0].equals("0"))
                profileEnabled = true;
            else
            for(int p=0; p<defaultProfilesEnabled.length; ++p)
                if(defaultProfilesEnabled[p].equals(id))
                {
                    profileEnabled = true;
                    break;
                }

            if(!profileEnabled)
                continue;

            SMSProfile profile = null;

            propID = 0;

            // Only fields 0 to 16 are read, so a line needs at least 17 fields that each end with
            // ';', and any later fields are ignored.
            while (propID < 17)
            {
                propEndIdx = lines[i].indexOf(';', propStartIdx);
                String s_temp = lines[i].substring(propStartIdx, propEndIdx);

                if(propID == 0)
                    profile = new SMSProfile(s_temp);
                else if(propID == 2)
                {
                    String s_mcc, s_name, s_sivo_link, s_country_code, s_mcc_list;
                    s_mcc = s_name = s_sivo_link = s_country_code = s_mcc_list = null;
                    int mccIndex = s_temp.indexOf('(');

                    if (mccIndex != -1)
                    {
                        int sivoLinkIndex = s_temp.indexOf(':', mccIndex);

                        s_name = s_temp.substring(0, mccIndex);
                        s_mcc = s_temp.substring(mccIndex + 1, sivoLinkIndex);

                        s_country_code = s_temp.substring(sivoLinkIndex + 1, sivoLinkIndex + 3);

                        sivoLinkIndex = s_temp.indexOf(':', sivoLinkIndex + 1) + 1;
                        int sivoLinkEnd = s_temp.indexOf(':', sivoLinkIndex);

                        if(sivoLinkEnd != -1)
                        {
                            s_sivo_link = s_temp.substring(sivoLinkIndex, sivoLinkEnd);

                            sivoLinkEnd ++;
                            int mccListEnd = s_temp.indexOf(')', sivoLinkEnd);

                            s_mcc_list = s_temp.substring(sivoLinkEnd, mccListEnd);
                        }
                    }
                    else
                    {
                        s_name = s_temp;
                    }

                    profile.writeProperty(2,
                            new String[]{ s_name, s_mcc, s_country_code, s_sivo_link, s_mcc_list});

                    if (s_temp.equals("s_isTurkey(90:TR)"))
                    {
                        SMSModel.turkeyProfileCount++;
                    }

                    if (s_temp.equals("s_isSFR(33:FR)"))
                    {
                        SMS.sfrProfileCount++;
                    }
                }
                else if (propID == 6)
                {
                    if (s_temp.equals("WAP"))
                    {
                        SMSModel.wapProfileCount++;
                    }
                    profile.setProperty(6, s_temp);
                }

                else if (propID == 14)
                {
                    String TextTempString = lines[i].substring(propStartIdx,propEndIdx);

                    // Property 14 gets seven slots here instead of eight. After slot 6, a further
                    // "||" restarts the loop at the segment just stored in slot 6, as the
                    // eight-slot parsers do at slot 7.
                    String[] languages =
                    {
                            "", "", "", "", "", "", ""
                    };

                    int lastIdx = 0, commaIdx = 0, slashIdx = 0;

                    // entries are separated by "||", the first one is "[code]iso"
                    while(TextTempString.indexOf(';', lastIdx) != -1 || lastIdx < TextTempString.length())
                    {
                        commaIdx = TextTempString.indexOf("||", lastIdx);
                        if(commaIdx >= 0)
                            text = TextTempString.substring(lastIdx,commaIdx);
                        else
                            text = TextTempString.substring(lastIdx);

                        slashIdx = text.indexOf('[');

                        if(slashIdx != -1)
                        {
                            int htmlIdx = text.indexOf(']', slashIdx);
                            languages[0] = text.substring(slashIdx+1, htmlIdx);
                            languages[1]  = text.substring(htmlIdx+1,text.length());
                        }

                        if(commaIdx == -1)
                            break;

                        commaIdx += 2;

                        slashIdx = TextTempString.indexOf("||",commaIdx);
                        if(slashIdx < 0)
                        {
                            languages[2] = TextTempString.substring(commaIdx);
                            break;
                        }
                        languages[2] = TextTempString.substring(commaIdx,slashIdx);

                        slashIdx += 2;

                        commaIdx = TextTempString.indexOf("||",slashIdx);
                        if(commaIdx < 0)
                        {
                            languages[3] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[3] = TextTempString.substring(slashIdx,commaIdx);

                        commaIdx += 2;
                        slashIdx = TextTempString.indexOf("||",commaIdx);

                        if(slashIdx < 0)
                        {
                            languages[4] = TextTempString.substring(commaIdx);
                            break;
                        }
                        languages[4] = TextTempString.substring(commaIdx,slashIdx);

                        slashIdx += 2;

                        commaIdx = TextTempString.indexOf("||",slashIdx);
                        if(commaIdx < 0)
                        {
                            languages[5] = TextTempString.substring(slashIdx);
                            break;
                        }
                        languages[5] = TextTempString.substring(slashIdx, commaIdx);

                        lastIdx = commaIdx + 2;

                        slashIdx = TextTempString.indexOf("||",lastIdx);
                        if(slashIdx < 0)
                        {
                            languages[6] = TextTempString.substring(lastIdx);
                            break;
                        }
                        languages[6] = TextTempString.substring(lastIdx, slashIdx);
                    }

                    profile.writeProperty(14,languages);
                }
                else
                {
                    profile.setProperty(propID, s_temp);
                }
                propStartIdx = propEndIdx + 1;
                propID++;
            }

            String Countrymcc = profile.getProperty(3);

            // Besides checkMCCMNC on property 3, the device MCC must appear in the '|'-separated
            // mccList of profile.getCurrentService(); a profile without that list is skipped.
            carrierProfileCheckList = profile.getCurrentService().mccList;
            if (carrierProfileCheckList != null && is_ContainString(carrierProfileCheckList, mcc, "\\|") && SMSModel.checkMCCMNC(Countrymcc, mcc, mnc))
            {
                setDigpProfile(profile);

                return true;
            }
        }

        // False when no enabled line matched; the DIGP profile is then left unchanged.
        return false;
    }
}
