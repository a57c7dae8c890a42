/*
 * Sends a tracking event for the current game, opens the wapshop page through
 * IGPUtils.onGotoWapshop, then cancels the dialog; for gameType 0 it also finishes the
 * IGPScreenshot host.
 */
package app.igp.ui;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPScreenshot;
import com.solsatra.android2d.igp.IGPUtils;

public class WapshopClickListener implements View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public WapshopClickListener(IGPScreenshot screen, Dialog d) {
        this.screenshot = screen;
        this.dialog = d;
    }

    @Override
    public void onClick(View view) {
        int screenMode;
        int trackIndex;
        // Mode 0 and every other mode pick different tracking values, as in VideoPreparedListener.
        if (this.screenshot.currentGame.mode == 0) {
            screenMode = 234551;
        } else {
            screenMode = 234552;
        }
        if (IGP.useDefaultMix) {
            trackIndex = 234550;
        } else {
            trackIndex = 234549;
        }
        // The game's index is sent 1-based.
        IGP.trackEvent(51909, trackIndex, IGP.trackLabel, this.screenshot.currentGame.name, screenMode, this.screenshot.currentGame.index + 1, 241279, 216528);
        String wapshopUrl = "";
        // The page URL is looked up only when gameIndex lies inside IGP.gameItems; otherwise an
        // empty string is passed on.
        if (this.screenshot.gameIndex >= 0 && IGP.gameItems != null && this.screenshot.gameIndex < IGP.gameItems.size()) {
            wapshopUrl = IGP.getFullPageURL(this.screenshot.gameIndex);
        }
        IGPUtils.onGotoWapshop(IGPScreenshot.currentActivity, wapshopUrl);
        // The dialog is cancelled only after the shop has been opened.
        this.dialog.cancel();
        if (this.screenshot.currentGame.gameType == 0) {
            this.screenshot.finish();
        }
    }
}
