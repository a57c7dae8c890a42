/*
 * Runnable that, only while the keyboard reports itself visible, gives focus back to the saved
 * focus view, when there is one, and then takes the stored keyboard out of the shared parent
 * layout.
 */
package app.keyboard;

import android.view.View;

import com.solsatra.android.GloftLBPH.GLUtils.VirtualKeyboard;

public class KeyboardHideTask implements Runnable {
    public final VirtualKeyboard keyboard;

    public KeyboardHideTask(VirtualKeyboard virtualKeyboard) {
        this.keyboard = virtualKeyboard;
    }

    @Override
    public void run() {
        if (VirtualKeyboard.isKeyboardVisible()) {
            View focusView = VirtualKeyboard.focusView;
            if (focusView != null) {
                focusView.requestFocus();
            }
            VirtualKeyboard.parentLayout.removeView(this.keyboard);
        }
    }
}
