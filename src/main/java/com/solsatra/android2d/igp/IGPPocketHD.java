/*
 * Decides whether to open the IGPLoading activity of the host app and starts it with intent
 * extras, using persisted run counts and feed values read through IGPUtils. Each launchIGP
 * overload that takes a language string maps it to an index with getIGPLangIndex, records it with
 * IGP.setGameLanguage and forwards to the matching int overload. The int overloads that start the
 * activity all follow one pattern: return when IGPUtils.IsForceStop() is true, pause the demo,
 * clamp the language to 0, set isLaunching and start the activity. Shared state lives in the
 * static fields here, in SUtils.sentinelValue (-1 until a launch decision is taken) and in the
 * activity's private SharedPreferences keys NumRunGame, isNeedInstallGame, newAPKPath and apkName.
 */
package com.solsatra.android2d.igp;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

public class IGPPocketHD
{
    /**
     * Cleared only in the showOnlyWelcomePage path once IGP is found running, so that path clears
     * IGP activities at most once per process.
     */
    public static boolean isFirstLaunch = true;

    /**
     * Overwritten by every overload that takes a hasWelcomePage flag; the two plain int launches
     * reset it to false.
     */
    public static boolean hasWelcomePage = false;

    /**
     * Set true just before an activity start; IsWaitingStartOrRuning clears it once IGP reports
     * running or exit state.
     */
    public static boolean isLaunching;
    
    public static boolean isFinishLoadingIGP(){
        return IGPUtils.isFinishLoadingIGP();
    }
    
    public static boolean isShowInterstitial(){
        return IGPUtils.isShowInterstitial();
    }
    
    public static boolean isShowAdsInterstitial(){
        return IGPUtils.isShowAdsInterstitial();
    }
    
    public static boolean HaveNewIGPGameShowed(){
    	return IGPUtils.HaveNewIGPGameShowed();
    }
    
    public static boolean isFinishGetFeedIGP(){
        return IGPUtils.isFinishGetFeedIGP();
    }
    
    public static void getFeedIGP(String p_language){
        // A null language becomes index 0 here; the index is written to IGP.languageIndex before
        // the download and the data refresh are called.
        int iLang = getIGPLangIndex(p_language);
        IGP.languageIndex = iLang;
        
        IGP.StartDownloadOnlineMix();
        IGP.updateIGPData();
    }
    
    public static boolean HasWelcomePage(){
        return hasWelcomePage;
    }

    /**
     * Install-pending flag and APK details, loaded from preferences in the counting launch paths
     * and forwarded as extras; the flag is set back to false after each activity start that sends
     * it.
     */
    public static boolean isNeedInstallGame = false;
    public static String newAPKPath = "";
    public static String apkName = "";

