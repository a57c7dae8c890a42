/*
 * Cancels the given dialog when the view is tapped, and also finishes the screenshot screen when
 * its current game has type 0.
 */
package app.igp.ui;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

public class DialogCloseClickListener implements android.view.View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public DialogCloseClickListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.cancel();

        // For any other game type, the screenshot screen stays open once the dialog is gone.
        if (screenshot.currentGame.gameType == 0) {
            screenshot.finish();
        }
    }
}
