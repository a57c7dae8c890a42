/*
 * When built for the wigp_tv_language id, writes "Language:  " followed by the code at
 * demo.languageIndex into the demo's language view; any other id does nothing.
 */
package app.igp.ui;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.igp.IGPDemo;

import app.log.TextHelper;

public class LanguageLabelUpdater implements Runnable {
    public final int viewId;
    public final IGPDemo demo;

    public LanguageLabelUpdater(IGPDemo demo, int id) {
        this.demo = demo;
        this.viewId = id;
    }

    @Override
    public void run() {
        if (viewId == R.id.wigp_tv_language) {
            // languageIndex must be inside languageCodes, or the array lookup throws.
            demo.languageView.setText(TextHelper.newBuilderWith("Language:  ").append(IGPDemo.languageCodes[demo.languageIndex]).toString());
        }
    }
}
