/*
 * Tap handler that cancels the given dialog and, only for type-0 games on the screenshot screen,
 * also finishes that screen.
 */
package app.igp.ui;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

public class DialogDismissClickListener implements android.view.View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public DialogDismissClickListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.cancel();

        // The game type is read when the tap happens, not when the listener is built.
        if (screenshot.currentGame.gameType == 0) {
            screenshot.finish();
        }
    }
}
