package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;

/**
 * A clickable text span that opens the terms of use in the browser.
 */
public class TermsOfUseSpan extends ColoredClickableSpan {
   public TermsOfUseSpan(SMSModel model, int normalColor, int normalBgColor, int selectedColor, int selectedBgColor) {
      super(normalColor, normalBgColor, selectedColor, selectedBgColor);
   }

   @Override
   public void onClick(View view) {
      SMSModel.openBrowser(SMSUtils.getTermOfUseLink());
   }
}