    public static void launchIGP(int language)
    {
        // Unconditional landscape launch with no run counting, only the force-stop check.
        if (IGPUtils.IsForceStop())
        {
            return;
        }
        IGPUtils.PauseDemoIGP();
        // Negative indices are clamped, e.g. -3 is sent as 0.
        if (language < 0)
            language = 0;
        hasWelcomePage = false;
        isLaunching = true;
        Intent intent = new Intent();
        intent.setClassName(UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
        // Marks the sentinel as decided (1) if nothing set it yet, so later welcome-page calls,
        // which return early when it is not -1, skip their counting.
        if (SUtils.sentinelValue == -1) 
            SUtils.sentinelValue = 1;
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing IGPLoading instance to the front
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("language", language);
        intent.putExtra("isPortrait", false);
        UtilsWrapper.getActivity().startActivity(intent);
    }

    public static void launchIGP(int language, boolean isPortrait)
    {
        if (IGPUtils.IsForceStop())
        {
            return;
        }
        IGPUtils.PauseDemoIGP();
        if (language < 0)
            language = 0;
        hasWelcomePage = false;
        isLaunching = true;
        Intent intent = new Intent();
        intent.setClassName(UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
        if (SUtils.sentinelValue == -1)
            SUtils.sentinelValue = 1;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("language", language);
        // The caller's orientation replaces the fixed landscape value of the one-argument launch.
        intent.putExtra("isPortrait", isPortrait);
        UtilsWrapper.getActivity().startActivity(intent);
    }
    
    public static void gettingFeedIGP(int language, boolean isPortrait, boolean hasWelcomePage, String p_language)
    {
    	// When hasWelcomePage is true and the sentinel is still -1, the decision is handed to
    	// IGPUtils.gettingFeedIGP after offline and time-out state is read from preferences, and
    	// this method starts no activity itself; otherwise it starts IGPLoading directly with the
    	// install extras.
    	IGPPocketHD.hasWelcomePage = hasWelcomePage;
    	IGP.setGameLanguage(p_language);
    	IGPUtils.InitGetFeed();
    	
        if (hasWelcomePage)
        {
            // A sentinel other than -1 means a previous call already settled it, so nothing
            // happens.
            if (SUtils.sentinelValue != -1)
                return;
            
            IGPUtils.GetRunGameOfflineAndTimeOut(UtilsWrapper.getActivity().getPreferences(0));
			// Re-checked after reading preferences; while still -1 the IGPUtils path takes over
			// and the sentinel is then forced to 1.
			if (SUtils.sentinelValue == -1){
				IGPUtils.UpdateGetFeed();
				IGPUtils.gettingFeedIGP(language, isPortrait, hasWelcomePage, p_language);
				if (SUtils.sentinelValue == -1)
				    SUtils.sentinelValue = 1;
				return;
			}
        }
        
        // Reached without a welcome page, or when the sentinel changed during the preference read.
        if (SUtils.sentinelValue == -1)
            SUtils.sentinelValue = 1;
        if (IGPUtils.IsForceStop())
        {
            return;
        }
        IGPUtils.PauseDemoIGP();
        if (language < 0)
            language = 0;
        isLaunching = true;
    	Intent intentLaunchIGP = new Intent();
    	intentLaunchIGP.setClassName(UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
        intentLaunchIGP.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intentLaunchIGP.putExtra("language", language);
        intentLaunchIGP.putExtra("isPortrait", isPortrait);
        intentLaunchIGP.putExtra("hasWelcomePage", hasWelcomePage);
		intentLaunchIGP.putExtra("isNeedInstallGame", isNeedInstallGame);
		intentLaunchIGP.putExtra("newAPKPath", newAPKPath);
		intentLaunchIGP.putExtra("apkName", apkName);
        UtilsWrapper.getActivity().startActivity(intentLaunchIGP);
        // Cleared after the intent has captured the value; the stored preference is not touched
        // here.
        isNeedInstallGame = false;
    }

    public static void launchIGP(int language, boolean isPortrait, boolean hasWelcomePage)
    {
    	// Counting launch with a welcome page: NumRunGame counts runs and the feed values F (first
    	// times), I (interstitial), W (welcome) and B (blank) split it into windows that choose
    	// IGP, an ads interstitial or nothing. With hasWelcomePage false the counting is skipped
    	// and IGP is shown.
    	IGPPocketHD.hasWelcomePage = hasWelcomePage;
        boolean showIGP = true;
        if (hasWelcomePage)
        {
            if (SUtils.sentinelValue != -1)
                return;
            
            SharedPreferences prefs = UtilsWrapper.getActivity().getPreferences(0);
            int NumRunGame = prefs.getInt("NumRunGame", 0);
            
            isNeedInstallGame = prefs.getBoolean("isNeedInstallGame", false); 
            newAPKPath = prefs.getString("newAPKPath", "");
            apkName = prefs.getString("apkName", "");
            
            if (SUtils.sentinelValue == -1)
            {
                SharedPreferences.Editor editor = prefs.edit();
                
                // Cleared on each counted run; only the interstitial window below turns it back
                // on.
                IGPUtils.setShowAdsInterstitial(false);
                
                int firstTimesShowPopUp = IGPUtils.getFirstTimesShowWelcomeDisplay();
                // reset the run counter when requested
                if(IGPUtils.HaveResetNumRunGame()){
                	// Pulls the counter down to F only when it is past F, e.g. F=2 and a stored 7
                	// becomes 2; the reset request is consumed either way.
                	if(NumRunGame > firstTimesShowPopUp){
                		editor.putInt("NumRunGame", firstTimesShowPopUp);
                        editor.commit();
                        NumRunGame = firstTimesShowPopUp;
                	}
                	IGPUtils.unResetNumRunGame();
                }
                
            		// A pending install is not counted as a run, so the counter is stored
            		// unchanged.
            		if(!isNeedInstallGame){
                		NumRunGame++;
                	}
            		editor.putInt("NumRunGame", NumRunGame);
            		editor.commit();
                int showPopUp = IGPUtils.getWelcomeDisplayFeedValue();
                // decide whether the welcome popup is shown on this run
                if(showPopUp > 0){
                	// During the first F runs a positive welcome value becomes -1, sending the run
                	// to the no-feed branch below.
                	if(NumRunGame <= firstTimesShowPopUp){
                		showPopUp = -1;
                	}
                }
                if(showPopUp >= 0){
	                // A welcome value of 0 disables IGP for this run.
	                if (showPopUp == 0)
	                {
	                    showIGP = false;
	                }
	                else if (showPopUp > 0)
	                {
                		int showPopUpInterstitial = IGPUtils.getIntertitialDisplayFeedValue();
                		int falseInterstitial = IGPUtils.getBlankDisplayFeedValue();
	                	if(showPopUpInterstitial > 0){
	                		// Example with F=2, I=2, W=3, B=1: runs 3-4 show the ads interstitial,
	                		// runs 5-7 show IGP and run 8 shows nothing; from 8 the stored counter
	                		// drops to 2, so the next run counts as 3 and the cycle repeats.
	                		if((NumRunGame > firstTimesShowPopUp) && (NumRunGame <= (firstTimesShowPopUp+showPopUpInterstitial))){
	                			showIGP = false;
	                			IGPUtils.setShowAdsInterstitial(true);
	                		}
	                		else if((NumRunGame > (firstTimesShowPopUp+showPopUpInterstitial)) && (NumRunGame <= (firstTimesShowPopUp+showPopUpInterstitial+showPopUp))){
	                			/** 	Show IGP */
	                		}
	                		else{
	                			showIGP = false;
	                		}
	                		if(NumRunGame >= (firstTimesShowPopUp+showPopUpInterstitial+showPopUp+falseInterstitial)){
	                        	/**	RESET NUMRUNGAME	*/
	                        	editor.putInt("NumRunGame", firstTimesShowPopUp);
	                            editor.commit();
	                        }
	                	}
	                	else{
	                		
	                		// Without an interstitial, IGP waits for F+W runs, then shows and
	                		// resets to F; e.g. F=2, W=3 shows on the 5th, 8th, 11th run.
	                		if (NumRunGame < (firstTimesShowPopUp+showPopUp))
	                        {
	                            showIGP = false;
	                        }
	                        else
	                        {
	                        	if(NumRunGame > firstTimesShowPopUp){
	                        		/**	RESET NUMRUNGAME	*/
	                        		editor.putInt("NumRunGame", firstTimesShowPopUp);
	                                editor.commit();
	                        	}
	                        }
	                	}
	                    
	                }
                }
                else{
                	/**	HAS NOT WELCOME FEED POPUP	*/
                	if((((NumRunGame - firstTimesShowPopUp) >= 3) && (NumRunGame >= firstTimesShowPopUp)) || (NumRunGame == firstTimesShowPopUp)){
                		if(NumRunGame > firstTimesShowPopUp){
                    		/**	RESET NUMRUNGAME	*/
	                		editor.putInt("NumRunGame", firstTimesShowPopUp);
	                        editor.commit();
                    	}
                	}
                	else{
                		showIGP = false;
                	}
                }
                // Sentinel 0 records that IGP was chosen; otherwise the check below sets it to 1.
                if (showIGP)
                    SUtils.sentinelValue = 0;
            }
            else
            {
                showIGP = true;
            }
        }
        if (SUtils.sentinelValue == -1) 
            SUtils.sentinelValue = 1;
        // A pending install forces the launch even when the counting decided against IGP.
        if (showIGP || isNeedInstallGame)
        {
            if (IGPUtils.IsForceStop())
            {
                return;
            }
            IGPUtils.PauseDemoIGP();
            if (language < 0)
                language = 0;
            isLaunching = true;
            Intent intent = new Intent();
            intent.setClassName(UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("language", language);
            intent.putExtra("isPortrait", isPortrait);
            intent.putExtra("hasWelcomePage", hasWelcomePage);
            intent.putExtra("isNeedInstallGame", isNeedInstallGame);
    		intent.putExtra("newAPKPath", newAPKPath);
    		intent.putExtra("apkName", apkName);
            UtilsWrapper.getActivity().startActivity(intent);
            
            // Both the static flag and the stored preference are cleared, so the install request
            // is forwarded only once.
            isNeedInstallGame = false;
            SharedPreferences prefs = UtilsWrapper.getActivity().getPreferences(0);
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("isNeedInstallGame", false);
            editor.commit();
        }
    }

    public static void launchIGP(String p_language)
    {
        // Every string overload resolves the index and records the language on IGP before
        // delegating to its int counterpart.
        int p_language_index = getIGPLangIndex(p_language);
        IGP.setGameLanguage(p_language);
        launchIGP(p_language_index);
    }

    public static void launchIGP(String p_language, boolean isPortrait)
    {
        int p_language_index = getIGPLangIndex(p_language);
        IGP.setGameLanguage(p_language);
        launchIGP(p_language_index, isPortrait);
    }

    public static void launchIGP(String p_language, boolean isPortrait, boolean hasWelcomePage)
    {
        int p_language_index = getIGPLangIndex(p_language);
        IGP.setGameLanguage(p_language);
        launchIGP(p_language_index, isPortrait, hasWelcomePage);
    }

    public static void launchIGP(int language, boolean isPortrait, boolean hasWelcomePage, boolean showOnlyWelcomePage)
    {
        IGPPocketHD.hasWelcomePage = hasWelcomePage;
        // When true, the run counting is skipped and the sentinel is set directly if still -1: 0
        // with a welcome page, 1 without; when false this is the counting launch.
        if (showOnlyWelcomePage)
        {
            if( SUtils.sentinelValue == -1 ){
                if (hasWelcomePage)
                {
                    SUtils.sentinelValue = 0;
                }
                else{
                    SUtils.sentinelValue = 1;
                }
            }
            if (IGPUtils.IsForceStop())
            {
                return;
            }
            IGPUtils.PauseDemoIGP();
            if (language < 0)
                language = 0;
            isLaunching = true;
            Intent intent = new Intent();
            intent.setClassName(UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
            // On the first such call in the process, if IGP is already running its activities are
            // cleared and the welcome-page extra is forced on.
            if( isFirstLaunch == true ){
                if( isRunning() == true ){
                    isFirstLaunch = false;
                    IGPUtils.CLEAR_IGP_ACTIVITIES();
                    hasWelcomePage = true;
                }
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("language", language);
            intent.putExtra("isPortrait", isPortrait);
            intent.putExtra("hasWelcomePage", hasWelcomePage);
            UtilsWrapper.getActivity().startActivity(intent);
        }
        else
        {
            launchIGP(language, isPortrait, hasWelcomePage);
        }
    }

    public static void launchIGP(String p_language, boolean isPortrait, boolean hasWelcomePage, boolean showOnlyWelcomePage)
    {
        int p_language_index = getIGPLangIndex(p_language);
        IGP.setGameLanguage(p_language);
        launchIGP(p_language_index, isPortrait, hasWelcomePage, showOnlyWelcomePage);
    }

    public static void launchIGP(int language, boolean isPortrait, boolean hasWelcomePage, boolean showOnlyWelcomePage,
            boolean p_showOnlyWelcomePage)
    {
        // When true this defers to the three-argument counting launch; when false it uses a
        // simpler threshold scheme without interstitial windows.
        if (p_showOnlyWelcomePage)
        {
            launchIGP(language, isPortrait, hasWelcomePage);
            return;
        }
        IGPPocketHD.hasWelcomePage = hasWelcomePage;
        boolean showIGP = true;
        if (hasWelcomePage)
        {
            if (SUtils.sentinelValue != -1)
                return;
            
            SharedPreferences prefs = UtilsWrapper.getActivity().getPreferences(0);
            int NumRunGame = prefs.getInt("NumRunGame", 0);
            
            isNeedInstallGame = prefs.getBoolean("isNeedInstallGame", false); 
            newAPKPath = prefs.getString("newAPKPath", "");
            apkName = prefs.getString("apkName", "");
            
            if (SUtils.sentinelValue == -1)
            {
                SharedPreferences.Editor editor = prefs.edit();
                int firstTimesShowPopUp = IGPUtils.getFirstTimesShowWelcomeDisplay();
                // A pending install is not counted as a run.
                if(!isNeedInstallGame){
                	NumRunGame = NumRunGame + 1;
                }
                editor.putInt("NumRunGame", NumRunGame);
                editor.commit();
                int showPopUp = IGPUtils.getWelcomeDisplayFeedValue();
                if (showPopUp != 0)
                {
                    // On the second counted run the first-show threshold is fixed to 2 when
                    // showOnlyWelcomePage is set, else 3, then read back for the comparison.
                    if (NumRunGame == 2)
                    {
                        if (showOnlyWelcomePage)
                        {
                            IGPUtils.setFirstTimesShowWelcomeDisplay(2);
                        }
                        else
                        {
                            IGPUtils.setFirstTimesShowWelcomeDisplay(3);
                        }
                    }
                    showPopUp = IGPUtils.getFirstTimesShowWelcomeDisplay();
                    // Shows IGP at the threshold or at least 3 past it, resetting to the threshold
                    // when past; e.g. threshold 3 shows at runs 3, 6, 9.
                    if (((NumRunGame - showPopUp) >= 3 && NumRunGame >= showPopUp) || NumRunGame == showPopUp)
                    {
                        if (NumRunGame > showPopUp)
                        {
                            editor.putInt("NumRunGame", showPopUp);
                            editor.commit();
                        }
                    }
                    else
                    {
                        showIGP = false;
                    }
                }
                else
                {
                    // A welcome value of 0 disables IGP for the run.
                    showIGP = false;
                }
                if (showIGP)
                    SUtils.sentinelValue = 0;
            }
            else
            {
                showIGP = true;
            }
        }
        if (SUtils.sentinelValue == -1) 
            SUtils.sentinelValue = 1;
        if (showIGP || isNeedInstallGame)
        {
            if (IGPUtils.IsForceStop())
            {
                return;
            }
            IGPUtils.PauseDemoIGP();
            if (language < 0)
                language = 0;
            isLaunching = true;
            Intent intent = new Intent();
            intent.setClassName(UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("language", language);
            intent.putExtra("isPortrait", isPortrait);
            intent.putExtra("hasWelcomePage", hasWelcomePage);
            intent.putExtra("isNeedInstallGame", isNeedInstallGame);
    		intent.putExtra("newAPKPath", newAPKPath);
    		intent.putExtra("apkName", apkName);
            UtilsWrapper.getActivity().startActivity(intent);
            
            // Here the preference is cleared before the static flag; both end up false as in the
            // three-argument launch.
            SharedPreferences prefs = UtilsWrapper.getActivity().getPreferences(0);
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("isNeedInstallGame", false);
            editor.commit();
            isNeedInstallGame = false;
        }
    }

    public static void launchIGP(String p_language, boolean isPortrait, boolean hasWelcomePage, boolean showOnlyWelcomePage,
            boolean p_showOnlyWelcomePage)
    {
        int p_language_index = getIGPLangIndex(p_language);
        IGP.setGameLanguage(p_language);
        launchIGP(p_language_index, isPortrait, hasWelcomePage, showOnlyWelcomePage, p_showOnlyWelcomePage);
    }

    public static void setExitState(boolean isShowExitAds)
    {
        // IGP.closing is the flag read back by isExitState and IsWaitingStartOrRuning.
        IGP.closing = isShowExitAds;
    }

    public static void setEnterIGPFromExitScreen(boolean isEnterFromExitScreen)
    {
        IGP.sendFirstEvent = isEnterFromExitScreen;
    }

    public static boolean isExitState()
    {
        return IGP.closing;
    }

    public static boolean isRunning()
    {
        return IGP.IS_RUNNING();
    }

    public static boolean IsWaitingStartOrRuning()
    {
        // Returns only the running state; as a side effect a pending isLaunching is cleared once
        // IGP is running or in exit state.
        boolean is_igp_running = isRunning();
        boolean is_exit_state = isExitState();
        if (isLaunching && (is_igp_running || is_exit_state))
        {
            isLaunching = false;
        }
        return is_igp_running;
    }

    public static int getIGPLangIndex(String p_language)
    {
        // Null maps to index 0 without consulting IGP.
        if(p_language == null)
            return 0;
        return IGP.getIGPLangIndex(p_language);
    }
    
    public static void initIGP(){
        IGP.igpCode = IGP.getAppProperty("GAME-IGP-CODE");
    }
    public static void setAnonymousCredential(String strAnonymousCred)
    {
        IGP.setAnonymousCredential(strAnonymousCred);
    }
    
}
