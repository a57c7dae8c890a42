/*
 * A pressable span whose tap does nothing. It gives text the pressed and normal colours, with an
 * optional underline, but no action.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android2d.igp.IGPNew;

public class NoOpSpan extends PressableClickableSpan {
    public NoOpSpan(IGPNew activity, int normalColor, int normalBgColor, int pressedColor, int pressedBgColor, boolean hasUnderline) {
        super(normalColor, normalBgColor, pressedColor, pressedBgColor, hasUnderline);
    }

    @Override
    public void onClick(View widget) {
    }
}
