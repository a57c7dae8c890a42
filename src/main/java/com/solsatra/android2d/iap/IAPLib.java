/*
 * Runs an in-app purchase module as a single shared object. Init decrypts key and item tables from
 * assets, reads device, locale and stored unlock state, and makes a new feed loader. GetFeed loads
 * the shop feed into serverInfo.shopProfile on a background FeedRefresher. SendRequest either
 * shows a confirmation dialog or goes straight to SendRequestExec, which stores the purchase
 * context through RMS and hands off to the item's BaseBilling. The game polls Update from its main
 * loop and reads the m_result/m_error pair that each step writes through setResult and setError.
 * This state sits in static fields and the one instance, which the game thread, worker threads and
 * UI-thread runnables all share without locking.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.iap.billing.core.model.BaseBilling;
import app.iap.crm.HttpRequest;
import app.iap.crm.ProductCatalog;
import app.iap.crm.ProductDetails;
import app.iap.crm.ResponseListener;
import app.iap.crm.StoreFeedLoader;
import crm.country.dialog.CountryDetectDialog;
import crm.country.dialog.CountryDialogShower;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.shenzhoufu.ShenzhoufuBilling;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreConfig;
import com.solsatra.android2d.iap.offlinefeed.CRMStoreInfo;
import com.solsatra.android2d.iap.utils.CRMUtils;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.android2d.iap.utils.XXTEA;
import com.solsatra.android2d.iap.wrapper.Image;
import com.solsatra.android2d.iap.wrapper.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * All public entry points are static and forward to the single instance built when the class
 * loads. Instance fields hold the state of the current purchase and dialog. Static fields hold the
 * Init configuration, the credentials and the timing values for feed reloads and promotions.
 */
public class IAPLib implements AppConfig{		

	public static String version = "IAP.Version: 1.2.0";

	/**
	 * Made new in Init. Its shopProfile is where nearly every item accessor below looks up
	 * products by lower-cased type and index.
	 */
	public StoreFeedLoader serverInfo;
	public Activity m_mainActivity;
	/**
	 * Read only by CheckAvailable, which also requires that RMS does not report a demo build.
	 */
	public boolean m_available = true;
	public Dialog  m_currentDialog;
	public String  m_versionNumber = "";	
	/**
	 * Module status that the game polls through Update and getResult. Everything except Update's
	 * own reset to 0 writes it through setResult, so the side effects of setResult run on each
	 * change.
	 */
	public int     m_result = 0;
	public String  m_downloadCode = "";
	/**
	 * A value of -1 means unset, and GetPackageIDPurchased then reloads the stored package id from
	 * RMS.
	 */
	public int     m_itemIndex = -1;
	/**
	 * Lower-cased to pick the item table. When it is empty, GetPackageTypePurchased falls back to
	 * the package type stored in RMS.
	 */
	public String  m_itemId = "";
	/**
	 * Token stored under rmsKeys[1]. getUnlockCode rereads it from RMS on each call, Init makes
	 * one when none is stored, and cleanStatus replaces it.
	 */
	public String  m_unlockCode = "";
	public int     m_error = 0;
	/**
	 * Update returns without acting and GetFeed fails with error -8 until this is true. Init sets
	 * it at once unless the fake SIM operator dialog is enabled, in which case either dialog
	 * button sets it.
	 */
	public boolean m_initialized = false;
	public String  m_dynamicFeedUrl = "";	
	public boolean m_oemProfilesSupported = false;	
	public boolean m_disableSMSProfiles = false;
	public boolean m_disableHTTPProfiles = false;
	/**
	 * Stored by Init and returned unchanged by getSamsungDevFlag.
	 */
	public int     m_samsungDevFlag = 0;
	
	public String m_language = "";
	public String m_locale = "";
	public boolean m_sendSMSStarted = false;
	public boolean m_smsBeingSent = false;
	public boolean m_smsSent = false;
	public boolean m_redeemUnlocked = false;
	
	/**
	 * Set by handlePauseEvent and cleared by handleResumeEvent and Init.
	 */
	public static boolean m_paused;
	/**
	 * Set when the SMS receiver is unregistered on pause and cleared when it is registered again
	 * on resume.
	 */
	public static boolean m_receiverRegistered;
	public static String userName;
	public static String userCredential;
	public static String anonymousCredential;
	public static String datacenter;
	public static String clientId;
	public static String accessToken;
	
	public static String extraConfig;
	public static boolean diapItemInShop;	
	public static boolean refreshThreadStarted;
	
	/**
	 * Guard that makes SendRequestExec return at once while set. Update clears it on results 3 and
	 * 7, setResult clears it on 2 and 10, and cleanStatus also clears it.
	 */
	public static boolean transactionInProgress;

	/**
	 * Emptied when a load starts, when the result becomes 11 and in AllowLoadFeedAgain.
	 */
	public static String feedContent = "";
	
	/**
	 * The restore download sets 0 when its request succeeds and -2 when it fails.
	 */
	public static int restoreStatus;
	/**
	 * Filled from a 403 or 429 limit response by CheckFreemiumLimitation, with '|' removed by
	 * SetLimitationMessage.
	 */
	public static String limitationMessage = "";
	public static String limitationNextTransactionTime = "";
	public static String limitationSecondsBeforeNextTransaction = "";
	
	/**
	 * Map from key name to decrypted key text, filled by InitIAPKeys and read through GetIAPKey.
	 */
	public static JSONObject iapKeys;	
	/**
	 * Map from lower-cased item id to that item's JSON object from the encrypted objects asset.
	 * GetFeed refuses to load when it is empty.
	 */
	public static JSONObject iapObjects;
	
	/**
	 * Replaced in Init by a resource string. It is sent as both the Accept and the Content-Type
	 * header of the restore request.
	 */
	public static String iapContentType = "application/com.vendor.ecomm.android.iap-v1.3+plain";
	public static String formContentType = "text/html";

	/**
	 * Promotion countdown in milliseconds, counted from countDownStartTime.
	 * UpdatePromoCountDownTime adds 2000 back, so this initial -2000 reads as zero minus the
	 * elapsed time.
	 */
	public static long promoCountDownBase = -2000L;
	/**
	 * Elapsed-realtime origin shared by UpdatePromoCountDownTime, GetServerRealTime and
	 * getItemCountDownTime. It is reset on each feed load and profile update.
	 */
	public static long countDownStartTime;
	/**
	 * Last value returned by UpdatePromoCountDownTime. Keeping it lets that method spot the call
	 * where the countdown crosses from positive to zero or below.
	 */
	public static long promoRemaining;		
	public static boolean diapConfirmationDisabled;
	public static String billingType;
	public static boolean sameHostFlag;
	public static boolean limitationHelpEnabled;
	
	/**
	 * Once true, GetPromoEndTime and GetServerTime return null, and the old-price and item-promo
	 * accessors hide their promotional values.
	 */
	public static boolean promoExpired;
	
	/**
	 * Starts as true.
	 */
	public static boolean needCheckCarrier = true;
	
	/**
	 * When true, GetFeed reports the cached feed instead of starting a new load. setLanguage and
	 * AllowLoadFeedAgain reset it.
	 */
	public static boolean feedLoaded;
	
	public static boolean debug;
	
	/**
	 * Decides which device identifiers the restore request sends: the IMEI unless the value is 2,
	 * and the HDIDFV unless it is 0. Init forces 2 on API levels above 22.
	 */
	public static int hdidfvUpdate;
	
	public static boolean autoRefresh;
	
	public static String marketName;
	
	public static boolean smsEncryptionEnabled;
	public static boolean wpIapEnabled;
	
	/**
	 * Prevents a second refresh from the auto-refresh thread while one is running. It is cleared
	 * by resumeLastModuleStateAfterRefreshFeed or by setResult(11).
	 */
	public static boolean reloadPending;
	
	/**
	 * Wall-clock time of the last load start. The auto-refresh thread compares it against 30
	 * minutes.
	 */
	public static long feedLoadTime;
	
	/**
	 * These stay null until GetListItemsRestore makes fresh sets. The CRM restore helpers then add
	 * item types and restore-info JSON strings to them.
	 */
	public static Set<String> restoredItems;
	public static Set<String> restoredInfos;
	
	public static boolean legacyBeta;
	
	public static int ageUser;
	
	public static String gameType;
	
	/**
	 * Result of reading the embedded properties in Init: -1 when they can't be read, -2 when NOS
	 * is below NOF, otherwise the NOS value.
	 */
	public static int nosStatus = -1;
	
	public static final IAPLib instance = new IAPLib();
	
	/**
	 * SHA-256 hashes of a name joined with hkSaltKeyValue. downloadHKServices fills the list once
	 * and checkHKServices compares running service and process names against it.
	 */
	public static ArrayList<String> hkServicesList = new ArrayList<>();
	public static String hkSaltKeyValue = null;
	
	public static String fakeSimOperator = null;
	
	/**
	 * Stops the terms buttons from opening a second terms dialog. The terms dialog clears it when
	 * closed, and it is also cleared when there is no terms text.
	 */
	public static boolean termsDialogOpen = false;
	
	/**
	 * A single element holding '|'-separated values. isSpecialCarriers splits each element and
	 * needs an exact token match.
	 */
	public static final String[] specialCarriers = {"40412|40407|40404|40424|40482|40419|40478|40422|405799|40487|40489|40456|405852|405850|40444|40414|405848|405853|405845|405849|405846"};
	
	/**
	 * Background body of a feed load. It first fetches the service hash list for store-based
	 * billing types, then loads shop data and either publishes the feed or sets result 11. The
	 * error codes are -7 for an empty shop, -18 for an empty shop with credit card off and no
	 * numeric SIM operator, and -6 for a failed load or any exception.
	 */
	public class FeedRefresher implements Runnable{

		public void run() {
			
			try {
				// The hash list is fetched only when there is connectivity and billingType equals
				// one of the six store billing resource strings. For other billing types it is
				// skipped.
				if(Device.hasConnectivity() && (billingType.equals(SUtils.getStringRS(R.string.k_IAPGoogleBilling))
						|| billingType.equals(SUtils.getStringRS(R.string.k_IAPBlackBerryBilling))
						|| billingType.equals(SUtils.getStringRS(R.string.k_IAPAmazonBilling))
						|| billingType.equals(SUtils.getStringRS(R.string.k_IAPBazaarBilling))
						|| billingType.equals(SUtils.getStringRS(R.string.k_IAPYandexBilling))
						|| billingType.equals(SUtils.getStringRS(R.string.k_IAPGooglePlayBilling)))){
					downloadHKServices();
				}			
				
				// Taken before loadShopData, so the countdowns that use this origin also count the
				// time the load took.
				countDownStartTime = SystemClock.elapsedRealtime();
				boolean result = IAPLib.this.serverInfo.loadShopData();
				if(result){
					if(IAPLib.this.serverInfo.shopProfile.hasNoItems() == false){
						// Turns the feed's promotion end time and server time into a countdown
						// base. resumeLastModuleStateAfterRefreshFeed then sets result 10, or 2
						// when a message was sent.
						promoCountDownBase = SUtils.computeCountDownTime(GetPromoEndTime(), GetServerTime());
						resumeLastModuleStateAfterRefreshFeed();
					}else{
						// Compares against -1, the value returned here when the SIM operator is
						// not a number.
						if(isCreditCardEnabled() == false && SUtils.parseIntNumber(Device.getSimOperator1()) == -1) {
							setResult(11);
							setError(-18);
						}else{
							setResult(11);
							setError(-7);
						}
					}
				}
				else{
					setResult(11);
					setError(-6);
				}					
			} catch (Exception e) {
				setResult(11);
				setError(-6);					
			}				
		}
		
	}		
	
	
	public static IAPLib getInstance(){
		return instance;
	}	
	
	public static String getAnonymousCredential() {
		return IAPLib.anonymousCredential;
	}
	
	public static void setAnonymousCredential(String anonymousCredential) {
		IAPLib.anonymousCredential = anonymousCredential;
		
		if(anonymousCredential != null)
			anonymousCredential.indexOf("anonymous");
	}
	
	public static String getUserCredential() {
		return userCredential;
	}
	
	public static String getUserName() {
		return IAPLib.userName;
	}
	
	public static void setUserName(String userName) {
		IAPLib.userName = userName;
	}
	
	public static void setUserCredential(String userCredential) {
		IAPLib.userCredential = userCredential;
	}	
	
	public static String getDatacenter() {
		return IAPLib.datacenter;
	}
	
	public static void setDatacenter(String datacenter) {
		IAPLib.datacenter = datacenter;
	}
	
	public static String getClientID() {
		return clientId;
	}

