/*
 * On any click, passes the cookie-policy link from SMSUtils.getCookiePolicyLink to
 * SMSModel.openBrowser, ignoring the clicked view itself.
 */
package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;

public class CookiePolicyLinkClickListener implements View.OnClickListener
{
    public CookiePolicyLinkClickListener( SMSModel model )
    {
    }
    
    @Override
    public void onClick( final View v )
    {
        SMSModel.openBrowser( SMSUtils.getCookiePolicyLink() );
    }
    
}
