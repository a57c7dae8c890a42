/*
 * Builds a DriveClientImpl with a new, empty Bundle, but only when the options object passed in is
 * null.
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
import com.google.android.gms.drive.Drive;

public final class DriveOptionsClientFactory extends ClientBuilder {
    @Override
    public final Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.b_2 callbacks, GoogleApiClient.c_2 listener) {
        // The cast fixes the expected type; a non-null value of another type fails here with
        // ClassCastException, while a non-null Drive.b_2 reaches the throw below.
        if (((Drive.b_2) obj) == null) {
            return new DriveClientImpl(context, looper, clientSettings, callbacks, listener, new Bundle());
        }
        throw new NoSuchMethodError();
    }
}
