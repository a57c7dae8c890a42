/*
 * Cancels a screenshot dialog and finishes the IGPScreenshot host only when the current game's
 * gameType is 0, the same steps CloseScreenshotClickListener takes.
 */
package app.igp.ui;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

public class DismissScreenshotClickListener implements View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public DismissScreenshotClickListener(IGPScreenshot screen, Dialog d) {
        this.screenshot = screen;
        this.dialog = d;
    }

    @Override
    public void onClick(View view) {
        // The cancel runs before the game-type check, so the dialog closes whatever the type.
        this.dialog.cancel();
        if (this.screenshot.currentGame.gameType == 0) {
            this.screenshot.finish();
        }
    }
}
