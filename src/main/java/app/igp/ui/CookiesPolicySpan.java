/*
 * A pressable text link that opens the cookies-policy link, which UtilsWrapper builds from the
 * stored url, in the browser when tapped.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.igp.IGPNew;
import com.solsatra.android2d.igp.IGPUtils;

public class CookiesPolicySpan extends PressableClickableSpan {
    public final String url;

    public CookiesPolicySpan(IGPNew activity, int normalColor, int normalBgColor, int pressedColor, int pressedBgColor, String url) {
        super(normalColor, normalBgColor, pressedColor, pressedBgColor);
        this.url = url;
    }
    
    @Override
    public void onClick(View widget) {
        // Opens through the static IGPNew.instance, not the constructor's activity argument, which
        // is never stored.
        IGPUtils.openBrowser(IGPNew.instance, UtilsWrapper.GenerateLinkCookiesPolicy(url));
    }
}
