package app.sms;

import android.view.View;

import com.solsatra.android2d.demounlocker.SMSModel;
import com.solsatra.android2d.demounlocker.SMSUtils;

/**
 * A clickable text span that opens the privacy policy in the browser.
 */
public class PrivacyPolicySpan extends ColoredClickableSpan {
   public final SMSModel model;

   public PrivacyPolicySpan(SMSModel model, int colorNormal, int colorPressed, int backgroundNormal, int backgroundPressed) {
      super(colorNormal, colorPressed, backgroundNormal, backgroundPressed);
      this.model = model;
   }

   @Override
   public void onClick(View view) {
      SMSModel.openBrowser(SMSUtils.getPrivacyPolicyLink());
   }
}
