/*
 * Drives the SMS unlock screens and holds the static state that the other unlock classes read and
 * change. setLayout takes a requested layout id and may swap it first: back to the full game, to a
 * confirm popup, to the combined country/carrier screen, or to a failure popup. It then records
 * the previous and current layout, saves the current one as a preference, and posts setContentView
 * to the UI thread. Each switch case wires that screen's views and collects its buttons. A final
 * loop gives every collected button the shared clickListener and, in demo flow, relabels the exit
 * button. Because the static flags are shared, the order in which callers set them before calling
 * setLayout changes which screen appears.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.InsetDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.ImmersiveTouchListener;
import app.sms.PrivacyPolicyButtonListener;
import app.sms.CookiePolicyButtonListener;
import app.sms.TermsOfUseButtonListener;
import app.sms.EulaButtonListener;
import app.sms.AcceptanceLinkThread;
import app.sms.PrivacyPolicyLinkClickListener;
import app.sms.TermsOfUseLinkClickListener;
import app.sms.CookiePolicyLinkClickListener;
import app.sms.EulaLinkClickListener;
import app.sms.SMSProfile;
import app.sms.ProductInfo;
import app.text.span.HighlightSpan;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The fields are static, so one copy of the unlock state is shared by every instance and by the
 * other unlock classes. buttonList and dialog belong to each instance.
 */
public class SMSModel {

	/**
	 * The country/carrier screen falls back to element 0 of this list when no profile has been
	 * chosen yet.
	 */
	public static ArrayList<ProductInfo> profileList;
	public static ProductInfo currentProfile;
	/**
	 * Set to true whenever the recovery note screen is built.
	 */
	public static boolean recoveryNoteShown;
	public static boolean s_IsLayoutChangeSim;
	public static boolean isAgeRetry;
	public static CountDownTimer unlockCountdown;
	/**
	 * If this is not empty, the age gate puts it back into the age field when the screen is
	 * rebuilt.
	 */
	public static String ageInputText = "";
	public static boolean s_isSimSelectionPending;
	public static boolean isReturnBackDemo;
	public static boolean s_IsEnableAds;
	public static SMSProfileManager s_SMSProfileManager;
	public static SMSLocaleManager s_SMSLocaleManager;

	/**
	 * Holds the layout id after any swap in setLayout. It stays -1 until the first real layout is
	 * set, because setLayout ignores -1.
	 */
	public static int currentSlot = -1; // layout current

	/**
	 * Only changes for layouts that need a back button. It is read by the ads check, which sends
	 * the user back to the full game when returning from the legal screen to the main menu.
	 */
	public static int previousLayout = -1; // layout previous

	public static boolean isRunDemo;
	public static boolean s_IsRestore;
	public static String s_countryCode;
	public static String simCarrierName;
	public static String s_BuyPriceText;
	public static String buyTstamp;
	public static String gameCode;
	public static int mainMenuLayoutID;
	public static int m_iSolsatra_Logo_Id;
	public static long m_timeLastestUserClickWalletBuy;
	public static long m_timeLastestUnlockedByUnlockCode;
	public static int m_iTimeRetryWallet;
	public static long m_iTimeLastestUserClickSMSToBuy;
	public static boolean s_iIs_Do_Pause = false;
	public static boolean s_iIs_Sms_Was_Sent = false;
	public static String s_languageAlert = "";
	public static String s_languageCode = "";
	/**
	 * When false, the unlocked screens leave unlockCountdown and scheduler running.
	 */
	public static boolean timersEnabled = true;
	public static boolean s_IsEnableAdsPromo = false;
	public static InsetDrawable s_backgroundDra = null;
	public static boolean s_isNeedShowBuyMenu = false;
	public static boolean walletShown = false;
	/**
	 * One-shot flag that stops the buy menu from being turned into the confirm popup. setLayout
	 * clears it on the next call.
	 */
	public static boolean s_isChangeLayout = false;
	public static boolean isDemoFlow = false;
	public static boolean s_IsUnlockGame = false;
	public static boolean promoEnabled = false;
	public static boolean s_IsPlayDemo = false;
	public static boolean isAgeConfirmed = false;
	public static boolean connectivityFallback = false;
	public static boolean legalJoinShown = false;
	public static boolean isShowLayoutGL = false;
	public static boolean s_isGoBackIGP = false;
	public static boolean isWalletFlow = false;
	public static boolean s_isGLClubAvaiable = false;
	public static boolean walletReady = false;
	public static boolean walletEnabled = false;
	public static boolean isProfileLoading = false;
	public static int currentSlotIdxUnlock = 0;
	public static boolean isReadPhoneState = false;
	public static int m_iCounter = 0;
	/**
	 * Set to true by the background thread in the loading case, only after initProfile returns.
	 * The logo and loading cases branch on it.
	 */
	public static boolean is_inited_profile = false;
	public static boolean smsPermissionDenied = false;
	/**
	 * Cancelled and set back to null when an unlocked screen is shown, so a later check against
	 * null shows that no timer is active.
	 */
	public static Timer scheduler = null;
	/**
	 * Rebuilt empty on every setLayout call and filled by the switch case for the current screen.
	 */
	public ArrayList<Button> buttonList;
	public boolean initialFlag = true;
	/**
	 * Dismissed when an unlocked or SMS-success layout is shown, so that no popup stays over those
	 * screens.
	 */
	public Dialog dialog = null;

