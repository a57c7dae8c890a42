// Stand-in for Google Play services' Drive entry point: the Drive Api and its option classes.
package com.google.android.gms.drive;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

public final class Drive {
    /** The Drive API. */
    public static final Api<Drive.a> i = new Api<>("Drive.API");

    /** Options carried to the client as a Bundle. */
    public static class a {
        public final Bundle a;

        public a(Bundle options) {
            this.a = options;
        }
    }

    /** The other options type, of which only null is accepted. */
    public static class b_2 {
    }
}
