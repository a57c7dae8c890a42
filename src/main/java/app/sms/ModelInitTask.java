/*
 * Background setup task for the SMS model. When no model exists yet, it waits for any pending
 * permission pop-up, logs the phone-state permission, creates the shared Start.model and clears
 * SMSModel.isProfileInited. It then posts onCreate2 to the UI thread and, unless the unlocked
 * preference is set, posts a demo-resume step after it. The order matters, because both posted
 * steps use Start.model.
 */
package app.sms;

import android.os.Looper;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.DemoUnlock;
import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

public class ModelInitTask implements Runnable
{

	public ModelInitTask( final Start instance ) {
	}

	@Override
	public void run() 
	{
		// Gives this worker thread a message queue. The Looper.loop call at the end then blocks
		// here processing it, so run does not return.
		Looper.prepare();
		if ( Start.model == null )
		{
			SMSUtils.log( " Start waiting permission before create SMSModle 1 " );
			try
			{
				// The first 150 ms pause lets a permission request start before the pending flag
				// is checked. The loop then rechecks every 100 ms, so the model is only built
				// after the pop-up closes.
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
			
			SMSUtils.log( DemoUnlock.hasPermissionReadPhoneState() ? "Have permission Read Phone State" : " Dont Have permission Read Phone State" );
			
			SMSUtils.log( " Start waiting permission before create SMSModle 2 " );

			Start.model = new SMSModel();
			SMSModel.isProfileInited = false;
		}
		Start.instance.runOnUiThread( new Thread()
		{
			@Override
			public void run()
			{
				Start.model.onCreate2();
			}
		});

		// A game already marked unlocked in preferences skips the resume step entirely.
		if ((!SMSUtils.getPreferenceBoolean( "PREFERENCES_GAME_UNLOCKED" )))
		{
			Start.instance.runOnUiThread(new Thread() 
                { 
                    @Override 
                    public void run() 
                    { 
                        // Resume is also skipped when code-entry mode is active or the unlocked
                        // flag is already set in memory.
                        if ((SMSModel.codeEntryMode) || (SMSModel.gameUnlockedFlag)) 
                            return; 
            
                        Start.model.initUserAgent(); 
                        // isResumeFromBackground is true only for the duration of onResumeDemo and
                        // is reset right after.
                        SMSModel.isResumeFromBackground = true; 
                        Start.model.onResumeDemo(); 
                        SMSModel.isResumeFromBackground = false; 
                    }
			});
		}
		Looper.loop();
	}
}
