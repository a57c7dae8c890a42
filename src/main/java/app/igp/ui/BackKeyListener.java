package app.igp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.igp.IGPScreenshot;

public class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public BackKeyListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }
    
    @Override
    public boolean onKey(DialogInterface _dialog, int keyCode, KeyEvent event) {
        // Acts only on key release. Every other action returns false for default
        // handling.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }

        // Back cancels the dialog, and for type-0 games also closes the
        // screenshot screen. Other released keys are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();

            if (screenshot.currentGame.gameType == 0) {
                screenshot.finish();
            }
        }

        return true;
    }
}
