/*
 * Builds a DriveClientImpl whose Bundle is taken from the options object's field a, so the
 * caller's settings reach the client.
 */
package app.drive;

import android.content.Context;
import android.os.Looper;

import app.api.client.Client;
import app.api.client.ClientBuilder;
import app.internal.drive.DriveClientImpl;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.drive.Drive;

public final class DriveSettingsClientFactory extends ClientBuilder {
    @Override
    public final Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.b_2 callbacks, GoogleApiClient.c_2 listener) {
        // obj must be a non-null Drive.a; null throws NullPointerException and any other type
        // ClassCastException.
        return new DriveClientImpl(context, looper, clientSettings, callbacks, listener, ((Drive.a) obj).a);
    }
}
