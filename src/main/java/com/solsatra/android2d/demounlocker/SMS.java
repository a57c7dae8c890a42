/*
 * Static entry points the game and its promotion screens call to check, price and start the SMS
 * unlock and purchase flow, with all state held in static fields. stateInitIGP loads the package
 * and activity names and waits for or starts profile loading. getLegalIGP, StartWrapper and
 * stateBuyIGP then build a ComponentName from those names and start the wrapper activity after
 * setting wrapperLaunchPending and igpLaunchMode. The price, legal and legal-text queries share
 * the same early exits: a pending special flow or forced one-click removal while CheckProfileSFR
 * is false, an empty page code, or a game already marked bought in preferences. getLegalIGP and
 * stateBuyIGP use the names as they stand, so stateInitIGP, directly or through StartWrapper, has
 * to run first or the component names are empty strings.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import app.log.TextHelper;
import app.sms.FeatureFlags;
import app.sms.PageSelection;
import app.sms.ShortCodes;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.R;

public class SMS {
	
	//-- - - - - - - - - - - - - - - - - - -- - 
	//			 Game public functions
	//-- - - - - - - - - - - - - - - - - - -- - 

    public static void setWrapperLanguage(String language){
		// The language argument is ignored; the only effect is marking a wrapper launch as
		// pending.
		wrapperLaunchPending = true;
	}
	
    public static void SetIGPActivityInstance(Activity activity){
    }
    
    public static void SetIGPLoadingActivityInstance(Activity activity){
        
    }
    
    public static void SetIGPScreenShotActivityInstance(Activity activity){
        
    }
    
    public static void StartWrapper(){
        // An unlocked game, as recorded in preferences, returns here with no state changed and no
        // activity started.
        if(SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
        {
            return;
        }
        
        wrapperStarted = true;
        // This has to come before the ComponentName is built, because it fills gamePackageName and
        // wrapperActivityName, which otherwise hold empty strings.
        stateInitIGP();
        ComponentName componentToLaunch = new ComponentName(gamePackageName, wrapperActivityName);
        Intent intentToLaunch = new Intent();
        // REORDER_TO_FRONT together with SINGLE_TOP brings an already running wrapper activity
        // forward instead of stacking a new instance on top of it.
        intentToLaunch.addFlags(
            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentToLaunch.setComponent(componentToLaunch);
        SMSUtils.getGameInstance().startActivity(intentToLaunch);
    }

    public static void StartGame(){
        // Does nothing until Start.model exists.
        if(Start.model != null) {
            SMSModel.comeBackFullGame();
        }
    }

    public static void StartGameFromIGP(Activity activity){
        // gameMainActivityName is set only in stateInitIGP. The intent carries no flags and is
        // started from the activity the caller passes in.
        ComponentName componentToLaunch = new ComponentName(gamePackageName, gameMainActivityName);
        Intent intentToLaunch = new Intent();
        intentToLaunch.setComponent(componentToLaunch);
        activity.startActivity(intentToLaunch);		
    }

	public static void setIGPLangaugeForWrapper(int igpLanguageIndex){

	}

    public static boolean IsGameUnlocked(){
        // Either the stored preference, which defaults to false, or the in-memory gameUnlockedFlag
        // counts as unlocked.
        return SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED", false) || gameUnlockedFlag;
    }
    
    public static boolean getLegalIGP(String pageCode, String gameCode){
        return getLegalIGP(gameCode);
    }

    public static boolean getLegalIGP(String gameCode){
        SMSUtils.log("********** SMS: getLegalIGP() gameCode " + gameCode + " ,********** m_strPriceText " + priceText
                + " isIGPGameBought() " + isIGPGameBought());
        
        // This is the only path that returns false. Every other outcome returns true, whether or
        // not the wrapper gets launched.
        if((SMSModel.isSpecialFlowPending || forceRemoveOneClickFlow) && !CheckProfileSFR())
            return false;
        // These cases return true without launching anything. The null check on the slot's profile
        // manager also guards the dereferences below.
        if(sfrProfileFlag || isIGPGameBought(gameCode) || SMSModel.getSMSProfileManagerFormCurrentSlot() == null)
            return true;

        // the wrapper is only launched when the current profile is not a valid WAP profile
        boolean launchWrapper;
        // The profile tested depends on actionProfilesEnabled: the current profile when it is off,
        // digpProfile when it is on. A null profile means no launch, and so does a profile that
        // passes checkWapProfile.
        if(!SMSModel.actionProfilesEnabled)
        {
            launchWrapper = SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null
                    && !SMSModel.checkWapProfile(SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile());
        }
        else
        {
            launchWrapper = SMSModel.getSMSProfileManagerFormCurrentSlot().digpProfile != null
                    && !SMSModel.checkWapProfile(SMSModel.getSMSProfileManagerFormCurrentSlot().digpProfile);
        }
        if(!launchWrapper)
            return true;

        wrapperLaunchPending = true;
        // 3 marks a launch from this legal check; stateBuyIGP sets 4 instead.
        igpLaunchMode = 3;
        ComponentName componentToLaunch = new ComponentName(gamePackageName, wrapperActivityName);
        Intent intentToLaunch = new Intent();
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentToLaunch.setComponent(componentToLaunch);
        Activity activity = SMSUtils.getGameInstance();
        // Falls back to Start.instance when the game has no registered instance.
        if (activity == null)
        {
            activity = Start.instance;
        }
        activity.startActivity(intentToLaunch);

        // Opens the DIGP layout only when the game's intent lacks the IS_FULL extra, the full game
        // has not started, and Start's activity exists. The layout is posted to the main looper,
        // so it runs after this call returns.
        if(!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted && Start.isActivityCreated)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                 @Override
                 public void run()
                 {
                     SMSModel.startDIGPLayout();
                 }
            });
        }
        // actionInProgress is cleared once the launch has been issued. The DIGP layout may still
        // be pending on the looper at this point.
        SMSModel.actionInProgress = false;
        return true;
    }
    
    public static String getPriceIGP(){  
        SMSUtils.log("********** SMS: getPriceIGP() **********");
        // Returns an empty string while there is no model; none of the page or purchase checks of
        // the two-argument overload apply here.
        return Start.model == null ? "" : Start.model.getBuyText2();
    }
    
    public static String getPriceIGP(String pageCode, String gameCode){
        SMSUtils.log("********** SMS: getPriceIGP() **********");
        SMSUtils.log("********* pageCode : " + pageCode);
        SMSUtils.log("********* gameCode : " + gameCode);
        
        if((SMSModel.isSpecialFlowPending || forceRemoveOneClickFlow) && !CheckProfileSFR())
            return "";
        // The page code is stored before it is validated, so even a null or empty code replaces
        // the previous one.
        SMS.pageCode = pageCode;
        // equalsIgnoreCase("") matches only the empty string, so both null and "" produce an empty
        // price.
        if(pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
            return "";
        // A game already bought shows no price unless CheckProfileSFR holds.
        if(isIGPGameBought(gameCode) && !CheckProfileSFR())
        {
            return "";
        }
        
        SMSModel model = Start.model;
        return model == null ? "" : model.getBuyText2();
    }

    public static String getPriceTextIGP(String pageCode, String gameCode){
        SMSUtils.log("********** SMS: getPriceTextIGP() **********");
        SMSUtils.log("********* pageCode : " + pageCode);
        SMSUtils.log("********* gameCode : " + gameCode);
        
        if((SMSModel.isSpecialFlowPending || forceRemoveOneClickFlow) && !CheckProfileSFR())
            return "";
        SMS.pageCode = pageCode;
        if(pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
            return "";
        if(SMSModel.getSMSProfileManagerFormCurrentSlot() == null || SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null)
            return "";
        if(isIGPGameBought(gameCode) && !CheckProfileSFR())
            return "";
        // Falls back to the error text only when there is no context and the cache is empty.
        // Otherwise it returns the cache, which may itself be empty.
        if(SMSUtils.getContext() == null && (priceTextCache == null || priceTextCache.equalsIgnoreCase("")))
            return SMSModel.getPriceTextWhenError();
            
        return priceTextCache;
    }

    /**
     * Filled by stateInitIGP for actions 2 and 4. It is read here by the two-argument
     * getPriceTextIGP.
     */
    public static String priceTextCache = "";
    public static String priceText = "";
    public static String getPriceTextIGP(String pageCode, String gameCode, String language){
        SMSUtils.log("********** SMS: getPriceTextIGP() **********");
        SMSUtils.log("********* pageCode : " + pageCode);
        SMSUtils.log("********* gameCode : " + gameCode);
        TextHelper.appendAndLog(new StringBuilder().append("********* language : "), language);

        // The outer try turns any exception into the empty string returned at the end. An
        // exception inside the inner try is only logged, so the method carries on with the
        // page-code and profile checks instead of returning.
        try 
        {            
            try 
            {
                if (SMSUtils.getContext() == null || SMSUtils.getContext().getResources() == null)
                    return "";
                if((SMSModel.isSpecialFlowPending || forceRemoveOneClickFlow) && !CheckProfileSFR())
                    return "";
            } 
            catch (Exception e) 
            {
                SMSUtils.log("********* getPriceTextIGP: check one click : Exception: " + e);
            }
            SMS.pageCode = pageCode;
            if(pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
                return "";
            if(isIGPGameBought(gameCode) && !CheckProfileSFR())
                return "";
            
            // If the slot has no profile manager, the dereference throws and the outer catch
            // returns an empty string.
            if (SMSModel.actionProfilesEnabled) 
            {
                if(SMSModel.getSMSProfileManagerFormCurrentSlot().digpProfile == null)
                    return "";                    
            }
            else
            {
                if(SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null)
                    return "";
            }
            
            // Unlike the two-argument overload, this computes the text for the given language
            // rather than reading priceTextCache.
            return SMSModel.getPriceText(language);
        } catch (Exception e) 
        {
            SMSUtils.log("********* getPriceTextIGP : Exception: " + e);
        }

        return "";
    }

    /**
     * Returns true when initialisation completes and false on any exception. Before returning
     * false, it makes sure both price strings are non-null.
     */
    public static boolean stateInitIGP(){
        SMSUtils.log("********** SMS: stateInitIGP() **********");
        try
        {
            Resources resources = SMSUtils.getContext().getResources();
            gamePackageName = resources.getString(R.string.config_game_package);
            wrapperActivityName = resources.getString(R.string.config_wrapper_activity);
            // The main activity name is the package of SUtils.getActivity() with ".MainActivity"
            // appended.
            gameMainActivityName = SUtils.getActivity().getPackageName() + ".MainActivity";
            // Profile work happens only while SMS is enabled and no profile has been loaded yet.
            if(FeatureFlags.smsEnabled && !SMSModel.profileLoaded)
            {
                if(!isParsingProfile())
                {
                    SMSUtils.log(" initprofile in stateInitIGP ");
                    SMSModel.initProfile();
                }
                else
                {
                    // wait until the profile parsing is done
                    while(isParsingProfile())
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch (Exception e) {}
                    }
                    // With game localization, a missing locale manager throws, and the catch turns
                    // that into a false result. Without it, the wrapper's own localization is
                    // restored instead.
                    if(SMSModel.getSMSProfileManagerFormCurrentSlot().useGameLocalization)
                    {
                        if(SMSModel.localeManager == null)
                            SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
                        if(SMSModel.localeManager == null)
                            throw new NullPointerException();
                    }
                    else
                    {
                        if(SMSModel.localeManager == null)
                            SMSModel.localeManager = SMSLocaleManager.getInstance(Start.instance);
                        SMSLocaleManager.restoreWrapperLocalization();
                    }
                    // Price strings are refilled only while priceText is empty. Nothing in this
                    // method ever makes priceText non-empty, so the branch runs on every pass
                    // through the wait path.
                    if(priceText == null || priceText.equalsIgnoreCase(""))
                    {
                        // For any action other than 2 or 4, both strings are reset. For 2 or 4,
                        // the cache gets SMSModel.getPriceText() unless sfrProfileFlag is set, and
                        // getPriceTextWithoutTaxes is called with its result discarded.
                        if(SMSModel.getAction() != 4 && SMSModel.getAction() != 2)
                        {
                            priceText = "";
                            priceTextCache = "";
                        }
                        else
                        {
                            if(!sfrProfileFlag)
                            {
                                priceTextCache = SMSModel.getPriceText();
                            }
                            else
                            {
                                priceText = "";
                                priceTextCache = "";
                            }
                            SMSModel.getPriceTextWithoutTaxes();
                        }
                    }
                }
            }
            return true;
        }
        catch (Exception e)
        {
            SMSUtils.log("********* SMS: stateInitIGP() : Exception: " + e);
            if(priceText == null)
                priceText = "";
            if(priceTextCache == null)
                priceTextCache = "";
            return false;
        }
    }

    public static boolean isParsingProfile(){
        // Clears wrapperLaunchPending as a side effect whenever no parse is running. DemoUnlock is
        // queried twice, so the returned value comes from the second query.
        if(!DemoUnlock.isParsingProfile())
        {
            wrapperLaunchPending = false;
        }
        return DemoUnlock.isParsingProfile();
    }
    
    public static void clearWrapperData(){
		SMSUtils.log("********** SMS: clearWrapperData() **********");
        wrapperLaunchPending = false;
	}

    public static void ExitWrapper(){
        if(Start.instance != null)
        {
            Start.instance.exitGame();
        }
    }

    /**
     * Set by setWrapperLanguage, getLegalIGP and stateBuyIGP. Cleared by clearWrapperData, and by
     * isParsingProfile once profile parsing has finished.
     */
    public static boolean wrapperLaunchPending;
    /** The unlock flow was opened for a promoted game (DIGP), not for this game. */
    public static boolean isPromoFlow;
    /** The promotion screens' phone model, used as platform id when set. */
    public static String DIGPPhoneModel = "";
    /** 0 while the game runs in demo/wrapper mode. */
    public static int MODE_GAME = 0;
    /** The SMS purchase flow of a promoted game is running. */
    public static boolean smsFlowActive;
    /** Count of operator-specific (SFR) profiles met while reading the profile lists. */
    public static int sfrProfileCount;
    public static int launchMode;
	/**
	 * Holds 3 after a launch from getLegalIGP and 4 after a launch from stateBuyIGP.
	 */
	public static int igpLaunchMode;

    public static String gamePackageName = "";
    public static String wrapperActivityName = "";
    public static String gameMainActivityName = "";
    public static boolean gameUnlockedFlag;
    public static boolean wrapperStarted;
    
    /**
     * Overwritten by every price, legal or buy request, even when that request returns early.
     */
    public static String pageCode = "", gameCode = "";
    public static String gameCodeCopy;

    /**
     * Always returns false.
     */
    public static boolean isWapProfile() {return false;}

    public static boolean demoPaused;
    public static boolean oneTimeFlag;
    public static boolean forceRemoveOneClickFlow;
    public static boolean sfrProfileFlag;
    
    public static void setForceRemoveOneClickFlowForDIGP(boolean flag)
    {
    	forceRemoveOneClickFlow = flag;
    }
    
    public static boolean getUseRemoveOneClickFlowForDIGP()
    {
    	// Reports SMSModel.isSpecialFlowPending. The flag written by
    	// setForceRemoveOneClickFlowForDIGP is read by the guard checks instead.
    	return SMSModel.isSpecialFlowPending;
    }

    public static boolean isSFRProfile(){
        return sfrProfileFlag;
    }

	public static boolean visitedScreenFlag;
	public static boolean isVisitedScreenFlag;

    public static boolean IsSMSLiving(){
		return SMSModel.IsSMSLiving();
	}
    
    public static String getProfileCountry(){

        // Returns null unless the slot's SIM info has an mcc and SMSModel.countryCode both longer
        // than one character and a current profile exists. Only then is property 2 of the current
        // profile returned.
        if(SMSModel.getSimDeviceInfoFormCurrentSlot() == null || SMSModel.getSimDeviceInfoFormCurrentSlot().mcc == null || SMSModel.getSimDeviceInfoFormCurrentSlot().mcc.length() <= 1 || SMSModel.countryCode == null || SMSModel.countryCode.length() <= 1)
            return null;

        if(SMSModel.getSMSProfileManagerFormCurrentSlot() == null || SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null)
            return null;

		return  SMSModel.getCurrentProfileProperty(2);
    }

    public static String getProfileLanguage(){
		return SMSModel.getCurrentLanguage();
    }
    
    public static void PauseDemoIGP(){
		SMSModel.PauseDemo();
    }
    
    public static void ResumeDemoIGP(){
        // Resuming clears demoPaused, but PauseDemoIGP never sets it.
        demoPaused = false;
		SMSModel.ResumeDemo();
    }
    
    public static void UpdateCurentGameRecord(String gameId, String pageId){
        // Builds the per-game preference keys that the no-argument isIGPGameBought and
        // isIGPGameBillType read. The pageId argument is unused.
        SMSUtils.currentBuyGameKey = TextHelper.concatPair("PREFERENCES_BUY_GAME", gameId);
        SMSUtils.currentBillTypeKey = TextHelper.concatPair("PREFERENCES_BILL_TYPE_GAME", gameId);
    }
    
    public static String isIGPGameBillType(){
		return SMSUtils.getPreferenceString(SMSUtils.currentBillTypeKey);
    }
    
    public static boolean isIGPGameBought(){
		return SMSUtils.getPreferenceBoolean(SMSUtils.currentBuyGameKey, false);
    }

    public static boolean isIGPGameBought(String gameId){
		// Builds its key by direct concatenation with the gameId rather than from
		// currentBuyGameKey, and defaults to false.
		return SMSUtils.getPreferenceBoolean("PREFERENCES_BUY_GAME" + gameId, false);
    }
    
    public static String getIGPCode(){
		return SMSModel.getIGPCode();
	}
    
    public static String getCurrentMCC(){
		return SMSModel.getSimDeviceInfoFormCurrentSlot().mcc;
    }
    
    public static String getCurrentMNC(){
		return SMSModel.getSimDeviceInfoFormCurrentSlot().mnc;
    }
    
    public static String getDownloadLinkIGP(String gameId){
        // Returns null when no link has been stored for the game.
        return SMSUtils.getPreferenceString("PREFERENCES_DOWNLOAD_LINK_IGP" + gameId, null);
    }

    public static String digpTypeCode;
    public static String digpPageTag;
    public static int igpTierA;
    public static int igpTierB;
    public static int igpTierC;
    
    public static void stateBuyIGP(String pageCode, String gameCode, String gameURL, String extraParam, String extraParam2, String DIGP_Type, boolean viewedScreenFlag, int range3, int range2, int range1)
    {
        SMSUtils.log("********* DIGP type : " + DIGP_Type);
        // The first chain sets the type code and a first page tag. The second chain always
        // replaces that tag; for example, "WIGP" ends with code "2" and tag "WIGP254". An
        // unrecognised type leaves digpTypeCode as it was and sets the tag to "IGP25".
        if (DIGP_Type.equalsIgnoreCase("DIGP"))
        {
            digpTypeCode = "3";
            digpPageTag = "DIGP253";
        }
        else if (DIGP_Type.equalsIgnoreCase("WDIGP"))
        {
            digpTypeCode = "4";
            digpPageTag = "WDIGP253";
        }
        else if (DIGP_Type.equalsIgnoreCase("WIGP"))
        {
            digpTypeCode = "2";
            digpPageTag = "WIGP252";
        }
        else if (DIGP_Type.equalsIgnoreCase("IGP25"))
        {
            digpTypeCode = "0";
            digpPageTag = "IGP25";
            // Only this overload handles "IGP25": it sets code "0" and oneTimeFlag.
            oneTimeFlag = true;
        }

        if (DIGP_Type.equalsIgnoreCase("DIGP"))
        {
            digpPageTag = "DIGP254";
        }
        else if (DIGP_Type.equalsIgnoreCase("WDIGP"))
        {
            digpPageTag = "WDIGP254";
        }
        else if (DIGP_Type.equalsIgnoreCase("WIGP"))
        {
            digpPageTag = "WIGP254";
        }
        else
        {
            digpPageTag = "IGP25";
        }

        // The arguments are stored in reverse order: range1 goes to igpTierA and range3 goes to
        // igpTierC.
        igpTierC = range3;
        igpTierB = range2;
        igpTierA = range1;

        // Arms a single visited-screen report, which the core overload sends and then clears.
        isVisitedScreenFlag = true;
        visitedScreenFlag = viewedScreenFlag;
        stateBuyIGP(pageCode, gameCode, gameURL, extraParam, extraParam2);
    }

    public static void stateBuyIGP(String pageCode, String gameCode, String gameURL, String extraParam, String extraParam2, String DIGP_Type, boolean viewedScreenFlag)
    {
        SMSUtils.log("********* DIGP type : " + DIGP_Type);
        // Here "IGP25" or any unknown type leaves digpTypeCode unchanged and oneTimeFlag
        // untouched, while the page tag still ends up as "IGP25".
        if (DIGP_Type.equalsIgnoreCase("DIGP"))
        {
            digpTypeCode = "3";
            digpPageTag = "DIGP253";
        }
        else if (DIGP_Type.equalsIgnoreCase("WDIGP"))
        {
            digpTypeCode = "4";
            digpPageTag = "WDIGP253";
        }
        else if (DIGP_Type.equalsIgnoreCase("WIGP"))
        {
            digpTypeCode = "2";
            digpPageTag = "WIGP252";
        }

        digpPageTag = DIGP_Type.equalsIgnoreCase("DIGP") ? "DIGP254"
                : DIGP_Type.equalsIgnoreCase("WDIGP") ? "WDIGP254"
                : DIGP_Type.equalsIgnoreCase("WIGP") ? "WIGP254" : "IGP25";

        isVisitedScreenFlag = true;
        visitedScreenFlag = viewedScreenFlag;
        stateBuyIGP(pageCode, gameCode, gameURL, extraParam, extraParam2);
    }

    public static void stateBuyIGP(String pageCode, String gameCode, String gameURL, String extraParam, String extraParam2, String DIGP_Type)
    {
        SMSUtils.log("********* DIGP type : " + DIGP_Type);
        // Updates only the type code; the page tag and the visited-screen flags keep their
        // previous values.
        if (DIGP_Type.equalsIgnoreCase("DIGP"))
        {
            digpTypeCode = "3";
        }
        else if (DIGP_Type.equalsIgnoreCase("WDIGP"))
        {
            digpTypeCode = "4";
        }
        else if (DIGP_Type.equalsIgnoreCase("WIGP"))
        {
            digpTypeCode = "2";
        }
        stateBuyIGP(pageCode, gameCode, gameURL, extraParam, extraParam2);
    }    
    
    public static String extraParam = "";
    public static void stateBuyIGP(String pageCode, String gameCode, String gameURL, String extraParam, String extraParam2){
        // extraParam2 is ignored.
        SMS.extraParam = extraParam;
        stateBuyIGP(pageCode, gameCode, gameURL);   
    }

    public static String gameURL = "";
    public static void stateBuyIGP(String pageCode, String gameCode, String gameURL)
    {
        SMSUtils.log("********** SMS: stateBuyIGP() **********");
        SMSUtils.log("********* pageCode : " + pageCode);
        SMSUtils.log("********* gameCode : " + gameCode);
        SMSUtils.log("********* gameURL : " + gameURL);
        TextHelper.appendAndLog(new StringBuilder().append("********* DIGP_Type : "), digpTypeCode);
        // The codes and URL are stored before pageCode is validated, so they persist even when the
        // method returns early.
        SMS.pageCode = pageCode;
        SMS.gameCode = gameCode;
        gameCodeCopy = gameCode;
        SMS.gameURL = gameURL;

        if ((pageCode == null) || (pageCode != null && pageCode.equalsIgnoreCase("")))
        {
            return;
        }
        UpdateCurentGameRecord(SMS.gameCode, SMS.pageCode);
        // pageCode must parse to an integer from 1 to ShortCodes.codes.length; for example, "3"
        // selects codes[2]. A non-numeric code throws NumberFormatException, an out-of-range one
        // throws ArrayIndexOutOfBoundsException, and neither is caught here.
        PageSelection.selectedCode = ShortCodes.codes[Integer.parseInt(SMS.pageCode) - 1];

        wrapperLaunchPending = true;
        igpLaunchMode = 4;
        ComponentName componentToLaunch = new ComponentName(gamePackageName, wrapperActivityName);
        Intent intentToLaunch = new Intent();
        intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentToLaunch.setComponent(componentToLaunch);
        Activity activity = null;
        if (SMSUtils.getGameInstance() != null)
        {
            SMSUtils.log(" Start activity from Game. ");
            activity = SMSUtils.getGameInstance();
        }
        else
        {
            SMSUtils.log(" Start activity from Wrapper. ");
            activity = Start.instance;
        }
        activity.startActivity(intentToLaunch);

        if (isVisitedScreenFlag)
        {
            // Sends one of two fixed values depending on viewedScreenFlag, then clears the flag so
            // the shorter overloads do not repeat the report.
            SMSGLOT3.isCheckingVistedScreen((visitedScreenFlag) ? (444444) : (666666));
            isVisitedScreenFlag = false;
        }

        // Uses the same IS_FULL, full-game and activity conditions as getLegalIGP before posting
        // the DIGP layout to the main looper.
        if(!SMSUtils.getGameInstance().getIntent().hasExtra("IS_FULL") && !SMSModel.fullGameStarted && Start.isActivityCreated)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                 @Override
                 public void run()
                 {
                     SMSModel.startDIGPLayout();
                 }
            });
        }
        SMSModel.actionInProgress = false;
    }
    
    public static void stateBuyIGP(String pageCode, String gameCode, String gameURL, String extraParam){
        SMS.extraParam = extraParam;
        stateBuyIGP(pageCode, gameCode, gameURL);
    }
    
    public static void SetIGPOptimize(boolean isClosed){}

    public static boolean useNotBuyGameWithoutSimCard()
    {
    	return FeatureFlags.notBuyGameWithoutSimCard;
    }

    public static void setPromoList(String[] promoIds)
    {
        // Copies element by element into a new array, so later changes to the caller's array do
        // not reach the codes that stateBuyIGP indexes.
        ShortCodes.codes = new String[promoIds.length];
        for(int i=0;i<promoIds.length;i++)
        {
            ShortCodes.codes[i] = promoIds[i];
        }
    }

    public static String legalTouchText = "";

    public static String getLegalTouchIGP(){
        SMSUtils.log("********** SMS: getLegalTouchIGP() **********");
        return legalTouchText;
    }
    
    public static String getLegalTouchIGP(String pageCode, String gameCode){
        SMSUtils.log("********** SMS: getLegalTouchIGP() **********");
        SMSUtils.log("********* pageCode : " + pageCode);
        SMSUtils.log("********* gameCode : " + gameCode);
        
        if((SMSModel.isSpecialFlowPending || forceRemoveOneClickFlow) && !CheckProfileSFR())
            return "";
        SMS.pageCode = pageCode;
        if(pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase(""))){
            return "";
        }
        // The preference keys are switched to this game before the bought check, so they point at
        // it even when the result is empty.
        UpdateCurentGameRecord(gameCode,pageCode);
        if(isIGPGameBought(gameCode))
        {
            return "";
        }
        return legalTouchText;
    }

    static public boolean CheckProfileSFR()
    {
		// True only while Start.isBackKeyHandled is set; this is the condition that relaxes the
		// one-click guards above.
		if(Start.isBackKeyHandled)
            return true;
        return false;
    }
}
