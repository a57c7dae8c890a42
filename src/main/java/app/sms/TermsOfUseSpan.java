package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;

/**
 * A clickable text span that opens the terms of use in the browser.
 */
public class TermsOfUseSpan extends ColoredClickableSpan {
   public final SMSModel model;

   public TermsOfUseSpan(SMSModel model, int colorNormal, int colorPressed, int backgroundNormal, int backgroundPressed) {
      super(colorNormal, colorPressed, backgroundNormal, backgroundPressed);
      this.model = model;
   }

   @Override
   public void onClick(View view) {
      SMSModel.openBrowser(SMSUtils.getTermOfUseLink());
   }
}
