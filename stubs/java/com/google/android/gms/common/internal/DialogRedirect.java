// Stand-in for Google Play services' DialogRedirect: a dialog button that runs a redirect, then closes the dialog.
package com.google.android.gms.common.internal;

import android.content.DialogInterface;

public abstract class DialogRedirect implements DialogInterface.OnClickListener {
    /** Starts the redirect. */
    public abstract void a();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            a();
        } finally {
            dialog.dismiss();
        }
    }
}
