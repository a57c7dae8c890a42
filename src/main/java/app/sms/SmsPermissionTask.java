/*
 * Runnable that logs and immediately requests SEND_SMS and RECEIVE_SMS through
 * UtilsWrapper.checkAndRequestPermission with a false flag. Unlike PermissionRequestTask, it does
 * not wait for a pending pop-up first.
 */
package app.sms;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

public class SmsPermissionTask  implements Runnable
{
	public SmsPermissionTask( final Start instance )
	{
	}

	@Override
	public void run()
	{
		SMSUtils.log( " Start asking SMS permission " );
		UtilsWrapper.checkAndRequestPermission( new String[] { android.Manifest.permission.SEND_SMS , android.Manifest.permission.RECEIVE_SMS }, Start.instance, false );
	}
}
