/*
 * Builds a DriveClientImpl from the given context, looper, settings and callbacks, never reading
 * the options object and always handing the client a new, empty Bundle, so any options passed in
 * do not reach the client.
 */
package app.drive;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import app.api.client.Client;
import app.api.client.ClientBuilder;
import app.internal.drive.DriveClientImpl;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class DefaultDriveClientFactory extends ClientBuilder {
    @Override
    public final Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.b_2 callbacks, GoogleApiClient.c_2 listener) {
        return new DriveClientImpl(context, looper, clientSettings, callbacks, listener, new Bundle());
    }
}
