/*
 * Transparent activity that sends one text message, taking the number and body from the
 * SMS_SERVER_NUMBER and SMS_TEXT intent extras, and reports delivery through a SmsSentReceiver.
 * onCreate starts the send on a background thread. Meanwhile onWindowFocusChanged runs a 40-second
 * countdown that ends the activity with result code 2. The countdown is cancelled when focus is
 * lost and restarted from the time left when focus returns. The timer lives in a static field
 * shared by all instances.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;

import app.log.TextHelper;
import app.sms.SmsSentReceiver;

import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.R;

public class SMSSender extends Activity
{
	public String			serverNumber;
	public String			smsContent;
	public Activity		activity;
	public static CountDownTimer countDownTimer;
	/**
	 * Countdown budget of 40000 ms, set to the timer's time left on each onTick so it survives focus
	 * loss.
	 */
	public int remainingMillis = 40000;
	/**
	 * Tick length and threshold: with less than one tick left on refocus, the activity ends at
	 * once instead of starting a timer.
	 */
	public int tickIntervalMillis = 1000;

	// Stops the running countdown, if any.
	public static void cancelCountDown(SMSSender sender)
	{
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		SMSUtils.log("SMSSender: ***** onWindowFocusChanged() ***** " + "hasFocus: " + hasFocus);
		LowProfileListener.ActivateImmersiveMode(this);
		if (hasFocus)
		{
			// Regaining focus starts a new timer from what is left, e.g. 29000 ms after 12 ticks (the first comes at once);
			// under one tick, such as 600 ms, it finishes at once.
			if (remainingMillis > 0)
			{
				if (remainingMillis < tickIntervalMillis)
				{
					activity.setResult(2);
					finish();
					return;
				}

				countDownTimer = new CountDownTimer(remainingMillis, tickIntervalMillis)
				{
					@Override
					public void onFinish()
					{
						activity.setResult(2);
						finish();
					}

					@Override
					public void onTick(long millisUntilFinished)
					{
						SMSUtils.log("SMS - millisUntilFinished: " + millisUntilFinished);
						// Only ticks update the budget, so after a pause up to one tick of time
						// can be counted again.
						remainingMillis = (int) millisUntilFinished;
					}
				}.start();
			}
		}
		else if (countDownTimer != null)
		{
			// Cancelling leaves remainingMillis as it was, and the next focus gain resumes from
			// that value.
			countDownTimer.cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		Resources r = getResources();
		Drawable currentDesign = null;

		if (SMSModel.backgroundDrawable == null)
		{
			if (SMSModel.activeSlot == 0 && SMSModel.screenOrientation == 0)
				currentDesign = r.getDrawable(R.drawable.background_sms);
			else
				currentDesign = new InsetDrawable(r.getDrawable(R.drawable.background_sms),
				SMSModel.activeSlot,
				SMSModel.screenOrientation,
				SMSModel.screenHeight,
				SMSModel.screenDensity);

			getWindow().setBackgroundDrawable(currentDesign);
		}
		else
		{
			getWindow().setBackgroundDrawable(Start.model.backgroundDrawable);
		}
		// Replaces the background just chosen with a transparent one, so the window shows what
		// lies beneath.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.layout_transparent);

		serverNumber = activity.getIntent().getStringExtra("SMS_SERVER_NUMBER");
		smsContent = activity.getIntent().getStringExtra("SMS_TEXT");

		SMSUtils.log("***** m_strSMSServerNumber: " + serverNumber);
		SMSUtils.log("***** m_strSMSContent: " + smsContent);

		Thread sendThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The send runs off the main thread after a short delay; an interrupt only
					// makes it start sooner.
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{}

				sendSMS(serverNumber, smsContent);
			}
		});
		sendThread.start();
	}

	private void sendSMS(String p_smsNumber, String p_smsContent)
	{
		SMSUtils.log("SMSSender: ***** sendSMS()***** ");
		// The confirmation broadcast is limited to this package and immutable; it is the SMS_SENT
		// intent the receiver filters for.
		PendingIntent confirmPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT").setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);

		// API 33 and later use the registerReceiver overload that takes an export flag.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(new SmsSentReceiver(this), new IntentFilter("SMS_SENT"), RECEIVER_EXPORTED);
		else
			registerReceiver(new SmsSentReceiver(this), new IntentFilter("SMS_SENT"));

		SmsManager sms;
		// From API 22 with phone-state permission, the subscription in SMSModel.defaultSlot sends.
		// If that slot has no active subscription, or in any other case, the default manager
		// sends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && DemoUnlock.hasPermissionReadPhoneState())
		{
			TextHelper.appendIntAndLog(TextHelper.newBuilderWith("*****SMSSender: send SMS on slot "), SMSModel.defaultSlot);
			SubscriptionInfo infomation = SubscriptionManager.from(Start.instance).getActiveSubscriptionInfoForSimSlotIndex(SMSModel.defaultSlot);
			if (infomation != null)
			{
				sms = SmsManager.getSmsManagerForSubscriptionId(infomation.getSubscriptionId());
			}
			else
			{
				sms = SmsManager.getDefault();
			}
		}
		else
		{
			sms = SmsManager.getDefault();
		}
		sms.sendTextMessage(p_smsNumber, null, p_smsContent, confirmPI, null);
		SMSUtils.log("***** Sent! ***** ");
	}

	@Override
	public void onDestroy()
	{
		SMSUtils.log("SMSSender: ***** onDestroy() ***** ");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SMSUtils.log("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
		// Keys other than Home and Back are consumed while a window exists. Home, Back, or no
		// window shows the cannot-go-back toast and returns false without calling super.
		if (getWindow() != null && keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		SMSUtils.ShowToast(Start.instance.getString(R.string.CANNOT_BACK));
		return false;
	}

}
