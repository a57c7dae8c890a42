/*
 * Key listener for a screenshot dialog: when the back key is released, it cancels the dialog and,
 * for gameType 0 only, finishes the IGPScreenshot host.
 */
package app.igp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.igp.IGPScreenshot;

public class ScreenshotKeyListener implements DialogInterface.OnKeyListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public ScreenshotKeyListener(IGPScreenshot screen, Dialog d) {
        this.screenshot = screen;
        this.dialog = d;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Key-down and repeat events return false and pass on, so only the release acts.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.dialog.cancel();
            if (this.screenshot.currentGame.gameType == 0) {
                this.screenshot.finish();
            }
        }
        // Every key release is consumed, even for keys other than back.
        return true;
    }
}
