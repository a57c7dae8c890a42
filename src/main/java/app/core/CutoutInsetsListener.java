/*
 * Stores the display cutout from each insets pass on the activity and returns the insets
 * unchanged, so normal inset handling continues.
 */
package app.core;

import android.view.View;
import android.view.WindowInsets;

import com.solsatra.android.GloftLBPH.GLUtils.CutoutHelper;
import com.solsatra.android.GloftLBPH.MainActivity;

public class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public CutoutInsetsListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Every call replaces the previous helper; getDisplayCutout returns null when the display
        // has no cutout.
        activity.cutoutHelper = new CutoutHelper(windowInsets.getDisplayCutout());
        return windowInsets;
    }
}
