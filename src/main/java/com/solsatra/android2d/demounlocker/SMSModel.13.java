/*
 * Holds the static state of a demo-unlock purchase screen and fills that screen's views with legal
 * text, button labels and result messages. The text comes from the current slot's SMS profile,
 * from promo texts or from app string resources. Shared static flags (actionProfilesEnabled,
 * isNetworkReady, blueDesignEnabled, glClubEnabled, languageCode) decide which source wins and
 * which buttons are shown. Every view is found through Start.instance, so the matching layout must
 * already be set before a method runs. Buttons that are found go into buttonList, which must be
 * assigned before setupButtons or the show methods are called.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.graphics.drawable.InsetDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import app.log.TextHelper;
import app.sms.SMSProfile;

import com.solsatra.android.GloftLBPH.DemoUnlockReceiver;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;

/**
 * Most state is static and shared by every instance; only buttonList, enabled and dialog belong to
 * a single instance.
 */
public class SMSModel {
	public static String message = "";
	public static String packageName;
	public static String activityClassName;

	/*Buttons references*/
	public ArrayList<Button> buttonList;
	public boolean enabled = true;

	public static int currentLayoutId = -1;
	public static int lastLayoutId = -1;
	public static String currentNetworkName;
	public static String carrierName2;
	public static SMSLocaleManager localeManager;
	public static int buttonState = 0;
	public static boolean isNetworkReady = false;
	public static boolean isDemoActive = false;
	public static boolean unlockFlag = false;
	public static long demoStartTime = 0;
	public static int buyRetries = 0;
	/**
	 * showSmsSentSuccess cancels this timer when keepWindowBackground is true and a timer exists.
	 */
	public static CountDownTimer countDownTimer;
	public static ArrayList<SMSProfile> carrierProfiles;
	public static SMSProfileManager profileManager;

	/**
	 * MCC-MNC code of Claro Chile.
	 */
	public static String claroMccMnc = "73003";

	//Language used for profile texts; empty means the device locale
	public static String languageCode = "";
	public Dialog dialog = null;
	
	/**
	 * Gates cancelling countDownTimer in showSmsSentSuccess.
	 */
	public static boolean keepWindowBackground = true;
	/**
	 * Set as the window background when showWrongAge swaps layouts; it may still be null at that
	 * point.
	 */
	public static InsetDrawable backgroundDrawable = null;
	
	/**
	 * When true, setupButtons also hides the exit button for one specific
	 * SMSGLOT3.purchaseLocation value.
	 */
	public static boolean codeEntryMode = false;
	/**
	 * Switches legal texts and button labels from plain profile properties to promo texts looked
	 * up by the profile's property 18 text id.
	 */
	public static boolean actionProfilesEnabled = false;
	public static boolean isPromoState = false;
	/**
	 * Recomputed in the blue design path of setupButtons as whether the current price differs from
	 * the standard profile's price.
	 */
	public static boolean itemHighlighted = false;
	/**
	 * fixLegalText reloads text from the text list only when this flag and isLegalTextEnabled are
	 * both true.
	 */
	public static boolean isProfileTextEnabled = false;
	public static boolean isLegalTextEnabled = false;
	/**
	 * Selects the blue-design GL club button and the two-size buy label built in setupButtons.
	 */
	public static boolean blueDesignEnabled = false;
	public static boolean demoEndedFlag = false;
	public static boolean auxiliaryFlag = false;
	public static boolean adsDismissed = false;
	public static boolean ageInvalid = false;
	public static boolean genderSelected = false;
	public static boolean glClubEnabled = false;
	public static boolean unlockPending = false;
	
	public static int cachedSlotCount = 0;
	