	public static void setClientID(String clientId) {
		IAPLib.clientId = clientId;
	}
	
	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String accessToken) {
		IAPLib.accessToken = accessToken;
	}
		
	public static void setDIAPConfirmationDisabledOnShop(boolean b){
		diapConfirmationDisabled = b;
	}
	
	public static void setDIAPItemInShop(boolean b){
		diapItemInShop = b;
	}
	
	/**
	 * Uses the game's activity, then calls the full Init with fixed defaults. These include
	 * billing type "USE_IAP_GL_SHOP", limitation help on, debug on, hdidfvUpdate 2, the WP IAP
	 * option off and autoRefresh off.
	 */
	public static void Init()
	{
		Utils.setContext(com.solsatra.android.GloftLBPH.GLUtils.SUtils.getActivity());		
		
		Init(Utils.getActivity(), true, "", false, false, 0, true, "USE_IAP_GL_SHOP", false, false, false, true, 2, false, true, false, true, false, true);		
	}
	
	/**
	 * Must run before GetFeed or any purchase call. It reads assets, JAD properties and RMS on the
	 * calling thread. It throws a NullPointerException when CRMStoreConfig has no instance, after
	 * the keys and objects tables are already loaded.
	 */
	public static void Init(Activity activity, boolean supportOEMProfiles, String extraConfig, boolean disableSMSProfiles, boolean disableHTTPProfiles, int samsungDevFlag, boolean enableLimitationHelp, String billingType, boolean sameHostFlag, boolean shopLoadingInExecution, boolean unlockAutomatically, boolean debug, int hdidfvUpdate, boolean wpIapEnabled, boolean smsEncryptionEnabled, boolean refreshThreadStarted, boolean onlyMarketItems, boolean autoRefresh, boolean diapItemInShop){
		IAPLib.debug = debug;
		IAPLib.hdidfvUpdate = hdidfvUpdate;
		
		// Above API 22 the IMEI parameters are left out, whatever value the caller passed.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
			IAPLib.hdidfvUpdate = 2;
		
		SUtils.setContext(activity);
		// The context given to SUtils must be an Activity, because dialogs and runOnUiThread calls
		// go through m_mainActivity.
		instance.m_mainActivity = (Activity) SUtils.getContext();
				
		instance.m_oemProfilesSupported = supportOEMProfiles;
		instance.m_disableSMSProfiles = disableSMSProfiles;
		instance.m_disableHTTPProfiles = disableHTTPProfiles;
		instance.m_samsungDevFlag = samsungDevFlag;
		
		// Keys must load first, because InitIAPObjects decrypts its asset with a key looked up in
		// iapKeys.
		InitIAPKeys();
		InitIAPObjects();
		
		if(CRMStoreConfig.getInstance() == null)
			throw new NullPointerException();
		
		// NOS is enabled only when NOS >= NOF
		int result = -1;
		try{				
			String content = new String(SUtils.readAsset("IAP_EmbeddedProperties", false));

			JSONObject jsonObject = new JSONObject(content);
			
			// For example, NOS 3 and NOF 5 give -2, while NOS 5 and NOF 3 give 5. A missing asset
			// or field leaves -1.
			result = (jsonObject.getInt("NOS") < jsonObject.getInt("NOF")) ? -2 : jsonObject.getInt("NOS");			
		}catch (Exception e) {
		}
		nosStatus = result;
		
		// Copies the SMS-sent and redeem-unlocked flags from RMS into the instance before anything
		// reads them.
		checkMessageSent();
		
		Locale locale = Locale.getDefault(); 	
		// Lower-casing with Locale.US keeps the result independent of the device locale.
		// getLanguage and getLocale return these values.
		instance.m_language = locale.getLanguage().toLowerCase(Locale.US);
		instance.m_locale = locale.toString().toLowerCase(Locale.US);			
		
		//init jad properties
		instance.m_dynamicFeedUrl = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADDynamicFeedURL));
		
		
		instance.m_downloadCode = SUtils.GetSerialKey();
		instance.m_versionNumber = SUtils.GetVersionNumber();
		
		// getUnlockCode reads the stored token. A new one is made and stored only when none
		// exists, so it survives restarts.
		instance.m_unlockCode = getUnlockCode();
		if(instance.m_unlockCode.equals("")){
			instance.m_unlockCode = SUtils.TokenGenerator();
			RMS.rmsSave(AppConfig.rmsKeys[1], instance.m_unlockCode);
		}
		
		IAPLib.extraConfig = extraConfig;
		IAPLib.autoRefresh = autoRefresh;		
		IAPLib.refreshThreadStarted = false;
		IAPLib.limitationHelpEnabled = enableLimitationHelp;
		IAPLib.billingType = billingType;
		IAPLib.sameHostFlag = sameHostFlag;
		
		isCreditCardEnabled();
		
		String isLegacyBeta = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_Legacy_Beta_Flag));
		// Only the exact property value "1" enables the beta limit-validation URL in
		// CheckFreemiumLimitation and the beta check-limit URL.
		legacyBeta = ((isLegacyBeta != null) && isLegacyBeta.equals("1"))? true : false;	
		
		// Turning on WP IAP also turns on SMS encryption. When the flag is false, neither field is
		// changed here.
		if(wpIapEnabled){
			IAPLib.smsEncryptionEnabled = true;
			IAPLib.wpIapEnabled = true;
		}
		
		
		// The dialog must be shown on the main thread, so it is posted there. m_initialized stays
		// false until one of the dialog's buttons sets it.
		if(isFakeSimOperatorEnabled()){
			final Handler handler  = new Handler(Looper.getMainLooper());
			
			Runnable runnable = new Runnable(){
				public void run(){
					showInputSimOperatorDialog();				
				}
			};				
			handler.post(runnable);	
				
		}else{
			instance.m_initialized = true;
		}
		
		feedLoaded = false;
				
		if(IAPLib.version != null)
			IAPLib.version = IAPLib.version + "";
		
		// A fresh loader means any profile from an earlier Init is dropped, and feedLoaded was
		// just cleared to match.
		instance.serverInfo = new StoreFeedLoader();
		
		IAPLib.iapContentType = SUtils.getStringRS(R.string.k_accepEcomCRM19);
		IAPLib.formContentType = "application/x-www-form-urlencoded";
		
		// Device values are filled after the locale, codes and flags above are set.
		Device.InitDeviceValues();
		
		m_paused = false;		
	}
	
	/**
	 * Periodic update method, to be called inside the application main loop.
	 * @return current status of the module
	 */
	public static int Update(){
		// Returns the state read before any reset, so the game sees a 3, 7 or 11 result once and
		// then 0. For example, with m_result 7 it returns 7, sets m_result to 0, adds the last
		// price to money spent and clears the pending transaction data.
		int state = instance.m_result;
		
		// Until initialization finishes, the status is reported but nothing is reset or reloaded.
		if(instance.m_initialized == false)	return state;

		
		// Refreshes the SMS-sent and redeem flags from RMS on each poll.
		checkMessageSent();
		
	  switch(state){
	  
	  case 3:
	  case 7:
		  instance.m_result = 0;
		  // Clears the flag stored under rmsKeys[5], which cleanStatus and state 0 also reset.
		  RMS.rmsSave(AppConfig.rmsKeys[5], "0");
		  
		  clearTransactionInProgressStatus();
		  
		  if(state == 7)
			  saveMoneySpentInfo();
		  
		  // A result of 3 with error -1 keeps the pending transaction entries. Every other case
		  // handled here wipes them with Clear.
		  if(state != 3 || (getError() != -1))
			  Clear();
		  
		  break;
		  
	  // Result 11 is only acknowledged. The error code stays for getError until a later step
	  // replaces it.
	  case 11:
		  instance.m_result = 0;
		  break;
	  case 0:
		  RMS.rmsSave(AppConfig.rmsKeys[5], "0");
		  
		  break;
	  default:
		  //nothing to do
		  break;
	  }
	  
	  return state;	
	}
	
	/**
	 * Check order matters: not initialized gives -8, a missing demo code gives -15 and an empty
	 * item table gives -22, each with result 11. Then it either reuses the loaded feed or starts a
	 * FeedRefresher.
	 */
	public static void GetFeed(){
		/**
		 * Starts loading the shop feed in a background thread.
		 */
		int currentResult = 11;
		
		if(instance.m_initialized == false){
			currentResult = 11;
			setResult(currentResult);	
			setError(-8);
			return;
		}
		
		//demo build check
		if(getDemoCode() == null || getDemoCode().equals("")){
			currentResult = 11;
			setResult(currentResult);	
			setError(-15);
			return;
		}
		
		//check whether have any paid iap item
		if(iapObjects.length() == 0){
			currentResult = 11;
			setResult(currentResult);	
			setError(-22);
			return;
		}
		
		// With the feed already loaded, it reports 10 with error 0, or 2 when an SMS was sent or
		// redeem is unlocked. Any pending verification is checked off the calling thread.
		if(feedLoaded){
			currentResult = 10;
			
			setResult(currentResult);			
			setError(0);
			
			if(checkMessageSent())
				setResult(2);
				
			new Thread(new Runnable(){
				public void run(){
					// The thread prepares a Looper so Handlers made during
					// CheckPendingVerification can run here. The quit message posted afterwards
					// ends loop() once the messages queued before it have run.
					Looper.prepare();
					CheckPendingVerification();
					new Handler().post(new Runnable(){
						public void run(){
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				}
			}).start();
			
			return;
		}
		
		feedContent = "";
		
		feedLoadTime = System.currentTimeMillis();
		// loading (9) is set before the loader starts, so its 10/11 is never overwritten
		setResult(9);
		new Thread(instance.new FeedRefresher()).start();			
		
		// Started at most once per process, because refreshThreadStarted is set inside the thread
		// and not cleared again after Init.
		if(autoRefresh && !refreshThreadStarted){
			
			new Thread(){
				@Override
				public void run(){					
					refreshThreadStarted = true;	
					try{
						do{
							// reload the feed every 30 minutes
							if((System.currentTimeMillis() - feedLoadTime) > 1800000L)
								if(Device.hasConnectivity() && ((instance.m_result == 10) || (instance.m_result == 11)))
                            		if(reloadPending == false){
                                		reloadPending = true;
                                		new Thread(instance.new FeedRefresher()).start();
                                		
                                		// Resetting the load time here makes the next reload wait
                                		// another 30 minutes from this start.
                                		feedLoadTime = System.currentTimeMillis();
                            		}
							
							
							Thread.sleep(2000L);	
							
						}while(true);
					} catch (Exception e) {
						
					}							
				}
			}.start();				
		}			
		
		return;
	}	
	
	
	public static void SendRequest(int index){
		/**
		 * This method is used to send a purchasing request.
		 * @param index          purchasing item index
		 */
		
		SendRequest(index, SUtils.getStringRS(R.string.k_ItemCash), 0L);
	}
	
	public static void SendRequest(int index, long coinsAdded){
		SendRequest(index, SUtils.getStringRS(R.string.k_ItemCash), coinsAdded);
	}
	
	public static void SendRequest(int index, String itemType){
		SendRequest(index, itemType, 0L);
	}
	
	/**
	 * Records the index and type in the instance first, because the dialog runnable and its click
	 * handlers fetch the product again from those fields. When the index has no product, the
	 * resulting exception sets result 3.
	 */
	public static void SendRequest(final int index, final String itemType, final long coinsAdded){
		
		try{		
			
			setResult(1);
			instance.m_itemIndex = index;
			instance.m_itemId = itemType;	
			
			// Item tables are keyed by the lower-cased type and then by index. A missing entry
			// throws here, and the catch turns that into result 3.
			final ProductCatalog pp = instance.serverInfo.shopProfile.getItems(instance.m_itemId.toLowerCase()).get(instance.m_itemIndex);
			final int flowType = pp.getBilling().flowType;
			String billingType = GetBillingType(index, itemType);

			boolean isBundle = false;
			
			 /* Check if the item is a bundle item - 2 cases:
				- it is a 'bundle' or
				- maybe one of a small items which belongs to the bundle (small items might also be cash/coin/cc)	
			*/
			String customPageType = pp.getCustomPageType();
			// An item counts as a bundle when its custom page type is anything other than null or
			// "0", or when its type equals the bundle type name.
			if((customPageType != null && customPageType.equals("0") == false) || pp.itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemBundle))){
				isBundle = true;
			}
			
			/*===== Direct IAP =====*/
			/* without the confirmation screen the purchase is executed immediately */
			if( !( SUtils.getStringRS(R.string.k_HTTPBilling).equals(billingType) || SUtils.getStringRS(R.string.k_SMSBilling).equals(billingType) || IAPLib.isCCBilling(billingType) ) || 
					 (itemType1(flowType) == 255 && IAPLib.isCCBilling(billingType) == false) || 
							 
					 (flowType == 0 && IAPLib.isCCBilling(billingType) == false && isBundle == false) ||
				 	 
					 (flowType == 0 && IAPLib.isCCBilling(billingType) == false && isBundle == true && (diapConfirmationDisabled || diapItemInShop)) ||
				 
				 	RMS.isRedeemUnlocked() || 
				 	
				 	(IAPLib.isCCBilling(billingType) && (((!pp.billingTypes.isEmpty()) ? pp.billingTypes.size() : 0) == 1 )) ) {
				SendRequestExec(instance.m_itemIndex, instance.m_itemId, coinsAdded);
				return;
			}
			
			/*== END Direct IAP ==*/
			
			instance.m_mainActivity.runOnUiThread(new Thread(){
				public void run()
				{
					instance.m_currentDialog = null;
					ProductCatalog pp = instance.serverInfo.shopProfile.getItems(instance.m_itemId.toLowerCase()).get(instance.m_itemIndex);
					BaseBilling billing = pp.getBilling();
					String confirmationMessage = billing.getText("purchase_confirm");
					String okbutton = billing.getText("ok");
					String exitbutton = billing.getText("later");
					String tncTitle = instance.serverInfo.shopProfile.getTncTitle();

					// With card, PayPal or Amazon billing, a payment selection screen replaces the
					// store's confirmation text and button labels.
					final boolean ccBilling = IAPLib.isCCBilling(GetBillingType(index, itemType));
					SUtils.getStringRS(R.string.k_WAPCCBilling);
					
					//popup message for CC select page billing
					if(ccBilling){
						confirmationMessage = SUtils.getLocalizedString(R.string.title_payment_selection);
						okbutton = SUtils.getLocalizedString(R.string.btn_ok);
						exitbutton = SUtils.getLocalizedString(R.string.btn_canel);
					}	
					
					String checkbox;
					String textWP8;
					// With WP IAP, the button labels and extra texts come from the WP8 billing
					// texts. Otherwise those extra texts are empty.
					if(IAPLib.wpIapEnabled){
						billing.getText("hint_wp8");
						checkbox = billing.getText("send_sms_wp8");
						textWP8 = billing.getText("phone_account_notification_wp8");
						okbutton = billing.getText("confirm_wp8");
						exitbutton = billing.getText("back_wp8");
					}else{
						checkbox = "";
						textWP8 = "";
					}
										
					//format confirmation message
					if(confirmationMessage != null)
						confirmationMessage = confirmationMessage.replace("|", "").replace("\\n", System.getProperty("line.separator"));
					
					// When any of the three texts is missing, no dialog is built and the purchase
					// runs at once with coinsAdded 0. The stored virtual currency then comes from
					// the item amount.
					if(confirmationMessage != null && okbutton  != null && exitbutton != null){
						
						int layout = getOSConfirmationLayout(pp);
						
						// When the shop already contains the DIAP item and the flow is not 0, the
						// direct-IAP layout falls back to the plain confirmation layout.
						if(flowType != 0 &&
								diapItemInShop == true &&
								layout == R.layout.iap_layout_osconfirmation_directiap){
							
							layout = R.layout.iap_layout_osconfirmation;							
						}							
						
						// Text is limited to 10 lines in portrait and 7 otherwise, and scrolls
						// past that.
						int maxLines = 10;
						if (SUtils.getContext().getResources().getConfiguration().orientation == 1){
							maxLines = 10;
						}else{
							maxLines = 7;
						}
						
						instance.m_currentDialog = null;
						instance.m_currentDialog = new Dialog(instance.m_mainActivity);
						instance.m_currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						instance.m_currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						instance.m_currentDialog.setContentView(layout);											
											
											
						// Split layouts show two texts: the below-buttons text in textView2 and
						// the above-buttons text, replacing the confirmation, in textView1.
						if( layout == R.layout.iap_layout_osconfirmation_sp ||
								layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
							TextView tV2 = (TextView) instance.m_currentDialog.findViewById(R.id.textView2);
							tV2.setMaxLines(maxLines);
							tV2.setTextSize(16.0F);
							tV2.setMovementMethod(ScrollingMovementMethod.getInstance());
							String purchaseConfirmationBelowButtons = billing.getText("purchase_confirm_below_buttons");
							confirmationMessage = billing.getText("purchase_confirm_above_buttons");
							tV2.setText(purchaseConfirmationBelowButtons);							
							
						} else if (ccBilling) {
							// Replaces the content view with the selection layout. Because
							// checking a button in a RadioGroup unchecks the others, the last
							// available option checked below is the default. For example, with
							// PayPal and card available, card ends up selected.
							instance.m_currentDialog.setContentView(R.layout.iap_layout_osselection_cc);	// show radiogroup with CC list
							RadioGroup radioGroup = (RadioGroup) instance.m_currentDialog.findViewById(R.id.RadioGroup1);
							RadioButton radioButton1 = (RadioButton) instance.m_currentDialog.findViewById(R.id.RadioButton1);
							RadioButton radioButton2 = (RadioButton) instance.m_currentDialog.findViewById(R.id.RadioButton2);
							RadioButton radioButton3 = (RadioButton) instance.m_currentDialog.findViewById(R.id.RadioButton3);
							
							if (pp.hasBilling(SUtils.getStringRS(R.string.k_WAPPayPalBilling))){
								radioButton2.setText("PayPal");
								radioButton2.setChecked(true);
							}else{
								radioButton2.setVisibility(View.GONE);
							}
							
							if (pp.hasBilling(SUtils.getStringRS(R.string.k_WAPAmazonBilling))){
								radioButton3.setText("Amazon");
								radioButton3.setChecked(true);
							}else{
								radioButton3.setVisibility(View.GONE);
							}
							
							if (pp.hasBilling(SUtils.getStringRS(R.string.k_WAPCCBilling))){
								radioButton1.setText(SUtils.getLocalizedString(R.string.credit_card));
								radioButton1.setChecked(true);
							}else{
								radioButton1.setVisibility(View.GONE);
							}
							
							// Reassigning the layout lets the width, line-limit and terms checks
							// below treat this as the selection layout.
							layout = R.layout.iap_layout_osselection_cc;
						}
											
						instance.m_currentDialog.setCancelable(false);
						instance.m_currentDialog.setTitle(null);
						
						Button b1 =  (Button)instance.m_currentDialog.findViewById(R.id.button1);
						Button b2 = (Button) instance.m_currentDialog.findViewById(R.id.button2);
						
						b1.setTextSize(16.0F);
						b2.setTextSize(16.0F);
						
						TextView tView = (TextView) instance.m_currentDialog.findViewById(R.id.textView1);
						
						LinearLayout lLayout = ((LinearLayout) instance.m_currentDialog.findViewById(R.id.TextLayout));
						
						if(getLanguage().equalsIgnoreCase("AR")){
							tView.setGravity(Gravity.RIGHT);
						}
						
						// Display width in pixels. Above 700 in landscape, the text area takes 90%
						// for the direct or germany layouts and 70% otherwise. For example, a
						// width of 1280 gives 1152 or 896.
						int dialogwidth = ((WindowManager) SUtils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
						ViewGroup.LayoutParams params = lLayout.getLayoutParams();
						
						if(dialogwidth > 700 && SUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							if(layout == R.layout.iap_osconfirmation_germany ||
								layout == R.layout.iap_layout_osconfirmation_directiap ||
								layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
								params.width = dialogwidth * 90 / 100;
							} else {
								params.width = dialogwidth * 70 / 100;
							}
						}						
						// Custom-page items on non-split layouts prefer the direct-IAP
						// confirmation text when it exists. The '|' characters are stripped, but
						// the backslash-n sequences are not converted.
						if (!ccBilling){
							String customPageType = pp.getCustomPageType();
							if(customPageType != null && customPageType.equals("0") == false && layout != R.layout.iap_layout_osconfirmation_sp_directiap && layout != R.layout.iap_layout_osconfirmation_sp){
								String key = billing.getText("direct_iap_purchase_confirm") == null ? "purchase_confirm" : "direct_iap_purchase_confirm";
								String purchaseConfirmation = billing.getText(key);
								if( !TextUtils.isEmpty(purchaseConfirmation)){
									confirmationMessage = purchaseConfirmation.replace("|", ""); //override 'confirmationMessage' with custom message
								}
							}
						}
						if (layout == R.layout.iap_osconfirmation_germany || 
								layout == R.layout.iap_layout_osconfirmation_directiap ||
								layout == R.layout.iap_layout_osconfirmation_sp_directiap){
							tView.setMaxLines(5);
						}else{
							tView.setMaxLines(maxLines);
						}
						tView.setTextSize(16.0F);
						tView.setMovementMethod(ScrollingMovementMethod.getInstance());
						// Fills the price, shortcode, name and amount placeholders from the
						// product before the text is shown.
						confirmationMessage = CorrectTextConfirmation(confirmationMessage, pp);
						tView.setText(confirmationMessage);
						b2.setText(okbutton);
						b1.setText(exitbutton);
						b2.setTransformationMethod(null);
						b1.setTransformationMethod(null);
											
						if(wpIapEnabled){
							setTextForConfirmationScreenWP8(textWP8, checkbox);
						}
						
						//set-OK button
						b2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View _view){
								
								if(ccBilling){
									final ProductCatalog pp = instance.serverInfo.shopProfile.getItems(instance.m_itemId.toLowerCase()).get(instance.m_itemIndex);									
									final BaseBilling billing = pp.getBilling();
									
									RadioGroup radioGroup = (RadioGroup) instance.m_currentDialog.findViewById(R.id.RadioGroup1);
									
									int checkedRadioButton = radioGroup.getCheckedRadioButtonId();					
									
									if(checkedRadioButton == R.id.RadioButton1){
										billing.billingType = SUtils.getStringRS(R.string.k_WAPCCBilling);
										pp.billingType = SUtils.getStringRS(R.string.k_WAPCCBilling);
										
									}else if(checkedRadioButton == R.id.RadioButton2){
										billing.billingType = SUtils.getStringRS(R.string.k_WAPPayPalBilling);
										pp.billingType = SUtils.getStringRS(R.string.k_WAPPayPalBilling);
										
									}else if(checkedRadioButton == R.id.RadioButton3){
										billing.billingType = SUtils.getStringRS(R.string.k_WAPAmazonBilling);
										pp.billingType = SUtils.getStringRS(R.string.k_WAPAmazonBilling);
										
									}													
								}								
								
								SendRequestExec(instance.m_itemIndex, instance.m_itemId, coinsAdded);								
								instance.m_currentDialog.cancel();
							}
						});
											
						// Declining restores result 10 with error -100 and tells the game through
						// the cancel callback.
						b1.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View _view){
								instance.m_currentDialog.cancel();	
								setResult(10);
								setError(-100);
								
								IAP_CallBack.IAP_OnPurchaseRequestCancelCallback();
							}
						});
						
						// Back on key release acts like the decline button. Returning true
						// consumes every key, so the dialog can't be dismissed any other way.
						instance.m_currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
								if ((i == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
									
									instance.m_currentDialog.cancel();
									setResult(10);
									setError(-100);
									
									IAP_CallBack.IAP_OnPurchaseRequestCancelCallback();									
								}
								return true;
							}							  
						  });	
						
						// These three layouts carry a terms button. Its title comes from the
						// shop's terms title, or from direct_iap_tnc_title for custom-page items
						// when that text exists.
						if (layout == R.layout.iap_osconfirmation_germany || 
								layout == R.layout.iap_layout_osconfirmation_directiap || 
								layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
							Button btnTnC =  (Button)instance.m_currentDialog.findViewById(R.id.btnTnC);
							String multiTNC = pp.getCustomPageType(); //Multi-TNC
							String btnTitle = tncTitle;
							if( multiTNC != null && 
									multiTNC.equals("0") == false){
								String directTitle = instance.serverInfo.shopProfile.getText("direct_iap_tnc_title");
								if(TextUtils.isEmpty(directTitle) == false){ //no title multiTNC provided -> fallback to normal TNC
									btnTitle = directTitle;
								}
							}
							btnTitle = btnTitle.replace("|", ""); //remove unwanted characters
							btnTnC.setTextSize(16.0F);
							btnTnC.setText(btnTitle);
							btnTnC.setTransformationMethod(null);
							
							// Resets the guard each time the dialog is built, so a terms dialog
							// left open by an earlier screen can't block this one.
							termsDialogOpen = false;
							btnTnC.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View _view){
									if(termsDialogOpen == false){
										termsDialogOpen = true;
										
										int flowType = instance.serverInfo.shopProfile.getItems(instance.m_itemId.toLowerCase()).get(instance.m_itemIndex).getBilling().flowType;
										String lang = getLanguage();
										String button = SUtils.getLocalizedString(R.string.btn_ok, lang);
										String titleTNC = "";
										
										// Flow 17 labels the terms dialog's button "exit" instead
										// of "ok". The title comes from the same shop field either
										// way.
										if(flowType == 17){
											button = SUtils.getLocalizedString(R.string.btn_exit, lang);
											titleTNC = getShopProfile().getTncTitle();
										}else{
											titleTNC = getShopProfile().getTncTitle();
										}
										
										showTermAndConditionDialog(titleTNC, GetTermsAndConditions(), button);	
									}
								}															
							});	
							
							// Direct layouts also show the terms title as an underlined, clickable
							// text view that opens the same dialog as the button.
							if(layout == R.layout.iap_layout_osconfirmation_directiap ||
									layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
								String sTitle = multiTNC; //Multi-TNC
								String sTNCTitle = btnTitle;
								if( sTitle != null && 
										sTitle.equals("0") == false) {
									String directTitle = instance.serverInfo.shopProfile.getText("direct_iap_tnc_title");
									if(TextUtils.isEmpty(directTitle) == false){ //no title multiTNC provided -> fallback to normal TNC
										sTNCTitle = directTitle;
									}
								}
								sTNCTitle = sTNCTitle.replace("|", ""); //remove unwanted characters
								btnTnC.setTextSize(16.0F);
								btnTnC.setText(sTNCTitle.trim());
								btnTnC.setTransformationMethod(null);
								
								termsDialogOpen = false;
								TextView tvTnC =  (TextView)instance.m_currentDialog.findViewById(R.id.textView);
								
								SpannableString contentTnC = new SpannableString(sTNCTitle);
								contentTnC.setSpan(new UnderlineSpan(), 0, sTNCTitle.length(), 51);
								tvTnC.setText(contentTnC);
								tvTnC.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								tvTnC.requestLayout();
								
								tvTnC.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View _view){
										if(termsDialogOpen == false){
											termsDialogOpen = true;
											
											int flowType = instance.serverInfo.shopProfile.getItems(instance.m_itemId.toLowerCase()).get(instance.m_itemIndex).getBilling().flowType;
											String lang = getLanguage();
											String button = SUtils.getLocalizedString(R.string.btn_ok, lang);
											String titleTNC = "";
											
											if(flowType == 17){
												button = SUtils.getLocalizedString(R.string.btn_exit, lang);
												titleTNC = getShopProfile().getTncTitle();
											}else{
												titleTNC = getShopProfile().getTncTitle();
											}
											
											showTermAndConditionDialog(titleTNC, GetTermsAndConditions(), button);	
										}
									}																					
								});	
							}
						}						

						
					} 
					else 
					{						
						SendRequestExec(instance.m_itemIndex, instance.m_itemId, 0L);					
					}
					
				}				
			});
			
			// the dialog is built by the runnable above (none when the purchase went straight on)
			instance.m_mainActivity.runOnUiThread(new Thread(){
				public void run()
				{
					if(instance.m_currentDialog != null)
						instance.m_currentDialog.show();
				}
			});
			//end
			
		}catch(Exception e){			
			// Any failure while looking up the item or reading its billing ends the request with
			// result 3.
			setResult(3);	
		}		
	}	
	
	private static int itemType1(int flowType){
		return flowType;
	}
	
	/**
	 * Returns without doing anything while a transaction is in progress. Otherwise it marks one in
	 * progress, sets result 1 and finishes on a worker thread that has its own Looper, because
	 * billing code may post Handler messages there.
	 */
	public static void SendRequestExec(final int index, final String itemType, final long coinsAdded)
	{
		try{
			if (isTransactionInProgress())		return;
			
			// The purchase-request-sent callback is skipped when a redeem is unlocked.
			if(RMS.isRedeemUnlocked() == false)
				IAP_CallBack.IAP_OnPurchaseRequestSentCallback();
			
			markTransactionInProgressStatus();

			//---save payment mode ---
			String mode = "0";
			// The payment mode is stored in info slot 44, which GetProfilesStatus reads: "0" when
			// the store config isn't ready, "1" when ready but not loaded, "2" when loaded.
			if(CRMStoreConfig.getInstance().ready){
				mode = CRMStoreConfig.getInstance().loaded ? "2" : "1";
			}
			RMS.rms_SaveInfo(mode, 44);
			
			setResult(1);
			
			new Thread(new Runnable(){
		        @Override
		        public void run(){
		        	Looper.prepare();
					
					// Looks the product up again on the worker thread, using the type and index
					// passed in rather than the instance fields.
					final ProductCatalog pp = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase()).get(index);
					
			  
					final BaseBilling billing = pp.getBilling();
					
					// The shop profile's flow type, not the item billing's, is what gets stored
					// for later redeem handling.
					int flowType = instance.serverInfo.shopProfile.flowType;
					int errorCode = billing.validateLimits(pp);
					// Only results other than -1000, 403 and 429 go on to store the context and
					// purchase. A 403 or 429 shows the limitation message already stored by the
					// limit check.
					if(errorCode != -1000){
						if (errorCode == 403 || errorCode == 429){
							IAPLib.showIAPLimitationWarning(GetLimitationMessage());
						}
						else{
							instance.m_itemIndex = index;
							instance.m_itemId = itemType;
							
							// Everything the GetLast and Purchased accessors, redeemCode and
							// verification read later is written before the purchase starts.
							RMS.rmsSave(AppConfig.rmsKeys[2], String.valueOf(instance.m_itemIndex));
              				RMS.rmsSave(AppConfig.rmsKeys[6], instance.m_itemId);
              				RMS.saveLastPrice(billing.getPrice());
              				RMS.saveLastProfileID(billing.profileId);
              				RMS.saveLastCurrency(billing.currency);
              				// A positive coinsAdded overrides the item's own amount as the stored
              				// virtual currency. For example, 500 is stored as "500" whatever the
              				// pack contains.
              				if(coinsAdded > 0){
              					RMS.saveLastVirtualCurrency(String.valueOf(coinsAdded));
              				}else{
              					RMS.saveLastVirtualCurrency(String.valueOf(getVirtualCurrency(index, itemType)));
              				}
              				RMS.saveLastOfflineItems(pp.getOfflineItems());
              				
              				RMS.rms_SaveInfo(pp.getProperty("tracking_uid"), 50);
              				
              				//save verification information send to CRM
              				RMS.saveVerificationInformation(billing);
              				
              				//save flow type and package order 
              				RMS.saveLastFlowType(flowType);
              				// Stores the item's price-point index plus one for cash and coin
              				// items, or "0" for other types.
              				RMS.saveLastPackOrderPurchased(getPackOrderPurchased(index, itemType));
              				//save bundle item information
              				RMS.rms_SaveInfo(getItemJson(pp.entryId), 58);
              				
              				//save carrier name when user sends SMS
              				RMS.rms_SaveInfo(billing.getCarrierName(), 52);
              				
              				//save current money of user
              				RMS.rms_SaveInfo( String.valueOf(getOldVirtualCurrency(index, itemType)), 54);
              				
				    		billing.setContentId(pp.contentId);
				    		// The billing's state is saved with its shortcode. loadSavedState
				    		// restores it in VerifyProcess, CheckPendingVerification and
				    		// redeemCode.
				    		billing.saveState(billing.shortcode);
              				
				    		billing.purchase(pp.contentId);
				    		
				    		//save bundles content id & subscription 
				    		if(itemType.toLowerCase().equals(SUtils.getStringRS(R.string.k_ItemBundle).toLowerCase())) {
				    			RMS.saveLastPurchasedBundleInfo(GetBundleItemInfo(index, itemType));
				    		}else if(itemType.toLowerCase().equals(SUtils.getStringRS(R.string.k_ItemSubscription).toLowerCase())){
				    			RMS.saveLastPurchasedSubscriptionItemInfo(GetSubscriptionItemInfo(index, itemType));
				    			RMS.saveLastPurchasedSubscriptionRewardItemInfo(GetSubscriptionRewardItemInfo(index, itemType));
				    		}
              				
				    		// Runs this worker thread's message queue so that Handlers created by
				    		// the billing calls can deliver. loop() returns only when that Looper
				    		// is quit.
				    		Looper.loop();
						}	
					}		
		        }
		    }).start();
			
		}catch(Exception e){
			setResult(3);
		}
		
	}
	
	/**
	 * Finds the product by entry id and turns its billing itemIndex string into an int before
	 * calling the index-based SendRequest. An unknown id throws and sets result 3.
	 */
	public static void SendRequest(String contentId, long coinsAdded){
		
		try{
			ProductCatalog cP = instance.serverInfo.shopProfile.getItemByEntryId(contentId);
			SendRequest(SUtils.parseIntNumber(cP.getBilling().itemIndex), cP.itemType, coinsAdded);
		}				
		catch (Exception e)
		{ 
			setResult(3);
		}		
	}
	
	public static boolean NewVerifyRequest(int puId)
	{
		/**
		 * This method is used to verify the purchase payment.
		 * @param puId     package id.
		 * @return         true if payment is successful.
		 */		 
		 
		return VerifyProcess(verifyRequest(puId));
	}
	
	public static boolean NewVerifyRequest(String strPackageName)
	{
		return VerifyProcess(verifyRequest(strPackageName));		
	}
	
	public static boolean verifyRequest(int index){
		return verifyRequest(index, false);
	}
	
	/**
	 * Checks the stored unlock code against the index. After a valid SMS purchase at result 2, the
	 * transaction id found in the inbox is saved in slot 39, and setResult clears that slot when
	 * the result leaves 7.
	 */
	public static boolean verifyRequest(int index, boolean isRefund){
		/**
		 * Verify method which is targeted to be used in a silent way.
		 */
		boolean res = false;
		
		instance.m_unlockCode = getUnlockCode();
		
		if (instance.m_unlockCode != null && instance.m_unlockCode.length() > 0)
			res = SUtils.isValidUnlockCode(String.valueOf(index), instance.m_unlockCode);
					
		if(res == true && instance.m_result == 2)
			if(SUtils.getStringRS(R.string.k_SMSBilling).equals(RMS.getLastBillingType()))
				RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox("" + index), 39);
		
		return res;
	}

	/**
	 * Acts only when res is true, and always returns res. Online with a stored billing type, it
	 * sets result 1 and, off-thread, either asks the billing to check the purchase (no transaction
	 * id yet) or to verify it. Offline, it sets result 7 and resets the SMS and unlock state.
	 */
	public static boolean VerifyProcess(boolean res) {
		if (res) {
			if(Device.hasConnectivity()){
													
				final String lastType = RMS.getLastBillingType();					
				
				if(SUtils.isValidString(lastType)){
					setResult(1);
					
					new Thread(new Runnable(){
			            public void run(){
			    			BaseBilling billing = BillingFactory.CreateBilling(lastType);
			    			billing.shortcode = billing.loadSavedState();
			    			
			    			if(TextUtils.isEmpty(GetTransactionID())){
			    				billing.checkPurchase();
			    			}else{
			    				billing.verifyPurchase(false);
			    			}		       	
			            }
			    		}).start();
				}	
				
			}else{
				setResult(7);				
				cleanStatus();	
			}
		}	
		return res;
	}
	
	public static boolean verifyRequest(String puId)
	{
		return verifyRequest(puId, false);
	}
	
	/**
	 * Works the same way as the index version, keyed by the package name string.
	 */
	public static boolean verifyRequest(String puId, boolean isRefund)
	{
		boolean res = false;
		
		instance.m_unlockCode = getUnlockCode();
		if(instance.m_unlockCode != null && instance.m_unlockCode.length() > 0)
			res = SUtils.isValidUnlockCode(puId, instance.m_unlockCode);
		
		if(res == true && instance.m_result == 2)
			if(SUtils.getStringRS(R.string.k_SMSBilling).equals(RMS.getLastBillingType()))
				RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox("" + puId), 39);
		
		return res;
	}
	
	/**
	 * Sends the params as JSON through the request handler. The response bundle gives status a5,
	 * HTTP code a6 and body a4. Status 2 with 403 or 429 shows the server message, or sets 3/-5
	 * when the message is empty. Other codes give 3/-1, and any other status gives 3/-5.
	 */
	public static void CheckWPLimitation(final String httpRequest, final HashMap<String, String> params){
		IABRequestHandler rh = IABRequestHandler.getInstance();
		
		String strJsonParam = "" ;
		try{
			JSONObject jElements = new JSONObject(params);
			
			strJsonParam = jElements.toString();
		}
		catch(Exception e){
			
		}
		
		rh.sendRequest(httpRequest, "", strJsonParam, new ResponseListener() {			
			@Override
			public void onResponse(Bundle data) {
				int popSucc = data.getInt("a5");
				if (popSucc == 2) {					
					int errorCode = data.getInt("a6");
					if(errorCode == 403 || errorCode == 429){
						String jsonContent = data.getString("a4");
						String strReason = "";
						String strCode = "";
						try{
							JSONObject jObj = new JSONObject(jsonContent);
							strReason = jObj.getString("message");
							strCode = jObj.getString("code");
						}
						catch(Exception ex){
							strCode = "";
						}
						
						if (strReason == null || strReason.equals("")){
							IAPLib.setResult(3);
							IAPLib.setError(-5);
						}
						else{
							IAP_CallBack.IAP_OnLimitRequestCallback(strCode); // return code from server
							
							IAPLib.showIAPLimitationWarning(strReason);
						}
					}
					else{
						IAPLib.setResult(3);
						IAPLib.setError(-1);
					}
				}
				else{
					IAPLib.setResult(3);
					IAPLib.setError(-5);
				}	
				
				data.clear();
			}
		});
		
	}
	
	/**
	 * Synchronously checks the purchase limitation of a product.
	 * @return 0 on success, 403 or 429 when the limit is reached, -1000 on request error
	 */
	public static int CheckFreemiumLimitation(ProductCatalog pCatalog){
		
		String url = instance.serverInfo.shopProfile.limitValidationUrl;						
		if(IAPLib.isLegacyBetaStatus()){
			// The legacy beta build replaces the profile's URL with the beta URL plus portal name
			// and the URL-encoded download code.
			url = SUtils.getStringRS(R.string.k_limitValidation_betaurl) + SUtils.getPortalName() + "&" + SUtils.getStringRS(R.string.k_getParamD) + "=" + IAPLib.encodeString(getDownloadCode());
		}
		
		BaseBilling billing = pCatalog.getBilling();
		String lang = getLanguage().toLowerCase(Locale.US);
		String jsonParams = new StringBuilder("|").append(pCatalog.contentId).append("|").append(billing.getPrice()).append("|").append(billing.currency).append("|")
				.append(lang).append("|").append(getUnlockCode()).toString();				
		
		Device device = new Device(billing.proxyServer, billing.proxyPort);
		XPlayer player = new XPlayer(device, true);
		player.httpRequest.reset();
					
		String content = "b=validatelimits" + jsonParams;
		int statusCode = -100;
		// -100 marks the response code as not yet set before the request runs.
		player.responseCode = statusCode;
		player.requestStartTime = System.currentTimeMillis();
		player.httpRequest.execute(url, content);
		
		//For Synchronous request
		boolean result;
		while(true){
			HttpRequest request = player.httpRequest;
			if(request.busy){
				result = false;
			}else{
				if(!request.finished){
					String response = request.response;
					if(response != null && response != ""){
						player.responseCode = 0;
					}else{
						player.responseCode = 40;
					}
				}
				result = true;
			}
			if(result){
				break;
			}
			
			try{
				Thread.sleep(50);	
			} 
			catch (Exception e)				{ 
			}
		}
		
		int httpStatus = player.responseCode;
		
		// On 403 or 429, the server's code goes to the limit callback. Its message, next
		// transaction time and seconds to wait are stored for GetLimitationMessage and the related
		// getters, with empty strings when there is no JSON body.
		if(httpStatus == 403 ||  httpStatus == 429){
			IAP_CallBack.IAP_OnLimitRequestCallback(player.responseJson != null ? player.responseJson.optString("code") : "");
			
			SetLimitationMessage(player.responseJson != null ? player.responseJson.optString("message") : "");
			SetLimitationNextTransactionTime(player.responseJson != null ? player.responseJson.optString("next_transaction_time") : "");
			SetLimitationSecondsBeforeNextTransaction(player.responseJson != null ? player.responseJson.optString("seconds_before_next_transaction") : "");
						
			return player.responseCode;
		}
		else if(httpStatus == 0){
			return 0;
		}
		
		return -1000;
		
	}
	
	public static boolean CheckAvailable(){
		/**
		 * This method is used to check item is available or not.
		 */
		
		boolean freeTrial = RMS.isDemoBuild();
		
		return (instance.m_available && !freeTrial);
	}	
	
	
	public static boolean IsLastPurchaseRestore(){
		
		// Slot 62 holds "1" when the last purchase was a restore. Any other value, including null,
		// gives false.
		String strInfo = RMS.rms_LoadInfo(62);
		if(strInfo != null  && strInfo.equals("1"))
			return true;
		
		return false;
	}
	
	public static boolean IsLastPurchaseRedeem(){
		
		// Slot 59 holds "1" when the last purchase came through redeem.
		String strInfo = RMS.rms_LoadInfo(59);
		if(strInfo != null && strInfo.equals("1"))
			return true;
		
		return false;
	}
	
	public static boolean IsLastPurchaseSubscription(){
		
		// Slot 63 holds "1" when the last purchase was a subscription.
		String strInfo = RMS.rms_LoadInfo(63);
		if(strInfo != null  && strInfo.equals("1"))
			return true;
		
		return false;
	}
	
	public static boolean IsUseWPIAP(){		
		return wpIapEnabled; 
	}
	
	public static boolean IsEnableSMSEncryption(){
		return smsEncryptionEnabled;
	}
	
	/**
	 * Remaining promotion time: base minus the time elapsed since countDownStartTime, plus 2000.
	 * For example, base 60000 after 10000 ms gives 52000. On the call where it drops from positive
	 * to zero or below, the promotion is marked expired (when an end time exists and the store
	 * config is loaded) and the feed is allowed to reload.
	 */
	public static long UpdatePromoCountDownTime(){
		
		long serverCurrentTime = SystemClock.elapsedRealtime();
		long elapseTime = serverCurrentTime - countDownStartTime;
		long countDownTime = promoCountDownBase - elapseTime + 2000L;
		
		if(promoRemaining > 0 && countDownTime <= 0){
			
			if(!TextUtils.isEmpty(GetPromoEndTime()) && CRMStoreConfig.getInstance().loaded)
				promoExpired = true;
			
			IAPLib.AllowLoadFeedAgain();
		}
		
		promoRemaining = countDownTime;
		
		return countDownTime;
	}
	
	/**
	 * Returns null once the promotion has expired. When the feed gives no server time, it falls
	 * back to device wall-clock milliseconds as a string.
	 */
	public static String GetServerTime(){
		
		String serverTime = instance.serverInfo.shopProfile.serverTime;
		
		if(promoExpired)
			return null;
				
		if(TextUtils.isEmpty(serverTime)){
			serverTime = String.valueOf(System.currentTimeMillis());
		}	
		
		return serverTime;
	}	
	
	/**
	 * Estimates the current server time as the feed time plus elapsed time minus 2000. For
	 * example, a server time of 1000000 after 5000 ms gives 1003000.
	 */
	public static long GetServerRealTime(){
		long gapTime = 2000L;
		
		String serverTime = GetServerTime();
		long serverTimeValue = SUtils.parseLongNumber(serverTime);
		
		long elapseTime = SystemClock.elapsedRealtime() - countDownStartTime;
		
		long serverRealTime = elapseTime + serverTimeValue - gapTime;
						
		return serverRealTime;
	}
	
	
	public static void CheckRedeem(){
	}
	
	public static void CleanNonConsumeItems(){
	}
	
	/**
	 * Wipes the stored notify id, payload, pending result, user id, order id, SKU and WAP purchase
	 * id. Update calls it after results 7 and 3, except 3 with error -1.
	 */
	public static void Clear()
	{
		/**
		 * Clears the stored data of the pending transaction.
		 */
		
		RMS.saveNotifyID("");
		RMS.saveDevPayload("");
		RMS.savePendingTransactionResult("");
		RMS.saveUserID("");
		RMS.saveOrderID("");
		RMS.saveSku("");	
		RMS.saveWAPPurchaseID("");
	}
	
	public static int GetItemNumber(){
		return GetItemNumber(SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Counts only items whose "hidden" property isn't "true" (ignoring case); a missing property
	 * counts as visible. An unknown type makes the lookup throw and returns 0.
	 */
	public static int GetItemNumber(final String itemType){
		/**
		 * This method is used for get number of visible items from store.
		 * @return          item number.
		 */
				
		int iSize = 0;
		
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			Enumeration<Integer> enumItem = item.keys();
			
			while(enumItem.hasMoreElements()){
				ProductCatalog cPCatalog = item.get(enumItem.nextElement());
				
				if(!Boolean.valueOf(cPCatalog.getProperty("hidden"))){
					iSize++;
				}
			}
			
			return iSize;
		}
		catch(Exception e){ return 0; }
	}
	
	/**
	 * With an empty hash list, it downloads the list and returns without checking. Otherwise it
	 * hashes each running service class name (API 25 and below) and each process name with the
	 * salt, and returns at the first hash found in the list.
	 */
	public static void checkHKServices(){
		if(hkServicesList.isEmpty()){
			downloadHKServices();
			return;
		}
		try{				
			ActivityManager am = (ActivityManager) SUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1){ 
				if (am.getRunningServices(Integer.MAX_VALUE).isEmpty()){
					return;
				}
				
				Iterator<ActivityManager.RunningServiceInfo> itr = am.getRunningServices(Integer.MAX_VALUE).iterator();
				while (itr.hasNext()){
					ActivityManager.RunningServiceInfo temp = itr.next();
					String compare = temp.service.getClassName() + hkSaltKeyValue;					
					String encryptStr2Compare = SUtils.SHA256(compare);
					
					if(hkServicesList.contains(encryptStr2Compare)){
						return;
					}
				}					
			}
			
		    if (am.getRunningAppProcesses().isEmpty()){
		    	return;
		    }
		    
			Iterator<ActivityManager.RunningAppProcessInfo> itr = am.getRunningAppProcesses().iterator();
			
			while (itr.hasNext()){
				ActivityManager.RunningAppProcessInfo temp = itr.next();
				
				String compare = temp.processName + hkSaltKeyValue;					
				String encryptStr2Compare = SUtils.SHA256(compare);					
				
				if(hkServicesList.contains(encryptStr2Compare)){
					return;
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Decrypts the objects asset with the default key from iapKeys and stores each JSON element
	 * under its lower-cased "id". A failure partway leaves what was added so far, and an empty
	 * table makes GetFeed fail with -22.
	 */
	public static void InitIAPObjects(){
		try{
			iapObjects = new JSONObject();
						
			byte[] byteData = SUtils.readAsset(SUtils.getStringRS(R.string.k_IAPObjectsFile), false);		
			byte[] md5Data = XXTEA.MD5Decryp(byteData, GetIAPKey(SUtils.getStringRS(R.string.k_kdefaultKey)));
			
			String content = new String(md5Data);
			JSONArray tempJSONObj = new JSONArray(content);
			
			for(int j = 0; j < tempJSONObj.length(); ++j){
				JSONObject element = tempJSONObj.getJSONObject(j);
				String ID = element.getString("id");
				iapObjects.putOpt(ID.toLowerCase(), element);
			}			
		}
		catch(Exception e){}
	}
	
	/**
	 * Lower-cases the id to match InitIAPObjects. It returns "" when the item or the parameter is
	 * missing.
	 */
	static public String GetParamIAPObject(String ID, String param){
		try{
			ID = ID.toLowerCase();
			// lower-casing "COINS" in a Turkish locale gives a dotless i
			if(ID.equals("co\u0131ns"))
				ID = "coin";
			JSONObject jObject = iapObjects.getJSONObject(ID);
			String value = jObject.getString(param);
			return value;
		}
		catch(Exception e){}
		return "";
	}
	
	/**
	 * Two layers: the whole asset is decrypted with a key derived from the game product id in mode
	 * 2, then each value with the mode 1 key. Any failure leaves the entries added before it.
	 */
	public static void InitIAPKeys(){
		try{
			iapKeys = new JSONObject();

			byte[] dataByte = SUtils.readAsset(SUtils.getStringRS(R.string.k_IAPKeysFile), false);						
			String data = new String(dataByte);
			String tempKey = SUtils.KeyGenerator(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)), 2);
			
			data = XXTEA.DecryptString(data, tempKey);
			JSONObject tempJSONObj = new JSONObject(data);
			Iterator<?> i = tempJSONObj.keys();
			
			while(i.hasNext()){
				String key = i.next().toString();				
				String keyContent = tempJSONObj.getString(key);
			
				tempKey = SUtils.KeyGenerator(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)), 1);
				keyContent = XXTEA.DecryptString(keyContent, tempKey);
								
				iapKeys.put(key, (Object)keyContent);
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns null for unknown ids, and before InitIAPKeys has run.
	 */
	static public String GetIAPKey(String ID){
		try{
			if(iapKeys.has(ID) ){
				return iapKeys.getString(ID);
			}
		}
		catch(Exception e){}
		return null;
	}	
	
	public static boolean IsDebug(){		
		return debug;
	}
	
	public static String GetLastItemTrackingUIDPurchased(){
		return RMS.getLastItemTrackingUID();
	}
	
	
	/**
	 * The price stored for the last purchase, parsed with the SUtils number parser.
	 */
	public static float GetLastPriceValuePurchased(){	
		/**
		 * This method is used for get last transactions price from the store.
		 */
		return SUtils.parseFloatNumber(RMS.getLastPrice());
	}
	
	public static String GetLastFormattedPricePurchased(){
		return RMS.getLastFormattedPrice();
	}
	
	public static long GetLastVirtualCurrencyPurchased(){
		return RMS.getLastVirtualCurrency();
	}
	
	public static String GetLastCarrierNamePurchased(){
		
		//get saved info from RMS.
		return RMS.rms_LoadInfo(52);
	}
	
	public static String GetLastContentIdPurchased(){
		return RMS.getLastContentID();
	}
	
	public static String GetLastItemJsonPurchased(){
		//get saved info from RMS.
		return RMS.rms_LoadInfo(58);		
	}
	
	public static String[] GetLastOfflineItemsPurchased(){
		return RMS.getLastOfflineItems();
	}
	
	public static String GetLastPurchasedBundleInfo(){
		return RMS.getLastPurchasedBundleInfo();
	}
	
	public static String GetLastPurchasedSubscriptionItemInfo(){
		return RMS.getLastPurchasedSubscriptionItemInfo();
	}
	
	public static String GetLastPurchasedSubscriptionRewardItemInfo(){
		return RMS.getLastPurchasedSubscriptionRewardItemInfo();
	}
	
	/**
	 * Adds the last price to the running total and stores it with the last profile id, except for
	 * CC billing. For example, "4.99" spent plus a last price of "1.99" stores "6.98". A missing
	 * total counts as 0.
	 */
	public static void saveMoneySpentInfo(){
		
		try{
			String priceStr = RMS.getLastPrice();
			if(priceStr != null && priceStr.equals("") == false){
				if(RMS.getLastBillingType().equals(SUtils.getStringRS(R.string.k_CCBilling)) == false){
					float lastPrice = SUtils.parseFloatNumber(priceStr);
					String lastMBSpent = RMS.getMoneySpent();			
					
					float moneySpent = (lastMBSpent != null) ? SUtils.parseFloatNumber(lastMBSpent) : 0;
					moneySpent += lastPrice;
					
					RMS.saveMoneySpentAndProfileID(String.valueOf(moneySpent), RMS.getLastProfileID());
				}				
			}			
		}catch (Exception e) {
		}
	}
	
	/**
	 * @return the m_language
	 */
	public static String getLanguage() {
		return instance.m_language;
	}
	
	/**
	 * @return the m_locale
	 */
	public static String getLocale() {
		return instance.m_locale;
	}
	
	/**
	 * @return the m_downloadCode
	 */
	public static String getDownloadCode() {
		return instance.m_downloadCode;
	}
	
	/**
	 * @return the m_unlockCode
	 */
	public static String getUnlockCode() {
		// Rereads the token from RMS on each call, so the instance field reflects what is stored.
		instance.m_unlockCode = RMS.getUnlockCodeStored();
		return instance.m_unlockCode;
	}
	
	/**
	 * The SIM country comes first. The device country is used when that is null or empty.
	 */
	public static String GetCountryISO()
	{
		String strCountryISO = Utils.getSimCountry();
		if (strCountryISO == null || strCountryISO.equals("") )
			strCountryISO = Utils.getDeviceCountry();
					
		return strCountryISO;
	}
	
	/**
	 * Beta or gold CRM is chosen by the JAD environment property, compared ignoring case. Any
	 * other value, or a missing property, gives "".
	 */
	public static String GetCRMUrl() {
		String utl = "";
		
		try{
			if(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(SUtils.getStringRS(R.string.k_BetaCRM))){
				utl = SUtils.getStringRS(R.string.k_BetaCRMURL);
			}
			else if(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(SUtils.getStringRS(R.string.k_GoldCRM))){
				utl = SUtils.getStringRS(R.string.k_CRMURL);
			}
		}catch(Exception e){
		}
		
		
		return utl;
	}
	
	/**
	 * Sets the process default locale and the app's resource configuration to languageCode before
	 * reading the text. This changes localization for the whole app, not just this call. The help
	 * text is chosen by billing type and by whether there is a soft currency.
	 */
	public static String getIAPLimitationHelp(String gameName, String softCurrencyName, String hardCurrencyName, String languageCode){
		
		if (limitationHelpEnabled == false)		return null;		
		
		Locale locale = new Locale(languageCode);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    SUtils.getContext().getResources().updateConfiguration(config, SUtils.getContext().getResources().getDisplayMetrics());
		
		String retVal = "Load text is error!";
		
		if(billingType.equals(SUtils.getStringRS(R.string.k_IAPGoogleBilling))){
			String text = ((Activity) SUtils.getContext()).getString(R.string.HELP_SECTION_GOOGLEPLAY);
			if ((text != null) && !text.equals("")) retVal = text;
			return retVal;
		}else if (billingType.equals(SUtils.getStringRS(R.string.k_IAPAmazonBilling))) {
			String text = ((Activity) SUtils.getContext()).getString(R.string.HELP_SECTION_AMAZON);
			if ((text != null) && !text.equals("")) retVal = text;
			return retVal;
		}else{	
			String text;
			if(softCurrencyName != null && !softCurrencyName.equals("")) {
				text = ((Activity) SUtils.getContext()).getString(R.string.HELP_SECTION);
			}else{
				text = ((Activity) SUtils.getContext()).getString(R.string.HELP_SECTION_WITHOUT_SOFTCURRENCY);
			}
				
			if ((text != null) && !text.equals(""))
    			retVal = getIAPLimitationTextFormated(text, gameName, softCurrencyName, hardCurrencyName);
    		
    		return retVal;
		}
	}
	
	/**
	 * Returns null when limitation help is off. Otherwise it switches the app locale in the same
	 * way and returns the costs-real-money text.
	 */
	public static String getIAPLimitationWarning(String languageCode){
		
		if (limitationHelpEnabled == false)		return null;		
		
		String retVal = "";
			
		Locale locale = new Locale(languageCode);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    SUtils.getContext().getResources().updateConfiguration(config, SUtils.getContext().getResources().getDisplayMetrics());
		
		retVal = ((Activity) SUtils.getContext()).getString(R.string.COSTS_REAL_MONEY);
		
    	return retVal;
	}
	
	/**
	 * Game name and hard currency name are required, or a fixed error text is returned. replaceAll
	 * treats the names as regex replacement strings, so a '$' or '\' in them has special meaning.
	 */
	public static String getIAPLimitationTextFormated(String limitationText, String gameName, String softCurrencyName, String hardCurrencyName) {
		if ((gameName == null) || gameName.equals("") || (hardCurrencyName == null) || (hardCurrencyName.equals(""))) {
			limitationText = "gameName and hardCurrencyName must be inputed!";
    	}else{
    		limitationText = limitationText.replaceAll("NameOfTheGame", gameName);
        	limitationText = limitationText.replaceAll("NameOfTheHardCurrency", hardCurrencyName);
        	
        	if((softCurrencyName != null) && !softCurrencyName.equals("")) {
                limitationText = limitationText.replaceAll("NameOfTheSoftCurrency", softCurrencyName);
        	}
    	}
		
		return limitationText;
	}
	
	/**
	 * Shown at most once per install: the RMS flag is saved as "true" before the dialog is posted,
	 * and later calls return early.
	 */
	public static void showIAPLimitationInforming(final String gameName, final String softCurrencyName, final String hardCurrencyName){
		
		if (limitationHelpEnabled == false)		return;		
		
		if (Boolean.valueOf(RMS.getIAPLimtation()))	return;
		
		String limitationText = "";
		
		if (softCurrencyName != null && !softCurrencyName.equals("")) {
			limitationText = ((Activity) SUtils.getContext()).getString(R.string.GAME_STARTUP);
		}else{
			limitationText = ((Activity) SUtils.getContext()).getString(R.string.GAME_STARTUP_WITHOUT_SOFTCURRENCY);
		}
		
		if ((limitationText != null) && (!limitationText.equals(""))) {
			limitationText = getIAPLimitationTextFormated(limitationText, gameName, softCurrencyName, hardCurrencyName);
    	}else{
    		limitationText = "Load text is error!";
    	}
		
		RMS.saveIAPLimtation(String.valueOf(true));		
		
		final String text = limitationText;
		instance.m_mainActivity.runOnUiThread(new Thread(){
			public void run()
			{
				AlertDialog alertDialog = new AlertDialog.Builder(SUtils.getContext()).create();
				alertDialog.setCancelable(false);
				alertDialog.setMessage(text);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	  dialog.cancel();
				    } });
				alertDialog.show();
			}
		});
	}
	
	/**
	 * Non-cancelable message shown from the UI thread. Either OK or back on key release sets
	 * result 10.
	 */
	public static void showIAPLimitationWarning(final String strMessage){
	
        instance.m_mainActivity.runOnUiThread(new Thread(){
			public void run()
			{
				AlertDialog alertDialog = new AlertDialog.Builder(SUtils.getContext()).create();
				alertDialog.setCancelable(false);
				alertDialog.setMessage(strMessage);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
				      public void onClick(DialogInterface dialog, int which){
				    	  IAPLib.setResult(10);
				    	  dialog.cancel();				    	  
				    	}
				  });
				
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        if ((i == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                        	IAPLib.setResult(10);
                        	dialogInterface.cancel();
                     	  }
                    	return true;
                    }
				  });	
				alertDialog.show();
			}
		});
	}
	
	//get IAPCrm Key
	public static String getIAPCRMKey(){
		// Key used to check the hash of the restore response in downloadManagedPurchedItems.
		return GetIAPKey(SUtils.getStringRS(R.string.k_CRMKey));
	}
	
	//get Google dev key
	public static String getGoogleDevKey() {
		return GetIAPKey(SUtils.getStringRS(R.string.k_GoogleDeveloperKey));
	}
	
	public static int getSamsungDevFlag() {
		return instance.m_samsungDevFlag;
	}	
	
	public static boolean isDisableSMSProfiles(){
		return instance.m_disableSMSProfiles;
	}
	
	public static boolean isDisableHTTPProfiles(){
		return instance.m_disableHTTPProfiles;
	}
	
	/**
	 * Matches only whole tokens. For example, "40412" matches while "404" does not.
	 */
	public static boolean isSpecialCarriers(String carrier) {
		boolean retVal = false;
		
		for (int i = 0; i < specialCarriers.length; i++) {
			String root = specialCarriers[i];
			if (Arrays.asList(root.split("\\|")).contains(carrier)) {
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	public static boolean isLegacyBetaStatus(){
		return legacyBeta;
	}

	public static Activity getMainActivity() {
		return instance.m_mainActivity;		
	}
	
	public static boolean isInitializeDone(){
		return instance.m_initialized;
	}
	
	public static String getGameType() {
		if(gameType != null){
			return gameType.toLowerCase();
		}
		return "";
	}

	public static void setGameType(String gameType) {
		IAPLib.gameType = gameType;
	}

	public static ProductDetails getShopProfile(){
		return instance.serverInfo.shopProfile;
	}
	
	public static StoreFeedLoader getServerInfo(){
		return instance.serverInfo;
	}
	
	/**
	 * A change of language, ignoring case, clears feedLoaded and sets result 0 so the next GetFeed
	 * loads the feed in the new language. Setting the same language changes nothing.
	 */
	public static void setLanguage(String language){
		if(instance.m_language != null && instance.m_language.equalsIgnoreCase(language) == false){
			feedLoaded = false;	
			
			setResult(0);
		}
		
		instance.m_language = language;
	}
	
	/**
	 * Each of these switches is on only when its JAD property is exactly "1".
	 */
	public static boolean isFakeSimOperatorEnabled() {
		return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableFakeSimOperater)) != null) && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableFakeSimOperater)).equals("1");
	}    
	
	public static boolean isBillTypeMOEnabled() {
		return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableBillTypeMO)) != null) && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableBillTypeMO)).equals("1");
	}	
	
	public static boolean isUmpBillingEnabled() {
		return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableUmpBilling)) != null) && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableUmpBilling)).equals("1");
	}
	
	public static boolean isShenzhoufuBillingEnabled(){
		return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableShenzhoufu)) != null) && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableShenzhoufu)).equals("1");
	}
	
	public static boolean isConsumeItemsEnabled() {
		return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableConsumeItems)) != null) && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableConsumeItems)).equals("1");
	}	
	public static boolean isCreditCardEnabled() {
		return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableCreditCard)) != null) && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableCreditCard)).equals("1");
	}
	
	/**
	 * Card, PayPal and Amazon WAP billing count as selection billing. A null argument throws.
	 */
	public static boolean isCCBilling(String billingType) {
		return billingType.equals(SUtils.getStringRS(R.string.k_WAPCCBilling))
				|| billingType.equals(SUtils.getStringRS(R.string.k_WAPPayPalBilling))
				|| billingType.equals(SUtils.getStringRS(R.string.k_WAPAmazonBilling));
	}
	
	public static String GetItemName(int itemIndex){
		return GetItemName(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Returns null for a missing index, an unknown type or any failure.
	 */
	public static String GetItemName(int itemIndex, String itemType){
		/**
		 * This method is used for get item name by passing item index.
		 * @param itemIndex   get property by index
		 * @return            item name
		 */
		String strItemName = null;
		try{			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			ProductCatalog product = item.get(itemIndex);
			if(product == null)		return null;
			strItemName = product.getName();	// customize the item name for each type of item
		}		
		catch(Exception e)	{ }	
		
		return strItemName;
	}
	
	/**
	 * Returns the terms text of the first product in the first non-empty type. Hashtable
	 * enumeration order is not defined, so this takes whichever product comes first.
	 */
	public static String GetTermsAndConditions(){
		try{			
			Hashtable<String, Hashtable<Integer, ProductCatalog>> htCP = instance.serverInfo.shopProfile.itemsByType;
			
			final Enumeration<String> enumHash = htCP.keys();
			if(enumHash != null){
		        while(enumHash.hasMoreElements()){
		        	final String strElement = enumHash.nextElement();
		        	
		        	if(strElement == null || strElement.equals(""))		continue;
		        	
		        	final Enumeration<ProductCatalog> enumProduct = htCP.get(strElement).elements();
		        	
		        	if(enumProduct.hasMoreElements() == true){
		        		ProductCatalog cStore = enumProduct.nextElement();
		        		
		        		if(cStore != null)
		        			return cStore.getBilling().getText("tnc");
		        	}
		        }
			}
		}		
		catch(Exception e)	{ }	
		
		return null;
	}
	
	public static String GetTermsAndConditions(int itemIndex){
		return GetTermsAndConditions(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	public static String GetTermsAndConditions(int itemIndex, String itemType){
		try{			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog product = item.get(itemIndex);
			if(product == null)		return null;
			return product.getBilling().getText("tnc");			
		}		
		catch(Exception e)	{ }	
		
		return null;
	}
	
	public static String GetBillingType(int itemIndex){
		return GetBillingType(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Reads the billing type currently set on the item's billing. The selection dialog overwrites
	 * this value when the user confirms a choice.
	 */
	public static String GetBillingType(int itemIndex, String itemType){
		String strBillingType = null;
		
		try{			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pC = item.get(itemIndex);
			if(pC == null)										return null;
			
			strBillingType = pC.getBilling().billingType;				
		}		
		catch(Exception e)	{ }	
		
		return strBillingType;
	}
	
	public static String GetConfigStoreName(){
		ProductDetails shopProfile = instance.serverInfo.shopProfile;
		return shopProfile != null ? shopProfile.storeName : "";
	}
	
	public static String GetPrice(int itemIndex){
		return GetPrice(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	//get item cost
	public static String GetPrice(int itemIndex, String itemType){
		/**
		 * This method is used for get item cost by passing item index.
		 * @param itemIndex   get cost by index
		 * @return            item cost
		 */
		
		String regionSize = null;
		
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);	
			if(pP == null) 										return null;
			
			regionSize =  pP.getBilling().getDisplayPrice();
		}
		catch(Exception e)			{ }
		
		return regionSize;
	}
	
	public static String GetPromoOldPrice(int itemIndex){
		return GetPromoOldPrice(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	//get item promo old
	public static String GetPromoOldPrice(int itemIndex, String itemType){
		String oldPrice = null;
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);	
			if(pP == null){ 										return null;}
			
			if(!promoExpired)
				oldPrice = pP.getProperty("old_formatted_price");
		}
		catch(Exception e){ }	
		
		return oldPrice;
	}
	
	/**
	 * Returns -1 for a missing item, an expired promotion or an empty old price.
	 */
	public static float GetPromoOldPriceValue(int itemIndex, String itemType){		
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);	
			if(pP == null)										return -1.0F;
			
			String oldprice_str = promoExpired ? null : pP.getProperty("old_price");
			
			if(oldprice_str != null && oldprice_str.equals("") == false){
				return SUtils.parseFloatNumber(oldprice_str);
			}
		}		
		catch(Exception e){ }	
		
		return -1.0F;
	}
						
	public static float GetPriceValue(int itemIndex, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);	
			if(pP == null)										return -1.0F;
			
			String regionSize =  pP.getBilling().getPrice();
			
			return SUtils.parseFloatNumber(regionSize);
		}
		catch(Exception e)		{ }
		
		return -1.0F;
	}
	
	/**
	 * The effective_discount property is truncated toward zero. For example, "33.7" gives 33, and
	 * a missing or non-numeric value gives 0.
	 */
	public static int GetPromoEffectiveDiscount(int itemIndex, String itemType){
		float discount;
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);
			if(pP == null)										return 0;
			
			discount = Float.parseFloat(pP.getProperty("effective_discount"));
		}
		catch(Exception e)		{ return 0; }
		
		return (int) discount;
	}
	
	/**
	 * Uses integer division before rounding. For example, amount 120 and old amount 100 give 20,
	 * while 130 and 120 give 8. A zero old amount throws and returns 0.
	 */
	public static int GetPromoEffectiveDiscountAmount(int itemIndex, String itemType){
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);
			if(pP == null)										return 0;
			
			return Math.round((pP.getAmount() - pP.getOldAmount()) * 100L / pP.getOldAmount());
		}
		catch(Exception e)		{ return 0; }
	}
	
	/**
	 * Percent change from the old price. For example, price 0.99 and old price 1.99 give (0.99 -
	 * 1.99) * 100 / 1.99 = -50.25, which rounds to -50.
	 */
	public static int GetPromoEffectiveDiscountPrice(int itemIndex, String itemType){
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pP = item.get(itemIndex);
			if(pP == null)										return 0;
			
			float price = SUtils.parseFloatNumber(pP.getBilling().getPrice());
			float oldPrice = SUtils.parseFloatNumber(promoExpired ? null : pP.getProperty("old_price"));
			return Math.round((price - oldPrice) * 100.0F / oldPrice);
		}
		catch(Exception e)		{ return 0; }
	}
	
	/**
	 * Returns -1 for a missing item or when there is no "remaining" property.
	 */
	public static int getItemRemaining(int itemIndex, String itemType){
		try{			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog cP = item.get(itemIndex);
			if(cP == null)															return -1;
			
			String sCount = cP.getProperty("remaining");
			
			int iCount = -1;
			
			if(sCount != null && sCount != ""){
				iCount = SUtils.parseIntNumber(sCount);
			}
			
			return iCount;
		}
		catch(Exception e)					{ }		
		
		return -1;
	}
		
	//added method to get price Point
	public static int GetPricePoint(int itemIndex){
		return GetPricePoint(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Cash and coin read the profile's price-point arrays by index. Bundle, subscription and
	 * imported types ask the profile. An index out of range is caught and gives -1.
	 */
	public static int GetPricePoint(int itemIndex, String itemType){
		int regionSize = -1;
		
		try{
			if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash))){
				if(instance.serverInfo.shopProfile.cashPricePoints != null)
					regionSize = instance.serverInfo.shopProfile.cashPricePoints[itemIndex];
			}
			else if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin))){
				if(instance.serverInfo.shopProfile.coinPricePoints != null)
					regionSize = instance.serverInfo.shopProfile.coinPricePoints[itemIndex];
			}
			else if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemBundle))){
				regionSize = instance.serverInfo.shopProfile.getBundlePricePoint(itemIndex);
			}
			else if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemSubscription))){
				regionSize = instance.serverInfo.shopProfile.getSubscriptionPricePoint(itemIndex);
			}
			//add support for item import
			else if(instance.serverInfo.shopProfile.itemsByType.containsKey(itemType.toLowerCase())){
				regionSize = instance.serverInfo.shopProfile.getPrimaryPricePoint(itemType);
			}
		}catch(Exception e){ }
		
		return regionSize;
	}
	
	/**
	 * Reverse of the price-point lookup: returns the first visible index whose price point equals
	 * packOrder. Imported types return packOrder itself, and a miss or unknown type returns -1.
	 */
	public static int getIndexOfPricepoint(int packOrder, String itemType){
		if(packOrder == -1) return -1;
		
		int numberOfItems = GetItemNumber(itemType);
		
		try{
			if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash))){
				for (int i = 0; i < numberOfItems; i++) {
					if(instance.serverInfo.shopProfile.getCashPricePoint(i) == packOrder)
						return i;
				}
				
				return -1;
			}
			else if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin))){
				for (int i = 0; i < numberOfItems; i++) {
					if(instance.serverInfo.shopProfile.getCoinPricePoint(i) == packOrder)
						return i;
				}
				
				return -1;
			}
			else if(instance.serverInfo.shopProfile.itemsByType.containsKey(itemType.toLowerCase())){
				//imported item will have this package order
				return packOrder;
			}
		}catch(Exception e){ return -1; }	
		
		return -1;
	}
	
	/**
	 * For cash and coin it returns the found index plus one as text. For example, index 2 gives
	 * "3", and a miss (-1) gives "0". Other types return "0".
	 */
	public static String getPackOrderPurchased(int itemIndex, String itemType){
		if(itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash)) ||
				itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin))){
			int index = getIndexOfPricepoint(itemIndex, itemType);
			String packOrder = new StringBuilder("").append(index + 1).toString();
			return packOrder;
		}else{
			return "0"; //default
		}
	}
	
	public static String getLastPackOrderPurchased(){
		String lastPackOrderPurchased = RMS.getLastPackOrderPurchased();
		return (lastPackOrderPurchased == null || lastPackOrderPurchased.equals("")) ? "0" : lastPackOrderPurchased;
	}
	
	public static int GetSpecialPackageRequirement(int itemIndex){
		return GetSpecialPackageRequirement(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	public static int GetSpecialPackageRequirement(int itemIndex, String itemType){
		return 0;
	}
	
	/**
	 * Returns null when the item is missing or has no tracking_uid.
	 */
	public static String GetItemTrackingUID(int itemIndex, String itemType){
		try{			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			ProductCatalog pC = item.get(itemIndex);
			if(pC == null)										return null;
			return pC.getProperty("tracking_uid");			
		}catch(Exception e){ }	
		return null;
	}
	
	/**
	 * Returns null when the index has no item.
	 */
	static public String GetBundleItemInfo(int index, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;		
			
			return pP.getChildItemsInfo();
		}catch(Exception e){ }
		
		return null;
	}	
	
	static public String GetSubscriptionItemInfo(int index, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;		
			
			return pP.getChildItemsInfo();
		}catch(Exception e){ }
		
		return null;
	}
	
	/**
	 * A missing item gives null, while an item without subscription_rewards gives "".
	 */
	static public String GetSubscriptionRewardItemInfo(int index, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;		
			
			//return multi reward when subscription item is success
			String rewards = pP.getProperty("subscription_rewards");
			return rewards == null ? "" : rewards;
		}catch(Exception e){ }
		
		return null;
	}	
	
	/**
	 * Returns null when the item is missing or has no replaced_content_id value.
	 */
	static public String GetOldContentId(int index, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;
			
			return pP.getBilling().getValue("replaced_content_id");
		}catch(Exception e){ }
		
		return null;
	}
	
	static public String GetItemContentID(int index, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;
			
			return pP.contentId;
		}catch(Exception e){ }
		
		return null;
	}
	
	static public String getItemCurrencyISOCode(int index, String itemType){
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;
			
			return pP.getBilling().currency;
		}catch(Exception e){ }
		
		return null;
	}
	
	static public String[] GetOfflineItems(int index){
		return GetOfflineItems(index, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Returns null for a missing item or any failure.
	 */
	static public String[] GetOfflineItems(int index, String itemType){
		/**
		 * This method is used for get offline items list by passing item index.
		 * @param index       get items by index
		 * @return            item offline list
		 */
		String[] offlineItems = null;
		
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return null;
			
			offlineItems = pP.getOfflineItems();
		}		
		catch(Exception e)		{ }	
		
		return offlineItems;
	}
		
	/**
	 * Returns "" when the type or index is unknown.
	 */
	public static String getItemGroup(int index, String itemType){
		try{
			itemType = itemType.toLowerCase();			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType);			
			ProductCatalog pP = item.get(index);
			return pP.getProperty("group");
		}catch(Exception e){ }	
		
		return "";
	}
	
	/**
	 * Returns null for a missing item or a failure, and "" when the item has no tag.
	 */
	static public String GetItemCategoryTag(int index, String itemType){
		/**
		 * This method is used for get item category tag by passing item index.
		 * @param index       get category tag by index
		 * @return            null if index out of range else return tag
		 */
		
		try{			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)										return null;
			
			String itemTag = pP.getProperty("tag");		
			return (itemTag == null) ? "" : itemTag;
		}		
		catch(Exception e){ }	
			
		return null;
	}
	
	static public Image GetItemImage(int index, String itemType){
		/**
		 * This method is used for get image by passing item index.
		 * @param index       get image by index
		 * @return            null if index out of range else return image instance
		 */
		Image bImage = null;
		
		try{
			itemType = itemType.toLowerCase();
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType);			
			ProductCatalog pP = item.get(index);
			if(pP == null)										return null;		
			bImage = pP.image;
		}
		catch(Exception e){ }
		
		return bImage;
	}
	
	static public String GetPackageTypePurchased(){
		// Falls back to the stored package type when no purchase set m_itemId in this session.
		return (instance.m_itemId.equals("")) ? RMS.getPackageType() : instance.m_itemId;
	}
	
	static public int GetPackageIDPurchased(){
		
		// Loads the stored package id the first time m_itemIndex is unset, then keeps it in the
		// instance.
		if(instance.m_itemIndex == -1)		instance.m_itemIndex = RMS.getPackageId();
		
		return instance.m_itemIndex;
	}
	
	static public int GetPackageIDPurchasedNTier(){
		// Maps the purchased package id to its price-point index for its type.
		return getIndexOfPricepoint(GetPackageIDPurchased(), GetPackageTypePurchased());
	}
	
	static public String GetTransactionID(){
		// Empty or missing here makes VerifyProcess check the purchase instead of verifying it.
		return RMS.getTransactionID();
	}
	
	static public String GetRestoreTransactionID(){
		return RMS.rms_LoadInfo(60);
	}
	
	static public String GetRestoreCertificate() {
		return RMS.rms_LoadInfo(61);
	}
	
	static public String getSupportNumber(int _index){
		return getSupportNumber(_index, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Looks the item up but returns null for every input.
	 */
	static public String getSupportNumber(int itemIndex, String itemType) {
		String supportNumber = null;
		
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(itemIndex);
			if(pP == null)										return null;
		}		
		catch(Exception e){ }	
		
		return supportNumber;
	}
	
	public static int getResult() {
		return instance.m_result;
	}
	
	public static int getError() {
		return instance.m_error;
	}
	
	/**
	 * A missing item, an unknown type or a failure counts as hidden.
	 */
	public static boolean CheckItemIsHidden(int index, String itemType){
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)                    	return true;
			
			return Boolean.valueOf(pP.getProperty("hidden"));
			
		}
		catch(Exception e)					{ return true; }		
	}
	
	/**
	 * Counts items whose hidden property parses to true. An unknown type returns 0.
	 */
	public static int GetHiddenItemNumber(String itemType){
		int iCount = 0;
		
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());
			
			Enumeration<Integer> enumItem = item.keys();
			
			while(enumItem.hasMoreElements()){
				ProductCatalog cPCatalog = item.get(enumItem.nextElement());
				
				if(Boolean.valueOf(cPCatalog.getProperty("hidden")))
					++iCount;
			}
		}		
		catch(Exception e)	{ return 0;}	
		return iCount;
	}
	
	public static long getVirtualCurrency(int index){
		return getVirtualCurrency(index, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Returns the item's amount, 0 when the index has no item, and -1 when the lookup throws.
	 */
	public static long getVirtualCurrency(int index, String itemType){
		long amount = -1;
		try{
			ProductCatalog item = getShopProfile().getItems(itemType.toLowerCase()).get(index);
			amount = (item != null) ? item.getAmount() : 0;
		}catch (Exception e) {
		}
		return amount;
	}
	
	public static long getOldVirtualCurrency(int itemIndex) {
		return getOldVirtualCurrency(itemIndex, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * Returns the item's old amount, with the same 0 and -1 cases as getVirtualCurrency.
	 */
	public static long getOldVirtualCurrency(int itemIndex, String itemType) {
		long amount = -1;
		try{
			ProductCatalog item = getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
			amount = (item != null) ? item.getOldAmount() : 0;
		}catch (Exception e) {
		}
		return amount;
	}

	public static void setError(int error) {
		instance.m_error = error;
	}
	
	/**
	 * Side effects follow the new value: 2 and 10 end the in-progress transaction, and 11 clears
	 * the feed content and the pending reload. Any change away from 7 clears slot 39, and that
	 * also applies when 7 is set again.
	 */
	public static void setResult(int result) {
		int previousResult = instance.m_result;
		instance.m_result = result;
		
		if(result == 2 || result == 10)
			clearTransactionInProgressStatus();
		
		if(instance.m_result == 11){
			feedContent = "";
			reloadPending = false;
		}
		
		if(previousResult == 7)
			RMS.rms_SaveInfo("", 39);
	}

	public static int Get_HDIDFV_Update() {
		return hdidfvUpdate;
	}
	
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		
		return handled;
	}


	public static void handleDestroyEvent() {
		
	}
	
	/**
	 * While a purchase waits at result 12, the SMS receiver is unregistered on pause and
	 * m_receiverRegistered records that it must be registered again on resume.
	 */
	public static void handlePauseEvent() {
		try{
			m_paused = true;
			
			if(instance.m_result == 12 && SMSBilling.smsReceiver != null){
				m_receiverRegistered = true;
				SUtils.getContext().unregisterReceiver(SMSBilling.smsReceiver);
			}				
		}catch (Exception e) {
		}		
	}


	public static void handleResumeEvent() {
		
		try{
			m_paused = false;
			
			// Registers the saved SMS receiver again for the SMS_RECEIVED action when the module
			// is still at result 12.
			if(instance.m_result == 12 && SMSBilling.smsReceiver != null){
				SUtils.getContext().registerReceiver(SMSBilling.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
				m_receiverRegistered = false;
			}						
		}catch (Exception e) {
		}			
	}
	
	public static void handleStopEvent() {
		
	}


	public static void handleRestartEvent() {
		
	}	
	
	public static void onDestroy() {
		
	}
	
	/**
	 * Creates a billing for the last stored billing type. It does nothing when no type is stored.
	 */
	public static void sendItemDeliveryConfirmation(){
		try{
			String type = RMS.getLastBillingType();
			
			if(TextUtils.isEmpty(type))
				return;	
			
			BillingFactory.CreateBilling(type);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Slot 47 holds the receipts. A missing or empty value reads as "0".
	 */
	static public String GetPurchaseReceipts(){
		String strPurchaseReceipts =  RMS.rms_LoadInfo(47);
		if(strPurchaseReceipts == null || strPurchaseReceipts.equals(""))	strPurchaseReceipts = "0";
		
		return strPurchaseReceipts;
	}
	
	static public void SetPurchaseReceipts(String strReceipt){
		RMS.rms_SaveInfo(strReceipt, 47);		
	}	
	
	static public String GetLastBillingType(){		
		return RMS.getLastBillingType();
	}
	
	static public String getLastCurrencyISOCode(){
		return RMS.getLastCurrency();
	}
	
	static public String getMoneySpentInfo(){
		return RMS.getMoneySpent();
	}
	
	static public boolean isSupportOEMProfiles(){
		
		return instance.m_oemProfilesSupported;
	}
	
	/**
	 * Adds the current display price to every entry of billing_methods. When that array is
	 * missing, the product JSON is returned unchanged, and any other failure returns null.
	 */
	static public String getItemJson(int index, String itemType){
		String json = null;
		
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			String price = pP.getBilling().getDisplayPrice();
			String jsonStr = pP.toJson();
			JSONObject jo = new JSONObject(jsonStr);
			try{
				JSONArray atrs = jo.getJSONArray("billing_methods");
				for (int i = 0; i < atrs.length(); i++) {
					JSONObject j = atrs.getJSONObject(i);
					j.put("display_price", price);					
				}
				jo.put("billing_methods", atrs);
			
			}
			catch (Exception e) {
			}		
			
			json = jo.toString();
		}
		catch(Exception e){
			
		}		
		return json;
	}
	
	/**
	 * Only custom page type "1" counts as managed. A missing item or failure gives false.
	 */
	public static boolean isManagedItem(int index, String itemType){
		try{
			itemType = itemType.toLowerCase();			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType);			
			ProductCatalog pP = item.get(index);
			if(pP == null){
				return false;
			}
			String valIsManaged =  pP.getCustomPageType();
			if (valIsManaged != null && valIsManaged.equals("1")) {
				return true;
			}
		}
		catch(Exception e){
		   //nothing to do
		}
		    
		return false;
	}
	
	public static boolean isNeedPreFormation(int index){
		return isNeedPreFormation(index, SUtils.getStringRS(R.string.k_ItemCash));
	}
	
	/**
	 * True when the item's billing profile id equals one of AppConfig.packageIds.
	 */
	public static boolean isNeedPreFormation(int index, String itemType){
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null){
				return false;
			}
			String profileId = pP.getBilling().profileId;
			for (int i = 0; i < AppConfig.packageIds.length; i++) {
				if (profileId != null && profileId.equals(AppConfig.packageIds[i])) {
					return true;
				}
			}
		}
		catch(Exception e){
		}
		
		return false;
	}
	
	/**
	 * Starts a restore with fresh result sets. Without a loaded shop, it answers both callbacks
	 * with null and sets result 10.
	 */
	public static void GetListItemsRestore(){
		ProductDetails shopProfile = instance.serverInfo.shopProfile;
		if (shopProfile != null && !shopProfile.hasNoItems()){
			restoredItems = new HashSet<>();
			restoredInfos = new HashSet<>();
			downloadManagedPurchedItems();
		}
		else{
			IAP_CallBack.IAP_GetListItemsRestoreCB(null);
			IAP_CallBack.IAP_GetListInfoRestoreCB(null);
			setResult(10);
		}
	}
	
	/**
	 * An empty set is passed to the game as a null array, not an empty one. The info callback
	 * follows the item callback only when the info set exists.
	 */
	public static void GetListItemsRestoreCB(){
		
		if (restoredItems != null){
			String[] arrItemIds = null;
			if (restoredItems.isEmpty() == false)
				arrItemIds = restoredItems.toArray(new String[restoredItems.size()]);
			
			if (arrItemIds != null){
				   for (int i = 0; i < arrItemIds.length; i++) {
						//do nothing
					}
			}
			IAP_CallBack.IAP_GetListItemsRestoreCB(arrItemIds);
			
			if (restoredInfos != null){
				   String[] arrItemInfos = null;
				   if (restoredInfos.isEmpty() == false)
					   arrItemInfos = restoredInfos.toArray(new String[restoredInfos.size()]);
					
					if (arrItemInfos != null){
						   for (int i = 0; i < arrItemInfos.length; i++) {
								//do nothing
							}
					}
					IAP_CallBack.IAP_GetListInfoRestoreCB(arrItemInfos);
			}
		}
		else{
			IAP_CallBack.IAP_GetListItemsRestoreCB(null);
			IAP_CallBack.IAP_GetListInfoRestoreCB(null);
			setResult(10);
		}
		
	}
	
	/**
	 * Finds the product whose billing subscription id matches and reports its item JSON on the UI
	 * thread. Any failure, including a null id or no match, ends in the catch and reports null.
	 */
	public static void GetSubscriptionStatus(final String subscriptionId){
		ProductDetails shopProfile = instance.serverInfo.shopProfile;
		if(shopProfile != null && !shopProfile.hasNoItems()){
			
			   instance.m_mainActivity.runOnUiThread(new Thread()
				{
					public void run()
					{
						   try{
							   ProductDetails profile = IAPLib.instance.serverInfo.shopProfile;
							   ProductCatalog pCatalog = null;
							   if(subscriptionId != null){
								   Enumeration<?> keys = profile.allProducts.keys();
								   while(keys.hasMoreElements()){
									   ProductCatalog candidate = profile.allProducts.get(keys.nextElement());
									   if(subscriptionId.equals(candidate.getBilling().subscriptionId)){
										   pCatalog = candidate;
										   break;
									   }
								   }
							   }
							   BaseBilling billing = pCatalog.getBilling();
							   if(billing == null)
								   IAP_CallBack.IAP_GetSubscriptionStatusCB(null);
							   else
								   IAP_CallBack.IAP_GetSubscriptionStatusCB(pCatalog.getItemJson());
						   }catch (Exception e) {
							   IAP_CallBack.IAP_GetSubscriptionStatusCB(null);
						   }
						
					}
				});			
		}else{
			IAP_CallBack.IAP_GetSubscriptionStatusCB(null);
		}
	}
	
	/**
	 * Makes the next GetFeed start a new load instead of reusing the feed.
	 */
	public static void AllowLoadFeedAgain() {
		feedLoaded = false;
		feedContent = "";
	}
	
	public static String GetPromoDescription(){
		return instance.serverInfo.shopProfile.promoDescription;
	}
	
	public static boolean promoIsEnabled(){
		return instance.serverInfo.shopProfile.promoEnabled;
	}
	
	public static String GetPromoEndTime(){
		
		if(promoExpired)		return null;
		
		return instance.serverInfo.shopProfile.promoEndTime;
	}	
	
	/**
	 * Parses a profile waiting in the loader, replaces shopProfile and rebuilds the items and the
	 * cash and coin price points. The pending source is cleared even when parsing fails. An empty
	 * shop afterwards sets 11/-7, otherwise the promotion countdown is restarted.
	 */
	public static void GetUpdateProfileInfo(){
		StoreFeedLoader loader = instance.serverInfo;
		InputSource source = loader.pendingProfileSource;
		if(source != null){
			try{
				loader.xmlReader.parse(source);
				loader.shopProfile = loader.feedHandler.shopProfile;
			}catch(Exception e){ }
			loader.pendingProfileSource = null;
			
			ProductDetails shopProfile = getShopProfile();
			if(!shopProfile.hasNoItems()){
				shopProfile.initItems();
				shopProfile.initPricePoints(SUtils.getStringRS(R.string.k_ItemCash).toLowerCase(), SUtils.getStringRS(R.string.k_ItemCoin).toLowerCase());
			}
		}
		
		if(instance.serverInfo.shopProfile.hasNoItems()){
			setResult(11);
			setError(-7);
		}else{
			countDownStartTime = SystemClock.elapsedRealtime();
			promoCountDownBase = SUtils.computeCountDownTime(GetPromoEndTime(), GetServerTime());
		}
	}
	
	/**
	 * Per-item promotion countdown, worked out like UpdatePromoCountDownTime but with the item's
	 * end_date. Returns -1 after expiry, for a missing item or for an empty end date.
	 */
	static public long getItemCountDownTime(int index, String itemType){
		
		if(promoExpired)		return -1L;
		
		try{
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return -1L;
			
			String endDateStr = pP.getProperty("end_date");
			endDateStr = (endDateStr == null) ? "" : endDateStr;
			
			if(TextUtils.isEmpty(endDateStr))							return -1L;
			
										
			long countDownTime = SUtils.computeCountDownTime(endDateStr, GetServerTime());
			
			long serverCurrentTime = SystemClock.elapsedRealtime();
			long elapseTime = serverCurrentTime - countDownStartTime;
			long itemCountDown = countDownTime - elapseTime + 2000L;		
			
			return itemCountDown;
			
		}
		catch(Exception e)						{ }		
		
		return -1L;
	}
	
	/**
	 * Returns "" after expiry, for a missing item or when there is no end_date.
	 */
	static public String getItemPromoEndtime(int index, String itemType){
		
		if(promoExpired)		return "";
		
		try{
			String endDateStr = "";
			
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			if(pP == null)						return "";
			
			endDateStr = pP.getProperty("end_date");
			endDateStr = (endDateStr == null) ? "" : endDateStr;
			
			return endDateStr;
			
		}
		catch(Exception e){ }		
		
		return "";
	}	
	
	/**
	 * Parses the item's cid property. A missing item or any failure gives -1.
	 */
	static public int getItemCid(int index, String itemType) {
		
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			String strValue = pP.getProperty("cid");
			
			return SUtils.parseIntNumber(strValue);			
		}catch (Exception e) {
		}				
				
		return -1;
	}	
	
    /**
     * Parses the item's sku property, with -1 on a missing item or failure.
     */
    static public int getItemSku(int index, String itemType) {
		
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			String strValue = pP.getProperty("sku");
			
			return SUtils.parseIntNumber(strValue);			
		}catch (Exception e) {
		}				
				
		return -1;
	}
	
	/**
	 * Only profile flow types 16 and 17 are reported. Anything else, or no profile, gives 0.
	 */
	static public int GetSpecialFlow() {
		
		try{
			int specialFlowId = instance.serverInfo.shopProfile.flowType;
			
			if(specialFlowId == 17 || specialFlowId == 16)
				return specialFlowId;
		}
		catch(Exception e)	{ }			
		
		return 0;
	}
	
	/**
	 * textType 0 is the terms title (the shop title for Arabic when present), 5 is the legal text
	 * and 4 is the billing's extra flow text. 1, 2 and 3 are the confirm, ok and later texts.
	 * Other values and failures give null.
	 */
	static public String getFlowText(int index, String itemType, int textType) {
		try{
			ProductDetails shopProfile = instance.serverInfo.shopProfile;
			if(shopProfile == null)		return null;
			
			if(textType == 0){
				if(!getLanguage().equalsIgnoreCase("ar"))
					return shopProfile.getTncTitle();
				String title = shopProfile.getText("tnc_title_shop");
				return (title == null || title.equals("")) ? shopProfile.getTncTitle() : title;
			}
			if(textType == 5)
				return shopProfile.getText("legal");
			if(textType == 4)
				return shopProfile.getItems(itemType.toLowerCase()).get(index).getBilling().getExtraFlowText();
			
			BaseBilling billing = shopProfile.getItems(itemType.toLowerCase()).get(index).getBilling();
			if(billing == null)		return null;
			
			if(textType == 1)
				return billing.getText("purchase_confirm");
			if(textType == 2)
				return billing.getText("ok");
			if(textType == 3)
				return billing.getText("later");
		}
		catch(Exception e)	{ }
		
		return null;
	}
	
	/**
	 * Shows the country dialog only when none is showing. dialogShowing is set before posting so a
	 * second call can't start another.
	 */
	static public void EShowRegionOperatorSelection() {
		CRMStoreInfo storeInfo = CRMStoreInfo.getInstance();
		Dialog dialog = storeInfo.dialog;
		if((dialog == null || !dialog.isShowing()) && !storeInfo.dialogShowing){
			storeInfo.dialogShowing = true;
			try{
				getMainActivity().runOnUiThread(new CountryDetectDialog(storeInfo));
				new CountryDialogShower(storeInfo).start();
			}catch(Exception e){ }
		}
	}
	
	/**
	 * Gives the card details to the first coin item whose billing is that type, and otherwise to
	 * the first matching cash item. Items with another billing class fail the cast and are
	 * skipped.
	 */
	public static void SetCardInfo(String cardSerial, String cardPassword, int cardAmount, int cardType){
		int coinCount = GetItemNumber(SUtils.getStringRS(R.string.k_ItemCoin));
		for(int i = 0; i < coinCount; i++){
			int pricePoint = GetPricePoint(i, SUtils.getStringRS(R.string.k_ItemCoin));
			try{
				ProductCatalog item = instance.serverInfo.shopProfile.getItems(SUtils.getStringRS(R.string.k_ItemCoin).toLowerCase()).get(i);
				if(item != null){
					ShenzhoufuBilling billing = (ShenzhoufuBilling) item.getBilling();
					if(billing.billingType.equals(SUtils.getStringRS(R.string.k_ShenzhoufuBilling))){
						billing.setCardInfo(cardSerial, cardPassword, cardAmount, cardType);
						return;
					}
				}
			}catch(Exception e){ }
		}
		
		int cashCount = GetItemNumber(SUtils.getStringRS(R.string.k_ItemCash));
		for(int i = 0; i < cashCount; i++){
			int pricePoint = GetPricePoint(i, SUtils.getStringRS(R.string.k_ItemCash));
			try{
				ProductCatalog item = instance.serverInfo.shopProfile.getItems(SUtils.getStringRS(R.string.k_ItemCash).toLowerCase()).get(i);
				if(item != null){
					ShenzhoufuBilling billing = (ShenzhoufuBilling) item.getBilling();
					if(billing.billingType.equals(SUtils.getStringRS(R.string.k_ShenzhoufuBilling))){
						billing.setCardInfo(cardSerial, cardPassword, cardAmount, cardType);
						return;
					}
				}
			}catch(Exception e){ }
		}
	}

	/**
	 * A null terms text only clears the guard, so the terms button can be pressed again. Otherwise
	 * the dialog is stripped of '|', converts backslash-n sequences and is sized to the full
	 * display after it is shown.
	 */
	public static void showTermAndConditionDialog(String title, String termAndCondition, String button){

		if(termAndCondition == null){
			termsDialogOpen = false;
			return; //disable empty TNC in UI
		}
		
    	title = title.replace("|","");
    	button = button.replace("|","");
    	termAndCondition = termAndCondition.replace("|","");
    	termAndCondition = termAndCondition.replace("\\n", System.getProperty("line.separator"));
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(SUtils.getContext());
		
		builder.setTitle(title);
        builder.setMessage(termAndCondition);
		
		builder.setPositiveButton(button, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				termsDialogOpen = false;
      	  	}
		});
		
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if ((i == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                	dialogInterface.dismiss();
                	termsDialogOpen = false;
             	  }
            	return true;
            }
		  });				
		
		AlertDialog dialog = builder.create();		
		
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(lp);
                
		dialog.show();
		
	    WindowManager wm = (WindowManager)SUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int height = display.getHeight();
	    int width = display.getWidth();
	    dialog.getWindow().setLayout(width, height);
	}

	public static void setTextForConfirmationScreenWP8(final String check, final String text){
	}
	
	/**
	 * Replaces the price, shortcode, name and amount placeholders. The old formatted price is used
	 * when the promotion expired, the billing promo is not active and that price exists. A failure
	 * returns the text replaced so far.
	 */
	public static String CorrectTextConfirmation(String message, ProductCatalog pP) {
		if(TextUtils.isEmpty(message)) return "";
		
		try {
			BaseBilling baseBilling; 
			
			baseBilling = pP.getBilling();						
			
			message = message.replace("<formatted_price>", (promoExpired && !baseBilling.isPromoActive() && TextUtils.isEmpty(baseBilling.getValue("old_formatted_price")) == false) ? 
										baseBilling.getValue("old_formatted_price") : baseBilling.formattedPrice);
			
			message = message.replace("<shortcode>", pP.getBilling().shortcode);
			message = message.replace("<virtual_currency_name>", pP.getName());
			message = message.replace("<content_name>", pP.getName());
			message = message.replace("<iap_pack_amount>", "" + pP.getAmount());			
		} catch (Exception e) {
		}
		
		return message;
	}

	/**
	 * Refreshes both flags from RMS and returns true when either is set.
	 */
	public static boolean checkMessageSent(){
		instance.m_smsSent = RMS.isSMSSent();
		instance.m_redeemUnlocked = RMS.isRedeemUnlocked();
		return instance.m_smsSent || instance.m_redeemUnlocked;
	}
	
	/**
	 * Bundles get the direct-IAP layout, flows 2 and 5 then override it with the germany layout,
	 * and flow 17 with below-buttons text uses the split layout. For example, a bundle with flow 5
	 * ends on the germany layout.
	 */
	public static int getOSConfirmationLayout(ProductCatalog pP) {
		
		//Select the correct layout
        int layout = R.layout.iap_layout_osconfirmation;	
        
		if(pP == null)			return R.layout.iap_layout_osconfirmation;
		
		BaseBilling baseBilling = pP.getBilling();
		int flowType = baseBilling.flowType;	
        							
		String customPageType = pP.getCustomPageType();
		boolean isBundle = false;
		if((customPageType != null && customPageType.equals("0") == false) || pP.itemType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemBundle)))		isBundle = true;
		
		 if(isBundle){
			 layout = R.layout.iap_layout_osconfirmation_directiap;			 
		 }

		switch (flowType) {
			default:
				break;
			case 2:
			case 5:
				layout = R.layout.iap_osconfirmation_germany;
				break;
			case 17:
				if(SUtils.isValidString(baseBilling.getText("purchase_confirm_below_buttons")))	layout = R.layout.iap_layout_osconfirmation_sp;
				break;	
		}
		
		return layout;
	}
	
	/**
	 * Slot 44 holds the payment mode saved by SendRequestExec. A missing value reads as "0".
	 */
	static public String GetProfilesStatus() {
		
		String profileStatus =  RMS.rms_LoadInfo(44);
		if(profileStatus == null || profileStatus.equals(""))	profileStatus = "0";
		
		return profileStatus;
	}
	
	public static void setAirPlainMode(boolean turnOn) {
	}

	public static String GetLimitationMessage()	{
		return limitationMessage;		
	}
	
	/**
	 * Removes '|'. A null message throws.
	 */
	public static void SetLimitationMessage(String message) {
		limitationMessage = message.replace("|", "");
	}
	
	public static String GetLimitationNextTransactionTime()	{
		return limitationNextTransactionTime;		
	}
	
	public static void SetLimitationNextTransactionTime(String nextTransactionTime) {
		limitationNextTransactionTime = nextTransactionTime;
	}
	
	public static String GetLimitationSecondsBeforeNextTransaction()	{
		return limitationSecondsBeforeNextTransaction;		
	}
	
	public static void SetLimitationSecondsBeforeNextTransaction(String secondsBeforeNextTransaction) {
		limitationSecondsBeforeNextTransaction = secondsBeforeNextTransaction;
	}
	
	/**
	 * Reports false offline, on a failed request or when the response's "enabled" field is
	 * anything but "true". The profile URL is used, then the default URL, and the beta URL for
	 * legacy beta builds or when no URL is set.
	 */
	public static void GetLimitsValidation(){
		if(!Device.hasConnectivity()){
			IAP_CallBack.IAP_GetLimitsValidationCB(false);
			return;
		}
		
		ProductDetails shopProfile = instance.serverInfo.shopProfile;
		String checkLimitUrl = shopProfile != null ? shopProfile.checkLimitUrl : "";
		String url = !SUtils.isValidString(checkLimitUrl) ? SUtils.getStringRS(R.string.k_checklimit_url) : checkLimitUrl;
		if(isLegacyBetaStatus() || !SUtils.isValidString(url)){
			url = SUtils.getStringRS(R.string.k_checklimit_betaurl);
		}
		SUtils.getShopName();
		IABRequestHandler.getInstance();
		
		StringBuffer buffer = new StringBuffer();
		String crmUrl = Links.IAP_GetCRMUrl();
		buffer.append("&" + SUtils.getStringRS(R.string.k_getParamActionCheckLimit));
		ProductDetails profile = instance.serverInfo.shopProfile;
		String storeName = profile != null ? profile.storeName : "";
		String params = buffer.append("&" + SUtils.getStringRS(R.string.k_getParamShop) + "=" + storeName).toString();
		
		JSONObject headers = new JSONObject();
		try{
			headers.put(SUtils.getStringRS(R.string.k_headerXApp), getDemoCode());
		}catch(JSONException e){ }
		
		IABRequestHandler.getInstance().sendRequest(url, params, headers.toString(), new ResponseListener() {
			@Override
			public void onResponse(Bundle data) {
				if(data.getInt("a5") == 1){
					try{
						String content = data.getString("a4");
						JSONObject jObj = new JSONObject(content);
						if(jObj.length() > 0){
							String enabled = jObj.getString("enabled");
							if(enabled != null && !enabled.equals("") && enabled.equals("true")){
								IAP_CallBack.IAP_GetLimitsValidationCB(true);
								return;
							}
						}
						IAP_CallBack.IAP_GetLimitsValidationCB(false);
					}catch(JSONException e){
						IAP_CallBack.IAP_GetLimitsValidationCB(false);
					}
				}else{
					IAP_CallBack.IAP_GetLimitsValidationCB(false);
				}
			}
		});
	}
	
	/**
	 * Order matters: the feed is marked loaded and 10/0 is published before the reload callback. A
	 * sent message then moves the result to 2, and any pending verification runs last.
	 */
	public static void resumeLastModuleStateAfterRefreshFeed(){
		feedLoaded = true;
		
    	setResult(10);
		setError(0);
		
		if(reloadPending){
    		IAP_CallBack.IAP_OnReLoadFeedCallback();
    		reloadPending = false;
    	}
		
		if(checkMessageSent())
			setResult(2);
	    
	    CheckPendingVerification();
	}
	
	/**
	 * Runs only when a package id and a stored billing type exist and the restored billing's
	 * purchase isn't verified. Offline with a pending purchase it sets 11/-1, and otherwise it
	 * verifies.
	 */
	public static void CheckPendingVerification(){
		try{
			int packageId = GetPackageIDPurchased();
			String packageType = GetPackageTypePurchased();
			if(packageId >= 0 && packageType != null){
				String lastBillingType = RMS.getLastBillingType();
				if(!SUtils.isValidString(lastBillingType))
					return;
				
				BaseBilling billing = BillingFactory.CreateBilling(lastBillingType);
				billing.shortcode = billing.loadSavedState();
				if(billing.isPurchaseVerified())
					return;
				
				if(billing.hasPendingPurchase()){
					if(!Device.hasConnectivity()){
						setResult(11);
						setError(-1);
						return;
					}
					billing.verifyPurchase(false);
				}
			}
		}catch(Exception e){ }
	}
	
	/**
	 * Marks the redeem unlocked in memory and under rmsKeys[4], then rebuilds the last billing
	 * from storage. It buys again at once unless the stored flow is 7 or the bill type is MO. In
	 * those cases it first asks the user in a dialog.
	 */
	public static void redeemCode(){
		instance.m_redeemUnlocked = true;
		RMS.rmsSave(AppConfig.rmsKeys[4], "1");
		
		final BaseBilling billing = BillingFactory.CreateBilling(RMS.getLastBillingType());
		billing.shortcode = billing.loadSavedState();
		billing.billType = RMS.getLastBillType();
		final int flowType = RMS.getLastFlowType();
		
		// The JAD MO switch overrides the stored bill type.
		if(isBillTypeMOEnabled())
			billing.billType = SUtils.getStringRS(R.string.k_BillTypeMO);
		
		final boolean isBillTypeMO = billing.billType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_BillTypeMO));
		
		if(flowType != 7 && !isBillTypeMO){
			billing.purchase(billing.getPurchaseContentId());
			return;
		}
		
		setResult(1);
		instance.m_mainActivity.runOnUiThread(new Thread(){
			public void run()
			{
				String message;
				String yesText;
				int noTextId;
				if(instance.m_language != null && instance.m_language.equalsIgnoreCase("ar")){
					message = SUtils.getLocalizedString(R.string.cnt_resend_confirmation_india_ar);
					yesText = SUtils.getLocalizedString(R.string.btn_yes_ar);
					noTextId = R.string.btn_no_ar;
				}else{
					message = SUtils.getLocalizedString(R.string.cnt_resend_confirmation_india);
					yesText = SUtils.getLocalizedString(R.string.btn_yes);
					noTextId = R.string.btn_no;
				}
				String noText = SUtils.getLocalizedString(noTextId);
				
				int maxLines = 7;
				// MO without flow 7 replaces the resend text with the MO text and converts its
				// backslash-n sequences.
				if(isBillTypeMO && flowType != 7){
					message = SUtils.getLocalizedString(R.string.resend_MO_confirmation).replace("\\n", System.getProperty("line.separator"));
				}
				
				if(instance.m_language != null && instance.m_language.equalsIgnoreCase("th")){
					message = message.replace("|", "");
				}
				
				if(SUtils.getContext().getResources().getConfiguration().orientation == 1){
					maxLines = 10;
				}
				
				instance.m_currentDialog = null;
				instance.m_currentDialog = new Dialog(instance.m_mainActivity);
				instance.m_currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				instance.m_currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				instance.m_currentDialog.setContentView(R.layout.iap_layout_osconfirmation);
				instance.m_currentDialog.setCancelable(false);
				instance.m_currentDialog.setTitle(null);
				
				Button b1 = (Button) instance.m_currentDialog.findViewById(R.id.button1);
				Button b2 = (Button) instance.m_currentDialog.findViewById(R.id.button2);
				TextView tView = (TextView) instance.m_currentDialog.findViewById(R.id.textView1);
				LinearLayout lLayout = (LinearLayout) instance.m_currentDialog.findViewById(R.id.TextLayout);
				LinearLayout buttonLayout = (LinearLayout) instance.m_currentDialog.findViewById(R.id.buttonLayout);
				
				int dialogwidth = ((WindowManager) SUtils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				ViewGroup.LayoutParams params = lLayout.getLayoutParams();
				if(dialogwidth > 700 && SUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					params.width = dialogwidth * 70 / 100;
				}
				
				tView.setMaxLines(maxLines);
				tView.setTextSize(16.0F);
				tView.setMovementMethod(ScrollingMovementMethod.getInstance());
				tView.setText(message);
				b2.setText(yesText);
				b1.setText(noText);
				b2.setTransformationMethod(null);
				b1.setTransformationMethod(null);
				
				// Yes buys again with the saved content id. No or back leaves result 2 with error
				// -100.
				b2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View _view){
						billing.purchase(billing.getPurchaseContentId());
						instance.m_currentDialog.dismiss();
					}
				});
				
				b1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View _view){
						instance.m_currentDialog.dismiss();
						setResult(2);
						setError(-100);
					}
				});
				
				instance.m_currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
						if ((i == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
							instance.m_currentDialog.dismiss();
							setResult(2);
							setError(-100);
						}
						return true;
					}
				});
			}
		});
		
		// wait until the dialog is initialized
		instance.m_mainActivity.runOnUiThread(new Thread(){
			public void run()
			{
				while((instance == null) || (instance.m_currentDialog == null));
				instance.m_currentDialog.show();
			}
		});
	}

	public static boolean checkEntryIdItem(String entryID) {
		try{
			if(instance.serverInfo.shopProfile.getItemByEntryId(entryID) != null)
				return true;
			
		}catch(Exception e){ }

		return false;
	}
	
	static public String getEntryIdItem(int index, String itemType){
		try{
			Hashtable<Integer, ProductCatalog> item = instance.serverInfo.shopProfile.getItems(itemType.toLowerCase());			
			ProductCatalog pP = item.get(index);
			String strValue = pP.entryId;			
			return strValue;
		}
		catch(Exception e){ }	
		
		return null;
	}	
	
	public static void addRestoreItem(String contentId){
		addRestoreItem(contentId, "", "", "");
	}
	
	/**
	 * Finds the product whose billing content id matches and records the restore through its
	 * billing. When nothing matches, match stays null and the exception is swallowed, so nothing
	 * is recorded.
	 */
	public static void addRestoreItem(String contentId, String orderId, String carrierName, String extraInfo){
		try{
			if(instance.serverInfo.shopProfile != null && !instance.serverInfo.shopProfile.hasNoItems()){
				ProductDetails profile = instance.serverInfo.shopProfile;
				ProductCatalog match = null;
				if(contentId != null){
					Enumeration<?> keys = profile.allProducts.keys();
					while(keys.hasMoreElements()){
						ProductCatalog candidate = profile.allProducts.get(keys.nextElement());
						if(contentId.equals(candidate.getBilling().contentId)){
							match = candidate;
							break;
						}
					}
				}
				BaseBilling billing = match.getBilling();
				if(billing != null){
					billing.addRestoreItem(contentId, orderId, carrierName, extraInfo, true);
				}
			}
		}catch(Exception e){ }
	}
	
	/**
	 * "info" may be an array or a single object. Item types that are not consumable in the objects
	 * table are added to restoredItems, once each.
	 */
	public static void crmRestoreNCI(String data){
		try{
			JSONObject object = new JSONObject(data);
			JSONArray array = new JSONArray();
			try{
				array = object.getJSONArray("info");
			}catch(Exception e){
				array.put(object.getJSONObject("info"));
			}
			
			for(int i = 0; i < array.length(); i++){
				JSONObject jsonObject = array.getJSONObject(i);
				String itemType = "";
				if(jsonObject.has("item_type")){
					itemType = jsonObject.getString("item_type");
				}else if(jsonObject.has("item")){
					itemType = jsonObject.getString("item");
				}
				
				if(!GetParamIAPObject(itemType, "consumable").equalsIgnoreCase("true") && !restoredItems.contains(itemType)){
					restoredItems.add(itemType);
				}
			}
		}catch(Exception e){ }
	}
	
	/**
	 * Builds a record from the content id, transaction id and info. It adds the item type when the
	 * id, or the id inside a single info object, matches a product entry id.
	 */
	public static void crmRestoreInfoNCI(String contentId, String data){
		try{
			JSONObject object = new JSONObject(data);
			JSONObject restoreInfo = new JSONObject();
			restoreInfo.put("content_id", contentId);
			restoreInfo.put("transaction_id", object.getString("transaction_id"));
			
			String itemId = null;
			if(object.has("id")){
				restoreInfo.put("id", object.getString("id"));
				itemId = object.getString("id");
			}
			
			try{
				restoreInfo.put("info", object.getJSONArray("info"));
			}catch(Exception e){
				restoreInfo.put("info", object.getJSONObject("info"));
				itemId = object.getJSONObject("info").getString("id");
			}
			
			if(itemId != null){
				ProductCatalog item = instance.serverInfo.shopProfile.getItemByEntryId(itemId);
				if(item != null){
					restoreInfo.put("item_type", item.itemType);
				}
			}
			
			restoredInfos.add(restoreInfo.toString());
		}catch(Exception e){ }
	}
	
	/**
	 * Builds the purchases URL from the CRM URL up to "index.php". For example,
	 * ".../api/index.php?x" gives ".../api/purchases/". A "null:null" credential is sent as empty.
	 * The nonce is kept on the request handler so the response hash can be checked against it.
	 */
	public static void downloadManagedPurchedItems(){
		IABRequestHandler.getInstance();
		StringBuffer buffer = new StringBuffer();
		
		String credential = Links.IAP_GetUserCredential();
		if(TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")){
			credential = "";
		}
		
		String crmUrl = Links.IAP_GetCRMUrl();
		String url = crmUrl.substring(0, crmUrl.indexOf("index.php")) + "purchases/";
		
		buffer.append("&" + SUtils.getStringRS(R.string.k_getParamAccountId) + "=" + encodeString(credential));
		
		String deviceId = Device.getDeviceId();
		String hdidfv = Device.getDeviceId("HDIDFV");
		
		if(Get_HDIDFV_Update() != 2){
			buffer.append("&" + SUtils.getStringRS(R.string.k_getParamIMEI) + "=" + encodeString(deviceId));
		}
		if(Get_HDIDFV_Update() != 0){
			buffer.append("&" + SUtils.getStringRS(R.string.k_getParamHDIDFV) + "=" + encodeString(hdidfv));
		}
		
		String params = "non_consumables" + buffer.toString();
		
		JSONObject headers = new JSONObject();
		try{
			headers.put(SUtils.getStringRS(R.string.k_headerCredential), credential);
			if(Get_HDIDFV_Update() != 2){
				headers.put(SUtils.getStringRS(R.string.k_headerIMEI), Device.getDeviceId());
			}
			if(Get_HDIDFV_Update() != 0){
				headers.put(SUtils.getStringRS(R.string.k_headerHDIDFV), Device.getDeviceId("HDIDFV"));
			}
			
			String nonce = CRMUtils.NounceGenerator();
			headers.put(SUtils.getStringRS(R.string.k_headerXApp), getDemoCode());
			headers.put(SUtils.getStringRS(R.string.k_headerXAppVersion), getVersionNumber());
			headers.put(SUtils.getStringRS(R.string.k_headerXAppProductId), Links.IAP_GetProjectId());
			headers.put(SUtils.getStringRS(R.string.k_headerXAppNounce), nonce);
			headers.put(SUtils.getStringRS(R.string.k_headerAccept), iapContentType);
			headers.put(SUtils.getStringRS(R.string.k_headerContentType), iapContentType);
			IABRequestHandler.getInstance().nonce = nonce;
		}catch(JSONException e){ }
		
		IABRequestHandler.getInstance().sendRequest(url, params, headers.toString(), new ResponseListener() {
			@Override
			public void onResponse(Bundle data) {
				if(data.getInt("a5") == 1){
					try{
						String content = data.getString("a4");
						String responseHeaders = data.getString("a7");
						JSONArray array = new JSONArray(content);
						
						// only accept the list when the response hash is valid
						if(array.length() > 0 && CRMUtils.CheckMD5Hash(content, IABRequestHandler.getInstance().nonce,
								SUtils.getJSONValue(responseHeaders, SUtils.getStringRS(R.string.k_headerXInAppHash)),
								IAPLib.getIAPCRMKey())){
							try{
								BaseBilling billing = null;
								Hashtable<String, ProductCatalog> products = IAPLib.instance.serverInfo.shopProfile.getProductTable();
								if(products != null){
									Enumeration<String> keys = products.keys();
									while(keys.hasMoreElements()){
										ProductCatalog product = products.get(keys.nextElement());
										if(product != null){
											billing = product.getBilling();
											break;
										}
									}
								}
								
								if(billing != null){
									for(int i = 0; i < array.length(); i++){
										JSONObject jsonObject = array.getJSONObject(i);
										billing.addRestoreItem(jsonObject.getString("content_id"), jsonObject.getString("order_id"), billing.getCarrierName(), "", true);
									}
								}
							}catch(Exception e){ }
						}
					}catch(JSONException e){ }
					
					IAPLib.GetListItemsRestoreCB();
					IAPLib.setResult(10);
					IAPLib.restoreStatus = 0;
				}else{
					data.getInt("a6");
					// A failed request also sets result 10, with restoreStatus -2 and no list
					// callbacks.
					IAPLib.setResult(10);
					IAPLib.restoreStatus = -2;
				}
			}
		});
	}
	
	/**
	 * Loads the salt key first, then downloads the hash list once, blocking while it polls every
	 * 20 ms. The list is read from the JSON array named by the service key, and any failure leaves
	 * the list as it was.
	 */
	public static void downloadHKServices(){
		
		try{
			hkSaltKeyValue = GetIAPKey(SUtils.getStringRS(R.string.k_SaltKey));
			
			if(hkServicesList.isEmpty()){
				Device device = new Device();
				XPlayer player = new XPlayer(device, true);
				
				String tempUrl = SUtils.getStringRS(R.string.k_HKURL);
				
				player.httpRequest.reset();				
							
				int statusCode = -100;
				player.responseCode = statusCode;
				player.requestStartTime = System.currentTimeMillis();
				player.httpRequest.execute(tempUrl, "");
				
				//For Synchronous request
				while(true){
					HttpRequest request = player.httpRequest;
					boolean result = false;
					if(!request.busy){
						if(!request.finished){
							String hkServicesListTemp = request.response;
							
							if(hkServicesListTemp != null && hkServicesListTemp != ""){
								try{
									JSONObject json = new JSONObject(hkServicesListTemp);
									JSONArray jsonArray = json.optJSONArray(GetIAPKey(SUtils.getStringRS(R.string.k_ServiceKey)));
									
									for(int i = 0; i < jsonArray.length(); i++){
										hkServicesList.add(jsonArray.getString(i));								
									}							
								}
								catch (JSONException e) {
									
								}						
							}
						}
						
						result = true;
					}
					
					if(result){
						return;
					}
					
					try{
						Thread.sleep(20);	
					} catch (Exception e)				{ 
					}
				}
			}
		}catch(Exception e){}		
	}

    public static boolean isTransactionInProgress() {
        return transactionInProgress;
    }

    public static void markTransactionInProgressStatus() {
        transactionInProgress = true;
    }

    public static void clearTransactionInProgressStatus() {
        transactionInProgress = false;
    }
    
	/**
	 * Resets the SMS flags, issues and stores a new unlock token, clears the stored SMS, redeem
	 * and rmsKeys[5] flags and ends the transaction.
	 */
	public static void cleanStatus(){
		instance.m_smsBeingSent = false;
		instance.m_sendSMSStarted = false;
		instance.m_unlockCode = SUtils.TokenGenerator();
		RMS.rmsSave(AppConfig.rmsKeys[1], instance.m_unlockCode);
		instance.m_smsSent = false;
		RMS.rmsSave(AppConfig.rmsKeys[0], "0");
		instance.m_redeemUnlocked = false;
		RMS.rmsSave(AppConfig.rmsKeys[4], "0");
		RMS.rmsSave(AppConfig.rmsKeys[5], "0");
		clearTransactionInProgressStatus();
	}
	
	/**
	 * Clears the stored item index, type and rmsKeys[3], then returns to 10 if a feed is loaded or
	 * 0 otherwise, with error -19.
	 */
	public static void reset(){
		RMS.rmsSave(AppConfig.rmsKeys[2], "");
		RMS.rmsSave(AppConfig.rmsKeys[6], "");
		RMS.rmsSave(AppConfig.rmsKeys[3], "");
		setResult(feedLoaded ? 10 : 0);
		cleanStatus();
		setError(-19);
	}
    
	/**
	 * Blocks, polling every 20 ms, until the request is done. It returns the HTTP response code,
	 * or -2 on any exception.
	 */
	public static int downloadManagedContentsList(){
		try{
			Device device = new Device();
			XPlayer player = new XPlayer(device, true);
			
			String tempUrl = SUtils.getStringRS(R.string.k_ManageURL);
			
			player.requestUrl(tempUrl);

			while(!player.isDone()){
				try{
					Thread.sleep(20);	
				} catch (Exception e)				{ 
				}
			}
			
			return player.responseCode;
		}catch(Exception e){
			return -2;
		}	
	}

	public static void setAgeUser(int inUser) {
		ageUser = inUser;
	}

	/**
	 * Values of zero or below read as 0.
	 */
	public static int getAgeUser() {
		return (ageUser <= 0) ? 0 : ageUser;
	}
	
	public static boolean isRedeemUnlocked() {
		return instance.m_redeemUnlocked;
	}
	
	public static void setRedeemUnlocked(boolean redeemUnlocked) {
		instance.m_redeemUnlocked = redeemUnlocked;
	}
	
	public static boolean isSMSBeingSent() {
		return instance.m_smsBeingSent;
	}
	
	public static void setSMSBeingSent(boolean smsBeingSent) {
		instance.m_smsBeingSent = smsBeingSent;
	}
	
	public static boolean isSMSSent() {
		return instance.m_smsSent;
	}
	
	public static void setSMSSent(boolean smsSent) {
		instance.m_smsSent = smsSent;
	}
	
	public static boolean isSendSMSStarted() {
		return instance.m_sendSMSStarted;
	}
	
	public static void setSendSMSStarted(boolean sendSMSStarted) {
		instance.m_sendSMSStarted = sendSMSStarted;
	}
	
	public static boolean itemUnlockedSilent() {
		return false;
	}

	/**
	 * Adds the encrypted money spent to the URL. It then adds the stored profile id in plain text,
	 * or the encrypted last currency when there is no profile id. Null or empty input gives null,
	 * and a failure returns the URL built so far.
	 */
	public static String getCustomerURL(String strCustomerURL) {
		if(strCustomerURL == null || strCustomerURL.equals(""))	return null;
			
		try{
			String strMoneySpent = RMS.getMoneySpent();
			
			if(strMoneySpent != null){
				String strEncryMoneySpent = XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(strMoneySpent.getBytes(), GetIAPKey(SUtils.getStringRS(R.string.k_kcc))));				
				strCustomerURL = strCustomerURL + "&" + SUtils.getStringRS(R.string.k_kCCTotalMoneyParamName) + strEncryMoneySpent;
				
				String strProfileID = RMS.getProfileID();
				
				if (strProfileID != null && !strProfileID.equals("")) {
					strCustomerURL = strCustomerURL + "&" + SUtils.getStringRS(R.string.k_kCCProfileIdParamName) + strProfileID;
				} else {
		            String strEncryCurrency = XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(RMS.getLastCurrency().getBytes(), GetIAPKey(SUtils.getStringRS(R.string.k_kcc))));	                
		            strCustomerURL = strCustomerURL + "&" + SUtils.getStringRS(R.string.k_kCCCurrencyParamName) + strEncryCurrency;
				}
			}
		}
		catch (Exception e) {
		}
							
		return strCustomerURL;
	}
	
	/**
	 * Must run on the main thread, which is where Init posts it. Both buttons finish
	 * initialization, and only OK stores the typed operator.
	 */
	public static void showInputSimOperatorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(SUtils.getContext());
		builder.setTitle("Input Fake Sim Operator");
		final EditText input = new EditText(SUtils.getContext());
		input.setInputType(2);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				IAPLib.fakeSimOperator = input.getText().toString();
				IAPLib.instance.m_initialized = true;
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
				IAPLib.instance.m_initialized = true;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Settings opens the app's details page and restores 10/0. Continue sets 3/-16. Back only
	 * shows a toast, because the dialog can't be cancelled.
	 */
	public static void showWarningPermissionDialog(String permission){
		String message = "";
		if(permission.equals("android.permission.SEND_SMS")){
			String title = "" + SUtils.getLocalizedString(R.string.GP_DENY_SMS);
			message = title + "\n" + SUtils.getLocalizedString(R.string.GP_DESCRIPTION_CONTINUE);
		}else if(permission.equals("android.permission.READ_PHONE_STATE")){
			String title = "" + SUtils.getLocalizedString(R.string.GP_DENY_PHONE);
			message = title + "\n" + SUtils.getLocalizedString(R.string.GP_DESCRIPTION_CONTINUE);
		}
		
		AlertDialog dialog = new AlertDialog.Builder(SUtils.getContext())
				.setNegativeButton(SUtils.getLocalizedString(R.string.GP_SETTING), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialogInterface, int which){
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.parse("package:" + SUtils.getContext().getPackageName()));
						SUtils.getContext().startActivity(intent);
						IAPLib.setResult(10);
						IAPLib.setError(0);
					}
				})
				.setPositiveButton(SUtils.getLocalizedString(R.string.GP_CONTINUE), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialogInterface, int which){
						IAPLib.setResult(3);
						IAPLib.setError(-16);
					}
				})
				.setTitle(SUtils.getLocalizedString(R.string.GP_DENIED))
				.setMessage(message)
				.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_BACK) {
					Toast.makeText(SUtils.getContext(), R.string.GP_CANNOT_GO_BACK, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		dialog.show();
	}
	
	static public String getDemoCode(){
		return SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameCodeIGP));
	}
	
	static public String getVersionNumber(){
		return instance.m_versionNumber;
	}
	
	static public String getChannelID(){
		return SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADChannelID));
	}

	/**
	 * URL-encodes the value as UTF-8. On failure, including a null value, it returns the input
	 * unchanged.
	 */
	public static String encodeString(String value) {
		
		String result;
		
		try {
			result = URLEncoder.encode(value, "UTF-8");
		}
		catch(Exception e) {
			result = value;
		}
		
		return result;
	}

	//get item json string
	public static String getItemJson(String itemId) {
		String json = null;
		
		try{
			ProductCatalog pCatalog = instance.serverInfo.shopProfile.getItemByEntryId(itemId);
			String price = pCatalog.getBilling().getDisplayPrice();
			String jsonStr = pCatalog.toJson();
			JSONObject jo = new JSONObject(jsonStr);
			
			try{
				JSONArray atrs = jo.getJSONArray("billing_methods");
				for (int i = 0; i < atrs.length(); i++) {
					JSONObject j = atrs.getJSONObject(i);
					j.put("display_price", price);					
				}
				jo.put("billing_methods", atrs);
			
			}
			catch (Exception e) {
			}		
			
			json = jo.toString();
		}
		catch(Exception e){
			
		}		
		return json;
	}
}
