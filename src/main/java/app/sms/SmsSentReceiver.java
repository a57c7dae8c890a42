/*
 * Handles the sent-status broadcast for an outgoing SMS. It turns the result code into a message
 * and sets whether the current slot's profile may retry. On success it records the purchase in
 * preferences. It then passes result 1 (success) or 2 (any other code) to the sender's activity,
 * unregisters itself, cancels the sender's countdown and finishes the sender.
 */
package app.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSSender;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

public class SmsSentReceiver extends BroadcastReceiver {
	public final SMSSender sender;

	public SmsSentReceiver(SMSSender sender) {
		this.sender = sender;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SMSUtils.log("SMSSender TYPE_SENT: onReceive()");
		String toastMessage = "Missing result!";
		// The framework sets this code for the sent broadcast, for example Activity.RESULT_OK when
		// the message went out.
		final int resultCode = this.getResultCode();

		// Retry is cleared first, so only the generic-failure and no-service cases below turn it
		// back on, while radio off, null PDU and other codes leave it false.
		if (SMSModel.getSMSProfileListFormCurrentSlot() != null) {
			SMSModel.getSMSProfileListFormCurrentSlot().retryAllowed = false;
		}

		switch(resultCode)
		{
		case Activity.RESULT_OK:
			// Profile property 2 is matched against a country name to choose the success text, and
			// club mode is checked only when that name does not match.
			final String profileLocation = SMSModel.getCurrentProfileProperty(2);
			if(profileLocation.equalsIgnoreCase("Russian Federation")){
				toastMessage = context.getString( com.solsatra.android.GloftLBPH.R.string.MAINTEXT_SMS_SUCCESS_RU);
			}else if(Start.clubMode){
				toastMessage = context.getString( com.solsatra.android.GloftLBPH.R.string.MAINTEXT_SMS_SUCCESS_GLCLUB);
			}else{
				toastMessage = context.getString( com.solsatra.android.GloftLBPH.R.string.MAINTEXT_SMS_SUCCESS);
			}
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			if(SMSModel.getSMSProfileListFormCurrentSlot()!= null){
				SMSModel.getSMSProfileListFormCurrentSlot().retryAllowed = true;
			}
			toastMessage = "Error: Generic Failure!";
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			toastMessage = "Error: Radio Off!";
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			toastMessage = "Error: Missing PDU!";
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			if(SMSModel.getSMSProfileListFormCurrentSlot()!= null){
				SMSModel.getSMSProfileListFormCurrentSlot().retryAllowed = true;
			}
			toastMessage = "Error: No Service!";
			break;
		default:
			// Code 5 is only logged, so the message stays "Missing result!".
			if (resultCode == 5)
			{
				SMSUtils.log("User cancelled send sms");
			}
		}

		SMSUtils.logWindowMessage(sender.getBaseContext(), "TYPE_SENT: " + toastMessage);

		SMSUtils.log("***** TYPE_SENT: resultCode: " + resultCode);
		SMSUtils.log("***** TYPE_SENT: toastMessage: " + toastMessage);

		try
		{
			// Any code other than RESULT_OK, including 5, is reported as 2.
			final int result = (resultCode == Activity.RESULT_OK) ? 1 : 2;

			// The sent flag and purchase time are saved only on success and only when
			// skipSavingPurchase is off.
			if (resultCode == Activity.RESULT_OK && !Start.skipSavingPurchase)
			{
				SMSUtils.setPreference("PREFERENCES_SMS_WAS_SENT", Boolean.TRUE);
				SMSUtils.setPreference("PREFERENCES_BUY_TIME", Long.valueOf(System.currentTimeMillis()));
			}
			this.sender.activity.setResult(result);
			// If any step in this block throws, the later steps are skipped and the error is only
			// logged.
			this.sender.unregisterReceiver(this);
			SMSSender.cancelCountDown(this.sender);
			this.sender.finish();
		}
		catch (Throwable e)
		{
			SMSUtils.log(e);
		}
	}
}
