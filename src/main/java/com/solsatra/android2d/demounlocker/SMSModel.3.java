package com.solsatra.android2d.demounlocker;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import shared.sms.billing.core.BillingProfile;
import app.sms.FeatureFlags;
import app.sms.UnlockPurchaseThread;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.ArrayList;

public class SMSModel
{
	public static boolean buyDialogRequired;
	public static boolean carrierSelectionShown;
	public static String enteredUnlockCode = "";
	public static String ageEventPending = "";
	public static boolean unlockPending;
	public static boolean glClubEnabled;
	public static boolean genderAdsEnabled;
	public static SMSProfileManager profileManager;
	public static SMSLocaleManager localeManager;
	public static int currentLayoutId = -1;

	public static String activityClassName;
	
	public static long demoStartTime;

	public static final Uri magicBoxUri = Uri.parse("content://com.solsatra.android.magicbox");
	public static boolean magicBoxConnected = false;
	public static boolean demoTimerRunning = false;
	public static boolean buyDialogShowing = false;
	public static String []latamMccList = new String [] {"750","702","704","706","708","710","712","714","372","716","334","368","722","724","730","732","734","736","738","740","340","744","746","748","362","330"};
	
	//SMS
	public static String languageCode = "";// en, de, tr, ...
	public static String billingCode = "";
	public static String ageGateCode = "";
	public static boolean keepWindowBackground = true;
	public static boolean codeEntryMode = false;
	public static boolean actionProfilesEnabled = false;
	public static boolean isPromoState = false;
	public static boolean gameUnlockedFlag = false;
	public static boolean balanceLow = false;	
	public static boolean adsDismissed = false;
	
	public static int gender = 0;
	public static boolean ageInvalid = false;
	public static boolean genderSelected = false;

	public ArrayList<Button> menuButtons;
	public boolean firstShow = true;
	public Dialog popupDialog = null;

