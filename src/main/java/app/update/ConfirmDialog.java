package app.update;

import android.app.Activity;
import android.app.AlertDialog;

/** The Yes/No question shown over the download dialog. */
public class ConfirmDialog extends AlertDialog {
    public ConfirmDialog(Activity activity) {
        super(activity);
    }
}
