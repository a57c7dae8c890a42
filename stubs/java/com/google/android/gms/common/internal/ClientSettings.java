// Stand-in for Google Play services' ClientSettings (account and scopes of a client; unused here).
package com.google.android.gms.common.internal;

public final class ClientSettings {
}
