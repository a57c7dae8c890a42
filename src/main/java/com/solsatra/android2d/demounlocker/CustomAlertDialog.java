package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog built by hand from a Builder's fields (title, message, two buttons, key listener);
 * cancelable and keyListener take effect when it is shown.
 */
public class CustomAlertDialog extends Dialog {
    public boolean cancelable = true;
    public DialogInterface.OnKeyListener keyListener;

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        setCancelable(cancelable);
        if (keyListener != null) {
            setOnKeyListener(keyListener);
        }
        super.show();
    }

    public static class Builder {
        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnKeyListener keyListener;
        public boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
