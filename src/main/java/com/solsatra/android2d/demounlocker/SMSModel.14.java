/*
 * Builds the unlock screens. One method fills a radio group with one choice per SIM slot that can
 * pay, plus an optional wallet choice. The other sets up the main menu: its buttons, price text,
 * demo-trial message and a line of clickable legal links. Both methods share a large set of static
 * flags that other code sets. They read those flags rather than take parameters, so the flags must
 * hold their final values before either method is called. Buttons each method wants tracked are
 * appended to buttonList, which must already exist because this class never creates it.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.sms.CookiesPolicySpan;
import app.sms.EulaSpan;
import app.sms.PrivacyPolicySpan;
import app.sms.SMSProfile;
import app.sms.SmsReceipt;
import app.sms.SmsSession;
import app.sms.SpanTouchHandler;
import app.sms.TermsOfUseSpan;
import app.text.span.HighlightSpan;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SMSModel
{
	/**
	 * Appended to by both methods and never cleared here, so a caller that rebuilds a screen must
	 * reset it first.
	 */
	public ArrayList<Button>	buttonList;
	public boolean				enabled				= true;

	public Dialog				dialog				= null;

	public static boolean		isLoading			= false;

	/**
	 * Cleared at the very end of setupMainMenuButtons, once the menu is fully built.
	 */
	public static boolean countrySelectionRequested;

	public static int			carrierIndex		= -1;
	
	public static boolean buyMenuShown = false;

	public static boolean		buyDialogRequired;

	public static String		currentLanguage		= "";

	/**
	 * setupMainMenuButtons forces this to "EN" in its offline branch. It also uses the value to
	 * pick the language of the extra cost text and to decide whether the it/de/br button-height
	 * adjustment applies.
	 */
	public static String		languageCode		= "";

	public static boolean		dialogShown			= false;

	/**
	 * When true, a zero attempt count shows the no-trials message even after the dialog was shown,
	 * and trial counts are printed instead of the unlimited text.
	 */
	public static boolean		isAttemptCountingEnabled	= false;

	/**
	 * Switches the price display to the action profile and reads the standard profile's price next
	 * to it for comparison.
	 */
	public static boolean actionProfilesEnabled = false;

	public static boolean isPromoState = false;

	/**
	 * On screens with density below 2, shrinks the trials message and buy-section text to 16sp.
	 */
	public static boolean compactLayout = false;

	public static SMSProfileManager	profileManager;

	public static String		packageName;

	/**
	 * Together with lost connectivity, makes setupMainMenuButtons show the English main menu and
	 * return early.
	 */
	public static boolean	isEnUnconnected		= false;

	public static boolean			isNetworkReady;

	/**
	 * Toggles across offline calls: the first offline call sets it true and returns early, and the
	 * next call fails the check and resets it to false, so the full setup runs.
	 */
	public static boolean			isDemoActive;

	public static SMSLocaleManager	localeManager;

	/**
	 * Compared against SMSUtils.adsMatchCountryCodes, so it must be non-null whenever
	 * unlockPending and dialogShown are both true.
	 */
	public static String		countryCode2;

	public static boolean	demoEndedFlag;

	public static boolean			adsMatched			= false;
	public static boolean			adsDismissed		= false;
	public static boolean	carrierSelectionShown	= false;
	public static boolean	carrierPopupShown;
	public static int		ageGateAttempts		= 0;

	public static long		lastReceiveTime;

	public static int			currentLayoutId			= -1;
	public static int			lastLayoutId			= -1;
	
	// The demo time in millis
	public static long			demoStartTime;

	
	public static long			demoBaseTime;
	
	/**
	 * Used as the default for the stored demo-attempts preference before that value is decoded.
	 */
	public static int			ageState;
	/**
	 * After an SMS was sent, this hides the ads button. Combined with dialogShown, it selects the
	 * ads-match time text and the unlimited-trials wording.
	 */
	public static boolean		unlockPending;
	
	public static boolean isLegalTextShown = false;
	/**
	 * Height in dp for the get-new-code button, converted to pixels with the display density. For
	 * example, 48 at density 2.0 gives 96 px.
	 */
	public static int buttonHeightDp = 0;
	public static String	carrierName2;
	
	public static int cachedSlotCount = 0;

	/**
	 * Keys are slot indices written as decimal strings and parsed with Integer.parseInt, so a
	 * non-numeric key throws NumberFormatException.
	 */
	public static HashMap<String, SmsSession> simProfilesMap;
	
	public static ArrayList<SMSProfile> allProfiles;
	
	
	/**
	 * Adds one radio button per usable SIM slot to group_radio and then queues the OK and exit
	 * buttons. If the map is null or empty, it logs and returns before adding anything, including
	 * those two buttons.
	 */
	public final void buildSimSlotButtons() {
		RadioGroup radioSIMGroup = (RadioGroup) Start.instance.findViewById(R.id.group_radio);
		
		if ((simProfilesMap == null) || (simProfilesMap.size() == 0) )
		{
			SMSUtils.log("loadDIGPProfileInPromoBuild(): mapSimProfilesMap is null, are you calling initSimCardValues first?");
			return;
		}
		
		Iterator keys = simProfilesMap.keySet().iterator();
		
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// The parsed slot number also becomes the radio button's view id.
			int slotID = Integer.parseInt(key);
			
			SMSUtils.log("fixLayoutChangeSim slotID= " + slotID);
			
			RadioButton rb = new RadioButton(Start.instance);
			rb.setId(slotID);
			
			// A slot with no network-ready profile, or whose device reports mcc "000", is logged
			// and gets no button.
			if (getSMSProfileListFormSlot(slotID).isNetworkReady()
					&& !getSimDeviceInfoFormSlot(slotID).mcc
							.equalsIgnoreCase("000"))
			{
				SMSUtils.log("fixlayoutSentfailIndia slotID= " + slotID
						+ " isAvailable ");
				// Unless a wrapper launch is pending, a slot is skipped when its balance status is
				// false or it has a generic error. For example, pending=false, balance=true,
				// error=false keeps the slot, but balance=false skips it.
				if (!(SMS.wrapperLaunchPending || getSMSProfileListFormSlot(slotID).getBalanceStatus() && !getSMSProfileListFormSlot(slotID).hasGenericError()))
				{

					SMSUtils.log("fixlayoutSentfailIndia slotID= " + slotID
							+ " not enough balane");
					continue;
				}

				SMSDevice device = getSimDeviceInfoFormSlot(slotID);

				// With more than one SIM the label uses operator, otherwise operatorName. Slots
				// are shown 1-based, so slot 0 reads "Sim 1 (...)".
				if (SimUtil.totalSimAvailable() > 1)
				{
					rb.setText("Sim " + (slotID + 1) + " ("
							+ (device == null ?  "Sim is not available!" : getSimDeviceInfoFormSlot(slotID).operator) + ")");
				} else
				{
					rb.setText("Sim " + (slotID + 1) + " ("
							+ (device == null ?  "Sim is not available!" : getSimDeviceInfoFormSlot(slotID).operatorName )+ ")");
				}

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params2.setMargins(15, 5, 15, 5);
				rb.setLayoutParams(params2);

				// Every added slot is marked checked, and a RadioGroup keeps only the most
				// recently added checked child selected, so the last usable slot starts selected.
				rb.setChecked(true);

				radioSIMGroup.addView(rb);

			}else{
				SMSUtils.log("fixlayoutSentfailIndia slotID= " + slotID
						+ "(not available)");
			}

		}
		if (isWalletAvailable()) {
			LinearLayout.LayoutParams rbParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			RadioButton rbPayTM = new RadioButton(Start.instance);
			rbPayTM.setId(654321);
			rbPayTM.setText("PayTM");

			rbPayTM.setLayoutParams(rbParam);
			
			// The wallet option starts checked only when no SIM button was added before it.
			if (radioSIMGroup.getChildCount() < 1) {
				rbPayTM.setChecked(true);

			}
			RadioButton rbFreeCharge = new RadioButton(Start.instance);
			rbFreeCharge.setId(123456);
			rbFreeCharge.setText("Freecharge");
			rbParam.setMargins(15, 5, 15, 5);
			rbFreeCharge.setLayoutParams(rbParam);

			radioSIMGroup.addView(rbPayTM);

		}

		buttonList.add((Button) Start.instance
				.findViewById(R.id.button_ok_change_sim));
		buttonList.add((Button) Start.instance
				.findViewById(R.id.button_exit));
	}
	
	/**
	 * Rebuilds the main menu from the static flags and stored preferences. It picks buttons based
	 * on whether an unlock SMS was already sent, formats promo or plain price text, writes the
	 * demo-trial message and attaches clickable legal-link spans. checkingSpecialFlow runs first,
	 * before any of this.
	 */
	public final void setupMainMenuButtons() {
		buyDialogRequired = false;
		checkingSpecialFlow();
				
		// Offline with the flag set, it shows the English main-menu layout and skips all remaining
		// setup.
		if(!UtilsWrapper.hasConnectivity() && isEnUnconnected && !isDemoActive)
		{
			isDemoActive = true;
			this.languageCode = "EN";
			SMSLocaleManager.setWrapperLanguage("EN");
			
			setLayout(R.layout.layout_main_menu);
			
			return;
		}
		else
		{
			isDemoActive = false;
		}
  
		// Once an SMS was sent, the menu offers code entry, help and a new code, and both
		// get-the-game buttons are hidden.
		if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false)) {

			buttonList.add((Button) Start.instance
					.findViewById(R.id.button_insert_code));

			buttonList
					.add((Button) Start.instance.findViewById(R.id.button_help));

			((Button) Start.instance.findViewById(R.id.button_get_the_game)).setVisibility(View.GONE);
			((Button) Start.instance.findViewById(R.id.button_get_the_game_2)).setVisibility(View.GONE);

			buttonList
					.add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));

			// The height change applies only when legal text is shown and the language is it, de
			// or br.
			if (isLegalTextShown && (languageCode.equalsIgnoreCase("it")
					|| languageCode.equalsIgnoreCase("de")
					|| languageCode.equalsIgnoreCase("br"))) {

				Button btnGetNew = (Button) Start.instance
						.findViewById(R.id.button_get_new_unlock_code);
				btnGetNew.getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								buttonHeightDp, Start.instance
										.getResources().getDisplayMetrics());
				btnGetNew.requestLayout();
			}
			
			if (unlockPending) {
				hideView(R.id.button_get_the_game_ads);
			}

		}

		else {
			hideView(R.id.button_insert_code);
			hideView(R.id.button_get_new_unlock_code);

			hideView(R.id.button_help);
			// Before an SMS is sent, exactly one of the two get-the-game buttons is tracked,
			// chosen by isNetworkReady, and the other is hidden.
			if (!isNetworkReady) {
				buttonList.add((Button) Start.instance
						.findViewById(R.id.button_get_the_game));
				hideView(R.id.button_get_the_game_2);
			} else {
				hideView(R.id.button_get_the_game);
				buttonList.add((Button) Start.instance
						.findViewById(R.id.button_get_the_game_2));
			}

		}

		String priceText = "";
		String price_str4 = "";
		String newNumericalPrice = "", oldNumericalPrice = "";

		SMSProfile digpProfile;
		// A pending wrapper launch with action profiles uses the action profile. Otherwise the
		// slot's current profile is used.
		if (actionProfilesEnabled && SMS.wrapperLaunchPending)
		{
			digpProfile = getSMSProfileManagerFormCurrentSlot().digpProfile;
		}
		else
		{
			digpProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
		}

		String getTheGame = Start.instance.getString(R.string.MENUITEM_BUY_GAME);

		if (actionProfilesEnabled)
		{
			SMSProfile std_profile = getSMSProfileManagerFormCurrentSlot().getStandardProfile();
			if ((std_profile != null) && (digpProfile != null))
			{
				oldNumericalPrice = std_profile.getProperty(4);
				newNumericalPrice = digpProfile.getProperty(4);				
			}
		}

		if (digpProfile != null) {

			SMSUtils.log(" ID "  + digpProfile.getProperty(0));

			if (!checkWapProfile(digpProfile)) {

				String price_str1 = digpProfile
						.getProperty(4);
				priceText = (String) replaceText("(PRICE)",
						digpProfile.getProperty(10), price_str1);

				// An empty languageCode falls back to the current locale's language for the extra
				// cost line.
				if (languageCode != null && !languageCode.equalsIgnoreCase("") )
				{
					price_str4 = getPlusSMSCostText(languageCode);
				}
				else
				{
					price_str4 = getPlusSMSCostText(SMSLocaleManager.currentLocale.getLanguage());					
				}

				// The extra cost line is appended only when it is non-null and not the literal
				// text "null".
				if (price_str4 != null && !price_str4.equalsIgnoreCase("null")) {
					priceText = priceText + "\n" + price_str4;
				}
			}

		} else {
			SMSUtils.log("profile is null ");
		}

		Button button3 = (Button) Start.instance
				.findViewById(R.id.button_get_the_game);

		hideView(-1);

		if (!priceText.equalsIgnoreCase("") ) {
			button3.setText("");
			
			SMSUtils.log("profile is null ");
			button3.setBackgroundResource(R.drawable.button_background_promo);
			TextView pText = (TextView) Start.instance
					.findViewById(R.id.txt_promoprice);
			TextView pText2 = (TextView) Start.instance
					.findViewById(R.id.txt_getthegame);
			
			pText2.setText(getTheGame);
			
			String priceString= priceText;
			
			// Promo layout is old price, new price and cost text. Portrait stacks all three on
			// separate lines, and landscape keeps both prices on one line separated by a space.
			if (actionProfilesEnabled && isPromoState)
			{
				if(Start.usePortrait){
					priceString = oldNumericalPrice + "\n" + newNumericalPrice + "\n" + price_str4  ;
				}else{
					priceString = oldNumericalPrice + " " + newNumericalPrice + "\n" + price_str4  ;					
				}
			}
			
			SpannableString sStr = new SpannableString(priceString);
			
			if (actionProfilesEnabled && isPromoState)
			{
				HighlightSpan spanOld = new HighlightSpan(Color.GRAY);
				// The old price always starts at index 0, so the gray highlight covers exactly its
				// length.
				sStr.setSpan(spanOld, 0,oldNumericalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ForegroundColorSpan span5 = new ForegroundColorSpan(
						Color.BLACK);
				// Each span is placed at the first occurrence of its text found by indexOf.
				sStr.setSpan(span5, priceString.indexOf(newNumericalPrice),
						 priceString.indexOf(newNumericalPrice) + newNumericalPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				StyleSpan span = new StyleSpan(Typeface.BOLD);
				sStr.setSpan(span, priceString.indexOf(newNumericalPrice),
						 priceString.indexOf(newNumericalPrice) + newNumericalPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				RelativeSizeSpan rez = new RelativeSizeSpan(1.2f);
				sStr.setSpan(rez, priceString.indexOf(newNumericalPrice),
						 priceString.indexOf(newNumericalPrice) + newNumericalPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				span5 = new ForegroundColorSpan(Color.BLACK);
				sStr.setSpan(span5, priceString.indexOf(price_str4),
						 priceString.indexOf(price_str4) + price_str4.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				ForegroundColorSpan span5 = new ForegroundColorSpan(Color.BLACK);
				sStr.setSpan(span5, 0,
						priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if ((price_str4 != null) && (!price_str4.equalsIgnoreCase(""))) {
					RelativeSizeSpan span54 = new RelativeSizeSpan(2.0f);
					// The end index is one before the cost text, which excludes the newline before
					// it. For "5\n+tax", indexOf gives 2, so the double-size span covers only "5".
					sStr.setSpan(span54, 0, priceString.indexOf(price_str4) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					RelativeSizeSpan span54 = new RelativeSizeSpan(2.0f);
					sStr.setSpan(span54, 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}

			pText.setText(sStr, TextView.BufferType.SPANNABLE);

		} else {
			button3.setText(getTheGame);

			hideView(R.id.txt_getthegame);
			hideView(R.id.txt_promoprice);
			hideView(R.id.btn_promo_top_right);
		}

		// The sticky promo icon stays only in promo state, while the second icon is always hidden.
		if (!isPromoState) // hide sticky icon UI only
			hideView(R.id.btn_promo_top_right);
		hideView(R.id.btn_promo_top_right_2);

		if (SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
		{

			hideView(R.id.button_get_the_game_wallet);
			hideView(R.id.txt_getfullgamenow);

			hideView(R.id.button_support);

			hideView(R.id.txt_getthegame);
			hideView(R.id.txt_promoprice);
			hideView(R.id.btn_promo_top_right);
		}

		// The wallet button appears only when a wallet is available, no SMS was sent and there is
		// no price text. It then replaces the regular get-the-game container.
		if (isWalletAvailable() && !SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false) && priceText.equalsIgnoreCase("")) {

			String walletText = Start.instance.getString(R.string.TEXT_WALLET_BUTTON);

			Button walletBtn = (Button) Start.instance
					.findViewById(R.id.button_get_the_game_wallet);

			String priceString2 = getTheGame + "\n" + walletText;

			SpannableString sStr2 = new SpannableString(priceString2);

			RelativeSizeSpan span54 = new RelativeSizeSpan(0.75f);
			// The smaller span starts at the newline after getTheGame, so only the wallet line
			// shrinks to 0.75x.
			sStr2.setSpan(span54, getTheGame.length(), sStr2.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			walletBtn.setText(sStr2);

			hideView(R.id.rel_button_get_the_game);

		}

		else {
			hideView(R.id.button_get_the_game_wallet);
		}

		// The stored value is encoded. ageState serves as the default before decoding.
		int attempts = SMSUtils.decodeInt(SMSUtils.getPreferenceInt(
				"PREFERENCES_DEMO_ATTEMPTS", ageState));

		TextView textView = (TextView) Start.instance
				.findViewById(R.id.text_view_trials_messasge);
		String s;
		// With no attempts left, the play button is hidden and the help button's top margin is set
		// to 0. The cast requires the help button to sit in a LinearLayout.
		if (attempts == 0 && (dialogShown == false || isAttemptCountingEnabled)) {

			hideView(R.id.button_play_demo);

			Button buttonHelp = (Button) Start.instance
					.findViewById(R.id.button_help);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonHelp
					.getLayoutParams();

			layoutParams.topMargin = 0;
			buttonHelp.setLayoutParams(layoutParams);

			s = Start.instance
					.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
		} else {
			// The play-demo button is kept only after the demo application has ended. Otherwise
			// the play button, trials message and get-the-game container are hidden.
			if (SMSUtils.getPreferenceBoolean("PREFERENCES_DEMO_APPLICATION_END", false))
				buttonList.add((Button) Start.instance
						.findViewById(R.id.button_play_demo));
			else {
				hideView(R.id.button_play_demo);
				hideView(R.id.text_view_trials_messasge);
				hideView(R.id.rel_button_get_the_game);
			}

			String timez;
			String time = Start.instance
					.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);

			if (unlockPending && dialogShown)
			{
				timez = Start.instance
						.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME_ADS_MATCH);
				// Country-specific text replaces the default ads-match text
				for (int i = 0; i < SMSUtils.adsMatchCountryCodes.length; i++) {
					if (countryCode2.equalsIgnoreCase(SMSUtils.adsMatchCountryCodes[i])) {
						timez = Start.instance
								.getString(SMSUtils.adsMatchTextIds[i]);
					}
				}
			} else
			{
				
				Start.instance
						.getString(R.string.MAINTEXT_MINUTE);
				Start.instance.getString(R.string.MAINTEXT_SECOND);
				
				long time1 = demoStartTime;

				// The stored start time is encoded milliseconds. After decoding it is turned into
				// whole seconds, and the text shows the total as seconds, so 90000 ms reads as 90.
				time1 = SMSUtils.decodeLong(time1) / 1000;

				long minute = time1 / 60;
				long second = time1 % 60;

				timez = replace(
								time,
								"(TIME)",
								String.valueOf(replace(Start.instance
										.getString(R.string.MAINTEXT_SECOND),
										"(SECOND)", String.valueOf(time1))));
			}

			if (attempts > 0) {

				// Shows counted trials, unless unlockPending with a shown dialog switches to
				// unlimited wording, which counting mode overrides back.
				if (!(unlockPending && dialogShown) || isAttemptCountingEnabled) {
					s = timez
							+ " "
							+ replace(
											Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS),
											"(TRIALS)", String.valueOf(attempts));
				} else {
					s = timez
							+ " "
							+ (String) Start.instance
									.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS);
				}
			}
			else if (unlockPending && dialogShown)
			{
		
				s = timez + " " + Start.instance
						.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_UNLIMITED_TRIALS);
			}else{
				s = timez ;
			}

			// Any "$" left in the composed text becomes the attempt count.
			s = replace(s, "$", String.valueOf(attempts));

			// A started wrapper replaces the whole message with the demo-ended text.
			if (SMS.wrapperStarted) {
				s = Start.instance.getString(R.string.MAINTEXT_DEMO_ENDED);
			}
		}

		// The message is parsed as HTML, so markup in the string resources is rendered.
		textView.setText(Html.fromHtml(s));

		if (SMS.wrapperStarted) {
			hideView(R.id.button_play_demo);
		}

		hideView(R.id.button_get_the_game_ads);

		if (compactLayout == true) {
			TextView buySection = (TextView) Start.instance
					.findViewById(R.id.txt_getfullgamenow);

			float density = Start.instance.getResources().getDisplayMetrics().density;

			if (density < 2) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				buySection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}
		if (!Start.usePortrait)
		{
			Start.instance
					.getString(R.string.MENUITEM_SUPPORT_AIRTEL).replaceAll("\n", "/"); 
		}

		// The exit button is always tracked last.
		buttonList.add((Button) Start.instance.findViewById(R.id.button_exit));

		TextView policyTxt = (TextView)  Start.instance
				.findViewById(R.id.support);

		String linksText = (String) Start.instance
				.getString(R.string.MAINTEXT_POLICY_UNLOCK)
				+ " ";
		
		SMSProfile unlockProfile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();

		// Each link's end offset subtracts 2 to leave out the trailing ", ". For example, prefix
		// "See " and a link "Terms" give "See Terms, ", with start 4 and end 9.
		int receiptStart = linksText.length();

		// The purchase-terms link, and its receipt span, appear only when a current profile
		// exists.
		if (unlockProfile != null) {
			linksText += Start.instance
					.getString(R.string.PURCHASE_TERMS_AND_CONDITIONS) + ", ";
		}
		
		int receiptEnd = linksText.length() - 2;
		int privacyStart = linksText.length();

		linksText += Start.instance.getString(
				R.string.MENUITEM_PRIVACY_POLICY) + ", ";

		int privacyEnd = linksText.length() - 2;
		int cookiesStart = linksText.length();

		linksText += Start.instance.getString(
				R.string.MAINTEXT_SMS_COOKIES_POLICY) + ", ";

		int cookiesEnd = linksText.length() - 2;
		int termsStart = linksText.length();

		linksText += Start.instance
				.getString(R.string.TERMS_OF_USE) + ", ";

		int termsEnd = linksText.length() - 2;
		int eulaStart = linksText.length();

		linksText += Start.instance.getString(
				R.string.END_USER_LICENSE_AGREEMENT);

		// The EULA link is last and has no separator, so its end is the full text length.
		int eulaEnd = linksText.length();

		SpannableString text = new SpannableString(linksText);

		PrivacyPolicySpan privacyPolicy = new PrivacyPolicySpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		CookiesPolicySpan cookies = new CookiesPolicySpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		TermsOfUseSpan termsOfUse = new TermsOfUseSpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		EulaSpan eula = new EulaSpan(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);


		SmsReceipt receipt = new SmsReceipt(this,
				Color.CYAN, Color.TRANSPARENT,
				Color.LTGRAY, 0);

		text.setSpan(privacyPolicy, privacyStart, privacyEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(cookies, cookiesStart, cookiesEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(termsOfUse, termsStart, termsEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(eula, eulaStart, eulaEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (unlockProfile != null)
		{
			text.setSpan(receipt, receiptStart, receiptEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// A transparent highlight keeps tapped links from flashing a highlight color. The movement
		// method is set after the text so the spans receive touches.
		policyTxt.setHighlightColor(Color.TRANSPARENT);
		policyTxt.setText(text);
		policyTxt.setMovementMethod(new SpanTouchHandler());

		countrySelectionRequested = false;
	}

}
