package app.igp.ui;

import android.view.View;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.igp.IGPScreenshot;
import com.solsatra.android2d.igp.IGPUtils;

/**
 * A clickable text span that opens the terms of use in a browser. The link is built from the
 * stored url by UtilsWrapper.GenerateLinkTermOfUse.
 */
public class TermsOfUseLink extends PressableClickableSpan {
    public final String url;

    public TermsOfUseLink(IGPScreenshot context, int i, int i2, int i3, int i4, String url) {
        // The four ints go to PressableClickableSpan, and the IGPScreenshot argument is not
        // stored.
        super(i, i2, i3, i4);
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        IGPUtils.openBrowser(IGPScreenshot.currentActivity, UtilsWrapper.GenerateLinkTermOfUse(this.url));
    }
}
