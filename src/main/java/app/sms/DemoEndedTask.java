/*
 * Runnable holding an SMSModel in a final field; each run asks that model to switch to the
 * demo-ended layout.
 */
package app.sms;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMSModel;

public class DemoEndedTask implements Runnable 
{
    public final SMSModel model;
    
    public DemoEndedTask( SMSModel model )
    {
        this.model = model;
    }
    
    @Override
    public void run()
    {
        this.model.setLayout( R.layout.layout_demo_ended );
    }
}