	/**
	 * Puts the legal text into textView_legal_text. It starts from property 14 slot 1 of the
	 * current profile. Under action profiles, an invalid value is replaced by the "unlock_tnc"
	 * promo text. When profile and legal texts are both enabled, it may then be replaced again by
	 * the text-list entry for property 0. The result is finally rendered as HTML.
	 */
	public final void fixLegalText() {
		SMSUtils.log(" fixLegalText ");

        // Without a current profile, the screen goes back to operator selection and no view is
        // touched, so the code below can dereference the profile.
        if(getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
                selectOperator();
                return;
        }
                
		TextView infoText = (TextView) Start.instance.findViewById(R.id.textView_legal_text);
		String text = SMSModel.getCurrentProfileProperty(14, 1);
		TextHelper.appendBoolAndLog(new StringBuilder().append("Get Legal buy Property ").append(text)
				.append(" s_SMSProfileManager.isInfoInvalid(text) ")
				.append(getSMSProfileManagerFormCurrentSlot().isInfoInvalid(text)).append(" useTnBPromo "),
				actionProfilesEnabled);
		// The promo fallback runs only when the profile's own legal text is rejected by
		// isInfoInvalid.
		if (getSMSProfileManagerFormCurrentSlot().isInfoInvalid(text)
				&& actionProfilesEnabled) {
			String promoId = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
			String lang = SMSModel.languageCode;
			// An empty languageCode means the device's original locale language is used.
			if (TextUtils.isEmpty(lang))
				lang = SMSLocaleManager.originalLocale.getLanguage();
			
			text = getSMSProfileManagerFormCurrentSlot().getPromoText(promoId, "unlock_tnc", "any", lang);
			TextHelper.logPair("Get Legal in text list ", text);
			String formattedPrice = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
			String shortCode = SMSModel.getCurrentProfileProperty(12);
			
			// Each placeholder is replaced only when its value is non-empty, so an empty price
			// leaves "<formatted_price>" in the text.
			if (formattedPrice != null && !formattedPrice.equalsIgnoreCase(""))
				text = text.replace("<formatted_price>", formattedPrice);
			if(shortCode != null && !shortCode.equalsIgnoreCase(""))
				text = text.replace("<shortcode>", shortCode);
		}
		// Runs when action profiles are off, or when they are on but a wrapper launch is pending.
		if (SMSModel.isProfileTextEnabled && SMSModel.isLegalTextEnabled
				&& (!actionProfilesEnabled || SMS.wrapperLaunchPending)) {
			String lang = SMSModel.languageCode;
			if (TextUtils.isEmpty(lang))
				lang = SMSLocaleManager.originalLocale.getLanguage();
			
			String cachedTextId = "";
			String cachedLanguageTextId = "";
			SMSProfile parseXmlProfile;
			// For profile type "2", the cached text id (property 0) and language are read from a
			// parsed cached profile. That is the slot profile without action profiles, and the
			// DIGP promo cache when a wrapper launch is pending.
			if (Start.getProfileType().equalsIgnoreCase("2")) {
				if (!actionProfilesEnabled) {
					parseXmlProfile = SMSUtils
							.parseXmlProfile(Start.model.getSlotProfileName());
					cachedTextId = parseXmlProfile
							.getProperty(0);
					cachedLanguageTextId = parseXmlProfile.readProperty(
							14,
							0);
				}

				else if (SMS.wrapperLaunchPending) {
					parseXmlProfile = SMSUtils
							.parseXmlDIGPProfile(loadCacheDIGPProfileForPromoBuild());
					cachedTextId = parseXmlProfile
							.getProperty(0);
					cachedLanguageTextId = parseXmlProfile.readProperty(
							14,
							0);
				} else {
					cachedTextId = "";
					cachedLanguageTextId = "";
				}
			}
			// The && binds tighter than ||. Type "0" reloads only after the SMS-sent preference is
			// set, type "1" always reloads, and type "2" reloads when the text id or language
			// changed. Example: cached id "A" in "en", current id "A" with lang "fr" reloads.
			if (Start.getProfileType().equalsIgnoreCase("0")
					&& SMSUtils.getPreferenceBoolean(
							"PREFERENCES_SMS_WAS_SENT", false)
					|| (Start.getProfileType().equalsIgnoreCase("1"))
					|| (Start.getProfileType().equalsIgnoreCase("2")
							&& (!getCurrentProfileProperty(0).equalsIgnoreCase(
							cachedTextId) || ((getCurrentProfileProperty(0)).equalsIgnoreCase(
							cachedTextId) && !lang
							.equalsIgnoreCase(cachedLanguageTextId))))) {
				String textId = getCurrentProfileProperty(0);
				lang = SMSModel.languageCode;
				if (TextUtils.isEmpty(lang))
					lang = SMSLocaleManager.originalLocale.getLanguage();
				// This overwrites any text chosen earlier, including the promo fallback.
				text = getSMSProfileManagerFormCurrentSlot().getTextFromList(textId, lang);
				
				SMSUtils.log("Get Legal in text list " + text);
				text = text.replace("<formatted_price>",
						getCurrentProfileProperty(4));
			}
		}
		// The "(BULLET)" marker is checked before fixTextToDraw runs, and its presence left-aligns
		// the view.
		int indexOfBullet = text.indexOf("(BULLET)");
		if (indexOfBullet != -1)
			infoText.setGravity(Gravity.LEFT);
		text = fixTextToDraw(text);
		// HTML parsing treats raw newlines as spaces, so they are turned into <BR> to keep line
		// breaks.
		text = text.replaceAll("\n", "<BR>");
		infoText.setText(Html.fromHtml(text));
	}
	
