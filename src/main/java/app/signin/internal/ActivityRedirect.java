/*
 * When the redirect fires, starts the stored intent for a result from the stored Activity with the
 * stored request code, so the result returns to that activity.
 */
package app.signin.internal;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.internal.DialogRedirect;

/**
 * A dialog redirect for Activity contexts.
 */
public final class ActivityRedirect extends DialogRedirect {

    public final Intent intent;

    public final Activity activity;

    public final int requestCode;

    public ActivityRedirect(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void a() {
        Intent intent = this.intent;
        // A null intent makes a() do nothing.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