    /**
     * Shows a layout and wires it. Some requests end early: they return to the full game, show the
     * failure popup, do nothing for the sending screen, or hand off to a recursive setLayout call.
     * Those early returns skip the button wiring at the end.
     */
    public void setLayout(int layout)
    {
    	TextHelper.logWithInt("setLayout : ", layout);

        // -1 is the "no layout" value, and nothing changes for it.
        if (layout == -1)
            return;//not do anything	
        
      // A main-menu request while a wrapper launch is pending, or an unlocked game in MODE_GAME 0
      // whose wrapper has not started, returns to the full game instead of showing any screen.
      if((SMS.wrapperLaunchPending && layout == R.layout.layout_main_menu) ||
    		  (SMS.s_IsUnlockGame && SMS.MODE_GAME == 0 && !SMS.wrapper_Started && !isShowLayoutGL))
      {
    	  comeBackFullGame();
    	  return;
      }
      
      // With ads and ads promo both on, going from the legal screen to the main menu returns to
      // the full game.
      if(s_IsEnableAds && s_IsEnableAdsPromo && 
      SMSUnlockGLAds.adsEnabled && layout == R.layout.layout_main_menu && previousLayout == R.layout.layout_legal)
      {
    	  comeBackFullGame();
    	  return;  
      }
      
      // In demo flow, a main-menu request returns to the game in any of three cases: after the
      // unlock screen was shown, when ads promo is active, or when a wallet has been chosen.
      if ( isDemoFlow && (((DemoUnlock.unlockScreenShown) && (layout == R.layout.layout_main_menu)) || (s_IsEnableAds && s_IsEnableAdsPromo && SMSUnlockGLAds.adsEnabled && layout == R.layout.layout_main_menu)                
              || walletEnabled && (Wallet.currentWalletIndex != -1) && layout == R.layout.layout_main_menu))
      	{
    	  	  comeBackFullGame(); 
              return;
      	}

      // The first buy-menu request from another screen shows the confirm popup instead. It is
      // skipped from the legal screen, while a wrapper launch is pending, or when s_isChangeLayout
      // asked for the buy menu itself.
      if (s_isNeedShowBuyMenu && (layout == R.layout.layout_sms_buy_menu) && (currentSlot != R.layout.layout_sms_buy_menu) && !s_isChangeLayout && currentSlot != R.layout.layout_legal && !SMS.wrapperLaunchPending)
      {
    	  layout =  R.layout.layout_confirm_popup;
      }
    	
      // Cleared here so that the flag only affects this one call.
      if (s_isChangeLayout)
          s_isChangeLayout = false;   //reset

      SMSGLOT3.isCheckingVistedScreen(layout);

      /** set value for previous layout **/
      if(isLayoutNeedBackButton(layout) && layout != currentSlot)
          previousLayout = currentSlot;

      //----case layout sending, we do nothing
      if(layout == R.layout.layout_sms_sending)
      {
          return;
      }
      
      // Both selection screens are shown through the single combined layout.
      if (layout == R.layout.layout_country_selection || layout == R.layout.layout_carrier_selection)
      {
          layout = R.layout.layout_country_carrier_selection;
      }

      // The failure message opens as a popup, and currentSlot is left as it was, so the screen
      // underneath stays current.
      if (layout == R.layout.layout_sms_sent_failed)
      {
          showPopup(R.layout.layout_popup_sent_failed);

          return;
      }

      //---- dismiss dialog when show layout_unlocked, layout_sms_sent_sucess       
      if ((layout == R.layout.layout_unlocked) || (layout == R.layout.layout_sms_sent_sucess) ||
    		  layout == R.layout.layout_unlocked_silent ||
    		  layout == R.layout.layout_sms_sent_sucess_igp)
      {
          if (dialog != null)
              dialog.dismiss();
      }

      if ((layout == R.layout.layout_sms_sent_failed) && isReadPhoneState && DemoUnlock.hasPermissionReadPhoneState()
    		  && !SMSModel.isDemoFlow 
    		  && (!SMS.wrapperLaunchPending  || isMultiSim()))
          layout = R.layout.layout_sms_sent_failed_india;
      
      // Set before the switch, so the switch and the back-button check see the layout after all
      // the swaps above.
      currentSlot = layout;
      
      // Save layout to restore it later
      if(
       (layout != R.layout.layout_wait_to_copy)  &&
    		  layout != R.layout.layout_sms_sending 
      	)
      {
    	  SMSUtils.setPreference("PREFERENCES_CURRENT_LAYOUT", Integer.valueOf(layout));
      }
      // If the game was unlocked in an earlier session and the SIM choice does not matter (the
      // default SMS SIM can be detected, or there is no SIM), the full game is launched and the
      // SIM screen is skipped.
      if (currentSlot == R.layout.layout_sms_start_choose_sim
    		  && SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED") && !SMSModel.s_IsUnlockGame
    		  && (isDetectableDefaultSMSSim() ||!SimUtil.isSimCardAvailable()))
      {
    	  launchFullGame();
    	  return;
      }

      // The start-choose-SIM layout does not get setContentView here.
      if (currentSlot != R.layout.layout_sms_start_choose_sim)
      {
      // A Thread object is passed only as a Runnable, so no new thread starts. When setLayout runs
      // on the UI thread, Activity.runOnUiThread runs the Runnable at once, so the findViewById
      // lookups below see the new views. From any other thread the call is queued instead.
      Start.instance.runOnUiThread(new Thread()
      {
          @Override
          public void run()
          {
              /**
               * When the game is already unlocked, do not show the
               * loading screen, show the first loading screen
               */
              int currentSlotID = ((currentSlot == R.layout.layout_loading
                              && (SMSModel.isDemoFlow || 
                            		  SMSUtils.getPreferenceBoolean(
                            				  "PREFERENCES_GAME_UNLOCKED")))) ? R.layout.layout_first_loading
                              : currentSlot;
              Start.instance.setContentView(currentSlotID);
              TextHelper.appendIntAndLog(new StringBuilder().append("setContentView : "), currentSlot);
          }
      });
      }
    	
        // Initialize the buttons on the current layout.
        buttonList = new ArrayList<Button>();
        
        // Each case finds views in the layout just set and adds the buttons that need
        // clickListener to the button list.
        switch (currentSlot)
        {          
        	case R.layout.layout_gameloftlogo:
            {
            	TextHelper.appendIntAndLog(TextHelper.newBuilderWith(" m_iSolsatra_Logo_Id "), m_iSolsatra_Logo_Id);
            	// In GL3 mode while a profile is still being parsed, this goes to the loading
            	// screen, or does nothing if profiles are already set up. Otherwise it goes to
            	// resolveLayout's screen. Every path returns, so the logo screen itself never gets
            	// its buttons wired.
            	if(FeatureFlags.IS_FOR_GL3 && SMS.isParsingProfile())
            	{
            		if(is_inited_profile)
            			return;
            		setLayout(R.layout.layout_loading);
            	}
            	else
            		setLayout(resolveLayout());
            	return;
            }

        	case R.layout.layout_input_wrong_code:
        	{
        		//Wrong unlock code layout
        		TextView descriptionText;
        		// Reuses the code-entry screen, shows the failure text and turns the confirm
        		// button into a retry button.
        		descriptionText = (TextView) Start.instance.findViewById(R.id.textView_wrong_code); 
        		descriptionText.setText(R.string.MAINTEXT_UNLOCK_FAILED);
        		descriptionText.setVisibility(View.VISIBLE);
        	 
        		buttonList.add((Button)Start.instance.findViewById(R.id.button_confirm_code));
        		(( Button)Start.instance.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);   		
            break;
        	}
        	
        	case R.layout.layout_input_code:
            {
            	setupCodeInput();
                break;
            }
        	// The recovery text depends on how long ago the last purchase was recorded.
        	case R.layout.layout_note_recovery:
        		recoveryNoteShown = true;
        		
        		//just show the recovery text when the last buy is less than ten minutes old
        		long iTimeSinceLastBuy = SMSUtils.getPreferenceLong("PREFERENCES_BUY_TIME", 0L) ;
        		String notice = "";
        		// The window is 600000 ms, which is ten minutes. Bought 240000 ms ago: the button
        		// is hidden and the recovery text is shown. Bought 900000 ms ago: the button stays
        		// and the over-ten-minutes text is shown. No saved time, or a time later than now,
        		// also takes the else branch.
        		if (iTimeSinceLastBuy > 0 && (System.currentTimeMillis() - iTimeSinceLastBuy <= 600000L) 
        	    		&& (System.currentTimeMillis() - iTimeSinceLastBuy) > 0 )
        		{
        			hideView(R.id.button_note_recovery);
        			notice = Start.instance.getResources().getString(R.string.MAINTEXT_RECOVERY);
        		}
        		else
        		{
                    getButtons().add((Button)Start.instance.findViewById(R.id.button_note_recovery));
                    notice = Start.instance.getResources().getString(R.string.MAINTEXT_RECOVERY_OVER_TEN_MINUTE);
        		}
        		((TextView) Start.instance.findViewById(R.id.textView_note_recovery)).setText(notice);        		

        		break;

            case R.layout.layout_loading:
            {
				// The saved background drawable is applied unless this is the demo flow with the
				// game still locked.
				if(!SMSModel.isDemoFlow || SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
					Start.instance.getWindow().setBackgroundDrawable(s_backgroundDra);
				
				 // Profiles are not set up and no parse is running, so one is started on a
				 // background thread and the screen timer is started for the SIM screen.
				 if(!is_inited_profile && !DemoUnlock.isParsingProfile())
	            {
					//timer to check the profile parsing
					startScreenTimer(R.layout.layout_sms_start_choose_sim, 1000L, 1000L);
					
					// to avoid freezing the loading  screen 
	            	new Thread (new Runnable(){
	            		@Override
	            		public void run()
	            		{
	            			try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
							}
	            			SMSUtils.log(" initprofile in layout_loading "); 
	            			SMSModel.initProfile();
	            			TextHelper.appendBoolAndLog(new StringBuilder().append("333333********** is_inited_profile "), SMSModel.is_inited_profile);
	            			SMSModel.is_inited_profile = true;
	            			SMSModel.checkingSpecialFlow();
	            		}  //run
	            	  }).start();
	            } 
				else if(!is_inited_profile && DemoUnlock.isParsingProfile())
					startScreenTimer(R.layout.layout_sms_start_choose_sim, 1000L, 1000L);
				else if(is_inited_profile && !DemoUnlock.isParsingProfile())
				{
					setLayout(R.layout.layout_sms_start_choose_sim);
				}
				 
	            break;
            }

            case R.layout.layout_age_gate:
            {
				// With no connection and the fallback enabled, the screen is rebuilt once with
				// English as the language. isAgeRetry stops the recursive call from doing this
				// again, and the line after this block resets it.
				if(!UtilsWrapper.hasConnectivity() && connectivityFallback && !isAgeRetry)
				{
					//set default language EN---------------------
					isAgeRetry = true;
					s_languageCode = "EN";
					SMSLocaleManager.setWrapperLanguage(s_languageCode);
					setLayout(R.layout.layout_age_gate);
					break;
				}

				isAgeRetry = false;
				// Once the age event has been sent, the gate is skipped. The user goes to the main
				// menu if age was not confirmed and the game is locked, and to the full game
				// otherwise.
				if(SMSUtils.getPreferenceBoolean("PREFERENCES_USER_SENT_EVENT_AGE"))
				{
					if(!isAgeConfirmed && !SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
					{							
						setLayout(R.layout.layout_main_menu);
						break;
					}
					launchFullGame();
					break;
				}

		        LinearLayout ll = (LinearLayout)Start.instance.findViewById(R.id.linear_ask_age);
		        LinearLayout LLtop = (LinearLayout)Start.instance.findViewById(R.id.linear_top);
		                
		        // Either the age question block or the top block is hidden. When the age block is
		        // missing from the layout, the top block is hidden.
		        if (!isShowAskAge() && ll != null)
		        {
		        	ll.setVisibility(View.GONE);
		        } else {
		        	LLtop.setVisibility(View.GONE);
		        }
				EditText editText = (EditText) Start.instance.findViewById(R.id.editText_Age);
						
				editText.setOnTouchListener(new ImmersiveTouchListener(this));
						
				if(ageInputText != "")
				{
					editText.setText(ageInputText);
				}

			    ((TextView)Start.instance.findViewById(R.id.txt_Privacy_Policy)).setOnClickListener(new PrivacyPolicyButtonListener(this));
			    TextView cookiePolicyText = (TextView)Start.instance.findViewById(R.id.txt_Cookies_Policy);
			    // OR-ing in the underline flag keeps the paint flags already set on the view.
			    cookiePolicyText.setPaintFlags(cookiePolicyText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
			    cookiePolicyText.setOnClickListener(new CookiePolicyButtonListener(this));
				((TextView)Start.instance.findViewById(R.id.txt_Term)).setOnClickListener(new TermsOfUseButtonListener(this));
				((TextView)Start.instance.findViewById(R.id.txt_License)).setOnClickListener(new EulaButtonListener(this));
				TextView textViewLinkLic = (TextView)Start.instance.findViewById(R.id.txt_to_play_this_game);
				UtilsWrapper.getUserCountryInfo();
				String gameType = SMSUtils.getGameType();
				TextHelper.logConcat("gameType ", gameType);
				textViewLinkLic.setText(Start.instance.getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK));
							
				// Only the accept button gets the shared clickListener. The policy links have
				// their own listeners.
				buttonList.add((Button)Start.instance.findViewById(R.id.button_accept));
	
                break;
            }

            case R.layout.layout_operator:
            {
                // Resumes the previous screen and returns, so the wiring at the end is skipped.
                resumeLayout();
                return;
            }
            case R.layout.layout_legal:
            {
                //Display the legal text...
            	fixLegalText();

                break;
            }
            case R.layout.layout_acceptance_link:
            {

            	// AcceptanceLinkThread is run through runOnUiThread, like setContentView above.
            	Start.instance.runOnUiThread(new AcceptanceLinkThread(this));
	  			((TextView)Start.instance.findViewById(R.id.txt_Privacy_Policy)).setOnClickListener(new PrivacyPolicyLinkClickListener(this));
	  			((TextView)Start.instance.findViewById(R.id.txt_Term)).setOnClickListener(new TermsOfUseLinkClickListener(this));
	  			TextView textViewCooki= (TextView)Start.instance.findViewById(R.id.txt_Cookies_Policy);
	  			textViewCooki.setPaintFlags(textViewCooki.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	  			textViewCooki.setOnClickListener(new CookiePolicyLinkClickListener(this));
	  			((TextView)Start.instance.findViewById(R.id.txt_License)).setOnClickListener(new EulaLinkClickListener(this));
				TextView textViewLinkLic = (TextView)Start.instance.findViewById(R.id.txt_to_play_this_game);
				
				String gameType = SMSUtils.getGameType();
				
				SMSUtils.log("fixAcceptancelink gameType " + gameType);
				
				// The two license strings are joined with a newline and parsed as HTML.
				StringBuilder linkLicense = new StringBuilder();
				linkLicense.append(Start.instance.getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK));
				linkLicense.append("\n" + Start.instance.getResources().getString(R.string.TO_PLAY_THIS_GAME_ACCEPTANT_LINK_EXTEND));
				textViewLinkLic.setText(Html.fromHtml(linkLicense.toString())); 
					
				buttonList.add((Button)Start.instance.findViewById(R.id.button_acceptance_link));
            	break;
            }

            case R.layout.layout_glclub_tyc:
            {
                // Fills the legal text view using index 5. The join screen below uses index 4.
                fillLegalTextView(R.id.textView_tyc_glclub_text, 5);
                buttonList.add((Button)Start.instance.findViewById(R.id.button_full_tyc));
                buttonList.add((Button)Start.instance.findViewById(R.id.button_join_glclub));

                String glClubMoreTyc = "";
 
                try
                {
                    // Reads the current profile's GLClub text file, named after property 0, split
                    // on the glclub_more_legal marker, and takes part 1. Any failure, such as a
                    // missing file, a missing part or a null profile, leaves the text empty.
                    glClubMoreTyc = SMSUtils.readTextFile((getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(0) + "_GLClubText"), "iso-8859-1", "<glclub_more_legal>")[1];
                }
                catch(Exception e){}

                // hide the full terms button when there is no more text to show
                if((glClubMoreTyc == null) || (glClubMoreTyc.equals("")) || (glClubMoreTyc.equals("null")))
                	hideView(R.id.button_full_tyc);
                break;
            }

            case R.layout.layout_join_glclub:
            {
                fillLegalTextView(R.id.textView_join_glclub_text, 4);
                buttonList.add((Button)Start.instance.findViewById(R.id.button_join_glclub));

        		this.getButtons().add((Button)Start.instance.findViewById(R.id.button_legal_join_glclub));
        		
        		 // After the legal join screen has been shown once, its button is hidden here.
        		 if (legalJoinShown)
        		 	hideView(R.id.button_legal_join_glclub); 

                break;
                }
            case R.layout.layout_legal_glclub:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_legal_glclub_direct_buy));
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_legal_glclub_free_game));
                break;
            }
            case R.layout.layout_language_selection:
            {
               buildLanguageMenu();
               break;
            }
            case R.layout.layout_country_selection:
        	{
             buildCountryMenu();
                 break;
             }
            	
            case R.layout.layout_country_carrier_selection:
            {
            	 buildCountryMenu();
                
            	 // Falls back to the first profile. profileList.get(0) throws if the list is
            	 // empty.
            	 if ((currentProfile == null) && (profileList != null)){

            		 currentProfile = profileList.get(0);
            	 }

            	 fixCarrierButtons(currentProfile, true);
                
            	 buttonList.add((Button)Start.instance.findViewById(R.id.button_confirm_profile));
            	 buttonList.add((Button)Start.instance.findViewById(R.id.button_support));
                break;
       		}
       		
            case R.layout.layout_carrier_selection:
            {
       	 		fixCarrierButtons(currentProfile, true);
                break;
            }
            case R.layout.layout_main_menu:
            { 
            setupMainMenuButtons();
            break;
            }
            case R.layout.layout_unlocked:
            case R.layout.layout_unlocked_silent:
            {
                //cancel timer
                if(timersEnabled)
                {
                    // Both timers are cancelled only when timersEnabled is true.
                    if (unlockCountdown != null)
                    {
                        unlockCountdown.cancel();
                    }
                }
                if (timersEnabled)
                {
                	if (scheduler != null)
                	{
                		scheduler.cancel();
                		scheduler = null;
                	}
                }
            	TextView tv = (TextView) Start.instance.findViewById(R.id.textView_unlock_susess);
            	// The layout's text is rewritten by fixTextGenericUI and then set again as parsed
            	// HTML.
            	String textMainText = fixTextGenericUI(tv.getText().toString()); 

				tv.setText(Html.fromHtml(textMainText), TextView.BufferType.SPANNABLE);
				
				getButtons().add((Button)Start.instance.findViewById(R.id.button_play_full_game));
				getButtons().add((Button)Start.instance.findViewById(R.id.button_exit));

                break;
            }
            case R.layout.layout_sms_buy_menu:
            {
            	setupBuyMenu();

                // Replace text place holders with their values
                updateCostWarning();

                break;
            }
            case R.layout.layout_help:
            {
                updateHelpText();
                fixLegalText();
                break;
            }
            case R.layout.layout_sms_change_sim:
            {
                fixLayoutChangeSim();
                break;
            }
            case R.layout.layout_sms_confirm:
            {
                // Properties of the selected profile
                String number = getCurrentProfileProperty(10);
                String price = getCurrentProfileProperty(4);
                String smsConfirmText = (String) replaceText(Start.instance.getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM), number, price);

                TextView textViewCostWarning = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);

                textViewCostWarning.setText(Html.fromHtml(smsConfirmText));

                Button exceOrder = (Button) Start.instance.findViewById(R.id.button_buy_now_confirm);

                // In promo mode, a confirm ID in property 18 selects the profile texts
                // "unlock_buy_screen" and "ok" in the current language. When the ID is missing,
                // empty or "null", property 14 fields 2 and 8 are used instead.
                if(promoEnabled)
                {
                    // A missing standard profile is only logged, and the promo texts are still
                    // read.
                    if(getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null)
                    {
                    	SMSUtils.log("s_SMSProfileManager.getStandardProfile() == null");
                    }     

                    // text id of the confirm button
					String confirm_ID = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
					String buttonText;
					if(  confirm_ID != null 
							&& !confirm_ID.equalsIgnoreCase("null")
							&& !confirm_ID.equalsIgnoreCase("") )					
					{
						String languageCode = SMSModel.s_languageCode;

						String text_buy_screen = getSMSProfileManagerFormCurrentSlot().getProfileText(
									confirm_ID,
									"unlock_buy_screen", 
									"any", 
									languageCode);

						textViewCostWarning.setText(Html.fromHtml(text_buy_screen));

						SMSUtils.log(" unlock_buy_screen = " + text_buy_screen);	
						
						// get button text---------
						buttonText = getSMSProfileManagerFormCurrentSlot().getProfileText(
								confirm_ID,
								"ok", 
								"any", 
								languageCode);
						
						TextHelper.logConcat(" ok = ", buttonText);
					}	
					else
					{
						textViewCostWarning.setText(Html.fromHtml(getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 2)));
						buttonText = getSMSProfileManagerFormCurrentSlot().getCurrentProfile().readProperty(14, 8);
					}
					
					exceOrder.setText(buttonText);						
					
                }

                /* set button color for German */
            	if(getCurrentProfileProperty(2).equalsIgnoreCase("Germany") ||
            			getCurrentProfileProperty(2).equalsIgnoreCase("Austria"))
            	{
            		exceOrder.setBackgroundResource(R.drawable.button_normal_german);
            	}
            	
        		getButtons().add(exceOrder);
            	
                break;
            }
            case R.layout.layout_sms_choose_wallet:
            {
            	// Only the first wallet button is wired, and the other wallet button is hidden.
            	this.getButtons().add((Button)Start.instance.findViewById(R.id.button_paytm));
            	hideView(R.id.button_frecharge);
            	break;
            }

            case R.layout.layout_sms_game_not_available:
            {
                getButtons().add((Button)Start.instance.findViewById(R.id.button_exit));
                break;
            }
            case R.layout.layout_sms_sending:
            {
            	startSendingSms();
                break;
            }
        	case R.layout.layout_sms_sent_failed_india:
        	{
        		showSmsSentFailedIndia();
        		break;
        	}
        	case R.layout.layout_wrong_age:
            {
                showWrongAge();
                break;
            }
            case R.layout.layout_sms_sent_failed:
            {
            
                getButtons().add((Button)Start.instance.findViewById(R.id.button_sms_try_again));
                getButtons().add((Button)Start.instance.findViewById(R.id.button_sms_change_sim));
                getButtons().add((Button)Start.instance.findViewById(R.id.button_exit));
                
                TextView sentFailText= (TextView) Start.instance.findViewById(R.id.txt_send_fail_message);
                String permissionSMSDeny = Start.instance.getString(R.string.MAINTEXT_SMS_IS_DENY);
	        	// With no SMS permission or fewer than two SIMs, the generic failure text is
	        	// shown. Otherwise the permission-denied text is shown.
	        	if(!DemoUnlock.hasPermissionSMS() || SimUtil.getSimCount() < 2 )
	        		sentFailText.setText(Start.instance.getString(R.string.MAINTEXT_SMS_FAILED));
	        	else
	        		sentFailText.setText(permissionSMSDeny);

	        	if(legalJoinShown)
                {
                	this.getButtons().add((Button)Start.instance.findViewById(-1));
                	if(!smsPermissionDenied && !SMS.wrapperLaunchPending)
                		hideView(R.id.button_exit);
                	else
                		hideView(-1);
                }
                
                    // The change-SIM button is hidden when there is only one SIM and no wallet to
                    // switch to.
                    if(!isMultiSim() && !isWalletAvailable())
                    {
                    	hideView(R.id.button_sms_change_sim);
                    }               	                	

                break;
            }
            case -1:
            {
                buttonList.add((Button)Start.instance.findViewById(-2));
                buttonList.add((Button)Start.instance.findViewById(-3));
                buttonList.add((Button)Start.instance.findViewById(R.id.button_exit));
                break;
            }
            case R.layout.layout_sms_sent_sucess:
            case R.layout.layout_sms_wait_unlock:
            {
            	// The success and wait-for-unlock screens are built the same way.
            	showSmsSentSuccess();
        		
                break;
            }
            case R.layout.layout_demo_ended://for popup demo end

            	// Once an SMS has been sent, the screen offers code entry instead of buying the
            	// game.
            	if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
            	{
            		buttonList.add((Button)Start.instance.findViewById(R.id.button_insert_code));
            		hideView(R.id.button_get_the_game);
            		if(s_IsEnableAds)
               		 hideView(R.id.button_get_the_game_ads);
            	}
            	else
            	{
            		buttonList.add((Button)Start.instance.findViewById(R.id.button_get_the_game));
            		hideView(R.id.button_insert_code);	
            	}
            	
            	hideView(R.id.button_support);//button_support 
            	hideView(R.id.button_get_the_game_ads);

            	SMSProfile profile = null;
            	// In promo mode with a wrapper launch pending, the digp profile is priced.
            	// Otherwise the current profile is used.
            	if(promoEnabled && SMS.wrapperLaunchPending)
            		profile = getSMSProfileManagerFormCurrentSlot().digpProfile;
            	else
            		profile = getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
           
            	String sms_cost_text = "";
            	String addCostText = "";
            	String s_buyButtonText = Start.instance.getString(R.string.MENUITEM_BUY_GAME);
                // standard and promo prices, shown together in promo mode
            	String s_originalPrice = "";
            	String s_promoPrice = "";

            	// Promo mode shows both the standard profile's property 4 and the promo profile's
            	// property 4. If either profile is null, both stay empty.
            	if( promoEnabled )
            	{
            		SMSProfile standardProfile = getSMSProfileManagerFormCurrentSlot().getStandardProfile();  
            		if( standardProfile != null && profile != null)
            		{
            			s_originalPrice = standardProfile.getProperty(4);
            			s_promoPrice = profile.getProperty(4);
            		}
            	}

            	if( profile != null)
            	{
            		SMSUtils.log(" ID " + profile.getProperty(0));

            		// WAP profiles show no cost text. For other profiles, the cost is built by
            		// replaceText from the "(PRICE)" template, property 10 and the price.
            		if (!checkWapProfile(profile))
            		{
            			String cost = "";
            			String lamguage = "";

            			cost = profile.getProperty(4);
            			cost = (String) replaceText("(PRICE)", profile.getProperty(10), cost);

            			// The extra cost text uses the chosen language code, or the original
            			// locale's language when no code is set.
            			if(s_languageCode != null && !s_languageCode.equalsIgnoreCase(""))
            				lamguage = s_languageCode;
            				else
            				lamguage = SMSLocaleManager.originalLocale.getLanguage();

            			addCostText = getPlusSMSCostText(lamguage);
            			// When the extra text is null or "null", only the cost is shown.
            			if( addCostText == null || addCostText.equalsIgnoreCase("null"))
            				sms_cost_text = cost;
            			else
            				sms_cost_text = cost + "\n" + addCostText;
            		}
            		else
            			sms_cost_text = "";
            	}
            	else
            	{
            		SMSUtils.log("profile is null ");
            		sms_cost_text = "";
            	}
            	buttonList.add((Button)Start.instance.findViewById(R.id.button_exit));
                Button buttonTV = (Button)Start.instance.findViewById(R.id.button_get_the_game);
                
                // If there is cost text, the buy button gets a promo background with an empty
                // label, and the text goes into the separate title and price views. Otherwise the
                // plain button label is used.
                if(!sms_cost_text.equalsIgnoreCase(""))
                {
                	
                	buttonTV.setText("");
                	buttonTV.setBackgroundResource(R.drawable.button_background_promo);
                    TextView promoText = (TextView)Start.instance.findViewById(R.id.txt_promoprice); 
                    TextView buyString = (TextView)Start.instance.findViewById(R.id.txt_getthegame);
                    buyString.setText(s_buyButtonText);
                    
                    
                    if( promoEnabled && s_IsPlayDemo) // show promo price
                    {
                    	// Promo text is the original price, then the promo price, then the extra
                    	// text on its own line. Portrait puts a newline between the two prices and
                    	// landscape a space. Example, portrait: "2$", "1$" and "+tax" give
                    	// "2$\n1$\n+tax".
                    	sms_cost_text =  (Start.usePortrait? ( new StringBuilder().append(s_originalPrice).append("\n") )
                    			:( new StringBuilder().append(s_originalPrice).append(" ") ) )
                    			.append(s_promoPrice).append("\n").append(addCostText).toString();
                    }
                    
                    Spannable sb = new SpannableString(sms_cost_text);
                    
                    if( promoEnabled && s_IsPlayDemo) // show promo price
                    {
	                    // The original price is greyed from index 0. The promo price, found with
	                    // indexOf, becomes black, bold and 1.2 times larger, and the extra text
	                    // becomes black.
	                    sb.setSpan(new HighlightSpan(0xFF888888), 
	                    						   0, // start
	                    		                        s_originalPrice.length(), // end
	                    		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    
	                    sb.setSpan(new ForegroundColorSpan(0xFF000000), 
				  						   sms_cost_text.indexOf(s_promoPrice), // start
				  						   sms_cost_text.indexOf(s_promoPrice) + s_promoPrice.length(), // end
				 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 
		  						   sms_cost_text.indexOf(s_promoPrice), // start
		  						   sms_cost_text.indexOf(s_promoPrice) + s_promoPrice.length(), // end
		 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    sb.setSpan(new RelativeSizeSpan(1.2f), 
		  						   sms_cost_text.indexOf(s_promoPrice), // start
		  						   sms_cost_text.indexOf(s_promoPrice) + s_promoPrice.length(), // end
		 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    
	                    sb.setSpan(new ForegroundColorSpan(0xFF000000), 
	  						   sms_cost_text.indexOf(addCostText), // start
	  						   sms_cost_text.indexOf(addCostText) + addCostText.length(), // end
	 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else
                    {
                        // Without promo, all the text is black and the price is doubled in size.
                        // With extra text, the size span ends before the newline. Example:
                        // "1$\n+tax" has indexOf("+tax") = 3, and 3 - 1 = 2, so only "1$" is
                        // enlarged.
                        sb.setSpan(new ForegroundColorSpan(0xFF000000), 
	  						   0,// start
	  		                        sms_cost_text.length(), // end
	 		                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	
		                    if (addCostText == null || addCostText.equalsIgnoreCase(""))
		                    	sb.setSpan(new RelativeSizeSpan(2f), 0,  sms_cost_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		                    else
		                    	sb.setSpan(new RelativeSizeSpan(2f), 0,  sms_cost_text.indexOf(addCostText) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
	                			
                    }
	                    
                    promoText.setText(sb,  TextView.BufferType.SPANNABLE);
                }
                else
                {
                	buttonTV.setText(s_buyButtonText);	
            		hideView(R.id.txt_getthegame);	
            		hideView(R.id.txt_promoprice);
            		hideView(R.id.btn_promo_top_right);
                }
                
	            // The top-right promo badge only stays while the demo is being played, and the
	            // second badge is always hidden.
	            if(!s_IsPlayDemo)
					hideView(R.id.btn_promo_top_right);
	            
        		hideView(R.id.btn_promo_top_right_2);
        		
        		// After an SMS has been sent, all buy, price and support views are hidden. Only
        		// code entry and exit remain.
        		if(SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false ))
               	{
            		hideView(R.id.button_get_the_game_wallet);
                	hideView(R.id.txt_getfullgamenow);
                	hideView(R.id.button_support);
                	hideView(R.id.txt_getthegame);
                	hideView(R.id.txt_promoprice);
                	hideView(R.id.btn_promo_top_right);
    				hideView(R.id.rel_button_get_the_game);
               	}
            	// A wallet button is shown only when a wallet is available, no SMS has been sent
            	// and there is no cost text. It then takes the place of the normal buy block.
            	if(this.isWalletAvailable() && !SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false ) && sms_cost_text.equalsIgnoreCase(""))
                {
                	String walletText = Start.instance.getString(R.string.TEXT_WALLET_BUTTON);
                	Button button_wallet = ((Button)Start.instance.findViewById(R.id.button_get_the_game_wallet));
                	
                	SpannableString span = new SpannableString(new StringBuilder().append(s_buyButtonText).append("\n").append(walletText));
                	// The span starts at the buy text's length, which is the index of the newline.
                	// Example: "Buy" (length 3) makes "\nWallet", from index 3 to the end, 0.75
                	// times as large.
                	span.setSpan(new RelativeSizeSpan(0.75f),
                    		s_buyButtonText.length(), span.length(),
        	                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                	button_wallet.setText(span);

                	hideView(R.id.rel_button_get_the_game);

                }
                else
                {
                	hideView(R.id.button_get_the_game_wallet);
                }
	            break;
            case R.layout.layout_sms_start_choose_sim:
            {
            	fixLayoutStartChooseSim();
                break;
            }
            case R.layout.layout_recover_igp:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_recover_IGP));
            	break;
            }
            case R.layout.layout_recover_igp_mo:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_recover_IGP_MO));
            	break;
            }
            case R.layout.layout_sms_sent_sucess_igp:
            {
                this.getButtons().add((Button)Start.instance.findViewById(R.id.button_main_menu_IGP));
            	break;
            }
            case R.layout.layout_will_play_demo:
            {
            	setupPlayDemo();
            	break;
            }
            case R.layout.layout_glclub_more_tyc:
            {
                // Link to GLClub Terms of Service
            	showGlclubTerms();
                break;
            }
            case R.layout.layout_confirm_popup:
            {
            	buttonList.add((Button)Start.instance.findViewById(R.id.button_popup_confirm_later));
            	buttonList.add((Button)Start.instance.findViewById(R.id.button_popup_confirm_buy));
            	break;
            }
            case R.layout.layout_confirm_resetage:
            {     
            	buttonList.add((Button)(Start.instance.findViewById(R.id.button_reset_age)));
            	break;
            }
            default: 
            {
            	break;
            }
	    }
	    // The logo header is turned off while a profile is still loading, whatever the screen.
	    if(SMSModel.isProfileLoading)
	    	DemoUnlock.disableSolsatraLogoHeader();
    	
    	// The back button uses the same listener as every other button and is skipped when the
    	// layout has none.
    	if(isLayoutNeedBackButton(layout))
        {
			Button skBackBtn = (Button) Start.instance.findViewById(R.id.sk_back_button);
			if(skBackBtn != null)
				skBackBtn.setOnClickListener(clickListener);
        }
        
        try 
        { 
		        // findViewById returns null for ids that are not in the current layout, so null
		        // entries are skipped. An exception is logged, and the buttons after it are left
		        // unwired.
		        for(Button btn : getButtons())
		        {
		            if(btn != null )
		            {
		            	btn.setOnClickListener(clickListener);
		            	// In demo flow, the exit button reads "exit" in three cases: the unlock
		            	// screen was not shown and no wallet is active, the wallet is ready and
		            	// shown, or gameCode matches. Otherwise it reads "back to game". gameCode
		            	// is only read when the first two cases fail.
		            	if(SMSModel.isDemoFlow && btn.getId() == R.id.button_exit)
		            	{
		            		// exit the app, or go back to the game when it can be resumed
		            		if((!DemoUnlock.unlockScreenShown && (!SMSModel.walletEnabled || Wallet.currentWalletIndex == -1)
		            				|| (walletReady && walletShown)) || gameCode.equalsIgnoreCase("GloftDBMP"))
		            		{
		            			btn.setText(R.string.MENUITEM_EXIT);
		            		}
		            		else
		            			btn.setText(R.string.MENU_ITEM_BACK_TO_GAME);
		            	}
		            }
		        }
        } catch (Exception e) {
        	SMSUtils.log(e);}

    }
    
    }
