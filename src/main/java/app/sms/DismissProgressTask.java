/*
 * Runnable that dismisses the Start activity's progressDialog when one is set and then clears the
 * field, swallowing any exception raised while doing so.
 */
package app.sms;

import com.solsatra.android2d.demounlocker.Start;

public class DismissProgressTask implements Runnable
{

	public final Start activity;

	public DismissProgressTask( Start start )
	{
		this.activity = start;
	}

	@Override
	public void run()
	{
		try
		{
			if ( this.activity.progressDialog != null )
			{
				this.activity.progressDialog.dismiss();
			}
			this.activity.progressDialog = null;
		}
		catch ( Exception exception )
		{
		}
	}
}