	public View.OnClickListener popupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String[] permissions = null;
			int viewId = 0;
			String tag;
			try
			{
				viewId = view.getId();
				tag = (String) view.getTag();
			}
			catch (Exception ex)
			{
				tag = null;
			}
			switch (viewId)
			{
				case R.id.button_cancel_popup:
				case R.id.button_popup_confirm_later:
					popupDialog.dismiss();
					if (SMS.fromFullGame)
					{
						comeBackFullGame();
						return;
					}
					if (tag != null && tag.equalsIgnoreCase("exit"))
					{
						Start.instance.exitGame();
					}
					return;
				case R.id.button_popup_confirm_buy:
					popupDialog.dismiss();
					break;
				case R.id.button_sms_change_billing:
					popupDialog.dismiss();
					setLayout(R.layout.layout_sms_sent_failed_india);
					return;
				case R.id.button_sms_try_again:
					popupDialog.dismiss();
					if (!DemoUnlock.hasPermissionSMS())
					{
						Start.model.setLayout(R.layout.layout_sms_sending);
						DemoUnlock.StartCheckingPermissionSMS();
						return;
					}
					// Dual SIM devices need the phone state to pick the slot
					if (SimUtil.getSimCount() > 1 && !DemoUnlock.hasPermissionReadPhoneState())
					{
						ArrayList<String> list = new ArrayList<>();
						list.add("android.permission.READ_PHONE_STATE");
						if (list.size() > 0)
						{
							permissions = list.toArray(new String[list.size()]);
						}
						if (permissions != null)
						{
							Start.instance.requestPermissions(permissions, 0);
						}
						return;
					}
					break;
				default:
					return;
			}
			startPurchase();
		}
	};

	public static boolean CheckMCCLatam() {
		SMSDevice smsDevice = getSimDeviceInfoFormCurrentSlot();
        if (smsDevice != null) {
			for (int i = 0; i < latamMccList.length; ++i) {
				if (latamMccList[i].equalsIgnoreCase(smsDevice.mcc)) {
					return true;
				}
			}
		}
		return false;
	}
	public static void LoadDynamicProfileInSilent(int slotId)
	{
		if(getSMSProfileListFormSlot(slotId).profile != null && getSMSProfileListFormSlot(slotId).profile.state.loaded)
			getSMSProfileListFormSlot(slotId).profile.reset();

		if(getSMSProfileListFormSlot(slotId).loadThread !=null)
		{
			if(getSMSProfileListFormSlot(slotId).loadThread !=null)
			{
				try
				{
					getSMSProfileListFormSlot(slotId).loadThread.join();
				}
				catch(Exception ex){}
			}
		}
		
		getSMSProfileListFormSlot(slotId).loadThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					getSMSProfileListFormSlot(slotId).loadProfiles();
					
				    getSMSProfileManagerFormSlot(slotId).loadDynamicProfilesSilently(getSMSProfileListFormSlot(slotId).profile);
				} 
				catch (Exception ex)
				{
					SMSUtils.log("3 *********** loadTnBProfile() Exception: "+ex);
				}
			}
		});
		getSMSProfileListFormSlot(slotId).loadThread.start();
	}

	public static void applyProfileDefault(SMSModel model, BillingProfile profile)
	{
		model.applyProfile(profile, false);
	}

	public static void checkUnlockCode(SMSModel model)
	{
		String code = ((EditText) Start.instance.findViewById(R.id.editText_input_code)).getText().toString();
		enteredUnlockCode = code;
		if (!SMSUtils.UnlockCodeGenerator(SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE")).equals(enteredUnlockCode))
		{
			if (codeEntryMode)
			{
				model.setLayout(R.layout.layout_input_wrong_code);
			}
			else
			{
				TextView wrongCodeView = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
				wrongCodeView.setText(R.string.MAINTEXT_UNLOCK_FAILED);
				wrongCodeView.setVisibility(View.VISIBLE);
				((Button) Start.instance.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
			}
		}
		else
		{
			enteredUnlockCode = "";
			SMSUtils.setPreference("PREFERENCES_GAME_UNLOCKED", Boolean.TRUE);
			model.setLayout(R.layout.layout_unlocked);
			try
			{
				// Scan the inbox for the unlock message once an SMS has been sent
				if (keepWindowBackground && FeatureFlags.readInboxOnUnlock && SMSUtils.getPreferenceBoolean("PREFERENCES_SMS_WAS_SENT", false))
				{
					SMSUtils.log("********* Read SMS from inbox 3 *********");
					Uri uri = Uri.parse("content://sms/inbox");
					Cursor cursor = Start.instance.getContentResolver().query(uri, null, null, null, null);
					String body;
					do
					{
						if (!cursor.moveToNext())
						{
							break;
						}
						body = cursor.getString(cursor.getColumnIndex("body"));
						SMSUtils.log(" SMS content :" + body);
					}
					while (!SMSUtils.validateUnlockCode(body));
				}
			}
			catch (Exception ex)
			{
				SMSUtils.log("********* Read SMS from inbox : Exception: 3 " + ex);
			}
			SMSGLOT3.sendBuyEvent();
		}
	}

	public static void trySendUnlockSms(SMSModel model)
	{
		if (((TelephonyManager) Start.instance.getSystemService("phone")).getSimCountryIso().equals("") && !FeatureFlags.ignoreSimCheck)
		{
			model.setLayout(R.layout.layout_sms_sent_failed);
		}
		else
		{
			Start.isSmsPermissionRequested = true;
			Start.instance.sendUnlockSms();
		}
	}

	public static void submitAgeGate(SMSModel model)
	{
		EditText ageText = (EditText) Start.instance.findViewById(R.id.editText_Age);
		int checkedRadioButtonId = ((RadioGroup) Start.instance.findViewById(R.id.radiogroup_gender)).getCheckedRadioButtonId();
		if (checkedRadioButtonId == R.id.radio_male)
		{
			gender = 1;
		}
		else if (checkedRadioButtonId == R.id.radio_female)
		{
			gender = 2;
		}
		else
		{
			gender = 0;
		}
		if (!TextUtils.isEmpty(ageText.getText()) && !ageText.getText().toString().equalsIgnoreCase("0")
				&& !ageText.getText().toString().equalsIgnoreCase("00"))
		{
			ageInvalid = false;
		}
		else
		{
			ageInvalid = true;
		}
		if (gender == 0)
		{
			genderSelected = false;
		}
		else
		{
			genderSelected = true;
		}
		int layoutId;
		if (!ageInvalid && genderSelected)
		{
			int age = Integer.parseInt(ageText.getText().toString());
			if (SMSUtils.isBlockAccessGame(age))
			{
				Start.instance.showDialog(8);
				return;
			}
			ageEventPending = "";
			SMSUtils.setPreference("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.TRUE);
			String ageGate = ageGateCode;
			if (ageGate != null && !ageGate.equalsIgnoreCase(""))
			{
				UtilsWrapper.setAgeGate(age);
			}
			else
			{
				DemoUnlock.setUserAge(age);
			}
			UtilsWrapper.setGenderGate(gender);
			SMSGLOT3.sendAgeEvent(age, gender);
			if (genderAdsEnabled)
			{
				DemoUnlock.setGenderAds(gender);
			}
			if (DemoUnlock.ageGateRequestedByGame || DemoUnlock.ageGateRequestedOnResume)
			{
				DemoUnlock.ageGateRequestedByGame = false;
				DemoUnlock.ageGateRequestedOnResume = false;
				if (SMSUtils.getGameInstance() != null)
				{
					comeBackFullGame();
					return;
				}
				model.startGame();
				return;
			}
			if (gameUnlockedFlag || SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED"))
			{
				model.startGame();
				return;
			}
			layoutId = R.layout.layout_main_menu;
		}
		else
		{
			layoutId = R.layout.layout_wrong_age;
		}
		model.setLayout(layoutId);
	}

	public static boolean checkMCCMNC(String mccmnc)
	{
		return checkMCCMNC(mccmnc, getSimDeviceInfoFormCurrentSlot().mcc, getSimDeviceInfoFormCurrentSlot().mnc);
	}
	public static boolean checkMNC(String mccmnc)
	{
		if(mccmnc != null && mccmnc.length() > 0)
		{
			boolean matchedOperator = false;
			if(getSimDeviceInfoFormCurrentSlot().mnc != null && getSimDeviceInfoFormCurrentSlot().mnc.length() > 0)
			{
				mccmnc = mccmnc.substring(mccmnc.indexOf("<")+1, mccmnc.indexOf(">"));
				String []tempMccmnc = mccmnc.split("\\|");
				if(tempMccmnc != null)
				{
					for(int i = 0; i < tempMccmnc.length; i++)
					{
						if(tempMccmnc[i].equalsIgnoreCase(getSimDeviceInfoFormCurrentSlot().mnc))
						{
							matchedOperator = true;
							break;
						}
					}
				}
			}
		
			return matchedOperator;
		}
		else
		{
			return false;
		}
 	}
		
	public static Dialog createBuyConfirmationDialog() 
	{
		SMSUtils.log(" *********** createBuyConfirmationDialog ***********");
		
		buyDialogShowing = true;
		
		String profileID = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(18);
		String languageCode = SMSModel.languageCode;
		if(TextUtils.isEmpty(languageCode)){
			languageCode = SMSLocaleManager.deviceLocale.getLanguage();
		}
		
		final Dialog confirmDialog = new Dialog(Start.instance);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final int layout = SMSModel.getBuyConfirmationLayout();
		confirmDialog.setContentView(layout);
		confirmDialog.setCancelable(false);
		confirmDialog.setTitle(null);
		
		Button later = (Button)confirmDialog.findViewById(R.id.button_later);		
		Button ok = (Button)confirmDialog.findViewById(R.id.button_ok);
		
		
		TextView tv = (TextView)confirmDialog.findViewById(R.id.textView1);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());

		String popupText = getCurrentProfileProperty(14,2);
		
		if (popupText == null || popupText.equalsIgnoreCase("null") || popupText.equalsIgnoreCase("") || !UtilsWrapper.hasConnectivity())
		{
			popupText = profileManager.getProfileText(profileID, "unlock_buy_screen", "any", languageCode);
		}
		
		String price = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
		String shortCode = Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(12);
		if (price != null && !price.equalsIgnoreCase(""))
		{
			popupText = popupText.replace("<formatted_price>", price);
			popupText = popupText.replace("<formatted price>", price);
			popupText = popupText.replace("<price>", price);
		}
		if (shortCode != null && !shortCode.equalsIgnoreCase(""))
		{
			popupText = popupText.replace("<shortcode>", shortCode);
		}
		popupText = popupText.replace("<product_name>", Start.instance.getResources().getString(R.string.app_name));
		popupText = popupText.replaceAll("\n", "<BR>");
		
		tv.setText(Html.fromHtml(popupText));
		
		String okText = getCurrentProfileProperty(14,8);
		if (okText == null || okText.equalsIgnoreCase("") || Start.model.getSMSProfileManagerFormCurrentSlot().profilesReady)
		{
			okText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "ok", "any", languageCode).replace("<br>", "");
		}
		ok.setText(Html.fromHtml(okText));
		
		String layerText = getCurrentProfileProperty(14,9);
		if (layerText == null || layerText.equalsIgnoreCase("") || Start.model.getSMSProfileManagerFormCurrentSlot().profilesReady)
		{
			layerText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "later", "any", languageCode).replace("<br>", "");
		}
		later.setText(Html.fromHtml(layerText));
		
		if ((currentLayoutId == R.layout.layout_sms_sent_failed) || (buyDialogRequired))
		{
			if (!actionProfilesEnabled || Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null || (Start.model.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null && getCurrentProfileProperty(15) == null))
			{
				return null;
			}
			if (Integer.parseInt(getCurrentProfileProperty(15)) == 7)
			{
				String resendText = getCurrentProfileProperty(14,11);
				if (resendText == null || resendText.equalsIgnoreCase(""))
				{
					resendText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "resend_confirm", "any", languageCode);
				}
				tv.setText(resendText);
				
				Resources languageResources = getResourceLocalize(SMSModel.languageCode);
				ok.setText(languageResources.getString(R.string.COMMAND_YES));
				later.setText(languageResources.getString(R.string.COMMAND_NO));
			}
		}
		
		if(layout == R.layout.layout_buy_confirmation_german)
		{
			Button btn_tnc = (Button)confirmDialog.findViewById(R.id.button_tnc);
			String tncButtonText = getCurrentProfileProperty(14,10);
			if (tncButtonText == null || tncButtonText.equalsIgnoreCase(""))
			{
				tncButtonText = Start.model.getSMSProfileManagerFormCurrentSlot().getProfileText(profileID, "tnc_title", "any", languageCode);
			}
			btn_tnc.setText(tncButtonText);
			btn_tnc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				confirmDialog.dismiss();
				SMSModel.setShowTermsRequested(true);
				Start.model.setLayout(R.layout.layout_legal);
			}
			});
		}

		ok.setOnClickListener(new View.OnClickListener() 
		{
				public void onClick(View v) 
				{
					confirmDialog.dismiss();
					Start.isSmsPermissionRequested = false;
					String billingUrl = getCurrentProfileProperty(19);
					if(!TextUtils.isEmpty(billingUrl) && !billingUrl.equalsIgnoreCase("null") && !TextUtils.isEmpty(billingUrl)) {
						// Bill through the server instead of sending an SMS
						Start activity = Start.instance;
						Start.model.setLayout(R.layout.layout_sms_sending);
						Start.igpBillingRequested = true;
						String igpBillingUrl = getCurrentProfileProperty(19);
						String igpCode = getIGPCode();
						String profileId = getCurrentProfileProperty(0);
						String securityCode = SMSUtils.getPreferenceString("PREFERENCES_UNIQUE_CODE");
						String priceMode = isPromoState ? "PROMO" : "STANDARD";
						String profileType = Start.getProfileType();
						String serialKey = Start.getSerialKey();
						SMSUtils.log(" billingUrl " + igpBillingUrl);
						SMSUtils.log(" igpCode " + igpCode);
						SMSUtils.log(" profID " + profileId);
						SMSUtils.log(" security_code " + (securityCode == null ? "null" : "***"));
						SMSUtils.log(" price_mode " + priceMode);
						SMSUtils.log(" offline_profile " + profileType);
						SMSUtils.log(" downloadCode " + serialKey);
						new UnlockPurchaseThread(activity, igpBillingUrl, igpCode, profileId, securityCode, priceMode,
								profileType, serialKey).start();
					}else {
						Start.instance.sendUnlockSms();						
					}
				}
		});
		
		later.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				confirmDialog.dismiss();
			}
		});

		confirmDialog.setOnKeyListener(new Dialog.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
				{
					if(!buyDialogShowing)
					{
						dialog.dismiss();
					}
					else
						buyDialogShowing = false;
				}
				return false;
			}
		});
		return confirmDialog;
	}
}
