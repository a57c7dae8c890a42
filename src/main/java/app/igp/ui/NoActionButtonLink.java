/*
 * Passes its four ints and flag to PressableClickableSpan and does nothing when clicked.
 */
package app.igp.ui;

import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

public class NoActionButtonLink extends PressableClickableSpan {
    public NoActionButtonLink(IGPScreenshot dialog, int i, int i2, int i3, int i4, boolean z) {
        super(i, i2, i3, i4, z);
    }

    @Override
    public void onClick(View view) {
    }
}
