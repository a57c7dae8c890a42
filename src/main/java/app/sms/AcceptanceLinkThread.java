/*
 * Runs on the UI thread, sets the Start activity's window background to
 * SMSModel.backgroundDrawable, then replaces the activity's content with the acceptance-link
 * layout and logs the switch.
 */
package app.sms;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;
import com.solsatra.android2d.demounlocker.Start;

public class AcceptanceLinkThread extends Thread
{
    public AcceptanceLinkThread( SMSModel model )
    {
    }
    
    @Override
    public void run()
    {
        Start.instance.getWindow().setBackgroundDrawable( SMSModel.backgroundDrawable );
        Start.instance.setContentView( R.layout.layout_acceptance_link );
        SMSUtils.log("fixAcceptancelink setContentView : 2131230744" );
    }
    
}
