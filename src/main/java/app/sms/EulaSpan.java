package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;

/**
 * A clickable text span that opens the end user license agreement in the browser.
 */
public class EulaSpan extends ColoredClickableSpan {
   public final SMSModel model;

   public EulaSpan(SMSModel model, int colorNormal, int colorPressed, int backgroundNormal, int backgroundPressed) {
      super(colorNormal, colorPressed, backgroundNormal, backgroundPressed);
      this.model = model;
   }

   @Override
   public void onClick(View view) {
      SMSModel.openBrowser(SMSUtils.getEndUserLicenseLink());
   }
}
