/*
 * A colored clickable span that, when tapped, tells the shared SMS model to switch the screen to
 * the help layout; the four colors go unchanged to the parent span.
 */
package app.sms;

import android.view.View;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMSModel;

public class HelpLinkSpan extends ColoredClickableSpan {
   public final SMSModel model;

   public HelpLinkSpan(SMSModel model, int colorNormal, int colorPressed, int backgroundNormal, int backgroundPressed) {
      super(colorNormal, colorPressed, backgroundNormal, backgroundPressed);
      this.model = model;
   }

   @Override
   public void onClick(View view) {
      int layoutId = R.layout.layout_help;
      this.model.setLayout(layoutId);
   }
}
