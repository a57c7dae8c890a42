/*
 * On every click, passes SMSUtils.getTermOfUseLink to SMSModel.openBrowser, ignoring which view
 * was clicked.
 */
package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;

public class TermsOfUseLinkClickListener implements View.OnClickListener
{
    public TermsOfUseLinkClickListener( SMSModel model )
    {
    }
    
    @Override
    public void onClick( final View v )
    {
        SMSModel.openBrowser( SMSUtils.getTermOfUseLink() );
    }
    
}
