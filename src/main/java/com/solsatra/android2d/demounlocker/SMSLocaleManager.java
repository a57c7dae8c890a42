/*
 * Keeps the app's UI language in static state shared by every caller: the locale seen at start,
 * the language chosen for the wrapper screens, and the locale last applied. getInstance stores the
 * activity whose resources each switch updates, so it must run before setLocaleToSystem can work.
 * restoreWrapperLocalization picks a language from an earlier choice, a saved preference, or the
 * system and SIM, and passes it to setLocaleToSystem. That method changes both the JVM default and
 * the activity's resource configuration. getLanguageList separately builds the languages offered
 * by the SMS profiles.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.Button;

import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.SMSProfile;

import java.util.ArrayList;
import java.util.Locale;

public class SMSLocaleManager
{

	public static Activity					activity;
	public static Locale					originalLocale;
	public static SMSLocaleManager			instance;
	public static Locale					selectedLocale;
	public static Locale					currentLocale;
	public static ArrayList<Button>		buttons;

	/**
	 * Replaces the stored activity on every call, even when the singleton already exists, so the
	 * latest caller's resources are the ones switched.
	 */
	public static SMSLocaleManager getInstance(Activity p_activity)
	{
		activity = p_activity;
		if (instance == null)
			instance = new SMSLocaleManager();
		return instance;
	}

	public static SMSLocaleManager getInstance(Start p_activity)
	{
		return getInstance((Activity) p_activity);
	}

	/**
	 * Snapshots the JVM default as both original and current locale; a non-null currentLocale is
	 * what lets setLocaleToSystem skip re-applying the same language.
	 */
	public SMSLocaleManager()
	{
		SMSUtils.log("****************** SMSLocaleManager() ******************");
		originalLocale = Locale.getDefault();
		currentLocale = originalLocale;
		SMSUtils.log("****************** mOriginalLocale.getLanguage() : " + originalLocale.getLanguage());
		SMSUtils.log("****************** mOriginalLocale.getCountry() : " + originalLocale.getCountry());
	}

	/**
	 * Because setLocaleToSystem also calls Locale.setDefault, after any switch this returns, and
	 * stores as originalLocale, the last applied locale.
	 */
	public static Locale getSystemLocale()
	{
		originalLocale = Locale.getDefault();
		return originalLocale;
	}

	public void restoreLocalizationDefault()
	{
		SMSUtils.log(" restoreLocalizationDefault ");
		if (originalLocale != null)
		{
			setLocaleToSystem(originalLocale);
		}
	}

	public static void restoreWrapperLocalization(final String lang)
	{
	}

	public static void restoreWrapperLocalization()
	{
		if (SMSModel.codeEntryMode)
		{
			return;
		}
        
		// An earlier choice wins. The saved preference is used only when the profile asks for it
		// and an SMS has already gone out. The system locale is the last resort.
		if (selectedLocale != null)
		{
			setLocaleToSystem(selectedLocale);
		}
		else if (SMSModel.getSMSProfileManagerFormCurrentSlot().restoreSavedLanguage && SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
		{
			selectedLocale = new Locale(SMSUtils.getPreferenceString("PREFERENCES_SELECTED_LANGUAGE").toUpperCase());
			Locale tmpSelectN = new Locale(selectedLocale.getLanguage().toUpperCase());
			setLocaleToSystem(selectedLocale);
		}
		else
		{
            selectedLocale = getSystemLocale();
            SMSUtils.log(" mSelectedLocale " + selectedLocale.getLanguage());
            SMSUtils.log(" SMSWrapperConfig.detectLanguageBySim " + FeatureFlags.detectLanguageBySim);
            // Maps system locales onto the wrapper's codes: pt-BR becomes br and zh-TW becomes zt;
            // other countries keep the plain language.
            if (selectedLocale.getLanguage().equalsIgnoreCase("PT"))
            {
                if (selectedLocale.getCountry().equalsIgnoreCase("BR"))
                    selectedLocale = new Locale("br");
            }

			if (selectedLocale.getLanguage().equalsIgnoreCase("ZH") && selectedLocale.getCountry().equalsIgnoreCase("TW"))
			{
				selectedLocale = new Locale("ZT");
			}

            SMSUtils.log("SMSModel.getCurrentLanguage() " + SMSModel.getCurrentLanguage());
                // With SIM detection on, the model's language replaces everything derived above,
                // including the pt and zh mappings.
                if (FeatureFlags.detectLanguageBySim)
                    selectedLocale = new Locale(SMSModel.getCurrentLanguage());
			

			Locale tmpSelectN = new Locale(selectedLocale.getLanguage().toUpperCase());
			setLocaleToSystem(selectedLocale);
			SMSUtils.log("Save wrapper language in restoreWrapperLocalization: " + selectedLocale.getLanguage().toLowerCase());
			// Saved lowercase so the preference branch can rebuild it later; zh-TW is saved as zt.
			SMSUtils.setPreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
		}
	}

	public static void setLocaleToSystem(Locale locale)
	{
		SMSUtils.log("SMSLocaleManager.setLocaleToSystem(" + locale.getLanguage() + ")");
		// skip when this language is already applied or no language is given
		if (currentLocale != null && activity.getResources().getConfiguration().locale.getLanguage().equals(locale.getLanguage())
			|| locale.getLanguage().equalsIgnoreCase(""))
		{
			return;
		}
		try
		{
			// Recorded before updating, so a later call with the same language is skipped even if
			// updateConfiguration throws.
			currentLocale = locale;
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			SMSUtils.log("SMSLocaleManager.setLocaleToSystem Update Config");
			if (activity.getBaseContext() != null)
			{
				activity.getBaseContext().getResources().updateConfiguration(config,
					activity.getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (final Exception e)
		{
			SMSUtils.log(e);
		}
	}

	public static void setWrapperLanguage(final String lang)
	{
		if (originalLocale == null)
			originalLocale = Locale.getDefault();

		// Keeps the original country, so EN with an original fr_FR gives en_FR. setLocaleToSystem
		// compares language only, so a country change alone is not applied.
		selectedLocale = new Locale(lang.toLowerCase(), originalLocale.getCountry());
		setLocaleToSystem(selectedLocale);
	}

	public static ArrayList<String> getLanguageList(ArrayList<SMSProfile> smsProfileList)
	{
		final ArrayList<String> languageList = new ArrayList<String>();
		String listStr = "";
		for (int i = 0; i < smsProfileList.size(); i++)
		{

			// regions starts as null, so a profile whose key read throws is skipped unless its
			// first property is 12.
			Object[] regionsObject = new Object[0];
			String[] regions = regionsObject.length > 0 ? SMSUtils.objectArrayToStringArray(regionsObject) : null;

			try
			{
				regionsObject = smsProfileList.get(i).apnProfiles.keySet().toArray();
				regions = SMSUtils.objectArrayToStringArray(regionsObject);
			} catch (final Exception e)
			{
				SMSUtils.log(e);
			}

			if ( smsProfileList.get(i).readProperty(0, 0).equalsIgnoreCase("12"))
				regions = new String[] {"EN", "ZH", "ZT"}; 

			if (regions == null || regions.length == 0)
				continue;

			// If a profile's first key is either member of a pair, it offers both codes, in a
			// fixed order.
			if (regions[0].equalsIgnoreCase("VS") || regions[0].equalsIgnoreCase("VI"))
				regions = new String[] {"VI", "VS"};

			if (regions[0].equalsIgnoreCase("ID") || regions[0].equalsIgnoreCase("IN"))
				regions = new String[] {"ID", "IN"};

			if (regions[0].equalsIgnoreCase("BR") || regions[0].equalsIgnoreCase("BP"))
				regions = new String[] {"BR", "BP"};

			for (int j = 0; j < regions.length; j++)
			{
				// Deduplicates case-insensitively by storing lowercase; profiles with keys {FR}
				// and {fr, DE} yield fr and de.
				if (!languageList.contains(regions[j].toLowerCase()))
				{
					listStr = TextHelper.newBuilderWithPair(listStr, " ").append(regions[j]).toString();
					languageList.add(regions[j].toLowerCase());
				}

			}
		}
		TextHelper.logConcat("SMSLanguage list ", listStr);
		return languageList;
	}

}
