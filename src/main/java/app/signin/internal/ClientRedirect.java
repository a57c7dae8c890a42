/*
 * When the redirect fires, asks the stored ActivityStarter to start the intent for a result under
 * the stored request code. A null intent makes a() a no-op.
 */
package app.signin.internal;

import android.content.Intent;

import app.signin.api.internal.ActivityStarter;

import com.google.android.gms.common.internal.DialogRedirect;

/**
 * A dialog redirect for Client contexts.
 */
public final class ClientRedirect extends DialogRedirect {

    public final Intent intent;
    
    public final ActivityStarter client;
    
    public final int requestCode;

    public ClientRedirect(Intent intent, ActivityStarter client, int requestCode) {
        this.intent = intent;
        this.client = client;
        this.requestCode = requestCode;
    }

    @Override
    public final void a() {
        Intent intent = this.intent;
        if (intent != null) {
            client.startActivityForResult(intent, requestCode);
        }
    }
}
