package app.sms;

import android.view.View;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMSModel;

/**
 * A clickable text span that opens the purchase terms (legal screen) in the shared model.
 */
public class SmsReceipt extends ColoredClickableSpan {
   public final SMSModel model;

   public SmsReceipt(SMSModel model, int normalColor, int normalBgColor, int selectedColor, int selectedBgColor) {
      super(normalColor, normalBgColor, selectedColor, selectedBgColor);
      this.model = model;
   }

   @Override
   public void onClick(View view) {
      this.model.setLayout(R.layout.layout_legal);
   }
}
