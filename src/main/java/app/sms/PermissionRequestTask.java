/*
 * Asks for whichever of the SMS and phone-state permissions are still missing, after waiting until
 * no other permission pop-up is pending. It waits 150 ms, then polls
 * UtilsWrapper.permissionRequestPending every 100 ms. After that it issues at most one grouped
 * request through UtilsWrapper.checkAndRequestPermission.
 */
package app.sms;

import android.Manifest;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.DemoUnlock;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

public class PermissionRequestTask implements Runnable
{
	public PermissionRequestTask( final Start instance ) {
	}

	@Override
	public void run()
	{
		try
		{
			//Wait a bit, then wait while another permission pop-up is still pending
			Thread.sleep( 150 );

			while ( UtilsWrapper.permissionRequestPending  )
			{
				SMSUtils.log( " Waiting permission UtilsWrapper.showingPopUpPermission " + UtilsWrapper.permissionRequestPending );
				Thread.sleep( 100 );
			}
		}
		catch( Exception e )
		{
			//Ignore Exception
		}
		
		SMSUtils.log( " Start asking read phone state permission " );
		
		// Chooses one request by case. If both are missing, it asks for all three permissions
		// together. If only phone state is missing, it asks for READ_PHONE_STATE alone. If only
		// SMS is missing, it asks for SEND_SMS and RECEIVE_SMS. If all are granted, nothing is
		// asked.
		if( !DemoUnlock.hasPermissionReadPhoneState() && !DemoUnlock.hasPermissionSMS() ) 
		{
			UtilsWrapper.checkAndRequestPermission( new String[] { android.Manifest.permission.SEND_SMS , android.Manifest.permission.RECEIVE_SMS , Manifest.permission.READ_PHONE_STATE }, Start.instance );
		} 
		else if( !DemoUnlock.hasPermissionReadPhoneState() ) 
		{
			UtilsWrapper.checkAndRequestPermission( new String[] { Manifest.permission.READ_PHONE_STATE }, Start.instance );
		} 
		else if( !DemoUnlock.hasPermissionSMS() ) 
		{
			UtilsWrapper.checkAndRequestPermission( new String[] { android.Manifest.permission.SEND_SMS , android.Manifest.permission.RECEIVE_SMS }, Start.instance );
		}
		
		// Logged right after the request call, so this shows the state before the user answers the
		// dialog.
		SMSUtils.log( DemoUnlock.hasPermissionReadPhoneState() ? "Have permission Read Phone State" : " Dont Have permission Read Phone State" );
	}
}
