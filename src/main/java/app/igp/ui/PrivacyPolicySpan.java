/*
 * A pressable text link that opens the privacy-policy link, which UtilsWrapper builds from the
 * stored url, in the browser when tapped.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.igp.IGPNew;
import com.solsatra.android2d.igp.IGPUtils;

public class PrivacyPolicySpan extends PressableClickableSpan {
    public final String url;

    public PrivacyPolicySpan(IGPNew activity, int normalColor, int normalBgColor, int pressedColor, int pressedBgColor, String url) {
        super(normalColor, normalBgColor, pressedColor, pressedBgColor);
        this.url = url;
    }
    
    @Override
    public void onClick(View widget) {
        // Uses the static IGPNew.instance, not the constructor's activity argument, which is never
        // stored.
        IGPUtils.openBrowser(IGPNew.instance, UtilsWrapper.GenerateLinkPrivacyPolicy(url));
    }
}
