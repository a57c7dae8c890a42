/*
 * When the redirect fires, starts the stored intent for a result from the stored Fragment with the
 * stored request code, so the result returns to that fragment. A null intent does nothing.
 */
package app.signin.internal;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.DialogRedirect;

/**
 * A dialog redirect for Fragment contexts.
 */
public final class FragmentRedirect extends DialogRedirect {

    public final Intent intent;

    public final Fragment fragment;

    public final int requestCode;

    public FragmentRedirect(Intent intent, Fragment fragment, int requestCode) {
        this.intent = intent;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void a() {
        Intent intent = this.intent;
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
