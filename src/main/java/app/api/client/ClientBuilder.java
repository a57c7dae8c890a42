package app.api.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Makes the Client of one API from its options object.
 */
public abstract class ClientBuilder {
    public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                       GoogleApiClient.b_2 callbacks, GoogleApiClient.c_2 listener);
}
