/*
 * Touch listener that re-enters immersive mode on the Start instance through LowProfileListener on
 * every touch event.
 */
package app.sms;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.Start;

public class ImmersiveTouchListener implements View.OnTouchListener
{
    public ImmersiveTouchListener( SMSModel model )
    {
    }
    
    @Override
    public boolean onTouch( final View v, final MotionEvent event )
    {
        LowProfileListener.ActivateImmersiveMode( Start.instance );
        // Returning false leaves the touch unconsumed, so the view's normal click and scroll
        // handling still runs after immersive mode is restored.
        return false;
    }
    
}