	/**
	 * Fills the TextView with the given id with legal text for a purchase location. Location 4
	 * gets a bullet-prefixed GL club header in front. With action profiles, text comes from the
	 * promo profile; otherwise property 14 of the current profile at that location index is
	 * appended.
	 */
	public final void fillLegalTextView(int layoutId, int legalPurchaseLocation) {
        if(getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
        	selectOperator();
        	return;
        }
        
        TextView infoText = (TextView) Start.instance.findViewById(layoutId);
        String text = "";

        // The "^(BULLET)" prefix is kept as literal text here; fixTextToDraw receives it along
        // with the rest.
        if(legalPurchaseLocation == 4) {
                StringBuilder stringBuilder = TextHelper.newBuilderWith("^(BULLET)");
                stringBuilder.append(Start.instance.getString(R.string.MAINTEXT_TYC_GLCLUB_HEADER));
                text = stringBuilder.toString();
        }
        
        if (actionProfilesEnabled) {
                String textId = null;
                if (getSMSProfileManagerFormCurrentSlot().promoProfile != null)
                        textId = getSMSProfileManagerFormCurrentSlot().promoProfile.getProperty(18);
                // Without a usable promo text id, nothing is appended and only the header (or an
                // empty string) remains.
                if (textId == null || textId.equalsIgnoreCase("null") || textId.equalsIgnoreCase("")) {}
                else {
                        String locType = "";
                        // Location 4 selects "unlock_glclub_buy_screen" and 5 selects
                        // "unlock_glclub_legal"; any other location queries with an empty type.
                        if (legalPurchaseLocation == 4) {
                                locType = "unlock_glclub_buy_screen";
                        } else if (legalPurchaseLocation == 5) {
                                locType = "unlock_glclub_legal";
                        }
                        String lang = languageCode;
                        String text2 = getSMSProfileManagerFormCurrentSlot().getPromoText(textId, locType, "any", lang);
                        String text3 = getSMSProfileManagerFormCurrentSlot().promoProfile.readProperty(14, legalPurchaseLocation);
                        // Text stored in the promo profile for this location wins over the
                        // promo-text lookup; an empty or "null" value falls back to the lookup.
                        if(text3 == null || text3.equals("") || text3.equals("null"))
                                text = TextHelper.concatPair(text, text2);
                        else
                                text = TextHelper.concatPair(text, text3);
                }
                // Placeholders are filled from the promo profile's property 12 (shortcode) and
                // property 4 (subscription price).
                text = replace(text, "<shortcode>", getSMSProfileManagerFormCurrentSlot().promoProfile.getProperty(12));
                text = replace(text, "<formatted_price_sub>", getSMSProfileManagerFormCurrentSlot().promoProfile.getProperty(4));
        } //append sps text
        else {
                StringBuilder stringBuilder = TextHelper.newBuilderWith(text);
                text = stringBuilder.append(getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, legalPurchaseLocation)).toString();
                // The plain profile text uses the "(SERVER_NUMBER)" token, filled from the current
                // profile's property 12.
                text = replace(text, "(SERVER_NUMBER)", getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(12));
        }
        // Unlike fixLegalText, newlines are not converted to <BR> before HTML parsing.
        text = fixTextToDraw(text);
        infoText.setText(Html.fromHtml(text));
    }

	/**
	 * Finds, labels and hides the screen's buttons. isNetworkReady picks between two button sets,
	 * then GL club visibility and carrier labels are applied. The blue design builds a two-size
	 * price label on the buy button. The subscription button is set up last. Found buttons are
	 * appended to buttonList.
	 */
	public final void setupButtons() {
		TextHelper.appendBoolAndLog(TextHelper.newBuilderWith("s_isTurkeys_isTurkeys_isTurkeys_isTurkey"), SMSModel.isNetworkReady);
		// Not ready uses the first confirm button plus the GL club, legal and exit buttons; ready
		// uses confirm_2 and legal only.
		if (!SMSModel.isNetworkReady) {
			buttonList.add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_glclub_buy));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_glclub_buy_new_blue_design));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_legal));
			hideView(R.id.button_get_the_game_confirmed_2);
			buttonList.add((Button) Start.instance.findViewById(R.id.button_exit));
			hideView(R.id.button_exit);
			
			String profileOptions = SMSModel.getCurrentProfileProperty(15);
			
			Button button_Pos = (Button) Start.instance.findViewById(R.id.sk_back_button);
			Button purchaseBtn = (Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed);
			// Profile option "14" selects the confirm label. The GL club check comes after it, so
			// the GL club label wins when both apply.
			if (profileOptions.equals("14"))
				purchaseBtn.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
				
			if(SMSModel.glClubEnabled && SMSModel.isGLClubAvailable())
				purchaseBtn.setText(R.string.MENUITEM_BUY_NOW_LATAM);

			// Action-profile labels come from the current profile's property 14 slots 10 (legal),
			// 8 (ok) and 9 (later). Each falls back to promo texts when it is empty. For ok and
			// later, forceLocalTexts makes the promo text win even when the profile has one.
			// "<br>" is stripped so the label fits on one line.
			if (actionProfilesEnabled) {
				if (getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null)
					SMSUtils.log("s_SMSProfileManager.getStandardProfile() == null");
				String languageCode = SMSModel.languageCode;
				if (TextUtils.isEmpty(languageCode))
					languageCode = SMSLocaleManager.originalLocale.getLanguage();
				Button button_legal_text = (Button) Start.instance.findViewById(R.id.button_legal);
				String textID = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
				if (textID == null || textID.equalsIgnoreCase("null") || textID.equalsIgnoreCase("")) {
				} else {
					String legalText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 10);
					// The legal title also switches to the promo text when there is no
					// connectivity.
					if (legalText == null || legalText.equalsIgnoreCase("null") || legalText.equalsIgnoreCase("") || !UtilsWrapper.hasConnectivity())
						legalText = getSMSProfileManagerFormCurrentSlot().getPromoText(textID, "tnc_title", "any", languageCode);
					if (legalText != null)
						button_legal_text.setText(Html.fromHtml(legalText.replace("<br>", "")));
					String ok_text = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 8);
					if (ok_text == null || ok_text.equalsIgnoreCase("")) {
						ok_text = getSMSProfileManagerFormCurrentSlot().getPromoText(textID, "ok", "any", languageCode).replace("<br>", "");
					} else if(getSMSProfileManagerFormCurrentSlot().forceLocalTexts)
						ok_text = getSMSProfileManagerFormCurrentSlot().getPromoText(textID, "ok", "any", languageCode).replace("<br>", "");
					purchaseBtn.setText(Html.fromHtml(ok_text));
					String later = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 9);
					if (later == null || later.equalsIgnoreCase(""))
						later = getSMSProfileManagerFormCurrentSlot().getPromoText(textID, "later", "any", languageCode).replace("<br>", "");
					else if(getSMSProfileManagerFormCurrentSlot().forceLocalTexts)
						later = getSMSProfileManagerFormCurrentSlot().getPromoText(textID, "later", "any", languageCode).replace("<br>", "");
					// The back/later button may be absent from the layout, so it is labelled only
					// when found.
					if (button_Pos != null)
						button_Pos.setText(Html.fromHtml(later));
				}
			}
			
			if(codeEntryMode) {
				if(SMSGLOT3.purchaseLocation == 159741)
					hideView(R.id.button_exit);
			}
		} else {
			hideView(R.id.button_get_the_game_confirmed);
			buttonList.add((Button) Start.instance.findViewById(R.id.button_legal));
			buttonList.add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed_2));
			hideView(R.id.button_exit);
		}
		
		// GL club buttons stay visible only when the club is enabled and isGLClubAvailable reports
		// it available.
		if (!glClubEnabled || 
				(glClubEnabled && !SMSModel.isGLClubAvailable())) {
			hideView(R.id.button_glclub_buy);
			hideView(R.id.button_glclub_buy_new_blue_design);
		}

		if (glClubEnabled
				|| SMSModel.isGLClubAvailable()) {
			Button button_gl_club = (Button) Start.instance.findViewById(blueDesignEnabled ? R.id.button_glclub_buy_new_blue_design : R.id.button_glclub_buy);
			// The carrier label applies when the concatenated SIM fields of the current slot equal
			// claroMccMnc; otherwise is_MCC_MNC_Chile_Entel is checked.
			if (claroMccMnc.equals(getSimDeviceInfoFormCurrentSlot().mcc
					+ getSimDeviceInfoFormCurrentSlot().mcc)) {
				button_gl_club
				.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
			} else if (SMSModel.is_MCC_MNC_Chile_Entel()) {
				button_gl_club
				.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
			}
		}
		
		if(blueDesignEnabled) {
			hideView(R.id.button_glclub_buy);
			Button button_buy = (Button) Start.instance
					.findViewById(R.id.button_get_the_game_confirmed);
			// When the network is ready, the price label goes on the second confirm button, the
			// one shown in that mode.
			if(isNetworkReady)
				button_buy = (Button) Start.instance.
				findViewById(R.id.button_get_the_game_confirmed_2);
			
			SMSProfile profile;
			// A pending wrapper launch under action profiles prices from the cached promo profile
			// instead of the current one.
			if(this.actionProfilesEnabled && SMS.wrapperLaunchPending) {
				profile = getSMSProfileManagerFormCurrentSlot().cachedPromoProfile;
			} else {
				profile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
			}
			String textDrawable = "";
			// A null or WAP profile returns at once, which also skips hiding the legal button and
			// the subscription setup below.
			if (profile == null) {
				SMSUtils.log("getPriceText() profile is null ");
				return;
			} else if(checkWapProfile(profile)) {
				return;
			} else {
				// The price line is produced by replaceText from the "(PRICE)" token, profile
				// property 10 and the formatted price in property 4.
				String priceFormatted = profile.getProperty(4);
				textDrawable = (String)replaceText("(PRICE)", profile.getProperty(10), priceFormatted);
				
				String language = SMSModel.languageCode;
				if(language == null || language.equalsIgnoreCase(""))
					language = SMSLocaleManager.originalLocale.getLanguage();
				
				String extraCost = getPlusSMSCostText(language);
				// The extra SMS cost is appended unless it is null or the literal "null".
				if(extraCost != null && !extraCost.equalsIgnoreCase("null"))
					textDrawable = TextHelper.concatPair(textDrawable, extraCost);
				
				// In the India region, " *" is appended, except for "Sri Lanka" profiles, and only
				// on the first confirm button.
				if (CheckIndiaRegion() && !getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka") &&
						button_buy.getId() == R.id.button_get_the_game_confirmed) {
					String actualText = textDrawable;
					textDrawable = TextHelper.concatPair(actualText, " *");
				}
					

				String mainText = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
				// For option "45", the whole label comes from getUnlockBuyText, and its part
				// before the first "<br>" is the title. Example: "Buy<br>$1" gives "Buy\n$1" with
				// 2x size on [0,3) and 0.75x on [3,7).
				if (getCurrentProfileProperty(15).equals("45"))
				{
					String text = getUnlockBuyText();
					mainText = text.substring(0, text.indexOf("<br>"));
					textDrawable = text.replace("<br>", "\n");
		            Spannable spanRichText = new SpannableString(textDrawable);
		            spanRichText.setSpan(new RelativeSizeSpan(2f), 0, mainText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		            spanRichText.setSpan(new RelativeSizeSpan(0.75f), mainText.length(), spanRichText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					button_buy.setText(spanRichText);
				}
				else
				{
					if(textDrawable == null || textDrawable.equalsIgnoreCase(""))
						button_buy.setText(mainText);
					else {
			            // Title, newline, then price. Example: "Buy" and "$1" give "Buy\n$1", with
			            // 2x on [0,3) and 0.75x on [3,6), so the newline falls in the small span.
			            Spannable spanRichText = new SpannableString(TextHelper.concatThree(mainText, "\n", textDrawable));
			            
			            spanRichText.setSpan(new RelativeSizeSpan(2f), 0, mainText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			            spanRichText.setSpan(new RelativeSizeSpan(0.75f), mainText.length(), spanRichText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			            button_buy.setText(spanRichText);
					}
				}
			}
			hideView(R.id.button_legal);
			
			if(this.actionProfilesEnabled) {
				String originalPrice = getSMSProfileManagerFormCurrentSlot().getStandardProfile().getProperty(4);
				String actualPrice = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
				// The comparison ignores case and assumes both the standard and the current
				// profile have property 4.
				itemHighlighted = !actualPrice.equalsIgnoreCase(originalPrice);
			}
			
			if(!this.actionProfilesEnabled || 
					!this.isPromoState ||
					!button_buy.isEnabled() ||
					!DemoUnlockReceiver.CheckRuleforPromo(SMSUtils.getContext()) ||
					!itemHighlighted)
				hideView(-1);
			hideView(-1);
		} else {
			hideView(R.id.button_glclub_buy_new_blue_design);
		}
		
			// Reached on every path except the early returns of the blue design branch.
			hideView(R.id.btn_promo_top_right);
			hideView(R.id.btn_promo_top_right_2);
			hideView(R.id.button_glclub_buy);
			Button button_subcribe = (Button) Start.instance
					.findViewById(R.id.button_subcribe);
			if (claroMccMnc.equals(getSimDeviceInfoFormCurrentSlot().mcc
					+ getSimDeviceInfoFormCurrentSlot().mcc)) {
				button_subcribe
						.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
			} else if (SMSModel.is_MCC_MNC_Chile_Entel()) {
				button_subcribe
						.setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_ENTEL);
			}
			// The subscription button is always added last, after any carrier label has been set.
			buttonList.add((Button) Start.instance.findViewById(R.id.button_subcribe));
			hideView(R.id.button_legal);
	}

	/** Show the SMS success message feedback when you accept to buy the game */
	public final void showSmsSentSuccess() {
		// The timer is cancelled only while keepWindowBackground is set, so the success screen is
		// not changed later by its countdown.
		if (SMSModel.keepWindowBackground && 
				countDownTimer != null)
			countDownTimer.cancel();
		buttonList.add((Button) Start.instance.findViewById(R.id.button_main_menu));
		TextView text_success = (TextView) Start.instance
				.findViewById(R.id.text_sms_sent_success);
		final String stringToParse = Start.instance.getString(R.string.MAINTEXT_SMS_SUCCESS_NEW);
		// The resource text goes through fixTextGenericUI before HTML parsing. The SPANNABLE
		// buffer type allows spans to be changed on the view later.
		text_success.setText(Html.fromHtml(fixTextGenericUI(stringToParse)), TextView.BufferType.SPANNABLE);
	}

	/** Show the screen where the user say it's wrong age for this game */
	public final void showWrongAge() {
		// The Thread object is only used as a Runnable; runOnUiThread runs it on the UI thread and
		// no new thread is started.
		Start.instance.runOnUiThread(
		new Thread() {
			@Override
			public void run() {
					Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
				Start.instance.setContentView(R.layout.layout_wrong_age);
				SMSUtils.log("fixWrongAge setContentView : "
						+ R.layout.layout_wrong_age);
			}
		});
		TextView value = (TextView) Start.instance
				.findViewById(R.id.txt_wrong_age);
		
		buttonList.add((Button) Start.instance.findViewById(R.id.button_wrong_age));
		
		// An invalid age takes priority over a missing gender; when neither applies, the text is
		// left unchanged.
		if (ageInvalid) {
			value.setText(R.string.TEXT_AGE_INVALID);
		} else if(!genderSelected) {
			value.setText(R.string.TEXT_SELECT_GENDER);
		}
	}
}
