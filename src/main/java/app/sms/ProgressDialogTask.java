/*
 * Runnable that shows an indeterminate loading dialog with the given message on the Start
 * activity, stored in its progressDialog field.
 */
package app.sms;

import com.solsatra.android2d.demounlocker.Start;

public class ProgressDialogTask implements Runnable
{

	public final Start activity;
	public final String message;

	public ProgressDialogTask( Start start, String msg )
	{
		this.activity = start;
		this.message = msg;
	}

	@Override
	public void run()
	{
		try
		{
			// Handing the dismissal to runOnUiThread first is meant to close any earlier dialog
			// before a new one is assigned.
			this.activity.runOnUiThread( new DismissProgressTask( this.activity ) );
			this.activity.progressDialog = ( this.activity.new LoadingDialog( Start.instance ) );
			this.activity.progressDialog.setProgressStyle( 0 );
			this.activity.progressDialog.setMessage( this.message );
			// Touching outside does not close the dialog; any failure while building or showing it
			// is swallowed.
			this.activity.progressDialog.setCanceledOnTouchOutside( false );
			this.activity.progressDialog.setIndeterminate( true );
			this.activity.progressDialog.show();
		}
		catch ( Exception exception )
		{
		}
	}
}
